/*
 * Edits a TimeContext passed in under the sTsc extra and returns it the same way with RESULT_OK.
 * Each end has a check box that decides whether it is kept, and a new context opens with both
 * boxes checked. On OK, an end is rewritten only when its picked value differs from the value it
 * opened with, so an end bound to a variable keeps that variable when it is left alone.
 */
package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TimePicker;

/**
 * Edits a time context: a start and an end time, each of which may be left out. The result comes
 * back under "sTsc".
 */
public class TimeSelect extends Activity {

    public static Intent createIntent(TimeContext context) {
        Intent intent = new Intent().setClassName("selvevio.yamus.autoplay.clone", TimeSelect.class.getName());
        if (context != null)
            intent.putExtra("sTsc", context.toSceneBundle(0).toBundle());
        return intent;
    }

    private TimeContext time;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.time_select);
        Bundle b = getIntent().getBundleExtra("sTsc");
        // Without the extra the context starts with neither end set.
        time = b == null ? new TimeContext() : new TimeContext(new SceneBundle(b));

        final TimePicker from = (TimePicker) findViewById(R.id.time_from);
        final TimePicker to = (TimePicker) findViewById(R.id.time_to);
        final CheckBox useFrom = (CheckBox) findViewById(R.id.checkbox_from);
        final CheckBox useTo = (CheckBox) findViewById(R.id.checkbox_to);
        from.setIs24HourView(true);
        to.setIs24HourView(true);
        useFrom.setChecked(time.hasStart() || b == null);
        useTo.setChecked(time.hasEnd() || b == null);
        // These are the resolved values, variables included, so that OK can tell whether the user
        // changed an end.
        final int initialStart = time.hasStart() ? time.getStart(this) : -1;
        final int initialEnd = time.hasEnd() ? time.getEnd(this) : -1;
        if (time.hasStart()) {
            from.setCurrentHour(time.getStart(this) / 60);
            from.setCurrentMinute(time.getStart(this) % 60);
        }
        if (time.hasEnd()) {
            to.setCurrentHour(time.getEnd(this) / 60);
            to.setCurrentMinute(time.getEnd(this) % 60);
        }
        findViewById(R.id.button_ok).setOnClickListener(v -> {
            // An unchecked box gives -1, which makes setStart or setEnd clear both the fixed time
            // and the variable.
            int start = useFrom.isChecked() ? from.getCurrentHour() * 60 + from.getCurrentMinute() : -1;
            int end = useTo.isChecked() ? to.getCurrentHour() * 60 + to.getCurrentMinute() : -1;
            if (start != initialStart)
                time.setStart(start);
            if (end != initialEnd)
                time.setEnd(end);
            setResult(RESULT_OK, new Intent().putExtra("sTsc", time.toSceneBundle(0).toBundle()));
            finish();
        });
    }
}
