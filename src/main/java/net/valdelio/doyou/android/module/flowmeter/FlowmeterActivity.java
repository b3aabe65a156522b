/*
 * Shows the phone's monthly mobile-data figures and a pageable list of data plans, and lets the
 * user correct those figures by hand or by SMS. Byte counts from FlowmeterMonitor become megabyte
 * fields. These fields drive the notice text, the remaining and used labels, and a target
 * percentage that barFlowRunnable animates toward one step per millisecond. The header's
 * calibration button opens a total-size dialog when no total is known, then the used-size dialog,
 * and confirmed values go back to the monitor. The neutral button requests the provider's SMS
 * command; a one-shot FlowmeterReceiver, registered only between onResume and onPause, then
 * triggers a reload through the handler.
 */
package net.valdelio.doyou.android.module.flowmeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedSlidingActivity;
import net.valdelio.doyou.android.component.dialog.CustomDialog;
import net.valdelio.doyou.android.component.safe.DialogInterfaceSafeOnClickListener;
import net.valdelio.doyou.android.component.utility.FlowmeterMonitor;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.component.utility.service.DeviceService;
import net.valdelio.doyou.android.component.utility.service.ResourceService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.view.AlwaysMarqueeTextView;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.CheckedFlowmeter;
import net.valdelio.doyou.android.data.auto.DataPlanDetailActivityParameter;
import net.valdelio.doyou.android.data.auto.FlowmeterActivityParameter;
import net.valdelio.doyou.android.data.auto.GetDataPlanListParameter;
import net.valdelio.doyou.android.data.auto.GetIspServiceConfigParameter;
import net.valdelio.doyou.android.data.auto.IspServiceConfig;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.StartedParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.flowmeter.assist.BusinessListAdapter;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.DeviceUtils;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class FlowmeterActivity extends SharedSlidingActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullRefreshListView.PullRefreshListViewListener {
	
	private CustomDialog dialogTotal;
	private CustomDialog dialogCalibration;
	private PullRefreshListView listView;
	private ImageView imageViewBusiness;
	private View loadingView;
	private BusinessListAdapter adapter;
	private Button buttonCalibration;
	private EditText editTextTotal;
	private EditText editTextCalibration;
	private AlwaysMarqueeTextView textViewFlowmeterNotice;
	private AlwaysMarqueeTextView textViewProviderNotice;
	private IntentFilter filter;
	/**
	 * Null until an SMS calibration is requested; registeFlowmeter does nothing while it is null,
	 * and the receiver clears it after its first broadcast.
	 */
	private FlowmeterReceiver flowmeterReceiver;
	/**
	 * 当前进度
	 */
	private int currentProgress = 0;
	/**
	 * Filled lazily by getFlowmeterMonitor, so read it through that getter rather than directly.
	 */
	private FlowmeterMonitor flowmeterMonitor;
	/**
	 * 流量总量，单位M
	 */
	private double flowmeterTotal = 0;
	/**
	 * 流量已使用量，单位M
	 */
	private double flowmeterUsed = 0;
	/**
	 * 流量剩余量，单位M
	 */
	private double flowmeterUnused = 0;
	private ProgressBar progressBarFlow;
	private ProgressBar progressBarWarnFlow;
	/**
	 * True while flowmeterReceiver is registered, so registeFlowmeter and unRegisterFlowmeter each
	 * act at most once per pairing.
	 */
	private boolean bRegister = false;
	/**
	 * the total flow count request once 
	 */
	protected static final int REQUEST_COUNT = 5;
	/**
	 * 请求的记录的偏移量
	 */
	private Integer requestOffset = 0;
	/**
	 * 是否还有更多的移动业务
	 */
	private boolean hasMore = true;
	/**
	 * 分页使用，当前列表中最后一项移动业务的ID
	 */
	private Long lastId;
	/**
	 * Reused for every page request; initDataPlanData overwrites the token, count, IMSI and paging
	 * fields before each call.
	 */
	GetDataPlanListParameter parameter = new GetDataPlanListParameter();
	
	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		
		setContentView(R.layout.activity_flowmeter);
		
		initTopBanner(R.string.flowmeter_notification);
		// initView must run before initData, because initData writes to the notice view and to
		// buttonCalibration, which initView and initHeaderView look up.
		initView();
		initData();
	}
	
	private void initView() {
		FlowmeterActivityParameter p = new FlowmeterActivityParameter();
		p.parseIntentParameter(getIntent());
		initTopView(p, R.string.tab_mine);
		getTopTab().setMineSelected();
		textViewFlowmeterNotice = (AlwaysMarqueeTextView) findViewById(R.id.textview_flowmete_notice);
		
		listView = (PullRefreshListView) findViewById(R.id.list_view);
		// Both pull gestures are disabled, so the first page request comes from initData rather
		// than from the list.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshListViewListener(this);
		listView.setVerticalScrollBarEnabled(false);
		// The header is added before setAdapter because ListView on older platform versions
		// rejects headers added after an adapter is set.
		initHeaderView();
		showImageRight();
		
		adapter = new BusinessListAdapter(this);
		adapter.setShowHandler(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// 数据加载层
		loadingView = findViewById(R.id.loading_data_layout);
	}

	private void initData() {
		initLocalFlowmeterData();
		initProgress();
		initDataPlanData();
		
		// A zero total means no plan size is known yet, so the button offers to set one;
		// calibrationButtonDo makes the same split using <= 0.
		if (flowmeterTotal == 0) {
			buttonCalibration.setText(R.string.flowmeter_settting_dataplan);
		} else {
			buttonCalibration.setText(R.string.flowmeter_calibration);
		}
	}
	
	private void initLocalFlowmeterData() {
		FlowmeterMonitor flowmeterMonitor = getFlowmeterMonitor();
		// init is called before the counters are read, as changeFlowmeterData also does before
		// calibrating.
		flowmeterMonitor.init();
		Long total = flowmeterMonitor.getTotal();
		Long used = flowmeterMonitor.getUsed();
		Long unUsed = total - used;
		Long dayUsed = flowmeterMonitor.getDayUsed();
		
		// 负数时取值为0
		if (unUsed != null) {
			if (unUsed < 0) {
				flowmeterUnused = 0;
			}else {
				// Counters are in bytes, and dividing by 1048576 gives megabytes: 73400320 bytes
				// becomes 70.0.
				flowmeterUnused = unUsed.longValue() / 1048576.0;
			}
		}
		
		if (used != null) {
			flowmeterUsed = used.longValue() / 1048576.0;
		}
		
		if (total != null) {
			flowmeterTotal = total.longValue() / 1048576.0;
		}
		
		if(dayUsed != null) {
			bindTextData(R.id.textview_today_use, String.format("%.1fM", (dayUsed / 1048576.0)));
		}
		
		// currentProgress is the remaining share as a truncated whole percent: a 100M total with
		// 70.5M left gives 70. An unknown total or nothing left gives 0, which the runnable shows
		// on the warning bar.
		if(flowmeterTotal <= 0 || flowmeterUnused <=0) {
			currentProgress = 0;
		} else {
			currentProgress = (int)(flowmeterUnused/flowmeterTotal * 100);
		}
		
		setFlowmeterNotice();
		showFlowText();
	}
	
	private void setFlowmeterNotice() {
		//未知总流量
		if(flowmeterTotal <= 0) {
			// With no total known, the notice reflects only the amount used; below 1M the text is
			// left as it was.
			if(flowmeterUsed >= 1 && flowmeterUsed < 5) {
				textViewFlowmeterNotice.setText(R.string.tip_flowmeter_used_1);
			} else if(flowmeterUsed >= 5 && flowmeterUsed < 10) {
				textViewFlowmeterNotice.setText(R.string.tip_flowmeter_used_5);
			} else if(flowmeterUsed >= 10) {
				textViewFlowmeterNotice.setText(R.string.tip_flowmeter_used_10);
			}
			return;
		}
		
		// Thresholds are on the remaining MB: 10 or more, 5 up to 10, 1 up to 5, and 0 up to 1.
		if (flowmeterUnused >= 10) {
			textViewFlowmeterNotice.setText(R.string.tip_flowmeter_sufficent);
		} else if (flowmeterUnused < 10 && flowmeterUnused >= 5) {
			textViewFlowmeterNotice.setText(R.string.tip_flowmeter_less_than_10);
		} else if(flowmeterUnused < 5 && flowmeterUnused >= 1) {
			textViewFlowmeterNotice.setText(R.string.tip_flowmeter_less_than_5);
		} else if(flowmeterUnused < 1 && flowmeterUnused >= 0) {
			textViewFlowmeterNotice.setText(R.string.tip_flowmeter_less_than_1);
		} else if(flowmeterUnused < 0) {
			// 处理负数时显示的信息
			textViewFlowmeterNotice.setText(R.string.tip_flowmeter_less_than_0);
		}
	}
	
	private void initProgress() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded, so no bitmap is allocated; outWidth and outHeight give the
		// drawable's pixel size.
		options.inJustDecodeBounds = true; //Get the size only.
		BitmapFactory.decodeResource(getResources(),
		        R.drawable.flow_progress_top, options);

		float scale = DeviceUtils.getDensity(getWindowManager());
		// Scaled by density over 1.5: a 300px-wide image at density 2.0 gives 400px.
		int imgWidth = (int)(options.outWidth*scale/1.5);
		int imgHeight = (int)(options.outHeight*scale/1.5);

		progressBarFlow = (ProgressBar) findViewById(R.id.bar_flow);
		progressBarWarnFlow = (ProgressBar) findViewById(R.id.bar_flow_warn);
		
		// One params object sizes the normal bar, the warning bar and the percentage text
		// identically, so they overlay in the same frame.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(imgWidth,imgHeight);
		progressBarFlow.setLayoutParams(param);
		progressBarWarnFlow.setLayoutParams(param);
		findViewById(R.id.textview_progress).setLayoutParams(param);

		// Starts the animation toward currentProgress, which initLocalFlowmeterData must already
		// have set.
		handler.postDelayed(barFlowRunnable, 1);
	}
	
	private void initHeaderView() {
		View headlayout = LayoutInflater.from(this).inflate(R.layout.flowmeter_header, null);
		
		buttonCalibration = (Button) headlayout.findViewById(R.id.button_calibration);
		buttonCalibration.setOnClickListener(this);
		textViewProviderNotice = (AlwaysMarqueeTextView) headlayout.findViewById(R.id.textview_notice);
		
		imageViewBusiness = (ImageView) headlayout.findViewById(R.id.imageview_my_business);
		imageViewBusiness.setOnClickListener(this);
		

		// Non-empty provider notifications are joined into one marquee string, each followed by
		// six spaces; blank entries are skipped.
		String notification = "";
		StartedParameter p = StatePreferenceUtils.getStartedParameter();
		if (p != null) {
			if (p.providerNotificationList != null) {
				String[] ss = p.providerNotificationList;
				int n = ss.length;
				if (n > 0) {
					for (int i = 0; i < n; i++) {
						String sss = ss[i];
						if (!StrUtils.isEmpty(sss)) {
							notification = notification + ss[i] + "      ";
						}
					}
				}

				textViewProviderNotice.setText(notification);
			}
		}
		// Checks the view's text rather than notification, so without a started parameter any text
		// from the layout decides whether the notice stays visible.
		if (textViewProviderNotice.getText().toString().length() > 0) {
		} else {
			textViewProviderNotice.setVisibility(View.GONE);
		}
		
		listView.addHeaderView(headlayout);
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Loads the next page using the current lastId and requestOffset.
	 */
	@Override
	public void onLoadMore() {
		initDataPlanData();
	}

	public void initDataPlanData() {
		// Paging state comes from the previous successful page: lastId is that page's last item
		// id, and requestOffset grows by REQUEST_COUNT while more pages exist.
		parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
		parameter.requestCount = REQUEST_COUNT;
		// 为分页使用参数
		parameter.lastId = lastId;
		parameter.requestOffset = requestOffset;
		String imsi = DeviceUtils.getIMSI((TelephonyManager)getSystemService(TELEPHONY_SERVICE));
		parameter.imsi = imsi;
		// The plan list is keyed by the SIM's IMSI; without one, no request is sent and only the
		// loading layer is removed.
		if(imsi != null && imsi.trim().length() > 0) {
			this.getDataPlanListDo(parameter);
		} else {
			SharedApplication.makeLongToast(R.string.tip_get_dataplan_error);
			this.getDataError();
		}
	}
	
	
	public FlowmeterMonitor getFlowmeterMonitor() {
		if(flowmeterMonitor == null) {
			// Caches the instance from FlowmeterMonitor.getInstance on first use.
			flowmeterMonitor = FlowmeterMonitor.getInstance(this);
		}
		
		return flowmeterMonitor;
	}
	
	private void getDataPlanListDo(GetDataPlanListParameter parameter) {
		ResourceService.getDataPlanList(this, parameter, new ServiceRequester() {

			@Override
			public void onErrorUnsafe(String result) {
				SharedApplication.makeShortToast(R.string.tip_get_dataplan_error);
				getDataError();
			}

			@Override
			public void onResultUnsafe(ResultEx result) {
				if (result.isSuccess()) {
					List<ResourceSummary> dataPlans = result.getResultArray(ResourceSummary.class);
					// hasMore is set before getDataSuccess posts the list update, so the posted
					// runnable reads the value for this page.
					hasMore = result.hasMore();
					getDataSuccess(dataPlans);
				} else {
					SharedApplication.makeShortToast(R.string.tip_get_dataplan_error);
					getDataError();
				}
			}
		});
	}
	
	/**
	 * 获取套餐失败后去掉数据加载层
	 */
	private void getDataError() {
		// Posted to the handler so the view change runs on the main thread. Nulling loadingView
		// makes the hide happen only once across the error and success paths.
		handler.post(new SafeRunnable() {
			@Override
			public void runUnsafe() {
				if (loadingView != null) {
					hideView(loadingView);
					loadingView = null;
				}
			}
		});
	}
	
	private void getDataSuccess(final List<ResourceSummary> dataPlans) {
		handler.post(new SafeRunnable() {
			@Override
			public void runUnsafe() {
				// Ends any pull-load state on every successful page, even an empty one.
				listView.pullLoadFinished();

				// 去掉数据加载层
				if (loadingView != null) {
					hideView(loadingView);
					loadingView = null;
				}
				// 如果有更多的数据可以获取，请求偏移量递增REQUEST_COUNT
				if (hasMore) {
					// Example: after a first page with more available, requestOffset goes from 0
					// to 5 and lastId becomes that page's last id.
					requestOffset += REQUEST_COUNT;
				}
				
				if (dataPlans != null) {
					int count = dataPlans.size();
					// An empty or null page leaves lastId and the adapter unchanged.
					if (count > 0) {
						ResourceSummary resourceSummary = dataPlans.get(count - 1);
						lastId = resourceSummary.id;
						adapter.setResourceList(dataPlans);
					}
				}
			}
		});
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
		 // getItemAtPosition accounts for the header row, so positon can be passed as given.
		 Object item = parent.getItemAtPosition(positon);
		 this.startToDataPlanDetail(item);
	}
	private void startToDataPlanDetail(Object item) {
		Intent intent = new Intent();
		DataPlanDetailActivityParameter parameter = new DataPlanDetailActivityParameter();
		// Only Resource items open the detail screen; any other item, including null, is ignored.
		// The item's id, icon and name are copied into a ResourceSummary for the next activity.
		if(item instanceof Resource) {
			ResourceSummary c = new ResourceSummary();
			Resource s = (Resource)item;
			c.id = s.id;
			c.icon = s.icon;
			c.iconUrl = s.iconUrl;
			c.name = s.name;
			parameter.resourceSummary = c;
			parameter.resourceId = s.id;
			parameter.activityTypeName = ActivityType.DataPlanIntro.toString();
			parameter.setIntentParameter(intent);
			getActivityTransponder().startActivity(this, intent, ActivityType.DataPlanDetail);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == buttonCalibration) {
			calibrationButtonDo();
		} else if (view == imageViewBusiness) {
			getActivityTransponder().startActivity(FlowmeterActivity.this, ActivityType.MyBusiness);
		}
	}

	/**
	 * 更换flowmeter数据
	 */
	private void changeFlowmeterData() {
		showFlowText();
		// A negative remainder or total shows 0%; otherwise the remaining share is truncated to a
		// whole percent, so 70 of 100M gives 70.
		if (flowmeterUnused < 0 || flowmeterTotal < 0) {
			currentProgress = 0;

		} else {
			currentProgress = (int)(flowmeterUnused / flowmeterTotal * 100);
		}

		// Restarts the animation from the bar's current progress toward the new target.
		handler.postDelayed(barFlowRunnable, 1);

		CheckedFlowmeter flowmeter = new CheckedFlowmeter();

		// Megabytes are converted back to bytes for the monitor: 70.0M becomes 73400320.
		flowmeter.leftSize = (long)(flowmeterUnused * 1024 * 1024);
		flowmeter.usedSize = (long)(flowmeterUsed * 1024 * 1024);
		flowmeter.totalSize = (long)(flowmeterTotal * 1024 * 1024);
		
		getFlowmeterMonitor().init();
		getFlowmeterMonitor().calibrationFlowmeter(flowmeter);
	}

	/**
	 * 显示流量值
	 */
	private void showFlowText() {
		bindTextData(R.id.textview_month_surplus, String.format("%.1fM", flowmeterUnused));
		bindTextData(R.id.textview_month_use, String.format("%.1fM", flowmeterUsed));
	}

	private Runnable barFlowRunnable = new Runnable() {

		@Override
		public void run() {

			// At 10% or below the warning bar is shown and animated, and above 10% the normal bar
			// is. Each bar keeps its own progress, so after a switch the animation starts from
			// wherever that bar last stopped.
			ProgressBar bar = progressBarFlow;
			if (currentProgress <= 10) {
				progressBarFlow.setVisibility(View.GONE);
				progressBarWarnFlow.setVisibility(View.VISIBLE);
				bar = progressBarWarnFlow;

			} else if (currentProgress > 10) {
				progressBarFlow.setVisibility(View.VISIBLE);
				progressBarWarnFlow.setVisibility(View.GONE);
				bar = progressBarFlow;
			}

			// The label shows the target at once while the bar moves one unit per millisecond
			// toward it.
			FlowmeterActivity.this.bindTextData(R.id.textview_progress, currentProgress + "%");
			if (bar.getProgress() < currentProgress) {
				bar.incrementProgressBy(1);
				bar.invalidate();
				handler.postDelayed(this, 1);
			} else if (bar.getProgress() > currentProgress) {
				bar.incrementProgressBy(-1);
				bar.invalidate();
				handler.postDelayed(this, 1);
			} else if (bar.getProgress() == currentProgress) {
				// Stops rescheduling once the bar equals the target.
				handler.removeCallbacks(this);
			}

		}
	};

	/**
	 * Message 0, sent by FlowmeterReceiver, rereads the monitor and re-animates the bar. The same
	 * handler also carries the runnables posted from service callbacks.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					initLocalFlowmeterData();
					initProgress();
					break;

				default:
					break;
			}
		}
	};

	private void autoVerifySMS() {
		GetIspServiceConfigParameter parameter = new GetIspServiceConfigParameter();
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
		parameter.imsi = DeviceUtils.getIMSI(telephonyManager);
		// 1 :校准
		parameter.serviceType = 1;

		// Errors and timeouts fall back to ServiceRequester's defaults; a result without an
		// IspServiceConfig does nothing.
		DeviceService.getIspServiceConfig(this, parameter, new ServiceRequester() {

			@Override
			public void onErrorUnsafe(String result) {
				super.onErrorUnsafe(result);
			}

			@Override
			public void onTimeoutUnsafe() {
				super.onTimeoutUnsafe();
			}

			@Override
			public void onResultUnsafe(ResultEx result) {
				IspServiceConfig ispServiceConfig = (IspServiceConfig) result.getResultObject(IspServiceConfig.class);
				if (ispServiceConfig != null) {
					getFlowmeterConfigSuccess(ispServiceConfig);
				}

			}
		});
	}

	private void getFlowmeterConfigSuccess(IspServiceConfig ispServiceConfig) {
		if (ispServiceConfig.command == null) {
		}

		if (ispServiceConfig.providerName == null) {
		}
		if (ispServiceConfig.providerNumber == null) {
		}
		// The monitor sends the provider's command as an SMS to the provider number. A receiver is
		// then created if needed and registered to catch the resulting flowmeter broadcast.
		getFlowmeterMonitor().sendFlowMeterSms(ispServiceConfig.providerNumber,ispServiceConfig.command, true);
		if (this.flowmeterReceiver == null) {
			this.flowmeterReceiver = new FlowmeterReceiver();
		}
		registeFlowmeter();
	}

	/**
	 * 将文本显示到指定id的TextView上
	 */
	private void bindTextData(int textViewId, Object text) {
		// Null text is ignored, and a missing view is only logged.
		if (text != null) {
			TextView textView = (TextView) findViewById(textViewId);
			if (textView != null) {
				textView.setText(text.toString());
			} else {
				L.e("view not found error");
			}
		}
	}

	/***************************************
	 * Dialog
	 *******************************************/
	class CustomOnClickListener extends DialogInterfaceSafeOnClickListener {
		@Override
		public void onClickUnsafe(DialogInterface dialog, int which) {
			// The positive case does not dismiss here, because the handlers behind
			// positiveButtonDo dismiss the dialog themselves. The negative and neutral buttons
			// dismiss after their handler runs.
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					FlowmeterActivity.this.positiveButtonDo(dialog);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					FlowmeterActivity.this.negativeButtonDo(dialog);
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					FlowmeterActivity.this.neutalButtonDo(dialog);
					dialog.dismiss();
					break;
				default:
					dialog.dismiss();
			}
		}
	}

	/**
	 * dialog 正面按钮事件处理
	 *
	 * @param dialog
	 *            DialogInterface
	 */
	public void positiveButtonDo(DialogInterface dialog) {
		// The total dialog dismisses itself inside totalDialogPositve, which may then open the
		// calibration dialog.
		if (dialog == dialogTotal) {
			totalDialogPositve();
		} else if (dialog == dialogCalibration) {

			calibrationDialogPositve();
			dialog.dismiss();
		}
	}

	/**
	 * dialog 反面按钮事件处理
	 *
	 * @param dialog
	 *            DialogInterface
	 */
	public void negativeButtonDo(DialogInterface dialog) {

	}

	/**
	 * dialog 中央按钮事件处理
	 *
	 * @param dialog
	 *            DialogInterface
	 */
	public void neutalButtonDo(DialogInterface dialog) {
		// Only the calibration dialog's neutral button starts SMS calibration, and the toast tells
		// the user it has begun.
		if (dialog == dialogCalibration) {
			SharedApplication.makeLongToast(R.string.flowmeter_autoconfig);
			autoVerifySMS();
		}
	}

	private void totalDialogPositve() {
		if (editTextTotal == null) {
			dialogTotal.dismiss();
		} else {
			// Empty or unparsable input closes the dialog and changes nothing.
			String text = editTextTotal.getText().toString().trim();
			if (text.length() == 0) {
				dialogTotal.dismiss();
			} else {
				double total = 0;
				try {
					total = Double.valueOf(text);
				} catch (Exception e) {
					e.printStackTrace();
					dialogTotal.dismiss();
					return;
				}
				flowmeterTotal = total;
				dialogTotal.dismiss();
				buttonCalibration.setText(R.string.flowmeter_calibration);
				bindTextData(R.id.textview_month_surplus, flowmeterTotal + "M");
				// The remainder is recomputed from the new total and the current used amount: a
				// total of 100 with 30 used gives 70.
				flowmeterUnused = flowmeterTotal - flowmeterUsed;
				setFlowmeterNotice();
				changeFlowmeterData();
				// Once the total is set, the user is led on to enter the used amount.
				showCalibrationDialog();
			}
		}
	}

	private void calibrationDialogPositve() {
		if (editTextCalibration == null) {
			dialogCalibration.dismiss();
		} else {
			String text = editTextCalibration.getText().toString().trim();
			if (text.length() == 0) {
				dialogCalibration.dismiss();
			} else {
				double value;
				try {
					value = Double.valueOf(text);
				} catch (Exception e) {
					e.printStackTrace();
					dialogCalibration.dismiss();
					return;
				}
				// The entered value replaces the used amount while the total stays as set. The
				// remainder can therefore go negative, which setFlowmeterNotice reports with its
				// own text and changeFlowmeterData shows as 0%.
				flowmeterUsed = value;
				flowmeterUnused = flowmeterTotal - flowmeterUsed;
				dialogCalibration.dismiss();
				setFlowmeterNotice();
				changeFlowmeterData();
			}
		}
	}

	public void calibrationButtonDo() {
		// Without a known total, the user must set one before calibrating the used amount.
		if (flowmeterTotal <= 0) {
			this.showTotalDialog();
		} else {
			showCalibrationDialog();
		}
	}

	private void initTotalDialog(View view) {
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
		CustomOnClickListener customOnClickListener = new CustomOnClickListener();
		dialogBuilder.setTitle(R.string.calibration_dialog_title).setCotentView(view)
				.setNegativeButton(getString(R.string.cancel), customOnClickListener)
				.setPositiveButton(getString(R.string.calibration_dialog_next_step), customOnClickListener);

		dialogTotal = dialogBuilder.create();
	}

	private void initCalibrationDialog(View view) {
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
		CustomOnClickListener customOnClickListener = new CustomOnClickListener();
		dialogBuilder.setTitle(R.string.calibration_dialog_title).setCotentView(view)
				.setNegativeButton(getString(R.string.cancel), customOnClickListener)
				.setPositiveButton(getString(R.string.complete), customOnClickListener)
				.setNeutralButton(getString(R.string.calibration_dialog_calibra), customOnClickListener);

		dialogCalibration = dialogBuilder.create();
	}

	private void showTotalDialog() {
		// The dialog and its EditText are built once and reused, so earlier input stays in the
		// field. A dialog that is already showing is dismissed before being shown again.
		if (dialogTotal == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.flowmeter_first_dialog, null);
			editTextTotal = (EditText) view.findViewById(R.id.edittext_total);
			initTotalDialog(view);
			dialogTotal.show();
		} else {
			if (dialogTotal.isShowing()) {
				dialogTotal.dismiss();
			}
			dialogTotal.show();
		}
	}

	private void showCalibrationDialog() {
		if (dialogCalibration == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.flowmeter_dialog, null);
			editTextCalibration = (EditText) view.findViewById(R.id.editText_size);
			initCalibrationDialog(view);
			dialogCalibration.show();
		} else {
			if (dialogCalibration.isShowing()) {
				dialogCalibration.dismiss();
			}
			dialogCalibration.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers only if an SMS calibration left a receiver pending; onPause unregisters it so
		// it is not held while the activity is in the background.
		registeFlowmeter();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unRegisterFlowmeter();
	}

	public void registeFlowmeter() {
		// Requires a receiver and no current registration; the filter's single action is the one
		// FlowmeterReceiver checks.
		if (flowmeterReceiver != null && !bRegister) {
			bRegister = true;
			filter = new IntentFilter();
			filter.addAction("android.net.conn.RECEIVED_FLOWMETER");
			registerReceiver(flowmeterReceiver, filter);
		}
	}

	public void unRegisterFlowmeter() {
		if (flowmeterReceiver != null && bRegister) {
			unregisterReceiver(flowmeterReceiver);
			bRegister = false;
		}
	}

	/**
	 * 特殊处理 FlowmeterReceiver
	 */
	public class FlowmeterReceiver extends BroadcastReceiver {
		/**
		 * Handles the flowmeter broadcast by sending message 0 to the handler, which reloads the
		 * local figures on the main thread.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				if (intent.getAction().equals("android.net.conn.RECEIVED_FLOWMETER")) {
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
					// Only one flowmeter broadcast is handled per SMS. The receiver is then
					// cleared, so onResume will not register again until
					// getFlowmeterConfigSuccess creates a new receiver.
					unRegisterFlowmeter();
					flowmeterReceiver = null;
				}
			}
		}
	}
}
