package com.fenvolia.taskerm.action;

import com.fenvolia.taskerm.inputoutput.InputField;

/**
 * Input of a toggle action: argument 0 is off, on or toggle. Unset means toggle.
 */
public final class ToggleInput {
    private Toggle toggle = Toggle.Toggle;

    @InputField(index = 0)
    public final Toggle getToggle() {
        return this.toggle;
    }

    public final void setToggle(Toggle toggle) {
        this.toggle = toggle;
    }

    /**
     * In the order of the argument's choices.
     */
    public enum Toggle {
        Off, On, Toggle;

        /**
         * The state wanted, given the current one.
         */
        public boolean resolve(boolean current) {
            switch (this) {
                case Off:
                    return false;
                case On:
                    return true;
                default:
                    return !current;
            }
        }
    }
}
