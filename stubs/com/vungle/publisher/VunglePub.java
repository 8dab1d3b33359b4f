// Stand-in for Vungle's SDK: no ad network here; an ad is always playable, plays at once and reports completion.
package com.vungle.publisher;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VunglePub {
    /** Length of the stood-in video. */
    private static final int VIDEO_MILLIS = 15000;

    private static VunglePub instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();

    public static synchronized VunglePub getInstance() {
        if (instance == null) {
            instance = new VunglePub();
        }
        return instance;
    }

    public void addEventListeners(EventListener... eventListeners) {
        for (EventListener listener : eventListeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeEventListeners(EventListener... eventListeners) {
        for (EventListener listener : eventListeners) {
            listeners.remove(listener);
        }
    }

    public boolean isAdPlayable() {
        return true;
    }

    public void playAd() {
        // onAdUnavailable and onAdPlayableChanged are never called here, while Vungle uses them
        // when no ad can play or playability changes.
        handler.post(() -> {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onAdStart();
                listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
                listener.onAdEnd(true, false);
            }
        });
    }

    /** Nothing plays in the background here. */
    public void onPause() {
    }

    public void onResume() {
    }
}
