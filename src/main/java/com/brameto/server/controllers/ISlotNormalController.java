package com.brameto.server.controllers;

import com.brameto.server.components.data.SlotInfo;

/**
 * Handles a slot back to normal after being full.
 */
public interface ISlotNormalController {
	void onSlotNormalMessage(SlotInfo slotInfo);
}
