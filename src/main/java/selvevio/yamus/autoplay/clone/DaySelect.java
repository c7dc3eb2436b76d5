/*
 * Builds one checkbox per bit of a DayContext in three grids, seeded from the bundle that
 * createIntent passed in. On OK it writes every box back into the same DayContext and returns it
 * serialized. When there is no input it starts from an empty context, so the screen also creates
 * new day contexts.
 */
package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.GridLayout;

import java.text.DateFormatSymbols;

/**
 * Edits a day context: ticks for the week days, the days of the month and the months. The result
 * comes back under "context".
 */
public class DaySelect extends Activity {

    public static Intent createIntent(DayContext context) {
        Intent intent = new Intent().setClassName("selvevio.yamus.autoplay.clone", DaySelect.class.getName());
        // With no context the extra is left out, and onCreate then starts from a DayContext with
        // nothing ticked.
        if (context != null)
            intent.putExtra("context", context.toSceneBundle(0).toBundle());
        return intent;
    }

    /**
     * Sizes match the bits DayContext uses (7 week days, 31 month days, 12 months), and array
     * index i is bit i.
     */
    private final CheckBox[] weekDays = new CheckBox[7];
    private final CheckBox[] monthDays = new CheckBox[31];
    private final CheckBox[] months = new CheckBox[12];

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.day_select);
        Bundle b = getIntent().getBundleExtra("context");
        final DayContext day = b == null ? new DayContext() : new DayContext(new SceneBundle(b));
        DateFormatSymbols names = new DateFormatSymbols();

        GridLayout weekGrid = (GridLayout) findViewById(R.id.week_day_grid);
        // Weekday names come from index i+1 because DateFormatSymbols leaves index 0 empty and
        // puts Sunday at 1, which matches bit 0 = Sunday.
        for (int i = 0; i < weekDays.length; i++)
            weekDays[i] = addBox(weekGrid, names.getShortWeekdays()[i + 1], day.hasWeekDay(i));
        GridLayout monthDayGrid = (GridLayout) findViewById(R.id.month_day_grid);
        for (int i = 0; i < monthDays.length; i++)
            monthDays[i] = addBox(monthDayGrid, String.valueOf(i + 1), day.hasMonthDay(i));
        GridLayout monthGrid = (GridLayout) findViewById(R.id.days);
        for (int i = 0; i < months.length; i++)
            months[i] = addBox(monthGrid, names.getShortMonths()[i], day.hasMonth(i));

        findViewById(R.id.button_ok).setOnClickListener(v -> {
            // All bits are overwritten from the boxes, so the result depends only on what is
            // ticked when OK is pressed.
            for (int i = 0; i < weekDays.length; i++)
                day.setWeekDay(i, weekDays[i].isChecked());
            for (int i = 0; i < monthDays.length; i++)
                day.setMonthDay(i, monthDays[i].isChecked());
            for (int i = 0; i < months.length; i++)
                day.setMonth(i, months[i].isChecked());
            setResult(RESULT_OK, new Intent().putExtra("context", day.toSceneBundle(0).toBundle()));
            finish();
        });
    }

    /**
     * Boxes are appended in call order, so each grid lays them out in index order.
     */
    private CheckBox addBox(GridLayout grid, String label, boolean checked) {
        CheckBox box = new CheckBox(this);
        box.setText(label);
        box.setChecked(checked);
        grid.addView(box);
        return box;
    }
}
