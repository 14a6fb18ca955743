package com.gallavik.puzzle;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Gallery screen listing the puzzle pictures as thumbnails, with a large preview of the selected
 * one and buttons to play it, save it to external storage or set it as the wallpaper. Thumbnails
 * show stars for completed levels and a dark veil with a lock mark for levels not yet reached.
 */
public class GalleryLevel extends BaseAdActitvity implements OnClickListener, Runnable {

	private static final String TAG = "FifteenPuzzle";

	private Button      mButtonPlay;
	private Button      mButtonSet;
	private Button      mButtonSave;

	// First element displayed in the gallery displays the ImageId [0].jpg image, the second, etc.
	// Example - array.length = 1, then the array contains 1 item
	// pictures must be in the assets/imagesGame directory
	private Bitmap[] ImageId;

	// array with the names of the artwork (some picture)
	List <String> mPuzzleName;

	// the id of the selected image (picture) in the Gallery
	private int mPosition;

	// finished at the current version
	int mLevel;

	// gallery level saved in the settings, or -1
	private int savedGalleryLevel;

	// number of integrated levels
	private int  mIntegratedLevels;
	// directory with images
	private String imagesDirectory;
	private boolean enabledService = false;

	// Names of the extras passed to this activity
	public final static String EXT_Levels     = "mLevels";
	public final static String EXT_Complex     = "mComplex";
	public final static String EXT_Level      = "MaxLevel";
	public final static String EXT_NumLevel   = "NumLevel";
	public final static String EXT_Integrated = "Integrated";
	public final static String EXT_Directory  = "Directory";
	public final static String EXT_Service    = "Service";
	public final static String EXT_Name = "Name";

	// For whom the game is launched or not flag of service
	boolean   mService;
	private String mLevels;
	private String mComplex;

	// completed levels and their complexity
	private String[] valuesLevels;
	private String[] valuesComplex;

	String sdNameDirectory;
	String mPreferencesFileName;


	private static final String IMAGES_GAME_PATH  = "imagesGame";

	private Paint Paint;
	private Paint mPaint;
	Canvas canvas;
	Bitmap mBitmap;
	private Rect mRect;

	public Bitmap StarLevel;
	public Bitmap StarLevelExpert;
	public Bitmap closeSmallImage;
	public Bitmap closeImage;

	// Height of the puzzle area
	int mSizeArea;
	int heightGameView;
	int widthGameView;

	// for resize of the image
	int hwGameView;
	int itemWidth; 
	int itemHeight;

	private int mRotation; 
	private DisplayMetrics mMetrics;
	private boolean mStartApp = true; 
	private android.widget.Gallery gallery;
	int mOrientation; 
	private GalleryView imgView;
	LinearLayout GalleryViewContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mMetrics = new DisplayMetrics();

		// Get the orientation of the screen
		mOrientation = getResources().getConfiguration().orientation;

		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		// Height
		heightGameView = mMetrics.heightPixels;
		// Width
		widthGameView = mMetrics.widthPixels;

		if (mMetrics != null) {
			if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)   {
				// Hide the taskbar of the window (full screen)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			}else {
				if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && mMetrics.heightPixels == 480)  
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}

		setContentView(R.layout.gallery);

		// name of the settings file
		mPreferencesFileName = (String) getIntent().getExtras().get("Gallery");

		// settings file
		SharedPreferences settings = getSharedPreferences(mPreferencesFileName, Context.MODE_PRIVATE);
		// rotation of the device screen
		mRotation   = settings.getInt("mRotation", 0);

		// resolution is suitable for all orientations
		if (heightGameView > 800 || widthGameView > 800) {
			switch (mRotation) {
			case 0: 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;  
			case 1: 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case 2: 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			}
		}else{
			// very low resolution (Orientation only portrait)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		GalleryViewContainer = findViewById(R.id.GalleryViewContainer);

		// portrait
		if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (widthGameView > 240) {
				// for a small phone screen for three lines
				int Optimum = heightGameView - 160;
				Log.v(TAG, "Optimum heightGameView= "+ heightGameView);
				// Example for a 480x720 portrait screen: Optimum = 560 and 560 - 480 = 80 < 100,
				// so the container shrinks to 450x450 and the items are 100 pixels square.
				if (Optimum - widthGameView < 100) {
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Optimum-110, Optimum-110);
					GalleryViewContainer.setLayoutParams(mParams);
					hwGameView = Optimum-110;
					Log.v(TAG, "Optimum hwGameView= "+ hwGameView);
					itemWidth = 100;
					itemHeight = 100;
				}else{
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(widthGameView, widthGameView);
					GalleryViewContainer.setLayoutParams(mParams);
					hwGameView = widthGameView;
					if (Optimum-widthGameView-200 > 0) {
						itemWidth = 200;
						itemHeight = 200;
					}else{
						itemWidth = Optimum-widthGameView-20;
						itemHeight = Optimum-widthGameView-20;
					}
					Log.v(TAG, "Optimum W= "+ itemWidth);
				}
			}else{
				// very low resolution
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(widthGameView-50, widthGameView-50);
				GalleryViewContainer.setLayoutParams(mParams);
				hwGameView = widthGameView-50;
				itemWidth = 50;
				itemHeight = 50;
			}
		}else{
			// landscape
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(heightGameView-180, heightGameView-180);
			GalleryViewContainer.setLayoutParams(mParams);
			hwGameView = heightGameView-180;
			itemWidth = 100;
			itemHeight = 100;
		}

		// Returns the data passed at the time
		Bundle extras = getIntent().getExtras();

		// finished at the current version
		mLevel = extras.getInt(EXT_Level);

		// level saved in the gallery settings
		if (settings != null){
			savedGalleryLevel = settings.getInt("GalleryLevel", -1);
		}else{
			savedGalleryLevel = -1;
		}

		// -1 means no gallery level was saved, so the position passed in the intent is used
		// instead.
		if (savedGalleryLevel == -1) {
			mPosition   = extras.getInt(EXT_NumLevel);
		}else{
			mPosition   = savedGalleryLevel;
		}

		// Number of built-in levels
		mIntegratedLevels = extras.getInt(EXT_Integrated);

		// directory of levels
		imagesDirectory = extras.getString(EXT_Directory);

		try {
			// put names of pictures in mPuzzleName
			mPuzzleName = Arrays.asList(getAssets().list(IMAGES_GAME_PATH));
		} catch (IOException e) {
			e.printStackTrace();
		} 

		// let me know if the startup worked Knight service or the full version of Knight
		mService = extras.getBoolean(EXT_Service);

		mLevels = extras.getString(EXT_Levels);
		mComplex = extras.getString(EXT_Complex);

		// get an array of levels
		valuesLevels = mLevels.split(";");
		// get an array of complexities
		valuesComplex = mComplex.split(";");

		// get the folder where to save the pictures in SD-card
		sdNameDirectory = Environment.getExternalStorageDirectory().toString();

		mButtonPlay = findViewById(R.id.ButtonGalleryPlay);
		mButtonPlay.setOnClickListener(this);
		mButtonSave = findViewById(R.id.ButtonGallerySave);
		mButtonSave.setOnClickListener(this);
		mButtonSet = findViewById(R.id.ButtonGallerySet);
		mButtonSet.setOnClickListener(this);

		// If the application is not started, saving is disabled
		if (!mStartApp) {
			if (!enabledService) mButtonSave.setEnabled(false);
		}

		// array sizes = number of pictures in the folder 
		ImageId = new Bitmap[mPuzzleName.size()];

		// Image level completed
		closeImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.close), 200, 200, true);
		closeSmallImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.close), 40, 40, true);
		StarLevel =  Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star), 20, 20, true);
		StarLevelExpert = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star), 40, 40, true);

		// fill the array with images using a separate thread, in the background, the main thread
		Thread currentThread = new Thread(this);
		// The worker thread fills ImageId from index 15 upward while fillArrayImageFirst below
		// fills indices 0 to 14 on the main thread, so the two never write the same slot. ImageId
		// must already be allocated (above) before this start call.
		currentThread.start();

		// first 15 levels filled after opening activity
		fillArrayImageFirst();

		imgView = findViewById(R.id.galleryView);

		// scale the picture to fit the design puzzle and resize the regional and complex
		mBitmap = resizePicturePuzzle(getImageForWallpaper(0));
		// The preview size is taken from picture 0 once here and reused for every later selection,
		// which stays valid because resizePicturePuzzle always gives the same square size.
		mSizeArea = mBitmap.getHeight() ;

		// draw
		imgView.startNewLevel(mBitmap, mSizeArea);

		// The gallery opens on item 0 and the preview shows picture 0, so the position is reset to
		// match whatever was read above.
		mPosition = 0;

		// add the adapter to Gallery
		gallery = findViewById(R.id.exampleGallery);
		gallery.setAdapter(new AddImgAdp(this));

		// Add a Gallery Items Selected() events
		gallery.setOnItemClickListener(new OnItemClickListener() 
		{
			public void onItemClick(AdapterView parent, View v, int position, long id) 
			{
				// Kept so the Play, Save and Set buttons act on the last tapped picture.
				mPosition = position;
				setButton(position);
				// scale the picture to fit the design puzzle and resize the regional and complex
				mBitmap = resizePicturePuzzle(getImageForWallpaper(position));
				imgView.startNewLevel(mBitmap, mSizeArea);
			}
		});
	}


	@Override
	// Executive thread
	public void run() {
		// if you have more than 15 levels, then fill the rest of the array
		fillArrayImage();
	}

	/**
	 * Only when enabledService is false: levels below mLevel enable all three buttons, the rest
	 * disable them. With enabledService true the buttons keep their current state.
	 */
	public void setButton(int position) {
		// Set button Play
		// if free version
		if (!enabledService) {
			if (position < mLevel) {
				// Button enable
				mButtonPlay.setEnabled(true);
				mButtonSave.setEnabled(true);
				mButtonSet.setEnabled(true);
			} else {
				// make the button inactive
				mButtonPlay.setEnabled(false);
				mButtonSave.setEnabled(false);
				mButtonSet.setEnabled(false);
			}
		}
	}

	// this procedure fills the array with images (only first 15 in an array of ImageId []), called from onCreate()
	public void fillArrayImageFirst() {
		// make sure that it is does not fill the first 15 levels if levels less than 15
		// we find the minimum value between the number of puzzles and 15 (array may be less than 15)
		int maxt = 15;
		// maxt is the smaller of the picture count and 15, so fewer than 15 pictures are still
		// read without going past the list.
		if (mPuzzleName.size() < 15) {
			maxt = mPuzzleName.size();
		}

		for (int i = 0; i < maxt; i++) 
		{
			try {
				if (mPuzzleName != null && mPuzzleName.size() > 0) 
				{
					//get the input stream from the 'integrated' folder in assets
					InputStream dataStream = 
						GalleryLevel.this.getAssets().open("integrated/" + mPuzzleName.get(i));
					if (dataStream != null)  {
						// for free version, we compare the current level with a finished level
						if (i < mLevel)  {
							// if the level is completed
							int t = passedLevel(i + 1);
							if (t != -1) {
								// scale the image
								Bitmap img = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(dataStream, null, null), itemWidth, itemHeight,  true);
								dataStream.close();

								Bitmap drawingBitmap = Bitmap.createBitmap( img.getWidth(), img.getHeight(), img.getConfig() );
								int x = img.getWidth() - 22;
								canvas = new Canvas( drawingBitmap );
								Paint = new Paint();

								canvas.drawBitmap( img, 0, 0, Paint);

								// level completed or not
								// t - number of stars collected
								for (int p = t-2; p !=0; --p) {
									// display stars collected
									canvas.drawBitmap(StarLevel, x, 2, Paint);
									x = x-22;
								}

								// full size of completed level
								ImageId[i] = drawingBitmap;
							}else{
								// level available but not completed
								ImageId[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(dataStream, null, null), itemWidth, itemHeight, true);
								dataStream.close();
							}
						}else{
							// level not available for free version
							// scale the picture
							Bitmap img = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(dataStream, null, null), itemWidth, itemHeight, true);

							dataStream.close();

							// The veil rectangle covers the whole thumbnail.
							mRect = new Rect(0, 0, img.getWidth(), img.getHeight());

							Bitmap drawingBitmap = Bitmap.createBitmap( img.getWidth(), img.getHeight(), img.getConfig() );

							// The 40 pixel lock image is drawn at width / 2 - 20 on both axes,
							// which centres it only because the thumbnails are square.
							int x = img.getWidth() / 2 - 20;

							canvas = new Canvas( drawingBitmap );
							Paint = new Paint();

							mPaint = new Paint();
							// Alpha 102 out of 255 darkens the thumbnail to about 40 percent
							// black.
							mPaint.setColor(Color.argb(102, 0, 0, 0));
							mPaint.setStrokeWidth(2);

							canvas.drawBitmap( img, 0, 0, Paint);
							canvas.drawRect(mRect, mPaint);  // draw a rectangle 
							canvas.drawBitmap(closeSmallImage, x, x, Paint);

							ImageId[i] = drawingBitmap;
						}
					}else{
						// no input stream
						// if the level is completed
						int t = passedLevel(i + 1);
						if (t != -1) {
							// scale the image
							Bitmap img = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(dataStream, null, null), itemWidth, itemHeight,  true);
							dataStream.close();

							Bitmap drawingBitmap = Bitmap.createBitmap( img.getWidth(), img.getHeight(), img.getConfig() );
							int x = img.getWidth() - 22;
							canvas = new Canvas( drawingBitmap );
							Paint = new Paint();

							canvas.drawBitmap( img, 0, 0, Paint);

							// level completed or not
							// t - number of stars collected
							if (t == 8) {
								// highest complexity: one big star
								x = img.getWidth() / 2 - 20;
								canvas.drawBitmap(StarLevelExpert, x, x, Paint);
							} else {
								for (int p = t-2; p !=0; --p) {
									// display stars collected
									canvas.drawBitmap(StarLevel, x, 2, Paint);
									x = x - 22;
								}
							}

							// full size of completed level
							ImageId[i] = drawingBitmap;
						}else{
							// level not completed
							// scale the picture
							Bitmap img = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(dataStream, null, null), itemWidth, itemHeight, true);
							dataStream.close();
							mRect = new Rect(0, 0, img.getWidth(), img.getHeight());
							Bitmap drawingBitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig() );
							int x = img.getWidth() / 2 - 20;
							canvas = new Canvas( drawingBitmap );
							Paint = new Paint();
							mPaint = new Paint();
							mPaint.setColor(Color.argb(102, 0, 0, 0));
							mPaint.setStrokeWidth(2);
							canvas.drawBitmap( img, 0, 0, Paint);
							canvas.drawRect(mRect, mPaint);  // draw a rectangle 
							canvas.drawBitmap(closeSmallImage, x, x, Paint);
							ImageId[i] = drawingBitmap;
						}
					}
				}
			}catch (IOException ex) {
			}
		}
	}

	public void fillArrayImage() {
		// own drawing objects, apart from those of fillArrayImageFirst on the main thread, and own
		// references to the list and the array, which Play drops while this thread may still run
		Canvas canvas;
		Paint Paint, mPaint;
		Rect mRect;
		List<String> mPuzzleName = this.mPuzzleName;
		Bitmap[] ImageId = this.ImageId;
		// if you have more than 15 levels, then fill the rest of the array
		if (mPuzzleName.size() >= 15) {  
			// Starts at 15 because the first 15 slots are filled on the main thread.
			for (int i = 15; i < mPuzzleName.size(); i++) {
				try {
					if (mPuzzleName != null && mPuzzleName.size() > 0) {
						InputStream dataStream;
						// Indices at or past the built-in count are read from imagesDirectory;
						// lower ones come from assets/integrated.
						if (i >= mIntegratedLevels) 
						{
							// get the input stream from the folder SD card
							dataStream = new FileInputStream(imagesDirectory + "/" + mPuzzleName.get(i));	
						}else{
							//get the input stream from the 'integrated' folder in assets
							dataStream = GalleryLevel.this.getAssets().open("integrated/" + mPuzzleName.get(i));
						}
						if (dataStream != null)  {
							// free version
							if (!enabledService) 
							{
								// for free version, we compare the current level with a finished level
								if (i < mLevel)  {
									// if the level is completed
									int t = passedLevel(i + 1);
									if (t != -1) {
										// scale the image
										Bitmap img = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(dataStream, null, null), itemWidth, itemHeight,  true);
										dataStream.close();

										Bitmap drawingBitmap = Bitmap.createBitmap( img.getWidth(), img.getHeight(), img.getConfig() );
										int x = img.getWidth() - 22;
										canvas = new Canvas( drawingBitmap );
										Paint = new Paint();

										canvas.drawBitmap( img, 0, 0, Paint);

										// level completed or not
										// t - number of stars collected
										for (int p = t-2; p !=0; --p) {
											// display stars collected
											canvas.drawBitmap(StarLevel, x, 2, Paint);
											x = x - 22;
										}

										// full size of completed level
										ImageId[i] = drawingBitmap;
									}else{
										// level available but not completed
										ImageId[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(dataStream, null, null), itemWidth, itemHeight, true);
										dataStream.close();
									}
								}else{
									// level not available for free version
									// scale the picture
									Bitmap img = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(dataStream, null, null), itemWidth, itemHeight, true);
									dataStream.close();
									mRect = new Rect(0, 0, img.getWidth(), img.getHeight());
									Bitmap drawingBitmap = Bitmap.createBitmap( img.getWidth(), img.getHeight(), img.getConfig() );
									int x = img.getWidth() / 2 - 20;
									canvas = new Canvas( drawingBitmap );
									Paint = new Paint();
									mPaint = new Paint();
									mPaint.setColor(Color.argb(102, 0, 0, 0));
									mPaint.setStrokeWidth(2);
									canvas.drawBitmap( img, 0, 0, Paint);
									canvas.drawRect(mRect, mPaint);  // draw a rectangle 
									canvas.drawBitmap(closeSmallImage, x, x, Paint);
									ImageId[i] = drawingBitmap;
								}
							}else{
								//--------  Service version --------
								// if the level is completed
								int t = passedLevel(i + 1);
								if (t != -1) {
									// scale the image
									Bitmap img = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(dataStream, null, null), itemWidth, itemHeight,  true);
									dataStream.close();
									Bitmap drawingBitmap = Bitmap.createBitmap( img.getWidth(), img.getHeight(), img.getConfig() );
									int x = img.getWidth() - 22;
									canvas = new Canvas( drawingBitmap );
									Paint = new Paint();
									canvas.drawBitmap( img, 0, 0, Paint);
									// level completed or not
									// t - number of stars collected
									if (t == 8) {
										// highest complexity: one big star
										x = img.getWidth() / 2 - 20;
										canvas.drawBitmap(StarLevelExpert, x, x, Paint);
									} else {
										for (int p = t-2; p !=0; --p) {
											// display stars collected
											canvas.drawBitmap(StarLevel, x, 2, Paint);
											x = x - 22;
										}
									}
									// full size of completed level
									ImageId[i] = drawingBitmap;
								}else{
									// level not completed
									// scale the picture
									Bitmap img = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(dataStream, null, null), itemWidth, itemHeight, true);
									dataStream.close();
									mRect = new Rect(0, 0, img.getWidth(), img.getHeight());
									Bitmap drawingBitmap = Bitmap.createBitmap( img.getWidth(), img.getHeight(), img.getConfig() );
									int x = img.getWidth() / 2 - 20;
									canvas = new Canvas( drawingBitmap );
									Paint = new Paint();
									mPaint = new Paint();
									mPaint.setColor(Color.argb(102, 0, 0, 0));
									mPaint.setStrokeWidth(2);
									canvas.drawBitmap( img, 0, 0, Paint);
									canvas.drawRect(mRect, mPaint);  // draw a rectangle 
									canvas.drawBitmap(closeSmallImage, x, x, Paint);
									ImageId[i] = drawingBitmap;
								}
							}
						}
					}
				}catch (IOException ex) {
				}
			}
		}
	}

	// parse the string with levels and get the level of difficulty of the level, or -1 if not completed
	private int passedLevel(int k) {
		// level numbers of complexity
		int t;
		// choose the level to which passed
		int m = -1;
		// if level completed
		if (valuesLevels[0] != "null") {
			// an array of levels
			for (int i = 0; i < valuesLevels.length; i++) {
				t = -1;
				try{
					t = Integer.parseInt(valuesLevels[i]);
					System.out.println(t);
				}catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// if a record is found in the array with the level of complexity
				if ((t != -1)&&(k == t)) {
					// get the level of complexity
					m = Integer.parseInt(valuesComplex[i]);
				}
			}
		}
		return m;
	}

	private Bitmap resizePicturePuzzle(Bitmap bitmap) {
		// scale the image to design a puzzle based on its size and the resize area
		if (hwGameView != 480) {
			bitmap = Bitmap.createScaledBitmap(bitmap, hwGameView, hwGameView, true);
		}
		return bitmap;
	}

	// get a full size level image from assets/integrated or from the levels directory
	public Bitmap getImageForView(int position) {

		Bitmap img = null;

		try {

			if (mPuzzleName != null && mPuzzleName.size() > 0) 
			{
				InputStream dataStream;
				if (position >= mIntegratedLevels) 
				{
					// get the input stream from the folder SD card
					dataStream = new FileInputStream(imagesDirectory + "/" + mPuzzleName.get(position));
				}else{
					//get the input stream from the 'integrated' folder in assets
					dataStream = GalleryLevel.this.getAssets().open("integrated/" + mPuzzleName.get(position));
				}
				if (dataStream != null)  {
					// if the level is available
					if (position < mLevel) 
					{
						img = BitmapFactory.decodeStream(dataStream, null, null);
						dataStream.close();
					}else{
						Bitmap image = BitmapFactory.decodeStream(dataStream, null, null);
						dataStream.close();
						mRect = new Rect(0, 0, image.getWidth(), image.getHeight());
						Bitmap drawingBitmap = Bitmap.createBitmap( image.getWidth(), image.getHeight(), image.getConfig() );
						int x = image.getWidth() / 2 - itemWidth;
						canvas = new Canvas( drawingBitmap );
						Paint = new Paint();
						mPaint = new Paint();
						// Alpha 170 out of 255 gives a darker veil than the thumbnails use,
						// because the full picture is larger.
						mPaint.setColor(Color.argb(170, 0, 0, 0));
						mPaint.setStrokeWidth(2);
						canvas.drawBitmap( image, 0, 0, Paint);
						canvas.drawRect(mRect, mPaint);  // draw a rectangle 
						canvas.drawBitmap(closeImage, x, x, Paint);
						img = drawingBitmap;
					}
				}
			}

		}catch (IOException ex) {
		}

		return img;
	}

	// implement the OnClick method to handle click events of buttons
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonGalleryPlay:

			if (!enabledService) 
			{
				// Working with Free version
				// If the 'level' is not available, the actual button shall not take
				if (mPosition <= mLevel) {
					// write the current value mPosition
					SharedPreferences settings = getSharedPreferences(mPreferencesFileName, Context.MODE_PRIVATE);
					if (settings != null)  {
						SharedPreferences.Editor editor = settings.edit();
						if (editor != null) 
						{
							editor.putInt("GalleryNumLevel", mPosition);
							// The variable mPuzzleSize must have a value of -1 not to redraw the dimensions of the puzzle
							if (passedLevel(mPosition + 1) != -1) {
								editor.putInt("mPuzzleSize", -1);
							}
							editor.commit();
						}
					}
					// Dropping the list and the bitmap array releases the thumbnails before the
					// activity closes.
					mPuzzleName = null;
					ImageId = null;
					finish();
				}
			}
			else 
			{
				// if you work with service version of Knight
				// the level may be changed even if completed
				// write the current value mPosition
				SharedPreferences settings = getSharedPreferences(mPreferencesFileName, Context.MODE_PRIVATE);
				if (settings != null)  {
					SharedPreferences.Editor editor = settings.edit();
					if (editor != null) 
					{
						editor.putInt("GalleryNumLevel", mPosition);
						editor.commit();
					}
				}
				mPuzzleName = null;
				ImageId = null;
				finish();
			}
			break;
		case R.id.ButtonGallerySave:
			// get the active picture in Gallery
			Bitmap bm = getImageForWallpaper(mPosition);

			// File names use the 1-based level number, so index 0 is saved as Level1.jpg; saving
			// again overwrites the same file.
			int level = mPosition + 1;
			FileOutputStream outStream = null;
			try {
				File wallpaperDirectory = new File(sdNameDirectory + "/Wallpaper/");
				// if necessary create a folder
				wallpaperDirectory.mkdirs();
				File outputFile = new File(wallpaperDirectory, "/Level" + level + ".jpg");

				outStream = new FileOutputStream(outputFile);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
				Toast.makeText(GalleryLevel.this, "image stored on a SD-card", Toast.LENGTH_LONG).show();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(GalleryLevel.this, "Please insert a SD-card", Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(GalleryLevel.this, "Please insert a SD-card", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.ButtonGallerySet:
			// get the active picture in Gallery
			Bitmap bmp = getImageForWallpaper(mPosition);
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
			try {
				wallpaperManager.setBitmap(bmp);
				Toast.makeText(GalleryLevel.this, "image set as the wallpaper", Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	// load the full picture of the level from assets/imagesGame
	public Bitmap getImageForWallpaper(int position) {
		Bitmap img = null;

		try {

			if (mPuzzleName != null && mPuzzleName.size() > 0) 
			{
				// get the input stream from the folder 'imagesGame' in assets
				InputStream dataStream = 
					GalleryLevel.this.getAssets().open(IMAGES_GAME_PATH + "/" + mPuzzleName.get(position));
				if (dataStream != null)   
				{
					img = BitmapFactory.decodeStream(dataStream, null, null);
					dataStream.close();
				}
			}
		}catch (IOException ex) 
		{
		}
		return img;
	}

	// Описываем собственный BaseAdapter
	public class AddImgAdp extends BaseAdapter {

		// Context - текущее состояние приложения, активити или сервиса
		// Каждая активити тоже наследуется от класса Context
		private Context cont;

		// числовая переменная для идентификации примененной пользователем темы
		int GalItemBg;

		// Конструктор принимает контекст активити или сервиса
		public AddImgAdp(Context c) {
			cont = c;

			// Получаем атрибуты из списка собственных параметров GalleryTheme
			TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
			// id ресурса первого атрибута, или 0, если его нет
			GalItemBg = typArray.getResourceId(R.styleable.GalleryTheme_android_galleryItemBackground, 0);
			// The TypedArray has to be recycled once the id is read.
			typArray.recycle();
		}

		// Метод возвращает общее количество объектов в списке Adapter
		// Соответствие числового id и объекта, может работать так: первый объект имеет id = 0,
		// второй id = 1 и т.д.
		public int getCount() {
			// The count is the full array length, so items whose thumbnail is not loaded yet are
			// still listed.
			return ImageId.length;
		}

		// Метод возвращает позицию объекта
		public Object getItem(int position) {
			return position;
		}

		// Метод возвращает числовой id объекта, по числовой позиции
		public long getItemId(int position) {
			return position;
		}

		// метод возвращает View - вид, который отобразится, когда активити будет нарисована
		// позиция (position) - это числовой id объекта. Он может равняться 0,1,2 и т.д.
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// объект imgView имеет тип ImageView - это разновидность контейнера View
			// в объекте ImageView можно поместить только графический файл.
			// Номер элемента, который передается в объект через параметр position,
			// указывает на элемент в массиве ImageId
			ImageView imgView = new ImageView(cont);

			// A slot still being filled by the worker thread is null, which leaves this item
			// empty.
			imgView.setImageBitmap(ImageId[position]);

			if (widthGameView > 240) 
			{
				// при помощи Gallery.LayoutParams объявляем свойства для ImageView
				// они очень похожи на аналогичные, которые используются для контейнеров
				// но здесь указан родительский контейнер gallery (т.е. нашем случае наша галерея)
				imgView.setLayoutParams(new android.widget.Gallery.LayoutParams(itemWidth, itemHeight));
			}else{
				// The fixed 50 pixel size matches the item size chosen for screens 240 pixels wide
				// or less.
				imgView.setLayoutParams(new android.widget.Gallery.LayoutParams(50, 50));
			}

			// (scale type - тип масштабирования).
			// определены следующие типы:
			// MATRIX, FIT_XY, FIT_START, FIT_CENTER, FIT_END, CENTER, CENTER_CROP, CENTER_INSIDE

			// Чтобы растянуть картинку на весь размер ImageView, используется FIT_XY
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);

			// теперь подключим тему
			imgView.setBackgroundResource(GalItemBg);

			return imgView;
		}
	}

}
