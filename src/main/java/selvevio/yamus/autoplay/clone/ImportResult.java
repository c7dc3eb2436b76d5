/*
 * The outcome of an import: either OK with the imported object, or an error code with an optional
 * detail text. getMessage turns either case into text for the user.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;

/**
 * The outcome of importing a file or shared data: the imported item, or why it failed.
 */
public class ImportResult {

    /**
     * OK is -1 so that the error codes 0..3 can index messageIds directly.
     */
    public static final int OK = -1;
    public static final int BAD_DATA = 0;
    public static final int NAME_TAKEN = 1;
    public static final int NOTHING_TO_IMPORT = 2;
    public static final int NEWER_VERSION = 3;

    /**
     * The order must follow the error constants: index 0 is BAD_DATA and index 3 is NEWER_VERSION.
     */
    private static final int[] messageIds = {
            R.string.f_import_bad_data, R.string.f_import_name_taken,
            R.string.f_import_nothing, R.string.f_import_newer_version
    };

    public final int code;
    public final Object value;
    private final String detail;

    private ImportResult(int code, Object value, String detail) {
        this.code = code;
        this.value = value;
        this.detail = detail;
    }

    public static ImportResult ok(Object item) {
        return new ImportResult(OK, item, null);
    }

    public static ImportResult error(int code, String detail) {
        return new ImportResult(code, null, detail);
    }

    public boolean isError() {
        return code != OK;
    }

    public Importable getImportable() {
        // Gives null both for an error and for a value that is not Importable.
        return value instanceof Importable ? (Importable) value : null;
    }

    public String getMessage(Context context) {
        if (!isError())
            return context.getString(R.string.button_label_done);
        // detail fills the message's format argument, with null replaced by an empty string. Error
        // codes are expected in 0..3, the range that messageIds covers.
        return context.getString(messageIds[code], detail == null ? "" : detail);
    }
}
