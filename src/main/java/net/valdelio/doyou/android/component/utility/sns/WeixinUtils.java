package net.valdelio.doyou.android.component.utility.sns;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;

public class WeixinUtils {

	/**
	 * The app id that ResourceHandler registers with Weixin.
	 */
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

	/**
	 * Hands the text to the Weixin app to send to a chat. When Weixin does not take the request
	 * (e.g. the app is not installed, or the app id is not registered), the user is told the share
	 * failed.
	 */
	public static void sendContentToWeixin(Context context, String content) {
		WXTextObject textObject = new WXTextObject();
		textObject.text = content;

		WXMediaMessage message = new WXMediaMessage();
		message.mediaObject = textObject;
		message.description = content;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction only has to be unique per request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;

		IWXAPI api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID, false);
		if (api == null || !api.sendReq(req)) {
			SharedApplication.makeShortToast(R.string.tip_share_failed);
		}
	}

}
