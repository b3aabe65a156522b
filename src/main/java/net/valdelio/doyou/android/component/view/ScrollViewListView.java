package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that is as tall as all its rows, so it can sit inside a ScrollView: the ScrollView
 * scrolls, the list itself never does.
 */
public class ScrollViewListView extends ListView {

	public ScrollViewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a measure spec holds makes the list measure every row.
		int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandedHeightSpec);
	}
}
