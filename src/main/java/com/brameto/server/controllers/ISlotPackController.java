package com.brameto.server.controllers;

import com.brameto.server.components.data.SlotInfo;

/**
 * Handles a slot whose box or bag is sealed (slot pack).
 */
public interface ISlotPackController {
	void onSlotPackMessage(SlotInfo slotInfo);
}
