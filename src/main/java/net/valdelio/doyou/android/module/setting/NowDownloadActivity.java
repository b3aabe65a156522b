/*
 * Shows the downloads in progress, taken from ResourceDownloader's map of downloading resources.
 * initData starts a thread that copies the map's values into a new list under the map's lock and
 * stores it in datasList. After a one-second sleep it posts message 0, and the handler gives that
 * list to the adapter and switches between the list and an empty-state tip. Polling stops after it
 * posts an empty snapshot. Each row shows the icon, name, version and percentage, and its cancel
 * button asks the downloader to cancel that resource.
 */
package net.valdelio.doyou.android.module.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.valdelio.doyou.android.component.utility.ResourceDownloader;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.setting.assist.SharedSettingListAdapater;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

/**
 * description: 正在下载界面 
 * 
 */
public class NowDownloadActivity extends SettingBaseActivity {

	private ListView nowDownloadListView;
	private SharedSettingListAdapater nowDownloadAdapater;
	/**
	 * Each poll replaces this with a new list instead of changing the old one, so the handler
	 * always receives a whole snapshot.
	 */
	private List<Resource> datasList;

	public class NowDownloadItemHolder {
		/** 应用图标 */
		public ImageView appLogo = null;
		/** 应用名字 */
		public TextView appTitle = null;
		/** 版本信息 */
		public TextView appVersion = null;
		/** 进度条 */
		public ProgressBar progressBar = null;
		/** 进度文本 */
		public TextView progressTextView = null;
		/** 取消按键 */
		public Button cancelButton = null;
	}

	// handle执行
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 0:
					if (datasList != null) {
						nowDownloadAdapater.setAppList(datasList);
						// The count is read after the new list is handed to the adapter. With zero
						// downloads the tip shows and the list hides; with one or more, the
						// reverse.
						if (nowDownloadAdapater.getCountUnsafe() == 0) {
							showContentTips(R.drawable.tips_pity,
									R.string.tip_downloading_empty);
							hideView(nowDownloadListView);
						} else {
							showView(nowDownloadListView);
							hideContentTips();
						}
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_now_downloading);
		initTopBanner(R.string.now_downloading);
		// 初始化进行数据初始化
		initView();
		// initView has to run first, because the polling thread's messages use the adapter and
		// list view that it creates.
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		nowDownloadListView = (ListView) findViewById(R.id.listcontent_downloading);
		nowDownloadAdapater = new SharedSettingListAdapater(this) {
			@Override
			public View getViewUnsafe(int position, View convertView,
					ViewGroup parent) {
				NowDownloadItemHolder holder;
				// 列表转化，转化完成后列表数据还需要更新一次数据
				if (convertView != null) {
					holder = (NowDownloadItemHolder) convertView.getTag();
				} else {
					// 此处调用字方法，手动转化item的xml文件
					LayoutInflater inflater = LayoutInflater
							.from(NowDownloadActivity.this);
					// 将布局文件嵌套进一行list item
					convertView = inflater.inflate(
							R.layout.resource_item_common, null);
					// The progress piece is added inside the common row's placeholder layout,
					// filling its width and wrapping its height. The progress views are then found
					// in that piece, and the other views in the row itself.
					LinearLayout pieceViewLayout = (LinearLayout) convertView
							.findViewById(R.id.layout_resource_item_piece);
					// 应用下载管理里面的列表item。
					RelativeLayout relativeLayout = (RelativeLayout) inflater
							.inflate(
									R.layout.resource_item_piece_download_progressbar,
									null);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					pieceViewLayout.addView(relativeLayout, layoutParams);

					holder = new NowDownloadItemHolder();
					// 图标
					holder.appLogo = (ImageView) convertView
							.findViewById(R.id.image_resource_icon);
					// 应用名字
					holder.appTitle = (TextView) convertView
							.findViewById(R.id.text_resource_name);
					// 版本号
					holder.appVersion = (TextView) convertView
							.findViewById(R.id.text_version_name);
					// 进度条
					holder.progressBar = (ProgressBar) relativeLayout
							.findViewById(R.id.progress_bar);
					// 进度文本
					holder.progressTextView = (TextView) relativeLayout
							.findViewById(R.id.text_progress);
					// 取消按键
					holder.cancelButton = (Button) relativeLayout
							.findViewById(R.id.button_cancel_download);

					// 使用tag标识让此holder和convertView绑定，找到对应。
					convertView.setTag(holder);
				}
				// 列表数据更新，不更新没有数据
				Object item = getItemUnsafe(position);
				if (item instanceof Resource) {
					Resource apkFile = (Resource) item;
					setNowDownloadData(apkFile, holder, position);
				}
				return convertView;
			}
		};
		nowDownloadListView.setAdapter(nowDownloadAdapater);
	}

	private void initData() {
		ResourceDownloader downlodaer = ResourceDownloader.getInstance();
		// 返回的数据得到
		final Map<String, Resource> downItems = downlodaer.getMapDownloading();
		new Thread(new SafeRunnable() {
			@Override
			public void runUnsafe() {
				Looper.prepare();
				// 还有下载中的任务时循环刷新列表
				// (the list is posted at least once, and once more after the last download ends)
				do {
					List<Resource> list = new ArrayList<Resource>();

					// The download threads remove from the map, so it is read under its lock.
					synchronized (downItems) {
						Collection<Resource> downItemsVals = downItems.values();
						Iterator<Resource> iterator = downItemsVals.iterator();
						while (iterator.hasNext()) {
							list.add(iterator.next());
						}
					}
					datasList = list;
					// 每秒刷新一次
					try {
						// The sleep falls between taking the snapshot and posting it, so the rows
						// show values up to about a second old. An interrupt is only printed, and
						// polling continues.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// 进行view数据更新
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} while (datasList.size() != 0);
			}
		}).start();
	}

	/**
	 * 设置正在下载数据
	 */
	public void setNowDownloadData(final Resource downloadApp,
			NowDownloadItemHolder nowDownloadItemHolder, final int position) {
		// 应用图标
		nowDownloadItemHolder.appLogo.setImageDrawable(downloadApp.icon);
		// 应用标题
		nowDownloadItemHolder.appTitle.setText(downloadApp.name);
		// 应用版本号
		nowDownloadItemHolder.appVersion.setText(downloadApp.versionName);
		// 进度条
		nowDownloadItemHolder.progressBar
				.setProgress(downloadApp.downloadPercent.intValue());
		// 进度字
		nowDownloadItemHolder.progressTextView.setText(String
				.valueOf(downloadApp.downloadPercent));
		// 取消按键事件监听
		nowDownloadItemHolder.cancelButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancels the resource this row was bound to.
						if (downloadApp != null) {
							ResourceDownloader downlodaer = ResourceDownloader
									.getInstance();
							downlodaer.cancel(NowDownloadActivity.this,
									downloadApp);
							SharedApplication
									.makeShortToast(R.string.cancel_download);
						}
					}

				});
	}

}
