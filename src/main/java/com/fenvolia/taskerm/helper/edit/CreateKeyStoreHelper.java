/*
 * Ties the generic activity helper to the CreateKeyStore screen; it adds only a non-null check of
 * the activity.
 */
package com.fenvolia.taskerm.helper.edit;

import selvevio.yamus.autoplay.clone.CreateKeyStore;

import com.fenvolia.taskerm.helper.ActivityHelper;

import kotlin.jvm.internal.Intrinsics;

public final class CreateKeyStoreHelper extends ActivityHelper<CreateKeyStore> {
    public CreateKeyStoreHelper(CreateKeyStore activity) {
        super(activity);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }
}
