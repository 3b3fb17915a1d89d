package com.ralsavik.listviewinpopup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavik.precisionlabs.mixtank.R;

/**
 * A dialog with a title, a title icon and a list of icon and text rows. Each row is a LinearLayout
 * (layout lht_popup_row) whose text view has the id menu_item_text; the item click listener gets
 * that row view and the row's position.
 */
public class LHTListViewInPopup {

	private final AlertDialog.Builder builder;
	private AlertDialog dialog;

	public LHTListViewInPopup(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public void setTitle(int titleId) {
		builder.setTitle(titleId);
	}

	public void setIcon(int iconId) {
		builder.setIcon(iconId);
	}

	/** icons[i] (0 for none) and texts[i] make row i. */
	public void setCustomItems(final Context context, final int[] icons, final String[] texts, AdapterView.OnItemClickListener listener) {
		ListView listView = new ListView(context);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return texts.length;
			}

			@Override
			public Object getItem(int position) {
				return texts[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.lht_popup_row, parent, false);
				ImageView icon = (ImageView) row.findViewById(R.id.lht_popup_row_icon);
				int iconId = icons != null && position < icons.length ? icons[position] : 0;
				icon.setVisibility(iconId != 0 ? View.VISIBLE : View.GONE);
				if (iconId != 0)
					icon.setImageResource(iconId);
				((TextView) row.findViewById(R.id.menu_item_text)).setText(texts[position]);
				return row;
			}
		});
		listView.setOnItemClickListener(listener);
		builder.setView(listView);
	}

	public void show() {
		dialog = builder.create();
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}
}
