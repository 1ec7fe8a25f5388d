/*
 * Accepts complement messages and does nothing with them; the method body is empty.
 */
package com.brameto.server.controllers.luolai;

import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IComplementController;

public class LuolaiComplementController implements IComplementController {

	@Override
	public void onComplementMessage(SortInfo sortInfo) {
	}

}
