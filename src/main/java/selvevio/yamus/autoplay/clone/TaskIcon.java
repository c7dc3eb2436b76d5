package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Set;

/**
 * The icon of a task, project, scene image or image argument: nothing, a drawable of this app
 * or another package (named), the icon of an app, or an image file or URI. It may carry a tint
 * colour.
 */
public class TaskIcon {
    private static final int NONE = 0;
    private static final int RESOURCE = 1;
    private static final int APP = 2;
    private static final int FILE = 3;

    private int kind = NONE;
    private String name;
    private String pkg;
    private int colour;

    public TaskIcon() {
    }

    // A drawable of this app by resource name, or an image path when it holds a '/'.
    public TaskIcon(String name) {
        if (!TextUtils.isEmpty(name)) {
            kind = name.contains("/") ? FILE : RESOURCE;
            this.name = name;
        }
    }

    public TaskIcon(Resources res, int resId) {
        setDefault(res, resId);
    }

    public TaskIcon(SceneBundle b) {
        kind = b.getInt("kind", NONE);
        name = b.getString("nme");
        pkg = b.getString("pkg");
        colour = b.getInt("col", 0);
    }

    public static TaskIcon forApp(String packageName) {
        TaskIcon icon = new TaskIcon();
        icon.kind = APP;
        icon.pkg = packageName;
        return icon;
    }

    public SceneBundle toBundle(int flags) {
        SceneBundle b = new SceneBundle("Img", 1);
        b.put("kind", kind);
        if (name != null)
            b.put("nme", name);
        if (pkg != null)
            b.put("pkg", pkg);
        if (colour != 0)
            b.put("col", colour);
        return b;
    }

    public boolean isEmpty() {
        return kind == NONE;
    }

    // A file icon is only usable while its file is there.
    public boolean isValid() {
        return kind == RESOURCE || kind == APP || (kind == FILE && (name.startsWith("content:") || new File(name).exists()));
    }

    public boolean isDefault() {
        return kind == RESOURCE && pkg == null;
    }

    public boolean isAppIcon() {
        return kind == APP || (kind == RESOURCE && pkg != null);
    }

    // Only images from files can be cropped or otherwise edited.
    public boolean isEditable() {
        return kind == FILE;
    }

    public String getPackage(Context context) {
        return pkg != null ? pkg : context.getPackageName();
    }

    public String getPath() {
        return kind == APP ? pkg : name;
    }

    public void setDefault(Resources res, int resId) {
        kind = RESOURCE;
        name = res.getResourceEntryName(resId);
        pkg = null;
    }

    public void setImagePath(String path) {
        kind = FILE;
        name = path;
        pkg = null;
    }

    public boolean isColored() {
        return colour != 0;
    }

    public int getColorValue() {
        return colour;
    }

    public void setColour(int colour) {
        this.colour = colour;
    }

    // An icon of another app is only shown while that app is installed.
    public void addPermissions(Set<TaskPermission> perms) {
        if (isAppIcon())
            perms.add(TaskPermission.forApp(pkg));
    }

    public Drawable loadDrawable(Context context) {
        Drawable d = null;
        try {
            if (kind == RESOURCE) {
                Resources res = pkg == null ? context.getResources() : context.getPackageManager().getResourcesForApplication(pkg);
                int id = res.getIdentifier(name, "drawable", pkg == null ? context.getPackageName() : pkg);
                if (id != 0)
                    d = res.getDrawable(id, null);
            } else if (kind == APP) {
                d = context.getPackageManager().getApplicationIcon(pkg);
            } else if (kind == FILE) {
                if (name.startsWith("content:") || name.startsWith("file:")) {
                    try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(name))) {
                        d = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
                    }
                } else if (new File(name).exists()) {
                    d = new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(name));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.debug("TaskIcon", "no package for icon: " + pkg);
        } catch (Exception e) {
            Log.debug("TaskIcon", "can't load icon " + name, e);
        }
        if (d != null && colour != 0) {
            d = d.mutate();
            d.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
        }
        return d;
    }

    /**
     * The notification icon setting once held a priority from -2 to 2; it now holds a list
     * position from 0 to 4.
     */
    public static int migrateNotificationValue(int old) {
        return Math.max(0, Math.min(4, old + 2));
    }
}
