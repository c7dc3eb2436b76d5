package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.helper.edit.devicesetting.SettingInput;
import com.fenvolia.taskerm.inputoutput.InputField;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Input of the navigation bar action: the left, center and right groups of buttons.
 */
public final class NavigationBarArgs extends SettingInput {
    private String left;
    private String center;
    private String right;

    public NavigationBarArgs() {
        this(null, null, null, 7, null);
    }

    public NavigationBarArgs(String left, String center, String right) {
        this.left = left;
        this.center = center;
        this.right = right;
    }

    // Default-arguments form: each bit set in mask (1 for the first argument, 2 for the second, ...)
    // gives that argument its default.
    public NavigationBarArgs(String left, String center, String right, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? (String) null : left, (mask & 2) != 0 ? (String) null : center, (mask & 4) != 0 ? (String) null : right);
    }

    @InputField(index = 0)
    public final String getLeft() {
        return this.left;
    }

    public final void setLeft(String left) {
        this.left = left;
    }

    @InputField(index = 1)
    public final String getCenter() {
        return this.center;
    }

    public final void setCenter(String center) {
        this.center = center;
    }

    @InputField(index = 2)
    public final String getRight() {
        return this.right;
    }

    public final void setRight(String right) {
        this.right = right;
    }

    /**
     * The sysui_nav_bar value "left;center;right"; null when no group is set, which restores the
     * system's own layout.
     */
    public final String getNavigationBarValue() {
        if (this.left == null && this.center == null && this.right == null) {
            return null;
        }
        return (this.left != null ? this.left : "") + ";" + (this.center != null ? this.center : "") + ";" + (this.right != null ? this.right : "");
    }
}
