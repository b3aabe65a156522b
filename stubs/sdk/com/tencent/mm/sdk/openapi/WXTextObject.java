/*
 * STAND-IN, not the real thing: part of the Weixin (WeChat) open SDK (com.tencent.mm.sdk.openapi,
 * libammsdk.jar), which no package registry serves. It holds only what the app calls. No Weixin app
 * is installed here, so the API answers as it does without the app: registerApp and sendReq
 * return false.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;

}
