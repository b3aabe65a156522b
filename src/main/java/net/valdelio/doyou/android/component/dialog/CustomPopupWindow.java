/*
 * Shows a list of PopupObject items in a translucent dialog inflated from custom_popup_window and
 * backed by a SharedPopupWindowAdapter. initDialog runs in every constructor and creates the
 * adapter before any setData call, so the constructors that take data can pass their list and item
 * click listener straight to setData. Clicking the view_empty area dismisses the dialog.
 */
package net.valdelio.doyou.android.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.valdelio.doyou.android.component.adapter.SharedPopupWindowAdapter;
import net.valdelio.doyou.android.data.PopupObject;
import net.valdelio.doyou.android.resource.R;

public class CustomPopupWindow extends Dialog {

    private ListView contentListView;
    private SharedPopupWindowAdapter adapter;
    private View emptyView;

    public CustomPopupWindow(Context context) {
        super(context, R.style.translucent);
        initDialog(context);
    }

    public CustomPopupWindow(Context context, int theme) {
        super(context, theme);
        initDialog(context);
    }

    public CustomPopupWindow(Context context, boolean cancelable,
                             DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog(context);
    }

    public CustomPopupWindow(Context context, List<PopupObject> data,
                             AdapterView.OnItemClickListener itemClickListener) {
        super(context, R.style.translucent);
        initDialog(context);
        // setData uses the adapter and list created in initDialog, so these two calls must stay in
        // this order.
        setData(data, itemClickListener);
    }

    public CustomPopupWindow(Context context, int theme,
                             List<PopupObject> data, AdapterView.OnItemClickListener itemClickListener) {
        super(context, theme);
        initDialog(context);
        setData(data, itemClickListener);
    }

    protected CustomPopupWindow(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                                List<PopupObject> data, AdapterView.OnItemClickListener itemClickListener) {
        super(context, cancelable, cancelListener);
        initDialog(context);
        setData(data, itemClickListener);
    }

    private void initDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_popup_window, null);
        // 设置背景为半透明
        ColorDrawable dw = new ColorDrawable(Color.BLACK);
        // Alpha 50 of 255 dims what lies behind the popup by about a fifth.
        dw.setAlpha(50);// 0~255透明度值
        // The views, the adapter and the content view are set only when inflation returned a view.
        if (view != null) {
            view.setBackgroundDrawable(dw);

            contentListView = (ListView) view.findViewById(R.id.list_popupContent);
            emptyView = view.findViewById(R.id.view_empty);

            // 触摸弹出页面以外区域关闭Popup
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // One adapter per dialog; later lists are passed to this same adapter through setData.
            adapter = new SharedPopupWindowAdapter(context);
            contentListView.setAdapter(adapter);

            // 添加PopupWindow的View
            setContentView(view);
        }
    }

    public void setData(List<PopupObject> data, AdapterView.OnItemClickListener itemClickListener) {
        // A null list is ignored together with its listener, so the earlier data and item listener
        // stay in place.
        if (data != null) {
            adapter.setData(data);
            contentListView.setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

}
