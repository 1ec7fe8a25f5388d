package com.brameto.server.controllers;

import com.brameto.server.components.data.SlotInfo;

/**
 * Binds a bag or box code to a slot.
 */
public interface ISlotBindController {
	void onSlotBindMessage(SlotInfo slotInfo);
}
