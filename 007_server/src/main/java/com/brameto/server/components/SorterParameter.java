/*
 * Holds one process-wide set of sorter settings and a slot counter, reached through getInstance.
 * The fields stay false or null until their setters run, and SlotGenerate flips the counter
 * between 3 and 4 on each call.
 */
package com.brameto.server.components;

import org.apache.log4j.Logger;

/**
 * 用来保存分拣机信息
 */
public class SorterParameter {

	/**
	 * The nested holder class is initialised on the first getInstance call, so the single instance
	 * is created lazily and the JVM's class initialisation builds it once.
	 */
	private static class SorterParameterHolder {
		private static SorterParameter INSTANCE = new SorterParameter();
	}

	protected final static Logger logger = Logger.getLogger(SorterParameter.class);

	public static SorterParameter getInstance() {
		return SorterParameterHolder.INSTANCE;
	}

	// 是否为每封包分配单独线程
	private boolean newThreadEachRequest;
	// 是否需要启动调试
	private boolean needDebug;
	// 服务器地址
	private String serverHost;
	// 服务器端口
	private String serverPort;
	// 调试用服务器地址
	private String debugServerHost;
	// 调试用服务器端口
	private String debugServerPort;

	// 仓位数字
	private int slot = 3;

	/**
	 * 获取仓位号(在3和4之间交替)
	 */
	public int SlotGenerate(){
		// Starting from 3, the first call returns 4, the second 3 and the third 4 again, because
		// the value is switched before it is returned.
		if (slot == 3){
			slot = 4;
		}else {
			slot = 3;
		}

		return slot;
	}


	// 私有构造函数
	private SorterParameter() {

	}

	public boolean isNewThreadEachRequest() {
		return newThreadEachRequest;
	}

	public void setNewThreadEachRequest(boolean newThreadEachRequest) {
		this.newThreadEachRequest = newThreadEachRequest;
	}

	public boolean isNeedDebug() {
		return needDebug;
	}

	public void setNeedDebug(boolean needDebug) {
		this.needDebug = needDebug;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public String getDebugServerHost() {
		return debugServerHost;
	}

	public void setDebugServerHost(String debugServerHost) {
		this.debugServerHost = debugServerHost;
	}

	public String getDebugServerPort() {
		return debugServerPort;
	}

	public void setDebugServerPort(String debugServerPort) {
		this.debugServerPort = debugServerPort;
	}
}
