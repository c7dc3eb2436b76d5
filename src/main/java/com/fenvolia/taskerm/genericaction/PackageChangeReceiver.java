package com.fenvolia.taskerm.genericaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After the app was updated or the language changed, the cached app list, root state and strings
 * are rebuilt (GenericActionPackageReinit in the generic-action service).
 */
public final class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new GenericActionPackageReinit().run(context);
    }
}
