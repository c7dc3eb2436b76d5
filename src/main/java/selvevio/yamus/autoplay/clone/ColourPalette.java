package selvevio.yamus.autoplay.clone;

/**
 * The fixed colours offered for a quick pick.
 */
public final class ColourPalette {
    private static final int[] COLOURS = {
            0xFF000000, 0xFFFFFFFF, 0xFF9E9E9E, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B,
            0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF607D8B
    };

    private ColourPalette() {
    }

    public static int[] getColours() {
        return COLOURS.clone();
    }

    public static String toColourString(int index) {
        return ColourUtil.toHexString(COLOURS[index]);
    }

    /**
     * The palette index of colour, -1 when it is not a palette colour.
     */
    public static int indexOf(int colour) {
        for (int i = 0; i < COLOURS.length; i++)
            if (COLOURS[i] == colour)
                return i;
        return -1;
    }
}
