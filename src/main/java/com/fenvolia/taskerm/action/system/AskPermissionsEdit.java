/*
 * Lets the user pick permissions for the ask-permissions action from a list. When an argument is
 * selected, it gathers the permission names from ManifestPermissions plus every name in
 * PermissionArgs and wraps each in a PermissionItem. It then hands the list to
 * EditHelperBase.chooseFromList with the argument's index and the input's current permission
 * string.
 */
package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ManifestPermissions;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;

import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.HelperActivityActionEdit;
import com.fenvolia.taskerm.helper.HasArgsEditHelper;
import com.fenvolia.taskerm.helper.EditHelperBase;
import com.fenvolia.taskerm.helper.HasId;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.util.PermissionArgs;
import com.fenvolia.taskerm.util.PermissionRequests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class AskPermissionsEdit extends ConfigurableActionHelper<AskPermissionsInput> {

    public AskPermissionsEdit(ActionEdit actionEdit, AskPermissionsAction askPermissionsAction) {
        super(actionEdit, askPermissionsAction);
    }

    @Override
    public boolean isArgSupported(int i) {
        // Every argument index offers the permission picker.
        return true;
    }

    @Override
    public void onArgsSelected(
        IndexedHasArgs<Action> args,
        HasArgsEditHelper helperActivityActionEdit,
        AskPermissionsInput input) {
        String[] knownPerms = ManifestPermissions.getKnownPermissions(getActionEdit());
        // Manifest permissions plus the extra ones the app knows about
        List<String> knownPermissions = ArraysKt.toMutableList(knownPerms);
        // The extra names are appended after the manifest ones with no de-duplication, so a name
        // found in both sources appears twice.
        CollectionsKt.addAll(knownPermissions, PermissionArgs.Companion.getAllPermissions());
        // Because the list is a Collection, the initial capacity is its size; 10 is only the
        // fallback for other iterables.
        Collection<PermissionItem> permissionItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(knownPermissions, 10));
        for (String id : knownPermissions) {
            // The edit activity serves as the Context each item uses to build its label.
            permissionItems.add(new PermissionItem((Context) getActionEdit(), id));
        }
        // The picker receives the argument index to fill and the input's current permission
        // string.
        EditHelperBase.chooseFromList(
            this,
            (List<PermissionItem>) permissionItems,
            R.string.dt_permission, args.getIndex(), input.getPermissionsString(),
            false);
    }

    /**
     * Pairs a raw permission name with a Context: getId returns the name itself, while toString
     * computes a readable label via PermissionRequests.permissionLabel on each call.
     */
    private static final class PermissionItem implements HasId {

        private final Context context;
        private final String permissionId;

        public PermissionItem(Context context, String str) {
            this.context = context;
            this.permissionId = str;
        }

        @Override
        public String getId() {
            return this.permissionId;
        }

        @Override
        public String toString() {
            return PermissionRequests.permissionLabel(getId(), this.context);
        }
    }
}
