/*
 * ImagedListView subclass that drops scroll-position callbacks and passes only scroll-state
 * changes to its parent. It can also add an optional footer, a shadow inflated from the top_shadow
 * layout, which starts hidden and is toggled by showBottomShadow and hideBottomShadow. Those two
 * calls do nothing until setBottomShadowEnable(true) has run.
 */
package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import net.valdelio.doyou.android.resource.R;

public class SharedListView extends ImagedListView {
    private View bottomShadow;
    private boolean isBottomShadowEnable = false;
    
    public SharedListView(Context context) {
        super(context);
    }

    public SharedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SharedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * An empty override, so scroll-position events do nothing here and the superclass version is
     * not called.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
    }

    /**
     * Forwards only the scroll state to the superclass's one-argument handler.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(scrollState);
    }
    
    /**
     * Each call with true inflates and adds a new footer and keeps only the newest one for show
     * and hide. A call with false just disables the toggling.
     */
    public void setBottomShadowEnable(boolean enable) {
        isBottomShadowEnable = enable;
        if (enable) {
            bottomShadow = LayoutInflater.from(this.getContext()).inflate(R.layout.top_shadow, null);
            bottomShadow.setVisibility(View.GONE);
            addFooterView(bottomShadow);
        }
    }
    
    /**
     * Hides the footer but leaves it in the list.
     */
    public void hideBottomShadow() {
        if (isBottomShadowEnable && bottomShadow != null) {
            bottomShadow.setVisibility(View.GONE);
        }
    }
    
    public void showBottomShadow() {
        if (isBottomShadowEnable && bottomShadow != null) {
            bottomShadow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        
    }

}
