/*
 * Shows the detail screen of one data plan. The summary passed in the activity parameter is drawn
 * at once, then the full detail and up to three related plans are fetched. Service callbacks hand
 * their results to a Handler made in load, which posts the view updates. A four-cell operate menu
 * and the expand icon send clicks to onClick. All menu actions except expand are ignored until the
 * detail request has stored dataPlanDetail. The introduction text toggles between three lines and
 * unlimited lines.
 */
package net.valdelio.doyou.android.module.resource.dataplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.component.utility.ResourceHandler;
import net.valdelio.doyou.android.component.utility.service.ResourceService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.SimpleCommentResourceRequester;
import net.valdelio.doyou.android.component.utility.service.SimpleHandleFavoriteRequester;
import net.valdelio.doyou.android.component.view.BaseResourceDetailView;
import net.valdelio.doyou.android.component.view.ExpandableGridView;
import net.valdelio.doyou.android.component.view.HotView;
import net.valdelio.doyou.android.component.view.OperateCell;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.ActivityParameter;
import net.valdelio.doyou.android.data.auto.DataPlanDetail;
import net.valdelio.doyou.android.data.auto.DataPlanDetailActivityParameter;
import net.valdelio.doyou.android.data.auto.DataPlanIntroViewParameter;
import net.valdelio.doyou.android.data.auto.GetRelatedDataPlanListParameter;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.resource.dataplan.assist.DataPlanListAdapter;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.ActivityTransponder;
import net.valdelio.doyou.android.utility.DeviceUtils;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.ViewUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class DataPlanIntroView extends BaseResourceDetailView implements
		View.OnClickListener, ViewSwitcher.ViewFactory, AdapterView.OnItemClickListener {
	/**
	 * Line limit applied to the introduction when expand collapses it.
	 */
	protected static final int DATAPLAN_INTRO_MAX_LINE = 3;

	/**
	 * Taken from the activity parameter in load; when null the detail request is skipped, and it
	 * is also sent as the key of the related-plans request.
	 */
	private Long resourceId;
	/**
	 * Stays null until the detail request succeeds; onClick checks it to ignore menu actions
	 * before then.
	 */
	private DataPlanDetail dataPlanDetail;

	private OperateView operateView;

	private ImageView iconImage;
	private TextView dataplanNameText;
	private TextView expanseText;
	private TextView sizeText;
	private TextView providerText;
	private HotView hotView;

	private TextView textDataPlanIntro;
	private ImageView expandImage;
	private ServiceRequester addFavoriteServiceRequester;
	private ServiceRequester removeFavoriteServiceRequester;
	private TextView bannerTextView;
	private ExpandableGridView relatedDataPlanListView;
	/**
	 * Sent as-is as the page offset of the related-plans request.
	 */
	private Integer requestOffset = 0; // default value 0.
	private DataPlanListAdapter adapter;
	/**
	 * Created in load on the thread that calls it; service callbacks post their view updates
	 * through it.
	 */
	private Handler handler;

	public DataPlanIntroView(final Activity activity,
			final ActivityParameter input,
			final ActivityTransponder transponder) {
		super(activity, input, transponder);
	}

	@Override
	public void load() {
		// Inflation and both requests happen only on the first call, so calling load again does
		// not refetch or duplicate listeners.
		if (!isInitialized()) {
			this.setContentView(R.layout.activity_dataplan_intro);

			DataPlanIntroViewParameter parameter = (DataPlanIntroViewParameter) getActivityParameter();
			resourceId = parameter.resourceId;
			// Must run before bindBasicResourceData, which writes to the views looked up here; the
			// passed detail also decides which favorite cell the menu starts with.
			initView(parameter.dataPlanDetail);
			bindBasicResourceData(parameter.dataPlanDetail);
			// Must exist before either request starts, because their callbacks post to it.
			handler = new Handler();
			getDataPlanDetailInfo();
			this.setInitialized(true);
			// The adapter is set before getRelatedDataPlan so that its success callback always
			// finds one.
			relatedDataPlanListView = (ExpandableGridView) findViewById(R.id.list_related_dataplan);
			adapter = new DataPlanListAdapter(this.getContext());
			relatedDataPlanListView.setAdapter(adapter);
 
			relatedDataPlanListView.setOnItemClickListener(this);
			getRelatedDataPlan();
		}
	}

	/**
	 * Looks up every bound view; the size banner starts hidden and is shown later only when the
	 * detail has a size.
	 */
	private void initView(DataPlanDetail dataplanDetail) {
		iconImage = (ImageView) findViewById(R.id.image_dataplan_icon);
		dataplanNameText = (TextView) findViewById(R.id.text_dataplan_name);
		expanseText = (TextView) findViewById(R.id.text_expense_name);
		sizeText = (TextView) findViewById(R.id.text_size);
		providerText = (TextView) findViewById(R.id.text_dataplan_provider);
		hotView = (HotView) findViewById(R.id.hot_view);
		textDataPlanIntro = (TextView) findViewById(R.id.text_dataplan_intro);
		expandImage = (ImageView) findViewById(R.id.image_expand);
		bannerTextView = (TextView) findViewById(R.id.text_size_banner);
		ViewUtils.hideView(bannerTextView);
		expandImage.setOnClickListener(this);
		initOperateMenu(dataplanDetail);
	}
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// Opens the detail screen for the tapped related plan.
		startToDataPlanDetail(parent.getItemAtPosition(position));
	}
	/**
	 * Only Resource items open a screen; any other object is ignored. The id, icon, iconUrl and
	 * name are copied into a ResourceSummary for the next screen.
	 */
	private void startToDataPlanDetail(final Object target) {
		Intent intent = new Intent();
		DataPlanDetailActivityParameter pm = new DataPlanDetailActivityParameter();
		if (target instanceof Resource) {
			ResourceSummary detail = new ResourceSummary();
			Resource auto = (Resource) target;
			detail.id = auto.id;
			detail.icon = auto.icon;
			detail.iconUrl = auto.iconUrl;
			detail.name = auto.name;
			pm.resourceSummary = detail;
			pm.resourceId = auto.id;
			// Records this intro screen as the origin of the detail screen.
			pm.activityTypeName = ActivityType.DataPlanIntro.toString();

			pm.setIntentParameter(intent);
			getActivityTransponder().startActivity(getContext(), intent,
					ActivityType.DataPlanDetail);
		}
	}
	/**
	 * Asks for three related plans at requestOffset, with the session token and the device IMSI. A
	 * null or blank IMSI sends no request and shows a long error toast instead.
	 */
	private void getRelatedDataPlan() {
		GetRelatedDataPlanListParameter drlp = new GetRelatedDataPlanListParameter();
		drlp.sessionToken = SharedApplication.getInstance().getSessionToken();
		drlp.requestCount = 3;
		drlp.requestOffset = requestOffset;
		drlp.resourceId = resourceId;
		String imsi = DeviceUtils.getIMSI((TelephonyManager) this.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE));
		drlp.imsi = imsi;
		if (null != imsi && imsi.trim().length() > 0) {
			ResourceService.getRelatedDataPlanList(this.getContext(), drlp,
					new ServiceRequester() {
						@Override
						public void onErrorUnsafe(final String message) {
							// Errors and timeouts only reach the base handling, so the related
							// list keeps whatever it had.
							super.onErrorUnsafe(message);
						}

						@Override
						public void onTimeoutUnsafe() {
							super.onTimeoutUnsafe();
						}

						@Override
						public void onResultUnsafe(final ResultEx result) {
							// An unsuccessful result is dropped without a message.
							if (result.isSuccess()) {
								final List<ResourceSummary> resources = result
										.getResultArray(ResourceSummary.class);
								getRelatedDataPlanSuccess(resources);
							}
						}
					});
		} else {
			SharedApplication.makeLongToast(R.string.tip_get_dataplan_error);
		}

	}

	/**
	 * The list is handed to the adapter on the handler; a null or empty list leaves the adapter's
	 * current contents unchanged.
	 */
	private void getRelatedDataPlanSuccess(
			final List<ResourceSummary> resourceSummaries) {
		handler.post(new SafeRunnable() {
			@Override
			public void runUnsafe() {
				if (resourceSummaries != null) {
					int resourceCount = resourceSummaries.size();

					if (resourceCount > 0) {
						adapter.setResourceList(resourceSummaries);
					}
				}
			}
		});
	}

	public DataPlanDetail getDataPlanDetail() {
		return dataPlanDetail;
	}

	/**
	 * Does nothing when resourceId is null. An error, a timeout, an unsuccessful result or a
	 * result that does not parse into a DataPlanDetail each log and show the same short toast.
	 * Only a parsed object is stored and bound.
	 */
	private void getDataPlanDetailInfo() {
		if (resourceId != null) {
			ResourceService.getDataPlanDetail(this.getContext(), resourceId,
					new ServiceRequester() {
						@Override
						public void onErrorUnsafe(final String message) {
							super.onErrorUnsafe(message);
							L.e("getResourceDetail error.", message);
							SharedApplication
									.makeShortToast(R.string.get_information_failed);
						}

						@Override
						public void onTimeoutUnsafe() {
							super.onTimeoutUnsafe();
							L.e("getResourceDetail time out.");
							SharedApplication
									.makeShortToast(R.string.get_information_failed);
						}

						@Override
						public void onResultUnsafe(final ResultEx result) {
							if (result.isSuccess()) {
								// Stored on the callback's thread before binding is posted, so
								// onClick can use it as soon as the assignment happens.
								dataPlanDetail = (DataPlanDetail) result
										.getResultObject(DataPlanDetail.class);
								if (dataPlanDetail != null) {
									loadFinished(dataPlanDetail);
								} else {
									L.e(
											"getDataPlanDetail data format error.",
											result);
									SharedApplication
											.makeShortToast(R.string.get_information_failed);
								}
							} else {
								L.e("getDataPlanDetail failed", result);
								SharedApplication
										.makeShortToast(R.string.get_information_failed);
							}
						}
					});
		}
	}

	/**
	 * The full detail is passed as a ResourceSummary to rebind the name, count and icon before the
	 * detail-only fields.
	 */
	protected void loadFinished(final DataPlanDetail resource) {
		handler.post(new SafeRunnable() {
			@Override
			public void runUnsafe() {
				bindBasicResourceData(resource);
				bindDetailResourceData(resource);
			}
		});
	}

	/**
	 * A null summary changes nothing.
	 */
	private void bindBasicResourceData(final ResourceSummary dataPlaned) {
		if (null != dataPlaned) {
			ViewUtils.setText(dataplanNameText, dataPlaned.name);
			// The owned count is passed through NumberUtils.valueOf before it reaches the hot
			// view.
			hotView.setStatistic(NumberUtils.valueOf(dataPlaned.ownedCount));
			if (null != dataPlaned.iconUrl) {
				LazyImageLoader loader = new LazyImageLoader();
				// A null drawable from the loader shows the default placeholder, which is also
				// used when there is no icon URL.
				Drawable drawable = loader.loadDetailIconWithURL(
						dataPlaned.iconUrl, null, iconImage);
				if (null != drawable) {
					iconImage.setImageDrawable(drawable);
				} else {
					iconImage.setImageResource(R.drawable.default_pic_72);
				}
			} else {
				iconImage.setImageResource(R.drawable.default_pic_72);
			}
		}
	}

	private void bindDetailResourceData(final DataPlanDetail dataPlanDetail) {
		if (null != dataPlanDetail) {

			// Both fee and charge type are needed. The shown text is the fee followed by the
			// charge-type text from CommonUtils; for a fee of 10 it is "10" followed by that text.
			if (null != dataPlanDetail.fee
					&& null != dataPlanDetail.chargeDurationType) {

				String chargedType = CommonUtils.getDataPlanChargeType(
						getActivity(), dataPlanDetail.chargeDurationType);
				ViewUtils.setText(expanseText, dataPlanDetail.fee + chargedType);
			}
			// Size is shown only with its data type. The banner is visible only in that case;
			// otherwise it is made INVISIBLE, which keeps its layout space.
			if (null != dataPlanDetail.size
					&& null != dataPlanDetail.dataType) {
				
				String dataType = getDataType(dataPlanDetail);
				ViewUtils.setText(sizeText, dataPlanDetail.size + dataType);
				bannerTextView.setVisibility(View.VISIBLE);
			} else {
				bannerTextView.setVisibility(View.INVISIBLE);
			}
			// A null or blank provider name leaves the provider text as it was.
			if (null != dataPlanDetail.serviceProviderName
					&& dataPlanDetail.serviceProviderName.trim().length() > 0) {
				ViewUtils.setText(providerText,
						dataPlanDetail.serviceProviderName);
			}
			ViewUtils.setText(textDataPlanIntro, dataPlanDetail.introduction);

		}
	}

	/**
	 * Only data type 1 maps to the GPRS label. Any other value gives an empty suffix, so a size of
	 * 500 with type 2 shows as "500".
	 */
	private String getDataType(final DataPlanDetail dataPlanDetail) {
		String dataType = "";

		switch (dataPlanDetail.dataType) {
		case 1:
			dataType = this.getString(R.string.gprs);
			break;
		}

		return dataType;
	}

	/**
	 * Builds four cells in a fixed order: handle, favorite, share and comment. The favorite cell
	 * offers cancel only when isMyFavorite is exactly 1, and add when it is null or any other
	 * value. It is built once from the passed detail and is not rebuilt when the full detail
	 * arrives.
	 */
	private void initOperateMenu(final DataPlanDetail exObj) {
		operateView = (OperateView) findViewById(R.id.operate_view);
		List<OperateCell> cells = new ArrayList<OperateCell>(4);
		cells.add(new OperateCell(operateView,
				Integer.valueOf(R.drawable.submenu_handle),
				Integer.valueOf(R.string.handle),
				ResourceHandler.MENU_ID_HANDLE_DATA_PALN, this));
		if (null != exObj && null != exObj.isMyFavorite
				&& exObj.isMyFavorite.intValue() == 1) {
			cells.add(new OperateCell(operateView,
					Integer.valueOf(R.drawable.submenu_collected),
					Integer.valueOf(R.string.cancel),
					ResourceHandler.MENU_ID_REMOVE_FAVORITE, this));
		} else {
			cells.add(new OperateCell(operateView,
					Integer.valueOf(R.drawable.submenu_collect),
					Integer.valueOf(R.string.add_favorite),
					ResourceHandler.MENU_ID_ADD_FAVORITE, this));
		}
		cells.add(new OperateCell(operateView,
				Integer.valueOf(R.drawable.submenu_share),
				Integer.valueOf(R.string.share),
				ResourceHandler.MENU_ID_SHARE, this));
		cells.add(new OperateCell(operateView,
				Integer.valueOf(R.drawable.submenu_comment),
				Integer.valueOf(R.string.comment),
				ResourceHandler.MENU_ID_COMMENT, this));
		operateView.setOpData(cells);
	}

	@Override
	public void onClick(final View view) {
		// The menu cells carry the MENU_ID constants as their view ids, so the dispatch compares
		// ids. Only expand works before the detail has loaded.
		int viewId = view.getId();
		if (viewId == R.id.image_expand) {
			expand();
		} else if (dataPlanDetail == null) {
			return;
		} else if (viewId == ResourceHandler.MENU_ID_HANDLE_DATA_PALN) {
			getResourceHandler().handleDataPlan(dataPlanDetail.id);
		} else if (viewId == ResourceHandler.MENU_ID_ADD_FAVORITE) {
			getResourceHandler().addFavorite(view, dataPlanDetail,
					getAddFavoriteServiceRequester());
		} else if (viewId == ResourceHandler.MENU_ID_REMOVE_FAVORITE) {
			getResourceHandler().removeFavorite(view, dataPlanDetail,
					getRemoveFavoriteServiceRequester());
		} else if (viewId == ResourceHandler.MENU_ID_SHARE) {
			getResourceHandler().share(dataPlanDetail);
		} else if (viewId == ResourceHandler.MENU_ID_COMMENT) {
			// Each comment action gets a new SimpleCommentResourceRequester.
			getResourceHandler().comment(dataPlanDetail,
					new SimpleCommentResourceRequester());
		}
	}
	
	/**
	 * Made once and reused; it shares the handler and operate view, and true marks it as the add
	 * requester.
	 */
	private ServiceRequester getAddFavoriteServiceRequester() {
		if (addFavoriteServiceRequester == null) {
			addFavoriteServiceRequester = new SimpleHandleFavoriteRequester(handler, operateView, true);
		}
		return addFavoriteServiceRequester;
	}

	/**
	 * Made once and reused; false marks it as the remove requester.
	 */
	private ServiceRequester getRemoveFavoriteServiceRequester() {
		if (removeFavoriteServiceRequester == null) {
			removeFavoriteServiceRequester = new SimpleHandleFavoriteRequester(handler, operateView, false);
		}
		return removeFavoriteServiceRequester;
	}


	/**
	 * The icon's selected state is the expanded flag. From the unselected start, a click lifts the
	 * line limit, shows the collapse icon and selects; the next click restores three lines.
	 */
	private void expand() {
		if (expandImage.isSelected()) {
			expandImage.setImageDrawable(getResources().getDrawable(
					R.drawable.expand_detail));
			textDataPlanIntro.setMaxLines(DATAPLAN_INTRO_MAX_LINE);
			expandImage.setSelected(false);
		} else {
			expandImage.setImageDrawable(getResources().getDrawable(
					R.drawable.collapse_detail));
			textDataPlanIntro.setMaxLines(Integer.MAX_VALUE);
			expandImage.setSelected(true);
		}
	}

	@Override
	public View makeView() {
		ImageView imageView = new ImageView(getContext());
		imageView.setBackgroundColor(0xFF000000);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return imageView;
	}

}
