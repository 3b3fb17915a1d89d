package com.ralsavik.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds the rows of a ListViewDataSource to its row layout: the value of each from-key goes to the
 * view of the same index in the to-ids (text via toString(); an Integer on a button or a non-text
 * view is a drawable for its background; a missing value hides the view). The shown rows
 * (visible data) are all rows, or those matching the search text.
 */
public class ListViewAdapter extends BaseAdapter {

	/** When buttonId is set, that view of each row is shown only while isButtonVisible is true. */
	public boolean isButtonVisible;
	public int buttonId;

	private final Context context;
	private final ListViewDataSource dataSource;
	private ArrayList<HashMap<String, Object>> visibleData;
	private String searchText = "";

	public ListViewAdapter(Context context, ListViewDataSource dataSource) {
		this.context = context;
		this.dataSource = dataSource;
		this.visibleData = dataSource.data;
	}

	public ListViewDataSource getDataSource() {
		return dataSource;
	}

	public ArrayList<HashMap<String, Object>> getVisibleData() {
		return visibleData;
	}

	public void setVisibleData(ArrayList<HashMap<String, Object>> visibleData) {
		this.visibleData = visibleData;
	}

	/** Replaces the shown row at the position, and the same row among all rows. */
	public void updateData(int position, HashMap<String, Object> rowData) {
		int index = dataSource.data.indexOf(visibleData.get(position));
		visibleData.set(position, rowData);
		if (index >= 0)
			dataSource.data.set(index, rowData);
		notifyDataSetChanged();
	}

	/** Shows the rows again from the data source's rows, filtered by the current search text. */
	@Override
	public void notifyDataSetChanged() {
		if (searchText.length() == 0 || dataSource.searchKey == null) {
			visibleData = dataSource.data;
		} else {
			visibleData = new ArrayList<HashMap<String, Object>>();
			for (HashMap<String, Object> row : dataSource.data) {
				if (String.valueOf(row.get(dataSource.searchKey)).toLowerCase().contains(searchText))
					visibleData.add(row);
			}
		}
		super.notifyDataSetChanged();
	}

	void filter(String text) {
		searchText = text.trim().toLowerCase();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visibleData == null ? 0 : visibleData.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return visibleData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(dataSource.itemLayoutID, parent, false);
		HashMap<String, Object> rowData = getItem(position);
		for (int i = 0; i < dataSource.fromKeys.length && i < dataSource.toIDs.length; i++) {
			View view = row.findViewById(dataSource.toIDs[i]);
			if (view != null)
				bind(view, rowData.get(dataSource.fromKeys[i]));
		}
		int background = position == 0 ? dataSource.firstItemBackgroundID
				: position == getCount() - 1 ? dataSource.lastItemBackgroundID : dataSource.middleItemBackgroundID;
		if (background != 0)
			row.setBackgroundResource(background);
		if (dataSource.checkable && dataSource.checkMarkViewID != 0) {
			View checkMark = row.findViewById(dataSource.checkMarkViewID);
			if (checkMark != null)
				checkMark.setVisibility(isChecked(rowData) ? View.VISIBLE : View.INVISIBLE);
		}
		View button = dataSource.buttonID == 0 ? null : row.findViewById(dataSource.buttonID);
		if (button != null) {
			button.setFocusable(false);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					callBack(dataSource.buttonClickCallback, new Class<?>[] { int.class, View.class }, position, view);
				}
			});
		}
		button = buttonId == 0 ? null : row.findViewById(buttonId);
		if (button != null) {
			button.setFocusable(false);
			button.setVisibility(isButtonVisible ? View.VISIBLE : View.GONE);
		}
		return row;
	}

	private void bind(View view, Object value) {
		if (value == null) {
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			if (group.getChildCount() == 0 && dataSource.sectionHeaderLayoutID != 0)
				LayoutInflater.from(context).inflate(dataSource.sectionHeaderLayoutID, group, true);
			view = findTextView(group);
			if (view == null)
				return;
		}
		if (value instanceof Integer && (view instanceof Button || !(view instanceof TextView)))
			view.setBackgroundResource((Integer) value);
		else if (view instanceof TextView)
			((TextView) view).setText(value.toString());
	}

	private static TextView findTextView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			TextView found = child instanceof TextView ? (TextView) child
					: child instanceof ViewGroup ? findTextView((ViewGroup) child) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	boolean isChecked(HashMap<String, Object> rowData) {
		return indexInSelection(rowData) >= 0;
	}

	private int indexInSelection(HashMap<String, Object> rowData) {
		ArrayList<HashMap<String, Object>> selected = dataSource.selectedDataList;
		for (int i = 0; i < selected.size(); i++) {
			if (dataSource.uniqueKey == null ? selected.get(i) == rowData
					: String.valueOf(selected.get(i).get(dataSource.uniqueKey)).equals(String.valueOf(rowData.get(dataSource.uniqueKey))))
				return i;
		}
		return -1;
	}

	/** Checks or unchecks the shown row; past the limit it calls the limit callback instead. */
	void toggleCheck(int position) {
		HashMap<String, Object> rowData = getItem(position);
		int index = indexInSelection(rowData);
		if (index >= 0) {
			dataSource.selectedDataList.remove(index);
		} else if (dataSource.checkmarkType == ListViewDataSource.CHECKMARK.LIMITED_CHECKMARK
				&& dataSource.selectedDataList.size() >= dataSource.checkMarkLimit) {
			callBack(dataSource.checkLimitReachedCallback, new Class<?>[0]);
		} else {
			dataSource.selectedDataList.add(rowData);
		}
		super.notifyDataSetChanged();
	}

	private void callBack(String methodName, Class<?>[] types, Object... args) {
		if (methodName == null)
			return;
		try {
			Method method = context.getClass().getMethod(methodName, types);
			method.invoke(context, args);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot call " + methodName + " on " + context, e);
		}
	}
}
