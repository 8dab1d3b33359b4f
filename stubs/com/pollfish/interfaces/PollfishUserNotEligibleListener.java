// Stand-in for Pollfish's not-eligible listener.
package com.pollfish.interfaces;

public interface PollfishUserNotEligibleListener {
    void onUserNotEligible();
}
