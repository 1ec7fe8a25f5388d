package com.brameto.server.controllers;

import com.brameto.server.components.data.EmergencyStopInfo;

/**
 * Handles an emergency-stop status frame from a PLC.
 */
public interface IEmergencyStopController {
	void onEmergencyStopMessage(EmergencyStopInfo emergencyStopInfo);
}
