package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

/**
 * Picks a contact's phone number (or e-mail address) into a field through the system contact
 * picker.
 */
public final class ContactPicker {
    private static final int REQUEST_PHONE = 70;
    private static final int REQUEST_EMAIL = 71;

    /**
     * What handleResult puts in the field: the contact's name, its number as shown, or its number
     * as digits only.
     */
    public static final int TYPE_NAME = 0;
    public static final int TYPE_NUMBER = 1;
    public static final int TYPE_DIGITS = 2;

    private ContactPicker() {
    }

    /**
     * Starts the picker; false when there is no contacts app. target is the field the result
     * will go to.
     */
    public static boolean pick(Activity activity, EditText target, boolean email) {
        Uri uri = email ? ContactsContract.CommonDataKinds.Email.CONTENT_URI : ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        try {
            target.requestFocus();
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, uri), email ? REQUEST_EMAIL : REQUEST_PHONE);
            return true;
        } catch (ActivityNotFoundException e) {
            Storage.showError(activity, R.string.f_no_contacts_app);
            return false;
        }
    }

    public static boolean isRequest(int requestCode) {
        return requestCode == REQUEST_PHONE || requestCode == REQUEST_EMAIL;
    }

    /**
     * Puts the picked contact into target (after a comma when append and target has text). True
     * when nothing was picked or the value was put in; false when the contact could not be read.
     */
    public static boolean handleResult(int requestCode, int resultCode, Intent data, ContentResolver resolver, EditText target, int type, boolean append) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return true;
        String column = requestCode == REQUEST_EMAIL ? ContactsContract.CommonDataKinds.Email.ADDRESS
                : type == TYPE_NAME ? ContactsContract.Contacts.DISPLAY_NAME : ContactsContract.CommonDataKinds.Phone.NUMBER;
        String value = null;
        try (Cursor c = resolver.query(data.getData(), new String[]{column}, null, null, null)) {
            if (c != null && c.moveToFirst())
                value = c.getString(0);
        } catch (SecurityException e) {
            return false;
        }
        if (value == null)
            return false;
        if (type == TYPE_DIGITS && requestCode == REQUEST_PHONE)
            value = value.replaceAll("[^0-9+]", "");
        String old = target.getText().toString();
        target.setText(append && old.length() > 0 ? old + "," + value : value);
        return true;
    }
}
