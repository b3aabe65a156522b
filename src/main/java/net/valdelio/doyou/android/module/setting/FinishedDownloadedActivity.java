/*
 * Lists the APK files in the application's download folder and offers install, start or delete for
 * each one. onCreateUnsafe lays out the screen, then initData builds the row adapter and starts
 * getDownloaded. getDownloaded scans the folder on a background thread and parses each readable
 * file whose name contains "apk" into a Resource. When the download-delete preference is on, it
 * deletes the files of packages that are already installed. It then posts message 0, and the
 * main-thread handler passes apkResources to the adapter. The installed-package map that this
 * filter and the menu read is refreshed in onResume.
 */
package net.valdelio.doyou.android.module.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.valdelio.doyou.android.component.utility.CacheUtils;
import net.valdelio.doyou.android.component.utility.ResourceHandler;
import net.valdelio.doyou.android.component.utility.SettingPreferenceUtils;
import net.valdelio.doyou.android.component.view.OperateCell;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.data.auto.LocalResource;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.setting.assist.SharedSettingListAdapater;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.AppUtils;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.safe.SafeThread;

/**
 * description:已经下载界面，已经下载的应用显示，只包含应用，乐库就是主界面，不显示。
 * 
 */
public class FinishedDownloadedActivity extends SettingBaseActivity {

	private ListView downloadedListView;
	private SharedSettingListAdapater downloadedAdapater;
	private List<Resource> apkResources;
	/**
	 * Keyed by package name. It decides whether a row offers start or install, and whether the
	 * scan removes a file.
	 */
	private HashMap<String, LocalResource> resourceMap;
	private ResourceHandler resourceHandler;

	/**
	 * Created on first use and then reused for every install, start and delete.
	 */
	public ResourceHandler getResourceHandler() {
		if (this.resourceHandler == null) {
			this.resourceHandler = new ResourceHandler(this);
		}
		return resourceHandler;
	}

	public class FinishDownloadItemHolder {
		/** 应用图标 */
		public ImageView appLogo = null;
		/** 应用名字 */
		public TextView appTitle = null;
		/** 应用版本号 */
		public TextView appVersion = null;
		/** 应用文件大小 */
		public TextView appFileSize = null;
		/** 菜单按键 */
		public View menuView = null;
		/** 弹出菜单 */
		public OperateView opView = null;
	}

	/**
	 * Created while the activity is being constructed, so it runs on that thread's looper. This
	 * lets worker threads hand list updates to the UI. Only what == 0 does anything.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 0:
					// 应用列表控件中增加列表数据
					if (apkResources != null) {
						downloadedAdapater.setAppList(apkResources);
					}
					break;
				}
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// 根据安装表做一次处理
		resourceMap = SharedApplication.getInstance().getLocalMap();
	}

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_finish_downloaded);
		initTopBanner(R.string.finished_download);
		initView();
		initData();
	}

	@Override
	public void initView() {
		super.initView();
		downloadedListView = (ListView) findViewById(R.id.listcontent_downloaded);
	}

	private void initData() {
		downloadedAdapater = new SharedSettingListAdapater(this) {
			@Override
			public View getViewUnsafe(int position, View convertView,
					ViewGroup parent) {
				FinishDownloadItemHolder holder;
				// 列表转化，转化完成后列表数据还需要更新一次数据
				if (convertView != null) {
					// Reuses the holder stored in the tag when the row was first inflated.
					holder = (FinishDownloadItemHolder) convertView.getTag();
				} else {
					// 此处调用字方法，手动转化item的xml文件
					LayoutInflater inflater = LayoutInflater
							.from(FinishedDownloadedActivity.this);
					// 将布局文件嵌套进一行list item
					convertView = inflater.inflate(
							R.layout.resource_item_download_finished, null);
					holder = new FinishDownloadItemHolder();
					// 图标
					holder.appLogo = (ImageView) convertView
							.findViewById(R.id.image_resource_icon);
					// 应用名字
					holder.appTitle = (TextView) convertView
							.findViewById(R.id.text_resource_name);
					// 版本号
					holder.appVersion = (TextView) convertView
							.findViewById(R.id.text_version_name);
					// 下拉菜单
					holder.opView = (OperateView) convertView
							.findViewById(R.id.resource_menu);
					// 菜单按键
					holder.menuView = convertView
							.findViewById(R.id.image_arrow_menu);
					// 大小
					holder.appFileSize = (TextView) convertView
							.findViewById(R.id.text_file_size);
					// 使用tag标识让此holder和convertView绑定，找到对应。
					convertView.setTag(holder);
				}
				// 列表数据更新，不更新没有数据
				Object item = getItemUnsafe(position);
				// Only Resource items are bound. For any other item the recycled row keeps
				// whatever it showed before.
				if (item instanceof Resource) {
					Resource appFile = (Resource) item;
					if (appFile != null) {
						setFinishDownloadData(appFile, holder, position);
					}
				}
				return convertView;
			}
		};
		// The background scan appends parsed APKs to this list, and message 0 later hands it back
		// to the adapter.
		apkResources = downloadedAdapater.getAppList();
		downloadedListView.setAdapter(downloadedAdapater);
		getDownloaded();
	}

	public void getDownloaded() {
		// listFiles returns null when the path is not a readable directory, so nothing is scanned
		// in that case.
		final File[] files = new File(SharedApplication.getInstance()
				.getDownloadPath()).listFiles();
		if (files == null) {
			L.e("no file in folder");
		} else {
			new SafeThread() {
				@Override
				public void runUnsafe() {
					Looper.prepare();//此线程中需要用handler功能，这里初始化来激活此服务。
					for (int i = 0; i < files.length; i++) {
						File f = files[i];
						if (!f.canRead()) {
							L.e("file can't read");
						} else if (f.isFile() && f.getName().contains("apk")) {
							Resource res = AppUtils
									.getAppResourceFromApk(
											FinishedDownloadedActivity.this, f,
											true);
							if (res != null) {
								apkResources.add(res);
							}
						}
					}
					// 根据安装过的app过滤并删除下载的文件
					if (apkResources.size() != 0) {
						for (int i = 0; i < apkResources.size(); i++) {
							Resource resource = apkResources.get(i);
							// A null entry returns from runUnsafe, which skips both the rest of
							// the filtering and the update message.
							if (resource == null) {
								return;
							} else if (resourceMap
									.containsKey(resource.packageName)
									&& SettingPreferenceUtils
											.getDownLoadDelete()) {
								getResourceHandler().deleteFile(
										CacheUtils.getDownloadAppFilePath(
												resource.packageName,
												resource.versionCode));
								apkResources.remove(resource);
								// remove shifts later entries one place left, so the index steps
								// back to examine the entry that moved into this slot. For
								// example, after removing index 2 of 5, the old index 3 is checked
								// next as index 2.
								i--;
							}
						}

						// 进行view数据更新
						Message msg = new Message();
						msg.what = 0;
						msg.obj = apkResources;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	/**
	 * 设置已下载数据
	 */
	public void setFinishDownloadData(Resource downloadApp,
			FinishDownloadItemHolder downloadItemHolder, final int position) {
		// Each field is set only when it is non-null. A null value leaves what the recycled row
		// showed for an earlier item.
		if (downloadApp.icon != null) {
			downloadItemHolder.appLogo.setImageDrawable(downloadApp.icon);
		}
		if (downloadApp.name != null) {
			downloadItemHolder.appTitle.setText(downloadApp.name);
		}
		if (downloadApp.versionName != null) {
			downloadItemHolder.appVersion.setText(downloadApp.versionName);
		}
		if (downloadApp.size != null) {
			downloadItemHolder.appFileSize.setText(StrUtils
					.getResourceSize(downloadApp.size));
		}
		// 按键消息监听，下拉菜单显隐更新。
		downloadItemHolder.menuView.setTag(downloadApp);// 应用程序的实体放置到button的标签里面。
		downloadItemHolder.menuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Resource appFile = (Resource) v.getTag();
				if (appFile != null) {
					// A null flag counts as hidden, so the first click opens the menu.
					if (appFile.isMenuShown != null && appFile.isMenuShown) {
						appFile.isMenuShown = false;
					} else {
						appFile.isMenuShown = true;
					}
					downloadedAdapater.notifyDataSetChanged();
				}
			}

		});
		// 初始图片
		final OperateView menuView = downloadItemHolder.opView;
		// 列表操作弹出菜单
		if (downloadApp.isMenuShown != null && downloadApp.isMenuShown) {
			showView(menuView);
			// 将实体放置对应的menuView
			menuView.setResource(downloadApp);
			// 显隐菜单按钮的设置
			List<OperateCell> menus = getMenuData(menuView, downloadApp);
			menuView.setOpData(menus);
		} else {
			hideView(menuView);
		}
	}

	/**
	 * 显隐菜单按钮的设置，判断是打开还是安装应用。
	 */
	private List<OperateCell> getMenuData(OperateView parent, Resource item) {
		// Always exactly two cells: start when the package is installed or install when it is not,
		// followed by delete.
		List<OperateCell> list = new ArrayList<OperateCell>(2);
		if (resourceMap.containsKey(item.packageName)) {
			// The ids must match the ones checked in resourceMenuClickListener.
			list.add(new OperateCell(parent, R.drawable.submenu_start,
					R.string.start, ResourceHandler.MENU_ID_START, resourceMenuClickListener));
		} else {
			list.add(new OperateCell(parent, R.drawable.submenu_download,
					R.string.install, ResourceHandler.MENU_ID_INSTALL, resourceMenuClickListener));
		}

		list.add(new OperateCell(parent, R.drawable.submenu_share,
				R.string.delete, ResourceHandler.MENU_ID_DELETE, resourceMenuClickListener));
		return list;
	}

	// 安装删除打开等菜单按键监听
	private View.OnClickListener resourceMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The handler uses the Resource in the clicked view's tag and the view id that an
			// OperateCell received from getMenuData. Any other id does nothing.
			Resource item = (Resource) v.getTag();
			if (item != null) {
				int viewId = v.getId();
				if (viewId == ResourceHandler.MENU_ID_INSTALL) {
					getResourceHandler().install(
							FinishedDownloadedActivity.this,
							CacheUtils.getDownloadAppFilePath(
									item.packageName, item.versionCode));
				} else if (viewId == ResourceHandler.MENU_ID_START) {
					getResourceHandler().start(
							FinishedDownloadedActivity.this, item.packageName);
				} else if (viewId == ResourceHandler.MENU_ID_DELETE) {
					// Only a successful delete removes the row and posts message 0 to refresh the
					// list. A failed delete shows a toast and leaves the list unchanged.
					if (getResourceHandler().deleteFile(
							CacheUtils.getDownloadAppFilePath(item.packageName,
									item.versionCode))) {
						SharedApplication
								.makeLongToast(R.string.tip_delete_success);
						apkResources.remove(item);
						// 进行view数据更新
						Message msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);
					} else {
						SharedApplication
								.makeLongToast(R.string.tip_delete_failed);
					}
				}
			} else {
				L.e("no resource found in clicked view's tag.");
			}
		}
	};

}
