/*
 * Base list adapter that provides image loading and view helpers: two lazily created
 * LazyImageLoader instances, a cached default avatar, press animations on avatars and shortcuts to
 * ViewUtils. Avatar loading goes through CommonUtils.loadUserAvatar with the adapter's context and
 * convertView, so both must be set before rows are bound, either by the two-argument constructor
 * or by a subclass. destroy releases whichever loaders were created.
 */
package net.valdelio.doyou.android.component.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import net.valdelio.doyou.android.component.safe.SafeBaseAdapter;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.ActivityTransponder;
import net.valdelio.doyou.android.utility.ViewUtils;

/**
 * Adapter for list which need to load images.
 * 
 * @see SafeBaseAdapter
 */
public abstract class ImagedListAdapter extends SafeBaseAdapter implements View.OnTouchListener {

    private LazyImageLoader poolImageLoader;

    private LazyImageLoader imageLoader;

    private boolean isBusy = false;

    /**
     * Read only when the pool loader is first created, so changing it afterwards has no effect on
     * that loader.
     */
    private int imageLoaderPoolSize = 3;

    /**
     * Null after the no-argument constructor, and avatar loading, the default avatar, animations
     * and getActivityTransponder all dereference it.
     */
    protected Context context;

    protected View convertView;

    private Drawable defaultAvatar;

    @Override
    public long getItemIdUnsafe(int position) {
        return position;
    }

    public ImagedListAdapter() {
    }

    public ImagedListAdapter(Context context, View convertView) {
        this.context = context;
        this.convertView = convertView;
    }

    public void setConvertView(View convertView) {
        this.convertView = convertView;
    }

    /**
     * Created on first use with this adapter and the current pool size, then reused until destroy.
     */
    public LazyImageLoader getPoolImageLoader() {
        if (poolImageLoader == null) {
            poolImageLoader = new LazyImageLoader(this, imageLoaderPoolSize);
        }
        return poolImageLoader;
    }

    public LazyImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new LazyImageLoader();
        }
        return imageLoader;
    }

    public boolean isBusy() {
        return isBusy;
    }

    public void setBusy(boolean isBusy) {
        this.isBusy = isBusy;
    }

    public int getImageLoaderPoolSize() {
        return imageLoaderPoolSize;
    }

    public void setImageLoaderPoolSize(int imageLoaderPoolSize) {
        this.imageLoaderPoolSize = imageLoaderPoolSize;
    }

    protected void hideView(View view) {
        ViewUtils.hideView(view);
    }

    protected void setViewInvisible(View view) {
        ViewUtils.setViewInvisible(view);
    }

    protected void showView(View view) {
        ViewUtils.showView(view);
    }

    protected void setImageLevel(ImageView imageView, Integer level) {
        ViewUtils.setImageLevel(imageView, level);
    }

    protected void setText(TextView textView, String text) {
        ViewUtils.setText(textView, text);
    }

    protected void setDrawable(ImageView imageView, Drawable drawable) {
        ViewUtils.setDrawable(imageView, drawable);
    }

    /**
     * Loads an avatar image.
     * 
     * @param imageLoader the lazy image loader
     * @param avatarImage the ImageView to display the avatar
     * @param avatarUrl the URL of a network image
     * @param tagIdentifier a custom tag for the ImageView
     * @param authType the social authorization type
     */
    protected void loadUserAvatar(LazyImageLoader imageLoader, ImageView avatarImage,
            String avatarUrl, Long tagIdentifier, Integer authType) {
        // Only this variant attaches the shrink/grow touch animation; loadUserAvatarWithoutAnim
        // passes the same arguments without it.
        if (avatarImage != null) {
            avatarImage.setOnTouchListener(this);
        }
        CommonUtils.loadUserAvatar(context, authType, tagIdentifier, imageLoader, avatarImage,
                avatarUrl, convertView, getDefaultAvatar(), true, false);
    }

    protected void loadUserAvatarWithoutAnim(LazyImageLoader imageLoader, ImageView avatarImage,
            String avatarUrl, Long tagIdentifier, Integer authType) {
        CommonUtils.loadUserAvatar(context, authType, tagIdentifier, imageLoader, avatarImage,
                avatarUrl, convertView, getDefaultAvatar(), true, false);
    }

    protected void loadSocialUserAvatar(LazyImageLoader imageLoader, ImageView avatarImage,
            String avatarUrl, Long tagIdentifier, Integer authType) {
        // Differs from the other two loaders only in the final flag passed to CommonUtils.
        CommonUtils.loadUserAvatar(context, authType, tagIdentifier, imageLoader, avatarImage,
                avatarUrl, convertView, getDefaultAvatar(), true, true);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.shrink);
            anim.setFillAfter(true);
            view.startAnimation(anim);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.grow);
            anim.setFillAfter(true);
            view.startAnimation(anim);
        }
        // Returning false leaves the event unconsumed, so the view's click listener still fires.
        return false;
    }

    protected ActivityTransponder getActivityTransponder() {
        // The application object must be a SharedApplication, or this cast throws.
        SharedApplication application = (SharedApplication) context.getApplicationContext();
        return application.getActivityTransponder();
    }

    protected Drawable getDefaultAvatar() {
        if (defaultAvatar == null) {
            // Loaded once and reused for every row that falls back to the default avatar.
            defaultAvatar = context.getResources().getDrawable(R.drawable.default_avatar_48);
        }
        return defaultAvatar;
    }

    /**
     * Loaders that were never requested are still null and are skipped.
     */
    public void destroy() {
        if (imageLoader != null) {
            imageLoader.destroy();
        }
        if (poolImageLoader != null) {
            poolImageLoader.destroy();
        }
    }
}
