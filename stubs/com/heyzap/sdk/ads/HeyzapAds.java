// Stand-in for Heyzap's SDK: holds its incentive listener type.
package com.heyzap.sdk.ads;

public class HeyzapAds {

    public interface OnIncentiveResultListener {
        void onComplete(String tag);

        void onIncomplete(String tag);
    }
}
