/*
 * Stand-in for Cordova's DroidGap activity base (the Cordova version that has it is not served).
 * The map screen calls only Activity's own members, so a plain Activity will do.
 */
package org.apache.cordova;

import android.app.Activity;

/**
 * Empty here, unlike Cordova's DroidGap, which sets up its own WebView.
 */
public class DroidGap extends Activity {
}
