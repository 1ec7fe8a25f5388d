package com.brameto.server.test.commands;

import com.brameto.server.test.ISortTestCase;

/**
 * No setup or command yet; running it does nothing.
 */
public class RecordPacketOnCmdTest implements ISortTestCase {

	@Override
	public void runTest() {
	}
}
