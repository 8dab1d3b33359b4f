/*
 * Extends GcmTaskService so that subclasses implement one runTask method, which runs either as a
 * scheduled task through onRunTask or immediately through startInstantRun. startInstantRun starts
 * the service with a private action; onStartCommand recognises it and runs the task on an
 * AsyncTask thread, then stops that start id. Both paths synchronise on the service instance, so a
 * scheduled run and an instant run never execute runTask at the same time.
 */
package org.welnodex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public abstract class BaseGcmTaskService extends GcmTaskService {

    static void startInstantRun(Context context, Class clazz) {
        Intent intent = new Intent(context, clazz);
        intent.setAction("org.welnodex.intent.action.GCM_TASK_INSTANT_RUN");
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result;
        // With a null intent there is nothing to run, so this start is stopped and not scheduled
        // to restart.
        if (intent == null) {
            String tag = getClass().getSimpleName();
            AppLog.log(tag, "Stopping as intent is null");
            stopSelf(startId);
            result = START_NOT_STICKY;
        } else if ("org.welnodex.intent.action.GCM_TASK_INSTANT_RUN".equals(intent.getAction())) {
            runInstantly(intent.getExtras(), startId);
            result = START_NOT_STICKY;
        } else {
            // Any other intent is left to GcmTaskService, which delivers scheduled tasks to
            // onRunTask.
            result = super.onStartCommand(intent, flags, startId);
        }
        return result;
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        synchronized (this) {
            return runTask(taskParams);
        }
    }

    private void runInstantly(final Bundle extras, final int startId) {
        final String tag = getClass().getSimpleName();

        AppLog.log(tag, "Running instantly...");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    synchronized (BaseGcmTaskService.this) {
                        // The service class's simple name serves as the task tag and the start
                        // intent's extras as its parameters; the returned result code is ignored
                        // on this path.
                        BaseGcmTaskService.this.runTask(new TaskParams(tag, extras));
                    }
                } catch (Exception e) {
                    AppLog.log(tag, e);
                } finally {
                    // stopSelf sits in finally so this start id is stopped even when runTask
                    // throws.
                    stopSelf(startId);
                }
                return null;
            }
        }.execute();
    }

    abstract int runTask(TaskParams taskParams);
}
