/*
 * Drives the gallery screen through Robolectric with native graphics and checks it by reading
 * pixels back. Thumbnails and full images are checked by their colour at chosen points, and the
 * preview by drawing its view into a bitmap. Buttons are checked by their enabled state, results
 * by shared preferences, external storage, the wallpaper shadow and the latest toast. Each test
 * starts the activity through start(), mostly via open(), which first writes the two Directory
 * pictures and then waits for the background loader.
 */
package com.gallavik.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens the gallery as the game does. The built-in pictures picture01..17.png are each one solid
 * colour; star.png is yellow, close.png (the lock) red.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryLevelTest {

	/**
	 * Colours of picture01 to picture04, so PICTURE[i] is the picture at gallery index i; samples
	 * are taken where no star or lock covers it.
	 */
	static final int[] PICTURE = {Color.rgb(0, 0, 255), Color.rgb(0, 128, 0), Color.rgb(0, 128, 255),
			Color.rgb(128, 0, 255)};
	/**
	 * Fill of the two Directory files, distinct from the built-in colours, so a match at index 15
	 * or 16 shows the picture came from Directory.
	 */
	static final int DIRECTORY_PICTURE = Color.rgb(250, 250, 250);
	static final int STAR = Color.rgb(255, 220, 0);
	static final int LOCK = Color.rgb(220, 0, 0);
	/**
	 * Preferences name handed to the activity as the Gallery extra; tests seed and read this same
	 * file, so a value found here came through that extra.
	 */
	static final String SETTINGS = "GameSettings";

	/**
	 * A fresh folder per test, passed as Directory, so files or pipes from one test never reach
	 * another.
	 */
	@Rule
	public TemporaryFolder directory = new TemporaryFolder();

	/**
	 * MaxLevel 3, levels 1 and 2 completed with complexity 5 and 4, 15 pictures built in and
	 * pictures 16 and 17 (near white) in Directory.
	 */
	private GalleryLevel open() throws Exception {
		// One 480 by 480 bitmap written as lossless PNG under both names, so the stored colour is
		// exact.
		Bitmap own = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
		own.eraseColor(DIRECTORY_PICTURE);
		for (String name : new String[] {"picture16.png", "picture17.png"}) {
			try (FileOutputStream out = new FileOutputStream(new File(directory.getRoot(), name))) {
				own.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		GalleryLevel activity = start();
		// the background thread fills the thumbnails from index 15 on; 16 is its last
		long end = SystemClock.uptimeMillis() + 10000;
		// Polls every 10 ms with a 10 s cap, so a stuck loader ends the wait instead of hanging; a
		// later read of index 16 then finds no bitmap.
		while (thumbnail(activity, 16) == null && SystemClock.uptimeMillis() < end) {
			Thread.sleep(10);
		}
		return activity;
	}

	private GalleryLevel start() {
		// Integrated 15 makes indices 0 to 14 built-in and 15 and 16 the Directory files, giving
		// 17 entries; mLevels and mComplex are parallel lists, level 1 with 5 and level 2 with 4.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryLevel.class)
				.putExtra("MaxLevel", 3).putExtra("NumLevel", 0).putExtra("Integrated", 15)
				.putExtra("Directory", directory.getRoot().getPath()).putExtra("Service", false)
				.putExtra("mLevels", "1;2").putExtra("mComplex", "5;4").putExtra("Gallery", SETTINGS);
		return Robolectric.buildActivity(GalleryLevel.class, intent).setup().get();
	}

	private static Bitmap thumbnail(GalleryLevel activity, int position) {
		Gallery gallery = activity.findViewById(R.id.exampleGallery);
		// Passes no view to reuse, and returns null while the loader has not yet filled that slot,
		// which is what open() polls on.
		ImageView item = (ImageView) gallery.getAdapter().getView(position, null, gallery);
		return item.getDrawable() == null ? null : ((BitmapDrawable) item.getDrawable()).getBitmap();
	}

	private static void tap(GalleryLevel activity, int position) {
		Gallery gallery = activity.findViewById(R.id.exampleGallery);
		// Fires the gallery's item click as a tap would, with no child view and the position also
		// used as the row id.
		gallery.performItemClick(null, position, position);
	}

	private static Bitmap preview(GalleryLevel activity, int size) {
		// A new ARGB bitmap starts fully transparent, so any pixel GalleryView leaves unpainted
		// reads 0.
		Bitmap shown = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		activity.findViewById(R.id.galleryView).draw(new Canvas(shown));
		return shown;
	}

	// a colour under a black veil of the given alpha
	private static int veiled(int color, int alpha) {
		// Integer blend toward black: PICTURE[3] = (128, 0, 255) at alpha 102 keeps 153, giving
		// (76, 0, 153); at 170 it keeps 85, giving (42, 0, 85).
		int keep = 255 - alpha;
		return Color.rgb(Color.red(color) * keep / 255, Color.green(color) * keep / 255,
				Color.blue(color) * keep / 255);
	}

	private static void assertColor(String what, int expected, int actual) {
		// Allows 4 per channel, absorbing the truncation in veiled and small shifts from blending,
		// scaling and JPEG saving.
		boolean near = Math.abs(Color.red(expected) - Color.red(actual)) <= 4
				&& Math.abs(Color.green(expected) - Color.green(actual)) <= 4
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= 4;
		assertTrue(what + ": expected " + Integer.toHexString(expected) + " but was "
				+ Integer.toHexString(actual), near);
	}

	@Test
	public void opensWithStarsVeilsLocksAndPreview() throws Exception {
		GalleryLevel activity = open();
		Gallery gallery = activity.findViewById(R.id.exampleGallery);
		assertEquals(17, gallery.getAdapter().getCount());

		// level 1, complexity 5: three stars from the top right leftwards, 22 pixels apart
		Bitmap first = thumbnail(activity, 0);
		int w = first.getWidth();
		for (int star = 1; star <= 3; star++) {
			// Stars 1 to 3 are sampled at x = w - 12, w - 34 and w - 56 on row 12.
			assertColor("star " + star, STAR, first.getPixel(w - 22 * star + 10, 12));
		}
		// At w - 78 the picture colour must show, so complexity 5 gives exactly three stars.
		assertColor("no fourth star", PICTURE[0], first.getPixel(w - 88 + 10, 12));
		// level 2, complexity 4: two stars
		Bitmap second = thumbnail(activity, 1);
		assertColor("second star", STAR, second.getPixel(w - 44 + 10, 12));
		assertColor("no third star", PICTURE[1], second.getPixel(w - 66 + 10, 12));
		// level 3 is open but not completed: plain
		assertColor("plain", PICTURE[2], thumbnail(activity, 2).getPixel(w - 12, 12));
		// level 4 on: veiled, with the small lock in the middle
		Bitmap locked = thumbnail(activity, 3);
		// Pixel (2, 2) is far from the centred lock, so it shows only the veil at alpha 102.
		assertColor("veil", veiled(PICTURE[3], 102), locked.getPixel(2, 2));
		assertColor("lock", LOCK, locked.getPixel(w / 2, w / 2));
		// index 15, past Integrated: read from Directory, veiled
		Bitmap own = thumbnail(activity, 15);
		// Index 15 is picture16.png; near white (250) under alpha 102 keeps 153, giving (150, 150,
		// 150).
		assertColor("from Directory", veiled(DIRECTORY_PICTURE, 102), own.getPixel(2, 2));
		assertColor("lock on 16", LOCK, own.getPixel(w / 2, w / 2));
		assertColor("17 from Directory", veiled(DIRECTORY_PICTURE, 102), thumbnail(activity, 16).getPixel(2, 2));

		// the preview shows picture 1 at the container's size
		int size = activity.findViewById(R.id.GalleryViewContainer).getLayoutParams().width;
		// With NumLevel 0 and no tap the preview already shows index 0; drawing into a bitmap 10
		// pixels wider puts (size - 1, size - 1) inside the square and (size + 5, size + 5)
		// outside, where it must stay transparent.
		Bitmap shown = preview(activity, size + 10);
		assertColor("preview", PICTURE[0], shown.getPixel(size - 1, size - 1));
		assertEquals(0, shown.getPixel(size + 5, size + 5));
	}

	@Test
	@Config(qualifiers = "w900dp-h1200dp")
	public void readsRotationFromTheSettingsFileItIsGiven() throws Exception {
		// Seeded before the activity opens, so the landscape result can only come from reading the
		// file named by the Gallery extra at start-up.
		RuntimeEnvironment.getApplication().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit()
				.putInt("mRotation", 1).commit();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open().getRequestedOrientation());
	}

	@Test
	public void tapShowsPictureAndOpensButtonsBelowMaxLevelOnly() throws Exception {
		GalleryLevel activity = open();
		int size = activity.findViewById(R.id.GalleryViewContainer).getLayoutParams().width;

		// Index 2 is level 3, equal to MaxLevel, the last index with enabled buttons; index 3,
		// level 4, is the first with them disabled.
		tap(activity, 2);
		assertColor("preview", PICTURE[2], preview(activity, size).getPixel(size / 2, size / 2));
		assertTrue(activity.findViewById(R.id.ButtonGalleryPlay).isEnabled());
		assertTrue(activity.findViewById(R.id.ButtonGallerySave).isEnabled());
		assertTrue(activity.findViewById(R.id.ButtonGallerySet).isEnabled());

		tap(activity, 3);
		assertColor("preview", PICTURE[3], preview(activity, size).getPixel(size / 2, size / 2));
		assertFalse(activity.findViewById(R.id.ButtonGalleryPlay).isEnabled());
		assertFalse(activity.findViewById(R.id.ButtonGallerySave).isEnabled());
		assertFalse(activity.findViewById(R.id.ButtonGallerySet).isEnabled());
	}

	@Test
	public void playStoresTheLevelInTheNamedSettingsAndFinishes() throws Exception {
		// Reads use -5 as default so an absent key is told apart from stored values such as -1.
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);

		GalleryLevel activity = open();
		tap(activity, 1);
		activity.findViewById(R.id.ButtonGalleryPlay).performClick();
		// Index 1 is completed level 2: the stored level is the index, and mPuzzleSize becomes -1.
		assertEquals(1, settings.getInt("GalleryNumLevel", -5));
		assertEquals(-1, settings.getInt("mPuzzleSize", -5));
		assertTrue(activity.isFinishing());

		// level 3 is not completed: the puzzle size stays
		settings.edit().clear().commit();
		activity = open();
		tap(activity, 2);
		activity.findViewById(R.id.ButtonGalleryPlay).performClick();
		assertEquals(2, settings.getInt("GalleryNumLevel", -5));
		assertFalse(settings.contains("mPuzzleSize"));

		// past MaxLevel nothing is written and the screen stays
		settings.edit().clear().commit();
		activity = open();
		tap(activity, 4);
		// Calls the activity's own click handler with the disabled Play button, so the handler
		// itself must refuse index 4, level 5, past MaxLevel.
		activity.onClick(activity.findViewById(R.id.ButtonGalleryPlay));
		assertFalse(settings.contains("GalleryNumLevel"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void playWhileThumbnailsStillLoadLetsTheLoaderFinish() throws Exception {
		// picture16.png is a pipe: the background thread waits on it as on a slow SD card
		File slow = new File(directory.getRoot(), "picture16.png");
		// Needs a mkfifo command on the host; reading the pipe blocks until the test writes a PNG
		// into it further down.
		assertEquals(0, new ProcessBuilder("mkfifo", slow.getPath()).start().waitFor());
		// Threads alive before start, so the search below picks only a thread the activity
		// created.
		Set<Thread> earlier = Thread.getAllStackTraces().keySet();
		GalleryLevel activity = start();
		Thread loader = null;
		long end = SystemClock.uptimeMillis() + 10000;
		while (loader == null && SystemClock.uptimeMillis() < end) {
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement call : thread.getValue()) {
					// The loader is the new thread whose stack shows fillArrayImage, that is, one
					// blocked inside it on the pipe.
					if (call.getMethodName().equals("fillArrayImage") && !earlier.contains(thread.getKey())) {
						loader = thread.getKey();
					}
				}
			}
		}
		AtomicReference<Throwable> crash = new AtomicReference<>();
		// An exception escaping the loader after the activity has finished is recorded here, so
		// the final assertNull can see it.
		loader.setUncaughtExceptionHandler((thread, e) -> crash.set(e));

		tap(activity, 1);
		// Play is pressed while index 15 is still unloaded, so the activity finishes with the
		// loader blocked.
		activity.findViewById(R.id.ButtonGalleryPlay).performClick();
		assertTrue(activity.isFinishing());
		// Writing a 480 by 480 PNG releases the blocked read, so the loader resumes after the
		// activity is finishing.
		try (FileOutputStream out = new FileOutputStream(slow)) {
			Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		loader.join(10000);
		assertFalse(loader.isAlive());
		assertNull(crash.get());
	}

	@Test
	public void saveWritesThePictureOrAsksForAnSdCard() throws Exception {
		GalleryLevel activity = open();
		tap(activity, 1);
		activity.findViewById(R.id.ButtonGallerySave).performClick();
		// Index 1 is saved as Level2.jpg, named by level number, under Wallpaper on external
		// storage.
		File saved = new File(Environment.getExternalStorageDirectory(), "Wallpaper/Level2.jpg");
		assertColor("saved", PICTURE[1], BitmapFactory.decodeFile(saved.getPath()).getPixel(240, 240));
		assertEquals("image stored on a SD-card", ShadowToast.getTextOfLatestToast());

		// a folder where Level1.jpg should go can't be written as a file
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Wallpaper/Level1.jpg").mkdirs());
		// A directory already sits at the Level1.jpg path, so saving index 0 fails and the SD-card
		// toast must replace the success one.
		tap(activity, 0);
		activity.findViewById(R.id.ButtonGallerySave).performClick();
		assertEquals("Please insert a SD-card", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setMakesThePictureTheWallpaper() throws Exception {
		GalleryLevel activity = open();
		tap(activity, 1);
		activity.findViewById(R.id.ButtonGallerySet).performClick();
		// Reads back the system wallpaper bitmap recorded by the Robolectric shadow.
		Bitmap wallpaper = Shadows.shadowOf(WallpaperManager.getInstance(activity))
				.getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertColor("wallpaper", PICTURE[1], wallpaper.getPixel(240, 240));
		assertEquals("image set as the wallpaper", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imageForViewIsTheFullPictureLockedFromMaxLevelOn() throws Exception {
		GalleryLevel activity = open();
		Bitmap open = activity.getImageForView(1);
		assertEquals(480, open.getWidth());
		assertColor("open", PICTURE[1], open.getPixel(240, 240));

		Bitmap locked = activity.getImageForView(3);
		// Full images past MaxLevel get a heavier veil, alpha 170, so PICTURE[3] reads (42, 0,
		// 85).
		assertColor("veil", veiled(PICTURE[3], 170), locked.getPixel(100, 100));
		// Both corners red show a lock covering at least the 190-pixel square from 145 to 335
		// around the centre of 480.
		assertColor("large lock", LOCK, locked.getPixel(145, 145));
		assertColor("large lock", LOCK, locked.getPixel(335, 335));

		// Index 15 from Directory gets the same veil: 250 keeping 85 gives (83, 83, 83).
		assertColor("from Directory", veiled(DIRECTORY_PICTURE, 170), activity.getImageForView(15).getPixel(5, 5));
	}
}
