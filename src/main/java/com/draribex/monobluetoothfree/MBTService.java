/*
 * Binds the shared service logic in MBTServiceBase to this package's classes. It names
 * MainActivity as the activity class and supplies a ServiceGetter whose intents target MBTService
 * itself.
 */
package com.draribex.monobluetoothfree;

import android.content.Context;
import android.content.Intent;

import com.draribex.monobluetooth.MBTServiceBase;
import com.draribex.monobluetooth.MainActivityBase;
import com.draribex.monobluetooth.ServiceGetter;

/**
 * @category Service
 */
public class MBTService extends MBTServiceBase {

    private ServiceGetter serviceGetter = null;

    @Override
    protected Class<? extends MainActivityBase> getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected ServiceGetter getServiceGetter() {
        // The getter is created lazily once per service instance and reused on later calls, so the
        // base class always receives the same getter object.
        if (serviceGetter == null) {
            serviceGetter = new ServiceGetter() {
                @Override
                public Intent getIntent(Context context) {
                    return new Intent(context, MBTService.class);
                }
            };
        }
        return serviceGetter;
    }
}
