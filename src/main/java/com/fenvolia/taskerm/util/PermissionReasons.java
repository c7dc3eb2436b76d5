/*
 * Pairs an item code with its ItemType to name the item and to build the PermissionReason shown
 * when a permission is needed. getPermissionReason matches type and code against a small table of
 * string resources. It uses a one-text builder for actions and a reason-plus-detail builder for
 * states, and falls back to a reason with no texts for everything else.
 */
package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.R;

import android.content.Context;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PermissionReasons {
    private final int code;
    private final ItemType type;

    public PermissionReasons(int code, ItemType type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.code = code;
        this.type = type;
    }

    /**
     * Delegates to the type's name getter, so the same code is named as an event, state or action
     * depending on type.
     */
    public final String getName() {
        return (String) this.type.getNameGetter().invoke(Integer.valueOf(this.code));
    }

    public final PermissionReason getPermissionReason(final Context context, final String permission) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(permission, "permission");
        // These local builders capture context, permission and this object, so each table entry
        // below only names its string resources.
        final class SingleReason extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                return buildReason(((Number) o).intValue());
            }

            public final PermissionReason buildReason(int reasonResId) {
                return new PermissionReason(context, PermissionReasons.this, permission, context.getString(reasonResId), null, 16, null);
            }

            SingleReason() {
                super(1);
            }
        }
        SingleReason singleReason = new SingleReason();
        final class PairReason extends Lambda implements Function2 {
            @Override
            public Object invoke(Object o, Object o1) {
                return buildReason(((Number) o).intValue(), ((Number) o1).intValue());
            }

            public final PermissionReason buildReason(int reasonResId, int detailResId) {
                return new PermissionReason(context, PermissionReasons.this, permission, context.getString(reasonResId), context.getString(detailResId));
            }

            PairReason() {
                super(2);
            }
        }
        PairReason pairReason = new PairReason();
        // Stays null when no entry matches. For example Action code 90 gets the make-call text,
        // State 160 or 170 the wifi pair, State 7 the nearby-cell pair, and any Event gets
        // nothing.
        PermissionReason reason = null;
        switch (this.type) {
            case Action:
                switch (this.code) {
                    case 90:
                        reason = singleReason.buildReason(R.string.permission_reason_action_make_call);
                        break;
                    case 910:
                        reason = singleReason.buildReason(R.string.permission_reason_action_call_log);
                        break;
                }
                break;
            case State:
                int i = this.code;
                if (i != 7) {
                    if (i == 160 || i == 170) {
                        reason = pairReason.buildReason(R.string.permission_reason_state_wifi, R.string.permission_reason_state_wifi_reason);
                        break;
                    }
                } else {
                    reason = pairReason.buildReason(R.string.permission_reason_state_cell_near, R.string.permission_reason_state_cell_near_reason);
                    break;
                }
                break;
            case Event:
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Unmatched cases, such as Action code 5, still get a PermissionReason for the same
        // permission, but no reason or detail text is passed.
        return reason != null ? reason : new PermissionReason(context, this, permission, null, null, 24, null);
    }
}
