/*
 * Runs the main screen: a side drawer whose rows switch among six fragments, plus a last row that
 * starts logout. On a fresh start all six fragments are added once to one container, and
 * selectItem then shows one and hides the other five, so each fragment keeps its state between
 * switches. onCreate builds the drawer, starts a mix-sheet download and, after a short delay,
 * picks a first row; drawer taps and a tab index stored on the application object also go through
 * selectItem. Mix-sheet responses are written to SQLite, and a confirmed logout clears
 * preferences, scheduled tasks and stored server data before opening the login screen.
 */
package com.ralsavik.precisionlabs.mixtank.slidebar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.ralsavik.android.lhtUserService.AndroidMicroServiceSDK;
import com.ralsavik.android.lhtUserService.model.logout.Logout;
import com.ralsavik.android.lhtUserService.model.logout.LogoutModel;
import com.ralsavik.android.lhtUserService.modules.logout.LogoutCallBack;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.cmlibrary.webrequestlibrary.WebRequestQueue;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.login.LoginActivity;
import com.ralsavik.precisionlabs.mixtank.mixsheet.SavedMixSheetListFragment;
import com.ralsavik.precisionlabs.mixtank.model.ApiGetAllMixSheetModel;
import com.ralsavik.precisionlabs.mixtank.model.EventModel;
import com.ralsavik.precisionlabs.mixtank.more.MoreFragment;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;
import com.ralsavik.precisionlabs.mixtank.products.AgriculturalProductsFragment;
import com.ralsavik.precisionlabs.mixtank.savedrecipe.SavedTankListFragment;
import com.ralsavik.precisionlabs.mixtank.services.GCMService;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.MixTankApplication;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.spraylog.MySprayLogsFragment;
import com.ralsavik.precisionlabs.mixtank.tankmixingguide.TankMixingGuideFragment;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.precisionlabs.mixtank.utility.LHTLogger;
import com.ralsavik.utility.Utility;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.xml.sax.XMLReader;

import retrofit2.Response;

/**
 * Also serves as the Html tag handler and as the listener that SavedTankListFragment calls when a
 * mixing order is deleted.
 */
public class SlideMenuActivity extends FragmentActivity implements AdapterView.OnItemClickListener, Html.TagHandler,SavedTankListFragment.OnMixingOrderDeleteListener {

    public static final String DOWNLOAD_ALL_MIX_SHEET_DATA = "downloadAllMixSheetData";
    /**
     * Built lazily by toggleLoader and then reused, so at most one loading dialog exists for this
     * activity.
     */
    private ProgressDialog progressDialog;
    /**
     * Cached by getActionDrawerToggle; stays null until the first call.
     */
    private ActionBarDrawerToggle actionDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Read before the drawer is built because it decides whether the user may open the drawer
        // yet.
        int appLaunchCount = SharedMethod.getAppLaunchCountFromSharedPreferences(this);
        setDrawerLayout();
        setDrawerList();
        // Passes true so the download shows its loader; onRestart passes false for quiet
        // refreshes.
        callToGetAllMixSheetData(true);
        // During the first launches (count 0 through 3) the drawer stays locked closed until
        // onOverlayRemoved unlocks it.
        if (appLaunchCount < 4) {
            getDrawerView().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            getDrawerView().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        // On recreation the FragmentManager restores the fragments itself, so adding them again
        // here would stack a second copy under each tag.
        if (savedInstanceState == null) {
            loadAllFragments();
            // The 40 ms delay lets the drawer list lay out its rows first, because selectItem
            // marks the chosen row through getChildAt.
            getDrawerListView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ListView listview = getDrawerListView();
                    listview.setSelectionAfterHeaderView();
                    ArrayList<MixingOrderModel> mixingOrders = SqliteDataManager.getSharedInstance(SlideMenuActivity.this).getAllMixingOrders(SlideMenuActivity.this);
                    if (mixingOrders != null && mixingOrders.size() > 0) {
                        // Position 2 (the saved tank list) opens only once after a login that
                        // finds saved mixing orders; the flag is cleared so later launches open
                        // position 1 instead.
                        if (SharedMethod.isFirstTimeAfterLoggin(SlideMenuActivity.this)){
                            selectItem(2);
                            SharedMethod.setFirstTimeAfterLoggin(SlideMenuActivity.this,false);
                        }else {
                            selectItem(1);
                        }
                    } else
                        selectItem(1);
                }
            }, 40);
        }

        // For each signing certificate of the package, logs the Base64 form of its SHA digest at
        // verbose level. A lookup or digest error is passed to LHTLogger and does not stop
        // onCreate.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.ralsavik.precisionlabs.mixtank", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.v("KeyHash:", key);
            }
        } catch (Exception e) {

            LHTLogger.instance().error("Alex", "SlideMenuActivity", "onCreate", e.getMessage(), Arrays.toString(e.getStackTrace()),false);

        }
    }

    /**
     * true shows the dialog, creating it on first use as indeterminate and not cancelable; false
     * dismisses it only if it is showing. Repeated calls with the same value do nothing extra.
     */
    private void toggleLoader(boolean shouldLoad) {
        if (shouldLoad) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.loading_data_message));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Does nothing when offline or while local changes are still syncing, so a download does not
     * overwrite rows waiting to be uploaded.
     */
    public void callToGetAllMixSheetData(boolean enableLoader) {
            if (AppUtility.isInternetAvailable(this)) {
                SqliteDataManager sqliteDataManager = SqliteDataManager.getSharedInstance(this);
                if (sqliteDataManager.getDatabaseSyncingState(this)) {
                    LHTLogger.instance().debug("Alex", "SlideMenuActivity", "callToGetAllMixSheetData", "Syncing pending : don't callToGetAllMixSheetData", "", false);
                    return;
                }

                HashMap<String, Object> map = getRequestParameters();
                // The success and failure handlers are given by method name, so renaming
                // onGetMixSheetSuccess or onGetMixSheetFailure means changing these strings too.
                SharedMethod.makeCallToWebService(this, this, "onGetMixSheetSuccess", "onGetMixSheetFailure", map,
                        RequestData.RequestType.REQUEST_TYPE_POST, RequestData.RequestSourceType.REQUEST_DATA_FROM_URL, "getAllMixSheetData.php", enableLoader);
            }


    }

    /**
     * The request body carries only the user ID stored in shared preferences.
     */
    private HashMap<String, Object> getRequestParameters() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userID", SharedMethod.getUserID(this));
        return map;
    }

    /**
     * Parses the raw response into ApiGetAllMixSheetModel, stores it, then posts the
     * "mixSheetProductInDatabase" event. The event is posted even when the response reports
     * failure, so subscribers must not assume new rows were written.
     */
    public void onGetMixSheetSuccess(RequestData requestData) {

        String results = requestData.responseData.toString();
        ApiGetAllMixSheetModel model = SharedMethod.parseResponseData(results, ApiGetAllMixSheetModel.class);
        onGetMixSheetResponse(model);
        EventBus.getDefault().post(new EventModel(null,null,"mixSheetProductInDatabase",this));
    }

    public void onGetMixSheetFailure(RequestData requestData) {
    }

    private void onGetMixSheetResponse(ApiGetAllMixSheetModel apiGetAllMixSheetModel) {

        // Rows are written only when the server reports success and sends a non-null payload;
        // otherwise the database is left unchanged.
        if (apiGetAllMixSheetModel.success) {
            if (apiGetAllMixSheetModel.response != null) {
                AppUtility.parseAndInsertMixSheetData(this, apiGetAllMixSheetModel, 1);
            }
        }
    }

    /**
     * Each fragment is committed with commitNow so it exists under its class-name tag before the
     * delayed selectItem call looks it up. All six share R.id.content_frame and stay attached, and
     * visibility is then handled only by show and hide.
     */
    private void loadAllFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Products Fragment
        AgriculturalProductsFragment productsFragment = new AgriculturalProductsFragment();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.content_frame, productsFragment, AgriculturalProductsFragment.class.getSimpleName());
        ft.commitNow();

        // Mixsheet Fragment
        SavedMixSheetListFragment mixSheetListFragment = new SavedMixSheetListFragment();
        ft = fragmentManager.beginTransaction();
        ft.add(R.id.content_frame, mixSheetListFragment, SavedMixSheetListFragment.class.getSimpleName());
        ft.commitNow();

        //Spraylog Fragment
        MySprayLogsFragment sprayLogsFragment = new MySprayLogsFragment();
        ft = fragmentManager.beginTransaction();
        ft.add(R.id.content_frame, sprayLogsFragment, MySprayLogsFragment.class.getSimpleName());
        ft.commitNow();

        MoreFragment moreFragment = new MoreFragment();
        ft = fragmentManager.beginTransaction();
        ft.add(R.id.content_frame, moreFragment, MoreFragment.class.getSimpleName());
        ft.commitNow();

        SavedTankListFragment savedTankListFragment = new SavedTankListFragment();
        ft = fragmentManager.beginTransaction();
        ft.add(R.id.content_frame, savedTankListFragment, SavedTankListFragment.class.getSimpleName());
        ft.commitNow();

        TankMixingGuideFragment tankMixingGuideFragment = new TankMixingGuideFragment();
        ft = fragmentManager.beginTransaction();
        ft.add(R.id.content_frame, tankMixingGuideFragment, TankMixingGuideFragment.class.getSimpleName());
        ft.commitNow();
    }


    private DrawerLayout getDrawerView() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    private ListView getDrawerListView() {
        return (ListView) findViewById(R.id.left_drawer);
    }

    // Built once, so the toggle that onPostCreate syncs is the one set as the drawer's listener.
    private ActionBarDrawerToggle getActionDrawerToggle() {
        if (actionDrawerToggle != null) {
            return actionDrawerToggle;
        }
        // The open and close overrides only call super, so the toggle's own icon handling is all
        // that runs.
        return actionDrawerToggle = new ActionBarDrawerToggle(this, getDrawerView(), R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
    }

    private void setDrawerLayout() {
        DrawerLayout drawer_Layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is set as the listener so its icon state follows the drawer as it opens and
        // closes.
        drawer_Layout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);
        drawer_Layout.setDrawerListener(getActionDrawerToggle());
    }

    private void setDrawerList() {
        // The header is added as not selectable and takes list position 0, so drawer rows start at
        // position 1, which is why selectItem's cases begin at 1.
        View headerView = View.inflate(this, R.layout.listview_header_with_logo, null);
        CustomBaseAdapter customBaseAdapter = new CustomBaseAdapter();
        customBaseAdapter.list = getListViewData();
        customBaseAdapter.context = this;
        ListView listView = getDrawerListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setHeaderDividersEnabled(true);
        listView.addHeaderView(headerView, null, false);
        // Adapter rows come from getListViewData, one per entry in the string array.
        listView.setScrollingCacheEnabled(false);
        listView.setAdapter(customBaseAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * A missing tag is ignored. Any exception during the transaction is only logged, so a failed
     * switch leaves the current screen as it was. commit is asynchronous, unlike the commitNow
     * calls used when the fragments are added.
     */
    private void showFragmentByTag(String tag, boolean shouldShow) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment == null)
                return;
            FragmentTransaction ft = fm.beginTransaction();
            if (shouldShow)
                ft.show(fragment);
            else
                ft.hide(fragment);
            ft.commit();
        } catch (Exception e) {
            Log.e("EXCEPTION", Arrays.toString(e.getStackTrace()));
        }
    }

    public void openDrawer() {
        getDrawerView().openDrawer(getDrawerListView());
    }

    /**
     * Positions count the header as 0. Rows 1 to 6 each show one of the six fragments and hide the
     * other five. Row 7 opens the logout dialog. Any other value still closes the drawer and
     * updates the row highlight but changes no fragment.
     */
    public void selectItem(int position) {
        setViewSelected(position);
        getDrawerView().closeDrawer(getDrawerListView());
        // For example, onResume with tabIndex 3 reaches case 3, which shows
        // SavedMixSheetListFragment and hides the rest.
        switch (position) {
            case 1:
                showFragmentByTag(TankMixingGuideFragment.class.getSimpleName(), true);
                showFragmentByTag(SavedTankListFragment.class.getSimpleName(), false);
                showFragmentByTag(MySprayLogsFragment.class.getSimpleName(), false);
                showFragmentByTag(SavedMixSheetListFragment.class.getSimpleName(), false);
                showFragmentByTag(MoreFragment.class.getSimpleName(), false);
                showFragmentByTag(AgriculturalProductsFragment.class.getSimpleName(), false);

                break;
            case 2:
                showFragmentByTag(SavedTankListFragment.class.getSimpleName(), true);
                showFragmentByTag(TankMixingGuideFragment.class.getSimpleName(), false);
                showFragmentByTag(MySprayLogsFragment.class.getSimpleName(), false);
                showFragmentByTag(SavedMixSheetListFragment.class.getSimpleName(), false);
                showFragmentByTag(MoreFragment.class.getSimpleName(), false);
                showFragmentByTag(AgriculturalProductsFragment.class.getSimpleName(), false);
                break;
            case 3:
                showFragmentByTag(SavedMixSheetListFragment.class.getSimpleName(), true);
                showFragmentByTag(SavedTankListFragment.class.getSimpleName(), false);
                showFragmentByTag(TankMixingGuideFragment.class.getSimpleName(), false);
                showFragmentByTag(MySprayLogsFragment.class.getSimpleName(), false);
                showFragmentByTag(MoreFragment.class.getSimpleName(), false);
                showFragmentByTag(AgriculturalProductsFragment.class.getSimpleName(), false);
                break;
            case 4:
                showFragmentByTag(MySprayLogsFragment.class.getSimpleName(), true);
                showFragmentByTag(SavedTankListFragment.class.getSimpleName(), false);
                showFragmentByTag(TankMixingGuideFragment.class.getSimpleName(), false);
                showFragmentByTag(SavedMixSheetListFragment.class.getSimpleName(), false);
                showFragmentByTag(MoreFragment.class.getSimpleName(), false);
                showFragmentByTag(AgriculturalProductsFragment.class.getSimpleName(), false);
                break;
            case 5:
                showFragmentByTag(AgriculturalProductsFragment.class.getSimpleName(), true);
                showFragmentByTag(SavedTankListFragment.class.getSimpleName(), false);
                showFragmentByTag(TankMixingGuideFragment.class.getSimpleName(), false);
                showFragmentByTag(MySprayLogsFragment.class.getSimpleName(), false);
                showFragmentByTag(SavedMixSheetListFragment.class.getSimpleName(), false);
                showFragmentByTag(MoreFragment.class.getSimpleName(), false);
                break;
            case 6:
                showFragmentByTag(MoreFragment.class.getSimpleName(), true);
                showFragmentByTag(AgriculturalProductsFragment.class.getSimpleName(), false);
                showFragmentByTag(SavedTankListFragment.class.getSimpleName(), false);
                showFragmentByTag(TankMixingGuideFragment.class.getSimpleName(), false);
                showFragmentByTag(MySprayLogsFragment.class.getSimpleName(), false);
                showFragmentByTag(SavedMixSheetListFragment.class.getSimpleName(), false);
                break;
            case 7:
                openConfirmationDialog();
                break;
            default:
                break;
        }


    }

    /**
     * Picks one of three dialogs. When online and not syncing, it asks Yes or No to confirm
     * logout. When online but syncing, it shows a single OK button with a sync notice. When
     * offline, it shows a single OK button with a network notice.
     */
    private void openConfirmationDialog() {

        String title = getString(R.string.logout);
        String message = getString(R.string.confirm_logout);
        String yesText = "Yes";
        String noText = "No";
        boolean shouldOnly_ButtonOk = false;

        // check network
        boolean isNetworkConnected = Utility.isNetworkConnected(SlideMenuActivity.this);
        if (isNetworkConnected) {
            SqliteDataManager sqliteDbManager = SqliteDataManager.getSharedInstance(SlideMenuActivity.this);
            if (sqliteDbManager.getDatabaseSyncingState(SlideMenuActivity.this)) {
                shouldOnly_ButtonOk = true;
                title = getString(R.string.alert_text);
                message = getString(R.string.data_syncing_in_process);
                noText = getString(R.string.ok_alert_text);
            }
        } else {
            shouldOnly_ButtonOk = true;
            title = getString(R.string.network_issue);
            message = getString(R.string.check_internet_connection);
            noText = getString(R.string.ok_alert_text);
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SlideMenuActivity.this);

        alertDialog.setTitle(title);

        alertDialog.setMessage(message);

        // Only the confirm variant gets a positive button; in the other two the negative button
        // carries the OK text.
        if (!shouldOnly_ButtonOk) {
            alertDialog.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // check network
                    boolean isNetworkConnected = Utility.isNetworkConnected(SlideMenuActivity.this);
                    if (isNetworkConnected) {
                        SqliteDataManager sqliteDbManager = SqliteDataManager.getSharedInstance(SlideMenuActivity.this);
                        if (sqliteDbManager.getDatabaseSyncingState(SlideMenuActivity.this)) {
                            AppUtility.showToastAtBottom(SlideMenuActivity.this, SlideMenuActivity.this.getString(R.string.data_syncing_in_process));
                            return;
                        }
                        String apiDeviceID = SharedMethod.getApiDeviceID(SlideMenuActivity.this);
                        String userID = SharedMethod.getUserID(SlideMenuActivity.this);
                        Logout logout = new Logout();
                        logout.deviceId = apiDeviceID;
                        logout.userId = userID;
                        // The logout request carries the stored device ID and user ID.
                        logout(logout);
                    } else {
                        AppUtility.showToastAtBottom(SlideMenuActivity.this, SlideMenuActivity.this.getString(R.string.check_internet_connection));
                    }
                }
            });
        }
        alertDialog.setNegativeButton(noText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void logout(Logout logout) {
        WebRequestQueue webRequestQueue = WebRequestQueue.getSharedInstance();

        // Logout is skipped without any message while other web requests are queued, so a tap
        // during pending requests appears to do nothing.
        if (webRequestQueue.getQueueSize() > 0) {
            return;
        }

        // The SDK is initialised on every logout attempt before its instance is used.
        AndroidMicroServiceSDK.init(SlideMenuActivity.this);
        AndroidMicroServiceSDK.getInstance().callLogoutMS(logout, new LogoutCallBack() {
            @Override
            public void onSuccess(LogoutModel status) {

                // A response with success false leaves all local data in place and only shows a
                // toast.
                if (status.success) {
                    // Scheduled GCMService tasks are cancelled and local state is cleared before
                    // the login screen opens, so no background sync runs for the logged-out user.
                    GcmNetworkManager.getInstance(getApplicationContext()).cancelAllTasks(GCMService.class);
                    SharedMethod.clearSharedPreference(SlideMenuActivity.this);

                    // clear data base
                    SqliteDataManager sqliteDbManager = SqliteDataManager.getSharedInstance(SlideMenuActivity.this);
                    sqliteDbManager.deleteAllServerData(SlideMenuActivity.this);

                    Intent in = new Intent(SlideMenuActivity.this, LoginActivity.class);
                    startActivity(in);
                    finish();

                } else {
                    AppUtility.showToastAtBottom(SlideMenuActivity.this, getString(R.string.logout_failed));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                AppUtility.showToastAtBottom(SlideMenuActivity.this, getString(R.string.failure));
            }

            @Override
            public void onErrorResponse(Response<LogoutModel> response) {
                AppUtility.showToastAtBottom(SlideMenuActivity.this, getString(R.string.error));
            }
        });
    }

    /**
     * getChildAt counts visible rows, so it matches a list position only while the header is the
     * first visible row. The loop starts at 1 so the header row is never deselected.
     */
    private void setViewSelected(int position) {
        ListView listView = getDrawerListView();
        for (int i = 1; i < listView.getChildCount(); i++) {
            if (listView.getChildAt(i) != null)
                listView.getChildAt(i).setSelected(false);
        }
        if (listView.getChildAt(position) != null)
            listView.getChildAt(position).setSelected(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        getActionDrawerToggle().syncState();
    }

    /**
     * Pairs each label with the icon at the same index. A missing or non-resource icon gives 0
     * through the getResourceId default.
     */
    private ArrayList<DrawerListModel> getListViewData() {
        ArrayList<DrawerListModel> listViewData = new ArrayList<DrawerListModel>();
        String[] listItemArray = getResources().getStringArray(R.array.slide_bar_list_item_array);
        TypedArray imageResourceArray = getResources().obtainTypedArray(R.array.slide_bar_list_icon_array);
        for (int index = 0; index < listItemArray.length; index++) {
            DrawerListModel drawerListModel = new DrawerListModel();
            drawerListModel.listItem = listItemArray[index];
            drawerListModel.imageResourceID = imageResourceArray.getResourceId(index, 0);
            listViewData.add(drawerListModel);
        }
        return listViewData;
    }

    public void onItemClick(View view) {

    }

    @Override  // Deal Only List item
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
        // The 10 ms post lets the click finish before the selection is reset and the fragments
        // switch.
        getDrawerListView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ListView listview = getDrawerListView();
                listview.setSelectionAfterHeaderView();
                selectItem(position);
            }
        }, 10);
    }

    public void openDrawerList(View view) {
        getDrawerView().openDrawer(getDrawerListView());

    }

    private SavedTankListFragment getSavedTankListFragment() {
        FragmentManager fm = getSupportFragmentManager();
        SavedTankListFragment fragment = (SavedTankListFragment) fm.findFragmentByTag(SavedTankListFragment.class.getSimpleName());
        return fragment;
    }

    /**
     * This and the following View-taking tap handlers look up the matching fragment by its
     * class-name tag and forward the tapped view to it.
     */
    public void onCreateSprayLogTap(View view) {
        SavedTankListFragment fragment = this.getSavedTankListFragment();
        fragment.onCreateSprayLogTap(view);

    }

    public void onCreateMixSheetTap(View view) {
        SavedTankListFragment fragment = this.getSavedTankListFragment();
        fragment.onCreateMixSheetTap(view);
    }

    public void onViewMixDetailsTap(View view) {
        SavedTankListFragment fragment = this.getSavedTankListFragment();
        fragment.onViewMixDetailsTap(view);

    }

    public void onShareThisMixTap(View view) {
        SavedTankListFragment fragment = this.getSavedTankListFragment();
        fragment.onShareThisMixTap(view);
    }

    public void onCrossButtonClicked(View view) {
        SavedMixSheetListFragment fragment = getSavedMixSheetListActivityFragment();
        fragment.onCrossButtonClicked(view);
    }

    public void onDeleteSprayLogListItemButtonClick(View view){
        MySprayLogsFragment fragment = getMySprayLogsFragment();
        fragment.onDeleteSprayLogListItemButtonClick(view);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Tag handling for Html rendering is delegated to SharedMethod, with this activity passed
        // as context.
        SharedMethod.handleTag(this, opening, tag, output);
    }

    private SavedMixSheetListFragment getSavedMixSheetListActivityFragment() {
        FragmentManager fm = getSupportFragmentManager();
        SavedMixSheetListFragment fragment = (SavedMixSheetListFragment) fm.findFragmentByTag(SavedMixSheetListFragment.class.getSimpleName());
        return fragment;
    }

    private MySprayLogsFragment getMySprayLogsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        MySprayLogsFragment fragment = (MySprayLogsFragment) fm.findFragmentByTag(MySprayLogsFragment.class.getSimpleName());
        return fragment;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // tabIndex is a pending drawer position set on the application object; 0 means none, since
        // 0 is the header. It is reset after use so it is applied only once.
        MixTankApplication mixTankApplication = SharedMethod.getMixtankApplicationObject(this);
        if (mixTankApplication.tabIndex != 0){
            selectItem(mixTankApplication.tabIndex);
            mixTankApplication.tabIndex = 0;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes mix-sheet data each time the activity comes back from stopped, without the
        // loader.
        callToGetAllMixSheetData(false);
    }

    /**
     * Ends the first-launch lock set in onCreate.
     */
    public void onOverlayRemoved(){
        getDrawerView().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onMixingOrderDeleted() {
        // Deleting a mixing order can affect both the spray-log and mix-sheet lists, so both are
        // rebuilt.
        loadMysprayLogListView();
        loadMixSheetListView();
    }

    private void loadMysprayLogListView(){
        MySprayLogsFragment sprayLogsFragment = getMySprayLogsFragment();
        // The spray-log view is rebuilt from the saved list before the list view reloads.
        sprayLogsFragment.createViewFromSavedList();
        sprayLogsFragment.reloadListView(false);
    }
    private void loadMixSheetListView(){
        SavedMixSheetListFragment mixSheetFragment = getSavedMixSheetListActivityFragment();
        mixSheetFragment.reloadListView();
    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity and every activity below it in the same task, instead of
        // returning to an earlier screen.
        finishAffinity();
    }
}
