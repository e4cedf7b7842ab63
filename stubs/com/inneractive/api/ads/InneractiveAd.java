// Stand-in for the Inneractive ad SDK (an ad service, not rebuilt here): displayAd puts a plain
// grey banner placeholder, 50 dp high and as wide as the layout, into the given layout; no ads are
// fetched.
package com.inneractive.api.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class InneractiveAd extends View {
    public enum IaAdType { Banner }

    InneractiveAd(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public static boolean displayAd(Context context, ViewGroup layout, String appId, IaAdType type, int reloadSeconds) {
        InneractiveAd ad = new InneractiveAd(context);
        ad.setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        ad.setBackgroundColor(Color.LTGRAY);
        layout.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return true;
    }
}
