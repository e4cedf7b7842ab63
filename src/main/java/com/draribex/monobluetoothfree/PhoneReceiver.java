/*
 * Ties the shared phone-event receiver in PhoneReceiverBase to this package by supplying the
 * MBTApplication it works with. That object is obtained through MBTApplication.getInstance, using
 * a getter whose intents target MBTService.
 */
package com.draribex.monobluetoothfree;

import android.content.Context;
import android.content.Intent;

import com.draribex.monobluetooth.MBTApplication;
import com.draribex.monobluetooth.PhoneReceiverBase;
import com.draribex.monobluetooth.ServiceGetter;

public class PhoneReceiver extends PhoneReceiverBase {

    private ServiceGetter serviceGetter = null;
    @Override
    protected MBTApplication getMBTApplication() {
        // The getter is created lazily once per receiver object and then reused.
        if (serviceGetter == null) {
            serviceGetter = new ServiceGetter() {
                @Override
                public Intent getIntent(Context context) {
                    return new Intent(context, MBTService.class);
                }
            };
        }
        return MBTApplication.getInstance(serviceGetter);
    }

}
