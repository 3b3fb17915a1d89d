/*
 * Supplies rows for an ExpandableListView of saved mixes, where each MixingOrderModel in the data
 * source is one group row showing its recipe name and time since creation. Each group has exactly
 * one child, inflated from a fixed layout with no data bound to it. One shared flag switches group
 * rows between delete mode and normal mode: delete mode shows a cross button, and normal mode
 * shows the detail icon except while the group is expanded. Cross-button taps go to a registered
 * DeleteListener along with the group position. setDataSource must run before the list asks for
 * groups, since the list field starts null.
 */
package com.ralsavik.precisionlabs.mixtank.savedrecipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;

import java.util.ArrayList;

// Expandable List View adapter for displaying saved mixes.
public class SavedTankExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Optional; while it is null, cross-button taps are ignored.
     */
    private DeleteListener deleteListener;
    private ArrayList<MixingOrderModel> listViewData;
    private Context mContext;
    /**
     * Read on every group bind, so rows on screen show a change only when they are bound again,
     * for example after notifyDataSetChanged.
     */
    private boolean isDeleteButtonVisible = false;

    // constructor for adapter
    public SavedTankExpandableListAdapter(Context c) {
        super();
        mContext = c;
    }

    public boolean getDeleteButtonVisibility() {
        return isDeleteButtonVisible;
    }

    public void setDeleteButtonVisibility(boolean isVisible) {
        isDeleteButtonVisible = isVisible;
    }

    /**
     * Returns the same list instance the adapter holds, so a caller's changes to it change what
     * the adapter reports.
     */
    public ArrayList<MixingOrderModel> getDataSource() {
        return listViewData;
    }

    public void setDataSource(ArrayList<MixingOrderModel> list) {
        // it is initialized to empty array to avoid null pointer exception when array is directly accessed during initialization.
        if (list == null) {
            listViewData = new ArrayList<>();
        } else
            listViewData = list;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children carry no item; the child row is a fixed layout.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A child view is inflated only when no recycled view is supplied, and nothing is set on
        // it, so the same content appears under every group.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.saved_tank_mix_child_row_layout, parent, false);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, so every group row can expand.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listViewData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listViewData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    // return group view filled with the data of a particular position
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Recycled rows are fully rebound by setDataOnView, including the listener and both
        // visibilities, so no state carries over from a row's earlier position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.saved_tank_mixes_base_row, parent, false);
        }

        setDataOnView(convertView, groupPosition, isExpanded);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    // child rows are not selectable
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    // setting data on the base row view i.e. group view of particular position
    private void setDataOnView(View convertView, final int groupPosition, boolean isExpanded) {
        // The cast requires the root of saved_tank_mixes_base_row to be a RelativeLayout.
        RelativeLayout viewLayout = (RelativeLayout) convertView;
        TextView mixName = (TextView) viewLayout.findViewById(R.id.saved_mix_name_textview);
        mixName.setText(listViewData.get(groupPosition).recipeName);

        TextView mixTimeLabel = (TextView) viewLayout.findViewById(R.id.saved_mix_time_textview);
        String timeDiff = SharedMethod.getTimeDifference(listViewData.get(groupPosition).mixCreatedDate);
        mixTimeLabel.setText(timeDiff);

        ImageView detailIcon = (ImageView) viewLayout.findViewById(R.id.detail_icon);
        Button deleteButton = (Button) viewLayout.findViewById(R.id.cross_button);

        // A new listener is set on each bind and captures groupPosition, so a tap reports the
        // position the row currently shows.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteListener != null)
                    deleteListener.onDeleteButtonClick(view, groupPosition);
            }
        });

        deleteButton.setTag(groupPosition);
        // In delete mode the cross shows and the detail icon is gone whether the group is expanded
        // or not. In normal mode an expanded group hides both, and a collapsed group shows only
        // the detail icon.
        if (isDeleteButtonVisible) {
            deleteButton.setVisibility(View.VISIBLE);
            detailIcon.setVisibility(View.GONE);

        } else {
            deleteButton.setVisibility(View.GONE);
            // hide detail icon while the group is expanded.
            if (isExpanded)
                detailIcon.setVisibility(View.GONE);
            else
                detailIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * rowPosition is the group index into the data source.
     */
    public interface DeleteListener {
        void onDeleteButtonClick(View view, int rowPosition);
    }

    public void setDeleteListener(DeleteListener listener) {
        deleteListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Delegates directly to the base class.
        super.notifyDataSetChanged();
    }
}
