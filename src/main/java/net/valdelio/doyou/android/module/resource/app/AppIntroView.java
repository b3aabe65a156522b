/*
 * Shows an app resource's detail screen: name, version, size, icon, provider, introduction, a
 * snapshot gallery and an action bar. load() binds whatever summary came with the activity
 * parameter, then fetches the full ResourceDetail through ResourceService. The results are posted
 * through the shared Handler, where loadFinished rebinds the basic fields, the detail fields and
 * the action menu, or getResourceDetailFailed shows a tappable retry tip. The gallery keeps three
 * indices (current, previous, next) that nextImage and previousImage move together, and an image
 * that loads later is shown only if its index is still the current one. Clicks from the layout and
 * from the action cells all reach onClick, dispatched by view id.
 */
package net.valdelio.doyou.android.module.resource.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.component.utility.ResourceHandler;
import net.valdelio.doyou.android.component.utility.service.ResourceService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.SimpleCommentResourceRequester;
import net.valdelio.doyou.android.component.utility.service.SimpleHandleFavoriteRequester;
import net.valdelio.doyou.android.component.view.BaseResourceDetailView;
import net.valdelio.doyou.android.component.view.HotView;
import net.valdelio.doyou.android.component.view.OperateCell;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.ActivityParameter;
import net.valdelio.doyou.android.data.auto.AppIntroViewParameter;
import net.valdelio.doyou.android.data.auto.LocalResource;
import net.valdelio.doyou.android.data.auto.ResourceDetail;
import net.valdelio.doyou.android.data.auto.ResourceProvider;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.resource.app.assist.Snapshot;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.ActivityTransponder;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

/**
 * Serves as its own click listener, image factory for the switcher and touch listener for the
 * gallery, so every handler below works on the same fields.
 */
public class AppIntroView extends BaseResourceDetailView implements View.OnClickListener, ViewSwitcher.ViewFactory,
		View.OnTouchListener {
	/**
	 * Number of introduction lines shown while collapsed; expand() switches between this and
	 * unlimited.
	 */
	protected static final int APP_INTRO_MAX_LINE = 3;
	private TextView appNameText;
	private TextView versionNameText;
	private TextView sizeText;
	private TextView providerText;
	private ImageView iconImage;
	private HotView hotView;
	private ImageView expandImage;
	private TextView textAppIntro;
	private OperateView operateView;
	private View providerLayout;
	private View snapshotsLayout;
	private View loadingView;
	private View tipsView;
	private ImageView tipsImage;
	private TextView tipsText;
	private ServiceRequester addFavoriteServiceRequester;
	private ServiceRequester removeFavoriteServiceRequester;
	private View noIntroductionView;
	/**
	 * Set when the first non-null icon URL goes to the loader, so the second bind from
	 * loadFinished does not start the icon load again; it stays false when only the placeholder
	 * was set, so the detail can still supply the icon.
	 */
	private boolean iconLoaded = false;

	private ResourceDetail resourceDetail;

	/**
	 * Filled in bindSnapshotData and null until then; nextImage and previousImage check for null
	 * before using it.
	 */
	private List<Snapshot> snapshotList; // 截图列表
	/**
	 * After bindSnapshotData and after each move, mPrevIndex is mImageIndex - 1 and mNextIndex is
	 * mImageIndex + 1; -1 and the list size mark the two ends and stop further moves.
	 */
	private int mPrevIndex = 0;
	private int mNextIndex;
	private int mImageIndex = 0;
	private ImageSwitcher mSwitcher;
	private ImageView toLeftImage;
	private ImageView toRightImage;
	/**
	 * X position of the last ACTION_UP on the switcher, read only inside onTouch.
	 */
	private int upX;

	private Long resourceId; // 此界面对应的resourceId
	/**
	 * Created in load(); the service callbacks and the favorite requesters post their view changes
	 * through it.
	 */
	private Handler handler;

	/**
	 * The four slide animations are created on first use by their getters.
	 */
	private Animation rightInAnimation;
	private Animation leftInAnimation;
	private Animation rightOutAnimation;
	private Animation leftOutAnimation;

	public AppIntroView(Activity context, ActivityParameter activityParameter, ActivityTransponder activityTransponder) {
		super(context, activityParameter, activityTransponder);
	}

	/**
	 * Runs only once, and only with an AppIntroViewParameter. The id comes from the parameter or
	 * else from its summary; if both are missing, no request is made and the loading view stays
	 * shown.
	 */
	public void load() {
		if (isInitialized() || getActivityParameter() == null
				|| !(getActivityParameter() instanceof AppIntroViewParameter)) {
			return;
		}

		// The layout must be inflated before initView looks up its children.
		setContentView(R.layout.activity_appintro);

		handler = new Handler();

		AppIntroViewParameter p = (AppIntroViewParameter) getActivityParameter();
		resourceId = p.resourceId;
		if (resourceId == null && p.resourceSummary != null) {
			resourceId = p.resourceSummary.id;
		}

		initView();
		// Shows the summary fields at once while the detail loads; a null summary leaves the
		// cleared texts empty.
		bindBasicResourceData(p.resourceSummary);
		// 获取详细数据
		getResourceDetail();
		setInitialized(true);
	}

	/**
	 * Looks up every widget and sets the state before loading: action bar, provider, snapshots and
	 * expand button hidden, texts cleared, loading view shown.
	 */
	private void initView() {
		this.appNameText = (TextView) findViewById(R.id.text_app_name);
		this.versionNameText = (TextView) findViewById(R.id.text_version_name);
		this.sizeText = (TextView) findViewById(R.id.text_size);
		this.iconImage = (ImageView) findViewById(R.id.image_app_icon);
		this.providerText = (TextView) findViewById(R.id.text_app_provider);
		this.hotView = (HotView) findViewById(R.id.hot_view);
		this.textAppIntro = (TextView) findViewById(R.id.text_app_intro);
		this.operateView = (OperateView) findViewById(R.id.operate_view);
		ViewUtils.hideView(this.operateView);
		ViewUtils.clearTextViews(this.appNameText, this.versionNameText, this.sizeText, this.providerText,
				this.textAppIntro);
		mSwitcher = (ImageSwitcher) findViewById(R.id.image_switcher);
		// The factory must be set before any image is set on the switcher, since the switcher
		// builds its child views through makeView.
		mSwitcher.setFactory(this);
		mSwitcher.setOnTouchListener(this);
		this.snapshotsLayout = findViewById(R.id.layout_snapshots);
		this.providerLayout = findViewById(R.id.layout_provider);
		ViewUtils.hideView(providerLayout);

		ViewUtils.hideView(snapshotsLayout);

		this.expandImage = (ImageView) findViewById(R.id.image_expand);
		ViewUtils.hideView(this.expandImage);

		this.loadingView = findViewById(R.id.loading_data_layout);
		ViewUtils.showView(this.loadingView);

		this.tipsView = findViewById(R.id.tips_layout);
		this.tipsImage = (ImageView) this.tipsView.findViewById(R.id.image_tips);
		this.tipsText = (TextView) this.tipsView.findViewById(R.id.text_tips);
		this.noIntroductionView = findViewById(R.id.text_no_introduction);

		// 截图
		this.toLeftImage = (ImageView) findViewById(R.id.image_toleft);
		this.toRightImage = (ImageView) findViewById(R.id.image_toright);

		this.expandImage.setOnClickListener(this);
		this.toLeftImage.setOnClickListener(this);
		this.toRightImage.setOnClickListener(this);
	}

	/**
	 * Also the retry path: a tap on the failure tip calls this again, so it first hides the tip
	 * and shows the loading view.
	 */
	private void getResourceDetail() {
		if (resourceId != null) {
			ViewUtils.hideView(this.tipsView);
			ViewUtils.showView(this.loadingView);
			// Both outcomes go on to methods that post their view changes through handler.
			ResourceService.getResourceDetail(getContext(), resourceId, new ServiceRequester() {
				@Override
				public void onErrorUnsafe(String error) {
					L.e("getResourceDetail error.", error);
					getResourceDetailFailed();
				}

				@Override
				public void onResultUnsafe(ResultEx result) {
					if (result.isSuccess()) {
						// Stored in the field before loadFinished, because bindOperateMenu and
						// onClick read the field, not the argument.
						resourceDetail = (ResourceDetail) result.getResultObject(ResourceDetail.class);
						if (resourceDetail != null) {
							loadFinished(resourceDetail);
						} else {
							L.e("getResourceDetail data format error.", result);
							getResourceDetailFailed();
						}
					} else {
						L.e("getResourceDetail failed", result);
						getResourceDetailFailed();
					}
				}
			});
		}
	}

	/**
	 * Makes the tip text clickable; that click reaches onClick as R.id.text_tips and requests the
	 * detail again.
	 */
	private void getResourceDetailFailed() {
		handler.post(new SafeRunnable() {
			@Override
			public void runUnsafe() {
				ViewUtils.hideView(loadingView);
				ViewUtils.showView(tipsView);
				tipsImage.setImageResource(R.drawable.tips_failed);
				tipsText.setText(R.string.tips_failed);
				tipsText.setOnClickListener(AppIntroView.this);
			}
		});
	}

	/**
	 * The posted task rebinds the summary fields from the fuller detail, then the detail fields,
	 * then the action menu.
	 */
	protected void loadFinished(final ResourceDetail resourceDetail) {
		// 隐藏加载中等待接口
		handler.post(new SafeRunnable() {
			@Override
			public void runUnsafe() {
				ViewUtils.hideView(loadingView);
				ViewUtils.hideView(tipsView);
				bindBasicResourceData(resourceDetail);
				bindDetailResourceData(resourceDetail);
				bindOperateMenu();
			}
		});
	}

	/**
	 * Null input is ignored. Called with the summary and again with the detail; only the icon part
	 * is guarded by iconLoaded, so the text fields take the later values.
	 */
	private void bindBasicResourceData(ResourceSummary resourceSummary) {
		if (resourceSummary != null) {
			ViewUtils.setText(this.appNameText, resourceSummary.name); // 程序名称
			this.hotView.setStatistic(NumberUtils.valueOf(resourceSummary.usingCount)); // 资源热度
			ViewUtils.setText(this.versionNameText, resourceSummary.versionName); // 版本名称
			ViewUtils.setText(this.sizeText, StrUtils.getResourceSize(resourceSummary.size)); // 资源大小
			// 资源图标
			if (!iconLoaded) {
				if (resourceSummary.iconUrl != null) {
					iconLoaded = true;
					LazyImageLoader imageLoader = new LazyImageLoader();
					// A drawable that comes back at once is shown directly; otherwise the
					// placeholder is shown, and iconImage is passed to the loader as its target.
					Drawable drawable = imageLoader.loadDetailIconWithURL(resourceSummary.iconUrl, null, this.iconImage);
					if (drawable != null) {
						this.iconImage.setImageDrawable(drawable);
					} else {
						// 加载中的图标
						this.iconImage.setImageResource(R.drawable.default_pic_72);
					}
				} else {
					this.iconImage.setImageResource(R.drawable.default_pic_72);
				}
			}
		}
	}

	/**
	 * Only the first provider's name is used. The introduction is HTML shown through
	 * Html.fromHtml; an empty one hides the text and expand button and shows the no-introduction
	 * view instead.
	 */
	private void bindDetailResourceData(ResourceDetail resourceDetail) {
		if (resourceDetail != null) {
			// 提供者信息
			if (resourceDetail.resourceProviders != null && resourceDetail.resourceProviders.length > 0) {
				ResourceProvider provider = resourceDetail.resourceProviders[0];
				ViewUtils.setText(this.providerText, provider.name);
			}
			// 简介
			if (StrUtils.notEmpty(resourceDetail.introduction)) {
				ViewUtils.showView(textAppIntro);
				ViewUtils.showView(expandImage);
				textAppIntro.setText(Html.fromHtml(resourceDetail.introduction));
				ViewUtils.hideView(this.noIntroductionView);
			} else {
				ViewUtils.hideView(textAppIntro);
				ViewUtils.hideView(expandImage);
				ViewUtils.showView(noIntroductionView);
			}

			// 截图数据
			bindSnapshotData(resourceDetail);
		}
	}

	/**
	 * The first action is update when the package is in the shared local map with a lower
	 * versionCode than the detail, start when it is installed otherwise (including a missing
	 * versionCode), and download when it is not installed. Example: installed 5 and detail 7 gives
	 * update; 7 and 7 gives start. Then favorite or unfavorite (isMyFavorite == 1), share and
	 * comment: four cells in all.
	 */
	private void bindOperateMenu() {
		ViewUtils.showView(this.operateView);
		List<OperateCell> operateComponents = new ArrayList<OperateCell>(4);
		HashMap<String, LocalResource> applications = SharedApplication.getInstance().getLocalMap();
		if (applications.containsKey(this.resourceDetail.packageName)) {
			LocalResource application = applications.get(this.resourceDetail.packageName);
			if (application.versionCode != null && this.resourceDetail.versionCode != null
					&& application.versionCode < this.resourceDetail.versionCode) {
				operateComponents.add(new OperateCell(this.operateView, R.drawable.submenu_update, R.string.update,
						ResourceHandler.MENU_ID_UPDATE, this));
			} else {
				operateComponents.add(new OperateCell(this.operateView, R.drawable.submenu_start, R.string.start,
						ResourceHandler.MENU_ID_START, this));
			}

		} else {
			operateComponents.add(new OperateCell(this.operateView, R.drawable.submenu_download, R.string.download,
					ResourceHandler.MENU_ID_DOWNLOAD, this));
		}
		// 收藏操作
		if (this.resourceDetail != null && this.resourceDetail.isMyFavorite != null
				&& this.resourceDetail.isMyFavorite == 1) {
			operateComponents.add(new OperateCell(this.operateView, R.drawable.submenu_collected, R.string.cancel,
					ResourceHandler.MENU_ID_REMOVE_FAVORITE, this));
		} else {
			operateComponents.add(new OperateCell(this.operateView, R.drawable.submenu_collect, R.string.add_favorite,
					ResourceHandler.MENU_ID_ADD_FAVORITE, this));
		}
		operateComponents.add(new OperateCell(this.operateView, R.drawable.submenu_share, R.string.share,
				ResourceHandler.MENU_ID_SHARE, this));
		operateComponents.add(new OperateCell(this.operateView, R.drawable.submenu_comment, R.string.comment,
				ResourceHandler.MENU_ID_COMMENT, this));
		this.operateView.setOpData(operateComponents);
	}

	/**
	 * Wraps each URL in a Snapshot, resets the gallery to the first image and loads it. With one
	 * snapshot both arrows are disabled; a null or empty array leaves the snapshot layout hidden.
	 */
	private void bindSnapshotData(ResourceDetail snapshotHolder) {
		String[] snapshotUrls = snapshotHolder.snapshots;
		if (snapshotUrls != null && snapshotUrls.length > 0) {
			ViewUtils.showView(snapshotsLayout);
			this.snapshotList = new ArrayList<Snapshot>(snapshotUrls.length);
			for (int i = 0; i < snapshotUrls.length; i++) {
				String url = snapshotUrls[i];
				Snapshot snapshot = new Snapshot();
				snapshot.imageUrl = url;
				snapshotList.add(snapshot);
			}
			// Example: with 3 URLs the gallery starts at current 0, previous -1, next 1.
			mImageIndex = 0;
			mPrevIndex = -1;
			mNextIndex = 1;
			loadImage(snapshotList.get(0), 0);
			if (snapshotUrls.length == 1) {
				toLeftImage.setEnabled(false);
				toRightImage.setEnabled(false);
			}
		}
	}

	/**
	 * MENU_ID_DOWNLOAD and MENU_ID_UPDATE both start a download.
	 */
	public void onClick(View v) {
		// Layout ids and menu ids share this one chain of checks, so a menu id equal to a layout
		// id checked earlier would never reach its branch.
		int id = v.getId();
		if (id == R.id.image_expand) {
			expand();
		} else if (id == R.id.image_toleft) {
			previousImage();
		} else if (id == R.id.image_toright) {
			nextImage();
		} else if (id == ResourceHandler.MENU_ID_DOWNLOAD || id == ResourceHandler.MENU_ID_UPDATE) {
			getResourceHandler().download(resourceDetail);
		} else if (id == ResourceHandler.MENU_ID_ADD_FAVORITE) {
			getResourceHandler().addFavorite(v, resourceDetail, getAddFavoriteServiceRequester());
		} else if (id == ResourceHandler.MENU_ID_REMOVE_FAVORITE) {
			getResourceHandler().removeFavorite(v, resourceDetail, getRemoveFavoriteServiceRequester());
		} else if (id == ResourceHandler.MENU_ID_SHARE) {
			getResourceHandler().share(this.resourceDetail);
		} else if (id == ResourceHandler.MENU_ID_COMMENT) {
			getResourceHandler().comment(this.resourceDetail, new SimpleCommentResourceRequester());
		} else if (id == ResourceHandler.MENU_ID_START) {
			getResourceHandler().start(getActivity(), this.resourceDetail.packageName);
		} else if (id == R.id.text_tips) {
			getResourceDetail();
		}
	}

	/**
	 * Created on first use and reused for every add; it receives the handler and operateView, and
	 * the remove getter below passes false where this passes true.
	 */
	private ServiceRequester getAddFavoriteServiceRequester() {
		if (this.addFavoriteServiceRequester == null) {
			this.addFavoriteServiceRequester = new SimpleHandleFavoriteRequester(this.handler, this.operateView, true);
		}
		return this.addFavoriteServiceRequester;
	}

	private ServiceRequester getRemoveFavoriteServiceRequester() {
		if (this.removeFavoriteServiceRequester == null) {
			this.removeFavoriteServiceRequester = new SimpleHandleFavoriteRequester(this.handler, this.operateView,
					false);
		}
		return this.removeFavoriteServiceRequester;
	}

	/**
	 * The selected state of the button serves as the expanded flag, and its icon is swapped to
	 * match.
	 */
	private void expand() {
		if (this.expandImage.isSelected()) {
			// 缩起
			this.expandImage.setImageDrawable(getResources().getDrawable(R.drawable.expand_detail));
			this.textAppIntro.setMaxLines(APP_INTRO_MAX_LINE);
			this.expandImage.setSelected(false);
		} else {
			// 展开
			this.expandImage.setImageDrawable(getResources().getDrawable(R.drawable.collapse_detail));
			this.textAppIntro.setMaxLines(Integer.MAX_VALUE);
			this.expandImage.setSelected(true);
		}
	}

	/**
	 * Moves on only when a next snapshot exists. Example with 3 snapshots at index 1: shows index
	 * 2, then current 2, previous 1, next 3, and a further call does nothing because 3 is not
	 * below the size.
	 */
	private void nextImage() {
		if (snapshotList != null && mNextIndex < snapshotList.size()) {
			mSwitcher.setInAnimation(getRightInAnimation());
			mSwitcher.setOutAnimation(getLeftOutAnimation());
			Snapshot snapshot = snapshotList.get(mNextIndex);
			if (snapshot.drawable != null) {
				mSwitcher.setImageDrawable(snapshot.drawable);
			} else {
				loadImage(snapshot, mNextIndex);
			}

			// The indices move after loadImage is called, so a result that arrives later for the
			// target index finds mImageIndex equal to it.
			mImageIndex = mImageIndex + 1 >= snapshotList.size() ? mImageIndex : mImageIndex + 1;
			mPrevIndex = mImageIndex - 1;
			mNextIndex = mImageIndex + 1;
		}
	}

	/**
	 * Moves back only when the previous index is 0 or more; at index 0 the previous index is -1
	 * and nothing happens.
	 */
	private void previousImage() {
		if (snapshotList != null && mPrevIndex >= 0 && mImageIndex >= 0) {
			mSwitcher.setInAnimation(getLeftInAnimation());
			mSwitcher.setOutAnimation(getRightOutAnimation());
			Snapshot snapshot = snapshotList.get(mPrevIndex);
			if (snapshot.drawable != null) {
				mSwitcher.setImageDrawable(snapshot.drawable);
			} else {
				loadImage(snapshot, mPrevIndex);
			}

			mImageIndex = mImageIndex > 0 ? mImageIndex - 1 : 0;
			mPrevIndex = mImageIndex - 1;
			mNextIndex = mImageIndex + 1;
		}
	}

	/**
	 * Shows whatever the loader returns at once and stores it on the snapshot. The listener is
	 * fixed to targetIndex and applies a later result only while that index is still current, so a
	 * slow load does not replace the image the user has moved to. Load failures are ignored.
	 */
	private void loadImage(final Snapshot snapshot, final int targetIndex) {
		if (snapshot.drawable == null) {
			LazyImageLoader imageLoader = new LazyImageLoader();
			Drawable drawable = imageLoader.loadSnapshotWithURL(snapshot.imageUrl, null,
					new LazyImageLoader.ImageLoadListener() {
				private int index = targetIndex;

				public void onSuccess(Drawable drawable, Long tagIdentifier) {
					if (index == mImageIndex) {
						snapshot.drawable = drawable;
						mSwitcher.setImageDrawable(drawable);
					}
				}

				public void onFailed(String error) {
				}
			});
			snapshot.drawable = drawable;
			mSwitcher.setImageDrawable(drawable);
		} else {
			mSwitcher.setImageDrawable(snapshot.drawable);
		}
	}

	/**
	 * A release on the right half of the switcher goes forward, the left half back. Example with
	 * width 400: x 250 > 200 goes next, x 200 goes previous. Returning true consumes every touch
	 * event on the switcher.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.upX = (int) event.getX();
			if (upX > mSwitcher.getWidth() / 2) {
				nextImage();
			} else {
				previousImage();
			}
		}
		return true;
	}

	/**
	 * Called by the switcher for its child views: transparent, fit-centered ImageViews that fill
	 * the frame.
	 */
	public View makeView() {
		ImageView imageView = new ImageView(getContext());
		imageView.setBackgroundColor(0x00000000);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		return imageView;
	}

	/**
	 * Loaded on first use; later calls reset it so the slide replays from its start. The three
	 * getters below work the same way.
	 */
	private Animation getRightInAnimation() {
		if (this.rightInAnimation == null) {
			this.rightInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.right_in);
		} else {
			this.rightInAnimation.reset();
		}
		return this.rightInAnimation;
	}

	private Animation getLeftInAnimation() {
		if (this.leftInAnimation == null) {
			this.leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.left_in);
		} else {
			this.leftInAnimation.reset();
		}
		return this.leftInAnimation;
	}

	private Animation getRightOutAnimation() {
		if (this.rightOutAnimation == null) {
			this.rightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out);
		} else {
			this.rightOutAnimation.reset();
		}
		return this.rightOutAnimation;
	}

	private Animation getLeftOutAnimation() {
		if (this.leftOutAnimation == null) {
			this.leftOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.left_out);
		} else {
			this.leftOutAnimation.reset();
		}
		return this.leftOutAnimation;
	}

}
