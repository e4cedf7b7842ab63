/*
 * Builds a dialog preference whose title, message and Continue button are fixed when it is
 * constructed; the message joins two string resources with a blank line, and clearing the negative
 * text leaves no cancel button.
 */
package com.draribex.monobluetooth;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Preference that shows the about dialog when it is clicked.
 */
public class AboutBoxBase extends DialogPreference {

	public AboutBoxBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogTitle(R.string.About_Software);
		setDialogMessage(context.getString(R.string.About_dialog) + "\n\n" + context.getString(R.string.shortly_about_application));
		setPositiveButtonText(R.string.Continue);
		setNegativeButtonText(null);
	}
}
