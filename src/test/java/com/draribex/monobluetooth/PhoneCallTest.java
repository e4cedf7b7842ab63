/*
 * Checks how phone calls pause and restore a live headset connection. phone sends a call state to
 * the manifest receiver, playerCommands collects and clears the music-player broadcasts sent so
 * far, and callAndRestore walks one call from ringing through the restore wait to a new SCO
 * connection. The tests set the player action and a 2000 ms restore delay, then compare the player
 * commands sent when the phone rings with those sent on restore.
 */
package com.draribex.monobluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.draribex.monobluetoothfree.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PhoneCallTest extends AppTestBase {

	/** Broadcasts a phone state to the application, whose manifest receiver gets it. */
	private void phone(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		idle();
		runService();
	}

	private List<String> playerCommands() {
		List<String> commands = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Only actions with the music-player prefix count; the phone, SCO and Bluetooth
			// broadcasts the tests send themselves are skipped.
			if (intent.getAction().startsWith("com.android.music.")) {
				commands.add(intent.getAction());
			}
		}
		// Clearing the list means each call returns only the commands sent since the previous
		// call.
		shadowOf(app).clearBroadcastIntents();
		return commands;
	}

	private void callAndRestore(List<String> commandsOnRing, List<String> commandsOnRestore) {
		MainActivity main = openMain().get();
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(MBTConstants.STATUS_INCALL, MBTApplication.status);
		assertEquals(commandsOnRing, playerCommands());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// During the call, notification 1001 shows the phone icon.
		assertEquals(R.drawable.bluetooth_phone, shadowOf(notifications).getNotification(1001).getSmallIcon().getResId());
		// Both buttons stay disabled while a call is in progress.
		assertFalse(main.findViewById(R.id.button_on).isEnabled());
		assertFalse(main.findViewById(R.id.button_off).isEnabled());
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(MBTConstants.STATUS_RESTORING, MBTApplication.status);
		// A second idle broadcast keeps the status at restoring, and the reconnect comes exactly
		// at the end of the 2000 ms delay: still restoring at 1999 ms, connecting at 2000.
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		idleFor(1999);
		assertEquals(MBTConstants.STATUS_RESTORING, MBTApplication.status);
		idleFor(1);
		assertEquals(MBTConstants.STATUS_CONNECTING, MBTApplication.status);
		sco(AudioManager.SCO_AUDIO_STATE_CONNECTED);
		assertEquals(MBTConstants.STATUS_CONNECTED, MBTApplication.status);
		// After a restore, no connect sound plays.
		idleFor(2000);
		assertFalse(service.mp.isPlaying());
		assertEquals(commandsOnRestore, playerCommands());
		// One 5000 ms check with SCO off does not disconnect. SCO is switched back on so that
		// later calls start from a live link.
		audio().setBluetoothScoOn(false);
		idleFor(5000);
		assertEquals(MBTConstants.STATUS_CONNECTED, MBTApplication.status);
		audio().setBluetoothScoOn(true);
	}

	@Test
	public void callPausesConnectionAndReplayResumesPlayerAfterRestore() {
		prefs.edit().putString(MBTConstants.PLAYER_ACTIONS, MBTConstants.REPLAY).putInt(MBTConstants.RESTORE_DELAY, 2000).commit();
		connect();
		// The wait lets the connect sound play, and playerCommands then drops any broadcasts sent
		// before the call.
		idleFor(2000);
		playerCommands();
		// The replay action pauses the player when the phone rings and toggles it back on restore.
		callAndRestore(List.of(MBTConstants.PLAYER_COMMAND_PAUSE), List.of(MBTConstants.PLAYER_COMMAND_TOGGLE));
		// Bluetooth turned off while the reconnect waits: the reconnect is dropped.
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		bluetoothOff();
		idleFor(2000);
		assertEquals(MBTConstants.STATUS_DISCONNECTED, MBTApplication.status);
	}

	@Test
	public void stopOnlyPausesAndNothingLeavesPlayer() {
		prefs.edit().putString(MBTConstants.PLAYER_ACTIONS, MBTConstants.STOP).putInt(MBTConstants.RESTORE_DELAY, 2000).commit();
		connect();
		playerCommands();
		// The stop action pauses the player when the phone rings and sends nothing on restore.
		callAndRestore(List.of(MBTConstants.PLAYER_COMMAND_PAUSE), List.<String>of());
		prefs.edit().putString(MBTConstants.PLAYER_ACTIONS, MBTConstants.NOTHING).commit();
		// readSettings is called so the app takes up the new player action before the next call.
		MBTApplication.getInstance(null).readSettings(app);
		callAndRestore(List.<String>of(), List.<String>of());
	}

	@Test
	public void callWhileDisconnectedChangesNothing() {
		openMain();
		// A call that starts and ends while disconnected must start no service, leave the status
		// alone and send no player command, even after 10 s.
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		idleFor(10000);
		assertEquals(MBTConstants.STATUS_DISCONNECTED, MBTApplication.status);
		assertNull(service);
		assertEquals(List.<String>of(), playerCommands());
	}
}
