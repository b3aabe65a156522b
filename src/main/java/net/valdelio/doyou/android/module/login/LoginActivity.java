/*
 * Handles sign-in. onLoginDo checks the trimmed name and password and stores the name and an MD5
 * hash of the password in the shared LoginUserParameter. sendLogin then posts that parameter
 * through UserService.loginUser. While a request is in flight the login button is disabled, and
 * error and failure callbacks restore it through a Handler. Success replaces the stored local user
 * and device, calls the base notifyUserChanged and checkSuccessAction, then finishes with
 * RESULT_OK. setTopMenu must run before sendLogin because loginButton is looked up there.
 */
package net.valdelio.doyou.android.module.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.component.view.ExtraLoginActivity;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.LocalDevice;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.LoggedUser;
import net.valdelio.doyou.android.data.auto.LoginUserParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;

public class LoginActivity extends ExtraLoginActivity {
	public static final int REGISTER_CODE = 101;
	/**
	 * Created in initView on the thread running onCreate, so loginEnd's posted Runnable runs on
	 * that thread whichever thread the service callback uses.
	 */
	private Handler handler;
	private Button loginButton;
	private EditText nameEditText;
	private EditText passwordEditText;

	/**
	 * One request object is reused across attempts; each attempt overwrites username and password
	 * before sending.
	 */
	private LoginUserParameter parameter;

	public LoginActivity() {
		parameter = new LoginUserParameter();
	}

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_login);

		initTopBanner(R.string.login_title);
		setTopMenu();
		initView();
		initData();
	}

	private void setTopMenu() {
		hideImageMiddle();
		hideImageRight();
		loginButton = (Button) findViewById(R.id.button_login);

		ImageView leftImageView = getImageLeft();
		leftImageView.setImageResource(R.drawable.topmenu_back);
		leftImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
	}

	@Override
	public void initView() {
		super.initView();

		handler = new Handler();
		nameEditText = (EditText) findViewById(R.id.edittext_username);
		passwordEditText = (EditText) findViewById(R.id.edittext_password);
		ViewUtils.bindClickListenerOnViews(this, this, R.id.tbrow_username, R.id.tbrow_password, R.id.textview_new_user, R.id.button_login, R.id.textview_forget);
	}

	private void initData() {
		SharedApplication application = SharedApplication.getInstance();
		String sessionToken = application.getSessionToken();
		// A token that exists before login is sent along with the credentials; without one the
		// field keeps its default.
		if (sessionToken != null) {
			parameter.sessionToken = sessionToken;
		}
	}

	@Override
	public void onClickUnsafe(View v) {
		super.onClickUnsafe(v);
		
		int viewId = v.getId();
		if (viewId == R.id.textview_new_user) {
			onNewUserDo();
		} else if (viewId == R.id.button_login) {
			onLoginDo();
		} else if (viewId == R.id.textview_forget) {
			getActivityTransponder().startActivity(this, ActivityType.ForgetPassword);
		} else if (viewId == R.id.tbrow_username) {
			super.showSoftInput(nameEditText);
		} else if (viewId == R.id.tbrow_password) {
			super.showSoftInput(passwordEditText);
		}
	}

	private void onNewUserDo() {
		getActivityTransponder().startActivity(this, ActivityType.Register);
		finish();
	}

	private void onLoginDo() {
		String name = nameEditText.getText().toString().trim();
		String pw = passwordEditText.getText().toString().trim();

		int nameLength = name.length();
		int passwordLenth = pw.length();

		// Inputs are trimmed first, so all-space entries count as empty and surrounding spaces
		// never reach the hash.
		if (nameLength == 0 || passwordLenth == 0) {
			SharedApplication.makeLongToast(R.string.tip_username_empty);
		} else {
			// Length is checked after trimming: "abc12" (5) is rejected, "abc123" (6) passes.
			if (passwordLenth < 6) {
				SharedApplication.makeLongToast(R.string.tip_password_too_short);
			} else {
				parameter.username = name;
				parameter.password = StrUtils.md5(pw);
				sendLogin();
			}
		}
	}

	public void sendLogin() {
		// Disabling the button blocks repeat submissions until loginEnd re-enables it; on success
		// it stays disabled because the page finishes.
		loginButton.setText(R.string.button_logining);
		loginButton.setEnabled(false);

		UserService.loginUser(LoginActivity.this, parameter, new ServiceRequester() {
			@Override
			public void onErrorUnsafe(final String message) {
				L.e("get login user data error", message);
				SharedApplication.makeLongToast(R.string.tip_notice_error);
				loginEnd();
			}

			@Override
			public void onResultUnsafe(final ResultEx resultEx) {
				if (resultEx.isSuccess()) {
					LoggedUser user = resultEx.getResultObject(LoggedUser.class);
					SharedApplication.makeLongToast(R.string.tip_login_success);
					loginSuccess(user);
				} else {
					loginEnd();
					if (resultEx.error == 22) {
						SharedApplication.makeShortToast(R.string.tip_login_failed);
					} else {
						SharedApplication.makeShortToast(R.string.tip_login_failed);
					}
					L.e("get login user data failed", resultEx);
				}
			}
		});
	}

	private void loginEnd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loginButton.setText(R.string.button_login);
				loginButton.setEnabled(true);
			}
		});
	}

	@SuppressWarnings("unused")
	private void loginSuccess(LoggedUser user) {
		SharedApplication application = SharedApplication.getInstance();

		LocalUser localUser = new LocalUser();
		LocalDevice device = new LocalDevice();
		// A fresh LocalUser and LocalDevice are built, so any field the server leaves null stays
		// at its default rather than keeping an older stored value.
		if (user.id != null) {
			localUser.id = user.id;
		}
		if (user.sessionToken != null) {
			device.sessionToken = user.sessionToken;
		}
		if (user.nickname != null) {
			localUser.nickname = user.nickname;
		}

		boolean isAvatarChanged = false;
		if (user.avatarUrl != null) {
			localUser.avatarUrl = user.avatarUrl;
			// The stored user must be read here, before setLocalUser below replaces it, so the
			// avatars can be compared.
			LocalUser existingLocalUser = application.getLocalUser();
			// isAvatarChanged is true only when an earlier stored user exists and its avatar URL
			// differs; a first login, or a null URL in the response, gives false.
			if (existingLocalUser != null && StrUtils.notEqual(existingLocalUser.avatarUrl, user.avatarUrl)) {
				isAvatarChanged = true;
			} else {
				isAvatarChanged = false;
			}
		}

		application.setLocalUser(localUser);
		application.setLocalDevice(device);
		super.notifyUserChanged(isAvatarChanged, "user_login");
		super.checkSuccessAction(localUser);

		setResult(RESULT_OK);
		finish();
	}	
}
