// Stand-in for GCM Network Manager: no Play services here; a scheduled task starts its GcmTaskService on time from the main Looper, which then calls onRunTask.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    static final String ACTION_TASK_READY = "com.google.android.gms.gcm.ACTION_TASK_READY";
    static final String EXTRA_TAG = "tag";
    /** Wait before a run that asked to be rescheduled runs again. */
    private static final long RESCHEDULE_DELAY_MILLIS = 30000L;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /** Runs scheduled on the handler, by service and tag. */
    private static final Map<String, Runnable> scheduled = new HashMap<>();

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context.getApplicationContext());
    }

    public void schedule(final Task task) {
        final String key = task.serviceName + "/" + task.tag;
        synchronized (scheduled) {
            Runnable current = scheduled.get(key);
            if (current != null) {
                if (!task.updateCurrent && handler.hasCallbacks(current)) {
                    return;
                }
                handler.removeCallbacks(current);
            }
            Runnable run = newRun(task, key);
            scheduled.put(key, run);
            // Held only in memory on the main Looper, so it is lost with the process, while GCM
            // Network Manager hands tasks to Play services.
            handler.postDelayed(run, task.firstRunDelaySeconds() * 1000L);
        }
    }

    private Runnable newRun(final Task task, final String key) {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (scheduled) {
                    if (task.periodSeconds() > 0) {
                        handler.postDelayed(this, task.periodSeconds() * 1000L);
                    } else {
                        scheduled.remove(key);
                    }
                }
                Intent intent = new Intent(ACTION_TASK_READY);
                intent.setClassName(context, task.serviceName);
                intent.putExtra(EXTRA_TAG, task.tag);
                context.startService(intent);
            }
        };
    }

    public void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        synchronized (scheduled) {
            Runnable current = scheduled.remove(service.getName() + "/" + tag);
            if (current != null) {
                handler.removeCallbacks(current);
            }
        }
    }

    /** Starts the same run again after a while. */
    void reschedule(final Intent taskIntent) {
        handler.postDelayed(() -> context.startService(taskIntent), RESCHEDULE_DELAY_MILLIS);
    }
}
