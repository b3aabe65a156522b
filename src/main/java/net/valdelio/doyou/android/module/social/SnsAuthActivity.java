/*
 * Shows a network's login page in a WebView and returns the parsed credentials to the caller.
 * initHeader reads the auth URL and sns type from the intent and sets the banner title, and
 * initView loads that URL with JavaScript on. SnsWebViewClient checks each page start against the
 * network's redirect prefix. onSuccessRedirect then stops loading, parses the auth from that URL
 * and, when it is valid, writes it into the launching intent and finishes with RESULT_OK. For
 * Tencent QQ the open id is fetched on a background thread first, and the result is posted back
 * through the handler.
 */
package net.valdelio.doyou.android.module.social;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.utility.sns.QQWeiboUtils;
import net.valdelio.doyou.android.component.utility.sns.RenrenUtils;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboUtils;
import net.valdelio.doyou.android.component.utility.sns.TencentQQHandler;
import net.valdelio.doyou.android.component.utility.sns.TencentQQUtils;
import net.valdelio.doyou.android.data.auto.SnsAuthActivityParameter;
import net.valdelio.doyou.android.data.auto.SnsAuthActivityResult;
import net.valdelio.doyou.android.resource.R;

public class SnsAuthActivity extends SharedDetailActivity {

	private WebView webView;

	private String authUrl;
	private int snsType;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_snsauth);

		initHeader();
		initView();
	}

	private void initHeader() {
		SnsAuthActivityParameter parameter = new SnsAuthActivityParameter();
		parameter.parseIntentParameter(getIntent());

		authUrl = parameter.authUrl;
		if (authUrl == null) {
			// Not valid.
		}

		snsType = parameter.snsType;
		// Types 1, 2, 3 and 5 get a title; any other type leaves the banner untitled.
		if (snsType == 1) {
			initTopBanner(R.string.sinaweibo);
		} else if (snsType == 2) {
			initTopBanner(R.string.qqweibo);
		} else if (snsType == 3) {
			initTopBanner(R.string.renren);
		} else if (snsType == 5) {
			initTopBanner(R.string.tencentqq);
		}

		hideImageMiddle();
		hideImageRight();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		webView = (WebView) findViewById(R.id.webview);

		// Clearing the cache makes the login page load fresh rather than from a stored copy.
		webView.clearCache(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true); // 启用支持JavaScript

		webView.setWebViewClient(new SnsWebViewClient());

		webView.loadUrl(authUrl);
	}

	private void onSuccessRedirect(WebView view, String url) {
		// Stops the redirect page from loading; its URL already carries the credentials.
		view.stopLoading(); // Stop loading.

		if (snsType == 1) {
			SnsAuthActivityResult result = new SnsAuthActivityResult();
			result.sinaWeiboAuth = SinaWeiboUtils.getSinaWeiboAuthFromURL(url);
			// When the parsed auth is not valid, no result is set and the activity stays open on
			// the stopped page; the Weibo, Renren and QQ branches all behave this way.
			if (SinaWeiboUtils.isAuthValild(result.sinaWeiboAuth)) {
				successResult(result);
			}
		} else if (snsType == 2) {
			SnsAuthActivityResult result = new SnsAuthActivityResult();
			result.qqWeiboAuth = QQWeiboUtils.getQQWeiboAuthFromURL(url);
			if (QQWeiboUtils.isAuthValid(result.qqWeiboAuth)) {
				successResult(result);
			}
		} else if (snsType == 3) {
			SnsAuthActivityResult result = new SnsAuthActivityResult();
			result.renrenAuth = RenrenUtils.getRenrenAuthFromURL(url);
			if (RenrenUtils.isAuthValild(result.renrenAuth)) {
				successResult(result);
			}
		} else if (snsType == 5) {
			final SnsAuthActivityResult result = new SnsAuthActivityResult();
			result.tencentQQAuth = TencentQQUtils.getTencentQQAuthFromURL(url);
			// The open id needs a network call, so it runs on a new thread, and successResult is
			// posted to the activity's handler to call setResult and finish. A null open id means
			// nothing is returned.
			if (TencentQQUtils.isAuthValild(result.tencentQQAuth)) {
				// 在这里要为拿到的access_token获取openid.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						String openId = TencentQQHandler.getTencentQQOpenId(SnsAuthActivity.this,
								result.tencentQQAuth.accessToken);
						if (openId != null) {
							result.tencentQQAuth.openId = openId;
							
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									successResult(result);
								}
							});
						}
					}
				});
				thread.start();
			}
		}
	}

	private void successResult(SnsAuthActivityResult result) {
		// The launching intent is reused as the result, so the caller's extras come back along
		// with the auth fields.
		Intent intent = getIntent();
		result.setIntentParameter(intent);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onDestroyUnsafe() {
		super.onDestroyUnsafe();
	}

	private class SnsWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Matching at page start catches the redirect before it renders. Types 1 and 2 share
			// one redirect prefix, and type 5 accepts either of two success pages.
			if (snsType == 1) {
				if (url.startsWith("http://www.redirect.example")) {
					onSuccessRedirect(view, url);
					return;
				}
			} else if (snsType == 2) {
				if (url.startsWith("http://www.redirect.example")) {
					onSuccessRedirect(view, url);
					return;
				}
			} else if (snsType == 3) {
				if (url.startsWith("http://graph.renren.com/oauth/login_success.html")) {
					onSuccessRedirect(view, url);
					return;
				}
			} else if (snsType == 5) {
				if (url.startsWith("http://open.z.qq.com/moc2/success.jsp")
						|| url.startsWith("http://qzs.qq.com/open/mobile/login/proxy.html?")) {
					onSuccessRedirect(view, url);
					return;
				}
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the page load instead of proceeding.
			handler.cancel();
		}
	}

}
