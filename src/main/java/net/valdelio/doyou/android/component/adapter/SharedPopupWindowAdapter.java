/*
 * Fills a popup list with one row per PopupObject, each built from the app_item_popupwindow layout
 * with an optional view id, icon and label. setData swaps in the list and refreshes it, and the
 * base class's unsafe methods supply the count, items and rows.
 */
package net.valdelio.doyou.android.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.valdelio.doyou.android.component.safe.SafeBaseAdapter;
import net.valdelio.doyou.android.data.PopupObject;
import net.valdelio.doyou.android.resource.R;

public class SharedPopupWindowAdapter extends SafeBaseAdapter {

    private List<PopupObject> data;
    private Context context;
    /**
     * Cached list size returned as the count; only a non-null list passed to setData changes it.
     */
    private int dataNum = 0;

    public SharedPopupWindowAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PopupObject> data) {
        this.data = data;
        if(this.data != null) {
            dataNum = data.size();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCountUnsafe() {
        return dataNum;
    }

    @Override
    public Object getItemUnsafe(int position) {
        // The position must be below the list size; a null list yields null.
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemIdUnsafe(int position) {
        return position;
    }

    @Override
    public View getViewUnsafe(int position, View convertView,
            ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call, and convertView is never reused.
        View view = inflater.inflate(R.layout.app_item_popupwindow, null);
        ImageView logoImageView = (ImageView) view.findViewById(R.id.image_popup);
        TextView textLabel = (TextView) view.findViewById(R.id.text_cell_popup);
        Object item = getItemUnsafe(position);
        if(item != null && item instanceof PopupObject) {
            PopupObject data = (PopupObject) item;
            // An id of 0 leaves the row's view id unset; a nonzero id lets click handlers tell
            // rows apart through getId.
            if(data.getId() != 0){
                view.setId(data.getId());
            }
            if(data.getPopupDrawable() != null) {
                logoImageView.setImageDrawable(data.getPopupDrawable());
            }
            // When both a drawable and an image resource are given, the resource wins because it
            // is applied second; the label text works the same way.
            if(data.getPopupImageRes() != 0) {
                logoImageView.setImageResource(data.getPopupImageRes());
            }
            if(data.getPopupTextString() != null) {
                textLabel.setText(data.getPopupTextString());
            }
            if(data.getPopupTextRes() != 0) {
                textLabel.setText(data.getPopupTextRes());
            }
        }
        return view;
    }

}
