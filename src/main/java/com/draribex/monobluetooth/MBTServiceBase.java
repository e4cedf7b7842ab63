package com.draribex.monobluetooth;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

@SuppressLint("InlinedApi")
public abstract class MBTServiceBase extends Service {

	
	private NotificationManager mNM;

	Handler handler;
	MediaPlayer mp;
	
	BroadcastReceiver state_receiver;
	// receiver of the latest connection attempt, and the retry or reconnect that waits; stopSCO
	// drops both
	BroadcastReceiver sco_receiver;
	ScoRunner sco_restarter = null;
	int old_media_volume = -1;
	int old_bt_volume = -1;
	int try_num = 1;
	private NotificationCompat.Builder mBuilder;
	
	final int SERVICE_ID = 1001;

	boolean mute_sound = false;
	
	abstract protected ServiceGetter getServiceGetter(); 
	
	MBTApplication getMBTApplication() {
		return MBTApplication.getInstance(getServiceGetter());
	}

	public void onCreate() {
		
		handler = new Handler();
		mp = MediaPlayer.create(getApplicationContext(), R.raw.send);

		MBTApplication myapp = getMBTApplication();
		// Settings are read before anything in this class uses MBTPreferences.
		myapp.readSettings(getApplicationContext());
		myapp.readLocale(getApplicationContext());

		mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		state_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = intent.getExtras();
				// The adapter state is read only when extras are present. Turning Bluetooth off
				// ends the SCO session.
				if (extras != null) {
					int state = extras.getInt(BluetoothAdapter.EXTRA_STATE);
					if (state == BluetoothAdapter.STATE_OFF) {
						stopSCO();
					}
				}
			}
		};
		registerReceiver(state_receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

		Intent notificationIntent = new Intent(this, getMainActivityClass());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		
		mBuilder =new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.bluetooth_on)
		        .setContentTitle(getResourceString(R.string.media_connected))
		        .setContentText(getResourceString(R.string.media_connected))
		        .setOngoing(true);
		
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(getMainActivityClass());
        stackBuilder.addNextIntent(notificationIntent);
		mBuilder.setContentIntent(contentIntent);
	}

	public void onDestroy() {
		
		stopForeground(true);
		
		mp.reset();
		mp.release();
		unregisterReceiver(state_receiver);
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service can only be started; it cannot be bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		return START_STICKY;
	}

	void log(String message) {
		Log.i(MBTConstants.TEST, message);
	}

	/**
	 * This method responses for stoping SCO protocol, returning control after.
	 * after we stop SCO, we must return control names to it, and notify user
	 */
	void stopSCO() {

		// disable timeout handler
		removeScoWatcher();

		// a retry or reconnect that still waits must not connect again after the stop
		removeScoRestarter();
		// nor may an attempt that still waits for its SCO state
		if (sco_receiver != null) {
			try {
				unregisterReceiver(sco_receiver);
			} catch (IllegalArgumentException e) {
				// it has already removed itself
			}
			sco_receiver = null;
		}
		
		// disable notification in status bar
		stopForeground(true);
		
		MBTApplication myapp = getMBTApplication();
		
		// return control volumes to it places.
		AudioManager audioManager = getAudioManager();
		// These are the volumes saved in startSCO before SCO was started.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, old_media_volume, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO, old_bt_volume, 0);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		
		// stop SCO protocol
        audioManager.stopBluetoothSco();
		audioManager.setBluetoothScoOn(false);
		
		// The watcher is removed first so that a pending check cannot call stopSCO again while
		// this one runs.
		mNM.cancel(SERVICE_ID);
		// remember state: disconnected
		MBTApplication.status = MBTConstants.STATUS_DISCONNECTED;
		notifyChangeListener();
		
		myapp.showToast(getApplicationContext(), getResourceString(R.string.media_disonnected));
		
		stopSelf();
	}
	
	AudioManager getAudioManager() {
		return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	
	
	/**
	 * 
	 * This method responses for starting SCO protocol
	 */
	void startSCO() {
		// if we always trying. need to stop connecton
		if (MBTApplication.status == MBTConstants.STATUS_CONNECTING) {
			return;
		}
		
		// remember state (trying). prevent to try conenct twice
		MBTApplication.status = MBTConstants.STATUS_CONNECTING;
		notifyChangeListener();
		
		// do some needed actions to start bluetooth SCO 
		AudioManager audioManager = getAudioManager();
		
		// remember old volmues
		old_media_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		old_bt_volume = audioManager.getStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO);
		
		try {
			audioManager.startBluetoothSco();
			// we are waiting protocol activation.
			// once it happend - we'll take actions

			registerReceiver(sco_receiver = new BroadcastReceiver() {
				
				// Each startSCO call registers a new receiver that removes itself on its first
				// connected, disconnected or missing state. The flag keeps a later broadcast from
				// unregistering it twice.
				boolean unregistered = false;
				Runnable failure_notificator = null;
				
				@Override
				public void onReceive(Context context, Intent intent) {

					// A missing extra gives -1, which is handled below as an error and ends the
					// attempts.
					int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
					// now we connected
					if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
						// just in case of...
						removeScoRestarter();
						if (failure_notificator != null) {
							handler.removeCallbacks(failure_notificator);
							failure_notificator = null;
						}
						
						try_num = 0;
						setSCO();
						if (!unregistered) {
							unregisterReceiver(this);
							unregistered = true;
						}
					}
					if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
						if (!unregistered) {
							unregisterReceiver(this);
							unregistered = true;
						}
						
						// try_num starts at 1 and goes up after every broadcast. With
						// attempts_count 3, the first two disconnects schedule retries (1<3, 2<3)
						// and the third gives up (3<3 is false).
						if (try_num < MBTPreferences.attempts_count) {
							// try again after some time for the next try (waiting)
							MBTApplication.status = MBTConstants.STATUS_CONNECTING_RETRY;
							sco_restarter = new ScoRunner();
							handler.postDelayed(sco_restarter, MBTPreferences.tries_interval);
						} else {
							MBTApplication.status = MBTConstants.STATUS_DISCONNECTED;
							notifyChangeListener();
							try_num = 0;
							failure_notificator = new Runnable() {
								@Override
								public void run() {
									notifyFailure();
								}
							};
							handler.postDelayed(failure_notificator, MBTPreferences.tries_interval);
							stopSelf();
						}
					}
					
					// if we get some error - just stop trying
					if (-1 == state) {
						if (!unregistered) {
							unregisterReceiver(this);
							unregistered = true;
						}
						MBTApplication.status = MBTConstants.STATUS_DISCONNECTED;
						notifyChangeListener();
						try_num = 0;
						notifyFailure();
						stopSelf();
					}
					// The success and failure paths set try_num to 0, so this leaves it at 1,
					// ready for the next start.
					try_num++;
				}
			}, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
		} catch (Exception e) {
			MBTApplication.status = MBTConstants.STATUS_DISCONNECTED;
			notifyChangeListener();
			notifyFailure();
			stopSelf();
		}
	}


	void notifyFailure() {
		MBTApplication myapp = getMBTApplication();
		if (MBTPreferences.worked_in_past) {
			myapp.showFailureDialog();
		} else {
			myapp.showToast(getApplicationContext(), getResourceString(R.string.sorry_can_not_connect));
		}
	}
	
	/**
	 * This method called, if protocol activated successfully
	 */
	protected void setSCO() {

		startForeground(SERVICE_ID, mBuilder.getNotification());
		
		MBTApplication myapp = getMBTApplication();
		
		// remember state: connected
		
		MBTApplication.status = MBTConstants.STATUS_CONNECTED;
		
		// set some volumes for this case
		AudioManager audioManager = getAudioManager();
		// A media volume of -1 means the stream is set to its maximum. A Bluetooth volume of -1
		// leaves the SCO stream as it is.
		if (MBTPreferences.media_volume != -1) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, MBTPreferences.media_volume, 0);
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		}

		if (MBTPreferences.bluetooth_volume != -1) {
			audioManager.setStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO, MBTPreferences.bluetooth_volume, 0);
		}

		// Any other bt_mode value picks the mode by platform version.
		if (MBTConstants.BT_MODE_IN_COMMUNICATION.equals(MBTPreferences.bt_mode)) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else if (MBTConstants.BT_MODE_IN_CALL.equals(MBTPreferences.bt_mode)) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);			
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // android 5.0 and newer use communication mode
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		}

		audioManager.setBluetoothScoOn(true);
		
		
		// notify use that connections is ready
		showStatusMessage(MBTConstants.STATUS_CONNECTED);
		
		notifyChangeListener();
		
		myapp.showToast(getApplicationContext(), getResourceString(R.string.connection_is_active));
		
		playStartSound();
		
		myapp.markWorked(getApplicationContext());
		
		
		// maybe we want to start player too
		if (myapp.restore_after_call && MBTConstants.REPLAY.equals(MBTPreferences.player_actions)) {
			Intent i = new Intent(MBTConstants.PLAYER_COMMAND_TOGGLE);
			getApplicationContext().sendBroadcast(i);
		}
		myapp.restore_after_call = false;
		
		setupScoWatcher();
	}

	
	
	protected void resetupScoWatcher() {
		// The newest runnable is kept so that removeScoWatcher can cancel the one that is pending.
		sco_watcher = new Runnable() {
			@Override
			public void run() {
				checkScoStatus();
			}
		};
		handler.postDelayed(sco_watcher, 5000);		
	}
	
	/**
	 * Function is called, when we are waiting for SCO disconnecting from other side
	 */
	protected void setupScoWatcher() {
		// a reconnect after a call finds the previous watcher still polling
		removeScoWatcher();
		scoWatcherCounter = 0;
		resetupScoWatcher();
	}
	
	int scoWatcherCounter = 0;
	
	Runnable sco_watcher = null;
	
	/**
	 * This function is actually checks connection status
	 * and disables it, if it stays inactive more that specified time
	 */
	protected void checkScoStatus() {
		try {
			AudioManager audioManager = getAudioManager();
			// now we in connected stated. but if another side is SCO-off -
			// how we'll knoe about it?
			// thus we try to check it over status
			if (MBTApplication.status == MBTConstants.STATUS_CONNECTED && !audioManager.isBluetoothScoOn()) {
				// Polls run every 5000 ms, so SCO has to read as off on two polls in a row,
				// roughly 10 seconds, before it is stopped. If it reads as on again in between,
				// the count starts over.
				if (scoWatcherCounter >= 1) { // it seems that we need 2 stats to make decision
					scoWatcherCounter = 0;
					stopSCO();
					// stopSCO already removed the watcher, so returning here stops it from being
					// posted again.
					return; // break execution
				} else {
					scoWatcherCounter++;
				}
			} else if (scoWatcherCounter > 0) {
				scoWatcherCounter = 0;
			}
		} catch (Exception e) {
			// If the check throws, the count is reset and polling carries on.
			scoWatcherCounter = 0;
		}
		resetupScoWatcher();
	}

	/**
	 * allows to remove task by ScoWatcher
	 */
	protected void removeScoWatcher() {
		if (sco_watcher != null) {
			handler.removeCallbacks(sco_watcher);
			sco_watcher = null;
		}
	}
	
	protected void setPhoneMode() {		
		// in call state
		MBTApplication.status = MBTConstants.STATUS_INCALL;
		showStatusMessage(MBTConstants.STATUS_INCALL);
		notifyChangeListener();
	}

	void playStartSound() {
		// start feedback
		if (MBTPreferences.playsound) {
			// A reconnect sets mute_sound, which skips the start sound once and then clears
			// itself.
			if (mute_sound) {
				mute_sound = false;
			} else {
				// The sound plays 2000 ms after the connection is made.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							mp.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 2000);
			}
		}		
	}
	
	void showStatusMessage(int status) {
		switch (status) {
		case MBTConstants.STATUS_CONNECTED:
			mBuilder.setSmallIcon(R.drawable.bluetooth_on);
			mBuilder.setContentTitle(getResourceString(R.string.media_connected));
			mBuilder.setContentText(getResourceString(R.string.media_connected));
			break;
		case MBTConstants.STATUS_DISCONNECTED:
			mBuilder.setSmallIcon(R.drawable.bluetooth_timeout);
			mBuilder.setContentTitle(getResourceString(R.string.media_disonnected));
			mBuilder.setContentText(getResourceString(R.string.media_disonnected));
			break;
		case MBTConstants.STATUS_INCALL:
			mBuilder.setSmallIcon(R.drawable.bluetooth_phone);
			mBuilder.setContentTitle(getResourceString(R.string.bluetooth_in_call));
			mBuilder.setContentText(getResourceString(R.string.bluetooth_in_call));
			break;
		case MBTConstants.STATUS_RESTORING: // reconnecting
			mBuilder.setSmallIcon(R.drawable.bluetooth_timeout);
			mBuilder.setContentTitle(getResourceString(R.string.bluetooth_in_call));
			mBuilder.setContentText(getResourceString(R.string.bluetooth_in_call));
			break;
		}
		// An unknown status leaves the builder as it was and posts the current notification again.
		mNM.notify(SERVICE_ID, mBuilder.getNotification());
		
	}

	void handleCommand(Intent intent) {
 
		// The command comes from the static service_command, not from the intent. This matters
		// because a START_STICKY restart may pass a null intent.
		switch (MBTApplication.service_command) {
		case MBTApplication.COMMAND_START:
			startSCO();
			// The command is reset to COMMAND_NONE so that a repeated start, or a sticky restart,
			// does nothing.
			MBTApplication.service_command = MBTApplication.COMMAND_NONE;
			break;
		case MBTApplication.COMMAND_STOP:
			stopSCO();
			MBTApplication.service_command = MBTApplication.COMMAND_NONE;
			break;
		case MBTApplication.COMMAND_PHONE_CALL:
			setPhoneMode();
			MBTApplication.service_command = MBTApplication.COMMAND_NONE;
			break;
		case MBTApplication.COMMAND_RECONNECT:
			reconnectSCO();
			MBTApplication.service_command = MBTApplication.COMMAND_NONE;
			break;
		}
	}

	/** returns main activity class object **/
	protected abstract Class<? extends MainActivityBase> getMainActivityClass();

	protected void notifyChangeListener() {
		getMBTApplication().notifyChangeListener();
	}

	/**
	 * drops the retry or reconnect that still waits, as removeScoWatcher does for the watcher
	 */
	void removeScoRestarter() {
		if (sco_restarter != null) {
			handler.removeCallbacks(sco_restarter);
			sco_restarter = null;
		}
	}

	class ScoRunner implements Runnable {
		public void run() {
			startSCO();
		}
	}
		
	void reconnectSCO() {
		showStatusMessage(MBTConstants.STATUS_RESTORING);
		
		// The new attempt waits restore_delay ms before it starts; stopSCO drops it like a retry.
		handler.postDelayed(sco_restarter = new ScoRunner() {
			@Override
			public void run() {
				mute_sound = true; // we have to disable 'play' sound
				startSCO();
			}
		}, MBTPreferences.restore_delay);
	}
	
	String getResourceString(int resource_id) {
		return getApplicationContext().getResources().getString(resource_id);
	}
}
