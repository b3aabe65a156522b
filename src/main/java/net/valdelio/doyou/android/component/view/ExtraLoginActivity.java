/*
 * Lets the user sign in with a QQ, Sina Weibo or Renren account. A click on one of three rows
 * picks an SNS object and a type code. If that network's stored authorization is valid, a
 * background thread builds a login username from it and logs in; otherwise the network's
 * authorization screen opens, and a successful result starts registration on a new thread.
 * Registration sends the username and nickname, then uploads the profile nickname, gender and
 * avatar; error code 21 falls back to login, and 23 reuses the user returned with it. Each success
 * path ends in loginSucceeded, which stores the session token and local user and finishes with
 * RESULT_OK. The sns and snsType fields carry the chosen network across these steps.
 */
package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.component.utility.service.RegisterService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.component.utility.sns.RenrenHandler;
import net.valdelio.doyou.android.component.utility.sns.RenrenSns;
import net.valdelio.doyou.android.component.utility.sns.RenrenUtils;
import net.valdelio.doyou.android.component.utility.sns.SNS;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboHandler;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboSns;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboUtils;
import net.valdelio.doyou.android.component.utility.sns.SsoHandler;
import net.valdelio.doyou.android.component.utility.sns.TencentQQHandler;
import net.valdelio.doyou.android.component.utility.sns.TencentQQSns;
import net.valdelio.doyou.android.component.utility.sns.TencentQQUtils;
import net.valdelio.doyou.android.data.Contact;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.LocalDevice;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.LoggedUser;
import net.valdelio.doyou.android.data.auto.LoginActivityParameter;
import net.valdelio.doyou.android.data.auto.LoginUserParameter;
import net.valdelio.doyou.android.data.auto.ModifyUserInfoParameter;
import net.valdelio.doyou.android.data.auto.RegisterUserParameter;
import net.valdelio.doyou.android.data.auto.RegisteredUser;
import net.valdelio.doyou.android.data.auto.RenrenAuth;
import net.valdelio.doyou.android.data.auto.SinaWeiboAuth;
import net.valdelio.doyou.android.data.auto.TencentQQAuth;
import net.valdelio.doyou.android.data.auto.UserBasic;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.ImageUtils;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.SystemUtil;
import net.valdelio.doyou.android.utility.ViewUtils;

public class ExtraLoginActivity extends SharedDetailActivity implements android.view.View.OnClickListener
{
	/**
	 * Filled from the launching intent in initView; checkSuccessAction reads its successAction
	 * once login completes.
	 */
	protected LoginActivityParameter activityParameter;
	
	/**
	 * The three rows are matched against the clicked view by reference in onClickUnsafe, so they
	 * must be these same instances.
	 */
	protected TableRow qqTableRow;

	protected TableRow sinaTableRow;
	
	protected TableRow renrenTableRow;
	
	/**
	 * Set by the last row click or rebuilt in onRestoreInstanceState; onActivityResult calls it
	 * without a null check.
	 */
	private SNS sns;
	
	/**
	 * Network code: 5 for QQ, 1 for Sina Weibo, 3 for Renren. The same numbers select the branch
	 * in getUserIdentifier and onRestoreInstanceState, so all three places must agree.
	 */
	private int snsType;

	/**
	 * Must run before any click is handled. If login_others is absent, the row fields stay null.
	 */
	protected void initView()
	{			
		LinearLayout otherLoginLayout = (LinearLayout) findViewById(R.id.login_others);
		if (otherLoginLayout != null)
		{
			qqTableRow = (TableRow) otherLoginLayout.findViewById(R.id.tbrow_login_qq);
			sinaTableRow = (TableRow) otherLoginLayout.findViewById(R.id.tbrow_login_sina);
			renrenTableRow = (TableRow)otherLoginLayout.findViewById(R.id.tbrow_login_renren);
		}
		
		ViewUtils.bindClickListenerOnViews(this, qqTableRow, sinaTableRow, renrenTableRow);
				
		activityParameter = new LoginActivityParameter();
		// Reads the caller's options, including successAction, from the intent that started this
		// screen.
		activityParameter.parseIntentParameter(getIntent());
	}
	
	/**
	 * Any other view returns at once, without changing sns or snsType.
	 */
	public void onClickUnsafe(View v)
	{
		if(v == qqTableRow)
		{
			sns = new TencentQQSns();
			snsType = 5;
		}			
		else if(v == sinaTableRow)
		{
			sns = new SinaWeiboSns();
			snsType = 1;
		}			
		else if(v == renrenTableRow)
		{
			sns = new RenrenSns();
			snsType = 3;
		}
		else
			return;
		
		if(sns.isAuthValild())
		{
			// getUserInfo false skips the profile fields. For Renren the profile is still
			// requested, because the uid comes from it, so the lookup runs off the UI thread.
			final SNS currentSns = sns;
			// Final copies keep the thread tied to this click's network, even if a later click
			// replaces the fields before the thread runs.
			final int currentSnsType = snsType;
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					UserIdentifier userIdentifier = getUserIdentifier(currentSnsType, false);
					// Null means there is no stored authorization or no username could be built,
					// so the network's authorization is started again, posted to the handler so it
					// runs on the handler's thread.
					if(userIdentifier == null)
					{
						getHandler().post(new Runnable()
						{
							@Override
							public void run()
							{
								currentSns.authorize(ExtraLoginActivity.this);
							}
						});
					}
					else
						snsLogin(userIdentifier.username);
				}
			}).start();
		}
		else 
		{
			// The result returns through onActivityResult, which then registers the user.
			sns.authorize(this);
		}
	}

	/**
	 * Final, so subclasses change behaviour in onClickUnsafe; any Throwable goes to
	 * SystemUtil.handleException instead of reaching the framework.
	 */
	@Override
	@Deprecated
	public final void onClick(final View v)
	{
		try
		{
			onClickUnsafe(v);
		}
		catch(Throwable e)
		{
			SystemUtil.handleException(this, e);
		}
	}
	
	
	/**
	 * Focuses the view and, for an EditText, puts the caret after the last character: for the text
	 * "abc" the selection is set to 3.
	 */
	public void showSoftInput(View view)
	{
		view.requestFocus();

		if (view instanceof EditText)
		{
			EditText edittext = (EditText) view;
			edittext.setCursorVisible(true);
			int index = edittext.getText().toString().length();
			edittext.setSelection(index);
		}

		InputMethodManager imm = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
		
		imm.showSoftInput(view, 0);
	}
	
	/**
	 * Needs a focused view in the window, because the window token is taken from
	 * getCurrentFocus().
	 */
	public void hiddenSoftInput()
	{
		InputMethodManager imm = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK with one of these request codes reaches sns. That sns is the instance
		// set by the last row click, or rebuilt from its type when the screen was rebuilt.
		if(resultCode == RESULT_OK && (
			requestCode == SsoHandler.DEFAULT_AUTH_ACTIVITY_CODE ||
			requestCode == SinaWeiboUtils.SINA_WEIBO_AUTH_REQUEST_CODE ||
			requestCode == TencentQQUtils.TENCENT_QQ_AUTH_REQUEST_CODE ||
			requestCode == RenrenUtils.RENREN_AUTH_REQUEST_CODE))
		{
			// Returns whether the network accepted the authorization; only then is the user
			// registered.
			boolean isSuccess = sns.onActivityResult(requestCode, resultCode, data);
			if(isSuccess)
			{
				// Run off the UI thread because snsRegister fetches the profile and avatar over
				// the network. snsType is read when the thread starts.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						snsRegister(snsType);
					}					
				}).start();				
			}
		}
		
	}
	
	/**
	 * Keeps the chosen network while the authorization screen is open, for a rebuilt screen's
	 * onActivityResult.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("snsType", snsType);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// getInt gives 0 when the key is missing; 0 matches none of the codes, so sns is left
		// unchanged.
		snsType = savedInstanceState.getInt("snsType");
		if(snsType == 5)
			sns = new TencentQQSns();
		else if(snsType == 1)
			sns = new SinaWeiboSns();
		else if(snsType == 3)
			sns = new RenrenSns();
	}
	
	/**
	 * Built only by getUserIdentifier, and only with a non-null username; nickname, avatarData and
	 * gender are set only when the profile was requested.
	 */
	private class UserIdentifier
	{
		public String username;
		public String nickname;
		public byte[] avatarData;
		public Integer gender;
		
		public UserIdentifier(String username, String nickname)
		{
			this.username = username;
			this.nickname = nickname;
		}
	}	
	
	/**
	 * Gives the visitor string followed by a number from NumberUtils.random(1000, 9999), for
	 * example the visitor text plus 4821.
	 */
	private String getDefaultNickname()
	{
		return new StringBuilder(getString(R.string.visitor))
			.append(NumberUtils.random(1000, 9999)).toString();
	}
	
	/**
	 * Blocking, so it runs on a background thread. Sina Weibo and QQ build the username from the
	 * stored uid or openId without a request. Renren always fetches the profile, because its uid
	 * comes from there. Returns null for an unknown type, a missing stored authorization, or a
	 * Renren profile without a uid.
	 */
	private UserIdentifier getUserIdentifier(int snsType, boolean getUserInfo)
	{
		UserIdentifier result = null;
		String username = null;
		String nickname = null;
		Integer gender = null;
		byte[] avatarData = null;
		
		if(snsType == 1)
		{
			SinaWeiboAuth sinaWeiboAuth = SocialPreferenceUtils.getSinaWeiboAuth();
			if(sinaWeiboAuth == null)
				return result;
			username = SinaWeiboUtils.getLoginUsername(sinaWeiboAuth.uid);
			// The profile request and avatar download run only for registration; a null summary
			// leaves nickname, gender and avatar unset.
			if(getUserInfo)
			{
				UserSummary userSummary = 
					SinaWeiboHandler.getSinaWeiboUserInfo(this, sinaWeiboAuth.accessToken, sinaWeiboAuth.uid);
				if(userSummary != null)
				{
					nickname = userSummary.nickname;
					gender = userSummary.gender;
					if(userSummary.avatarUrl != null)
						avatarData = ImageUtils.getBytesFromURL(userSummary.avatarUrl, null);
				}
			}
		}
		else if(snsType == 5)
		{
			TencentQQAuth tencentQQAuth = SocialPreferenceUtils.getTencentQQAuth();
			if(tencentQQAuth == null)
				return result;
			username = TencentQQUtils.getLoginUsername(tencentQQAuth.openId);
			if(getUserInfo)
			{
				UserSummary userSummary = 
					TencentQQHandler.getTencentQQUserInfo(this, tencentQQAuth.accessToken, tencentQQAuth.openId);
				if(userSummary != null)
				{
					nickname = userSummary.nickname;
					gender = userSummary.gender;
					if(userSummary.avatarUrl != null)
						avatarData = ImageUtils.getBytesFromURL(userSummary.avatarUrl, null);
				}
			}
		}
		else if(snsType == 3)
		{
			RenrenAuth renrenAuth = SocialPreferenceUtils.getRenrenAuth();
			if(renrenAuth == null)
				return result;
			Contact renrenUserInfo = 
				RenrenHandler.getRenrenUserInfo(this, renrenAuth.accessToken);
			
			if(renrenUserInfo != null)
			{
				if(renrenUserInfo.uid != null)
					username = RenrenUtils.getLoginUsername(renrenUserInfo.uid);
				
				if(getUserInfo)
				{
					nickname = renrenUserInfo.nickname;
					gender = renrenUserInfo.gender;
					if(renrenUserInfo.avatarUrl != null)
						avatarData = ImageUtils.getBytesFromURL(renrenUserInfo.avatarUrl, null);
				}
			}
		}
		
		if(username != null)
		{
			// An empty nickname is replaced only when the profile was requested; a login lookup
			// keeps it null.
			if(getUserInfo && StrUtils.isEmpty(nickname))
			{
				nickname = getDefaultNickname();
			}
			result = new UserIdentifier(username, nickname);
			result.avatarData = avatarData;			
			result.gender = gender;
		}
		
		return result;
	}
	
	/**
	 * Runs on a background thread. A missing identifier only hides the dialog and shows no
	 * message.
	 */
	private void snsRegister(int snsType)
	{
		showDialog();
		final UserIdentifier userIdentifier = getUserIdentifier(snsType, true);
		
		
		if(userIdentifier == null)
		{
			hideDialog();
		}
		else
		{
			// 注册用户
			RegisterUserParameter registerUserParameter = new RegisterUserParameter();
			registerUserParameter.username = userIdentifier.username;
			registerUserParameter.nickname = userIdentifier.nickname;
			// The application's current session token goes with the request.
			registerUserParameter.sessionToken = SharedApplication.getInstance().getSessionToken();
			
			// Final copy for the callback, which falls back to login with the same username.
			final String loginUsername = userIdentifier.username;
	    	RegisterService.registerUser(this, registerUserParameter, new ServiceRequester()
			{
				@Override
				public void onErrorUnsafe(String detail)
				{
					hideDialog();
					SharedApplication.makeShortToast(R.string.tip_login_failed);
				}

				@Override
				public void onResultUnsafe(ResultEx resultEx)
				{
					// Success without a RegisteredUser in the result counts as a failed login.
					if (resultEx.isSuccess())
					{
						final RegisteredUser registeredUser = (RegisteredUser) resultEx.getResultObject(RegisteredUser.class);
						if (registeredUser != null)
						{
							modifyRegisteredUser(registeredUser, userIdentifier);
						}
						else
						{
							hideDialog();
							SharedApplication.makeShortToast(R.string.tip_login_failed);
						}
					}
					else if(resultEx.error != null)
					{
						if(resultEx.error.intValue() == 21)
						{
							snsLogin(loginUsername);
						}
						else if(resultEx.error.intValue() == 23)
						{
							RegisteredUser usernameExistedUser =
								(RegisteredUser) resultEx.getResultObject(RegisteredUser.class);
							
							// The returned user is used only when it carries an id; without one
							// the dialog is simply hidden.
							if(usernameExistedUser != null && usernameExistedUser.id != null)
							{
								RegisteredUser registeredUser = new RegisteredUser();
								registeredUser.id = usernameExistedUser.id;
								registeredUser.nickname = usernameExistedUser.nickname;
								
								modifyRegisteredUser(usernameExistedUser, userIdentifier);
							}
							else
							{
								hideDialog();	
							}							
						}
						else
						{
							hideDialog();
						}
					}
					else
					{
						hideDialog();
					}
				}
	    	});
		}
	}
	
	/**
	 * The profile upload does not decide the outcome: an error, a failed result or a missing
	 * UserBasic still completes login through registerSucceeded with the registration data.
	 */
	private void modifyRegisteredUser(final RegisteredUser registeredUser, UserIdentifier userIdentifier)
	{
		ModifyUserInfoParameter modifyUserInfoParameter = new ModifyUserInfoParameter();
		modifyUserInfoParameter.sessionToken = SharedApplication.getInstance().getSessionToken();
		modifyUserInfoParameter.avatarData = userIdentifier.avatarData;
		modifyUserInfoParameter.fileType = 2;
		modifyUserInfoParameter.gender = userIdentifier.gender;
		// The nickname may be the generated visitor name when the network gave none.
		modifyUserInfoParameter.nickname = userIdentifier.nickname;
		UserService.modifyUserInfo(this, modifyUserInfoParameter, new ServiceRequester()
		{
			@Override
			public void onErrorUnsafe(String detail)
			{
				hideDialog();
				registerSucceeded(registeredUser);		
			}

			@Override
			public void onResultUnsafe(ResultEx resultEx)
			{
				hideDialog();
				if(resultEx.isSuccess())
				{
					UserBasic userBasic = (UserBasic) resultEx.getResultObject(UserBasic.class);
					if (userBasic != null)
					{
						// Only a returned UserBasic lets the uploaded nickname and avatar URL
						// replace the registration values.
						modifyUserSucceeded(registeredUser, userBasic);
					}
					else
					{
						registerSucceeded(registeredUser);
					}
				}
				else
				{
					registerSucceeded(registeredUser);
				}
			}
		});
	}
	
	/**
	 * No avatar URL is set, so loginSucceeded keeps the avatar URL unset and reports no avatar
	 * change.
	 */
	private void registerSucceeded(RegisteredUser registeredUser)
	{
		LoggedUser loggedUser = new LoggedUser();
		loggedUser.id = registeredUser.id;
		loggedUser.nickname = registeredUser.nickname;
		loggedUser.sessionToken = registeredUser.sessionToken;
		loginSucceeded(loggedUser);
	}
	
	/**
	 * Copies only the non-null fields of userBasic. loginSucceeded then sets the application's
	 * local user again from registeredUser overlaid with the non-null fields of userBasic.
	 */
	private void modifyUserSucceeded(RegisteredUser registeredUser, UserBasic userBasic)
	{
		LocalUser localUser = new LocalUser();
		if(userBasic.id != null)
			localUser.id = userBasic.id;
		if(userBasic.avatarUrl != null)
			localUser.avatarUrl = userBasic.avatarUrl;
		if(userBasic.nickname != null)
			localUser.nickname = userBasic.nickname;
		
		// The local user set here is replaced again inside loginSucceeded.
		SharedApplication application = SharedApplication.getInstance();
		application.setLocalUser(localUser);
		
		LoggedUser loggedUser = new LoggedUser();
		loggedUser.id = registeredUser.id;
		loggedUser.nickname = registeredUser.nickname;
		loggedUser.sessionToken = registeredUser.sessionToken;
		if(userBasic.nickname != null)
			loggedUser.nickname = userBasic.nickname;
		if(userBasic.avatarUrl != null)
			loggedUser.avatarUrl = userBasic.avatarUrl;
		loginSucceeded(loggedUser);
	}
	
	/**
	 * Posted to the handler so it can be called from the background threads that register or log
	 * in; showDialog and hideDialog run in the order they were posted.
	 */
	private void showDialog()
	{
		getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				showDialog(1);
			}
		});
	}
	
	private void hideDialog()
	{
		getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				dismissDialog(1);
			}
		});
	}
	

	/**
	 * Called from the click thread or from the registration callback. A failed result only hides
	 * the dialog; a success without a LoggedUser shows the failure message.
	 */
	private void snsLogin(String username)
	{
		showDialog();
		
		LoginUserParameter loginUserParameter = new LoginUserParameter();
		loginUserParameter.username = username;
		loginUserParameter.sessionToken = SharedApplication.getInstance().getSessionToken();
		
		UserService.loginUser(this, loginUserParameter, new ServiceRequester()
		{
			@Override
			public void onErrorUnsafe(String detail)
			{
				hideDialog();
				SharedApplication.makeShortToast(R.string.tip_login_failed);
			}
			
			@Override
			public void onResultUnsafe(ResultEx resultEx)
			{
				hideDialog();
				if (resultEx.isSuccess())
				{
					final LoggedUser loggedUser = (LoggedUser) resultEx.getResultObject(LoggedUser.class); 
					if (loggedUser != null)
					{
						SharedApplication.makeLongToast(R.string.tip_login_success);
						// Posted so that storing the user and finishing the activity run on the
						// handler's thread.
						getHandler().post(new Runnable()
						{
							@Override
							public void run()
							{
								loginSucceeded(loggedUser);
							}
							
						});
						
					}
					else
					{
						SharedApplication.makeShortToast(R.string.tip_login_failed);
					}
				}
			}
		});
	}
	
	/**
	 * Replaces the LocalDevice only when a non-null token differs from the current one. The new
	 * LocalUser gets only the non-null fields. isAvatarChanged is true only when an earlier local
	 * user existed and its avatar URL differs, e.g. an old URL and a different new one.
	 */
	private void loginSucceeded(LoggedUser loggedUser)
	{
		SharedApplication application = SharedApplication.getInstance();
		if(loggedUser.sessionToken != null &&
			StrUtils.notEqual(application.getSessionToken(), loggedUser.sessionToken))
		{
			LocalDevice localDevice = new LocalDevice();
			localDevice.sessionToken = loggedUser.sessionToken;
			application.setLocalDevice(localDevice);
		}
		
		LocalUser localUser = new LocalUser();
		boolean isAvatarChanged = false;
		if(loggedUser.nickname != null)
			localUser.nickname = loggedUser.nickname;
		if(loggedUser.avatarUrl != null)
		{
			localUser.avatarUrl = loggedUser.avatarUrl;
			LocalUser oldLocalUser = application.getLocalUser();
			if(oldLocalUser != null && StrUtils.notEqual(oldLocalUser.avatarUrl, loggedUser.avatarUrl))
			{
				isAvatarChanged = true;
			}
		}
		if(loggedUser.id != null)
			localUser.id = loggedUser.id;	
		
		application.setLocalUser(localUser);
		
		notifyUserChanged(isAvatarChanged, "user_login");
		
		// Runs before setResult and finish, so any home page opens while this activity is still
		// alive.
		checkSuccessAction(localUser);
		setResult(RESULT_OK);
		this.finish();
	}
	
	/**
	 * Acts only when successAction equals 2 and the user has an id, opening the home page with the
	 * user's nickname, id and avatar URL.
	 */
	public void checkSuccessAction(LocalUser loggedUser)
	{
		if(activityParameter != null && activityParameter.successAction != null &&
			activityParameter.successAction.equals(2) &&
			loggedUser != null && loggedUser.id != null)
		{
			UserSummary userSummary = new UserSummary();
			userSummary.nickname = loggedUser.nickname;
			userSummary.id = loggedUser.id;
			userSummary.avatarUrl = loggedUser.avatarUrl;
			getActivityTransponder().startHomePageActivity(this, userSummary);
		}
	}
}
