/*
 * Feeds a fixed mock location to the fused location provider on a background worker thread, driven
 * by intents. A start intent connects a new GoogleApiClient, and its onConnected posts a
 * MockLocationParams message to UpdateHandler. The handler waits pauseInterval seconds, then sets
 * mock mode and the location every sendInterval seconds until runServiceOnce is true, then turns
 * mock mode off and disconnects. Pause and stop end the loop through that flag, and update ends it
 * and reconnects with new data. Status codes leave through local broadcasts, and the screen and
 * battery receivers get the current location data on each handled command.
 */
package com.ralvovo.locations.plus;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationServices;

import fake.gps.location.maps.R;

public class SendMockLocationService2 extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Fixed at 5, shared by both notifications, so each startForeground call replaces the one
     * already shown.
     */
    private final int notificationID;

    /**
     * Bound to workThread, so everything posted to it runs in order on that one thread.
     */
    private UpdateHandler updateHandler;

    private HandlerThread workThread;
    private LocalBroadcastManager localBroadcastManager;

    private GoogleApiClient googleApiClient;
    private FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;

    private ScreenReceiver screenReceiver;
    private BatteryLevelReceiver batteryLevelReceiver;

    private Looper updateLooper;

    // Both flags are set on the main thread and read by the worker's loop.
    private volatile boolean runServiceOnce;
    /**
     * While true, a newly arriving message does not start a second loop and only broadcasts
     * CODE_SERVICE_RUNNING.
     */
    private volatile boolean serviceStarted;

    /**
     * Kept across commands and replaced only when an intent carries a location extra or nothing is
     * stored yet.
     */
    private MockLocationData mockLocationData;

    /**
     * Both intervals are in seconds; the worker converts them with the AppUtils factors.
     */
    private int pauseInterval;
    private int injectionInterval;

    /**
     * The action of the latest command; onConnected copies it into the params, so the action
     * current at connection time decides once versus continuous.
     */
    private String serviceRequest;

    /**
     * Snapshot handed to the worker as msg.obj, so later commands that overwrite the service
     * fields do not change a running loop.
     */
    private class MockLocationParams
    {
        public final String action;
        public final MockLocationData locationData;
        public final int pauseInterval;
        public final int sendInterval;

        public MockLocationParams(String action, MockLocationData data, int pause, int sendInterval)
        {
            this.action = action;
            this.locationData = data;
            this.pauseInterval = pause;
            this.sendInterval = sendInterval;
        }
    }

    public SendMockLocationService2()
    {
        this.notificationID = 5;
    }

    @Override
    public void onCreate()
    {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // A single background thread with its own looper runs the location loop away from the main
        // thread.
        workThread = new HandlerThread("UpdateThread", Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();

        updateLooper = workThread.getLooper();
        updateHandler = new UpdateHandler(updateLooper);

        // No command has arrived yet, so both receivers start with null data and get it later
        // through setMockLocation.
        screenReceiver = new ScreenReceiver(mockLocationData);
        batteryLevelReceiver = new BatteryLevelReceiver(mockLocationData);

        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_LOW));
        registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_OKAY));

        serviceStarted = false;
    }

    /**
     * Built while paused: its play action sends ACTION_START_SERVICE_CONTINUOUS with pause 2,
     * interval 1 and the current data, and the stop action sends ACTION_STOP_SERVICE. With request
     * code 0 and FLAG_UPDATE_CURRENT, each rebuild refreshes the extras of the pending intents
     * with matching actions.
     */
    private Notification getStartNotification(String contentText)
    {
        Intent startPauseServiceIntent = new Intent(this, SendMockLocationService2.class);
        startPauseServiceIntent.setAction(AppUtils.ACTION_START_SERVICE_CONTINUOUS);
        startPauseServiceIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
        startPauseServiceIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
        startPauseServiceIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
        final PendingIntent startPauseIntent = PendingIntent.getService(this, 0, startPauseServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopServiceIntent = new Intent(this, SendMockLocationService2.class);
        stopServiceIntent.setAction(AppUtils.ACTION_STOP_SERVICE);
        final PendingIntent stopIntent = PendingIntent.getService(this, 0, stopServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Notification.Builder builder = new Notification.Builder(this);
        final Intent notifyIntent = new Intent(this, PickLocationActivity.class);
        notifyIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
        notifyIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
        notifyIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String contentTitle = getString(R.string.app_name);

        builder.setAutoCancel(false)
                .setSmallIcon(R.drawable.notification_bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.pause_service))
                .setContentIntent(contentIntent)
                .setVibrate(new long[]{500, 200, 200, 500})
                .addAction(R.drawable.play, getString(R.string.start_action_text), startPauseIntent)
                .addAction(R.drawable.stop, getString(R.string.stop_action_text), stopIntent)
                .setContentTitle(contentTitle)
                .setContentText(contentText);

        return builder.build();
    }

    /**
     * Built while running: same layout as the start notification, but its first action sends
     * ACTION_PAUSE_SERVICE.
     */
    private Notification getPauseNotification(String contentText)
    {
        Intent startPauseServiceIntent = new Intent(this, SendMockLocationService2.class);
        startPauseServiceIntent.setAction(AppUtils.ACTION_PAUSE_SERVICE);
        startPauseServiceIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
        startPauseServiceIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
        startPauseServiceIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
        final PendingIntent startPauseIntent = PendingIntent.getService(this, 0, startPauseServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopServiceIntent = new Intent(this, SendMockLocationService2.class);
        stopServiceIntent.setAction(AppUtils.ACTION_STOP_SERVICE);
        final PendingIntent stopIntent = PendingIntent.getService(this, 0, stopServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Notification.Builder builder = new Notification.Builder(this);
        final Intent notifyIntent = new Intent(this, PickLocationActivity.class);
        notifyIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
        notifyIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
        notifyIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String contentTitle = getString(R.string.app_name);

        builder.setAutoCancel(false)
                .setSmallIcon(R.drawable.notification_bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.start_service))
                .setContentIntent(contentIntent)
                .setVibrate(new long[]{500, 200, 200, 500})
                .addAction(R.drawable.pause, getString(R.string.pause_action_text), startPauseIntent)
                .addAction(R.drawable.stop, getString(R.string.stop_action_text), stopIntent)
                .setContentTitle(contentTitle)
                .setContentText(contentText);

        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A sticky restart after the process was killed brings no intent, so no request to act on.
        if (intent == null)
        return Service.START_STICKY;

        serviceRequest = intent.getAction();

        // If nothing is stored yet, the extra is assigned even when it is null.
        if (mockLocationData == null || intent.getSerializableExtra(AppUtils.EXTRA_LOCATION_DATA) != null)
        mockLocationData = (MockLocationData)intent.getSerializableExtra(AppUtils.EXTRA_LOCATION_DATA);

        // Missing extras default to a 2 second pause and a 1 second send interval.
        pauseInterval = intent.getIntExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
        injectionInterval = intent.getIntExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);

        screenReceiver.setMockLocation(mockLocationData);
        batteryLevelReceiver.setMockLocation(mockLocationData);

        // Stop ends the loop at its next check, removes the notification and stops the service.
        if (TextUtils.equals(serviceRequest, AppUtils.ACTION_STOP_SERVICE))
        {
            serviceStarted = false;
            runServiceOnce = true;

            stopForeground(true);
            stopSelf();
        }
        else if (TextUtils.equals(serviceRequest, AppUtils.ACTION_PAUSE_SERVICE))
        {
            // The worker then leaves its loop, turns mock mode off and disconnects, while the
            // start notification lets the user resume.
            runServiceOnce = true;
            serviceStarted = false;

            final Notification notify  = getStartNotification(getString(R.string.notification_service_paused));

            sendBroadcastMessage(AppUtils.CODE_SERVICE_PAUSED, 0);

            startForeground(notificationID, notify);
        }
        else if (TextUtils.equals(serviceRequest, AppUtils.ACTION_UPDATE_MOCK_LOCATION))
        {
            // This ends the running loop. The worker then turns mock mode off and disconnects,
            // which the wait below detects before reconnecting with the new data. The wait is
            // queued on the worker behind the loop, so the main thread does not block.
            runServiceOnce = true;

            updateHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Wait until the worker has disconnected the client
                    while(true)
                    {
                        if (!googleApiClient.isConnected())
                        break;
                    }

                    // Reconnecting fires onConnected, which posts params with serviceRequest equal
                    // to ACTION_UPDATE_MOCK_LOCATION; that is not the once action, so the new loop
                    // runs continuously with the new data.
                    googleApiClient.connect();
                }
            });
        }
        else if (TextUtils.equals(serviceRequest, AppUtils.ACTION_START_SERVICE_CONTINUOUS) ||
                 TextUtils.equals(serviceRequest, AppUtils.ACTION_START_SERVICE_ONCE))
        {
            pauseInterval = intent.getIntExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
            injectionInterval = intent.getIntExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);

            // Foreground with the pause notification, since the service is now running.
            startForeground(notificationID, getPauseNotification(getString(R.string.notification_service_started)));

            // A new client for each start; its callbacks are onConnected and onConnectionFailed
            // below.
            googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                                                               .addConnectionCallbacks(this)
                                                               .addOnConnectionFailedListener(this)
                                                               .build();

            if (googleApiClient != null)
            {
                googleApiClient.connect();
                // CODE_SERVICE_STARTED is broadcast right after connect is called, before the
                // connection succeeds or fails.
                sendBroadcastMessage(AppUtils.CODE_SERVICE_STARTED, 0);
            }
        }

        return Service.START_STICKY;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        // Reports the error code to listeners, then ends the service.
        sendBroadcastMessage(AppUtils.CODE_CONNECTION_FAILED, result.getErrorCode());
        stopSelf();
    }

    private void sendBroadcastMessage(int code1, int code2)
    {
        // code1 names the event and code2 gives detail, 0 when there is none.
        final Intent sendIntent = new Intent(AppUtils.ACTION_SERVICE_MESSAGE);
        sendIntent.putExtra(AppUtils.KEY_EXTRA_CODE1, code1);
        sendIntent.putExtra(AppUtils.KEY_EXTRA_CODE2, code2);

        localBroadcastManager.sendBroadcast(sendIntent);
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        Log.d("GoogleApiClient", "Connected!");

        sendBroadcastMessage(AppUtils.CODE_CONNECTED, 0);

        // A new handler on the same looper, so this message still queues behind any loop that is
        // running.
        updateLooper = workThread.getLooper();
        updateHandler = new UpdateHandler(updateLooper);

        final Message msg = updateHandler.obtainMessage();
        // Freezes the current action, data and intervals for the worker.
        final MockLocationParams params = new MockLocationParams(serviceRequest, mockLocationData, pauseInterval, injectionInterval);

        msg.obj = params;
        updateHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(screenReceiver);
        unregisterReceiver(batteryLevelReceiver);
        // A running loop still ends after its current sleep; queued work is dropped.
        workThread.quit();

        // Listeners hear CODE_SERVICE_FINISHED last, after the receivers are removed.
        sendBroadcastMessage(AppUtils.CODE_SERVICE_FINISHED, 0);
    }

    @Override
    public void onConnectionSuspended(int cause)  //Connection has been lost
    {
        // Reported only while a loop is active; a suspension at any other time is ignored.
        if (serviceStarted)
        sendBroadcastMessage(AppUtils.CODE_DISCONNECTED, AppUtils.CODE_SERVICE_STOPPED);
    }

    public class UpdateHandler extends Handler  //Worker thread
    {
        public UpdateHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) //Emulate location
        {
            // Cleared first so a stop or pause left from an earlier run cannot end this run at
            // once.
            runServiceOnce = false;
            final Location location = new Location(AppUtils.LOCATION_PROVIDER);

            final MockLocationParams params = (MockLocationParams) msg.obj;  //get message field object

            final String action = params.action;
            final int pauseInterval = params.pauseInterval;
            final int sendInterval = params.sendInterval;

            // With the once action the do-while body runs one time: e.g. pause 2 and interval 1
            // give a 2 s wait, one location, a 1 s sleep, then mock mode off and disconnect.
            if (TextUtils.equals(action, AppUtils.ACTION_START_SERVICE_ONCE))
            runServiceOnce = true;

            // When a loop is already active, this message only broadcasts CODE_SERVICE_RUNNING.
            if (!serviceStarted)
            {
                serviceStarted = true;

                // Converts seconds to milliseconds: a pause of 2 gives a 2000 ms wait before the
                // first location.
                long time = pauseInterval * AppUtils.MILLISECONDS_PER_SECOND;

                try
                {
                    Thread.sleep(time);
                }
                catch (InterruptedException e)
                {
                    return;
                }

                // Both timestamps are taken once and then advanced by hand, so the fixes are
                // stamped at even steps.
                long elapsedTime = SystemClock.elapsedRealtimeNanos();
                long millisecondsElapsed = System.currentTimeMillis();

                do
                {
                    // While the client is not connected the body is skipped and the loop spins
                    // without sleeping until it connects or runServiceOnce turns true.
                    if (googleApiClient.isConnected())
                    {
                        Log.d("MockLocationService", "Service started!");
                        fusedLocationProviderApi.setMockMode(googleApiClient, true);

                        location.setTime(millisecondsElapsed);
                        // Every injected fix reports a fixed 50 m accuracy.
                        location.setAccuracy(50.0f);

                        final double latitude = params.locationData.getLatitude();
                        final double longitude = params.locationData.getLongitude();

                        location.setLatitude(latitude);
                        location.setLongitude(longitude);
                        location.setElapsedRealtimeNanos(elapsedTime);

                        fusedLocationProviderApi.setMockLocation(googleApiClient, location);

                        // The returned location is not used.
                        fusedLocationProviderApi.getLastLocation(googleApiClient);

                        Log.d("MockLocation", "Mock location service is running. Lat: " + location.getLatitude() + ". Log: " + location.getLongitude());

                        try
                        {
                            Thread.sleep(sendInterval * AppUtils.MILLISECONDS_PER_SECOND);

                            // With interval 1 the nanosecond clock grows by one second's worth of
                            // nanoseconds and the wall time by 1000 ms per pass.
                            elapsedTime += sendInterval * AppUtils.NANOSECONDS_PER_SECOND;
                            millisecondsElapsed += sendInterval * AppUtils.MILLISECONDS_PER_SECOND;
                        }
                        catch (InterruptedException ex)
                        {
                            return;
                        }
                    }
                }
                while (!runServiceOnce);

                // Disconnecting here is what ends the busy-wait posted by an update request.
                if (googleApiClient.isConnected())
                {
                    fusedLocationProviderApi.setMockMode(googleApiClient, false);
                    fusedLocationProviderApi.getLastLocation(googleApiClient);

                    googleApiClient.disconnect();
                }

                // Lets the next message start a fresh loop.
                serviceStarted = false;
            }
            else
            sendBroadcastMessage(AppUtils.CODE_SERVICE_RUNNING, 0);
        }
    }
}
