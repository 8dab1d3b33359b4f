// Stand-in for GCM Network Manager's task service: a Service that runs each task it is started for through onRunTask on a worker thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public static final String SERVICE_ACTION_INITIALIZE = "com.google.android.gms.gcm.SERVICE_ACTION_INITIALIZE";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && SERVICE_ACTION_INITIALIZE.equals(intent.getAction())) {
            onInitializeTasks();
            stopSelf(startId);
        } else if (intent != null && GcmNetworkManager.ACTION_TASK_READY.equals(intent.getAction())) {
            // Extras are always null here, while GCM passes the task's extras.
            final TaskParams params = new TaskParams(intent.getStringExtra(GcmNetworkManager.EXTRA_TAG), null);
            new Thread(() -> {
                try {
                    if (onRunTask(params) == GcmNetworkManager.RESULT_RESCHEDULE) {
                        GcmNetworkManager.getInstance(this).reschedule(intent);
                    }
                } finally {
                    stopSelf(startId);
                }
            }, "GcmTaskService").start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Called when scheduled tasks were lost and are to be scheduled again. */
    public void onInitializeTasks() {
    }

    public abstract int onRunTask(TaskParams params);
}
