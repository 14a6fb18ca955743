package com.gallavik.puzzle;

import android.app.Activity;

/**
 * Base Activity of the app's screens. In the ad flavour it hosts the ads; ads are not part of
 * this code, so it is a plain Activity here.
 */
public class BaseAdActitvity extends Activity {
}
