/*
 * Exercises the main screen end to end under Robolectric. Each test opens the launcher activity,
 * presses buttons or menu items, and feeds in SCO, Bluetooth and key events. It advances the main
 * looper in virtual time and checks the shared status, the running service, the audio manager,
 * stored preferences, toasts and dialogs. The helpers status, failToConnect and assertDisconnected
 * hold steps that several tests repeat.
 */
package com.draribex.monobluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draribex.monobluetoothfree.MBTService;
import com.draribex.monobluetoothfree.MainActivity;
import com.draribex.monobluetoothfree.PreferencesActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	@Test
	public void openShowsDisconnectedStateAndAds() {
		MainActivity main = openMain().get();
		assertEquals(app.getString(R.string.media_disonnected), ((TextView) main.findViewById(R.id.textView1)).getText().toString());
		assertTrue(main.findViewById(R.id.button_on).isEnabled());
		assertFalse(main.findViewById(R.id.button_off).isEnabled());
		ViewGroup adLayout = (ViewGroup) main.findViewById(R.id.ad_layout);
		ViewGroup layout1 = (ViewGroup) main.findViewById(R.id.layout1);
		// layout1 has six other children, so the sum is 1 only when exactly one banner was added:
		// 1 + 6 - 6 in the ad layout or 0 + 7 - 6 in layout1, while a banner in both gives 2.
		assertEquals(1, adLayout.getChildCount() + layout1.getChildCount() - 6);
		// Without autoconnect, opening the screen must queue no service start.
		assertNull(shadowOf(app).getNextStartedService());
		// Whichever banner the open picked, it leaves the controls in view and uncovered.
		View ad = adLayout.getChildCount() > 0 ? adLayout.getChildAt(0) : layout1.getChildAt(6);
		Rect adRect = new Rect();
		// getGlobalVisibleRect returns false for a view with no visible area, so this also proves
		// the banner has a height.
		assertTrue(ad.getGlobalVisibleRect(adRect));
		for (int id : new int[] {R.id.button_on, R.id.button_off, R.id.textView1, R.id.imageMediaButton}) {
			Rect rect = new Rect();
			assertTrue(main.findViewById(id).getGlobalVisibleRect(rect));
			assertFalse(Rect.intersects(rect, adRect));
		}
	}

	@Test
	public void autoconnectStartsServiceOnFirstOpenOnly() {
		// commit writes synchronously, so the activity sees the setting when it opens.
		prefs.edit().putBoolean(MBTConstants.AUTOCONNECT, true).commit();
		openMain();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MBTService.class.getName(), started.getComponent().getClassName());
		assertEquals(MBTApplication.COMMAND_START, MBTApplication.service_command);
		// A second open in the same run must not start the service again.
		openMain();
		assertNull(shadowOf(app).getNextStartedService());
	}

	private String status(MainActivity main) {
		return ((TextView) main.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void onConnectsAudioWhenScoConnects() {
		ActivityController<MainActivity> main = openMain();
		main.get().findViewById(R.id.button_on).performClick();
		runService();
		assertEquals(MBTConstants.STATUS_CONNECTING, MBTApplication.status);
		assertEquals(app.getString(R.string.Connecting_Audio_), status(main.get()));
		// The volume starts at 3 so that raising it to the stream maximum on connect can be seen.
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		sco(AudioManager.SCO_AUDIO_STATE_CONNECTED);
		assertEquals(MBTConstants.STATUS_CONNECTED, MBTApplication.status);
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertTrue(audio().isBluetoothScoOn());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio().getMode());
		assertEquals(audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(app.getString(R.string.connection_is_active), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean(MBTConstants.WORKED_IN_PAST, false));
		assertEquals(app.getString(R.string.media_connected), status(main.get()));
		assertTrue(main.get().findViewById(R.id.button_off).isEnabled());
		assertFalse(main.get().findViewById(R.id.button_on).isEnabled());
		// The connect sound does not start at once; it is playing only after 2000 ms of virtual
		// time.
		assertFalse(service.mp.isPlaying());
		idleFor(2000);
		assertTrue(service.mp.isPlaying());
	}

	/**
	 * Drives a connection that fails every attempt. For attempts = 2 the loop runs once: a
	 * disconnect moves the status to retry, and 1000 ms later it is connecting again. The final
	 * disconnect then ends in disconnected with the service stopped. The last idleFor gives work
	 * posted after the failure a further second to run before callers check the toast or dialog.
	 */
	private void failToConnect(int attempts) {
		openMain().get().findViewById(R.id.button_on).performClick();
		runService();
		for (int i = 1; i < attempts; i++) {
			sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
			assertEquals(MBTConstants.STATUS_CONNECTING_RETRY, MBTApplication.status);
			idleFor(1000);
			assertEquals(MBTConstants.STATUS_CONNECTING, MBTApplication.status);
		}
		sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
		assertEquals(MBTConstants.STATUS_DISCONNECTED, MBTApplication.status);
		assertNull(service);
		idleFor(1000);
	}

	@Test
	public void failedConnectionRetriesThenToastsOrOffersRestart() {
		// Two attempts keep failToConnect down to one retry.
		prefs.edit().putInt(MBTConstants.ATTEMPTS_COUNT, 2).commit();
		failToConnect(2);
		assertEquals(app.getString(R.string.sorry_can_not_connect), ShadowToast.getTextOfLatestToast());
		// Once a connection has worked in the past, the same failure shows a dialog that offers a
		// restart instead of a toast.
		prefs.edit().putBoolean(MBTConstants.WORKED_IN_PAST, true).commit();
		failToConnect(2);
		AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(failure.isShowing());
		assertEquals(app.getString(R.string.Restart_Application), failure.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void scoStateWithoutStateEndsAtOnce() {
		openMain().get().findViewById(R.id.button_on).performClick();
		runService();
		// A SCO broadcast that has no state extra ends the attempt at once, with no retry.
		sco(null);
		assertEquals(MBTConstants.STATUS_DISCONNECTED, MBTApplication.status);
		assertNull(service);
		assertEquals(app.getString(R.string.sorry_can_not_connect), ShadowToast.getTextOfLatestToast());
	}

	private void assertDisconnected(MainActivity main) {
		assertEquals(MBTConstants.STATUS_DISCONNECTED, MBTApplication.status);
		assertNull(service);
		assertFalse(audio().isBluetoothScoOn());
		assertEquals(AudioManager.MODE_NORMAL, audio().getMode());
		assertEquals(app.getString(R.string.media_disonnected), status(main));
		assertTrue(main.findViewById(R.id.button_on).isEnabled());
	}

	@Test
	public void offRestoresVolumesAndMode() {
		// Volume 4 is set before connecting, so the check after Off shows that the earlier level
		// is restored.
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		MainActivity main = connect().get();
		main.findViewById(R.id.button_off).performClick();
		runService();
		assertDisconnected(main);
		assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		// No notification may remain after the service stops.
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals(app.getString(R.string.media_disonnected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scoOffOnTwoPollsDisconnects() {
		MainActivity main = connect().get();
		// With SCO turned off, the first 5000 ms check still leaves the status connected; only the
		// next check disconnects, and runService then carries out the stop this queues.
		audio().setBluetoothScoOn(false);
		idleFor(5000);
		assertEquals(MBTConstants.STATUS_CONNECTED, MBTApplication.status);
		idleFor(5000);
		runService();
		assertDisconnected(main);
	}

	@Test
	public void bluetoothTurnedOffDisconnects() {
		MainActivity main = connect().get();
		bluetoothOff();
		assertDisconnected(main);
		// Turned off while a retry waits: the retry is dropped.
		main.findViewById(R.id.button_on).performClick();
		runService();
		sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
		bluetoothOff();
		idleFor(1000);
		assertDisconnected(main);
	}

	@Test
	public void resumeStopsConnectionWhoseModeWentNormal() {
		ActivityController<MainActivity> main = connect();
		// The mode is changed while the activity is paused, so the check can only happen on
		// resume.
		main.pause();
		audio().setMode(AudioManager.MODE_NORMAL);
		main.resume();
		runService();
		assertDisconnected(main.get());
	}

	@Test
	public void volumesDialogSetsSavesAndStepsTheTrackedStream() {
		ActivityController<MainActivity> controller = connect();
		// A volume key pressed on the main screen opens the volumes dialog.
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idle();
		// A rotation with the dialog open re-creates it.
		MainActivity main = controller.recreate().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar media = dialog.findViewById(R.id.seek_bar_media);
		int max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(max, media.getMax());
		assertEquals(max, media.getProgress());
		// Setting the progress from code still reaches the slider's listener, which applies the
		// volume, stores it and turns tracking on.
		media.setProgress(max - 2);
		assertEquals(max - 2, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(max - 2, prefs.getInt(MBTConstants.MEDIA_VOLUME, -1));
		assertTrue(prefs.getBoolean(MBTConstants.TRACK_MEDIA, false));
		// Three steps up from max - 2 stop at the stream maximum, and the slider follows the key
		// presses.
		for (int i = 0; i < 3; i++) {
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		}
		assertEquals(max, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(max, media.getProgress());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(max - 1, prefs.getInt(MBTConstants.MEDIA_VOLUME, -1));
		// The dialog closes 3000 ms after the last key press: it still shows at 2900 ms and is
		// gone 100 ms later.
		idleFor(2900);
		assertTrue(dialog.isShowing());
		idleFor(100);
		assertFalse(dialog.isShowing());
		main.findViewById(R.id.button_off).performClick();
		runService();
		// The volume is set to 1 before reconnecting, so the check proves that the stored max - 1
		// is applied on connect.
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		main.findViewById(R.id.button_on).performClick();
		runService();
		sco(AudioManager.SCO_AUDIO_STATE_CONNECTED);
		assertEquals(max - 1, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void bluetoothOffDialogSavesCheckAndTurnsAdapterOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With the adapter off and autoconnect on, opening the screen shows the Bluetooth dialog
		// instead of starting the service.
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		prefs.edit().putBoolean(MBTConstants.AUTOCONNECT, true).commit();
		ActivityController<MainActivity> main = openMain();
		idle();
		assertNull(shadowOf(app).getNextStartedService());
		// A rotation with the dialog open re-creates it.
		main.recreate();
		idle();
		// After recreation the fragment manager must hold only one dialog fragment, not a second
		// copy.
		assertEquals(1, main.get().getSupportFragmentManager().getFragments().size());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.check_bt_status)).performClick();
		assertFalse(prefs.getBoolean(MBTConstants.CHECK_BT_ADAPTER_STATUS, true));
		// The positive button turns the adapter on and dismisses the dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(BluetoothAdapter.STATE_ON, adapter.getState());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void menuOpensSettingsAndBluetoothAndExits() {
		MainActivity main = connect().get();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		assertEquals(PreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.menu_bluetooth);
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		// Exit while connected disconnects first and kills the process only 1000 ms later.
		shadowOf(main).clickMenuItem(R.id.menu_exit);
		runService();
		assertDisconnected(main);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		idleFor(1000);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ShadowProcess.clearKilledProcesses();
		// Exit while disconnected kills the process at once.
		shadowOf(openMain().get()).clickMenuItem(R.id.menu_exit);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
