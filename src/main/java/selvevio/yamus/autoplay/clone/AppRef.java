/*
 * Stores the app slot of a profile as a list of package names plus an inverted flag. It is read
 * from and written to a SceneBundle of type "App", version 1, on top of the base fields that
 * ProfileContext reads and writes. matches decides whether the context holds for the package in
 * front.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app context of a profile: active while one of its apps is in front (or, inverted, while
 * none of them is).
 */
public class AppRef extends ProfileContext {

    public static final String TYPE_NAME = "App";

    private final List<String> packages = new ArrayList<>();
    private boolean inverted;

    public AppRef() {
        super(APP);
    }

    public AppRef(SceneBundle b) {
        super(APP, b);
        b.expect(TYPE_NAME, 1);
        // With no "pkgs" array, the list stays empty.
        String[] pkgs = b.getStringArray("pkgs");
        if (pkgs != null)
            packages.addAll(Arrays.asList(pkgs));
        // "inv" is written only when true, so a missing key means not inverted.
        inverted = b.getBoolean("inv", false);
    }

    @Override
    public SceneBundle toSceneBundle(int flags) {
        SceneBundle b = writeBase(new SceneBundle(TYPE_NAME, 1));
        b.put("pkgs", packages.toArray(new String[0]));
        if (inverted)
            b.putBoolean("inv", true);
        return b;
    }

    public List<String> getPackages() {
        // This is the live list, not a copy, so any change to it changes this context.
        return packages;
    }

    public void setPackages(List<String> pkgs) {
        packages.clear();
        packages.addAll(pkgs);
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public boolean matches(String foregroundPackage) {
        // Example with packages [a]: foreground a gives true, or false when inverted; foreground b
        // gives false, or true when inverted.
        return packages.contains(foregroundPackage) != inverted;
    }

    @Override
    public String describe(Context context) {
        PackageManager pm = context.getPackageManager();
        StringBuilder sb = new StringBuilder(super.describe(context));
        if (inverted)
            sb.append(" ").append(context.getString(R.string.word_not));
        for (String pkg : packages) {
            CharSequence label = pkg;
            try {
                // An app that is not installed is shown by its package name.
                label = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0));
            } catch (PackageManager.NameNotFoundException e) {
            }
            sb.append(" ").append(label);
        }
        return sb.toString();
    }
}
