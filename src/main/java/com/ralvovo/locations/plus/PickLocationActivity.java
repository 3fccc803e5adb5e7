/*
 * Lets the user pick a mock location on a map and drives a background location service from that
 * choice. onCreate takes one of three paths: it hands off to MainActivity when Play services are
 * unavailable, it finishes when another instance is flagged as running, or it builds the map, ads
 * and a local broadcast receiver. A map tap runs GetAddressTask, which reverse-geocodes the point
 * off the UI thread and then updates the labels, marker, camera and mockLocationData, and pushes
 * the data to SendMockLocationService2 when the stored state is running. The service state lives
 * in the default shared preferences: ServiceMessageReceiver writes it from service broadcasts, and
 * refreshServiceButtons reads it to choose between the start and pause controls.
 */
package com.ralvovo.locations.plus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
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
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fake.gps.location.maps.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Handles map taps; long presses are accepted but ignored.
 */
public class PickLocationActivity extends FragmentActivity implements
		GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {
	
	/**
	 * Assigned only on the full onCreate path, so it stays null in an instance that finished
	 * early.
	 */
	private GoogleMap map;
	private TextView tvCityProvince;
	private TextView tvCountry;
	private TextView tvLocation;
	/**
	 * Last tapped point, used for the marker and camera; latitude and longitude instead hold the
	 * geocoded address's rounded coordinates, which can differ from it.
	 */
	private LatLng mockLocation;
	private double latitude;
	private double longitude;
	private String cityProvince;
	private String country;
	private String location;
	private Marker mockLocationMarker;
    /**
     * One Intent is reused for every service command, so its extras build up across calls and only
     * the action is replaced each time.
     */
    private Intent mRequestIntent;
    private AdView adView;
    /**
     * Comes from the launching intent, or from the last successful geocode; it stays null only if
     * neither has supplied one.
     */
    private MockLocationData mockLocationData;
    private ServiceMessageReceiver mMessageReceiver;  
    private ImageView ivStartService;
    private TextView tvStartService;
    private ImageView ivPauseService;
    private TextView tvPauseService;
    /**
     * True only between onAdLoaded and onAdClosed, so showInterstitial never shows an ad that is
     * already used up.
     */
    private boolean interstitialLoaded;
    private boolean isPaused;
    /**
     * Set in onDestroy so that the self-rescheduling interstitial loop stops posting.
     */
    private boolean isDestroyed;
    private InterstitialAd interstitialAd;
    
    /**
     * Falls back to STATE_SERVICE_STOPED when the key was never written, so a fresh install shows
     * the start controls.
     */
    public static String getMockLocationServiceState(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getString(AppUtils.STATE_SERVICE, AppUtils.STATE_SERVICE_STOPED);
    }

    /**
     * commit() writes synchronously, so a read straight after this call sees the new state.
     */
    public static void setMockLocationServiceState(Context context, String state) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(AppUtils.STATE_SERVICE, state);
	    editor.commit();
    }    
    
    // Only this process sets it, so a flag that a killed process left in the preferences reads as
    // false.
    private static boolean pickLocationActivityRunning;

    /**
     * Both the in-process static and the stored preference must be true.
     */
    public static boolean isPickLocationActivityRunning(Context context) {
    	return pickLocationActivityRunning && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AppUtils.PICK_LOCATION_ACTIVITY_RUNNING, false);
    }

    public static void setPickLocationActivityRunning(Context context, boolean value) {
    	pickLocationActivityRunning = value;
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean(AppUtils.PICK_LOCATION_ACTIVITY_RUNNING, value);
	    editor.commit();
    }    
    
    /**
     * getLocationMode derives these from only the GPS and network providers.
     */
    public static final int LOCATION_MODE_OFF = 0;
    public static final int LOCATION_MODE_SENSORS_ONLY = 1;
    public static final int LOCATION_MODE_BATTERY_SAVING = 2;
    public static final int LOCATION_MODE_HIGH_ACCURACY = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Checked before any layout work; requestWindowFeature must come before setContentView,
	    // which runs only on the third branch.
	    int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);	    
	    if (errorCode!=ConnectionResult.SUCCESS){
	    	Intent i = new Intent(PickLocationActivity.this, MainActivity.class);
		     Bundle bundle = new Bundle();
			 bundle.putInt(AppUtils.EXTRA_GOOGLE_PLAY_SERVICES_ERROR_CODE, errorCode);
		     i.putExtras(bundle);		     
		     startActivity(i);		     
		     finish();
         }
	    else if (isPickLocationActivityRunning(this)) {
	    	finish();
	    }
	    else {
		    setContentView(R.layout.activity_pick_location);
		    // The flag goes up right after the layout is set, so later launches take the branch
		    // above.
		    setPickLocationActivityRunning(this, true);
			
			tvLocation = (TextView) findViewById(R.id.tvLocation);
			tvCityProvince = (TextView) findViewById(R.id.tvCityProvince);
			tvCountry = (TextView) findViewById(R.id.tvCountry);
			ivStartService = (ImageView) findViewById(R.id.ivStartService);
			tvStartService = (TextView) findViewById(R.id.tvStartService);
			ivPauseService = (ImageView) findViewById(R.id.ivPauseService);
			tvPauseService = (TextView) findViewById(R.id.tvPauseService);
			// Must run before the labels and mockLocation are filled, because it sets the fields
			// they read.
			getExtraValues();
			tvCityProvince.setText(cityProvince);
			tvCountry.setText(country);
			tvLocation.setText(location);
			mockLocation = new LatLng(latitude, longitude);
			// Creates adView, which onResume and onDestroy later use without a null check.
			setupGMA();		
			// Sets the initial buttons from the stored state before any service broadcast arrives.
			refreshServiceButtons();
		  
			// Registers BroadcastReceiver to receive messages.
		    mMessageReceiver = new ServiceMessageReceiver();
		    IntentFilter intentFilter = new IntentFilter(AppUtils.ACTION_SERVICE_MESSAGE);
		    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
			  
		    // Explicit target for all service commands; each command sets its own action on this
		    // intent.
		    mRequestIntent = new Intent(this, SendMockLocationService2.class);
			map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
			map.setTrafficEnabled(true);
			map.setMyLocationEnabled(true);
			map.setOnMapClickListener(this);
			map.setOnMapLongClickListener(this);
			 
			// Center the map on the location and mark it
			CameraPosition cameraPosition = new CameraPosition.Builder().target(mockLocation).zoom(15).build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));		 		 
			// With no location extra, this marker starts at 0,0.
			mockLocationMarker = map.addMarker(new MarkerOptions().position(mockLocation).title(getString(R.string.fake_location)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_service)));
			
	        ivStartService.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	            	startService();
	            }
	        });
	            
	        tvStartService.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	            	startService();
	            }
	        });

	        ivPauseService.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	            	pauseService();
	            }
	        });
        
	        tvPauseService.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	            	pauseService();
	            }
	        });			
			
			// Create the interstitial
	        interstitialAd = new InterstitialAd(this);
	        interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_UNIT_ID));
			AdRequest adRequest = new AdRequest.Builder().build();
			// Cleared before the first load so that showInterstitial waits for onAdLoaded.
			interstitialLoaded = false;
	        interstitialAd.setAdListener(new AdListener() {
	        	@Override
	            public void onAdFailedToLoad(int errorCode) {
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
	        isDestroyed = false;
	    }	    
	}  

	/**
	 * Shows the interstitial only if it is loaded and the screen is active, then reposts itself
	 * for as long as the activity is neither finishing nor destroyed. Each onResume starts another
	 * chain, because onPause only sets isPaused and does not remove posted runnables.
	 */
	private void showInterstitial() {
        if (interstitialLoaded && !isFinishing() && !isPaused) {
        	interstitialAd.show();
        }		
		// The Handler binds to the calling thread's looper, which is the main thread here.
		new Handler().postDelayed(new Runnable() {
	        public void run() {
	        	if (!isFinishing() && !isDestroyed) {
	        		showInterstitial();
	        	}
	        }
	    }, AppUtils.MILLISECONDS_PER_SECOND * Integer.parseInt(getString(R.string.seconds)));			
	}
	
	@Override
	protected void onResume() {	
	    super.onResume();
	    // onResume is reached only after the full onCreate path, so adView exists by then.
	    adView.resume();
	    isPaused = false;
	    showInterstitial();
	    // Re-reads the stored state, since broadcasts may have changed it while this screen was in
	    // the background.
	    refreshServiceButtons();
	}	  

	@Override
	protected void onPause() {
	    super.onPause();
	    // Lets pending showInterstitial calls skip the ad while the screen is in the background.
	    isPaused = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Returns true without adding any items.
	    return true;
	}	
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		// In an instance that finished early, adView is null, so the first call throws and the
		// catch skips the rest, leaving the live instance's flag and receiver alone.
		try {
			adView.destroy();
			isDestroyed = true;
			// Clears the flag so that the next launch builds the screen again.
			setPickLocationActivityRunning(this, false);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		}
		catch(Exception e) {}
	}	
	
	@Override
	public void onMapLongClick(LatLng arg0) {	
	}

	@Override
	public void onMapClick(LatLng location) {
		// mockLocation changes right away, but the labels, marker and service follow only after
		// geocoding succeeds.
		mockLocation = location;
		refreshAddress();
	}
	
	private void refreshAddress() {
		if (mockLocation!=null) {
			// Geocoder.isPresent exists only from API level 9, so older devices get the toast
			// without calling it.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
				if (Geocoder.isPresent()) {
					new GetAddressTask().execute(mockLocation);
				}
				else {
				    Toast.makeText(this, getString(R.string.google_services_not_available), Toast.LENGTH_LONG).show(); 					
				}
			}
			else {
			    Toast.makeText(this, getString(R.string.google_services_not_available), Toast.LENGTH_LONG).show(); 				
			}
		}
	}
	
	private void setupGMA() {
		// Registers with GCM through the helper on every full onCreate.
		ServerUtilities.registerWithGCM(getApplicationContext());
	    
		adView = new AdView(this);
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId(getString(R.string.AD_UNIT_ID));
	    // Kept hidden until an ad loads, so the banner area takes no space while it is empty.
	    adView.setVisibility(View.GONE);
	    
	    adView.setAdListener(new AdListener() {	    
			@Override
	        public void onAdLoaded() {
	    		adView.setVisibility(View.VISIBLE);
	            super.onAdLoaded();
	        }
			
			@Override
	        public void onAdFailedToLoad(int errorCode) {
	            super.onAdFailedToLoad(errorCode);
	            // Only these three error codes show a toast; any other code fails silently.
	            switch(errorCode) {
	            	case AdRequest.ERROR_CODE_INTERNAL_ERROR:
	            		Toast.makeText(PickLocationActivity.this, getString(R.string.adrequest_error_code_0), Toast.LENGTH_SHORT).show();
	            		break;
	            	case AdRequest.ERROR_CODE_INVALID_REQUEST:
	            		Toast.makeText(PickLocationActivity.this, getString(R.string.adrequest_error_code_1), Toast.LENGTH_SHORT).show();
	            		break;
	            	case AdRequest.ERROR_CODE_NETWORK_ERROR:
	            		Toast.makeText(PickLocationActivity.this, getString(R.string.adrequest_error_code_2), Toast.LENGTH_SHORT).show();
	            		break;
	            }
	        }
	    });

	    // Needs the content view to be set already; onCreate calls this right after
	    // setContentView.
	    RelativeLayout layout = (RelativeLayout) findViewById(R.id.rlBanner);
	    layout.addView(adView);	
	    
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}	
	
	/**
	 * Reverse-geocodes one LatLng off the UI thread and applies the result on the UI thread.
	 */
	private class GetAddressTask extends AsyncTask<LatLng, Void, Address> {
		
		private UpdateHandler updateHandler;
		private HandlerThread workThread;		

		@Override
		protected Address doInBackground(LatLng... params) {
			// A new HandlerThread is created for each task, only to post the failure toast from a
			// thread that has a looper.
			workThread = new HandlerThread("UpdateThread", Process.THREAD_PRIORITY_BACKGROUND);
			workThread.start();
			updateHandler = new UpdateHandler(PickLocationActivity.this, workThread.getLooper());
			
			// Get a geocoding service instance, set for localized addresses.
			try {
				Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
				
				// Runs on a background thread because this call may access network resources.
				List<Address> addresses = geoCoder.getFromLocation(params[0].latitude, params[0].longitude, 1);
				// Only an I/O failure sends a toast through the thread's looper; otherwise it ends here.
				workThread.quit();
				
				// Return the first match
				if (addresses.size() > 0) {
					return addresses.get(0);
				}
			}
			catch (IOException e) {
				/*
				 * Add a message to the handler for this thread, telling it to display
				 * a toast
				 */
				Message msg = updateHandler.obtainMessage();
				msg.what = AppUtils.CODE_FIND_ADDRESS_FAIL;
				updateHandler.sendMessage(msg);
			}
			// Reached when nothing matched or an IOException occurred; onPostExecute then changes
			// nothing.
			return null;
		}

		@Override
		protected void onPostExecute(Address address) {
			// Runs on the UI thread, so the views and the map can be touched directly.
			if (address!=null) {
				ArrayList<String> list = new ArrayList<String>();
				// Builds a list from most to least specific, skipping nulls and repeats. The
				// thoroughfare must also be non-empty, and feature names that contain "Unnamed"
				// are left out. For example, thoroughfare "Main St", feature "Main St", locality
				// "Springfield" and admin area "Illinois" give "Main St, Springfield, Illinois".
				if ((address.getThoroughfare()!=null) && (!address.getThoroughfare().equals(""))) {
					list.add(address.getThoroughfare());
				}
				if ((address.getFeatureName()!=null) && (!address.getFeatureName().contains("Unnamed")) && (!list.contains(address.getFeatureName()))) {
					list.add(address.getFeatureName());
				}
				if ((address.getLocality()!=null) && (!list.contains(address.getLocality()))) {
					list.add(address.getLocality());
				}
				if ((address.getSubAdminArea()!=null) && (!list.contains(address.getSubAdminArea()))) {
					list.add(address.getSubAdminArea());
				}
				if ((address.getAdminArea()!=null) && (!list.contains(address.getAdminArea()))) {
					list.add(address.getAdminArea());
				}
				
				// Joins the parts with ", " and puts no separator before the first one.
				cityProvince = "";
				for (int i = 0; i < list.size(); i++) {
					if (i!=0) {
						cityProvince+=", ";
					}
					cityProvince+=list.get(i);
				}
				
				// Rounds to five decimals; for example, 12.3456789 times 100000 is 1234567.89,
				// which rounds to 1234568 and divides back to 12.34568.
				latitude = Math.round(address.getLatitude() * 100000d) / 100000d;
				longitude = Math.round(address.getLongitude() * 100000d) / 100000d;
				location = getString(R.string.location) + ": " + latitude + ", " + longitude;
				// May be null; setText then shows empty text.
				country = address.getCountryName();
					
				tvCityProvince.setText(cityProvince);
				tvCountry.setText(country);
				tvLocation.setText(location);
				
				// The null branch covers a marker that was never added; otherwise the existing
				// marker is moved.
				if (mockLocationMarker==null) {
					mockLocationMarker = map.addMarker(new MarkerOptions().position(mockLocation).title(getString(R.string.fake_location)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_service)));
				}
				else {
					mockLocationMarker.setPosition(mockLocation);
				}
				CameraPosition cameraPosition = new CameraPosition.Builder().target(mockLocation).zoom(15).build();
				map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));	
				
				// The new data replaces the old data, so later start and pause commands send this
				// location.
				mockLocationData = new MockLocationData(cityProvince, country, latitude, longitude);
				// Sends the data to the service only when the stored state is running.
				updateMockLocation();
			}
		}

	    /**
	     * Runs on the task's work thread, so the toast is shown from that thread's looper.
	     */
	    private class UpdateHandler extends Handler {
	    	private Activity context;
	    	
	    	public UpdateHandler(Activity context, Looper inputLooper) {
	    		super(inputLooper);
	    		this.context = context;
	    	}

	    	/**
	    	 * Receives messages from other threads
	    	 */
	    	@Override
	    	public void handleMessage(Message msg) {
	    		// Only CODE_FIND_ADDRESS_FAIL is handled; other codes are ignored.
	    		switch (msg.what) {
		    		case AppUtils.CODE_FIND_ADDRESS_FAIL:
		    			// The message tells the user it couldn't retrieve the address this time
		    			Toast.makeText(context,	getString(R.string.find_address_error), Toast.LENGTH_LONG).show();
	    		}
	    	}
	    }		
	}	

	public String getMarketLink() {
		// Builds the store page address from this app's own package name.
		return "https://play.google.com/store/apps/details?id=" + getPackageName();
	}
	
	private boolean isMockLocationSettingEnabled() {
		// Any stored value other than "0" counts as enabled.
		return !(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0"));
	}
	
	private int getLocationMode() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// The mode is inferred from two provider flags: both on gives HIGH_ACCURACY, GPS only
		// gives SENSORS_ONLY, network only gives BATTERY_SAVING, and neither gives OFF.
		boolean gpsMode = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkMode = manager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (gpsMode && networkMode) {
			return LOCATION_MODE_HIGH_ACCURACY;
		}
		if (gpsMode) {
			return LOCATION_MODE_SENSORS_ONLY;
		}
		if (networkMode) {
			return LOCATION_MODE_BATTERY_SAVING;
		}

		return LOCATION_MODE_OFF;
	}

    public void showMockLocationSettingDialog() {
	    // Create an instance of the dialog fragment and show it
	    DialogFragment dialog = MockLocationSettingDialogFragment.newInstance(R.string.mock_location_setting_title);
	    // All four dialogs use the same tag "dialog".
	    dialog.show(getSupportFragmentManager(), "dialog");
    }  

    public void showLocationServicesDialog() {
	    // Create an instance of the dialog fragment and show it
	    DialogFragment dialog = EnableLocationDialogFragment.newInstance(R.string.location_services);
	    dialog.show(getSupportFragmentManager(), "dialog");
    }      

	public void showLocationModeDialog() {
	    // Create an instance of the dialog fragment and show it
		DialogFragment dialog = DeviceOnlyDialogFragment.newInstance(R.string.location_mode);
	    dialog.show(getSupportFragmentManager(), "dialog");
	}    
	
	public void showDownloadWhatsAppDialog() {
	    // Create an instance of the dialog fragment and show it
		DialogFragment dialog = DownloadWhatsappDialogFragment.newInstance(R.string.download_whatsapp_title);
		dialog.show(getSupportFragmentManager(), "dialog");
	}	
    
    /**
     * Opens the system developer options screen, where the mock location setting is found.
     */
    public void openDevelopmentSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        startActivity(intent);
    }        
    
    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }        
    
    /**
     * Cancelling a dialog needs no action here.
     */
    public void doNegativeClick() {
    }	  
    
	public void doDownWhatsAppDialogPositiveClick() {
	    String url = getWhatsappMarketLink();
	    
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    // Wraps the view intent in a chooser so that the user picks which app opens the store
	    // link.
	    Intent chooserIntent = Intent.createChooser(i, getString(R.string.download_whatsapp_title));
	    startActivity(chooserIntent); 		
	}	
	
	private String getWhatsappMarketLink() {
		return "https://play.google.com/store/apps/details?id=com.whatsapp";
	}    
    
    private void getExtraValues() {
        // The location extra is optional; without it, placeholder strings and 0,0 are used.
        mockLocationData = (MockLocationData) getIntent().getSerializableExtra(AppUtils.EXTRA_LOCATION_DATA);
        if (mockLocationData!=null) {
        	cityProvince = mockLocationData.getCityProvince();
        	country = mockLocationData.getCountry();
        	latitude = mockLocationData.getLatitude();
        	longitude = mockLocationData.getLongitude();
        	// The label joins the location string with the raw coordinates, for example "Location:
        	// 40.0, -3.5" if that string reads "Location".
        	location = getString(R.string.location) + ": " + latitude + ", " + longitude;
        }
        else {
        	cityProvince = getString(R.string.city_province_text);
        	country = getString(R.string.country_text);
        	location = getString(R.string.location);
			latitude = 0;
			longitude = 0;        	
        }
    }
    
    /**
     * Maps each service code to a stored state and a toast, then always refreshes the buttons.
     */
    private class ServiceMessageReceiver extends BroadcastReceiver {
    	@Override
        public void onReceive(Context context, Intent intent) {
		     // A missing code reads as 0 and matches no case, so only the button refresh runs.
		     switch (intent.getIntExtra(AppUtils.KEY_EXTRA_CODE1,0)) {
		         case AppUtils.CODE_CONNECTED:
		         	// A connection marks the service as running but shows no toast.
		         	setMockLocationServiceState(PickLocationActivity.this, AppUtils.STATE_SERVICE_RUNNING);
		         	break;
		         case AppUtils.CODE_SERVICE_PAUSED:
		         	setMockLocationServiceState(PickLocationActivity.this, AppUtils.STATE_SERVICE_PAUSED);
		         	Toast.makeText(PickLocationActivity.this, R.string.service_paused, Toast.LENGTH_SHORT).show();
		         	break;
		         case AppUtils.CODE_SERVICE_STARTED:
		         	setMockLocationServiceState(PickLocationActivity.this, AppUtils.STATE_SERVICE_STARTED);
		         	Toast.makeText(PickLocationActivity.this, R.string.service_started, Toast.LENGTH_SHORT).show();
		         	break;
		         case AppUtils.CODE_SERVICE_FINISHED:
		         	setMockLocationServiceState(PickLocationActivity.this, AppUtils.STATE_SERVICE_STOPED);
		         	Toast.makeText(PickLocationActivity.this, R.string.service_finished, Toast.LENGTH_SHORT).show();
		         	break;
		         case AppUtils.CODE_CONNECTION_FAILED:
		         	setMockLocationServiceState(PickLocationActivity.this, AppUtils.STATE_SERVICE_STOPED);
                    int errorCode = intent.getIntExtra(AppUtils.KEY_EXTRA_CODE2, 0);
                    // Passes the Play services error code on to that library's error dialog, with
                    // request code 0.
                    GooglePlayServicesUtil.showErrorDialogFragment(errorCode, PickLocationActivity.this, 0);		     
		         	break;	
		         // Shows a toast without changing the stored state.
		         case AppUtils.CODE_SERVICE_RUNNING:
		         	Toast.makeText(PickLocationActivity.this, R.string.service_running, Toast.LENGTH_SHORT).show();
		         	break;	
		     }
		     refreshServiceButtons();
    	}
    } 	
    
    /**
     * Checks in order: the mock location setting, location services being on, then GPS-only mode.
     * Only GPS on with network off starts the service; for example, both providers on gives
     * HIGH_ACCURACY, which shows the mode dialog instead.
     */
    private void startService() {        
		if (!isMockLocationSettingEnabled()) {
			showMockLocationSettingDialog();
		}            
		else if (getLocationMode() == LOCATION_MODE_OFF) {
			showLocationServicesDialog();
		}
		else if (getLocationMode() != LOCATION_MODE_SENSORS_ONLY) {
			showLocationModeDialog();
		}
	    else {
            mRequestIntent.setAction(AppUtils.ACTION_START_SERVICE_CONTINUOUS);
            // Both start and pause send these same fixed values.
            mRequestIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
            mRequestIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
            // When there is no data, no location extra is added, and the service gets only the
            // action and the fixed values.
            if (mockLocationData!=null) {
            	mRequestIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
            }
            startService(mRequestIntent);   	
	    }
    }

    private void pauseService() {
    	// Unlike startService, this sends the pause command without checking any settings.
    	mRequestIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
        mRequestIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
        if (mockLocationData!=null) {
        	mRequestIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
        }    	
        mRequestIntent.setAction(AppUtils.ACTION_PAUSE_SERVICE);
        startService(mRequestIntent);  
    }
    
    private void updateMockLocation() {
    	// Only the running state gets updates; a started or paused service keeps its earlier
    	// location until the next start command carries the new data.
    	if (getMockLocationServiceState(this).equals(AppUtils.STATE_SERVICE_RUNNING)) {
    		mRequestIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
    		mRequestIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
    		mRequestIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
    		mRequestIntent.setAction(AppUtils.ACTION_UPDATE_MOCK_LOCATION);
    		startService(mRequestIntent);   		
    	}
    }
    
    private void refreshServiceButtons() {
		String serviceState = getMockLocationServiceState(this);
    	
		// Paused or stopped shows the start controls; any other state, such as running or started,
		// shows the pause controls.
		if (serviceState.equals(AppUtils.STATE_SERVICE_PAUSED) || serviceState.equals(AppUtils.STATE_SERVICE_STOPED)) {
			ivStartService.setVisibility(View.VISIBLE);
			tvStartService.setVisibility(View.VISIBLE);
			ivPauseService.setVisibility(View.GONE);
			tvPauseService.setVisibility(View.GONE);
		}
		else {
			ivStartService.setVisibility(View.GONE);
			tvStartService.setVisibility(View.GONE);
			ivPauseService.setVisibility(View.VISIBLE);
			tvPauseService.setVisibility(View.VISIBLE);
		}	
    }  	
}
