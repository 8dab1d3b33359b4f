/*
 * Gson maps the JSON strings no_usage, total and daily onto these constants.
 */
package org.welnodex;

import com.google.gson.annotations.SerializedName;

enum UsageType {
    @SerializedName("no_usage") NO_USAGE,
    @SerializedName("total") TOTAL,
    @SerializedName("daily") DAILY
}
