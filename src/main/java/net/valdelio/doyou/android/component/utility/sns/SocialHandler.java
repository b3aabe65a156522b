/*
 * Dispatches invite work to the per-network helpers, choosing by an integer type: 1 for Sina
 * Weibo, 2 for QQ Weibo and 3 for Renren. It keeps the Context passed at construction, hands it to
 * each helper, and reports invited accounts to the app's server through UserService.
 */
package net.valdelio.doyou.android.component.utility.sns;

import android.content.Context;

import java.util.List;

import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.Contact;
import net.valdelio.doyou.android.data.auto.InviteFriendParameter;
import net.valdelio.doyou.android.global.SharedApplication;

public class SocialHandler {

	private Context context = null;

	public SocialHandler(Context context) {
		this.context = context;
	}

	public void uploadInviteFriend(Integer snsType, List<String> uidList) {
		// Nothing is sent for a null or empty list.
		if (uidList == null || uidList.isEmpty()) {
			return;
		}
		InviteFriendParameter parameter = new InviteFriendParameter();
		parameter.sessionToken = SharedApplication.getInstance()
				.getSessionToken();
		parameter.inviteType = snsType;
		parameter.inviteAccounts = uidList.toArray(new String[0]);
		UserService.inviteFriend(context, parameter, null);
	}

	/**
	 * snsType must be non-null; any value other than 1, 2 or 3 gives an empty string. Renren text
	 * is built from the uid, the other two from the nickname.
	 */
	public String processInviteContent(Contact user, Integer snsType) {
		String content = "";
		if (snsType.intValue() == 1) {
			content = SinaWeiboUtils.processInviteContent(context,
					user.nickname);
		} else if (snsType.intValue() == 2) {
			content = QQWeiboUtils.processInviteContent(context, user.nickname);
		} else if (snsType.intValue() == 3) {
			content = RenrenUtils.processInviteContent(context, user.uid);
		}
		return content;
	}

	/**
	 * An unknown snsType gives false, so the content counts as in range.
	 */
	public boolean isInviteContentOutOfRange(String content, Integer snsType) {
		boolean result = false;
		if (snsType.intValue() == 1) {
			result = SinaWeiboUtils.isContentOutOfRange(content);
		} else if (snsType.intValue() == 2) {
			result = QQWeiboUtils.isContentOutOfRange(content);
		} else if (snsType.intValue() == 3) {
			result = RenrenUtils.isContentOutOfRange(content);
		}
		return result;
	}

	public void inviteSinaWeiboFriend(String content, List<String> uidList,
			String downloadUrl, SocialRequester listener) {
		SinaWeiboHandler.inviteSinaWeiboFriend(context, content, uidList,
				downloadUrl, listener);
	}

	public void inviteQQWeiboFriend(String content, List<String> nameList,
			String downloadUrl, SocialRequester listener) {
		// QQWeiboHandler takes downloadUrl before the name list, unlike the Sina and Renren calls.
		QQWeiboHandler.inviteQQWeiboFriend(context, content, downloadUrl, nameList,
				listener);
	}

	public void inviteRenrenFriend(String content, List<String> uidList,
			SocialRequester listener) {
		RenrenHandler.inviteRenrenFriend(context, content, uidList, listener);
	}
}
