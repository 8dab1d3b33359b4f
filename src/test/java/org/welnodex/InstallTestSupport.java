/*
 * Helpers the install, push and status tests share. newUser gives each test an empty preference
 * store and a fresh user, install adds a package to Robolectric's package manager with a chosen
 * first-install time, and startedService drains the started-service queue until it finds one
 * service's intent.
 */
package org.welnodex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the library's install, push and status tests share.
 */
class InstallTestSupport {

    /** Starts the server, clears the library's stores and saves params of a new user; returns its id. */
    static String newUser(Context context) {
        testsupport.Backend.ensureStarted();
        // commit is used rather than apply so that the clear is written before saveParams stores
        // the new params.
        InstallPreferences.getInstance().getPreferences(context).edit().clear().commit();
        // The random suffix keeps user ids from colliding between tests.
        String userId = "installer-" + UUID.randomUUID();
        DeviceInfo.saveParams(context, new WelnoDex.Params.Builder(userId).build());
        return userId;
    }

    static void install(Context context, String packageName, long firstInstallTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Tests pass a back-dated time, such as now minus 25 hours, to make a keep period look
        // already over.
        info.firstInstallTime = firstInstallTime;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The next start of that service, past the starts of others (the app's own services). */
    static Intent startedService(Context context, Class<?> service) {
        Intent intent;
        // Each call removes one intent from the queue, so intents it skips are lost to later
        // calls. It returns null when the queue runs out without a match.
        do {
            intent = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedService();
        } while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }
}
