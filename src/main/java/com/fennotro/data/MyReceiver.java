/*
 * Fills the AddMoney static fields with the label and icon of the app named by a ComponentName
 * found in the intent's extras. The package is resolved through PackageManager.
 */
package com.fennotro.data;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fennotro.wallet.AddMoney;

import java.util.Objects;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            Bundle packageManager = intent.getExtras();
            Objects.requireNonNull(packageManager);
            // Every extra is treated as a ComponentName. A value of another type, or a package
            // that cannot be found, throws inside the try and is skipped. When several keys
            // resolve, the last one processed sets the fields.
            for (String key : packageManager.keySet()) {
                try {
                    ComponentName componentName = (ComponentName) intent.getExtras().get(key);
                    PackageManager pm = context.getPackageManager();
                    AddMoney.upiAppName = String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(componentName.getPackageName(), PackageManager.GET_META_DATA)));
                    AddMoney.appIcon = pm.getApplicationIcon(pm.getApplicationInfo(componentName.getPackageName(), PackageManager.GET_META_DATA));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
