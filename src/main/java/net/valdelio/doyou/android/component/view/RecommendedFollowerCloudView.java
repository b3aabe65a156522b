/*
 * Shows recommended users' avatars around a centre: one shuffled user in the middle and up to 12
 * others on a ring. The list comes from a cache first, or else from a request for 20 users whose
 * successful, non-empty result is cached. Each avatar shrinks while pressed and grows back on
 * release or cancel. A click opens that user's home page through the application's activity
 * transponder.
 */
package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.List;

import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.component.utility.RecommendedFollowerUtils;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.GetRecommendedFollowerListParameter;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.DeviceUtils;

public class RecommendedFollowerCloudView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener {
	/**
	 * Users beyond the centre one and these 12 are not shown.
	 */
	private static final int MAX_AROUND_COUNT = 12;
	private static final double PI = 3.141592653;
	private List<UserSummary> userList;
	private int middlePadding;
	private int aroundPadding;
	
	public RecommendedFollowerCloudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RecommendedFollowerCloudView(Context context) {
		super(context);
		initView(context);
	}
	
	public void initView(Context context) {
		Resources res = getResources();
		this.middlePadding = res.getDimensionPixelSize(R.dimen.recommended_follower_middle_padding);
		this.aroundPadding = res.getDimensionPixelSize(R.dimen.recommended_follower_around_padding);
	}

	/**
	 * Visible only when a non-empty list has been loaded.
	 */
	public void show() {
		if (this.userList == null || this.userList.size() == 0) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
		}
	}
	
	public void hide() {
		this.setVisibility(View.GONE);
	}

	public void getRecommendedFollowerList(final Context context) {
		// The field is replaced by the cached list even when the cache returns null or empty.
		userList = RecommendedFollowerUtils.getRecommendedFollowerListFromCache();

		if (userList != null && userList.size() > 0) {
			setUserList(userList);
			this.setVisibility(View.VISIBLE);
		} else {
			GetRecommendedFollowerListParameter p = new GetRecommendedFollowerListParameter();
			p.requestCount = 20;
			p.requestOffset = 0;
			p.sessionToken = SharedApplication.getInstance().getSessionToken();
			
			UserService.getRecommendedFollowerList(context, p, new AsyncServiceRequester() {
				
				@Override
				public void onResultUnsafe(ResultEx result) {
					// A failed request or an empty result leaves the view as it was. onErrorUnsafe
					// has an empty body, so request errors change nothing.
					if (result.isSuccess()) {
						userList = result.getResultArray(UserSummary.class);
						if (userList != null && userList.size() > 0) {
							setUserList(userList);
							RecommendedFollowerCloudView.this.setVisibility(View.VISIBLE);
							
							RecommendedFollowerUtils.cacheRecommendedFollowers(userList);
							RecommendedFollowerUtils.deleteExpiredCacheFile();
						}
					}
				}
				
				@Override
				public void onErrorUnsafe(String errorMessage) {
					
				}
			});
		}
	}

	/**
	 * Returning false lets the click listener still receive the tap. fillAfter keeps the shrunk or
	 * grown scale after the animation ends.
	 */
	public boolean onTouch(View cloudImage, MotionEvent event) {

		int actionType = event.getAction();
		Animation anim;

		if (actionType == MotionEvent.ACTION_DOWN) {
			anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.shrink);
			anim.setFillAfter(true);
			cloudImage.startAnimation(anim);
		} else if (actionType == MotionEvent.ACTION_UP || actionType == MotionEvent.ACTION_CANCEL) {
			anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.grow);
			anim.setFillAfter(true);
			cloudImage.startAnimation(anim);
		}

		return false;
	}

	private void setUserList(List<UserSummary> userList) {
		if (userList == null || userList.size() <= 0)
			return;

		// Clears earlier avatars so a repeated call rebuilds the cloud.
		this.removeAllViews();

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		int[] screenSize = DeviceUtils.getScreenSize(wm);
		// The centre comes from the screen size, not this view's size, and is moved 50 px up.
		int middleX = (screenSize[0] / 2);
		int middleY = (screenSize[1] / 2) - 50;
		int totalImageCount = userList.size();
		int displayedAroundImageCount = totalImageCount - 1;

		int middleImageSize = getResources().getDimensionPixelSize(R.dimen.recommended_follower_middle_size);
		int aroundImageSize = getResources().getDimensionPixelSize(R.dimen.recommended_follower_around_size);

		// Shuffles the given list in place, so each call picks a random user for the centre.
		Collections.shuffle(userList);
		addImage(userList.get(0), true, middleImageSize, middleImageSize,
				middleX - middleImageSize / 2, middleY - middleImageSize / 2);

		if (totalImageCount > 1) {
			// Centre-to-centre distance of the ring: with middle 100 and around 60 it is 50 + 28 +
			// 30 = 108 px.
			int distance = middleImageSize / 2 + 28 + aroundImageSize / 2;

			if (displayedAroundImageCount > MAX_AROUND_COUNT) {
				displayedAroundImageCount = MAX_AROUND_COUNT;
			}

			// With 5 ring images the step is 2π/5, about 1.257 rad. Image 0 gets sin 0 = 0 and cos
			// 0 = 1, so it sits straight below the centre, because y grows downward.
			double degree = 2 * RecommendedFollowerCloudView.PI / displayedAroundImageCount;

			for (int i = 0; i < displayedAroundImageCount; i++) {
				double currentDegree = degree * i;
				int xOffset = (int) (distance * Math.sin(currentDegree));
				int yOffset = (int) (distance * Math.cos(currentDegree));

				// Turns the offset from the centre into the image's top-left margin.
				xOffset += middleX - aroundImageSize / 2;
				yOffset += middleY - aroundImageSize / 2;

				addImage(userList.get(i + 1), false, aroundImageSize, aroundImageSize, xOffset, yOffset);
			}
		}
	}

	private void addImage(UserSummary user, boolean isMiddle, int width, int height, int leftMargin, int topMargin) {
		ImageView image = new ImageView(getContext());
		// A width of 0 falls back to wrap-content; setUserList always passes dimension sizes.
		LayoutParams p = width != 0 ? new LayoutParams(width, height) : new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		p.setMargins(leftMargin, topMargin, 0, 0);
		image.setLayoutParams(p);
		CommonUtils.loadUserAvatar(getContext(), null, user.id, new LazyImageLoader(), image, user.avatarUrl, this, null, false, true);

		if (isMiddle) {
			image.setPadding(middlePadding, middlePadding, middlePadding, middlePadding);
		} else {
			image.setPadding(aroundPadding, aroundPadding, aroundPadding, aroundPadding);
		}
		
		// onClick reads the user back with the same key, the view's own id.
		image.setTag(image.getId(), user);
		image.setOnClickListener(this);
		image.setOnTouchListener(this);
		image.setBackgroundResource(R.drawable.default_avatar_72_bg);
		this.addView(image);
	}

	public void onClick(View v) {
		UserSummary user = (UserSummary)v.getTag(v.getId());
		// Does nothing when the tag has no user or the user has no id.
		if(user == null || user.id == null)
			return;
		
		SharedApplication app = (SharedApplication)(getContext().getApplicationContext());
		app.getActivityTransponder().startHomePageActivity(getContext(), user);
	}
}
