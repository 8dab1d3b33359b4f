// Stand-in for Pollfish's survey-received listener.
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener {
    void onPollfishSurveyReceived(boolean playful, int price);
}
