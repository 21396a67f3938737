/*
 * Loads the picture from imagePath lazily and caches it; an item built from a camera shot can be
 * given its bitmap through setBitmap instead.
 */
package com.garmetor.huikebao.photoalbum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One picked photo: its file and its picture. A photo picked from the album gets its picture,
 * scaled down to about 400 px, the first time it is asked for.
 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		// Cached after the first decode; a later setImagePath does not reload it, and an
		// unreadable file leaves bitmap null, so each call tries again.
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size, so no pixels are decoded yet.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			int sample = 1;
			// Doubles the sample while the next halving still leaves at least 400 px; e.g. a 3000
			// px side: 3000/2=1500 gives 2, 3000/4=750 gives 4, 3000/8=375 stops, so it decodes at
			// about 750 px.
			while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 400) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
