/*
 * Factory that builds an IClient from a client name, id, local IP and port.
 */
package com.brameto.common.common.frameclient;

public interface IClientCreator {

	IClient createClient(String clientName, String clientid, String localip,
			int localport);
}
