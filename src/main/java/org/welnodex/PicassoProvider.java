/*
 * Lazily builds one Picasso instance that downloads through OkHttp3Downloader. The private
 * constructor writes the static field as a side effect, so getInstance only needs to construct
 * once and then return the field.
 */
package org.welnodex;

import android.annotation.SuppressLint;
import android.content.Context;

class PicassoProvider {
    @SuppressLint("StaticFieldLeak")
    private static com.squareup.picasso.Picasso instance = null;

    private PicassoProvider(Context context) {
        com.squareup.picasso.Picasso.Builder builder = new com.squareup.picasso.Picasso.Builder(context);
        // OkHttp3Downloader replaces Picasso's default downloader, so image loads go through
        // OkHttp.
        builder.downloader(new com.jakewharton.picasso.OkHttp3Downloader(context));
        instance = builder.build();
    }

    static com.squareup.picasso.Picasso getInstance(Context context) {
        if (instance == null) {
            new PicassoProvider(context);
        }
        return instance;
    }
}
