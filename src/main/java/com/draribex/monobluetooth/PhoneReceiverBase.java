package com.draribex.monobluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Phone-state receiver: a ringing or answered call pauses the headset connection, the end of the
 * call restores it. Subclasses supply the application object.
 */
public abstract class PhoneReceiverBase extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			getMBTApplication().stopScoIfNeeded(context);
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			getMBTApplication().restoreScoIfNeeded(context);
		}
	}

	abstract protected MBTApplication getMBTApplication();
}
