/*
 * Sends screen views and events to Google Analytics through one static Tracker and adds a VPN flag
 * to every hit. initAnalytics must run first; until it does, tracker is null and every track call
 * returns without sending anything. A screen is reported only if its key appears in screenPaths.
 * That map links activity or fragment class names, and a few fixed web-page keys, to the path sent
 * as the screen name.
 */
package eu.mirinix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.mirinix.AvailableRewardsFragment;
import eu.mirinix.BalanceHistoryFragment;
import eu.mirinix.BannedActivity;
import eu.mirinix.HelpActivity;
import eu.mirinix.MyApplication;
import eu.mirinix.OffersFragment;
import eu.mirinix.RewardRequestsFragment;
import eu.moneymaker.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AnalyticsTracker {
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    /**
     * Filled once by the static block. The keys are fully qualified class names or the fixed
     * "web_" keys that callers pass to trackScreen(String).
     */
    private static Map<String, String> screenPaths = new HashMap<>();

    static {
        screenPaths.put(OffersFragment.class.getName(), "/offers");
        screenPaths.put(AvailableRewardsFragment.class.getName(), "/available_rewards");
        screenPaths.put(RewardRequestsFragment.class.getName(), "/reward_requests");
        screenPaths.put("web_terms_and_conditions", "/terms_and_conditions");
        screenPaths.put("web_privacy_policy", "/privacy_policy");
        screenPaths.put(HelpActivity.class.getName(), "/help");
        screenPaths.put("web_bonus", "/bonus");
        screenPaths.put(BannedActivity.class.getName(), "/banned");
        screenPaths.put(BalanceHistoryFragment.class.getName(), "/balance_history");
    }

    public static void initAnalytics(Context ctx) {
        analytics = GoogleAnalytics.getInstance(ctx);
        // Hits queued on the device are dispatched every 1800 seconds.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(ctx.getString(R.string.ga_tracker_id));
        tracker.enableExceptionReporting(true);
    }

    public static void trackScreen(Object object) {
        // Uses the runtime class name, so a subclass of a mapped screen has no entry of its own
        // and is not reported.
        trackScreen(object.getClass().getName());
    }

    public static void trackScreen(String screenKey) {
        // An unmapped key gives null, and the isEmpty check then skips sending without any error.
        String path = screenPaths.get(screenKey);
        if (tracker != null && !TextUtils.isEmpty(path)) {
            tracker.setScreenName(path);
            // custom dimension 1 carries the VPN flag
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, getVpnFlag())
                    .build());
            DebugLog.log("Analytics", "[Screen] Google Analytics Tracker: " + path);
        }
    }

    public static void trackEvent(String category, String action, String label) {
        if (tracker != null) {
            // Lowercasing with Locale.US keeps labels the same on every device, so "Install"
            // always becomes "install" whatever the default locale's case rules are. A null label
            // passes through as null.
            String lowerCaseLabel = label != null ? label.toLowerCase(Locale.US) : null;

            tracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getVpnFlag())
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(lowerCaseLabel)
                    .build());
            DebugLog.log("Analytics", "[Event] Google Analytics Tracker: " + category + " / " + action + " / " + lowerCaseLabel);
        }
    }

    public static void trackEvent(String category, String action, String label, long value) {
        if (tracker != null) {
            String lowerCaseLabel = label != null ? label.toLowerCase(Locale.US) : null;

            tracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, getVpnFlag())
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(lowerCaseLabel)
                    .setValue(value)
                    .build());
            DebugLog.log("Analytics", "[Event] Google Analytics Tracker: " + category + " / " + action + " / " + lowerCaseLabel);
        }
    }

    private static String getVpnFlag() {
        // Checked again for each hit, so the flag reflects the connection state at send time.
        return DeviceUtils.isVpnConnected(MyApplication.instance) ? "yes" : "no";
    }
}
