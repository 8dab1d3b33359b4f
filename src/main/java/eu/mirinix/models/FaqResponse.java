/*
 * FAQ reply holding the question list, which is null when "questions" is absent from the JSON.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FaqResponse extends BaseResponse {

    @SerializedName("questions")
    private List<Question> mQuestions;

    public List<Question> getQuestions() {
        return mQuestions;
    }
}
