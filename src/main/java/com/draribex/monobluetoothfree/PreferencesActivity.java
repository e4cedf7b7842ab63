/*
 * Settings screen built on PreferencesActivityBase that fills in navigation and the shared
 * MBTApplication. It reopens itself, returns to MainActivity, and passes getInstance a lazily
 * created getter whose intents target MBTService.
 */
package com.draribex.monobluetoothfree;

import android.content.Context;
import android.content.Intent;

import com.draribex.monobluetooth.MBTApplication;
import com.draribex.monobluetooth.PreferencesActivityBase;
import com.draribex.monobluetooth.ServiceGetter;

/**
 * @category UI
 */
public class PreferencesActivity extends PreferencesActivityBase {

    private ServiceGetter serviceGetter = null;

    @Override
    protected void showPreferences() {
        final Intent intent = new Intent(this, PreferencesActivity.class);
        // CLEAR_TOP brings an existing PreferencesActivity in the task to the front, dropping the
        // activities above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected MBTApplication getMBTApplication() {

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

    @Override
    protected void showMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Set before startActivity so the flag is already true when MainActivity comes back.
        MBTApplication.reload_flag = true;
        startActivity(intent);
    }

}
