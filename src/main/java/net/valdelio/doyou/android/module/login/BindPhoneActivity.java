/*
 * Drives the phone-binding page in two server steps on top of the shared phone-entry base.
 * getVecodeDo sends the entered number through UserService.bindPhoneNumber, and sureButtonDo sends
 * the number plus the typed code through UserService.verifyPhoneNumberToken. The base class reads
 * and validates the inputs before calling either hook. Both request objects carry the session
 * token read in initData, so onCreateUnsafe must run initData before any click. Finishing with
 * RESULT_OK marks a verified binding, while the skip button returns RESULT_CANCELED.
 */
package net.valdelio.doyou.android.module.login;

import android.os.Bundle;
import android.view.View;

import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.BindPhoneActivityParameter;
import net.valdelio.doyou.android.data.auto.BindPhoneNumberParameter;
import net.valdelio.doyou.android.data.auto.VerifyPhoneNumberTokenParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;

public class BindPhoneActivity extends PhoneOperateBaseActivity {
	private BindPhoneNumberParameter bindPhoneNumberParameter;
	private VerifyPhoneNumberTokenParameter verifyPhoneNumberTokenParameter;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);

		initTopBanner(R.string.title_bind_phone);
		setTopMenu();
		// Runs after super.onCreateUnsafe has set the layout, so the skip button can be looked up
		// here.
		getActivityParameter();
		initView();
		initData();
	}
	
	public void getActivityParameter(){
		BindPhoneActivityParameter activityParameter = new BindPhoneActivityParameter();
		activityParameter.parseIntentParameter(getIntent());
		if (activityParameter.fromActivity != null) {
			// A source value of 2 hides the skip button; any other non-null value leaves it as the
			// layout has it.
			if(activityParameter.fromActivity == 2){
				findViewById(R.id.button_jump).setVisibility(View.GONE);
			}
		}else{
			// no source activity given: close the page
			findViewById(R.id.button_jump).setVisibility(View.VISIBLE);
			finish();
		}
		
	}

	@Override
	public void initView() {
		super.initView();

		noticeTextView.setText(R.string.bind_phonenum_notice);
		doButton.setText(R.string.button_bind);
	}

	private void initData() {
		bindPhoneNumberParameter = new BindPhoneNumberParameter();
		verifyPhoneNumberTokenParameter = new VerifyPhoneNumberTokenParameter();
		bindPhoneNumberParameter.sessionToken = SharedApplication.getInstance().getSessionToken();
		verifyPhoneNumberTokenParameter.sessionToken = SharedApplication.getInstance().getSessionToken();
	}
	
	@Override
	public void onClick(View v) {
		// The base handler reads the inputs and dispatches the get-code and submit buttons; only
		// the skip button is handled here.
		super.onClick(v);
		
		if (v.getId() == R.id.button_jump) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	@Override
	public void getVecodeDo(String phoneNum) {
		bindPhoneNumberParameter.phoneNumber = phoneNum;
		UserService.bindPhoneNumber(this, bindPhoneNumberParameter, new ServiceRequester() {
			@Override
			public void onErrorUnsafe(final String message) {
				L.e("get bind phone num data error", message);
				SharedApplication.makeLongToast(R.string.tip_notice_error);
			}

			@Override
			public void onResultUnsafe(final ResultEx resultEx) {
				if (resultEx.isSuccess()) {
					SharedApplication.makeShortToast(R.string.tip_phonenum_success);
				} else {
					SharedApplication.makeShortToast(R.string.tip_notice_error);
					L.e("get bind phone num data failed", resultEx);
				}
			}
		});
	}

	@Override
	protected void sureButtonDo(String phoneNum) {
		verifyPhoneNumberTokenParameter.phoneNumber = phoneNum;
		// vecode was refreshed by the base class from the code field in the same click, just
		// before this hook ran.
		verifyPhoneNumberTokenParameter.verifyCode = vecode;
		UserService.verifyPhoneNumberToken(this, verifyPhoneNumberTokenParameter, new ServiceRequester() {

			@Override
			public void onErrorUnsafe(final String message) {
				L.e("get verify phonenum data error", message);
				SharedApplication.makeLongToast(R.string.tip_notice_error);
			}

			@Override
			public void onResultUnsafe(final ResultEx resultEx) {
				if (resultEx.isSuccess()) {
					SharedApplication.makeShortToast(R.string.tip_phonenum_bind_success);
					
					// RESULT_OK reaches the caller only after the server accepts the code; a
					// rejected code keeps the page open for another try.
					setResult(RESULT_OK);
					finish();
				} else {
					SharedApplication.makeLongToast(R.string.tip_vcode_not_equal);
					L.e("get verify password data failed", resultEx);
				}
			}
		});
	}

}
