/*
 * Shows a swipeable guide of three image pages and a closing page, with a row of dots below that
 * mirrors the current page. initDotViews builds the pages and dots together, so viewList must be
 * filled before initViewPager sets the adapter, whose count reads it. Swipes and dot taps both go
 * through updateTabs, which reselects the dots and moves the pager; the closing page's button
 * leaves the guide.
 */
package net.valdelio.doyou.android.module.guide;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.activity.BaseActivity;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.resource.R;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
	private List<View> viewList = new ArrayList<View>();// 数据源
	private ViewPager viewPager;// android-support-v4中的滑动组件
	/**
	 * Dots get ids idBegin + index, so with four pages they are 100023 to 100026; onClick and
	 * updateTabs find dots by these ids.
	 */
	private static final int idBegin = 100023; // 切换点的id起始值

	@Override
	protected void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);

		setContentView(R.layout.activity_guid);
		initView();
	}

	private void initView() {
		initDotViews();
		initViewPager();
	}

	/**
	 * 初始化Tab按钮
	 */
	private void initDotViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		int[] drawables = { R.drawable.guide_1, R.drawable.guide_2,
				R.drawable.guide_3 };

		// Runs one step past the drawables: indexes 0 to 2 get images and index 3 gets the end
		// layout, giving four pages and four dots.
		for (int i = 0; i <= drawables.length; i++) {
			// 给每一页加入想要的图片数据
			View item = inflater.inflate(R.layout.guide_pager_item, null);

			if (i != drawables.length) {
				item.setBackgroundResource(drawables[i]);
			} else if (i == drawables.length) {
				// 最后一页使用结束布局
				item = inflater.inflate(R.layout.guide_pager_end, null);
				final ImageView openImageView = (ImageView) item
						.findViewById(R.id.imageview_open);

				openImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the loading menu, records that the first start has been handled,
						// and finishes so this guide leaves the back stack.
						getActivityTransponder().startActivity(
								GuideActivity.this, ActivityType.LoadingMenu);
						StatePreferenceUtils.setFirstStartApplication(false);
						finish();
					}
				});
			}
			viewList.add(item);

			// 给每一页下面加入小点按钮数据
			ImageView dotView = new ImageView(this);
			dotView.setId(idBegin + i);
			dotView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			dotView.setImageResource(R.drawable.dot_bg);
			dotView.setPadding(10, 20, 10, 20);
			dotView.setOnClickListener(this);
			dotLayout.addView(dotView);

			// Only the first dot starts selected, matching page 0.
			if (i == 0) {
				dotView.setSelected(true);
			} else {
				dotView.setSelected(false);
			}
		}
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.testViewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page view is its own key object from instantiateItem, so identity is the
				// match.
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(viewList.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(viewList.get(position));
				return viewList.get(position);
			}

			@Override
			public int getCount() {
				return viewList.size();
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				updateTabs(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int flag) {
			}
		});

		viewPager.setCurrentItem(0);
	}

	private void updateTabs(int currentTab) {
		for (int i = 0; i < viewList.size(); i++) {
			ImageView v = (ImageView) findViewById(idBegin + i);
			// A missing dot stops the update for all later dots.
			if (v == null) {
				return;
			}
			if (i != currentTab) {
				if (v != null) {
					v.setSelected(false);
				}
			} else {
				v.setSelected(true);
			}
		}

		// 选择到当前Tab对应的是哪个，并显示对应的View
		viewPager.setCurrentItem(currentTab);
	}

	@Override
	public void onClick(View v) {
		// A tapped dot with id 100025 gives index 2; ids outside the page range are ignored.
		int index = v.getId() - idBegin;
		if (index >= 0 && index < viewList.size()) {
			updateTabs(v.getId() - idBegin);
		}
	}

}
