package com.brameto.server.controllers;

import com.brameto.server.components.data.MachineInfo;

/**
 * Handles a machine stop reported by a PLC.
 */
public interface IMachineCloseController {
	void onMachineCloseMessage(MachineInfo machineInfo);
}
