/*
 * Registers a new account from a form of username, nickname, password and repeated password, once
 * the privacy checkbox is ticked. The register button leads through onClickUnsafe to onRegisterDo,
 * which validates the trimmed fields and fills the shared RegisterUserParameter, then to
 * sendRegisterUser, which disables the button and calls RegisterService. On success,
 * registerSuccess stores the returned user and session token in SharedApplication and moves on to
 * the avatar upload screen. On error or a failed result, registerEnd restores the button so the
 * user can try again.
 */
package net.valdelio.doyou.android.module.register;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import net.valdelio.doyou.android.component.utility.service.RegisterService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.view.ExtraLoginActivity;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.LocalDevice;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.RegisterUserParameter;
import net.valdelio.doyou.android.data.auto.RegisteredUser;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;

public class RegisterActivity extends ExtraLoginActivity {

	/**
	 * Each character must be an ideograph in U+4E00 to U+9FA5 or an ASCII letter, digit or
	 * underscore, with at least one character, so "ab_1" passes and "a b" fails.
	 */
	private static final String USERNAME_REGEX = "^([\u4e00-\u9fa5]|[a-zA-Z0-9_])+$";
	public static final int UPLOAD_AVATAR = 112;

	private EditText nameEditText;
	private EditText passwordEditText;
	private EditText passwordRepeatEditText;
	private EditText nicknameEidEditText;
	private CheckBox privacyCheckbox;
	private Button registerButton;
	private Handler handler;
	/**
	 * One instance is kept for the activity's life, so the session token set once in initData is
	 * still there on every later attempt.
	 */
	private RegisterUserParameter parameter = new RegisterUserParameter();

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);

		// Must come before initView, which looks up its views by id in this layout.
		setContentView(R.layout.activity_register);
		initTopBanner(R.string.register_title);
		setTopMenu();
		initView();
		initData();
	}

	private void setTopMenu() {
		hideImageMiddle();
		hideImageRight();
		ImageView imageLeft = getImageLeft();
		imageLeft.setImageResource(R.drawable.topmenu_back);
		imageLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initView() {
		super.initView();

		handler = new Handler();
		nameEditText = (EditText) findViewById(R.id.edittext_username);
		passwordEditText = (EditText) findViewById(R.id.edittext_password);
		nicknameEidEditText = (EditText) findViewById(R.id.edittext_nickname);
		passwordRepeatEditText = (EditText) findViewById(R.id.edittext_password_repreat);
		privacyCheckbox = (CheckBox) findViewById(R.id.checkbox_privacy);
		registerButton = (Button) findViewById(R.id.button_register);
		// The four table rows and the button all route taps to onClickUnsafe, and each row only
		// opens the keyboard for its own field.
		ViewUtils.bindClickListenerOnViews(this, this, R.id.tbrow_username,
				R.id.tbrow_nickname, R.id.tbrow_password,
				R.id.tbrow_password_repeat, R.id.button_register);
	}

	private void initData() {
		SharedApplication instance = SharedApplication.getInstance();
		String sessionToken = instance.getSessionToken();
		// The token is copied only when present, so an unregistered device sends the parameter
		// without one.
		if (sessionToken != null) {
			parameter.sessionToken = sessionToken;
		}
	}

	@Override
	public void onClickUnsafe(View v) {
		super.onClickUnsafe(v);

		int vid = v.getId();
		if (vid == R.id.button_register) {
			// Nothing is validated or sent until the privacy box is ticked, and a toast is shown
			// instead.
			if (privacyCheckbox.isChecked()) {
				onRegisterDo();
			} else {
				SharedApplication.makeLongToast(R.string.agree_with_ours);
			}
		} else if (vid == R.id.tbrow_username) {
			showSoftInput(nameEditText);
		} else if (vid == R.id.tbrow_nickname) {
			showSoftInput(nicknameEidEditText);
		} else if (vid == R.id.tbrow_password) {
			showSoftInput(passwordEditText);
		} else if (vid == R.id.tbrow_password_repeat) {
			showSoftInput(passwordRepeatEditText);
		}
	}

	private void onRegisterDo() {
		String name = nameEditText.getText().toString().trim();
		String pw = passwordEditText.getText().toString().trim();
		String pwRepeat = passwordRepeatEditText.getText().toString().trim();
		String nick = nicknameEidEditText.getText().toString().trim();

		// Username and nickname bounds use StrUtils.getShowLength, while the password bounds use
		// the plain char count.
		int nameLength = StrUtils.getShowLength(name);
		int nicknameLength = nick.length();
		int passwordLenth = pw.length();
		int passwordShowLength = StrUtils.getShowLength(pw);
		int passwordRepeatLength = pwRepeat.length();
		int passwordRepeatShowLength = StrUtils.getShowLength(pwRepeat);

		// Checks run in a fixed order and only the first failing rule is reported: empty fields,
		// username pattern, username 4 to 16, nickname 4 to 32, password lengths, password 6 to 24
		// chars, then equality.
		if (nameLength == 0) {
			SharedApplication.makeLongToast(R.string.tip_username_empty);
		} else if (nicknameLength == 0) {
			SharedApplication.makeLongToast(R.string.tip_nickname_empty);
		} else if (passwordLenth == 0) {
			SharedApplication.makeLongToast(R.string.tip_password_empty);
		} else if (passwordRepeatLength == 0) {
			SharedApplication.makeLongToast(R.string.tip_password_repeat_empty);
		} else if (!judgeString(name, USERNAME_REGEX)) {
			SharedApplication.makeLongToast(R.string.tip_username_format_illega);
		} else if (nameLength < 4 || nameLength > 16) {
			SharedApplication.makeLongToast(R.string.tip_username_format_illega);
		} else {
			int strLength = StrUtils.getShowLength(nick);
			if (strLength < 4) {
				SharedApplication
						.makeLongToast(R.string.tip_nickname_format_too_short);
			} else if (strLength > 32) {
				SharedApplication
						.makeLongToast(R.string.tip_nickname_format_too_long);
			} else if (passwordLenth != passwordShowLength
					|| passwordRepeatLength != passwordRepeatShowLength) {
				SharedApplication
						.makeLongToast(R.string.tip_password_contain_chinese);
			} else if (passwordLenth < 6) {
				SharedApplication.makeLongToast(R.string.tip_password_too_short);
			} else if (passwordLenth > 24) {
				SharedApplication.makeLongToast(R.string.tip_password_too_long);
			} else if (!pw.equals(pwRepeat)) {
				SharedApplication
						.makeLongToast(R.string.tip_password_repeat_not_equal);
			} else {
				this.parameter.username = name;
				// Only the StrUtils.md5 of the trimmed password goes into the parameter, never the
				// typed text.
				this.parameter.password = StrUtils.md5(pw);
				this.parameter.nickname = nick;

				sendRegisterUser();
			}
		}
	}

	private static boolean judgeString(String checkedString, String regex) {
		return checkedString.matches(regex);
	}

	private void sendRegisterUser() {
		// The button is disabled here so repeated taps cannot send a second request while this one
		// runs, and only registerEnd or registerSuccess enable it again.
		registerButton.setText(R.string.button_registering);
		registerButton.setEnabled(false);

		RegisterService.registerUser(this, this.parameter,
				new ServiceRequester() {
					@Override
					public void onErrorUnsafe(String errorMsg) {
						// The button is restored before the toast so the form can be submitted
						// again after a transport error.
						registerEnd();
						SharedApplication.makeLongToast(R.string.tip_notice_error);
						L.e("get register user data error",
								errorMsg);
					}

					@Override
					public void onResultUnsafe(ResultEx result) {
						if (result.isSuccess()) {
							RegisteredUser user = (RegisteredUser) result
									.getResultObject(RegisteredUser.class);
							registerSuccess(user);
							SharedApplication.makeLongToast(R.string.tip_register_success);
						} else {
							registerEnd();
							int error = result.error;
							// One specific error code gets its own short toast, and every other
							// failure gets the generic one.
							if (error == 21) {
								SharedApplication.makeShortToast(R.string.tip_username_be_used);
							} else {
								SharedApplication.makeShortToast(R.string.tip_register_failed);
							}
							L.e("get register user data failed", result);
						}
					}
				});
	}

	private void registerEnd() {
		// The update is posted to the Handler created in initView, so the button changes run on
		// that Handler's thread whatever thread the callback uses.
		handler.post(new Runnable() {
			@Override
			public void run() {
				registerButton.setText(R.string.button_register_text);
				registerButton.setEnabled(true);
			}
		});
	}

	private void registerSuccess(final RegisteredUser user) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				registerButton.setText(R.string.button_register_success);
				registerButton.setEnabled(true);
			}
		});

		if (user.id == null) {
		}

		if (user.sessionToken == null) {
		}

		if (user.nickname == null) {
		}

		SharedApplication application = SharedApplication.getInstance();
		// Builds a new LocalUser from the id and nickname, and a new LocalDevice from the session
		// token.
		LocalUser localUser = new LocalUser();
		localUser.id = user.id;
		localUser.nickname = user.nickname;

		LocalDevice device = new LocalDevice();
		device.sessionToken = user.sessionToken;

		application.setLocalUser(localUser);
		application.setLocalDevice(device);

		// Both objects are stored before the change notification, so the notification follows the
		// new user and device.
		super.notifyUserChanged(false, "user_login");

		// jump to upload avatar activity
		getActivityTransponder().startActivity(this, ActivityType.UploadAvatar);
		// Finishing right after starting the avatar screen removes the form from the back stack.
		finish();
	}
}
