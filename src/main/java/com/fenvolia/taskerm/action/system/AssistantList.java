package com.fenvolia.taskerm.action.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The installed apps with a voice interaction service, which are the ones that can be the
 * assistant, one entry per app.
 */
public final class AssistantList extends ArrayList<Assistant> {

    public AssistantList(Context context) {
        PackageManager pm = context.getPackageManager();
        Set<String> listed = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentServices(new Intent(AssistantInfo.VOICE_INTERACTION_SERVICE), 0)) {
            if (listed.add(info.serviceInfo.packageName)) {
                add(new Assistant(info.serviceInfo.packageName, String.valueOf(info.serviceInfo.applicationInfo.loadLabel(pm))));
            }
        }
    }
}
