/*
 * Does the same as MyReceiver but stores the label and icon in AddMoneyNew's selected-app fields.
 * It resolves each ComponentName extra through PackageManager.
 */
package com.fennotro.data;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fennotro.wallet.AddMoneyNew;

import java.util.Objects;

public class MyReceiver1 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            Bundle packageManager = intent.getExtras();
            Objects.requireNonNull(packageManager);
            // Each key is tried on its own. A non-ComponentName value or an unknown package is
            // skipped with a stack trace. When several keys resolve, the last one processed sets
            // the selected-app fields.
            for (String key : packageManager.keySet()) {
                try {
                    // To Get App Icon
                    ComponentName componentName = (ComponentName) intent.getExtras().get(key);
                    PackageManager pm = context.getPackageManager();
                    AddMoneyNew.selectedUpiAppName = String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(componentName.getPackageName(), PackageManager.GET_META_DATA)));
                    AddMoneyNew.selectedUpiAppIcon = pm.getApplicationIcon(pm.getApplicationInfo(componentName.getPackageName(), PackageManager.GET_META_DATA));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
