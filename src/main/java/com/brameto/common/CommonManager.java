package com.brameto.common;

import com.brameto.common.framedecoder.CommonFrameDecoderManager;
import com.brameto.common.httpservice.CommonHttpServiceManager;
import com.brameto.common.jsonservice.CommonJsonServiceManager;

/**
 * Base of a server manager on this framework: it starts its servers and names the managers that
 * serve the frame, HTTP and JSON requests.
 */
public abstract class CommonManager {
	/**
	 * Starts the servers this manager owns; the getters give the managers that serve each kind of
	 * request.
	 */
	public abstract void initBaseServers();

	public abstract CommonFrameDecoderManager getFrameDecoderManager();

	public abstract CommonHttpServiceManager getHttpServiceManager();

	public abstract CommonJsonServiceManager getJsonServiceManager();
}
