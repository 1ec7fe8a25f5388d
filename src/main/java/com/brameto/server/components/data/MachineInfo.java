package com.brameto.server.components.data;

import org.jboss.netty.channel.Channel;

/**
 * A sorter machine (PLC) known by its link: its address, name, status and the time of its last
 * keep-alive.
 */
public class MachineInfo {
	private Channel connection;
	private String connectionAddress;
	/**
	 * Only the two-argument constructor sets keepAliveTime. The no-argument form leaves it at 0.
	 */
	private long keepAliveTime;
	private boolean overTime;
	private String machineAddress;
	private String machineName;
	private String machineStatus;

	/**
	 * Leaves connection null and keepAliveTime 0 until they are set.
	 */
	public MachineInfo() {
	}

	/**
	 * Only the channel and keep-alive time are filled in. Address, name, status and overTime keep
	 * their defaults.
	 */
	public MachineInfo(Channel connection, long keepAliveTime) {
		this.connection = connection;
		this.keepAliveTime = keepAliveTime;
	}

	public Channel getConnection() {
		return connection;
	}

	/**
	 * The IP address the machine's frame came from.
	 */
	public void setConnection(String connectionAddress) {
		this.connectionAddress = connectionAddress;
	}

	public long getKeepAliveTime() {
		return keepAliveTime;
	}

	public void setOverTime(boolean overTime) {
		this.overTime = overTime;
	}

	public String getMachineAddress() {
		return machineAddress;
	}

	public void setMachineAddress(String machineAddress) {
		this.machineAddress = machineAddress;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	public void setMachineStatus(String machineStatus) {
		this.machineStatus = machineStatus;
	}
}
