/*
 * Static helpers for tests that talk to backend.Server: starting it, changing an account's banned
 * flag or points, and waiting for answers. await is how tests bridge network threads and the
 * single main looper. Answers arrive on other threads but their callbacks run only when the
 * Robolectric main looper is idled, so await keeps idling it until the test's condition holds.
 */
package testsupport;

import backend.Server;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * Test access to the replacement server in stubs/backend. Call ensureStarted() from @BeforeClass,
 * before Robolectric creates the application. The server's state is one per JVM, shared by every
 * Robolectric sandbox, so each test registers its own account.
 */
public final class Backend {

    private Backend() {
    }

    /** Starts the server on 127.0.0.1:80 and :443 once per JVM; a second call, or another sandbox, reuses it. */
    public static void ensureStarted() {
        Server.start();
    }

    /** Marks a registered account banned (the account call answers 423) or lifts it. */
    public static void setBanned(String email, boolean banned) {
        // Server.account gives null for an e-mail it does not know, so this throws a
        // NullPointerException unless the account was registered first.
        Server.account(email).put("banned", banned);
    }

    /** Sets the points of a registered account. */
    public static void setPoints(String email, long points) {
        Server.account(email).put("points", points);
    }

    /** Runs the main looper until done holds, waiting for the server's answers (20 s at most). */
    public static void await(BooleanSupplier done) {
        // The deadline is fixed once, so a condition that never holds fails after about 20 s
        // instead of hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer from the server");
            }
            // Each turn runs whatever callbacks the server's answers have posted, then sleeps 20
            // ms so the network threads can make progress.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs work posted in the same turn the condition became true, such as dialogs
        // shown after a state change.
        ShadowLooper.idleMainLooper();
    }
}
