/*
 * Loads remote images through Picasso in three ways: into an ImageView, as a view's background
 * through a Target, and into HomePage1Frag's banner background lists. Every path first checks the
 * address with JudgeValueUtil and, for a blank or "null" address, either shows the placeholder or
 * does nothing. The banner path keeps its Targets in a static map keyed by index until Picasso
 * reports success or failure. It also relies on a default call for an index to have added the
 * entry that a later load replaces.
 */
package com.garmetor.huikebao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.fragment.HomePage1Frag;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

/**
 * Image loading through Picasso.
 */
public class PicasooUtil {
	/** Picasso keeps targets weakly, so the pending banner targets are held here by index. */
	private static final Map<Integer, Target> bannerTargets = new HashMap<>();

	/**
	 * Loads the image into the view, showing the placeholder while loading, on failure and for
	 * an empty address.
	 */
	public static void setpicBackground3(Context context, String url, int placeholder, ImageView imageView) {
		if (!JudgeValueUtil.isTrue(url)) {
			// Set by hand because Picasso is not called for an empty address.
			imageView.setImageResource(placeholder);
			return;
		}
		Picasso.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
	}

	/**
	 * The points-mall card image, loaded like setpicBackground3.
	 */
	public static void mallSetpicBackground(Context context, String url, int placeholder, ImageView imageView) {
		setpicBackground3(context, url, placeholder, imageView);
	}

	/**
	 * Loads the image as the view's background.
	 */
	public static void setpicBackground1(final Context context, String url, final View view) {
		// Unlike setpicBackground3, an empty address leaves the current background untouched.
		if (!JudgeValueUtil.isTrue(url)) {
			return;
		}
		Target target = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};
		// The view holds the target until the load ends.
		view.setTag(target);
		Picasso.with(context).load(url).into(target);
	}

	/**
	 * Banner backgrounds of the home page. With isDefault the placeholder is added as both the
	 * default and the current background of that index; otherwise the image is loaded and replaces
	 * the current background of that index.
	 */
	public static void getBackground(boolean isDefault, final HomePage1Frag frag, final int index, final Context context, String url) {
		if (isDefault) {
			// The same Drawable object goes into both the default and the current list.
			Drawable placeholder = context.getResources().getDrawable(R.drawable.default_bg);
			frag.addDefaultDrawable(placeholder);
			frag.addBackgrande(placeholder);
			return;
		}
		if (!JudgeValueUtil.isTrue(url)) {
			return;
		}
		Target target = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				bannerTargets.remove(index);
				frag.setBackgrande(index, new BitmapDrawable(context.getResources(), bitmap));
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				bannerTargets.remove(index);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};
		// Stored before into(), so a load served at once from cache still finds and removes its
		// own entry.
		bannerTargets.put(index, target);
		Picasso.with(context).load(url).into(target);
	}
}
