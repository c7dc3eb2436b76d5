package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small popup for entering a name, shown at an anchor view or at a list row. OK confirms the
 * text; Cancel asks for the item being named to be dropped (isDeleteRequested); closing it any
 * other way leaves it cancelled.
 */
public class NameDialog extends PopupWindow {
    public interface DismissListener {
        void onDismiss(NameDialog dialog);
    }

    private final Context context;
    private final String initialText;
    private final TextView titleView;
    private final EditText edit;
    private ListView list;
    private int listPosition = -1;
    private boolean confirmed;
    private boolean deleteRequested;

    public NameDialog(Context context, String initialText) {
        super(context);
        this.context = context;
        this.initialText = initialText == null ? "" : initialText;
        int pad = ThemeSettings.dpToPx(8);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setVisibility(View.GONE);
        content.addView(titleView);
        edit = new EditText(context);
        edit.setSingleLine(true);
        edit.setText(this.initialText);
        content.addView(edit);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(button(R.string.button_label_cancel, false));
        buttons.addView(button(R.string.button_label_ok, true));
        content.addView(buttons);
        setContentView(content);
        setWidth(ThemeSettings.dpToPx(280));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(ThemeSettings.getBackgroundColour(context)));
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private Button button(int labelRes, final boolean ok) {
        Button button = new Button(context);
        button.setText(labelRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed = ok;
                deleteRequested = !ok;
                dismiss();
            }
        });
        return button;
    }

    public NameDialog setOnDismissListener(final DismissListener listener) {
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss(NameDialog.this);
            }
        });
        return this;
    }

    public NameDialog setDismissListener(DismissListener listener) {
        return setOnDismissListener(listener);
    }

    public NameDialog setTitle(int titleRes) {
        titleView.setText(titleRes);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public NameDialog setText(String text) {
        edit.setText(text);
        return this;
    }

    /**
     * The hint shown while the field is empty, e.g. that a name is optional.
     */
    public NameDialog setOptionalRes(int hintRes) {
        if (hintRes != -1)
            edit.setHint(hintRes);
        return this;
    }

    public NameDialog setMaxLength(int length) {
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        return this;
    }

    /**
     * Extra InputType flags for the text field.
     */
    public void setInputFlags(int flags) {
        edit.setInputType(InputType.TYPE_CLASS_TEXT | flags);
    }

    /**
     * Places the dialog at a row of the list instead of at an anchor view.
     */
    public NameDialog attachList(ListView list, int position) {
        this.list = list;
        this.listPosition = position;
        return this;
    }

    public void selectAll() {
        edit.selectAll();
    }

    /**
     * With over, the dialog covers the anchor; otherwise it opens below it.
     */
    public void show(View anchor, boolean over) {
        edit.requestFocus();
        showAsDropDown(anchor, 0, over ? -anchor.getHeight() : 0);
    }

    /**
     * With atAnchor the dialog goes to the anchor (or to fallback when there is none); otherwise
     * to the attached list row, or to fallback while that row is not on screen.
     */
    public void show(View anchor, View fallback, boolean atAnchor) {
        View at = atAnchor ? anchor : null;
        if (!atAnchor && list != null) {
            at = list.getChildAt(listPosition - list.getFirstVisiblePosition());
        }
        show(at != null ? at : fallback, false);
    }

    public String getText() {
        return edit.getText().toString();
    }

    public boolean wasCancelled() {
        return !confirmed;
    }

    public boolean isCancelled() {
        return !confirmed;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean isChanged() {
        return confirmed && !getText().equals(initialText);
    }

    public boolean isDeleteRequested() {
        return deleteRequested;
    }
}
