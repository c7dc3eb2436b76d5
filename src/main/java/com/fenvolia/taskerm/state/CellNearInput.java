package com.fenvolia.taskerm.state;

import com.fenvolia.taskerm.inputoutput.InputField;

/**
 * The pattern of the cells to be near, each cell given as "TYPE:cell.area" (e.g. "LTE:1234.56").
 */
public final class CellNearInput {
    private String cells;

    public CellNearInput(String cells) {
        this.cells = cells;
    }

    @InputField(index = 0)
    public final String getCells() {
        return this.cells;
    }

    public final void setCells(String cells) {
        this.cells = cells;
    }
}
