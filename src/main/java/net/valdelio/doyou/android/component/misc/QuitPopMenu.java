/*
 * Offers two ways to leave the app from an activity: a popup menu with a single quit entry, and a
 * confirm dialog. Both run the same sequence on quit. They dismiss the popup or dialog, finish the
 * activity, clear caches through CacheManager, then call exit on the shared application.
 */
package net.valdelio.doyou.android.component.misc;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.dialog.CustomDialog;
import net.valdelio.doyou.android.component.dialog.CustomPopupWindow;
import net.valdelio.doyou.android.component.safe.DialogInterfaceSafeOnClickListener;
import net.valdelio.doyou.android.component.utility.CacheManager;
import net.valdelio.doyou.android.data.PopupObject;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;

public class QuitPopMenu {
	private Activity activity;
	
	public QuitPopMenu(Activity activity) {
		this.activity = activity;
	}
	
	public void showMenu(){
		 final CustomPopupWindow menuPopupWindow = new CustomPopupWindow(activity);
		 final List<PopupObject> menuList = getMenuList(); 
		menuPopupWindow.setData(menuList, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Matching on the entry's text resource instead of its position keeps this check
				// valid if entries are added; any entry other than quit is ignored and leaves the
				// popup open.
				PopupObject popupObject = menuList.get(position);
				int textId = popupObject.getPopupTextRes();
				if(textId == R.string.quit){
					menuPopupWindow.dismiss();
					activity.finish();
					CacheManager.clearCaches();
					SharedApplication.getInstance().exit();
				}
			}
		});
		menuPopupWindow.show();
	}
	
	/**
	 * Builds the menu entries; the list holds one entry, which pairs the cancel icon with the quit
	 * text.
	 */
	private List<PopupObject> getMenuList(){
		List<PopupObject> menuList = new ArrayList<PopupObject>();
		PopupObject popupObject;
		
		popupObject = new PopupObject();
		popupObject.setPopupImageRes(R.drawable.icon_cancel_normal);
		popupObject.setPopupTextRes(R.string.quit);
		menuList.add(popupObject);
		
		return menuList;
	}
	
	/**
	 * 只显示退出对话框
	 */
	public void showQuitDialog(){
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(activity);
		CustomOnClickListener listener = new CustomOnClickListener();
		customBuilder.setTitle(R.string.tip_quit_sure)
		.setNegativeButton(R.string.cancel, listener)
		.setPositiveButton(R.string.confirm, listener);
		customBuilder.create().show();
	}
	
	/**
	 * Inner class, so it reaches the enclosing activity directly; one instance serves both buttons
	 * and dispatches on which.
	 */
	class CustomOnClickListener extends DialogInterfaceSafeOnClickListener{

		@Override
		public void onClickUnsafe(DialogInterface dialog, int which) {
			switch(which){
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				activity.finish();
				CacheManager.clearCaches();
				SharedApplication.getInstance().exit();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			// showQuitDialog sets no neutral button; this case leaves the dialog open.
			case DialogInterface.BUTTON_NEUTRAL:
				break;
			// Any other value also just dismisses the dialog.
			default:
				dialog.dismiss();
				break;
			}
		}
		
	}
}
