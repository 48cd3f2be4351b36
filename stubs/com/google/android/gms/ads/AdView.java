// Stand-in for the Google Mobile Ads SDK's ad view: an empty view measured to its ad size (dp).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import app.ads.AdSize;

/**
 * A plain View with no loadAd; the SDK's AdView is a ViewGroup that loads ads.
 */
public final class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSize.getWidth() * density), widthMeasureSpec),
                resolveSize(Math.round(adSize.getHeight() * density), heightMeasureSpec));
    }
}
