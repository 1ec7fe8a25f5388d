/*
 * Keeps one lazily created BarcodeManager behind a holder class; its check rejects only null or
 * empty barcodes, and init does nothing.
 */
package com.brameto.server.components;

import org.apache.log4j.Logger;

public class BarcodeManager
{
	private static class BarcodeManagerHolder
	{
		private final static BarcodeManager INSTANCE = new BarcodeManager();
	}

	protected final static Logger logger = Logger.getLogger(BarcodeManager.class);

	public static BarcodeManager getInstance()
	{
		return BarcodeManagerHolder.INSTANCE;
	}

	private BarcodeManager()
	{
	}

	public boolean checkBarcodeValid(String barcode)
	{
		if (barcode == null || barcode.equals(""))
			return false;

		return true;
	}

	public void init()
	{

	}
}
