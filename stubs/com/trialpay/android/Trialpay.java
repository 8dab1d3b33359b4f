// Stand-in for Trialpay: no offer server here; a fired event opens its flow (if the listener agrees), which completes and closes.
package com.trialpay.android;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class Trialpay {
    /** Custom parameters sent along with every flow. */
    public static final State state = new State();

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static EventListener eventListener;

    public static TrialpayEvent createEvent(String name) {
        return new TrialpayEvent(name);
    }

    public static void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    static void fire(final TrialpayEvent event) {
        handler.post(() -> {
            EventListener listener = eventListener;
            if (listener != null && listener.shouldOpen(event)) {
                listener.openFlow(event, event.getFullName());
                listener.onClosed(event);
            }
        });
    }

    public static class State {
        private final Map<String, String> customParams = new HashMap<>();

        public synchronized void setCustomParam(String name, String value) {
            // The value is stored and never read here, so unlike Trialpay, no flow carries it.
            customParams.put(name, value);
        }
    }

    public interface EventListener {
        boolean shouldOpen(TrialpayEvent event);

        void openFlow(TrialpayEvent event, String flowName);

        /**
         * This is never called here, since every event counts as available.
         */
        void onUnavailable(TrialpayEvent event);

        void onClosed(TrialpayEvent event);
    }
}
