/*
 * Broadcast receiver that opens the package named in the intent data if that package has a launch
 * intent, then calls its owner's onInstalled.
 */
package com.sellevo.dr.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class InstallReceiver extends BroadcastReceiver {
    /**
     * Owner.
     */
    private DensityUtils owner;

    /**
     * Package name.
     */
    private String packageName;

    /**
     * Construct a InstallReceiver.
     */
    public InstallReceiver(DensityUtils densityUtils) {
        super();
        this.owner = densityUtils;
    }

    /**
     * Returns the packageName.
     *
     * @return the packageName
     */
    private String getPackageName() {
        return packageName;
    }

    /**
     * Sets the packageName.
     *
     * @param packageName the packageName
     */
    private void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String dataString = intent.getDataString();
        Intent launchIntent;
        PackageManager packageManager = context.getPackageManager();
        // The data string has the form "package:<name>", so stripping the prefix turns
        // "package:com.example.app" into "com.example.app".
        launchIntent = packageManager.getLaunchIntentForPackage(dataString
                .replace("package:", ""));
        // 没有启动界面的应用不打开
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
        // Called whether or not an activity was started.
        owner.onInstalled();
    }
}
