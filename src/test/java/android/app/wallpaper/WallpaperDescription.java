package android.app.wallpaper;

/**
 * Android 16's wallpaper description, which Robolectric's WallpaperManager shadow names in its
 * methods: without it WallpaperManager cannot load under the SDK 35 the tests run on.
 */
public final class WallpaperDescription {
}
