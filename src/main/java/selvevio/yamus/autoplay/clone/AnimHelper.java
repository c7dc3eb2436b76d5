/*
 * Loads an animation resource, replaces its start offset and duration, and starts it on the view.
 * A listener forwards only the end event to the callback's onEnd.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Runs a view animation from the resources; a subclass says what happens when it has ended.
 */
public abstract class AnimHelper {
    public abstract void onEnd();

    public static void animate(Context context, View view, int animRes, long startOffset, long duration, final AnimHelper callback) {
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        // Both values are in milliseconds and override whatever the resource itself declares.
        animation.setStartOffset(startOffset);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Runs once the whole animation is over, after any repeats. A null callback fails
                // here with a NullPointerException, not when animate is called.
                callback.onEnd();
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        // Returns at once, and onEnd runs later, on the thread that draws the view.
        view.startAnimation(animation);
    }
}
