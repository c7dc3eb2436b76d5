package com.fenvolia.taskerm.action.notification;

import android.content.Context;
import android.content.Intent;

/**
 * Input of an action run by IntentActionHelper: the intent to start and how to start it.
 */
public interface IntentActionInput {
    Intent getIntent(Context context);

    /**
     * True to wait for the started activity's result.
     */
    boolean getWaitForResult();

    /**
     * When waiting: true to fail when the activity is cancelled.
     */
    boolean getErrorOnCancel();
}
