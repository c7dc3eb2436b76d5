package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * The text edit element: text (1), hint (2), text size (3), colour (4), input type (5), lines
 * (6), font (7) and maximum length (8; the maximum of the slider means unlimited).
 */
public class SceneTextEdit extends SceneElement {
    private boolean selectAll;

    SceneTextEdit(String name) {
        super(ElementType.TEXTEDIT, name);
    }

    public SceneTextEdit(SceneBundle b) {
        super(b);
        selectAll = b.getBoolean("sela", false);
    }

    @Override
    public SceneBundle pack(int flags) {
        SceneBundle b = super.pack(flags);
        if (selectAll)
            b.putBoolean("sela", true);
        return b;
    }

    static int toAndroidInputType(ActionSpecs.InputType type) {
        switch (type) {
            case CapWords:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            case CapLetters:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            case NumericDecimal:
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
            case NumericInteger:
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
            case Password:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case PhoneNumber:
                return InputType.TYPE_CLASS_PHONE;
            case PassCode:
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    public void setInputType(ActionSpecs.InputType type) {
        setInt(5, type.ordinal());
    }

    public void setText(String text) {
        setString(1, text);
    }

    /**
     * The text is selected when the element is shown, so typing replaces it.
     */
    public void selectAll() {
        selectAll = true;
    }

    @Override
    protected void bindView(Context c, View v, Bundle localVars) {
        super.bindView(c, v, localVars);
        if (selectAll)
            ((EditText) v).selectAll();
    }
}
