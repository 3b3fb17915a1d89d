/*
 * Lists spray logs read from the local database, grouped under date section headers, and lets the
 * user delete them. Each time the view is created, resumed or shown again, and on a
 * "mixSheetProductInDatabase" EventBus event, createViewFromSavedList builds a new adapter from
 * getListViewData. reloadListView then matches the add, delete and done controls to the list
 * contents and the delete-button flag. Deleting a row marks it in the database and removes it from
 * the list, moving its header onto the next row if needed. It then either posts a delete request
 * or schedules a persisted GcmNetworkManager task to retry. The model and position of the request
 * in flight are kept in fields for the success callback.
 */
package com.ralsavik.precisionlabs.mixtank.spraylog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.listview.LHTListView;
import com.ralsavik.listview.ListViewAdapter;
import com.ralsavik.listview.ListViewDataSource;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.model.ApiResponseBaseModel;
import com.ralsavik.precisionlabs.mixtank.model.EventModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.SprayLogModel;
import com.ralsavik.precisionlabs.mixtank.services.GCMService;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.precisionlabs.mixtank.utility.LHTLogger;
import com.ralsavik.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xml.sax.XMLReader;

/**
 * Fragment for showing listing of Spray Log Sessions
 */
public class MySprayLogsFragment extends Fragment implements AdapterView.OnItemClickListener, Html.TagHandler {
    /**
     * These keys are written into the POST parameters and read back from RequestData.postData in
     * both callbacks, so the two sides must use the same strings.
     */
    private final String SPRAY_LOG_SERVER_ID = "sprayLogID";
    private final String SPRAY_LOG_ID = "sprayLogLocalID";

    /**
     * These row-map keys are paired by position with view ids in createViewFromSavedList's from
     * and to arrays.
     */
    private final String LOCATION_NAME = "spray_log_name";
    private final String DURATION = "duration";
    private final String RECIPE_NAME = "recipe_name";
    private final String TIME = "time";
    private final String INTERVAL = "interval";

    /**
     * Only callToDeleteSprayLog writes these two fields and only onDeleteSprayLogSuccess reads
     * them, so a second server delete started before the first response replaces both.
     */
    private SprayLogModel sprayLogModel; // will hold the data of Request which is in progress
    private int deletePosition; // will hold the position of the item which is going to be deleted from LHTListview

    /**
     * Created by toggleLoader on its first show and reused after that.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds from the database so that logs changed elsewhere appear, and reloads with
        // delete buttons hidden, which always leaves delete mode.
        createViewFromSavedList();
        reloadListView(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of exactly 5 shows the alert; any other result, including RESULT_OK
        // (-1), is ignored.
        if (resultCode == 5) {
            SharedMethod.showAlert(getActivity(), getString(R.string.twitter_post_message), null, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_spray_log_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached first, which also disables the delete button.
        // createViewFromSavedList must run before reloadListView, because reloadListView reads the
        // adapter it installs.
        setListenerForViews();
        createViewFromSavedList();
        reloadListView(false);
        callGetAllMixSheetAPI();
    }

    private void callGetAllMixSheetAPI() {
        // getActivity returns null when the fragment is detached, so the call is skipped then; the
        // cast expects the host to be a SlideMenuActivity.
        SlideMenuActivity slideMenuActivity = (SlideMenuActivity) this.getActivity();
        if (slideMenuActivity == null) {
            return;
        }
        slideMenuActivity.callToGetAllMixSheetData(false);
    }

    @Override
    public void onAttach(Activity activity) {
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

    /**
     * With no thread mode given, EventBus delivers on the posting thread, so the view updates here
     * expect the event to be posted on the main thread.
     */
    @Subscribe
    public void onMessageEvent(EventModel eventModel) {
        if (eventModel == null) {
            return;
        }

        // Events with any other notification name are ignored.
        if (eventModel.notificationName.equals("mixSheetProductInDatabase")) {
            setDataToViewOnEventResponse();
        }
    }

    private void setDataToViewOnEventResponse() {
        createViewFromSavedList();
        reloadListView(false);
    }

    /**
     * Set the required listener to the views contained in activity
     */
    private void setListenerForViews() {
        if (getView() == null) {
            return;
        }
        Button add_button = (Button) getView().findViewById(R.id.spray_logs_add_button);
        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddClick(view);
            }
        });

        Button delete_button = (Button) getView().findViewById(R.id.spray_logs_delete_button);
        // The delete button starts disabled; reloadListView enables it only when the list has
        // rows.
        delete_button.setEnabled(false);
        delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteClick(view);
            }
        });

        Button list_button = (Button) getView().findViewById(R.id.list_button);
        list_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer belongs to the host activity, so this cast also expects a
                // SlideMenuActivity.
                SlideMenuActivity slideMenuActivity = (SlideMenuActivity) getActivity();
                slideMenuActivity.openDrawer();
            }
        });

        TextView done_button = (TextView) getView().findViewById(R.id.done_textview_spray_logs);
        done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done leaves delete mode by reloading with the per-row delete buttons hidden.
                MySprayLogsFragment.this.onDoneButtonClicked(view);
            }
        });
    }

    /**
     * Refresh the listview to show the changes for Done check button listener
     *
     * @param view Current view ref.
     */
    public void onDoneButtonClicked(View view) {
        reloadListView(false);
    }

    /**
     * With no rows the delete button stays visible but disabled, and the done label is hidden.
     */
    private void setViewsForEmptyList() {
        if (getView() == null) {
            return;
        }
        Button add_button = (Button) getView().findViewById(R.id.spray_logs_add_button);
        add_button.setVisibility(View.VISIBLE);
        add_button.setEnabled(true);

        Button delete_button = (Button) getView().findViewById(R.id.spray_logs_delete_button);
        delete_button.setVisibility(View.VISIBLE);
        delete_button.setEnabled(false);

        TextView done_textView = (TextView) getView().findViewById(R.id.done_textview_spray_logs);
        done_textView.setVisibility(View.INVISIBLE);
    }


    /**
     * Normal mode is the same as empty mode except that the delete button is enabled.
     */
    private void setViewsInNormalMode() {
        if (getView() == null) {
            return;
        }
        Button add_button = (Button) getView().findViewById(R.id.spray_logs_add_button);
        add_button.setVisibility(View.VISIBLE);
        add_button.setEnabled(true);

        Button delete_button = (Button) getView().findViewById(R.id.spray_logs_delete_button);
        delete_button.setVisibility(View.VISIBLE);
        delete_button.setEnabled(true);

        TextView done_textView = (TextView) getView().findViewById(R.id.done_textview_spray_logs);
        done_textView.setVisibility(View.INVISIBLE);
    }

    /**
     * @param isButtonVisible: to show delete button for each item of LHT listview
     */
    public void reloadListView(boolean isButtonVisible) {
        if (getView() == null) {
            return;
        }
        LHTListView listView = (LHTListView) getView().findViewById(R.id.my_spray_log_listview);
        ListViewAdapter listViewAdapter = (ListViewAdapter) listView.getAdapter();
        // The list is read before the reload; only its size is used to choose the mode.
        ArrayList<HashMap<String, Object>> dataArray = listViewAdapter.getDataSource().getData();
        listViewAdapter.isButtonVisible = isButtonVisible;
        listView.reloadListView();

        if (dataArray == null || dataArray.size() == 0) {
            setViewsForEmptyList();
        } else {
            if (isButtonVisible) {
                setViewsInDeleteMode();
            } else {
                setViewsInNormalMode();
            }
        }
    }

    /**
     * Handles the add button click by selecting the slide menu item at index 2
     *
     * @param view Current view ref.
     */
    public void onAddClick(View view) {
        SlideMenuActivity slideMenuActivity = (SlideMenuActivity) getActivity();
        slideMenuActivity.selectItem(2);
    }

    /**
     * Set required views visible for Mode: DeleteItms
     *
     * @param view Current view ref.
     */

    public void onDeleteClick(View view) {
        setViewsInDeleteMode();
    }

    /**
     * Sets the adapter flag and reloads on its own, so onDeleteClick can enter delete mode without
     * going through reloadListView.
     */
    private void setViewsInDeleteMode() {
        if (getView() == null) {
            return;
        }
        Button delete_button = (Button) getView().findViewById(R.id.spray_logs_delete_button);
        delete_button.setVisibility(View.INVISIBLE);

        Button add_button = (Button) getView().findViewById(R.id.spray_logs_add_button);
        add_button.setVisibility(View.INVISIBLE);

        TextView done_textView = (TextView) getView().findViewById(R.id.done_textview_spray_logs);
        done_textView.setVisibility(View.VISIBLE);

        LHTListView listView = (LHTListView) getView().findViewById(R.id.my_spray_log_listview);
        ListViewAdapter listViewAdapter = (ListViewAdapter) listView.getAdapter();
        listViewAdapter.isButtonVisible = true;
        listView.reloadListView();
    }

    /**
     * creates the array of hash map from database which will be used as data source for creating LHTListView
     */
    public void createViewFromSavedList() {
        // The database is read before the view check, so the query runs even when there is no
        // view.
        ArrayList<HashMap<String, Object>> list = getListViewData();
        if (getView() == null) {
            return;
        }
        if (list == null) {
            return;
        }
        LHTListView listView = (LHTListView) getView().findViewById(R.id.my_spray_log_listview);
        listView.setEmptyView(getView().findViewById(R.id.no_spray_logs_empty_list_view));

        ListViewDataSource listViewDataSource = new ListViewDataSource();

        // from and to pair by index, six entries each; "header" fills the section header layout,
        // and each other key fills its matching text view.
        String[] from = {"header", LOCATION_NAME, DURATION, RECIPE_NAME, TIME, INTERVAL};
        listViewDataSource.setFromKeys(from);

        int[] to = {R.id.my_spray_log_header_layout, R.id.my_spray_log_location_name, R.id.my_spray_log_spray_duration, R.id.my_spray_log_mixing_order_name, R.id.my_spray_log_spray_times, R.id.my_spray_log_spray_intervals};
        listViewDataSource.setToIDs(to);
        listViewDataSource.setData(list);

        listViewDataSource.setItemLayoutID(R.layout.my_spray_log_row);
        listViewDataSource.setSectionHeaderLayoutID(R.layout.my_spray_log_row_section_header);

        ListViewAdapter adapter = new ListViewAdapter(getActivity(), listViewDataSource);

        // The per-row delete button id is looked up by resource name at runtime.
        adapter.buttonId = Utility.getIdByName("my_spray_log_delete_item_button", getActivity());
        adapter.isButtonVisible = false;

        listView.setOnItemClickListener(this);
        listView.setListViewAdapter(adapter);
    }


    public void onItemClick(View v) {

    }

    /**
     * Walks the database list from last to first, so the last stored log becomes the first row. A
     * row gets a "header" entry when it is the first row, or when its day, month or year differs
     * from the date of the last header. Example: reversed rows on days 5, 5 and 4 give headers on
     * the first and third rows only. Headers use the "MMM dd, yyyy" pattern and are upper-cased.
     */
    private ArrayList<HashMap<String, Object>> getListViewData() {
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

        ArrayList<SprayLogModel> sprayLogList = SqliteDataManager.getSharedInstance(getActivity()).getAllSprayLogs(getActivity());
        if (sprayLogList != null) {
            Calendar previousRowDate = null;

            for (int index = sprayLogList.size() - 1; index >= 0; index--) {
                SprayLogModel sprayLogModel = sprayLogList.get(index);
                if (sprayLogModel == null) {
                    continue;
                }
                HashMap<String, Object> itemMap = new HashMap<>();
                // If the log has no date, this calendar keeps the current time, and that time is
                // used for the comparison and the stop-time calculation.
                Calendar currentRowDate = Calendar.getInstance(Locale.ENGLISH);
                if (currentRowDate != null && sprayLogModel.dateObject != null) {
                    currentRowDate.setTime(sprayLogModel.dateObject);
                }

                if (previousRowDate != null) {
                    if (currentRowDate != null) {
                        if ((currentRowDate.get(Calendar.DATE) != previousRowDate.get(Calendar.DATE)) || currentRowDate.get(Calendar.MONTH) != previousRowDate.get(Calendar.MONTH) || (currentRowDate.get(Calendar.YEAR) != previousRowDate.get(Calendar.YEAR))) {
                            String sectionHeading = Utility.convertDateObjectInFormat(sprayLogModel.dateObject, "MMM dd, yyyy").toUpperCase(Locale.US);
                            itemMap.put("header", sectionHeading);
                            // The reference date moves only when a new header is added, so later
                            // rows are compared against the date of the section they would join.
                            previousRowDate.setTime(sprayLogModel.dateObject != null ? sprayLogModel.dateObject : new Date());
                        }
                    }
                } else {
                    String sectionHeading = Utility.convertDateObjectInFormat(sprayLogModel.dateObject, "MMM dd, yyyy").toUpperCase(Locale.US);
                    itemMap.put("header", sectionHeading);
                    previousRowDate = Calendar.getInstance(Locale.ENGLISH);
                    // For the first row, a missing log date falls back to the current time as the
                    // reference.
                    previousRowDate.setTime(sprayLogModel.dateObject != null ? sprayLogModel.dateObject : new Date());
                }

                itemMap.put(LOCATION_NAME, sprayLogModel.locationName);
                itemMap.put(DURATION, "(" + Utility.convertSecondsIntoHH_MM_SS(sprayLogModel.duration) + ")");
                itemMap.put(RECIPE_NAME, getRecipeName(sprayLogModel.mixingOrderID));
                if (currentRowDate != null) {
                    // When either time is missing, the start is set to the log date and the stop
                    // to that date plus duration seconds, cast to int. This writes into the model
                    // object itself. Example: a date of 10:00:00 and a duration of 90 gives
                    // "10:00:00 AM - 10:01:30 AM".
                    if (sprayLogModel.startTimeObject == null || sprayLogModel.stopTimeObject == null) {
                        sprayLogModel.startTimeObject = sprayLogModel.dateObject;
                        currentRowDate.add(Calendar.SECOND, (int) sprayLogModel.duration);
                        sprayLogModel.stopTimeObject = currentRowDate.getTime();
                    }
                }

                itemMap.put(TIME, Utility.convertDateObjectInFormat(sprayLogModel.startTimeObject, "hh:mm:ss a") + " - " + Utility.convertDateObjectInFormat(sprayLogModel.stopTimeObject, "hh:mm:ss a"));
                // The whole model is stored under its class's simple name so that the click and
                // delete handlers can get it back from the row map.
                itemMap.put(SprayLogModel.class.getSimpleName(), sprayLogModel);

                // The singular label is used below 2, so 0 and 1 take it; from 2 up the plural
                // label is used, as in "(3 …)" with the plural string.
                String intervalText = "(" + sprayLogModel.sprayInterval + " " + getString(R.string.my_spray_logs_interval) + ")";
                if (sprayLogModel.sprayInterval >= 2) {
                    intervalText = "(" + sprayLogModel.sprayInterval + " " + getString(R.string.my_spray_logs_intervals) + ")";
                }
                itemMap.put(INTERVAL, intervalText);
                arrayList.add(itemMap);
            }
        }

        return arrayList;
    }

    /**
     * Gets the model from the clicked row's map and passes SprayLogDetails the local and server
     * ids of both the spray log and its mix sheet. It also passes this fragment's class name as
     * "activityName".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        HashMap<String, Object> dataMap = (HashMap<String, Object>) parent.getAdapter().getItem(position);

        Intent sprayLogDetailsIntent = new Intent(getActivity(), SprayLogDetails.class);
        SprayLogModel sprayLogModel = (SprayLogModel) dataMap.get(SprayLogModel.class.getSimpleName());
        sprayLogDetailsIntent.putExtra("sprayLogID", sprayLogModel.sprayLogID);
        sprayLogDetailsIntent.putExtra("sprayLogServerIdForIntent", sprayLogModel.serverID);
        sprayLogDetailsIntent.putExtra("mixSheetID", sprayLogModel.mixSheetID);
        sprayLogDetailsIntent.putExtra("mixSheetServerIdForIntent", sprayLogModel.mixSheetServerID);
        sprayLogDetailsIntent.putExtra("activityName", MySprayLogsFragment.class.getSimpleName());
        startActivity(sprayLogDetailsIntent);
    }

    /**
     * Expects the pressed button's parent to be a RelativeLayout inside a list row; the row
     * position is found from that parent. The local delete flag is set and the row removed first.
     * The server is then called only when online and the log has a non-zero server id. Otherwise,
     * including for a log whose server id is 0, a background task is scheduled.
     */
    public void onDeleteSprayLogListItemButtonClick(View view) {
        if (getView() == null) {
            return;
        }
        RelativeLayout parent = (RelativeLayout) view.getParent();
        LHTListView listView = (LHTListView) getView().findViewById(R.id.my_spray_log_listview);
        int position = listView.getPositionForView(parent);
        ListAdapter adapter = listView.getAdapter();
        HashMap<String, Object> dataMap = (HashMap<String, Object>) adapter.getItem(position);
        SprayLogModel sprayLogModel = (SprayLogModel) dataMap.get(SprayLogModel.class.getSimpleName());
        //Set local delete flag in database
        SqliteDataManager.getSharedInstance(getActivity()).setLocalDeleteFlagForSprayLog(getActivity(), sprayLogModel, 0);

        //delete the row from list adapter
        deleteRowForIndex(sprayLogModel, position);

        //make call to delete spraylog api
        if (AppUtility.isInternetAvailable(getContext()) && sprayLogModel.serverID != 0) {
            callToDeleteSprayLog(sprayLogModel, position);
        } else {
            scheduleDeleteSprayLogTask(sprayLogModel.sprayLogID, sprayLogModel.serverID);
        }
    }

    /**
     * The first show creates an indeterminate dialog that cannot be cancelled, so it closes only
     * through a call with false. Later shows reuse the dialog, and hiding dismisses it only when
     * it is showing.
     */
    private void toggleLoader(boolean isVisible) {
        if (isVisible) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.deleting_data_message));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The callbacks are passed as method-name strings, so renaming onDeleteSprayLogSuccess or
     * onDeleteSprayLogFailure requires changing these strings as well.
     */
    private void callToDeleteSprayLog(SprayLogModel sprayLogModel_pram, int position_pram) {
        this.sprayLogModel = sprayLogModel_pram;
        this.deletePosition = position_pram;
        HashMap<String, Object> postData = getRequestParameters(sprayLogModel_pram.sprayLogID, sprayLogModel_pram.serverID);
        SharedMethod.makeCallToWebService(getContext(), this, "onDeleteSprayLogSuccess", "onDeleteSprayLogFailure", postData, RequestData.RequestType.REQUEST_TYPE_POST, RequestData.RequestSourceType.REQUEST_DATA_FROM_URL, "deleteSprayLog.php", true);
    }


    /**
     * The ids are boxed to Integer here, and both callbacks cast them back with (Integer).
     */
    private HashMap<String, Object> getRequestParameters(int sprayLogLocalID, int sprayLogServerID) {
        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put(SPRAY_LOG_ID, sprayLogLocalID);
        postData.put(SPRAY_LOG_SERVER_ID, sprayLogServerID);

        return postData;
    }

    /**
     * The ids come back from the request's own postData, while the model and position come from
     * the fields set when the request was sent.
     */
    public void onDeleteSprayLogSuccess(RequestData requestData) {

        String responseData = requestData.responseData.toString();
        LHTLogger.instance().debug("Taylor", "MySprayLogsFragment", "onDeleteSprayLogSuccess", "Message: ", responseData, true);

        ApiResponseBaseModel deleteSprayLog_responseBaseModel = SharedMethod.parseResponseData(responseData, ApiResponseBaseModel.class);
        HashMap<String, Object> postData = requestData.postData;
        int sprayLogServerID = (Integer) postData.get(SPRAY_LOG_SERVER_ID);
        int sprayLogID = (Integer) postData.get(SPRAY_LOG_ID);

        onDeleteSprayLogResponse(deleteSprayLog_responseBaseModel, sprayLogModel, deletePosition, sprayLogID, sprayLogServerID);
    }

    /**
     * Any failed request schedules the background retry; the row is already gone from the list and
     * flagged in the database.
     */
    public void onDeleteSprayLogFailure(RequestData requestData) {
        int responseCode = requestData.responseCode;
        LHTLogger.instance().debug("Taylor", "MySprayLogsFragment", "onDeleteSprayLogFailure", "ResponseCode: ", responseCode, true);
        Log.d("RESPONSE_FAIL", "MySprayLogsFragment - onDeleteSprayLogSuccess: FAIL");

        HashMap<String, Object> postData = requestData.postData;
        int sprayLogServerID = (Integer) postData.get(SPRAY_LOG_SERVER_ID);
        int sprayLogID = (Integer) postData.get(SPRAY_LOG_ID);

        scheduleDeleteSprayLogTask(sprayLogID, sprayLogServerID);
    }

    /**
     * When success is true the log is deleted from the database by its server id. Otherwise the
     * server's message is shown as a toast and the same background delete is scheduled.
     */
    private void onDeleteSprayLogResponse(ApiResponseBaseModel deleteSprayLog_responseBaseModel, SprayLogModel sprayLogModel, int deletePosition, int sprayLogIdReceivedFromPostData_parm, int sprayLogServerIDFromPostData_parm) {
        if (deleteSprayLog_responseBaseModel.success) {
            LHTLogger.instance().debug("Taylor", "MySprayLogsFragment", "onDeleteSprayLogResponse", "SprayLogID: " + sprayLogServerIDFromPostData_parm, " Start SprayLog Deleting", true);
            SqliteDataManager.getSharedInstance(getActivity()).deleteSprayLogByServerId(getActivity(), sprayLogServerIDFromPostData_parm);
            LHTLogger.instance().debug("Taylor", "MySprayLogsFragment", "onDeleteSprayLogResponse", "SprayLogID: " + sprayLogServerIDFromPostData_parm, " Stop SprayLog Deleting", true);

        } else {
            LHTLogger.instance().debug("Taylor", "MySprayLogsFragment", "onDeleteSprayLogResponse", "Message", " FAIL", true);
            Log.d("RESPONSE_FAIL", "MySprayLogsFragment - onDeleteSprayLogResponse: FAIL");
            AppUtility.showErrorToastAtBottom(getActivity(), deleteSprayLog_responseBaseModel.message);
            scheduleDeleteSprayLogTask(sprayLogIdReceivedFromPostData_parm, sprayLogServerIDFromPostData_parm);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Flurry session is opened in onStart and closed in onStop.
        FlurryAgent.onStartSession(this.getActivity(), this.getString(R.string.flurry_analytics_application_key));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this.getActivity());
    }

    @Override
    public void onHiddenChanged(boolean isFragmentHidden) {
        super.onHiddenChanged(isFragmentHidden);
        // Showing a hidden fragment does not trigger onResume, so it is called here to rebuild the
        // list, followed by a new mix sheet request.
        if (!isFragmentHidden) {
            onResume();
            callGetAllMixSheetAPI();
        }
    }

    private String getRecipeName(int mixingOrderID) {
        return SqliteDataManager.getSharedInstance(getActivity()).getMixRecipeNameWithId(getActivity(), mixingOrderID);
    }

    /**
     * Remove row from list view for specified index
     *
     * @param index_parm - Row index to be removed from listview
     */
    private void deleteRowForIndex(SprayLogModel sprayLogModel, int index_parm) {
        if (getView() == null) {
            return;
        }
        LHTListView listView = (LHTListView) getView().findViewById(R.id.my_spray_log_listview);
        ListViewAdapter listViewAdapter = listView.getListViewAdapter();
        manageSectionHeader(listViewAdapter, index_parm);
        ArrayList<HashMap<String, Object>> dataArray = listViewAdapter.getDataSource().getData();
        dataArray.remove(index_parm);
        reloadListView(true);
    }

    /**
     * Schedules the sprayLog delete task using GCM service
     *
     * @param sprayLogID_parm       local id of the spray log
     * @param sprayLogServerID_parm server id of the spray log
     */
    private void scheduleDeleteSprayLogTask(int sprayLogID_parm, int sprayLogServerID_parm) {
        Bundle myExtrasBundle = new Bundle();
        myExtrasBundle.putInt("sprayLogId", sprayLogID_parm);
        myExtrasBundle.putInt("sprayLogServerId", sprayLogServerID_parm);
        myExtrasBundle.putString("requestUrl", "http://api.example/webservices/deleteSprayLog.php");

        OneoffTask myTask = new OneoffTask.Builder()
                .setService(GCMService.class)
                .setExecutionWindow(0L, 5L)
                .setTag("taskSprayLogDelete" + sprayLogID_parm)
                .setUpdateCurrent(false)
                .setExtras(myExtrasBundle)
                .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                .setRequiresCharging(false)
                .setPersisted(true)
                .build();

        GcmNetworkManager.getInstance(getActivity()).schedule(myTask);
    }

    /**
     * If the row being removed carries a header and the next row exists without one, the header is
     * copied down so the section keeps its title. Example: deleting row 0 of [A with "X", B, C
     * with "Y"] gives B the header "X". A last row, or a next row that has its own header, gets
     * nothing copied.
     */
    private void manageSectionHeader(ListViewAdapter adapter_parm, int indexToBeDeleted) {
        if (!adapter_parm.getDataSource().getData().get(indexToBeDeleted).containsKey("header")) {
            return;
        }
        String previousSectionNameToBeUsed = (String) adapter_parm.getDataSource().getData().get(indexToBeDeleted).get("header");
        if (adapter_parm.getDataSource().getData().size() > indexToBeDeleted + 1 && !adapter_parm.getDataSource().getData().get(indexToBeDeleted + 1).containsKey("header")) {
            adapter_parm.getDataSource().getData().get(indexToBeDeleted + 1).put("header", previousSectionNameToBeUsed);
        }
    }

    /**
     * Html tag handling is passed to SharedMethod together with the host activity.
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        SharedMethod.handleTag(getActivity(), opening, tag, output);
    }
}
