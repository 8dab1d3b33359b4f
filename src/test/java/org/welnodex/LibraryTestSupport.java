/*
 * Shared setup for library tests. setUp empties the preference store and moves ApiClient's
 * Retrofit callbacks onto the main looper. setUsageAccess sets the usage-stats app op for this
 * app. Listener captures what loadOffers answers, so that a test can poll its answered flag and
 * then read the results.
 */
package org.welnodex;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppOpsManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;


/**
 * What the library tests share: the replacement server, a user of their own, usage access, and
 * waiting for the server's answer while the main looper runs.
 */
class LibraryTestSupport {

    /**
     * The library's stores outlive a test, so they start empty. On a device Retrofit answers on
     * the main thread; under the JVM on OkHttp's threads, so the library's client is given the
     * main looper as its callback executor.
     */
    static void setUp(Context context) throws Exception {
        InstallPreferences.getInstance().getPreferences(context).edit().clear().commit();
        ApiClient client = ApiClient.getInstance(context);
        // Reflection on the private field named retrofit; renaming that field makes this throw
        // NoSuchFieldException.
        Field field = ApiClient.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Handler main = new Handler(Looper.getMainLooper());
        // newBuilder keeps the client's existing settings and changes only the executor.
        // main::post queues each callback on the main looper, so it runs only when a test idles or
        // awaits.
        field.set(client, client.getRetrofit().newBuilder().callbackExecutor(main::post).build());
    }

    static String newUserId() {
        return "user-" + UUID.randomUUID();
    }

    static void setUsageAccess(Context context, boolean granted) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ShadowAppOpsManager shadow = Shadow.extract(appOps);
        // Set for this process's uid and package, the pair a check by the app itself would look
        // up. MODE_IGNORED stands for refused access.
        shadow.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Records what WelnoDex.loadOffers answers. */
    static class Listener implements OnOffersLoadListener {
        List<PromoteApp> offers;
        DeviceValidationResult result;
        String message;
        /**
         * Set after the other fields in both callbacks, so a test that sees true can read them at
         * once.
         */
        boolean answered;

        @Override
        public void onOffersLoaded(List<PromoteApp> offers) {
            this.offers = offers;
            answered = true;
        }

        @Override
        public void onOffersFailedToLoad(DeviceValidationResult validationResult, String message) {
            this.result = validationResult;
            this.message = message;
            answered = true;
        }
    }
}
