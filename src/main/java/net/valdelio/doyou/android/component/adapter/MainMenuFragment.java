/*
 * Fragment that builds the main sliding menu, turns taps on its entries into screen launches, and
 * lets a logged-in user post a short feeling. onCreateView only inflates the layout; initView must
 * be called afterwards to wire the views and load the user's avatar, and the mainMenuInitilized
 * flag keeps that to a single run. Most entries go through ActivityTransponder and then finish the
 * host activity. Posting runs from a login check, to the popup, to validation in
 * prepareSendFeeling, to an asynchronous DynamicService call whose success updates
 * lastFeelingContent and lastPublishTime for the next validation. Entries that need a login resume
 * in onActivityResult, keyed by request code.
 */
package net.valdelio.doyou.android.component.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.valdelio.doyou.android.component.activity.SharedSlidingActivity;
import net.valdelio.doyou.android.component.button.CustomImageButton;
import net.valdelio.doyou.android.component.dialog.WriteFeelingPopupWindow;
import net.valdelio.doyou.android.component.misc.SceneBox;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.DynamicService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.ActivityParameter;
import net.valdelio.doyou.android.data.auto.CreateDynamicParameter;
import net.valdelio.doyou.android.data.auto.FriendUsingActivityParameter;
import net.valdelio.doyou.android.data.auto.HappeningActivityParameter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.LoginActivityParameter;
import net.valdelio.doyou.android.data.auto.RecommendedResourceActivityParameter;
import net.valdelio.doyou.android.data.auto.ResourceSearchActivityParameter;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.data.auto.WebviewActivityParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.ActivityTransponder;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;

public class MainMenuFragment extends Fragment implements OnClickListener {
	private static final String VIP_REDIRECT_URL = "http://vip.portal.example";
	private static final int USER_LOGIN_REQUEST_CODE_MYFRIEND = 1002;
	private static final int USER_LOGIN_REQUEST_CODE_FAVORITE = 1003;
	private static final int USER_LOGIN_REQUEST_CODE_WRITE_FEELING = 1004;
	private static final int USER_LOGIN_REQUEST_CODE_FRIEND_USING = 1001;
	/**
	 * Minimum milliseconds between successful posts, compared with lastPublishTime in
	 * isTimeIntervalValid.
	 */
	private static final long DEFAULT_PUBLISH_TIME_INTERVAL = 5000;
	/**
	 * A 140-character post passes and a 141-character one is rejected.
	 */
	private static final int MAX_CONTENT_LENGTH = 140;

	private ImageView imageAvatar;
	private View mainMenu;
	/**
	 * Stays null when the no-argument constructor is used, for example when the system recreates
	 * the fragment; every launch path then does nothing.
	 */
	private ActivityTransponder activityTransponder;
	private SceneBox sceneBox;
	/**
	 * Created on the first showWriteFeelingDialog and reused afterwards, so typed text survives
	 * between openings until a successful post clears it.
	 */
	private WriteFeelingPopupWindow writingPannel;
	/**
	 * Zero until the first successful post, so the first post always passes the interval check
	 * because the current time is far above 5000.
	 */
	private long lastPublishTime = 0;
	private boolean mainMenuInitilized = false;
	/**
	 * Text of the last successful post; null before any post, so the duplicate check cannot match.
	 */
	private String lastFeelingContent = null;

	public MainMenuFragment() {

	}

	public MainMenuFragment(ActivityTransponder activityTransponder) {
		this.activityTransponder = activityTransponder;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// attachToRoot is false so the container adds the view itself; the view is kept so
		// initView can wire it later.
		mainMenu = inflater.inflate(R.layout.main_menu_layout, container, false);
		return mainMenu;
	}

	public void initView() {
		// Does nothing before onCreateView has run. The flag must be set before initUserInfo,
		// which returns early while the flag is false.
		if (mainMenu != null && !mainMenuInitilized) {
			initView(mainMenu);
			mainMenuInitilized = true;
			initUserInfo(false);
		}
	}

	// CHECKSTYLE:OFF
	private void initView(View mainMenu) {
		imageAvatar = (ImageView) mainMenu.findViewById(R.id.image_avatar);
		imageAvatar.setOnClickListener(this);

		sceneBox = (SceneBox) mainMenu.findViewById(R.id.scene_box);
		sceneBox.initSceneGreet();
		// The scene box reports its write button to this fragment, where it arrives in onClick as
		// SceneBox.WRITE_FEELING_IMAGE_BUTTON_ID.
		sceneBox.setOnWriteFeelingClickListener(this);

		// All these entries share this listener; onClick tells them apart by view id.
		ViewUtils.bindClickListenerOnViews(mainMenu, this, R.id.menu_app,
				R.id.menu_game, R.id.menu_more, R.id.image_setting,
				R.id.image_favorite, R.id.image_friend, R.id.image_about,
				R.id.image_help, R.id.menu_happening, R.id.menu_using,
				R.id.menu_recommendation);

		ImageView imageLogo = (ImageView) mainMenu
				.findViewById(R.id.image_left);
		imageLogo.setImageResource(R.drawable.logo);
		// hide some views
		ViewUtils.hideViews(mainMenu, new int[] { R.id.image_middle,
				R.id.image_middle_line });

		ImageView imageSearch = (ImageView) mainMenu
				.findViewById(R.id.image_right);
		imageSearch.setImageResource(R.drawable.topmenu_search);
		imageSearch.setOnClickListener(this);

		CustomImageButton businessButton = (CustomImageButton) mainMenu
				.findViewById(R.id.menu_business);
		// onClick checks the same flag to choose between the web page and the channel 4 list, so
		// the label and the behaviour stay consistent.
		if (SharedApplication.isDoyouVip()) {
			businessButton.setTextViewRes(R.string.vip);
			businessButton.setImageViewRes(R.drawable.menu_vip);
		}
		businessButton.setOnClickListener(this);
	}

	// CHECKSTYLE:ON

	public void updateUserInfo() {
		if (mainMenu != null && mainMenuInitilized) {
			initUserInfo(true);
		}
	}

	public void logoutUserInfo() {
		// Restores the default avatar but keeps the listener, so a tap reaches viewUser, which
		// sends a logged-out user to login.
		if (mainMenu != null && mainMenuInitilized) {
			imageAvatar.setImageDrawable(getDefaultAvatar());
			imageAvatar.setOnClickListener(this);
		}
	}

	private void initUserInfo(boolean update) {
		if (mainMenu != null && mainMenuInitilized) {
			LocalUser localUser = SharedApplication.getInstance()
					.getLocalUser();
			// Without a cached avatar the image is loaded. With update true and a URL present it
			// is reloaded. Otherwise the cached drawable is shown. For example, updateUserInfo on
			// a user with both a cached avatar and a URL reloads it, while the first
			// initUserInfo(false) only shows the cached image.
			if (localUser != null) {
				if (localUser.avatar == null) {
					loadUserAvatar(imageAvatar, localUser);
				} else if (update && localUser.avatarUrl != null) {
					loadUserAvatar(imageAvatar, localUser);
				} else {
					imageAvatar.setImageDrawable(localUser.avatar);
				}
				String nickname = localUser.nickname;
				if (StrUtils.isEmpty(nickname)) {
					nickname = this.getString(R.string.visitor);
				}

				imageAvatar.setOnClickListener(this);
			} else {
				imageAvatar.setImageDrawable(getDefaultAvatar());
			}
		}
	}

	public void loadUserAvatar(ImageView avatarImage, LocalUser localUser) {
		// Delegates to CommonUtils, with the default avatar as the fallback drawable.
		CommonUtils.loadUserAvatar(imageAvatar, null, localUser,
				getDefaultAvatar());
	}

	protected Drawable getDefaultAvatar() {
		return getResources().getDrawable(R.drawable.default_avatar_48);
	}

	public SharedSlidingActivity getSharedSlidingActivity() {
		return (SharedSlidingActivity) getActivity();
	}

	private void startActivity(ActivityType activityType) {
		// Launches and then finishes the host activity, so the new screen replaces the menu's
		// activity instead of stacking on it.
		if (activityTransponder != null && activityType != null) {
			activityTransponder.startActivity(getActivity(), activityType);
			getActivity().finish();
		}
	}

	/**
	 * activity with parameter
	 */
	private void startActivity(ActivityParameter parameter,
			ActivityType activityType) {
		if (activityTransponder != null && activityType != null) {
			// A null parameter falls back to the launch without a parameter; the host is still
			// finished.
			if (parameter != null) {
				activityTransponder.startActivity(getActivity(), parameter,
						activityType);
			} else {
				activityTransponder.startActivity(getActivity(), activityType);
			}
			getActivity().finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.image_right) {
			searchResource();
		} else if (id == R.id.image_avatar) {
			viewUser();
		} else if (id == R.id.menu_app) {
			RecommendedResourceActivityParameter parameter = new RecommendedResourceActivityParameter();
			// The channel value is the only difference between the recommendation, app, game and
			// non-VIP business launches.
			parameter.channel = 2;
			startActivity(parameter, ActivityType.RecommendedResource);
		} else if (id == R.id.menu_game) {
			RecommendedResourceActivityParameter parameter = new RecommendedResourceActivityParameter();
			parameter.channel = 3;
			startActivity(parameter, ActivityType.RecommendedResource);
		} else if (id == R.id.menu_business) {
			if (SharedApplication.isDoyouVip()) {
				WebviewActivityParameter parameter = new WebviewActivityParameter();
				parameter.url = VIP_REDIRECT_URL;
				parameter.fullScreen = 2;
				// Unlike the helpers, this branch does not finish the host activity, so the menu's
				// activity stays under the web page.
				if (activityTransponder != null) {
					activityTransponder.startActivity(getActivity(), parameter,
							ActivityType.Webview);
				}
			} else {
				RecommendedResourceActivityParameter parameter = new RecommendedResourceActivityParameter();
				parameter.channel = 4;
				startActivity(parameter, ActivityType.RecommendedResource);
			}
		} else if (id == R.id.menu_more) {
			SharedApplication.makeShortToast(R.string.tip_coding);
		} else if (id == R.id.image_setting) {
			startActivity(ActivityType.Setting);
		} else if (id == R.id.image_favorite) {
			// When this returns false nothing launches here. A RESULT_OK reply carrying this
			// request code later launches Favorite from onActivityResult.
			if (checkUserLogin(USER_LOGIN_REQUEST_CODE_FAVORITE)) {
				startActivity(ActivityType.Favorite);
			}

		} else if (id == R.id.image_friend) {
			startActivity(ActivityType.MyFriend);
		} else if (id == R.id.image_about) {
			startActivity(ActivityType.About);
		} else if (id == R.id.image_help) {
			startActivity(ActivityType.Help);
		} else if (id == R.id.menu_happening) {
			HappeningActivityParameter parameter = new HappeningActivityParameter();
			parameter.channel = 1;
			startActivity(parameter, ActivityType.Happening);
		} else if (id == R.id.menu_using) {
			viewFriendUsing();
		} else if (id == R.id.menu_recommendation) {
			RecommendedResourceActivityParameter parameter = new RecommendedResourceActivityParameter();
			parameter.channel = 1;
			startActivity(parameter, ActivityType.RecommendedResource);
		} else if (id == SceneBox.WRITE_FEELING_IMAGE_BUTTON_ID) {
			// Same login gate; a successful login reopens the popup from onActivityResult.
			if (checkUserLogin(USER_LOGIN_REQUEST_CODE_WRITE_FEELING)) {
				showWriteFeelingDialog();
			}
		} else if (id == WriteFeelingPopupWindow.SEND_BUTTON_ID) {
			// The popup's send button shares this listener.
			prepareSendFeeling();
		}
	}

	private void prepareSendFeeling() {
		String content = writingPannel.getContent();
		// Checks run in order: empty, too long, same as the last successful post, too soon. Only
		// when all of them pass is the popup dismissed and the request sent. For example,
		// resending "hello" two seconds after "hello" succeeded fails the duplicate check before
		// the interval check is reached.
		if (StrUtils.isEmpty(content)) {
			SharedApplication.makeShortToast(R.string.write_something);
		} else if (isContentLengthOutOfRange(content)) {
			SharedApplication.makeShortToast(R.string.tip_comment_too_much);
		} else if (StrUtils.isEqual(lastFeelingContent, content)) {
			SharedApplication
					.makeShortToast(R.string.repeated_content_warning);
		} else if (!isTimeIntervalValid()) {
			SharedApplication.makeShortToast(R.string.time_interval_limit);
		} else {
			writingPannel.dismiss();
			sceneBox.showWriteFeeling();
			writeFeeling(content);
		}
	}

	private boolean isContentLengthOutOfRange(String content) {
		return content.length() > MAX_CONTENT_LENGTH;
	}

	public boolean isTimeIntervalValid() {
		long now = System.currentTimeMillis();
		// Strictly greater, so a post exactly 5000 ms after the last one is rejected.
		return now - lastPublishTime > DEFAULT_PUBLISH_TIME_INTERVAL;
	}

	private void showWriteFeelingDialog() {
		// The popup and its listeners are built once; the cancel handler, like a successful send,
		// restores the scene box button that show hides.
		if (writingPannel == null) {
			writingPannel = new WriteFeelingPopupWindow(getActivity());
			writingPannel.setOnSendClickListener(this);
			writingPannel.setOnCancelListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					writingPannel.dismiss();
					sceneBox.showWriteFeeling();
				}
			});
		}
		writingPannel.show();
		sceneBox.hideWriteFeeling();
	}

	private void writeFeeling(String content) {
		CreateDynamicParameter parameter = new CreateDynamicParameter();
		parameter.content = content;
		// The session token is attached to the request. The callbacks run later, after this method
		// has returned.
		parameter.sessionToken = SharedApplication.getInstance()
				.getSessionToken();
		DynamicService.createDynamic(getActivity(), parameter,
				new AsyncServiceRequester() {
					@Override
					public void onErrorUnsafe(String message) {
						SharedApplication
								.makeShortToast(R.string.tip_comment_failed);
					}

					@Override
					public void onResultUnsafe(ResultEx resultEx) {
						// A success records the text and time that the duplicate and interval
						// checks rely on, then clears the popup. A failure leaves the typed text
						// in place so it can be retried.
						if (resultEx.isSuccess()) {
							lastFeelingContent = writingPannel.getContent();
							writingPannel.clear();
							lastPublishTime = System.currentTimeMillis();
							SharedApplication
									.makeShortToast(R.string.tip_comment_success);
						} else {
							SharedApplication
									.makeShortToast(R.string.tip_comment_failed);
						}
					}
				});
	}

	protected boolean checkUserLogin(int requestCode) {
		return CommonUtils.checkUserLogin(activityTransponder, getActivity(),
				requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only completed logins resume the pending action; a cancelled login is ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == USER_LOGIN_REQUEST_CODE_WRITE_FEELING) {
				showWriteFeelingDialog();
			} else if (requestCode == USER_LOGIN_REQUEST_CODE_FAVORITE) {
				startActivity(ActivityType.Favorite);
			} else if (requestCode == USER_LOGIN_REQUEST_CODE_MYFRIEND) {
				startActivity(ActivityType.MyFriend);
			} else if (requestCode == USER_LOGIN_REQUEST_CODE_FRIEND_USING) {
				viewFriendUsing();
			}
		}
	}

	private void viewUser() {
		LocalUser localUser = SharedApplication.getInstance().getLocalUser();
		// Missing user, missing id or missing transponder all take the login path. When the
		// transponder itself is null, nothing opens.
		if (localUser == null || localUser.id == null
				|| activityTransponder == null) {
			// no logged-in user: go to login, then to the home page
			LoginActivityParameter parameter = new LoginActivityParameter();
			parameter.successAction = 2;
			if (activityTransponder != null) {
				activityTransponder.startActivity(getActivity(), parameter,
						ActivityType.Login);
			}
			return;
		}

		// The home page receives only the nickname, id and avatar URL copied from the local user.
		UserSummary userSummary = new UserSummary();
		userSummary.nickname = localUser.nickname;
		userSummary.id = localUser.id;
		userSummary.avatarUrl = localUser.avatarUrl;
		activityTransponder.startHomePageActivity(getActivity(), userSummary);
	}

	private void viewFriendUsing() {
		// Reached both from the menu entry and after a login result carrying the friend-using
		// request code.
		FriendUsingActivityParameter parameter = new FriendUsingActivityParameter();
		parameter.channel = 1;
		startActivity(parameter, ActivityType.FriendUsing);
	}

	private void searchResource() {
		ResourceSearchActivityParameter parameter = new ResourceSearchActivityParameter();
		// Unlike the startActivity helpers, search leaves the host activity running.
		if (activityTransponder != null) {
			activityTransponder.startActivity(getActivity(), parameter,
					ActivityType.ResourceSearch);
		}
	}

}
