/*
 * Coordinates a Bluetooth SCO service and the app's settings through static, shared state. Each
 * request to the service writes a code into service_command and then starts the service with the
 * intent from serviceGetter. The service must therefore read that field when it starts. During a
 * phone call, stopScoIfNeeded moves a CONNECTED link to INCALL; restoreScoIfNeeded later moves it
 * to RESTORING and asks for a reconnect. readSettings copies the default preferences into
 * MBTPreferences, and the setters write the static value and the stored value together. A listener
 * set by the caller receives status-change and failure-dialog notices.
 */
package com.draribex.monobluetooth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Locale;

public class MBTApplication {
	
	/**
	 * The command travels through the static service_command field, not as something added to the
	 * intent here, so each request sets the code first and starts the service second.
	 */
	public static final int COMMAND_NONE = 0;
	public static final int COMMAND_START = 1;
	public static final int COMMAND_STOP = 2;
	public static final int COMMAND_PHONE_CALL = 3;
	public static final int COMMAND_RECONNECT = 4;


	
	/**
	 * Created by the first getInstance call and returned by every later call.
	 */
	private static MBTApplication instance = null;
	

	public static boolean reload_flag = false;	
	/**
	 * This field is overwritten by each request, so if two requests come before the service reads
	 * it, only the second remains.
	 */
	public static int service_command = COMMAND_NONE;
	/**
	 * Holds one of the MBTConstants STATUS_ values. It starts as DISCONNECTED and is moved here to
	 * INCALL and then RESTORING around a phone call.
	 */
	public static int status = MBTConstants.STATUS_DISCONNECTED;
	

	/**
	 * Stays null until setOnChangeListener is called; while it is null, notifyChangeListener and
	 * showFailureDialog do nothing.
	 */
	private OnChangeListener onChangeListener = null;

	/**
	 * Supplies the intent used by every service request in this class.
	 */
	private ServiceGetter serviceGetter;
	

	boolean service_started = false;
	/**
	 * Set only by stopScoIfNeeded and cleared by the service once the reconnect has connected, so
	 * that it can resume the player.
	 */
	boolean restore_after_call = false;
	

	private Locale locale = null;
	
	boolean test_mode = false;
	
	private MBTApplication(ServiceGetter serviceGetter){
		this.serviceGetter = serviceGetter;
	}
	
	/**
	 * Only the getter passed on the first call is stored; arguments passed on later calls do not
	 * reach the returned instance.
	 */
	public static MBTApplication getInstance(ServiceGetter serviceGetter) {
		if (instance == null) {
			instance = new MBTApplication(serviceGetter);
		}
		return instance;
	}

	/**
	 * Applies the saved language only when one is stored and it differs from the current
	 * configuration's language. For example, a stored "de" with a current "en" switches to German,
	 * while a stored "en" changes nothing.
	 */
	public void readLocale (Context context){

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Configuration config = context.getResources().getConfiguration();
		String lang = settings.getString(MBTConstants.LANGUAGE, MBTConstants.EMPTY);
		
		// An empty stored value, which is also the default, means no language was chosen, so the
		// system locale is left as it is.
		if (MBTConstants.EMPTY.equals(lang)){
			
		} else if (!config.locale.getLanguage().equals(lang)) {
			locale = new Locale(lang);
			// Both the JVM default and the resources configuration are updated, so later resource
			// lookups and locale-dependent formatting both use the chosen language.
			Locale.setDefault(locale);
			config.locale = locale;
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}
		
		
	}
	
	
	/**
	 * Passes each current static as the default, so a key that was never saved keeps its built-in
	 * value. For example, restore_delay stays 5000.
	 */
	public void readSettings(Context context){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		MBTPreferences.restore_delay = sharedPreferences.getInt(MBTConstants.RESTORE_DELAY, MBTPreferences.restore_delay);
		MBTPreferences.attempts_count = sharedPreferences.getInt(MBTConstants.ATTEMPTS_COUNT, MBTPreferences.attempts_count);
		MBTPreferences.tries_interval = sharedPreferences.getInt(MBTConstants.TRIES_INTERVAL, MBTPreferences.tries_interval);
		MBTPreferences.playsound = sharedPreferences.getBoolean(MBTConstants.PLAY_SOUND, MBTPreferences.playsound);
		MBTPreferences.autostart = sharedPreferences.getBoolean(MBTConstants.AUTOCONNECT, MBTPreferences.autostart);
		MBTPreferences.check_bt_adapter_status = sharedPreferences.getBoolean(MBTConstants.CHECK_BT_ADAPTER_STATUS, MBTPreferences.check_bt_adapter_status);
		MBTPreferences.worked_in_past = sharedPreferences.getBoolean(MBTConstants.WORKED_IN_PAST, MBTPreferences.worked_in_past);
		MBTPreferences.media_volume = sharedPreferences.getInt(MBTConstants.MEDIA_VOLUME, MBTPreferences.media_volume);
		MBTPreferences.bluetooth_volume = sharedPreferences.getInt(MBTConstants.BLUETOOTH_VOLUME, MBTPreferences.bluetooth_volume);
		MBTPreferences.track_media = sharedPreferences.getBoolean(MBTConstants.TRACK_MEDIA, MBTPreferences.track_media);	
		MBTPreferences.player_actions = sharedPreferences.getString(MBTConstants.PLAYER_ACTIONS, MBTPreferences.player_actions);	
		MBTPreferences.bt_mode = sharedPreferences.getString(MBTConstants.BT_MODE, MBTPreferences.bt_mode);	
		
	}
	
	

	/**
	 * This setter and the ones below update the in-memory MBTPreferences value first and then
	 * persist it synchronously with commit under the key that readSettings reads back.
	 */
	public void markWorked(Context context) {
		MBTPreferences.worked_in_past = true;
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(MBTConstants.WORKED_IN_PAST, true);
		editor.commit();
	}
	
	public void setCheckBtStatus(Context context, boolean checked) {
		
		MBTPreferences.check_bt_adapter_status = checked;
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(MBTConstants.CHECK_BT_ADAPTER_STATUS, checked);
		editor.commit();		
	}
	
	public void markTrackMedia(Context context, boolean checked) {
		
		MBTPreferences.track_media = checked;
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(MBTConstants.TRACK_MEDIA, checked);
		editor.commit();		
	}	
	

	public void setBTVolume(Context context, int value) {
		
		MBTPreferences.bluetooth_volume = value;
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(MBTConstants.BLUETOOTH_VOLUME, value);
		editor.commit();		
	}	
	
	public void setMediaVolume(Context context, int value){
		
		MBTPreferences.media_volume = value; //this value is used by global scope
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putInt(MBTConstants.MEDIA_VOLUME, value);
		editor.commit();
	}
	
	
	/**
	 * Acts only while CONNECTED, so a second call during the same phone call finds INCALL and
	 * sends nothing. The player is paused for the stop and replay actions but not for nothing.
	 */
	public void stopScoIfNeeded(Context context) {

		
		if (status == MBTConstants.STATUS_CONNECTED){
			
	    	if (MBTConstants.STOP.equals( MBTPreferences.player_actions ) || MBTConstants.REPLAY.equals( MBTPreferences.player_actions )){
	    		context.getApplicationContext().sendBroadcast(new Intent(MBTConstants.PLAYER_COMMAND_PAUSE));
	    	}
			
			// The flag and the status are both set before the service starts, because
			// restoreScoIfNeeded requires both to match.
			restore_after_call = true;
			status = MBTConstants.STATUS_INCALL;
			service_command = COMMAND_PHONE_CALL;
			Intent i = serviceGetter.getIntent(context);
			context.startService(i);
		}

	}
	
	void startScoService(Context context){
		service_command = COMMAND_START;
		Intent i = serviceGetter.getIntent(context);
		context.startService(i);
	}
	
	void stopScoService(Context context){
		service_command = COMMAND_STOP;
		Intent i = serviceGetter.getIntent(context);
		context.startService(i);
	}
	
	
	
	/**
	 * The listener is notified before the reconnect is requested, so observers see RESTORING
	 * first. The status leaves INCALL here, so each interrupted connection is reconnected once.
	 */
	public void restoreScoIfNeeded(Context context){

		// A link that was not connected when the call began never had restore_after_call set here,
		// so it is not reconnected. The flag itself is not cleared in this method.
		if (restore_after_call && status == MBTConstants.STATUS_INCALL){ 
			status = MBTConstants.STATUS_RESTORING;
			notifyChangeListener();
			service_command = COMMAND_RECONNECT;
			Intent i = serviceGetter.getIntent(context);
			context.startService(i);
		}
	}
	
	
	AudioManager getAudioManager(Context context){
		return (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * Asks the service to stop when the status says CONNECTED but audio is not routed: either the
	 * audio mode is back to normal or SCO is off. When both hold, two stop requests are sent.
	 */
	void checkScoStatus(Context context) {
		
		AudioManager audioController = getAudioManager(context);
		
		if (status == MBTConstants.STATUS_CONNECTED && audioController.getMode() == AudioManager.MODE_NORMAL ){
			service_command = COMMAND_STOP;
			Intent i = serviceGetter.getIntent(context);
			context.startService(i);
		}
		
		if (status == MBTConstants.STATUS_CONNECTED && !audioController.isBluetoothScoOn()){
			service_command = COMMAND_STOP;
			Intent i = serviceGetter.getIntent(context);
			context.startService(i);
		}
	}
	
	
	/**
	 * Stores value under the fixed ROUTING_ON key in the private PREFS_NAME file.
	 */
	void setRoutingOn(Context context, String name, boolean value){
		setSettingValue(context, MBTConstants.PREFS_ROUTING_ON, value);
	}
	
	/**
	 * Reads from the PREFS_NAME file, not from the default preferences used by readSettings; a
	 * missing key reads as false.
	 */
	boolean getSettingValue(Context context, String key){
		
	    SharedPreferences settings = context.getSharedPreferences(MBTConstants.PREFS_NAME, Context.MODE_PRIVATE);
	    return settings.getBoolean(key, false);
	}	
	
	void setSettingValue(Context context, String name, boolean value){
	    SharedPreferences settings = context.getSharedPreferences(MBTConstants.PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(name, value);
	    editor.commit();		
	}
	
	/**
	 * The callback runs synchronously on the caller's thread, so restoreScoIfNeeded's listener
	 * sees RESTORING before the reconnect is requested.
	 */
	public void notifyChangeListener(){
		if (onChangeListener != null){
			onChangeListener.onChange();
		}		
	}

	public void showFailureDialog(){
		if (onChangeListener != null){
			onChangeListener.onShowFailureDialog();
		}		
	}		
	
	
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * Both methods are called directly by notifyChangeListener and showFailureDialog on whatever
	 * thread calls those methods.
	 */
	abstract static class OnChangeListener {
		abstract void onChange();
		abstract void onShowFailureDialog();
	}
	
	protected void showToast(Context context, String toast_str){
		Toast.makeText(context, toast_str, Toast.LENGTH_SHORT).show();		
	}
	
	/**
	 * Shares the PREFS_NAME file with setSettingValue, so a string key that matches a boolean key
	 * overwrites it.
	 */
	public void setPreferences(Context context, String key, String value){
	    SharedPreferences settings = context.getSharedPreferences(MBTConstants.PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(key, value);
	    editor.commit();			
	}
	

	
}
