package org.solrenex.fta.android.app.util;

/**
 * LoginDetails holds the subscriber's login id and password, as returned by
 * {@link LoginUtil#getLoginDetails(String, android.app.Activity)}
 */
public class LoginDetails {
	private String loginId;
	private String password;

	public String getLoginId() {
		return loginId;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
