/*
 * Supplies rows of saved mix sheets to a list view. Each row shows a sheet's name, the recipe name
 * looked up in the database by its mixing order id, and how long ago the sheet was created.
 * Callers must call setList and setContext before the list asks for counts or rows, because
 * getCount and getView read both without checks. A delete-mode flag switches each row between
 * showing a delete button and showing an arrow. Changing the flag alone does not redraw rows
 * already on screen.
 */
package com.ralsavik.precisionlabs.mixtank.mixsheet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixSheetModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;

import java.util.ArrayList;

public class CustomMixSheetBaseAdapter extends BaseAdapter {

    private ArrayList<MixSheetModel> list;
    boolean isDeleteButtonClicked = false;
    private Context context;

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list appear
     * at the next redraw.
     */
    public void setList(ArrayList<MixSheetModel> modelList) {

        list = modelList;
    }

    public void setDeleteButtonClicked(boolean val){
        isDeleteButtonClicked = val;
    }

    public void setContext(Context sampleContext) {
        context = sampleContext;
    }

    @Override
    public int getCount() {
        // Throws a NullPointerException if setList has not been called yet.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        // A recycled row still holds the previous texts and visibility, so both are set again
        // below on every call.
        if (view == null) {
            /** Inflate the row layout when there is no view to reuse */
            view = View.inflate(context, R.layout.saved_mix_sheet_row, null);
        }

        setListItemTexts(view, i);

        // Both branches set both views, because a reused row may still carry the other mode's
        // visibility.
        if(isDeleteButtonClicked){
            Button crossButton = (Button) view.findViewById(R.id.saved_mix_sheet_row_delete_button);
            crossButton.setVisibility(View.VISIBLE);
            ImageView arrowImage = (ImageView)view.findViewById(R.id.arrow_imageview);
            arrowImage.setVisibility(View.GONE);
        }else {
            Button crossButton = (Button) view.findViewById(R.id.saved_mix_sheet_row_delete_button);
            crossButton.setVisibility(View.GONE);
            ImageView arrowImage = (ImageView)view.findViewById(R.id.arrow_imageview);
            arrowImage.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void setListItemTexts(View view, int i ) {

        /** Get the MixSheetModel object from the list at position i */
        MixSheetModel mixSheetModelObj = list.get(i);

        TextView mixSheetText = (TextView) view.findViewById(R.id.textview_mixsheet);
        TextView nameText = (TextView) view.findViewById(R.id.textview_name);
        TextView savedTimeText = (TextView) view.findViewById(R.id.saving_time);

        /** Update the TextViews with data from the MixSheetModel object */

        mixSheetText.setText(mixSheetModelObj.mixSheetName + "");
        // Runs a database lookup each time a row is bound, so scrolling triggers one query per row
        // shown.
        nameText.setText(SqliteDataManager.getSharedInstance(context).getMixRecipeNameWithId(context, mixSheetModelObj.mixingOrderID));
        // The elapsed-time text is computed at bind time, so it only changes when the row is
        // redrawn.
        savedTimeText.setText(SharedMethod.getTimeDifference(mixSheetModelObj.mixSheetCreatedDate));
    }

}
