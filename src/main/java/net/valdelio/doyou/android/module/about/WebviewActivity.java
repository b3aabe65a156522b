package net.valdelio.doyou.android.module.about;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.utility.OpenHelper;
import net.valdelio.doyou.android.data.auto.WebviewActivityParameter;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.StrUtils;

/**
 * Shows a web page (WebviewActivityParameter.url) under a header with the given title, or with
 * the page's own title when none is given. fullScreen 2 hides the header. Opened from a
 * notification (actionType 2), the message is marked read, and the header's back image returns to
 * the menu when nothing else is open.
 */
public class WebviewActivity extends SharedDetailActivity {

	private WebView webView;
	private boolean showPageTitle;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_webview);

		WebviewActivityParameter parameter = new WebviewActivityParameter();
		parameter.parseIntentParameter(getIntent());

		initHeader(parameter);
		initView(parameter.url);
	}

	private void initHeader(WebviewActivityParameter parameter) {
		showPageTitle = StrUtils.isEmpty(parameter.title);
		initTopBanner(parameter.title);
		hideImageMiddle();
		hideImageRight();

		if (parameter.fullScreen != null
				&& parameter.fullScreen.intValue() == WebviewActivityParameter.FullScreenCode.HIDE) {
			hideTopBanner();
		}

		if (parameter.actionType != null
				&& parameter.actionType.intValue() == WebviewActivityParameter.ActionTypeCode.NOTIFICATION) {
			bindNotificationViewBackListener();
			OpenHelper.setMessageRead(parameter.messageId);
			sendBroadcast(new Intent("message_read"));
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView(String url) {
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (showPageTitle) {
					setHeaderTitle(title);
				}
			}
		});
		webView.loadUrl(url);
	}

	/**
	 * Back goes back through the pages visited in this view before it closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
