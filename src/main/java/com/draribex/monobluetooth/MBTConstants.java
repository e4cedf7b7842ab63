/*
 * Holds the shared constants for the other classes: the int status codes kept in
 * MBTApplication.status, keys and allowed values for stored preferences, the name of a private
 * preferences file, dialog tags, XML attribute names and broadcast action strings. Most string
 * keys are used as SharedPreferences keys by MBTApplication.
 */
package com.draribex.monobluetooth;

public class MBTConstants {

	/**
	 * Status codes are plain ints compared with ==. CONNECTED is zero, so an int left at its
	 * default would read as connected; this is why MBTApplication sets status to DISCONNECTED
	 * explicitly.
	 */
	public static final int STATUS_CONNECTED = 0;
	public static final int STATUS_DISCONNECTED = 1;
	public static final int STATUS_INCALL = 2;
	public static final int STATUS_RESTORING = 3;
	public static final int STATUS_CONNECTING = 4;
	public static final int STATUS_CONNECTING_RETRY = 5;
    
    /**
     * readLocale uses it both as the default and as the marker for no saved language.
     */
    public static final String EMPTY = "";
    public static final String SPACE = " ";
    public static final String GOOGLE_KEY = "YOUR_GOOGLE_KEY";
    public static final String INNERACTIVE_KEY = "YOUR_INNERACTIVE_KEY";
    public static final String TEST = "Test";	
    
	/**
	 * Key in the default preferences that readLocale reads for the chosen language code.
	 */
	public static final String LANGUAGE = "language";
	
	public static final String VERSION_NAME = "version_name";
	public static final String SETTINGS_LANGUAGE_NAME = "SETTINGS_LANGUAGE_NAME";
	public static final String SETTINGS_SOUND_NOTIFICATION = "SETTINGS_SOUND_NOTIFICATION";
	public static final String SETTINGS_TRIES_INTERVAL = "SETTINGS_TRIES_INTERVAL";
	public static final String SETTINGS_COUNT_TRIES = "SETTINGS_COUNT_TRIES";
	
	public static final String SETTINGS_MUTE_MICROPHONE = "SETTINGS_MUTE_MICROPHONE";
	
	public static final String SETTINGS_RESTORE_DELAY = "SETTINGS_RESTORE_DELAY";
	
	// value of the hidden AudioManager.STREAM_BLUETOOTH_SCO stream
	public static final int STREAM_BT = 6;


	public static final String EN = "en";

	public static final String FAILURE_DIALOG = "failuredialog";
	public static final String VOLUME_DIALOG = "volumedialog";
	public static final String BT_DIALOG = "btdialog";
	
	public static final String PREFERENCE_NS = "http://schemas.android.com/apk/res/com.draribex.monobluetooth";
	
	public static final String ATTR_MIN_VALUE = "minValue";
	public static final String ATTR_MAX_VALUE = "maxValue";
	public static final String ATTR_STEP = "step";
	public static final String ATTR_DEFAULT_VALUE = "defaultValue";
	
	/** Namespace of all android resources	 */
	public static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";



	/**
	 * Name of the private preferences file used by getSettingValue, setSettingValue and
	 * setPreferences; it is separate from the default preferences read by readSettings.
	 */
	public static final String PREFS_NAME = "com.draribex.monobluetooth.MBTApplication";
	public static final String PREFS_ROUTING_ON = "ROUTING_ON";
	public static final String PREFS_RESTORE_AFTER_PHONE_CALL = "RESTORE_AFTER_PHONE_CALL";

	static final String ACTION_BACKGROUND = "com.draribex.monobluetooth.BACKGROUND";
	static final String ACTION_FOREGROUND = "com.draribex.monobluetooth.FOREGROUND";
	

	/**
	 * Keys in the default preferences. readSettings maps each one to an MBTPreferences field, for
	 * example PLAY_SOUND to playsound and AUTOCONNECT to autostart, and the MBTApplication setters
	 * write to the same keys.
	 */
	public static final String RESTORE_DELAY = "restore_delay";
	public static final String ATTEMPTS_COUNT = "attempts_count";
	public static final String TRIES_INTERVAL = "tries_interval";
	public static final String PLAY_SOUND = "sound_notifications";
	public static final String AUTOCONNECT = "autoconnect";
	
	public static final String CHECK_BT_ADAPTER_STATUS = "check_bt_adapter_status";
	
	public static final String WORKED_IN_PAST = "worked_in_past";
	
	public static final String MEDIA_VOLUME = "media_volume";
	public static final String BLUETOOTH_VOLUME = "bluetooth_volume";
	
	public static final String TRACK_MEDIA = "track_media";
	
	/**
	 * Allowed values of player_actions. stopScoIfNeeded sends a pause broadcast for STOP and
	 * REPLAY but not for NOTHING.
	 */
	public static final String PLAYER_ACTIONS = "player_actions";
	public static final String NOTHING = "nothing";
	public static final String REPLAY = "replay";
	public static final String STOP = "stop";
	
	/**
	 * Allowed values of bt_mode, read by readSettings. MBTPreferences defaults to BT_MODE_AUTO.
	 */
	public static final String BT_MODE = "bt_mode";	
	public static final String BT_MODE_AUTO = "auto";	
	public static final String BT_MODE_IN_CALL = "in_call";	
	public static final String BT_MODE_IN_COMMUNICATION = "in_communication";	
	
	/**
	 * Broadcast actions for a music player; MBTApplication sends only the pause action.
	 */
	public static final String PLAYER_COMMAND_PAUSE = "com.android.music.musicservicecommand.pause";
	public static final String PLAYER_COMMAND_TOGGLE = "com.android.music.musicservicecommand.togglepause";
}
