/*
 * Maps three JSON search-type names to request values; keyword and copy_keyword share the same
 * value.
 */
package org.welnodex;

import com.google.gson.annotations.SerializedName;

enum SearchType {
    @SerializedName(value = "regular")
    REGULAR("DIRECT"),

    @SerializedName(value = "keyword")
    KEYWORD("FIND"),

    @SerializedName(value = "copy_keyword")
    COPY_KEYWORD("FIND");

    private String value;

    SearchType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
