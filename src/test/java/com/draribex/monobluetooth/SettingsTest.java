/*
 * Drives the preferences screen as a user would. openSettings follows the intent sent by the main
 * menu, and click finds a preference's row in the root adapter and clicks it. The tests then check
 * summaries, stored values, the static copies in MBTPreferences and the effect on the main screen.
 * Dialogs are read back through ShadowDialog.getLatestDialog, so the dialog returned after a click
 * that opens none is an older one; the tests ignore the result for check boxes.
 */
package com.draribex.monobluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draribex.monobluetoothfree.MainActivity;
import com.draribex.monobluetoothfree.PreferencesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {

	/** Opens the settings from the main screen's menu, as the user does. */
	private PreferencesActivity openSettings(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		return Robolectric.buildActivity(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Clicks the entry of a preference in the settings list and returns the dialog it opens. */
	private AlertDialog click(PreferencesActivity settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		ListAdapter entries = screen.getRootAdapter();
		// Rows are matched by identity with the found preference, so the row index does not have
		// to be known in advance.
		for (int i = 0; i < entries.getCount(); i++) {
			if (entries.getItem(i) == settings.findPreference(key)) {
				screen.onItemClick(null, null, i, 0);
			}
		}
		// Idling lets the dialog the click opened become the latest one.
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private String summary(PreferencesActivity settings, String key) {
		return settings.findPreference(key).getSummary().toString();
	}

	@Test
	public void openShowsVersionAndSummariesOfStoredValues() {
		// A stored value of 1 gives the singular words "attempt" and "millisecond"; the later 0
		// gives the plural.
		prefs.edit().putInt(MBTConstants.ATTEMPTS_COUNT, 1).putInt(MBTConstants.TRIES_INTERVAL, 1).commit();
		PreferencesActivity settings = openSettings(openMain().get());
		assertEquals("Version 1.0", settings.findPreference(MBTConstants.VERSION_NAME).getTitle().toString());
		assertEquals("Wait 5000 milliseconds after a call before restoring", summary(settings, MBTConstants.RESTORE_DELAY));
		assertEquals("Make 1 attempt to connect", summary(settings, MBTConstants.ATTEMPTS_COUNT));
		assertEquals("Wait 1 millisecond between tries", summary(settings, MBTConstants.TRIES_INTERVAL));
		// The summary follows a value written after the screen opened, so it is read live and not
		// cached at open.
		prefs.edit().putInt(MBTConstants.ATTEMPTS_COUNT, 0).commit();
		assertEquals("Make 0 attempts to connect", summary(settings, MBTConstants.ATTEMPTS_COUNT));
	}

	@Test
	public void sliderStoresIntOnlyWhenConfirmed() {
		PreferencesActivity settings = openSettings(openMain().get());
		AlertDialog dialog = click(settings, MBTConstants.ATTEMPTS_COUNT);
		SeekBar slider = dialog.findViewById(R.id.seek_bar);
		// Position 2 shows 3 and position 4 shows 5, so this slider runs from 1 in steps of 1: 1 +
		// 2 * 1 = 3.
		assertEquals(2, slider.getProgress());
		assertEquals("3", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
		slider.setProgress(4);
		assertEquals("5", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
		// Cancelling must leave the key absent, not merely unchanged.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(prefs.contains(MBTConstants.ATTEMPTS_COUNT));
		dialog = click(settings, MBTConstants.RESTORE_DELAY);
		((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(4);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2000, prefs.getInt(MBTConstants.RESTORE_DELAY, 0));
		// Confirming also updates the static copy the app reads.
		assertEquals(2000, MBTPreferences.restore_delay);
		assertEquals("Wait 2000 milliseconds after a call before restoring", summary(settings, MBTConstants.RESTORE_DELAY));
	}

	@Test
	public void russianAppliesToSettingsAndMainScreen() {
		PreferencesActivity settings = openSettings(openMain().get());
		// List item 1 is Russian, which is stored as "ru".
		shadowOf(click(settings, MBTConstants.LANGUAGE)).clickOnItem(1);
		idle();
		assertEquals("ru", prefs.getString(MBTConstants.LANGUAGE, null));
		// Changing the language makes the settings screen start itself again, so it is rebuilt
		// from the intent it sent.
		Intent reopened = shadowOf(settings).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), reopened.getComponent().getClassName());
		settings = Robolectric.buildActivity(PreferencesActivity.class, reopened).setup().get();
		// The relaunched settings screen and a newly opened main screen both show Russian text.
		assertEquals("Язык", settings.findPreference(MBTConstants.LANGUAGE).getTitle().toString());
		MainActivity main = openMain().get();
		assertEquals("Звук в гарнитуре отключён", ((TextView) main.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void listsAndCheckBoxesStoreWhatTheAppReads() {
		MainActivity main = openMain().get();
		PreferencesActivity settings = openSettings(main);
		// Item 1 of the Bluetooth mode list is the in-call mode, and item 2 of the player actions
		// list is replay.
		shadowOf(click(settings, MBTConstants.BT_MODE)).clickOnItem(1);
		shadowOf(click(settings, MBTConstants.PLAYER_ACTIONS)).clickOnItem(2);
		// Each click flips a check box: autoconnect turns on, while play sound and the adapter
		// check turn off.
		click(settings, MBTConstants.AUTOCONNECT);
		click(settings, MBTConstants.PLAY_SOUND);
		click(settings, MBTConstants.CHECK_BT_ADAPTER_STATUS);
		idle();
		assertEquals(MBTConstants.BT_MODE_IN_CALL, MBTPreferences.bt_mode);
		assertEquals(MBTConstants.REPLAY, MBTPreferences.player_actions);
		assertTrue(MBTPreferences.autostart);
		assertFalse(MBTPreferences.playsound);
		assertFalse(MBTPreferences.check_bt_adapter_status);
		connect();
		// In-call mode connects with MODE_IN_CALL, and with play sound off the connect sound stays
		// silent after 2000 ms.
		assertEquals(AudioManager.MODE_IN_CALL, audio().getMode());
		idleFor(2000);
		assertFalse(service.mp.isPlaying());
	}

	@Test
	public void aboutEntryOpensAboutDialog() {
		// The about entry is found by the literal key "about".
		AlertDialog about = click(openSettings(openMain().get()), "about");
		assertTrue(about.isShowing());
		assertEquals(app.getString(R.string.Continue), about.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void backReturnsToMainScreenWhichReloadsOnce() {
		ActivityController<MainActivity> main = openMain();
		PreferencesActivity settings = openSettings(main.get());
		// The main screen is stopped while the settings screen is in front. Back starts the main
		// screen, and when the old one resumes it finishes and starts a new one. That new one must
		// not finish again, so the reload happens only once.
		main.pause().stop();
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		main.restart().start().resume();
		assertTrue(main.get().isFinishing());
		Intent reloaded = shadowOf(main.get()).getNextStartedActivity();
		assertFalse(Robolectric.buildActivity(MainActivity.class, reloaded).setup().get().isFinishing());
	}
}
