package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java classes and named Java objects for the Java Function and Java Object actions: finding a
 * class by its (short) name, listing its functions and fields, and the text form of a chosen
 * function ("name" + newline + "RETURN (ARG, ARG)").
 */
public final class ObjectRefs {
    public enum RefKind {Both, Obj}

    /**
     * What a name refers to: a named object or a class. error when it refers to nothing,
     * incomplete when it ends before a member name.
     */
    public static class RefResult {
        public String name;
        public String className;
        public String typeName;
        public boolean error;
        public boolean incomplete;
        public boolean resolved;
    }

    private static final String CONTEXT = "CONTEXT";

    private static final String[] PACKAGES = {"java.lang.", "java.util.", "java.io.", "java.net.", "android.content.",
            "android.app.", "android.os.", "android.net.", "android.widget.", "android.view.", "android.graphics.",
            "android.media.", "android.provider.", "android.telephony.", "android.bluetooth.", "android.location."};

    private static final String[] CLASSES = {"java.lang.String", "java.lang.Integer", "java.lang.Long", "java.lang.Double",
            "java.lang.Boolean", "java.lang.Math", "java.lang.System", "java.lang.Thread", "java.util.ArrayList",
            "java.util.HashMap", "java.util.Date", "java.io.File", "android.content.Context", "android.content.Intent",
            "android.content.ComponentName", "android.net.Uri", "android.os.Bundle", "android.os.Build",
            "android.os.SystemClock", "android.widget.Toast", "android.media.AudioManager", "android.app.NotificationManager",
            "android.provider.Settings", "android.telephony.TelephonyManager", "android.bluetooth.BluetoothAdapter",
            "android.location.LocationManager", "android.graphics.Color"};

    /**
     * The named objects that Java Function actions keep.
     */
    public static final TaskSettings registry = new TaskSettings();

    private ObjectRefs() {
    }

    public static void init(Context context) {
        if (registry.get(CONTEXT) == null)
            registry.put(CONTEXT, context.getApplicationContext());
    }

    /**
     * The names of the objects always present (the app context).
     */
    public static boolean isReserved(String name) {
        return CONTEXT.equals(name);
    }

    public static Object lookup(String name) {
        return registry.get(name);
    }

    public static Class<?> classForName(String name) {
        if (name == null || name.length() == 0)
            return null;
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            for (String pkg : PACKAGES) {
                try {
                    return Class.forName(pkg + name);
                } catch (ClassNotFoundException ignored) {
                }
            }
        }
        return null;
    }

    public static boolean isKnownClass(String name) {
        return classForName(name) != null;
    }

    /**
     * What ref names: an object of the registry, one of hints (name to class), or, for Both,
     * a class.
     */
    public static RefResult resolve(Context context, String ref, RefKind kind, Object unused1, Object unused2, Object unused3,
                                    Map<String, String> hints, String caller) {
        RefResult result = new RefResult();
        result.name = ref;
        if (ref == null || ref.length() == 0 || ref.endsWith(".")) {
            result.incomplete = true;
            return result;
        }
        if (context != null)
            init(context);
        Object object = registry.get(ref);
        if (object != null) {
            result.className = object.getClass().getName();
            result.resolved = true;
        } else if (hints != null && hints.containsKey(ref)) {
            result.className = hints.get(ref);
            result.resolved = true;
        } else if (kind == RefKind.Both) {
            Class<?> c = classForName(ref);
            if (c != null) {
                result.className = c.getName();
                result.typeName = c.getSimpleName();
            }
        }
        result.error = result.className == null;
        return result;
    }

    public static String abbreviateClassName(String name) {
        if (name == null)
            return null;
        for (String pkg : PACKAGES)
            if (name.startsWith(pkg) && name.indexOf('.', pkg.length()) == -1)
                return name.substring(pkg.length());
        return name;
    }

    public static String[] getClassNames(Context context) {
        List<String> names = new ArrayList<>(Arrays.asList(CLASSES));
        for (String name : registry.getNames()) {
            Class<?> c = registry.classFor(name);
            if (c != null && !names.contains(c.getName()) && c.getName().contains("."))
                names.add(c.getName());
        }
        return names.toArray(new String[0]);
    }

    /**
     * {simple name, package} of a full class name.
     */
    public static String[] splitClassKey(String className) {
        int dot = className.lastIndexOf('.');
        return new String[]{className.substring(dot + 1), dot == -1 ? "" : className.substring(0, dot)};
    }

    /**
     * "(TYPE) name" as {TYPE, name}; a text without a cast is {"", text}.
     */
    public static String[] splitDeclaration(String text) {
        if (text.startsWith("(") && text.indexOf(')') > 0) {
            int close = text.indexOf(')');
            return new String[]{text.substring(1, close), text.substring(close + 1).trim()};
        }
        return new String[]{"", text};
    }

    public static String toDeclarationPrefix(String type) {
        return "(" + type + ")";
    }

    private static String typeName(Class<?> c) {
        return c.isArray() ? typeName(c.getComponentType()) + "[]" : abbreviateClassName(c.getName());
    }

    /**
     * "RETURN (ARG, ARG)"; a constructor shows newToken as its return.
     */
    public static String formatSignature(Class<?> returnClass, List<?> argTypes, String newToken) {
        StringBuilder s = new StringBuilder(newToken != null ? newToken : typeName(returnClass)).append(" (");
        for (int i = 0; i < argTypes.size(); i++) {
            if (i > 0)
                s.append(", ");
            s.append(typeName((Class<?>) argTypes.get(i)));
        }
        return s.append(')').toString();
    }

    /**
     * The functions of ref's class: its constructors (named ref.name) and methods. mods gets 1 for
     * a function that can be called through ref (any on an object, static ones on a class).
     */
    public static void listFunctions(Context context, RefResult ref, List<String> names, List<Object> returnClasses,
                                     List<Object> argTypes, List<Integer> mods, Map<String, String> hints) {
        Class<?> c = ref.className == null ? null : classForName(ref.className);
        if (c == null)
            return;
        boolean isObject = ref.resolved;
        if (!isObject) {
            for (Constructor<?> constructor : c.getConstructors()) {
                names.add(ref.name);
                returnClasses.add(c);
                argTypes.add(Arrays.asList(constructor.getParameterTypes()));
                mods.add(1);
            }
        }
        for (Method method : c.getMethods()) {
            names.add(method.getName());
            returnClasses.add(method.getReturnType());
            argTypes.add(Arrays.asList(method.getParameterTypes()));
            mods.add(isObject || Modifier.isStatic(method.getModifiers()) ? 1 : 0);
        }
    }

    public static void listFields(Context context, RefResult ref, List<String> fields, List<Object> classes) {
        Class<?> c = ref.className == null ? null : classForName(ref.className);
        if (c == null)
            return;
        for (Field field : c.getFields()) {
            fields.add(field.getName());
            classes.add(field.getType());
        }
    }

    /**
     * {name, signature} of a chosen function's text, null when it is not one.
     */
    public static String[] parseMapping(String text) {
        if (text == null)
            return null;
        String[] parts = text.split("\n");
        return parts.length == 2 && parts[1].contains("(") && parts[1].endsWith(")") ? parts : null;
    }

    public static boolean isValidFunction(String text) {
        return parseMapping(text) != null;
    }

    /**
     * The return type of a signature; full names when full, else as shown.
     */
    public static String getFunctionName(String signature, boolean full) {
        String type = signature.substring(0, signature.indexOf(" (")).trim();
        return full ? fullName(type) : type;
    }

    public static String[] getFunctionArgs(String signature, boolean full) {
        String inner = signature.substring(signature.indexOf('(') + 1, signature.lastIndexOf(')')).trim();
        if (inner.length() == 0)
            return new String[0];
        String[] args = inner.split(",\\s*");
        if (full)
            for (int i = 0; i < args.length; i++)
                args[i] = fullName(args[i]);
        return args;
    }

    private static String fullName(String type) {
        Class<?> c = classForName(type);
        return c == null ? type : c.getName();
    }

    public static String[] getExtraNames() {
        return new String[]{CONTEXT};
    }

    public static Class<?>[] getExtraClasses() {
        return new Class<?>[]{Context.class};
    }

    /**
     * A Java Object action's modes (R.array.java_object_modes).
     */
    public static String[] getLabels(Resources res) {
        return res.getStringArray(R.array.java_object_modes);
    }

    /**
     * "name=class" pairs, alternating, as a map.
     */
    public static HashMap<String, String> toMap(String[] pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2)
            map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /**
     * The reference documentation page of a class (the reference index for null).
     */
    public static String helpRefForClass(String className) {
        return className == null ? "index" : className.replace('.', '/').replace('$', '.');
    }

    public static String helpRefForMethod(String className, String method) {
        return helpRefForClass(className) + "#" + method;
    }

    public static Uri getDocumentationUri(String className) {
        return Uri.parse("https://developer.android.com/reference/" + helpRefForClass(className));
    }

    public static Intent makeViewIntent(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static Intent helpIntent(String ref) {
        return makeViewIntent(Uri.parse("https://developer.android.com/reference/" + ref));
    }
}
