// Stand-in for Google Mobile Ads' rewarded-video listener.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    /** Loaded. */
    void a();

    /** Opened. */
    void b();

    /** Video started. */
    void c();

    /** Closed. */
    void d();

    void onRewarded(RewardItem reward);

    /** Left the application. */
    void e();

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
