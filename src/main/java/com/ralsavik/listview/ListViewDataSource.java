package com.ralsavik.listview;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What an LHTListView shows and how: the rows (one HashMap each), which key goes to which view id of
 * the row layout, the layouts, and the optional search, check marks and row button. The adapter of
 * this package reads the fields directly.
 */
public class ListViewDataSource {

	/** LIMITED_CHECKMARK: at most checkMarkLimit rows can be checked at once. */
	public enum CHECKMARK {
		LIMITED_CHECKMARK
	}

	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> selectedDataList = new ArrayList<HashMap<String, Object>>();
	String[] fromKeys = new String[0];
	int[] toIDs = new int[0];
	int itemLayoutID, sectionHeaderLayoutID, constantHeaderLayoutID, constantFooterLayoutID;
	int firstItemBackgroundID, middleItemBackgroundID, lastItemBackgroundID;
	int checkMarkViewID, checkMarkLimit, buttonID;
	boolean itemClickableInternally, searchEnable, checkable, fastScrollingEnabled;
	String searchKey, uniqueKey, checkLimitReachedCallback, buttonClickCallback;
	CHECKMARK checkmarkType;

	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}

	/** fromKeys[i] of each row goes to the view toIDs[i] of its layout. */
	public void setFromKeys(String[] fromKeys) {
		this.fromKeys = fromKeys;
	}

	public void setToIDs(int[] toIDs) {
		this.toIDs = toIDs;
	}

	public void setItemLayoutID(int itemLayoutID) {
		this.itemLayoutID = itemLayoutID;
	}

	/**
	 * Layout put into a row's "header" view (the view the key "header" goes to) when the row's map
	 * holds a "header" text; rows without one hide that view.
	 */
	public void setSectionHeaderLayoutID(int sectionHeaderLayoutID) {
		this.sectionHeaderLayoutID = sectionHeaderLayoutID;
	}

	/** A fixed, not clickable row above all rows; it moves the list positions by one. */
	public void setConstantHeaderLayoutID(int constantHeaderLayoutID) {
		this.constantHeaderLayoutID = constantHeaderLayoutID;
	}

	public void setConstantFooterLayoutID(int constantFooterLayoutID) {
		this.constantFooterLayoutID = constantFooterLayoutID;
	}

	public void setFirstItemBackgroundID(int firstItemBackgroundID) {
		this.firstItemBackgroundID = firstItemBackgroundID;
	}

	public void setMiddleItemBackgroundID(int middleItemBackgroundID) {
		this.middleItemBackgroundID = middleItemBackgroundID;
	}

	public void setLastItemBackgroundID(int lastItemBackgroundID) {
		this.lastItemBackgroundID = lastItemBackgroundID;
	}

	/** With true a row tap toggles its check mark before the list's item click listener runs. */
	public void setItemClickableInternally(boolean itemClickableInternally) {
		this.itemClickableInternally = itemClickableInternally;
	}

	/** Shows a search field above the rows that filters them on the text of the search key. */
	public void setSearchEnable(boolean searchEnable) {
		this.searchEnable = searchEnable;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	/** Key whose value identifies a row, so a selection also matches the same row in another list. */
	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	/** View of the row layout that is shown while the row is checked. */
	public void setCheckMarkViewID(int checkMarkViewID) {
		this.checkMarkViewID = checkMarkViewID;
	}

	public void setCheckmarkType(CHECKMARK checkmarkType) {
		this.checkmarkType = checkmarkType;
	}

	public void setCheckMarkLimit(int checkMarkLimit) {
		this.checkMarkLimit = checkMarkLimit;
	}

	/** Name of a public no-argument method of the activity, called when the limit stops a check. */
	public void setCheckLimitReachedCallback(String checkLimitReachedCallback) {
		this.checkLimitReachedCallback = checkLimitReachedCallback;
	}

	/** The checked rows; the list itself is kept and changed as rows are checked and unchecked. */
	public void setSelectedDataList(ArrayList<HashMap<String, Object>> selectedDataList) {
		this.selectedDataList = selectedDataList != null ? selectedDataList : new ArrayList<HashMap<String, Object>>();
	}

	public void setButtonID(int buttonID) {
		this.buttonID = buttonID;
	}

	/** Name of a public method (int position, View button) of the activity, called on a row button tap. */
	public void setButtonClickCallback(String buttonClickCallback) {
		this.buttonClickCallback = buttonClickCallback;
	}

	public void setFastScrollingEnabled(boolean fastScrollingEnabled) {
		this.fastScrollingEnabled = fastScrollingEnabled;
	}
}
