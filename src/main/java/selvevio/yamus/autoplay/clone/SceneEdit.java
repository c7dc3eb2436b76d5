/*
 * Edits one scene. It loads the scene from the backup store (by name) or from a bundle, lays its
 * elements out in a container centred in the content view, and turns touches, arrow buttons and
 * popup menus into moves, resizes and element actions. There are two views: zoomed, where single
 * elements are edited under touchMode, and unzoomed, where the scene frame itself is resized under
 * touchModePrev. Detailed element and property editing is done by SceneEditElement through
 * startActivityForResult, and the result is merged back in onActivityResult. Every touch down
 * pushes a scene copy onto a ten-entry undo stack, and touch up drops that copy again if nothing
 * changed. Scene building needs measured views, so it runs from the container's layout callback;
 * saveAndExit either stores the scene or returns it packed.
 */
package selvevio.yamus.autoplay.clone;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolia.taskerm.util.ServiceUtil;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the toolbar and arrow buttons, and its own touch
 * listener for the element container.
 */
public class SceneEdit
        extends MyActivity
        implements
        View.OnClickListener,
        View.OnTouchListener {
    /**
     * Every id here gets this activity as click listener in initViews; onClick maps plain arrows
     * to a step of 1 and the "alt" arrows to a step of 2.
     */
    private static final int[] arrowIds = new int[]{
            R.id.arrow_down,
            R.id.arrow_down_alt,
            R.id.arrow_up,
            R.id.arrow_up_alt,
            R.id.arrow_left,
            R.id.arrow_left_alt,
            R.id.arrow_right,
            R.id.arrow_right_alt
    };

    /**
     * Static, so a copied element outlives this activity instance and can be pasted into a later
     * scene; it is filled by the Copy action and offered as Paste in the new-element menu.
     */
    private static SceneElement clipboardElement = null;
    /**
     * Set when the activity is first created and carried across recreation under the "ct" key.
     */
    private long createdTime;
    /**
     * Indexed by TouchMode ordinal in showTouchModeMenu, so the order must stay NORMAL, EDIT,
     * MOVE, RESIZE as in the enum.
     */
    int[] touchModeLabels = new int[]{
            R.string.ml_scene_touch_mode_normal,
            R.string.button_label_edit,
            R.string.ml_scene_touch_mode_move,
            R.string.ml_scene_touch_mode_resize,
    };

    /**
     * Distance from the element's top-left corner to the finger at touch down; onTouchMove
     * subtracts it so a dragged element keeps its place under the finger.
     */
    private int grabOffsetX;
    private int grabOffsetY;
    /**
     * Point of the last touch down; used for the 20-pixel drag threshold and as the drop point of
     * a new element. The add button sets both to -1 so the new element is centred.
     */
    private int downX;
    private int downY;
    /**
     * Latest pointer position, read by the long-press handler to check that the finger is still on
     * the selected element.
     */
    private int lastX;
    private int lastY;
    // edge bits: 1 top, 2 right, 4 bottom, 8 left
    private int resizeEdges;
    /**
     * Mode used while zoomed. touchModePrev is the mode used while unzoomed, where the menu offers
     * only NORMAL and RESIZE.
     */
    private TouchMode touchMode = TouchMode.NORMAL;
    private TouchMode touchModePrev = TouchMode.NORMAL;
    /**
     * Launch flags from the intent or saved state: bit 1 hides restricted element types, bit 2
     * makes saveAndExit return the packed scene instead of storing it, and 0x200 saves and exits
     * once the element editor returns.
     */
    private int flags;
    private boolean zoomed = false;
    private Scene scene;
    /**
     * Two timer slots indexed by timer id; slot 0 is the long press. Each handler's message "what"
     * equals its slot, so removeMessages(timerId) cancels exactly that timer.
     */
    private Handler[] delayHandlers = new Handler[2];
    /**
     * Element under the finger during the current gesture, which decides the move or resize
     * border; -1 when none. selectedElementIndex below is the element that menus, arrows and depth
     * changes act on.
     */
    private int selectedTouchIndex = -1;
    /**
     * -1 whenever no touch is in progress; the layout callback skips rebuilding the scene while it
     * is set, and onTouchUp compares against it for the one-second tap test.
     */
    private long lastTouchTime = -1;
    private int selectedElementIndex = -1;
    /**
     * Index of the element sent to the editor, or -1 for a new one; saved as "ei" so a result
     * arriving after recreation still lands on the right element.
     */
    private int editIndex = -1;
    /**
     * Scene copies, newest last, capped at ten entries by pushUndoState.
     */
    private List<Scene> undoStack = new ArrayList<>();
    /**
     * Set when a gesture changed something or opened a menu; onTouchUp then keeps the undo
     * snapshot taken at touch down instead of dropping it.
     */
    private boolean touchDragging = false;
    private boolean mapInitialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug("SceneEdit", "oncreate");
        // The theme is applied before super.onCreate so the first inflation already uses it.
        MyActivity.applyTheme(this, 0);

        // A window feature has to be requested before any content is set, which initViews does
        // below.
        getWindow().requestFeature(9 /*Window.FEATURE_ACTION_BAR_OVERLAY*/);
        super.onCreate(savedInstanceState);

        initViews();

        final Resources res = getResources();
        boolean startZoomed = true;
        final ActionBar actionBar = ActionBarUtil.setup(this, true);
        if (actionBar != null) {
            actionBar.setTitle(ResourceUtil.getString(this, R.string.at_scene_edit));
            actionBar.setBackgroundDrawable(res.getDrawable(ThemeSettings.getAttrResource(this, R.attr.drawableColourABOverlay), null));
        }
        // Fresh start. A stored scene is copied so edits reach the store only through saveAndExit;
        // an unknown name gives a new empty scene, which opens unzoomed.
        if (savedInstanceState == null) {
            createdTime = System.currentTimeMillis();
            Log.debug("SceneEdit", "no icicle");
            Intent intent = getIntent();
            String name = null;
            if (intent.hasExtra("name")) {
                name = intent.getStringExtra("name");
                BackupFileStore data = BackupFileStore.get(this);
                if (data.hasScene(name)) {
                    scene = data.getScene(name).copy();
                } else {
                    scene = new Scene();
                    scene.setName(name);
                    startZoomed = false;
                }
            } else {
                // Without a name, the caller may pass the whole scene as a packed bundle under
                // "sc"; that path also opens unzoomed.
                if (intent.hasExtra("sc")) {
                    scene = new Scene(new SceneBundle(intent.getBundleExtra("sc")));
                } else {
                    Log.error("SceneEdit", "no name or scene bundle");
                }
                startZoomed = false;
            }
            flags = intent.getIntExtra("flags", 0);
        } else {
            scene = new Scene(
                    new SceneBundle(savedInstanceState.getBundle("sc"))
            );
            if (savedInstanceState.containsKey("tm")) {
                touchMode = TouchMode.valueOf(savedInstanceState.getString("tm"));
            }
            flags = savedInstanceState.getInt("flags", 0);
            editIndex = savedInstanceState.getInt("ei");
            createdTime = savedInstanceState.getLong("ct");
            startZoomed = savedInstanceState.getBoolean("zoomed");
        }
        updateOrientation();
        // setZoomIcon also sets the zoomed field, so isZoomed() is valid from here on.
        setZoomIcon(startZoomed);
        scene.initPackages(getPackageManager(), BackupFileStore.get(this));
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                // The scene is told the current device orientation before any layout pass builds
                // its views.
                scene.setOrientation(config.orientation);
            }
        }

        updateTouchModeUi("onCreate", touchMode);

        // The preview tip is shown only when the editor opens unzoomed.
        if (!startZoomed) {
            TipUtil.showTip(this, R.string.tip_scene_edit_preview);
        }

        actionBar.setSubtitle(scene.getName());

        applyLauncherBackground();
        // Records this scene's name so getLastScene can offer it later.
        saveLastScene(scene.getName());
    }

    /**
     * Asks the platform for the screen orientation that matches the scene's orientation mode.
     */
    private void updateOrientation() {
        if (scene != null) {
            com.fenvolia.taskerm.util.Util.setOrientation(this,
                    SceneJson.toScreenOrientation(scene.getOrientationMode()),
                    "SceneEdit:setRequestedOrientation");
        }
    }

    /**
     * Rebuilds the scene display from scratch. Fitting is done at zoom 1.0 so the scene is
     * measured against the content view unscaled; then the zoom scale is applied and the container
     * is resized, and only then are views created and placed. Needs measured views, so it is
     * called from the layout callback, toggleZoom, undo and the properties result.
     */
    private void initScene(String whence) {
        Log.debug("SceneEdit", "init (" + whence + ")");

        if (scene == null) {
            MyActivity.reportError(this, "init s null");
            return;
        }

        scene.clearDisplay();

        scene.setContainer(elementContainer);
        scene.setZoom(1.0);
        scene.setMaxSize(contentView.getWidth(), contentView.getHeight());
        scene.fitTo(contentView.getWidth(), contentView.getHeight(), false, "SceneEdit/init");
        scene.setZoom(computeZoomScale(zoomed));
        layoutContainer();
        scene.createViews(this, 6);
        scene.dispatchMapEvent(MyMapView.MapLifecycleEvent.Resume, null);
        scene.refreshState(this, BackupFileStore.get(this), 2);
        scene.reorderViews();

        applyBackground();

        updateHintAndTitle();
        // New elements can be added only in the zoomed view.
        addElementButton.setVisibility(!isZoomed() ? View.INVISIBLE : View.VISIBLE);
        updateElementPickerVisibility();
        refreshElements();
        updateGridSize();
        updateUndoButton();
        showTouchModeButton();
        // The scene frame is drawn only when unzoomed, where it is what the user drags.
        elementContainer.setFrame(!isZoomed());

        // Each view shows the UI of its own mode: touchMode when zoomed, touchModePrev when
        // unzoomed.
        updateTouchModeUi("init", isZoomed() ? touchMode : touchModePrev);
    }

    /**
     * The picker button is hidden when unzoomed or when there is nothing to pick.
     */
    private void updateElementPickerVisibility() {
        elementPickerButton.setVisibility(isZoomed() && scene.getElementCount() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Handles the configuration change in place by re-inflating through initViews. The old display
     * is cleared first because its views belong to the discarded layout; the scene itself is
     * rebuilt later by the container's layout callback.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        UserGuide.refresh(getBaseContext());

        scene.clearDisplay();

        scene.setOrientation(newConfig.orientation);
        initViews();
        applyLauncherBackground();
        setZoomIcon(zoomed);
        updateTouchModeUi("onConfig", touchMode);
    }

    /**
     * Redraws every element's border; invalidate is passed through to each element's redraw flag.
     */
    private void refreshAllElements(boolean invalidate) {
        for (int i = 0; i < scene.getElementCount(); i++) {
            updateElementBorder(i, invalidate);
        }
        System.gc();
    }

    private void refreshElements() {
        refreshAllElements(true);
    }

    private void refreshElement(int index) {
        updateElementBorder(index, true);
    }

    /**
     * Picks one border colour for an element in priority order: resize border, move border, the
     * picked element in a non-normal mode, invisible, then normal. Unzoomed, every border is
     * transparent. An index of -1 is ignored because callers pass selectedElementIndex, which may
     * be unset.
     */
    private void updateElementBorder(int index, boolean invalidate) {
        if (index == -1) {
            return;
        }

        final SceneElement element = scene.getElement(index);

        boolean selected = selectedTouchIndex == index;
        // Pinned and background elements cannot be moved or resized by touch, so they never get
        // the move or resize border.
        boolean nonInteractive = element.isPinned() || element.isBackground();

        // For example, a touched element with resizeEdges 9 (top and left) gets the resize border;
        // with resizeEdges 0 it gets the move border.
        boolean showResizeBorder = !nonInteractive && selected && resizeEdges > 0;
        boolean showMoveBorder = !nonInteractive && selected && resizeEdges == 0;

        element.setRedraw(invalidate);

        int colour = R.color.transparent;

        if (isZoomed()) {
            if (showResizeBorder) {
                colour = R.color.element_resize_border;
            } else if (showMoveBorder) {
                colour = R.color.element_move_border;
            } else if (index == selectedElementIndex && touchMode != TouchMode.NORMAL) {
                colour = ThemeSettings.getAttrResource(this, R.attr.colourOrange);
            } else if (!element.isVisible()) {
                colour = R.color.element_invisible_border;
            } else if (!nonInteractive) {
                colour = R.color.element_normal_border;
            }
        }

        element.setBorderColour(getResources().getColor((colour), null));

        // When the container draws its own frame it is invalidated as well, so frame and borders
        // repaint together.
        if (elementContainer.isDrawingFrame()) {
            elementContainer.invalidate();
        }
    }

    private boolean isTouchModeActive() {
        return touchMode == TouchMode.RESIZE || touchMode == TouchMode.MOVE;
    }

    /**
     * Dispatches by action. ACTION_CANCEL brings back the action bar and bottom row, which an
     * unzoomed frame drag may have hidden.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(x, y);
            case MotionEvent.ACTION_UP:
                return onTouchUp(x, y);
            case MotionEvent.ACTION_MOVE:
                return onTouchMove(x, y);
            case MotionEvent.ACTION_CANCEL:
                showHideHeaderFooter(true);
                break;
            default:
                Log.debug("SceneEdit", "unhandled touch event: " + event.getAction());
                break;
        }
        return false;
    }

    /**
     * For non-negative coordinates this is the Manhattan distance from the touch-down point: down
     * at (100,100) and now at (110,115) gives 25, above the 20-pixel threshold used for drags and
     * taps.
     */
    private int distanceToTouch(int x, int y) {
        return Math.abs(Math.abs(downX) - Math.abs(x)) +
                Math.abs(Math.abs(downY) - Math.abs(y));
    }

    /**
     * Ends a gesture. Unzoomed in RESIZE mode a touch changes nothing, so the snapshot from touch
     * down is dropped at once. Zoomed, a quick tap on a movable element opens its editor. Unzoomed
     * in NORMAL mode a frame drag is committed. Finally the snapshot is kept or dropped depending
     * on touchDragging.
     */
    private boolean onTouchUp(int x, int y) {
        SceneElement selectedElement;

        if (!isZoomed() && touchModePrev == TouchMode.RESIZE) {
            popUndoState();
            clearDragging();
            lastTouchTime = -1;
            return true;
        }

        if (isZoomed()) {
            // The finger is up, so the pending long press must not fire.
            cancelDelayHandler(0);

            if (!isTouchModeActive()) {
                // A tap means: under one second since touch down, under 20 pixels of travel, and a
                // movable element selected. setDragging keeps the undo snapshot so the edit can be
                // undone.
                if (System.currentTimeMillis() - lastTouchTime < 1000) {
                    if (selectedElementIndex != -1) {
                        selectedElement = scene.getElement(selectedElementIndex);
                        if (!selectedElement.isPinned() && !selectedElement.isBackground()) {
                            if (distanceToTouch(x, y) < 20) {
                                setDragging();
                                editElement(selectedElementIndex, scene.getElement(selectedElementIndex));
                            }
                        }
                    }
                }
            } else {
                // In MOVE or RESIZE the subtitle is refreshed to show the element's final
                // geometry.
                updateHintAndTitle();
            }
            // Clearing the touch index removes the move or resize border on the redraw that
            // follows.
            selectedTouchIndex = -1;
            refreshElements();
        } else if (resizeEdges != 0) {
            applyElementChanges();
            showHideHeaderFooter(true);
        }
        if (touchDragging) {
            updateUndoButton();
        } else {
            popUndoState();
        }
        clearDragging();
        // Back to -1 so the layout callback may rebuild the scene again.
        lastTouchTime = -1;

        return false;
    }

    /**
     * Commits a changed scene size. It re-centres the container, refits the background element,
     * and resets the frame colour that touch down switched to the resize colour.
     */
    private void applyElementChanges() {
        scene.commitSize();
        layoutContainer();
        if (scene.hasBackground()) {
            scene.fitBackground();
        }
        refreshElements();
        setFrameColour(R.color.scene_normal_border);
        elementContainer.postInvalidate();
        contentView.postInvalidate();
    }

    /**
     * Once an element is chosen by name: in NORMAL or EDIT a long click opens its actions menu and
     * a plain click opens its editor; in MOVE or RESIZE it just becomes the selection, so the
     * arrows act on it.
     */
    private void showElementPickerMenu(final View anchor) {
        showElementPicker(this, anchor, scene, new PopupMenu.PopupDismissListener() {
            @Override
            public void onDismiss(ListPopup menu) {
                if (menu.wasCancelled()) {
                    return;
                }
                String name = menu.getSelectedLabel();
                SceneElement element = scene.getElement(name);

                selectedElementIndex = scene.getElementIndex(name);

                switch (touchMode) {
                    case NORMAL:
                    case EDIT:
                        boolean longClick = menu.wasLongClicked();
                        if (longClick) {
                            showElementMenu(selectedElementIndex);
                        } else {
                            editElement(selectedElementIndex, element);
                        }
                        break;
                    case MOVE:
                    case RESIZE:
                        showElementSubtitle(scene.getElement(selectedElementIndex));
                        refreshElements();
                        break;
                    default:
                        break;
                }
            }

        }, true);
    }

    /**
     * Menu item ids are these ordinals and are decoded again with values()[id] in the dismiss
     * handler, so both ends depend on the same order.
     */
    private enum ElementAction {
        Delete,
        Add,
        Edit,
        Copy,
        SetForeground,
        SetBackground,
        SetDepth,
        Focus,
        SetVisible,
        SetInvisible,
        Pin,
        Unpin
    }

    /**
     * Lists every element as "name::dvd::type", showing the name with its type icon; item ids are
     * list positions. The element named in SceneEditElement's stored info for this scene is
     * preselected. Callers pick the element by label, not by id.
     */
    public static void showElementPicker(Context context, final View anchor, Scene scene, ListPopup.PopupDismissListener dismissListener, boolean snap) {
        final SceneEditElement.ElementInfo info =
                SceneEditElement.getElementInfo(scene.getName());
        PopupMenu menu = new PopupMenu(context, anchor);

        int i = 0;
        int collapseIndex = -1;

        for (String elementInfo : scene.getElementDescriptions()) {
            String[] bits = elementInfo.split("::dvd::");
            SceneElement.ElementType type = SceneElement.ElementType.valueOf(bits[1]);
            if (info != null && info.text.equals(bits[0])) {
                collapseIndex = i;
            }
            menu.addItem(i++, bits[0], SceneElement.getIcon(type));
        }

        if (collapseIndex >= 0) {
            menu.selectItem(collapseIndex, true, true);
        }

        menu.setOnDismissListener(dismissListener)
                .compact();
        if (snap) {
            menu.snapToAnchor();
        }

        menu.show();
    }

    /**
     * Offers every creatable type, skipping restricted ones when flag bit 1 is set, plus Paste
     * when something was copied. A copied map is withheld if the scene already has a map. The
     * downX and downY parameters shadow the fields and give the paste position.
     */
    private void showNewElementMenu(
            final int downX,
            final int downY, final View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        // A negative offset of the button's width moves the popup left, so it opens beside the add
        // button and not over it.
        menu.setHorizontalOffset(0 - addElementButton.getWidth());
        menu.compact();

        for (final SceneElement.ElementType type : SceneElement.ElementType.values()) {
            if (!SceneElement.isCreatable(type)) {
                continue;
            }

            if (hasFlagNoEdit() && SceneElement.isRestricted(type)) {
                continue;
            }

            // The item id is the type ordinal, turned back into a type with values()[id] in the
            // handler.
            menu.addItem(type.ordinal(), SceneElement.getTypeName(getResources(), type), SceneElement.getIcon(type));
        }

        if (clipboardElement != null && (clipboardElement.getType() != SceneElement.ElementType.MAP || (scene.countElements(SceneElement.ElementType.MAP) == 0)) ) {
            // The handler checks this fixed id first and treats every other id as a type ordinal.
            menu.addItem(5834324, R.string.ml_paste, R.attr.iconPaste, ListPopup.PopupGravity.Top);
        }

        if (Settings.isLegacyPrefs(Storage.getPrefs(this))) {
            menu.setTitle(R.string.dt_scene_new_element);
        }
        menu.setOnDismissListener(new PopupMenu.PopupDismissListener() {
                    @Override
                    public void onDismiss(ListPopup menu) {
                        if (menu.wasCancelled()) {
                            return;
                        }
                        // The snapshot is taken before the editor opens, so adding the element can
                        // be undone once its result is merged.
                        pushUndoState();
                        updateUndoButton();

                        int id = menu.getSelectedId();

                        if (id == 5834324) {
                            // Pastes a copy with a name made unique in this scene, clamped into
                            // the container at the given point, then opened in the editor as a new
                            // element (index -1).
                            SceneElement element = clipboardElement.copy(true);

                            element.setName(scene.makeUniqueName(element.getName()));
                            clampElementX(element, downX, element.getWidth());
                            clampElementY(element, downY, element.getHeight());
                            element.bindStore(BackupFileStore.get(SceneEdit.this));

                            editElement(-1, element);
                        } else {

                            SceneElement.ElementType type = SceneElement.ElementType.values()[id];

                            // Map elements are refused on devices that MyMapView.hasRomBug
                            // reports.
                            if (type == SceneElement.ElementType.MAP && MyMapView.hasRomBug(SceneEdit.this)) {
                                Storage.showMessage(SceneEdit.this, "Map elements unavailable on this device due to ROM bug");
                            } else {
                                SceneElement element = SceneElement.create(SceneEdit.this, type);
                                element.setName(scene.newElementName(getResources(), element.getType()));

                                editElement(-1, element);
                            }
                        }

                        updateElementPickerVisibility();
                    }
                })
                .show();
    }

    /**
     * Builds the actions menu for one element. setDragging runs first so the touch that opened the
     * menu keeps its undo snapshot. The anchor falls back in turn from the home button to the add
     * button (unless the UI is compact), then to the element's display, label and frame views, and
     * last to the add button.
     */
    private void showElementMenu(final int index) {
        setDragging();

        final SceneElement element = scene.getElement(index);

        // choose anchor
        View anchor = findViewById(android.R.id.home);
        if (anchor == null && !Storage.isCompactUi()) {
            anchor = addElementButton;
        }
        if (anchor == null) {
            anchor = element.getDisplayView();
        }
        if (anchor == null) {
            anchor = element.getLabelView();
        }
        if (anchor == null) {
            anchor = element.getFrameView();
        }
        if (anchor == null) {
            anchor = addElementButton;
        }

        PopupMenu menu = new PopupMenu(this, anchor);
        // Locked elements get no Delete, Copy or foreground/background switch.
        boolean nonInteractive = element.isLocked();

        if (!nonInteractive) {
            menu.addItem(ElementAction.Delete.ordinal(), R.string.ml_delete, R.attr.iconTrash);
        }
        if (element.isBackground()) {
            menu.addItem(ElementAction.Add.ordinal(), R.string.ml_scene_new_element, R.attr.iconAdd);
            menu.addItem(ElementAction.Edit.ordinal(), R.string.ml_edit, R.attr.iconEdit);
        }
        if (!element.isBackground() && !nonInteractive) {
            menu.addItem(ElementAction.Copy.ordinal(), R.string.ml_copy, R.attr.iconCopy);
        }
        // The background switch is offered when the scene has no background yet or this element is
        // the background.
        if (!scene.hasBackground() || element.isBackground()) {
            if (!nonInteractive) {
                if (element.isBackground()) {
                    menu.addItem(ElementAction.SetForeground.ordinal(), R.string.ml_set_foreground, R.attr.iconFullscreen);
                } else {
                    menu.addItem(ElementAction.SetBackground.ordinal(), R.string.ml_set_background, R.attr.iconFullscreen);
                }
            }
        }
        // Depth needs at least two non-background elements to reorder: more than one element
        // without a background, or more than two with one.
        if (!element.isBackground() && ((!scene.hasBackground() && scene.getElementCount() > 1) || (scene.hasBackground() && scene.getElementCount() > 2))) {
            menu.addItem(ElementAction.SetDepth.ordinal(), R.string.ml_scene_set_depth, R.attr.iconDepth);
        }
        menu.addItem(ElementAction.Focus.ordinal(), R.string.ml_focus, element.hasFocus() ? R.attr.iconNoFocus : R.attr.iconFocus);
        if (!element.isBackground()) {
            if (element.isVisible()) {
                menu.addItem(ElementAction.SetInvisible.ordinal(), R.string.ml_hide, R.attr.iconVisible);
            } else {
                menu.addItem(ElementAction.SetVisible.ordinal(), R.string.ml_show, R.attr.iconVisible);
            }
            if (element.isPinned()) {
                menu.addItem(ElementAction.Unpin.ordinal(), R.string.ml_unpin, R.attr.iconPin);
            } else {
                menu.addItem(ElementAction.Pin.ordinal(), R.string.ml_pin, R.attr.iconPin);
            }
        }


        menu.setOnDismissListener(new PopupMenu.PopupDismissListener() {
            @Override
            public void onDismiss(ListPopup menu) {
                if (menu.wasCancelled()) {
                    return;
                }

                // The element is looked up again when the menu closes, in case the scene changed
                // while the menu was open.
                SceneElement current = scene.getElement(index);
                ElementAction action = ElementAction.values()[menu.getSelectedId()];
                switch (action) {
                    case Edit:
                        editElement(index, current);
                        break;
                    case Delete:
                        confirmDeleteElement();
                        break;
                    case Add:
                        showNewElementMenu(0, 0, addElementButton);
                        break;
                    case Copy:
                        // Copy goes to the static clipboard, so it can be pasted in this or a
                        // later scene.
                        clipboardElement = current.copy(true);
                        break;
                    case SetDepth:
                        showDepthPicker();
                        break;
                    case Focus:
                        // Focus toggles: a focused element loses focus, otherwise the scene moves
                        // focus to it; the scene state is then refreshed.
                        if (current.hasFocus()) {
                            current.setFocus(false);
                        } else {
                            scene.setFocusElement(current.getName());
                        }
                        scene.refreshState(SceneEdit.this, BackupFileStore.get(SceneEdit.this), 2);
                        break;
                    case SetInvisible:
                    case SetVisible:
                        element.setVisible(!element.isVisible());
                        element.refreshState(SceneEdit.this, BackupFileStore.get(SceneEdit.this), 2, null);
                        refreshElement(index);
                        break;
                    case Pin:
                    case Unpin:
                        scene.getElement(index).togglePin();
                        refreshElement(index);
                        break;
                    // Fills the whole container, stops floating, and moves to index 0, the bottom
                    // of the stacking order, since findElementAt treats higher indexes as on top.
                    case SetBackground:
                        current.setSize(containerWidth(), containerHeight());
                        current.updateGeometry();
                        current.setFloating(false);
                        setSelectedDepth(0);
                        break;
                    // Back to foreground at half the container size, centred in the container.
                    case SetForeground:
                        current.setWidth(containerWidth() / 2);
                        current.setHeight(containerHeight() / 2);
                        current.centreIn(containerWidth(), containerHeight());
                        current.updateGeometry();
                        refreshElement(index);
                        break;
                    default:
                        break;
                }
            }
        })
                .setTitle(R.string.dt_scene_element_actions)
                .show();
    }

    /**
     * Shows depth as a 1-based position. Without a background, index 2 of 4 shows as 3 in 1..4,
     * and choosing 1 moves it to index 0. With a background at index 0, 4 elements give range
     * 1..3; index 2 shows as 2, and choosing 1 moves it to index 1, just above the background.
     * Each change applies at once; onAccept does nothing.
     */
    private void showDepthPicker() {
        int current, max;
        if (scene.hasBackground()) {
            current = selectedElementIndex;
            max = scene.getElementCount() - 1;
        } else {
            current = selectedElementIndex + 1;
            max = scene.getElementCount();
        }

        new NumberPickerDialog(this)
                .setup(R.string.ml_scene_set_depth, current, 1, max, new NumberPickerDialog.Listener() {
                    @Override
                    public void onChanged(int value) {
                        if (!scene.hasBackground()) {
                            value--;
                        }
                        setSelectedDepth(value);
                    }

                    @Override
                    public void onAccept(int value) {
                    }
                })
                .show();
    }

    /**
     * Grid sizes from 10 to 60 apply live as the picker moves.
     */
    private void showGridPicker() {
        new NumberPickerDialog(this)
                .setup(R.string.ml_scene_edit_grid_size, scene.getGridSize(), 10, 60, new NumberPickerDialog.Listener() {
                    @Override
                    public void onChanged(int value) {
                        scene.setGridSize(value);
                        updateGridSize();
                    }

                    @Override
                    public void onAccept(int value) {
                    }
                })
                .show();
    }

    /**
     * Zoomed, all four modes are offered and the choice goes to touchMode; unzoomed, only NORMAL
     * and RESIZE, stored in touchModePrev. Item ids are mode ordinals. Tips are shown for MOVE and
     * RESIZE. A redraw is posted even when the menu is cancelled.
     */
    private void showTouchModeMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);

        TouchMode[] modes = isZoomed() ? TouchMode.values() : new TouchMode[]{TouchMode.NORMAL, TouchMode.RESIZE};

        for (TouchMode mode : modes) {
            menu.addItem(mode.ordinal(), touchModeLabels[mode.ordinal()], 0, ListPopup.PopupGravity.Bottom);
        }
        menu.setTitle(R.string.dt_scene_touch_mode);
        menu.selectItem((isZoomed() ? touchMode : touchModePrev).ordinal(), true, false);

        menu.setOnDismissListener(new PopupMenu.PopupDismissListener() {
            @Override
            public void onDismiss(ListPopup menu) {
                if (!menu.wasCancelled()) {
                    int id = menu.getSelectedId();

                    TouchMode mode = TouchMode.values()[id];
                    if (isZoomed()) {
                        if (mode != touchMode) {
                            touchMode = mode;

                            updateTouchModeUi("selZoom", touchMode);
                            refreshElements();
                            if (touchMode == TouchMode.MOVE) {
                                TipUtil.showTip(SceneEdit.this, R.string.tip_scene_touch_mode_move);
                            } else if (touchMode == TouchMode.RESIZE) {
                                TipUtil.showTip(SceneEdit.this, R.string.tip_scene_touch_mode_resize);
                            }
                        }
                    } else {
                        if (mode != touchModePrev) {
                            touchModePrev = mode;

                            updateTouchModeUi("selPrev", touchModePrev);
                        }
                    }
                }
                elementContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (elementContainer != null) {
                            elementContainer.invalidate();
                        }
                    }
                });
            }
        })
                .show();
    }

    /**
     * When the dialog reports 0, removes every element and all their views and clears both
     * selections; no undo snapshot is taken first.
     */
    private void confirmClearAll() {
        ConfirmDialog.show(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    selectedTouchIndex = -1;
                    scene.clearElements(false);
                    elementContainer.removeAllViews();
                    scene.reorderViews();
                    selectedElementIndex = -1;
                    refreshElements();
                    updateHintAndTitle();
                }
            }
        }, R.string.dc_delete_all_elements_confirm);
    }

    /**
     * The message names the element selected when the dialog opens; on confirmation whatever
     * selectedElementIndex holds at that time is removed.
     */
    private void confirmDeleteElement() {
        ConfirmDialog.show(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    selectedTouchIndex = -1;
                    removeElement(selectedElementIndex);
                    selectedElementIndex = -1;
                    refreshElements();
                    updateHintAndTitle();
                    contentView.invalidate();
                }
            }
        }, -1, ResourceUtils.getString(this, R.string.dc_scene_delete_element_confirm,
                scene.getElement(selectedElementIndex).getName()));
    }

    /**
     * Starts a gesture and pushes an undo snapshot that onTouchUp drops if nothing changed.
     * Zoomed: selects the topmost element under the finger and marks which edges are grabbed.
     * Unzoomed in NORMAL mode: marks which scene frame edges are grabbed. The down point is stored
     * last.
     */
    private boolean onTouchDown(int x, int y) {
        lastTouchTime = System.currentTimeMillis();
        resizeEdges = 0;

        pushUndoState();
        clearDragging();

        SceneElement element;
        if (isZoomed()) {
            int foundIndex = findElementAt(x, y);

            if (foundIndex != -1) {
                selectedElementIndex = foundIndex;

                element = scene.getElement(selectedElementIndex);
                grabOffsetX = x - element.getX();
                grabOffsetY = y - element.getY();

                selectedTouchIndex = selectedElementIndex;

                if (touchMode != TouchMode.MOVE) {
                    // Edge zones are 30% of the size, at least 40, or half the size in RESIZE
                    // mode. For a 200x100 element at (50,50) in NORMAL mode the zones are 60 and
                    // 40; a touch at (60,140) has offset 10 < 60 (left) and 140 > 150-40 (bottom),
                    // so edges become 12 and a drag resizes from the bottom-left corner.
                    int resizeX = touchMode == TouchMode.RESIZE ? element.getWidth() / 2 : Math.max(element.getWidth() * 30 / 100, 40);
                    int resizeY = touchMode == TouchMode.RESIZE ? element.getHeight() / 2 : Math.max(element.getHeight() * 30 / 100, 40);


                    if (grabOffsetX < resizeX) {
                        resizeEdges |= 1 << 3;
                    }
                    if (x > element.getRight() - resizeX) {
                        resizeEdges |= 1 << 1;
                    }
                    if (grabOffsetY < resizeY) {
                        resizeEdges |= 1 << 0;
                    }
                    if (y > element.getBottom() - resizeY) {
                        resizeEdges |= 1 << 2;
                    }
                }
            } else if (!isTouchModeActive()) {
                selectedElementIndex = foundIndex;
                selectedTouchIndex = selectedElementIndex;
            }
            refreshElements();
            updateHintAndTitle();

            // Only NORMAL mode has a long press, after one second.
            if (touchMode == TouchMode.NORMAL) {
                scheduleLongPress(0, 1000);
            }
        } else {
            // Frame edge zones are 30% of the scene size: for a 400x600 scene a touch at x 50
            // grabs the left edge (50 <= 120), and a touch at y 300 grabs no vertical edge.
            if (touchModePrev == TouchMode.NORMAL) {
                final int resizeX = scene.getWidth() * 30 / 100;
                final int resizeY = scene.getHeight() * 30 / 100;

                if (x <= resizeX) {
                    resizeEdges |= 1 << 3;
                }
                if (x >= scene.getWidth() - resizeX) {
                    resizeEdges |= 1 << 1;
                }
                if (y <= resizeY) {
                    resizeEdges |= 1 << 0;
                }
                if (y >= scene.getHeight() - resizeY) {
                    resizeEdges |= 1 << 2;
                }

                if (resizeEdges != 0) {
                    setFrameColour(R.color.element_resize_border);
                    elementContainer.invalidate();
                }
            }
        }

        downX = x;
        downY = y;
        lastX = x;
        lastY = y;

        return true;
    }

    /**
     * Keeps the element inside the container horizontally: with container width 300, width 100 and
     * x 250, x becomes 200; a negative x becomes 0.
     */
    private void clampElementX(SceneElement element, int x, int width) {
        int containerWidth = containerWidth();
        if (x + width > containerWidth) {
            element.setX(containerWidth - width);
        } else if (x < 0) {
            element.setX(0);
        } else {
            element.setX(x);
        }
    }

    /**
     * Same as clampElementX, against the container height.
     */
    private void clampElementY(SceneElement element, int y, int height) {
        int containerHeight = containerHeight();
        if (y + height > containerHeight) {
            element.setY(containerHeight - height);
        } else if (y < 0) {
            element.setY(0);
        } else {
            element.setY(y);
        }
    }

    /**
     * Sends the scene's properties pseudo-element to SceneEditElement with request code 1,
     * answered in onActivityResult case 1.
     */
    private void openPropertiesEditor() {
        Intent intent = new Intent(this, SceneEditElement.class)
                .putExtra("el", scene.getPropertiesElement(true).pack(0).getBundle())
                .putExtra("sc", scene.pack(0).getBundle());
        startActivityForResult(intent, 1);
    }

    /**
     * Opens SceneEditElement with request code 0. For an existing index the element is read again
     * from the scene and the parameter is ignored; the tab and position stored for this scene are
     * reused if they belong to the same element name. A new element is placed before packing. A
     * doodle hides the container and grid while edited; onActivityResult shows them again.
     */
    private void editElement(int index, SceneElement element) {
        editIndex = index;

        int cur_pos = -1;
        int cur_tab = -1;

        if (index != -1) {
            element = scene.getElement(index);

            SceneEditElement.ElementInfo info =
                    SceneEditElement.getElementInfo(scene.getName());

            if (info != null) {
                if (element.getName().equals(info.text)) {
                    cur_tab = info.startPos;
                    cur_pos = info.endPos;
                }
            }
        } else {
            placeNewElement(element);
        }

        if (element.getType() == SceneElement.ElementType.DOODLE) {
            elementContainer.setVisibility(View.INVISIBLE);
            elementContainer.setGridCellSize(0);
            elementContainer.invalidate();
            elementContainer.setFrame(false);
        }
        Intent intent = new Intent(this, SceneEditElement.class)
                .putExtra("el", element.pack(0).getBundle())
                .putExtra("sc", scene.pack(0).getBundle())
                .putExtra("flags", flags);
        if (cur_tab != -1) {
            intent.putExtra("curtab", cur_tab);
        }
        if (cur_pos != -1) {
            intent.putExtra("curpos", cur_pos);
        }

        startActivityForResult(intent, 0);
        Log.debug("SceneEdit", "done see");
    }

    /**
     * Replaces any pending timer in the slot. When it fires it clears its slot, gives haptic
     * feedback and keeps the undo snapshot, then opens the new-element menu at the down point if
     * nothing is selected, or the actions menu if the finger (lastX, lastY) is still on the
     * selected element.
     */
    private void scheduleLongPress(final int timerId, long timeout) {
        if (delayHandlers[timerId] != null) {
            delayHandlers[timerId].removeMessages(timerId);
        }
        delayHandlers[timerId] = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                delayHandlers[timerId] = null;
                if (contentView == null) {
                    return;
                }

                contentView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                setDragging();

                int foundIndex = findElementAt(lastX, lastY);

                if (selectedElementIndex == -1) {
                    showNewElementMenu(downX, downY, addElementButton);
                } else if (foundIndex == selectedElementIndex) {
                    showElementMenu(selectedElementIndex);
                }

                selectedTouchIndex = -1;
                refreshElement(selectedElementIndex);
            }
        };
        delayHandlers[timerId].sendEmptyMessageDelayed(timerId, timeout);
    }

    private void cancelDelayHandler(int timerId) {
        if (delayHandlers[timerId] != null) {
            delayHandlers[timerId].removeMessages(timerId);
            delayHandlers[timerId] = null;
        }
    }

    /**
     * The bound 2 matches the size of delayHandlers.
     */
    private void cancelAllDelayHandlers() {
        for (int i = 0; i < 2; i++) {
            cancelDelayHandler(i);
        }
    }

    /**
     * Pending timers are cancelled so a long press cannot open a menu after the activity leaves
     * the screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        scene.dispatchMapEvent(MyMapView.MapLifecycleEvent.Pause, null);
        cancelAllDelayHandlers();
    }

    /**
     * Map views are destroyed before releaseViews drops the scene and all view fields.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        scene.dispatchMapEvent(MyMapView.MapLifecycleEvent.Destroy, null);
        MyActivity.unbindViews(this, R.id.root_layout);
        releaseViews();

        if (Settings.isLegacyMode(this)) {
            ServiceUtil.release();
        }
    }

    /**
     * Zoomed, nothing happens until the finger has travelled over 20 pixels from touch down on an
     * element; that also cancels the long press. Movable elements are then moved, snapped and
     * clamped, or resized by their grabbed edges. Unzoomed in NORMAL mode the scene frame is grown
     * or shrunk instead.
     */
    private boolean onTouchMove(int cur_x, int cur_y) {
        lastX = cur_x;
        lastY = cur_y;

        if (isZoomed()) {
            if (distanceToTouch(cur_x, cur_y) > 20 && selectedTouchIndex != -1) {
                cancelDelayHandler(0);

                SceneElement element = scene.getElement(selectedElementIndex);
                // if it's a non-interactive element, don't change anything
                if (!element.isPinned() && !element.isBackground()) {
                    Rect oldRect = element.getBounds();

                    if (resizeEdges == 0) {
                        clampElementX(element, elementContainer.snapX(cur_x - grabOffsetX), element.getWidth());
                        clampElementY(element, elementContainer.snapY(cur_y - grabOffsetY), element.getHeight());
                    } else {

                        cur_x = elementContainer.snapX(cur_x);
                        cur_y = elementContainer.snapY(cur_y);

                        int halfWidth = element.getWidth() / 2;
                        int halfHeight = element.getHeight() / 2;

                        if (cur_x < (element.getX() + halfWidth)) {
                            if ((resizeEdges & (1 << 3)) != 0 && cur_x >= 0) {
                                int diff = element.getX() - cur_x;
                                int newWidth = element.getWidth() + diff;
                                if (newWidth >= 40) {
                                    element.setX(cur_x);
                                    element.setWidth(elementContainer.snapX(newWidth));
                                }
                                resizeEdges &= ~(1 << 1);
                            }
                        }
                        // The right edge moves by the finger's distance past the current right
                        // side, and may not push the element past the scene width.
                        if (cur_x >= (element.getX() + halfWidth) && cur_x < scene.getWidth()) {
                            if ((resizeEdges & (1 << 1)) != 0) {
                                int newWidth = element.getWidth() + cur_x - element.getRight();
                                if (newWidth >= 40 && (element.getX() + newWidth < scene.getWidth())) {
                                    element.setWidth(newWidth);
                                }
                                resizeEdges &= ~(1 << 3);
                            }
                        }
                        if (cur_y < (element.getY() + halfHeight) && cur_y >= 0) {
                            if ((resizeEdges & (1 << 0)) != 0) {
                                int diff = element.getY() - cur_y;
                                int newHeight = element.getHeight() + diff;
                                if (newHeight >= 40) {
                                    element.setY(cur_y);
                                    element.setHeight(elementContainer.snapY(newHeight));
                                }
                                resizeEdges &= ~(1 << 2);
                            }
                        }
                        if (cur_y > (element.getY() + halfHeight)) {
                            if ((resizeEdges & (1 << 2)) != 0 && cur_y < scene.getHeight()) {
                                int newHeight = element.getHeight()  + cur_y - element.getBottom();
                                if (newHeight >= 40) {
                                    element.setHeight(newHeight);
                                }
                                resizeEdges &= ~(1 << 0);
                                setDragging();
                            }
                        }
                    }
                    // Border and subtitle are refreshed only when the bounds really changed, and
                    // the change marks the gesture as worth an undo entry.
                    if (!element.getBounds().equals(oldRect)) {
                        refreshElement(selectedElementIndex);
                        updateHintAndTitle();
                        setDragging();
                    }
                }
            }
        } else if (touchModePrev == TouchMode.NORMAL) {
            showHideHeaderFooter(false);

            // The step is half the scaled grid size converted to pixels. For a left edge with step
            // 20: a finger at x -5 (outside) grows the width by 20, a finger at x 50 shrinks it by
            // 20, and a finger at x 10 leaves it. Each move event applies at most one step per
            // axis.
            final int init_increase = ThemeSettings.dpToPx(scene.getScaledGridSize() / 2);
            int increase = init_increase;

            int w_increase = 0;
            int h_increase = 0;

            // As with elements, grabbing one edge clears the opposite one, so a drag works on a
            // single side per axis.
            if ((resizeEdges & (1 << 3)) > 0) {
                w_increase = cur_x <= 0 ? increase : cur_x > increase ? -increase : 0;
                resizeEdges &= ~(1 << 1);
            }
            if ((resizeEdges & (1 << 1)) > 0) {
                w_increase = cur_x > elementContainer.getWidth() ? increase : cur_x < (elementContainer.getWidth() - increase) ? -increase : 0;
                resizeEdges &= ~(1 << 3);
            }
            if ((resizeEdges & (1 << 0)) > 0) {
                h_increase = cur_y < 0 ? increase : cur_y > increase ? -increase : 0;
                resizeEdges &= ~(1 << 2);
            }
            if ((resizeEdges & (1 << 2)) > 0) {
                h_increase = cur_y > elementContainer.getHeight() ? increase : cur_y < (elementContainer.getHeight() - increase) ? -increase : 0;
                resizeEdges &= ~(1 << 0);
            }

            resizeScene(w_increase, h_increase);
        }
        return false;
    }

    /**
     * Applies width and height changes clamped between 40 and the content view size: with a
     * content width of 1080, a scene of 1070 plus 20 becomes 1080. On a change the container is
     * re-centred and the background refit; committing is left to the caller.
     */
    private void resizeScene(int w_increase, int h_increase) {
        if (w_increase == 0 && h_increase == 0) {
            return;
        }

        boolean changed = false;
        boolean shrunken = false;
        int new_value;

        new_value = scene.getWidth() + w_increase;
        if (new_value >= contentView.getWidth()) {
            new_value = contentView.getWidth();
        } else if (new_value < 40) {
            new_value = 40;
        }

        if (new_value != scene.getWidth()) {
            if (new_value < scene.getWidth()) {
                shrunken = true;
            }
            scene.setWidth(new_value);
            changed = true;
        }

        new_value = scene.getHeight() + h_increase;
        if (new_value >= contentView.getHeight()) {
            new_value = contentView.getHeight();
        } else if (new_value < 40) {
            new_value = 40;
        }
        if (new_value != scene.getHeight()) {
            if (!shrunken) {
                scene.getHeight();
            }
            scene.setHeight(new_value);
            changed = true;
        }

        if (changed) {
            layoutContainer();
            if (scene.hasBackground()) {
                scene.fitBackground();
            }
            updateHintAndTitle();
            setDragging();
            contentView.postInvalidate();
        }
    }

    /**
     * Searches from the highest index, the top of the stack, and returns the first movable element
     * under the point; if none, the topmost pinned or background one; otherwise -1. For example,
     * with a background at 0 and a button at 2 both under the point, it returns 2.
     */
    private int findElementAt(int x, int y) {
        int firstInactiveIndex = -1;

        for (int i = scene.getElementCount()-1; i >= 0; i--) {
            SceneElement element = scene.getElement(i);
            if (element.contains(x, y)) {
                boolean nonInteractive = element.isPinned() || element.isBackground();
                if (!nonInteractive) {
                    return i;
                } else if (firstInactiveIndex == -1) {
                    firstInactiveIndex = i;
                }
            }
        }

        return firstInactiveIndex;
    }

    /**
     * Zoomed, shows the "add an element" hint for an empty scene in NORMAL mode, and the selected
     * element's geometry or else the scene size as subtitle. Unzoomed, the scene size.
     */
    private void updateHintAndTitle() {
        boolean hintVisible = false;

        if (isZoomed()) {
            if (scene.getElementCount() == 0 && touchMode == TouchMode.NORMAL) {
                hintText.setText(
                        ResourceUtil.getString(SceneEdit.this, R.string.hint_scene_new_element));
                hintVisible = true;
            }
            if (selectedElementIndex >= 0) {
                showElementSubtitle(scene.getElement(selectedElementIndex));
            } else {
                showSceneSubtitle();
            }
        } else {
            showSceneSubtitle();
        }
        Storage.setVisible(hintText, hintVisible);
    }

    /**
     * Writes "name:geometry" both to the action bar subtitle and to geomText, which is what shows
     * it in non-normal modes, where the action bar is hidden.
     */
    private void showElementSubtitle(SceneElement element) {
        String info = element.getName() + ":" + Storage.formatGeometry(element.getGeometry());
        ActionBar actionBar = ActionBarUtil.get(this, "SceneEdit/ssfe");
        if (actionBar != null) {
            actionBar.setSubtitle(info);
        }
        geomText.setText(info);
    }

    private void showSceneSubtitle() {
        ActionBar actionBar = ActionBarUtil.get(this, "SceneEdit/ssfs");
        if (actionBar != null) {
            actionBar.setSubtitle(scene.getName() + ": " + Storage.formatSize(scene.getUnscaledWidth(), scene.getUnscaledHeight()));
        }
    }

    /**
     * View fields set by initViews on each inflation and nulled by releaseViews.
     */
    private ImageView touchModeAltButton, undoButton, addElementButton, elementPickerButton,
            elementPickerAltButton, zoomButton, zoomAltButton, touchModeButton;
    private ImageView arrowUp, arrowUpAlt;
    private ImageView arrowDown, arrowDownAlt;
    private ImageView arrowLeftAlt;
    private ImageView arrowRightAlt;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private ViewGroup bottomRow, contentView;
    private MyRelativeLayout elementContainer;
    private TextView geomText;
    private TextView hintText;

    /**
     * Inflates the layout and wires every button. The container's layout callback does the scene
     * building, since sizes are known only after layout.
     */
    private void initViews() {
        setContentView(R.layout.scene_edit);

        geomText = ((TextView) findViewById(R.id.text_geom_alt));
        bottomRow = (ViewGroup) findViewById(R.id.bottom_row_buttons);

        touchModeAltButton = ((ImageView) findViewById(R.id.button_touch_mode_alt));
        touchModeAltButton.setOnClickListener(this);
        Storage.setDescription(touchModeAltButton, R.string.dt_scene_touch_mode, true);

        arrowUp = ((ImageView) findViewById(R.id.arrow_up));
        Storage.setDescription(arrowUp, R.string.word_up, true);

        arrowDown = ((ImageView) findViewById(R.id.arrow_down));
        Storage.setDescription(arrowDown, R.string.word_down, true);

        arrowLeft = ((ImageView) findViewById(R.id.arrow_left));
        Storage.setDescription(arrowLeft, R.string.word_left, true);

        arrowRight = ((ImageView) findViewById(R.id.arrow_right));
        Storage.setDescription(arrowRight, R.string.word_right, true);

        arrowUpAlt = ((ImageView) findViewById(R.id.arrow_up_alt));
        Storage.setDescription(arrowUpAlt, R.string.word_up, true);

        arrowDownAlt = ((ImageView) findViewById(R.id.arrow_down_alt));
        Storage.setDescription(arrowDownAlt, R.string.word_down, true);

        arrowLeftAlt = ((ImageView) findViewById(R.id.arrow_left_alt));
        Storage.setDescription(arrowLeftAlt, R.string.word_left, true);

        arrowRightAlt = ((ImageView) findViewById(R.id.arrow_right_alt));
        Storage.setDescription(arrowRightAlt, R.string.word_right, true);

        for (int arrowId : arrowIds) {
            findViewById(arrowId).setOnClickListener(this);
        }

        View.OnClickListener zoomListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleZoom();
            }
        };
        zoomButton = ((ImageView) findViewById(R.id.button_zoom));
        zoomButton.setOnClickListener(zoomListener);
        Storage.setDescription(zoomButton, R.string.pl_zoom, true);

        zoomAltButton = ((ImageView) findViewById(R.id.button_zoom_alt));
        zoomAltButton.setOnClickListener(zoomListener);
        Storage.setDescription(zoomAltButton, R.string.pl_zoom, true);

        hintText = (TextView) findViewById(R.id.hint_new_element);

        undoButton = ((ImageView) findViewById(R.id.button_undo));
        undoButton.setOnClickListener(this);
        Storage.setDescription(undoButton, R.string.bl_undo, true);

        addElementButton = (ImageView) findViewById(R.id.button_add_element);
        addElementButton.setOnClickListener(this);
        Storage.setDescription(addElementButton, R.string.pl_new, true);

        elementPickerAltButton = (ImageView) findViewById(R.id.button_element_picker_alt);
        elementPickerAltButton.setOnClickListener(this);
        Storage.setDescription(elementPickerAltButton, R.string.dt_scene_element_select, true);

        elementPickerButton = (ImageView) findViewById(R.id.button_element_picker);
        elementPickerButton.setOnClickListener(this);
        Storage.setDescription(elementPickerButton, R.string.dt_scene_element_select, true);

        touchModeButton = ((ImageView) findViewById(R.id.button_touch_mode));
        touchModeButton.setOnClickListener(this);
        Storage.setDescription(touchModeButton, R.string.dt_scene_touch_mode, true);

        contentView = (ViewGroup) findViewById(R.id.content);
        elementContainer = ((MyRelativeLayout) findViewById(R.id.element_container_layout));
        elementContainer.setOnTouchListener(this);
        elementContainer.setFrameWidth(8);
        elementContainer.setOnLayoutCallback(new MyRelativeLayout.LayoutCallback() {
            @Override
            public void onLayout(int width, int height) {
                // No rebuilding while a gesture is in progress, so layout passes caused by
                // dragging do not reset the scene under the finger.
                if (lastTouchTime >= 0) {
                    return;
                }
                if (width > 1 && height > 1) {
                    // Rebuilds only when the container's shape matches the device orientation
                    // (landscape wide, portrait tall), and posts the rebuild so it runs after the
                    // current layout pass.
                    if ((Storage.isLandscape(SceneEdit.this) && width >= height) ||
                            (!Storage.isLandscape(SceneEdit.this) && height >= width)) {
                        final ViewGroup contentView1 = contentView;
                        if (contentView1 != null) {
                            contentView1.post(new Runnable() {
                                @Override
                                public void run() {
                                    invalidateContainer(contentView1);
                                }
                            });
                        }
                    }
                }

                updateUndoButton();

                // A launch may name one element to open at once; the extra is removed so this
                // happens only once. The properties type name opens the properties editor instead.
                Intent intent = getIntent();
                if (intent != null && intent.hasExtra("el")) {
                    String elementName = intent.getStringExtra("el");
                    intent.removeExtra("el");
                    if (elementName.equals(SceneElement.getTypeName(getResources(), SceneElement.ElementType.PROPERTIES))) {
                        openPropertiesEditor();
                    } else {
                        int index = scene.getElementIndex(elementName);
                        if (index < 0) {
                            Log.warn("SceneEdit", "bad launch element name " + elementName);
                        } else {
                            editElement(index, scene.getElement(index));
                        }
                    }
                }
            }

            private void invalidateContainer(ViewGroup contentView1) {
                initScene("onLayout");
                contentView1.invalidate();
            }
        });

        setFrameColour(R.color.scene_normal_border);
    }

    /**
     * setZoomIcon flips zoomed first, so initScene computes the new zoom scale.
     */
    private void toggleZoom() {
        setZoomIcon(!zoomed);
        initScene("zoom");
        contentView.postInvalidate();
        if (zoomed) {
            TipUtil.showTip(SceneEdit.this, R.string.tip_scene_edit_zoomed);
        }
    }

    private void setFrameColour(int frameColourId) {
        elementContainer.setFrameColour(getResources().getColor(frameColourId, null));
    }

    /**
     * The scale goes back to 1.0 so stored or returned geometry is unscaled. With flag bit 2 the
     * packed scene goes back to the caller and the store is left as it is; otherwise the scene is
     * stored and only its name is returned.
     */
    private boolean saveAndExit() {
        touchMode = TouchMode.NORMAL;

        scene.setScale(1.0, false);

        Intent result = new Intent();

        if (isFlagNoEdit()) {
            result.putExtra("sc", scene.pack(0).getBundle());
        } else {
            BackupFileStore.get(this).addScene(scene, -1);
            result.putExtra("sc", scene.getName());
        }
        MyActivity.setActivityResult(this, RESULT_OK, result);

        finish();
        return true;
    }

    /**
     * undoStack is set to null here, which is why pushUndoState checks for null.
     */
    private void releaseViews() {
        if (undoStack != null) {
            undoStack.clear();
            undoStack = null;
        }
        elementContainer = null;
        contentView = null;
        bottomRow = null;

        if (scene != null) {
            scene.destroyViews();
            scene.setContainer((ViewGroup) null);
            scene = null;
        }

        undoButton = touchModeAltButton =
                elementPickerButton = elementPickerAltButton = addElementButton =
                        zoomButton = zoomAltButton = touchModeButton = null;
        geomText = hintText = null;
        arrowLeft = arrowRight = arrowUp = arrowDown =
                arrowLeftAlt = arrowRightAlt = arrowUpAlt = arrowDownAlt = null;

        System.gc();
    }

    /**
     * Back first leaves EDIT, MOVE or RESIZE (zoomed) or RESIZE (unzoomed); only from NORMAL does
     * it save and exit.
     */
    @Override
    public void onBackPressed() {
        if (isZoomed() && touchMode != TouchMode.NORMAL) {
            touchMode = TouchMode.NORMAL;
            updateTouchModeUi("back", touchMode);
            refreshElements();
        } else if (!isZoomed() && touchModePrev != TouchMode.NORMAL) {
            touchModePrev = TouchMode.NORMAL;
            updateTouchModeUi("back", touchModePrev);
        } else {
            saveAndExit();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_undo) {
            undo();
        } else if (id == R.id.button_element_picker || id == R.id.button_element_picker_alt) {
            showElementPickerMenu(view);
        } else if (id == R.id.button_add_element) {
            // -1 tells positionElement to centre the new element, since there is no touch point.
            downX = -1;
            downY = -1;
            showNewElementMenu(0, 0, view);
        } else if (id == R.id.button_touch_mode || id == R.id.button_touch_mode_alt) {
            showTouchModeMenu(view);
        } else  if (id == R.id.arrow_left) {
            moveSelectedWithArrow(-1, 0);
        } else if (id == R.id.arrow_right) {
            moveSelectedWithArrow(1, 0);
        } else if (id == R.id.arrow_up) {
            moveSelectedWithArrow(0, -1);
        } else if (id == R.id.arrow_down) {
            moveSelectedWithArrow(0, 1);
        } else if (id == R.id.arrow_left_alt) {
            moveSelectedWithArrow(-2, 0);
        } else if (id == R.id.arrow_right_alt) {
            moveSelectedWithArrow(2, 0);
        } else if (id == R.id.arrow_up_alt) {
            moveSelectedWithArrow(0, -2);
        } else if (id == R.id.arrow_down_alt) {
            moveSelectedWithArrow(0, 2);
        }
    }

    /**
     * Unzoomed, a plain arrow grows and an alt arrow shrinks the scene by one scaled grid step on
     * that axis, and the change is committed at once. Zoomed, MOVE and RESIZE change the selected
     * element by grid steps; an undo snapshot is pushed only when the geometry actually changes,
     * and the result is snapped to the grid.
     */
    private void moveSelectedWithArrow(int stepX, int stepY) {

        if (!isZoomed()) {
            // Only the magnitude counts here: 1 maps to +1 (grow) and 2 to -1 (shrink), whatever
            // the direction. For example, a plain left arrow (-1) grows the width.
            stepX = Math.abs(stepX) == 1 ? 1 : Math.abs(stepX) == 2 ? -1 : 0;
            stepY = Math.abs(stepY) == 1 ? 1 : Math.abs(stepY) == 2 ? -1 : 0;

            int increment = scene.getScaledGridSize();

            resizeScene(stepX * increment, stepY * increment);

            applyElementChanges();
            return;
        }

        if (selectedElementIndex > -1 && selectedElementIndex < scene.getElementCount()) {

            SceneElement selectedElement = scene.getElement(selectedElementIndex);
            int x = selectedElement.getX();
            int y = selectedElement.getY();
            int width = selectedElement.getWidth();
            int height = selectedElement.getHeight();
            int gridSize = elementContainer.getGridSize();
            int gridXOffset = elementContainer.getGridXOffset();
            final int locationXMAx = elementContainer.getWidth() - gridXOffset;
            int gridYOffset = elementContainer.getGridYOffset();
            final int locationYMAx = elementContainer.getHeight() - gridYOffset;
            int containerHeight, containerWidth;

            // Moves one axis per click, by one grid cell. With grid 20 and x 30, left gives x 10;
            // the next left finds 10 not greater than 20 and sets x to 0. Right moves stop with
            // the right edge on the container edge.
            if (touchMode == TouchMode.MOVE) {
                stepX *= gridSize;
                stepY *= gridSize;

                if (stepX < 0) {
                    if ((x > (locationXMAx + 1))) {
                        x = locationXMAx;
                    } else {
                        if (x > Math.abs(stepX)) {
                            x += stepX;
                        } else {
                            x = 0;
                        }
                    }
                } else if (stepX > 0) {
                    if (x < (gridXOffset - 1)) {
                        x = gridXOffset;
                    } else {
                        containerWidth = containerWidth();
                        if (selectedElement.getRight() + stepX >= containerWidth) {
                            x = containerWidth - selectedElement.getWidth();
                        } else {
                            x += stepX;
                        }
                    }
                } else if (stepY < 0) {
                    if (y > (locationYMAx + 1)) {
                        y = locationYMAx;
                    } else {
                        if (y > Math.abs(stepY)) {
                            y += stepY;
                        } else {
                            y = 0;
                        }
                    }
                } else if (stepY > 0) {
                    if (y < (gridYOffset - 1)) {
                        y = gridYOffset;
                    } else {
                        containerHeight = containerHeight();
                        if (selectedElement.getBottom() + stepY >= containerHeight) {
                            y = containerHeight - selectedElement.getHeight();
                        } else {
                            y += stepY;
                        }
                    }
                }

            } else if (touchMode == TouchMode.RESIZE) {
                // Both forms give one grid cell: |±1·grid| or |±2/2·grid|.
                int sizeStepX = Math.abs(Math.abs(stepX) == 1 ? stepX * gridSize : stepX / 2 * gridSize);
                int sizeStepY = Math.abs(Math.abs(stepY) == 1 ? stepY * gridSize : stepY / 2 * gridSize);

                // Plain arrows grow toward their side, kept inside the container. Alt arrows
                // shrink: alt left and alt up pull in the far edge, while alt right and alt down
                // pull in the near edge and move x or y. No shrink goes to 40 pixels or less.
                if (stepX == -2) {
                    if ((width - sizeStepX) > 40) {
                        width -= sizeStepX;
                    }
                } else if (stepX == 2) {
                    if (x < (gridXOffset - 1)) {
                        width -= gridXOffset - x;
                        x = gridXOffset;
                    } else {
                        if ((width - sizeStepX) > 40) { // min element bounds
                            x += sizeStepX;
                            width -= sizeStepX;
                        }
                    }
                } else if (stepY == -2) {
                    if ((height - sizeStepY) > 40) {
                        height -= sizeStepY;
                    }
                } else if (stepY == 2) {

                    if (y < (gridYOffset - 1)) {
                        height -= gridYOffset - y;
                        y = gridYOffset;
                    } else {
                        if ((height - sizeStepY) > 40) { // min element bounds
                            y += sizeStepY;
                            height -= sizeStepY;
                        }
                    }

                } else if (stepX == -1) {
                    // Growing left takes at most x pixels, so the left edge stops at 0: x 10 with
                    // grid 20 gives x 0 and width plus 10.
                    int shift = Math.min(Math.abs(sizeStepX), x);
                    x -= shift;
                    width += shift;
                } else if (stepX == 1) {
                    containerWidth = containerWidth();
                    width += sizeStepX;
                    if (x + width >= containerWidth) {
                        width = containerWidth - x;
                    }
                } else if (stepY == -1) {
                    int shift = Math.min(Math.abs(sizeStepY), y);
                    y -= shift;
                    height += shift;

                } else if (stepY == 1) {
                    containerHeight = containerHeight();
                    height += sizeStepY;
                    if (y + height >= containerHeight) {
                        height = containerHeight - y;
                    }

                }
            } else {
                Log.error("SceneEdit", "handleArrow: bad touch mode: " + touchMode);
            }
            if (selectedElement.getX() != x || selectedElement.getY() != y || selectedElement.getHeight() != height || selectedElement.getWidth() != width) {
                pushUndoState();
                updateUndoButton();
            }
            int oldWidth = selectedElement.getWidth();
            int oldHeight = selectedElement.getHeight();

            selectedElement.setX(elementContainer.snapX(x));
            selectedElement.setY(elementContainer.snapY(y));

            if (width != oldWidth) {
                // Width and height are snapped relative to the new origin, and only when they
                // changed, so pure moves keep their size.
                selectedElement.setWidth(elementContainer.snapWidth(x, width));
            }
            if (height != oldHeight) {
                selectedElement.setHeight(elementContainer.snapHeight(y, height));
            }

            refreshElement(selectedElementIndex);
            updateHintAndTitle();
        }
    }

    /**
     * True once both the container and the content view have been measured.
     */
    private boolean hasLayout() {
        return elementContainer.getWidth() != 0 && elementContainer.getHeight() != 0 &&
                contentView.getWidth() != 0 && contentView.getHeight() != 0;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.debug("SceneEdit", "oar result " + resultCode);

        // The container and grid come back here because editElement hides them for doodles.
        elementContainer.setVisibility(View.VISIBLE);
        updateGridSize();

        if (resultCode == RESULT_OK) {
            // Results that arrive before layout are put off and replayed by retryActivityResult;
            // this call then returns.
            if (!retryActivityResult(requestCode, resultCode, data)) {
                return;
            }

            switch (requestCode) {
                case 0:
                    Log.debug("SceneEdit", "oar: index " + editIndex);
                    if (data != null) {
                        if (data.hasExtra("el")) {
                            Bundle intentData = data.getBundleExtra("el");
                            if (intentData != null) {
                                // The returned element is unscaled, so it gets the scene's current
                                // scale, orientation and size before it is shown.
                                SceneElement element = SceneElement.fromBundle(new SceneBundle(intentData));

                                element.setScale(scene.getScale());
                                element.setOrientation(scene.getOrientation());
                                element.setSceneSize(scene.getWidth(), scene.getHeight());

                                int restoreWidth;
                                Log.debug("SceneEdit", "have element, editing indx " + editIndex);
                                // New element: placed and snapped, added, given a display and
                                // attached to the container; a map also gets its map services and
                                // the MapView lifecycle start.
                                if (editIndex == -1) {
                                    placeNewElement(element);
                                    scene.addElement(element);
                                    element.createDisplay(this, scene.getDisplay(this), 6);
                                    Log.debug("SceneEdit", "nl: have display");
                                    element.attachTo(elementContainer);
                                    if (element.isType(SceneElement.ElementType.MAP)) {
                                        initMapServices();
                                        ((MapView) element.getView()).onCreate((Bundle) null);
                                    }
                                    restoreWidth = -1;
                                } else {
                                    SceneElement old_element = scene.getElement(editIndex);
                                    // Same type: the old display and frame views are reused, so
                                    // the container's child views stay in place. A slider is
                                    // widened by half a grid cell for the refresh and set back
                                    // afterwards, with a posted refresh. A changed type is
                                    // reported and the element is not replaced.
                                    if (old_element.getType() == element.getType()) {

                                        element.setRedraw(false);
                                        if (old_element.hasDisplay()) {
                                            element.setDisplayView(old_element.getDisplayView());
                                            Log.debug("SceneEdit", "ol: set display");
                                            element.setFrameView(old_element.getFrameView());
                                            Log.debug("SceneEdit", "ol: set frame");
                                            if (element.getType() == SceneElement.ElementType.SLIDER) {
                                                Log.debug("SceneEdit", "ol: is slider");
                                                restoreWidth = element.getWidth();
                                                element.setWidth(element.getWidth() + elementContainer.getGridSize()/2);
                                            } else {
                                                restoreWidth = -1;
                                            }
                                        } else {
                                            restoreWidth = -1;
                                        }

                                        scene.setElement(editIndex, element);
                                    } else {
                                        Log.error("SceneEdit", "element index " + editIndex + " type changed from " + old_element.getType() + " to " + element.getType());
                                        Storage.showError(this, "unexpected error, please contact the developer");
                                        restoreWidth = -1;
                                    }
                                }

                                BackupFileStore entityStore = BackupFileStore.get(this);

                                Log.debug("SceneEdit", "check probs");
                                element.checkProblems(scene.getName(), getPackageManager(), entityStore);
                                updateHintAndTitle();
                                updateElementPickerVisibility();

                                // Problems are checked for every returned element; elements with a
                                // display are refreshed and all borders redrawn.
                                if (element.hasDisplay()) {
                                    element.refreshState(this, entityStore, 2, null);
                                    refreshAllElements(false);
                                    if (restoreWidth != -1) {
                                        element.setWidth(restoreWidth);
                                        elementContainer.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshElement(editIndex);
                                            }
                                        });
                                    }
                                }

                                TipUtil.showTip(SceneEdit.this, R.string.tip_scene_first_element);
                            } else {
                                Log.warn("SceneEdit", "no result bundle");
                            }
                        } else {
                            Log.warn("SceneEdit", "oar: no element");
                        }
                    } else {
                        Log.warn("SceneEdit", "oar: no result data");
                    }
                    break;
                case 1:
                    if (data != null) {
                        if (data.hasExtra("el")) {
                            Bundle elementBundle = data.getBundleExtra("el");
                            if (elementBundle != null) {
                                SceneBundle reader = new SceneBundle(elementBundle);
                                scene.setProperties((SceneJson) SceneElement.fromBundle(reader));
                                updateOrientation();
                                // A new geometry string is applied at scale 1.0, limited to the
                                // content view, and then the previous scale is restored before
                                // views are rebuilt. If setGeometry returns false only the scale
                                // is restored.
                                if (data.hasExtra("gm")) {
                                    double currZoom = scene.setScale(1.00, false);
                                    if (scene.setGeometry(data.getStringExtra("gm"))) {
                                        scene.setWidth(Math.min(contentView.getWidth(), scene.getWidth()));
                                        scene.setHeight(Math.min(contentView.getHeight(), scene.getHeight()));
                                        scene.setScale(currZoom, false);
                                        scene.commitSize();
                                        scene.rebuildViews(this, 2);
                                        initScene("oar");
                                    } else {
                                        scene.setScale(currZoom, false);
                                    }
                                }
                                applyBackground();
                            } else {
                                Log.warn("SceneEdit", "no result bundle");
                            }
                        }
                    } else {
                        Log.warn("SceneEdit", "oar: no result data");
                    }
                    break;
                case 2:
                    Log.debug("SceneEdit", "got play services result code ok");
                    initMapServices();
                    break;
                default:
                    Log.error("SceneEdit", "oar: unknown request code: " + requestCode);
                    break;
            }
        }

        // With flag 0x200 the activity ends after the element editor returns, whatever the result;
        // a delayed result reaches here only on its replay.
        if (requestCode == 0 && (flags & 0x200) > 0) {
            saveAndExit();
        }
    }

    /**
     * Polls every 50 ms for a layout, counting attempts in the message's "what": attempts 0
     * through 15, about 800 ms, then the result is dropped without notice. It also stops if the
     * views were released.
     */
    private boolean retryActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (hasLayout()) {
            return true;
        }

        Log.debug("SceneEdit", "delay " + "oar" + ", no layout yet");

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (elementContainer == null || contentView == null) {
                    return;
                }
                if (hasLayout()) {
                    onActivityResult(requestCode, resultCode, intent);
                } else {
                    if (msg.what < 15) {
                        sendEmptyMessageDelayed(msg.what + 1, 50);
                    }
                }
            }
        };
        handler.sendEmptyMessageDelayed(0, 50);
        return false;
    }

    /**
     * Keys match those read back in onCreate's restore branch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.debug("SceneEdit", "osis");

        SceneBundle bundleWriter = scene.pack(0);

        outState.putBundle("sc", bundleWriter.getBundle());
        outState.putString("tm", touchMode.toString());

        outState.putInt("flags", flags);
        outState.putInt("ei", editIndex);
        outState.putLong("ct", createdTime);
        outState.putBoolean("zoomed", zoomed);
    }

    /**
     * NORMAL shows the action bar and bottom row. Other modes hide the bar and show the alt
     * touch-mode and picker buttons and the geometry text. The plain arrows appear in MOVE and
     * RESIZE, the alt arrows in RESIZE alone.
     */
    private void updateTouchModeUi(String where, TouchMode mode) {
        final boolean moveResize = mode == TouchMode.MOVE || mode == TouchMode.RESIZE;
        Storage.setVisible(arrowLeft, moveResize);
        Storage.setVisible(arrowRight, moveResize);
        Storage.setVisible(arrowUp, moveResize);

        Storage.setVisible(arrowLeftAlt, mode == TouchMode.RESIZE);
        Storage.setVisible(arrowRightAlt, mode == TouchMode.RESIZE);
        Storage.setVisible(arrowDownAlt, mode == TouchMode.RESIZE);
        Storage.setVisible(arrowUpAlt, mode == TouchMode.RESIZE);

        Storage.setVisible(bottomRow, mode == TouchMode.NORMAL);
        Storage.setVisible(touchModeAltButton, mode != TouchMode.NORMAL);
        Storage.setVisible(elementPickerAltButton, mode != TouchMode.NORMAL);

        Storage.setVisible(zoomAltButton, moveResize);

        Storage.setVisible(geomText, mode == TouchMode.NORMAL ? false : true);

        // The down arrow is set with INVISIBLE, not through Storage.setVisible like the others.
        arrowDown.setVisibility(moveResize ? View.VISIBLE : View.INVISIBLE);

        final ActionBar bar = ActionBarUtil.get(this, "SceneEdit/switchTouchMode");
        if (bar != null) {
            if (mode == TouchMode.NORMAL) {
                bar.show();
            } else {
                bar.hide();
            }
        }

        updateHintAndTitle();
    }

    private void setDragging() {
        touchDragging = true;
    }

    private void clearDragging() {
        touchDragging = false;
    }

    /**
     * Drops the newest snapshot; an empty stack is left as it is.
     */
    private void popUndoState() {
        if (undoStack.size() > 0) {
            undoStack.remove(undoStack.size() - 1);
        }
    }

    /**
     * Each copy is a full scene; past ten entries the oldest is dropped.
     */
    private void pushUndoState() {
        if (undoStack != null) {
            undoStack.add(scene.copy());

            if (undoStack.size() > 10) {
                undoStack.remove(0);
            }
        }
    }

    /**
     * Swaps in the newest snapshot. The current scene's views are destroyed, the zoom is
     * recomputed for the restored size, a selection beyond the restored element count is cleared,
     * and initScene rebuilds the display.
     */
    private void undo() {
        if (undoStack.size() > 0) {
            Scene oldScene = undoStack.remove(undoStack.size() - 1);
            scene.setContainer((ViewGroup) null);
            scene.destroyViews();
            scene = oldScene;

            scene.setZoom(computeZoomScale(isZoomed()));

            if (selectedElementIndex >= scene.getElementCount()) {
                selectedElementIndex = -1;
            }

            initScene("undo");
            updateUndoButton();
        }
    }

    /**
     * Each element's views sit at container positions 2·index and 2·index+1; removing position
     * 2·index twice takes both, because the second slides down after the first is removed.
     */
    private void removeElement(int index) {
        elementContainer.removeViewAt(index * 2);
        elementContainer.removeViewAt(index * 2);
        scene.removeElement(index);
        updateElementPickerVisibility();
    }

    /**
     * Item ids 3, 5 and 8 are matched in onOptionsItemSelected, help items take 6 and 7, and the
     * exit action takes 0.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 5, 0, ResourceUtil.getString(this, R.string.ml_clear_data));
        menu.add(0, 3, 0, ResourceUtil.getString(this, R.string.ml_scene_edit_grid_size));
        menu.add(0, 8, 0, ResourceUtil.getString(this, R.string.button_label_properties));
        
        Storage.addHelpItems(this, menu, 7, 6);
        
        ActionBarUtil.addActionItem(this, 0, menu, R.string.bl_exit, 0, 0);

        return true;
    }

    /**
     * Id 0 (exit) finishes without saving, while the home button saves first.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id != 0) {
            switch (id) {
                case android.R.id.home:
                    saveAndExit();
                    break;
                case 3:
                    showGridPicker();
                    break;
                case 5:
                    confirmClearAll();
                    break;
                case 6:
                    HTMLView.show(this, "index.html", -1, HTMLView.HelpType.Inform);
                    break;
                case 7:
                    HTMLView.show(this, "activity_sceneedit.html", -1, HTMLView.HelpType.Inform);
                    break;
                case 8:
                    openPropertiesEditor();
                    break;
                default:
                    break;
            }
        } else {
            finish();
        }

        return true;
    }

    /**
     * The same colour goes to the container and, if there is one, to the scene's background view.
     */
    private void applyBackground() {
        int c = scene.getBackgroundColour(this);
        elementContainer.setBackgroundColor(c);

        if (scene.hasBackgroundView()) {
            scene.getBackgroundView().setBackgroundColor(c);
        }
    }

    /**
     * The grid is drawn only when zoomed; a cell size of 0 turns it off.
     */
    private void updateGridSize() {
        int size = scene.getScaledGridSize();
        elementContainer.setGridCellSize(!isZoomed() ? 0 : size);
        elementContainer.setFrame(false);

        elementContainer.invalidate();
    }

    private int containerWidth() {
        return elementContainer.getWidth();
    }

    private int containerHeight() {
        return elementContainer.getHeight();
    }

    /**
     * Moving an element changes the indexes of the others, so views are reordered and every border
     * redrawn; the same depth just redraws this element.
     */
    private void setSelectedDepth(int newIndex) {
        if (selectedElementIndex != newIndex) {
            scene.moveElement(selectedElementIndex, newIndex);
            selectedElementIndex = newIndex;
            scene.reorderViews();
            refreshElements();
        } else {
            refreshElement(selectedElementIndex);
        }
    }

    private void updateUndoButton() {
        undoButton.setVisibility(undoStack.size() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void showTouchModeButton() {
        touchModeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Centres the container in the content view: a 1080x1920 content view and an 800x1200 scene
     * give margins of 140 and 360.
     */
    private void layoutContainer() {
        int left = (contentView.getWidth() - scene.getWidth()) / 2;
        int top = (contentView.getHeight() - scene.getHeight()) / 2;

        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) elementContainer.getLayoutParams();
        if (frameParams == null) {
            frameParams = new RelativeLayout.LayoutParams(scene.getWidth(), scene.getHeight());
        } else {
            frameParams.width = scene.getWidth();
            frameParams.height = scene.getHeight();
        }
        frameParams.leftMargin = left;
        frameParams.topMargin = top;
        elementContainer.setLayoutParams(frameParams);
    }

    /**
     * Zoomed, the scene is scaled to fit the content view while keeping its aspect: a 1080x1920
     * content view and a 540x1200 scene give min(2.0, 1.6) = 1.6.
     */
    private double computeZoomScale(boolean zoomed) {
        return zoomed ?
                Math.min(
                        (double) contentView.getWidth() / (double) scene.getWidth(),
                        (double) contentView.getHeight() / (double) scene.getHeight()) :
                1.00;
    }

    private boolean isZoomed() {
        return zoomed;
    }

    /**
     * Sizes an element that has no fixed size from its defaults for the unscaled scene, and places
     * it at the touch point or, given -1, centred: a 100-wide element in a 400-wide scene gets x
     * 150.
     */
    public static void positionElement(Scene scene, SceneElement element, int touchX, int touchY) {
        boolean hasX = element.hasFixedX();
        boolean hasY = element.hasFixedY();
        boolean fixedWidth = element.hasFixedWidth();
        boolean fixedHeight = element.hasFixedHeight();

        if (!fixedWidth) {
            element.setWidth(element.defaultWidth(scene.getUnscaledWidth()));
        }
        if (!fixedHeight) {
            element.setHeight(element.defaultHeight(scene.getUnscaledHeight()));
        }
        if (!hasX) {
            if (touchX != -1) {
                element.setX(touchX);
            } else {
                element.setX((scene.getUnscaledWidth() - element.getWidth()) / 2);
            }
        }
        if (!hasY) {
            if (touchY != -1) {
                element.setY(touchY);
            } else {
                element.setY((scene.getUnscaledHeight() - element.getHeight()) / 2);
            }
        }
    }

    /**
     * Positions the element at scale 1.0 and snaps its edges to the grid, keeping at least 1 pixel
     * of width and height, then restores the previous scale.
     */
    private void placeNewElement(SceneElement element) {
        double currZoom = element.setScale(1.00);

        positionElement(scene, element, downX, downY);

        Rect rect = element.getBounds();
        element.setX(elementContainer.snapX(rect.left));
        element.setY(elementContainer.snapY(rect.top));
        element.setWidth(Math.max(1, elementContainer.snapX(rect.right) - element.getX()));
        element.setHeight(Math.max(1, elementContainer.snapY(rect.bottom) - element.getY()));

        element.setSceneSize(scene.getUnscaledWidth(), scene.getUnscaledHeight());

        element.setScale(currZoom);
    }

    private boolean isFlagNoEdit() {
        return (flags & 2) > 0;
    }
    
    private boolean hasFlagNoEdit() {
        return (flags & 1) > 0;
    }

    /**
     * Uses the launcher wallpaper as backdrop so the scene is previewed as on the home screen, or
     * the theme's background colour if there is none.
     */
    private void applyLauncherBackground() {
        Drawable background = WallpaperUtil.getWallpaper(this, WallpaperUtil.Target.Launcher);

        if (background == null) {
            contentView.setBackgroundColor(ThemeSettings.getBackgroundColour(this));
        } else {
            contentView.setBackground(background);
        }
    }

    /**
     * The zoomed view shows the zoom-out icon, and the field is set together with the icon.
     */
    private void setZoomIcon(boolean preview) {
        final int iconAttrId = DeviceUtil.getAttrResource(this, preview ? R.attr.iconZoomOut : R.attr.iconZoomIn);
        zoomButton.setImageResource(iconAttrId);
        zoomAltButton.setImageResource(iconAttrId);
        zoomed = preview;
    }

    /**
     * Hides the bars only if the gap above the container is smaller than the bar height plus 10.
     * With a 1920 content view and a 1600 container the gap is 160, so a 150 bar stays shown.
     */
    private void showHideHeaderFooter(boolean show) {
        ActionBar bar = ActionBarUtil.get(this, "SceneEdit/showHideHeaderFooter");
        if (bar != null) {
            show = show ? show : (contentView.getHeight() - elementContainer.getHeight())/2 >= bar.getHeight() + 10;

            boolean visible = getActionBar().isShowing();

            if (show) {
                if (!visible) {
                    bar.show();
                    bottomRow.setVisibility(View.VISIBLE);
                }
            } else {
                if (visible) {
                    bar.hide();
                    bottomRow.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    
    /**
     * Initializes the maps library once per activity, and only when the scene has a map element.
     */
    private void initMapServices() {
        Log.debug("SceneEdit", "check init map");
        if (!mapInitialized && scene.hasElementOfType(SceneElement.ElementType.MAP)) {
            Log.debug("SceneEdit", "play services initialized OK");

            MapsInitializer.initialize(this);
            mapInitialized = true;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        scene.dispatchMapEvent(MyMapView.MapLifecycleEvent.LowMemory, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        initMapServices();
        scene.dispatchMapEvent(MyMapView.MapLifecycleEvent.Resume, null);
    }

    /**
     * commit writes the preference synchronously.
     */
    private void saveLastScene(String name) {
        Storage.getPrefs(this)
                .edit()
                .putString(
                        "lScn",
                        name
                )
                .commit();
    }

    /**
     * Returns the stored name only if the store still has that scene; otherwise null.
     */
    public static String getLastScene(Context c, BackupFileStore data) {
        String scene = Storage.getPrefs(c)
                .getString(
                        "lScn",
                        PrefDefaults.DefaultValues.lastScene)
                ;

        if (!TextUtils.isEmpty(scene)) {
            if (data == null) {
                Log.debug("SceneEdit", "getLastScene: null data");
            } else {

                if (data.hasScene(scene)) {
                    return scene;
                } else {
                    Log.debug("SceneEdit", "getLastScene: unknown scene: " + scene);
                }
            }
        }
        return null;
    }

    /**
     * Ordinals index touchModeLabels and serve as touch-mode menu item ids.
     */
    private enum TouchMode {
        NORMAL,
        EDIT,
        MOVE,
        RESIZE
    }
}
