/*
 * Shows a list of news items fetched from the getAllNews.php web service. onCreate sets the
 * navigation title from the "title" extra and sends the request; ContentManager then calls back
 * onNewsResponse or onNewsError by name. A successful response is flattened into one map per item
 * and bound to the list rows. Tapping a row opens PdfScreenActivity with a Share object built from
 * that item's source URL, but on Android 6.0 and above only once the write-storage permission has
 * been granted.
 */
package com.ralsavik.precisionlabs.mixtank.more;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralsavik.cmlibrary.ContentManager;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.listview.LHTListView;
import com.ralsavik.listview.ListViewAdapter;
import com.ralsavik.listview.ListViewDataSource;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.model.Share;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.PdfScreenActivity;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;
import com.ralsavik.precisionlabs.mixtank.utility.LHTLogger;
import com.ralsavik.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class NewsActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Request code passed to the storage permission request in onItemClick.
	 */
	int REQUEST_CODE=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);
		setNavigationBarText();
		// Runs after setContentView, so the navigation bar and list views already exist when the
		// response arrives.
		callWebService();
	}
	
	/**
	 * This method calls web service and gets news data 
	 */
	private void callWebService() {
		// Callbacks are named by string, so these strings must match the public method names
		// onNewsResponse and onNewsError; renaming either method without updating them breaks the
		// link.
		ContentManager contentManager = ContentManager.getSharedInstance();
		RequestData requestData = new RequestData(this);
		requestData.baseURL = "https://mixtank.example/webservices/";
		requestData.webServiceURL = "getAllNews.php";
		requestData.sender = this;
		requestData.setOnResponseSelector("onNewsResponse");
		requestData.setOnErrorSelector("onNewsError");
		requestData.isIphoneAlert=false;
		requestData.requestSourceType = RequestData.RequestSourceType.REQUEST_DATA_FROM_CACHE_THEN_REQUEST_DATA_FROM_URL_AND_UPDATE_CACHE;
		requestData.requestType = RequestData.RequestType.REQUEST_TYPE_GET;
		requestData.responseDataType = RequestData.ResponseDataType.RESPONSE_TYPE_JSON;
		requestData.isLoader = true;
		contentManager.getContentForRequestObject(requestData);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * This method sets title in navigation bar which we get from intent
	 */
	private void setNavigationBarText() {
        NavigationBarControl navbarControl = (NavigationBarControl)findViewById(R.id.news_layout_navbar);
        // Requires the starting intent to carry a "title" extra; it is shown upper-cased under the
        // US locale, so it reads the same on any device language.
        navbarControl.setHeaderText(getIntent().getStringExtra("title").toUpperCase(Locale.US));
	}
	
	/**
	 * This is calls back method which gets called when web service which fetch news result in error
	 * 
	 * @param requestData Contains data which we used to call web service
	 */
	public void onNewsError(RequestData requestData) {
		// Logs the failure and shows a generic failure alert; the list is left as it was.
		LHTLogger.instance().debug("Jordan", "NewsActivity", "onNewsError", "Message", null, true);
		SharedMethod.showAlert(this, getString(R.string.failure), null, 0);
	}
	
	/**
	 * This is callback method which gets called when getting news result from web service successfully
	 * 
	 * @param requestData Contains data which we used to call web service
	 */
	public void onNewsResponse(RequestData requestData) {
		JSONObject resultDictionary = (JSONObject)requestData.responseData;
		// Clearing responseData drops the request's own reference to the parsed JSON once it has
		// been taken into a local variable.
		requestData.responseData = null;

		String successString = SharedMethod.getStringFromJSONObjectAtKey(resultDictionary,precisionServiceResponse.GET_ALL_NEWS.success.getTag());
		// A success flag of "false", in any letter case, stops processing, so the list and the
		// no-data text stay as they were.
		if (successString.equalsIgnoreCase("false"))
			return;

		JSONArray resultArray = SharedMethod.getJSONArrayFromJSONObjectAtKey(resultDictionary,precisionServiceResponse.GET_ALL_NEWS.responseData.getTag());
		if (resultArray == null)
			return;

		ArrayList<HashMap<String, Object>> listViewData = new ArrayList<HashMap<String,Object>>();
		
		// Builds one map per news entry, keyed by the same service tags used later for binding and
		// for the tap handler. Entries that cannot be read as objects are skipped, so the list may
		// hold fewer rows than the array.
		for (int index = 0; index < resultArray.length();index++) {
			JSONObject resultObject = SharedMethod.getJSONObjectFromJSONArrayAtIndex(resultArray,index);
			if (resultObject == null)
				continue;
			
			HashMap<String,Object> dataHashMap = new HashMap<String,Object>();
			
			dataHashMap.put(precisionServiceResponse.GET_ALL_NEWS.newsId.getTag(),SharedMethod.getStringFromJSONObjectAtKey(resultObject,precisionServiceResponse.GET_ALL_NEWS.newsId.getTag()));
			dataHashMap.put(precisionServiceResponse.GET_ALL_NEWS.newsTitle.getTag(),SharedMethod.getStringFromJSONObjectAtKey(resultObject,precisionServiceResponse.GET_ALL_NEWS.newsTitle.getTag()));
			// Turns the service's year-month-day date into a long form with the full month name,
			// day and year.
			String newsDate = Utility.convertDateStringInFormat(SharedMethod.getStringFromJSONObjectAtKey(resultObject,precisionServiceResponse.GET_ALL_NEWS.newsDate.getTag()),"yyyy-MM-dd","MMMM dd, yyyy");
			dataHashMap.put(precisionServiceResponse.GET_ALL_NEWS.newsDate.getTag(),newsDate);
			dataHashMap.put(precisionServiceResponse.GET_ALL_NEWS.newsSourceUrl.getTag(),SharedMethod.getStringFromJSONObjectAtKey(resultObject,precisionServiceResponse.GET_ALL_NEWS.newsSourceUrl.getTag()));
			listViewData.add(dataHashMap);
		}
		
		populateListView(listViewData);
	}
	
	/**
	 * Populate data in list view
	 * 
	 * @param listViewData data which contains actual data in form of arraylist of map
	 */
	private void populateListView(ArrayList<HashMap<String, Object>> listViewData) {
		// An empty list shows the no-data text but still gets an adapter. A list with news hides
		// the text again.
		if(listViewData.size()<=0)
			((TextView)findViewById(R.id.noDataFound_text)).setVisibility(View.VISIBLE);
		else
			((TextView)findViewById(R.id.noDataFound_text)).setVisibility(View.GONE);
		// The order of fromKeys and toIDs pairs them up: the title goes to the first text view and
		// the date to the second.
		ListViewDataSource dataSource = new ListViewDataSource();
		
		String[] fromKeys = new String[] {precisionServiceResponse.GET_ALL_NEWS.newsTitle.getTag(),precisionServiceResponse.GET_ALL_NEWS.newsDate.getTag()};
		dataSource.setData(listViewData);
		dataSource.setFromKeys(fromKeys);
		dataSource.setToIDs(new int[] {R.id.news_layout_news_title_textview,R.id.news_layout_news_date_textview});
		dataSource.setItemLayoutID(R.layout.news_layout_row);

		LHTListView listView = (LHTListView)findViewById(R.id.news_layout_listview);
		// The data source is fully configured before the adapter is built from it.
		listView.setListViewAdapter(new ListViewAdapter(this, dataSource));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The item is one of the maps built in onNewsResponse, so the source URL key is expected
		// to be present.
		HashMap<String, Object> selectedData = (HashMap<String, Object>) parent.getAdapter().getItem(index);
		
		Intent intent = new Intent(this, PdfScreenActivity.class);
		Share share = new Share();
		share.headerText = getString(R.string.news_details_title);
		share.url = selectedData.get(precisionServiceResponse.GET_ALL_NEWS.newsSourceUrl.getTag()).toString();
		share.emailSubject = getString(R.string.news_email_subject);
		// The source URL is relative; it is prefixed with the uploads base for both link slots in
		// the email body, followed by the footer text.
		share.emailBody = String.format(getString(R.string.news_email_body),"https://mixtank.example/uploads/"+share.url, "https://mixtank.example/uploads/"+share.url, getString(R.string.email_footer_text));
		intent.putExtra(Share.class.getSimpleName(), share);
		// On Android 6.0 and above, the details screen opens only when the permission is already
		// granted. Otherwise the permission is requested, and in that branch this method does not
		// start the activity.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) // Android 6.0 and above
		{
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED)
				startActivity(intent);
			else
				ActivityCompat.requestPermissions(NewsActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE);
		}
		else
			startActivity(intent);
		
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session for as long as the activity is started; it must stay paired
		// with onEndSession in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
