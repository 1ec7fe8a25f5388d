package com.brameto.server.controllers;

import com.brameto.server.components.data.MachineInfo;

/**
 * Handles a machine start reported by a PLC.
 */
public interface IMachineStartController {
	void onMachineStartMessage(MachineInfo machineInfo);
}
