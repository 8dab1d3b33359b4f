/*
 * Wraps the balance history entries; the list is null when the "entries" key is absent.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BalanceHistoryResponse extends BaseResponse {

    @SerializedName("entries")
    private List<BalanceHistoryEntry> mEntries;

    public List<BalanceHistoryEntry> getEntries() {
        return mEntries;
    }
}
