/*
 * Builds the default scenes for the scene actions and the item scenes of the menu templates, all
 * in a scene 320 units wide with a 50-unit top bar and 10-unit margins. It also checks that a user
 * scene holds the elements each action fills in. NAMES and LABELS are parallel arrays linking
 * internal scene names to localized labels, and indexOf serves both the built-in name check and
 * the name conversions. newScene and place write the same geometry for every orientation, while
 * sizeMenu sets only the first two. The check methods return null on success, or a SceneContent
 * naming the first element that is missing.
 */
package selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in scenes that the scene actions (Menu, Popup, HTML Popup, Popup Task Buttons, Lock,
 * Variable Query, Checkbox Query) show when the user names no scene of their own, and the item
 * layouts of menus. Built-in names cannot be given to the user's scenes.
 */
public final class Layouts {
    /**
     * These internal names are given to the built-in scenes through setName; users see the
     * matching LABELS text instead.
     */
    private static final String MENU = "Menu";
    private static final String ICON_GRID_MENU = "Icon Grid Menu";
    private static final String POPUP = "Popup";
    private static final String HTML_POPUP = "HTML Popup";
    private static final String TASK_BUTTONS = "Popup Task Buttons";
    private static final String LOCK = "Lock";
    private static final String VARIABLE_QUERY = "Variable Query";
    private static final String CHECKBOX_QUERY = "Checkbox Query";

    /**
     * NAMES[i] pairs with LABELS[i]. Both arrays must keep the same order and length, or
     * toDisplayName and fromDisplayName will pair the wrong entries.
     */
    private static final String[] NAMES = {MENU, ICON_GRID_MENU, POPUP, HTML_POPUP, TASK_BUTTONS, LOCK, VARIABLE_QUERY, CHECKBOX_QUERY};
    private static final int[] LABELS = {R.string.scene_layout_menu, R.string.scene_layout_icon_grid_menu,
            R.string.scene_layout_popup, R.string.scene_layout_html_popup, R.string.scene_layout_task_buttons,
            R.string.scene_layout_lock, R.string.scene_layout_variable_query, R.string.scene_layout_checkbox_query};

    /**
     * Layout units used throughout: scene width, top bar height, margin, default icon grid
     * columns, grid cell side and list row height.
     */
    private static final int WIDTH = 320;
    private static final int BAR = 50;
    private static final int MARGIN = 10;
    private static final int ICON_GRID_COLUMNS = 3;
    private static final int GRID_CELL = 100;
    private static final int LIST_ROW = 60;

    private Layouts() {
    }

    public static String standardMenuSceneName() {
        return MENU;
    }

    public static String iconGridMenuSceneName() {
        return ICON_GRID_MENU;
    }

    public static String sceneNameForAction551() {
        return MENU;
    }

    public static String sceneNameForAction550() {
        return POPUP;
    }

    public static String sceneNameForAction941() {
        return HTML_POPUP;
    }

    public static String sceneNameForAction552() {
        return TASK_BUTTONS;
    }

    public static String sceneNameForAction15() {
        return LOCK;
    }

    public static String sceneNameForAction595() {
        return VARIABLE_QUERY;
    }

    public static String sceneNameForAction436() {
        return CHECKBOX_QUERY;
    }

    public static boolean isBuiltinSceneName(String name) {
        // Matching is exact and case sensitive, and is done on internal names, not on the
        // localized labels.
        return indexOf(name) != -1;
    }

    /**
     * A built-in name as the user reads it.
     */
    public static String toDisplayName(Context context, String name) {
        int i = indexOf(name);
        // A name that is not built in passes through unchanged.
        return i == -1 ? name : context.getString(LABELS[i]);
    }

    /**
     * Compares the text with each localized label in array order and returns the first match's
     * internal name. Any other text passes through unchanged.
     */
    public static String fromDisplayName(Context context, String displayName) {
        for (int i = 0; i < LABELS.length; i++) {
            if (context.getString(LABELS[i]).equals(displayName)) {
                return NAMES[i];
            }
        }
        return displayName;
    }

    private static int indexOf(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    // Built-in scenes

    /**
     * A menu with two sample items; columns is the icon grid's column count (-1 for a list).
     */
    public static Scene createMenuScene(Context context, GridMode.GridModeValue mode, int columns) {
        // Any mode other than IconGrid builds the list menu under the name Menu.
        boolean grid = mode == GridMode.GridModeValue.IconGrid;
        Scene scene = newScene(grid ? ICON_GRID_MENU : MENU, BAR);
        addTitle(context, scene);
        List<ListItem2> items = new ArrayList<ListItem2>();
        // Two sample items, labelled with the localized word for item followed by 1 or 2, with
        // empty icons and no task.
        for (int i = 1; i <= 2; i++) {
            items.add(new ListItem2(context.getString(R.string.word_item) + " " + i, new TaskIcon(), null));
        }
        GridMode menu = new GridMode(context, mode, items);
        // The element must be named "Menu" because sizeMenu and checkSceneForAction551 look it up
        // by that name.
        menu.setName("Menu");
        // The height 0 is temporary; the sizing call below sets the real height.
        place(menu, 0, BAR, WIDTH, 0);
        scene.addElement(menu);
        if (grid) {
            // columns is used only on the grid path; the list path sizes by rows.
            sizeGrid(scene, items.size(), columns);
        } else {
            sizeStandardMenu(scene, items.size());
        }
        return scene;
    }

    public static void sizeIconGridMenu(Scene scene, int itemCount) {
        sizeGrid(scene, itemCount, ICON_GRID_COLUMNS);
    }

    public static void sizeStandardMenu(Scene scene, int itemCount) {
        // An empty menu still gets one row: 0 or 1 items give 60, and 3 items give 180.
        sizeMenu(scene, Math.max(1, itemCount) * LIST_ROW);
    }

    private static void sizeGrid(Scene scene, int itemCount, int columns) {
        // Ceiling division with at least one item: 2 items over 3 columns give 1 row (100 high),
        // and 4 items give 2 rows (200 high).
        int rows = (Math.max(1, itemCount) + columns - 1) / columns;
        sizeMenu(scene, rows * GRID_CELL);
    }

    private static void sizeMenu(Scene scene, int menuHeight) {
        // A scene without a "Menu" element is left as it is.
        SceneElement menu = scene.getElement("Menu");
        if (menu == null) {
            return;
        }
        // Only the first two orientations are sized here, whereas newScene and place set all of
        // them.
        for (int o = 0; o < 2; o++) {
            Scene.Orientation orientation = Scene.Orientation.values()[o];
            menu.setHeight(orientation, menuHeight);
            // The scene height is taken from the menu's getBottom after the new menu height is
            // set, so these two calls must stay in this order.
            scene.setHeight(orientation, menu.getBottom(orientation));
        }
    }

    public static Scene createSceneForAction550(Context context) {
        // Popup: a title bar, then a text area that fills the rest of the 200 height, starting at
        // y 60 with height 200 - 50 - 20 = 130.
        Scene scene = newScene(POPUP, 200);
        addTitle(context, scene);
        scene.addElement(element(context, SceneElement.ElementType.TEXT, "Text1", MARGIN, BAR + MARGIN, WIDTH - 2 * MARGIN, 200 - BAR - 2 * MARGIN));
        return scene;
    }

    public static Scene createSceneForAction941(Context context) {
        Scene scene = newScene(HTML_POPUP, 400);
        addTitle(context, scene);
        // The web view runs from under the header to the top of the 50-high footer, so it is 400 -
        // 100 = 300 high.
        scene.addElement(element(context, SceneElement.ElementType.WEB, "Web1", 0, BAR, WIDTH, 400 - 2 * BAR));
        scene.addElement(element(context, SceneElement.ElementType.RECT, "Footer", 0, 400 - BAR, WIDTH, BAR));
        return scene;
    }

    public static Scene createSceneForAction552(Context context) {
        Scene scene = newScene(TASK_BUTTONS, 180);
        // This scene has no title bar, so the text starts at the top margin.
        scene.addElement(element(context, SceneElement.ElementType.TEXT, "Text1", MARGIN, MARGIN, WIDTH - 2 * MARGIN, 80));
        // Three equal buttons with four margins: (320 - 40) / 3 = 93 by integer division, placed
        // at x 10, 113 and 216.
        int width = (WIDTH - 4 * MARGIN) / 3;
        for (int i = 0; i < 3; i++) {
            scene.addElement(element(context, SceneElement.ElementType.BUTTON, "Button" + (i + 1),
                    MARGIN + i * (width + MARGIN), 100, width, 60));
        }
        return scene;
    }

    public static Scene createSceneForAction15(Context context) {
        Scene scene = newScene(LOCK, 240);
        addTitle(context, scene);
        scene.addElement(element(context, SceneElement.ElementType.TEXTEDIT, "TextEdit1", MARGIN, BAR + MARGIN, WIDTH - 2 * MARGIN, 60));
        // The cancel button rests on the bottom margin at y 240 - 60 - 10 = 170.
        scene.addElement(element(context, SceneElement.ElementType.BUTTON, "CancelButton", MARGIN, 240 - 60 - MARGIN, WIDTH - 2 * MARGIN, 60));
        return scene;
    }

    /**
     * With footer the query gets a bar under the field.
     */
    public static Scene createSceneForAction595(Context context, boolean footer) {
        // With a footer the scene is 180 high and the footer starts at y 130; without one the
        // scene is 130 high.
        int height = footer ? 130 + BAR : 130;
        Scene scene = newScene(VARIABLE_QUERY, height);
        addTitle(context, scene);
        scene.addElement(element(context, SceneElement.ElementType.TEXTEDIT, "TextEdit1", MARGIN, BAR + MARGIN, WIDTH - 2 * MARGIN, 60));
        if (footer) {
            scene.addElement(element(context, SceneElement.ElementType.RECT, "Footer", 0, height - BAR, WIDTH, BAR));
        }
        return scene;
    }

    public static Scene createSceneForAction436(Context context) {
        Scene scene = newScene(CHECKBOX_QUERY, 130);
        addTitle(context, scene);
        // The default uses a TEXTEDIT named TextEdit1, the element that checkSceneForAction436
        // requires.
        scene.addElement(element(context, SceneElement.ElementType.TEXTEDIT, "TextEdit1", MARGIN, BAR + MARGIN, WIDTH - 2 * MARGIN, 60));
        return scene;
    }

    /**
     * The scene that a menu shows for each item, in the template's layout.
     */
    public static Scene create(Context context, GridMode.Template template) {
        switch (template) {
            case Text: {
                // Text row: 320 by 60, holding one label inset by the margins.
                Scene item = newScene(template.name(), LIST_ROW);
                item.addElement(element(context, SceneElement.ElementType.TEXT, "Label", MARGIN, 0, WIDTH - 2 * MARGIN, LIST_ROW));
                return item;
            }
            case Icon: {
                // The Icon template is a 60 by 60 square filled by the image.
                Scene item = newScene(template.name(), LIST_ROW, LIST_ROW);
                item.addElement(element(context, SceneElement.ElementType.IMAGE, "Icon", 0, 0, LIST_ROW, LIST_ROW));
                return item;
            }
            case IconText: {
                Scene item = newScene(template.name(), LIST_ROW);
                // The index column is 40 wide and the 60 icon sits next to it. The label starts at
                // x 110 with width 320 - 40 - 60 - 20 = 200, ending at 310.
                item.addElement(element(context, SceneElement.ElementType.TEXT, "Index", 0, 0, 40, LIST_ROW));
                item.addElement(element(context, SceneElement.ElementType.IMAGE, "Icon", 40, 0, LIST_ROW, LIST_ROW));
                item.addElement(element(context, SceneElement.ElementType.TEXT, "Label", 40 + LIST_ROW + MARGIN, 0, WIDTH - 40 - LIST_ROW - 2 * MARGIN, LIST_ROW));
                return item;
            }
            default: {
                // Every other template is a 100 by 100 grid cell: a 60 icon centred at x 20, and a
                // label across the bottom 30.
                Scene item = newScene(template.name(), GRID_CELL, GRID_CELL);
                item.addElement(element(context, SceneElement.ElementType.IMAGE, "Icon", 20, 5, 60, 60));
                item.addElement(element(context, SceneElement.ElementType.TEXT, "Label", 0, 70, GRID_CELL, 30));
                return item;
            }
        }
    }

    // Checks that a scene given to a scene action has the elements that the action fills in

    public static SceneContent checkSceneForAction551(Resources res, Scene scene) {
        return require(res, scene, SceneElement.ElementType.MENU, "Menu");
    }

    public static SceneContent checkSceneForAction550(Resources res, Scene scene) {
        return require(res, scene, SceneElement.ElementType.TEXT, "Text1");
    }

    public static SceneContent checkSceneForAction941(Resources res, Scene scene) {
        return require(res, scene, SceneElement.ElementType.WEB, "Web1");
    }

    public static SceneContent checkSceneForAction552(Resources res, Scene scene) {
        return require(res, scene, SceneElement.ElementType.BUTTON, "Button1", "Button2", "Button3");
    }

    public static SceneContent checkSceneForAction15(Resources res, Scene scene) {
        // Lock requires Title as well as TextEdit1, and reports the first of the two that is
        // missing. The default Lock scene has both, through addTitle.
        SceneContent missing = require(res, scene, SceneElement.ElementType.TEXT, "Title");
        return missing != null ? missing : require(res, scene, SceneElement.ElementType.TEXTEDIT, "TextEdit1");
    }

    public static SceneContent checkSceneForAction595(Resources res, Scene scene) {
        return require(res, scene, SceneElement.ElementType.TEXTEDIT, "TextEdit1");
    }

    public static SceneContent checkSceneForAction436(Resources res, Scene scene) {
        return require(res, scene, SceneElement.ElementType.TEXTEDIT, "TextEdit1");
    }

    /**
     * Null when the scene has each named element with the given type.
     */
    private static SceneContent require(Resources res, Scene scene, SceneElement.ElementType type, String... names) {
        // Stops at the first name that is absent or has another type. An element with the right
        // name but the wrong type is reported the same way as a missing one.
        for (String name : names) {
            SceneElement e = scene.getElement(name);
            if (e == null || e.getType() != type) {
                // The format arguments are the element's name and the type's display name.
                return new SceneContent(R.string.f_scene_needs_element, new Object[]{name, SceneElement.getTypeName(res, type)});
            }
        }
        return null;
    }

    private static Scene newScene(String name, int height) {
        return newScene(name, WIDTH, height);
    }

    private static Scene newScene(String name, int width, int height) {
        Scene scene = new Scene();
        scene.setName(name);
        // Every orientation gets the same width and height.
        for (Scene.Orientation o : Scene.Orientation.values()) {
            scene.setWidth(o, width);
            scene.setHeight(o, height);
        }
        return scene;
    }

    private static void addTitle(Context context, Scene scene) {
        // The Header rect and the Title text share the 50-high top bar, with Title inset by the
        // margin on each side.
        scene.addElement(element(context, SceneElement.ElementType.RECT, "Header", 0, 0, WIDTH, BAR));
        scene.addElement(element(context, SceneElement.ElementType.TEXT, "Title", MARGIN, 0, WIDTH - 2 * MARGIN, BAR));
    }

    private static SceneElement element(Context context, SceneElement.ElementType type, String name, int x, int y, int width, int height) {
        // The element starts from its type's defaults and is then named and placed.
        SceneElement e = SceneElement.create(context, type);
        e.setName(name);
        place(e, x, y, width, height);
        return e;
    }

    private static void place(SceneElement e, int x, int y, int width, int height) {
        // The same position and size are written for every orientation.
        for (Scene.Orientation o : Scene.Orientation.values()) {
            e.setX(o, x);
            e.setY(o, y);
            e.setWidth(o, width);
            e.setHeight(o, height);
        }
    }
}
