/*
 * A FAQ question and answer from the server, plus an expanded flag held on each instance.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

public class Question {

    @SerializedName("question")
    private String mQuestion;
    @SerializedName("answer")
    private String mAnswer;

    private boolean mIsExpanded;

    public String getQuestion() {
        return mQuestion;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;
    }
}
