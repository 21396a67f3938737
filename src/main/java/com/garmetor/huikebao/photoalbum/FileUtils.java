/*
 * Writes a bitmap into the cache folder of the context that Res.init stored; Res.init must have
 * run first, or Res.context is still null.
 */
package com.garmetor.huikebao.photoalbum;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps camera pictures as JPEG files in the app's cache folder (Res.init sets the app).
 */
public class FileUtils {

	/**
	 * Writes bm to picName.jpg and returns the file's path, or null when it cannot be written.
	 */
	public static String saveBitmapStr(Bitmap bm, String picName) {
		// A second save with the same picName overwrites the earlier file.
		File file = new File(Res.context.getCacheDir(), picName + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 90 on the 0 to 100 JPEG scale.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
