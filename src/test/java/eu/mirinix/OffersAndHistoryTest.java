/*
 * Drives OffersFragment and BalanceHistoryFragment against the running backend. Each test gets a
 * fresh account and shows its offer list, then clicks rows and compares the points the app stored
 * with those the backend holds. Rows are found by event type through indexOf and clicked through
 * select. The rating and referral dialogs are filled in by rate and confirmReferral. Replies
 * arrive on the main looper, so each step idles it or polls with await until the expected value
 * appears.
 */
package eu.mirinix;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import backend.Server;

import com.google.android.gms.ads.NativeExpressAdView;

import eu.mirinix.models.EventType;
import eu.mirinix.models.Offer;
import eu.mirinix.utils.UserPrefs;
import eu.moneymaker.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import testsupport.Backend;

import static testsupport.Backend.await;
import static eu.mirinix.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 5, 6 and 8: the offer list, completing offers through OffersFragment, and the balance history.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersAndHistoryTest {
    /**
     * Address of the account made in setUp; serverPoints reads the backend record stored under it.
     */
    private String email;
    /**
     * Offer order as loadSummary stored it; positions from indexOf match the adapter only while
     * the list keeps that order.
     */
    private ArrayList<Offer> offers;
    private BaseActivity activity;
    private OffersFragment fragment;
    private RecyclerView list;

    @BeforeClass
    public static void startBackend() {
        Backend.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        email = AppTestSupport.newAccount();
        offers = UserPrefs.getOffers();
        // The list comes from the stored summary rather than a new request, so it matches what the
        // account reply held.
        fragment = OffersFragment.newInstance(offers, UserPrefs.getTopOffer(), false);
        activity = AppTestSupport.host(fragment);
        list = (RecyclerView) fragment.getView().findViewById(R.id.list);
    }

    @Test
    public void listShowsTheOffers() {
        assertEquals(offers.size(), list.getAdapter().getItemCount());
        int position = indexOf(EventType.REFERRAL);
        View row = AppTestSupport.row(list, position);
        assertTrue(texts(row).contains("Invite friends\n"));

        // The row animates; bound again, it stops the animators it ran before (paused frames keep them running).
        ShadowChoreographer.setPaused(true);
        // The first bind starts the animators and keeps each one on its view's tag, where they are
        // read back.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), position);
        int[] ids = {R.id.icon, R.id.info_block, R.id.title};
        // Captured before the second bind, because that bind replaces the tags.
        Animator[] running = Arrays.stream(ids).mapToObj(id -> (Animator) row.findViewById(id).getTag()).toArray(Animator[]::new);
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), position);
        for (int i = 0; i < ids.length; i++) {
            assertFalse(running[i].isStarted());
            assertTrue(((Animator) row.findViewById(ids[i]).getTag()).isStarted());
        }
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void checkInIsCreditedAfterTheInterstitial() {
        select(EventType.CHECK_IN);
        // Stored points change only after the reply is handled on the main looper, so await polls
        // instead of asserting at once.
        await(() -> UserPrefs.getPoints() == 10);
        assertEquals(10L, serverPoints());
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("You earned 10 points"));
    }

    @Test
    public void lowRatingIsSubmittedAtOnce() {
        rate(2);
        await(() -> UserPrefs.getPoints() == 50);
        // Two stars open no store screen, and the rated offer leaves the list, leaving one row
        // fewer.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(offers.size() - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void highRatingGoesToTheStoreFirst() {
        rate(5);
        // Five stars open the store for a result. Points are sent only once that result comes
        // back, so the backend still shows zero here.
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        ShadowLooper.idleMainLooper();
        assertEquals(0L, serverPoints());

        // Returning RESULT_OK is what releases the rating submission worth 50 points.
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, null);
        await(() -> UserPrefs.getPoints() == 50);
    }

    @Test
    public void referralNeedsAnotherUsersCode() throws Exception {
        // A second account supplies a valid code that is not the user's own.
        String referrer = AppTestSupport.register("referrer-" + email).getInviteCode();

        // An empty code is refused inside the app: an error is shown and no points are granted.
        confirmReferral("");
        assertTrue(texts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.error_reward_request_invalid_info)));
        assertEquals(0L, serverPoints());

        confirmReferral(referrer);
        await(() -> UserPrefs.getPoints() == 100);
    }

    @Test
    public void bonusPageIsOpenedWithASignedUrlTheServerCredits() throws Exception {
        select(EventType.BONUS);
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The offer id and type are read as query parameters, not compared as one string, so their
        // order in the address does not matter.
        okhttp3.HttpUrl url = okhttp3.HttpUrl.parse(page.getStringExtra("extra_url"));
        assertEquals("6", url.queryParameter("offerid"));
        assertEquals("Bonus", url.queryParameter("type"));

        // The web screen loads the page with the Auth header it was handed.
        String html = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url)
                .header("Auth", page.getStringExtra("extra_auth")).build()).execute().body().string();
        assertTrue(html, html.contains("You collected 20 bonus points."));
        // The credit comes from the page request alone.
        assertEquals(20L, serverPoints());
    }

    @Test
    public void historyListsTheCreditedOffer() {
        select(EventType.CHECK_IN);
        // History is loaded by its own request, so the credit must exist on the backend before the
        // history screen is opened.
        await(() -> serverPoints() == 10);

        BalanceHistoryFragment history = BalanceHistoryFragment.newInstance();
        AppTestSupport.host(history);
        RecyclerView rows = (RecyclerView) history.getView().findViewById(R.id.list);
        await(() -> rows.getAdapter().getItemCount() == 1);
        String row = texts(AppTestSupport.row(rows, 0));
        assertTrue(row, row.contains("Daily check-in\n") && row.contains("+10\n"));
    }

    @Test
    public void networkOffersShowAsRowsAndRunToTheirEnd() {
        // Heyzap and Vungle submit their offer when the ad ends; the server credits it.
        select(EventType.HEYZAP);
        // Each of the first two ad offers adds 5 points, so the backend reaches 5 and then 10.
        await(() -> serverPoints() == 5);
        select(EventType.VUNGLE);
        await(() -> serverPoints() == 10 && UserPrefs.getPoints() == 10);

        // The walls and surveys credit on the network's side; the account is loaded again when they close.
        for (EventType wall : new EventType[]{EventType.ADSCENDMEDIA, EventType.ADSCENDMEDIA_SURVEY, EventType.ADXMI,
                EventType.NATIVEX, EventType.AD_GATE, EventType.TRIALPAY}) {
            // Raises the backend total by 7 before each offer, standing for a credit made outside
            // the app, so that a reload shows up as a change in stored points.
            Backend.setPoints(email, serverPoints() + 7);
            select(wall);
            // Some offers reload the account at once. Others first open a screen for a result, and
            // the branch below returns RESULT_OK to close it.
            await(() -> UserPrefs.getPoints() == serverPoints() || shadowOf(activity).peekNextStartedActivityForResult() != null);
            if (UserPrefs.getPoints() != serverPoints()) {
                Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
                shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, null);
                await(() -> UserPrefs.getPoints() == serverPoints());
            }
        }

        // The native ads fill their rows; the StartApp one opens its ad on a tap.
        assertTrue(((ViewGroup) AppTestSupport.row(list, indexOf(EventType.NATIVE_AD_ADMOB)).findViewById(R.id.cardView))
                .getChildAt(0) instanceof NativeExpressAdView);
        assertTrue(texts(AppTestSupport.row(list, indexOf(EventType.NATIVE_AD_STARTAPP)))
                .contains(activity.getString(R.string.sdk_startapp_ad_title)));
        select(EventType.NATIVE_AD_STARTAPP);
        assertFalse(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.error_offer_not_available)));
    }

    private void rate(int stars) {
        select(EventType.APP_RATE);
        // The latest dialog is the rating dialog opened by the click; the cast fails if a
        // different dialog came last.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void confirmReferral(String code) {
        select(EventType.REFERRAL);
        // The referral dialog is a DialogFragment that the fragment manager adds after the click,
        // so its tag is polled for.
        await(() -> fragment.getFragmentManager().findFragmentByTag("referral_dialog") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment.getFragmentManager()
                .findFragmentByTag("referral_dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.payment_details)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog closes even when the code is refused, which is why the refusal text is looked
        // for on the activity window.
        assertFalse(dialog.isShowing());
    }

    private void select(EventType type) {
        // The click goes to the card inside the row, not to the row itself.
        AppTestSupport.row(list, indexOf(type)).findViewById(R.id.cardView).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int indexOf(EventType type) {
        for (int i = 0; i < offers.size(); i++) {
            if (offers.get(i).getEventType() == type) {
                return i;
            }
        }
        // An offer type missing from the account's list fails the test, naming the type.
        throw new AssertionError(type);
    }

    private long serverPoints() {
        // Cast through Number so that whatever numeric type the record holds converts to long.
        return ((Number) Server.account(email).get("points")).longValue();
    }
}
