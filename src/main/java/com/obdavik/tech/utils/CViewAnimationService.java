/*
 * Starts one-off scale and alpha animations on a view; each replaces any animation the view is
 * running.
 */
package com.obdavik.tech.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class CViewAnimationService {

	/**
	 * Scales the view about its centre.
	 */
	public static void scaleAnimation(View view, float fromX, float toX, float fromY, float toY, long duration,
			long startOffset) {
		ScaleAnimation scale = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// The scale runs for duration ms once, starting after startOffset ms.
		scale.setDuration(duration);
		scale.setStartOffset(startOffset);
		view.startAnimation(scale);
	}

	/**
	 * Fades there and back repeatCount times.
	 */
	public static void fade(View view, float fromAlpha, float toAlpha, long duration, int repeatCount,
			long startOffset) {
		AlphaAnimation fade = new AlphaAnimation(fromAlpha, toAlpha);
		fade.setDuration(duration);
		// With REVERSE each repeat runs the other way: repeatCount 1 fades to toAlpha and back to
		// fromAlpha.
		fade.setRepeatCount(repeatCount);
		fade.setRepeatMode(Animation.REVERSE);
		fade.setStartOffset(startOffset);
		view.startAnimation(fade);
	}
}
