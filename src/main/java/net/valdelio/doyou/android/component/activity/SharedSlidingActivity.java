/*
 * Base activity for screens that pair a sliding side menu with a shared top banner. onCreateUnsafe
 * registers the activity with the application, builds the behind view holding a MainMenuFragment,
 * and listens for avatar, login and logout broadcasts so the menu can refresh its user info. Each
 * setContentView override looks up the banner views again, so subclasses must set their layout
 * before calling initTopBanner, setChannel or getFilterMenu, which read those fields. setChannel
 * wires the top tabs to ActivityTransponder launches and listens for message broadcasts that
 * toggle a badge backed by the static MessageNotification.hasNewMessage flag. onDestroyUnsafe
 * unregisters the receivers, clears caches and removes the activity from the application.
 */
package net.valdelio.doyou.android.component.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.valdelio.doyou.android.component.adapter.MainMenuFragment;
import net.valdelio.doyou.android.component.misc.QuitPopMenu;
import net.valdelio.doyou.android.component.misc.TopTab;
import net.valdelio.doyou.android.component.safe.SafeOnClickListener;
import net.valdelio.doyou.android.component.slidingmenu.SlidingFragmentActivity;
import net.valdelio.doyou.android.component.slidingmenu.SlidingMenu;
import net.valdelio.doyou.android.component.utility.CacheManager;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.component.utility.MessageNotification;
import net.valdelio.doyou.android.component.view.FilterMenu;
import net.valdelio.doyou.android.data.auto.ActivityParameter;
import net.valdelio.doyou.android.data.auto.ChannelActivityParameter;
import net.valdelio.doyou.android.data.auto.FlowmeterActivityParameter;
import net.valdelio.doyou.android.data.auto.FriendUsingActivityParameter;
import net.valdelio.doyou.android.data.auto.HappeningActivityParameter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.MessageActivityParameter;
import net.valdelio.doyou.android.data.auto.MyAppActivityParameter;
import net.valdelio.doyou.android.data.auto.RecommendedResourceActivityParameter;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.ActivityTransponder;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;
import net.valdelio.doyou.android.utility.ViewUtils;

public class SharedSlidingActivity extends SlidingFragmentActivity {
	/**
	 * Protected so subclasses can pass it to checkUserLogin for their own login-gated actions.
	 */
	protected static final int USER_LOGIN_REQUEST_CODE = 1224;
	/**
	 * Request code for the login-gated right image; onActivityResult opens the user's home page
	 * when a request with this code returns RESULT_OK.
	 */
	private static final int USER_LOGIN_REQUEST_CODE_HOMEPAGE = 101;

	protected static final int REQUEST_COUNT = 20;
	private Handler handler;
	private TextView textTitle;
	private ImageView imageLeft;
	private ImageView imageRight;
	private ImageView imageMessageNotice;
	private ImageView imageMiddle;
	private TopTab topTab;
	private LinearLayout layoutTitle;
	private ImageView arrowImage;
	private FilterMenu filterMenu;
	/**
	 * When true, the right image click does nothing.
	 */
	private boolean isNewsActivity = false;
	/**
	 * Changes back-key handling: if the filter menu is showing, the back key-up is reported as
	 * unhandled instead of opening the sliding menu.
	 */
	private boolean isMyFriendActivity = false;
	private BroadcastReceiver userBroadcastReceiver;
	private BroadcastReceiver newMessageReceiver;
	private View rightLine;
	private View middleLine;
	private View contentTipsView;
	private TextView contentTipsText;
	private ImageView contentTipsImage;
	private SharedApplication sharedApplication;
	private ActivityTransponder activityTransponder;
	private MainMenuFragment mainMenu;
	/**
	 * True between onResume and onPause, so back-key handling in onKeyUpUnsafe only acts while the
	 * activity is in the foreground.
	 */
	private boolean backKeyListenerEnable = true;
	private Drawable defaultMiddleAvatar;
	private Drawable defaultSmallAvatar;
	/**
	 * Written only by setChannel; initTopView unboxes it for comparison, so it must be non-null
	 * there.
	 */
	private Integer channel;

	private View.OnClickListener clickListener = new SafeOnClickListener() {

		@Override
		public void onClickUnsafe(View view) {
			int viewId = view.getId();

			// The left image opens the sliding menu, and only when sliding is enabled; the menu
			// view is re-initialized before it is shown.
			if (viewId == R.id.image_left) {
				if (isSlidingEnabled()) {
					mainMenu.initView();
					showBehind();
					// Any failure while clearing views or bottom activities goes to
					// SystemUtil.handleException; the menu has already been shown by then.
					try {
						getSlidingMenu().getCustomViewAbove()
								.clearDisappearingChildren();
						SharedApplication.getInstance().clearBottomActivities();
					} catch (Exception e) {
						SystemUtil.handleException(e);
					}
				}
			} else if (viewId == R.id.image_right) {
				// checkUserLogin gets request code 101, so if it returns false, a successful login
				// is completed by onActivityResult opening the home page.
				if (!isNewsActivity && checkUserLogin(USER_LOGIN_REQUEST_CODE_HOMEPAGE)) {
					viewLocalUser();
				}
			} else if (viewId == R.id.image_middle) {
				viewMessage();
			}

		}
	};

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		// Paired with removeActivity in onDestroyUnsafe.
		getSharedApplication().addActivity(this);
		initMenu();
		// Creates the Handler now, on the thread running onCreate, so it is bound to that thread's
		// Looper rather than whichever thread first calls getHandler.
		getHandler();
		// Registered at most once thanks to the null guard, and unregistered in onDestroyUnsafe.
		initUserBroadcastReceiver();
		// 覆盖默认的SlidingFragmentActivity activity切换动画
		overridePendingTransition(0, 0);
	}

	/**
	 * 初始化sliding menu
	 */
	private void initMenu() {
		FrameLayout menuFragment = new FrameLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		menuFragment.setLayoutParams(params);
		// The layout resource id doubles as the container's view id so the fragment transaction
		// below can address the same container.
		menuFragment.setId(R.layout.slidingmenumain);
		setBehindContentView(menuFragment);

		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffset(0);// 滑出后内容区域距离边界的像素距离
		sm.setFadeEnabled(false);// 不渐变
		sm.setTouchModeAbove(2);// 触摸动作
		sm.setShadowWidth(0);// 阴影移动效果

		// getActivityTransponder resolves and caches the transponder here, which also makes the
		// activityTransponder field non-null for viewLocalUser and viewMessage.
		mainMenu = new MainMenuFragment(getActivityTransponder());

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.layout.slidingmenumain, mainMenu);
		// commit is asynchronous, so the fragment is attached after this method returns, not
		// immediately.
		fragmentTransaction.commit();
	}

	private void initUserBroadcastReceiver() {
		if (userBroadcastReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("modify_avatar");
			filter.addAction("user_login");
			filter.addAction("user_logout");

			userBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// The action is not inspected; every one of the three actions triggers the
					// same refresh.
					updateUserInfo();
				}
			};

			registerReceiver(userBroadcastReceiver, filter);
		}
	}

	public TopTab getTopTab() {
		return topTab;
	}

	/**
	 * Does nothing until the menu fragment has been created.
	 */
	public void updateUserInfo() {
		if (mainMenu != null) {
			mainMenu.updateUserInfo();
		}
	}

	@Override
	public void onPostCreateUnsafe(Bundle savedInstanceState) {
		super.onPostCreateUnsafe(savedInstanceState);
		// Builds the menu again only if it is still missing once creation finishes and sliding is
		// enabled.
		if (isSlidingEnabled() && mainMenu == null) {
			initMenu();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each content-view setter rebinds the banner fields; views missing from a layout leave
		// their field null, which the guarded setters below tolerate.
		initView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initView();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initView();
	}

	private void initView() {
		textTitle = (TextView) findViewById(R.id.text_title);
		imageLeft = (ImageView) findViewById(R.id.image_left);
		imageRight = (ImageView) findViewById(R.id.image_right);
		imageMessageNotice = (ImageView) findViewById(R.id.image_message_notice);
		imageMiddle = (ImageView) findViewById(R.id.image_middle);
		arrowImage = (ImageView) findViewById(R.id.image_arrow);
		layoutTitle = (LinearLayout) findViewById(R.id.layout_title);
		middleLine = findViewById(R.id.image_middle_line);
		rightLine = findViewById(R.id.image_right_line);

		topTab = (TopTab) findViewById(R.id.toptab);
		// The right image and its divider start hidden; showImageRight reveals both.
		hideView(imageRight);
		hideView(rightLine);
	}

	public void hideTopBanner() {
		View banner = findViewById(R.id.top_banner);
		ViewUtils.hideView(banner);
	}

	/**
	 * Only sets the title and button listeners; the filter menu itself is created on demand by
	 * getFilterMenu.
	 */
	public void initFilterMenuBanner(int textTitle) {
		initTopBanner(textTitle);
	}

	public void initFilterMenuBanner(String textTitle) {
		initTopBanner(textTitle);
	}

	/**
	 * 设置顶部标题
	 * 
	 * @param resourceId
	 */
	public void setHeaderTitle(int resourceId) {
		// Silently does nothing when the current layout has no text_title view.
		if (textTitle != null) {
			textTitle.setText(this.getString(resourceId));
		}
	}

	/**
	 * 设置顶部标题
	 * 
	 * @param text
	 */
	public void setHeaderTitle(String text) {
		if (textTitle != null) {
			textTitle.setText(StrUtils.valueOf(text));
		}
	}

	/**
	 * 获取筛选菜单
	 */
	public FilterMenu getFilterMenu() {
		// Creates the filter menu once and caches it. It returns null when the layout lacks
		// text_title, and it expects image_arrow to exist whenever text_title does. The arrow is
		// made visible, and the title layout is handed to the menu as its clickable view.
		if (filterMenu != null) {
			return filterMenu;
		} else if (textTitle != null) {
			filterMenu = new FilterMenu(this.getApplicationContext());
			arrowImage.setVisibility(View.VISIBLE);
			filterMenu.setClickableView(layoutTitle);
			return filterMenu;
		} else {
			return null;
		}
	}

	public TextView getTextTitle() {
		return textTitle;
	}

	public void initTopBanner(int resId) {
		initTopBanner(getString(resId));
	}

	/**
	 * topTab must already be bound by setContentView before this is called. The listener reads the
	 * parameter channel, which shadows the field, so tab clicks use the value passed to this call.
	 */
	public void setChannel(Integer channel) {
		this.channel = channel;
		View.OnClickListener clickTop = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int viewId = view.getId();
				// The Happening, FriendUsing and RecommendedResource tabs launch without finishing
				// this activity, so it stays on the back stack.
				if (viewId == R.id.tab_happening) {
					HappeningActivityParameter param = new HappeningActivityParameter();
					param.channel = channel;
					startActivityNotFinish(param, ActivityType.Happening);
				} else if (viewId == R.id.tab_friend_using) {
					FriendUsingActivityParameter param = new FriendUsingActivityParameter();
					param.channel = channel;
					startActivityNotFinish(param, ActivityType.FriendUsing);
				} else if (viewId == R.id.tab_recommendation) {
					RecommendedResourceActivityParameter param = new RecommendedResourceActivityParameter();
					param.channel = channel;
					startActivityNotFinish(param, ActivityType.RecommendedResource);
				} else if (viewId == R.id.tab_mine) {
					// The mine tab finishes this activity after launching. Channel 4 opens
					// Flowmeter and any other channel opens MyApp with actionType 1. channel must
					// be non-null here; initTopView substitutes 1 for null.
					if (channel.intValue() == 4) {
						FlowmeterActivityParameter mineParam = new FlowmeterActivityParameter();
						mineParam.channel = channel;
						startActivity(mineParam, ActivityType.Flowmeter);
					} else {
						MyAppActivityParameter mineParam = new MyAppActivityParameter();
						mineParam.actionType = 1;
						mineParam.channel = channel;
						startActivity(mineParam, ActivityType.MyApp);
					}
				}
			}
		};

		topTab.setOnTabClickListener(clickTop);

		// Restores the badge from the static flag, so a message announced while this screen was
		// not yet listening still shows.
		if (MessageNotification.hasNewMessage) {
			showMessageNotice();
		}
		registerNewMessageReceiver();
	}

	private void showMessageNotice() {
		if (imageMessageNotice != null) {
			// The static flag is shared by all activities, so setting it here is also seen by
			// screens created later.
			MessageNotification.hasNewMessage = true;
			showView(imageMessageNotice);
		}
	}

	private void hideMessageNotice() {
		if (imageMessageNotice != null) {
			MessageNotification.hasNewMessage = false;
			hideView(imageMessageNotice);
		}
	}

	private void registerNewMessageReceiver() {
		if (newMessageReceiver == null) {
			newMessageReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Only these two actions are registered, and each maps to one badge state.
					if ("message_new".equals(action)) {
						showMessageNotice();
					} else if ("message_read".equals(action)) {
						hideMessageNotice();
					}
				}
			};

			IntentFilter intentFit = new IntentFilter();
			intentFit.addAction("message_new");
			intentFit.addAction("message_read");
			registerReceiver(newMessageReceiver, intentFit);
		}
	}

	private void unregisterNewMessageReceiver() {
		if (newMessageReceiver != null) {
			unregisterReceiver(newMessageReceiver);
		}
	}

	public void hideTopTab() {
		ViewUtils.hideView(topTab);
	}

	/**
	 * A null parameter or a null channel defaults to channel 1. Channel 1 hides the tabs and uses
	 * the caller's title. Channels 2, 3 and 4 keep the tabs and use fixed titles, and any other
	 * value leaves the title unset. For example, channel 3 shows the tabs with R.string.game, and
	 * titleTextResId is ignored.
	 */
	protected void initTopView(ChannelActivityParameter channelParameter, int titleTextResId) {
		if (channelParameter != null) {
			if (channelParameter.channel == null) {
				setChannel(1);
			} else {
				setChannel(channelParameter.channel);
			}
		} else {
			setChannel(1);
		}

		// Safe to unbox: every branch above passes a non-null value to setChannel.
		if (channel == 1) {
			ViewUtils.hideView(getTopTab());
			initTopBanner(titleTextResId);
		} else if (channel == 2) {
			initTopBanner(R.string.app);
		} else if (channel == 3) {
			initTopBanner(R.string.game);
		} else if (channel == 4) {
			initTopBanner(R.string.business);
		}
	}

	/**
	 * Launches through the transponder and then finishes this activity; startActivityNotFinish
	 * below is the same without finish.
	 */
	private void startActivity(ActivityParameter parameter, ActivityType activityType) {
		getActivityTransponder().startActivity(this, parameter, activityType);
		finish();
	}

	private void startActivityNotFinish(ActivityParameter parameter, ActivityType activityType) {
		getActivityTransponder().startActivity(this, parameter, activityType);
	}

	public Integer getChannel() {
		return channel;
	}

	public void initTopBanner(String titleText) {
		setHeaderTitle(titleText);

		// Buttons get their click handling only here, so the left, right and middle images stay
		// inert until a banner is initialized.
		ViewUtils.bindClickListenerOnViews(clickListener, imageLeft, imageRight, imageMiddle);
	}

	public void setNewsActivity(boolean isNewsActivity) {
		this.isNewsActivity = isNewsActivity;
	}

	public void setMyFriendActivity(boolean isMyFriendActivity) {
		this.isMyFriendActivity = isMyFriendActivity;
	}

	public SharedApplication getSharedApplication() {
		if (sharedApplication == null) {
			// Assumes the application object is a SharedApplication; any other class would fail
			// this cast.
			sharedApplication = (SharedApplication) getApplicationContext();
		}
		return sharedApplication;
	}

	public ActivityTransponder getActivityTransponder() {
		if (activityTransponder == null) {
			activityTransponder = getSharedApplication().getActivityTransponder();
		}
		return activityTransponder;
	}

	/**
	 * Copies only nickname, id and avatar URL into a UserSummary, and does nothing when there is
	 * no local user.
	 */
	private void viewLocalUser() {
		LocalUser user = SharedApplication.getInstance().getLocalUser();
		if (user != null) {
			UserSummary userSummary = new UserSummary();
			userSummary.nickname = user.nickname;
			userSummary.id = user.id;
			userSummary.avatarUrl = user.avatarUrl;
			activityTransponder.startHomePageActivity(this, userSummary);
		}
	}

	private void viewMessage() {
		MessageActivityParameter messageActivityParameter = new MessageActivityParameter();
		messageActivityParameter.actionType = 1;
		activityTransponder.startActivity(this, messageActivityParameter, ActivityType.Message);
	}

	public ImageView getImageLeft() {
		return imageLeft;
	}

	public ImageView getImageRight() {
		return imageRight;
	}

	/**
	 * Hides the divider together with the image, mirroring showImageRight.
	 */
	public void hideImageRight() {
		hideView(imageRight);
		hideView(rightLine);
	}

	public ImageView getImageMiddle() {
		return imageMiddle;
	}

	public void showImageRight() {
		showView(imageRight);
		showView(rightLine);
	}

	/**
	 * The message badge is hidden too, but MessageNotification.hasNewMessage is left unchanged.
	 */
	public void hideImageMiddle() {
		hideView(imageMiddle);
		hideView(middleLine);
		hideView(imageMessageNotice);
	}

	public ImageView getArrowImage() {
		return arrowImage;
	}

	public void setLeftImageDrawable(int imageResId) {
		if (imageLeft != null) {
			imageLeft.setImageResource(imageResId);
		}
	}

	public void setRightImageDrawable(int imageResId) {
		if (imageRight != null) {
			imageRight.setImageResource(imageResId);
		}
	}

	public void setMiddleImageDrawable(int imageResId) {
		if (imageMiddle != null) {
			imageMiddle.setImageResource(imageResId);
		}
	}

	protected void hideView(View view) {
		ViewUtils.hideView(view);
	}

	protected void setViewInvisible(View view) {
		ViewUtils.setViewInvisible(view);
	}

	protected void showView(View view) {
		ViewUtils.showView(view);
	}

	protected void setImageLevel(ImageView imageView, Integer userType) {
		ViewUtils.setImageLevel(imageView, userType);
	}

	protected void setText(TextView textView, String value) {
		ViewUtils.setText(textView, value);
	}

	protected void setDrawable(ImageView imageView, Drawable drawable) {
		ViewUtils.setDrawable(imageView, drawable);
	}

	/**
	 * Both avatar loaders make the same CommonUtils call and differ only in the placeholder
	 * drawable passed.
	 */
	protected void loadUserMiddleAvatar(LazyImageLoader imageLoader, ImageView imageView, String avatarUrl,
			Integer roleType, View containerView, boolean cacheMemory) {
		CommonUtils.loadUserAvatar(this.getApplicationContext(), roleType, null, imageLoader, imageView, avatarUrl,
				containerView, getDefaultMiddleAvatar(), cacheMemory, false);
	}

	protected void loadUserSmallAvatar(LazyImageLoader imageLoader, ImageView imageView, String avatarUrl,
			Integer roleType, View containerView, boolean cacheMemory) {
		CommonUtils.loadUserAvatar(this.getApplicationContext(), roleType, null, imageLoader, imageView, avatarUrl,
				containerView, getDefaultSmallAvatar(), cacheMemory, false);
	}

	protected Drawable getDefaultMiddleAvatar() {
		// Loaded from resources once per activity and reused afterwards.
		if (defaultMiddleAvatar == null) {
			defaultMiddleAvatar = getResources().getDrawable(R.drawable.default_avatar_72_bg);
		}
		return defaultMiddleAvatar;
	}

	protected Drawable getDefaultSmallAvatar() {
		if (defaultSmallAvatar == null) {
			defaultSmallAvatar = getResources().getDrawable(R.drawable.default_avatar_48);
		}
		return defaultSmallAvatar;
	}

	protected boolean checkUserLogin(int requestCode) {
		return CommonUtils.checkUserLogin(getActivityTransponder(), this, requestCode);
	}

	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	@Override
	protected void onDestroyUnsafe() {
		super.onDestroyUnsafe();
		// Guarded because the receiver field is null if registration never ran.
		if (userBroadcastReceiver != null) {
			unregisterReceiver(userBroadcastReceiver);
		}
		unregisterNewMessageReceiver();
		// Runs on every activity destroy, not only the last one.
		CacheManager.clearCaches();
		getSharedApplication().removeActivity(this);
	}

	protected boolean isUserLoggedIn() {
		LocalUser user = SharedApplication.getInstance().getLocalUser();
		// Counts as logged in only when a local user exists and its id is non-null.
		return (user != null && user.id != null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the menu fragment before this class handles its own request
		// code; mainMenu is set during onCreate.
		mainMenu.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (USER_LOGIN_REQUEST_CODE_HOMEPAGE == requestCode) {
				viewLocalUser();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		backKeyListenerEnable = true;
	}

	public void notifyUserChanged(boolean updateUserInfo, String resultMessage) {
		CommonUtils.notifyUserChanged(this, updateUserInfo, resultMessage);
	}

	protected void showContentTips(int imageResId, int textResId) {
		showContentTips(imageResId, getString(textResId));
	}

	protected void showContentTips(int imageResId, String text) {
		initContentTipsView();

		if (contentTipsView != null) {
			contentTipsView.setVisibility(View.VISIBLE);
		}
		if (contentTipsText != null) {
			contentTipsText.setText(text);
		}
		if (contentTipsImage != null) {
			contentTipsImage.setImageResource(imageResId);
		}
	}

	protected void hideContentTips() {
		initContentTipsView();

		if (contentTipsView != null) {
			contentTipsView.setVisibility(View.GONE);
		}
	}

	protected void setContentTipsImageClickListener(View.OnClickListener clickListener) {
		initContentTipsView();

		if (contentTipsImage != null) {
			contentTipsImage.setOnClickListener(clickListener);
		}
	}

	protected void setContentTipsTextClickListener(View.OnClickListener clickListener) {
		initContentTipsView();

		if (contentTipsText != null) {
			contentTipsText.setOnClickListener(clickListener);
		}
	}

	private void initContentTipsView() {
		if (this.contentTipsView == null) {
			this.contentTipsView = findViewById(R.id.layout_tips);
		}
		if (this.contentTipsText == null) {
			this.contentTipsText = (TextView) findViewById(R.id.text_tips);
		}
		if (this.contentTipsImage == null) {
			this.contentTipsImage = (ImageView) findViewById(R.id.image_tips);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key-down stops the default handling, so onKeyUpUnsafe alone decides
		// what the menu key does.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		backKeyListenerEnable = false;
	}

	@Override
	public boolean onKeyUpUnsafe(int keyCode, KeyEvent event) {
		boolean result = true;
		// With the menu closed, back opens it and clears bottom activities. With the menu open,
		// back shows the quit dialog. Other keys, and back while paused, still return true.
		if (keyCode == KeyEvent.KEYCODE_BACK && backKeyListenerEnable) {
			if (!getSlidingMenu().isBehindShowing()) {
				if (isMyFriendActivity) {
					if (filterMenu != null && filterMenu.isShowing()) {
						// Returning false reports the key-up as unhandled while the filter menu is
						// showing, so the sliding menu is not opened over it.
						result = false;
					} else {
						if (mainMenu != null) {
							mainMenu.initView();
						}
						showBehind();
						SharedApplication.getInstance().clearBottomActivities();
					}
				} else {
					if (mainMenu != null) {
						mainMenu.initView();
					}
					showBehind();
					SharedApplication.getInstance().clearBottomActivities();
				}
			} else {
				new QuitPopMenu(this).showQuitDialog();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key shows the quit popup menu instead of the options menu.
			new QuitPopMenu(this).showMenu();
		}
		return result;
	}

	protected void bindNotificationViewBackListener() {
		MessageNotification.cancel();
		SharedApplication app = SharedApplication.getInstance();
		// Only when this is the application's sole activity, the left image is rebound to launch
		// the LoadingMenu activity and finish this one. It needs image_left to be present in the
		// layout.
		if (app.onlyOneActivity()) {
			getImageLeft().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SharedSlidingActivity.this, getActivityTransponder().getActivityClass(
							ActivityType.LoadingMenu));
					startActivity(intent);
					finish();
				}
			});
		}
	}
}
