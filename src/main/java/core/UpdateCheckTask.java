package core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The update check used when the Play in-app update service cannot be reached: it compares the
 * installed version code with the "latest_version_code" remote setting and tells the listener, on
 * the main thread, whether the published version is newer. A missing setting means no update.
 */
public class UpdateCheckTask {
    public Context context;
    public UpdateCheckListener listener;

    public UpdateCheckTask(Context context, UpdateCheckListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void execute() {
        boolean updateAvailable = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long installedVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            long latestVersion = FirebaseRemoteConfig.getInstance().getLong("latest_version_code");
            updateAvailable = latestVersion > installedVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final boolean result = updateAvailable;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.showUpdateDialog(result);
            }
        });
    }
}
