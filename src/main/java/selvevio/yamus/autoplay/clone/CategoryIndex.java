package selvevio.yamus.autoplay.clone;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Orders the action categories for the picker.
 */
public class CategoryIndex {
    /**
     * Sorts codes by their label in the current language, putting lastButOne and then last at
     * the end.
     */
    public static void build(final Context context, final int lastButOne, final int last, List<Integer> codes, final Map<Integer, Integer> labels) {
        Collections.sort(codes, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int ra = rank(a), rb = rank(b);
                if (ra != rb)
                    return ra - rb;
                return context.getString(labels.get(a)).compareToIgnoreCase(context.getString(labels.get(b)));
            }

            private int rank(int code) {
                return code == last ? 2 : code == lastButOne ? 1 : 0;
            }
        });
    }
}
