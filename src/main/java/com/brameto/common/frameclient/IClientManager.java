package com.brameto.common.frameclient;

import com.brameto.common.common.frameclient.IClient;

/**
 * Keeps the net clients read from a config file and reconnects them.
 */
public interface IClientManager {
	void init(String configName);

	void addClient(IClient client);

	void checkClientStatus();

	IClient getClient(String id);

	int getClientCount();

	IClient[] getClientList();

	/**
	 * Unlike addClient, removal returns the client, so the caller can still act on it.
	 */
	IClient removeClient(String id);
}
