/*
 * Interstitial ad choices with a case-insensitive lookup by name.
 */
package eu.mirinix.models;

public enum AdInterstitial {
    ADMOB,
    STARTAPP;


    /**
     * Compares each constant's name ignoring case; null, empty or unmatched input yields null, so
     * callers must check the result.
     */
    public static AdInterstitial getByName(String name) {
        for (AdInterstitial interstitialType : AdInterstitial.values()) {
            if (interstitialType.name().equalsIgnoreCase(name)) {
                return interstitialType;
            }
        }
        return null;
    }
}
