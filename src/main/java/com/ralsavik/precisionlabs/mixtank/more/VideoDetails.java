package com.ralsavik.precisionlabs.mixtank.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralsavik.cmlibrary.image_manager.ImageManager;
import com.ralsavik.listviewinpopup.LHTListViewInPopup;
import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.share.SocialNetworksManager;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.precisionServiceResponse;
import com.ralsavik.utility.Utility;

/**
 * Shows one video entirely from intent extras keyed by the VIDEOS tags. Nothing is fetched here
 * except the thumbnail.
 */
public class VideoDetails extends Activity {

	private LHTListViewInPopup builder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_details);

		populateDataInViewFromIntentData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 5)
			// responding to a post on twitter
			SharedMethod.showAlert(this, getString(R.string.twitter_post_message), null, 0);
	}
	
	/**
	 * It is action method of share button present on the view
	 * 
	 * @param view 	By which button is triggered
	 */
	public void onShareButtonClick(View view) {
		// Shares the player URL, the same extra that onThumbnailImageClick opens.
		String videoUrl = getIntent().getStringExtra(precisionServiceResponse.VIDEOS.media$player.getTag());
		openShareMenu(videoUrl);
	}
	
	private void openShareMenu(final String shareUrl){
		// A new popup is built on each call, and the field keeps the latest one so the click
		// handler dismisses the popup that is showing.
		builder=new LHTListViewInPopup(this);
		builder.setTitle(R.string.share_title);
		builder.setIcon(R.drawable.popup_title_icon);
		
		// Icons and texts match by position, and the switch cases 0 to 2 follow this order.
		// Reordering either array means reordering the cases.
		int[] icons={R.drawable.email_icon,R.drawable.facebook_share_icon,R.drawable.twitter_share_icon};
		String[] texts={getString(R.string.share_email),getString(R.string.share_facebook),getString(R.string.share_twitter)};

		builder.setCustomItems(this,icons, texts, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which,long id) {
				switch (which) 
				{

				case 0: //Email
				{ 
					String emailBody = getString(R.string.video_details_email_content);
					// Format slots: the URL twice, then the email footer.
					emailBody = String.format(emailBody, shareUrl,shareUrl,getString(R.string.email_footer_text));
					
					SharedMethod.sendHtmlEmail(VideoDetails.this, new String[]{}, getString(R.string.video_details_email_subject), Html.fromHtml(emailBody));
				} 

				break;

				case 1: //Facebook
				{
					
					Bundle params=SharedMethod.getBundleForWallPostForVideo(VideoDetails.this,shareUrl);

					SocialNetworksManager.postToFacebook(VideoDetails.this, params);
				} 
				break;

				case 2: // Twitter 
				{
					SocialNetworksManager.postToTwitter(VideoDetails.this, shareUrl);
				}
				break;
				}
				
				// Runs after any choice, including positions without a case.
				builder.dismiss();
			}
		});
		
		builder.show();
	}
	
	/**
	 * This method populate all values in the fields on view
	 */
	private void populateDataInViewFromIntentData() {
		TextView textViewObject = (TextView)findViewById(R.id.video_details_title);
		textViewObject.setText(getIntent().getStringExtra(precisionServiceResponse.VIDEOS.media$title.getTag()));
		
		textViewObject = (TextView)findViewById(R.id.video_details_date);
		// Expects a timestamp with milliseconds and a literal Z, and shows it as full month name,
		// day and year.
		textViewObject.setText(Utility.convertDateStringInFormat(getIntent().getStringExtra(precisionServiceResponse.VIDEOS.published.getTag()),"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","MMMM dd, yyyy"));

		textViewObject = (TextView)findViewById(R.id.video_details_time);
		textViewObject.setText(getIntent().getStringExtra(precisionServiceResponse.VIDEOS.yt$duration.getTag()));

		textViewObject = (TextView)findViewById(R.id.video_details_detail_text);
		textViewObject.setText(getIntent().getStringExtra(precisionServiceResponse.VIDEOS.media$description.getTag()));

		loadVideoThumbnailImage();
	}

	private void loadVideoThumbnailImage(){
		String imageUrl = getIntent().getStringExtra(precisionServiceResponse.VIDEOS.media$thumbnail.getTag());
		
		ImageView thumbnailImage = (ImageView)findViewById(R.id.video_details_video_thumbnail);
		SharedMethod.getImageAndSetOnView(this, imageUrl, null, thumbnailImage, ImageManager.ImageSetType.Background);
	}
	
	/**
	 * Whenever back button in activity is clicked this method gets called
	 * 
	 * @param view view from which event is coming
	 */
	public void backButtonClicked(View view) {
		// Sends the on-screen back button through the same path as the system back key.
		onBackPressed();
	}
	
	/**
	 * When someone clicks on thumbnail image of video this method gets called and opens the video in the player
	 * 
	 * @param view view from which event is coming
	 */
	public void onThumbnailImageClick(View view) {
		// The player reads the video id from the player URL among these extras.
		startActivity(new Intent(this, YoutubeVideoPlayer.class).putExtras(getIntent()));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A Flurry session starts in onStart and ends in onStop, so each start has exactly one
		// end.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_analytics_application_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
