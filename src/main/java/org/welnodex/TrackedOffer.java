/*
 * Gives the offers status screen one common view of each row, whatever kind of record backs it.
 */
package org.welnodex;

/**
 * An offer row of the offers status screen: a pending install (OfferRecord) or a rule from the
 * server (UsageLimitRule).
 */
interface TrackedOffer {

    String getTitle();

    String getDescription();

    int getStatus();

    String getPackageName();

    int[] getMinutesToUse();

    UsageType getUsageType();

    int getDaysUsed();

    long getInstallTimestamp();
}
