package com.brameto.server.controllers;

import com.brameto.server.components.data.SortInfo;

/**
 * Handles a barcode read by the scanner of the sorter.
 */
public interface IScannedController {
	void onScannedMessage(SortInfo sortInfo);
}
