/*
 * Holds one package's recorded usage as Gson-serialised JSON: a total in milliseconds and a map of
 * per-interval totals keyed by each interval's start and end. The map is created lazily, so a
 * freshly parsed empty object reads as zero for every interval.
 */
package org.welnodex;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

class PackageUsageStats {

    @SerializedName(value = "packagename")
    private String packageName;

    @SerializedName(value = "total_used_millis")
    private long totalUsedMillis;

    @SerializedName(value = "used_millis_by_days")
    private Map<String, Long> usedMillisByIntervals;

    void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    long getTotalUsedMillis() {
        return totalUsedMillis;
    }

    void setTotalUsedMillis(long totalUsedMillis) {
        this.totalUsedMillis = totalUsedMillis;
    }

    /**
     * Lookups need exactly the start and end used when storing; for example, start 1000 and end
     * 86401000 give the key 1000_86401000, and any other pair reads 0.
     */
    long getUsedMillis(long startMillis, long endMillis) {
        long usedMillis = 0;
        if (usedMillisByIntervals != null) {
            String key = buildIntervalKey(startMillis, endMillis);
            Long value = usedMillisByIntervals.get(key);
            usedMillis = value != null ? value : 0;
        }
        return usedMillis;
    }

    void putUsedMillis(long startMillis, long endMillis, long usedMillis) {
        // The map is created on the first put, so a stats object that was never written to
        // serialises with no interval map.
        if (usedMillisByIntervals == null) {
            usedMillisByIntervals = new HashMap<>();
        }
        String key = buildIntervalKey(startMillis, endMillis);
        usedMillisByIntervals.put(key, usedMillis);
    }

    private String buildIntervalKey(long startMillis, long endMillis) {
        return startMillis + "_" + endMillis;
    }

    @Override
    public String toString() {
        return packageName + "|" + totalUsedMillis + "|intervals: " + usedMillisByIntervals;
    }
}
