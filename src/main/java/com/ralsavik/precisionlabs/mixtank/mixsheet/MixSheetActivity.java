/*
 * Shows one saved mix sheet and its products, and lets the user rename it, share or print it, and
 * open the spray log made from it or start a new one. The mix sheet model is kept as a parcelable
 * extra in the activity's own intent. On first use it is loaded from SQLite by the mixSheetID
 * extra, and most methods read it back through getMixSheetDataFromIntent, so the intent is the
 * shared state that onSaveInstanceState and onRestoreInstanceState carry across recreation.
 * Products are loaded into productsData, sorted into formulation order and drawn as inflated rows
 * with per-field and per-tank amounts. A rename is written to the database with isSync cleared,
 * then posted to the server when online, or queued as a persisted network task; the server reports
 * back by calling callback methods named as strings.
 */
package com.ralsavik.precisionlabs.mixtank.mixsheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.gson.Gson;
import com.ralsavik.cmlibrary.RequestData;
import com.ralsavik.control.navbar.NavigationBarControl;
import com.ralsavik.listviewinpopup.LHTListViewInPopup;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.database.SqliteDataManager;
import com.ralsavik.precisionlabs.mixtank.model.ApiSaveMixSheetResponseModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixSheetModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.newmodel.SprayLogModel;
import com.ralsavik.precisionlabs.mixtank.services.GCMService;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.spraylog.CreateSprayLog;
import com.ralsavik.precisionlabs.mixtank.spraylog.SprayLogDetails;
import com.ralsavik.precisionlabs.mixtank.utility.AppUtility;
import com.ralsavik.precisionlabs.mixtank.utility.GenerateBitmapFromView;
import com.ralsavik.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for a single mix sheet, identified by the mixSheetID extra or by a MixSheetModel
 * parcelable passed in the launching intent.
 */
public class MixSheetActivity extends Activity
{
	// *********************************************************************************************
	// #########################################  VARIABLES  ###############################################
	// *********************************************************************************************
	
	private LHTListViewInPopup builder;
	/**
	 * Set by onShareButtonClick and cleared by a Handler after
	 * SharedMethod.DOUBLE_TAPPING_DURATION, so taps inside that window are ignored and a double
	 * tap opens only one share menu.
	 */
	private boolean buttonPressed;
	/**
	 * Products of the shown mix sheet in formulation order. It stays null until
	 * setProductsForMixSheet runs, and the row-drawing methods do nothing while it is null. Its
	 * entries get their per-field and per-tank text while rows are built, and the email share then
	 * reads those values.
	 */
	private ArrayList<ProductData> productsData;
	private File mixSheetFile;
	/**
	 * Detached copy of the screen layout inflated by printDocument; its drawing cache is switched
	 * on before the print task and off after the bitmap is sent.
	 */
	private NavigationBarControl rootView;
	/**
	 * Single saving dialog, created on its first show by toggleLoader and reused afterwards.
	 */
	private ProgressDialog progressDialog;
	
	// *********************************************************************************************
	// #########################################  LIFE CYCLE  ##############################################
	// *********************************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mix_sheet_screen);
		
		// Setup runs only on a fresh start. After recreation, onRestoreInstanceState attaches the
		// listener and builds the view from the bundle, so doing it here as well would append
		// every product row twice and show the alert again.
		if(savedInstanceState == null)
		{
			// showing instructions for use rate value
			showMixSheetInstructionsAlert();
			
			// registered editor action
			setEditorActionListener();
			
			// sets click listener on mix sheet name edit text
			setMixSheetOnClickListener();
			
			// create view with data
			createMixSheetScreenViewWithData(getMixSheetDataFromIntent());
			
			// The name field starts without a cursor; the click listener set above turns it on
			// when the user taps the field.
			setCursorVisible(false);
		}
	}
	
	private void setMixSheetOnClickListener()
	{
		/** showing the cursor when the text field is clicked **/
		EditText editText = (EditText) findViewById(R.id.mix_sheet_name);
		editText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditText temp = (EditText) v;
				temp.setCursorVisible(true);
			}
		});
	}
	
	private void setCursorVisible(boolean isVisible)
	{
		EditText editText = (EditText) findViewById(R.id.mix_sheet_name);
		editText.setCursorVisible(isVisible);
	}
	
	/**
	 * Keys for the request map built by getRequestParameters. The success and failure callbacks
	 * read the posted mix sheet JSON back under MIX_SHEET, which is also the boolean intent extra
	 * that hides the view-spray-log button.
	 */
	public String MIX_SHEET = "mixSheet";
	public String PRODUCTS = "products";
	
	/**
	 * Order matters here. setBottomButtonStatus runs before the MIX_SHEET check, so that flag can
	 * still hide the view-spray-log button when a spray log exists. Products are loaded before
	 * setProductsOnView, which draws nothing while productsData is null.
	 */
	private void createMixSheetScreenViewWithData(MixSheetModel mixSheetModel)
	{
		// Nothing is drawn when neither the intent nor the database supplied a mix sheet.
		if(mixSheetModel == null) return;
		
		// setting bottom button status
		setBottomButtonStatus(isMixSheetCreatedFromSprayLog(mixSheetModel.mixSheetID));
		
		// hiding view spray log button when the mix sheet flag is passed in the intent
		if(getBoolFromIntent(MIX_SHEET)) showViewSprayLogDetailsButton(false);
		
		// setting data on views
		setDataOnView(mixSheetModel);
		
		// setting products
		setProductsForMixSheet(mixSheetModel.mixSheetID);
		
		// setting products on UI
		setProductsOnView();
		
		// setting type face of views
		setTypeFaceOfViews();
	}
	
	private boolean getBoolFromIntent(String key)
	{
		// A missing extra reads as false.
		return getIntent().getBooleanExtra(key, false);
	}
	
	private void showMixSheetInstructionsAlert()
	{
		Utility.showAlert(MixSheetActivity.this, getString(R.string.mix_sheet_alert_title_text), getString(R.string.mix_sheet_use_rate_alert_text), "Dismiss", R.drawable.popup_alert_icon);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Saves the model currently held in the intent, which may already carry a rename or the
		// server's copy. It also saves both ids, so onRestoreInstanceState can write them back
		// into the new intent.
		outState.putParcelable(MixSheetModel.class.getSimpleName(), getMixSheetDataFromIntent());
		// Missing id extras are saved as 0.
		outState.putInt("mixSheetID", getIntent().getIntExtra("mixSheetID", 0));
		outState.putInt("mixSheetServerIdForIntent", getIntent().getIntExtra("mixSheetServerIdForIntent", 0));
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState == null) return;
		
		// onCreate skips all setup when a bundle exists, so the rename listener is attached here
		// instead.
		setEditorActionListener();
		
		MixSheetModel mixSheetModel = savedInstanceState.getParcelable(MixSheetModel.class.getSimpleName());
		
		// With the saved model back in the intent, getMixSheetDataFromIntent returns it without a
		// database read, so a rename made before recreation is kept.
		setMixSheetDataIntoIntent(mixSheetModel);
		
		// A recreated instance starts with productsData null, so the products are read again for
		// the restored mix sheet id.
		if(productsData == null && mixSheetModel != null)
		{
			setProductsForMixSheet(mixSheetModel.mixSheetID);
		}
		
		// A missing key reads as 0.
		getIntent().putExtra("mixSheetServerIdForIntent", savedInstanceState.getInt("mixSheetServerIdForIntent"));
		
		// getting mix sheet id
		int mixSheetId = savedInstanceState.getInt("mixSheetID");
		
		// updating the mix sheet id in intent
		setMixSheetIdToIntent(mixSheetId);
		
		createMixSheetScreenViewWithData(mixSheetModel);
	}
	
	private void setMixSheetIdToIntent(int mixSheetId)
	{
		getIntent().putExtra("mixSheetID", mixSheetId);
	}
	
	private void setTypeFaceOfViews()
	{
		Button button = (Button) findViewById(R.id.button_create_spray_log);
		button.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
		
		button = (Button) findViewById(R.id.button_view_spray_log_details);
		button.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
		
		TextView textView = (TextView) findViewById(R.id.mix_sheet_mix_name);
		textView.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
	}
	
	private void setProductsOnView()
	{
		if(productsData == null)
		{
			return;
		}
		createProductRowView();
	}
	
	/**
	 * Replaces productsData with a fresh list from the database, then sorts that list in place
	 * into formulation order.
	 */
	private void setProductsForMixSheet(int mixSheetId)
	{
		// get products
		productsData = SqliteDataManager.getSharedInstance(this).getMixSheetProducts(this, mixSheetId);
		
		// arranging the products in formulation order
		SharedMethod.arrangeProductsInFormulationOrder(productsData);
	}
	
	/**
	 * True when the database holds a spray log that references this mix sheet id; this decides
	 * which bottom button is shown.
	 */
	private boolean isMixSheetCreatedFromSprayLog(int mixSheetId)
	{
		return SqliteDataManager.getSharedInstance(this).isSprayLogExistWithMixSheetId(this, mixSheetId);
	}
	
	private void setEditorActionListener()
	{
		EditText editText = (EditText) findViewById(R.id.mix_sheet_name);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Any editor action, such as the done key, commits the trimmed text as the new
				// name.
				updateMixSheetDataOfIntent(v.getText().toString().trim());
				// Returning false leaves the framework's default handling of the action in place.
				return false;
			}
		});
	}
	
	/**
	 * Exactly one of the two bottom buttons is visible: view-spray-log when a spray log was made
	 * from this mix sheet, create-spray-log otherwise.
	 */
	private void setBottomButtonStatus(boolean isSprayLogCreatedFromThisMixSheet)
	{
		if(isSprayLogCreatedFromThisMixSheet)
		{
			showViewSprayLogDetailsButton(true);
			showCreateSprayLogButton(false);
		}
		else
		{
			showCreateSprayLogButton(true);
			showViewSprayLogDetailsButton(false);
		}
	}
	
	private void showViewSprayLogDetailsButton(boolean isVisible)
	{
		Button button = (Button) findViewById(R.id.button_view_spray_log_details);
		// GONE also removes the button's space from the layout, unlike INVISIBLE.
		if(isVisible) button.setVisibility(View.VISIBLE);
		else button.setVisibility(View.GONE);
	}
	
	private void showCreateSprayLogButton(boolean isVisible)
	{
		Button button = (Button) findViewById(R.id.button_create_spray_log);
		if(isVisible) button.setVisibility(View.VISIBLE);
		else button.setVisibility(View.GONE);
	}
	
	/**
	 * Numbers go through getValueAccordingToDecimalPoints, so a zero shows as N/A. The spray
	 * volume unit is shown per field unit, so the units gal and acre would display as gal/acre.
	 */
	private void setDataOnView(MixSheetModel mixSheetModel)
	{
		setTextInTextView((EditText) findViewById(R.id.mix_sheet_name), mixSheetModel.mixSheetName);
		setTextInTextView((TextView) findViewById(R.id.mix_sheet_mix_name), getMixingOrderName(mixSheetModel.mixingOrderID));
		setTextInTextView((TextView) findViewById(R.id.field_area_textview), "" + getValueAccordingToDecimalPoints(mixSheetModel.fieldSize));
		setTextInTextView((TextView) findViewById(R.id.field_area_unit_textview), mixSheetModel.fieldSizeUnit);
		
		setTextInTextView((TextView) findViewById(R.id.spray_volume_textview), "" + getValueAccordingToDecimalPoints(mixSheetModel.sprayVolume));
		setTextInTextView((TextView) findViewById(R.id.spray_volume_unit_textview), mixSheetModel.sprayVolumeUnit + "/" + mixSheetModel.fieldSizeUnit);
		
		setTextInTextView((TextView) findViewById(R.id.tank_size_textview), "" + getValueAccordingToDecimalPoints(mixSheetModel.tankSize));
		setTextInTextView((TextView) findViewById(R.id.tank_size_unit_textview), mixSheetModel.tankSizeUnit);
		
		// The nozzle value is turned into text here, and setTextInTextView then shows an empty or
		// "0" nozzle as the N/A string.
		setTextInTextView((TextView) findViewById(R.id.nozzle_used_upper), "" + mixSheetModel.nozzle);
	}
	
	@SuppressLint("DefaultLocale")
	private String getValueAccordingToDecimalPoints(double value)
	{
		// Zero counts as no value and shows as N/A.
		if(value == 0) return "N/A";
		// When SharedMethod reports a positive decimal part, the value gets two decimals, so 12.5
		// shows as 12.50. Otherwise it is cast to int, so 40.0 shows as 40. String.format follows
		// the device locale, so the decimal separator may be a comma.
		if(SharedMethod.getDecimalPartOfValue(value) > 0) return String.format("%.2f", value);
		return "" + ((int) value);
	}
	
	private void setTextInTextView(TextView textView, String text)
	{
		// A view missing from the layout is skipped instead of failing.
		if(textView == null) return;
		
		Log.d("TEXT_VIEW_ID", "setTextInTextView: " + textView.getId());
		Log.d("TEXT_VIEW_ID", "R.id.nozzle_unit: 2131296702");
		
		// The nozzle field shows an empty or "0" value as N/A and shrinks long text by its
		// untrimmed length: more than 12 characters use size 12, 7 to 12 characters use size 16,
		// and shorter text keeps the layout's size.
		if(textView.getId() == R.id.nozzle_used_upper)
		{
			if(text == null || text.trim().length() <= 0 || text.trim().equals("0"))
			{
				text = getString(R.string.na);
			}
			else if(text.length() > 12)
			{
				textView.setTextSize(12);
			}
			else if(text.length() > 6)
			{
				textView.setTextSize(16);
			}
		}
		else if(textView.getId() == R.id.textview_epa_reg || textView.getId() == R.id.textview_rei)
		{
			if(text == null || text.trim().length() <= 0)
			{
				text = getString(R.string.na);
			}
		}
		
		textView.setText(text);
	}
	
	private String getMixingOrderName(int recipeID)
	{
		return SqliteDataManager.getSharedInstance(this).getMixRecipeNameWithId(this, recipeID);
	}
	
	private MixSheetModel getMixSheetDataFromIntent()
	{
		// The intent works as a cache. The first call reads the model from the database by
		// mixSheetID, using 0 when the extra is absent, and stores it back in the intent, where
		// later calls find it.
		MixSheetModel mixSheetModel = getIntent().getParcelableExtra(MixSheetModel.class.getSimpleName());
		
		if(mixSheetModel == null)
		{
			// getting mix sheet id
			int mixSheetId = getIntent().getIntExtra("mixSheetID", 0);
			
			mixSheetModel = SqliteDataManager.getSharedInstance(this).getMixSheetDataByID(this, mixSheetId);
			
			setMixSheetDataIntoIntent(mixSheetModel);
		}
		
		return mixSheetModel;
	}
	
	private void setMixSheetDataIntoIntent(MixSheetModel mixSheetModel)
	{
		getIntent().putExtra(MixSheetModel.class.getSimpleName(), mixSheetModel);
	}
	
	private void createProductRowView()
	{
		if(productsData == null) return;
		
		LinearLayout viewSectionLayout = (LinearLayout) findViewById(R.id.product_view_section_container);
		
		// Rows are only appended and the container is never cleared, so it must be empty when this
		// runs, as it is right after setContentView.
		for(int i = 0; i < productsData.size(); i++)
		{
			ProductData productDataObj = productsData.get(i);
			LinearLayout productSectionLayout = (LinearLayout) View.inflate(this, R.layout.product_specification_layout_mix_sheet_screen, null);
			
			TextView textView = (TextView) productSectionLayout.findViewById(R.id.product_name_textview);
			setTextInTextView(textView, productDataObj.productName);
			
			// setting rate text
			textView = (TextView) productSectionLayout.findViewById(R.id.textview_rate);
			// MixSheetCalculationManager formats the rate. The call after it fills perField and
			// perTank on this product from the mix sheet model, so it must run before the two
			// setTextInTextView calls that read those fields.
			setTextInTextView(textView, MixSheetCalculationManager.getFormattedRateForProduct(this, productDataObj));
			
			// setting per tank and per field values
			MixSheetCalculationManager.setValuesInPerLoadAndPerFieldsOfProduct(this, productDataObj, getMixSheetDataFromIntent());
			
			// setting per field value
			setTextInTextView((TextView) productSectionLayout.findViewById(R.id.textview_perfield), productDataObj.perField);
			
			// setting per tank value
			setTextInTextView((TextView) productSectionLayout.findViewById(R.id.textview_pertank), productDataObj.perTank);
			
			// setting epa text
			textView = (TextView) productSectionLayout.findViewById(R.id.textview_epa_reg);
			// A product may carry its EPA number in either epaReg or epa_reg; epaReg is used
			// whenever it is non-null.
			setTextInTextView(textView, productDataObj.epaReg != null ? productDataObj.epaReg : productDataObj.epa_reg);
			
			// setting rei text
			textView = (TextView) productSectionLayout.findViewById(R.id.textview_rei);
			setTextInTextView(textView, productDataObj.rei);
			
			viewSectionLayout.addView(productSectionLayout);
			
			// Puts the filled-in product back at the same index, so productsData keeps the
			// computed per-field and per-tank text that the email share uses.
			productsData.set(i, productDataObj);
		}
	}
	
	// *********************************************************************************************
	// ################################  EVENT HANDLERS  ###################################
	// *********************************************************************************************
	
	public void onCreateSprayLogClick(View view)
	{
		// The model comes from the intent, so a renamed or server-updated sheet passes its current
		// ids.
		startCreateSprayLogActivity(getMixSheetDataFromIntent());
	}
	
	private void startCreateSprayLogActivity(MixSheetModel mixSheetModel)
	{
		Intent createSprayLog = new Intent(this, CreateSprayLog.class);
		// CreateSprayLog receives both the local ids and the server ids of the mixing order and of
		// the mix sheet.
		createSprayLog.putExtra("mixingOrderID", mixSheetModel.mixingOrderID);
		createSprayLog.putExtra("mixingOrderServerIdForIntent", mixSheetModel.mixingOrderServerID);
		createSprayLog.putExtra("mixSheetID", mixSheetModel.mixSheetID);
		createSprayLog.putExtra("mixSheetServerIdForIntent", mixSheetModel.serverID);
		startActivity(createSprayLog);
	}
	
	public void onShareButtonClick(View view)
	{
		// Debounce: the flag blocks further taps until the delayed Runnable clears it.
		if(buttonPressed) return;
		buttonPressed = true;
		final Handler delay = new Handler();
		delay.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				buttonPressed = false;
			}
		}, SharedMethod.DOUBLE_TAPPING_DURATION);
		openShareMenu();
	}
	
	/******** METHOD TO OPEN SHARE MENU ************/
	private void openShareMenu()
	{
		// Records the share event with the share type and mix sheet constants before the menu
		// opens.
		SharedMethod.logSharingIntoFlurry(ApplicationConstants.SHARE_TYPE, ApplicationConstants.MIX_SHEET);
		// popup box
		builder = new LHTListViewInPopup(MixSheetActivity.this);
		builder.setTitle(R.string.share_title);
		// the drawable for the "title" icon
		builder.setIcon(R.drawable.popup_title_icon);
		// all the images for the items are kept in one array
		int[] imageIds = new int[] {R.drawable.email_icon, R.drawable.print_icon};
		// text for all the items are kept in a String array
		String[] itemTexts = new String[] {getString(R.string.share_email), getString(R.string.print)};
		builder.setCustomItems(this, imageIds, itemTexts, new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions match the order of imageIds and itemTexts: 0 is email, 1 is print.
				switch(position)
				{
					case 0:
						shareMixSheetViaEmail();
						break;
					case 1:
						printDocument();
						break;
				}
				// The popup closes after any item tap, including positions other than 0 and 1.
				builder.dismiss();
			}
		});
		builder.show();
	}
	
	/** PRINT DOCUMENT **/
	@SuppressLint("InflateParams")
	public void printDocument()
	{
		// inflating the layout to get the bitmap of the view
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a second copy of the screen layout with no parent and keeps it in rootView, so
		// its drawing cache can be switched off in onPostExecute.
		rootView = (NavigationBarControl) inflater.inflate(R.layout.mix_sheet_screen, null);
		rootView.setDrawingCacheEnabled(true);
		
		// The task shows an indeterminate progress dialog on the UI thread in onPreExecute and
		// dismisses it in onPostExecute, before capturing and printing.
		new AsyncTask<Void, Bitmap, Bitmap>()
		{
			ProgressDialog progress;
			
			@Override
			protected void onPreExecute()
			{
				progress = new ProgressDialog(MixSheetActivity.this);
				progress.setMessage("Printing... ");
				progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progress.setIndeterminate(true);
				progress.show();
			}
			
			@Override
			protected Bitmap doInBackground(Void... params)
			{
				// No work is done off the UI thread; the bitmap is built in onPostExecute.
				return null;
			}
			
			@Override
			protected void onPostExecute(Bitmap result)
			{
				super.onPostExecute(result);
				progress.dismiss();
				// The bitmap is taken from the on-screen layout of this activity's window, on the
				// UI thread that lays it out.
				result = GenerateBitmapFromView.getBitmapFromView(getWindow().findViewById(R.id.mix_sheet_relativelayout));
				// The captured bitmap and the job title go to GenerateBitmapFromView, which runs
				// the photo print with this activity as its context.
				GenerateBitmapFromView.doPhotoPrint(result, "Printing Mix Sheet", MixSheetActivity.this);
				rootView.setDrawingCacheEnabled(false);
			}
		}.execute();
	}
	
	private void shareMixSheetViaEmail()
	{
		// The email body is built from the model and productsData, which holds each product's
		// per-field and per-tank values once rows have been drawn. The mix sheet name is passed to
		// Utility.sendEmail with the body. Nothing is sent when no mix sheet could be loaded.
		MixSheetModel mixSheetModel = getMixSheetDataFromIntent();
		
		if(mixSheetModel == null)
		{
			return;
		}
		
		// getting the email details of mix sheet
		String emailMsgDetails = SharedMethod.getMixSheetShareDetails(this, mixSheetModel, productsData, getMixingOrderName(mixSheetModel.mixingOrderID), false);
		
		// sending the email through the util class
		Utility.sendEmail(this, emailMsgDetails, (mixSheetModel.mixSheetName), null);
	}
	
	public void onViewSprayLogClick(View view)
	{
		startSprayLogDetailsActivity();
	}
	
	private void startSprayLogDetailsActivity()
	{
		Intent intent = new Intent(this, SprayLogDetails.class);
		// Passes a true sprayLog flag and this class's simple name as activityName, together with
		// the local and server ids of the mix sheet and of its spray log.
		intent.putExtra("sprayLog", true);
		
		MixSheetModel mixSheetModel = getMixSheetDataFromIntent();
		
		intent.putExtra("activityName", MixSheetActivity.class.getSimpleName());
		intent.putExtra("mixSheetID", mixSheetModel.mixSheetID);
		intent.putExtra("mixSheetServerIdForIntent", mixSheetModel.serverID);
		// The spray log is read from the database once for each of its two ids. This button is
		// shown only when setBottomButtonStatus found a spray log for this mix sheet.
		intent.putExtra("sprayLogID", getSprayLogForMixSheetId(mixSheetModel.mixSheetID).sprayLogID);
		intent.putExtra("sprayLogServerIdForIntent", getSprayLogForMixSheetId(mixSheetModel.mixSheetID).serverID);
		
		startActivity(intent);
		// This activity finishes, so going back from the details screen does not return here.
		finish();
	}
	
	private SprayLogModel getSprayLogForMixSheetId(int mixSheetId)
	{
		return SqliteDataManager.getSharedInstance(this).getSprayLogWithMixSheetId(this, mixSheetId);
	}
	
	// *********************************************************************************************
	// ########################################  PRIVATE METHODS  ############################################
	// *********************************************************************************************
	
	private void updateMixSheetDataInDatabase(MixSheetModel mixSheetModel)
	{
		try
		{
			// Errors from the database update are caught and printed, so a failed local write
			// after a server save does not end the activity.
			SqliteDataManager.getSharedInstance(this).updateMixSheetDataInDatabase(this, mixSheetModel, 0);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}
	
	private void updateMixSheetDataOfIntent(String mixSheetName)
	{
		// The keyboard is hidden and focus is cleared before the name is checked, whatever the
		// outcome.
		AppUtility.hideSoftKeyboard(this);
		
		EditText editText = (EditText) findViewById(R.id.mix_sheet_name);
		editText.clearFocus();
		
		// An empty name is rejected. An alert is shown and the field is reset to the stored name;
		// neither the database nor the server is touched.
		if(mixSheetName.equals(""))
		{
			SharedMethod.showAlert(this, getString(R.string.mixing_sheet_enter_recipe_name), getString(R.string.appName), R.drawable.popup_alert_icon);
			editText.setText(getMixSheetDataFromIntent().mixSheetName);
		}
		else
		{
			/** updating mix sheet name **/
			MixSheetModel mixSheetModel = getMixSheetDataFromIntent();
			mixSheetModel.mixSheetName = mixSheetName;
			// isSync 0 marks the local row as not yet saved on the server; onSaveMixSheetResponse
			// sets it to 1 after a successful save.
			mixSheetModel.isSync = 0;
			
			// updating locally
			SqliteDataManager.getSharedInstance(this).updateMixSheetDataInDatabase(this, mixSheetModel, 0);
			
			// The direct server call needs both a connection and a server id for the mixing order;
			// otherwise the save is queued. The product list sent is empty, so only the sheet
			// itself is posted.
			if(AppUtility.isInternetAvailable(this) && mixSheetModel.mixingOrderServerID != 0)
				// saving it on server
				callToSaveMixSheetOnServer(mixSheetModel, new ArrayList<ProductData>());
			else
				// saving mix sheet data schedule task
				saveMixSheetScheduleTask(mixSheetModel.mixSheetID, mixSheetModel.sprayLogID);
		}
	}
	
	/**
	 * Queues the save as a one-off task for GCMService with the two ids in its extras. It runs
	 * once the device is connected, within an execution window of 0 to 15 seconds, and survives a
	 * reboot. Its tag includes the mix sheet id, and setUpdateCurrent(false) keeps a task already
	 * scheduled under that tag instead of replacing it.
	 */
	private void saveMixSheetScheduleTask(int mixSheetID, int sprayLogID)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("mixSheetId", mixSheetID);
		bundle.putInt("sprayLogId", sprayLogID);
		bundle.putString("requestUrl", "http://api.example/webservices/saveMixSheetData.php");
		
		// building a one off task
		Task task = new OneoffTask.Builder().setService(GCMService.class).setExecutionWindow(0L, 15L).setTag("taskMixSheetDataAdd" + mixSheetID).setUpdateCurrent(false).setExtras(bundle).setRequiredNetwork(Task.NETWORK_STATE_CONNECTED).setRequiresCharging(false).setPersisted(true) // persists if device reboots
				.build();
		
		// scheduling task with GCM
		GcmNetworkManager.getInstance(this).schedule(task);
	}
	
	/**
	 * true shows the saving dialog, which cannot be cancelled, and creates it only once; false
	 * dismisses it only if it is showing, so repeated calls either way do nothing extra.
	 */
	private void toggleLoader(boolean shouldToggle)
	{
		if(shouldToggle)
		{
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getString(R.string.saving_data_message));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			else if(!progressDialog.isShowing()) progressDialog.show();
		}
		else
		{
			if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		}
	}
	
	private void callToSaveMixSheetOnServer(MixSheetModel mixSheetModel, ArrayList<ProductData> productsData)
	{
		// sending parameters for server call
		HashMap<String, Object> mixSheetRequestDataMap = getRequestParameters(mixSheetModel, productsData);
		
		// The result is reported by calling onSaveMixSheetSuccess or onSaveMixSheetFailure on this
		// activity by name, so those public methods must keep their names and their single
		// RequestData parameter.
		SharedMethod.makeCallToWebService(MixSheetActivity.this, MixSheetActivity.this, "onSaveMixSheetSuccess", "onSaveMixSheetFailure", mixSheetRequestDataMap, RequestData.RequestType.REQUEST_TYPE_POST, RequestData.RequestSourceType.REQUEST_DATA_FROM_URL, "saveMixSheetData.php", true);
	}
	
	private HashMap<String, Object> getRequestParameters(MixSheetModel mixSheetModel, ArrayList<ProductData> productsData)
	{
		Gson gson = new Gson();
		// The model and the product list are both sent as JSON strings under MIX_SHEET and
		// PRODUCTS; an empty list is sent as [].
		String mixSheetString = gson.toJson(mixSheetModel);
		String productsString = gson.toJson(productsData);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put(MIX_SHEET, mixSheetString);
		requestMap.put(PRODUCTS, productsString);
		return requestMap;
	}
	
	public void onSaveMixSheetSuccess(RequestData requestData)
	{
		String responseData = requestData.responseData.toString();
		ApiSaveMixSheetResponseModel responseObject = SharedMethod.parseResponseData(responseData, ApiSaveMixSheetResponseModel.class);
		
		// The posted mix sheet JSON is parsed back, so the local ids sent with the request are
		// available when the response is handled.
		String mixSheetString = requestData.postData.get(MIX_SHEET).toString();
		MixSheetModel mixSheetModel = SharedMethod.parseResponseData(mixSheetString, MixSheetModel.class);
		
		onSaveMixSheetResponse(responseObject, mixSheetModel);
	}
	
	public void onSaveMixSheetFailure(RequestData requestData)
	{
		Log.d("RESPONSE_FAIL", "MixSheetActivity - onSaveMixSheetFailure: FAIL");
		
		String mixSheetString = requestData.postData.get(MIX_SHEET).toString();
		MixSheetModel mixSheetModel = SharedMethod.parseResponseData(mixSheetString, MixSheetModel.class);
		
		// A failed request falls back to the queued task, the same as when offline.
		saveMixSheetScheduleTask(mixSheetModel.mixSheetID, mixSheetModel.sprayLogID);
		
	}
	
	private void onSaveMixSheetResponse(ApiSaveMixSheetResponseModel responseModel, MixSheetModel mixSheetModel)
	{
		if(responseModel.success)
		{
			// updating the mix sheet into the database
			responseModel.mixSheetModel.mixingOrderID = mixSheetModel.mixingOrderID;
			responseModel.mixSheetModel.mixSheetID = mixSheetModel.mixSheetID;
			responseModel.mixSheetModel.isSync = 1;
			
			updateMixSheetDataInDatabase(responseModel.mixSheetModel);
			
			// The intent now holds the server version, so later reads through
			// getMixSheetDataFromIntent see it.
			setMixSheetDataIntoIntent(responseModel.mixSheetModel);
		}
		else
		{
			// response fail
			Log.d("RESPONSE_FAIL", "MixSheetActivity - onSaveMixSheetResponse: FAIL");
			// A rejected save shows the server's message and is queued for a retry through the
			// scheduled task.
			AppUtility.showErrorToastAtBottom(this, responseModel.message);
			saveMixSheetScheduleTask(mixSheetModel.mixSheetID, mixSheetModel.sprayLogID);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		
		super.onBackPressed();
	}
	
}
