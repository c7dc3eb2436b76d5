package com.fenvolia.taskerm.helper.devicesetting;

import com.fenvolia.taskerm.inputoutput.InputField;

/**
 * Input of the Ringer Mode action: the index of the chosen mode, which is AudioManager's
 * RINGER_MODE_SILENT (0), RINGER_MODE_VIBRATE (1) or RINGER_MODE_NORMAL (2).
 */
public final class RingerModeState {
    private Integer mode;

    @InputField(index = 0)
    public final Integer getMode() {
        return this.mode;
    }

    public final void setMode(Integer mode) {
        this.mode = mode;
    }
}
