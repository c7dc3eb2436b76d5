package com.fenvolia.taskerm.state;

/**
 * Every state type the app knows, built once.
 */
public final class StateRegistry {
    private static StateList allStates;

    private StateRegistry() {
    }

    public static synchronized StateList getAllStates() {
        if (allStates == null) {
            allStates = new StateList(new CellNearState(), new WifiConnectedState(), new WifiNearState());
        }
        return allStates;
    }

    /**
     * Null for a code no state type has.
     */
    public static StateBase<?, ?, ?> getState(int code) {
        return getAllStates().getByCode(code);
    }
}
