package com.blogspot.sytarex.mobilemap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.blogspot.sytarex.mobilemap.R;
import com.blogspot.sytarex.mobilemap.database.DbAdapter;
import com.blogspot.sytarex.mobilemap.utils.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mapserver.MapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MobileMapActivityTest.ShadowRecordingWebView.class)
public class MobileMapActivityTest {

    /** Keeps every URL the WebView is asked to load, in order. */
    @Implements(WebView.class)
    public static class ShadowRecordingWebView extends ShadowWebView {
        /**
         * Every loadUrl on that WebView is added, including the first page, so tests read only the
         * tail of this list.
         */
        final List<String> loaded = new ArrayList<String>();

        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            // Calling the parent keeps ShadowWebView's last loaded URL, which lastUrl reads, up to
            // date.
            super.loadUrl(url);
        }
    }

    private PausedExecutorService layerTask;
    private HttpServer server;

    @Before
    public void setUp() {
        // These statics live for the whole JVM, so without this reset one test's flags could carry
        // into the next activity.
        Constants.EXIT_CODE = 0;
        Constants.CONNECTIVITY = 0;
        Constants.DISCLAIMER = 0;
        Constants.SERVER_DOWN = 0;
        // A new paused executor for each test: background work the activity queues waits here
        // until runLayerTask, so a test can inspect the progress dialog before the task has run.
        layerTask = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(layerTask);
    }

    @After
    public void tearDown() {
        // Only tests that went through startWithLayers set server.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Each start replaces it; searchEscapesQuotesAndBackslashes uses it to deliver a new intent to
     * the same activity.
     */
    private ActivityController<MobileMapActivity> controller;

    private MobileMapActivity start() {
        controller = Robolectric.buildActivity(MobileMapActivity.class).setup();
        return controller.get();
    }

    private MobileMapActivity startWithLayers() throws IOException {
        // Started before the activity, so it is listening by the time runLayerTask runs the queued
        // layer requests.
        server = MapServer.start();
        MobileMapActivity activity = start();
        runLayerTask();
        return activity;
    }

    private void runLayerTask() {
        // The background work runs first; idling the main looper then lets the results it posted
        // be handled on the UI thread.
        layerTask.runAll();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView webView(MobileMapActivity activity) {
        return (WebView) activity.findViewById(R.id.webView1);
    }

    private static String lastUrl(MobileMapActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /**
     * idle lets the work the click posts, such as dismissing or finishing, run before the test
     * asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static void pressBack(MobileMapActivity activity) {
        // A full press, down then up, as a real back key delivers it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void mapScreenLoadsTheMapPageWithOrientationLocked() {
        MobileMapActivity activity = start();

        assertNotNull(activity.findViewById(R.id.adView1));
        assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
        assertEquals("http://www.mapstudio.example/mobilemap-sicilia-nojq/mobilemap-sicilia.html", lastUrl(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void withoutNetworkShowsConnectivityAndBackLeaves() {
        ConnectivityManager connectivity = connectivity();
        // A null active network means no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MobileMapActivity activity = start();

        assertNotNull(activity.findViewById(R.id.textView1));
        assertNull(webView(activity));
        // The menu item is clicked while there is no WebView; after that, back must still finish
        // the activity.
        shadowOf(activity).clickMenuItem(R.id.item4);
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unconnectedNetworkShowsConnectivityAndTheNextConnectedStartTheMap() {
        ConnectivityManager connectivity = connectivity();
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // A WiFi network that is still CONNECTING exists but is not connected, and must still
        // count as offline.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertNull(webView(start()));

        // Restoring the default connected info lets a second, new activity open the map.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        assertNotNull(webView(start()));
    }

    @Test
    public void layerListsWithoutAnAnswerToastAndFinish() throws IOException {
        MapServer.start().stop(0);
        MobileMapActivity activity = start();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is up before the paused layer task has run.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        runLayerTask();

        assertEquals("È occorso un problema. Riprova più tardi. Se il problema persiste contatta gli sviluppatori",
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(progress.isShowing());
    }

    private static int remembered(MobileMapActivity activity) {
        // Reads the stored remember flag from the first column of the first row.
        Cursor c = new DbAdapter(activity).open().fetchDisclaimerRemember();
        c.moveToFirst();
        int remember = c.getInt(0);
        c.close();
        return remember;
    }

    private static AlertDialog reachFullProgress(MobileMapActivity activity) {
        WebView webView = webView(activity);
        // Progress 100 drives what the activity does once the page has fully loaded; the latest
        // alert dialog is returned for the test to inspect.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void disclaimerRemembersThePreference() {
        MobileMapActivity activity = start();
        assertEquals(0, remembered(activity));
        AlertDialog disclaimer = reachFullProgress(activity);

        assertEquals(R.drawable.white_background, shadowOf(webView(activity).getBackground()).getCreatedFromResId());
        assertTrue(shadowOf(disclaimer).getMessage().toString().contains("nodo SITR della Regione Siciliana"));
        assertTrue(((TextView) disclaimer.findViewById(android.R.id.message)).getMovementMethod() instanceof LinkMovementMethod);
        // The checkbox is found by position, as the first child of the first child of the dialog's
        // view, so a change to that layout breaks this lookup.
        CheckBox remember = (CheckBox) ((ViewGroup) ((ViewGroup) shadowOf(disclaimer).getView()).getChildAt(0)).getChildAt(0);
        assertEquals("Ricorda la preferenza", remember.getText().toString());
        // The reads after each setChecked show that every toggle is stored at once, not only when
        // OK is pressed.
        remember.setChecked(true);
        assertEquals(1, remembered(activity));
        remember.setChecked(false);
        assertEquals(0, remembered(activity));
        remember.setChecked(true);
        click(disclaimer, AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());

        // With the flag reset and the choice remembered, a new activity at full progress shows no
        // disclaimer, so the latest alert dialog is still its ProgressDialog.
        Constants.DISCLAIMER = 0;
        assertTrue(reachFullProgress(start()) instanceof ProgressDialog);
    }

    @Test
    public void refusingTheDisclaimerLeaves() {
        MobileMapActivity activity = start();

        click(reachFullProgress(activity), AlertDialog.BUTTON_NEGATIVE);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownLoadsBlankPageAndChiudiLeaves() {
        MobileMapActivity activity = start();
        WebView webView = webView(activity);

        // -2 is WebViewClient.ERROR_HOST_LOOKUP, a failed host lookup.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host", "http://www.mapstudio.example/");

        assertEquals("file:///android_asset/www/blank.html", lastUrl(activity));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("non raggiungibile"));
        click(alert, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void baseMapChoiceActivatesItAndDeactivatesTheOthers() throws IOException {
        MobileMapActivity activity = startWithLayers();
        shadowOf(activity).clickMenuItem(R.id.item3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Carte di base", shadowOf(dialog).getTitle());

        shadowOf(dialog).clickOnItem(1);

        List<String> loaded = ((ShadowRecordingWebView) Shadow.extract(webView(activity))).loaded;
        assertEquals(Arrays.asList("javascript:activateBaseLayer(1)", "javascript:deactivateBaseLayer(0)",
                "javascript:deactivateBaseLayer(2)"), loaded.subList(loaded.size() - 3, loaded.size()));
    }

    @Test
    public void overlayCheckActivatesAndUncheckDeactivates() throws IOException {
        MobileMapActivity activity = startWithLayers();
        shadowOf(activity).clickMenuItem(R.id.item8);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Livelli", shadowOf(dialog).getTitle());

        // Clicking the same entry twice toggles its check, so the second click sends the
        // deactivate call.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("javascript:activateOverlay(1)", lastUrl(activity));
        shadowOf(dialog).clickOnItem(1);
        assertEquals("javascript:deactivateOverlay(1)", lastUrl(activity));
    }

    @Test
    public void withoutLayersBothDialogsSayNoneSelectable() {
        // Without startWithLayers the paused layer task never runs, so both lists stay empty.
        MobileMapActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.item3);
        assertEquals("Nessun layer selezionabile", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shadowOf(activity).clickMenuItem(R.id.item8);
        assertEquals("Nessun layer selezionabile", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void locateCallsLocateFunction() {
        MobileMapActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.item4);

        assertEquals("javascript:locateFunction()", lastUrl(activity));
    }

    @Test
    public void pricesLoadsThePricesPage() {
        MobileMapActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.item7);

        assertEquals("http://m.geopoi.it/php/mobileOMI/index.php", lastUrl(activity));
    }

    @Test
    public void settingsPositionOpensLocationSettings() {
        MobileMapActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.item6);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Preference position = settings.findPreference("position");
        position.getOnPreferenceClickListener().onPreferenceClick(position);

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void aboutShowsLinksAndChiudiCloses() {
        MobileMapActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.item2);

        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(about).getMessage().toString().contains("sviluppato da Mapstudio"));
        assertTrue(((TextView) about.findViewById(android.R.id.message)).getMovementMethod() instanceof LinkMovementMethod);
        click(about, AlertDialog.BUTTON_POSITIVE);
        assertFalse(about.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitFinishes() {
        MobileMapActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.item1);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchEscapesQuotesAndBackslashes() {
        MobileMapActivity activity = start();

        // The Java literal is Sant'Agata \ Militello; the activity must backslash both the quote
        // and the backslash so the JavaScript string stays whole, giving Sant\'Agata \\ Militello.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Sant'Agata \\ Militello"));

        assertEquals("javascript:searchFunction('Sant\\'Agata \\\\ Militello')", lastUrl(activity));
    }

    @Test
    public void backGoesBackInHistoryElseLeaves() {
        MobileMapActivity activity = start();
        ShadowWebView webView = shadowOf(webView(activity));

        // The shadow's canGoBack picks the branch: here back must call goBack once and keep the
        // activity.
        webView.setCanGoBack(true);
        pressBack(activity);
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        webView.setCanGoBack(false);
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gpsOffPromptsAndSiOpensLocationSettings() {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS is disabled before start, so the prompt is shown while the activity starts.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MobileMapActivity activity = start();

        AlertDialog gps = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Il GPS è disabilitato! Vuoi attivarlo?", shadowOf(gps).getMessage());
        click(gps, AlertDialog.BUTTON_POSITIVE);

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
