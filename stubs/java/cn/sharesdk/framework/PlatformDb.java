// Stand-in for the sign-in service's account store: the account a Platform has authorised.
package cn.sharesdk.framework;

public class PlatformDb {
	String userId, userName, userIcon;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
