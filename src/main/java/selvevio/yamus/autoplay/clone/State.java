/*
 * Models one state condition of a profile as a state code, an inverted flag and a StateData
 * holding that code's typed arguments. It is built either fresh from a code, with every argument
 * at its default, or from a SceneBundle written by toSceneBundle, which uses the same "code",
 * "inv" and indexed arg keys. Argument queries are passed on to the StateData, which must stay
 * fitted to the current code.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A state context of a profile (slots 4 to 6): active while the state it names holds, or while
 * it does not when inverted.
 */
public class State extends ProfileContext implements HasArgs {
    public static final String TYPE_NAME = "State";

    private int code;
    private boolean inverted;
    private StateData data;

    public State(int code) {
        super(STATE_FIRST);
        this.code = code;
        data = new StateData(code);
    }

    public State(SceneBundle b) {
        super(STATE_FIRST, b);
        // Checks the bundle against this type name and version 1 before any field is read.
        b.expect(TYPE_NAME, 1);
        code = b.getRequiredInt("code");
        inverted = b.getBoolean("inv", false);
        data = new StateData(code, b);
    }

    @Override
    public SceneBundle toSceneBundle(int flags) {
        SceneBundle b = writeBase(new SceneBundle(TYPE_NAME, 1));
        b.put("code", code);
        // "inv" is written only when true, and reading falls back to false, so both forms load the
        // same.
        if (inverted)
            b.putBoolean("inv", true);
        data.pack(b, flags);
        return b;
    }

    @Override
    public int getCode() {
        return code;
    }

    /**
     * Changing the state starts its arguments afresh.
     */
    public void setCode(int code) {
        this.code = code;
        data.fit(code);
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setData(StateDataHolder holder) {
        data = holder.getData();
        // Data built for another code is replaced with this code's defaults; data already fitted
        // to this code is kept as is.
        data.fit(code);
    }

    @Override
    public int getArgCount() {
        return data.getArgCount();
    }

    @Override
    public int getArgType(int index) {
        return data.getArgType(index);
    }

    public String getArgLabel(Resources res, int index) {
        return res.getString(StateSpecs.getSpec(code).getArgLabelResId(index));
    }

    @Override
    public Object getArg(int index) {
        return data.getArg(index);
    }

    /**
     * "Not" when inverted, the state's name and the texts it is set to.
     */
    @Override
    public String describe(Context context) {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        if (inverted)
            sb.append(res.getString(R.string.word_not)).append(" ");
        sb.append(StateSpecs.getStateName(res, code));
        if (hasName())
            sb.append(" ").append(getName());
        List<String> values = new ArrayList<>();
        for (int i = 0; i < getArgCount(); i++) {
            // Type 1 arguments add their text only when set, and type 3 ones add their label only
            // when true, so two set texts "a" and "b" end the line with " (a, b)".
            if (getArgType(i) == 1 && getStringArg(i).isSet())
                values.add(getStringArg(i).getValue());
            else if (getArgType(i) == 3 && getBoolArg(i).getValue())
                values.add(getArgLabel(res, i));
        }
        if (!values.isEmpty())
            sb.append(" (").append(TextUtils.join(", ", values)).append(")");
        return sb.toString();
    }
}
