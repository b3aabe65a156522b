/*
 * Provides a dialog sized to 80% of the screen width, plus a Builder that fills the custom_dialog
 * layout with an optional title, a message or a custom content view, and up to three
 * CustomImageButton buttons. Builder setters only store text and listeners. create inflates the
 * layout, hides the parts that were not set, and routes each click through SafeOnClickListener to
 * the DialogInterface listener with the matching BUTTON_ constant. Buttons are configured in the
 * order neutral, positive, negative, and the bFirst flag shows a separator before every visible
 * button after the first.
 */
package net.valdelio.doyou.android.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.valdelio.doyou.android.component.button.CustomImageButton;
import net.valdelio.doyou.android.component.safe.DialogInterfaceSafeOnClickListener;
import net.valdelio.doyou.android.component.safe.SafeOnClickListener;
import net.valdelio.doyou.android.resource.R;

public class CustomDialog extends Dialog {

    public CustomDialog(final Context context) {
        this(context, 0);
    }

    public CustomDialog(final Context context, int theme) {
        super(context, theme);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();
        // Width is 80% of the display, truncated: a display 1080 pixels wide gives 864.
        lp.width = (int) (d.getWidth() * 0.8F);
        dialogWindow.setAttributes(lp);
    }

    protected CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        // Repeats the width setup of the themed constructor, since this constructor does not chain
        // to it.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();
        lp.width = (int) (d.getWidth() * 0.8F);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    public static class Builder {
        private Context context;
        private String message;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private String neutralButtonText;
        private View contentView;
        /**
         * Tells the button setters whether a visible button has already been placed, so a
         * separator banner appears only between buttons; reset at the start of each create.
         */
        private boolean bFirst = false;

        /**
         * Declared as plain DialogInterface listeners, but the button setters only accept
         * DialogInterfaceSafeOnClickListener.
         */
        DialogInterface.OnClickListener positiveButtonClickListener,
                               negativeButtonClickListener,
                               neutralButClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // Resource overloads resolve the text at once and store it in the same field as the
            // String overloads, so the last call for a field wins.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setCotentView(View v) {
            // Used only when no message is set; in create, a message takes precedence over this
            // view.
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         final DialogInterfaceSafeOnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         final DialogInterfaceSafeOnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralButtonText,
                                        final DialogInterfaceSafeOnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int neutralButtonText,
                                        final DialogInterfaceSafeOnClickListener listener) {
            this.neutralButtonText = (String) context.getText(neutralButtonText);
            this.neutralButClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         final DialogInterfaceSafeOnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         final DialogInterfaceSafeOnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            // Reset so that a Builder reused for a second create starts separator placement
            // afresh.
            bFirst = false;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Themed with R.style.dialog; the constructor applies the 80% width.
            final CustomDialog dialog = new CustomDialog(context, R.style.dialog);

            View layout = inflater.inflate(R.layout.custom_dialog, null);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // FILL_PARENT width makes the inflated layout span the full dialog width set in the
            // constructor.
            dialog.addContentView(layout, param);
            TextView dialogTitle = (TextView) layout.findViewById(R.id.title);

            // A null title hides the title view entirely (GONE) instead of leaving an empty row.
            if (title != null) {
                dialogTitle.setVisibility(View.VISIBLE);
                dialogTitle.setText(title);
            } else {
                dialogTitle.setVisibility(View.GONE);
            }

            // With no button text at all, the button bar is hidden; the title and message stay.
            if (positiveButtonText == null && negativeButtonText == null && neutralButtonText == null) {
                layout.findViewById(R.id.buttonsLinear).setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);

                // Order matters: neutral, then positive, then negative; each later visible button
                // finds bFirst set and shows the separator before it.
                setNeutralButton(layout, dialog);
                setPositiveButton(layout, dialog);
                setNagativeButton(layout, dialog);
            }

            TextView messageTextView = (TextView) layout.findViewById(R.id.message);
            // Makes a long message scroll inside its TextView instead of growing the dialog.
            messageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

            // Message wins over contentView; with neither set, the message view is hidden.
            if (message != null) {
                if (messageTextView != null) {
                    messageTextView.setText(message);
                }
            } else if (contentView != null) {
                // Existing children of the content container are removed, so contentView becomes
                // its only child.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, params);
            } else if (messageTextView != null) {
                messageTextView.setVisibility(View.GONE);
            }

            // Set again as the content view after addContentView, so the window content becomes
            // the fully configured layout.
            dialog.setContentView(layout);

            return dialog;
        }

        private void setNeutralButton(View layout,
                                      final CustomDialog dialog) {
            CustomImageButton neutralButton = (CustomImageButton) layout.findViewById(R.id.button_neutral);

            // Neutral is configured first, so it never gets a separator; when present, it only
            // raises bFirst for the later buttons.
            if (neutralButtonText != null) {
                bFirst = true;
                neutralButton.setVisibility(View.VISIBLE);
                // Only the text is set; the icon is whatever the layout defines, while positive
                // and negative get their own drawables.
                neutralButton.setTextViewString(neutralButtonText);
                if (neutralButClickListener != null) {
                    neutralButton.setOnClickListener(new SafeOnClickListener() {
                        @Override
                        public void onClickUnsafe(View v) {
                            // Passes this dialog and BUTTON_NEUTRAL to the caller's listener.
                            // Nothing here dismisses the dialog, so the listener must do it if
                            // needed; a button with text but no listener is shown with no click
                            // handler set here.
                            neutralButClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                }
            } else {
                neutralButton.setVisibility(View.GONE);
            }
        }

        private void setPositiveButton(View layout,
                                       final CustomDialog dialog) {
            CustomImageButton sureButton = (CustomImageButton) layout.findViewById(R.id.button_positive);
            if (positiveButtonText != null) {
                // Trace: with neutral and positive both set, bFirst is already true and
                // neutral_banner appears between them; with positive alone, bFirst simply becomes
                // true.
                if (bFirst) {
                    layout.findViewById(R.id.neutral_banner).setVisibility(View.VISIBLE);
                } else {
                    bFirst = true;
                }
                sureButton.setVisibility(View.VISIBLE);
                sureButton.setImageViewRes(R.drawable.dialog_sure);
                sureButton.setTextViewString(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    sureButton.setOnClickListener(new SafeOnClickListener() {
                        @Override
                        public void onClickUnsafe(View v) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                sureButton.setVisibility(View.GONE);
            }
        }

        private void setNagativeButton(View layout,
                                       final CustomDialog dialog) {
            CustomImageButton cancelButton = (CustomImageButton) layout.findViewById(R.id.button_negative);
            if (negativeButtonText != null) {
                if (bFirst) {
                    // positive_banner sits before the negative button; e.g. with only positive and
                    // negative text, positive sets bFirst and this shows the banner between them.
                    layout.findViewById(R.id.positive_banner).setVisibility(View.VISIBLE);
                } else {
                    bFirst = true;
                }
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setImageViewRes(R.drawable.dialog_cancel);
                cancelButton.setTextViewString(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    cancelButton.setOnClickListener(new SafeOnClickListener() {
                        @Override
                        public void onClickUnsafe(View v) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        }
    }
}
