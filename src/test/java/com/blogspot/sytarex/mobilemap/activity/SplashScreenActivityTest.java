package com.blogspot.sytarex.mobilemap.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.blogspot.sytarex.mobilemap.R;
import com.blogspot.sytarex.mobilemap.utils.Constants;
import com.sun.net.httpserver.HttpServer;

import mapserver.MapServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app's start: the splash, then the map screen with the layer lists of the map server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private static int splashImage(SplashScreenActivity splash) {
        return shadowOf(((ImageView) splash.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
    }

    private static Intent touchAndWait(SplashScreenActivity splash) throws InterruptedException {
        // A single ACTION_DOWN at (0,0), at time 0, is the only touch the splash gets.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent next;
        // There is no timeout: if no activity is ever started, this loop never ends.
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return next;
    }

    private static CharSequence[] items(MobileMapActivity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    }

    @Test
    public void touchOpensTheMapScreenWithBothLayerLists() throws Exception {
        // The chained assignment sets all four statics to 0, so flags from earlier tests don't
        // change this start.
        Constants.EXIT_CODE = Constants.CONNECTIVITY = Constants.DISCLAIMER = Constants.SERVER_DOWN = 0;
        PausedExecutorService layerTask = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(layerTask);
        HttpServer server = MapServer.start();
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            assertEquals(R.drawable.mobilemap_port, splashImage(splash));

            Intent next = touchAndWait(splash);
            assertTrue(splash.isFinishing());
            assertEquals(MobileMapActivity.class.getName(), next.getComponent().getClassName());

            // Passing the splash's own intent starts the map screen as it would be started after
            // the splash.
            MobileMapActivity map = Robolectric.buildActivity(MobileMapActivity.class, next).setup().get();
            layerTask.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            assertArrayEquals(new String[] {"Ortofoto 2008", "Carta tecnica regionale", "OpenStreetMap"}, items(map, R.id.item3));
            assertArrayEquals(new String[] {"Confini comunali", "Strade"}, items(map, R.id.item8));
        } finally {
            server.stop(0);
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void wideScreenShowsSplashLand() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        assertEquals(R.drawable.mobilemap_land, splashImage(splash));
        touchAndWait(splash);
    }

    @Test
    public void rotatedOrLeftSplashOpensNoMapScreen() throws InterruptedException {
        ActivityController<SplashScreenActivity> rotated = Robolectric.buildActivity(SplashScreenActivity.class);
        // Set before setup, so the shortened wait of 100 is already in place when the activity is
        // created.
        rotated.get()._splashTime = 100;
        rotated.setup().recreate();
        ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class);
        left.get()._splashTime = 100;
        left.setup().get().onBackPressed();

        // The sleep is three times the shortened wait, giving any pending switch time to fire, and
        // the idle runs whatever it posted; none of it may start an activity.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        // Touching the recreated splash starts exactly one activity, which touchAndWait takes; the
        // check after it shows that no second one was started.
        touchAndWait(rotated.get());
        assertNull(shadowOf(rotated.get()).getNextStartedActivity());
    }
}
