/*
 * Shows a list of image URLs as a full-screen, swipeable pager inside a dialog. Every constructor
 * ends in initDialog, which builds a black ViewPager backed by ImagePagerAdapter and opens it at
 * initPosition. The adapter inflates one page per URL and hands that page's image view and
 * progress spinner to loadImage. Only the constructor that takes the URL array gives the pager any
 * pages; the other three leave imageUrls null, so the adapter reports zero items.
 */
package net.valdelio.doyou.android.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.ViewUtils;

public class ImageViewer extends Dialog{
    private String[] imageUrls;
    private int initPosition;

    public ImageViewer(Context context) {
        super(context, R.style.translucent);
        initDialog(context);
    }

    public ImageViewer(Context context, int theme) {
        super(context, theme);
        initDialog(context);
    }

    public ImageViewer(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog(context);
    }

    public ImageViewer(Context context, String[] imageUrls, int initPosition){
        super(context, R.style.translucent);
        // Both fields must be set before initDialog runs, because it reads them to build the
        // adapter and to choose the starting page.
        this.imageUrls = imageUrls;
        this.initPosition = initPosition;
        initDialog(context);
    }

    private void initDialog(Context context){
        ViewPager viewPager = new ViewPager(context);
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewPager.LayoutParams.FILL_PARENT;
        params.height = ViewPager.LayoutParams.FILL_PARENT;
        viewPager.setLayoutParams(params);
        // 0xff000000 is opaque black, so the pages sit on a solid black background.
        viewPager.setBackgroundColor(0xff000000);
        viewPager.setAdapter(new ImagePagerAdapter(getLayoutInflater(), imageUrls));
        viewPager.setCurrentItem(initPosition);
        setContentView(viewPager);
    }

    class ImagePagerAdapter extends PagerAdapter{
        private LayoutInflater inflater;
        private String[] imageUrls;

        public ImagePagerAdapter(LayoutInflater inflater, String[] imageUrls){
            this.inflater = inflater;
            this.imageUrls = imageUrls;
        }
        @Override
        public int getCount() {
            // A null array, as left by the three constructors without URLs, gives an empty pager
            // instead of a NullPointerException.
            return imageUrls == null ? 0 : imageUrls.length;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated layout itself as the page key, so a view
            // matches its key only when it is that same object.
            return view.equals(object);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false so that the layout can be added to the pager
            // explicitly below; position indexes imageUrls directly and stays within 0 to
            // getCount() minus one.
            View imageLayout = inflater.inflate(R.layout.image_viewer_item, container, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.progress_bar);
            loadImage(imageView, progressBar, imageUrls[position]);
            ((ViewPager) container).addView(imageLayout, 0);
            return imageLayout;
        }

        /**
         * When the loader returns a drawable at once, it is shown straight away. When it returns
         * null, the spinner stays up until the listener reports success or failure. On failure,
         * the spinner is hidden and the image view is shown without a new drawable being set.
         */
        private void loadImage(final ImageView imageView, final ProgressBar progressBar, final String imageUrl){
            // A new loader is created for each page.
            LazyImageLoader imageLoader = new LazyImageLoader();
            Drawable drawable= imageLoader.loadSnapshotWithURL(imageUrl, null, new LazyImageLoader.ImageLoadListener() {
                @Override
                public void onSuccess(Drawable drawable, Long tagIdentifier) {
                    imageView.setImageDrawable(drawable);
                    ViewUtils.hideView(progressBar);
                    ViewUtils.showView(imageView);
                }
                @Override
                public void onFailed(String message) {
                    ViewUtils.hideView(progressBar);
                    ViewUtils.showView(imageView);
                }
            });
            if(drawable == null){
                ViewUtils.showView(progressBar);
                ViewUtils.hideView(imageView);
            }else{
                imageView.setImageDrawable(drawable);
                ViewUtils.showView(imageView);
                ViewUtils.hideView(progressBar);
            }
        }
    }

}
