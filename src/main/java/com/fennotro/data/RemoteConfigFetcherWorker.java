/*
 * Runs as a WorkManager job that fetches and activates Firebase Remote Config, blocking up to 60
 * seconds. It returns success, retry or failure, and WorkManager reschedules the job on retry.
 */
package com.fennotro.data;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RemoteConfigFetcherWorker extends Worker {

    public RemoteConfigFetcherWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            // The blocking wait is allowed because Worker.doWork runs on a background thread;
            // Tasks.await refuses to block the main thread.
            Tasks.await(FirebaseRemoteConfig.getInstance().fetchAndActivate(), 60, TimeUnit.SECONDS);
            return ListenableWorker.Result.success();
        } catch (ExecutionException e) {
            e.printStackTrace();
            // A client exception caused by an IOException is treated as a network problem and
            // retried. Any other cause of the fetch failure ends the work as failed.
            if (e.getCause() instanceof FirebaseRemoteConfigClientException && e.getCause().getCause() instanceof IOException) {
                return ListenableWorker.Result.retry();
            } else {
                return ListenableWorker.Result.failure();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait and a timeout after 60 seconds are both treated as passing
            // problems, so WorkManager retries later.
            return ListenableWorker.Result.retry();
        } catch (TimeoutException e) {
            e.printStackTrace();
            return ListenableWorker.Result.retry();
        }
    }
}
