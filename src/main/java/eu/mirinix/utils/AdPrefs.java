/*
 * Saves the ad configuration from an AdSettings object into the shared preferences that
 * PrefsManager provides, and reads it back as typed values. saveAdSettings writes all five keys in
 * one editor batch. Each getter reads its key on every call, so callers always see the latest
 * saved value. Before any save, the getters fall back to their defaults.
 */
package eu.mirinix.utils;

import eu.mirinix.models.AdBanner;
import eu.mirinix.models.AdInterstitial;
import eu.mirinix.models.AdSettings;

public class AdPrefs {
    public static void saveAdSettings(AdSettings adSettings) {
        // A null settings object is ignored and earlier values stay in place. apply() writes to
        // disk asynchronously, but the getters see the new values at once.
        if (adSettings != null) {
            PrefsManager.getInstance().getPrefs().edit()
                    .putString("interstitial", adSettings.getInterstitial())
                    .putString("offer_interstitial", adSettings.getOfferInterstitial())
                    .putString("banner", adSettings.getBanner())
                    .putBoolean("startapp_return_ads_enabled", adSettings.isStartAppReturnAdsEnabled())
                    .putBoolean("startapp_splash_enabled", adSettings.isStartAppSplashEnabled())
                    .apply();
        }
    }

    public static AdInterstitial getInterstitial() {
        // Before any save, the name defaults to "mobilecore", which AdInterstitial.getByName then
        // resolves like any stored name.
        String interstitial = PrefsManager.getInstance().getPrefs().getString("interstitial", "mobilecore");
        return AdInterstitial.getByName(interstitial);
    }

    public static AdInterstitial getOfferInterstitial() {
        String interstitial = PrefsManager.getInstance().getPrefs().getString("offer_interstitial", "mobilecore");
        return AdInterstitial.getByName(interstitial);
    }

    public static AdBanner getBanner() {
        String banner = PrefsManager.getInstance().getPrefs().getString("banner", null);
        return AdBanner.getByName(banner);
    }

    public static boolean isStartAppBanner() {
        // Enum constants are compared by identity, so == is an exact test here.
        return getBanner() == AdBanner.STARTAPP;
    }

    public static boolean isAdMobBanner() {
        return getBanner() == AdBanner.ADMOB;
    }

    public static boolean isStartAppReturnAdsEnabled() {
        return PrefsManager.getInstance().getPrefs().getBoolean("startapp_return_ads_enabled", false);
    }

    public static boolean isStartAppSplashEnabled() {
        return PrefsManager.getInstance().getPrefs().getBoolean("startapp_splash_enabled", false);
    }
}
