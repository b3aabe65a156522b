package net.valdelio.doyou.android.component.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.valdelio.doyou.android.component.adapter.ImagedListAdapter;
import net.valdelio.doyou.android.component.safe.SafeActivity;
import net.valdelio.doyou.android.component.utility.CacheManager;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.ActivityTransponder;
import net.valdelio.doyou.android.utility.ViewUtils;

/**
 * Base for screens: registers with the shared application on create, unregisters on destroy, and
 * offers lazy lookups, avatar loading and an empty-content tips area.
 */
public class BaseActivity extends SafeActivity
{
    protected final static int REQUEST_COUNT = 20;
    protected static final int USER_LOGIN_REQUEST_CODE = 121544;
    private SharedApplication sharedApplication;
    private ActivityTransponder activityTransponder;

    private Handler handler;

    private Drawable defaultMiddleAvatar;
    private Drawable defaultSmallAvatar;

    public SharedApplication getSharedApplication() {
        if(sharedApplication == null) {
            // The cast requires the application class to be SharedApplication; any other class
            // throws ClassCastException here.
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

    @Override
    protected void onCreateUnsafe(Bundle savedInstanceState) {
        super.onCreateUnsafe(savedInstanceState);
        // Paired with removeActivity in onDestroyUnsafe, so every activity added here is also
        // removed.
        getSharedApplication().addActivity(this);
        // Creates the Handler on the UI thread so it binds to the main looper; creating it lazily
        // from another thread would bind it there instead.
        getHandler();
        // Zero for both animation resources turns off the opening transition.
        overridePendingTransition(0, 0);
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

    /**
     * The middle and small variants differ only in the default drawable passed in.
     */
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
        // Counts as logged in only when a local user exists and has a non-null id.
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
        // Caches are cleared whenever any single activity is destroyed, not only the last one.
        CacheManager.clearCaches();
        getSharedApplication().removeActivity(this);
    }

    public void notifyUserChanged(boolean saveLocal, String action){
        CommonUtils.notifyUserChanged(BaseActivity.this, saveLocal, action);
    }

    // utility
    private View contentTipsView;
    private TextView contentTipsText;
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
     * layout, every tips method does nothing. Call only after setContentView.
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
     * An empty adapter shows the failure tips and hides the given views; any rows hide the tips
     * and show the views. The adapter must not be null. A null textListener keeps whatever text
     * listener was set before.
     */
    protected void loadFailedWithTips(ImagedListAdapter adapter, View.OnClickListener textListener, View... views){
        if(adapter.getCountUnsafe() == 0){
            showContentTips(R.drawable.tips_failed, R.string.tips_failed);
            if(textListener != null){
                setContentTipsTextClickListener(textListener);
            }

            ViewUtils.hideViews(views);
        }else{
            hideContentTips();

            ViewUtils.showViews(views);
        }
    }

}
