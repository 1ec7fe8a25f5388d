package com.brameto.server;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The net client of etc/simba-client-config.xml (ClientYuntu) and what it does with the JSON its
 * peer sends: emergency stops, chute locks and texts go to the LED screens.
 */
public class NetClientJobsTest extends SimbaTestSupport {

	@Test
	public void emergencyFromThePeerIsShownOnTheLedsUntilItIsCleared() throws Exception {
		clearReceived(LED_PORT);
		peerSends("Emergency 1,0,2,0,0,0");
		assertTrue(eventually(() -> led().contains("急停按下") && led().contains("面板")));
		clearReceived(LED_PORT);
		peerSends("Emergency 0,0,0,0,0,0");
		assertTrue(eventually(() -> led().contains("当前分拣方案")));
	}

	@Test
	public void chuteLocksFromThePeerAreShownOnTheLeds() throws Exception {
		clearReceived(LED_PORT);
		peerSends("Chute 0,1,0");
		assertTrue(eventually(() -> led().contains("格口:002")));
	}

	@Test
	public void textFromThePeerShowsTheSortingScheme() throws Exception {
		clearReceived(LED_PORT);
		peerSends("TEXT");
		assertTrue(eventually(() -> led().contains("当前分拣方案:TEST")));
	}

	@Test
	public void theNetClientReconnectsWhenItsPeerComesBack() throws Exception {
		assertTrue(eventually(() -> peerConnected));
		peer.destroy();
		peer.waitFor();
		startPeer();
		assertTrue(eventually(() -> peerConnected));
	}
}
