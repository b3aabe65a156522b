/*
 * Runs the forgotten-password flow on the shared phone-entry base. getVecodeDo asks
 * UserService.findPassword to send a code to the entered number, and sureButtonDo checks that code
 * with UserService.verifyPasswordToken. When verification succeeds, the number and code are handed
 * to the reset-password page through its intent parameter object, and that page submits the new
 * password. Both request objects are built in the constructor and only gain a session token when
 * one exists.
 */
package net.valdelio.doyou.android.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.FindPasswordParameter;
import net.valdelio.doyou.android.data.auto.ResetPasswordActivityParameter;
import net.valdelio.doyou.android.data.auto.VerifyPasswordTokenParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;

public class ForgetPasswordActivity extends PhoneOperateBaseActivity {
	private FindPasswordParameter findPasswordParameter;
	private VerifyPasswordTokenParameter verifyPasswordTokenParameter;

	/**
	 * Creating the requests here means they exist before onCreateUnsafe and any click handler
	 * touch them.
	 */
	public ForgetPasswordActivity() {
		findPasswordParameter = new FindPasswordParameter();
		verifyPasswordTokenParameter = new VerifyPasswordTokenParameter();
	}

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);

		initTopBanner(R.string.title_forget_password);
		setTopMenu();
		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();

		noticeTextView.setText(R.string.find_password_notice);
		doButton.setText(R.string.button_sure);
		// Makes the phone notice text in the shared layout visible for this page.
		findViewById(R.id.textview_phone_notice).setVisibility(View.VISIBLE);
	}

	private void initData() {
		SharedApplication application = SharedApplication.getInstance();
		String sessionToken = application.getSessionToken();
		// With no session token, the fields keep whatever default the request classes give them.
		if (sessionToken != null) {
			findPasswordParameter.sessionToken = sessionToken;
			verifyPasswordTokenParameter.sessionToken = sessionToken;
		}
	}

	@Override
	protected void getVecodeDo(String phoneNum) {
		findPasswordParameter.phoneNumber = phoneNum;
		UserService.findPassword(this, findPasswordParameter, new ServiceRequester() {
			@Override
			public void onErrorUnsafe(final String message) {
				L.e("get find password data error", message);
				SharedApplication.makeLongToast(R.string.tip_notice_error);
			}

			@Override
			public void onResultUnsafe(final ResultEx resultEx) {
				if (resultEx.isSuccess()) {
					SharedApplication.makeLongToast(R.string.tip_phonenum_success);
				} else {
					SharedApplication.makeLongToast(R.string.tip_notice_error);
					L.e("get find password data failed", resultEx);
				}
			}
		});
	}

	@Override
	protected void sureButtonDo(String phoneNum) {
		verifyPasswordTokenParameter.phoneNumber = phoneNum;
		// vecode and phoneNum were just refreshed by the base class from the input fields in this
		// click.
		verifyPasswordTokenParameter.verifyCode = vecode;
		UserService.verifyPasswordToken(ForgetPasswordActivity.this, verifyPasswordTokenParameter, new ServiceRequester() {
			@Override
			public void onErrorUnsafe(final String message) {
				L.e("get verify password data error", message);
				SharedApplication.makeLongToast(R.string.tip_notice_error);
			}

			@Override
			public void onResultUnsafe(final ResultEx resultEx) {
				if (resultEx.isSuccess()) {
					SharedApplication.makeLongToast(R.string.tip_reset_password_success);
					// The code is only known to be valid at this point, so the reset page is
					// opened only after a successful check; this page itself is not finished here.
					startToRestPassword();
				} else {
					SharedApplication.makeLongToast(R.string.tip_reset_password_failed);
					L.e("get verify password data failed", resultEx);
				}
			}
		});
	}
	
	private void startToRestPassword(){
		Intent intent = new Intent();
		
		ResetPasswordActivityParameter parameter = new ResetPasswordActivityParameter();
		// Takes phoneNum and vecode from the base-class fields, which hold the values read on the
		// most recent get-code or submit click.
		parameter.phoneNumber = phoneNum;
		parameter.verifyCode = vecode;
		parameter.setIntentParameter(intent);
		
		getActivityTransponder().startActivity(ForgetPasswordActivity.this, intent,  ActivityType.ResetPassword);
	}
}
