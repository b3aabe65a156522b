/*
 * Shows the user's program-controlled business resources in a list, filled from a local cache when
 * it has summaries and otherwise after an SMS round trip. If the cache is empty,
 * getUserServiceConfig asks DeviceService for an ISP service config. On a non-null result,
 * FlowmeterMonitor sends a PCB SMS to the config's provider number and a PCBReceiver is created.
 * When the "android.net.conn.RECEIVED_PCB" broadcast arrives, the receiver posts message 0 to the
 * handler, which reloads from the cache and hides the loading view. The receiver is registered in
 * onResume and unregistered in onPause, with bRegister guarding against double registration or
 * unregistration.
 */
package net.valdelio.doyou.android.module.flowmeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.utility.FlowmeterMonitor;
import net.valdelio.doyou.android.component.utility.MyBusinessOperate;
import net.valdelio.doyou.android.component.utility.service.DeviceService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.GetIspServiceConfigParameter;
import net.valdelio.doyou.android.data.auto.IspServiceConfig;
import net.valdelio.doyou.android.data.auto.LocalProgramControlledBusinessCache;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.flowmeter.assist.BusinessListAdapter;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.DeviceUtils;
import net.valdelio.doyou.android.utility.ViewUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class MyBusinessActivity extends SharedDetailActivity {
	private ListView myBusinesslistView;
	private BusinessListAdapter businessListAdapter;
	private View loadingView;
	private PCBReceiver pcbReceiver;
	/**
	 * True only while pcbReceiver is registered with the activity, so registePcb and unRegisterPcb
	 * each act at most once per registration.
	 */
	private boolean bRegister = false;
	private IntentFilter filter;
	/**
	 * Created while the activity is constructed, so it runs on the main thread; broadcast handling
	 * and hideLoading both route their view changes through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initFromLocal() ;
				// Nulling after hiding makes any later hide request, from here or hideLoading, a
				// no-op.
				if (loadingView != null) {
					hideView(loadingView);
					loadingView = null;
				}
				break;
			}

		}
	};

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_my_business);
		initTopBanner(R.string.my_business);
		initView();
		initData();
	}
	/**
	 * Before a config response arrives, pcbReceiver is null, so this registers nothing.
	 */
	protected void onResume() {
		super.onResume();
		registePcb();
	};

	@Override
	protected void onPause() {
		super.onPause();
		unRegisterPcb() ;
	}
	

	public void registePcb() {
		// Both conditions are needed: no receiver means nothing to register, and bRegister stops a
		// second registerReceiver call for the same receiver.
		if (pcbReceiver != null&&!bRegister) {
			bRegister=true ;
			filter = new IntentFilter();
			filter.addAction("android.net.conn.RECEIVED_PCB");
			this.registerReceiver(pcbReceiver, filter);
		}
	}

	public void unRegisterPcb() {
		if (pcbReceiver != null&&bRegister) {
			this.unregisterReceiver(pcbReceiver);
			// The receiver is kept, so onResume registers it again after a pause.
			bRegister=false ;
		}
	}
	private void initView() {
		ViewUtils.hideView(this.getImageMiddle());
		ViewUtils.hideView(this.getImageRight());
		loadingView = findViewById(R.id.loading_data_layout);
		myBusinesslistView=(ListView)findViewById(R.id.list_view) ;
		businessListAdapter=new BusinessListAdapter(this) ;
		myBusinesslistView.setAdapter(businessListAdapter) ;
	}

	/**
	 * With cached summaries, the list is filled at once; otherwise the loading view stays until an
	 * error, a timeout, a null config or the PCB broadcast removes it.
	 */
	private void initData() {
		if (initFromLocal()) {
			hideLoading();
		} else {
			getUserServiceConfig() ;
		}
	}
	private void getUserServiceConfig(){
		GetIspServiceConfigParameter getIspServiceConfigParameter = new GetIspServiceConfigParameter();
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(this.TELEPHONY_SERVICE);
		getIspServiceConfigParameter.sessionToken = SharedApplication
				.getInstance().getSessionToken();
		getIspServiceConfigParameter.imsi = DeviceUtils
				.getIMSI(telephonyManager);
		getIspServiceConfigParameter.serviceType = 2;
		DeviceService.getIspServiceConfig(this,
				getIspServiceConfigParameter, new ServiceRequester() {

					@Override
					public void onErrorUnsafe(String errorMessage) {
						super.onErrorUnsafe(errorMessage);
						hideLoading() ;
					}

					@Override
					public void onTimeoutUnsafe() {
						super.onTimeoutUnsafe();
						hideLoading() ;
					}

					@Override
					public void onResultUnsafe(ResultEx resultEx) {
						IspServiceConfig ispServiceConfig = (IspServiceConfig) resultEx
								.getResultObject(IspServiceConfig.class);
						// A null config ends the flow here: no SMS is sent and no receiver is
						// created.
						if (ispServiceConfig == null) {
							hideLoading() ;
							return;
						}
						getUserServiceConfigSuccess(ispServiceConfig);
					}
				});
	
	}
	/**
	 * Posting to the handler keeps the view change on the main thread, whatever thread the request
	 * callbacks run on.
	 */
	private void hideLoading(){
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
	private void getUserServiceConfigSuccess(IspServiceConfig ispServiceConfig) {
	if(ispServiceConfig.command==null){
		
	}
	if(ispServiceConfig.providerNumber==null){
		
	}
		// The receiver is created after the SMS is sent, so a broadcast arriving before
		// registration is not seen.
		FlowmeterMonitor.getInstance(this).sendPCBSms(ispServiceConfig.providerNumber,ispServiceConfig.command,true) ;
		pcbReceiver=new PCBReceiver() ;
		// Called directly because onResume has already run with a null receiver.
		registePcb() ;
		
	}

	/**
	 * Returns true whenever the cache and its resourceSummaryList are non-null, even if the array
	 * is empty; for example, a zero-length array yields true and an empty list, so no request is
	 * made.
	 */
	private boolean initFromLocal() {
		boolean result = false;
		MyBusinessOperate myBusinessOperate = new MyBusinessOperate(this);
		LocalProgramControlledBusinessCache localProgramControlledBusinessCache = myBusinessOperate
				.getPCBCache();
		if (localProgramControlledBusinessCache != null) {
			ResourceSummary[] resourceSummarys = localProgramControlledBusinessCache.resourceSummaryList;
			if (resourceSummarys != null) {
				result = true;
				businessListAdapter.setResourceList(Arrays
						.asList(resourceSummarys));
			}
		}
		return result;
	}
	public class PCBReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Null intents or actions are ignored rather than compared.
			if (intent != null && intent.getAction() != null) {
				String action = intent.getAction();
				if (action.equals("android.net.conn.RECEIVED_PCB")) {
					Message msg=handler.obtainMessage() ;
					msg.what=0;
					handler.sendMessage(msg) ;
					// Unregistering and dropping it after the first match makes the receiver fire
					// only once.
					unRegisterPcb() ;
					pcbReceiver = null;
				}
			}

		}

	}
}
