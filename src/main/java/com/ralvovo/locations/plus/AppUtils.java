/*
 * Defines the app-wide constants that the activity, the battery receiver and the mock-location
 * service share. These are intent extra keys, intent action strings, preference and state keys,
 * integer result codes, the mock provider name and time-unit factors. Each string value starts
 * with the package name, which keeps these extras and actions apart from those of other apps. A
 * sender and its receiver must use the same constant. For example, BatteryLevelReceiver sets
 * ACTION_PAUSE_SERVICE and fills EXTRA_PAUSE_VALUE, EXTRA_SEND_INTERVAL and EXTRA_LOCATION_DATA
 * before it starts the service.
 */
package com.ralvovo.locations.plus;

public final class AppUtils {
	/**
	 * Extra keys are written on one side and read on the other. MainActivity reads
	 * EXTRA_GOOGLE_PLAY_SERVICES_ERROR_CODE from its launch intent and puts EXTRA_LOCATION_DATA
	 * into the bundle it passes to PickLocationActivity, so changing a value here changes both
	 * ends together.
	 */
	public static final String EXTRA_GOOGLE_PLAY_SERVICES_ERROR_CODE = "com.ralvovo.locations.plus.EXTRA_GOOGLE_PLAY_SERVICES_ERROR_CODE";
	public static final String EXTRA_SEND_INTERVAL = "com.ralvovo.locations.plus.EXTRA_SEND_INTERVAL";
	public static final String EXTRA_LOCATION_DATA = "com.ralvovo.locations.plus.EXTRA_LOCATION_DATA";
	public static final String EXTRA_PAUSE_VALUE = "com.ralvovo.locations.plus.EXTRA_PAUSE_VALUE";
	public static final String EXTRA_LATITUDE = "com.ralvovo.locations.plus.EXTRA_LATITUDE";
	public static final String EXTRA_LONGITUDE = "com.ralvovo.locations.plus.EXTRA_LONGITUDE";
	
	/**
	 * KEY_EXTRA_CODE and KEY_EXTRA_CODE1 hold the identical string, so a value stored under one of
	 * them is found under the other.
	 */
	public static final String KEY_EXTRA_CODE = "com.ralvovo.locations.plus.KEY_EXTRA_CODE1";
	public static final String KEY_EXTRA_CODE1 = "com.ralvovo.locations.plus.KEY_EXTRA_CODE1";
	public static final String KEY_EXTRA_CODE2 = "com.ralvovo.locations.plus.KEY_EXTRA_CODE2";
	// Key to represent an app first start
	public static final String APP_FIRST_START = "com.ralvovo.locations.plus.APP_FIRST_START";
	/**
	 * State strings are plain keys; this class attaches no order or numeric meaning to them.
	 */
	public static final String STATE_SERVICE = "com.ralvovo.locations.plus.STATE_SERVICE";
	public static final String STATE_SERVICE_RUNNING = "com.ralvovo.locations.plus.STATE_SERVICE_RUNNING";
	public static final String STATE_SERVICE_PAUSED = "com.ralvovo.locations.plus.STATE_SERVICE_PAUSED";
	public static final String STATE_SERVICE_STARTED = "com.ralvovo.locations.plus.STATE_SERVICE_STARTED";
	public static final String STATE_SERVICE_STOPED = "com.ralvovo.locations.plus.STATE_SERVICE_STOPED";
	public static final String SEND_MOCK_LOCATION_SERVICE_RUNNING = "com.ralvovo.locations.plus.SEND_MOCK_LOCATION_SERVICE_RUNNING";
	public static final String SEND_MOCK_LOCATION_SERVICE_PAUSED = "com.ralvovo.locations.plus.SEND_MOCK_LOCATION_SERVICE_PAUSED";
	/**
	 * ACTION_* strings are set as the intent action when starting the service;
	 * BatteryLevelReceiver uses ACTION_PAUSE_SERVICE on low battery and
	 * ACTION_START_SERVICE_CONTINUOUS for any other battery broadcast.
	 */
	public static final String ACTION_SERVICE_MESSAGE = "com.ralvovo.locations.plus.ACTION_SERVICE_MESSAGE";
	public static final String PICK_LOCATION_ACTIVITY_RUNNING = "com.ralvovo.locations.plus.PICK_LOCATION_ACTIVITY_RUNNING";
	public static final String ACTION_PAUSE_SERVICE = "com.ralvovo.locations.plus.ACTION_PAUSE_SERVICE";
	public static final String ACTION_START_SERVICE_ONCE = "com.ralvovo.locations.plus.ACTION_START_SERVICE_ONCE";
	public static final String ACTION_START_SERVICE_CONTINUOUS = "com.ralvovo.locations.plus.ACTION_START_SERVICE_CONTINUOUS";
	public static final String ACTION_STOP_SERVICE = "com.ralvovo.locations.plus.ACTION_STOP_SERVICE";
	public static final String ACTION_UPDATE_MOCK_LOCATION = "com.ralvovo.locations.plus.ACTION_UPDATE_MOCK_LOCATION";
	// Google Play services failed to connect
	public static final int CODE_CONNECTION_FAILED = -1;
	// Get more apps failed
	public static final int CODE_GET_MORE_APPS_FAILED = -2;
	// Google Play services connected
	public static final int CODE_CONNECTED = 1;
	// Google Play services disconnected
	public static final int CODE_DISCONNECTED = 0;
	// Service was paused
	public static final int CODE_SERVICE_PAUSED = 4;
	// Service is running
	public static final int CODE_SERVICE_RUNNING = -2;
	// Service was stopped
	public static final int CODE_SERVICE_STOPPED = -3;
	// Service was finished naturally
	public static final int CODE_SERVICE_FINISHED = 3;
	// Service was started
	public static final int CODE_SERVICE_STARTED = 2;
	// Find address failed
	public static final int CODE_FIND_ADDRESS_FAIL = 5;
	
	// The name of the provider to use for the mock location
    public static final String LOCATION_PROVIDER = "fused";
    // Injection interval
    public static final int INJECTION_INTERVAL = 5;
    
    // Milliseconds per second
    public static final long MILLISECONDS_PER_SECOND = 1000;

    // Nano seconds per milliseconds
    public static final long NANOSECONDS_PER_MILLISECOND = 1000000;

    // Nano seconds per seconds
    public static final long NANOSECONDS_PER_SECOND = NANOSECONDS_PER_MILLISECOND * MILLISECONDS_PER_SECOND;
}
