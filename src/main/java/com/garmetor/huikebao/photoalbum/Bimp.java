/*
 * Both fields are static, so the selection outlives any one screen and keeps its order, which
 * IndexGalleryActivity relies on when it takes an index into the list.
 */
package com.garmetor.huikebao.photoalbum;

import java.util.ArrayList;

/**
 * The photos picked for a message, shared by the message screen, the album and the gallery.
 * max counts the photos the message screen's grid has caught up with.
 */
public class Bimp {
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
