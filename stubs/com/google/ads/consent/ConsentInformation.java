// Stand-in for the Google consent SDK's ConsentInformation. Nothing is asked over the network: the
// status stays UNKNOWN, and the location counts as unknown.
package com.google.ads.consent;

import android.content.Context;

public final class ConsentInformation {

    public static ConsentInformation getInstance(Context context) {
        // Returns a new object each call, unlike the SDK's single instance.
        return new ConsentInformation();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.UNKNOWN;
    }

    /** True: with no location lookup, the location is unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
