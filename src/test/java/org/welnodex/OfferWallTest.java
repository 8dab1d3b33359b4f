/*
 * Drives OffersActivity as a user would. It starts from WelnoDex.getOffersIntent, dismisses the
 * what's-new dialog to trigger loading and waits for the list. It then checks the title, the
 * points subtitle, how a row's animators behave when rebound, a long tap that opens the report
 * screen and a tap that installs. touch presses, advances the looper by a hold time and releases,
 * so the same row gives a tap or a long press depending on the duration. setUp grants usage access
 * so that all three server offers are listed.
 */
package org.welnodex;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import testsupport.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: the offer wall, from WelnoDex.getOffersIntent to the list of the server's offers.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

    private Context context;

    @BeforeClass
    public static void startServer() {
        Backend.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LibraryTestSupport.setUp(context);
        LibraryTestSupport.setUsageAccess(context, true);
    }

    @Test
    public void wallShowsTheOffersAndTheirTotalPoints() {
        WelnoDex.Params params = new WelnoDex.Params.Builder(LibraryTestSupport.newUserId())
                .setOfferWallTitle("Install apps")
                .build();
        // The intent carries the params, including the wall title; setup runs the full lifecycle,
        // which puts up the what's-new dialog.
        ActivityController<OffersActivity> controller = Robolectric.buildActivity(OffersActivity.class,
                WelnoDex.getOffersIntent(context, params)).setup();
        OffersActivity activity = controller.get();

        // The what's-new dialog comes first; its button loads the offers.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, which starts the load.
        ShadowLooper.idleMainLooper();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        final View message = activity.findViewById(R.id.message);
        // Waits for either outcome, the list filling or the message showing, so a failed load does
        // not hang; the asserts below then tell which one happened.
        Backend.await(() -> list.getAdapter().getItemCount() > 0 || message.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Install apps", activity.getSupportActionBar().getTitle());
        // w1 60 + w2 120 + w3 90 for the US
        assertEquals(activity.getString(R.string.total_available_points_message, 270, "points"),
                activity.getSupportActionBar().getSubtitle());
        // The list is measured and laid out by hand at 480x2000, which makes the RecyclerView
        // create and bind its rows so that getChildAt(0) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Puzzle Quest", ((TextView) first.findViewById(R.id.title)).getText().toString());

        // The row animates; bound again, it stops the animators it ran before (paused frames keep them running).
        ShadowChoreographer.setPaused(true);
        // The first bind starts the row's animators and stores each one in its view's tag; reading
        // the tags right after captures those animators.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(first), 0);
        int[] ids = {R.id.icon, R.id.info_block, R.id.title};
        Animator[] running = Arrays.stream(ids).mapToObj(id -> (Animator) first.findViewById(id).getTag()).toArray(Animator[]::new);
        // Rebinding the same holder to position 0 is what a recycled row goes through.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(first), 0);
        for (int i = 0; i < ids.length; i++) {
            // The old animators must have stopped and new ones started. While frames are paused
            // nothing ends by itself, so isStarted reflects only what bind did.
            assertFalse(running[i].isStarted());
            assertTrue(((Animator) first.findViewById(ids[i]).getTag()).isStarted());
        }
        // Frames are resumed so that later looper idles run animations again.
        ShadowChoreographer.setPaused(false);

        // A long tap opens the report screen for the offer.
        touch(list, first, 1000);
        // The shadow reads the activity's queue of started intents; each getNextStartedActivity
        // call removes one intent.
        ShadowActivity shadow = shadowOf(activity);
        Intent report = shadow.getNextStartedActivity();
        assertEquals(ReportOfferActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets the offer itself as the extra_offer parcelable.
        assertEquals("w1", ((PromoteApp) report.getParcelableExtra("extra_offer")).getId());

        // A tap opens the offer's dialog; proceeding opens the market and starts tracking.
        touch(list, first, 50);
        // The latest dialog is now the offer's dialog, which replaced the what's-new dialog.
        AlertDialog offerDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Install Puzzle Quest from the store and open it once.",
                ((TextView) offerDialog.findViewById(R.id.txt_instructions)).getText().toString());
        offerDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The report intent was already taken from the queue, so the next started activity is the
        // market intent.
        assertEquals("market://details?id=com.example.puzzle", shadow.getNextStartedActivity().getDataString());
        // getAllStartedServices does not consume the queue, unlike getNextStartedService, so this
        // check leaves it intact.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> AppTrackingService.class.getName().equals(i.getComponent().getClassName())));
    }

    private static void touch(RecyclerView list, View child, long millis) {
        // Child left and top are in the list's coordinates, which are the coordinates
        // dispatchTouchEvent on the list expects; 10 px in lands inside the row.
        float x = child.getLeft() + 10;
        float y = child.getTop() + 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper clock by the hold time: 1000 ms passes the long-press timeout and 50
        // ms does not, so only the long hold fires the long-press callback.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        // Using the same downTime ties the release to the press, so both events form one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
