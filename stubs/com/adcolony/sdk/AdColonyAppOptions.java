// Stand-in for AdColony's app options: the user id rewards are credited to.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private String userId;

    /** Sets the user id. */
    public AdColonyAppOptions setUserID(String userId) {
        this.userId = userId;
        return this;
    }
}
