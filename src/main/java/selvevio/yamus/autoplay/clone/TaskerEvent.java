/*
 * Holds a profile's event context: a code that picks the event type, a priority, an abort flag and
 * one typed argument object per slot of the EventSpec for that code. Only setCode creates the args
 * array and sets the type's priority, so both constructors call it before anything reads args. The
 * bundle constructor then overrides priority, abort and each saved argument, and toSceneBundle
 * writes the same keys back. describe turns the arguments that are set into a readable summary.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * An event: the event context of a profile (what it waits for), and also an event as it
 * occurred. Its arguments are typed as the event catalogue says. When several profiles react to
 * the same event, the higher priority goes first, and "abort" keeps the event from the profiles
 * after it.
 */
public class TaskerEvent extends ProfileContext implements HasArgs {
    public static final String TYPE_NAME = "Event";

    // The middle of R.array.event_priority_words.
    public static final int DEFAULT_PRIORITY = 24;

    private int code;
    private int priority;
    private boolean abort;
    private Object[] args;

    public TaskerEvent(int code) {
        super(EVENT);
        setCode(code);
    }

    public TaskerEvent(SceneBundle b) {
        super(EVENT, b);
        b.expect(TYPE_NAME, 1);
        setCode(b.getRequiredInt("code"));
        // With no "pri" key, the priority that setCode took from the event type stays.
        priority = b.getInt("pri", priority);
        abort = b.getBoolean("abort", false);
        // The slots were sized by setCode from the current spec; a slot whose key is absent keeps
        // its default argument.
        for (int i = 0; i < args.length; i++) {
            String key = SceneBundle.indexedKey("arg", i);
            if (b.has(key))
                args[i] = Action.readArg(getArgType(i), b.getBundle(key));
        }
    }

    @Override
    public SceneBundle toSceneBundle(int flags) {
        SceneBundle b = writeBase(new SceneBundle(TYPE_NAME, 1));
        b.put("code", code);
        b.put("pri", priority);
        if (abort)
            b.putBoolean("abort", true);
        for (int i = 0; i < args.length; i++)
            b.putBundle(SceneBundle.indexedKey("arg", i), Action.packArg(args[i], flags));
        return b;
    }

    @Override
    public int getCode() {
        return code;
    }

    /**
     * Changing the type starts its arguments afresh, at the type's defaults.
     */
    public void setCode(int code) {
        this.code = code;
        EventBase<?, ?, ?, ?> event = EventRegistry.getEvent(code);
        Integer typePriority = event == null ? null : event.getPriority();
        // A code with no registered event, or one whose event gives no priority, gets
        // DEFAULT_PRIORITY, 24.
        priority = typePriority == null ? DEFAULT_PRIORITY : typePriority;
        EventSpec spec = EventSpecs.getSpec(code);
        // A code with no spec gets zero slots, so the loop below never dereferences a null spec.
        args = new Object[spec == null ? 0 : spec.getArgCount()];
        for (int i = 0; i < args.length; i++) {
            args[i] = Action.newArg(spec.getArgType(i));
            // A built-in event's bundle argument holds its output variables, which are always there.
            if (args[i] instanceof BundleArg)
                ((BundleArg) args[i]).setData(new Bundle(), null);
        }
    }

    public String getHelpName() {
        EventSpec spec = EventSpecs.getSpec(code);
        return spec == null ? null : spec.getHelpName();
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean getAbort() {
        return abort;
    }

    public void setAbort(boolean abort) {
        this.abort = abort;
    }

    @Override
    public int getArgCount() {
        return args.length;
    }

    @Override
    public int getArgType(int index) {
        // No null check is needed for callers that stay below getArgCount, since a code without a
        // spec has no slots.
        return EventSpecs.getSpec(code).getArgType(index);
    }

    public String getArgLabel(Resources res, int index) {
        return res.getString(EventSpecs.getSpec(code).getArgLabelResId(index));
    }

    @Override
    public Object getArg(int index) {
        return args[index];
    }

    public void setStringArg(int index, String value) {
        getStringArg(index).setValue(value);
    }

    public void setIntArg(int index, int value) {
        getIntArg(index).setValue(value);
    }

    public void setBooleanArg(int index, boolean value) {
        getBoolArg(index).setValue(value);
    }

    public void setAppArg(int index, AppArg app) {
        args[index] = app;
    }

    public void setPluginBundle(int index, Bundle bundle) {
        // The description passed along is taken from the argument before its data is replaced.
        getBundleArg(index).setData(bundle, getBundleArg(index).describe(true));
    }

    /**
     * Sets an argument from an event that occurred; a value of the wrong kind for the slot is
     * ignored.
     */
    public void setArg(int index, String value) {
        // An index past the slots, or a slot of another kind, leaves the event unchanged; for
        // example setArg(3, "x") on a two-slot event does nothing.
        if (index < args.length && args[index] instanceof StringArg)
            setStringArg(index, value);
    }

    public void setArg(int index, boolean value) {
        if (index < args.length && args[index] instanceof BoolArg)
            setBooleanArg(index, value);
    }

    public void setArg(int index, int value) {
        if (index < args.length && args[index] instanceof IntArg)
            setIntArg(index, value);
    }

    /**
     * The event's name followed by the texts, choices and checked flags it is set to.
     */
    @Override
    public String describe(Context context) {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder(EventSpecs.getEventName(res, code));
        if (hasName())
            sb.append(" ").append(getName());
        List<String> values = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String value = null;
            if (args[i] instanceof StringArg && getStringArg(i).isSet()) {
                value = getStringArg(i).getValue();
            } else if (args[i] instanceof BoolArg && getBoolArg(i).getValue()) {
                // A checked flag is shown by its label; an unchecked one adds nothing.
                value = getArgLabel(res, i);
            } else if (args[i] instanceof IntArg && getIntArg(i).isSet()) {
                String[] options = EventSpecs.getOptions(res, code, i, this);
                int v = getIntArg(i).getValue();
                // A variable shows its name. Otherwise the value picks an option, so value 1 with
                // options {"Off", "On"} shows "On", while value 2 falls outside them and shows
                // "2".
                value = getIntArg(i).isVariable() ? getIntArg(i).getVariable()
                        : options != null && v >= 0 && v < options.length ? options[v] : String.valueOf(v);
            } else if (args[i] instanceof AppArg && getAppArg(i).isSet()) {
                value = getAppArg(i).getLabel();
            }
            if (value != null)
                values.add(value);
        }
        // Produces, for example, "EventName myname (text, On)", and just the event name when
        // nothing is set.
        if (!values.isEmpty())
            sb.append(" (").append(TextUtils.join(", ", values)).append(")");
        return sb.toString();
    }
}
