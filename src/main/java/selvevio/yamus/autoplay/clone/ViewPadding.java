package selvevio.yamus.autoplay.clone;

import android.view.View;

/**
 * Sets one side of a view's padding and keeps the other three. A list whose page the pager has not
 * made yet is null: nothing to pad then (its page pads itself when made).
 */
public final class ViewPadding {

    private ViewPadding() {
    }

    public static void setTop(View view, int pixels) {
        if (view == null) return;
        view.setPaddingRelative(view.getPaddingStart(), pixels, view.getPaddingEnd(), view.getPaddingBottom());
    }

    public static void setBottom(View view, int pixels) {
        if (view == null) return;
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(), pixels);
    }

    public static void setStart(View view, int pixels) {
        if (view == null) return;
        view.setPaddingRelative(pixels, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
    }

    public static void setEnd(View view, int pixels) {
        if (view == null) return;
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), pixels, view.getPaddingBottom());
    }
}
