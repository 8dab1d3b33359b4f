/*
 * Tests the report-offer screen against the backend started once per JVM. setUp stores wall params
 * for a new user and parses an offer with the library's own Gson, so the JSON keys map the way the
 * library maps them. The first two tests check that a report missing its issue choice or, for
 * "other", its comment shows a toast and opens no progress dialog. The third sends a market issue,
 * waits for the progress dialog to close and checks that the package is stored as reported.
 * Closing the answer dialog finishes the screen, and reopening the screen for that package
 * finishes it at once.
 */
package org.welnodex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 17: reporting an offer to the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportOfferTest {

    private Context context;
    private PromoteApp offer;

    @BeforeClass
    public static void startServer() {
        // The server must be running before Robolectric creates the application in this class's
        // sandbox.
        Backend.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LibraryTestSupport.setUp(context);
        DeviceInfo.saveParams(context, new WelnoDex.Params.Builder(LibraryTestSupport.newUserId()).build());
        offer = ApiClient.getInstance(context).getGson().fromJson("{\"id\": \"w1\", \"title\": \"Puzzle Quest\","
                + " \"packagename\": \"com.example.puzzle\", \"usage_type\": \"no_usage\", \"install_type\": \"regular\"}",
                PromoteApp.class);
    }

    @Test
    public void noOptionSendsNothing() {
        ReportOfferActivity activity = start();

        activity.onReportClick(null);

        assertEquals(context.getString(R.string.welnodex_report_offer_option_required), ShadowToast.getTextOfLatestToast());
        // No dialog at all shows that no request was started, since a send first shows a progress
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherWithoutCommentSendsNothing() {
        ReportOfferActivity activity = start();
        ((RadioButton) activity.findViewById(R.id.btn_other_issue)).setChecked(true);

        activity.onReportClick(null);

        assertEquals(context.getString(R.string.welnodex_report_offer_comment_required), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void goodReportIsSentAndMarksTheOfferReported() {
        ReportOfferActivity activity = start();
        ((RadioButton) activity.findViewById(R.id.btn_market_issue)).setChecked(true);

        activity.onReportClick(null);
        // The progress dialog is taken right after the click. Its hiding marks the server's
        // answer, which for a non-empty issue_type is a success message.
        final Dialog progress = ShadowDialog.getLatestDialog();
        Backend.await(() -> !progress.isShowing());

        // The server's answer is shown; OK closes the screen, and the offer cannot be reported again.
        assertTrue(ReportedOffersStore.isReported(context, "com.example.puzzle"));
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // With the package already marked, a new screen for the same offer finishes during setup,
        // unlike in start().
        assertTrue(Robolectric.buildActivity(ReportOfferActivity.class, intent()).setup().get().isFinishing());
    }

    private Intent intent() {
        return new Intent(context, ReportOfferActivity.class).putExtra("extra_offer", offer);
    }

    /**
     * Builds the screen for the parsed offer and asserts that it stays open, which the reported
     * case in the last test is contrasted with.
     */
    private ReportOfferActivity start() {
        ReportOfferActivity activity = Robolectric.buildActivity(ReportOfferActivity.class, intent()).setup().get();
        assertFalse(activity.isFinishing());
        return activity;
    }
}
