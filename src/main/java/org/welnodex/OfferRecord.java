/*
 * Gson-mapped record of an offer the user clicked, stored as a pending install and read back
 * through TrackedOffer. JSON keys come from the SerializedName annotations, so renaming a Java
 * field keeps stored data readable. Because a pending record has no real progress yet, the
 * TrackedOffer methods return fixed values: status 0, no days used, an empty description. They
 * also return a per-day usage array sized from hoursToKeep.
 */
package org.welnodex;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

class OfferRecord implements TrackedOffer {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("packagename")
    private String packageName;

    @SerializedName("hours_to_keep")
    private long hoursToKeep;

    @SerializedName("minutes_to_use_values")
    private String minutesToUseValues;

    @SerializedName("usage_type")
    private UsageType usageType;

    @SerializedName("install_type")
    private SearchType installType;

    @SerializedName("click_timestamp")
    private long clickTimestamp;

    @SerializedName("install_timestamp")
    private long installTimestamp;

    @SerializedName("expiration_timestamp")
    private long expirationTimestamp;

    @SerializedName("date")
    private String date;

    @SerializedName("signature")
    private String signature;

    /**
     * All values are stored as given, with no checks; null strings or enums are kept as null.
     */
    OfferRecord(String id,
                String title,
                String packageName,
                long hoursToKeep,
                String minutesToUseValues,
                UsageType usageType,
                SearchType installType,
                long clickTimestamp,
                long installTimestamp,
                long expirationTimestamp,
                String date,
                String signature) {
        this.id = id;
        this.title = title;
        this.packageName = packageName;
        this.hoursToKeep = hoursToKeep;
        this.minutesToUseValues = minutesToUseValues;
        this.usageType = usageType;
        this.installType = installType;
        this.clickTimestamp = clickTimestamp;
        this.installTimestamp = installTimestamp;
        this.expirationTimestamp = expirationTimestamp;
        this.date = date;
        this.signature = signature;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return "";
    }

    // 0: pending
    @Override
    public int getStatus() {
        return 0;
    }

    String getId() {
        return id;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public int[] getMinutesToUse() {
        // hoursToKeep is raised to at least 24, so the array always has one or more entries.
        long hours = hoursToKeep > 24 ? hoursToKeep : 24;
        // toDays truncates, so 72 hours gives int[3] and 30 hours gives int[1]. Every entry starts
        // at 0.
        return new int[(int) TimeUnit.HOURS.toDays(hours)];
    }

    @Override
    public UsageType getUsageType() {
        return usageType;
    }

    @Override
    public int getDaysUsed() {
        return 0;
    }

    long getClickTimestamp() {
        return clickTimestamp;
    }

    @Override
    public long getInstallTimestamp() {
        return installTimestamp;
    }

    public String getDate() {
        return date;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // The pipe-joined form is used for logging; title, usage fields, expiration and signature
        // are left out.
        return id + "|" + packageName + "|" + hoursToKeep + "|" + clickTimestamp + "|" + installTimestamp + "|" + date;
    }
}
