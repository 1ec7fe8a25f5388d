/*
 * Handles complement messages by doing nothing: onComplementMessage returns at once and leaves the
 * SortInfo unchanged.
 */
package com.brameto.server.controllers.impl;

import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IComplementController;

public class JDComplementController implements IComplementController
{
    @Override
    public void onComplementMessage(SortInfo sortInfo) {
        return;
    }
}
