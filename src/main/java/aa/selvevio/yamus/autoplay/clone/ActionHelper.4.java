package aa.selvevio.yamus.autoplay.clone;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolia.taskerm.accessibility.AccessibilityActions;
import com.fenvolia.taskerm.action.ActionRegistry;
import com.fenvolia.taskerm.util.PermissionArgs;
import com.fenvolia.taskerm.util.ResourceStrings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionHelper {
    public static final String[] rebootModes = {"normal", "recovery", "bootloader", "shutdown"};
    public static final String[] componentTypes = {"receiver", "activity", "service"};
    public static final String[] mediaCommands = {"next", "pause", "previous", "toggle", "stop", "play"};
    public static final String[] audioEncoderKeys = {"amrn", "amrw", "aac"};
    public static final String[] audioFormatNames = {"MP4", "3GPP", "AMR Narrowband", "AMR Wideband", "AMR Narrowband"};
    private static final ActionSpec[] actionDefs;
    private static final Map<Integer, Integer> altCodes;
    private static final Map<Integer, String> labels;
    private static final String[] actionNames;
    public static String[] displayNames;
    public static String[] displayKeys;
    public static int[] codeTable;
    private static int[] batterySaverLabels;
    private static int[] flags;
    private static int[] auxCodes;
    private static Set<Integer> pendingCodes;
    private static List<Integer> actionIds;
    private static Map<Integer, List<Integer>> groupedIds;
    private static String[] fallbackCategories;

    /**
     * Each action code has exactly one level here, and it must match getScreenIndex and
     * buildScreenContent. Any other code or level gives null.
     */
    public static SceneData getActionScreen(Context ctx, int actionCode, int level) {
        switch (actionCode) {
            case 15:
                if (level == 6) {
                    return Layouts.e(ctx);
                }
                break;
            case 436:
                if (level == 4) {
                    return Layouts.a(ctx);
                }
                break;
            case 550:
                if (level == 3) {
                    return Layouts.c(ctx);
                }
                break;
            case 551:
                if (level == 2) {
                    return Layouts.a(ctx, GridMode.GridModeValue.Standard, -1);
                }
                break;
            case 552:
                if (level == 6) {
                    return Layouts.b(ctx);
                }
                break;
            case 595:
                if (level == 5) {
                    return Layouts.a(ctx, true);
                }
                break;
            case 941:
                if (level == 1) {
                    return Layouts.d(ctx);
                }
                break;
        }
        return null;
    }

    /**
     * Same code-to-level table as getActionScreen. The label is attached only when a layout
     * matched, so a mismatched pair returns null.
     */
    public static SceneContent buildScreenContent(Resources res, int actionCode, int level, SceneData screen) {
        SceneContent sceneContent = null;
        switch (actionCode) {
            case 15:
                if (level == 6) {
                    sceneContent = Layouts.g(res, screen);
                    break;
                }
                break;
            case 436:
                if (level == 4) {
                    sceneContent = Layouts.b(res, screen);
                    break;
                }
                break;
            case 550:
                if (level == 3) {
                    sceneContent = Layouts.e(res, screen);
                    break;
                }
                break;
            case 551:
                if (level == 2) {
                    sceneContent = Layouts.d(res, screen);
                    break;
                }
                break;
            case 552:
                if (level == 6) {
                    sceneContent = Layouts.c(res, screen);
                    break;
                }
                break;
            case 595:
                if (level == 5) {
                    sceneContent = Layouts.a(res, screen);
                    break;
                }
                break;
            case 941:
                if (level == 1) {
                    sceneContent = Layouts.f(res, screen);
                    break;
                }
                break;
        }
        if (sceneContent == null) {
            return null;
        }
        sceneContent.a(getLabel(actionCode));
        return sceneContent;
    }

    /**
     * The layout kind comes from the action code and level, and off is true when the scene's own
     * name equals it. Names matching none of the branches leave the scene unchanged.
     */
    public static void setupActionScreen(Context ctx, TaskStore tsk, SceneData sceneData, Action action, int level, Bundle bundle) {
        String ratio = getValueName(action.i(), level);
        boolean off = sceneData.k().equals(ratio);
        if (ratio.equals(Layouts.h())) {
            setupMenu(sceneData, ExecuteService.a(ctx, 0, action, bundle), ExecuteService.a(ctx, 1, action, bundle), action);
        } else if (ratio.equals(Layouts.f())) {
            setupText(sceneData, off, ExecuteService.a(ctx, 0, action, bundle, false), ExecuteService.a(ctx, 1, action, bundle, false), ExecuteService.a(ctx, 2, action, bundle));
        } else if (ratio.equals(Layouts.e())) {
            setupWebView(sceneData, off, ExecuteService.a(ctx, 0, action, bundle));
        } else if (ratio.equals(Layouts.c())) {
            setupTitle(sceneData, off, ExecuteService.a(ctx, 0, action, bundle), action.h(2).b(), action.h(4).b(), ExecuteService.a(ctx, 5, action, bundle));
        } else if (ratio.equals(Layouts.g())) {
            // The action's third argument is used as an InputType ordinal, so it must lie in 0..7,
            // and reordering the enum constants changes which type stored actions get.
            setupTextEdit(sceneData, off, ExecuteService.a(ctx, 0, action, bundle), InputType.values()[action.g(2).g()], ExecuteService.a(ctx, 3, action, bundle), ExecuteService.a(ctx, 4, action, bundle));
        } else if (ratio.equals(Layouts.b())) {
            setupCheckbox(sceneData, off, ExecuteService.a(ctx, 0, action, bundle), ExecuteService.a(ctx, 1, action, bundle), action.h(2).b(), ExecuteService.a(ctx, 3, action, bundle));
        } else if (ratio.equals(Layouts.d())) {
            setupButtons(tsk, sceneData, off, ExecuteService.a(ctx, 0, action, bundle), action.g(1).g(), ExecuteService.a(ctx, 2, action, bundle), ExecuteService.a(ctx, 3, action, bundle), ExecuteService.a(ctx, 4, action, bundle), ExecuteService.a(ctx, 5, action, bundle));
        }
    }

    private static void setupButtons(TaskStore tsk, SceneData sceneData, boolean off, String caption, int iconMode, String label1, String label2, String label3, String packages) {
        sceneData.c("Text1", caption);
        List<String> labels = new ArrayList();
        if (label1.length() > 0) {
            labels.add(label1);
        }
        if (label2.length() > 0) {
            labels.add(label2);
        }
        if (label3.length() > 0) {
            labels.add(label3);
        }
        SceneButton[] buttons = new SceneButton[]{(SceneButton) sceneData.j("Button1"), (SceneButton) sceneData.j("Button2"), (SceneButton) sceneData.j("Button3")};
        // If any of the three buttons is missing, this returns before any visibility or packages
        // are applied.
        for (SceneButton button : buttons) {
            if (button == null) {
                return;
            }
        }
        // Slots are filled by label count. One label uses only slot 1. Two labels use slots 1 and
        // 3, leaving the middle one hidden. Three labels use all slots, and none uses no slot. The
        // number of visible slots always equals the number of labels, so the i counter below never
        // runs past the list.
        boolean[] visibility = new boolean[3];
        switch (labels.size()) {
            case 1:
                visibility[0] = true;
                buttons[0].F(buttons[2].H() - buttons[0].F());
                break;
            case 2:
                // These values are read from the layout before buttons[0] and buttons[2] are
                // overwritten below, so the reads must stay ahead of the writes.
                int buttonRight = buttons[0].F();
                int screenCenterX = buttons[1].F() + (buttons[1].J() / 2);
                visibility[0] = true;
                buttons[0].F(screenCenterX - (buttonRight * 2));
                visibility[2] = true;
                buttons[2].D(screenCenterX + buttonRight);
                buttons[2].F((sceneData.B() - buttons[2].F()) - buttonRight);
                break;
            case 3:
                Arrays.fill(visibility, true);
                break;
        }
        int i = 0;
        for (int j = 0; j < visibility.length; j++) {
            if (visibility[j]) {
                int nextLabel = i + 1;
                String text = (String) labels.get(i);
                if (tsk.i(text)) {
                    int showAppIcon;
                    int showText;
                    // Icon mode 0 gives icon only, 1 gives text only, and 2 gives icon and text,
                    // left-aligned. Values above 2 behave like 1, and negative values set neither
                    // flag.
                    if (iconMode == 0 || iconMode == 2) {
                        showAppIcon = 1;
                    } else {
                        showAppIcon = 0;
                    }
                    if (iconMode > 0) {
                        showText = 1;
                    } else {
                        showText = 0;
                    }
                    if (showAppIcon != 0) {
                        TaskIcon icon = tsk.w(text);
                        if (icon != null) {
                            buttons[j].a(7, icon);
                        }
                    }
                    buttons[j].c(text);
                    if (showText == 0) {
                        buttons[j].aH();
                    }
                    if (!(showAppIcon == 0 || showText == 0)) {
                        buttons[j].a(MyButton.Alignment.Left);
                    }
                }
                i = nextLabel;
            }
            buttons[j].c(visibility[j]);
        }
        sceneData.m(packages);
    }

    private static void setupTextEdit(SceneData sceneData, boolean off, String title, InputType type, String text, String packages) {
        SceneTextEdit textEdit = (SceneTextEdit) sceneData.j("TextEdit1");
        if (textEdit != null) {
            setupHeader(sceneData, off, title, textEdit);
            textEdit.a(type);
            // Empty text leaves the edit field's existing content and skips aB().
            if (text.length() > 0) {
                textEdit.c(text);
                textEdit.aB();
            }
        }
        // Packages are applied even when TextEdit1 is absent.
        sceneData.m(packages);
    }

    private static void setupMenu(SceneData sceneData, String title, String packages, Action action) {
        List<ListItem2> CoverActivitys = action.u();
        GridMode menu = (GridMode) sceneData.j("Menu");
        boolean isWidget;
        boolean hasIndex;
        // Index-style and widget-style layouts are told apart by scene name. Any other scene is
        // index-style only if the menu's item scene has both "Index" and "Label" elements.
        if (sceneData.k().equals(Layouts.j())) {
            isWidget = false;
            hasIndex = true;
        } else if (sceneData.k().equals(Layouts.i())) {
            isWidget = true;
            hasIndex = false;
        } else {
            SceneData neededScene = menu.aW();
            isWidget = true;
            hasIndex = false;
            if (neededScene.k("Index") && neededScene.k("Label")) {
                isWidget = false;
                hasIndex = true;
            }
        }
        // Exactly one of the two flags is set on every path above, so this argument is always
        // true.
        setupHeader(sceneData, hasIndex | isWidget, title, menu);
        // When the action holds no items yet, they are taken from the menu and stored in the
        // action. Otherwise the action's items replace the menu's.
        if (CoverActivitys == null) {
            CoverActivitys = menu.aD();
            action.a(CoverActivitys);
        } else {
            menu.b(CoverActivitys);
        }
        if (isWidget) {
            Layouts.a(sceneData, CoverActivitys.size());
        } else if (hasIndex) {
            Layouts.b(sceneData, CoverActivitys.size());
        }
        sceneData.m(packages);
        sceneData.f(SceneData.Orientation.Land);
        sceneData.f(SceneData.Orientation.Port);
    }

    private static void setupCheckbox(SceneData sceneData, boolean off, String labelTrue, String labelFalse, boolean state, String packages) {
        setupHeader(sceneData, off, labelTrue, (SceneTextEdit) sceneData.j("TextEdit1"));
        // Only a true state writes %bpar. A false state leaves any earlier value in place.
        if (state) {
            sceneData.a("%bpar", "1");
        }
        sceneData.m(packages);
    }

    private static void setupText(SceneData sceneData, boolean off, String title, String text, String packages) {
        setupHeader(sceneData, off, title, sceneData.j("Text1"));
        sceneData.c("Text1", text);
        sceneData.m(packages);
    }

    private static void setupWebView(SceneData sceneData, boolean off, String packages) {
        FileSourceSettings web = (FileSourceSettings) sceneData.j("Web1");
        SceneElement top = sceneData.j("Title");
        SceneElement bottom = sceneData.j("Footer");
        if (!(bottom == null || top == null)) {
            // Both Title and Footer must exist before the web element is repositioned. The loop
            // covers the first two Orientation values.
            for (int i = 0; i < 2; i++) {
                SceneData.Orientation orientation = SceneData.Orientation.values()[i];
                if (web != null) {
                    web.a(orientation, top.j(orientation));
                    web.c(orientation, bottom.i(orientation) - web.i(orientation));
                }
            }
        }
        // Source mode and packages are applied whenever Web1 exists, even when the layout was not
        // adjusted.
        if (web != null) {
            web.a(FileSourceSettings.SourceMode.Direct);
            web.b(packages);
            web.i(true);
        }
    }

    private static void setupTitle(SceneData sceneData, boolean off, String title, boolean showCancel, boolean showTitle, String packages) {
        sceneData.m(packages);
        SceneElement cancelButton = sceneData.j("CancelButton");
        if (cancelButton != null) {
            cancelButton.c(showCancel);
        }
        // When showTitle is true the Title is hidden first, and a non-empty title below still
        // writes its text.
        if (showTitle) {
            SceneElement titleView = sceneData.j("Title");
            if (titleView != null) {
                titleView.c(false);
            }
        }
        TextElement titleView2 = (TextElement) sceneData.j("Title");
        boolean titleShown = false;
        if (titleView2 != null) {
            if (TextUtils.isEmpty(title)) {
                titleView2.c(false);
            } else {
                titleShown = true;
                titleView2.c(title);
            }
        }
        // The header is only touched when M() holds, and it then follows whether a non-empty title
        // was written.
        SceneElement header = sceneData.j("Header");
        if (header != null && header.M()) {
            header.c(titleShown);
        }
    }

    private static void setupHeader(SceneData sceneData, boolean centered, String title, SceneElement centerOf) {
        SceneElement titleView = sceneData.j("Title");
        SceneElement header = sceneData.j("Header");
        boolean titleEmpty = TextUtils.isEmpty(title);
        // The header follows the title only when header.M() holds, and it is hidden for null or
        // empty titles.
        if (header != null && header.M()) {
            header.c(!titleEmpty);
        }
        if (titleView != null) {
            if (title != null) {
                sceneData.c("Title", title);
            }
            // Layout only moves when the title is empty. A null title leaves the Title text
            // untouched, while an empty string overwrites it.
            if (centered && centerOf != null && titleEmpty) {
                SceneElement bottomView = sceneData.j("Footer");
                // With no footer, or one whose L() is at most DeviceUtil.a(4), centerOf shifts by
                // half the title's l() in each orientation. Only non-TEXTEDIT elements also grow
                // by that half.
                if (bottomView == null || bottomView.L() <= DeviceUtil.a(4)) {
                    for (int i = 0; i < 2; i++) {
                        SceneData.Orientation orientation = SceneData.Orientation.values()[i];
                        int deltaPad = titleView.l(orientation) / 2;
                        centerOf.a(orientation, centerOf.i(orientation) - deltaPad);
                        if (centerOf.s() != SceneElement.ElementType.TEXTEDIT) {
                            centerOf.c(orientation, centerOf.l(orientation) + deltaPad);
                        }
                    }
                    return;
                }
                for (int i2 = 0; i2 < 2; i2++) {
                    SceneData.Orientation orientation2 = SceneData.Orientation.values()[i2];
                    // With title 60 and footer 100, the footer value is halved to 50 and delta is
                    // 10. With title 60 and footer 40, 40 is kept and delta is 20. Title is set to
                    // that footer value, and centerOf is moved and grown by delta.
                    int fillHeight = titleView.l(orientation2);
                    int bottomFillHeight = bottomView.l(orientation2);
                    if (fillHeight <= bottomFillHeight) {
                        bottomFillHeight /= 2;
                    }
                    int delta = fillHeight - bottomFillHeight;
                    titleView.c(orientation2, bottomFillHeight);
                    centerOf.a(orientation2, centerOf.i(orientation2) - delta);
                    centerOf.c(orientation2, centerOf.l(orientation2) + delta);
                }
            }
        }
    }

    public static boolean isSupportedAction(String name) {
        return name.equals(Layouts.h()) || name.equals(Layouts.f()) || name.equals(Layouts.e()) || name.equals(Layouts.g()) || name.equals(Layouts.b()) || name.equals(Layouts.d());
    }

    public static Intent createAlarmIntent(Context ctx, int hour, int minute, String message, String ringtone, int vibrate, boolean showUI) {
        Intent alarmIntent = new Intent("android.intent.action.SET_ALARM");
        alarmIntent.putExtra("android.intent.extra.alarm.HOUR", hour);
        alarmIntent.putExtra("android.intent.extra.alarm.MINUTES", minute);
        if (!TextUtils.isEmpty(message)) {
            alarmIntent.putExtra("android.intent.extra.alarm.MESSAGE", message);
        }
        // Ringtone and vibrate extras are only added when Storage.k() is at least 19.
        if (Storage.k() >= 19) {
            if (!TextUtils.isEmpty(ringtone)) {
                // Titles that RingtoneHelper reports as silent map to "silent". Others are
                // resolved to a URI, and if that fails the raw title is passed on unchanged.
                if (RingtoneHelper.a(ringtone)) {
                    ringtone = "silent";
                } else {
                    Uri uri = RingtoneHelper.a(ctx, 4, ringtone);
                    if (uri != null) {
                        ringtone = uri.toString();
                        Log.b("ActionSpecs", "got ringtone uri " + ringtone);
                    } else {
                        Log.d("ActionSpecs", "couldn't get ringtone uri from title " + ringtone);
                    }
                }
                alarmIntent.putExtra("android.intent.extra.alarm.RINGTONE", ringtone);
            }
            // A vibrate value of 0 omits the extra, 2 requests vibration, and any other value
            // sends false.
            if (vibrate != 0) {
                alarmIntent.putExtra("android.intent.extra.alarm.VIBRATE", vibrate == 2);
            }
        }
        alarmIntent.putExtra("android.intent.extra.alarm.MESSAGE", message);
        // The UI is skipped exactly when showUI is false.
        alarmIntent.putExtra("android.intent.extra.alarm.SKIP_UI", !showUI);
        return alarmIntent;
    }

    public static OptionSpec.OptionValue getOptionValue2(int code, int index) {
        return getSpecByCode(code).b(index);
    }

    public static List<Integer> getPluginIds() {
        // Returns null when no actions are grouped under 125.
        return groupedIds.get(125);
    }

    public static void addFeatures(Context ctx, TreeFilter uiFilter, boolean allItems, List<TreeNode> tree) {
        TreeBuilder.a(ctx, uiFilter, TreeNode.NodeType.FeatureAction, fallbackCategories, "ah", actionDefs, allItems, tree);
        DataSource.a(ctx, uiFilter, DataSource.DataCategory.Action, TreeNode.NodeType.FeatureActionPlugin, tree);
    }

    public static List<String> getChoices(String locale) {
        List<String> result = Storage.b(fallbackCategories, locale);
        DataSource.a(DataSource.DataCategory.Action, locale, result);
        DataSource.a(DataSource.DataCategory.Action, result);
        ActionRegistry.a(locale, result);
        ResourceStrings.a(result, locale);
        return result;
    }

    public static boolean canWriteSms(Context ctx) {
        // Always true when Storage.k() is below 19. Otherwise the WRITE_SMS permission or the
        // write_sms app op is enough.
        return Storage.k() < 19 || Storage.e(ctx, "android.permission.WRITE_SMS") || Storage.f(ctx, "android:write_sms");
    }

    public static boolean isSupported(Context ctx, Action item) {
        int actionCode = item.i();
        boolean res = AccessibilityActions.a(actionCode);
        // Accessibility actions are rejected whenever PermissionArgs.h(ctx).g() holds. Code 512
        // with first argument 0 qualifies only through the accessibility service checks.
        if (res && PermissionArgs.h(ctx).g()) {
            return false;
        }
        if (res) {
            return true;
        }
        if (actionCode == 512 && item.g(0).g() == 0 && MyAccessibilityService.a() && MyAccessibilityService.a(4, false, "ActionSpecsaras")) {
            return true;
        }
        return false;
    }

    public static int getDefaultInt(int id) {
        Integer defaultValue = AccessibilityActions.d(id);
        // Falls back to 5 when no default is registered for the id.
        return defaultValue == null ? 5 : defaultValue.intValue();
    }

    public static boolean isInRange(Action item, int min, int max) {
        int action = item.g(0).g();
        // The range is half-open: min is included and max is not.
        return action >= min && action < max;
    }

    public static boolean isCategoryFifty(int id) {
        // The id must have a spec code, because a null Integer would fail to unbox here.
        return getSpecCode(id).intValue() == 50;
    }

    public static boolean isRequestType(Action item) {
        return isCategoryFifty(item.i());
    }

    public static boolean matchesValue(Action item, int target) {
        int actualValue = item.g(0).g();
        // A first argument of 2 matches every target.
        return actualValue == target || actualValue == 2;
    }

    public static boolean hasScriptFunction(Action item, String expectedFunction) {
        return ScriptUtil.scriptHasFunction(item.j(0).d(), expectedFunction);
    }

    public static boolean hasScriptFunctionWithArg(Action item, String expectedFunction, int argIndices, int targetArg, String targetValue) {
        return ScriptUtil.scriptHasFunctionWithMatchingArg(item.j(0).d(), expectedFunction, argIndices, targetArg, targetValue);
    }

    public static boolean isSelectable(int actionCode) {
        switch (actionCode) {
            case 15:
            case 16:
            case 18:
            case 41:
            case 42:
            case 53:
            case 59:
            case 90:
            case 95:
            case 97:
            case 112:
            case 116:
            case 118:
            case 123:
            case 124:
            case 129:
            case 131:
            case 133:
            case 150:
            case 151:
            case 153:
            case 176:
            case 333:
            case 400:
            case 404:
            case 405:
            case 406:
            case 408:
            case 409:
            case 410:
            case 417:
            case 544:
            case 546:
            case 664:
            case 665:
            case 701:
            case 702:
            case 703:
            case 731:
            case 732:
            case 733:
            case 734:
            case 775:
            case 776:
            case 877:
            case 915:
            case 941:
                return false;
            default:
                return true;
        }
    }

    public static boolean isPortraitAction(int actionCode) {
        return actionCode == 39 || actionCode == 37;
    }

    public static boolean isSoundType(int actionCode) {
        return actionCode == 48 || actionCode == 47 || actionCode == 49 || actionCode == 46 || actionCode == 194;
    }

    /**
     * Returns the level for which getActionScreen and buildScreenContent produce a scene, or -1
     * for codes without one. These three switches must stay in sync.
     */
    public static int getScreenIndex(int actionCode) {
        switch (actionCode) {
            case 15:
                return 6;
            case 436:
                return 4;
            case 550:
                return 3;
            case 551:
                return 2;
            case 552:
                return 6;
            case 595:
                return 5;
            case 941:
                return 1;
            default:
                return -1;
        }
    }

    public static boolean isRadioAction(int actionCode) {
        return actionCode == 355 || actionCode == 356 || actionCode == 357;
    }

    public static boolean isSwitchAction(int actionCode) {
        return actionCode == 523 || actionCode == 525 || actionCode == 536 || actionCode == 538;
    }

    public static boolean isRangeAction(int actionCode) {
        // Covers codes 11 to 13, 23 to 25, and 28.
        return (actionCode >= 11 && actionCode <= 13) || ((actionCode >= 23 && actionCode <= 25) || actionCode == 28);
    }

    /**
     * Maps 0 to 3, 1 to 2, and 3 to 4, and everything else, including 2, to 1. toAltIndexReversed
     * undoes this for 0..3, for example 2 maps to 1 and back to 2.
     */
    public static int toAltIndex(int index) {
        if (index == 0) {
            return 3;
        }
        if (index == 1) {
            return 2;
        }
        return index == 3 ? 4 : 1;
    }

    /**
     * Inverse of toAltIndex. Values it does not produce map to 2.
     */
    public static int toAltIndexReversed(int altIndex) {
        if (altIndex == 3) {
            return 0;
        }
        if (altIndex == 2) {
            return 1;
        }
        return altIndex == 4 ? 3 : 2;
    }

    /**
     * Returns null when the argument has no unit.
     */
    public static String getUnitSuffix(int actionCode, int payloadKind) {
        if (actionCode == 156 && payloadKind == 2) {
            return "ms";
        }
        if (actionCode == 543 && payloadKind == 0) {
            return "s";
        }
        if (actionCode == 171) {
            if (payloadKind == 1) {
                return "ms";
            }
            if (payloadKind == 2) {
                return "%";
            }
        } else if (actionCode == 172 && (payloadKind == 3 || payloadKind == 2)) {
            return "%";
        }
        return null;
    }

    /**
     * Displayed values for these arguments are scaled by 100. All others use 1.
     */
    public static int getUnitScale(int actionCode, int payloadKind) {
        if (actionCode == 171) {
            if (payloadKind == 1 || payloadKind == 0) {
                return 100;
            }
        } else if (actionCode == 172 && payloadKind == 1) {
            return 100;
        }
        return 1;
    }

    /**
     * Handler 1 accepts only request 0 and handler 2 only request 1. Any other handler accepts
     * every request.
     */
    public static boolean isMatchingAction(int requested, int handlerId) {
        if (handlerId == 1) {
            return requested == 0;
        }
        return handlerId != 2 || requested == 1;
    }

    /**
     * Codes from 1000 upward are treated as custom.
     */
    public static boolean isCustomAction(int actionCode) {
        return actionCode >= 1000;
    }

    public static int getChoicesArrayId(int actionCode, int argIndex) {
        if (actionCode == 65 && argIndex == 2) {
            return R.array.choices_bool_value_boolean;
        }
        return R.array.choices_bool_value;
    }

    /**
     * Argument values are read as ordinals of this enum, so new constants go at the end and
     * existing ones keep their order.
     */
    public enum InputType {
        Normal,
        CapWords,
        CapLetters,
        NumericDecimal,
        NumericInteger,
        Password,
        PhoneNumber,
        PassCode;
    }

    public enum AlarmAction {
        SnoozeCurrent,
        DisableCurrentOrNext,
        DisableByLabel,
        DisableByTime,
        DisableAny;
    }

    public enum ScreenMode {
        Normal,
        BatterySaver;
    }

    public enum OutputFormat {
        Raw,
        Formatted,
        TableURIFormatted;
    }

    public enum ListOperation {
        RemoveDuplicates,
        Reverse,
        RotateLeft,
        RotateRight,
        Shuffle,
        SortAlphaCasefull,
        SortAlphaCasefullReverse,
        SortAlphaCaseless,
        SortAlphaCaselessReverse,
        SortLengthShortestFirst,
        SortLengthLongestFirst,
        SortNumericInteger,
        SortNumericFloatingPoint,
        Squash;
    }

}
