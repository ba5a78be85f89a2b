package com.obdavik.tech.general.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Adds pictures to layouts. The picture is the view's background, so callers can swap it with
 * setBackgroundResource or read it back as an AnimationDrawable.
 */
public class ImageService {

	/**
	 * The height follows the picture's aspect ratio; res 0 gives a square view with no picture.
	 * rule -1 adds no RelativeLayout rule. The last argument is null at every caller and is not
	 * read.
	 */
	public static ImageView addImageWithWidthToLayout(Integer res, int width, RelativeLayout layout, int left, int top,
			int right, int bottom, int rule, Object unused) {
		ImageView image = new ImageView(layout.getContext());
		setImage(image, res);
		int height = (res == 0) ? width : getScalledHeight(layout.getContext(), res, width);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(left, top, right, bottom);
		if(rule != -1)
			params.addRule(rule);
		layout.addView(image, params);
		return image;
	}

	public static ImageView addImageToLayout(Integer res, int width, int height, int left, int top, int right,
			int bottom, LinearLayout layout) {
		ImageView image = new ImageView(layout.getContext());
		setImage(image, res);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.setMargins(left, top, right, bottom);
		layout.addView(image, params);
		return image;
	}

	/**
	 * For PNGs and animation-lists alike (an animation-list measures as its first frame).
	 */
	public static int getScalledHeight(Context context, Integer res, int width) {
		Drawable drawable = context.getResources().getDrawable(res);
		return width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
	}

	public static int getScalledWidth(Context context, Integer res, int height) {
		Drawable drawable = context.getResources().getDrawable(res);
		return height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
	}

	public static int getImageThumbId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static void setImage(ImageView image, Integer res) {
		image.setBackgroundResource(res);
	}
}
