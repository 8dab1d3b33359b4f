// Stand-in for StartApp's interstitial: no ad network here; a shown ad opens and closes at once.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppAd {

    /** Shows an interstitial; true when one was shown. */
    public static boolean showAd(Activity activity) {
        return true;
    }
}
