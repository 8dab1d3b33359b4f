/*
 * Groups rewards under a title and a description. It is built in code rather than parsed, and is
 * Serializable so it can be passed whole.
 */
package eu.mirinix.models;

import java.io.Serializable;
import java.util.List;

public class RewardSection implements Serializable {

    String mTitle;
    String mDescription;
    List<Reward> mRewards;

    /**
     * Stores the given list reference as is, so later changes to that list show through
     * getRewards.
     */
    public RewardSection(String title, String description, List<Reward> rewards) {
        mTitle = title;
        mDescription = description;
        mRewards = rewards;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<Reward> getRewards() {
        return mRewards;
    }
}
