/*
 * Lets the user edit and post a message about one resource to a social network chosen by an intent
 * parameter. onCreateUnsafe parses the intent and, only when it is complete, picks the SNS object,
 * fills the header, icon and prefilled text, then starts authorization if no valid token exists.
 * Tapping the send image checks for empty text, the cooldown and auth. It then hands the text and
 * an icon path to that network's publish handler with a requester that toasts the outcome, and
 * closes the screen. Auth results come back through onActivityResult to the SNS object.
 */
package net.valdelio.doyou.android.module.social;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.component.utility.service.FileService;
import net.valdelio.doyou.android.component.utility.sns.QQWeiboHandler;
import net.valdelio.doyou.android.component.utility.sns.QQWeiboSns;
import net.valdelio.doyou.android.component.utility.sns.QQWeiboUtils;
import net.valdelio.doyou.android.component.utility.sns.RenrenSns;
import net.valdelio.doyou.android.component.utility.sns.RenrenUtils;
import net.valdelio.doyou.android.component.utility.sns.SNS;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboHandler;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboSns;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboUtils;
import net.valdelio.doyou.android.component.utility.sns.SocialRequester;
import net.valdelio.doyou.android.component.view.HotView;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.ShareActivityParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class ShareActivity extends SharedDetailActivity implements View.OnClickListener {
	/**
	 * 30 * 1000 ms, so sends must be at least 30 seconds apart.
	 */
	private static final long MIN_SHARE_TIME_INTERVAL = 30 * 1000;

	/**
	 * Starting at zero makes the first send pass the interval check, since the current time minus
	 * zero is far above 30000 ms.
	 */
	private long lastShareTime;
	private int snsType;
	private SNS sns;
	private ResourceSummary resource;

	private ImageView iconImage;
	private TextView resourceNameText;
	private TextView versionNameText;
	private HotView hotView;
	private EditText contentEdit;

	public ShareActivity() {
		lastShareTime = 0;
	}

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_share);

		if (checkParameter()) {
			initSns();
			initView();
			initAuth();
		}

	}

	private boolean checkParameter() {
		boolean valid = false;

		ShareActivityParameter parameter = new ShareActivityParameter();
		parameter.parseIntentParameter(getIntent());
		// Valid only when the sns type, the resource, its id and its name are all present;
		// downloadUrl, iconUrl and versionName may be null and are checked where they are used.
		if (parameter.snsType == null || parameter.resource == null || parameter.resource.id == null
				|| parameter.resource.name == null) {
		} else {
			snsType = parameter.snsType;
			resource = parameter.resource;
			valid = true;
		}

		return valid;
	}

	/**
	 * Codes 1, 2 and 3 select SinaWeiboSns, QQWeiboSns and RenrenSns; any other code only logs an
	 * error and leaves sns null.
	 */
	private void initSns() {
		if (snsType == 1) {
			sns = new SinaWeiboSns();
		} else if (snsType == 2) {
			sns = new QQWeiboSns();
		} else if (snsType == 3) {
			sns = new RenrenSns();
		} else {
			L.e("A parameter 'sns_code'(int) is required in intent extras.");
		}
	}

	private void initView() {
		StringBuilder builder = new StringBuilder();
		builder.append(getString(R.string.share_to));
		// The title is the share_to string followed by the chosen network's own header text.
		builder.append(getString(sns.getHeaderTextResourceId()));
		String title = builder.toString();
		initTopBanner(title);

		hideImageMiddle();
		getImageRight().setImageResource(R.drawable.topmenu_send);
		getImageRight().setOnClickListener(this);

		iconImage = (ImageView) findViewById(R.id.image_resource_icon);
		resourceNameText = (TextView) findViewById(R.id.text_resource_name);
		versionNameText = (TextView) findViewById(R.id.text_version_name);
		hotView = (HotView) findViewById(R.id.hot_view);
		contentEdit = (EditText) findViewById(R.id.edit_content);

		String shareContent = "";
		// Without a download URL the edit box starts empty, and the send check rejects it until
		// the user types something.
		if (resource.downloadUrl != null) {
			shareContent = CommonUtils.getShareContent(this, resource.name,
					FileService.getSocialDownloadURL(resource.downloadUrl));
		}
		contentEdit.setText(shareContent);

		setText(resourceNameText, resource.name);
		setText(versionNameText, resource.versionName);

		hotView.setStatistic(NumberUtils.valueOf(resource.ownedCount));

		loadResourceIcon();
	}

	private void loadResourceIcon() {
		if (resource.iconUrl != null) {
			LazyImageLoader imageLoader = new LazyImageLoader();
			// iconImage is also passed to the loader; a null immediate result shows the default
			// picture.
			Drawable drawable = imageLoader.loadDetailIconWithURL(resource.iconUrl, null, iconImage);
			if (drawable != null) {
				iconImage.setImageDrawable(drawable);
			} else {
				iconImage.setImageResource(R.drawable.default_pic_72);
			}
		} else {
			iconImage.setImageResource(R.drawable.default_pic_72);
		}
	}

	private void initAuth() {
		// Opens the network's sign-in at once when no valid token exists, so the user can
		// authorize before writing.
		if (!sns.isAuthValild()) {
			sns.authorize(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_right:
			String content = contentEdit.getText().toString();
			// Checks run in order: empty text, cooldown, then auth. For example, a send 10 s after
			// the last one gives 10000 < 30000 and shows the interval toast.
			if (StrUtils.isEmpty(content)) {
				SharedApplication.makeShortToast(R.string.write_something);
			} else if (System.currentTimeMillis() - lastShareTime < MIN_SHARE_TIME_INTERVAL) {
				SharedApplication.makeShortToast(R.string.time_interval_limit);
			} else if (sns.isAuthValild()) {
				if (snsType == 1) {
					shareToSinaWeibo(content);
				} else if (snsType == 2) {
					shareToQQWeibo(content);
				} else if (snsType == 3) {
					// For Renren only the length is checked and a placeholder toast is shown;
					// nothing is published and lastShareTime is not updated.
					if (RenrenUtils.isContentOutOfRange(content)) {
						SharedApplication.makeShortToast(R.string.tip_comment_too_much);
					} else {
						SharedApplication.makeShortToast("敬请期待");
					}
				}
			} else {
				// Without a valid token, the tap restarts authorization instead of sending.
				sns.authorize(this);
			}
			break;
		}

	}

	private void shareToQQWeibo(String content) {
		if (QQWeiboUtils.isContentOutOfRange(content)) {
			SharedApplication.makeShortToast(R.string.tip_comment_too_much);
		} else {
			SharedApplication.makeShortToast(R.string.tip_sending);
			// The image path is the app icon directory followed by the MD5 of the icon URL; it
			// stays null when the resource has no icon URL.
			String imageSavePath = null;
			if (resource.iconUrl != null) {
				String linkMd5 = StrUtils.getMd5(resource.iconUrl);
				imageSavePath = new StringBuilder(SharedApplication.getInstance().getAppIconPath()).append(linkMd5).toString();
			}
			// The timestamp is set before publishing, and finish() runs right away. The outcome is
			// reported only by ShareSocialRequester, which is given the application context rather
			// than this activity.
			lastShareTime = System.currentTimeMillis();
			QQWeiboHandler.publishQQWeibo(getApplicationContext(), content, null, imageSavePath,
					new ShareSocialRequester());
			finish();
		}
	}

	private void shareToSinaWeibo(String content) {
		// Same flow as QQ Weibo, except the sending toast comes after the image path is built.
		if (SinaWeiboUtils.isContentOutOfRange(content)) {
			SharedApplication.makeShortToast(R.string.tip_comment_too_much);
		} else {
			String imageSavePath = null;
			if (resource.iconUrl != null) {
				String linkMd5 = StrUtils.getMd5(resource.iconUrl);
				imageSavePath = new StringBuilder(SharedApplication.getInstance().getAppIconPath()).append(linkMd5).toString();
			}
			SharedApplication.makeShortToast(R.string.tip_sending);
			lastShareTime = System.currentTimeMillis();
			SinaWeiboHandler.publishSinaWeibo(getApplicationContext(), content, null, imageSavePath,
					new ShareSocialRequester());
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SNS object handles the returned auth result; a false return closes the screen.
		boolean isSuccess = sns.onActivityResult(requestCode, resultCode, data);
		if (!isSuccess) {
			finish();
		}
	}

	/**
	 * Publish callbacks; each only shows a toast through SharedApplication, so they do not depend
	 * on this activity still being open.
	 */
	class ShareSocialRequester implements SocialRequester {

		@Override
		public void onSuccess() {
			SharedApplication.makeShortToast(R.string.tip_share_success);
		}

		@Override
		public void onFailed() {
			SharedApplication.makeShortToast(R.string.tip_share_failed);
		}

	}
}
