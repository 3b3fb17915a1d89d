/*
 * Shows the saved mix sheets stored in the local SQLite database in a ListView, with buttons to
 * add a sheet, enter delete mode and leave it with "done". Tapping a row opens MixSheetActivity.
 * Tapping a row's cross button marks the sheet locally and refreshes the list. The sheet is then
 * either posted to a delete web service, or handed to a persisted background task when offline,
 * when the sheet has no server ID, or when the request fails. The fragment is registered on
 * EventBus only between onAttach and onDetach, and reloads the list when a
 * "mixSheetProductInDatabase" notification arrives. Most methods fetch the ListView through
 * getView(), so they return early while no view exists.
 */
package com.ralsavik.precisionlabs.mixtank.mixsheet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.model.ApiResponseBaseModel;
import com.ralsavik.precisionlabs.mixtank.model.EventModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixSheetModel;
import com.ralsavik.precisionlabs.mixtank.services.GCMService;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.precisionlabs.mixtank.utility.LHTLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SavedMixSheetListFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Used as map keys both when building the delete request and when reading the same values back
     * from requestData.postData in the callbacks, so both sides must keep using these constants.
     */
    public static final String MIX_SHEET_SERVER_ID = "mixSheetID";
    public static final String MIX_SHEET_ID = "mixSheetLocalID";
    /**
     * The only request code onActivityResult reacts to; results with any other code are ignored.
     */
    private static final int REQUEST_FOR_LIST = 3;

    /**
     * Created lazily on the first toggleLoader(true) and reused afterwards.
     */
    private ProgressDialog progressDialog;
    /**
     * Row index of the delete request in flight; it is set just before the web call and read by
     * the success callback.
     */
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.saved_mix_sheet_base_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter must be installed before setClickListeners and before any reload, because
        // later methods cast getAdapter() to CustomMixSheetBaseAdapter.
        super.onViewCreated(view, savedInstanceState);

        initializeListViewAdapter();

        setClickListeners();

        callGetAllMixSheetAPI();
    }

    private void callGetAllMixSheetAPI() {
        // Returns quietly when the fragment is detached; otherwise it asks the host to fetch all
        // mix sheets, passing false.
        SlideMenuActivity slideMenuActivity = (SlideMenuActivity) getActivity();
        if (slideMenuActivity == null)
            return;

        slideMenuActivity.callToGetAllMixSheetData(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // A fragment shown again with show/hide gets no onResume, so the list reload, the button
        // reset and the server fetch run here by hand.
        if (!hidden) {
            onResume();
            callGetAllMixSheetAPI();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        // Registration here is paired with the unregister in onDetach, so events are delivered
        // only while the fragment is attached.
        super.onAttach(activity);

        registerEvent();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        unRegisterEvent();
    }

    private void registerEvent() {
        EventBus.getDefault().register(this);
    }

    private void unRegisterEvent() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(EventModel eventModel) {
        // Null events are ignored, and only the "mixSheetProductInDatabase" notification reloads
        // the list from the database.
        if (eventModel == null)
            return;

        if (eventModel.notificationName.equals("mixSheetProductInDatabase")) {
            reloadListView();
        }
    }

    private void setClickListeners() {
        if (getView() != null) {
            Button addButton = (Button) getView().findViewById(R.id.add_button);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddClick(v);
                }
            });
            Button deleteButton = (Button) getView().findViewById(R.id.delete_button);
            // Delete starts disabled; reloadListView (from onResume) or setUpViewsOnDone enables
            // it again.
            deleteButton.setEnabled(false);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteClick(v);
                }
            });
            TextView doneTextView = (TextView) getView().findViewById(R.id.done_textview);


            doneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDoneButtonClicked(v);
                }
            });

            Button button = (Button) getView().findViewById(R.id.list_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts the host to SlideMenuActivity, so this fragment only works inside that
                    // activity.
                    SlideMenuActivity activity = (SlideMenuActivity) getActivity();
                    activity.openDrawer();
                }
            });
        }
        // Item clicks are handled by this fragment's own onItemClick.
        ListView listView = getListView();
        if (listView != null) {
            listView.setOnItemClickListener(this);
        }
    }

    public void onAddClick(View view) {
        ((SlideMenuActivity) getActivity()).selectItem(2);
    }


    private ArrayList<MixSheetModel> getMixSheetData() {
        // Never returns null: a null or empty database result becomes a new empty list, so callers
        // can call size() and add() safely.
        ArrayList<MixSheetModel> mixSheetModel = getMixSheetDataFromDatabase();
        if (mixSheetModel != null && mixSheetModel.size() != 0)
            return mixSheetModel;

        return new ArrayList<MixSheetModel>();
    }

    /**
     * Method to get mixSheet model lists from database
     */
    private ArrayList<MixSheetModel> getMixSheetDataFromDatabase() {
        return SqliteDataManager.getSharedInstance(getActivity()).getMixSheetData(getActivity());
    }


    /**
     * Delete button click event
     */
    public void onDeleteClick(View view) {
        // Enters delete mode: the add and delete buttons hide, done shows, and the adapter flag
        // makes the rows redraw in their delete state.
        setUpViewsOnDelete();

        ListView listViewObj = getListView();
        if (listViewObj == null) return;

        CustomMixSheetBaseAdapter adapter = (CustomMixSheetBaseAdapter) listViewObj.getAdapter();
        adapter.setDeleteButtonClicked(true);

        adapter.notifyDataSetChanged();
    }

    /**
     * Cross Button Click event
     */
    public void onCrossButtonClicked(View view) {
        try {

            // The cross button sits directly inside the row's RelativeLayout, and that row view is
            // what getPositionForView needs.
            RelativeLayout layout = (RelativeLayout) view.getParent();

            ListView listViewObj = getListView();
            if (listViewObj == null) return;

            // Indexes a fresh database read by the on-screen position, so the adapter's order must
            // match the order of getMixSheetData. A row no longer on screen gives -1, get(-1)
            // throws, and the catch only logs it with no delete.
            int position = listViewObj.getPositionForView(layout);


            ArrayList<MixSheetModel> listOfMixSheetModels = getMixSheetData();

            MixSheetModel mixSheetModel = listOfMixSheetModels.get(position);
            callToDeleteMixSheet(mixSheetModel, position);


        } catch (Exception e) {
            LHTLogger.instance().error("Developer", "SavedMixSheetListFragment", "onCrossButtonClicked", e.getMessage(), Arrays.toString(e.getStackTrace()), true);
        }
    }

    /**
     * On/Off loader
     */
    private void toggleLoader(boolean show) {
        // Shows the dialog, creating it once with a fixed "deleting" message and no cancel; hiding
        // only dismisses a dialog that exists and is showing.
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.deleting_data_message));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Method to delete mix sheet
     */
    private void callToDeleteMixSheet(final MixSheetModel mixSheetModel, int position) {

        //call sqlite
        SqliteDataManager
                .getSharedInstance(getActivity())
                .setLocalDeleteFlagForMixSheet(getActivity(), mixSheetModel, 0);


        // The database update runs first, so the reload below already reads the changed rows and
        // the list updates before any network result.
        updateListView();

        // With no connection or a serverID of 0, no request is sent; a background task gets both
        // IDs and the method returns without storing position.
        if (!AppUtility.isInternetAvailable(getActivity()) || mixSheetModel.serverID == 0) {
            LHTLogger.instance().debug("Developer", "SavedMixSheetListFragment", "callToDeleteMixSheet", "MixSheetServerID", mixSheetModel.serverID, true);
            scheduleTask(mixSheetModel.mixSheetID, mixSheetModel.serverID);
            return;
        }


        this.position = position;
        HashMap<String, Object> parameters = getRequestParameters(mixSheetModel.mixSheetID, mixSheetModel.serverID);
        // The callbacks are named by string, so renaming onDeleteMixSheetSuccess or
        // onDeleteMixSheetFailure breaks them silently. The parameter map comes back to them as
        // requestData.postData.
        SharedMethod.makeCallToWebService(getContext(), this, "onDeleteMixSheetSuccess",
                "onDeleteMixSheetFailure", parameters, RequestData.RequestType.REQUEST_TYPE_POST,
                RequestData.RequestSourceType.REQUEST_DATA_FROM_URL, "deleteMixSheetData.php", true);
    }

    private void scheduleTask(int mixSheetId, int mixSheetServerId) {
        // The bundle keys differ from the request map keys, so the service reading these extras
        // must use "mixSheetServerId" and "mixSheetId".
        Bundle bundle = new Bundle();
        bundle.putInt("mixSheetServerId", mixSheetServerId);
        bundle.putInt("mixSheetId", mixSheetId);
        bundle.putString("requestUrl", "http://mixtank.example/webservices/deleteMixSheetData.php");

        // A persisted one-off task that may run 0 to 5 seconds from now once a network is
        // connected. The tag is unique per local ID, for example local ID 7 gives
        // "taskMixSheetDelete7". setUpdateCurrent(false) keeps an earlier pending task with the
        // same tag instead of replacing it.
        Task task = new OneoffTask.Builder()
                .setService(GCMService.class)
                .setExecutionWindow(0, 5)
                .setTag("taskMixSheetDelete" + mixSheetId)
                .setUpdateCurrent(false)
                .setExtras(bundle)
                .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                .setRequiresCharging(false)
                .setPersisted(true)
                .build();
        // Schedule task with the GcmNetworkManager
        GcmNetworkManager.getInstance(getActivity()).schedule(task);

    }

    /**
     * Method to update the listview with new changes
     */
    private void updateListView() {
        // Replaces the adapter's list with a fresh database read. When the result is empty, the
        // buttons are reset so delete mode ends, with delete disabled.
        ArrayList<MixSheetModel> listOfMixSheetModels = getMixSheetData();

        ListView listViewObj = getListView();
        if (listViewObj == null) return;

        CustomMixSheetBaseAdapter adapter = (CustomMixSheetBaseAdapter) listViewObj.getAdapter();
        adapter.setList(listOfMixSheetModels);
        adapter.notifyDataSetChanged();
        if (listOfMixSheetModels.size() == 0) {
            setUpViewsForEmptyList(listViewObj);
        }
    }


    /**
     * Method to get parameter for delete
     */
    private HashMap<String, Object> getRequestParameters(int mixSheetId, int serverID) {
        // Values are stored as boxed Integers, which the callbacks rely on when they cast them
        // back with (int).
        HashMap<String, Object> requestMap = new HashMap<>();

        requestMap.put(MIX_SHEET_SERVER_ID, serverID);
        requestMap.put(MIX_SHEET_ID, mixSheetId);

        return requestMap;
    }


    public void onDeleteMixSheetSuccess(RequestData requestData) {
        // Parses the body into ApiResponseBaseModel and takes both IDs from the echoed post data,
        // not from fields, then passes on the stored position.
        String responseData = requestData.responseData.toString();
        LHTLogger.instance().debug("Developer", "SavedMixSheetListFragment", "onDeleteMixSheetSuccess", "Message: ", responseData, true);
        ApiResponseBaseModel responseObject = SharedMethod.parseResponseData(responseData, ApiResponseBaseModel.class);

        final HashMap<String, Object> postData = requestData.postData;
        int serverID = (int) postData.get(MIX_SHEET_SERVER_ID);
        int mixSheetID = (int) postData.get(MIX_SHEET_ID);

        onDeleteMixSheetResponse(responseObject, position, serverID, mixSheetID);
    }

    public void onDeleteMixSheetFailure(RequestData requestData) {
        int responseCode = requestData.responseCode;
        String error = requestData.error;

        LHTLogger.instance().debug("Developer", "SavedMixSheetListFragment", "onDeleteMixSheetFailure", "Message: ", responseCode, true);
        Log.d("RESPONSE_FAIL", "SavedMixSheetListFragment - onDeleteMixSheetFailure: " + error + " Code: " + responseCode);

        // A failed request is retried through the same background task path, using the IDs echoed
        // in postData.
        final HashMap<String, Object> postData = requestData.postData;
        int serverID = (int) postData.get(MIX_SHEET_SERVER_ID);
        int mixSheetID = (int) postData.get(MIX_SHEET_ID);

        scheduleTask(mixSheetID, serverID);
    }

    /**
     * Method to handle the response of delete from server
     */
    private void onDeleteMixSheetResponse(ApiResponseBaseModel baseModel, int position, int serverID, int mixSheetID) {
        // On success the row is removed by server ID and the adapter gets a new list, with the
        // empty-list reset when nothing is left. Otherwise the server's message is shown as a
        // toast and the delete is queued for retry.
        if (baseModel.success) {
            ArrayList<MixSheetModel> listOfMixSheetModels = getMixSheetData();
            SqliteDataManager
                    .getSharedInstance(getActivity())
                    .deleteMixSheetByServerID(getActivity(), serverID);

            ListView listViewObj = getListView();
            if (listViewObj == null) {
                return;
            }
            CustomMixSheetBaseAdapter adapter = (CustomMixSheetBaseAdapter) listViewObj.getAdapter();
            adapter.setList(listOfMixSheetModels);
            adapter.notifyDataSetChanged();
            if (listOfMixSheetModels.size() == 0) {
                setUpViewsForEmptyList(listViewObj);
            }
        } else {
            Log.d("RESPONSE_FAIL", "SavedMixSheetListFragment - onDeleteMixSheetResponse: FAIL");
            AppUtility.showToastAtBottom(getActivity(), baseModel.message);
            scheduleTask(mixSheetID, serverID);
        }
    }

    /**
     * Done button click event
     */
    public void onDoneButtonClicked(View view) {
        // Leaves delete mode: add and delete become visible and enabled, done hides, and the rows
        // redraw without their delete state.
        setUpViewsOnDone();
        ListView listViewObj = getListView();
        if (listViewObj == null) return;
        CustomMixSheetBaseAdapter adapter = (CustomMixSheetBaseAdapter) listViewObj.getAdapter();
        adapter.setDeleteButtonClicked(false);
        adapter.notifyDataSetChanged();

    }

    /**
     * Method to return the listView element of view
     */
    private ListView getListView() {
        // Null before onCreateView has run or after the view is destroyed, which is why every
        // caller checks for null.
        if (getView() == null)
            return null;

        return (ListView) getView().findViewById(R.id.listview);
    }

    /**
     * Method to initlize listView
     */

    private void initializeListViewAdapter() {

        // The adapter is filled from the database before it is attached. setEmptyView makes the
        // ListView show the "no mixes" view by itself whenever the adapter has no items.
        CustomMixSheetBaseAdapter adapter = new CustomMixSheetBaseAdapter();
        adapter.setContext(getActivity());
        ArrayList<MixSheetModel> listOfMixSheetModels = getMixSheetData();
        adapter.setList(listOfMixSheetModels);
        ListView listViewObj = getListView();
        if (getView() != null && listViewObj != null) {
            listViewObj.setEmptyView(getView().findViewById(R.id.no_mixes_empty_list_view));
            listViewObj.setAdapter(adapter);
        }
    }



    /*
        Change views on different states
     */


    private void setUpViewsOnDelete() {
        // INVISIBLE rather than GONE keeps the buttons' layout space, so the header does not shift
        // while in delete mode.
        if (getView() == null)
            return;

        Button addButton = (Button) getView().findViewById(R.id.add_button);
        Button deleteButton = (Button) getView().findViewById(R.id.delete_button);
        addButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        TextView doneTextView = (TextView) getView().findViewById(R.id.done_textview);
        doneTextView.setVisibility(View.VISIBLE);
    }

    private void setUpViewsForEmptyList(ListView listViewObj) {
        // Same as the done state except that delete stays disabled, since an empty list has
        // nothing to delete.
        if (getView() == null)
            return;

        Button addButton = (Button) getView().findViewById(R.id.add_button);
        addButton.setVisibility(View.VISIBLE);
        addButton.setEnabled(true);
        Button deleteButton = (Button) getView().findViewById(R.id.delete_button);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(false);
        TextView doneTextView = (TextView) getView().findViewById(R.id.done_textview);
        doneTextView.setVisibility(View.INVISIBLE);

    }


    private void setUpViewsOnDone() {
        if (getView() == null)
            return;

        Button addButton = (Button) getView().findViewById(R.id.add_button);
        addButton.setVisibility(View.VISIBLE);
        addButton.setEnabled(true);
        Button deleteButton = (Button) getView().findViewById(R.id.delete_button);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(true);
        TextView doneTextView = (TextView) getView().findViewById(R.id.done_textview);
        doneTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_FOR_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, data must carry the model under MixSheetModel's simple class name.
                // The model is appended to a fresh database read, and delete mode is switched off.
                MixSheetModel mixSheetModelObj = data.getParcelableExtra(MixSheetModel.class.getSimpleName());
                ArrayList<MixSheetModel> listOfMixSheetModels = getMixSheetData();
                listOfMixSheetModels.add(mixSheetModelObj);

                ListView listViewObj = getListView();
                if (listViewObj == null) return;
                CustomMixSheetBaseAdapter adapter = (CustomMixSheetBaseAdapter) listViewObj.getAdapter();
                adapter.setList(listOfMixSheetModels);
                adapter.setDeleteButtonClicked(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // ListView click events
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The clicked model comes from the adapter, so it always matches what is shown, unlike the
        // cross button path, which re-reads the database.
        MixSheetModel mixSheetModelObj = (MixSheetModel) adapterView.getAdapter().getItem(position);

        startMixSheetActivity(mixSheetModelObj);
    }

    /**
     * This method is used to start MixSheetActivity
     */
    private void startMixSheetActivity(MixSheetModel mixSheetModelObj) {
        Intent intent = new Intent(getActivity(), MixSheetActivity.class);
        // Both the local ID and the server ID are passed; MixSheetActivity reads them under these
        // exact keys.
        intent.putExtra("mixSheetID", mixSheetModelObj.mixSheetID);
        intent.putExtra("mixSheetServerIdForIntent", mixSheetModelObj.serverID);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // The list is reloaded and the buttons reset to the normal, non-delete state each time the
        // fragment resumes.
        reloadListView();
        setUpViewsOnDone();
        super.onResume();
    }


    private void setDeleteButtonEnability(boolean status) {
        // No-op when there is no view.
        if (getView() == null)
            return;

        Button deleteButton = (Button) getView().findViewById(R.id.delete_button);
        deleteButton.setEnabled(status);
    }

    public void reloadListView() {
        // Used by onResume and by the EventBus handler. Without an adapter, delete is just
        // disabled. Otherwise delete mode is cleared, delete is enabled and the list is read again
        // from the database.
        ListView listView = getListView();
        if (listView == null)
            return;
        CustomMixSheetBaseAdapter adapter = (CustomMixSheetBaseAdapter) listView.getAdapter();
        if (adapter == null) {
            setDeleteButtonEnability(false);
            return;
        }
        adapter.setDeleteButtonClicked(false);
        setDeleteButtonEnability(true);

        adapter.setList(getMixSheetData());
        adapter.notifyDataSetChanged();
    }
}
