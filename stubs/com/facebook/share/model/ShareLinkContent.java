// Stand-in for the Facebook SDK's link content: title, description and link of a share.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the Facebook SDK class, this stub keeps the built values but offers no getters, not even
 * getContentUrl.
 */
public class ShareLinkContent {
    private final String title;
    private final String description;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        title = builder.title;
        description = builder.description;
        contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private String title;
        private String description;
        private Uri contentUrl;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
