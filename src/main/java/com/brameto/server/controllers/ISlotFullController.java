package com.brameto.server.controllers;

import com.brameto.server.components.data.SlotInfo;

/**
 * Handles a slot reported full.
 */
public interface ISlotFullController {
	void onSlotFullMessage(SlotInfo slotInfo);
}
