/*
 * A TextView that works as a drop-down selector over an array of string resource ids. setMenus
 * must be called first: it stores the inflater, ids and width and registers the click handler. The
 * first click inflates the list into a PopupWindow, and later clicks toggle it. Choosing a
 * different item records its id, refreshes the adapter and forwards the click to the listener.
 * Back, menu and search keys close the popup, while other keys are passed to the host activity.
 */
package net.valdelio.doyou.android.component.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.valdelio.doyou.android.component.adapter.FilterMenuAdapter;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.DeviceUtils;
import net.valdelio.doyou.android.utility.SystemUtil;

@SuppressWarnings("deprecation")
public class FilterMenu extends TextView 
	implements View.OnClickListener, AdapterView.OnItemClickListener,
	View.OnKeyListener
{
	/**
	 * Popup width in dip; zero or below lets the popup wrap its content.
	 */
	private int width = -1;
	
	private LayoutInflater layoutInflater;
	
	/**
	 * String resource ids; with no selection, getSelectedMenu reads menus[0], so it needs at least
	 * one entry.
	 */
	private int [] menus = {};
	
	private FilterMenuAdapter menuAdapter;
	
	private PopupWindow popupWindow;
	
	private ListView listView;
	
	private AdapterView.OnItemClickListener itemClickListener;
	
	/**
	 * -1 means nothing chosen yet, which counts as the first id.
	 */
	private int selectedMenu = -1;
	
	private View clickableView;
	
	private Context context;
	
	/**
	 * Set when a key closed the popup; isShowing reports it once and clears it.
	 */
	private boolean dismissed = false;

	public FilterMenu(Context context)
	{
		super(context);
	}
	
	public FilterMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	public void setMenus(LayoutInflater layoutInflater,int [] menus)
	{
		setMenus(layoutInflater, menus, -1);
	}
	
	/**
	 * The inflater's context must be an Activity, because onKeyUnsafe casts it. The clickable view
	 * is registered only if setClickableView ran earlier.
	 */
	public void setMenus(LayoutInflater layoutInflater, int [] menus, int width)
	{
		this.context = layoutInflater.getContext();
		this.layoutInflater = layoutInflater;
		this.menus = menus;
		this.width = width;

		if(this.clickableView != null)
		{
			this.clickableView.setOnClickListener(this);
		}
		
		setOnClickListener(this);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener l)
	{
		this.itemClickListener = l;
	}

	public void onClickUnsafe(View v)
	{
		dismissed = false;
		
		// Built once and reused; a width change after the first click does not resize it.
		if(this.popupWindow == null)
		{
			LinearLayout viewMenu = (LinearLayout)layoutInflater.inflate(R.layout.filter_menu, null);
			listView = (ListView)viewMenu.findViewById(R.id.list_view);
			listView.setOnKeyListener(this);
			
	        if(this.width > 0)
	        {
		        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        		DeviceUtils.getDipDimensionValue(getContext(), this.width), 
		        		ViewGroup.LayoutParams.WRAP_CONTENT);
		        
		        viewMenu.setLayoutParams(params);
	        }
	        
	        menuAdapter = new FilterMenuAdapter(this, menus);
	        listView.setAdapter(menuAdapter);
	        listView.setOnItemClickListener(this);
			
	        this.popupWindow = new PopupWindow(viewMenu, 
		        	ViewGroup.LayoutParams.WRAP_CONTENT, 
		        	ViewGroup.LayoutParams.WRAP_CONTENT,
		        	true);
	        
	        // A click on the popup content toggles, so it closes the popup.
	        this.popupWindow.getContentView().setOnClickListener(this);
		}
		else
		{
			if(this.popupWindow.isShowing())
			{
				popupWindow.setFocusable(false);
				dismiss();
				return;
			}
		}
		
        // Drops 5 pixels below the view that was clicked; an outside touch closes the popup
        // through the interceptor.
        popupWindow.showAsDropDown(v, 0, 5);
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setTouchInterceptor(new OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
	}

	@Override
	@Deprecated
	public final void onClick(final View v)
	{
		try
		{
			onClickUnsafe(v);
		}
		catch(Throwable e)
		{
			SystemUtil.handleException(this, e);
		}
	}
	
	public int getSelectedMenu()
	{
		return selectedMenu == -1 ? menus[0] : selectedMenu;
	}
	
	public String getSelectedMenuLabel()
	{
		return getResources().getString(getSelectedMenu());
	}

	public void setSelectedMenu(int selectedMenu)
	{
		this.selectedMenu = selectedMenu;
	}

	/**
	 * Key events come from the list inside the focused popup. Keys that do not close it are passed
	 * to the activity by action and return false, so they are not consumed here.
	 */
	public boolean onKeyUnsafe(View v, int keyCode, KeyEvent event)
	{
		if(popupWindow.isShowing() &&
			(keyCode == KeyEvent.KEYCODE_BACK ||
			keyCode == KeyEvent.KEYCODE_MENU ||
			keyCode == KeyEvent.KEYCODE_SEARCH))
		{
			dismiss();
			dismissed = true;
			return true;
		}
		else
		{
	        if(event.getAction() == KeyEvent.ACTION_DOWN)
	        {
	            ((Activity)context).onKeyDown(keyCode, event);
	        }
	        else if(event.getAction() == KeyEvent.ACTION_UP)
	        {
	            ((Activity)context).onKeyUp(keyCode, event);
	        }
			return false;
		}
	}

	@Override
	@Deprecated
	public final boolean onKey(View v, int keyCode, KeyEvent event)
	{
		try
		{
			return onKeyUnsafe(v, keyCode, event);
		}
		catch(Throwable e)
		{
			SystemUtil.handleException(this, e);
			return false;
		}
	}
	
	public void onItemClickUnsafe(AdapterView<?> parent, View view,
		int position, long id)
	{
		dismiss();
		
		// Choosing the current item only closes the popup; the listener is not called.
		if(menus[position] != getSelectedMenu())
		{
			setSelectedMenu(menus[position]);
			menuAdapter.notifyDataSetChanged();
			listView.invalidate();
			if(itemClickListener != null)
				itemClickListener.onItemClick(parent, view, position, id);
		}
	}


	@Override
	@Deprecated
	public final void onItemClick(AdapterView<?> parent, View view,
		int position, long id)
	{
		try
		{
			onItemClickUnsafe(parent, view, position, id);
		}
		catch(Throwable e)
		{
			SystemUtil.handleException(this, e);
		}
	}

	public void setClickableView(View v)
	{
		this.clickableView = v;
	}
	
	public void dismiss()
	{
		if(popupWindow != null && popupWindow.isShowing())
			this.popupWindow.dismiss();
	}
	
	/**
	 * True while the popup shows, and once more for the key that has just closed it, so that the
	 * host does not act on that key's release too.
	 */
	public boolean isShowing()
	{
		boolean showing = dismissed || (popupWindow != null && popupWindow.isShowing());
		dismissed = false;
		return showing;
	}
}
