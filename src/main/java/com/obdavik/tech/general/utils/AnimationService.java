package com.obdavik.tech.general.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationService {

	public static void pump(View view, int duration) {
		pump(view, duration, 0);
	}

	public static void pump(View view, int duration, int startOffset) {
		pump(view, duration, startOffset, 0);
	}

	/**
	 * Grows the view by a fifth about its centre and back within duration ms, after startOffset
	 * ms, and repeatCount more times.
	 */
	public static void pump(View view, int duration, int startOffset, int repeatCount) {
		ScaleAnimation pump = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		pump.setDuration(duration / 2);
		pump.setStartOffset(startOffset);
		pump.setRepeatMode(Animation.REVERSE);
		pump.setRepeatCount(1 + 2 * repeatCount);
		view.startAnimation(pump);
	}

	/**
	 * A short side-to-side shake: the wrong-answer signal.
	 */
	public static void shock(View view) {
		TranslateAnimation shock = new TranslateAnimation(0, view.getWidth() / 10f, 0, 0);
		shock.setDuration(400);
		shock.setInterpolator(new CycleInterpolator(3));
		view.startAnimation(shock);
	}
}
