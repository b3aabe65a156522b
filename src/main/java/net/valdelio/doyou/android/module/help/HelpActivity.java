package net.valdelio.doyou.android.module.help;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.valdelio.doyou.android.component.activity.SharedSlidingActivity;
import net.valdelio.doyou.android.resource.R;

/**
 * Help and feedback screen of the main menu: the help and feedback web page (R.string.feedback_url)
 * above the service mailbox, which the layout shows as a mail link.
 */
public class HelpActivity extends SharedSlidingActivity {

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_help);
		initTopBanner(R.string.help_and_feedback);
		hideImageMiddle();
		hideImageRight();
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		WebView webView = (WebView) findViewById(R.id.webView_help);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getString(R.string.feedback_url));
	}
}
