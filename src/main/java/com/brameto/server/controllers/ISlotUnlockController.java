package com.brameto.server.controllers;

import com.brameto.server.components.data.SlotInfo;

/**
 * Handles a slot unlocked after its box was replaced.
 */
public interface ISlotUnlockController {
	void onSlotUnlockMessage(SlotInfo slotInfo);
}
