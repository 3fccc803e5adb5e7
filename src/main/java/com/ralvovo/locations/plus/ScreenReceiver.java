/*
 * Pauses the mock-location service when the screen turns off and restarts it when the screen turns
 * on, but only if the service was running at screen-off. On screen-off it reads the saved service
 * state from default shared preferences and keeps it in lastServiceState. On screen-on it checks
 * that kept value. Both branches send the service an intent with pause value 2, send interval 1
 * and the current location data.
 */
package com.ralvovo.locations.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ScreenReceiver extends BroadcastReceiver
{
    /**
     * Rebuilt on every broadcast, so extras never carry over from an earlier one.
     */
    private Intent mRequestIntent;

    private MockLocationData mockLocation;
    /**
     * Assigned only on screen-off, then read by the next screen-on.
     */
    private String lastServiceState;

    public ScreenReceiver(MockLocationData data)
    {
        super();
        mockLocation = data;
    }

    /**
     * Leaves mockLocation null until setMockLocation is called.
     */
    public ScreenReceiver()
    {}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        mRequestIntent = new Intent(context, SendMockLocationService2.class);

        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
        {
            if (lastServiceState.equals(AppUtils.STATE_SERVICE_RUNNING))
            startService(context);
        }
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        {
            lastServiceState = getMockLocationServiceState(context);
            if (lastServiceState.equals(AppUtils.STATE_SERVICE_RUNNING))
            pauseService(context);
        }
    }

    /**
     * The service calls this on every start command it handles, so later intents carry its newest
     * data.
     */
    public void setMockLocation(MockLocationData data)
    {
        mockLocation = data;
    }

    private String getMockLocationServiceState(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to STATE_SERVICE_STOPED when no state was saved, so screen-off then pauses
        // nothing.
        return prefs.getString(AppUtils.STATE_SERVICE, AppUtils.STATE_SERVICE_STOPED);
    }

    private void startService(Context context)
    {
        mRequestIntent.setAction(AppUtils.ACTION_START_SERVICE_CONTINUOUS);
        mRequestIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
        mRequestIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
        mRequestIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocation);
        context.startService(mRequestIntent);
    }

    private void pauseService(Context context)
    {
        mRequestIntent.setAction(AppUtils.ACTION_PAUSE_SERVICE);
        mRequestIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
        mRequestIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
        mRequestIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocation);
        context.startService(mRequestIntent);
    }
}
