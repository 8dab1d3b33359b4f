/*
 * Runs StartupActivity and RegisterActivity against the backend. With no stored account, the start
 * screen opens registration and the tutorial. With one, it loads the account and chooses Home or
 * the banned screen according to the reply, and a refused login clears the credentials and offers
 * a retry. Registration is checked both for rejecting a bad address before any request and for
 * storing the credentials the server returns.
 */
package eu.mirinix;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import backend.Server;

import eu.mirinix.models.RegisterResponse;
import eu.mirinix.utils.AppHelper;
import eu.mirinix.utils.DeviceUtils;
import eu.mirinix.utils.UserPrefs;
import eu.moneymaker.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import testsupport.Backend;

import static org.junit.Assert.assertEquals;
import static testsupport.Backend.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 2: the start screen against the replacement server, and registration.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndRegisterTest {

    @BeforeClass
    public static void startBackend() {
        Backend.ensureStarted();
    }

    @org.junit.Before
    public void answerOnMainThread() throws Exception {
        AppTestSupport.answerOnMainThread();
    }

    @Test
    public void startWithoutAccountOpensRegistrationAndTutorialAndSendsDeviceInfo() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // 600 ms of looper time let the start screen's delayed step run before the started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        ShadowActivity shadow = shadowOf(activity);
        Set<String> started = new HashSet<>();
        // Drains every started intent into a set, so the check does not depend on the order in
        // which the two screens were opened.
        for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity()) {
            started.add(intent.getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(RegisterActivity.class.getName(), TutorialActivity.class.getName())), started);
        assertTrue(activity.isFinishing());
        // The device report is sent in the background, so its flag is polled.
        await(() -> DeviceUtils.isDeviceInfoSent(activity));
    }

    @Test
    public void startWithAccountLoadsItAndOpensHomeWithPoints() throws Exception {
        String email = register("user-" + UUID.randomUUID() + "@mail.example");
        // Points are set on the backend before the start screen loads the account, so seeing 1234
        // in storage shows that the load stored them.
        Backend.setPoints(email, 1234);
        // Marks the tutorial as already shown before the start screen runs.
        AppHelper.setTutorialShown(true);

        Intent home = startAndAwaitNextActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1234, UserPrefs.getPoints());

        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The subtitle begins with the point count followed by a space.
        assertTrue(homeActivity.getSupportActionBar().getSubtitle().toString().startsWith("1234 "));
        OffersFragment offers = (OffersFragment) homeActivity.getSupportFragmentManager().findFragmentById(R.id.home_container);
        RecyclerView list = (RecyclerView) offers.getView().findViewById(R.id.list);
        assertEquals(UserPrefs.getOffers().size(), list.getAdapter().getItemCount());
        assertTrue(AppTestSupport.texts(list).contains("Daily check-in\n"));
    }

    @Test
    public void unauthorizedAccountClearsCredentialsAndOffersRetry() {
        // The backend does not know these credentials, so the account request is refused.
        UserPrefs.saveCredentials("unknown-" + UUID.randomUUID() + "@mail.example", "NOCODE");

        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Credentials are cleared once the refusal is handled, and the extra second then lets the
        // retry button appear.
        await(() -> !UserPrefs.isLoggedIn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(UserPrefs.getEmail());
        assertTrue(AppTestSupport.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.startup_retry_button)));
        // No next screen is started; the activity waits on its retry button.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bannedAccountOpensBannedScreen() throws Exception {
        String email = register("user-" + UUID.randomUUID() + "@mail.example");
        // The account exists and its credentials are valid, so only the ban decides the next
        // screen.
        Backend.setBanned(email, true);

        Intent next = startAndAwaitNextActivity();
        assertEquals(BannedActivity.class.getName(), next.getComponent().getClassName());
        // Banning does not log out: the credentials stay stored.
        assertTrue(UserPrefs.isLoggedIn());
    }

    @Test
    public void registerRefusesBadEmailBeforeAnyCall() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        AutoCompleteTextView emailView = activity.findViewById(R.id.register_email);
        // The screen itself rejects this address before sending anything.
        emailView.setText("someone@nowhere");
        activity.findViewById(R.id.register_button).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(emailView.getError());
        // The button stays enabled and the progress stays hidden, showing no request began; the
        // backend has no account for the address.
        assertTrue(activity.findViewById(R.id.register_button).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.register_progress).getVisibility());
        assertNull(Server.account("someone@nowhere"));
        assertFalse(UserPrefs.isLoggedIn());
    }

    @Test
    public void registerWithGoodEmailSavesCredentialsAndStarts() {
        String email = "user-" + UUID.randomUUID() + "@mail.example";
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((AutoCompleteTextView) activity.findViewById(R.id.register_email)).setText(email);
        ((EditText) activity.findViewById(R.id.register_name)).setText("App One");
        activity.findViewById(R.id.register_button).performClick();
        // Registration replies asynchronously, so the stored login is polled until it appears.
        await(UserPrefs::isLoggedIn);

        assertEquals(email, UserPrefs.getEmail());
        // The stored invite code is the one the backend created for the new account.
        assertEquals(Server.account(email).get("invite_code"), UserPrefs.getInviteCode());
        assertEquals("App One", Server.account(email).get("name"));
        // After registering, the screen starts StartupActivity again and finishes.
        assertEquals(StartupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Registers through the app's own API client and stores the credentials as registration does. */
    private static String register(String email) throws Exception {
        RegisterResponse response = AppTestSupport.register(email);
        UserPrefs.saveCredentials(response.getEmail(), response.getInviteCode());
        return email;
    }

    private static Intent startAndAwaitNextActivity() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Waits for the account reply to lead to a next screen; by then the start screen must be
        // finishing.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }
}
