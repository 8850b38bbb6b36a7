/*
 * Shows the main layout and, once the activity is created, asks its AdView for a banner ad.
 */
package com.blogspot.sytarex.mobilemap.activity;

import android.app.Activity;
import android.os.Bundle;

import com.blogspot.sytarex.mobilemap.R;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class MyBannerActivity extends Activity {
	
	private AdView adView1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because findViewById finds views only in it.
		setContentView(R.layout.main);

	    // Create an ad
	    adView1 = (AdView)findViewById(R.id.adView1);
	    
	    // Request an ad
	    adView1.loadAd(new AdRequest());
	}

}
