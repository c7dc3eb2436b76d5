/*
 * Builds a row of tabs inside a horizontal scroll view that it adds to the host layout, and keeps
 * the selected and highlighted indices in step as tabs are added, removed and moved. Each tab is a
 * LinearLayout whose children are an icon, a label and a badge, in that order, and the helpers
 * find them by child position. A tap goes through onTap, which asks the listener before calling
 * selectTab. After each state change, refresh repaints backgrounds and label weights. release
 * drops the listener, tabs, host views and context.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs (icon, label and a small badge each) placed in a host layout. Taps select a tab
 * after the listener agrees; selectTab() selects without asking.
 */
public class TabBar {

    public enum Style { Filled }

    public enum Scrollable { No }

    public interface TabBarListener {
        /** Something was dropped on a tab; true if it was taken. */
        boolean onDrop(int pos);

        /** A tab was pressed (false) or let go (true). */
        void onStateChange(boolean up);

        /** The selected tab was tapped again. */
        void onReselect(int pos);

        void onLongClick(int pos);

        void onScroll(int oldPosition, int newPosition, int offset, int displayed);

        /** Another tab was tapped; it is selected only when this returns true. */
        boolean onTabChange(int oldPosition, int newPosition);

        void onMove(int oldPos, int newPos, boolean byUser);
    }

    private Context context;
    private RelativeLayout host;
    private final HorizontalScrollView scroller;
    private final LinearLayout strip;
    /**
     * Mirrors the strip's tab children in the same order, and every position in this class indexes
     * this list.
     */
    private final List<LinearLayout> tabs = new ArrayList<>();
    private TabBarListener listener;
    private final int tabColour;
    private final int selectedColour;
    private final boolean scrollToSelected;
    /**
     * Applied as each tab's minimum width; maxTabWidth caps label width only when positive, so -1
     * means no cap.
     */
    private final int minTabWidth;
    private final int maxTabWidth;
    /**
     * 0 means no indicator, so refresh paints the selected tab with selectedColour instead.
     */
    private int indicatorRes = 0;
    private float textSize = 14f;
    /**
     * Starts at 0, so the first tab added shows as selected without a selectTab call.
     */
    private int selected = 0;
    /**
     * -1 highlights nothing, and so does any index outside tabs.
     */
    private int highlighted = -1;

    public TabBar(Context context, RelativeLayout host, Style style, Scrollable scrollable, int tabColour,
            int selectedColour, int dividerColour, boolean scrollToSelected, int minTabWidth, int maxTabWidth) {
        this.context = context;
        this.host = host;
        this.tabColour = tabColour;
        this.selectedColour = selectedColour;
        this.scrollToSelected = scrollToSelected;
        this.minTabWidth = minTabWidth;
        this.maxTabWidth = maxTabWidth;

        scroller = new HorizontalScrollView(context);
        // Stretches the strip to at least the scroller's width, so weighted filling tabs share the
        // host width.
        scroller.setFillViewport(true);
        scroller.setHorizontalScrollBarEnabled(false);
        // View.setOnScrollChangeListener exists only from API 23, so on older versions onScroll is
        // never called.
        if (Build.VERSION.SDK_INT >= 23) {
            scroller.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                // Passes the old x, the new x, their difference and the visible width: scrolling
                // from 40 to 100 in a 300-pixel view gives 40, 100, 60, 300.
                if (listener != null)
                    listener.onScroll(oldX, x, x - oldX, scroller.getWidth());
            });
        }
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        // A divider colour of 0 leaves dividers off.
        if (dividerColour != 0) {
            strip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            strip.setDividerDrawable(new ColorDrawable(dividerColour));
            strip.setDividerPadding(ThemeSettings.dpToPx(8));
        }
        scroller.addView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        host.addView(scroller, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** A bar whose tabs share the host's width. */
    public static TabBar create(Context context, RelativeLayout host, int tabColour, int dividerColour, int selectedColour) {
        // Passes scrollToSelected false, a minimum width of 0 and a maximum of -1, so the bar
        // never auto-scrolls and labels are not capped.
        return new TabBar(context, host, Style.Filled, Scrollable.No, tabColour, selectedColour, dividerColour,
                false, 0, -1);
    }

    public void setListener(TabBarListener listener) {
        this.listener = listener;
    }

    public void setTextSize(float sp) {
        textSize = sp;
        // Existing labels change here, and later tabs take the size from textSize in addTab.
        for (LinearLayout tab : tabs)
            labelOf(tab).setTextSize(sp);
    }

    /** The selected tab gets this theme attribute's drawable as background. */
    public void setSelectIndicator(int attr) {
        indicatorRes = ThemeSettings.getAttrResource(context, attr);
        // Repaints at once so the current selection shows the indicator.
        refresh();
    }

    /** Adds a tab at the end; a filling tab shares the width with the others. */
    public void addTab(Context ctx, boolean fill) {
        final LinearLayout tab = new LinearLayout(ctx);
        tab.setOrientation(LinearLayout.HORIZONTAL);
        tab.setGravity(Gravity.CENTER);
        int pad = ThemeSettings.dpToPx(8);
        tab.setPadding(pad, 0, pad, 0);
        tab.setMinimumWidth(minTabWidth);

        ImageView icon = new ImageView(ctx);
        icon.setVisibility(View.GONE);
        // A 24dp square icon that stays hidden until showIcon or setMode makes it visible.
        tab.addView(icon, new LinearLayout.LayoutParams(ThemeSettings.dpToPx(24), ThemeSettings.dpToPx(24)));

        TextView label = new TextView(ctx);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextSize(textSize);
        label.setGravity(Gravity.CENTER);
        if (maxTabWidth > 0)
            label.setMaxWidth(maxTabWidth);
        tab.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView badge = new ImageView(ctx);
        badge.setVisibility(View.GONE);
        tab.addView(badge, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The index is looked up at tap time, so it stays right after moves and removals; a tab no
        // longer in the list gives -1, which onTap ignores.
        tab.setOnClickListener(v -> onTap(tabs.indexOf(tab)));
        tab.setOnLongClickListener(v -> {
            if (listener != null)
                listener.onLongClick(tabs.indexOf(tab));
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        tab.setOnTouchListener((v, e) -> {
            if (listener != null && e.getActionMasked() == MotionEvent.ACTION_DOWN)
                listener.onStateChange(false);
            else if (listener != null && (e.getActionMasked() == MotionEvent.ACTION_UP
                    || e.getActionMasked() == MotionEvent.ACTION_CANCEL))
                listener.onStateChange(true);
            // Returning false lets the click and long-click handlers still run after the press
            // state is reported.
            return false;
        });

        // A filling tab gets width 0 and weight 1, so filling tabs split the leftover width
        // equally; the others wrap their content.
        LinearLayout.LayoutParams lp = fill
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabs.add(tab);
        strip.addView(tab, lp);
        refresh();
    }

    public void addTabAnimated(Context ctx) {
        addTab(ctx, false);
        // addTab always appends, so the new tab is the last one.
        View tab = tabs.get(tabs.size() - 1);
        tab.setAlpha(0f);
        tab.animate().alpha(1f).setDuration(300L).start();
    }

    private void onTap(int pos) {
        // Without a listener, taps do nothing, not even select.
        if (listener == null || pos < 0)
            return;
        if (pos == selected)
            listener.onReselect(pos);
        else if (listener.onTabChange(selected, pos))
            selectTab(pos);
    }

    public void removeTab(int pos) {
        // Removes the tab from both the list and the strip, which keeps their orders equal.
        strip.removeView(tabs.remove(pos));
        // Keeps the same tab selected: removing 1 while 3 is selected makes it 2. Removing the
        // selected tab hands its index to the next tab, or to the last tab if it was at the end,
        // or to 0 if no tabs are left.
        if (pos < selected)
            selected--;
        else if (selected >= tabs.size())
            selected = Math.max(0, tabs.size() - 1);
        refresh();
    }

    public void removeAllTabs() {
        strip.removeAllViews();
        tabs.clear();
        selected = 0;
        highlighted = -1;
    }

    public void moveTab(int from, int to) {
        LinearLayout tab = tabs.remove(from);
        tabs.add(to, tab);
        // The layout params are read before removal so the tab keeps its fill or wrap rule when it
        // is re-added at to.
        ViewGroup.LayoutParams lp = tab.getLayoutParams();
        strip.removeView(tab);
        strip.addView(tab, to, lp);
        // Follows the selected tab as others shift: moving 0 to 3 while 2 is selected makes it 1,
        // and moving 3 to 1 while 1 is selected makes it 2.
        if (selected == from)
            selected = to;
        else if (from < selected && selected <= to)
            selected--;
        else if (to <= selected && selected < from)
            selected++;
        refresh();
        if (listener != null)
            listener.onMove(from, to, false);
    }

    public void moveTabAnimated(Context ctx, int from, int to) {
        moveTab(from, to);
        View tab = tabs.get(to);
        // Offsets the tab back by whole tab widths from the last layout, then slides it to 0:
        // moving 1 to 3 with 100-pixel tabs starts at -200.
        tab.setTranslationX((from - to) * tab.getWidth());
        tab.animate().translationX(0f).setDuration(300L).start();
    }

    public int getTabCount() {
        return tabs.size();
    }

    public View getTabView(int pos) {
        // Returns null out of range, unlike the per-position setters, which call tabs.get and
        // throw.
        return (pos >= 0 && pos < tabs.size()) ? tabs.get(pos) : null;
    }

    public int getSelected() {
        return selected;
    }

    public void selectTab(int pos) {
        // An out-of-range position leaves the selection and the scroll as they are.
        if (pos < 0 || pos >= tabs.size())
            return;
        selected = pos;
        refresh();
        if (scrollToSelected)
            scrollToPosition(pos);
    }

    public void setLabel(int pos, String text) {
        labelOf(tabs.get(pos)).setText(text);
    }

    public void setIcon(Context ctx, int pos, TaskIcon icon) {
        // A null icon clears the image but does not change its visibility.
        iconOf(tabs.get(pos)).setImageDrawable(icon == null ? null : icon.loadDrawable(ctx));
    }

    /** The small picture after the label, e.g. a lock; null removes it. */
    public void setIcon(Context ctx, int pos, Drawable badge) {
        // Child 2 is the badge created last in addTab.
        ImageView view = (ImageView) tabs.get(pos).getChildAt(2);
        view.setImageDrawable(badge);
        view.setVisibility(badge == null ? View.GONE : View.VISIBLE);
    }

    public void showIcon(int pos) {
        iconOf(tabs.get(pos)).setVisibility(View.VISIBLE);
    }

    public void hideIcon(int pos) {
        iconOf(tabs.get(pos)).setVisibility(View.GONE);
    }

    /** Mode 1 shows the label alone, any other mode the icon too. */
    public void setMode(int pos, int mode) {
        if (mode == 1)
            hideIcon(pos);
        else
            showIcon(pos);
    }

    public void highlightTab(int pos) {
        highlighted = pos;
        refresh();
    }

    public void clearHighlight() {
        highlightTab(-1);
    }

    /** The tab under a point of the host, or -1. */
    public int tabAt(int x, int y) {
        // Adds the scroll offset because tab bounds are relative to the strip, so x 50 at scroll
        // 200 tests 250. y is checked only against the host's height.
        int sx = x + scroller.getScrollX();
        for (int i = 0; i < tabs.size(); i++) {
            View tab = tabs.get(i);
            if (sx >= tab.getLeft() && sx < tab.getRight() && y >= 0 && y < host.getHeight())
                return i;
        }
        return -1;
    }

    /** Room kept free at the end of the row, e.g. under a button drawn over it. */
    public void setOffset(int pixels) {
        // Pads only the strip's right side, so tabs can scroll clear of the reserved space.
        strip.setPadding(0, 0, pixels, 0);
    }

    public void scrollToPosition(int pos) {
        View tab = getTabView(pos);
        if (tab != null)
            scroller.smoothScrollTo(tab.getLeft(), 0);
    }

    /** Redraws the tabs' backgrounds for the selection and the highlight. */
    public void refresh() {
        for (int i = 0; i < tabs.size(); i++) {
            LinearLayout tab = tabs.get(i);
            // The highlight wins over the selection and is selectedColour at alpha 96 of 255.
            if (i == highlighted)
                tab.setBackgroundColor(Color.argb(96, Color.red(selectedColour), Color.green(selectedColour), Color.blue(selectedColour)));
            else if (i == selected && indicatorRes != 0)
                tab.setBackgroundResource(indicatorRes);
            else
                tab.setBackgroundColor(i == selected ? selectedColour : tabColour);
            // The selected label is bold even when the tab is highlighted.
            labelOf(tab).setTypeface(null, i == selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        // Bold text can change widths, so the strip is laid out again.
        strip.requestLayout();
    }

    public void release() {
        listener = null;
        removeAllTabs();
        // Removes every child of the host, not only the scroller this bar added.
        if (host != null)
            host.removeAllViews();
        host = null;
        context = null;
    }

    private static ImageView iconOf(LinearLayout tab) {
        // Relies on the icon being child 0, as addTab creates it first.
        return (ImageView) tab.getChildAt(0);
    }

    private static TextView labelOf(LinearLayout tab) {
        // Relies on the label being child 1, right after the icon.
        return (TextView) tab.getChildAt(1);
    }
}
