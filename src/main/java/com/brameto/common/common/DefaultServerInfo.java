/*
 * Holds the listening address and port of four servers, under an id that defaults to "default". An
 * address of "*" means no fixed address. The getAvailable...Address methods replace "*" with a
 * local IPv4 address. getAvailableIpAddress detects that address once and caches it in
 * availableIpAddress for later calls. The "default server" getters and setters read and write the
 * frame fields, and the delimiter server has no available-address resolver.
 */
package com.brameto.common.common;

import com.brameto.common.common.utils.InetAddressHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DefaultServerInfo {
	protected static final String COLON = ":";

	private final String id;
	/**
	 * An empty string means no address has been detected yet; getAvailableIpAddress sets it on the
	 * first call, and later calls reuse that value.
	 */
	private String availableIpAddress = "";

	private String delimiterServerAddress = "*";
	private int delimiterServerPort = 8580;

	private String frameServerAddress = "*";
	private int frameServerPort = 8686;

	private String httpServerAddress = "*";
	private int httpServerPort = 8080;

	private String jsonServerAddress = "*";
	private int jsonServerPort = 8680;

	public DefaultServerInfo() {
		this("default");
	}

	public DefaultServerInfo(String id) {
		this.id = id;
	}

	public String getAvailableDefaultServerAddress() {
		return frameServerAddress.equals("*") ? getAvailableIpAddress()
				: frameServerAddress;
	}

	public String getAvailableHttpInfoServerAddress() {
		return httpServerAddress.equals("*") ? getAvailableIpAddress()
				: httpServerAddress;
	}

	public String getAvailableJsonInfoServerAddress() {
		return jsonServerAddress.equals("*") ? getAvailableIpAddress()
				: jsonServerAddress;
	}

	public String getDefaultServerAddress() {
		return this.frameServerAddress;
	}

	public int getDefaultServerPort() {
		return this.frameServerPort;
	}

	public String getDelimiterServerAddress() {
		return this.delimiterServerAddress;
	}

	public int getDelimiterServerPort() {
		return this.delimiterServerPort;
	}

	public String getHttpServerAddress() {
		return this.httpServerAddress;
	}

	public int getHttpServerPort() {
		return this.httpServerPort;
	}

	public String getId() {
		return this.id;
	}

	public String getJsonServerAddress() {
		return this.jsonServerAddress;
	}

	public int getJsonServerPort() {
		return this.jsonServerPort;
	}

	public void setDefaultServerAddress(String address) {
		this.frameServerAddress = address;
	}

	public void setDefaultServerPort(int port) {
		this.frameServerPort = port;
	}

	public void setDelimiterServerAddress(String address) {
		this.delimiterServerAddress = address;
	}

	public void setDelimiterServerPort(int port) {
		this.delimiterServerPort = port;
	}

	public void setHttpServerAddress(String httpServerAddress) {
		this.httpServerAddress = httpServerAddress;
	}

	public void setHttpServerPort(int port) {
		this.httpServerPort = port;
	}

	public void setJsonServerAddress(String httpServerAddress) {
		jsonServerAddress = httpServerAddress;
	}

	public void setJsonServerPort(int port) {
		jsonServerPort = port;
	}

	protected String getAvailableIpAddress() {
		if (availableIpAddress.length() == 0) {
			String address = "127.0.0.1";

			try {
				Enumeration<NetworkInterface> nie = NetworkInterface
						.getNetworkInterfaces();

				while (nie.hasMoreElements()) {
					NetworkInterface ni = (NetworkInterface) nie.nextElement();
					Enumeration<InetAddress> iae = ni.getInetAddresses();

					while (iae.hasMoreElements()) {
						InetAddress ia = iae.nextElement();
						String hostAddress = ia.getHostAddress();

						// A colon appears only in the text form of an IPv6 address, so this test
						// skips IPv6 addresses along with loopback.
						if ((hostAddress.indexOf(':') == -1)
								&& (!hostAddress.equals("127.0.0.1"))) {
							if (!InetAddressHelper.isInnerIP(hostAddress)) {
								address = hostAddress;

								// The break ends only the address loop of this interface; the
								// check after that loop then stops the interface loop too.
								break;
							}

							// An inner address is kept as a candidate, but scanning goes on in
							// case a later address is not inner.
							address = hostAddress;
						}
					}
					if (!InetAddressHelper.isInnerIP(address)) {
						break;
					}
				}
			} catch (Exception ex) {
				// Any failure during enumeration discards a partial candidate, so the cached
				// result is the loopback text.
				address = "127.0.0.1";
			}

			availableIpAddress = address;
		}

		return availableIpAddress;
	}
}
