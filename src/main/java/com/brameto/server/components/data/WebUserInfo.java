package com.brameto.server.components.data;

/**
 * One row of tt_web_user (id, user, pwd, userStatus, authority), kept by WebUserInfoManager keyed
 * by user.
 */
public class WebUserInfo {
	private String id; // 编号
	private String user; // 用户名
	private String pwd; // 密码
	/**
	 * An int status code. This class gives its values no meaning.
	 */
	private int userStatus; // 用户状态
	private String authority; // 权限

	public void setId(String id) {
		this.id = id;
	}

	public String getUser() {
		return user;
	}

	/**
	 * setUser only assigns the field. It does not re-key an entry WebUserInfoManager already holds
	 * under the old name.
	 */
	public void setUser(String user) {
		this.user = user;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}
}
