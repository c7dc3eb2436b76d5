package com.fenvolia.taskerm.action.display;

import io.reactivex.functions.Function;

/**
 * True when a policy_control value turns immersive mode on ("immersive.full=*" and the like;
 * "null*" or nothing means off).
 */
final class ImmersiveEnabledCheck implements Function<String, Boolean> {
    static final ImmersiveEnabledCheck INSTANCE = new ImmersiveEnabledCheck();

    private ImmersiveEnabledCheck() {
    }

    @Override
    public Boolean apply(String policy) {
        return policy.startsWith("immersive.");
    }
}
