package selvevio.yamus.autoplay.clone;

import android.text.InputType;

/**
 * The types of the Test App (344) and Test AutoPlay (347) actions, in the order of their type
 * spinners (R.array.test_app_types, R.array.test_app_state_types), and which of them take data.
 */
public final class TestTypes {
    public enum AppTest {
        AppName, PackageName, PackageVersion, PackageVersionLabel, LastUpdate, Foreground;

        public static AppTest fromIndex(int index) {
            return values()[index];
        }

        public boolean needsData() {
            return this != Foreground;
        }
    }

    public enum TaskerTest {
        TimerRemaining, ActionAvailable, StateAvailable, EventAvailable, ActiveProfiles, RunningTasks, VisibleScenes, GlobalVariables;

        public static TaskerTest fromIndex(int index) {
            return values()[index];
        }

        public boolean needsData() {
            return ordinal() <= EventAvailable.ordinal();
        }
    }

    private TestTypes() {
    }

    /**
     * The test actions whose data row depends on the chosen type.
     */
    public static boolean isTest(int code) {
        return code == 344 || code == 347;
    }

    /**
     * True when the data row of test action code is used for type.
     */
    public static boolean showsValueArg(int code, int type) {
        return code == 344 ? AppTest.fromIndex(type).needsData() : TaskerTest.fromIndex(type).needsData();
    }

    /**
     * The keyboard for the data of a Test AutoPlay type: names are text, and a type without data
     * takes none.
     */
    public static int inputTypeFor(int type) {
        return TaskerTest.fromIndex(type).needsData() ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS : InputType.TYPE_NULL;
    }
}
