package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the Google Maps view, which cannot be had here. It draws a plain placeholder (a
 * grid and a text) and keeps the lifecycle state its owner passes to it.
 */
public class MapView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean created;
    private boolean resumed;

    public MapView(Context context) {
        super(context);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    public void onCreate(Bundle state) {
        created = true;
        invalidate();
    }

    public void onResume() {
        resumed = true;
        invalidate();
    }

    public void onPause() {
        resumed = false;
        invalidate();
    }

    public void onDestroy() {
        created = false;
        resumed = false;
    }

    public void onLowMemory() {
    }

    /**
     * The text shown over the placeholder; subclasses show what they hold.
     */
    protected String getPlaceholderText() {
        return MapsInitializer.isInitialized() ? "Map" : "Map (not initialised)";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(Color.rgb(0xe8, 0xe4, 0xd8));
        paint.setColor(Color.rgb(0xc8, 0xc4, 0xb8));
        int step = Math.max(1, Math.min(w, h) / 4);
        for (int x = step; x < w; x += step)
            canvas.drawLine(x, 0, x, h, paint);
        for (int y = step; y < h; y += step)
            canvas.drawLine(0, y, w, y, paint);
        paint.setColor(created && resumed ? Color.DKGRAY : Color.GRAY);
        canvas.drawText(getPlaceholderText(), 8, h / 2f, paint);
    }
}
