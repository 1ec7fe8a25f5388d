package com.brameto.server.controllers.data;

/**
 * Singleton holding the time of the last packet-off, so that background cleanup can tell how long
 * the sorter has been idle.
 */
public class SlotManager {

	private static class SlotManagerHolder {
		private static final SlotManager INSTANCE = new SlotManager();
	}

	/**
	 * Epoch milliseconds of the last packet-off record; 0 until the first one is written.
	 */
	public long LastPacketOffTime = 0;

	public static SlotManager getInstance() {
		return SlotManagerHolder.INSTANCE;
	}

	private SlotManager() {
	}
}
