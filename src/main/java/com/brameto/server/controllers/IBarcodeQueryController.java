package com.brameto.server.controllers;

import com.brameto.server.components.data.SortInfo;

/**
 * Answers a barcode query from a pad with the sort plan of the barcode.
 */
public interface IBarcodeQueryController {
	void onBarcodeQueryMessage(SortInfo sortInfo);
}
