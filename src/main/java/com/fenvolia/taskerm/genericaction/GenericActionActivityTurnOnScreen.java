/*
 * Uses the host activity itself to wake the device. onCreate sets it to show over the lock screen
 * and turn the screen on, and execute keeps the activity open by sleeping on the worker thread for
 * blockMs; null means no wait.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ResultFactory;

/**
 * Turns the screen on by showing the host activity over the lock screen, and keeps it up for the
 * given time.
 */
public final class GenericActionActivityTurnOnScreen extends GenericActionActivity {
    private final Integer blockMs;

    public GenericActionActivityTurnOnScreen(Integer blockMs) {
        super("GenericActionActivityTurnOnScreen");
        this.blockMs = blockMs;
    }

    @Override
    public void onCreate(ActivityGenericAction activity) {
        super.onCreate(activity);
        // Set in the host's onCreate, before the action runs, so the activity can wake the screen
        // and appear over the keyguard.
        activity.setShowWhenLocked(true);
        activity.setTurnScreenOn(true);
    }

    @Override
    public Single<ActionResult> execute(ActivityGenericAction activity) {
        if (this.blockMs != null) {
            try {
                Thread.sleep(this.blockMs);
            } catch (InterruptedException e) {
                // An interrupt cuts the wait short; the interrupt flag is restored and the action
                // still succeeds.
                Thread.currentThread().interrupt();
            }
        }
        return Single.just(ResultFactory.successResult(null));
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // Reads the presence flag first, then the value only if the flag is 1, matching
            // writeToParcel. Example: 1, 3000 gives 3000 ms, and 0 gives null.
            return new GenericActionActivityTurnOnScreen(in.readInt() != 0 ? in.readInt() : null);
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityTurnOnScreen[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (this.blockMs != null) {
            parcel.writeInt(1);
            parcel.writeInt(this.blockMs);
        } else {
            parcel.writeInt(0);
        }
    }
}
