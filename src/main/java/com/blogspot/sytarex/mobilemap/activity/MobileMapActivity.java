/*
 * Hosts a web map page in a WebView inside a Cordova DroidGap activity and drives that page from
 * native menus and dialogs. onCreate checks network connectivity and reads the stored disclaimer
 * preference into the static flags in Constants. Only when the device is connected does
 * loadWebView configure the WebView, load the map page and start GetLayers. GetLayers fetches base
 * layers and overlays as JSON in the background and fills the id-to-name maps. The layer dialogs
 * and the locate, search and prices actions reach the page by loading javascript: URLs, so they
 * depend on loadWebView having run. The CONNECTIVITY, DISCLAIMER, EXIT_CODE and SERVER_DOWN flags
 * in Constants are shared between the callbacks and decide which dialogs appear.
 */
package com.blogspot.sytarex.mobilemap.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.blogspot.sytarex.mobilemap.R;
import com.blogspot.sytarex.mobilemap.database.DbAdapter;
import com.blogspot.sytarex.mobilemap.utils.Constants;
import com.blogspot.sytarex.mobilemap.utils.JSONParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import org.apache.cordova.DroidGap;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "ShowToast" })
public class MobileMapActivity extends DroidGap {

	// Static flag written by GetLayers: true once any entry from either response is stored, false
	// when a response's success field isn't 1; the overlay fetch runs second and overwrites the
	// base-layer result.
	private static boolean SUCCESS ;
	private WebView webView1;
	private ImageButton imageButton1; 
	private ProgressDialog pDialog;
	private JSONParser jsonParser;
	// The raw base-layer array from the server; its length bounds the deactivation loop in
	// selectBaseLayers.
	private JSONArray baseLayers;
	private JSONArray overlays;
	// Layer id to display name; LinkedHashMap keeps response order, so dialog position i is the
	// i-th stored entry.
	private LinkedHashMap<Integer,String> baseLayersMap;
	private boolean[] baseLayersSelection;
	private LinkedHashMap<Integer,String> overlaysMap;
	// Checked state per overlay dialog position; the dialog edits this array in place, so it
	// reopens with the earlier ticks.
	private boolean[] overlaysSelection;
	// Position of the chosen base layer in the single-choice dialog; reset to 0 when the page
	// loads and on Back navigation.
	private int selected;
	private CheckBox rememberCheckBox;
	private DbAdapter dbHelper;
	// Last remember value read from the database; 0 means the disclaimer is shown after the page
	// loads.
	private int disclaimerRemember;

	/** Called when the activity is first created. */
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		// Created before anything else, so the layer dialogs find empty maps and show their
		// no-layer message until GetLayers fills them.
		baseLayersMap = new LinkedHashMap<Integer,String>();
		overlaysMap = new LinkedHashMap<Integer,String>();

		//keep the status bar of Android visible and show the progress bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN , WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
		// Window features must be requested before setContentView, which runs later in
		// showConnectivityView or loadWebView; Android throws otherwise.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

		// Lock the screen to the current orientation
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ 
			// With the orientation locked, rotating the device doesn't recreate the activity and
			// rerun onCreate, the page load and the layer fetch.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){ 
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		} else { 
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR); 
		}


		//Check for network connectivity
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		// CONNECTIVITY is 0 when connected and 1 when not; it is reset first because the static
		// field can keep a value from an earlier instance in the same process.
		Constants.CONNECTIVITY = 0;
		if (activeNetInfo == null || !activeNetInfo.isConnected()) {
			Constants.CONNECTIVITY = 1;

			// NO CONNECTION
			showConnectivityView();

		}

		//Read Status Database
		dbHelper = new DbAdapter(this);
		dbHelper.open();
		// The loop keeps the last row's value; with no rows, disclaimerRemember keeps its default
		// 0 and the disclaimer is shown.
		Cursor c = dbHelper.fetchDisclaimerRemember();
		while (c.moveToNext()) {
			disclaimerRemember = c.getInt(c.getColumnIndex("remember"));
		}
		c.close();

		// DISCLAIMER 0 means the disclaimer is still due; onProgressChanged shows it once and then
		// sets it to 1.
		if(disclaimerRemember == 0){
			Constants.DISCLAIMER = 0;
		} else{
			Constants.DISCLAIMER = 1;
		}

		//Load the web view only when a connection is available
		if (Constants.CONNECTIVITY == 0) {

			// Without a connection only the connectivity layout is shown and webView1 stays null,
			// which onKeyDown, onResume and onPause check for.
			loadWebView();

		}
	} 

	private void showConnectivityView() {
		// load content
		setContentView(R.layout.connectivity);	
	}

	private void loadWebView() {

		LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (!service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// This only prompts; the location itself is requested later by the page when locate
			// calls locateFunction.
			createGpsDisabledAlert(new Bundle());
		}

		// Held in a final local so the anonymous clients below can build dialogs on this activity.
		final Activity activity = this;

		this.setContentView(R.layout.main);
		
		// Get the reference of WebView
		webView1 = (WebView) findViewById(R.id.webView1);
		this.registerForContextMenu(webView1);

		// A scale of 1 makes WebView start fully zoomed out, which, with overview mode and a wide
		// viewport, fits the page width to the screen.
		webView1.setInitialScale(1);

		// Configure the web view settings
		final WebSettings webSettings = webView1.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(false);

		// Cached resources are used even when stale, and the network is used only when nothing is
		// cached, favouring fast loads over fresh content.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webView1.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView1.setScrollbarFadingEnabled(false);
		webView1.setVerticalScrollBarEnabled(false);
		webView1.setHorizontalScrollBarEnabled(false);

		// Custom web view client showing an error dialog when the server is unreachable
		final WebViewClient webViewClient = new WebViewClient() { 

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Errors are handled only when the device was connected at startup; setting
				// DISCLAIMER to 1 keeps onProgressChanged from showing the disclaimer over the
				// blank page.
				if (Constants.CONNECTIVITY == 0){	
					Constants.DISCLAIMER = 1;
					// The failed page is replaced by a local blank one so no browser error page
					// stays visible behind the dialog.
					view.loadUrl("file:///android_asset/www/blank.html");
					Log.i("Server non raggiungibile", "Codice errore:"+errorCode);
					super.onReceivedError(view, errorCode, description, failingUrl);

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(getString(R.string.about_title));
					builder.setMessage("Il server è momentaneamente non raggiungibile. Riprova più tardi. Se il problema persiste contatta gli sviluppatori.");
					builder.setCancelable(true);
					final AlertDialog alert = builder.create();
					alert.setButton("Chiudi", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							// EXIT_CODE 1 also blocks the disclaimer in onProgressChanged if
							// progress callbacks arrive while the activity is finishing.
							Constants.EXIT_CODE = 1;
							finish();
						}
					});
					alert.show();
				}
			} };
		// The view stays transparent until the first full load, when onProgressChanged gives it
		// the white background.
		webView1.setBackgroundColor(Color.TRANSPARENT);

		// The client is set before loadUrl, so errors from this first load already reach
		// onReceivedError.
		webView1.setWebViewClient(webViewClient);
		webView1.loadUrl("http://www.mapstudio.example/mobilemap-sicilia-nojq/mobilemap-sicilia.html");

		// Set a custom web chrome client 
		webView1.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				// The disclaimer appears at most once, on the first load that reaches 100, and
				// only if no exit was requested, it isn't remembered and SERVER_DOWN is 0.
				if(progress==100 && Constants.EXIT_CODE == 0 && Constants.DISCLAIMER == 0 && Constants.SERVER_DOWN == 0){	

					webView1.setBackgroundResource(R.drawable.white_background);

					//Show Disclaimer
					showDisclaimer(activity);

					Constants.DISCLAIMER = 1;
				}		
			}

			//Grant the geolocation permission to the page without retaining it
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) { 
				// Every request from the page is granted with no prompt to the user, and because
				// nothing is retained, the callback runs again for the next request.
				callback.invoke(origin, true, false); 
			}

		});

		// The parser and the selection are set before the fetch starts; GetLayers uses jsonParser
		// from its worker thread.
		jsonParser = new JSONParser();
		selected = 0;

		// Called with no arguments, since doInBackground ignores them.
		new GetLayers().execute();

	} 

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Check if the key event was the Back button and if there's history 
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView1 != null && webView1.canGoBack()) { 
			webView1.goBack(); 
			// Going back returns the page to an earlier state, so the base-layer dialog goes back
			// to marking its first entry.
			selected = 0;
			return true; 
		} 
		// If it wasn't the Back key or there's no web page history, bubble up to the default 
		// system behavior (probably exit the activity) 
		return super.onKeyDown(keyCode, event); 
	} 

	@Override
	public void onResume() {
		super.onResume();
		// Zero animations remove the transition shown when returning to this activity, for example
		// from the settings screen.
		overridePendingTransition(0, 0);  

		if (webView1 != null) { 
			// resumeTimers and pauseTimers act on JavaScript timers for every WebView in the
			// process; the pair stops the page's timers while the activity is in the background.
			webView1.resumeTimers();
		} 
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView1 != null) { 
			webView1.pauseTimers();
		} 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menubar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.item8:
			selectOverlays();
			break;
		case R.id.item3:
			selectBaseLayers();
			break;
		case R.id.item4:
			locate();
			break;
		// Prices loads another page in the same WebView, and Back returns to the map through
		// onKeyDown.
		case R.id.item7:
			prices();
			break;
		case R.id.item6:
			startSettingsActivity();
			break;
		case R.id.item2:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.about_title));
			builder.setMessage(Html.fromHtml("<b>MobileMap Sicilia</b> è sviluppato da Mapstudio. Visita il <a href=\"http://www.mapstudio.example\">sito web</a> di Mapstudio oppure contattaci all'indirizzo " +
					"<a href='mailto:info@mapstudio.example?subject=Email from MobileMap Sicilia&cc=dev1@mapstudio.example,dev2@mapstudio.example'>info@mapstudio.example</a>."));
			builder.setCancelable(true);
			final AlertDialog alert = builder.create();
			alert.setButton("Chiudi", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{


				}
			});
			alert.show();
			((TextView)alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
			break;
		case R.id.item1:
			// EXIT_CODE is set before finish so a late progress callback doesn't open the
			// disclaimer.
			Constants.EXIT_CODE = 1;
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void prices() {
		if (Constants.CONNECTIVITY == 0) {
			webView1.loadUrl("http://m.geopoi.it/php/mobileOMI/index.php");
		}
	}

	private void selectBaseLayers() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Carte di base");
		// The array is sized to the map, so after the loop count equals the size and count 0 means
		// the map is still empty.
		int size = baseLayersMap.size();
		final CharSequence[] layers = new CharSequence[size];
		int count = 0;
        
		Iterator<Entry<Integer, String>> options = baseLayersMap.entrySet().iterator();
        while (options.hasNext()) {
            Entry<Integer, String> entry = options.next();
            String nome = entry.getValue();
            layers[count] = nome;
            count++;
        }

        if (count != 0) {
        	// Dialog position, not the server id key, is sent to the page; e.g. with 3 layers,
        	// choosing 1 calls activateBaseLayer(1), then deactivateBaseLayer(0) and
        	// deactivateBaseLayer(2).
        	alert.setSingleChoiceItems(layers, selected, new DialogInterface.OnClickListener() {

        		public void onClick(DialogInterface dialog, int which) {
        			Log.d("Debug", "Selection : " + which);
        			selected = which;
        			activateBaseLayer(selected);
        			for (int i = 0; i < baseLayers.length(); i++) {
        				if (selected != i){
        					deactivateBaseLayer(i);
        				}        				
        			}
        		}							
        	}); 
        }else{
        	alert.setMessage("Nessun layer selezionabile");
        }
		alert.show();    
	}

	private void selectOverlays() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Livelli");
		int size = overlaysMap.size();
		final CharSequence[] layers = new CharSequence[size];
		int count = 0;
        
		Iterator<Entry<Integer, String>> options = overlaysMap.entrySet().iterator();
        while (options.hasNext()) {
            Entry<Integer, String> entry = options.next();
            String nome = entry.getValue();
            layers[count] = nome;
            count++;
        }

        if (count != 0) {
        	// Each tick or untick calls the page at once rather than when the dialog closes, and
        	// overlaysSelection mirrors the new state.
        	alert.setMultiChoiceItems(layers, overlaysSelection, new DialogInterface.OnMultiChoiceClickListener() {

        		public void onClick(DialogInterface dialog, int item, final boolean isChecked) {

        			if (isChecked) {
        				overlaysSelection[item] = true;
        				activateOverlay(item);
        			} else {
        				overlaysSelection[item] = false;
        				deactivateOverlay(item);
        			}
        		}
        	});
        }else{
        	alert.setMessage("Nessun layer selezionabile");
        }
		alert.show();    
	}

	private void startSettingsActivity() {
		Intent settingsActivity = new Intent(this, SettingsActivity.class);
		startActivity(settingsActivity);

	}

	private void locate() {
		if (Constants.CONNECTIVITY == 0) {
			// locateFunction is a JavaScript function defined by the loaded map page.
			webView1.loadUrl("javascript:locateFunction()");
		}
	}

	// Background loader: onPreExecute shows a progress dialog on the UI thread, doInBackground
	// fetches base layers and then overlays on a worker thread, and onPostExecute dismisses the
	// dialog.
	@SuppressLint("UseValueOf")
	class GetLayers extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread
		 * Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MobileMapActivity.this);
			pDialog.setMessage("Caricamento in corso. Attendere...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Getting base layers and overlays from url
		 * */
		protected String doInBackground(String... args) {
			getBaseLayers();
			getOverlays();

			// No result is produced; onPostExecute only dismisses the dialog.
			return null;
		}

		private void getBaseLayers() {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			try {
				int success;
				// getting JSON string from URL
				JSONObject json = jsonParser.makeHttpRequest("http://www.mapstudio.example/mobilemap-sicilia-nojq/get_baselayers.php", "GET", params);
				// Checking for success tag in response
				success = json.getInt("success");

				// Only success 1 fills the map; any other value leaves it empty, so the dialog
				// shows its no-layer message.
				if (success == 1) {
					// Creo un array di layer
					baseLayers = json.getJSONArray("baselayers");

					// looping through all base layers
					for (int i = 0; i < baseLayers.length(); i++) {
						JSONObject c = baseLayers.getJSONObject(i);

						// Storing baseLayers in variables
						String id = c.getString("id");
						String nome = c.getString("nome");

						// A repeated id overwrites the earlier name but keeps its first position,
						// so the map can hold fewer entries than the array.
						baseLayersMap.put(new Integer(id),nome);
						SUCCESS = true;
					}

					// A new boolean array already holds false in Java; the loop makes the
					// all-unselected start explicit.
					baseLayersSelection = new boolean[baseLayersMap.size()];
					for (int  k = 0; k < baseLayersSelection.length; ++k) {
						baseLayersSelection[k] = false;
					}
				} else {
					SUCCESS = false;
				}
			} catch (JSONException jsone){
				System.err.println(jsone.toString());
				showProblemAndFinish();
			} catch (NullPointerException npe){
				System.err.println(npe.toString());
				showProblemAndFinish();
			}
		}

		private void getOverlays() {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			try {
				int success;
				// getting JSON string from URL
				JSONObject json = jsonParser.makeHttpRequest("http://www.mapstudio.example/mobilemap-sicilia-nojq/get_overlays.php", "GET", params);
				// Checking for success tag in response
				success = json.getInt("success");

				if (success == 1) {
					// Creo un array di layer
					overlays = json.getJSONArray("overlays");

					// looping through all overlays
					for (int i = 0; i < overlays.length(); i++) {
						JSONObject c = overlays.getJSONObject(i);

						// Storing overlays in variables
						String id = c.getString("id");
						String nome = c.getString("nome");

						overlaysMap.put(new Integer(id),nome);
						SUCCESS = true;
					}

					overlaysSelection = new boolean[overlaysMap.size()];
					for (int  k = 0; k < overlaysSelection.length; ++k) {
						overlaysSelection[k] = false;
					}
				} else {
					SUCCESS = false;
				}
			} catch (JSONException jsone){
				System.err.println(jsone.toString());
				showProblemAndFinish();
			} catch (NullPointerException npe){
				System.err.println(npe.toString());
				showProblemAndFinish();
			}
		}

		private void showProblemAndFinish() {
			// Toast and finish belong on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "È occorso un problema. Riprova più tardi. Se il problema persiste contatta gli sviluppatori", Toast.LENGTH_LONG).show();
					// Finishing the activity closes the whole map screen after the long toast.
					finish();
				}
			});
		}

		/**
		 * After completing background task
		 * Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// Runs on the UI thread after both fetches have returned, whether they succeeded or
			// not.
			pDialog.dismiss();
		}
	}

	private void activateBaseLayer(int id) {
		// The id is an int, so it can be concatenated into the script without quoting or escaping.
		webView1.loadUrl("javascript:activateBaseLayer("+id+")");
	}

	private void deactivateBaseLayer(int id) {
		webView1.loadUrl("javascript:deactivateBaseLayer("+id+")");
	}

	private void activateOverlay(int id) {
		webView1.loadUrl("javascript:activateOverlay("+id+")");

	}

	private void deactivateOverlay(int id) {
		webView1.loadUrl("javascript:deactivateOverlay("+id+")");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// dbHelper is opened in onCreate on every path, so there is always an open adapter to
		// close here.
		dbHelper.close();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (Constants.CONNECTIVITY == 0) {
			// The WebView exists only when the device was connected in onCreate, so state is saved
			// only then.
			webView1.saveState(savedInstanceState);
		}
	}

	private void showDisclaimer(Activity activity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The layout holds only the remember checkbox; the disclaimer text goes in the builder's
		// message.
		LinearLayout dialoglayout =  new LinearLayout(this);
		dialoglayout.setOrientation(LinearLayout.VERTICAL);
		builder.setTitle(getString(R.string.disclaimer_title));
		builder.setMessage((Html.fromHtml("<b>MobileMap Sicilia</b> è un servizio di consultazione di cartografie WMS fornite dal nodo SITR della Regione Siciliana. " +
				"Si rimanda al seguente <a href=\"http://www.sitr.regione.sicilia.it/geoportale/it/Home/ServiceCatalog#\">link</a> per i metadati e le condizioni di consultazione.")));
		// The dialog can't be dismissed with Back, so the user has to accept or refuse.
		builder.setCancelable(false);

		//Create the checkbox
		rememberCheckBox = new CheckBox(this);
		rememberCheckBox.setText("Ricorda la preferenza");
		rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			// The preference is written on every toggle, so a tick is stored even before Accept is
			// pressed.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					dbHelper.updateDisclaimerRemember(1);
				}else {
					dbHelper.updateDisclaimerRemember(0);
				}
			}
		});

		//Add the checkbox to the layout
		dialoglayout.addView(rememberCheckBox);

		// Wrap the layout in a scroll view
		ScrollView scroll = new ScrollView(this);
		scroll.addView(dialoglayout);
		builder.setView(scroll);

		// finish the dialog box and have means to check for the response
		builder.setPositiveButton("Accetto",
				new DialogInterface.OnClickListener() {
			// Accepting only closes the dialog; DISCLAIMER was already set to 1 after
			// showDisclaimer returned.
			public void onClick(DialogInterface dialog, int whichButton) {
			};
		});

		builder.setNegativeButton("Rifiuto",
				new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int whichButton) {
				// Refusing clears any stored tick, so the disclaimer appears again on the next
				// launch, and then the app exits.
				dbHelper.updateDisclaimerRemember(0);
				Constants.EXIT_CODE = 1;
				finish();
			};
		}
				);
		final AlertDialog alert = builder.create();
		alert.show();
		((TextView)alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void createGpsDisabledAlert(final Bundle s){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Il GPS è disabilitato! Vuoi attivarlo?")
               .setCancelable(false)
               .setPositiveButton("Sì", new DialogInterface.OnClickListener() {
                   public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                       showGpsOptions(s);
                   }
               });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                   }
               });
        final AlertDialog alert = builder.create();
        alert.show();
	}

	private void showGpsOptions(Bundle s){

		// Page state is written into the bundle passed in from createGpsDisabledAlert before the
		// location settings screen opens.
		webView1.saveState(s);
		// begin setting services -> Gps
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes a later getIntent return this search intent rather than the launch
		// intent.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Handling intent data
	 */
	private void handleIntent(Intent intent) {
		// Only search intents are acted on; any other action is ignored.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);

			doMySearch(query);
		}
	}

	private void doMySearch(String query) {
		if (Constants.CONNECTIVITY == 0) {
			// Escape the query so it stays inside the JavaScript string literal
			String escapedQuery = query == null ? null : query.replace("\\", "\\\\").replace("'", "\\'");
			webView1.loadUrl("javascript:searchFunction('"+escapedQuery+"')");	
		}
	}

}
