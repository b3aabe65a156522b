/*
 * Lets the user view and change download settings: two numbers typed into text fields and three
 * checkbox options, all kept through SettingPreferenceUtils, plus counts of active and finished
 * downloads. onCreateUnsafe finds the views and fills them from stored preferences, onResume
 * refreshes the two counts, and onPause saves the two numbers on a background thread. Checkbox
 * rows save their new state the moment they are tapped, while the numeric fields are saved only
 * when the screen is paused. The finished-download count is worked out on a worker thread and
 * handed back to the UI thread through handler.
 */
package net.valdelio.doyou.android.module.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.valdelio.doyou.android.component.utility.ResourceDownloader;
import net.valdelio.doyou.android.component.utility.SettingPreferenceUtils;
import net.valdelio.doyou.android.data.auto.LocalResource;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.AppUtils;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.ViewUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class SettingAppDownloadManageActivity extends SettingBaseActivity implements View.OnClickListener {
    private EditText downloadCountEditText;
    private EditText limitSizeEditText;
    private TextView downloadingEditText;
    private TextView downloadedEditText;

    private CheckBox downloadSoundNotifyCheckBox;
    private CheckBox downloadInstallNotifyCheckBox;
    private CheckBox downloadDeleteFileCheckBox;

    /**
     * Package names known to the shared application, keyed by packageName. It is reloaded in
     * onResume and read by the worker thread in setDownloadedCount to leave out APKs whose package
     * is already present.
     */
    private HashMap<String, LocalResource> resourceMap;

    @Override
    public void onCreateUnsafe(Bundle savedInstanceState) {
        super.onCreateUnsafe(savedInstanceState);
        setContentView(R.layout.activity_setting_appdownmanager);

        this.initTopBanner(R.string.download_manage);
        // initView must run before initData, because initData writes into the fields that initView
        // looks up.
        this.initView();

        this.initData();
    }

    @Override
    public void initView() {
        super.initView();

        downloadCountEditText = (EditText)this.findViewById(R.id.text_download_count);
        limitSizeEditText = (EditText)this.findViewById(R.id.text_limit_size);
        downloadingEditText = (TextView)this.findViewById(R.id.text_downloading);
        downloadedEditText = (TextView)this.findViewById(R.id.text_finished_download);

        downloadSoundNotifyCheckBox = (CheckBox)this.findViewById(R.id.check_downloaded_sound_notify);
        downloadInstallNotifyCheckBox = (CheckBox)this.findViewById(R.id.check_downloaded_install_notify);
        downloadDeleteFileCheckBox = (CheckBox)this.findViewById(R.id.check_installed_delete_file);

        ViewUtils.bindClickListenerOnViews(this,
                this,
                R.id.tbrow_max_download_count,
                R.id.tbrow_size_limit_nowifit,
                R.id.tbrow_now_downloading,
                R.id.tbrow_finished_download,
                R.id.tbrow_downloaded_sound_notify,
                R.id.tbrow_downloaded_install_notify,
                R.id.tbrow_installed_delete_file);

        downloadCountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The cursor stays hidden until the row is tapped; onClick then makes it visible and moves
        // it to the end.
        downloadCountEditText.setCursorVisible(false);
        limitSizeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void initData() {
        downloadCountEditText.setText(String.valueOf(SettingPreferenceUtils.getDownloadCount()));
        limitSizeEditText.setText(String.valueOf(SettingPreferenceUtils.getLimitSize()) + "M");
        downloadSoundNotifyCheckBox.setChecked(SettingPreferenceUtils.getDownLoadSound());
        downloadInstallNotifyCheckBox.setChecked(SettingPreferenceUtils.getDownLoadInstall());
        downloadDeleteFileCheckBox.setChecked(SettingPreferenceUtils.getDownLoadDelete());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The map is fetched again on each resume and must be set before setDownloadedCount starts
        // its worker thread, which reads it.
        this.resourceMap = SharedApplication.getInstance().getLocalMap();

        setDownloadedCount();

        ResourceDownloader resourceDownloader = ResourceDownloader.getInstance();
        // The downloading count is the number of entries in the downloader's downloading map at
        // the moment of resume; it is not updated while the screen stays open.
        downloadingEditText.setText(String.valueOf(resourceDownloader.getMapDownloading().size()));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving runs on its own thread so onPause does not wait for the preference writes; the
        // thread reads the field text after onPause has returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeSettingData();
            }
        }).start();
    }

    /**
     * Each number is stored only when it parsed (not -1) and differs from the stored value.
     * Example: field "3" with stored 2 calls setDownLoadCount(3); field "2" with stored 2 writes
     * nothing; an empty field writes nothing.
     */
    private void writeSettingData() {
        int downCount = getNumber(downloadCountEditText.getText().toString().trim());
        if (downCount != -1 && SettingPreferenceUtils.getDownloadCount() != downCount)
            SettingPreferenceUtils.setDownLoadCount(downCount);

        int limit = getNumber(limitSizeEditText.getText().toString().trim());
        if (limit != -1 && SettingPreferenceUtils.getLimitSize() != limit)
            SettingPreferenceUtils.setLimitSize(limit);
    }

    /**
     * Returns the parsed integer, or -1 when the text is empty or not a valid int, logging either
     * case. Example: "12" gives 12, "" gives -1, and "99999999999" overflows int, throws
     * NumberFormatException and also gives -1; callers treat -1 as no input.
     */
    private int getNumber(String value) {
        int number = -1;
        if (value.length() != 0)
            try{ number = Integer.valueOf(value); }
            catch (NumberFormatException e){ L.e("user not input numbers"); }
        else
            L.e("user not input");

        return number;
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there; message 0 carries
     * the finished-download count in arg1 from the worker in setDownloadedCount.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    int number = msg.arg1;
                    downloadedEditText.setText(String.valueOf(number));
                    break;
            }
        };
    };

    /**
     * Counts readable files in the download folder whose name contains "apk", that AppUtils turns
     * into a non-null Resource, and whose package is not in resourceMap. A null listFiles result
     * (folder missing, not a directory, or unreadable) shows 0 at once on the calling thread; an
     * empty folder still starts the worker, which posts 0.
     */
    public void setDownloadedCount() {
        File folder = new File(SharedApplication.getInstance().getDownloadPath());
        final File[] files = folder.listFiles();
        if (files == null) {
            L.e("no file in folder");
            downloadedEditText.setText("0");
        }
        else {
            new Thread(new SafeRunnable() {
                @Override
                public void runUnsafe() {
                    // Looper.prepare gives this thread a looper for calls that need one. The
                    // thread ends after it posts the count.
                    Looper.prepare();

                    List<Resource> apkResources = new ArrayList<Resource>();
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (!file.canRead()) {
                            L.e("file can't read");
                            continue;
                        }

                        // The test is a substring match, so a name such as "x.apk.tmp" passes too;
                        // any file for which getAppResourceFromApk returns null is dropped by the
                        // check below.
                        if (file.isFile() && file.getName().contains("apk")) {
                            Resource resource = AppUtils.getAppResourceFromApk(SettingAppDownloadManageActivity.this, file, true);
                            // Example: three APK files, one of whose package is already in
                            // resourceMap, give a count of 2.
                            if (resource != null && !resourceMap.containsKey(resource.packageName))
                                apkResources.add(resource);
                        }
                    }

                    //show data in UI:
                    Message msg0 = new Message();
                    msg0.what = 0;
                    msg0.arg1 = apkResources.size();
                    // The count goes through handler so the TextView is set on the main thread
                    // rather than on this worker.
                    handler.sendMessage(msg0);
                }
            }).start();
        }
    }

    @Override
    public void onClick(View view) {
        // Each row id maps to one action: the two number rows focus their field, the next two open
        // other screens through the activity transponder, and the last three flip their checkbox.
        int id = view.getId();
        if (id == R.id.tbrow_max_download_count) {
            showSoftInput(downloadCountEditText);
            downloadCountEditText.setCursorVisible(true);
            downloadCountEditText.setSelection(downloadCountEditText.length());
        }
        else if (id == R.id.tbrow_size_limit_nowifit) {
            showSoftInput(limitSizeEditText);
            limitSizeEditText.setSelection(limitSizeEditText.length());
        }
        else if (id == R.id.tbrow_now_downloading) {
            this.getActivityTransponder().startActivity(this, ActivityType.NowDownload);
        }
        else if (id == R.id.tbrow_finished_download) {
            this.getActivityTransponder().startActivity(this, ActivityType.FinishedDownloaded);
        }
        else if (id == R.id.tbrow_downloaded_sound_notify) {
            downloadSoundNotifyCheckBox.setChecked(!downloadSoundNotifyCheckBox.isChecked());
            downloadSoundNotifyCheckBox.setFocusable(true);
            downloadSoundNotifyCheckBox.setFocusableInTouchMode(true);
            // The new checkbox state is written to preferences right away; the other two checkbox
            // rows below do the same.
            SettingPreferenceUtils.setDownLoadSound(downloadSoundNotifyCheckBox.isChecked());
        }
        else if (id == R.id.tbrow_downloaded_install_notify) {
            downloadInstallNotifyCheckBox.setChecked(!downloadInstallNotifyCheckBox.isChecked());
            downloadInstallNotifyCheckBox.setFocusable(true);
            downloadInstallNotifyCheckBox.setFocusableInTouchMode(true);
            SettingPreferenceUtils.setDownLoadInstall(downloadInstallNotifyCheckBox.isChecked());
        }
        else if (id == R.id.tbrow_installed_delete_file) {
            downloadDeleteFileCheckBox.setChecked(!downloadDeleteFileCheckBox.isChecked());
            downloadDeleteFileCheckBox.setFocusable(true);
            downloadDeleteFileCheckBox.setFocusableInTouchMode(true);
            SettingPreferenceUtils.setDownLoadDelete(downloadDeleteFileCheckBox.isChecked());
        }
    }
}
