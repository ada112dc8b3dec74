/*
 * Stand-in for the ShareSDK sign-in and share SDK, which no registry here serves: one sign-in
 * platform (Wechat, QQ, ...). Nothing signs anyone in by itself: showUser authorizes only the
 * account a test placed with placeAccount, otherwise it reports onError. Listeners are called on
 * the calling thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	private static final int ACTION_SHOW_USER = 1; // the action code the listener gets; callers ignore it

	private final String name;
	private final Db db = new Db();
	private PlatformActionListener listener;
	private String[] account; // placed by a test: id, name, icon, gender

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Db getDb() {
		return db;
	}

	/** Test hook: the account this platform's user will authorize; a null userId removes it. */
	public void placeAccount(String userId, String userName, String userIcon, String userGender) {
		account = userId == null ? null : new String[] { userId, userName, userIcon, userGender };
	}

	/** True while an account is signed in. */
	public boolean isValid() {
		return db.userId != null;
	}

	/** Signs the account out; a placed account stays available to the next showUser. */
	public void removeAccount() {
		db.set(null, null, null, null);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The flag is ignored here; in ShareSDK, true stops sign-in from going through the installed
	 * client app.
	 */
	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		if (this.account == null) {
			listener.onError(this, ACTION_SHOW_USER, new Throwable("no account on " + name));
			return;
		}
		String[] a = this.account;
		db.set(a[0], a[1], a[2], a[3]);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("userId", a[0]);
		res.put("userName", a[1]);
		res.put("userIcon", a[2]);
		res.put("userGender", a[3]);
		listener.onComplete(this, ACTION_SHOW_USER, res);
	}

	/** The signed-in account's profile. */
	public static class Db {
		private String userId;
		private String userName;
		private String userIcon;
		private String userGender;

		void set(String userId, String userName, String userIcon, String userGender) {
			this.userId = userId;
			this.userName = userName;
			this.userIcon = userIcon;
			this.userGender = userGender;
		}

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserIcon() {
			return userIcon;
		}

		/** "m", "f" or anything else for unknown. */
		public String getUserGender() {
			return userGender;
		}
	}

	/** The content sent to one platform; a share callback may change it. */
	public static class ShareParams {
		private String title;
		private String text;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
