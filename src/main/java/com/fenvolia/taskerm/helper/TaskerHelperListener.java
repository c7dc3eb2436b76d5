package com.fenvolia.taskerm.helper;

import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.PermissionArgs;

/**
 * An activity that hosts an ActivityHelper. The helper tells it when permissions that the user
 * asked for were not granted.
 */
public interface TaskerHelperListener {
    void onPermissionsNeeded(PermissionArgs permissions, ErrorResult error);
}
