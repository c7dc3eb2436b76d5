package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The scene editor's canvas: an optional grid that positions snap to, centred in the layout, and
 * an optional frame around the edge. It tells a callback about each new size.
 */
public class MyRelativeLayout extends RelativeLayout {
    public interface LayoutCallback {
        void onLayout(int width, int height);
    }

    private final Paint gridPaint = new Paint();
    private final Paint framePaint = new Paint();
    private int gridSize;
    private boolean frame;
    private LayoutCallback layoutCallback;

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(Color.argb(60, 128, 128, 128));
        framePaint.setColor(Color.GRAY);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnLayoutCallback(LayoutCallback callback) {
        layoutCallback = callback;
    }

    /**
     * 0 turns the grid off.
     */
    public void setGridCellSize(int size) {
        gridSize = size;
        invalidate();
    }

    public int getGridSize() {
        return gridSize;
    }

    public int getGridXOffset() {
        return gridSize > 0 ? (getWidth() % gridSize) / 2 : 0;
    }

    public int getGridYOffset() {
        return gridSize > 0 ? (getHeight() % gridSize) / 2 : 0;
    }

    public int snapX(int x) {
        return snap(x, getGridXOffset());
    }

    public int snapY(int y) {
        return snap(y, getGridYOffset());
    }

    /**
     * The width that makes the right edge of something at x land on the grid.
     */
    public int snapWidth(int x, int width) {
        return Math.max(1, snapX(x + width) - x);
    }

    public int snapHeight(int y, int height) {
        return Math.max(1, snapY(y + height) - y);
    }

    private int snap(int value, int offset) {
        if (gridSize <= 0) {
            return value;
        }
        return Math.round((value - offset) / (float) gridSize) * gridSize + offset;
    }

    public void setFrame(boolean on) {
        frame = on;
        invalidate();
    }

    public boolean isDrawingFrame() {
        return frame;
    }

    public void setFrameWidth(int width) {
        framePaint.setStrokeWidth(width);
    }

    public void setFrameColour(int colour) {
        framePaint.setColor(colour);
        invalidate();
    }

    /**
     * The element views in it only show: every touch goes to the container's touch listener
     * (the scene editor), which moves, resizes and opens them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (layoutCallback != null) {
            layoutCallback.onLayout(w, h);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (gridSize > 0) {
            for (int x = getGridXOffset(); x <= getWidth(); x += gridSize) {
                canvas.drawLine(x, 0, x, getHeight(), gridPaint);
            }
            for (int y = getGridYOffset(); y <= getHeight(); y += gridSize) {
                canvas.drawLine(0, y, getWidth(), y, gridPaint);
            }
        }
        super.dispatchDraw(canvas);
        if (frame) {
            float half = framePaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, framePaint);
        }
    }
}
