/*
 * Checks that the offers status screen, opened from the wall's menu, lists both an install kept
 * only on the device and a rule the server already holds for the same user. The server's rule is
 * made first by a synchronous install submit, and the local one is added through
 * OffersHistoryHolder. The wall is then built, and its menu click gives the Intent from which the
 * status activity is built. The list fills after a network round trip, so the test waits, then
 * lays out the RecyclerView so that rows can be read by position.
 */
package org.welnodex;

import testsupport.Backend;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: the offers status screen lists the installs not yet submitted and the server's statuses.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersStatusTest {

    @Test
    public void statusScreenListsPendingInstallsAndServerStatuses() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        String userId = InstallTestSupport.newUser(context);
        LibraryTestSupport.setUsageAccess(context, true);
        // A rule the server keeps, made by an install submit.
        assertTrue(SubmitAppInstalledService.buildSubmitCall(context, RequestSigner.signRequest(userId, "-"),
                RequestSigner.nonce(), "w3", 1L, 2L).execute().body().isSuccessfull());
        OffersHistoryHolder.addPendingInstall(context, new OfferRecord("w2", "Word Finder", "com.example.words", 72, "5",
                UsageType.DAILY, SearchType.KEYWORD, 1L, 2L, 0L, RequestSigner.nonce(), "-"));

        // The wall's menu opens the status screen.
        OffersActivity wall = Robolectric.buildActivity(OffersActivity.class,
                WelnoDex.getOffersIntent(context, new WelnoDex.Params.Builder(userId).build())).setup().get();
        // Robolectric records an activity start but does not run it, so the next started Intent is
        // taken from the wall and built by hand.
        shadowOf(wall).clickMenuItem(R.id.action_offers_status);
        OffersStatusActivity activity = Robolectric.buildActivity(OffersStatusActivity.class,
                shadowOf(wall).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The count reaches 2 only after the server's status answer has been delivered on the main
        // looper, which await keeps idling.
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        // Without a measure and layout no rows are bound, so findViewHolderForAdapterPosition
        // would return null. The 480 by 1600 size is enough for both rows to be laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        assertEquals(View.VISIBLE, list.getVisibility());
        // The device-only install is expected first and the server's rule second, and both are
        // expected to show the pending status string.
        assertRow(list, 0, "Word Finder", activity.getString(R.string.status_pending));
        assertRow(list, 1, "Budget Planner", activity.getString(R.string.status_pending));
        // The server's description of a usage offer takes the time of use left.
        View budget = list.findViewHolderForAdapterPosition(1).itemView;
        // The server appends "<br/>Usage: %s" to a pending usage offer's description. The expected
        // text shows the break turned into a newline and %s filled with the time of use left, "10
        // min".
        assertEquals("Install and use it 10 minutes\nUsage: 10 min", ((TextView) budget.findViewById(R.id.txt_actions)).getText().toString());
    }

    /**
     * Reads the title and status views of an already laid-out row. It fails with a
     * NullPointerException if that position was not bound.
     */
    private static void assertRow(RecyclerView list, int position, String title, String status) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(title, ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(status, ((TextView) row.findViewById(R.id.txt_status)).getText().toString());
    }
}
