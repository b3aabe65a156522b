/*
 * STAND-IN, not the real thing: part of the Weixin (WeChat) open SDK (com.tencent.mm.sdk.openapi,
 * libammsdk.jar), which no package registry serves. It holds only what the app calls. No Weixin app
 * is installed here, so the API answers as it does without the app: registerApp and sendReq
 * return false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new NoWeixinApp();
	}

	/**
	 * The API as it answers on a device without the Weixin app.
	 */
	private static class NoWeixinApp implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
		}
	}
}
