// Stand-in for the sign-in service's Platform: holds the authorised account and the listener.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public abstract String getName();

	/** Authorises the platform's account and reports it to the listener. */
	public abstract void showUser(String account);

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.userId != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	protected void authorize(String userId, String userName, String userIcon, HashMap<String, Object> info) {
		db.userId = userId;
		db.userName = userName;
		db.userIcon = userIcon;
		if (listener != null) listener.onComplete(this, ACTION_USER_INFOR, info);
	}
}
