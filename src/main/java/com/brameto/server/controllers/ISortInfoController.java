package com.brameto.server.controllers;

import com.brameto.server.components.data.SortInfo;

/**
 * Handles a sort request: finds the slot of a scanned parcel and answers the PLC.
 */
public interface ISortInfoController {
	void onSortInfoMessage(SortInfo sortInfo);
}
