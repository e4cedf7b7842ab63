/*
 * Abstract Android activity that shows On/Off controls for an audio link and mirrors the shared
 * MBTApplication.status in its two buttons, its image and its text. Subclasses supply the
 * ServiceGetter handed to the MBTApplication singleton, and they supply the start and stop
 * actions. onCreate loads settings and locale, may prompt to turn Bluetooth on, and on the first
 * creation in the process may autostart. Between onResume and onPause the activity listens to the
 * application for status changes and failure reports. Nested dialog fragments offer turning
 * Bluetooth on, restarting after a failure, and setting the SCO and music volumes, and the volume
 * dialog closes itself when idle.
 */
package com.draribex.monobluetooth;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Main activity of the application.
 * 
 * This is a base class for your implementation.
 *
 */

public abstract class MainActivityBase extends FragmentActivity {

	/**
	 * Static, so it outlives re-creation of the activity, such as a rotation or the reload in
	 * onResume, within one process. As a result autostart is tried at most once per process, and
	 * checkBTStatus can also clear the flag before that.
	 */
	private static boolean just_started = true;

	/**
	 * These view fields are filled in onCreate and used by setButtonsState without null checks, so
	 * setButtonsState must not run before the lookups below.
	 */
	private Button mButtonOn = null;
	private Button mButtonOff = null;
	AlertDialog volume_dialog;

	private ImageButton mImageButton = null;
	private TextView info_text = null;
	boolean volume_dialog_shown = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings and locale are loaded before the layout is set and before the MBTPreferences
		// flags further down are read.
		MBTApplication.getInstance(getServiceGetter()).readSettings(getApplicationContext());
		MBTApplication.getInstance(getServiceGetter()).readLocale(getApplicationContext());

		setContentView(getLayoutId());
		mButtonOn = (Button) findViewById(R.id.button_on);
		mButtonOff = (Button) findViewById(R.id.button_off);
		mImageButton = (ImageButton) findViewById(R.id.imageButton1);
		info_text = (TextView) findViewById(R.id.textView1);
		setButtonsState();

		mButtonOn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startScoService();
			}
		});

		mButtonOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopScoService();
			}
		});

		ImageButton ib = (ImageButton) findViewById(R.id.imageMediaButton);
		ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showVolumesDialog();
			}
		});

		// checkBTStatus runs before the just_started block, which lets a shown Bluetooth prompt
		// suppress autostart.
		if (MBTPreferences.check_bt_adapter_status) {
			checkBTStatus();
		}

		showAds();

		if (just_started) {
			just_started = false;

			if (MBTPreferences.autostart) {
				startScoService();
			}
		}
	}

	/**
	 * An overriding layout must still contain button_on, button_off, imageButton1, textView1 and
	 * imageMediaButton, because onCreate uses all of them without null checks.
	 */
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	/**
	 * Displays a popup window if Bluetooth adapter is not turned on.
	 * 
	 * Offer's to switch it on automatically or leave it turned off.
	 */
	void checkBTStatus() {
		// Any exception is swallowed, including the null adapter returned on devices without
		// Bluetooth, and in that case no prompt appears.
		try {
			// The dialog appears only when the adapter is STATE_OFF, that is
			// fully off, not while it is turning on or off. Clearing just_started here means
			// autostart in onCreate is skipped whenever this dialog is shown, because
			// checkBTStatus runs before that check.
			if (BluetoothAdapter.STATE_OFF == BluetoothAdapter.getDefaultAdapter().getState()) {
				just_started = false;
				// after a rotation the framework has already re-created the open dialog
				if (getSupportFragmentManager().findFragmentByTag(MBTConstants.BT_DIALOG) == null) {
					// The fragment keeps this activity so its checkbox can reach
					// getMBTApplication. A copy re-created by the framework gets the activity from
					// getActivity() instead.
					BluetoothDialogFragment fragment = new BluetoothDialogFragment(this);
					fragment.show(getSupportFragmentManager(), MBTConstants.BT_DIALOG);
				}
			}
		} catch (Exception e) {
		}
	}

	AudioManager getAudioManager() {
		return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}


	void showVolumesDialog() {
		if (!volume_dialog_shown) {
			VolumesDialogFragment fragment = new VolumesDialogFragment(getMBTApplication());
			fragment.show(getSupportFragmentManager(), MBTConstants.VOLUME_DIALOG);
		}
	}


	/**
	 * Every call goes through MBTApplication.getInstance with a fresh getServiceGetter() result,
	 * so subclasses see getServiceGetter called many times.
	 */
	public MBTApplication getMBTApplication() {
		return MBTApplication.getInstance(getServiceGetter());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys open the volume dialog only while connected; in every other state they
		// fall through to the default handling.
		if ( MBTApplication.status == MBTConstants.STATUS_CONNECTED
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Returning true consumes the key, so the default handling, which would change the
			// system volume, does not run for that press.
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP: {
				showVolumesDialog();
				return true;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				showVolumesDialog();
				return true;
			}
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Empty hook, called once per onCreate after the click listeners are set.
	 */
	protected void showAds() {
	}

	// The callback for when things are resumed...
	public void onResume() {
		super.onResume();

		// When reload_flag is set, this instance finishes and relaunches itself with its own
		// intent. The flag is cleared first so the new instance does not reload again. The rest of
		// this method still runs on the finishing instance.
		Intent intent = getIntent();
		if (MBTApplication.reload_flag) {
			MBTApplication.reload_flag = false;
			finish();
			startActivity(intent);
		}

		// The status is refreshed before the listener is attached, and setButtonsState runs at the
		// end, so the screen is current even if no change event follows.
		getMBTApplication().checkScoStatus(getApplicationContext());
		getMBTApplication().setOnChangeListener(new MBTApplication.OnChangeListener() {
			@Override
			void onChange() {
				setButtonsState();
			}

			@Override
			void onShowFailureDialog() {
				FailureDialogFragment fragment = new FailureDialogFragment();
				fragment.show(getSupportFragmentManager(), MBTConstants.FAILURE_DIALOG);
			}
		});
		setButtonsState();
	}

	// The callback when onPause() is called.
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume: the application reaches the activity only
		// while it is resumed, so no dialog fragment is shown from a paused activity.
		getMBTApplication().setOnChangeListener(null);
	}

	/**
	 * Set the on/off button state.
	 */
	protected void setButtonsState() {
		// Connected enables only Off, disconnected and connecting enable only On, and in call,
		// restoring and any other value disable both buttons.
		if ( MBTApplication.status == MBTConstants.STATUS_CONNECTED) {
			mButtonOff.setEnabled(true);
			mButtonOn.setEnabled(false);				
			mImageButton.setImageResource(R.drawable.jabra_on);
			info_text.setText(getResourceString(R.string.media_connected));
		} else if ( MBTApplication.status == MBTConstants.STATUS_DISCONNECTED ) {
			mButtonOff.setEnabled(false);
			mButtonOn.setEnabled(true);		
			mImageButton.setImageResource(R.drawable.jabra);
			info_text.setText(getResourceString(R.string.media_disonnected));
		} else if ( MBTApplication.status == MBTConstants.STATUS_CONNECTING ) {
			mButtonOff.setEnabled(false);
			mButtonOn.setEnabled(true);		
			mImageButton.setImageResource(R.drawable.jabra);
			// Connecting keeps On enabled, so startScoService can be pressed again while a
			// connection is in progress.
			info_text.setText(getResourceString(R.string.Connecting_Audio_));
		} else if ( MBTApplication.status == MBTConstants.STATUS_INCALL ) {
			mButtonOff.setEnabled(false);
			mButtonOn.setEnabled(false);		
			mImageButton.setImageResource(R.drawable.jabra);
			info_text.setText(getResourceString(R.string.bluetooth_in_call));
		} else if ( MBTApplication.status == MBTConstants.STATUS_RESTORING ) {
			mButtonOff.setEnabled(false);
			mButtonOn.setEnabled(false);		
			mImageButton.setImageResource(R.drawable.jabra);
			info_text.setText(getResourceString(R.string.Connecting_Audio_));
		} else {
			mButtonOff.setEnabled(false);
			mButtonOn.setEnabled(false);		
			mImageButton.setImageResource(R.drawable.jabra);
			info_text.setText(getResourceString(R.string.Bluetooth_is_off));
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (R.id.menu_settings == item.getItemId()) {
			showPreferences();
			result = true;
		} else if (R.id.menu_exit == item.getItemId()) {
			exitApplication();
			result = true;
		} else if (R.id.menu_bluetooth == item.getItemId()) { 	
			// Opens the system Bluetooth settings screen, and the item counts as handled.
			Intent intentBluetooth = new Intent();
			intentBluetooth.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(intentBluetooth);
			result = true;
		} else {
			// If we did not handle it, let Android handle it.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	protected void showPreferences() {
	}


	void exitApplication() {
		getMBTApplication().restore_after_call = false;

		// When disconnected the process is killed at once. Otherwise SCO is stopped and the kill is
		// posted 1000 ms later, giving the stop that long to run before the process ends.
		if ( MBTApplication.status == MBTConstants.STATUS_DISCONNECTED ) {
			killItself();
		} else {
			stopScoService();
			// delay closing our application
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					killItself();
				}
			}, 1000);

		}
	}

	/**
	 * killProcess ends the whole process, not only this activity, so everything in it goes,
	 * including MBTApplication's static state and any pending handler work.
	 */
	void killItself() {
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		android.os.Process.killProcess( android.os.Process.myPid() );
		super.onDestroy();
	}

	/**
	 * Used by onCreate and by every getMBTApplication call to obtain the MBTApplication singleton.
	 */
	protected abstract ServiceGetter getServiceGetter();

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Called from the On button and from autostart. stopScoService is called from the Off button
	 * and from exitApplication when the status is not disconnected.
	 */
	protected abstract void startScoService();

	protected abstract void stopScoService();

	/**
	 * Reads from the application context's resources; readLocale has already run in onCreate
	 * before setButtonsState first calls this.
	 */
	String getResourceString(int id) {
		return getApplicationContext().getResources().getString(id);
	}

	/**
	 * Prompt shown by checkBTStatus. Its checkbox mirrors check_bt_adapter_status and writes every
	 * change through the application at once, so unticking it turns the prompt off for later
	 * onCreate calls.
	 */
	public static class BluetoothDialogFragment extends DialogFragment {
		CheckBox cb;
		MainActivityBase mainActivity = null;

		// used when the framework re-creates the dialog; onCreateDialog then takes the activity
		public BluetoothDialogFragment() {
		}

		BluetoothDialogFragment(MainActivityBase mainActivity) {
			this.mainActivity = mainActivity;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Re-created instances have no activity from the constructor. onCreateDialog runs
			// while attached, so getActivity() gives the host here.
			if (mainActivity == null) {
				mainActivity = (MainActivityBase) getActivity();
			}

			View dialogView = View.inflate(new ContextThemeWrapper(getActivity(), R.style.popup_theme),
					R.layout.dialog_check_bt, null);

			cb = (CheckBox) dialogView.findViewById(R.id.check_bt_status);
			// The initial value is set before the listener is attached, so showing the dialog does
			// not write the preference back.
			cb.setChecked(MBTPreferences.check_bt_adapter_status);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					mainActivity.getMBTApplication().setCheckBtStatus(getActivity().getApplicationContext(), isChecked);
				}
			});


			final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
					R.style.popup_theme));
			builder.setPositiveButton(R.string.Turn_On_Bluetooth, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
						// The state is checked again at click time, so enable is not called if the
						// adapter has started turning on since the prompt appeared. Any exception
						// is ignored and the dialog still dismisses.
						if (BluetoothAdapter.STATE_OFF == ba.getState()) {
							ba.enable();
						}
					} catch (Exception e) {

					}
					dismiss();
				}
			});

			builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismiss();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.setView(dialogView);

			return dialog;
		}

		String getResourceString(Context c, int id) {
			return c.getResources().getString(id);
		}

	}

	/**
	 * Shown through the change listener's onShowFailureDialog. It offers a full process restart,
	 * or Cancel to simply close.
	 */
	public static class FailureDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			TextView dialogView = new TextView(new ContextThemeWrapper(getActivity(), R.style.popup_theme));

			dialogView.setText(getResourceString(getActivity().getApplicationContext(), R.string.unable_connect));
			// Padding values are raw pixels, not dp.
			dialogView.setPadding(10, 10, 10, 10);

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.popup_theme));
			builder.setPositiveButton(R.string.Restart_Application,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// schedule a relaunch of the activity, then terminate the process
					PendingIntent pendingIntent = PendingIntent.getActivity(getActivity().getBaseContext(), 0, new Intent(getActivity().getIntent()), 0);
					AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
					// The alarm fires one second after now (RTC does not wake the device). Because
					// AlarmManager holds the pending intent outside this process, the relaunch
					// still happens after System.exit ends the process.
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
					System.exit(2);
				}
			});
			builder.setNegativeButton(R.string.Cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismiss();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.setView(dialogView);

			return dialog;
		}

		String getResourceString(Context c, int id) {
			return c.getResources().getString(id);
		}
	}

	/**
	 * Two sliders drive STREAM_BLUETOOTH_SCO and STREAM_MUSIC directly and store each value
	 * through the application. Volume keys step the stream that MBTPreferences.track_media
	 * selects, and every interaction restarts a 3-second auto-dismiss.
	 */
	public static class VolumesDialogFragment extends DialogFragment {

		/**
		 * Kept per instance: startHideTimeout can cancel a hider only on the handler it was posted
		 * to, and a closed dialog's hider must not clear the one of a dialog opened after it.
		 */
		DialogHider hider = null;
		/**
		 * Created lazily on the first startHideTimeout, which comes from onCreateDialog on the UI
		 * thread, so the handler runs on the main looper.
		 */
		private Handler handler = null;
		MBTApplication app = null;
		
		// constructor of our object
		public VolumesDialogFragment(MBTApplication app) {
			this.app = app;
		}

		// used when the framework re-creates the dialog; onCreateDialog then takes app from the activity
		public VolumesDialogFragment() {
		}

		Handler getHandler() {
			if (handler == null) {
				handler = new Handler();
			}
			return handler;
		}


		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Re-created instances have no app from the constructor, so it is taken from the host
			// activity.
			if (app == null) {
				app = ((MainActivityBase) getActivity()).getMBTApplication();
			}

			LayoutInflater factory = LayoutInflater.from(new ContextThemeWrapper(getActivity(), R.style.popup_theme));
			final View dialogView = factory.inflate(R.layout.dialog_volume, null);
			final AudioManager audioManager = getAudioManager();

			AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
					R.style.popup_theme)).create();
			dialog.setView(dialogView);

			SeekBar bluetoothSeekBar = (SeekBar) dialogView.findViewById(R.id.seek_bar_bluetooth);
			bluetoothSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_BLUETOOTH_SCO));
			// Max and progress are set before the listener is attached, so opening the dialog does
			// not write volumes back.
			bluetoothSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO));
			bluetoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// fromUser is not checked, so this also runs for setProgress called from
					// incrementVolume. Touching this slider always calls markTrackMedia with
					// false, and the media slider passes true.
					startHideTimeout();
					audioManager.setStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO, progress, 0);
					app.setBTVolume(getActivity().getApplicationContext(), progress);
					app.markTrackMedia(getActivity().getApplicationContext(), false);
				}
			});

			SeekBar mediaSeekBar = (SeekBar) dialogView.findViewById(R.id.seek_bar_media);
			mediaSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			mediaSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					startHideTimeout();
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,	progress, 0);
					app.setMediaVolume(getActivity().getApplicationContext(), progress);
					app.markTrackMedia(getActivity().getApplicationContext(), true);
				}
			});

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only ACTION_DOWN is consumed. Key-up events, and all keys other than the two
					// volume keys, return false and go on to default handling.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (event.getKeyCode()) {
						case KeyEvent.KEYCODE_VOLUME_UP: {
							incrementVolume(1, dialogView, audioManager);
							return true;
						}						
						case KeyEvent.KEYCODE_VOLUME_DOWN: {
							incrementVolume(-1, dialogView, audioManager);
							return true;
						}
						}
					}
					return false;
				}
			});
			startHideTimeout();
			return dialog;
		}

		/**
		 * The stream follows MBTPreferences.track_media, and the result is clamped to the range 0
		 * to max. Example: with max 15, volume 15 and step +1, the new value 16 is clamped to 15,
		 * so nothing is written but the timeout still restarts. With volume 0 and step -1, the
		 * value is clamped to 0.
		 */
		void incrementVolume(int step, final View dialogView,
				final AudioManager audioManager) {
			int max_volume = 0;
			int volume = 0;
			SeekBar seekbar;

			if (MBTPreferences.track_media) {
				seekbar = (SeekBar) dialogView.findViewById(R.id.seek_bar_media);
				max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			} else {
				seekbar = (SeekBar) dialogView.findViewById(R.id.seek_bar_bluetooth);
				max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_BLUETOOTH_SCO);
				volume = audioManager.getStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO);
			}

			int new_volume = volume + step;
			if (new_volume > max_volume) {
				new_volume = max_volume;
			}
			if (new_volume < 0) {
				new_volume = 0;
			}

			if (volume != new_volume) {
				if (MBTPreferences.track_media) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, new_volume, 0);
					app.setMediaVolume(getActivity().getApplicationContext(), new_volume);
				} else {
					audioManager.setStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO, new_volume, 0);
					app.setBTVolume(getActivity().getApplicationContext(), new_volume);
				}
				// Moving the slider also triggers its onProgressChanged, which sets the same value
				// on the stream and in the application again.
				seekbar.setProgress(new_volume);
			}
			startHideTimeout();
		}


		/**
		 * The pending hider is cancelled and a new one posted, so the dialog closes 3000 ms after
		 * the last slider move or key press, not after the first.
		 */
		void startHideTimeout() {
			Handler handler = getHandler();
			if (hider != null)
				handler.removeCallbacks(hider);
			hider = new DialogHider();
			handler.postDelayed(hider, 3000);
		}


		AudioManager getAudioManager() {
			return (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		}


		class DialogHider implements Runnable {

			@Override
			public void run() {
				// hider is cleared before dismissing, so a later startHideTimeout does not remove
				// a runnable that has already run. Any exception from dismiss, such as one thrown
				// after the host has saved its state, is ignored.
				hider = null;
				try {
					dismiss();
				} catch (Exception e) {
				}
			}

		}
	}

}
