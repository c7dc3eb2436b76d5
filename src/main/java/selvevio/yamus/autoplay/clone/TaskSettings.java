package selvevio.yamus.autoplay.clone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named Java objects kept by a task while it runs (and, for the global registry, by the app).
 */
public class TaskSettings {
    private final Map<String, Object> objects = new HashMap<>();

    public synchronized void put(String name, Object object) {
        objects.put(name, object);
    }

    public synchronized Object get(String name) {
        return objects.get(name);
    }

    public synchronized Object remove(String name) {
        return objects.remove(name);
    }

    // A new list, which the caller may change.
    public synchronized List<String> getNames() {
        return new ArrayList<>(objects.keySet());
    }

    public synchronized Class<?> classFor(String name) {
        Object o = objects.get(name);
        return o == null ? null : o.getClass();
    }
}
