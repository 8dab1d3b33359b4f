/*
 * Covers single screens and push one at a time: the tutorial, HomeActivity's navigation and
 * dialogs, WebViewActivity's scheme and error handling, the notification built from a push
 * message, and token registration. Every test starts with the API client answering on the main
 * looper. Tests that need an account create one through register, which stores credentials but
 * loads no summary. Time is moved on with idleFor where screens post delayed work, while backend
 * replies are waited for with await or a polling loop.
 */
package eu.mirinix;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Server;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import eu.mirinix.gcm.MyFcmListenerService;
import eu.mirinix.gcm.RegistrationIntentService;
import eu.mirinix.models.RegisterResponse;
import eu.mirinix.utils.AppHelper;
import eu.mirinix.utils.UserPrefs;
import eu.moneymaker.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import testsupport.Backend;
import testsupport.WebPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 3, 4, 10 and 11: tutorial, home navigation, the web screen's schemes, push and its token.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensAndPushTest {

    @BeforeClass
    public static void startBackend() {
        Backend.ensureStarted();
    }

    @org.junit.Before
    public void answerOnMainThread() throws Exception {
        AppTestSupport.answerOnMainThread();
    }

    @Test
    public void tutorialSkipMarksItShownAndCloses() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Starts from storage in which the tutorial has not been marked shown.
        assertFalse(AppHelper.isTutorialShown());

        activity.findViewById(R.id.tutorial_button_left).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(AppHelper.isTutorialShown());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeMovesBetweenScreens() throws Exception {
        register();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // Each menu choice replaces the fragment in home_container and sets the bar title; the
        // terms screen uses the app name as its title.
        assertTrue(select(activity, R.id.nav_rewards) instanceof RewardsFragment);
        assertEquals(activity.getString(R.string.menu_rewards), activity.getSupportActionBar().getTitle());
        assertTrue(select(activity, R.id.nav_balance_history) instanceof BalanceHistoryFragment);
        assertEquals(activity.getString(R.string.nav_balance_history), activity.getSupportActionBar().getTitle());
        assertTrue(select(activity, R.id.nav_terms) instanceof TosAndPpFragment);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertTrue(select(activity, R.id.nav_offers) instanceof OffersFragment);
        // Help is a separate activity, so this choice starts it instead of swapping a fragment.
        select(activity, R.id.nav_help);
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeOffersStrictUpdateAndAsksBeforeExit() throws Exception {
        register();
        // With these two settings stored, Home shows the strict update message as soon as it
        // starts.
        AppHelper.setLastVersionCode(104001);
        AppHelper.setUnsupportedVersionCodes(Arrays.asList(104000L));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(activity.getString(R.string.update_dialog_message_strict),
                ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        update.dismiss();

        // Back does not leave at once but shows a confirmation, and only its positive button
        // finishes the activity.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_dialog_message), ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacySchemeOpensThePolicyPage() {
        // Opening WebViewActivity through this scheme selects the privacy page and its title, with
        // no extras needed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("eu.mirinix.privacy://open"));
        intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.menu_privacy_policy), activity.getSupportActionBar().getTitle());
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("http://legal.example/info/privacy-android.php", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void failedPageShowsErrorAndBackLeaves() {
        // A throwaway BaseActivity supplies the context that createIntent needs.
        Intent intent = WebViewActivity.createIntent(Robolectric.setupActivity(BaseActivity.class), "Bonus",
                "http://offers-provider.example/missing", "web_bonus", "");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);

        // A part of the page that fails leaves the page shown.
        WebPages.failPart(webView, "http://offers-provider.example/missing.png");
        // hasError stays false and no error text has been loaded into the view.
        assertFalse(activity.hasError);
        assertNull(shadowOf(webView).getLastLoadData());

        // An error for the main page itself is what switches the screen to its error content.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "not found", "http://offers-provider.example/missing");

        assertTrue(activity.hasError);
        assertTrue(shadowOf(webView).getLastLoadData().data.contains(activity.getString(R.string.error_webview_message)));
        // With the error shown, back leaves the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushMessageShowsNotificationOpeningTheOffer() throws Exception {
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        Bundle bundle = new Bundle();
        bundle.putString("title", "New offer");
        bundle.putString("message", "Check in today");
        bundle.putString("open_offer", "check_in");
        // The data bundle carries the title, the text and the offer key that the service reads.
        service.onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New offer", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartupActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("check_in", open.getStringExtra("extra_open_offer"));

        // Tapped, it starts the app and Home opens the offer after a short wait, unless Home is gone by then.
        register();
        AppHelper.setTutorialShown(true);
        ActivityController<HomeActivity> left = openHome(open);
        // Home is torn down before its delayed opening of the offer runs, so no check-in is
        // credited and the points stay at 0.
        left.pause().stop().destroy();
        // Two seconds of looper time cover the delay before Home opens the offer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, UserPrefs.getPoints());

        openHome(open);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Kept open this time, Home opens the check-in offer, which credits 10 points.
        Backend.await(() -> UserPrefs.getPoints() == 10);
    }

    private static ActivityController<HomeActivity> openHome(Intent open) {
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class, open).setup().get();
        // 600 ms of looper time let the start screen's delayed step run before waiting for the
        // account reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Backend.await(() -> shadowOf(start).peekNextStartedActivity() != null);
        // Home is built from the intent that StartupActivity started, so the offer extra reaches
        // it.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(start).getNextStartedActivity()).setup();
    }

    @Test
    public void tokenIsRegisteredWithTheServerOnce() throws Exception {
        String email = register();
        // Starts the service once with a command, as the system would, so that it fetches and
        // sends the current token.
        Robolectric.buildService(RegistrationIntentService.class).create().startCommand(0, 1);

        String token = FirebaseInstanceId.getInstance().getToken();
        // The token is saved only after the registration reply is handled, so this loop polls for
        // up to 20 seconds and idles the main looper between tries.
        long end = System.currentTimeMillis() + 20000;
        while (!token.equals(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("saved_token", null))) {
            if (System.currentTimeMillis() > end) {
                fail("token not saved");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The server holds the same token under gcm_reg_id, which shows the app sent it.
        assertEquals(token, Server.account(email).get("gcm_reg_id"));
    }

    private static Fragment select(HomeActivity activity, int itemId) {
        // Menu choices are delivered by calling the listener method directly rather than by
        // tapping the drawer.
        MenuItem item = ((android.support.design.widget.NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(itemId);
        activity.onNavigationItemSelected(item);
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    private static String register() throws Exception {
        // Makes a new account on every call and stores its credentials. Unlike newAccount it loads
        // no summary, so stored points start at 0.
        String email = "user-" + UUID.randomUUID() + "@mail.example";
        RegisterResponse response = AppTestSupport.register(email);
        UserPrefs.saveCredentials(response.getEmail(), response.getInviteCode());
        return email;
    }
}
