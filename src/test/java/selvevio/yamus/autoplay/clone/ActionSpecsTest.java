/*
 * Checks ActionSpecs, the catalogue of action codes, after setUp has loaded it with
 * AppInitializer.init. The first test looks up labels, codes, categories and argument specs for a
 * few codes, including the category tree the type picker walks. The second test searches by text
 * and by tag. The last writes the catalogue and the capability list to XML through BackupFileStore
 * and reads both back with parse. It checks that a removed action is described but not offered.
 */
package selvevio.yamus.autoplay.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The action catalogue as the editors and the runners read it, set up as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ActionSpecsTest {
    private Context context;
    private Resources res;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        res = context.getResources();
        // Runs before every test, since each lookup reads what this call loads.
        AppInitializer.init(context, true);
    }

    @Test
    public void lookUpByCodeAndName() {
        assertEquals("Run task", ActionSpecs.getLabel(130));
        assertEquals(130, ActionSpecs.getCodeByName("Run task"));
        // An unknown name gives -1 and an unknown code the label "[UNKNOWN]"; a removed code keeps
        // its label with a "[REMOVED] " prefix.
        assertEquals(-1, ActionSpecs.getCodeByName("No such action"));
        assertEquals("[UNKNOWN]", ActionSpecs.getLabel(998));
        assertTrue(ActionSpecs.getLabel(411).startsWith("[REMOVED] "));
        // category, its name and icon, and the category tree of the type picker
        assertEquals(105, (int) ActionSpecs.getSpecCode(130));
        assertEquals("Task control", ActionSpecs.getStringResource(res, 105));
        assertEquals(R.attr.iconTask, ActionSpecs.getAltValue(105));
        // indexOfCode gives the category's position in display order, and getOrderedCode maps that
        // position back to 105. Children are counted and fetched with the same third argument, 2.
        int group = ActionSpecs.indexOfCode(105);
        assertEquals(105, ActionSpecs.getOrderedCode(group));
        List<Integer> children = new ArrayList<>();
        for (int i = 0; i < ActionSpecs.getChildCount(group, 2); i++)
            children.add(ActionSpecs.getChildCode(group, i, 2));
        assertTrue(children.contains(130) && children.contains(37) && !children.contains(548));
        // help id
        assertEquals("run_task", ActionSpecs.getSpecTitle(130));
        // arguments of Show Scene: kind, range with default, check box default, spinner choices
        assertEquals(8, ActionSpecs.getSpecPriority(47));
        assertEquals(1, ActionSpecs.getSpecOptionValue(47, 0));
        assertEquals("sname", ActionSpecs.getOptionLabel(47, 0));
        assertEquals(0, ActionSpecs.getSpecOptionValue(47, 2));
        // The range of argument 2 is 0 to 200 with a default of 100, which the XML output below
        // repeats as max and default.
        OptionSpec.OptionValue range = ActionSpecs.getOptionValue2(47, 2);
        assertEquals(0, range.min);
        assertEquals(200, range.max);
        assertEquals(100, range.def);
        assertEquals(3, ActionSpecs.getSpecOptionValue(47, 5));
        assertTrue(ActionSpecs.isOptionAllowed(47, 5));
        String[] displayAs = ActionSpecs.getChoices(res, 47, 1, null);
        // Argument 1 offers one choice per DisplayType value, starting with "Overlay".
        assertEquals(Scene.DisplayType.values().length, displayAs.length);
        assertEquals("Overlay", displayAs[0]);
        // Set CPU offers one choice per core
        assertEquals(Cpu.coreCount(), ActionSpecs.getChoices(res, 915, 0, null).length);
        // optional arguments and the output variable of Run Task
        assertFalse(ActionSpecs.isOptionSet(130, 0));
        assertTrue(ActionSpecs.isOptionSet(130, 2));
        assertEquals("uvar", ActionSpecs.getOptionLabel(130, 4));
        assertEquals("Return value variable", ActionSpecs.getOptionText(res, 130, 4));
        // a new action gets the catalogue's argument kinds
        Action a = new Action(47);
        assertEquals(8, a.getArgCount());
        assertEquals(1, a.getArgType(0));
        assertEquals(3, a.getArgType(5));
    }

    @Test
    public void searchByTextAndTag() {
        List<String> byText = ActionSpecs.getChoices("run ta");
        assertTrue(byText.toString(), byText.contains("Run task"));
        // "lamp" is only a tag of the torch action
        assertTrue(ActionSpecs.getChoices("lamp").contains(ActionSpecs.getLabel(511)));
        List<String> flash = ActionSpecs.getChoices("flash");
        // Equal first and last indexes show that the label appears at most once among the results
        // for "flash".
        assertEquals("listed once", flash.indexOf(ActionSpecs.getLabel(511)), flash.lastIndexOf(ActionSpecs.getLabel(511)));
    }

    /** code -> attributes of each action element, and of its arg elements under "arg<i>". */
    private static Map<String, Map<String, String>> parse(java.io.Reader in) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(in);
        Map<String, Map<String, String>> out = new HashMap<>();
        // action holds the latest action element's map, so arg and option elements are filed under
        // it; every arg must come after an action element.
        Map<String, String> action = null;
        int options = 0;
        String arg = null;
        for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
            if (ev != XmlPullParser.START_TAG)
                continue;
            Map<String, String> attrs = new HashMap<>();
            for (int i = 0; i < p.getAttributeCount(); i++)
                attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
            if (p.getName().equals("action")) {
                action = attrs;
                // Keyed by the code attribute, so a repeated code replaces the earlier entry.
                out.put(attrs.get("code"), attrs);
            } else if (p.getName().equals("arg")) {
                arg = "arg" + attrs.get("index");
                // The arg's attributes are stored as the map's toString text, such as
                // "mode=option", which the test searches with contains.
                action.put(arg, attrs.toString());
                // The counter restarts at each arg. Each option then overwrites "arg<i>options"
                // with one more, so three options under arg1 leave "3".
                options = 0;
            } else if (p.getName().equals("option")) {
                action.put(arg + "options", String.valueOf(++options));
            }
        }
        return out;
    }

    /** Robolectric's own wallpaper shadow names a class that SDK 35 lacks. */
    @Implements(android.app.WallpaperManager.class)
    public static class WallpaperShadow {
        @Implementation
        protected boolean isWallpaperSupported() {
            return true;
        }

        @Implementation
        protected boolean isSetWallpaperAllowed() {
            return true;
        }
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void writeXmlDescription() throws Exception {
        // Writing the definition goes through WallpaperManager, which is why this test alone runs
        // with WallpaperShadow.
        File def = BackupFileStore.writeDataDefinition(res);
        Map<String, Map<String, String>> all = parse(new FileReader(def));
        Map<String, String> show = all.get("47");
        assertEquals("Show scene", show.get("name"));
        assertEquals("8", show.get("args"));
        assertTrue(show.get("arg1").contains("mode=option"));
        assertEquals("8", show.get("arg1options"));
        assertTrue(show.get("arg2"), show.get("arg2").contains("max=200") && show.get("arg2").contains("default=100"));
        assertTrue(all.containsKey("151") && all.containsKey("130"));

        Map<String, Map<String, String>> available = parse(new FileReader(BackupFileStore.writeCapabilities(context)));
        assertTrue(available.containsKey("130"));
        // Code 151 appears in the full definition above but is absent from the capability list.
        assertFalse("removed actions are never available", available.containsKey("151"));
    }
}
