package com.ralsavik.precisionlabs.mixtank.more;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.flurry.android.FlurryAgent;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.slidebar.SlideMenuActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment responsible for displaying all pages in More page.
 * All pages are displayed via list.
 */
public class MoreFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Key to be used while putting name value in map 
	 */
	private final String nameKey = "name";
	
	/**
	 * Key to be used while putting class name value in map.
	 */
	private final String classNameKey = "class";
	
	/**
	 * Key to be used while putting class value in map.
	 */
	private final String classKey = "class";
	
	/**
	 * Key to be used while putting image value in map 
	 */
	private final String imageKey = "image";
	
	
	public MoreFragment() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.more_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Both helpers read getView() and do nothing if it returns null. In that case no button
		// listener or adapter is set.
		setListButtonListener();

		String[] nameArray = getResources().getStringArray(R.array.more_table_row_name_array);
		String[] classNameArray = getResources().getStringArray(R.array.more_item_class_name);
		// Must line up index by index with the name, class-name and image arrays. Slot 6 is null
		// because onItemClick handles that row by sharing instead of starting an activity.
		Class<?>[] classArray = new Class<?>[] {Feedback.class,Videos.class,NewsActivity.class,TestKit.class,ContactUs.class,
												AboutUs.class,null,AppUpdates.class,AboutThisApp.class,Disclaimer.class,Settings.class,Settings.class,WeatherIntegrationActivity.class};
		TypedArray imageArray = getResources().obtainTypedArray(R.array.more_table_row_image_array);

		ArrayList<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>(nameArray.length);
		setDataToListView(data,nameArray,imageArray,classNameArray,classArray);

		// The resource ids were already copied into the maps as ints, so the TypedArray can be
		// released here.
		imageArray.recycle();
	}

    /**
     * This method sets listener on side menu drawer button
     */
    private void setListButtonListener() {
        if (getView() == null)
            return;

        Button menuButton = (Button)getView().findViewById(R.id.leftButton);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Assumes the host is a SlideMenuActivity; any other host throws
                // ClassCastException.
                SlideMenuActivity activity = (SlideMenuActivity)getActivity();
                activity.openDrawer();
            }
        });
    }

    /**
	 * This method populates data in list view with the help of Simple Adapter 
	 * 
	 * @param data arraylist in which needs to be added
	 * @param nameArray name array of item
	 * @param imageArray image array of item
	 * @param classNameArray class name array whose page needs to be navigated
	 * @param classArray class object array 
	 */
	private void setDataToListView(ArrayList<HashMap<String,Object>> data,String[] nameArray,TypedArray imageArray,String[] classNameArray,Class<?>[] classArray) {
		// nameArray sets the row count. The class-name and class arrays must be at least as long,
		// or indexing throws ArrayIndexOutOfBoundsException. A missing image entry yields resource
		// id 0.
		for (int index = 0; index < nameArray.length; index++) {
			HashMap<String,Object> dataHashMap = new HashMap<String, Object>(2);
			dataHashMap.put(nameKey, nameArray[index]);
			dataHashMap.put(classNameKey, classNameArray[index]);
			dataHashMap.put(classKey, classArray[index]);
			dataHashMap.put(imageKey, imageArray.getResourceId(index, 0));
			data.add(dataHashMap);
		}

		// If there is no view, the maps are built but the list gets no adapter and shows nothing.
		if (getView() == null)
		    return;

		ListView listView = (ListView)getView().findViewById(R.id.more_listview);
		// Only the name and image are bound to row views. The class stays in each map for
		// onItemClick.
		String[] from = new String[] {nameKey,imageKey};
		int[] to = new int[] {R.id.more_name,R.id.more_icon};
		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), data,
				R.layout.more_layout_row, from, to);
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		HashMap<String, Object> data = (HashMap<String, Object>) parent.getAdapter().getItem(index);

        // The match is by position, so the share row must stay at index 6, which is the null slot
        // in classArray.
        if (index == 6) {
            // share this app
           SharedMethod.sendHtmlEmail(getActivity(), new String[]{}, getString(R.string.share_this_app_email_subject), Html.fromHtml(getString(R.string.share_this_app_email_body)));
        } else {
            // navigate to some other page
            startNewActivity((Class<?>) data.get(classKey),data.get(nameKey).toString());
        }
	}
	
	/**
	 * Whenever home button in activity is clicked this method gets called
	 * 
	 * @param view view from which event is coming
	 */
	public void homeButtonClicked(View view) {
		SharedMethod.getMixtankApplicationObject(getActivity()).isActivityDestroyed = true;
	}

    /**
     * Navigate to a new page
     * @param className - class name of activity
     * @param title - title to pass to activity
     */
	private void startNewActivity(Class<?> className,String title) {
		Intent intent = new Intent(getActivity(), className);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A Flurry session starts in onStart and ends in onStop, so each start has exactly one
		// end.
		FlurryAgent.onStartSession(getActivity(), getString(R.string.flurry_analytics_application_key));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
}
