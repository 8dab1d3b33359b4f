/*
 * Feeds InstalledAppsAnalyzer.collectAppsToCheck rules parsed from server-style JSON, with install
 * times and usage events faked through Robolectric shadows. Each test then checks which rules come
 * back and what status and day count were written onto them. The asserts use status 0 for still
 * pending, 1 for completed and 2 for a missing app. setUp grants usage access so usage rules are
 * evaluated, and it fixes now once so that install times, events and rule timestamps share one
 * clock.
 */
package org.welnodex;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * InstalledAppsAnalyzer: which pending apps are to be reported, one rule kind per test.
 */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppsAnalyzerTest {

    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);

    private Application context;
    private long now;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        InstallTestSupport.newUser(context);
        LibraryTestSupport.setUsageAccess(context, true);
        // Every time in a test is an offset from this one value, so test results do not drift with
        // how long the run takes.
        now = System.currentTimeMillis();
    }

    @Test
    public void keptInstalledForItsHoursIsCompleted() {
        // The two rules are identical and differ only in the package install time: 25 hours ago
        // passes the 24-hour keep, and 1 hour ago does not. So only kept is returned.
        UsageLimitRule kept = rule("com.example.kept", "no_usage", 24, "0", 0);
        UsageLimitRule fresh = rule("com.example.fresh", "no_usage", 24, "0", 0);
        InstallTestSupport.install(context, "com.example.kept", now - 25 * HOUR);
        InstallTestSupport.install(context, "com.example.fresh", now - HOUR);

        assertEquals(Collections.singletonList(kept), check(kept, fresh));
        assertEquals(1, kept.getStatus());
        assertEquals(0, fresh.getStatus());
    }

    @Test
    public void usedForItsMinutesIsCompleted() {
        // A total usage rule needs 10 minutes and has no keep hours. The session from 30 to 18
        // minutes ago lasts 12 minutes, which is over 10.
        UsageLimitRule used = rule("com.example.used", "total", 0, "10", 0);
        InstallTestSupport.install(context, "com.example.used", now - HOUR);
        use("com.example.used", now - 30 * MINUTE, 12 * MINUTE);
        // Other events inside the session do not end it.
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent("com.example.used", now - 25 * MINUTE, UsageEvents.Event.USER_INTERACTION);

        assertEquals(Collections.singletonList(used), check(used));
        assertEquals(1, used.getStatus());
        // The usage happened on one day, so one day is counted.
        assertEquals(1, used.getDaysUsed());
    }

    @Test
    public void usageDoneBeforeKeepPeriodEndsIsReportedStillPending() {
        // The 10 minutes of use are met, but only 2 of the 48 keep hours have passed, so the rule
        // is returned while its status stays 0.
        UsageLimitRule rule = rule("com.example.both", "total", 48, "10", 0);
        InstallTestSupport.install(context, "com.example.both", now - 2 * HOUR);
        use("com.example.both", now - 30 * MINUTE, 12 * MINUTE);

        assertEquals(Collections.singletonList(rule), check(rule));
        assertEquals(0, rule.getStatus());
        assertEquals(1, rule.getDaysUsed());
    }

    @Test
    public void usedOnEveryDayIsCompleted() {
        UsageLimitRule daily = rule("com.example.daily", "daily", 48, "5", 0);
        // Installed 49 hours ago, so the 48-hour window is over. The 6-minute sessions, each over
        // the 5-minute daily need, start 1 hour and 25 hours after install, which is 24 hours
        // apart, so they count as two days.
        long installed = now - 49 * HOUR;
        InstallTestSupport.install(context, "com.example.daily", installed);
        use("com.example.daily", installed + HOUR, 6 * MINUTE);
        use("com.example.daily", installed + 25 * HOUR, 6 * MINUTE);

        assertEquals(Collections.singletonList(daily), check(daily));
        assertEquals(1, daily.getStatus());
        assertEquals(2, daily.getDaysUsed());
    }

    @Test
    public void expiredRuleIsReportedWithItsStatus() {
        // The expiration is in seconds, 10 seconds before now. The app was installed only an hour
        // ago, so the keep is not met; the rule is still returned and its status stays 0.
        UsageLimitRule expired = rule("com.example.expired", "no_usage", 24, "0", TimeUnit.MILLISECONDS.toSeconds(now) - 10);
        InstallTestSupport.install(context, "com.example.expired", now - HOUR);

        assertEquals(Collections.singletonList(expired), check(expired));
        assertEquals(0, expired.getStatus());
    }

    @Test
    public void missingAppIsReportedFailed() {
        // install is never called, so the package manager does not know this package.
        UsageLimitRule missing = rule("com.example.missing", "no_usage", 24, "0", 0);

        assertTrue(check(missing).contains(missing));
        assertEquals(2, missing.getStatus());
    }

    private UsageLimitRule rule(String packageName, String usageType, long hoursToKeep, String minutes, long expiration) {
        // install_timestamp is always now, yet kept and fresh get different results. So the
        // analyzer goes by the package manager's first-install time, not this field. The rule id
        // is the package name.
        return ApiClient.getInstance(context).getGson().fromJson("{\"id\":\"" + packageName + "\",\"packagename\":\""
                + packageName + "\",\"usage_type\":\"" + usageType + "\",\"hours_to_keep\":" + hoursToKeep
                + ",\"minutes_to_use_values\":\"" + minutes + "\",\"status\":0,\"expiration_timestamp\":" + expiration
                + ",\"install_timestamp\":" + TimeUnit.MILLISECONDS.toSeconds(now) + "}", UsageLimitRule.class);
    }

    private List<UsageLimitRule> check(UsageLimitRule... rules) {
        // Arrays.asList keeps the given order, and the result is compared with equals against a
        // list, so order and identity both matter.
        return InstalledAppsAnalyzer.collectAppsToCheck(context, Arrays.asList(rules));
    }

    private void use(String packageName, long from, long millis) {
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE));
        // One session is a foreground event at from followed by a background event millis later;
        // the analyzer measures use from such pairs.
        usage.addEvent(packageName, from, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent(packageName, from + millis, UsageEvents.Event.MOVE_TO_BACKGROUND);
    }
}
