// Stand-in for StartApp's native ad: title, description and image of one ad; impressions and clicks go nowhere.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

public class NativeAdDetails {
    private final String title;
    private final String description;
    private final String imageUrl;

    NativeAdDetails(String title, String description, String imageUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The ad's image, or null when it has none. */
    public String getImageUrl() {
        return imageUrl;
    }

    public void sendImpression(Context context) {
    }

    public void sendClick(Context context) {
    }
}
