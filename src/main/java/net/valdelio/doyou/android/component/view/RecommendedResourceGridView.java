/*
 * Shows up to six resource summaries in a grid of three rows with two cells each; the third row is
 * hidden unless setTrebleRow(true) is called. refreshing() hides every cell and shows a loading
 * view. loadFinished() binds the first six resources at most, reveals that many cells and hides
 * the loader. Each bound cell carries its index as a tag, which onClick uses to look up the
 * resource and open its detail screen through the application's activity transponder.
 */
package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.ActivityTransponder;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class RecommendedResourceGridView extends LinearLayout implements View.OnClickListener{

    /**
     * The six cell views in reading order: top-left, top-right, middle-left, middle-right,
     * bottom-left, bottom-right. Index i shows resource i.
     */
    private List<View> itemViewList;
    
    private List<ResourceSummary> resourceList;
    
    /**
     * Kept as a field so setTrebleRow can toggle the third row after construction.
     */
    private View rowBottom;
    
    private View loadingView;
    
    private LazyImageLoader imageLoader = new LazyImageLoader();
    
    private ActivityTransponder activityTransponder;
    
    private Drawable defaultIcon;
    
    public RecommendedResourceGridView(Context context) {
        super(context);
        initView(context);
    }

    public RecommendedResourceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    /**
     * The context's application context must be a SharedApplication, or the cast fails. It
     * supplies the transponder that onClick uses.
     */
    private void initView(Context context) {
        SharedApplication application = (SharedApplication)context.getApplicationContext();
        activityTransponder = application.getActivityTransponder();
        
        View view = LayoutInflater.from(context).inflate(R.layout.recommended_resource_grid, null);
        View rowTop = view.findViewById(R.id.recommended_resource_row_top);
        View rowMiddle = view.findViewById(R.id.recommended_resource_row_middle);
        rowBottom = view.findViewById(R.id.recommended_resource_row_bottom);
        rowBottom.setVisibility(View.GONE);
        loadingView = view.findViewById(R.id.layout_loading);
        
        // The order of these additions fixes the mapping from resource index to grid cell.
        itemViewList = new ArrayList<View>(6);
        itemViewList.add(rowTop.findViewById(R.id.recommended_resource_item_left));
        itemViewList.add(rowTop.findViewById(R.id.recommended_resource_item_right));
        itemViewList.add(rowMiddle.findViewById(R.id.recommended_resource_item_left));
        itemViewList.add(rowMiddle.findViewById(R.id.recommended_resource_item_right));
        itemViewList.add(rowBottom.findViewById(R.id.recommended_resource_item_left));
        itemViewList.add(rowBottom.findViewById(R.id.recommended_resource_item_right));
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        this.addView(view, params);
    }

    /**
     * A null list only hides the loader and reveals no cells. Cells past the bound count keep
     * their current visibility, such as INVISIBLE after refreshing().
     */
    public void loadFinished(List<ResourceSummary> resourceList) {
        if (resourceList != null) {
            int count = resourceList.size();
            // The count is capped at the six cells. A list of 9 binds resources 0 to 5, and a list
            // of 4 binds 0 to 3.
            count = count > 6 ? 6 : count;
            refreshFinished(count);
            // The full list is kept, but onClick only sees the indices of bound cells.
            this.resourceList = resourceList;
            for (int index = 0; index < count; index++) {
                ResourceSummary resource = resourceList.get(index);
                bindData(resource, index);
            }
            this.invalidate();
        }else {
            refreshFinished(0);
        }
    }

    /**
     * Only the bottom row changes, so cells 4 and 5 may be bound yet hidden while it is GONE.
     */
    public void setTrebleRow(boolean trebleRow) {
        if (trebleRow) {
            rowBottom.setVisibility(View.VISIBLE);
        }else {
            rowBottom.setVisibility(View.GONE);
        }
    }
    
    /**
     * Uses INVISIBLE rather than GONE, so the cells keep their space while the loader shows.
     */
    public void refreshing() {
        for (View v : itemViewList) {
            v.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Reveals only the first count cells and never hides any. Hiding is left to refreshing().
     */
    public void refreshFinished(int count) {
        for (int index = 0; index < count; index++) {
            itemViewList.get(index).setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Looks the child views up again on every bind instead of caching a holder on the cell.
     */
    private void bindData(ResourceSummary resource, int index) {
        View itemView = itemViewList.get(index);
        
        ViewHolder viewHolder = new ViewHolder(itemView);
        viewHolder.resourceNameText.setText(StrUtils.valueOf(resource.name));
        viewHolder.hotView.setBriefStatistic(NumberUtils.valueOf(resource.usingCount));
        viewHolder.resourceIntroText.setText(StrUtils.valueOf(resource.introduction));
        loadResourceIcon(resource, viewHolder);

        // The boxed index is read back in onClick to find the clicked resource.
        itemView.setTag(index);
        itemView.setVisibility(View.VISIBLE);
        itemView.setOnClickListener(this);
    }
    
    /**
     * Resources without an icon URL get the default icon directly. Otherwise the loader is given
     * the default as its fallback.
     */
    private void loadResourceIcon(ResourceSummary resource, ViewHolder viewHolder) {
        ImageView iconImage = viewHolder.iconImage;
        if (resource.iconUrl != null) {
            CommonUtils.loadResourceIcon(imageLoader,
                resource.id, iconImage, resource.iconUrl, this, getDefaultIcon(), false);
        }
        else {
            iconImage.setImageDrawable(getDefaultIcon());
        }
    }
    
    /**
     * Loads the default drawable once and reuses it for every cell.
     */
    private Drawable getDefaultIcon() {
        if (defaultIcon == null) {
            defaultIcon = getResources().getDrawable(R.drawable.default_pic_72);
        }
        return defaultIcon;
    }
    
    /**
     * The tag is the index set by bindData. The transponder and the resource id are checked before
     * the detail screen opens.
     */
    @Override
    public void onClick(View v) {
        Integer index = (Integer)v.getTag();
        ResourceSummary resource = resourceList.get(index);
        if (activityTransponder != null && resource != null && resource.id != null) {
            activityTransponder.startResourceDetailActivity(this.getContext(), resource);
        }
    }

    /**
     * Groups the four child views of one grid cell, looked up by their ids.
     */
    private class ViewHolder {
        /** 资源简单信息 **/
        public ImageView iconImage;
        public TextView resourceNameText;
        public HotView hotView;
        public TextView resourceIntroText;
        
        ViewHolder(View itemView) {
            iconImage = (ImageView)itemView.findViewById(R.id.image_resource_icon);
            resourceNameText = (TextView)itemView.findViewById(R.id.text_resource_name);
            hotView = (HotView)itemView.findViewById(R.id.hotView);
            resourceIntroText = (TextView)itemView.findViewById(R.id.text_resource_intro);
        }
    }

}
