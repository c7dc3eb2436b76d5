/*
 * Builds and shows a one-choice list dialog. The static create and the chainable setters collect
 * the items, optional descriptions, colours, a hint and a search switch, and show builds the views
 * from them. Rows go through a list of original indexes, so filtering never changes the index
 * sent: the list view's item id is that index, and send looks up the text by it. hint and
 * quickSearch are read once, while show builds the dialog, so they must be set before it.
 */
package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * A list to pick one item from. A tap sends message 1 and a long press message 2 to the handler,
 * both with the item's "text" and its "index" in the list as given; the dialog then closes.
 */
public class TemplateDialog {
    private final Context context;
    private final Handler handler;
    private final int title;
    /**
     * Final and refilled in place by each setItems, so the last call wins.
     */
    private final List<String> items = new ArrayList<>();
    private List<String> descriptions;
    private int[] colours;
    /**
     * -1 means no hint view is added above the list.
     */
    private int hint = -1;
    private boolean quickSearch;

    private TemplateDialog(Context context, Handler handler, int title) {
        this.context = context;
        this.handler = handler;
        this.title = title;
    }

    public static TemplateDialog create(Context context, Handler handler, int title) {
        return new TemplateDialog(context, handler, title);
    }

    public TemplateDialog setItems(String[] names) {
        items.clear();
        // Copies the names, so a later change to the array does not reach the dialog.
        for (String name : names)
            items.add(name);
        return this;
    }

    public TemplateDialog setItems(Collection<String> names) {
        items.clear();
        items.addAll(names);
        return this;
    }

    /**
     * Same as setItems(Collection).
     */
    public TemplateDialog setItemList(List<String> names) {
        return setItems(names);
    }

    public TemplateDialog setDescriptions(String[] texts) {
        descriptions = new ArrayList<>();
        for (String text : texts)
            descriptions.add(text);
        return this;
    }

    public TemplateDialog setDescriptionList(List<String> texts) {
        descriptions = new ArrayList<>(texts);
        return this;
    }

    /**
     * Text colours, one per item.
     */
    public TemplateDialog setColours(int[] itemColours) {
        // The array itself is kept, so changes made to it later show in rows drawn afterwards.
        colours = itemColours;
        return this;
    }

    public TemplateDialog setHint(int textRes) {
        hint = textRes;
        return this;
    }

    /**
     * Adds a field above the list that keeps only the items containing its text.
     */
    public TemplateDialog enableQuickSearch() {
        quickSearch = true;
        return this;
    }

    public void show(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(title);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (hint != -1) {
            TextView hintView = new TextView(activity);
            hintView.setText(hint);
            layout.addView(hintView);
        }
        // Indexes into items of the rows now visible, at first all of them in order.
        final List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < items.size(); i++)
            shown.add(i);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return shown.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(shown.get(position));
            }

            @Override
            public long getItemId(int position) {
                // The id is the original index, which the click listeners pass to send.
                return shown.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : View.inflate(context, android.R.layout.simple_list_item_2, null);
                int index = shown.get(position);
                TextView text = (TextView) row.findViewById(android.R.id.text1);
                TextView description = (TextView) row.findViewById(android.R.id.text2);
                text.setText(items.get(index));
                if (colours != null && index < colours.length)
                    text.setTextColor(colours[index]);
                // Items without a description hide the second line instead of leaving it blank.
                boolean hasDescription = descriptions != null && index < descriptions.size();
                description.setText(hasDescription ? descriptions.get(index) : "");
                description.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
                return row;
            }
        };
        if (quickSearch) {
            EditText search = new EditText(activity);
            search.setSingleLine(true);
            search.setHint(R.string.word_search);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Case-insensitive in the default locale; an empty field matches every item,
                    // because every string contains "".
                    String filter = s.toString().toLowerCase(Locale.getDefault());
                    shown.clear();
                    for (int i = 0; i < items.size(); i++)
                        if (items.get(i).toLowerCase(Locale.getDefault()).contains(filter))
                            shown.add(i);
                    // Needed because shown was changed in place, under the adapter.
                    adapter.notifyDataSetChanged();
                }
            });
            layout.addView(search);
        }
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Uses the id, not the position: with items {"Alpha", "Beta"} filtered by "be",
            // tapping the only row sends index 1 and "Beta".
            send(1, (int) id);
            dialog.dismiss();
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            send(2, (int) id);
            dialog.dismiss();
            // Returning true consumes the long press, so no tap message follows it.
            return true;
        });
        layout.addView(list);
        dialog.setContentView(layout);
        dialog.show();
    }

    private void send(int what, int index) {
        Message msg = handler.obtainMessage(what);
        Bundle data = new Bundle();
        // items is looked up by the original index, so the text matches the row even after
        // filtering.
        data.putString("text", items.get(index));
        data.putInt("index", index);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
