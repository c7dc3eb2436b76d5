package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A scene: a named layout of elements with a size for each orientation, its properties (a
 * pseudo-element) and an editing grid. Tasks linked to its elements' events belong to it.
 * While it is shown it has a container for the element views and a display scale (the editor's
 * zoom); the no-argument sizes work in that scale, the stored sizes are unscaled.
 */
public class Scene extends ListItem implements Taskable {

    public enum SortOrder {
        AgeNewestFirst,
        AgeOldestFirst,
        Alpha,
        User
    }

    public enum Orientation {
        Port,
        Land
    }

    /**
     * How Show Scene shows a scene (the order of its Display As spinner).
     */
    public enum DisplayType {
        Overlay,
        OverlayBlocking,
        OverlayBlockingFullDisplay,
        Dialog,
        DialogDimBehind,
        Activity,
        ActivityFullWindow,
        ActivityFullDisplay
    }

    private static final int DEFAULT_GRID_SIZE = 20;

    // the tag of the view of the background picture among the element views
    static final String BACKGROUND_TAG = "sceneBackground";

    public static final String TYPE_NAME = "Scene";

    private static final int[] sortLabelIds = {
            R.string.ml_sort_age_newest_first, R.string.ml_sort_age_oldest_first,
            R.string.ml_alpha_sort, R.string.ml_user_sort
    };

    private final int[] widths = new int[Orientation.values().length];
    private final int[] heights = new int[Orientation.values().length];
    private int orientation;
    private final List<SceneElement> elements = new ArrayList<>();
    private int gridSize = DEFAULT_GRID_SIZE;
    private SceneJson properties;
    private final Bundle localVars = new Bundle();

    private double scale = 1.0;
    private int maxWidth;
    private int maxHeight;
    private ViewGroup container;
    private ImageView backgroundView;

    public Scene() {
    }

    public Scene(SceneBundle b) {
        b.expect(TYPE_NAME, 1);
        readBase(b);
        widths[0] = b.getInt("w", 0);
        heights[0] = b.getInt("h", 0);
        widths[1] = b.getInt("lw", 0);
        heights[1] = b.getInt("lh", 0);
        gridSize = b.getInt("grid", DEFAULT_GRID_SIZE);
        if (b.has("props"))
            properties = (SceneJson) SceneElement.fromBundle(b.getBundle("props"));
        String[] names = b.getStringArray("vn");
        String[] values = b.getStringArray("vv");
        if (names != null && values != null)
            for (int i = 0; i < names.length; i++)
                localVars.putString(names[i], values[i]);
        for (SceneBundle eb : b.getBundleList("el"))
            addElement(SceneElement.fromBundle(eb));
    }

    @Override
    public SceneBundle pack(int flags) {
        SceneBundle b = new SceneBundle(TYPE_NAME, 1);
        writeBase(b, flags);
        b.put("w", widths[0]);
        b.put("h", heights[0]);
        b.put("lw", widths[1]);
        b.put("lh", heights[1]);
        b.put("grid", gridSize);
        if (properties != null)
            b.putBundle("props", properties.pack(flags));
        if (!localVars.isEmpty()) {
            String[] names = localVars.keySet().toArray(new String[0]);
            String[] values = new String[names.length];
            for (int i = 0; i < names.length; i++)
                values[i] = localVars.getString(names[i]);
            b.put("vn", names);
            b.put("vv", values);
        }
        b.putList("el", elements, flags);
        return b;
    }

    /**
     * A copy with the same orientation and display scale (but no views).
     */
    public Scene copy() {
        Scene s = new Scene(pack(0));
        s.setOrientationIndex(orientation);
        s.setZoom(scale);
        s.maxWidth = maxWidth;
        s.maxHeight = maxHeight;
        return s;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.Scene;
    }

    public static String typeName() {
        return TYPE_NAME;
    }

    public static File getExportDir() {
        return BackupFileStore.getUserDir("scenes");
    }

    /**
     * Same order as the SortOrder constants.
     */
    public static String[] getSortLabels(Resources r) {
        return ResourceUtils.getStrings(r, sortLabelIds);
    }

    private int scaled(int value) {
        return (int) Math.round(value * scale);
    }

    public int getWidth(Orientation o) {
        return widths[o.ordinal()];
    }

    public int getHeight(Orientation o) {
        return heights[o.ordinal()];
    }

    public void setWidth(Orientation o, int width) {
        widths[o.ordinal()] = width;
    }

    public void setHeight(Orientation o, int height) {
        heights[o.ordinal()] = height;
    }

    public int getWidth() {
        return scaled(widths[orientation]);
    }

    public int getHeight() {
        return scaled(heights[orientation]);
    }

    public int getUnscaledWidth() {
        return widths[orientation];
    }

    public int getUnscaledHeight() {
        return heights[orientation];
    }

    /**
     * Sets the width in the display scale; it is kept within the largest size (setMaxSize).
     */
    public void setWidth(int width) {
        if (maxWidth > 0)
            width = Math.min(width, maxWidth);
        widths[orientation] = (int) Math.round(width / scale);
    }

    public void setHeight(int height) {
        if (maxHeight > 0)
            height = Math.min(height, maxHeight);
        heights[orientation] = (int) Math.round(height / scale);
    }

    /**
     * The current orientation, as a Scene.Orientation ordinal.
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Takes the device orientation (Configuration.ORIENTATION_*). The elements follow, so their
     * geometry is that of the orientation.
     */
    public void setOrientation(int configOrientation) {
        setOrientationIndex(configOrientation == Configuration.ORIENTATION_LANDSCAPE ? Orientation.Land.ordinal() : Orientation.Port.ordinal());
    }

    private void setOrientationIndex(int index) {
        orientation = index;
        for (SceneElement e : elements)
            e.setOrientation(orientation);
    }

    /**
     * The requested screen orientation (the properties' spinner: system, portrait, landscape).
     */
    public int getOrientationMode() {
        return properties == null ? 0 : properties.getOrientationMode();
    }

    // ---- display scale and size ----

    public double getScale() {
        return scale;
    }

    /**
     * Sets the display scale of the scene and its elements.
     */
    public void setZoom(double zoom) {
        scale = zoom;
        for (SceneElement e : elements)
            e.setScale(zoom);
    }

    /**
     * Sets the display scale and answers the previous one; refresh also lays the views out again.
     */
    public double setScale(double newScale, boolean refresh) {
        double old = scale;
        setZoom(newScale);
        if (refresh)
            for (SceneElement e : elements)
                e.setRedraw(true);
        return old;
    }

    /**
     * The largest size the scene may take, in the display scale.
     */
    public void setMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    /**
     * Fits the scene in width x height: a scene without a size takes it all (and the other
     * orientation the same turned round), a larger one shrinks, keeping its shape if asked.
     */
    public void fitTo(int width, int height, boolean keepAspect, String where) {
        if (width <= 0 || height <= 0) {
            Log.warn("Scene", where + ": fit to no size");
            return;
        }
        int other = 1 - orientation;
        if (widths[orientation] == 0 || heights[orientation] == 0) {
            setWidth(width);
            setHeight(height);
            if (widths[other] == 0 || heights[other] == 0) {
                widths[other] = heights[orientation];
                heights[other] = widths[orientation];
            }
        } else if (getWidth() > width || getHeight() > height) {
            if (keepAspect) {
                double f = Math.min((double) width / getWidth(), (double) height / getHeight());
                setWidth((int) (getWidth() * f));
                setHeight((int) (getHeight() * f));
            } else {
                setWidth(Math.min(width, getWidth()));
                setHeight(Math.min(height, getHeight()));
            }
        }
        commitSize();
    }

    /**
     * Tells the elements the scene's size after it changed.
     */
    public void commitSize() {
        for (SceneElement e : elements)
            e.setSceneSize(getWidth(), getHeight());
    }

    /**
     * The scene size of a properties edit: "portrait width,height,landscape width,height".
     */
    public static String packGeometry(int portWidth, int portHeight, int landWidth, int landHeight) {
        return portWidth + "," + portHeight + "," + landWidth + "," + landHeight;
    }

    /**
     * Takes a packed geometry (packGeometry); false, and no change, when it is not one.
     */
    public boolean setGeometry(String packed) {
        String[] parts = packed == null ? new String[0] : packed.split(",");
        if (parts.length != 4)
            return false;
        int[] values = new int[4];
        for (int i = 0; i < 4; i++) {
            Integer v = Storage.parseInteger(parts[i]);
            if (v == null || v <= 0)
                return false;
            values[i] = v;
        }
        widths[0] = values[0];
        heights[0] = values[1];
        widths[1] = values[2];
        heights[1] = values[3];
        commitSize();
        return true;
    }

    public int getGridSize() {
        return gridSize;
    }

    public void setGridSize(int size) {
        gridSize = size;
    }

    public int getScaledGridSize() {
        return Math.max(1, scaled(gridSize));
    }

    // ---- properties ----

    /**
     * The properties pseudo-element; made (with default values) when create and there is none.
     */
    public SceneJson getPropertiesElement(boolean create) {
        if (properties == null && create)
            properties = (SceneJson) SceneElement.create(null, SceneElement.ElementType.PROPERTIES);
        return properties;
    }

    public void setProperties(SceneJson properties) {
        this.properties = properties;
    }

    public int getBackgroundColour(Context context) {
        return getPropertiesElement(true).getBackgroundColour(context);
    }

    public void setBackgroundImage(String path) {
        getPropertiesElement(true).setImage(4, new TaskIcon(path));
    }

    /**
     * A variable the scene's tasks get, such as the answer an action screen was shown with.
     */
    public void setLocalVariable(String name, String value) {
        localVars.putString(name, value);
    }

    /**
     * How Show Scene shows this scene when the action does not say: in a window with a title when
     * it has a title bar, as a dialog when it has an element an overlay cannot take, else as an
     * overlay.
     */
    public DisplayType getDisplayType() {
        if (properties != null && properties.hasTitleBar())
            return DisplayType.Activity;
        return isOverlayAllowed() ? DisplayType.Overlay : DisplayType.Dialog;
    }

    public static boolean isOverlayType(DisplayType type) {
        return type == DisplayType.Overlay || type == DisplayType.OverlayBlocking || type == DisplayType.OverlayBlockingFullDisplay;
    }

    public static boolean isActivity(DisplayType type) {
        return type == DisplayType.Activity || type == DisplayType.ActivityFullWindow || type == DisplayType.ActivityFullDisplay;
    }

    public static boolean isFullScreen(DisplayType type) {
        return type == DisplayType.OverlayBlockingFullDisplay || type == DisplayType.ActivityFullWindow || type == DisplayType.ActivityFullDisplay;
    }

    /**
     * An overlay takes no keyboard input and cannot hold a web page, video or map.
     */
    public boolean isOverlayAllowed() {
        for (SceneElement e : elements)
            if (e.isType(SceneElement.ElementType.TEXTEDIT) || e.isType(SceneElement.ElementType.WEB)
                    || e.isType(SceneElement.ElementType.VIDEO) || e.isType(SceneElement.ElementType.MAP))
                return false;
        return true;
    }

    /**
     * A scene the user interacts with: one with tasks on its elements' events.
     */
    public boolean isOverlayScene() {
        return getTaskCount() > 0;
    }

    public static String[] getAction47Labels(Resources res) {
        return res.getStringArray(R.array.scene_display_types);
    }

    /**
     * The animations of Show and Hide Scene.
     */
    public static String[] getAction48Labels(Resources res) {
        return res.getStringArray(R.array.scene_animations);
    }

    /**
     * What Test Scene can test.
     */
    public static String[] getAction194Labels(Resources res) {
        return res.getStringArray(R.array.scene_tests);
    }

    /**
     * Ids below -1 stand for a scene's own built-in tasks (such as an action screen's cancel),
     * which are not the user's.
     */
    public static boolean isSceneTaskId(int id) {
        return id < -1;
    }

    // ---- elements ----

    public int getElementCount() {
        return elements.size();
    }

    public SceneElement getElement(int index) {
        return elements.get(index);
    }

    public SceneElement getElement(String name) {
        for (SceneElement e : elements)
            if (name.equals(e.getName()))
                return e;
        return null;
    }

    public boolean hasElement(String name) {
        return getElement(name) != null;
    }

    /**
     * -1 when there is no element of that name.
     */
    public int getElementIndex(String name) {
        for (int i = 0; i < elements.size(); i++)
            if (name.equals(elements.get(i).getName()))
                return i;
        return -1;
    }

    /**
     * "name::dvd::TYPE" for each element.
     */
    public List<String> getElementDescriptions() {
        List<String> list = new ArrayList<>();
        for (SceneElement e : elements)
            list.add(e.getName() + "::dvd::" + e.getType().name());
        return list;
    }

    /**
     * The elements an action can work on (all for -1 and 143, Element Test's general form).
     */
    public List<String> getElementNames(int actionCode) {
        List<String> names = new ArrayList<>();
        for (SceneElement e : elements)
            if (actionCode == -1 || actionCode == 143 || Storage.indexOf(actionCode, SceneElement.codesFor(e.getType())) != -1)
                names.add(e.getName());
        return names;
    }

    public int countElements(SceneElement.ElementType type) {
        int count = 0;
        for (SceneElement e : elements)
            if (e.isType(type))
                count++;
        return count;
    }

    public boolean hasElementOfType(SceneElement.ElementType type) {
        return countElements(type) > 0;
    }

    /**
     * The name, or the name with the lowest number after it that no element has.
     */
    public String makeUniqueName(String name) {
        if (!hasElement(name))
            return name;
        String base = name.replaceAll("\\d+$", "");
        int n = 1;
        while (hasElement(base + n))
            n++;
        return base + n;
    }

    /**
     * A name for a new element of the type: the type's name with a number.
     */
    public String newElementName(Resources res, SceneElement.ElementType type) {
        String base = SceneElement.getTypeName(res, type).replace(" ", "");
        int n = 1;
        while (hasElement(base + n))
            n++;
        return base + n;
    }

    public void setElementText(String name, String text) {
        SceneElement e = getElement(name);
        if (e instanceof TextElement)
            ((TextElement) e).setText(text);
        else if (e instanceof SceneButton)
            ((SceneButton) e).setText(text);
        else if (e instanceof SceneTextEdit)
            ((SceneTextEdit) e).setText(text);
    }

    public void setElement(int index, SceneElement e) {
        e.setOrientation(orientation);
        e.setScale(scale);
        elements.set(index, e);
    }

    public void moveElement(int from, int to) {
        elements.add(to, elements.remove(from));
    }

    /**
     * Removes the elements, or all but the background when keepBackground.
     */
    public void clearElements(boolean keepBackground) {
        for (int i = elements.size() - 1; i >= 0; i--)
            if (!keepBackground || !elements.get(i).isBackground())
                elements.remove(i).destroyDisplay();
    }

    public void setFocusElement(String name) {
        for (SceneElement e : elements)
            e.setFocus(name.equals(e.getName()));
    }

    public boolean hasBackground() {
        for (SceneElement e : elements)
            if (e.isBackground())
                return true;
        return false;
    }

    /**
     * Makes the background element fill the scene again after the scene's size changed.
     */
    public void fitBackground() {
        for (SceneElement e : elements) {
            if (e.isBackground()) {
                e.setSceneSize(getWidth(), getHeight());
                e.fillScene();
            }
        }
    }

    /**
     * Rewrites each orientation's geometry of the elements that have none there from the other
     * orientation, stretched to the scene's size in o.
     */
    public void updateLayout(Orientation o) {
        Orientation from = o == Orientation.Port ? Orientation.Land : Orientation.Port;
        if (getWidth(from) == 0 || getHeight(from) == 0)
            return;
        double fx = (double) getWidth(o) / getWidth(from);
        double fy = (double) getHeight(o) / getHeight(from);
        for (SceneElement e : elements) {
            if (e.getWidth(o) == 0 || e.getHeight(o) == 0) {
                e.setX(o, (int) (e.getX(from) * fx));
                e.setY(o, (int) (e.getY(from) * fy));
                e.setWidth(o, (int) (e.getWidth(from) * fx));
                e.setHeight(o, (int) (e.getHeight(from) * fy));
            }
        }
    }

    // ---- views ----

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public DisplayMetrics getDisplay(Activity activity) {
        return activity.getResources().getDisplayMetrics();
    }

    /**
     * Makes and adds the element views (two per element, in element order) and, behind them, the
     * background image.
     */
    public void createViews(Activity activity, int flags) {
        DisplayMetrics metrics = getDisplay(activity);
        for (SceneElement e : elements) {
            e.setSceneSize(getWidth(), getHeight());
            e.createDisplay(activity, metrics, flags);
            e.attachTo(container);
        }
        TaskIcon image = properties == null ? null : properties.getBackgroundImage();
        if (image != null && !image.isEmpty()) {
            Drawable d = image.loadDrawable(activity);
            if (d != null) {
                backgroundView = new ImageView(activity);
                backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
                backgroundView.setImageDrawable(d);
                backgroundView.setZ(-1);
                backgroundView.setTag(BACKGROUND_TAG);
                container.addView(backgroundView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void rebuildViews(Activity activity, int flags) {
        clearDisplay();
        createViews(activity, flags);
    }

    /**
     * Takes the views out of the container and forgets them.
     */
    public void clearDisplay() {
        if (backgroundView != null && backgroundView.getParent() instanceof ViewGroup)
            ((ViewGroup) backgroundView.getParent()).removeView(backgroundView);
        backgroundView = null;
        for (SceneElement e : elements)
            e.destroyDisplay();
    }

    public void destroyViews() {
        clearDisplay();
    }

    /**
     * Puts the element views back in element order (a later element is drawn above).
     */
    public void reorderViews() {
        if (container == null)
            return;
        container.removeAllViews();
        for (SceneElement e : elements)
            if (e.hasDisplay())
                e.attachTo(container);
        if (backgroundView != null)
            container.addView(backgroundView);
    }

    public boolean hasBackgroundView() {
        return backgroundView != null;
    }

    public View getBackgroundView() {
        return backgroundView;
    }

    public void refreshState(Activity activity, BackupFileStore store, int flags) {
        for (SceneElement e : elements)
            e.refreshState(activity, store, flags, localVars.isEmpty() ? null : localVars);
    }

    /**
     * Passes an activity lifecycle event on to the map elements.
     */
    public void dispatchMapEvent(MyMapView.MapLifecycleEvent event, Object data) {
        for (SceneElement e : elements)
            e.dispatchMapEvent(event);
    }

    /**
     * Brings the references of the item actions up to date (app labels, the scene's own name).
     */
    public void initPackages(PackageManager pm, BackupFileStore store) {
        for (SceneElement e : elements)
            if (e.hasItemList())
                for (ListItem2 item : e.getItemList().getItems())
                    if (item.getAction() != null)
                        item.getAction().updateReferences(pm, store, getName());
    }

    public List<String> getElementNames() {
        List<String> names = new ArrayList<>();
        for (SceneElement e : elements)
            names.add(e.getName());
        return names;
    }

    public void addElement(SceneElement e) {
        e.setOrientation(orientation);
        e.setScale(scale);
        elements.add(e);
    }

    public SceneElement removeElement(int index) {
        return elements.remove(index);
    }

    // ---- linked tasks ----

    public List<Integer> getTaskIds() {
        List<Integer> ids = new ArrayList<>();
        for (SceneElement e : elements)
            for (int i = 0; i < e.getLinkedTaskCount(); i++)
                if (!ids.contains(e.getLinkedTaskId(i)))
                    ids.add(e.getLinkedTaskId(i));
        return ids;
    }

    public int getTaskCount() {
        return getTaskIds().size();
    }

    public boolean usesTask(int taskId) {
        return getTaskIds().contains(taskId);
    }

    void remapTaskIds(Map<Integer, Integer> newIds) {
        for (SceneElement e : elements)
            e.remapTaskIds(newIds);
    }

    /**
     * Gives this scene its own copies of the unnamed tasks its elements link to, added to data,
     * so that a copied scene does not share them with the original.
     */
    public void setData(BackupFileStore data) {
        Map<Integer, Integer> newIds = new HashMap<>();
        for (int id : getTaskIds()) {
            Task t = data.getTask(id);
            if (t != null && !t.hasName()) {
                Task copy = t.copy();
                copy.setId(data.newTaskId());
                data.addTask(copy, -1);
                newIds.put(id, copy.getId());
            }
        }
        remapTaskIds(newIds);
    }

    /**
     * The tasks linked to the elements, as task permissions.
     */
    @Override
    public Set<TaskPermission> getPermissions(PackageManager pm) {
        Set<TaskPermission> perms = new HashSet<>();
        for (int id : getTaskIds())
            perms.add(TaskPermission.forTask(id));
        return perms;
    }

    @Override
    public String describe(Context context, BackupFileStore store) {
        StringBuilder sb = new StringBuilder(context.getString(R.string.word_scene)).append(" ").append(getName());
        sb.append(" ").append(getUnscaledWidth()).append("x").append(getUnscaledHeight());
        for (SceneElement e : elements) {
            sb.append("\n\t").append(e.getType().name()).append(" ").append(e.getName());
            for (int i = 0; i < e.getLinkedTaskCount(); i++) {
                Task t = store.getTask(e.getLinkedTaskId(i));
                if (t != null)
                    sb.append("\n\t\t").append(t.hasName() ? t.getName() : "").append(t.describeActions(context.getResources(), 9999, false));
            }
        }
        return sb.toString();
    }
}
