package selvevio.yamus.autoplay.clone;

/**
 * Types that may be missing on a device: a class looked up by its short or full name, and the
 * screen capture type that lets switch actions use screenshot icons.
 */
public final class TypeRegistry {
    public static final class Entry {
        private final String className;

        Entry(String className) {
            this.className = className;
        }

        public boolean isAvailable() {
            return ObjectRefs.classForName(className) != null;
        }
    }

    public static final Entry captureType = new Entry("android.media.projection.MediaProjection");

    private TypeRegistry() {
    }

    public static Class<?> lookup(String name) {
        return ObjectRefs.classForName(name);
    }
}
