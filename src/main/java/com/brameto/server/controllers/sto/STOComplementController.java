/*
 * Accepts complement messages and does nothing with them, since both the constructor and the
 * handler are empty.
 */
package com.brameto.server.controllers.sto;

import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IComplementController;

public class STOComplementController implements IComplementController{
	public STOComplementController(){
	}
	
	@Override
	public void onComplementMessage(SortInfo sortInfo) {
	}

}
