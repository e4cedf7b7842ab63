package com.draribex.monobluetoothfree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
