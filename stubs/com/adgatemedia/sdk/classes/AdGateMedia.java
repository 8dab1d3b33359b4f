// Stand-in for AdGate Media's offer wall: no wall server here; the wall loads at once and, when shown, opens and reports it closed.
package com.adgatemedia.sdk.classes;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adgatemedia.sdk.network.OnOfferWallLoadFailed;
import com.adgatemedia.sdk.network.OnOfferWallLoadSuccess;

import java.util.HashMap;

public class AdGateMedia {
    private static AdGateMedia instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized AdGateMedia getInstance() {
        if (instance == null) {
            instance = new AdGateMedia();
        }
        return instance;
    }

    public void loadOfferWall(Context context, String wallCode, String userId, HashMap<String, String> subIds,
                              final OnOfferWallLoadSuccess onSuccess, OnOfferWallLoadFailed onFailed) {
        // Always succeeds on the next main-Looper turn, never calling onFailed; the real SDK loads
        // the wall over the network.
        handler.post(() -> onSuccess.onOfferWallLoadSuccess());
    }

    public void showOfferWall(Activity activity, final OnOfferWallClosed onClosed) {
        handler.post(() -> onClosed.onOfferWallClosed());
    }

    public interface OnOfferWallClosed {
        void onOfferWallClosed();
    }
}
