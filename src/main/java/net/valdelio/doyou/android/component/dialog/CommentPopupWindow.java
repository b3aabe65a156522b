/*
 * Shows a comment input dialog, inflated from comment_dialog_layout over a dimmed translucent
 * background, with an EditText and a send TextView. Callers attach their own send listener and
 * read the trimmed text with getComment. They use lastTime and lastContent together with
 * isTimeIntervalValid to throttle repeated posts; the dialog itself never updates those two
 * fields.
 */
package net.valdelio.doyou.android.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import net.valdelio.doyou.android.resource.R;

public class CommentPopupWindow extends Dialog{
	
	private static final long DEFAULT_PUBLISH_TIME_INTERVAL = 5000;
	/**
	 * Same id as the send view found in initDialog, so it can be compared with v.getId() in a
	 * click listener.
	 */
	public static final int SEND_BUTTON_ID = R.id.text_send;
	private EditText editText;//留言输入框
	private TextView sendText;//发送按钮
	/**
	 * Stays zero until setLastTime is called, so the first isTimeIntervalValid check passes.
	 */
	private long lastTime = 0;
	private String lastContent;

	public CommentPopupWindow(Context context) {
		super(context, R.style.translucent);
		initDialog(context);
	}

	public CommentPopupWindow(Context context, int theme) {
		super(context, theme);
		initDialog(context);
	}

	public CommentPopupWindow(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initDialog(context);
	}
	
	private void initDialog(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.comment_dialog_layout, null);
		//设置背景为半透明
		ColorDrawable dw = new ColorDrawable(Color.BLACK);  
		// Black at alpha 50 of 255 gives a dimming layer of about 20% behind the input area.
		dw.setAlpha(50);//0~255透明度值
		view.setBackgroundDrawable(dw);
		//获取弹出窗口的输入、发送控件
		editText = (EditText) view.findViewById(R.id.edit_comment);
		sendText =  (TextView) view.findViewById(R.id.text_send);
		//添加PopupWindow的View
		setContentView(view);
		//触摸弹出页面以外区域关闭Popup
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener sits on the root view, so a click that the root itself receives
				// dismisses the dialog; clicks consumed by the child views do not reach it.
				dismiss();
			}
		});
		//软键盘弹出时调整布局大小
		Window window = getWindow();
		// ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the input and send
		// button stay visible above it.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	public EditText getCommentEditText() {
		return editText;
	}

	public TextView getSendText() {
		return sendText;
	}

	/**
	 * 清空输入框
	 */
	public void clear(){
		if (editText != null) {
			editText.getText().clear();
		}
	}
	
	/**
	 * 设置输入框默认字符
	 * @param content
	 */
	public void setContent(String content){
		if (editText != null) {
			editText.setText(content);
		}
	}
	
	/**
	 * 获取输入框中内容
	 * @return
	 */
	public String getComment(){
		// Trimmed, so input of only whitespace reads as an empty string.
		return (editText!=null) ? editText.getText().toString().trim() : "";
	}
	
	/**
	 * 为发送按钮添加监听事件
	 * @param onSendClickListener
	 */
	public void setOnSendClickListener(android.view.View.OnClickListener onSendClickListener){
		sendText.setOnClickListener(onSendClickListener);
	}
	
	/**
	 * 判断是否在有效时间内再次发送此留言
	 * @return
	 */
	public boolean isTimeIntervalValid(){
		long currentTime = System.currentTimeMillis();
		// Strictly more than 5000 ms: with lastTime 10000, a call at 15000 gives false and one at
		// 15001 gives true.
		return (currentTime - lastTime) > DEFAULT_PUBLISH_TIME_INTERVAL;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
}
