package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that can leave touches to a scrolling list nested inside it.
 */
public class MyScrollView extends ScrollView {
    private boolean nestingWorkaround;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While on, touches go to the children (a nested list then scrolls itself).
     */
    public void setNestingWorkaround(boolean on) {
        nestingWorkaround = on;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !nestingWorkaround && super.onInterceptTouchEvent(event);
    }
}
