/*
 * Uploads program-controlled business parameters to the device service and caches the resource
 * summaries it returns. A successful reply records hasMore and hands the list to a new thread.
 * That thread advances the paging offset, shows a toast, remembers the last id, writes the list as
 * JSON to the data cache folder and unregisters PCB in FlowmeterMonitor. getPCBCache reads that
 * file back. The context is static, so each new instance replaces the context used by all
 * instances.
 */
package net.valdelio.doyou.android.component.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import net.valdelio.doyou.android.component.utility.service.DeviceService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.LocalProgramControlledBusinessCache;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.UploadProgramControlledBusinessParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.SystemUtil;

public class MyBusinessOperate {

	
	private static Context ctx;
	/**
	 * Paging offset, advanced by REQUEST_COUNT (20) on the worker thread whenever the last reply
	 * reported more results.
	 */
	private Integer requestOffset = 0;
	private static final int REQUEST_COUNT = 20;
	private Long lastId;

	private boolean hasMore = true;
	
	private static final String BUSINESS_FILE_NAME 			= "program_controlled_business";

	public MyBusinessOperate(Context ctx) {
		MyBusinessOperate.ctx = ctx;
	}
	
	/**
	 * Only a successful result reaches getPCBDataSuccess; no error handler is given here.
	 */
	public void uploadPCBDo(UploadProgramControlledBusinessParameter uploadPCBParameter) {
		DeviceService.uploadProgramControlledBusiness(ctx, uploadPCBParameter, new ServiceRequester() {

			@Override
			public void onResultUnsafe(ResultEx resultEx) {
				if(resultEx.isSuccess()) {
					List<ResourceSummary> resourceSummaries = resultEx.getResultArray(ResourceSummary.class);				

					hasMore = resultEx.hasMore();
					getPCBDataSuccess(resourceSummaries);
				}
			}
		});
	}
	
	
	/**
	 * 开启一个新线程处理响应结果
	 */
	private void getPCBDataSuccess(final List<ResourceSummary> resourceSummaries) {
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This thread gets its own Looper before showing the toasts, and ends when the work
				// is done.
				Looper.prepare();
								
				if(hasMore) {
					requestOffset += REQUEST_COUNT;
				}
				
				// A null list shows the empty-result toast; an empty list shows nothing and leaves
				// the cache untouched.
				if(resourceSummaries != null) {		
					int length = resourceSummaries.size();
										
					if(length > 0) {	
						
						SharedApplication.makeShortToast(R.string.tip_get_pcb_success);

						ResourceSummary lastResourceSummary = resourceSummaries.get(length - 1);
						// lastId keeps the id of the last summary in this reply.
						lastId = lastResourceSummary.id;
						cachePCB(resourceSummaries);						
						FlowmeterMonitor.getInstance(ctx).unRegisterPCB();
					}
				}else{
					SharedApplication.makeShortToast(R.string.tip_get_pcb_null);
				}
			}	
			
		})).start();
		
	}
	
	/**
	 * 获取缓存数据
	 */
	public LocalProgramControlledBusinessCache getPCBCache() {
		// Returns null when the file cannot be read or its JSON fails to parse.
		String path = getCacheDataFilePath();		
		String pcbString = FileUtils.getStringFromFile(path);
		if(null != pcbString) {
			try {
				LocalProgramControlledBusinessCache pcbCache = new LocalProgramControlledBusinessCache();
				pcbCache.parseJsonString(pcbString);
				return pcbCache;
			} catch (Exception e) {
				SystemUtil.handleException(e);
			}
		}	
		
		return null;
	}
	
	/**
	 * 保存数据
	 */
	public void cachePCB(List<ResourceSummary> resourceSummaries) {
		// Overwrites the cache file with this list. The RECEIVED_PCB broadcast is sent only if
		// serialization and writing did not throw.
		if(null != resourceSummaries) {
			LocalProgramControlledBusinessCache pcbCache = new LocalProgramControlledBusinessCache();
			pcbCache.cachedTime = TimeUtils.getCorrectTimeMillis();
			pcbCache.resourceSummaryList = resourceSummaries.toArray(new ResourceSummary[0]);			
			try {
				String data = pcbCache.toJsonString();
				L.i("cache loading business list", data);
				FileUtils.outputStringToFile(getCacheDataFilePath(), data);
				Intent receivedIntent = new Intent("android.net.conn.RECEIVED_PCB");
				ctx.sendBroadcast(receivedIntent);
			} catch (Throwable e) {
				SystemUtil.handleException(e);
			}
		}
	}
	
	
	
	/**
	 * Plain concatenation, so the data cache path must already end with a separator.
	 */
	public String getCacheDataFilePath() {
		return SharedApplication.getInstance().getDataCachePath() + BUSINESS_FILE_NAME;		
	}
	
			
}
