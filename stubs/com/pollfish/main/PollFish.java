// Stand-in for Pollfish: no survey server here; after init a (regular) survey is received at once, and when shown it is completed (no user is screened out).
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;

public class PollFish {
    /** What a survey pays, in the publisher's cents. */
    private static final int SURVEY_PRICE = 100;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static ParamsBuilder params;
    private static boolean surveyReady;

    public static void initWith(Activity activity, ParamsBuilder paramsBuilder) {
        params = paramsBuilder;
        surveyReady = true;
        final PollfishSurveyReceivedListener listener = paramsBuilder.receivedListener;
        handler.post(() -> {
            if (listener != null) {
                listener.onPollfishSurveyReceived(false, SURVEY_PRICE);
            }
        });
    }

    /** Opens the received survey, which the user completes. */
    public static void show() {
        if (params == null || !surveyReady) {
            return;
        }
        surveyReady = false;
        final PollfishSurveyCompletedListener listener = params.completedListener;
        handler.post(() -> {
            if (listener != null) {
                listener.onPollfishSurveyCompleted(false, SURVEY_PRICE);
            }
        });
    }

    /** Hides the survey indicator: none is drawn here. */
    public static void hide() {
    }

    public static class ParamsBuilder {
        private final String apiKey;
        private boolean customMode;
        private String requestUuid;
        private Position indicatorPosition;
        private PollfishSurveyReceivedListener receivedListener;
        private PollfishSurveyCompletedListener completedListener;
        private PollfishUserNotEligibleListener notEligibleListener;

        public ParamsBuilder(String apiKey) {
            this.apiKey = apiKey;
        }

        public ParamsBuilder customMode(boolean customMode) {
            // The mode is stored but never read here, while Pollfish's custom mode hides the
            // indicator and leaves opening the survey to the app.
            this.customMode = customMode;
            return this;
        }

        public ParamsBuilder requestUUID(String requestUuid) {
            this.requestUuid = requestUuid;
            return this;
        }

        public ParamsBuilder indicatorPosition(Position indicatorPosition) {
            this.indicatorPosition = indicatorPosition;
            return this;
        }

        public ParamsBuilder pollfishSurveyReceivedListener(PollfishSurveyReceivedListener listener) {
            receivedListener = listener;
            return this;
        }

        public ParamsBuilder pollfishSurveyCompletedListener(PollfishSurveyCompletedListener listener) {
            completedListener = listener;
            return this;
        }

        public ParamsBuilder pollfishUserNotEligibleListener(PollfishUserNotEligibleListener listener) {
            notEligibleListener = listener;
            return this;
        }

        /** The finished parameters. */
        public ParamsBuilder build() {
            return this;
        }
    }
}
