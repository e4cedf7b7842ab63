/*
 * Lets implementers supply an Intent built from a given Context.
 */
package com.draribex.monobluetooth;

import android.content.Context;
import android.content.Intent;

public interface ServiceGetter {

	
	public Intent getIntent(Context c);
}
