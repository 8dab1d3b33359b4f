// Stand-in for GCM Network Manager's task parameters: the tag a run is given (no caller reads the extras).
package com.google.android.gms.gcm;

import android.os.Bundle;

public class TaskParams {
    private final String tag;

    public TaskParams(String tag, Bundle extras) {
        // The extras are dropped and there is no getExtras, unlike the library's TaskParams.
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
