package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Dragging list rows: onto a bin button (delete), to another place in the list, and over the
 * scroll indicators (which scroll the list). Where a row can be picked up depends on the user's
 * drag mode (Settings.getDragMode): 0/1 a handle on the right, 2/3 on the left, 4 on selected rows
 * only, 5 while selecting, 6 off.
 */
public class DragHelper {
    public enum DropTarget {
        List, DropBin
    }

    public interface ListDragListener {
        void onDrop(DropTarget target, int position);
    }

    private static final int MODE_ON_SELECTION = 4;
    private static final int MODE_WHILE_SELECTING = 5;
    private static final int MODE_DISABLED = 6;

    private String tag;
    private ListView list;
    private ImageView bin;
    private Drawable binIcon;
    private boolean swapBinIcon;
    private View tabHost;
    private View tabShadow;
    private boolean hideShadow;
    private boolean useIndicators = true;
    private ImageView scrollUp;
    private ImageView scrollDown;
    private MyScrollView scroller;
    private ListDragListener listener;

    private int touchRow = -1;
    private int touchX;
    private int touchY;
    private int selectedRow = -1;
    private int markedRow = -1;
    private boolean prepared;
    private boolean dragging;
    private boolean busy;

    /**
     * list may be null when the owner handles the list's drag events itself (setList gives the list
     * later). With swapBinIcon the bin shows a bin icon while a drag runs.
     */
    public void setup(final Activity activity, String tag, ListView list, ImageView bin, View tabHost, View tabShadow,
                      boolean swapBinIcon, ImageView scrollUp, ImageView scrollDown, MyScrollView scroller,
                      ListDragListener listener) {
        this.tag = tag;
        this.bin = bin;
        this.swapBinIcon = swapBinIcon;
        this.tabHost = tabHost;
        this.tabShadow = tabShadow;
        this.scrollUp = scrollUp;
        this.scrollDown = scrollDown;
        this.scroller = scroller;
        this.listener = listener;
        if (bin != null) {
            binIcon = bin.getDrawable();
            bin.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return onBinDrag(activity, event);
                }
            });
        }
        setupIndicator(scrollUp, -1);
        setupIndicator(scrollDown, 1);
        setList(activity, list, false, "setup");
        if (list != null) {
            list.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return onListDrag(event);
                }
            });
        }
    }

    public void setList(Context context, ListView list, boolean hideShadow, String where) {
        this.list = list;
        this.hideShadow = hideShadow;
        refresh(where);
    }

    public void applyLayout(ListView list, boolean hideShadow, boolean useIndicators) {
        this.hideShadow = hideShadow;
        this.useIndicators = useIndicators;
        if (tabShadow != null) {
            tabShadow.setVisibility(hideShadow ? View.GONE : View.VISIBLE);
        }
        refreshIndicators(list);
    }

    /**
     * The list's touch handling: a move from a row in the drag zone starts dragging that row.
     */
    public boolean handleTouch(Activity activity, ListView list, boolean inAction, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(list, x, y);
                setTouchPoint(x, y);
                return false;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
                if (!dragging && touchRow != -1 && Math.abs(y - touchY) + Math.abs(x - touchX) > slop
                        && isInDragZone(activity, inAction, touchX, list.getWidth())
                        && canStartDrag(list, inAction, touchRow)) {
                    View row = list.getChildAt(touchRow - list.getFirstVisiblePosition());
                    if (row != null) {
                        if (scroller != null) {
                            scroller.requestDisallowInterceptTouchEvent(true);
                        }
                        dragging = list.startDrag(null, new View.DragShadowBuilder(row), false, 0);
                        return dragging;
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelTouch("up");
                return false;
            default:
                return false;
        }
    }

    public boolean isInListBounds(int y, String where) {
        return list != null && y >= 0 && y < list.getHeight();
    }

    public void onTouchDown(ListView list, int x, int y) {
        touchRow = rowAt(list, x, y);
        prepared = false;
    }

    public void setTouchPoint(int x, int y) {
        touchX = x;
        touchY = y;
    }

    public void setTouchRow(int row) {
        touchRow = row;
    }

    /**
     * The row that the last touch went down on, which is the one being dragged.
     */
    public int getTouchRow() {
        return touchRow;
    }

    public void cancelTouch(String where) {
        touchRow = -1;
        prepared = false;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * The touched row may be dragged even while rows are being selected.
     */
    public void prepareDrag() {
        prepared = true;
    }

    public boolean canStartDrag(ListView list, boolean inAction, int position) {
        return isEnabled(list.getContext()) && position >= 0 && position < list.getCount()
                && (!inAction || prepared || MultiChoiceAdapter.isRowChecked(list, position));
    }

    public void setSelectedPosition(int position) {
        selectedRow = position;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Shows the project tabs (and their shadow) so a row can be dropped on them, and the scroll
     * indicators of the list.
     */
    public void showBars(ListView list, boolean animate, String where) {
        for (View bar : new View[]{tabHost, tabShadow}) {
            if (bar != null && bar.getVisibility() != View.VISIBLE) {
                bar.setVisibility(View.VISIBLE);
                if (animate) {
                    bar.setAlpha(0f);
                    bar.animate().alpha(1f).setDuration(200);
                }
            }
        }
        refreshIndicators(list);
    }

    /**
     * Keeps the drop highlight under the pointer while it moves over the project tabs.
     */
    public void followPointer(View v) {
        if (tabShadow != null) {
            tabShadow.setVisibility(View.VISIBLE);
        }
        v.invalidate();
    }

    /**
     * The list position a drop at y lands on; below the last row it is the last position.
     */
    public int positionAt(ListView list, float y) {
        int pos = list.pointToPosition(list.getWidth() / 2, (int) y);
        return pos == AdapterView.INVALID_POSITION ? list.getCount() - 1 : pos;
    }

    /**
     * Dims the row that a drop would land on.
     */
    public void showDropMarker(ListView list, float y, int position) {
        markRow(list, position);
    }

    public void clearTarget() {
        markRow(list, -1);
    }

    public void clearSource() {
        touchRow = -1;
    }

    public void reset() {
        prepared = false;
        dragging = false;
    }

    /**
     * Puts the bin and the project tab shadow back as they were before the drag.
     */
    public void clear() {
        if (bin != null && swapBinIcon) {
            bin.setImageDrawable(binIcon);
            bin.setContentDescription(null);
            if (Storage.getSdkVersion() >= Build.VERSION_CODES.M) {
                bin.setForeground(null);
            }
        }
        if (bin != null) {
            bin.setAlpha(1f);
        }
        if (tabShadow != null && hideShadow) {
            tabShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Posted: Main refreshes at a drag's end, while the platform still walks the views that took
     * the drag, and an indicator shown then would join that set (ConcurrentModificationException).
     */
    public void refresh(String where) {
        final ListView target = list;
        if (target != null) {
            target.post(() -> refreshIndicators(target));
        }
    }

    public void release() {
        markRow(list, -1);
        if (bin != null) {
            bin.setOnDragListener(null);
        }
        if (list != null) {
            list.setOnDragListener(null);
        }
        list = null;
        bin = null;
        tabHost = null;
        tabShadow = null;
        scrollUp = null;
        scrollDown = null;
        scroller = null;
        listener = null;
    }

    private boolean onBinDrag(Context context, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                dragging = true;
                if (swapBinIcon) {
                    updateDropTarget(context, bin, false, tag);
                }
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                bin.setAlpha(1f);
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                bin.setAlpha(0.6f);
                return true;
            case DragEvent.ACTION_DROP:
                busy = true;
                try {
                    listener.onDrop(DropTarget.DropBin, selectedRow >= 0 ? selectedRow : touchRow);
                } finally {
                    busy = false;
                }
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                dragging = false;
                clear();
                return true;
            default:
                return true;
        }
    }

    private boolean onListDrag(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_LOCATION:
                showDropMarker(list, event.getY(), positionAt(list, event.getY()));
                return true;
            case DragEvent.ACTION_DROP:
                int position = positionAt(list, event.getY());
                clearTarget();
                busy = true;
                try {
                    listener.onDrop(DropTarget.List, position);
                } finally {
                    busy = false;
                }
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
            case DragEvent.ACTION_DRAG_ENDED:
                clearTarget();
                if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                    dragging = false;
                    touchRow = -1;
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * A drag held over an indicator scrolls the list that way.
     */
    private void setupIndicator(ImageView indicator, final int direction) {
        if (indicator == null) {
            return;
        }
        indicator.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                if (list != null && (action == DragEvent.ACTION_DRAG_ENTERED || action == DragEvent.ACTION_DRAG_LOCATION)) {
                    list.smoothScrollBy(direction * list.getHeight() / 4, 100);
                    refreshIndicators(list);
                }
                return true;
            }
        });
    }

    private void refreshIndicators(ListView list) {
        boolean show = useIndicators && list != null;
        if (scrollUp != null) {
            scrollUp.setVisibility(show && list.canScrollList(-1) ? View.VISIBLE : View.INVISIBLE);
        }
        if (scrollDown != null) {
            scrollDown.setVisibility(show && list.canScrollList(1) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void markRow(ListView list, int position) {
        if (list == null || position == markedRow) {
            return;
        }
        View old = list.getChildAt(markedRow - list.getFirstVisiblePosition());
        if (markedRow >= 0 && old != null) {
            old.setAlpha(1f);
        }
        markedRow = position;
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (position >= 0 && row != null) {
            row.setAlpha(0.5f);
        }
    }

    public static int rowAt(ListView list, int x, int y) {
        return list.pointToPosition(x, y);
    }

    public static int getHandleWidth(Context context, int rowWidth) {
        return Math.min(ThemeSettings.dpToPx(48), rowWidth / 4);
    }

    public static boolean isEnabled(Context context) {
        return Settings.getDragModeFromContext(context) != MODE_DISABLED;
    }

    public static boolean isDragOnSelect(Context context) {
        return Settings.getDragModeFromContext(context) == MODE_ON_SELECTION;
    }

    /**
     * Dragging rows uses the platform's drag and drop, there since Android 3.
     */
    public static boolean isSupported(Context context) {
        return Storage.getSdkVersion() >= 11;
    }

    public static boolean isInDragZone(Context context, boolean inAction, int x, int rowWidth) {
        int handle = getHandleWidth(context, rowWidth);
        switch (Settings.getDragModeFromContext(context)) {
            case 0:
            case 1:
                return x >= rowWidth - handle;
            case 2:
            case 3:
                return x <= handle;
            case MODE_ON_SELECTION:
                return inAction;
            case MODE_WHILE_SELECTING:
                return inAction;
            default:
                return false;
        }
    }

    /**
     * Turns the button into the bin for the drag; active shows that the pointer is over it.
     */
    public static void updateDropTarget(Context context, ImageView button, boolean active, String where) {
        button.setImageResource(ThemeSettings.getAttrResource(context, R.attr.iconTrash));
        Storage.setDescription(button, R.string.ml_delete, false);
        button.setAlpha(active ? 1f : 0.6f);
    }
}
