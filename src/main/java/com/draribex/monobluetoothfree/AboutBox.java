/*
 * Adds no behaviour to AboutBoxBase; its constructor only hands the inflation context and XML
 * attributes up to it.
 */
package com.draribex.monobluetoothfree;

import android.content.Context;
import android.util.AttributeSet;

import com.draribex.monobluetooth.AboutBoxBase;

/**
 * @category UI
 */
public class AboutBox extends AboutBoxBase {

    public AboutBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
