/*
 * Receives notice that the user declined the usage-access dialog.
 */
package org.welnodex;

interface SkipCallback {

    void onSkip();
}
