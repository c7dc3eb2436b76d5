/*
 * Builds a working ListItem2 from the saved state or the "item" extra and shows it in the label
 * field, the icon view and the select checkbox. readViews copies the views back into the item
 * before state is saved and before the item is returned. An icon picked in ImageSelect replaces
 * the item's icon as soon as the result arrives. Back and the home button both check the item and
 * return it packed as a Bundle in the "item" extra with RESULT_OK. The cancel menu entry finishes
 * without setting a result.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Edits one item of a menu or list: its label, its icon (tap to pick, long press to clear) and,
 * when the list can select, whether it is selected. Back saves ("item"), the menu cancels.
 * Extras: "item" (absent for a new item), "showSelect", "imageSelectFlags".
 */
public class ListItemEdit extends MyActivity {
    private static final int REQUEST_ICON = 4;
    private static final int MENU_CANCEL = 6;

    private ListItem2 item;
    private EditText labelEdit;
    private ImageView iconView;
    private CheckBox selectBox;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.list_item_edit);
        ActionBarUtil.setup(this, true);
        setTitle(R.string.at_list_item_edit);

        // Saved state comes first so edits survive a recreation; with neither, a new item starts
        // with an empty label and no icon or action.
        Bundle b = icicle != null ? icicle.getBundle("item") : getIntent().getBundleExtra("item");
        item = b == null ? new ListItem2("", null, null) : new ListItem2(new SceneBundle(b));

        labelEdit = (EditText) findViewById(R.id.label_edittext);
        labelEdit.setText(item.getLabel());
        iconView = (ImageView) findViewById(R.id.icon);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the caller's "imageSelectFlags" on, or 383 when that extra is absent.
                startActivityForResult(ImageSelect.createIntent(ListItemEdit.this,
                        getIntent().getIntExtra("imageSelectFlags", 383)), REQUEST_ICON);
            }
        });
        iconView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // setIcon turns null into an empty icon, so showIcon then clears the image.
                item.setIcon(null);
                showIcon();
                return true;
            }
        });
        selectBox = (CheckBox) findViewById(R.id.checkbox);
        selectBox.setVisibility(getIntent().getBooleanExtra("showSelect", false) ? View.VISIBLE : View.GONE);
        // Set even while hidden; readViews ignores the box when it is not visible.
        selectBox.setChecked(item.isSelected());
        showIcon();
    }

    private void showIcon() {
        // An empty icon clears the image instead of being loaded.
        iconView.setImageDrawable(item.getIcon().isEmpty() ? null : item.getIcon().loadDrawable(this));
    }

    private void readViews() {
        item.setLabel(Storage.getText(labelEdit));
        // When the list cannot select, the item is returned unselected whatever it held before.
        item.setSelected(selectBox.getVisibility() == View.VISIBLE && selectBox.isChecked());
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Reads the views first so the saved bundle holds the current label and checkbox, not the
        // ones loaded at start.
        readViews();
        out.putBundle("item", item.pack(0).toBundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick keeps the current icon.
        if (requestCode == REQUEST_ICON && resultCode == RESULT_OK) {
            item.setIcon(ImageSelect.getResult(data));
            showIcon();
        }
    }

    /**
     * An item needs a label or an icon.
     */
    private void saveAndFinish() {
        readViews();
        // With neither a label nor an icon, an error shows and the screen stays open, so Back does
        // not leave it.
        if (item.getLabel().length() == 0 && item.getIcon().isEmpty()) {
            Storage.showError(this, R.string.f_list_item_empty);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("item", item.pack(0).toBundle()));
        finish();
    }

    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_CANCEL, 0, R.string.button_label_cancel);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home button saves the same way Back does.
        if (menuItem.getItemId() == android.R.id.home) {
            saveAndFinish();
            return true;
        }
        if (menuItem.getItemId() == MENU_CANCEL) {
            // No setResult here, so the caller gets RESULT_CANCELED and no item.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
