/*
 * Opens the rewards screen from HomeActivity for an account given 5000 points and picks a reward
 * through its dialog. It then checks both the backend's list of requests and the stored points.
 * The help test loads HelpActivity and counts the questions the server returns. openRewards must
 * run first in each rewards test, because it sets email, rewards and activity, which the other
 * helpers read.
 */
package eu.mirinix;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.EditText;

import backend.Server;

import eu.mirinix.utils.UserPrefs;
import eu.moneymaker.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import testsupport.Backend;

import static testsupport.Backend.await;
import static eu.mirinix.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7 and 9: requesting a reward from the rewards tabs, and the help screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsAndHelpTest {
    private String email;
    private RewardsFragment rewards;
    private BaseActivity activity;

    @BeforeClass
    public static void startBackend() {
        Backend.ensureStarted();
    }

    @Test
    public void requestWithEmptyDetailsIsRefused() throws Exception {
        openRewards();
        // Whitespace alone counts as empty details: the app refuses the request, nothing reaches
        // the backend, and the points stay at 5000.
        request("  ");

        assertTrue(texts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.error_reward_request_invalid_info)));
        assertTrue(((List<?>) Server.account(email).get("requests")).isEmpty());
        assertEquals(5000, UserPrefs.getPoints());
    }

    @Test
    public void goodRequestAppearsInTheRequestsTab() throws Exception {
        openRewards();
        RecyclerView requests = (RecyclerView) child(RewardRequestsFragment.class).getView().findViewById(R.id.list);
        // The tab's adapter is set only once its request list has loaded.
        await(() -> requests.getAdapter() != null);
        assertEquals(0, requests.getAdapter().getItemCount());

        request("me@paypal.example");
        await(() -> requests.getAdapter().getItemCount() == 1);
        String row = texts(AppTestSupport.row(requests, 0));
        assertTrue(row, row.contains("PayPal 1 USD\n") && row.contains("me@paypal.example\n"));
        // The reward costs 1000 of the 5000 points given in openRewards.
        assertEquals(4000, UserPrefs.getPoints());
    }

    @Test
    public void helpListsTheServersFaq() throws Exception {
        // Needed here because this test makes no account, and newAccount is what usually calls it.
        AppTestSupport.answerOnMainThread();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView faq = (RecyclerView) help.findViewById(R.id.list);
        await(() -> faq.getAdapter() != null);
        assertEquals(3, faq.getAdapter().getItemCount());
        assertTrue(texts(AppTestSupport.row(faq, 0)).contains("How do I earn points?\n"));
    }

    private void openRewards() throws Exception {
        email = AppTestSupport.newAccount();
        // Points are set on the backend first and then loaded into storage, so Home shows 5000
        // from the start.
        Backend.setPoints(email, 5000);
        AppTestSupport.loadSummary();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MenuItem item = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_rewards);
        home.onNavigationItemSelected(item);
        // Runs main-looper work posted with delays of up to one second, which the menu choice
        // needs before the rewards fragment is in the container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rewards = (RewardsFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        activity = home;
    }

    /** Picks the first PayPal reward and confirms it with these payment details. */
    private void request(String details) {
        RecyclerView sections = (RecyclerView) child(AvailableRewardsFragment.class).getView().findViewById(R.id.list);
        ViewGroup paypal = (ViewGroup) AppTestSupport.row(sections, 0).findViewById(R.id.content);
        // The first section must hold four children, and the click goes to the one at index 1.
        assertEquals(4, paypal.getChildCount());
        paypal.getChildAt(1).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.payment_details)).setText(details);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Fragment child(Class<? extends Fragment> type) {
        // Searches the rewards fragment's own child manager, where its tabs live, and fails naming
        // the class if none matches.
        for (Fragment f : rewards.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type);
    }
}
