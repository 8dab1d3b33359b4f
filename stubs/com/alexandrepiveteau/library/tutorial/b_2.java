// Stand-in for the tutorial library's custom page action (short name b_2): a link with an icon and a title; a_2 builds it.
package com.alexandrepiveteau.library.tutorial;

import android.net.Uri;

public class b_2 {
    private final Uri uri;
    private final int iconResource;
    private final String title;

    private b_2(Uri uri, int iconResource, String title) {
        this.uri = uri;
        this.iconResource = iconResource;
        this.title = title;
    }

    /** Link the action opens. */
    public Uri a() {
        return uri;
    }

    /** Icon resource, 0 for none. */
    public int b() {
        return iconResource;
    }

    /** Title, null for none. */
    public String c() {
        return title;
    }

    public static class a_2 {
        private final Uri uri;

        public a_2(Uri uri) {
            this.uri = uri;
        }

        public b_2 a() {
            return new b_2(uri, 0, null);
        }
    }
}
