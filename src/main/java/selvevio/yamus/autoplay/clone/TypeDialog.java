package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The event editor's choice of event type. It can open on one category, with a last row that
 * shows all types; a tap chooses a type and closes the dialog (getSelectedCode, -1 when none).
 */
public class TypeDialog extends Dialog {
    private final Activity activity;
    private final ListView list;
    private final List<Integer> codes = new ArrayList<>();
    private int currentCode = -1;
    private int selectedCode = -1;
    private int category = -1;

    public TypeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setTitle(R.string.dt_event_select);
        list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= codes.size()) {
                    category = -1;
                    fill();
                } else {
                    selectedCode = codes.get(position);
                    dismiss();
                }
            }
        });
        setContentView(list);
    }

    /**
     * Marks the type the event has now; only a tap makes a choice.
     */
    public void setSelectedCode(int code) {
        currentCode = code;
    }

    public int getSelectedCode() {
        return selectedCode;
    }

    /**
     * The first choice of a new event: the dialog closes only by a choice or Back.
     */
    public void setInitial(boolean initial) {
        setCanceledOnTouchOutside(!initial);
    }

    /**
     * Opens on the types of one category, unless showAll.
     */
    public void setCategory(boolean showAll, int category) {
        this.category = showAll ? -1 : category;
    }

    @Override
    public void show() {
        fill();
        super.show();
    }

    private void fill() {
        codes.clear();
        List<String> names = new ArrayList<>();
        for (EventBase<?, ?, ?, ?> event : EventRegistry.getAllEvents().getAllConfigurables()) {
            int code = event.getCode();
            if (category == -1 || EventSpecs.getCategory(code) == category) {
                codes.add(code);
                names.add(EventSpecs.getEventName(activity.getResources(), code));
            }
        }
        if (category != -1)
            names.add(activity.getString(R.string.ml_show_all));
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, names));
        int checked = codes.indexOf(currentCode);
        if (checked != -1)
            list.setItemChecked(checked, true);
    }
}
