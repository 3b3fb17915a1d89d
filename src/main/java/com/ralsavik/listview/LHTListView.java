package com.ralsavik.listview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsavik.precisionlabs.mixtank.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A ListView shown from a ListViewAdapter: it adds the data source's constant header and footer
 * rows and its search field (none of them clickable), checks rows on tap when the data source
 * says so, then passes the tap to the item click listener. Positions given to that listener count
 * the header rows; parent.getAdapter().getItem(position) still gives the row's map.
 */
public class LHTListView extends ListView {

	private ListViewAdapter listViewAdapter;
	private OnItemClickListener itemClickListener;
	private EditText searchField;
	private final ArrayList<View> addedViews = new ArrayList<View>();

	public LHTListView(Context context) {
		super(context);
		listenToItemClicks();
	}

	public LHTListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listenToItemClicks();
	}

	public LHTListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		listenToItemClicks();
	}

	private void listenToItemClicks() {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - getHeaderViewsCount();
				if (listViewAdapter != null && listViewAdapter.getDataSource().checkable
						&& listViewAdapter.getDataSource().itemClickableInternally && index >= 0 && index < listViewAdapter.getCount())
					listViewAdapter.toggleCheck(index);
				if (itemClickListener != null)
					itemClickListener.onItemClick(parent, view, position, id);
			}
		});
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setListViewAdapter(ListViewAdapter adapter) {
		listViewAdapter = adapter;
		ListViewDataSource dataSource = adapter.getDataSource();
		for (View view : addedViews) {
			removeHeaderView(view);
			removeFooterView(view);
		}
		addedViews.clear();
		searchField = null;
		if (dataSource.constantHeaderLayoutID != 0)
			addHeaderView(keep(inflate(getContext(), dataSource.constantHeaderLayoutID, null)), null, false);
		if (dataSource.searchEnable) {
			searchField = new EditText(getContext());
			searchField.setSingleLine(true);
			searchField.setHint(R.string.lht_list_search_hint);
			searchField.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					listViewAdapter.filter(s.toString());
				}
			});
			addHeaderView(keep(searchField), null, false);
		}
		if (dataSource.constantFooterLayoutID != 0)
			addFooterView(keep(inflate(getContext(), dataSource.constantFooterLayoutID, null)), null, false);
		setFastScrollEnabled(dataSource.fastScrollingEnabled);
		setAdapter(adapter);
	}

	private View keep(View view) {
		addedViews.add(view);
		return view;
	}

	public ListViewAdapter getListViewAdapter() {
		return listViewAdapter;
	}

	public void reloadListView() {
		if (listViewAdapter != null)
			listViewAdapter.notifyDataSetChanged();
	}

	/** The checked rows (shared with the data source). */
	public ArrayList<HashMap<String, Object>> getAllSelectedItems() {
		return listViewAdapter == null ? new ArrayList<HashMap<String, Object>>() : listViewAdapter.getDataSource().selectedDataList;
	}

	/** Puts the focus on the search field and opens the keyboard for it. */
	public void openKeyBoard() {
		if (searchField == null)
			return;
		searchField.requestFocus();
		InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
	}
}
