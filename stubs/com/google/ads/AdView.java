/*
 * Stand-in for the ad service's banner view. The ad service is not rebuilt: loadAd requests
 * nothing and shows a placeholder word where the banner would be.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView here, while the ad SDK's AdView is a RelativeLayout.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Pubblicità");
    }
}
