package com.draribex.monobluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draribex.monobluetoothfree.MBTService;
import com.draribex.monobluetoothfree.MainActivity;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

	@Test
	public void openShowsDisconnectedStateAndAds() {
		MainActivity main = openMain().get();
		assertEquals(app.getString(R.string.media_disonnected), ((TextView) main.findViewById(R.id.textView1)).getText().toString());
		assertTrue(main.findViewById(R.id.button_on).isEnabled());
		assertFalse(main.findViewById(R.id.button_off).isEnabled());
		int ads = ((ViewGroup) main.findViewById(R.id.ad_layout)).getChildCount()
				+ ((ViewGroup) main.findViewById(R.id.layout1)).getChildCount() - 6;
		assertEquals(1, ads);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void autoconnectStartsServiceOnFirstOpenOnly() {
		prefs.edit().putBoolean(MBTConstants.AUTOCONNECT, true).commit();
		openMain();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MBTService.class.getName(), started.getComponent().getClassName());
		assertEquals(MBTApplication.COMMAND_START, MBTApplication.service_command);
		openMain();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
