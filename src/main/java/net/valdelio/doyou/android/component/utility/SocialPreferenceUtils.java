package net.valdelio.doyou.android.component.utility;

import android.content.SharedPreferences;

import net.valdelio.doyou.android.data.auto.InviteLink;
import net.valdelio.doyou.android.data.auto.QQWeiboAuth;
import net.valdelio.doyou.android.data.auto.RenrenAuth;
import net.valdelio.doyou.android.data.auto.SinaWeiboAuth;
import net.valdelio.doyou.android.data.auto.TencentQQAuth;
import net.valdelio.doyou.android.data.base.DataObjectBase;
import net.valdelio.doyou.android.utility.SystemUtil;

/**
 * Static accessors for the "social_settings" preference file: the SNS authorizations and the
 * invite link, each stored as its JSON string.
 */
public class SocialPreferenceUtils extends PreferenceBase {

	/**
	 * Each constant's toString() is the stored key, so renaming one orphans the value saved under
	 * the old name.
	 */
	public static enum KEY {
		sina_weibo_auth,
		qq_weibo_auth,
		renren_auth,
		tencent_qq_auth,
		invite_link,
		;
	}

	private static final String SHARED_PREFERENCE_NAME = "social_settings";

	private static SharedPreferences sharedPreferences;

	public static SharedPreferences getSharedPreferences() {
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_NAME);
		}
		return sharedPreferences;
	}

	public static SinaWeiboAuth getSinaWeiboAuth() {
		return getDataObject(KEY.sina_weibo_auth, new SinaWeiboAuth());
	}

	public static void setSinaWeiboAuth(SinaWeiboAuth auth) {
		setDataObject(KEY.sina_weibo_auth, auth);
	}

	public static void clearSinaWeiboAuth() {
		removeKey(getSharedPreferences(), KEY.sina_weibo_auth.toString());
	}

	public static QQWeiboAuth getQQWeiboAuth() {
		return getDataObject(KEY.qq_weibo_auth, new QQWeiboAuth());
	}

	public static void setQQWeiboAuth(QQWeiboAuth auth) {
		setDataObject(KEY.qq_weibo_auth, auth);
	}

	public static void clearQQWeiboAuth() {
		removeKey(getSharedPreferences(), KEY.qq_weibo_auth.toString());
	}

	public static RenrenAuth getRenrenAuth() {
		return getDataObject(KEY.renren_auth, new RenrenAuth());
	}

	public static void setRenrenAuth(RenrenAuth auth) {
		setDataObject(KEY.renren_auth, auth);
	}

	public static void clearRenrenAuth() {
		removeKey(getSharedPreferences(), KEY.renren_auth.toString());
	}

	public static TencentQQAuth getTencentQQAuth() {
		return getDataObject(KEY.tencent_qq_auth, new TencentQQAuth());
	}

	public static void setTencentQQAuth(TencentQQAuth auth) {
		setDataObject(KEY.tencent_qq_auth, auth);
	}

	/**
	 * Clears the four SNS authorizations in one commit; the invite link is kept.
	 */
	public static void clearAllSocialAuth() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.remove(KEY.sina_weibo_auth.toString());
		editor.remove(KEY.qq_weibo_auth.toString());
		editor.remove(KEY.renren_auth.toString());
		editor.remove(KEY.tencent_qq_auth.toString());
		asyncCommit(editor);
	}

	public static InviteLink getInviteLink() {
		return getDataObject(KEY.invite_link, new InviteLink());
	}

	public static void setInviteLink(InviteLink inviteLink) {
		setDataObject(KEY.invite_link, inviteLink);
	}

	/**
	 * Fills the given empty object from the stored JSON. Returns null when nothing is stored or
	 * when parsing fails; the error goes to the handler.
	 */
	private static <T extends DataObjectBase> T getDataObject(KEY key, T object) {
		String string = getString(getSharedPreferences(), key.toString(), null);
		if (string != null) {
			try {
				object.parseJsonString(string);
				return object;
			} catch (Throwable e) {
				SystemUtil.handleException(e);
			}
		}
		return null;
	}

	/**
	 * A null object or a null JSON string leaves the previous value in place. Failures are
	 * handled, not thrown. Written at once (not asynchronously): the screens read an auth back
	 * right after it is stored.
	 */
	private static void setDataObject(KEY key, DataObjectBase object) {
		if (object != null) {
			try {
				String string = object.toJsonString();
				if (string != null) {
					putString(getSharedPreferences(), key.toString(), string, false);
				}
			} catch (Throwable e) {
				SystemUtil.handleException(e);
			}
		}
	}
}
