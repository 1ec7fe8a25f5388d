package com.brameto.server.controllers;

import com.brameto.server.components.data.SlotInfo;

/**
 * Handles a slot opened by the operator.
 */
public interface ISlotOpenController {
	void onSlotOpenMessage(SlotInfo slotInfo);
}
