/*
 * Runs process-wide setup in onCreate: preferences first, then the API client, analytics, the
 * crash manager and push registration.
 */
package eu.mirinix;

import android.app.Application;

import eu.mirinix.gcm.GcmRegistrationHelper;
import eu.mirinix.network.ApiClient;
import eu.mirinix.utils.AnalyticsTracker;
import eu.mirinix.utils.HockeyAppSetup;
import eu.mirinix.utils.PrefsManager;

import net.hockeyapp.android.CrashManager;

/**
 * Sets up once per process what the screens and services expect: preferences, the API client,
 * analytics, the crash listener and push registration.
 */
public class MyApplication extends Application {
    public static MyApplication instance;

    public static String getAppString(int resId) {
        return instance.getString(resId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, instance is null and getAppString throws NullPointerException.
        instance = this;

        PrefsManager.init(this);
        ApiClient.getInstance().init(this);
        AnalyticsTracker.initAnalytics(this);
        CrashManager.register(this, new HockeyAppSetup());
        GcmRegistrationHelper.startRegistration(this);
    }
}
