/*
 * Builds an in-house promotion card. It picks one of four app promotions at random and fills the
 * public text, icon and link fields. It then inflates ad_unit_ralvatro into the
 * native_ad_container_main view of the given activity, keeping both views in MainActivity's static
 * fields, and wires the button and the container to open the chosen link. It must be built with an
 * activity whose current layout holds that container.
 */
package com.ralvatro.alinuxtools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class NativeRalvatroTools {
	public String[] appsNativeAd= new String[5];
	public String TITLE = "";
	public String TEXT = "";
	public String SOCIAL_CONTENT = "";
	public Drawable ICON;
	public String LINK_APP= "https://play.google.com/store/apps/details?id=com.example.avideoconverter&hl=en";
	public Activity activity;
	
	public NativeRalvatroTools(Activity act){
		activity= act;
	}
	
	
	public void setRandomAdvertssing(){
		  // nextInt(4) + 1 gives 1 to 4 with equal chance; for example nextInt returning 0 selects
		  // case 1. Every value has a case, so each call overwrites all five fields.
		  int max = 4;
		  int min = 1;
		  Random r = new Random();
		  int i1 = r.nextInt(max - min + 1) + min;
		  
		  switch(i1){
		    case 1:
		    	TITLE= "Create, resize and format sdcard/usb devices.";
		    	TEXT= "Aparted will increase your internal memory or ram, depending on the configuration, this tool...";
		    	SOCIAL_CONTENT = "Get it on Google Play";
		    	ICON= activity.getResources().getDrawable(R.drawable.icon_app_aparted);
		    	LINK_APP= "https://play.google.com/store/apps/details?id=com.example.AParted&hl=en";
		    	break;
		    case 2:
		    	TITLE= "Lets make a movie.";
		    	TEXT= "Ascrecorder is a powerful screen capture with audio/video editing features.";
		    	SOCIAL_CONTENT = "Get it on Google Play";
		    	ICON= activity.getResources().getDrawable(R.drawable.icon_app_ascrecorder);
		    	LINK_APP= "https://play.google.com/store/apps/details?id=com.example.ascrecorder&hl=en";

		    	break;
		    case 3:
		    	TITLE= "Encode your mp3 songs easily.";
		    	TEXT= "Amp3Converter compresses your files to mp3 at the best quality.\nFast and multi format mp3 encoder for Android.";
		    	SOCIAL_CONTENT = "Get it on Google Play";
		    	ICON= activity.getResources().getDrawable(R.drawable.icon_app_amp3converter);
		    	LINK_APP= "https://play.google.com/store/apps/details?id=com.example.amp3converter&hl=en";

		    	break;
		    case 4:
		    	TITLE= "Convert your mp4 videos easily.";
		    	TEXT= "AVideoEncoder encodes movies to Android and IOS compatible formats.\nThe fastest and compatible mp4 encoder in Android.";
		    	SOCIAL_CONTENT = "Get it on Google Play";
		    	ICON= activity.getResources().getDrawable(R.drawable.icon_app_avideoconverter);
		    	LINK_APP= "https://play.google.com/store/apps/details?id=com.example.avideoconverter&hl=en";
		    	break;
		  }
	}
	
	public void showNativeAdMain(){
		// Picks a new promotion on every call, so repeated calls may show different apps.
		setRandomAdvertssing();
		try {
			MainActivity.nativeAdContainerMain = (LinearLayout) activity.findViewById(R.id.native_ad_container_main);
			// Clearing first makes a repeated call replace the card instead of stacking a second
			// one.
			MainActivity.nativeAdContainerMain.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(activity);
			// Inflating with attachToRoot false uses the container only for layout parameters; the
			// addView below attaches the card exactly once.
			MainActivity.adViewNativeMain = (LinearLayout) inflater.inflate(R.layout.ad_unit_ralvatro, MainActivity.nativeAdContainerMain, false);
			MainActivity.nativeAdContainerMain.addView(MainActivity.adViewNativeMain);

			// Create native UI using the ad metadata.
			ImageView nativeAdIcon = (ImageView) MainActivity.adViewNativeMain.findViewById(R.id.native_ad_icon);
			TextView nativeAdTitle = (TextView) MainActivity.adViewNativeMain.findViewById(R.id.native_ad_title);
			TextView nativeAdBody = (TextView) MainActivity.adViewNativeMain.findViewById(R.id.native_ad_body);
			TextView nativeAdSocialContext = (TextView) MainActivity.adViewNativeMain.findViewById(R.id.native_ad_social_context);
			Button nativeAdCallToAction = (Button) MainActivity.adViewNativeMain.findViewById(R.id.native_ad_call_to_action);

			nativeAdSocialContext.setText(SOCIAL_CONTENT);
			nativeAdCallToAction.setText("Install now");
			nativeAdTitle.setText(TITLE);
			nativeAdBody.setText(TEXT);
			// The icon is set as the view's background rather than its image content.
			nativeAdIcon.setBackgroundDrawable(ICON);

			
			// The listener reads LINK_APP at click time, so a later setRandomAdvertssing call
			// changes where an existing button leads.
			nativeAdCallToAction.setOnClickListener(new View.OnClickListener(){
			    @Override
			    public void onClick(View arg0) {
			    	Intent intentGooglePlay = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(LINK_APP));
					activity.startActivity(intentGooglePlay);
			    	}
			});
			
			// A tap anywhere on the container, not only on the button, also opens the store link.
			MainActivity.nativeAdContainerMain.setOnClickListener(new View.OnClickListener(){
			    @Override
			    public void onClick(View arg0) {
			    	Intent intentGooglePlay = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(LINK_APP));
					activity.startActivity(intentGooglePlay);
			    	}
			});
			

			
		} catch (Exception e) {
		    // An exception stops setup partway; views added before it stay in the container and
		    // the failure is only logged.
		    Log.d("AmemBooster", "Error showNative:"+e.getLocalizedMessage());
		}
		
	}
}
