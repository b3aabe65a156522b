/*
 * Collects a new password twice and submits it with UserService.resetPassword, together with the
 * phone number and verification code that arrived in the intent. initView runs, and the submit
 * button gets its listener, only when getActivityParameter finds both intent values.
 * onSubmitButtonDo checks the inputs and fills the reused ResetPasswordParameter.
 * sendResetPassword then finishes with RESULT_OK on success or leaves the page open on failure.
 */
package net.valdelio.doyou.android.module.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.ResetPasswordActivityParameter;
import net.valdelio.doyou.android.data.auto.ResetPasswordParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;

/**
 * 只有通过手机验证获得了验证码才能得到此页面。
 * */
public class ResetPasswordActivity extends SharedDetailActivity implements View.OnClickListener {
	private ResetPasswordParameter parameter;
	private EditText passwordNewEditText;
	private EditText passwordNewRepeatEditText;
	private Button buttonSubmit;
	private ResetPasswordActivityParameter activityParameter;

	/**
	 * Built in the constructor so the request exists before any click reaches onSubmitButtonDo.
	 */
	public ResetPasswordActivity(){
		parameter = new ResetPasswordParameter();
	}

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_phone_num);

		initTopBanner(R.string.password_reset_title);
		// With a missing number or code, initView is skipped, so the submit button has no listener
		// and nothing can be sent.
		if (getActivityParameter()) {
			initView();
		}
	}
	
	private boolean getActivityParameter(){
		activityParameter = new ResetPasswordActivityParameter();
		activityParameter.parseIntentParameter(getIntent());
		
		return activityParameter.phoneNumber != null && activityParameter.verifyCode != null;
	}

	public void initView() {
		hideImageMiddle();
		hideImageRight();
		
		passwordNewEditText = (EditText) findViewById(R.id.edittext_password_new);
		passwordNewRepeatEditText = (EditText) findViewById(R.id.edittext_password_new_repeat);
		buttonSubmit = (Button) findViewById(R.id.button_submit);
		buttonSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Compares by identity with the stored button; clicks from any other view are ignored.
		if(v == buttonSubmit){
			onSubmitButtonDo();
		}
	}
	
	private void onSubmitButtonDo(){
		String pw = passwordNewEditText.getText().toString().trim();
		String pwRepeat = passwordNewRepeatEditText.getText().toString().trim();

		int passwordLenth = pw.length();
		int passwordRepeatLength = pwRepeat.length();

		// Both fields must be non-empty after trimming; no minimum length is enforced here, so a
		// one-character password passes.
		if (passwordLenth == 0 || passwordRepeatLength == 0) {
			SharedApplication.makeLongToast(R.string.tip_password_too_short);
		} else {
			if (!pw.equals(pwRepeat)) {
				SharedApplication.makeLongToast(R.string.tip_password_repeat_not_equal);
			} else {
				// The session token is read at submit time rather than at creation.
				parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
				parameter.password = StrUtils.md5(pw);
				parameter.phoneNumber = activityParameter.phoneNumber;
				parameter.verifyCode = activityParameter.verifyCode;
				sendResetPassword();
			}
		}
	}

	private void sendResetPassword() {
		final ServiceRequester requester = new ServiceRequester() {
			@Override
			public void onErrorUnsafe(final String message) {
				L.e("get reset password data error", message);
				SharedApplication.makeLongToast(R.string.tip_notice_error);
			}

			@Override
			public void onResultUnsafe(final ResultEx resultEx) {
				if (resultEx.isSuccess()) {
					SharedApplication.makeShortToast(R.string.tip_reset_password_success);
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					L.e("get register user data failed", resultEx);
					SharedApplication.makeLongToast(R.string.tip_reset_password_failed);
				}
			}
		};
		UserService.resetPassword(ResetPasswordActivity.this, parameter, requester);
	}
}
