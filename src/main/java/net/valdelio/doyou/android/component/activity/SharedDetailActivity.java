package net.valdelio.doyou.android.component.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.valdelio.doyou.android.component.safe.SafeActivity;
import net.valdelio.doyou.android.component.safe.SafeOnClickListener;
import net.valdelio.doyou.android.component.utility.CacheManager;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.component.utility.MessageNotification;
import net.valdelio.doyou.android.component.view.FilterMenu;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.ActivityTransponder;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;

/**
 * Same registration, lookup, avatar and tips behaviour as BaseActivity, built directly on
 * SafeActivity. Adds a header bar with left, middle and right images, an optional filter menu and
 * a login progress dialog.
 */
public class SharedDetailActivity extends SafeActivity {
    protected final static int REQUEST_COUNT = 20;
    protected static final int USER_LOGIN_REQUEST_CODE = 121544;
    /**
     * Dialog id handled in onCreateDialog.
     */
    protected static final int DIALOG_ID_LOGIN = 1;

    private SharedApplication sharedApplication;
    private ActivityTransponder activityTransponder;
    private Handler handler;
    private Drawable defaultMiddleAvatar;
    private Drawable defaultSmallAvatar;

    @Override
    public void onCreateUnsafe(Bundle savedInstanceState) {
        super.onCreateUnsafe(savedInstanceState);
        // Paired with removeActivity in onDestroyUnsafe, so every activity added here is also
        // removed.
        getSharedApplication().addActivity(this);
        // Creates the Handler on the UI thread so it binds to the main looper, not to whichever
        // thread first calls getHandler.
        getHandler();
        overridePendingTransition(0, 0);
    }

    public SharedApplication getSharedApplication() {
        if(sharedApplication == null) {
            sharedApplication = (SharedApplication)getApplicationContext();
        }
        return sharedApplication;
    }

    public ActivityTransponder getActivityTransponder() {
        if(activityTransponder == null) {
            activityTransponder = getSharedApplication().getActivityTransponder();
        }
        return activityTransponder;
    }

    // header user
    private TextView textTitle;
    private LinearLayout layoutTitle;
    private ImageView imageLeft;
    private ImageView imageRight;
    private ImageView imageMiddle;
    private View arrowImage;
    private FilterMenu filterMenu;
    private View middleLine;
    private View rightLine;

    /**
     * Every setContentView overload runs initView, so the header fields always refer to the
     * current layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initView();
    }

    /**
     * A field stays null when the layout lacks that id, which is why the header setters check for
     * null.
     */
    private void initView(){
        textTitle = (TextView)findViewById(R.id.text_title);
        imageLeft = (ImageView)findViewById(R.id.image_left);
        imageRight = (ImageView)findViewById(R.id.image_right);
        imageMiddle = (ImageView)findViewById(R.id.image_middle);
        arrowImage = (ImageView)findViewById(R.id.image_arrow);
        layoutTitle = (LinearLayout)findViewById(R.id.layout_title);
        middleLine = findViewById(R.id.image_middle_line);
        rightLine = findViewById(R.id.image_right_line);
    }

    public void hideTopBanner(){
        View topBanner = findViewById(R.id.top_banner);
        ViewUtils.hideView(topBanner);
    }

    public void initTopBanner(int titleId){
        initTopBanner(getString(titleId));
    }

    /**
     * The left image becomes a back button that finishes the activity. Without a left image only
     * the title is set.
     */
    public void initTopBanner(String title){
        setHeaderTitle(title);
        if(imageLeft != null){
            imageLeft.setImageDrawable(getResources().getDrawable(R.drawable.topmenu_back));
            imageLeft.setOnClickListener(new SafeOnClickListener() {
                @Override
                public void onClickUnsafe(View v) {
                    finish();
                }
            });
        }
    }


    /**
     * Same as initTopBanner; the filter menu itself is attached only when getFilterMenu is called.
     */
    public void initFilterMenuBanner(int titleId){
        initTopBanner(titleId);
    }

    public void initFilterMenuBanner(String title){
        initTopBanner(title);
    }

    public void setHeaderTitle(int resId){
        if(textTitle != null){
            textTitle.setText(getString(resId));
        }
    }


    public void setHeaderTitle(String title){
        if(textTitle != null){
            textTitle.setText(StrUtils.valueOf(title));
        }
    }

    /**
     * Builds the menu once and only when a title view exists, otherwise returns null. Creating it
     * shows the arrow and makes the title layout the view that opens the menu.
     */
    public FilterMenu getFilterMenu() {
        FilterMenu result = null;
        if(filterMenu != null) {
            result = filterMenu;
        } else if(textTitle != null) {
            filterMenu = new FilterMenu(getApplicationContext());
            arrowImage.setVisibility(View.VISIBLE);
            filterMenu.setClickableView(layoutTitle);
            result = filterMenu;
        }
        return result;
    }

    public TextView getTextTitle() {
        return textTitle;
    }

    public ImageView getImageLeft() {
        return imageLeft;
    }

    public ImageView getImageRight() {
        return imageRight;
    }


    /**
     * The image and its divider line are hidden together, and showImageRight shows both again.
     */
    public void hideImageRight(){
        hideView(imageRight);
        hideView(rightLine);
    }

    public ImageView getImageMiddle() {
        return imageMiddle;
    }

    /**
     * Hides the divider together with the middle image.
     */
    public void hideImageMiddle(){
        hideView(imageMiddle);
        hideView(middleLine);
    }

    public void showImageRight(){
        showView(imageRight);
        showView(rightLine);
    }

    public void setLeftImageDrawable(int id){
        if(imageLeft != null){
            imageLeft.setImageResource(id);
        }
    }
    public void setRightImageDrawable(int id){
        if(imageRight != null){
            imageRight.setImageResource(id);
        }

    }
    public void setMiddleImageDrawable(int id){
        if(imageMiddle != null){
            imageMiddle.setImageResource(id);
        }
    }

    protected void hideView(View view){
        ViewUtils.hideView(view);
    }

    protected void setViewInvisible(View view){
        ViewUtils.setViewInvisible(view);
    }

    protected void showView(View view){
        ViewUtils.showView(view);
    }

    protected void setImageLevel(ImageView imageView, Integer level){
        ViewUtils.setImageLevel(imageView, level);
    }

    protected void setText(TextView textView, String str){
        ViewUtils.setText(textView, str);
    }

    protected void setDrawable(ImageView imageView, Drawable drawable){
        ViewUtils.setDrawable(imageView, drawable);
    }

    protected void loadUserMiddleAvatar(LazyImageLoader imageLoader, ImageView avatarImage, String url, Integer userAuth, View layoutAvatar, boolean synDownload) {
        CommonUtils.loadUserAvatar(getApplicationContext(), userAuth, null, imageLoader, avatarImage, url, layoutAvatar, getDefaultMiddleAvatar(), synDownload, false);
    }


    protected void loadUserSmallAvatar(LazyImageLoader imageLoader, ImageView avatarImage, String url, Integer userAuth, View layoutAvatar, boolean synDownload) {
        CommonUtils.loadUserAvatar(getApplicationContext(), userAuth, null, imageLoader, avatarImage, url, layoutAvatar, getDefaultSmallAvatar(), synDownload, false);
    }

    protected Drawable getDefaultMiddleAvatar() {
        if(defaultMiddleAvatar == null) {
            defaultMiddleAvatar = getResources().getDrawable(R.drawable.default_avatar_72_bg);
        }
        return defaultMiddleAvatar;
    }

    protected Drawable getDefaultSmallAvatar() {
        if(defaultSmallAvatar == null) {
            defaultSmallAvatar = getResources().getDrawable(R.drawable.default_avatar_48);
        }
        return defaultSmallAvatar;
    }

    protected boolean checkUserLogin(int requestCode){
        return CommonUtils.checkUserLogin(getActivityTransponder(), this, requestCode);
    }

    public Handler getHandler() {
        if(handler == null){
            handler = new Handler();
        }
        return handler;
    }

    protected boolean isUserLoggedIn() {
        LocalUser localUser = SharedApplication.getInstance().getLocalUser();
        if(localUser != null && localUser.id != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroyUnsafe() {
        super.onDestroyUnsafe();
        CacheManager.clearCaches();
        getSharedApplication().removeActivity(this);
    }


    public void notifyUserChanged(boolean saveLocal, String action){
        CommonUtils.notifyUserChanged(SharedDetailActivity.this, saveLocal, action);
    }

    // utility
    private View contentTipsView;
    /**
     * Protected here, so subclasses can read the tips text view directly.
     */
    protected TextView contentTipsText;
    private ImageView contentTipsImage;
    protected void showContentTips(int imageId, int textId){
        showContentTips(imageId, getString(textId));
    }
    protected void showContentTips(int imageId, String tipText){
        initContentTipsView();
        if(contentTipsView != null){
            contentTipsView.setVisibility(View.VISIBLE);
        }
        if(contentTipsText != null){
            contentTipsText.setText(tipText);
        }
        if(contentTipsImage != null){
            contentTipsImage.setImageResource(imageId);
        }
    }

    protected void hideContentTips(){
        initContentTipsView();
        if(contentTipsView != null){
            contentTipsView.setVisibility(View.GONE);
        }
    }

    protected void setContentTipsImageClickListener(View.OnClickListener listener){
        initContentTipsView();
        if(contentTipsImage != null){
            contentTipsImage.setOnClickListener(listener);
        }
    }
    protected void setContentTipsTextClickListener(View.OnClickListener listener){
        initContentTipsView();
        if(contentTipsText != null){
            contentTipsText.setOnClickListener(listener);
        }
    }
    /**
     * Each view is looked up only while its field is still null. Without the tips ids in the
     * layout, every tips method does nothing.
     */
    private void initContentTipsView(){
        if(contentTipsView == null){
            contentTipsView = findViewById(R.id.layout_tips);
        }
        if(contentTipsText == null){
            contentTipsText = (TextView)findViewById(R.id.text_tips);
        }
        if(contentTipsImage == null){
            contentTipsImage = (ImageView)findViewById(R.id.image_tips);
        }
    }

    /**
     * The login dialog spins indefinitely and can be dismissed with back. Other ids are left to
     * the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_ID_LOGIN:
                ProgressDialog progressDialog = new ProgressDialog(this);
                String message = getString(R.string.login_waiting);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Cancels the message notification. When this is the only activity left, the left image opens
     * LoadingMenu before finishing, so leaving does not close the app. This replaces the finish
     * listener set by initTopBanner and must run after it.
     */
    protected void bindNotificationViewBackListener(){
        MessageNotification.cancel();
        if(SharedApplication.getInstance().onlyOneActivity()){
            getImageLeft().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(SharedDetailActivity.this, getActivityTransponder().getActivityClass(ActivityType.LoadingMenu));
                    startActivity(intent);
                    finish();
                }
            });
        }
    }


}
