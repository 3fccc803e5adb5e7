/*
 * Drives the address search screen. The user types a place name, GetAddressTask geocodes it off
 * the UI thread, and on a hit the activity builds a MockLocationData, hands it to
 * PickLocationActivity and finishes. onCreate first shows any Google Play services error passed in
 * the launch intent and sets up the banner. On the first run it also adds a home-screen shortcut,
 * shows the how-to dialog and clears the first-start flag. The interstitial fields are shared
 * between the ad listener, onResume/onPause and a Handler loop that retries showing the ad every
 * R.string.seconds seconds until the activity finishes or is destroyed.
 */
package com.ralvovo.locations.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import badabing.lib.ServerUtilities;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import fake.gps.location.maps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity {
	private InterstitialAd interstitialAd;
	private boolean interstitialLoaded;
	private boolean isPaused;
	private boolean isDestroyed;
	private AdView adView;
	private TextView btPickLocation;
	private ImageView btMoreApps;
	private ImageView btShareApp;
	private ImageView btSettings;
	private ImageView btCloseApp;
	private EditText etAddress;
	private ProgressBar progressBar;
	
	/**
	 * Defaults to true when the key has never been written, so a fresh install counts as a first
	 * start.
	 */
	public static boolean isAppFirstStart(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AppUtils.APP_FIRST_START, true);
	}
	
	public static void setAppFirstStart(Context context, boolean value){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(AppUtils.APP_FIRST_START, value);
		// commit() writes synchronously, so the flag is stored before onCreate goes on.
		editor.commit();
	}
	
	private void addShortcut(){
	    //Adding a shortcut to the app
	    //on Home screen
	    Intent shortcutIntent = new Intent(this, SplashActivity.class);
	     
	    // The shortcut relaunches SplashActivity with ACTION_MAIN rather than opening this
	    // activity directly.
	    shortcutIntent.setAction(Intent.ACTION_MAIN);
	     
	    Intent addIntent = new Intent();
	    addIntent
	            .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
	    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
	            Intent.ShortcutIconResource.fromContext(this,
	                    R.drawable.ic_launcher));
	     
	    // Launchers that listen for this broadcast action create the icon; the others ignore it.
	    addIntent
	            .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
	    sendBroadcast(addIntent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
	
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// Defaulting to SUCCESS means a launch intent with extras but no error key shows no
			// dialog.
			int errorCode = extras.getInt(AppUtils.EXTRA_GOOGLE_PLAY_SERVICES_ERROR_CODE, ConnectionResult.SUCCESS);
			// Check if the Google Play services is not available
			if(errorCode != ConnectionResult.SUCCESS){
				GooglePlayServicesUtil.showErrorDialogFragment(errorCode, MainActivity.this, 0);
			}	
		}
		
		// setupGMA must run after setContentView because it adds the banner to rlBanner from the
		// inflated layout.
		setupGMA();
		
		// Check if the app is running for the first time
		if(isAppFirstStart(this)){
			addShortcut();
			showDialog();
			// The flag is cleared only after the shortcut and the dialog have been issued, and
			// later launches skip both.
			setAppFirstStart(this, false);
		}
		etAddress = (EditText)findViewById(R.id.etAddress);
		// The DONE key runs the same lookup as the pick button; keep the two blocks in step when
		// changing either.
		etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	// Appending "" turns the Editable into a String; an empty field shows the
	            	// location_name_empty toast instead of starting a lookup.
	            	if(!(etAddress.getText()+"").equals("")){
						// Geocoder.isPresent exists only from API 9 (Gingerbread), so the version
						// test has to short-circuit first; without a geocoder backend the user
						// gets the services-unavailable toast.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent()){
							new GetAddressTask().execute(etAddress.getText() + "");
							// Hiding the button while the task runs stops repeat taps;
							// onPostExecute shows it again.
							btPickLocation.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(MainActivity.this, getString(R.string.google_services_not_available), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(MainActivity.this, getString(R.string.location_name_empty), Toast.LENGTH_LONG).show();
					}	
	                // DONE is reported as handled even when the lookup was refused, so the
	                // keyboard action is consumed; other actions go to the default handling.
	                handled = true;
	            }
	            return handled;
	        }
	    });
		// The editor listener above uses btPickLocation and progressBar, which are assigned only
		// here and below; this works because no callback can fire before onCreate returns.
		btPickLocation = (TextView)findViewById(R.id.tvPickLocation);
		btPickLocation.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View view) {
				if(!(etAddress.getText()+"").equals("")){
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent()){
						new GetAddressTask().execute(etAddress.getText() + "");
						btPickLocation.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(MainActivity.this, getString(R.string.google_services_not_available), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(MainActivity.this, getString(R.string.location_name_empty), Toast.LENGTH_LONG).show();
				}			
			}	
		});
		btMoreApps = (ImageView)findViewById(R.id.btMoreApps);
		btMoreApps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(MainActivity.this, MoreAppsActivity.class);
				MainActivity.this.startActivity(i);
			}
		});
		
		btShareApp = (ImageView)findViewById(R.id.btShareApp);
		btShareApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The shared text is the store link that getMarketLink builds from this app's
				// package name.
				String message = getMarketLink();
	            String extraSubject = getString(R.string.share_app);

	            Intent shareIntent = new Intent("android.intent.action.SEND");
	            shareIntent.setType("text/plain");
	            shareIntent.putExtra("android.intent.extra.TEXT", message);
	            shareIntent.putExtra("android.intent.extra.SUBJECT", extraSubject);
	            MainActivity.this.startActivity(Intent.createChooser(shareIntent, MainActivity.this.getString(R.string.share_app)));
			}
		});
		
		btSettings = (ImageView)findViewById(R.id.btSettings);
		btSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
				MainActivity.this.startActivity(i);
			}
		});
		
		btCloseApp = (ImageView)findViewById(R.id.btCloseApp);
		btCloseApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The banner is destroyed before finish(), and onDestroy calls destroy on it
				// again.
				adView.destroy();
				
				finish();
			}
		});
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		// The interstitial starts unloaded; onAdLoaded sets interstitialLoaded, which
		// showInterstitial checks before showing.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_UNIT_ID));
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		interstitialLoaded = false;
		
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// A failed load leaves interstitialLoaded false, so each timer tick simply skips
				// showing.
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				interstitialLoaded = true;

			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// A shown interstitial can't be shown again, so a new one is loaded for the next tick.
				interstitialLoaded = false;
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}

		});
		interstitialAd.loadAd(adRequest);
		// isDestroyed is set in onDestroy, and the show loop checks it before it schedules the
		// next tick.
		isDestroyed = false;
	}
	
    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        isPaused = false;
        // Each onResume calls showInterstitial, which posts its own self-repeating runnable, so
        // every resume starts another delayed chain alongside any already running.
        showInterstitial();
    }
    
    /**
     * Tries to show the ad now, then reschedules itself after R.string.seconds seconds; a value of
     * "30" gives 30 × 1000 = 30000 ms. That string must parse as an integer, or parseInt throws.
     */
    private void showInterstitial(){
	    // Shows only if an ad has loaded, the activity is not finishing and it is in the
	    // foreground; isPaused is cleared in onResume and set in onPause.
	    if (interstitialLoaded && !MainActivity.this.isFinishing() && !isPaused) {
			interstitialAd.show();
		}

		// The Handler binds to the main looper because this runs on the UI thread; the chain stops
		// only when the activity is finishing or destroyed, not while it is paused.
		new Handler().postDelayed(new Runnable() {

			public void run() {

				if (!MainActivity.this.isFinishing() && !isDestroyed) {
					showInterstitial();
				}
			}

		}, Integer.parseInt(MainActivity.this.getString(R.string.seconds)) * AppUtils.MILLISECONDS_PER_SECOND);
    }
    @Override
    public void onPause() {
        adView.pause();
        // isPaused is set so that a pending tick won't show the ad while the activity is in the
        // background.
        isPaused = true;
        super.onPause();
    }
    /** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		adView.destroy();
		isDestroyed = true;
	    super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}
	
	public void showDialog() {
        DialogFragment newFragment = HowToUserDialogFragment.newInstance(
			R.string.how_to_use_dialog_title);
				// The how-to dialog is added under the fragment tag "dialog", the same tag the
				// WhatsApp dialog uses.
				newFragment.show(getSupportFragmentManager(), "dialog");
    }
	
	public void doPositiveClick() {

	}
	private void setupGMA(){
		ServerUtilities.registerWithGCM(getApplicationContext());
	    adView = new AdView(this);
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId(getString(R.string.AD_UNIT_ID));

	    // The banner starts GONE and becomes visible only in onAdLoaded, so a failed load leaves
	    // no empty space.
	    adView.setVisibility(View.GONE);
	    adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				MainActivity.this.adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// Only internal, invalid-request and network errors raise a toast; other codes,
				// such as no fill, pass silently.
				switch(errorCode){
					case AdRequest.ERROR_CODE_INTERNAL_ERROR:
						Toast.makeText(MainActivity.this, getString(R.string.adrequest_error_code_0), Toast.LENGTH_SHORT).show(); 
						break;
					case AdRequest.ERROR_CODE_INVALID_REQUEST:
						Toast.makeText(MainActivity.this, getString(R.string.adrequest_error_code_1), Toast.LENGTH_SHORT).show(); 
						break;
					case AdRequest.ERROR_CODE_NETWORK_ERROR:
						Toast.makeText(MainActivity.this, getString(R.string.adrequest_error_code_2), Toast.LENGTH_SHORT).show(); 
						break;
					default:
						break;
				}
			}
		});
	    // rlBanner must exist in activity_main, or addView is called on null.
	    RelativeLayout layout = (RelativeLayout)findViewById(R.id.rlBanner);
	    layout.addView(adView);
	    AdRequest adRequest = new AdRequest.Builder()
	      .build();
	    adView.loadAd(adRequest);
	}
	
	/**
	 * Geocodes a single place name in the background and opens PickLocationActivity on success. A
	 * lookup with no match only restores the button, and an I/O error also posts a failure toast
	 * through a HandlerThread looper.
	 */
	public class GetAddressTask extends  AsyncTask<String, Void, Address> {
		private UpdateHandler updateHandler;
        private HandlerThread workThread;
		@Override
		protected void onPostExecute(Address address) {
			// The button and spinner are restored before the null check, so they come back even
			// when nothing was found.
			btPickLocation.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			if(address != null){
				ArrayList<String> fullAddressArrayList = new ArrayList<String>();
				// Parts are added in the order street, feature, locality, sub-admin area, admin
				// area, skipping nulls and exact duplicates; a feature name equal to the street is
				// added only once.
				if(address.getThoroughfare() != null && !address.getThoroughfare().equals("")){
					fullAddressArrayList.add(address.getThoroughfare());
				}
				
				// Feature names that contain "Unnamed" are left out of the address.
				if(address.getFeatureName() != null && !address.getFeatureName().contains("Unnamed")){
					if(!fullAddressArrayList.contains(address.getFeatureName())){
						fullAddressArrayList.add(address.getFeatureName());
					}
				}

				if(address.getLocality() != null){
					if(!fullAddressArrayList.contains(address.getLocality())){
						fullAddressArrayList.add(address.getLocality());
					}
				}

				if(address.getSubAdminArea() != null){
					if(!fullAddressArrayList.contains(address.getSubAdminArea())){
						fullAddressArrayList.add(address.getSubAdminArea());
					}
				}
				
				if(address.getAdminArea() != null){
					if(!fullAddressArrayList.contains(address.getAdminArea())){
						fullAddressArrayList.add(address.getAdminArea());
					}
				}
				
				// Joins the parts with ", ". For example, the parts [Main St, Springfield, IL]
				// give "Main St, Springfield, IL", and with no parts the result stays empty.
				String fullAddress = "";
				for(int j = 0; j < fullAddressArrayList.size();j++){
					if(j != 0){
						fullAddress += ", "+fullAddressArrayList.get(j);
					} else {
						fullAddress = fullAddressArrayList.get(j);
					}
				}
				// Coordinates are rounded to five decimals: 40.7127753 × 100000 = 4071277.53,
				// Math.round gives 4071278, and dividing back gives 40.71278.
				MockLocationData mockLocationData = new MockLocationData(fullAddress,address.getCountryName(), Math.round(address.getLatitude() * 100000d) / 100000d, Math.round(address.getLongitude() * 100000d) / 100000d);
				Bundle extras = new Bundle();
				extras.putSerializable(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
				Intent i = new Intent(MainActivity.this, PickLocationActivity.class);
				i.putExtras(extras);
				MainActivity.this.startActivity(i);
				// Finishing after the handover means pressing back in PickLocationActivity does
				// not return to this screen.
				MainActivity.this.finish();
			}
		}
		@Override
		protected Address doInBackground(String... locationsName) {
		    /*
		     * Start a background-priority thread with its own Looper, used to
		     * report geocoding errors back to the user.
		     */
		    workThread = new HandlerThread("UpdateThread", Process.THREAD_PRIORITY_BACKGROUND);
		    // A new HandlerThread is created for each task, so the failure message has a looper to
		    // run on.
		    workThread.start();
		    // Create a Handler bound to the Looper of the HandlerThread.
		    updateHandler = new UpdateHandler(MainActivity.this, workThread.getLooper());
		    Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
			try {
				// Asks for at most one match; an empty list falls through to return null, and
				// onPostExecute then only restores the button.
				List<Address> addresses = geoCoder.getFromLocationName(locationsName[0], 1);
				// Only an I/O failure sends a toast through the thread's looper; otherwise it ends here.
				workThread.quit();
				if(addresses.size() > 0){
					return addresses.get(0);
				}
				
			} catch (IOException e) {
				// The failure message goes to the work thread, whose looper is still running
				// because quit() was not reached on this path.
				Message msg = updateHandler.obtainMessage();
				msg.what = AppUtils.CODE_FIND_ADDRESS_FAIL;
				updateHandler.sendMessage(msg);
			}
			return null;
		}
		/**
		 * Handles messages on the work thread's looper, not the main thread; Toast needs a Looper
		 * on the calling thread, and the HandlerThread supplies one.
		 */
		private class UpdateHandler extends Handler {
			private Activity context;
			
			public UpdateHandler(Activity context, Looper inputLooper){
				super(inputLooper);
				this.context = context;
			}
			/**
			* Handles messages from the address lookup
			*
			* @param msg - contains the result code of the address lookup
			*/
			@Override
			public void handleMessage(Message msg){
				// Only CODE_FIND_ADDRESS_FAIL produces a toast; every other code is ignored.
				switch(msg.what){
					case AppUtils.CODE_FIND_ADDRESS_FAIL:
						Toast.makeText(context, MainActivity.this.getString(R.string.find_address_error), Toast.LENGTH_LONG).show();
						break;
					default:
						break;
				}
			}
		}
	}
	
	public void showDownloadWhatsAppDialog(){
        DialogFragment newFragment = DownloadWhatsappDialogFragment
				.newInstance(
						R.string.download_whatsapp_title);
		// Shown under the same "dialog" tag as the how-to dialog.
		newFragment.show(getSupportFragmentManager(), "dialog");
	}
	
    public void doNegativeClick() {

    }
    
    public void doDownWhatsAppDialogPositiveClick(){
	    	String link = getWhatsappMarketLink();
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
			// A chooser is used so the user can pick which app opens the store page.
			startActivity(Intent.createChooser(intent,getString(R.string.download_whatsapp_title)));
    }
    
    private String getWhatsappMarketLink(){
    		return "https://play.google.com/store/apps/details?id=com.whatsapp";
    }
    
    public String getMarketLink(){
		// The link follows whatever package name the app is installed under, because it comes from
		// getPackageName() at run time.
		return "https://play.google.com/store/apps/details?id="+getPackageName();
	}
}
