// Stand-in for the Facebook SDK's share dialog: no Facebook app here; a shown share succeeds at once through the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /** Registers the callback for the share's result. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /** Shows the dialog for the content: the share is posted. */
    public void show(ShareLinkContent content) {
        // Reports success at once and shows no dialog, while the SDK's dialog lets the user share
        // or cancel.
        handler.post(() -> {
            if (callback != null) {
                callback.onSuccess(new Sharer.Result());
            }
        });
    }
}
