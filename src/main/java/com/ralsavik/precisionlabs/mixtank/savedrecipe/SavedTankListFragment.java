/*
 * Shows the saved tank mixes stored in the local SQLite database in an expandable list, and lets
 * the user delete, share or open each one. setDataToView reloads the adapter from the database on
 * resume, when the fragment is shown again, and when an EventBus event named
 * "mixSheetProductInDatabase" arrives. A delete first flags the row locally and refreshes the
 * list. It then either posts to the server or, when offline or when the order has no server ID,
 * schedules a persisted GCM one-off task. A failed or unsuccessful reply also falls back to that
 * task, while a successful one removes the order, its mix sheets and its spray logs from the
 * database. The spray-log, mix-sheet, details and share actions all act on the group at
 * parentRowPosition.
 */
package com.ralsavik.precisionlabs.mixtank.savedrecipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.mixsheet.Calculator;
import com.ralsavik.precisionlabs.mixtank.model.ApiMixingPrecautionsModel;
import com.ralsavik.precisionlabs.mixtank.model.ApiResponseBaseModel;
import com.ralsavik.precisionlabs.mixtank.model.ApiSaveRecipeModel;
import com.ralsavik.precisionlabs.mixtank.model.EventModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.services.GCMService;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;
import com.ralsavik.precisionlabs.mixtank.spraylog.CreateSprayLog;
import com.ralsavik.precisionlabs.mixtank.tankmixingguide.MixingOrder;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.precisionlabs.mixtank.utility.LHTLogger;
import com.ralsavik.utility.Utility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the adapter's DeleteListener so that each row's delete button reaches
 * onDeleteButtonClick, which opens the confirmation dialog.
 */
public class SavedTankListFragment extends Fragment implements SavedTankExpandableListAdapter.DeleteListener {

    /**
     * Created in onViewCreated, so it is still null if an EventBus event arrives between onAttach
     * and view creation; setDataToView checks for that.
     */
    private SavedTankExpandableListAdapter mAdapter;
    /**
     * Group index of the most recently expanded list group, or -1 before any group has been
     * expanded. Collapsing a group does not reset it, so the row action taps keep targeting the
     * last group that was expanded.
     */
    int parentRowPosition = -1;
    /**
     * Created lazily by toggleLoader and then reused for every later show or dismiss.
     */
    private ProgressDialog progressDialog;
    /**
     * Taken from the host activity in onAttach when it implements the interface.
     * deleteMixingOrderFromDatabase notifies it after each successful server delete.
     */
    private OnMixingOrderDeleteListener listener;
    /**
     * Request parameter keys. The success and failure callbacks read the IDs back from
     * requestData.postData with the same keys, so both sides must stay in step.
     */
    public String MIXING_ORDER_SERVER_ID = "mixingOrderID";
    public String MIXING_ORDER_LOCAL_ID = "mixingOrderLocalID";

    /**
     * Lets the host activity react after a mixing order and its dependent rows have been removed
     * from the database.
     */
    public interface OnMixingOrderDeleteListener {
        void onMixingOrderDeleted();
    }

    /**
     * Group index of the row whose delete was just confirmed. It is set from the clicked view's
     * tag before deleteMixingOrder reads it.
     */
    int rowPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.saved_mixes_base_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before the list listeners are wired and before any refresh runs,
        // since setDataToView and reloadListView both use it.
        mAdapter = new SavedTankExpandableListAdapter(getActivity());
        mAdapter.setDeleteListener(this);
        setListExpandListener();
        setListenersForViews();
        setOverlayAccordingToAppLaunchCount();
        callGetAllMixSheetAPI();

    }


    /**
     * Get all mix sheet data from server.
     */
    private void callGetAllMixSheetAPI() {
        SlideMenuActivity slideMenuActivity = (SlideMenuActivity) getActivity();
        // Returns without doing anything when the fragment is not attached, for example when this
        // runs from onHiddenChanged after detachment.
        if (slideMenuActivity == null) return;
        slideMenuActivity.callToGetAllMixSheetData(false);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration spans attach to detach, not the view's lifetime, so events can arrive while
        // getView() is null; the refresh path checks for that.
        registerEvent();
        // A listener that is already set is kept. If the activity does not implement the
        // interface, the failed cast is only printed and the field stays null.
        if (listener == null) {
            try {
                listener = (OnMixingOrderDeleteListener) activity;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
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

        if (eventModel == null) return;

        // Only this notification refreshes the list; every other EventBus event is ignored.
        if (eventModel.notificationName.equals("mixSheetProductInDatabase")) {
            setDataToView();
        }

    }

    /**
     * Lays a full-screen help overlay over the fragment's root layout. The close button removes it
     * and notifies the host activity.
     */
    private void setHelpDirectionsOverlay() {

        final RelativeLayout parentLayoutObj = (RelativeLayout) getView().findViewById(R.id.saved_mixes_base_layout);
        final RelativeLayout overlayObj = (RelativeLayout) View.inflate(getActivity(),
                R.layout.activity_overlay, null);
        parentLayoutObj.addView(overlayObj, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Drawable alpha runs from 0 to 255, so 220 makes the background about 86% opaque and
        // leaves the list faintly visible underneath.
        overlayObj.getBackground().setAlpha(220);

        // Returning true consumes every touch, so taps never reach the list under the overlay
        // while it is shown.
        overlayObj.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        final Button crossButton = (Button) overlayObj.findViewById(R.id.cross_button);

        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // getDeclaredMethod finds onOverlayRemoved only if it is declared on the
                    // activity's own class, not on a superclass. When the lookup or the call
                    // fails, the exception is printed and the overlay is still removed on the next
                    // line.
                    Method callBackMethod = getActivity().getClass().getDeclaredMethod("onOverlayRemoved");
                    callBackMethod.invoke(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                parentLayoutObj.removeView(overlayObj);
            }
        });


    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show do not run the fragment's lifecycle callbacks, so becoming visible again
        // calls onResume directly to refresh the list and repeats the server fetch.
        if (!hidden) {
            onResume();
            callGetAllMixSheetAPI();
        }
    }

    /**
     * Looks up its buttons through getView(), so it can only run once the view exists, which is
     * why it is called from onViewCreated.
     */
    private void setListenersForViews() {
        Button addButton = (Button) getView().findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddButtonClicked();
            }
        });
        Button deleteButton = (Button) getView().findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchViewInDeleteMode();
            }
        });
        TextView doneView = (TextView) getView().findViewById(R.id.done_textview);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClick(v);
            }
        });

        Button button = (Button) getView().findViewById(R.id.list_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host is a SlideMenuActivity; the same cast appears in
                // onAddButtonClicked.
                SlideMenuActivity activity = (SlideMenuActivity) getActivity();
                activity.openDrawer();
            }
        });

    }

    private void onAddButtonClicked() {
        ((SlideMenuActivity) getActivity()).selectItem(1);
    }

    public void setListExpandListener() {
        // Finds the list and its empty view through the activity rather than through getView().
        final ExpandableListView list = (ExpandableListView) getActivity().findViewById(android.R.id.list);
        list.setEmptyView(getActivity().findViewById(android.R.id.empty));
        // Expanding a group collapses the one that was open before, so at most one group is
        // expanded through this listener.
        list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                collapseGroupAtPosition(list, groupPosition);
            }
        });
    }


    /**
     * For example, if group 2 is open and the user expands group 5, group 2 is collapsed and
     * parentRowPosition becomes 5. Expanding group 5 again collapses nothing.
     */
    private void collapseGroupAtPosition(ExpandableListView list, int position) {
        if (parentRowPosition != -1 && parentRowPosition != position) {
            list.collapseGroup(parentRowPosition);
        }
        parentRowPosition = position;
    }

    private MixingOrderModel getListViewItemAtIndex(int rowPosition) {
        // Casts whatever the adapter returns for the group index. The index comes straight from
        // rowPosition or parentRowPosition, including -1.
        return (MixingOrderModel) mAdapter.getGroup(rowPosition);
    }

    /**
     * Enters delete mode: it hides add and delete, shows Done, and rebuilds the list with per-row
     * delete buttons visible.
     */
    private void switchViewInDeleteMode() {

        Button addButton = (Button) getView().findViewById(R.id.add_button);
        addButton.setVisibility(View.INVISIBLE);
        Button deleteButton = (Button) getView().findViewById(R.id.delete_button);
        deleteButton.setVisibility(View.INVISIBLE);
        TextView doneView = (TextView) getView().findViewById(R.id.done_textview);
        doneView.setVisibility(View.VISIBLE);
        reloadListView(true);
    }

    private void reloadListView(boolean isDeleteVisible) {
        // Server callbacks can arrive after the view is destroyed, and then there is no list to
        // reload.
        if (getView() == null) return;
        ExpandableListView list = (ExpandableListView) getView().findViewById(android.R.id.list);
        // Setting the adapter again makes the list rebuild its rows, which applies the new
        // delete-button visibility.
        mAdapter.setDeleteButtonVisibility(isDeleteVisible);
        list.setAdapter(mAdapter);
    }

    /**
     * Leaves delete mode by restoring the header buttons and rebuilding the list without row
     * delete buttons.
     */
    public void onDoneClick(View view) {
        setUpViewsOnDone();
        reloadListView(false);
    }

    private void setUpViewsOnDone() {
        Button deleteButton = (Button) getView().findViewById(R.id.delete_button);
        deleteButton.setVisibility(View.VISIBLE);
        Button addButton = (Button) getView().findViewById(R.id.add_button);
        addButton.setVisibility(View.VISIBLE);
        TextView doneView = (TextView) getView().findViewById(R.id.done_textview);
        doneView.setVisibility(View.INVISIBLE);
    }

    private ArrayList<MixingOrderModel> getArrayOfListViewData() {
        // A null result from the database becomes an empty list, so callers can call size()
        // without a null check.
        ArrayList<MixingOrderModel> mixingOrders = SqliteDataManager.getSharedInstance(getActivity()).getAllMixingOrders(getActivity());
        if (mixingOrders == null) {
            return new ArrayList<MixingOrderModel>();
        }
        return mixingOrders;
    }

    public void onDeleteSavedMixClick(View view) {
        showDeleteMixingOrderAlert(view);
    }

    private void showDeleteMixingOrderAlert(final View view) {
        AlertDialog.Builder AlertBuilderObj = new AlertDialog.Builder(getActivity());
        AlertBuilderObj.setMessage(R.string.delete_mixing_order_alert_text);
        // The dialog cannot be cancelled by touching outside or pressing back, so only OK or
        // Cancel closes it.
        AlertBuilderObj.setCancelable(false);
        AlertBuilderObj.setIcon(R.drawable.popup_alert_icon);
        AlertBuilderObj.setTitle(R.string.delete_mixing_order_alert_title);
        AlertBuilderObj.setPositiveButton(getString(R.string.ok_alert_text), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The clicked view's tag is cast to Integer as the group index. It is stored in
                // rowPosition because deleteMixingOrder reads it from there.
                rowPosition = (Integer) view.getTag();
                deleteMixingOrder(view);
            }
        });
        AlertBuilderObj.setNegativeButton(getString(R.string.cancel_alert_text), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertBuilderObj.show();

    }

    /**
     * Shows the loader, creating it the first time, or dismisses it only if it is currently
     * showing. Repeated calls therefore never stack dialogs.
     */
    private void toggleLoader(boolean showLoader) {
        if (showLoader) {
            if (progressDialog == null) {

                 /* Show loader */
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.deleting_data_message));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    private void deleteMixingOrder(View view) {
        // The model is read before the data source is replaced, because rowPosition refers to the
        // list as it was shown when the user tapped delete.
        MixingOrderModel mixingOrder = getMixingOrderModel(rowPosition);
        SqliteDataManager.getSharedInstance(getActivity()).setLocalDeleteFlagForMixData(getActivity(), mixingOrder.recipeID, 0);
        mAdapter.setDataSource(getArrayOfListViewData());
        // If the delete emptied the list, the delete button is disabled and the header leaves
        // delete mode.
        if (mAdapter.getDataSource() == null || mAdapter.getDataSource().size() == 0) {
            setButtonsStatus();
        }
        reloadListView(true);
        // The server delete, or its retry, always follows the local update, so the list reflects
        // the delete before any network result arrives.
        callToDeleteMixingOrder(mixingOrder);
    }

    private MixingOrderModel getMixingOrderModel(int tag) {
        return getListViewItemAtIndex(tag);
    }


    /**
     * This method is used to call to delete mixing order.
     *
     * @param mixingOrder MixingOrderModel to delete
     */
    private void callToDeleteMixingOrder(final MixingOrderModel mixingOrder) {
        // Calls the server only when online and the order has a nonzero server ID. For example, an
        // order with serverID 0 gets a scheduled task even while online.
        if (AppUtility.isInternetAvailable(getActivity()) && mixingOrder.serverID != 0) {
            HashMap<String, Object> parameters = getRequestParameters(mixingOrder.recipeID, mixingOrder.serverID);
            // The success and failure handlers are passed by name as strings, so
            // onDeleteMixingOrderSuccess and onDeleteMixingOrderFailure must keep those names.
            SharedMethod.makeCallToWebService(getContext(), SavedTankListFragment.this, "onDeleteMixingOrderSuccess", "onDeleteMixingOrderFailure",
                    parameters, RequestData.RequestType.REQUEST_TYPE_POST,
                    RequestData.RequestSourceType.REQUEST_DATA_FROM_URL,
                    "deleteMixingOrder.php", true);
        } else {
            scheduleTask(mixingOrder.recipeID, mixingOrder.serverID);
        }

    }


    /**
     * Method is used to schedule a task.
     *
     * @param mixOrderID       mixOrder id to delete
     * @param mixOrderServerID server mixOrderServer id to delete.
     */
    private void scheduleTask(int mixOrderID, int mixOrderServerID) {


        // The task's extras carry both IDs and the endpoint, so the task holds everything the
        // delete request needs without this fragment.
        Bundle extras = new Bundle();
        extras.putInt("mixOrderId", mixOrderID);
        extras.putInt("mixDataServerId", mixOrderServerID);
        extras.putString("requestUrl", "http://api.example/webservices/deleteMixingOrder.php");

        // The window is 0 to 5 seconds, and the task runs only with a connected network. It is
        // persisted across reboots. Its tag includes the local ID, and because setUpdateCurrent is
        // false, a task already pending for the same order is not replaced.
        Task task = new OneoffTask.Builder()
                .setService(GCMService.class)
                .setExecutionWindow(0L, 5L)
                .setTag("taskMixDataDelete" + mixOrderID)
                .setUpdateCurrent(false)
                .setExtras(extras)
                .setRequiredNetwork(OneoffTask.NETWORK_STATE_CONNECTED)
                .setRequiresCharging(false)
                .setPersisted(true)
                .build();

        GcmNetworkManager.getInstance(getActivity()).schedule(task);
    }


    /**
     * This method is used to create parameters to request server.
     *
     * @param mixOrderID       locally generated id
     * @param mixOrderServerID server id
     * @return return parameters which has to be passed in request
     */
    private HashMap<String, Object> getRequestParameters(int mixOrderID, int mixOrderServerID) {

        // The keys must match the ones the response callbacks use to read postData back.
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put(MIXING_ORDER_LOCAL_ID, mixOrderID);
        requestMap.put(MIXING_ORDER_SERVER_ID, mixOrderServerID);

        return requestMap;
    }

    /**
     * This method is called when delete mixing order api succeeds.
     *
     * @param requestData RequestData
     */
    public void onDeleteMixingOrderSuccess(RequestData requestData) {

        final String responseData = requestData.responseData.toString();
        LHTLogger.instance().debug("Alex", "SavedTankListFragment", "onDeleteMixingOrderSuccess", "Message", responseData, true);


        final ApiResponseBaseModel responseObject = SharedMethod.parseResponseData(responseData, ApiResponseBaseModel.class);
        HashMap<String, Object> postData = requestData.postData;
        // The order is fetched again from the database by its local ID instead of by list
        // position, because the list may have changed while the request was running.
        int recipeID = (Integer) postData.get(MIXING_ORDER_LOCAL_ID);
        MixingOrderModel mixingOrderModel = SqliteDataManager.getSharedInstance(getActivity()).getMixingOrderByID(getActivity(), recipeID);
        onDeleteMixingOrderResponse(responseObject, mixingOrderModel);

    }

    /**
     * This method is called when delete mixing order api fails.
     *
     * @param requestData RequestData
     */
    public void onDeleteMixingOrderFailure(RequestData requestData) {


        int responseCode = requestData.responseCode;
        LHTLogger.instance().debug("Alex", "SavedTankListFragment", "onDeleteMixingOrderFailure", "ResponseCode: ", responseCode, true);
        HashMap<String, Object> postData = requestData.postData;
        // Both IDs come from the original request, so the retry task targets the same order even
        // if the list has since changed.
        int serverID = (Integer) postData.get(MIXING_ORDER_SERVER_ID);
        int localID = (Integer) postData.get(MIXING_ORDER_LOCAL_ID);
        scheduleTask(localID, serverID);
    }

    /**
     * Handle Response from server.
     *
     * @param responseBaseModel ApiResponseBaseModel
     * @param mixingOrderModel  MixingOrderModel to delete
     */
    private void onDeleteMixingOrderResponse(ApiResponseBaseModel responseBaseModel, MixingOrderModel mixingOrderModel) {

        // Only a success flag from the server removes the rows. Otherwise the server's message is
        // toasted and the delete is retried through a scheduled task.
        if (responseBaseModel.success) {
            deleteMixingOrderFromDatabase(mixingOrderModel);
            mAdapter.setDataSource(getArrayOfListViewData());
            if (mAdapter.getDataSource() == null || mAdapter.getDataSource().size() == 0) {
                setButtonsStatus();
            }
            reloadListView(true);

        } else {
            AppUtility.showErrorToastAtBottom(getActivity(), responseBaseModel.message);
            scheduleTask(mixingOrderModel.recipeID, mixingOrderModel.serverID);
        }
    }

    /**
     * Used when the list is empty: the delete button stays visible but disabled, and the header
     * returns to normal mode. The getView() check covers server callbacks arriving after the view
     * is gone.
     */
    private void setButtonsStatus() {

        if (getView() == null) return;

        Button btnDelete = (Button) getView().findViewById(R.id.delete_button);
        btnDelete.setVisibility(View.VISIBLE);
        btnDelete.setEnabled(false);
        Button addButton = (Button) getView().findViewById(R.id.add_button);
        addButton.setVisibility(View.VISIBLE);
        TextView doneView = (TextView) getView().findViewById(R.id.done_textview);
        doneView.setVisibility(View.INVISIBLE);
    }


    /**
     * Removes the order and every mix sheet and spray log with its local ID, then tells the host
     * activity.
     */
    private void deleteMixingOrderFromDatabase(MixingOrderModel mixingOrder) {
        SqliteDataManager.getSharedInstance(getActivity()).deleteMixingOrder(getActivity(), mixingOrder.recipeID);
        SqliteDataManager.getSharedInstance(getActivity()).deleteAllMixSheetsWithMixingOrderId(getActivity(), mixingOrder.recipeID);
        SqliteDataManager.getSharedInstance(getActivity()).deleteAllSprayLogsWithMixingOrderId(getActivity(), mixingOrder.recipeID);

        listener.onMixingOrderDeleted();

    }

    public void onCreateSprayLogTap(View view) {

        // Acts on the last expanded group. The local and server IDs go into the extras under the
        // keys the target activity reads; onCreateMixSheetTap and onViewMixDetailsTap do the same.
        MixingOrderModel mixingOrderData = getListViewItemAtIndex(parentRowPosition);
        Intent intentCreateSprayLog = new Intent(getActivity(), CreateSprayLog.class);
        intentCreateSprayLog.putExtra("mixingOrderID", mixingOrderData.recipeID);
        intentCreateSprayLog.putExtra("mixingOrderServerIdForIntent", mixingOrderData.serverID);
        startActivity(intentCreateSprayLog);

    }

    public void onCreateMixSheetTap(View view) {

        Intent calculatorIntent = new Intent(getActivity(), Calculator.class);
        MixingOrderModel mixingOrderModel = getListViewItemAtIndex(parentRowPosition);
        calculatorIntent.putExtra("mixingOrderID", mixingOrderModel.recipeID);
        calculatorIntent.putExtra("mixingOrderServerIdForIntent", mixingOrderModel.serverID);
        startActivity(calculatorIntent);

    }

    public void onViewMixDetailsTap(View view) {

        MixingOrderModel mixingOrderData = getListViewItemAtIndex(parentRowPosition);
        Intent mixingOrderIntent = new Intent();
        mixingOrderIntent.setClass(getActivity(), MixingOrder.class);
        mixingOrderIntent.putExtra("navigation_key", true);
        mixingOrderIntent.putExtra("mixingOrderID", mixingOrderData.recipeID);
        mixingOrderIntent.putExtra("mixingOrderServerIdForIntent", mixingOrderData.serverID);
        startActivity(mixingOrderIntent);
    }

    /**
     * Collects the products stored for the last expanded order and joins their IDs through
     * SharedMethod.
     */
    private String getCommaSeparatedProductIds() {
        MixingOrderModel mixingOrderData = getListViewItemAtIndex(parentRowPosition);
        return SharedMethod.getCommaSeperatedProductIDs(SqliteDataManager.getSharedInstance(getActivity()).getAllProductByMixingOrderID(getActivity(), mixingOrderData.recipeID));
    }

    public void onShareThisMixTap(View view) {

        // Sharing needs the network, so when none is available an alert is shown and nothing else
        // runs.
        if (!SharedMethod.isNetworkAvailable(getContext())) {
            Utility.showAlert(getActivity(), getString(R.string.alert_text), getString(R.string.no_internet_connection), getString(R.string.ok_alert_text), 0);
            return;
        }

        MixingOrderModel mixingOrderData = getListViewItemAtIndex(parentRowPosition);
        String commaSeparatedProductIds = getCommaSeparatedProductIds();
        // The order is read again from the database to get its current server ID, which may have
        // been set after the list was loaded.
        MixingOrderModel mixOrder = SqliteDataManager.getSharedInstance(getContext()).getMixingOrderByID(getContext(), mixingOrderData.recipeID);

        // A server ID of 0 shows the syncing alert instead of fetching precautions, because the
        // shared message is built around that server ID.
        if (mixOrder.serverID == 0) {
            Utility.showAlert(getActivity(), getString(R.string.alert_text), getString(R.string.data_syncing_in_process), getString(R.string.ok_alert_text), 0);
        } else {
            getMixingPrecautions(commaSeparatedProductIds);
        }
    }

    private void getMixingPrecautions(String commaSeparatedProductIDs) {

        final HashMap<String, Object> requestData = new HashMap<String, Object>();
        requestData.put("productId", commaSeparatedProductIDs);

        SharedMethod.makeCallToWebService(getActivity(), this, "onMixingPrecautionSuccess", "onMixingPrecautionFailure", requestData, RequestData.RequestType.REQUEST_TYPE_GET,
                RequestData.RequestSourceType.REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE_IF_FAIL_THEN_REQUEST_DATA_FROM_CACHE, "getMixingPrecautions.php", true);

    }

    public void onMixingPrecautionSuccess(RequestData requestData) {

        final String responseData = requestData.responseData.toString();
        final ApiMixingPrecautionsModel responseObject = SharedMethod.parseResponseData(responseData, ApiMixingPrecautionsModel.class);
        onMixingPrecautionResponse(responseObject);

    }

    public void onMixingPrecautionFailure(RequestData requestData) {

        int responseCode = requestData.responseCode;
        String responseStatusMessage = requestData.responseStatusMessage;
        // The toast shows the response code followed by the status message, for example "404 Not
        // Found".
        Toast.makeText(getActivity(), responseCode + " " + responseStatusMessage, Toast.LENGTH_LONG).show();

    }

    public void onSaveRecipeResponse(ApiSaveRecipeModel apiSaveRecipeModel) {

        //got recipe response from server
        getMixingPrecautions(getCommaSeparatedProductIds());
        MixingOrderModel mixingOrderData = getListViewItemAtIndex(parentRowPosition);

        int serverId = 0;
        if (apiSaveRecipeModel.response != null && apiSaveRecipeModel.response.size() > 0) {
            serverId = apiSaveRecipeModel.response.get(0).recipeID;
        }
        // This writes to the model returned by the adapter; nothing in this method saves it to the
        // database.
        mixingOrderData.serverID = serverId;

    }

    /**
     * Builds a save-recipe GET request from the device ID, the last expanded order's product IDs
     * and the given name. The reply comes back through onSaveRecipeSuccess.
     */
    private void sendRecipeToServer(String message) {


        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(precisionServiceResponse.GET_RECIPE.deviecid.getTag(), SharedMethod.getDeviceID(getActivity()));
        parameters.put(precisionServiceResponse.GET_RECIPE.products.getTag(), getCommaSeparatedProductIds());
        parameters.put(precisionServiceResponse.GET_RECIPE.recipeName.getTag(), message);
        parameters.put("key", "YOUR_API_KEY");


        SharedMethod.makeCallToWebService(getActivity(), this, "onSaveRecipeSuccess", "onSaveRecipeFailure",
                parameters, RequestData.RequestType.REQUEST_TYPE_GET, RequestData.RequestSourceType.REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE, "saveRecipe.php", true);


    }

    public void onSaveRecipeSuccess(RequestData requestData) {

        final String responseData = requestData.responseData.toString();
        final ApiSaveRecipeModel responseObject = SharedMethod.parseResponseData(responseData, ApiSaveRecipeModel.class);
        onSaveRecipeResponse(responseObject);

    }

    public void onSaveRecipeFailure(RequestData requestData) {


    }


    public void onMixingPrecautionResponse(ApiMixingPrecautionsModel apiMixingPrecautionsModel) {

        // Builds the share text for the last expanded order, stores its precaution count in the
        // database, and opens the share menu.
        MixingOrderModel mixingOrderData = getListViewItemAtIndex(parentRowPosition);

        String precautionString = SharedMethod.getFormattedMixingPrecautions(getActivity(), apiMixingPrecautionsModel, true);

        SqliteDataManager.getSharedInstance(getActivity()).updateMixingPrecautions(getActivity(), mixingOrderData.recipeID, SharedMethod.getNumberOfPrecautions(getActivity(), apiMixingPrecautionsModel));

        String contentPart1 = getString(R.string.mixing_order_email_content);
        String contentPart2 = getString(R.string.mixing_order_email_footer);
        // The parts are joined with HTML line breaks: content, two breaks, precautions, four
        // breaks, footer.
        String completeMessage = contentPart1 + "<br><br>" + precautionString + "<br><br><br><br>" + contentPart2;

        SharedMethod.openShareMenuForSaveTankMix(completeMessage, getActivity(), mixingOrderData.serverID);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list from the database every time the fragment resumes, which also resets
        // the header out of delete mode.
        setDataToView();
    }

    private void setDataToView() {

        if (mAdapter == null) return;

        mAdapter.setDataSource(getArrayOfListViewData());
        if (mAdapter.getDataSource() == null || mAdapter.getDataSource().size() == 0) {
            // An empty list disables the delete button, so delete mode cannot be entered with
            // nothing to delete.
            setDeleteButtonEnabled(false);
        } else {
            setDeleteButtonEnabled(true);
        }
        reloadListView(false);
        // Leaving delete mode here means any refresh, including one triggered by an EventBus
        // event, returns the screen to normal mode.
        setUpViewsOnDone();
    }

    private void setOverlayAccordingToAppLaunchCount() {

        int launchCount = SharedMethod.getAppLaunchCountFromSharedPreferences(getActivity());
        // The overlay appears only for launch counts below 4. For example, a count of 3 shows it
        // and a count of 4 does not.
        if (launchCount < 4) {
            setHelpDirectionsOverlay();
        }
    }

    private void setDeleteButtonEnabled(boolean enabled) {
        // Skipped when no view exists, since refreshes can come from events after the view is
        // destroyed.
        if (getView() == null) return;

        Button btnDelete = (Button) getView().findViewById(R.id.delete_button);
        btnDelete.setEnabled(enabled);
    }

    @Override
    public void onDeleteButtonClick(View view, int index) {
        // Opens the same confirmation dialog as onDeleteSavedMixClick, which reads the group index
        // from the view's tag.
        onDeleteSavedMixClick(view);
    }
}
