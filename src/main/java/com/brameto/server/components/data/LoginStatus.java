package com.brameto.server.components.data;

/**
 * The user name and password of a login request.
 */
public class LoginStatus {
	/**
	 * Both fields start null and are returned exactly as last set.
	 */
	private String userName;
	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
