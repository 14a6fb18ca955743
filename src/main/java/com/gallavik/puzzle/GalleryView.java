/*
 * Draws the bitmap given to startNewLevel scaled into a square of the given size at the view's
 * top-left corner, redrawing on each new picture; until one is given nothing is drawn.
 */
package com.gallavik.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Large preview of the picture selected in the gallery, drawn as a square of the given size.
 */
public class GalleryView extends View {

	private Bitmap mBitmap;
	private int mSize;

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// show a new picture in a square of size x size pixels
	public void startNewLevel(Bitmap bitmap, int size) {
		mBitmap = bitmap;
		mSize = size;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			// A null source rectangle takes the whole bitmap, so a picture of any size is
			// stretched to mSize by mSize.
			canvas.drawBitmap(mBitmap, null, new Rect(0, 0, mSize, mSize), null);
		}
	}
}
