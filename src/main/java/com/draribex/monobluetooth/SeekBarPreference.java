/*
 * Lets the user pick an int in a slider dialog. The constructor reads the range, step and default
 * from XML attributes. Binding the dialog maps the stored value onto slider positions, where
 * position p stands for minValue + p * step. Closing with the positive button stores the chosen
 * value, but only if the change listener accepts it.
 */
package com.draribex.monobluetooth;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog preference that picks an int with a slider and stores it as an int, between minValue and
 * maxValue in steps of step, all read from the preferences XML.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private final int minValue;
	private final int maxValue;
	private final int step;
	private final int defaultValue;
	private SeekBar seekBar;
	private TextView currentValue;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		minValue = attrs.getAttributeIntValue(MBTConstants.PREFERENCE_NS, MBTConstants.ATTR_MIN_VALUE, 0);
		maxValue = attrs.getAttributeIntValue(MBTConstants.PREFERENCE_NS, MBTConstants.ATTR_MAX_VALUE, 100);
		step = attrs.getAttributeIntValue(MBTConstants.PREFERENCE_NS, MBTConstants.ATTR_STEP, 1);
		// Without an android:defaultValue attribute the default is the lowest value, minValue.
		defaultValue = attrs.getAttributeIntValue(MBTConstants.ANDROID_NS, MBTConstants.ATTR_DEFAULT_VALUE, minValue);
		setDialogLayoutResource(R.layout.dialog_slider);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		((TextView) view.findViewById(R.id.min_value)).setText(String.valueOf(minValue));
		((TextView) view.findViewById(R.id.max_value)).setText(String.valueOf(maxValue));
		currentValue = (TextView) view.findViewById(R.id.current_value);
		seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		// Integer division means a maxValue that is not a whole number of steps above minValue
		// can't be reached; with min 0, max 10 and step 3 the slider tops out at 9.
		seekBar.setMax((maxValue - minValue) / step);
		// With min 1 and step 1, a stored 3 becomes position 2; the slider clamps a stored value
		// outside the range to its nearest end.
		seekBar.setProgress((getPersistedInt(defaultValue) - minValue) / step);
		seekBar.setOnSeekBarChangeListener(this);
		// The listener was set after setProgress, so it never saw the starting position; this call
		// fills in the current-value label.
		onProgressChanged(seekBar, seekBar.getProgress(), false);
	}

	/**
	 * Reads the live slider, so it is only valid after onBindDialogView has bound seekBar.
	 */
	private int getValue() {
		return minValue + seekBar.getProgress() * step;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		currentValue.setText(String.valueOf(getValue()));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// A vetoing change listener, or a negative close, leaves the stored value untouched.
		if (positiveResult && callChangeListener(getValue())) {
			persistInt(getValue());
		}
	}
}
