/*
 * Pauses or restarts the mock-location service in response to battery broadcasts and switches
 * ScreenReceiver off or on to match. Each onReceive builds a fresh intent for
 * SendMockLocationService2. On ACTION_BATTERY_LOW it sends ACTION_PAUSE_SERVICE and disables
 * ScreenReceiver; on any other action it sends ACTION_START_SERVICE_CONTINUOUS and enables
 * ScreenReceiver. Both requests carry the location given to the constructor or to setMockLocation,
 * so that must be set before a broadcast arrives or the extra holds null.
 */
package com.ralvovo.locations.plus;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BatteryLevelReceiver extends BroadcastReceiver{
			private Intent mRequestIntent;
			private MockLocationData mockLocation;
			
			/**
			 * Used when the system creates the receiver itself; mockLocation then stays null until
			 * setMockLocation is called.
			 */
			public BatteryLevelReceiver(){
				
			}
			
			public BatteryLevelReceiver(MockLocationData mockLocation){
				this.mockLocation = mockLocation;
			}
	  		@Override
	  		public void onReceive(Context context, Intent intent) {
	  			mRequestIntent = new Intent(context, SendMockLocationService2.class);
	  		    // getAction() is dereferenced directly, and any action other than battery low,
	  		    // such as ACTION_BATTERY_OKAY, takes the restart branch.
	  		    if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)){
	  		    	pauseService(context);
	  		    	disableScreenReceiver(context);
	  		    } else {
	  		    	startService(context);
	  		    	enableScreenReceiver(context);
	  		    }
	  		}
	  		public void setMockLocation(MockLocationData mockLocation){
	  			this.mockLocation = mockLocation;
	  		}
	  		private void startService(Context context){
				mRequestIntent.setAction(AppUtils.ACTION_START_SERVICE_CONTINUOUS);
				// Pause value 2 and send interval 1 are the same on the pause and the restart
				// path, so only the action tells the service what to do.
				mRequestIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
				mRequestIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
				mRequestIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, this.mockLocation);
				context.startService(mRequestIntent);
	  		}
	  		private void pauseService(Context context){
				mRequestIntent.setAction(AppUtils.ACTION_PAUSE_SERVICE);
				mRequestIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
				mRequestIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
				mRequestIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, this.mockLocation);
				context.startService(mRequestIntent);
	  		}
	  		private void disableScreenReceiver(Context context){
				ComponentName receiver = new ComponentName(context, ScreenReceiver.class);

				PackageManager pm = context.getPackageManager();

				// DONT_KILL_APP keeps the app's process running while the component state changes,
				// and the enabled state stays in place until it is set again.
				pm.setComponentEnabledSetting(receiver,
				        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				        PackageManager.DONT_KILL_APP);
	  		}
	  		private void enableScreenReceiver(Context context){
				ComponentName receiver = new ComponentName(context, ScreenReceiver.class);

				PackageManager pm = context.getPackageManager();

				pm.setComponentEnabledSetting(receiver,
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				        PackageManager.DONT_KILL_APP);
	  		}
}
