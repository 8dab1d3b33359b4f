// Stand-in for the tutorial library's custom page action: a link with an icon and a title; its Builder makes it.
package com.alexandrepiveteau.library.tutorial;

import android.net.Uri;

public class CustomAction {
    private final Uri uri;
    private final int iconResource;
    private final String title;

    private CustomAction(Uri uri, int iconResource, String title) {
        this.uri = uri;
        this.iconResource = iconResource;
        this.title = title;
    }

    /** Link the action opens. */
    public Uri getUri() {
        return uri;
    }

    /** Icon resource, 0 for none. */
    public int getIcon() {
        return iconResource;
    }

    /** Title, null for none. */
    public String getTitle() {
        return title;
    }

    public static class Builder {
        private final Uri uri;

        public Builder(Uri uri) {
            this.uri = uri;
        }

        public CustomAction build() {
            return new CustomAction(uri, 0, null);
        }
    }
}
