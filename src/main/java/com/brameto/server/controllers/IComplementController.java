package com.brameto.server.controllers;

import com.brameto.server.components.data.SortInfo;

/**
 * Handles a complement (video-coded) sort decision for a parcel.
 */
public interface IComplementController {
	void onComplementMessage(SortInfo sortInfo);
}
