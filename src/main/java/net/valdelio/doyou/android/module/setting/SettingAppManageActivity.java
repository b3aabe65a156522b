/*
 * Shows installed apps in two checkable lists, one filled from
 * AppUtils.getInstalledAppResourceInDeviceList and one from getInstalledAppResourceInSDList, and
 * acts on the package names the user checks. Each onResume rebuilds the views and adapters and
 * calls initData, which clears the selection and loads both lists on a worker thread that hands
 * them to handler as messages 0 and 1. Tapping a row flips its checkbox, and setAppData adds or
 * removes the package in allAppList. The move button passes the selection to
 * AppUtils.openAppDetail and the uninstall button to AppUtils.UninstallApk, asking for
 * confirmation only when more than one package is checked.
 */
package net.valdelio.doyou.android.module.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.button.CustomImageButton;
import net.valdelio.doyou.android.component.dialog.CustomDialog;
import net.valdelio.doyou.android.component.safe.DialogInterfaceSafeOnClickListener;
import net.valdelio.doyou.android.component.view.ScrollViewListView;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.setting.assist.AppManagerListAdapater;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.AppUtils;
import net.valdelio.doyou.android.utility.SystemUtil;
import net.valdelio.doyou.android.utility.safe.SafeThread;

public class SettingAppManageActivity extends SettingBaseActivity implements View.OnClickListener {
    private ScrollViewListView listViewAppInPhone;
    private ScrollViewListView listViewAppInSdcard;
    private AppManagerListAdapater listAppInPhoneAdapter;
    private AppManagerListAdapater listAppInSDcardAdapter;

    private CustomImageButton buttonMove;
    private CustomImageButton buttonUnistall;
    /**
     * Package names of the checked rows, in the order they were checked and without duplicates;
     * initData clears it, so it is empty after every resume.
     */
    private List<String> allAppList = new ArrayList<String>();

    @Override
    public void onCreateUnsafe(Bundle savedInstanceState) {
        super.onCreateUnsafe(savedInstanceState);

        setContentView(R.layout.activity_setting_appmanage);

        // Views and data are not set up here; onResume does both, so they are rebuilt each time
        // the screen comes back.
        this.initTopBanner(R.string.app_manage);
    }

    @Override
    protected void onResume() {
        super.onResume();

        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();

        listViewAppInPhone = (ScrollViewListView) this.findViewById(R.id.list_app_inphone);
        listViewAppInSdcard = (ScrollViewListView) this.findViewById(R.id.list_app_insdcard);

        // Fresh adapters are made on every resume, so checkbox state from before is dropped
        // together with the cleared allAppList.
        listAppInPhoneAdapter = new AppManagerListAdapater(this);
        listAppInSDcardAdapter = new AppManagerListAdapater(this);

        listViewAppInPhone.setAdapter(listAppInPhoneAdapter);
        listViewAppInSdcard.setAdapter(listAppInSDcardAdapter);

        buttonMove = (CustomImageButton) this.findViewById(R.id.textview_move_to_sdcard);
        buttonMove.setOnClickListener(this);
        buttonUnistall = (CustomImageButton) this.findViewById(R.id.textview_uninstall);
        buttonUnistall.setOnClickListener(this);

        // The whole row is the click target: the listener flips the row's checkbox itself and then
        // updates allAppList from its new state. The SD-card list below uses the same steps.
        listViewAppInPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox_appmanager);
                cb.setChecked(!cb.isChecked());

                Resource appChoosedInfo = (Resource) parent.getItemAtPosition(position);
                setAppData(cb, appChoosedInfo);
            }
        });

        listViewAppInSdcard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox_appmanager);
                cb.setChecked(!cb.isChecked());

                Resource appChoosedInfo = (Resource) parent.getItemAtPosition(position);
                setAppData(cb, appChoosedInfo);
            }
        });
    }

    /**
     * Runs on the main thread because the activity is created there. Message 0 fills the device
     * list and message 1 the SD-card list; a null list leaves that adapter as it was.
     */
    private Handler handler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if( msg != null) {
                switch(msg.what) {
                    case 0:
                        List<Resource> listAppInPhone = (List<Resource>) msg.obj;
                        if(listAppInPhone != null)
                            listAppInPhoneAdapter.setAppList(listAppInPhone);
                        break;
                    case 1:
                        List<Resource> listAppInSDcard = (List<Resource>) msg.obj;
                        if(listAppInSDcard != null)
                            listAppInSDcardAdapter.setAppList(listAppInSDcard);
                        break;
                }
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Empties the selection, then loads both lists off the UI thread. The device list is sent as
     * soon as it is ready, so it can appear before the SD-card query finishes.
     */
    private void initData() {
        if(allAppList != null)
            allAppList.clear();
        if(allAppList != null)
            allAppList.clear();

        new SafeThread() {
            @Override
            public void runUnsafe() {
                // This thread ends after both messages are sent.
                Looper.prepare();

                List<Resource> listAppInPhone = AppUtils.getInstalledAppResourceInDeviceList(SettingAppManageActivity.this, true);
                Message msg0 = new Message();
                msg0.what = 0;
                msg0.obj = listAppInPhone;
                handler.sendMessage(msg0);

                List<Resource> listAppInSDcard = AppUtils.getInstalledAppResourceInSDList(SettingAppManageActivity.this, true);
                Message msg1 = new Message();
                msg1.what = 1;
                msg1.obj = listAppInSDcard;
                handler.sendMessage(msg1);
            }
        }.start();
    }

    /**
     * Keeps allAppList in step with a row's checkbox: checked adds the package if absent,
     * unchecked removes it, and a null Resource changes nothing. Example: check A, check B,
     * uncheck A leaves [B]; unchecking a package not in the list removes nothing.
     */
    private void setAppData(CheckBox cb, Resource appChoosedInfo) {
        if(appChoosedInfo != null) {
            String packageName = appChoosedInfo.packageName;
            if(cb.isChecked()) {
                if (!allAppList.contains(packageName))
                    allAppList.add(packageName);
            }
            else {
                try {
                    allAppList.remove(packageName);
                } catch (Exception e) {
                    SystemUtil.handleException(e);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference to the instances stored in initView, not by id.
        if(v == buttonMove) {
            showAppInfoDialog();
        }
        else if(v == buttonUnistall) {
            showUninstallDialog();
        }
    }

    /**
     * With nothing checked it shows a toast. With exactly one package it calls UninstallApk at
     * once without a dialog; with two or more it shows a confirm dialog and, on confirm, calls
     * UninstallApk for each package in check order. Example: three checked packages lead to one
     * dialog and three calls.
     */
    private void showUninstallDialog() {
        if (allAppList != null && allAppList.size() != 0) {
            if(allAppList.size() == 1)
                AppUtils.UninstallApk(SettingAppManageActivity.this, allAppList.get(0));
            else {
                DialogInterfaceSafeOnClickListener l = new DialogInterfaceSafeOnClickListener() {
                    @Override
                    public void onClickUnsafe(DialogInterface dialog, int which) {
                        // The dialog is closed before the chosen action runs.
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // yes
                            for (int i = 0; i < allAppList.size(); i++) {
                                // allAppList is read when the user confirms, so the calls use the
                                // selection as it stands at that moment.
                                AppUtils.UninstallApk(SettingAppManageActivity.this, allAppList.get(i));
                            }
                            dialog.dismiss();
                        }
                        else if (which == DialogInterface.BUTTON_NEGATIVE){
                            // no
                            dialog.dismiss();
                        }
                    }
                };
                CustomDialog.Builder mCustomeBuilder = new CustomDialog.Builder(this);
                mCustomeBuilder.setTitle(R.string.app_manager_dialog_uninstall);
                mCustomeBuilder.setMessage(R.string.app_manager_dialog_uninstall_message);
                mCustomeBuilder.setNegativeButton(getString(R.string.cancel), l);
                mCustomeBuilder.setPositiveButton(getString(R.string.confirm), l);
                CustomDialog build = mCustomeBuilder.create();
                build.show();
            }
        }
        else
            SharedApplication.makeShortToast(R.string.app_manager_not_select_resource);
    }

    /**
     * Follows the same steps as showUninstallDialog, using the move title and message and calling
     * AppUtils.openAppDetail: one package is handled without a dialog, two or more after
     * confirmation, and none gives a toast.
     */
    private void showAppInfoDialog() {
        if (allAppList != null && allAppList.size() != 0) {
            if(allAppList.size() == 1)
                AppUtils.openAppDetail(SettingAppManageActivity.this, allAppList.get(0));
            else {
                DialogInterfaceSafeOnClickListener l = new DialogInterfaceSafeOnClickListener() {
                    @Override
                    public void onClickUnsafe(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // yes
                            for (int i = 0; i < allAppList.size(); i++) {
                                AppUtils.openAppDetail(SettingAppManageActivity.this, allAppList.get(i));
                            }
                            dialog.dismiss();
                        }
                        else if (which == DialogInterface.BUTTON_NEGATIVE){
                            // no
                            dialog.dismiss();
                        }
                    }
                };
                CustomDialog.Builder mCustomeBuilder = new CustomDialog.Builder(this);
                mCustomeBuilder.setTitle(R.string.app_manager_dialog_move);
                mCustomeBuilder.setMessage(R.string.app_manager_dialog_move_message);
                mCustomeBuilder.setNegativeButton(getString(R.string.cancel), l);
                mCustomeBuilder.setPositiveButton(getString(R.string.confirm), l);
                CustomDialog build = mCustomeBuilder.create();
                build.show();
            }
        }
        else
            SharedApplication.makeShortToast(R.string.app_manager_not_select_resource);
    }
}
