/*
 * Hosts the main screen on top of MainActivityBase, filling in how preferences open, how the
 * service is started or stopped, and which banner ad is shown. Start and stop both send an intent
 * with no extras to MBTService, and they differ only in the static MBTApplication.service_command
 * set just before it. When a Google AdView is chosen, it is kept in adView and follows the
 * activity's pause, resume and destroy callbacks.
 */
package com.draribex.monobluetoothfree;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.inneractive.api.ads.InneractiveAd;
import com.draribex.monobluetooth.MBTApplication;
import com.draribex.monobluetooth.MainActivityBase;
import com.draribex.monobluetooth.ServiceGetter;

import java.util.Random;

public class MainActivity extends MainActivityBase {
	
	private AdView adView = null;
    private final static String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private ServiceGetter serviceGetter = null;

	@Override
	protected void showPreferences() {
		Intent intent = new Intent(this, PreferencesActivity.class);
		startActivity(intent);
	}

    @Override
    protected void startScoService() {
        // The intent carries no extras, so this static field is the only thing that tells start
        // from stop, and it has to be set before startService.
        MBTApplication.service_command = MBTApplication.COMMAND_START;
        final Intent intent = new Intent(getApplicationContext(), MBTService.class);
        startService(intent);
    }

    @Override
    protected void stopScoService() {
        MBTApplication.service_command = MBTApplication.COMMAND_STOP;
        final Intent intent = new Intent(getApplicationContext(), MBTService.class);
        startService(intent);
    }



	@SuppressWarnings("WeakerAccess")
	@Override
    protected void showAds() {


        final ViewGroup bannerAdLayout = (ViewGroup)findViewById(R.id.ad_layout);
        final Random random = new Random();

        // nextInt(100) yields 0 to 99, so values 0 to 24 (25 of 100) choose the InneractiveAd
        // banner and the rest choose the AdView. In the InneractiveAd case adView stays null and
        // the lifecycle methods below skip it.
        if (random.nextInt(100)<25) {
            //Show Inneractive banner
            InneractiveAd.displayAd(this, bannerAdLayout, "YOUR_INNERACTIVE_APP_ID", InneractiveAd.IaAdType.Banner, 60);
        } else {
            // Create an ad.
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AD_UNIT_ID);

            // Add the AdView to the view hierarchy. The view will have no size
            // until the ad is loaded.
            final RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout1);
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

            // Pins the banner to the bottom edge of layout1, spanning its full width.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(adView, lp);
            // Create an ad request. Check logcat output for the hashed device ID to
            // get test ads on a physical device.
            final AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("0000000000000000")
                    .build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onDestroy() {
		// adView is null when no AdView was created, either because showAds chose InneractiveAd or
		// because it has not run.
		if (adView!=null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
    public void onResume() {
	    super.onResume();
	    if (adView!=null) {
	    	adView.resume();
	    }
	}
	
	@Override
	public void onPause()
	{
	    // The AdView is paused before super.onPause, mirroring onResume, which resumes it only
	    // after super.onResume.
	    if (adView!=null) {
	    	adView.pause();
	    }
	    super.onPause();
	}

    @Override
    protected ServiceGetter getServiceGetter() {
        // Built on the first call and reused afterwards; each intent it makes targets MBTService.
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
