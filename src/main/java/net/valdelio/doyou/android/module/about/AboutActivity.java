package net.valdelio.doyou.android.module.about;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.valdelio.doyou.android.component.activity.SharedSlidingActivity;
import net.valdelio.doyou.android.component.dialog.CustomDialog;
import net.valdelio.doyou.android.component.safe.DialogInterfaceSafeOnClickListener;
import net.valdelio.doyou.android.component.utility.ResourceDownloader;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.ConfigService;
import net.valdelio.doyou.android.data.DoyouAppInfo;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.CheckVersionParameter;
import net.valdelio.doyou.android.data.auto.CheckedVersion;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.data.auto.WebviewActivityParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;

public class AboutActivity extends SharedSlidingActivity implements View.OnClickListener {


    @Override
    public void onCreateUnsafe(Bundle savedInstanceState) {
        super.onCreateUnsafe(savedInstanceState);
        // Must come before initView, which looks up its views by id in this layout.
        setContentView(R.layout.activity_about);
        initTopBanner(R.string.about_us);
        initView();
    }

    private void initView() {
        hideImageMiddle();
        hideImageRight();
        String doyoubeta = getString(R.string.doyou_beta);
        String version = SharedApplication.getDoyouVersionName();
        // The two strings are joined with no separator in between.
        ViewUtils.setText((TextView) findViewById(R.id.textview_versionname), doyoubeta+version);
        // One listener, this activity, serves all four views, and onClick tells them apart by id.
        ViewUtils.bindClickListenerOnViews(this, this, R.id.button_update, R.id.textview_url, R.id.text_ptotocol,
                R.id.text_privacy);
		View copyrightView = findViewById(R.id.copyright);
		copyrightView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				DoyouAppInfo appInfo = SharedApplication.getDoyouAppInfo();
				if (appInfo != null) {
					// The duration argument is 10 * 1000 = 10000. When getDoyouAppInfo() returns
					// null, nothing is shown, but the long press is still consumed because true is
					// returned.
					SharedApplication.makeToast(appInfo.getShowInfo(), 10 * 1000);
				}
				return true;
			}
		});
    }

    @Override
    public void onClick(View v) {
        int view = v.getId();
        if (view == R.id.button_update) {
            SharedApplication.makeShortToast(R.string.tip_finding_new_version);
            checkVersion();
        } else if (view == R.id.textview_url) {
            // For each link, both the page title and the URL come from string resources.
            startToWebView(getText(R.string.about_us).toString(), getText(R.string.netaddress_url).toString());
        } else if (view == R.id.text_ptotocol) {
            startToWebView(getText(R.string.user_protocol).toString(), getText(R.string.agreement_url).toString());
        } else if (view == R.id.text_privacy) {
            startToWebView(getText(R.string.user_privacy).toString(), getText(R.string.privacy_url).toString());
        }
    }

    /**
     * The title and URL travel in the intent through WebviewActivityParameter, and the Webview
     * activity type is started through the activity transponder.
     */
    private void startToWebView(String title, String url) {
        Intent intent = new Intent();
        WebviewActivityParameter webviewActivityParameter = new WebviewActivityParameter();
        webviewActivityParameter.title = title;
        webviewActivityParameter.url = url;
        webviewActivityParameter.setIntentParameter(intent);
        getActivityTransponder().startActivity(this, intent, ActivityType.Webview);
    }

    private void checkVersion() {
        // The request carries the installed version code, the current session token and the
        // product edition, all read from SharedApplication.
        CheckVersionParameter paramter = new CheckVersionParameter();
        paramter.currentVersionCode = SharedApplication.getDoyouVersionCode();
        paramter.sessionToken = SharedApplication.getInstance().getSessionToken();
        paramter.productEdition = SharedApplication.getDoyouProductEdition();
        ConfigService.checkVersion(this, paramter, new AsyncServiceRequester() {

            @Override
            public void onResultUnsafe(ResultEx result) {
                // Worked cases: needUpdate 1 gives the "is new" toast even when a URL is present.
                // A null needUpdate or a missing downloadUrl gives the failure toast. Any other
                // code with a URL, for example 2, reaches the final branch with both values
                // non-null, so the long toast and the dialog follow.
                if (result.isFailed()) {
                    SharedApplication.makeShortToast(R.string.tip_find_new_version_failed);
                } else {
                    final CheckedVersion checkedVersion = (CheckedVersion) result.getResultObject(CheckedVersion.class);
                    if (checkedVersion == null) {
                        SharedApplication.makeShortToast(R.string.tip_find_new_version_failed);
                    } else if (checkedVersion.needUpdate != null && checkedVersion.needUpdate.equals(1)) {
                        SharedApplication.makeShortToast(R.string.tip_is_new);
                    } else if (checkedVersion.needUpdate == null || checkedVersion.downloadUrl == null) {
                        SharedApplication.makeShortToast(R.string.tip_find_new_version_failed);
                    } else {
                        final Integer needUpdate = checkedVersion.needUpdate;
                        if (needUpdate == null || checkedVersion.downloadUrl == null) {
                            SharedApplication.makeShortToast(R.string.tip_is_new);
                        } else {
                            SharedApplication.makeLongToast(R.string.tip_finded_new_version);
                            showUpdateDialog(checkedVersion);
                        }
                    }
                }
            }

            @Override
            public void onErrorUnsafe(String error) {
                SharedApplication.makeShortToast(R.string.tip_find_new_version_failed);
            }
        });
    }

    private void showUpdateDialog(final CheckedVersion checkedVersion) {
        // Posted to the activity's handler, so the dialog is created from that handler's looper
        // and not inside the result callback.
        getHandler().post(new Runnable() {
            public void run() {
                show(checkedVersion);
            }
        });
    }

    private void show(final CheckedVersion checkedVersion) {
        DialogInterfaceSafeOnClickListener onclickListener = new DialogInterfaceSafeOnClickListener() {
            @Override
            public void onClickUnsafe(DialogInterface dialog, int paramInt) {
                // Dismissed before the buttons are told apart, so any other button value also
                // closes the dialog.
                dialog.dismiss();
                if (paramInt == DialogInterface.BUTTON_POSITIVE) {
                    confirmUpdate(checkedVersion);
                    dialog.dismiss();
                } else if (paramInt == DialogInterface.BUTTON_NEGATIVE) {
                    cancelUpdate(checkedVersion);
                    dialog.dismiss();
                }
            }
        };
        CustomDialog.Builder builder = new CustomDialog.Builder(this);

        builder.setNegativeButton(getString(R.string.noupdate), onclickListener);
        builder.setPositiveButton(getString(R.string.download_now), onclickListener);
        // The title is the server's introduction text when it is non-empty, and a fixed
        // notification string otherwise.
        if (StrUtils.notEmpty(checkedVersion.introduction)) {
            builder.setTitle(checkedVersion.introduction);
        } else {
            builder.setTitle(R.string.app_update_notification);
        }
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    private void confirmUpdate(CheckedVersion checkedVersion) {
        // The download starts for every needUpdate value; only the later steps depend on the code.
        download(checkedVersion);

        Integer needUpdate = checkedVersion.needUpdate;
        // needUpdate cannot be null here because the dialog is shown only for non-null codes. Code
        // 2 clears the update-cancelled option, code 4 closes this screen, and any other code only
        // downloads.
        if (needUpdate == 2) {
            StatePreferenceUtils.setOptionUpdateCancelled(false);
        } else if (needUpdate == 4) {
            finish();
        }
    }

    private void cancelUpdate(CheckedVersion checkedVersion) {

    }

    private void download(CheckedVersion checkedVersion) {
        Resource resource = new Resource();
        resource.downloadUrl = checkedVersion.downloadUrl;
        // The package name and display name are this app's own; only the URL and the version code
        // come from the server.
        resource.packageName = SharedApplication.getDoyouPackageName();
        resource.name = SharedApplication.getDoyouOfficialName();
        resource.versionCode = checkedVersion.versionCode;
        // Uses the application context rather than this activity, which confirmUpdate may finish
        // straight afterwards.
        ResourceDownloader.getInstance().download(getApplicationContext(), resource);
    }
}
