package com.brameto.server.controllers;

import com.brameto.server.components.data.SlotInfo;

/**
 * Handles a slot closed by the operator.
 */
public interface ISlotCloseController {
	void onSlotCloseMessage(SlotInfo slotInfo);
}
