/*
 * Shared base for the setting screens, built on SharedDetailActivity. initView hides the middle
 * and right banner images, initDialog builds a dialog around an editable text field whose buttons
 * call the positiveButtonDo and negativeButtonDo hooks, and showSoftInput and hiddenSoftInput open
 * and close the keyboard. Subclasses override the hooks to act on the entered text and the id they
 * passed to initDialog.
 */
package net.valdelio.doyou.android.module.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.dialog.CustomDialog;
import net.valdelio.doyou.android.component.safe.DialogInterfaceSafeOnClickListener;
import net.valdelio.doyou.android.resource.R;

public class SettingBaseActivity extends SharedDetailActivity {
    /**
     * The last dialog built by initDialog; each call replaces it, and initDialog only creates it,
     * so the caller must show it.
     */
    protected Dialog dialog;

    protected void initView() {
        super.hideImageMiddle();
        super.hideImageRight();
    }

    protected void initDialog(int contentHint, int id) {
        // A dialog left from an earlier call is dismissed before it is replaced, so the earlier
        // one does not stay on screen.
        if (dialog != null)
            dialog.dismiss();

        final EditText content = getDialogContentView(contentHint);
        content.setTextSize(14.0f);
        content.setSingleLine(false);

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCotentView(content)
                .setNegativeButton(getString(R.string.cancel), new CustomOnClickListener(content, id))
                .setPositiveButton(getString(R.string.complete), new CustomOnClickListener(content, id));
        dialog = builder.create();
    }

    /**
     * Carries the text field and the id into the hooks. Cancel runs negativeButtonDo and then
     * closes the dialog; the positive button runs only positiveButtonDo, so the dialog stays open
     * unless the override closes it.
     */
    class CustomOnClickListener extends DialogInterfaceSafeOnClickListener {
        private EditText c;
        private int i;

        public CustomOnClickListener(EditText content, int idIndex){
            c = content;
            i = idIndex;
        }

        @Override
        public void onClickUnsafe(DialogInterface dialog, int which) {
            switch(which) {
                case Dialog.BUTTON_NEGATIVE:
                    negativeButtonDo(c, i);
                    dialog.dismiss();
                    break;
                case Dialog.BUTTON_POSITIVE:
                    positiveButtonDo(c, i);
                    break;
            }
        }
    }

    /**
     * Empty by default; subclasses override these two hooks.
     */
    public void positiveButtonDo(EditText content, int id) {
    }

    public void negativeButtonDo(EditText content, int id) {
    }

    public EditText getDialogContentView(int hintString) {
        EditText content = new EditText(this);
        content.setHint(hintString);
        content.setBackgroundResource(R.drawable.edittextview_corner_shape);
        LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, 10 on the left and right.
        p.setMargins(10, 0, 10, 0);
        p.weight = 0.1f;
        content.setLayoutParams(p);
        return content;
    }

    //展开键盘
    public void showSoftInput(View v) {
        // Focus comes first, then the cursor is shown and placed after the last character before
        // the keyboard is requested.
        v.requestFocus();
        if(v instanceof EditText) {
            ((EditText)v).setCursorVisible(true);
            int length = ((EditText)v).getText().toString().length();
            ((EditText)v).setSelection(length);
        }

        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(v, 0);
    }

    //收回键盘
    public void hiddenSoftInput() {
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed for the window holding the view that currently has focus.
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
