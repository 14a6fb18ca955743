/*
 * Counts application launches and sets up the shared image loader when the process starts.
 * onCreate reads the stored count from the default shared preferences, writes it back one higher,
 * then configures the ImageLoader singleton so later screens can load images through it.
 */
package com.gallavik.puzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class App extends MultiDexApplication {

	/**
	 * Preference key for the launch count; a missing key reads as 0, so the first launch stores 1.
	 */
	private static final String KEY_INDEX = "key_index";

	public static final String ASSEST_IMAGE = "assets://imagesGame/";
	public static final String ASSEST_IMAGES_FOLDER = "imagesGame";

	@Override
	public void onCreate() {
		super.onCreate();
		// The count is read before being written back one higher, so on a fresh install 0 becomes
		// 1.
		int index = getCountRun(getBaseContext());
		setCountRun(++index);

		initImageLoader(getApplicationContext());
	}
	
	/**
	 * Stores value under KEY_INDEX with a synchronous commit, so the new count is on disk when
	 * this returns.
	 */
	private void setCountRun(int value) {
		SharedPreferences.Editor editorCustomPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();

		editorCustomPref.putInt(KEY_INDEX, value);

		editor.commit();
		editorCustomPref.commit();
	}

	public static int getCountRun(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(KEY_INDEX, 0);
	}

	/**
	 * Images decode at a power-of-two sample size, disk files are named by the MD5 of their URI in
	 * a 52,428,800-byte cache, and with LIFO the newest request loads first.
	 */
	public static void initImageLoader(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(defaultOptions)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
}
