package com.brameto.server;

import static org.junit.Assert.assertTrue;

import java.net.Socket;

import org.junit.Test;

/**
 * The program starts from the repository root against MariaDB and listens on the ports of
 * etc/simba-server-config.xml.
 */
public class StartupTest extends SimbaTestSupport {

	@Test
	public void theFrameJsonAndHttpPortsAcceptConnectionsAndThePoolIsConnected() throws Exception {
		for (int port : new int[] { FRAME_PORT, JSON_PORT, HTTP_PORT }) {
			try (Socket socket = new Socket(HOST, port)) {
				assertTrue(socket.isConnected());
			}
		}
		assertTrue(verboseLog().contains("Heart beat times from database - mysql : 1"));
	}
}
