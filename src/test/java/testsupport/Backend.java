package testsupport;

import backend.Server;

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
        Server.account(email).put("banned", banned);
    }

    /** Sets the points of a registered account. */
    public static void setPoints(String email, long points) {
        Server.account(email).put("points", points);
    }
}
