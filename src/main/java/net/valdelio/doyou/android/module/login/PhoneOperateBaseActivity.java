/*
 * Shares the phone-number page behind the bind and forgotten-password flows. It sets the common
 * layout, binds the get-code, submit and skip buttons to this activity, and on each click copies
 * the trimmed inputs into phoneNum and vecode. A valid number then reaches getVecodeDo, and a
 * valid number with a non-empty code reaches sureButtonDo.
 */
package net.valdelio.doyou.android.module.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.ViewUtils;

/**
 * 所有需要手机操作的页面的基本类。
 * */
public abstract class PhoneOperateBaseActivity  extends SharedDetailActivity implements View.OnClickListener {

	/**
	 * Refreshed by getValueByTextView on each get-code or submit click; subclasses read them
	 * inside their hooks and callbacks.
	 */
	protected String phoneNum;
	protected String vecode;
	private EditText phoneNumTextEditText;
	private EditText vecodeEditText;
	protected TextView noticeTextView;
	protected Button doButton;
	
	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_phone_num);
	}

	protected void setTopMenu() {
		hideImageMiddle();
		hideImageRight();

		ImageView leftImageView = getImageLeft();
		leftImageView.setImageResource(R.drawable.topmenu_back);
		leftImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneOperateBaseActivity.this.finish();
			}
		});
	}
	
	/**
	 * Must run after onCreateUnsafe has set the layout, or every lookup here returns null.
	 */
	public void initView() {
		phoneNumTextEditText = (EditText) findViewById(R.id.edittext_phone_num);
		vecodeEditText = (EditText) findViewById(R.id.edittext_vecode);
		noticeTextView = (TextView) findViewById(R.id.textview_phone_num);
		doButton = (Button) findViewById(R.id.button_phone_num);
		
		// The skip button is bound too, but onClick here ignores it and leaves it to subclasses.
		ViewUtils.bindClickListenerOnViews(this, this, R.id.button_get_vecode, R.id.button_phone_num, R.id.button_jump);
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.button_get_vecode) {
			onGetVecodePressed();
		} else if (viewId == R.id.button_phone_num) {
			onVerifyVecodePressed();
		}
	}
	
	protected void getValueByTextView(){
		phoneNum = phoneNumTextEditText.getText().toString().trim();
		vecode = vecodeEditText.getText().toString().trim();
	}
	
	private void onGetVecodePressed(){
		getValueByTextView();
		// Accepts exactly 11 digits starting with 1, since matches() needs the whole string:
		// "13800000000" passes, while "1380000000" (10 digits) and "23800000000" fail.
		Pattern p = Pattern.compile("^[1][\\d]{10}");
		Matcher m = p.matcher(phoneNum);
		
		if(m.matches()){
			getVecodeDo(phoneNum);
		}else{
			SharedApplication.makeLongToast(R.string.tip_phonenum_format_illega);
		}
	}
	
	private void onVerifyVecodePressed(){
		getValueByTextView();
		Pattern p = Pattern.compile("^[1][\\d]{10}");
		Matcher m = p.matcher(phoneNum);
		
		// An empty code gets the same phone-format toast as a bad number.
		if(m.matches() && vecode.length() != 0){
			sureButtonDo(phoneNum);
		}else{
			SharedApplication.makeLongToast(R.string.tip_phonenum_format_illega);
		}
	}
	
	protected abstract void getVecodeDo(String phoneNum);
	protected abstract void sureButtonDo(String phoneNum);
}
