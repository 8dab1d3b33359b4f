package org.welnodex;

import android.annotation.SuppressLint;
import android.content.Context;

class PicassoProvider {
    @SuppressLint("StaticFieldLeak")
    private static com.c.a.t instance = null;

    private PicassoProvider(Context context) {
        com.c.a.t.a_2 builder = new com.c.a.t.a_2(context);
        builder.a(new com.a.a.a_2(context));
        instance = builder.a();
    }

    static com.c.a.t getInstance(Context context) {
        if (instance == null) {
            new PicassoProvider(context);
        }
        return instance;
    }
}
