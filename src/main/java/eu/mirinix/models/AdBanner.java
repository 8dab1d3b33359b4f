/*
 * Banner ad choices with a lookup by name.
 */
package eu.mirinix.models;

public enum AdBanner {
    ADMOB,
    STARTAPP;


    /**
     * Matches names ignoring case, so lowercase spellings work; null or unknown names return null.
     */
    public static AdBanner getByName(String name) {
        for (AdBanner bannerType : AdBanner.values()) {
            if (bannerType.name().equalsIgnoreCase(name)) {
                return bannerType;
            }
        }
        return null;
    }
}
