package com.brameto.common.frameclient;

import com.brameto.common.common.frameclient.IClient;

/**
 * Creates the net client of the given name.
 */
public interface IClientCreator {
	/**
	 * The name is passed as it stands; the implementation chooses which client it maps to.
	 */
	IClient createClient(String clientName);
}
