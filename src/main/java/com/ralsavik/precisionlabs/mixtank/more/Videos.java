/*
 * Searches YouTube for tank-mix videos and lists them by title and description. The search results
 * come back through callback methods named by string. The response handler maps each result onto
 * the VIDEOS tags and fills the list, and a tap passes the chosen row's values as extras to
 * VideoDetails. The no-data text is shown when the call fails or finds nothing. A Flurry session
 * runs between onStart and onStop.
 */
package com.ralsavik.precisionlabs.mixtank.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.listview.LHTListView;
import com.ralsavik.listview.ListViewAdapter;
import com.ralsavik.listview.ListViewDataSource;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the videos found by the YouTube search. Tapping one opens VideoDetails with the video's
 * data as extras keyed by the VIDEOS tags.
 */
@SuppressWarnings("unchecked")
public class Videos extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_layout);
		NavigationBarControl navbarControl = (NavigationBarControl)findViewById(R.id.videos_layout_navbar);
		// The header comes from the "title" extra, uppercased with the US locale so the result
		// does not depend on the device language.
		navbarControl.setHeaderText(getIntent().getStringExtra("title").toUpperCase(Locale.US));
		callYouTubeAPI();
	}

	/**
	 * This method searches YouTube for the app's videos
	 */
	private void callYouTubeAPI() {
		// These are YouTube search query parameters: snippet data only, videos only, at most 25
		// results, matching the phrase "tank mix".
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("part", "snippet");
		parameters.put("type", "video");
		parameters.put("maxResults", "25");
		parameters.put("q", "tank mix");
		parameters.put("key", "YOUR_YOUTUBE_API_KEY");
		// The callbacks are passed as method names, so renaming onVideosResponse or onVideosError
		// needs these strings changed too.
		SharedMethod.makeCallToYouTubeAPI(this, this, "onVideosResponse", "onVideosError", parameters, true);
	}

	/**
	 * Shows the no-data text and leaves the list empty.
	 */
	public void onVideosError(RequestData requestData) {
		((TextView)findViewById(R.id.noDataFound_text)).setVisibility(View.VISIBLE);
	}

	/**
	 * Maps each search result onto the VIDEOS tags that VideoDetails reads. The search gives no
	 * duration, so that extra stays unset.
	 */
	public void onVideosResponse(RequestData requestData) {
		// A response without an items array gives null, which the loop condition below treats as
		// zero results.
		JSONArray items = SharedMethod.getJSONArrayFromJSONObjectAtKey((JSONObject)requestData.responseData, "items");
		ArrayList<HashMap<String, Object>> listViewData = new ArrayList<HashMap<String,Object>>();

		// With zero results the list stays empty, and the no-data text below is made visible.
		for (int index = 0; items != null && index < items.length(); index++) {
			JSONObject item = SharedMethod.getJSONObjectFromJSONArrayAtIndex(items, index);
			JSONObject snippet = SharedMethod.getJSONObjectFromJSONObjectAtKey(item, "snippet");
			// Only the "high" thumbnail size is read; its url is stored under the thumbnail tag.
			JSONObject thumbnail = SharedMethod.getJSONObjectFromJSONObjectAtKey(SharedMethod.getJSONObjectFromJSONObjectAtKey(snippet, "thumbnails"), "high");
			// The video id sits in the nested "id" object and is used only to build the watch link
			// stored under the player tag.
			String videoId = SharedMethod.getStringFromJSONObjectAtKey(SharedMethod.getJSONObjectFromJSONObjectAtKey(item, "id"), "videoId");

			HashMap<String, Object> dataHashMap = new HashMap<String, Object>();
			// The tags are the keys VideoDetails reads, so they have to match its lookups.
			dataHashMap.put(precisionServiceResponse.VIDEOS.media$title.getTag(), SharedMethod.getStringFromJSONObjectAtKey(snippet, "title"));
			dataHashMap.put(precisionServiceResponse.VIDEOS.published.getTag(), SharedMethod.getStringFromJSONObjectAtKey(snippet, "publishedAt"));
			dataHashMap.put(precisionServiceResponse.VIDEOS.media$description.getTag(), SharedMethod.getStringFromJSONObjectAtKey(snippet, "description"));
			dataHashMap.put(precisionServiceResponse.VIDEOS.media$thumbnail.getTag(), SharedMethod.getStringFromJSONObjectAtKey(thumbnail, "url"));
			dataHashMap.put(precisionServiceResponse.VIDEOS.media$player.getTag(), "https://www.youtube.com/watch?v=" + videoId);
			listViewData.add(dataHashMap);
		}

		((TextView)findViewById(R.id.noDataFound_text)).setVisibility(listViewData.size() > 0 ? View.GONE : View.VISIBLE);
		ListViewDataSource dataSource = new ListViewDataSource();
		dataSource.setData(listViewData);
		// Keys and view ids pair by position: title goes to the title text view and description to
		// the description text view.
		dataSource.setFromKeys(new String[] {precisionServiceResponse.VIDEOS.media$title.getTag(),precisionServiceResponse.VIDEOS.media$description.getTag()});
		dataSource.setToIDs(new int[] {R.id.videos_layout_title_textview,R.id.videos_layout_description_textview});
		dataSource.setItemLayoutID(R.layout.videos_layout_row);

		LHTListView listView = (LHTListView)findViewById(R.id.videos_layout_listview);
		listView.setListViewAdapter(new ListViewAdapter(this, dataSource));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The adapter's items are the row maps built in onVideosResponse.
		HashMap<String, Object> selectedData = (HashMap<String, Object>) parent.getAdapter().getItem(index);

		Intent intent = new Intent(this, VideoDetails.class);
		// Every value is cast to String, which holds because each value put in a row map is text.
		for (String key : selectedData.keySet())
			intent.putExtra(key, (String) selectedData.get(key));
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session opened here is closed in onStop, so one session covers each visible
		// period of the screen.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
