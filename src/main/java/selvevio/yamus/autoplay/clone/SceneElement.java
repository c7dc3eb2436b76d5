/*
 * Describes one element of a scene and turns that description into Android views. The static
 * tables (specsFor, eventsFor, codesFor) give, per type, the rows of the argument array, the
 * events tasks can be linked to, and the scene element actions that apply. An instance holds the
 * unscaled geometry for each orientation, the typed arguments, event filters and event-to-task
 * links, and packs itself to a SceneBundle and back; fromBundle and create pick the element class
 * of each type. For showing, createDisplay builds the views, and bindView copies the arguments
 * into them. applyLayout then places the views at the geometry multiplied by the display scale. So
 * setOrientation, setScale and setSceneSize must be set before the geometry methods give the
 * values wanted.
 */
package selvevio.yamus.autoplay.clone;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * One element of a scene: its type, name and geometry, its typed arguments (row 0 is the name),
 * its events with their filters, and the tasks linked to its events (event index -> task id).
 * While a scene is shown it also holds its views: the display view and the frame drawn round it.
 * The no-argument geometry methods work in the display scale; the stored geometry is unscaled.
 */
public class SceneElement implements SceneBundle.Packable, HasArgs {

    /**
     * pack stores each constant by name() and both readers turn it back with valueOf, so
     * reordering constants leaves saved bundles readable but changes the numbers getCode answers.
     */
    public enum ElementType {
        BUTTON,
        CHECKBOX,
        DOODLE,
        IMAGE,
        MAP,
        MENU,
        OVAL,
        PICKER,
        RECT,
        SLIDER,
        SPINNER,
        TEXT,
        TEXTEDIT,
        TOGGLE,
        VIDEO,
        WEB,
        /**
         * Not a drawn element: the scene's own settings (title bar, background, orientation and so
         * on); isCreatable, and through it kinds, leaves it out.
         */
        PROPERTIES
    }

    /**
     * The events an element can link a task to; each type has its own list (eventsFor).
     */
    public enum EventType {
        /**
         * The ordinal indexes EVENT_LABELS, so a new constant needs its label added at the same
         * position there.
         */
        Click,
        LongClick,
        Stroke,
        LinkClick,
        Key,
        IconClick,
        ItemSelected,
        ValueSelected,
        TextChanged,
        PageLoaded
    }

    /**
     * One label per EventType, in ordinal order; getEventLabels reads it by ordinal, not by the
     * event's index within an element.
     */
    private static final int[] EVENT_LABELS = {
            R.string.scene_event_click, R.string.scene_event_long_click, R.string.scene_event_stroke,
            R.string.scene_event_link_click, R.string.scene_event_key, R.string.scene_event_icon_click,
            R.string.scene_event_item_selected, R.string.scene_event_value_selected,
            R.string.scene_event_text_changed, R.string.scene_event_page_loaded
    };

    // argument types, as HasArgs numbers them (6 = a scene)
    static final int INT = 0;
    static final int STRING = 1;
    static final int BOOL = 3;
    static final int IMAGE_ARG = 4;
    static final int SCENE = 6;

    // argument flags
    static final int OPTIONAL = 1;
    /**
     * SEEK marks a row edited with a slider; VARIABLE on a slider row lets it switch to a variable
     * (allowsVariable), and on a typed number lets the text be a variable (acceptsVariable).
     */
    static final int SEEK = 2;
    static final int VARIABLE = 4;

    // display flags: 2 editor (views take no focus), 4 with a frame view
    public static final int FLAG_EDITOR = 2;
    public static final int FLAG_FRAME = 4;

    /**
     * One argument: its type, label, string kind ("sename", "t", "col", "f", "font", "latlong"),
     * range and default of a number, the array of a choice, flags and text lines.
     */
    static final class ArgSpec {
        final int type;
        final int label;
        final String kind;
        final int min;
        final int max;
        final int def;
        /**
         * An array resource id of the choices, or 0 when the row is not a choice; getSpinnerLabels
         * answers null for 0.
         */
        final int choices;
        final int flags;
        /**
         * How many text lines the editor gives the row; 1 for single-line kinds, 0 for rows that
         * are not text.
         */
        final int lines;

        ArgSpec(int type, int label, String kind, int min, int max, int def, int choices, int flags, int lines) {
            this.type = type;
            this.label = label;
            this.kind = kind;
            this.min = min;
            this.max = max;
            this.def = def;
            this.choices = choices;
            this.flags = flags;
            this.lines = lines;
        }
    }

    /**
     * The "sename" kind ties this row to the element's name: pack and the bundle constructor skip
     * it, and setString routes it to setName, so the name is stored only once, under "nme".
     */
    static ArgSpec nameArg() {
        return new ArgSpec(STRING, R.string.pl_name, "sename", 0, 0, 0, 0, 0, 1);
    }

    static ArgSpec textArg(int label, int lines, int flags) {
        return new ArgSpec(STRING, label, "t", 0, 0, 0, 0, flags, lines);
    }

    static ArgSpec kindArg(int label, String kind, int flags) {
        return new ArgSpec(STRING, label, kind, 0, 0, 0, 0, flags, 1);
    }

    /**
     * Every slider row built here also carries VARIABLE, so allowsVariable is true for all of
     * them.
     */
    static ArgSpec seekArg(int label, int min, int max, int def) {
        return new ArgSpec(INT, label, null, min, max, def, 0, SEEK | VARIABLE, 0);
    }

    /**
     * A number typed as text, in -999999..999999, with no slider, so acceptsVariable is true for
     * it.
     */
    static ArgSpec numberArg(int label, int def) {
        return new ArgSpec(INT, label, null, -999999, 999999, def, 0, VARIABLE, 0);
    }

    /**
     * The default 0 selects the first entry of the choices array; 999 is only an upper bound for
     * the stored index.
     */
    static ArgSpec choiceArg(int label, int choices) {
        return new ArgSpec(INT, label, null, 0, 999, 0, choices, 0, 0);
    }

    static ArgSpec boolArg(int label) {
        return new ArgSpec(BOOL, label, null, 0, 0, 0, 0, 0, 0);
    }

    /**
     * The default is kept in def as 1 or 0; newArg turns any non-zero def back into true.
     */
    static ArgSpec boolArg(int label, boolean def) {
        return new ArgSpec(BOOL, label, null, 0, 0, def ? 1 : 0, 0, 0, 0);
    }

    /**
     * The only row kind built OPTIONAL without the caller choosing; its default is an empty
     * TaskIcon from newArg.
     */
    static ArgSpec imageArg(int label) {
        return new ArgSpec(IMAGE_ARG, label, null, 0, 0, 0, 0, OPTIONAL, 0);
    }

    static ArgSpec sceneArg(int label) {
        return new ArgSpec(SCENE, label, null, 0, 0, 0, 0, 0, 0);
    }

    /**
     * The arguments of each type. Indexes matter: SceneEditElement and the element classes read
     * some of them by number (shape: 1 shading, 2/3 colours, 4 corner radius, 6 border width;
     * image: 2 frame, 3 brightness; text: 7 text mode; text edit: 8 max length; slider: 2-4 and
     * picker: 1-3 min, max, start; button: 7 icon; web: 1 source type, 2 source, 3 phone access).
     */
    static ArgSpec[] specsFor(ElementType type) {
        // Each call builds new ArgSpec objects; each element keeps its own array from its
        // constructor, so the lists here fix row numbers and defaults only.
        switch (type) {
            case BUTTON:
                // Rows 1..7 here are the ones SceneButton writes (1 text, 4 alignment, 6 label
                // shown) and bindView reads for a button.
                return new ArgSpec[]{nameArg(), textArg(R.string.pl_label, 1, OPTIONAL), seekArg(R.string.pl_text_size, 6, 160, 16),
                        kindArg(R.string.pl_text_colour, "col", OPTIONAL), choiceArg(R.string.pl_position, R.array.scene_alignments),
                        kindArg(R.string.pl_font, "font", OPTIONAL), boolArg(R.string.pl_show_label, true), imageArg(R.string.pl_icon)};
            case CHECKBOX:
                return new ArgSpec[]{nameArg(), textArg(R.string.pl_label, 1, OPTIONAL), boolArg(R.string.pl_checked),
                        kindArg(R.string.pl_text_colour, "col", OPTIONAL)};
            case DOODLE:
                return new ArgSpec[]{nameArg(), imageArg(R.string.pl_doodle), seekArg(R.string.pl_max_points, 0, 1000, 500)};
            case IMAGE:
                return new ArgSpec[]{nameArg(), imageArg(R.string.pl_image), seekArg(R.string.pl_frame, 0, 50, 0),
                        seekArg(R.string.pl_brightness, 0, 200, 100)};
            case MAP:
                return new ArgSpec[]{nameArg(), choiceArg(R.string.pl_type, R.array.scene_map_types),
                        kindArg(R.string.pl_lat_long, "latlong", OPTIONAL), seekArg(R.string.pl_zoom, 1, 21, 10)};
            case MENU:
                return new ArgSpec[]{nameArg(), choiceArg(R.string.pl_source, R.array.scene_fill_types),
                        textArg(R.string.pl_variable, 1, 0), choiceArg(R.string.pl_selection_mode, R.array.scene_selection_modes),
                        sceneArg(R.string.pl_item_layout), kindArg(R.string.pl_divider_colour, "col", OPTIONAL)};
            // Both shapes share one list; makeShapeDrawable reads rows 1..7 by number, and a
            // button's second element is a RECT built from this list too.
            case OVAL:
            case RECT:
                return new ArgSpec[]{nameArg(), choiceArg(R.string.pl_shading, R.array.scene_shading_types),
                        kindArg(R.string.pl_colour, "col", 0), kindArg(R.string.pl_end_colour, "col", 0),
                        seekArg(R.string.pl_corner_radius, 0, 500, 0), choiceArg(R.string.pl_round_corners, R.array.scene_corner_types),
                        seekArg(R.string.pl_border_width, 0, 100, 0), kindArg(R.string.pl_border_colour, "col", 0)};
            case PICKER:
                return new ArgSpec[]{nameArg(), numberArg(R.string.pl_min, 0), numberArg(R.string.pl_max, 100),
                        numberArg(R.string.pl_start, 0)};
            // Row 1 is the show-value switch, so min, max and start sit at 2..4, one row later
            // than the picker's 1..3.
            case SLIDER:
                return new ArgSpec[]{nameArg(), boolArg(R.string.pl_show_value), numberArg(R.string.pl_min, 0),
                        numberArg(R.string.pl_max, 100), numberArg(R.string.pl_start, 0)};
            case SPINNER:
                return new ArgSpec[]{nameArg(), seekArg(R.string.pl_text_size, 6, 160, 16), kindArg(R.string.pl_text_colour, "col", OPTIONAL)};
            case TEXT:
                return new ArgSpec[]{nameArg(), textArg(R.string.pl_text, 3, OPTIONAL), seekArg(R.string.pl_text_size, 6, 160, 16),
                        kindArg(R.string.pl_text_colour, "col", OPTIONAL), kindArg(R.string.pl_background_colour, "col", OPTIONAL),
                        choiceArg(R.string.pl_position, R.array.scene_alignments), kindArg(R.string.pl_font, "font", OPTIONAL),
                        choiceArg(R.string.pl_format, R.array.scene_text_modes)};
            // The max-length default 1001 equals its slider maximum; bindView adds a length filter
            // only below that, so the default means no limit.
            case TEXTEDIT:
                return new ArgSpec[]{nameArg(), textArg(R.string.pl_text, 3, OPTIONAL), textArg(R.string.pl_hint, 1, OPTIONAL),
                        seekArg(R.string.pl_text_size, 6, 160, 16), kindArg(R.string.pl_text_colour, "col", OPTIONAL),
                        choiceArg(R.string.pl_input_type, R.array.scene_input_types), seekArg(R.string.pl_lines, 1, 20, 1),
                        kindArg(R.string.pl_font, "font", OPTIONAL), seekArg(R.string.pl_max_length, 1, 1001, 1001)};
            case TOGGLE:
                return new ArgSpec[]{nameArg(), textArg(R.string.pl_on_label, 1, OPTIONAL), textArg(R.string.pl_off_label, 1, OPTIONAL),
                        boolArg(R.string.pl_checked)};
            case VIDEO:
                return new ArgSpec[]{nameArg(), kindArg(R.string.pl_file, "f", 0), boolArg(R.string.pl_auto_start), boolArg(R.string.pl_loop)};
            case WEB:
                return new ArgSpec[]{nameArg(), choiceArg(R.string.pl_mode, R.array.scene_web_source_types),
                        textArg(R.string.pl_source, 1, 0), boolArg(R.string.pl_phone_access), boolArg(R.string.pl_javascript)};
            // PROPERTIES (and anything else the switch does not name) has no name row, so row 0 is
            // the title bar choice and setName leaves the arguments alone.
            case PROPERTIES:
            default:
                return new ArgSpec[]{choiceArg(R.string.pl_title_bar, R.array.scene_bar_modes),
                        kindArg(R.string.pl_background_colour, "col", OPTIONAL), choiceArg(R.string.pl_orientation, R.array.scene_orientations),
                        boolArg(R.string.pl_block_keys), imageArg(R.string.pl_background_image), imageArg(R.string.pl_icon),
                        kindArg(R.string.pl_title_colour, "col", OPTIONAL), textArg(R.string.pl_title, 1, OPTIONAL)};
        }
    }

    /**
     * The position of an event in the returned array is the event number used by taskIds, filters
     * and getRelevantVariables; reordering an entry moves saved task links and filters to another
     * event.
     */
    static EventType[] eventsFor(ElementType type) {
        switch (type) {
            case BUTTON:
            case MAP:
                return new EventType[]{EventType.Click, EventType.LongClick};
            case TEXT:
                return new EventType[]{EventType.Click, EventType.LongClick, EventType.Stroke, EventType.LinkClick};
            case DOODLE:
            case IMAGE:
            case OVAL:
            case RECT:
                return new EventType[]{EventType.Click, EventType.LongClick, EventType.Stroke};
            case CHECKBOX:
            case PICKER:
            case SLIDER:
            case TOGGLE:
                return new EventType[]{EventType.ValueSelected};
            case MENU:
            case SPINNER:
                return new EventType[]{EventType.ItemSelected};
            case TEXTEDIT:
                return new EventType[]{EventType.TextChanged};
            case WEB:
                return new EventType[]{EventType.PageLoaded, EventType.LinkClick};
            case PROPERTIES:
                // Only the scene properties take Key and IconClick; its ItemSelected sits at index
                // 2.
                return new EventType[]{EventType.Key, EventType.IconClick, EventType.ItemSelected};
            default:
                return new EventType[0];
        }
    }

    /**
     * The scene element actions that work on an element of the type.
     */
    public static int[] codesFor(ElementType type) {
        // These codes head the list of every type, including the default branch, so each of them
        // applies to any element.
        int[] common = {57, 58, 65, 67, 68, 73, 195};
        int[] own;
        switch (type) {
            case BUTTON:
                own = new int[]{51, 54, 55, 56, 66, 71};
                break;
            case TEXT:
            case TEXTEDIT:
                own = new int[]{50, 51, 54, 55, 56, 71};
                break;
            case CHECKBOX:
            case TOGGLE:
            case SPINNER:
                own = new int[]{50, 54, 71};
                break;
            case PICKER:
            case SLIDER:
            case MENU:
                own = new int[]{50};
                break;
            case IMAGE:
                own = new int[]{66};
                break;
            case OVAL:
            case RECT:
                own = new int[]{55, 56};
                break;
            case WEB:
                own = new int[]{53};
                break;
            case VIDEO:
                own = new int[]{612};
                break;
            case MAP:
                own = new int[]{60, 63, 64};
                break;
            default:
                own = new int[0];
                break;
        }
        // The result is the common codes followed by the type's own; a BUTTON gets 7 + 6 = 13
        // codes, a DOODLE just the 7 common ones.
        int[] codes = new int[common.length + own.length];
        System.arraycopy(common, 0, codes, 0, common.length);
        System.arraycopy(own, 0, codes, common.length, own.length);
        return codes;
    }

    /**
     * Only the types of kinds() are tested, so PROPERTIES is never in the set; Storage.indexOf
     * answering -1 means the code is not in that type's list.
     */
    public static Set<ElementType> typesFor(int actionCode) {
        Set<ElementType> types = EnumSet.noneOf(ElementType.class);
        for (ElementType t : kinds())
            if (Storage.indexOf(actionCode, codesFor(t)) != -1)
                types.add(t);
        return types;
    }

    /**
     * The element types a user can create, in the order of getLabelIds.
     */
    public static ElementType[] kinds() {
        // Keeps the declaration order of ElementType minus every type isCreatable refuses, which
        // today is PROPERTIES alone, giving 16 types.
        List<ElementType> types = new ArrayList<>();
        for (ElementType t : ElementType.values())
            if (isCreatable(t))
                types.add(t);
        return types.toArray(new ElementType[0]);
    }

    /**
     * The ids line up index for index with kinds(), so a picked position maps back with
     * kinds()[position].
     */
    public static int[] getLabelIds(Resources res) {
        ElementType[] types = kinds();
        int[] ids = new int[types.length];
        for (int i = 0; i < types.length; i++)
            ids[i] = getTypeNameRes(types[i]);
        return ids;
    }

    /**
     * The things Element Test can test, in the order of its spinner.
     */
    public static String[] getLabels(Resources res) {
        return res.getStringArray(R.array.scene_element_tests);
    }

    /**
     * Also the filter that keeps PROPERTIES out of typesFor and getLabelIds.
     */
    public static boolean isCreatable(ElementType type) {
        return type != ElementType.PROPERTIES;
    }

    /**
     * Types left out of scenes that are parts of other elements (such as a menu's item layout).
     */
    public static boolean isRestricted(ElementType type) {
        // True for MAP, MENU, VIDEO and WEB.
        return type == ElementType.MAP || type == ElementType.MENU || type == ElementType.VIDEO || type == ElementType.WEB;
    }

    /**
     * Argument 3 of an image is stored 0..200 and shown as -100..100.
     */
    public static boolean hasOffsetArg(ElementType type) {
        // The editor uses this to show the stored 0..200 of image row 3 with 100 subtracted, e.g.
        // 150 shown as 50.
        return type == ElementType.IMAGE;
    }

    /**
     * The default arm covers PROPERTIES, which gets the properties label.
     */
    public static int getTypeNameRes(ElementType type) {
        switch (type) {
            case BUTTON: return R.string.scene_element_button;
            case CHECKBOX: return R.string.scene_element_checkbox;
            case DOODLE: return R.string.scene_element_doodle;
            case IMAGE: return R.string.scene_element_image;
            case MAP: return R.string.scene_element_map;
            case MENU: return R.string.scene_element_menu;
            case OVAL: return R.string.scene_element_oval;
            case PICKER: return R.string.scene_element_picker;
            case RECT: return R.string.scene_element_rect;
            case SLIDER: return R.string.scene_element_slider;
            case SPINNER: return R.string.scene_element_spinner;
            case TEXT: return R.string.scene_element_text;
            case TEXTEDIT: return R.string.scene_element_textedit;
            case TOGGLE: return R.string.scene_element_toggle;
            case VIDEO: return R.string.scene_element_video;
            case WEB: return R.string.scene_element_web;
            default: return R.string.button_label_properties;
        }
    }

    public static String getTypeName(Resources res, ElementType type) {
        return res.getString(getTypeNameRes(type));
    }

    public static String describe(Resources res, ElementType type) {
        return getTypeName(res, type);
    }

    /**
     * The icon (a theme attribute) of the type in menus.
     */
    public static int getIcon(ElementType type) {
        // Returns a theme attribute, not a drawable id, so callers still resolve it against the
        // current theme.
        switch (type) {
            case BUTTON: return R.attr.iconMouse;
            case CHECKBOX: return R.attr.iconSelectionMode;
            case DOODLE:
            case TEXTEDIT: return R.attr.iconEdit;
            case IMAGE: return R.attr.iconPicture;
            case MAP: return R.attr.iconPlace;
            case MENU:
            case SPINNER: return R.attr.iconSort;
            case OVAL:
            case RECT: return R.attr.iconDisplay;
            case PICKER: return R.attr.iconVariable;
            case SLIDER:
            case TOGGLE: return R.attr.iconSwap;
            case TEXT: return R.attr.iconName;
            case VIDEO: return R.attr.iconCamera;
            case WEB: return R.attr.iconUrl;
            default: return R.attr.iconProperties;
        }
    }

    /**
     * Written with version 1 by pack; the bundle constructor checks it with expect after the type
     * constructor has run.
     */
    public static final String TYPE_NAME = "Element";

    /**
     * Column indexes within one orientation's row of geometry.
     */
    private static final int X = 0;
    private static final int Y = 1;
    private static final int W = 2;
    private static final int H = 3;

    private final ElementType type;
    private String name;
    /**
     * One row of unscaled x, y, width, height per Scene.Orientation, all zero until set; pack
     * flattens the rows four ints each.
     */
    private final int[][] geometry = new int[Scene.Orientation.values().length][4];
    /**
     * An ordinal of Scene.Orientation; current() indexes values() with it, so it must be in range.
     */
    private int orientation;
    private boolean visible = true;
    /**
     * Event index to task id; setTaskId never stores -1, which getTaskId answers for a missing
     * key.
     */
    private final SparseIntArray taskIds = new SparseIntArray();
    private final ArgSpec[] specs;
    private final Object[] args;
    /**
     * Keyed by event index like taskIds; the constructor fills only Stroke, LinkClick and Key
     * events, and the bundle constructor reads only keys already present.
     */
    private final SparseArray<EventFilter> filters = new SparseArray<>();
    /**
     * False means the element is the scene's background: setFloating(false) fills the scene and
     * updateGeometry sets it from whether the geometry fills the scene.
     */
    private boolean floating = true;
    private boolean pinned;
    private boolean locked;
    private boolean focus;
    // the element drawn behind this one (a button's shape), edited on its own tab
    private SceneElement second;

    /**
     * Display factor between stored geometry and the numbers the no-orientation methods take and
     * give; 1.0 means no change.
     */
    private double scale = 1.0;
    /**
     * Kept unscaled, so it compares directly with stored geometry in fillScene and updateGeometry.
     */
    private int sceneWidth;
    private int sceneHeight;
    private DisplayMetrics metrics;
    private View displayView;
    private View frameView;
    /**
     * Remembered so that a frame view made later by createDisplay gets the last colour set.
     */
    private int borderColour = Color.TRANSPARENT;

    /**
     * Each row gets its default from its spec, then filters are made for the events that have
     * them; setName comes last because it writes into args[0].
     */
    public SceneElement(ElementType type, String name) {
        this.type = type;
        specs = specsFor(type);
        args = new Object[specs.length];
        for (int i = 0; i < specs.length; i++)
            args[i] = newArg(specs[i]);
        EventType[] events = eventsFor(type);
        for (int i = 0; i < events.length; i++)
            if (events[i] == EventType.Stroke)
                filters.put(i, new StrokeFilter());
            else if (events[i] == EventType.LinkClick || events[i] == EventType.Key)
                filters.put(i, new LinkClickFilter());
        setName(name);
    }

    /**
     * The object kind made here is the one pack and the bundle constructor expect for the row
     * type.
     */
    private static Object newArg(ArgSpec spec) {
        switch (spec.type) {
            case INT: {
                IntArg a = new IntArg();
                a.setValue(spec.def);
                return a;
            }
            case BOOL: {
                BoolArg b = new BoolArg();
                b.setValue(spec.def != 0);
                return b;
            }
            case IMAGE_ARG:
                return new TaskIcon();
            case SCENE:
                return new Scene();
            // STRING and any other type number fall through to a string argument.
            default:
                return new StringArg();
        }
    }

    /**
     * Runs the type constructor first, so every row, filter and field not found in the bundle
     * keeps its default.
     */
    public SceneElement(SceneBundle b) {
        this(ElementType.valueOf(b.getString("etype")), b.getString("nme"));
        b.expect(TYPE_NAME, 1);
        // The flat array holds four ints per orientation; with o = 1 the width is at 1 * 4 + 2 =
        // 6.
        int[] geo = b.getIntArray("geo");
        for (int o = 0; o < geometry.length; o++)
            System.arraycopy(geo, o * 4, geometry[o], 0, 4);
        visible = b.getBoolean("vis", true);
        int[] events = b.getIntArray("evs");
        int[] tasks = b.getIntArray("tids");
        // The two arrays are read as parallel pairs; if either is missing no task is linked.
        if (events != null && tasks != null)
            for (int i = 0; i < events.length; i++)
                taskIds.put(events[i], tasks[i]);
        for (int i = 0; i < specs.length; i++) {
            SceneBundle a = b.getBundle(SceneBundle.indexedKey("arg", i));
            // A missing row keeps its default, and the name row is skipped because the name came
            // from "nme" in the first line.
            if (a == null || "sename".equals(specs[i].kind))
                continue;
            switch (specs[i].type) {
                case INT:
                    args[i] = new IntArg(a);
                    break;
                case BOOL:
                    args[i] = new BoolArg(a);
                    break;
                case IMAGE_ARG:
                    args[i] = new TaskIcon(a);
                    break;
                case SCENE:
                    args[i] = new Scene(a);
                    break;
                default:
                    args[i] = new StringArg(a);
                    break;
            }
        }
        // Only events that already have a default filter are looked up, under "flt" plus the event
        // index, which is the key pack writes.
        for (int i = 0; i < filters.size(); i++) {
            SceneBundle f = b.getBundle(SceneBundle.indexedKey("flt", filters.keyAt(i)));
            if (f != null)
                filters.setValueAt(i, EventFilter.fromBundle(f));
        }
        floating = b.getBoolean("float", true);
        pinned = b.getBoolean("pin", false);
        locked = b.getBoolean("lock", false);
        focus = b.getBoolean("focus", false);
        // The nested bundle goes through fromBundle, so the second element comes back as the class
        // of its own type.
        if (b.has("bg"))
            second = fromBundle(b.getBundle("bg"));
    }

    /**
     * Makes the element of the class of its type.
     */
    public static SceneElement fromBundle(SceneBundle b) {
        // Types with no class of their own come back as a plain SceneElement; an "etype" naming no
        // constant makes valueOf throw.
        switch (ElementType.valueOf(b.getString("etype"))) {
            case BUTTON:
                return new SceneButton(b);
            case DOODLE:
                return new DoodleElement(b);
            case IMAGE:
                return new ImageElement(b);
            case MENU:
                return new GridMode(b);
            case SPINNER:
                return new ListElement(b);
            case TEXT:
                return new TextElement(b);
            case TEXTEDIT:
                return new SceneTextEdit(b);
            case WEB:
                return new FileSourceSettings(b);
            case PROPERTIES:
                return new SceneJson(b);
            default:
                return new SceneElement(b);
        }
    }

    /**
     * A new element of the type with its default arguments, named after the type; a button gets
     * a rectangle behind it.
     */
    public static SceneElement create(Context context, ElementType type) {
        // The properties element is made by SceneJson's own constructor and gets no type name.
        if (type == ElementType.PROPERTIES)
            return new SceneJson();
        String name = getTypeName(context.getResources(), type);
        SceneElement e;
        switch (type) {
            case BUTTON:
                e = new SceneButton(name);
                // The shape shares the button's name and gets a start colour (row 2), an end
                // colour (row 3) and a corner radius of 8 (row 4).
                SceneElement shape = new SceneElement(ElementType.RECT, name);
                shape.setString(2, "#FF607D8B");
                shape.setString(3, "#FF455A64");
                shape.setInt(4, 8);
                e.second = shape;
                break;
            case DOODLE:
                e = new DoodleElement(name);
                break;
            case IMAGE:
                e = new ImageElement(name);
                break;
            case MENU:
                e = new GridMode(name);
                break;
            case SPINNER:
                e = new ListElement(type, name);
                break;
            case TEXT:
                e = new TextElement(name);
                break;
            case TEXTEDIT:
                e = new SceneTextEdit(name);
                break;
            case WEB:
                e = new FileSourceSettings(name);
                break;
            case OVAL:
            case RECT:
                e = new SceneElement(type, name);
                // Sets only the start colour; shading stays at choice 0, the first of its array.
                e.setString(2, "#FF607D8B");
                break;
            default:
                e = new SceneElement(type, name);
                break;
        }
        return e;
    }

    @Override
    public SceneBundle pack(int flags) {
        SceneBundle b = new SceneBundle(TYPE_NAME, 1);
        b.put("etype", type.name());
        // With a null name no "nme" is written.
        if (name != null)
            b.put("nme", name);
        // Same layout the bundle constructor reads: orientation o at offset o * 4.
        int[] geo = new int[geometry.length * 4];
        for (int o = 0; o < geometry.length; o++)
            System.arraycopy(geometry[o], 0, geo, o * 4, 4);
        b.put("geo", geo);
        // Like "float", "pin", "lock" and "focus" below, only a value differing from the reader's
        // default is written.
        if (!visible)
            b.putBoolean("vis", false);
        // Written even when empty, giving zero-length arrays rather than missing keys.
        int[] events = new int[taskIds.size()];
        int[] tasks = new int[taskIds.size()];
        for (int i = 0; i < events.length; i++) {
            events[i] = taskIds.keyAt(i);
            tasks[i] = taskIds.valueAt(i);
        }
        b.put("evs", events);
        b.put("tids", tasks);
        for (int i = 0; i < specs.length; i++) {
            Object a = args[i];
            SceneBundle ab;
            // The name is not stored twice; see nameArg.
            if ("sename".equals(specs[i].kind))
                continue;
            // The order of the checks matches the objects newArg and setImage/setScene can put in
            // a row; anything else is cast to StringArg.
            if (a instanceof IntArg)
                ab = ((IntArg) a).pack();
            else if (a instanceof BoolArg)
                ab = ((BoolArg) a).pack();
            else if (a instanceof TaskIcon)
                ab = ((TaskIcon) a).toBundle(flags);
            else if (a instanceof Scene)
                ab = ((Scene) a).pack(flags);
            else
                ab = ((StringArg) a).pack();
            b.putBundle(SceneBundle.indexedKey("arg", i), ab);
        }
        for (int i = 0; i < filters.size(); i++)
            b.putBundle(SceneBundle.indexedKey("flt", filters.keyAt(i)), filters.valueAt(i).pack(flags));
        if (!floating)
            b.putBoolean("float", false);
        if (pinned)
            b.putBoolean("pin", true);
        if (locked)
            b.putBoolean("lock", true);
        if (focus)
            b.putBoolean("focus", true);
        // The second element is packed whole, so it round-trips with its own arguments and
        // geometry.
        if (second != null)
            b.putBundle("bg", second.pack(flags));
        return b;
    }

    /**
     * A pack and unpack round trip copies all stored state deeply; orientation, scale and scene
     * size are not packed and are copied by hand, while views are never copied.
     */
    public SceneElement copy(boolean keepTasks) {
        SceneElement e = fromBundle(pack(0));
        e.orientation = orientation;
        e.scale = scale;
        e.sceneWidth = sceneWidth;
        e.sceneHeight = sceneHeight;
        // Without keepTasks the copy starts with no event links; filters are still copied.
        if (!keepTasks)
            e.taskIds.clear();
        return e;
    }

    public ElementType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Keeps args[0] in step with the field; a null name is kept as null in the field but as "" in
     * the argument.
     */
    public void setName(String name) {
        this.name = name;
        if (specs.length > 0 && "sename".equals(specs[0].kind))
            ((StringArg) args[0]).setValue(name == null ? "" : name);
    }

    public boolean isType(ElementType t) {
        return type == t;
    }

    public String getHelpPage() {
        return HasArgsEdit.getHelpPath("el", "elements", type.name().toLowerCase());
    }

    /**
     * Which geometry (Scene.Orientation ordinal) the methods without an orientation use.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * The orientation variants work on raw stored values, with no scaling.
     */
    public int getX(Scene.Orientation o) {
        return geometry[o.ordinal()][X];
    }

    public int getY(Scene.Orientation o) {
        return geometry[o.ordinal()][Y];
    }

    public int getWidth(Scene.Orientation o) {
        return geometry[o.ordinal()][W];
    }

    public int getHeight(Scene.Orientation o) {
        return geometry[o.ordinal()][H];
    }

    public int getRight(Scene.Orientation o) {
        return getX(o) + getWidth(o);
    }

    public int getBottom(Scene.Orientation o) {
        return getY(o) + getHeight(o);
    }

    public void setX(Scene.Orientation o, int x) {
        geometry[o.ordinal()][X] = x;
    }

    public void setY(Scene.Orientation o, int y) {
        geometry[o.ordinal()][Y] = y;
    }

    public void setWidth(Scene.Orientation o, int width) {
        geometry[o.ordinal()][W] = width;
    }

    public void setHeight(Scene.Orientation o, int height) {
        geometry[o.ordinal()][H] = height;
    }

    /**
     * Converts the stored ordinal; an ordinal outside values() throws here and so in every
     * no-orientation geometry method.
     */
    private Scene.Orientation current() {
        return Scene.Orientation.values()[orientation];
    }

    /**
     * Rounds to the nearest pixel; with scale 1.5 a stored 15 gives 22.5, rounded to 23.
     */
    private int scaled(int value) {
        return (int) Math.round(value * scale);
    }

    /**
     * Because both directions round, a set then get can move by one: at scale 2 setting 7 stores
     * round(3.5) = 4, and getX then answers 8.
     */
    private int unscaled(int value) {
        return (int) Math.round(value / scale);
    }

    public int getX() {
        return scaled(getX(current()));
    }

    public void setX(int x) {
        setX(current(), unscaled(x));
    }

    public int getY() {
        return scaled(getY(current()));
    }

    public void setY(int y) {
        setY(current(), unscaled(y));
    }

    public int getWidth() {
        return scaled(getWidth(current()));
    }

    public void setWidth(int width) {
        setWidth(current(), unscaled(width));
    }

    public int getHeight() {
        return scaled(getHeight(current()));
    }

    public void setHeight(int height) {
        setHeight(current(), unscaled(height));
    }

    /**
     * Both values are in display scale and are stored unscaled in the current orientation.
     */
    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    /**
     * Adds separately rounded x and width, so it can differ by one from scaling the stored right
     * edge.
     */
    public int getRight() {
        return getX() + getWidth();
    }

    public int getBottom() {
        return getY() + getHeight();
    }

    public Rect getBounds() {
        // In display scale; getGeometry gives the same box unscaled.
        return new Rect(getX(), getY(), getRight(), getBottom());
    }

    /**
     * Rect.contains counts the left and top edges but not the right and bottom ones, and an empty
     * box contains no point.
     */
    public boolean contains(int x, int y) {
        return getBounds().contains(x, y);
    }

    /**
     * Works in display scale; a 100 wide element in a 300 wide scene gets x = 100, and an element
     * larger than the scene gets a negative position.
     */
    public void centreIn(int width, int height) {
        setX((width - getWidth()) / 2);
        setY((height - getHeight()) / 2);
    }

    /**
     * The unscaled geometry in the current orientation, for showing.
     */
    public Rect getGeometry() {
        // Reads current() directly, so scale plays no part here.
        Scene.Orientation o = current();
        return new Rect(getX(o), getY(o), getRight(o), getBottom(o));
    }

    /**
     * An element is placed once it has a size; a placed element keeps its position and size
     * when it is added to a scene.
     */
    public boolean hasFixedX() {
        // Both tests just check for a non-zero size in the current orientation, so an element with
        // a size counts as placed in x and y as well.
        return hasFixedWidth() && hasFixedHeight();
    }

    public boolean hasFixedY() {
        return hasFixedX();
    }

    public boolean hasFixedWidth() {
        // Reads the stored, unscaled width, so the display scale does not change the answer.
        return getWidth(current()) > 0;
    }

    public boolean hasFixedHeight() {
        return getHeight(current()) > 0;
    }

    /**
     * The size a new element takes in a scene of the given width or height.
     */
    public int defaultWidth(int sceneWidth) {
        // At least 40: a button in a 90 wide scene gets max(40, 30) = 40, in a 300 wide scene 100;
        // other types not named take two thirds.
        switch (type) {
            case CHECKBOX:
            case TOGGLE:
            case BUTTON:
                return Math.max(40, sceneWidth / 3);
            case RECT:
            case OVAL:
            case IMAGE:
            case DOODLE:
                return Math.max(40, sceneWidth / 4);
            default:
                return Math.max(40, sceneWidth * 2 / 3);
        }
    }

    /**
     * For a 480 high scene: menu, web, map, video and doodle get 160, shapes and images 80, all
     * others max(40, 40) = 40.
     */
    public int defaultHeight(int sceneHeight) {
        switch (type) {
            case MENU:
            case WEB:
            case MAP:
            case VIDEO:
            case DOODLE:
                return Math.max(40, sceneHeight / 3);
            case RECT:
            case OVAL:
            case IMAGE:
                return Math.max(40, sceneHeight / 6);
            default:
                return Math.max(40, sceneHeight / 12);
        }
    }

    /**
     * Sets the display scale (the zoom of the editor) and answers the previous one.
     */
    public double setScale(double scale) {
        // Views are not moved here; the next updateGeometry, setRedraw or refreshState lays them
        // out in the new scale.
        double old = this.scale;
        this.scale = scale;
        return old;
    }

    /**
     * The size of the scene the element is in, in the display scale.
     */
    public void setSceneSize(int width, int height) {
        // Convert with the scale already in force: at scale 2 a 720 wide scene is stored as 360,
        // the unit of the stored geometry.
        sceneWidth = unscaled(width);
        sceneHeight = unscaled(height);
    }

    public boolean isBackground() {
        return !floating;
    }

    /**
     * An element that stops floating becomes the scene's background and fills it.
     */
    public void setFloating(boolean floating) {
        // Turning floating back on leaves the geometry as it was.
        this.floating = floating;
        if (!floating)
            fillScene();
    }

    public boolean isPinned() {
        return pinned;
    }

    public void togglePin() {
        pinned = !pinned;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean hasFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    /**
     * Makes the element fill the scene (as its background does).
     */
    void fillScene() {
        // Writes the stored scene size straight into the current orientation's geometry, then
        // moves any views to it.
        Scene.Orientation o = current();
        setX(o, 0);
        setY(o, 0);
        setWidth(o, sceneWidth);
        setHeight(o, sceneHeight);
        applyLayout();
    }

    /**
     * Moves the views to the element's geometry; an element that no longer fills the scene
     * stops being its background.
     */
    public void updateGeometry() {
        Scene.Orientation o = current();
        // Only an exact match of all four values with the scene size counts as background; x = 1
        // or a width one short makes it floating again.
        floating = !(getX(o) == 0 && getY(o) == 0 && getWidth(o) == sceneWidth && getHeight(o) == sceneHeight);
        applyLayout();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSceneProperties() {
        return type == ElementType.PROPERTIES;
    }

    /**
     * -1 when no task is linked to the event.
     */
    public int getTaskId(int event) {
        // getTaskId and isTaskLinked take the event index of eventsFor, not an EventType ordinal.
        return taskIds.get(event, -1);
    }

    public void setTaskId(int event, int taskId) {
        // Passing -1 unlinks rather than storing -1, which keeps -1 free as the "no task" answer.
        if (taskId == -1)
            taskIds.delete(event);
        else
            taskIds.put(event, taskId);
    }

    public boolean isTaskLinked(int event) {
        return getTaskId(event) != -1;
    }

    public int getLinkedTaskCount() {
        return taskIds.size();
    }

    /**
     * index runs over 0..getLinkedTaskCount()-1 in ascending event order, as SparseIntArray keeps
     * keys sorted; it is not an event number.
     */
    public int getLinkedTaskId(int index) {
        return taskIds.valueAt(index);
    }

    /**
     * Walks backwards because removeAt shifts later entries down; one task linked to several
     * events is unlinked from all of them.
     */
    void unlinkTask(int id) {
        for (int i = taskIds.size() - 1; i >= 0; i--)
            if (taskIds.valueAt(i) == id)
                taskIds.removeAt(i);
    }

    /**
     * Points every linked task at its new id (imports give tasks new ids).
     */
    void remapTaskIds(java.util.Map<Integer, Integer> newIds) {
        // Ids missing from the map are left as they are.
        for (int i = 0; i < taskIds.size(); i++) {
            Integer to = newIds.get(taskIds.valueAt(i));
            if (to != null)
                taskIds.setValueAt(i, to);
        }
    }

    // ---- arguments ----

    @Override
    public int getCode() {
        // The HasArgs code of an element is its type ordinal, e.g. 0 for BUTTON.
        return type.ordinal();
    }

    @Override
    public int getArgCount() {
        return specs.length;
    }

    @Override
    public int getArgType(int index) {
        // One of the type numbers above, taken from the row's spec.
        return specs[index].type;
    }

    @Override
    public Object getArg(int index) {
        return args[index];
    }

    /**
     * Only valid for a row made by sceneArg (the menu's item layout); another row makes the cast
     * throw.
     */
    public Scene getSceneArg(int index) {
        return (Scene) args[index];
    }

    public String getArgLabel(Resources res, int index) {
        return res.getString(specs[index].label);
    }

    public int getIntDefault(int index) {
        return specs[index].def;
    }

    /**
     * The choices of a number argument shown as a spinner, null for other arguments.
     */
    public String[] getSpinnerLabels(Resources res, int index) {
        // Non-null only for rows built by choiceArg.
        return specs[index].choices == 0 ? null : res.getStringArray(specs[index].choices);
    }

    public boolean isSeekBarArg(int index) {
        return (specs[index].flags & SEEK) != 0;
    }

    /**
     * A slider argument that can be switched to a variable.
     */
    public boolean allowsVariable(int index) {
        // Rows from seekArg; choices and booleans never qualify.
        return isSeekBarArg(index) && (specs[index].flags & VARIABLE) != 0;
    }

    /**
     * A number typed as text that may be a variable instead.
     */
    public boolean acceptsVariable(int index, int flags) {
        // Rows from numberArg, the typed numbers that are not sliders.
        return !isSeekBarArg(index) && (specs[index].flags & VARIABLE) != 0;
    }

    public int getMin(int index) {
        return specs[index].min;
    }

    public int getMax(int index) {
        return specs[index].max;
    }

    /**
     * The kind of a string argument ("sename", "t", "col", "f", "font", "latlong"), "" for others.
     */
    public String getStringArgKind(int index) {
        // Null kinds, the rows that are not strings, come back as "".
        return specs[index].kind == null ? "" : specs[index].kind;
    }

    /**
     * Free texts get the variable button, so a variable can be put in them.
     */
    public boolean showsVariableButton(int index, int flags) {
        // Only rows built by textArg have kind "t", so colours, fonts, files and the name get no
        // variable button.
        return "t".equals(specs[index].kind);
    }

    public boolean isOptional(int index) {
        return (specs[index].flags & OPTIONAL) != 0;
    }

    public int getLineCount(int index) {
        return specs[index].lines;
    }

    /**
     * Stored, unscaled size in the current orientation, unlike getWidth().
     */
    public int getShapeWidth() {
        return getWidth(current());
    }

    public int getShapeHeight() {
        return getHeight(current());
    }

    int getInt(int index) {
        return getIntArg(index).getValue();
    }

    String getString(int index) {
        return getStringArg(index).getValue();
    }

    public void setInt(int index, int value) {
        getIntArg(index).setValue(value);
    }

    public void setString(int index, String value) {
        // The name row goes through setName so the field and args[0] stay equal.
        if ("sename".equals(specs[index].kind))
            setName(value);
        else
            getStringArg(index).setValue(value);
    }

    public void setBoolean(int index, boolean value) {
        getBoolArg(index).setValue(value);
    }

    public void setImage(int index, TaskIcon icon) {
        // Replaces the row's object instead of changing the one in place, so an icon held
        // elsewhere is not altered.
        args[index] = icon;
    }

    public void setScene(int index, Scene scene) {
        args[index] = scene;
    }

    /**
     * Takes the size of a sub-scene (a menu's item layout) in both orientations.
     */
    public void setSizeFromScene(Scene scene) {
        // Stored values in every orientation, no scaling; positions are left as they were.
        for (Scene.Orientation o : Scene.Orientation.values()) {
            setWidth(o, scene.getWidth(o));
            setHeight(o, scene.getHeight(o));
        }
    }

    public void setWidthFromScene(Scene scene) {
        for (Scene.Orientation o : Scene.Orientation.values())
            setWidth(o, scene.getWidth(o));
    }

    // ---- kinds ----

    public boolean isListElement() {
        return type == ElementType.SPINNER;
    }

    public boolean isMenuElement() {
        return type == ElementType.MENU;
    }

    public boolean isWebElement() {
        return type == ElementType.WEB;
    }

    public boolean isShape() {
        return type == ElementType.RECT || type == ElementType.OVAL;
    }

    /**
     * Only valid on the properties element, which fromBundle and create make as SceneJson; on any
     * other element the cast throws.
     */
    public SceneJson getProperties() {
        return (SceneJson) this;
    }

    /**
     * This class always answers null from getItemList, so only element classes that override it
     * have items.
     */
    public boolean hasItemList() {
        return getItemList() != null;
    }

    /**
     * The items of a menu, spinner or title bar; null for other elements.
     */
    public ListItems getItemList() {
        return null;
    }

    public boolean hasItemsTab() {
        return hasItemList();
    }

    public String getItemsTabLabel(Resources res) {
        // Only for elements with an item list; the count is shown in brackets after the items
        // label, e.g. 3 items gives the label then " (3)".
        return res.getString(R.string.pl_items) + " (" + getItemList().getItemCount() + ")";
    }

    public boolean hasFill() {
        return getFill() != null;
    }

    /**
     * Where a menu's items come from; null for other elements.
     */
    public FillSettings getFill() {
        return null;
    }

    public boolean hasSecondElement() {
        return second != null;
    }

    /**
     * The element behind this one, which takes this one's size.
     */
    public SceneElement getSecondElement() {
        // Every call first makes the second element the same stored size as this one in every
        // orientation and copies orientation and scale, so it is laid out and drawn at this
        // element's size; with no second element it throws, so check hasSecondElement first.
        for (Scene.Orientation o : Scene.Orientation.values()) {
            second.setWidth(o, getWidth(o));
            second.setHeight(o, getHeight(o));
        }
        second.orientation = orientation;
        second.scale = scale;
        return second;
    }

    // ---- events ----

    public EventType[] getEventTypes() {
        return eventsFor(type);
    }

    public int getEventCount() {
        return getEventTypes().length;
    }

    /**
     * -1 when the element has no such event.
     */
    public int getEventIndex(EventType event) {
        // The answer is the event number the task and filter methods take.
        EventType[] events = getEventTypes();
        for (int i = 0; i < events.length; i++)
            if (events[i] == event)
                return i;
        return -1;
    }

    public int[] getEventLabels() {
        EventType[] events = getEventTypes();
        int[] labels = new int[events.length];
        for (int i = 0; i < events.length; i++)
            labels[i] = EVENT_LABELS[events[i].ordinal()];
        return labels;
    }

    public boolean hasFilter(int event) {
        // Only events given a filter by the constructor or setFilter have one.
        return filters.get(event) != null;
    }

    public EventFilter getFilter(int event) {
        return filters.get(event);
    }

    public void setFilter(int event, EventFilter filter) {
        filters.put(event, filter);
    }

    /**
     * The local variables the event's task is given.
     */
    public String[] getRelevantVariables(int event) {
        // event is an index into this element's events; a number outside the list makes the array
        // access throw.
        switch (getEventTypes()[event]) {
            case Click:
            case LongClick:
                return new String[]{"%tap_x", "%tap_y"};
            case Stroke:
                return new String[]{"%stroke_dir", "%stroke_len"};
            case LinkClick:
                return new String[]{"%link_url"};
            case Key:
                return new String[]{"%key"};
            case ItemSelected:
                return new String[]{"%tap_index", "%tap_label"};
            case ValueSelected:
            case TextChanged:
                return new String[]{"%new_val"};
            case PageLoaded:
                return new String[]{"%page_url"};
            default:
                return new String[0];
        }
    }

    // ---- tasks ----

    /**
     * Gives the element its own copies of the unnamed tasks it links to, so that a pasted copy
     * does not share them with the original.
     */
    public void bindStore(BackupFileStore store) {
        // Tasks with a name stay shared; each unnamed one is replaced by a copy under a fresh id,
        // and the link is pointed at the copy.
        for (int i = 0; i < taskIds.size(); i++) {
            Task t = store.getTask(taskIds.valueAt(i));
            if (t != null && !t.hasName()) {
                Task copy = t.copy();
                copy.setId(store.newTaskId());
                store.addTask(copy, -1);
                taskIds.setValueAt(i, copy.getId());
            }
        }
    }

    /**
     * Unlinks the tasks the store no longer has and brings the references of item actions up to
     * date; true when something had to be mended.
     */
    public boolean checkProblems(String sceneName, PackageManager pm, BackupFileStore store) {
        boolean mended = false;
        // Backwards for the same removeAt reason as unlinkTask; scene task ids are kept even
        // though the store does not hold them.
        for (int i = taskIds.size() - 1; i >= 0; i--) {
            int id = taskIds.valueAt(i);
            if (!Scene.isSceneTaskId(id) && !store.hasTask(id)) {
                taskIds.removeAt(i);
                mended = true;
            }
        }
        // Item actions are brought up to date even when no link was removed, but only removed
        // links make the answer true.
        if (hasItemList())
            for (ListItem2 item : getItemList().getItems())
                if (item.getAction() != null)
                    item.getAction().updateReferences(pm, store, sceneName);
        return mended;
    }

    // ---- display ----

    public void createDisplay(Activity activity, DisplayMetrics metrics, int flags) {
        // Kept for density and text size; bindView gets no variables, so texts show as typed.
        this.metrics = metrics;
        displayView = makeView(activity);
        // In the editor the display view takes no focus.
        if ((flags & FLAG_EDITOR) != 0)
            displayView.setFocusable(false);
        bindView(activity, displayView, null);
        // The frame exists only with FLAG_FRAME; setBorderColour then gives it the last border
        // colour and applyLayout places both views.
        frameView = (flags & FLAG_FRAME) != 0 ? new View(activity) : null;
        setBorderColour(borderColour);
        applyLayout();
    }

    /**
     * Adds the display view and, above it, the frame: two children per element.
     */
    public void attachTo(ViewGroup container) {
        // Inserts before a trailing background picture: with 5 children the last being the
        // background, the view goes at 4, the frame at 5 and the picture moves to 6.
        int at = container.getChildCount();
        // the scene's background picture stays the last child (it is drawn behind by its z)
        if (at > 0 && Scene.BACKGROUND_TAG.equals(container.getChildAt(at - 1).getTag()))
            at--;
        container.addView(displayView, at);
        if (frameView != null)
            container.addView(frameView, at + 1);
    }

    public boolean hasDisplay() {
        return displayView != null;
    }

    public View getDisplayView() {
        return displayView;
    }

    public void setDisplayView(View view) {
        displayView = view;
    }

    public View getFrameView() {
        return frameView;
    }

    public void setFrameView(View view) {
        frameView = view;
    }

    public View getView() {
        return displayView;
    }

    /**
     * The view that shows the element's text, null when it shows none.
     */
    public View getLabelView() {
        return displayView instanceof TextView ? displayView : null;
    }

    /**
     * Takes the views out of their container and forgets them.
     */
    void destroyDisplay() {
        // The map view is told first, before it is taken out of its parent.
        if (displayView instanceof MyMapView)
            ((MyMapView) displayView).onDestroy();
        // A view with no ViewGroup parent is just dropped.
        for (View v : new View[]{displayView, frameView})
            if (v != null && v.getParent() instanceof ViewGroup)
                ((ViewGroup) v.getParent()).removeView(v);
        displayView = null;
        frameView = null;
    }

    void dispatchMapEvent(MyMapView.MapLifecycleEvent event) {
        if (displayView instanceof MyMapView)
            ((MyMapView) displayView).dispatch(event);
    }

    /**
     * Lays the views out again; true also redraws them.
     */
    public void setRedraw(boolean redraw) {
        // Lays out even when redraw is false; with no display view only the layout call runs, and
        // it does nothing.
        applyLayout();
        if (redraw && displayView != null) {
            displayView.invalidate();
            if (frameView != null)
                frameView.invalidate();
        }
    }

    public void setBorderColour(int colour) {
        borderColour = colour;
        if (frameView != null) {
            GradientDrawable border = new GradientDrawable();
            // Two density-independent pixels, at least one pixel; density 2.75 gives (int) 5.5 =
            // 5.
            border.setStroke(Math.max(1, (int) (2 * density())), colour);
            frameView.setBackground(border);
        }
    }

    /**
     * Does nothing before createDisplay; the frame gets the same box as the display view, so it
     * sits exactly over it, and the params assume a RelativeLayout parent.
     */
    private void applyLayout() {
        if (displayView == null)
            return;
        for (View v : new View[]{displayView, frameView}) {
            if (v == null)
                continue;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getWidth(), getHeight());
            lp.leftMargin = getX();
            lp.topMargin = getY();
            v.setLayoutParams(lp);
        }
    }

    /**
     * Shows the current arguments in the views. In the editor a hidden element stays in sight,
     * faded. localVars, when given, fill in the variables of texts.
     */
    public void refreshState(Activity activity, BackupFileStore store, int flags, Bundle localVars) {
        // Without a display view nothing is refreshed.
        if (displayView == null)
            return;
        bindView(activity, displayView, localVars);
        if ((flags & FLAG_EDITOR) != 0) {
            displayView.setVisibility(View.VISIBLE);
            // In the editor a hidden element stays laid out at 40% opacity so it can still be
            // picked.
            displayView.setAlpha(visible ? 1f : 0.4f);
        } else {
            // GONE also frees its space; focus is asked for only when the element is shown this
            // way.
            displayView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (focus)
                displayView.requestFocus();
        }
        applyLayout();
    }

    /**
     * The metrics the display was made with, or those of views taken over from another element.
     */
    private DisplayMetrics metrics() {
        // Falls back on the view's resources when metrics were not given, e.g. after
        // setDisplayView took over views.
        if (metrics == null && displayView != null)
            metrics = displayView.getResources().getDisplayMetrics();
        return metrics;
    }

    private float density() {
        return metrics() == null ? 1f : metrics.density;
    }

    private float textSizePx(int sp) {
        // Text size in sp times scaled density times display scale: 16 sp at 2.0 and scale 1.5
        // gives 48 px.
        return (float) (sp * (metrics() == null ? 1f : metrics.scaledDensity) * scale);
    }

    private String text(Context context, int index, Bundle localVars) {
        String t = getString(index);
        // Variables in the text are filled in only when localVars are given.
        return localVars == null ? t : VariableExpander.expand(context, t, localVars);
    }

    private static void setColour(TextView view, String colour) {
        // An invalid or empty colour leaves the view's current text colour.
        if (ColourUtil.isValidColour(colour))
            view.setTextColor(ColourUtil.parseColour(colour));
    }

    private static void setFont(TextView view, String path) {
        // Only a path that names an existing file changes the typeface; otherwise the view keeps
        // its own.
        if (!TextUtils.isEmpty(path) && new File(path).isFile())
            view.setTypeface(Typeface.createFromFile(path));
    }

    private static int gravityOf(int alignment) {
        // Alignment 0 gives start, 2 gives end, both vertically centred; 1 and any other value
        // centre both ways.
        return alignment == 0 ? Gravity.START | Gravity.CENTER_VERTICAL
                : alignment == 2 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER;
    }

    /**
     * The drawable of a shape: fill or gradient, rounded corners and border, in display scale.
     */
    Drawable makeShapeDrawable() {
        GradientDrawable d = new GradientDrawable();
        d.setShape(type == ElementType.OVAL ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        // An invalid start colour draws grey.
        int start = ColourUtil.isValidColour(getString(2)) ? ColourUtil.parseColour(getString(2)) : Color.GRAY;
        // The stored choice is used as an index into ShadingType.Kind, so a value past its last
        // constant throws.
        ShadingType.Kind shading = ShadingType.Kind.values()[getInt(1)];
        // Solid when there is no shading or the end colour is invalid, so a bad end colour drops
        // the gradient.
        if (shading == ShadingType.Kind.None || !ColourUtil.isValidColour(getString(3))) {
            d.setColor(start);
        } else {
            d.setColors(new int[]{start, ColourUtil.parseColour(getString(3))});
            d.setGradientType(shading == ShadingType.Kind.Radial ? GradientDrawable.RADIAL_GRADIENT : GradientDrawable.LINEAR_GRADIENT);
            // Half the larger display side, at least 1: a 200 by 100 element gives 100.
            d.setGradientRadius(Math.max(1, Math.max(getWidth(), getHeight()) / 2f));
        }
        // Corner radius from row 4, in display scale.
        float r = (float) (getInt(4) * scale);
        float[] radii;
        // Corner pairs run top-left, top-right, bottom-right, bottom-left: 1 rounds the top, 2 the
        // bottom, 3 the left side, 4 the right side; 0 and any other value round all four.
        switch (getInt(5)) {
            case 1:
                radii = new float[]{r, r, r, r, 0, 0, 0, 0};
                break;
            case 2:
                radii = new float[]{0, 0, 0, 0, r, r, r, r};
                break;
            case 3:
                radii = new float[]{r, r, 0, 0, 0, 0, r, r};
                break;
            case 4:
                radii = new float[]{0, 0, r, r, r, r, 0, 0};
                break;
            default:
                radii = new float[]{r, r, r, r, r, r, r, r};
                break;
        }
        d.setCornerRadii(radii);
        // A border is drawn only when row 6 is above 0, scaled, at least one pixel wide, in the
        // colour of row 7.
        if (getInt(6) > 0)
            d.setStroke((int) Math.max(1, getInt(6) * scale), ColourUtil.parseColour(getString(7)));
        return d;
    }

    private List<String> itemLabels() {
        // A null label is shown as an empty line so positions still match the items.
        List<String> labels = new ArrayList<>();
        for (ListItem2 item : getItemList().getItems())
            labels.add(item.getLabel() == null ? "" : item.getLabel());
        return labels;
    }

    /**
     * The map view gets onCreate(null) at once, before bindView sets its type, centre and zoom.
     */
    protected View makeView(Context c) {
        switch (type) {
            case BUTTON:
                return new MyButton(c);
            case TEXTEDIT:
                return new EditText(c);
            case CHECKBOX:
                return new CheckBox(c);
            case TOGGLE:
                return new ToggleButton(c);
            case SLIDER:
                return new SeekBar(c);
            case PICKER:
                return new NumberPicker(c);
            case SPINNER:
                return new Spinner(c);
            case MENU:
                return new ListView(c);
            case IMAGE:
            case DOODLE:
                return new ImageView(c);
            case WEB:
                return new WebView(c);
            case VIDEO:
                return new VideoView(c);
            case MAP: {
                MyMapView map = new MyMapView(c);
                map.onCreate(null);
                return map;
            }
            case TEXT:
                return new TextView(c);
            default:
                return new View(c);
        }
    }

    /**
     * Reads rows by the numbers of specsFor, so each case must follow that type's list.
     */
    protected void bindView(Context c, View v, Bundle localVars) {
        switch (type) {
            case BUTTON: {
                MyButton b = (MyButton) v;
                // With the label hidden the text is set empty rather than the view hidden, so the
                // icon still shows.
                b.setText(getBoolArg(6).getValue() ? text(c, 1, localVars) : "");
                b.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx(getInt(2)));
                setColour(b, getString(3));
                b.setAlignment(MyButton.Alignment.values()[getInt(4)]);
                setFont(b, getString(5));
                b.setIcon(getImageArg(7).isEmpty() ? null : getImageArg(7).loadDrawable(c));
                // Uses getSecondElement so the shape takes the button's size before it is drawn.
                if (second != null)
                    b.setBackground(getSecondElement().makeShapeDrawable());
                break;
            }
            case TEXT: {
                TextView t = (TextView) v;
                // The stored choice indexes TextElement.TextMode; Html mode parses the text,
                // Scroll adds a scrolling movement.
                TextElement.TextMode mode = TextElement.TextMode.values()[getInt(7)];
                String s = text(c, 1, localVars);
                t.setText(mode == TextElement.TextMode.Html ? Html.fromHtml(s) : s);
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx(getInt(2)));
                setColour(t, getString(3));
                if (ColourUtil.isValidColour(getString(4)))
                    t.setBackgroundColor(ColourUtil.parseColour(getString(4)));
                t.setGravity(gravityOf(getInt(5)));
                setFont(t, getString(6));
                if (mode == TextElement.TextMode.Scroll)
                    t.setMovementMethod(new ScrollingMovementMethod());
                break;
            }
            case TEXTEDIT: {
                EditText e = (EditText) v;
                e.setText(text(c, 1, localVars));
                e.setHint(getString(2));
                e.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx(getInt(3)));
                setColour(e, getString(4));
                e.setInputType(SceneTextEdit.toAndroidInputType(ActionSpecs.InputType.values()[getInt(5)]));
                // Above 1 the field becomes multi-line with that many lines at most; 1 leaves its
                // single-line setting as it is.
                if (getInt(6) > 1) {
                    e.setSingleLine(false);
                    e.setMaxLines(getInt(6));
                }
                setFont(e, getString(7));
                // The slider maximum 1001 means no limit: 1001 adds no filter, 200 limits input to
                // 200 characters.
                if (getInt(8) < getMax(8))
                    e.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getInt(8))});
                break;
            }
            case CHECKBOX: {
                CheckBox b = (CheckBox) v;
                b.setText(text(c, 1, localVars));
                b.setChecked(getBoolArg(2).getValue());
                setColour(b, getString(3));
                break;
            }
            case TOGGLE: {
                ToggleButton t = (ToggleButton) v;
                t.setTextOn(text(c, 1, localVars));
                t.setTextOff(text(c, 2, localVars));
                t.setChecked(getBoolArg(3).getValue());
                break;
            }
            case SLIDER: {
                SeekBar b = (SeekBar) v;
                // A SeekBar runs from 0, so min is subtracted: min 10, max 50, start 30 gives max
                // 40, progress 20; min above max gives max 0.
                b.setMax(Math.max(0, getInt(3) - getInt(2)));
                b.setProgress(getInt(4) - getInt(2));
                break;
            }
            case PICKER: {
                NumberPicker n = (NumberPicker) v;
                // NumberPicker takes no negatives: min -5 and max 20 give 0..20, and min 30 with
                // max 10 swaps to 10..30.
                int lo = Math.max(0, Math.min(getInt(1), getInt(2)));
                n.setMinValue(lo);
                n.setMaxValue(Math.max(lo, Math.max(getInt(1), getInt(2))));
                n.setValue(getInt(3));
                break;
            }
            case SPINNER: {
                Spinner sp = (Spinner) v;
                sp.setAdapter(new ArrayAdapter<>(c, android.R.layout.simple_spinner_item, itemLabels()));
                // The last selected item wins when several are selected; with none the spinner
                // keeps its first.
                for (int i = 0; i < getItemList().getItemCount(); i++)
                    if (getItemList().getItem(i).isSelected())
                        sp.setSelection(i);
                break;
            }
            case MENU:
                ((ListView) v).setAdapter(new ArrayAdapter<>(c, android.R.layout.simple_list_item_1, itemLabels()));
                if (ColourUtil.isValidColour(getString(5)))
                    ((ListView) v).setDivider(new android.graphics.drawable.ColorDrawable(ColourUtil.parseColour(getString(5))));
                break;
            case IMAGE:
            case DOODLE: {
                ImageView i = (ImageView) v;
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // IMAGE and DOODLE elements are expected to be DrawableElement subclasses, which
                // create and fromBundle give for both types.
                i.setImageDrawable(((DrawableElement) this).getDrawable(c));
                if (type == ElementType.IMAGE) {
                    // Row 2, the frame, becomes equal padding on all sides in display scale before
                    // brightness is applied.
                    int pad = (int) (getInt(2) * scale);
                    i.setPadding(pad, pad, pad, pad);
                    ((ImageElement) this).applyBrightness(i);
                }
                break;
            }
            case RECT:
            case OVAL:
                v.setBackground(makeShapeDrawable());
                break;
            case WEB:
                ((FileSourceSettings) this).load((WebView) v);
                break;
            case VIDEO: {
                String path = getString(1);
                // Only an existing file is loaded; otherwise the video view stays empty.
                if (new File(path).isFile())
                    ((VideoView) v).setVideoPath(path);
                break;
            }
            case MAP: {
                MyMapView m = (MyMapView) v;
                // Row 1 map type, row 2 latitude and longitude text, row 3 zoom, each handed to
                // the map view unchanged.
                m.setMapType(getInt(1));
                m.setCentre(getString(2));
                m.setZoom(getInt(3));
                break;
            }
            default:
                break;
        }
    }
}
