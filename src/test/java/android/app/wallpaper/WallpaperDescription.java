package android.app.wallpaper;

/**
 * Test-side only: an empty class of this SDK 36 name, which Robolectric 4.18.1's WallpaperManager
 * shadow names and which SDK 35 lacks, so that the shadow loads.
 */
public class WallpaperDescription {
}
