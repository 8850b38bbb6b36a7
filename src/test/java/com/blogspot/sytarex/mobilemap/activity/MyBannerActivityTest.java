/*
 * Starts the banner activity and checks that its layout has the WebView and that the ad view shows
 * the AdView stub's placeholder, which appears only after loadAd is called.
 */
package com.blogspot.sytarex.mobilemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.blogspot.sytarex.mobilemap.R;
import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyBannerActivityTest {

    @Test
    public void bannerShowsMainAndAsksForAnAd() {
        MyBannerActivity activity = Robolectric.buildActivity(MyBannerActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.webView1));
        assertEquals("Pubblicità", ((AdView) activity.findViewById(R.id.adView1)).getText().toString());
    }
}
