/*
 * Wraps each screen layout in a frame with a banner strip below it. The banner network is chosen
 * from AdPrefs, with AdMob checked before StartApp.
 */
package eu.mirinix;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;

import eu.mirinix.utils.AdPrefs;
import eu.moneymaker.R;

/**
 * A screen with an ad banner under its content; the banner network is the one AdPrefs holds
 * from the account's ad settings.
 */
public class BannerActivity extends BaseActivity {
    protected ViewGroup bannerContainer;
    private boolean bonusMode;

    @Override
    public void setContentView(int layoutResID) {
        final View root = getLayoutInflater().inflate(R.layout.activity_banner, null);
        // The screen's own layout is inflated into banner_content and attached there, so it sits
        // above the banner strip.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) root.findViewById(R.id.banner_content), true);
        bannerContainer = (ViewGroup) root.findViewById(R.id.banner_container);
        super.setContentView(root);
        showBanner();
    }

    /**
     * In bonus mode (a bonus web page) the banner strip stays shown even when no banner network
     * is set.
     */
    protected void setBonusMode(boolean bonusMode) {
        // Must be called after setContentView, because showBanner uses bannerContainer, which is
        // set there.
        this.bonusMode = bonusMode;
        showBanner();
    }

    private void showBanner() {
        bannerContainer.removeAllViews();
        if (AdPrefs.isAdMobBanner()) {
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getString(R.string.admob_banner_id));
            bannerContainer.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        } else if (AdPrefs.isStartAppBanner()) {
            bannerContainer.addView(new Banner(this));
        }
        // For example, with no network set and bonus mode on, the empty strip stays visible. With
        // bonus mode off it is hidden.
        bannerContainer.setVisibility(bonusMode || bannerContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
