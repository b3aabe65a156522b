/*
 * Dialog holding a text panel for writing a short entry, with send and cancel buttons. initDialog
 * inflates the panel and keeps references to the edit text and the two buttons. Callers then
 * attach listeners with setOnSendClickListener and setOnCancelListener and read the trimmed text
 * with getContent. A single cancel listener serves the cancel button, taps on the panel itself,
 * and the back key.
 */
package net.valdelio.doyou.android.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import net.valdelio.doyou.android.component.button.CustomImageButton;
import net.valdelio.doyou.android.resource.R;

public class WriteFeelingPopupWindow extends Dialog{
    private CustomImageButton sendButton;
    private CustomImageButton cancelButton;
    private EditText contentEditText;
    private View.OnClickListener onCancelListener;
    private View writingPannel;

    /**
     * Exposed so that a shared click listener can recognise the send button by its view id.
     */
    public static final int SEND_BUTTON_ID = R.id.button_send;

    public WriteFeelingPopupWindow(Context context) {
        super(context, R.style.translucent);
        initDialog(context);
    }

    public WriteFeelingPopupWindow(Context context, int theme) {
        super(context, theme);
        initDialog(context);
    }

    public WriteFeelingPopupWindow(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog(context);
    }

    private void initDialog(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        writingPannel =inflater.inflate(R.layout.write_feeling_layout, null); 
        writingPannel.setId(R.layout.write_feeling_layout);

        contentEditText = (EditText)writingPannel.findViewById(R.id.edit_content);
        sendButton = (CustomImageButton)writingPannel.findViewById(R.id.button_send);
        cancelButton = (CustomImageButton)writingPannel.findViewById(R.id.button_cancel);

        setContentView(writingPannel);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(onCancelListener != null){
                // The listener gets a null view here, so a cancel listener must not rely on its
                // argument. The key is still passed to super afterwards, so the dialog's default
                // back handling also runs.
                onCancelListener.onClick(null);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public void clear(){
        if(contentEditText != null){
            contentEditText.getText().clear();
        }
    }

    public String getContent(){
        // Leading and trailing whitespace is dropped, so input made only of spaces returns an
        // empty string.
        return contentEditText != null ? contentEditText.getText().toString().trim(): "";
    }

    /**
     * Takes a View.OnClickListener, so this overloads Dialog's setOnCancelListener instead of
     * overriding it, and the dialog's own cancel callback is left untouched.
     */
    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        cancelButton.setOnClickListener(onCancelListener);
        writingPannel.setOnClickListener(onCancelListener);
    }

    public void setOnSendClickListener(View.OnClickListener onSendClickListener){
        sendButton.setOnClickListener(onSendClickListener);
    }

}
