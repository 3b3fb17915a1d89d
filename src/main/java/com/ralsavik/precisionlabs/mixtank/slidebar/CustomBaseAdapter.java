/*
 * Feeds a list of DrawerListModel rows to a list widget. Each row is inflated from
 * slide_bar_list_row and filled with the icon and label of its model.
 */
package com.ralsavik.precisionlabs.mixtank.slidebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavik.precisionlabs.mixtank.R;

import java.util.ArrayList;

/**
 * The drawer's rows (icon and label); list and context are set before the adapter is used.
 */
public class CustomBaseAdapter extends BaseAdapter {
    public ArrayList<DrawerListModel> list;
    public Context context;

    @Override
    public int getCount() {
        // list must be set before the widget first asks for the count, or this call throws a
        // NullPointerException.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever rows are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both views are set on every call, so no old content
        // remains. Inflating with a null parent discards the layout params of the row's root.
        View row = convertView != null ? convertView : View.inflate(context, R.layout.slide_bar_list_row, null);
        DrawerListModel item = list.get(position);
        ((ImageView) row.findViewById(R.id.slide_bar_row_icon)).setImageResource(item.imageResourceID);
        ((TextView) row.findViewById(R.id.slide_bar_row_text)).setText(item.listItem);
        return row;
    }
}
