// Stand-in for Pollfish's survey-completed listener.
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener {
    void onPollfishSurveyCompleted(boolean playful, int price);
}
