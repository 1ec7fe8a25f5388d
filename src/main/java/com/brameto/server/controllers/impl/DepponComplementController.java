package com.brameto.server.controllers.impl;

import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IComplementController;

/**
 * Deppon complement: video-coded results come back through GetVideoSortCode, so a complement
 * message needs no further handling.
 */
public class DepponComplementController implements IComplementController
{
    /**
     * Empty body: every message, even a null one, is accepted and ignored.
     */
    @Override
    public void onComplementMessage(SortInfo sortInfo) {
    }
}
