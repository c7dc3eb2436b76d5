/*
 * Wraps an Android Bundle that carries a type name and a version under two reserved keys, and
 * turns it into XML and back. Each bundle becomes a "b" element whose children are tagged values,
 * nested bundles, or string and int arrays, and the key of each is kept in a "k" attribute.
 * Parsing walks the same element shapes with a pull parser and rebuilds the Bundle. Lists of items
 * are stored as nested bundles under indexed keys. save and restore keep one bundle in a private
 * app file, while writeFile writes through a temporary file that is then renamed.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The bundle form of a saved item: an android Bundle with a type name and a version, and its XML
 * form for files. Nested items are bundles under their own key; lists use indexed keys
 * (prefix0, prefix1, ...).
 */
public class SceneBundle {

    /**
     * Items passed to putList implement this, and the flags given to putList reach each pack call
     * unchanged.
     */
    public interface Packable {
        SceneBundle pack(int flags);
    }

    /**
     * Thrown by expect; describe builds a localized message from the same four values as the
     * English one.
     */
    public static class BundleTypeException extends RuntimeException {
        private final String wanted;
        private final int maxVersion;
        private final String found;
        private final int foundVersion;

        public BundleTypeException(String wanted, int maxVersion, String found, int foundVersion) {
            super("expected " + wanted + " v" + maxVersion + ", found " + found + " v" + foundVersion);
            this.wanted = wanted;
            this.maxVersion = maxVersion;
            this.found = found;
            this.foundVersion = foundVersion;
        }

        public String describe(Context context) {
            return context.getString(R.string.f_data_object_type, wanted, maxVersion, found, foundVersion);
        }
    }

    public static class BundleFormatException extends RuntimeException {
        public BundleFormatException(String message) {
            super(message);
        }
    }

    /**
     * Bit for serialize, writeXml and writeFile that turns on indented output; save always passes
     * 0.
     */
    public static final int FLAG_INDENT = 1;

    /**
     * These reserved keys live in the same Bundle as the data, so the XML form keeps the type and
     * version as an ordinary string and int entry.
     */
    private static final String TYPE_KEY = "@t";
    private static final String VERSION_KEY = "@v";

    private final Bundle bundle;

    public SceneBundle(Bundle bundle) {
        // A null argument gives an empty bundle; otherwise this object works directly on the given
        // Bundle, not on a copy.
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public SceneBundle(String type, int version) {
        this(new Bundle());
        bundle.putString(TYPE_KEY, type);
        bundle.putInt(VERSION_KEY, version);
    }

    public static String indexedKey(String prefix, int index) {
        // For example, prefix "scene" and index 2 give "scene2".
        return prefix + index;
    }

    public String getType() {
        return bundle.getString(TYPE_KEY, "");
    }

    public int getVersion() {
        return bundle.getInt(VERSION_KEY, 0);
    }

    public void expect(String type, int maxVersion) {
        // Older versions pass and newer ones throw: with maxVersion 3, version 2 is accepted and
        // version 4 is rejected, and so is any other type name.
        if (!type.equals(getType()) || getVersion() > maxVersion)
            throw new BundleTypeException(type, maxVersion, getType(), getVersion());
    }

    public Bundle getBundle() {
        // Both getters hand out the wrapped Bundle itself, so changes made through it show up here
        // too.
        return bundle;
    }

    public Bundle toBundle() {
        return bundle;
    }

    public boolean has(String key) {
        return bundle.containsKey(key);
    }

    public void remove(String key) {
        bundle.remove(key);
    }

    public SceneBundle getBundle(String key) {
        Bundle b = bundle.getBundle(key);
        return b == null ? null : new SceneBundle(b);
    }

    public List<SceneBundle> getBundleList(String prefix) {
        List<SceneBundle> list = new ArrayList<>();
        SceneBundle b;
        // Reads prefix0, prefix1 and so on, and stops at the first index with no bundle. With keys
        // p0, p1 and p3, the list holds two items.
        while ((b = getBundle(indexedKey(prefix, list.size()))) != null)
            list.add(b);
        return list;
    }

    public int getInt(String key, int def) {
        return bundle.getInt(key, def);
    }

    public int getRequiredInt(String key) {
        // Unlike getInt, an absent key is an error, and the message names this bundle's type and
        // the key.
        if (!bundle.containsKey(key))
            throw new BundleFormatException(getType() + ": missing " + key);
        return bundle.getInt(key);
    }

    public long getLong(String key, long def) {
        return bundle.getLong(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return bundle.getBoolean(key, def);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public String getString(String key, String def) {
        return bundle.getString(key, def);
    }

    public String[] getStringArray(String key) {
        return bundle.getStringArray(key);
    }

    public int[] getIntArray(String key) {
        return bundle.getIntArray(key);
    }

    public SceneBundle put(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public SceneBundle put(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public SceneBundle put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public SceneBundle putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public SceneBundle put(String key, String[] value) {
        bundle.putStringArray(key, value);
        return this;
    }

    public SceneBundle put(String key, int[] value) {
        bundle.putIntArray(key, value);
        return this;
    }

    public SceneBundle putBundle(String key, SceneBundle value) {
        bundle.putBundle(key, value.bundle);
        return this;
    }

    public SceneBundle putList(String prefix, List<? extends Packable> items, int flags) {
        // Item i is stored under prefix + i, which is the layout getBundleList reads back.
        for (int i = 0; i < items.size(); i++)
            putBundle(indexedKey(prefix, i), items.get(i).pack(flags));
        return this;
    }

    /**
     * Keeps the bundle in a private file of the app (flags are the file mode), for example to
     * carry a pending item over a restart of the activity.
     */
    public boolean save(Context context, String name, int flags) {
        // The flags are the file mode for openFileOutput, and the text is written without
        // indentation. On an IOException the failure is logged and false is returned.
        try (OutputStream out = context.openFileOutput(name, flags)) {
            out.write(serialize(0).getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Log.warn("SceneBundle", "save " + name + ": " + e);
            return false;
        }
    }

    /**
     * Reads a bundle written by save; null when there is none or it cannot be read.
     */
    public static SceneBundle restore(Context context, String name, boolean delete) {
        // A missing file gives null. With delete set, the file is removed even when readFile could
        // not parse it.
        File file = context.getFileStreamPath(name);
        if (!file.exists())
            return null;
        SceneBundle b = readFile(file);
        if (delete)
            file.delete();
        return b;
    }

    // ---- XML form ----

    public String serialize(int flags) {
        // Writing to a StringWriter is not expected to fail, so any IOException is rethrown
        // unchecked.
        StringWriter w = new StringWriter();
        try {
            writeXml(w, flags);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return w.toString();
    }

    public void writeXml(Writer w, int flags) throws IOException {
        XmlSerializer s = Xml.newSerializer();
        s.setOutput(w);
        // This is the XmlPull feature name for indented output.
        if ((flags & FLAG_INDENT) != 0)
            s.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        s.startDocument("UTF-8", null);
        // The root element gets no key attribute, and parse does not look for one.
        writeBundle(s, null, bundle);
        s.endDocument();
        s.flush();
    }

    public boolean writeFile(File file, int flags) {
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the directory is still missing, opening the
        // stream fails and false is returned.
        if (parent != null)
            parent.mkdirs();
        // The XML goes to a sibling ".tmp" file first. A failed write deletes that file and leaves
        // the target untouched, and otherwise the rename result is returned.
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer w = new java.io.OutputStreamWriter(new FileOutputStream(tmp), "UTF-8")) {
            writeXml(w, flags);
        } catch (IOException e) {
            Log.warn("SceneBundle", "write " + file + ": " + e);
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }

    private static void writeBundle(XmlSerializer s, String key, Bundle b) throws IOException {
        s.startTag(null, "b");
        if (key != null)
            s.attribute(null, "k", key);
        for (String k : b.keySet()) {
            // A null value matches no branch, so keys holding null are left out entirely. The null
            // marker in writeValue therefore only applies to null elements inside a String array.
            Object v = b.get(k);
            // Tags by type: i int, l long, z boolean, f float, d double, s string, b nested
            // bundle, sa and ia arrays. Any other type is logged and dropped.
            if (v instanceof Bundle)
                writeBundle(s, k, (Bundle) v);
            else if (v instanceof Integer)
                writeValue(s, "i", k, v.toString());
            else if (v instanceof Long)
                writeValue(s, "l", k, v.toString());
            else if (v instanceof Boolean)
                writeValue(s, "z", k, v.toString());
            else if (v instanceof Float)
                writeValue(s, "f", k, v.toString());
            else if (v instanceof Double)
                writeValue(s, "d", k, v.toString());
            else if (v instanceof String)
                writeValue(s, "s", k, (String) v);
            else if (v instanceof String[]) {
                // Array elements are written without keys, and readBundle reads them by position
                // inside the sa or ia element.
                s.startTag(null, "sa").attribute(null, "k", k);
                for (String e : (String[]) v)
                    writeValue(s, "s", null, e);
                s.endTag(null, "sa");
            } else if (v instanceof int[]) {
                s.startTag(null, "ia").attribute(null, "k", k);
                for (int e : (int[]) v)
                    writeValue(s, "i", null, String.valueOf(e));
                s.endTag(null, "ia");
            } else if (v != null)
                Log.warn("SceneBundle", "not saved: " + k + ": " + v.getClass().getName());
        }
        s.endTag(null, "b");
    }

    private static void writeValue(XmlSerializer s, String tag, String key, String value) throws IOException {
        s.startTag(null, tag);
        if (key != null)
            s.attribute(null, "k", key);
        if (value == null)
            s.attribute(null, "null", "1");
        else {
            // a raw carriage return would be read back as a line feed
            String[] parts = value.split("\r", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0)
                    s.entityRef("#13");
                s.text(parts[i]);
            }
        }
        s.endTag(null, tag);
    }

    /**
     * Parses the XML form; throws BundleFormatException when the text is not a saved bundle.
     */
    public static SceneBundle fromXml(String xml) {
        // Both parser and I/O errors become BundleFormatException, so callers only need to handle
        // that one exception.
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(xml));
            return parse(p);
        } catch (XmlPullParserException | IOException e) {
            throw new BundleFormatException(e.getMessage());
        }
    }

    public static SceneBundle readStream(InputStream in) {
        try {
            XmlPullParser p = Xml.newPullParser();
            // The stream is always decoded as UTF-8, which matches the encoding writeFile and save
            // use.
            p.setInput(in, "UTF-8");
            return parse(p);
        } catch (XmlPullParserException | IOException e) {
            throw new BundleFormatException(e.getMessage());
        }
    }

    /**
     * Null when the file is missing, unreadable or not a saved bundle.
     */
    public static SceneBundle readFile(File file) {
        // I/O and format errors are logged and turned into null, and the stream is closed either
        // way.
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        } catch (IOException | BundleFormatException e) {
            Log.warn("SceneBundle", "read " + file + ": " + e);
            return null;
        }
    }

    private static SceneBundle parse(XmlPullParser p) throws XmlPullParserException, IOException {
        // The first element must be a "b" bundle; anything else, including an empty document, is
        // rejected.
        int ev = p.nextTag();
        if (ev != XmlPullParser.START_TAG || !"b".equals(p.getName()))
            throw new BundleFormatException("not a data file: " + p.getName());
        return new SceneBundle(readBundle(p));
    }

    private static Bundle readBundle(XmlPullParser p) throws XmlPullParserException, IOException {
        Bundle b = new Bundle();
        // nextTag returns END_TAG at this bundle's closing tag, which ends the loop. A nested "b"
        // is read to its own end tag by the recursive call before the loop goes on.
        while (p.nextTag() == XmlPullParser.START_TAG) {
            String tag = p.getName();
            String k = p.getAttributeValue(null, "k");
            // Only array elements may lack a key, and those are read inside the sa and ia cases,
            // never here.
            if (k == null)
                throw new BundleFormatException("value without key: " + tag);
            switch (tag) {
                case "b":
                    b.putBundle(k, readBundle(p));
                    break;
                case "sa": {
                    List<String> l = new ArrayList<>();
                    // readText leaves the parser on each element's end tag, so the next nextTag
                    // gives either the next element or the array's end tag.
                    while (p.nextTag() == XmlPullParser.START_TAG)
                        l.add(readText(p));
                    b.putStringArray(k, l.toArray(new String[0]));
                    break;
                }
                case "ia": {
                    List<Integer> l = new ArrayList<>();
                    while (p.nextTag() == XmlPullParser.START_TAG)
                        l.add(Integer.parseInt(readText(p)));
                    int[] a = new int[l.size()];
                    for (int i = 0; i < a.length; i++)
                        a[i] = l.get(i);
                    b.putIntArray(k, a);
                    break;
                }
                default: {
                    String text = readText(p);
                    try {
                        putValue(b, tag, k, text);
                    } catch (NumberFormatException e) {
                        throw new BundleFormatException("bad value for " + k + ": " + text);
                    }
                }
            }
        }
        return b;
    }

    private static void putValue(Bundle b, String tag, String k, String text) {
        switch (tag) {
            case "i":
                b.putInt(k, Integer.parseInt(text));
                break;
            case "l":
                b.putLong(k, Long.parseLong(text));
                break;
            case "z":
                // parseBoolean never throws: "true" in any case gives true, and every other text
                // gives false.
                b.putBoolean(k, Boolean.parseBoolean(text));
                break;
            case "f":
                b.putFloat(k, Float.parseFloat(text));
                break;
            case "d":
                b.putDouble(k, Double.parseDouble(text));
                break;
            case "s":
                b.putString(k, text);
                break;
            default:
                // This is also reached for an unknown tag name, because every tag that is not b,
                // sa or ia lands here.
                throw new BundleFormatException("unknown value type " + tag);
        }
    }

    private static String readText(XmlPullParser p) throws XmlPullParserException, IOException {
        // The attribute must be read before nextText, which moves the parser to the end tag.
        boolean isNull = p.getAttributeValue(null, "null") != null;
        String text = p.nextText();
        return isNull ? null : text;
    }
}
