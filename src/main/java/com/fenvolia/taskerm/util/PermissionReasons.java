package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.R;

import android.content.Context;

import b.h_2;

/**
 * Explains why one action, state or event needs a permission, chosen by its code and type.
 */
public final class PermissionReasons {
    private final int code;
    private final ItemType type;

    public PermissionReasons(int code, ItemType type) {
        b.f.b.k.b(type, "type");
        this.code = code;
        this.type = type;
    }

    /**
     * Looked up through the type's name getter for this code.
     */
    public final String getName() {
        return (String) this.type.getNameGetter().invoke(Integer.valueOf(this.code));
    }

    /**
     * Only a few codes have specific text: actions 90 and 910, and states 7, 160 and 170. All
     * other codes, and every event, fall back to a reason with no text.
     */
    public final PermissionReason getPermissionReason(final Context context, final String permission) {
        b.f.b.k.b(context, "context");
        b.f.b.k.b(permission, "permission");
        // Builds a reason from one resource string and leaves the detail unset.
        final class SingleReason extends b.f.b.l implements b.f.a.b_2 {
            @Override
            public Object invoke(Object o) {
                return buildReason(((Number) o).intValue());
            }

            public final PermissionReason buildReason(int reasonResId) {
                return new PermissionReason(context, PermissionReasons.this, permission, CommonUtil.getString(reasonResId, context, new Object[0]), null, 16, null);
            }

            SingleReason() {
                super(1);
            }
        }
        SingleReason singleReason = new SingleReason();
        // Builds a reason plus a detail string, both resolved from resources.
        final class PairReason extends b.f.b.l implements b.f.a.c_2 {
            @Override
            public Object invoke(Object o, Object o1) {
                return buildReason(((Number) o).intValue(), ((Number) o1).intValue());
            }

            public final PermissionReason buildReason(int reasonResId, int detailResId) {
                return new PermissionReason(context, PermissionReasons.this, permission, CommonUtil.getString(reasonResId, context, new Object[0]), CommonUtil.getString(detailResId, context, new Object[0]));
            }

            PairReason() {
                super(2);
            }
        }
        PairReason pairReason = new PairReason();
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
                    // States 160 and 170 share the same wifi reason and detail.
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
                // Reached only for a type value this switch does not list.
                throw new h_2();
        }
        return reason != null ? reason : new PermissionReason(context, this, permission, null, null, 24, null);
    }
}
