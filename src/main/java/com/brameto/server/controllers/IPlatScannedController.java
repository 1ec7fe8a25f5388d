package com.brameto.server.controllers;

import com.brameto.server.components.data.SortInfo;

/**
 * Handles a barcode scanned at a manual feeding platform.
 */
public interface IPlatScannedController {
	void onPlatScannedMessage(SortInfo sortInfo);
}
