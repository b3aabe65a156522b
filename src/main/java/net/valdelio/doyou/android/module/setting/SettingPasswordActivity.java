/*
 * Lets the signed-in user change their password: three rows focus their text fields, and the
 * right-hand save image validates the input and sends a modify-authority request through
 * UserService. Each tap disables the save image. onResult re-enables it, and every exit path of
 * changePassword reaches onResult, either right after a failed local check or from the request's
 * error and result callbacks. On success the activity finishes.
 */
package net.valdelio.doyou.android.module.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.ModifyUserAuthorityParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;

public class SettingPasswordActivity extends SettingBaseActivity implements
		View.OnClickListener {

	/**
	 * Created in initView, so it is bound to the thread that built the activity's views; onResult
	 * posts through it whichever thread the service callbacks arrive on.
	 */
	private Handler handler;

	private EditText currentPwEditText;
	private EditText newPwEditText;
	private EditText newRepeatPwEditText;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_setting_password);
		initTopBanner(R.string.modify_password);
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		showRightButton();
		
		handler = new Handler();

		currentPwEditText = (EditText) findViewById(R.id.edittext_current_password);
		newPwEditText = (EditText) findViewById(R.id.edittext_password_new);
		newRepeatPwEditText = (EditText) findViewById(R.id.edittext_password_new_repeat);

		// A tap anywhere on a row opens the keyboard for that row's field, via onClick.
		ViewUtils.bindClickListenerOnViews(this, this,
				R.id.tbrow_current_password, R.id.tbrow_password_new,
				R.id.tbrow_password_new_repeat);
	}

	public void showRightButton() {
		showImageRight();
		getImageRight().setImageResource(R.drawable.topmenu_save);
		getImageRight().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v == getImageRight()) {
			changePassword();
			// Runs after changePassword returns, even when a check failed. The re-enable is not
			// lost, because onResult only posts it, and the post runs after this click handler
			// finishes on the same thread.
			getImageRight().setEnabled(false);
		} else if (id == R.id.tbrow_current_password) {
			showSoftInput(currentPwEditText);
		} else if (id == R.id.tbrow_password_new) {
			showSoftInput(newPwEditText);
		} else if (id == R.id.tbrow_password_new_repeat) {
			showSoftInput(newRepeatPwEditText);
		}

	}

	private void changePassword() {
		String currentPw = this.currentPwEditText.getText().toString().trim();
		String newPw = this.newPwEditText.getText().toString().trim();
		String newRepeatPw = this.newRepeatPwEditText.getText().toString()
				.trim();

		// Values are trimmed first, so "  abc123 " becomes "abc123", length 6, and passes. Any
		// field under 6 characters shows the same toast and stops here.
		if (currentPw.length() < 6 || newPw.length() < 6
				|| newRepeatPw.length() < 6) {
			SharedApplication
					.makeShortToast(R.string.tip_password_repeat_empty);
			onResult();
			return;
		}
		if (!newPw.equals(newRepeatPw)) {
			SharedApplication
					.makeShortToast(R.string.tip_password_repeat_not_equal);
			onResult();
			return;
		}

		// Both passwords are sent as StrUtils.md5 digests of the trimmed text, with the stored
		// session token identifying the user.
		ModifyUserAuthorityParameter parameter = new ModifyUserAuthorityParameter();
		parameter.sessionToken = SharedApplication.getInstance()
				.getSessionToken();
		parameter.newPassword = StrUtils.md5(newPw);
		parameter.oldPassword = StrUtils.md5(currentPw);

		UserService.modifyUserAuthority(this, parameter, new ServiceRequester() {
			@Override
			public void onErrorUnsafe(String error) {
				super.onErrorUnsafe(error);
				SettingPasswordActivity.this.onResult();
				SharedApplication.makeLongToast(R.string.tip_notice_error);
			}
			
			@Override
			public void onResultUnsafe(ResultEx result) {
				// Re-enables the button before checking success, so a rejected change leaves the
				// form ready for another try.
				SettingPasswordActivity.this.onResult();
				if (result.isSuccess()) {
					SharedApplication
							.makeShortToast(R.string.tip_modify_userinfo_success);
					finish();
				} else {
					SharedApplication.makeShortToast(R.string.tip_modify_userinfo_failed);
				}
			}
			
		});
	}
	
	private void onResult() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				getImageRight().setEnabled(true);
			}
		});
	}
}
