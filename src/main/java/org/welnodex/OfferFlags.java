/*
 * Checks whether an offer's flag list contains a name. An empty or null list has no flags. Entries
 * are trimmed and compared exactly, so " animate_icon" matches "animate_icon" but "Animate_icon"
 * does not.
 */
package org.welnodex;

import android.text.TextUtils;

/**
 * An offer's flags are a comma separated list of names, e.g. "animate_icon,animate_title".
 */
class OfferFlags {

    static boolean isFlagEnabled(PromoteApp offer, String flag) {
        String flags = offer.getFlags();
        if (TextUtils.isEmpty(flags)) {
            return false;
        }
        for (String item : flags.split(",")) {
            if (flag.equals(item.trim())) {
                return true;
            }
        }
        return false;
    }
}
