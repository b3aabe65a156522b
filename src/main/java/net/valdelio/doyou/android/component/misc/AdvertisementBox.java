/*
 * Shows one advertisement image with a close button, or hides itself when there is nothing to
 * show. initAdvertisement picks an advertisement for a channel, loads its cached image scaled to
 * the screen width, and calls showAd; it falls back to closeAd when any step yields nothing.
 * Clicks on either image reach onClick, which forwards to onClickUnsafe. The close image hides the
 * box, and the ad image opens the advertisement's link in a web view activity. The advertisement
 * field links loading to click handling.
 */
package net.valdelio.doyou.android.component.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.valdelio.doyou.android.component.utility.AdvertisementLoader;
import net.valdelio.doyou.android.component.utility.service.FileService;
import net.valdelio.doyou.android.data.auto.Advertisement;
import net.valdelio.doyou.android.data.auto.WebviewActivityParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.ActivityTransponder;
import net.valdelio.doyou.android.utility.DeviceUtils;
import net.valdelio.doyou.android.utility.ImageUtils;
import net.valdelio.doyou.android.utility.SystemUtil;
import net.valdelio.doyou.android.utility.ViewUtils;

public class AdvertisementBox extends LinearLayout implements View.OnClickListener{
    private ImageView imageClose;
    private ImageView imageAd;
    private Advertisement advertisement;

    public AdvertisementBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdvertisementBox(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        //初始化layout
        RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.advertisement_layout, null);

        imageAd = (ImageView)layout.findViewById(R.id.image_ads);
        imageClose = (ImageView)layout.findViewById(R.id.image_close_ads);
        imageClose.setOnClickListener(this);
        imageAd.setOnClickListener(this);

        addView(layout, params);
    }

    public void closeAd(){
        ViewUtils.hideView(imageAd);
        ViewUtils.hideView(imageClose);
        // GONE rather than invisible, so the box also gives up its layout space.
        setVisibility(View.GONE);	//隐藏这个box
    }

    public void showAd(Drawable drawable){
        imageAd.setImageDrawable(drawable);
        ViewUtils.showView(imageAd);
        ViewUtils.showView(imageClose);
        setVisibility(View.VISIBLE);
    }

    private void onAdvertisementClick(){
        // Clicks do nothing until initAdvertisement has found an advertisement with a link, and
        // also do nothing when no activity transponder is available.
        if(advertisement != null && advertisement.link != null){
            ActivityTransponder activityTransponder = SharedApplication.getInstance().getActivityTransponder();
            if(activityTransponder != null){
                WebviewActivityParameter activityParameter = new WebviewActivityParameter();
                // The stored link is passed through FileService.getFileRequestURL before it is
                // used as the page URL.
                activityParameter.url = FileService.getFileRequestURL(advertisement.link);
                activityTransponder.startActivity(getContext(),
                        activityParameter, ActivityType.Webview);
            }
        }
    }

    /**
     * Dispatches on view id; a view with any other id is ignored.
     */
    public void onClickUnsafe(View v) {
        int viewId = v.getId();
        if(viewId == R.id.image_close_ads){
            closeAd();
        }else if(viewId == R.id.image_ads){
            onAdvertisementClick();
        }
    }

    @Override
    @Deprecated
    public final void onClick(View v) {
        // Any Throwable raised by click handling goes to SystemUtil.handleException instead of
        // propagating out of the click callback.
        try{
            onClickUnsafe(v);
        }catch(Throwable th){
            SystemUtil.handleException(this, th);
        }
    }

    public void initAdvertisement(Integer channel) {
        // Stays null for a null channel or for any channel other than 2, 3 or 4, and that null is
        // passed to the loader as is.
        Integer positionType = null;
       
        //频道对应广告位置类型
        if(channel !=null){
			// Each mapped channel gives the position type one lower: channel 3, for example, gives
			// position type 2.
			if (channel == 2) {
				positionType = 1;
			} 
			else if (channel == 3 ){
				positionType = 2;
			}
			else if (channel == 4){
				positionType = 3;
			}
       }
        
        AdvertisementLoader advertisementLoader = new AdvertisementLoader(getContext());
        // Kept in the field even when its image later fails to load, although the box is then
        // closed.
        advertisement = advertisementLoader.getShownAdvertisement(positionType);
        if(advertisement != null){
            String path = advertisementLoader.getCacheImagePath(advertisement.imageUrl);
            if(path != null){
                // size[0] is used as the width bound, so the image is scaled to fit the screen
                // width.
                int[] size = DeviceUtils.getScreenSize((WindowManager)SharedApplication.getInstance().getSystemService(Context.WINDOW_SERVICE));
                Drawable drawable = ImageUtils.loadConstrainWidthDrawableFromFile(getContext(), path, size[0], true);
                if(drawable != null){
                    showAd(drawable);
                    return;
                }
            }
        }
        //广告不存在，直接关闭广告条
        closeAd();
    }

}
