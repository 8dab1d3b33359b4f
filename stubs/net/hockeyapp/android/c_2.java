// Stand-in for HockeyApp's crash listener (short name c_2): a() says whether crash reports go out without asking.
package net.hockeyapp.android;

public class c_2 {

    /** Whether crash reports are sent without asking the user. */
    public boolean a() {
        return false;
    }
}
