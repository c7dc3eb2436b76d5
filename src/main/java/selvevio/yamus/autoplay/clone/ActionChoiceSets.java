/*
 * Ties each of the nine Test action constants to a string-array resource, and getLabels reads that
 * array from the Resources passed in. The labels therefore follow that Resources' locale, and
 * nothing is cached between calls.
 */
package selvevio.yamus.autoplay.clone;

import android.content.res.Resources;

/**
 * The things each Test action can test, in the order of its Type argument.
 */
public enum ActionChoiceSets {
    ACTION_341(R.array.test_net_types),
    ACTION_342(R.array.test_file_types),
    ACTION_343(R.array.test_media_types),
    ACTION_344(R.array.test_app_types),
    ACTION_345(R.array.test_variable_types),
    ACTION_346(R.array.test_phone_types),
    ACTION_347(R.array.test_app_state_types),
    ACTION_348(R.array.test_display_types),
    ACTION_349(R.array.test_system_types);

    private final int arrayId;

    ActionChoiceSets(int arrayId) {
        this.arrayId = arrayId;
    }

    /**
     * Each call reads the array afresh, so index i of the result matches Type value i.
     */
    public String[] getLabels(Resources res) {
        return res.getStringArray(arrayId);
    }
}
