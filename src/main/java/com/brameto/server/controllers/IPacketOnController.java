package com.brameto.server.controllers;

import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.components.data.SortInfo;

/**
 * Handles a parcel put on a car. Versions pass either the PacketOnInfo of the frame or the SortInfo built from it; a controller implements the form its version sends.
 */
public interface IPacketOnController {
	/**
	 * Both defaults do nothing, so a controller overriding neither ignores packet-on messages.
	 */
	default void onPacketOnMessage(PacketOnInfo packetOnInfo) {
	}

	default void onPacketOnMessage(SortInfo sortInfo) {
	}
}
