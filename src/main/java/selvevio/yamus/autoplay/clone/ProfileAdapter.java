/*
 * A list adapter that holds the profiles of one project in the order data.getProfiles returns for
 * the sort. getView fills a recycled or new row with the name, lock, on/off switch, up to four
 * contexts and the two task lines. It sends taps and long presses to the four listener interfaces,
 * and reportTouches passes raw touches on in row coordinates. The listeners are called without
 * null checks, so setListeners must run before the user touches a row. After release, the adapter
 * must not be used again.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the profile list: a name line with the on/off switch, then (when expanded) the
 * profile's contexts and its enter and exit task.
 */
public class ProfileAdapter extends MultiChoiceAdapter {

    /** A tap or long press on the enter (slot 0) or exit (slot 1) task of a row. */
    public interface ClickListener {
        void onProfileTaskClick(View view, int position, int slot, boolean longClick);
    }

    /** A tap or long press on one of the contexts of a row. */
    public interface LongClickListener {
        void onProfileContextClick(View view, int position, int contextType, boolean longClick);
    }

    /** Commands of the name line: 0 the on/off switch, 2 a tap on the name, 3 a long press on it. */
    public interface MenuListener {
        void onProfileCommand(ListView listView, int command, int position);
    }

    /** Touches on a row: action 0 down, 1 up, 2 move, 3 cancel; x and y within the row. */
    public interface DragListener {
        /**
         * This adapter always passes false for both button flags.
         */
        boolean onProfileTouch(ListView listView, int position, int action, float x, float y,
                boolean fromSelectButton, boolean fromDragTransparentButton);
    }

    /**
     * Only four context layouts exist, so a row shows at most four contexts even though a profile
     * has eight slots.
     */
    private static final int[] contextLayoutIds = {R.id.context_layout_one, R.id.context_layout_two,
            R.id.context_layout_three, R.id.context_layout_four};
    private static final int[] contextTextIds = {R.id.context_text_one, R.id.context_text_two,
            R.id.context_text_three, R.id.context_text_four};
    private static final int[] contextIconIds = {R.id.icon_one, R.id.icon_two, R.id.icon_three, R.id.icon_four};
    /**
     * The index in these arrays is the task slot: 0 enter, 1 exit.
     */
    private static final int[] taskLayoutIds = {R.id.task_layout_one, R.id.task_layout_two};
    private static final int[] taskTextIds = {R.id.task_text_one_line_one, R.id.task_text_two_line_one};

    private Context context;
    private LayoutInflater inflater;
    private BackupFileStore data;
    private int project;
    private Profile.SortOrder sort;
    private List<Profile> profiles = new ArrayList<>();
    private ColorStateList nameColours;

    private ClickListener clickListener;
    private LongClickListener longClickListener;
    private MenuListener menuListener;
    private DragListener dragListener;

    public ProfileAdapter(Context context, BackupFileStore data, int project, Profile.SortOrder sort) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.project = project;
        this.sort = sort;
        // Fills the list without notifying, since no view has asked for rows yet.
        profiles = data.getProfiles(project, sort);
    }

    public void setListeners(ClickListener click, LongClickListener longClick, MenuListener menu, DragListener drag) {
        clickListener = click;
        longClickListener = longClick;
        menuListener = menu;
        dragListener = drag;
    }

    /**
     * Reads the project's profiles again. A changed list keeps the list's state; otherwise (a
     * project deleted, the data cleared) the list starts afresh.
     */
    public void setData(int project, Profile.SortOrder sort, boolean changed) {
        this.project = project;
        this.sort = sort;
        // Replaces the list with a new one from data before notifying, so views read the new rows.
        profiles = data.getProfiles(project, sort);
        if (changed)
            notifyDataSetChanged();
        else
            notifyDataSetInvalidated();
    }

    public void setProject(int project) {
        // Keeps the current sort and reports the list as changed rather than invalidated.
        setData(project, sort, true);
    }

    public void release() {
        // After this, the null inflater and context make getView fail.
        profiles.clear();
        data = null;
        context = null;
        inflater = null;
        setListeners(null, null, null, null);
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an out-of-range position; getItemId has no such check and throws
        // instead.
        return (position >= 0 && position < profiles.size()) ? profiles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The profile id serves as the row id, so a row keeps its id when the sort moves it.
        return profiles.get(position).getId();
    }

    /** The row of the profile with this id, or ListView.INVALID_POSITION. */
    public int positionOf(int profileId) {
        // Linear scan that returns the first row whose id matches.
        for (int i = 0; i < profiles.size(); i++)
            if (profiles.get(i).getId() == profileId)
                return i;
        return ListView.INVALID_POSITION;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row still shows the previous profile, so every part below is set on each
        // call, including the listeners and what is hidden.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.profile_row, parent, false);
        // Assumes the parent is a ListView; any other parent throws ClassCastException here.
        final ListView list = (ListView) parent;
        final Profile profile = profiles.get(position);
        boolean expanded = !profile.isCollapsed();

        TextView name = (TextView) row.findViewById(R.id.profile_name);
        // The text size is read from the "pTs" preference for every row, 17 when unset, in sp.
        name.setTextSize(Storage.getPrefs(context).getInt("pTs", 17));
        name.setText(profile.hasName() ? profile.getName() : profile.describe(context, false, false, false));
        // the name of a profile the monitor finds active is in the accent colour
        if (nameColours == null)
            nameColours = name.getTextColors();
        name.setTextColor(profile.isActive() ? ColorStateList.valueOf(ThemeSettings.getAccentColour(context)) : nameColours);
        name.setOnClickListener(v -> menuListener.onProfileCommand(list, 2, position));
        name.setOnLongClickListener(v -> {
            menuListener.onProfileCommand(list, 3, position);
            return true;
        });
        reportTouches(name, row, list, position);

        ((ImageView) row.findViewById(R.id.expand_icon)).setRotation(expanded ? 90f : 0f);
        row.findViewById(R.id.icon_lock).setVisibility(profile.isLocked() ? View.VISIBLE : View.GONE);

        CompoundButton onOff = (CompoundButton) row.findViewById(R.id.button_enabled);
        onOff.setVisibility(Storage.getPrefs(context).getBoolean("showEnable", true) ? View.VISIBLE : View.GONE);
        // Clearing the listener first stops setChecked on a recycled row from sending command 0.
        onOff.setOnCheckedChangeListener(null);
        onOff.setChecked(profile.isEnabled());
        // Only the position is passed; the new checked state is not.
        onOff.setOnCheckedChangeListener((b, on) -> menuListener.onProfileCommand(list, 0, position));

        // shown counts the layouts filled so far. Contexts fill layouts in slot order without
        // gaps, so contexts in slots 1, 4 and 7 go to layouts one, two and three.
        int shown = 0;
        for (int type = 0; type < ProfileContext.SLOT_COUNT && shown < contextLayoutIds.length; type++) {
            if (!profile.hasContext(type))
                continue;
            final int contextType = type;
            ProfileContext pc = profile.getContext(type);
            View layout = row.findViewById(contextLayoutIds[shown]);
            layout.setVisibility(expanded ? View.VISIBLE : View.GONE);
            ((TextView) row.findViewById(contextTextIds[shown])).setText(
                    pc.hasName() ? pc.getName() : pc.describe(context));
            ((ImageView) row.findViewById(contextIconIds[shown])).setImageResource(
                    ThemeSettings.getAttrResource(context, ProfileContext.getTypeIcon(type)));
            // Both tap and long press on a context go to longClickListener, with the longClick
            // argument telling them apart.
            layout.setOnClickListener(v -> longClickListener.onProfileContextClick(v, position, contextType, false));
            layout.setOnLongClickListener(v -> {
                longClickListener.onProfileContextClick(v, position, contextType, true);
                return true;
            });
            reportTouches(layout, row, list, position);
            shown++;
        }
        // Hides the unused layouts so a recycled row does not show contexts from the profile it
        // showed before.
        for (; shown < contextLayoutIds.length; shown++)
            row.findViewById(contextLayoutIds[shown]).setVisibility(View.GONE);

        for (int slot = 0; slot < taskLayoutIds.length; slot++) {
            final int taskSlot = slot;
            View layout = row.findViewById(taskLayoutIds[slot]);
            // A task id with no matching task in data gives null, and the line is hidden as if the
            // slot were empty.
            Task task = profile.hasTask(slot) ? data.getTask(profile.getTaskId(slot)) : null;
            layout.setVisibility(expanded && task != null ? View.VISIBLE : View.GONE);
            if (task != null)
                ((TextView) row.findViewById(taskTextIds[slot])).setText(task.hasName() ? task.getName()
                        : ResourceUtils.getString(context, R.string.word_anonymous));
            // The listeners are set even on a hidden layout, so a later expand needs no rebind.
            layout.setOnClickListener(v -> clickListener.onProfileTaskClick(v, position, taskSlot, false));
            layout.setOnLongClickListener(v -> {
                clickListener.onProfileTaskClick(v, position, taskSlot, true);
                return true;
            });
            reportTouches(layout, row, list, position);
        }
        return row;
    }

    /** Passes the touches on a part of the row on as touches on the row, without taking them. */
    private void reportTouches(final View part, final View row, final ListView list, final int position) {
        part.setOnTouchListener((v, e) -> {
            float x = e.getX(), y = e.getY();
            // Adds each view's offset inside its parent up to the row, turning part coordinates
            // into row coordinates. For example, x 10 in a view at left 30 inside a layout at left
            // 40 gives 80.
            for (View p = v; p != row; p = (View) p.getParent()) {
                x += p.getLeft();
                y += p.getTop();
            }
            int action;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: action = 0; break;
                case MotionEvent.ACTION_UP: action = 1; break;
                case MotionEvent.ACTION_MOVE: action = 2; break;
                case MotionEvent.ACTION_CANCEL: action = 3; break;
                // Other actions, such as a second pointer going down, are not reported and not
                // consumed.
                default: return false;
            }
            // The listener's result decides whether the touch is consumed; when it returns true,
            // the view's own click and long-press handling does not see the event.
            return dragListener.onProfileTouch(list, position, action, x, y, false, false);
        });
    }
}
