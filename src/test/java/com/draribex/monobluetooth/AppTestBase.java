/*
 * Gives the Robolectric tests a shared fixture. Before each test it resets the application's
 * static fields, some through reflection, and registers media info for the app's send sound with
 * the media player shadow. Helpers then drive the app as the system would: they open the launcher
 * activity, run queued service starts, send SCO and Bluetooth broadcasts, and advance the main
 * looper. Each broadcast helper idles the looper and then runs the service, so receiver work and
 * any service commands it queues have finished before the caller asserts.
 */
package com.draribex.monobluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.draribex.monobluetoothfree.MBTService;
import com.draribex.monobluetoothfree.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Resets the app's static state, which outlives a test, and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected SharedPreferences prefs;
	protected MBTServiceBase service;
	private ServiceController<MBTService> serviceController;

	@Before
	public void resetStaticState() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The private instance field is reached by reflection and nulled, so no application object
		// from an earlier test is handed out again.
		java.lang.reflect.Field instance = MBTApplication.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The flag is set back to true so each test's first open counts as a fresh start, which
		// the autoconnect test depends on.
		java.lang.reflect.Field justStarted = MainActivityBase.class.getDeclaredField("just_started");
		justStarted.setAccessible(true);
		justStarted.set(null, true);
		// These static settings are set by hand because the tests read and compare them directly;
		// for example, the 5000 ms restore delay is the value the settings summary shows.
		MBTApplication.status = MBTConstants.STATUS_DISCONNECTED;
		MBTApplication.service_command = MBTApplication.COMMAND_NONE;
		MBTApplication.reload_flag = false;
		MBTPreferences.autostart = false;
		MBTPreferences.playsound = true;
		MBTPreferences.restore_delay = 5000;
		MBTPreferences.attempts_count = 3;
		MBTPreferences.tries_interval = 1000;
		MBTPreferences.check_bt_adapter_status = true;
		MBTPreferences.media_volume = -1;
		MBTPreferences.bluetooth_volume = -1;
		MBTPreferences.track_media = false;
		MBTPreferences.worked_in_past = false;
		MBTPreferences.player_actions = MBTConstants.NOTHING;
		MBTPreferences.bt_mode = MBTConstants.BT_MODE_AUTO;
		// The media player shadow needs info for a data source before it can play it; this entry
		// lasts 300 ms and has no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.send),
				new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** Opens the manifest's launcher activity, as the launcher does. */
	protected ActivityController<MainActivity> openMain() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails at once if the manifest's launcher entry names a different activity.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup takes the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(MainActivity.class, launch).setup();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Runs each command the app started MBTService with, as Android does; stopSelf ends it. */
	protected void runService() {
		Intent intent;
		// Each call takes one intent off the shadow's queue, so the loop ends once every queued
		// start has been handled.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// The service is built once, from the first intent, and reused for later commands, the
			// way a running service receives further starts.
			if (service == null) {
				serviceController = Robolectric.buildService(MBTService.class, intent).create();
				service = serviceController.get();
			}
			// Every command is sent with flags 0 and startId 1.
			service.onStartCommand(intent, 0, 1);
		}
		// After the queue is drained, a service that called stopSelf is destroyed and dropped.
		// Tests can then assert that service is null, and a later start builds a new one.
		if (service != null && shadowOf(service).isStoppedBySelf()) {
			serviceController.destroy();
			service = null;
		}
	}

	/** Broadcasts a SCO audio state, as Android does; a null state leaves the extra out. */
	protected void sco(Integer state) {
		Intent intent = new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
		// Sending with no extra lets a test check how the app handles a broadcast that lacks the
		// state.
		if (state != null) {
			intent.putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state);
		}
		app.sendBroadcast(intent);
		idle();
		runService();
	}

	/** Broadcasts that the Bluetooth adapter is off, as Android does. */
	protected void bluetoothOff() {
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		idle();
		runService();
	}

	/** Opens the main screen, presses On and lets SCO connect. */
	protected ActivityController<MainActivity> connect() {
		ActivityController<MainActivity> main = openMain();
		main.get().findViewById(R.id.button_on).performClick();
		runService();
		sco(AudioManager.SCO_AUDIO_STATE_CONNECTED);
		return main;
	}

	protected AudioManager audio() {
		return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}
}
