/*
 * Follows one path through the settings: the wall's menu starts SettingsActivity, whose preference
 * fragment sits in android.R.id.content. Its push switch must change what DeviceInfo.isPushEnabled
 * reports. The privacy entry starts WebViewActivity with the privacy URL and feedback off. The
 * test then turns feedback on in that Intent, so the same page shows the feedback menu. A failed
 * sub-resource must leave the page up, and the feedback item starts a chooser wrapping a mailto
 * Intent.
 */
package org.welnodex;

import android.content.Context;
import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import testsupport.Backend;
import testsupport.WebPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: the settings screen from the wall's menu, its privacy page, and the library's web screen
 * with feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context context;

    @BeforeClass
    public static void startServer() {
        Backend.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LibraryTestSupport.setUp(context);
    }

    @Test
    public void privacyOpensTheWebScreenWhoseFeedbackWritesAnEmail() {
        OffersActivity wall = Robolectric.buildActivity(OffersActivity.class,
                WelnoDex.getOffersIntent(context, new WelnoDex.Params.Builder(LibraryTestSupport.newUserId()).build())).setup().get();
        shadowOf(wall).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(wall).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        // The push switch is what the library's push reads.
        fragment.findPreference("welnodex_push_enabled").performClick();
        // One click must leave push off, so the switch is expected to start on and to write the
        // key that DeviceInfo reads.
        assertFalse(DeviceInfo.isPushEnabled(context));

        fragment.findPreference("welnodex_privacy").performClick();

        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://offers-provider.example/privacy.php", page.getStringExtra("extra_url"));
        assertFalse(page.getBooleanExtra("extra_feedback", true));

        // Feedback is turned on by the test itself, since the privacy Intent carries false and the
        // menu item is checked below.
        page.putExtra("extra_feedback", true);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // A part of the page that fails leaves the page shown.
        WebView webView = web.findViewById(R.id.webview);
        // Only a non-main-frame error is sent. The screen must neither flag its error state nor
        // replace the page through loadData.
        WebPages.failPart(webView, "http://offers-provider.example/logo.png");
        assertFalse(web.errorShown);
        assertNull(shadowOf(webView).getLastLoadData());

        ShadowActivity shadow = shadowOf(web);
        shadow.clickMenuItem(R.id.action_feedback);

        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real mail Intent in EXTRA_INTENT. For a mailto Uri, the
        // scheme-specific part is the bare address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("user_feedback@mail.example", mail.getData().getSchemeSpecificPart());
    }
}
