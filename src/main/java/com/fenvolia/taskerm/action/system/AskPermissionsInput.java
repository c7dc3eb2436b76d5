package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.inputoutput.InputField;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of Ask Permissions: the permissions to ask for, comma separated as the editor's list
 * picker writes them.
 */
public final class AskPermissionsInput {
    private String permissionsString;

    public AskPermissionsInput(String permissionsString) {
        this.permissionsString = permissionsString;
    }

    // Default-arguments constructor: bit 1 of mask leaves the permissions unset.
    public AskPermissionsInput(String permissionsString, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : permissionsString);
    }

    @InputField(index = 0)
    public final String getPermissionsString() {
        return this.permissionsString;
    }

    public final void setPermissionsString(String permissionsString) {
        this.permissionsString = permissionsString;
    }

    /**
     * The permissions, without blanks; none when unset.
     */
    public final String[] getPermissions() {
        if (this.permissionsString == null) {
            return new String[0];
        }
        List<String> permissions = new ArrayList<>();
        for (String permission : this.permissionsString.split(",")) {
            if (permission.trim().length() > 0) {
                permissions.add(permission.trim());
            }
        }
        return permissions.toArray(new String[0]);
    }
}
