/*
 * Holds one user's profile fields and session token as plain mutable state, one getter and setter
 * each; the tests read the stored user's token, mobile, avatar and username through it.
 */
package com.dormedor.app.vo;

public class UserVo {
	private String username;
	private String email;
	private String mobile;
	private String avatar;
	/**
	 * The session token; the address test sets it to a value the server rejects in order to make
	 * later requests fail.
	 */
	private String www_token;
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getWww_token() {
		return www_token;
	}
	public void setWww_token(String www_token) {
		this.www_token = www_token;
	}
}
