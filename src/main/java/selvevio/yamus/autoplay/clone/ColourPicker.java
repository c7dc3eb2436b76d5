/*
 * Builds a colour dialog in code: a grid of palette swatches above a text field holding the
 * initial colour as hex. Tapping a swatch sends that colour and closes the dialog. OK parses the
 * typed text and either sends it or shows an error. send posts two messages to the caller's
 * handler, the colour first and then its palette index.
 */
package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;

/**
 * Picks a colour from the palette or typed as #AARRGGBB. The handler gets message 0 with the
 * "colour" and message 1 with its palette index "colourIndex" (-1 for a typed colour).
 */
public class ColourPicker {
    private final Context context;
    private final Handler handler;
    private final int initial;

    private ColourPicker(Context context, Handler handler, int initial) {
        this.context = context;
        this.handler = handler;
        this.initial = initial;
    }

    public static ColourPicker create(Context context, Handler handler, int initialColour) {
        return new ColourPicker(context, handler, initialColour);
    }

    public void show(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(activity);
        text.setSingleLine(true);
        text.setText(ColourUtil.toHexString(initial));
        GridLayout grid = new GridLayout(activity);
        // The 21 palette colours fill exactly three rows of seven.
        grid.setColumnCount(7);
        // Converts 40 dp to pixels. For example, density 2.0 gives 80-pixel swatches.
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        // A one-element array lets the swatch listeners, built before the dialog exists, dismiss
        // it. The slot is filled when show() returns, before any tap can reach a listener.
        final AlertDialog[] dialog = new AlertDialog[1];
        int[] colours = ColourPalette.getColours();
        for (int i = 0; i < colours.length; i++) {
            // A final local per iteration, so each listener captures its own colour.
            final int colour = colours[i];
            View swatch = new View(activity);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            // These margins are raw pixels and do not scale with density.
            params.setMargins(4, 4, 4, 4);
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(colour);
            swatch.setOnClickListener(v -> {
                send(colour);
                dialog[0].dismiss();
            });
            grid.addView(swatch);
        }
        layout.addView(grid);
        layout.addView(text);
        dialog[0] = new AlertDialog.Builder(activity)
                .setTitle(R.string.dt_colour_select)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // The OK button closes the dialog either way. Invalid text therefore shows the
                    // error and nothing is sent.
                    String value = text.getText().toString().trim();
                    if (ColourUtil.isValidColour(value))
                        send(ColourUtil.parseColour(value));
                    else
                        Storage.showError(context, R.string.f_bad_colour, value);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void send(int colour) {
        Message colourMsg = handler.obtainMessage(0);
        Bundle data = new Bundle();
        data.putInt("colour", colour);
        colourMsg.setData(data);
        handler.sendMessage(colourMsg);
        Message indexMsg = handler.obtainMessage(1);
        Bundle indexData = new Bundle();
        // The index is looked up for every sent colour. A typed colour that equals a palette entry
        // gets that entry's index, and any other colour gets -1.
        indexData.putInt("colourIndex", ColourPalette.indexOf(colour));
        indexMsg.setData(indexData);
        handler.sendMessage(indexMsg);
    }
}
