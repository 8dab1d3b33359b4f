/*
 * Calls WelnoDex.loadOffers against the Backend server and checks which offers reach the listener.
 * Offers needing usage access are filtered out when it is refused, and offers for installed
 * packages are dropped. A failed call and a refused user id are reported as failures. Each load
 * polls the listener's answered flag with Backend.await, because the answer is posted to the main
 * looper. Going by the asserts, w1 is the offer for com.example.puzzle and needs no usage access,
 * while w2 and w3 do.
 */
package org.welnodex;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Backend;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: WelnoDex.loadOffers against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadOffersTest {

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
    public void emptyUserIdThrowsBeforeAnythingIsSaved() {
        // An empty id comes with a custom param; if the refusal came after saving, the param would
        // be stored and the final assert would fail.
        WelnoDex.Params params = new WelnoDex.Params.Builder("").setCustomParam("104000").build();
        try {
            WelnoDex.loadOffers(context, params, new LibraryTestSupport.Listener());
            fail("an empty user id must be refused");
        } catch (IllegalArgumentException expected) {
        }
        // Reading back an empty string shows the custom param was never saved.
        assertEquals("", DeviceInfo.getCustomParam(context));
    }

    @Test
    public void usageOffersAreDroppedWithoutUsageAccess() {
        // With access refused only w1 remains, so the filter removes exactly the usage offers.
        LibraryTestSupport.setUsageAccess(context, false);

        assertEquals(ids("w1"), ids(load(LibraryTestSupport.newUserId())));
    }

    @Test
    public void installedOffersAreDropped() {
        LibraryTestSupport.setUsageAccess(context, true);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.puzzle";
        // This is w1's package, so w1 must be dropped while w2 and w3 remain.
        shadowOf(context.getPackageManager()).installPackage(installed);

        List<PromoteApp> offers = load(LibraryTestSupport.newUserId());

        assertEquals(ids("w2", "w3"), ids(offers));
    }

    @Test
    public void failedCallAnswersWithNoOffersText() {
        // An id that cannot be read back from the Auth header as "id:hash": the server answers 401.
        LibraryTestSupport.Listener listener = new LibraryTestSupport.Listener();
        WelnoDex.loadOffers(context, new WelnoDex.Params.Builder(":" + LibraryTestSupport.newUserId()).build(), listener);
        Backend.await(() -> listener.answered);

        // On the failure path only the message is set: there are no offers and no validation
        // result.
        assertNull(listener.offers);
        assertNull(listener.result);
        assertEquals(context.getString(R.string.no_offers), listener.message);
    }

    private List<PromoteApp> load(String userId) {
        LibraryTestSupport.Listener listener = new LibraryTestSupport.Listener();
        WelnoDex.loadOffers(context, new WelnoDex.Params.Builder(userId).build(), listener);
        Backend.await(() -> listener.answered);
        // The failure text carries the listener's result and message, so a failed load says why.
        assertNotNull("failed: " + listener.result + " " + listener.message, listener.offers);
        return listener.offers;
    }

    /**
     * Builds a list in the order given, so the assertEquals calls check order as well as content.
     */
    private static List<String> ids(String... ids) {
        List<String> out = new ArrayList<>();
        for (String id : ids) {
            out.add(id);
        }
        return out;
    }

    private static List<String> ids(List<PromoteApp> offers) {
        List<String> out = new ArrayList<>();
        for (PromoteApp offer : offers) {
            out.add(offer.getId());
        }
        return out;
    }
}
