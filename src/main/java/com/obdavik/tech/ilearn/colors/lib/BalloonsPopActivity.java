package com.obdavik.tech.ilearn.colors.lib;

import android.app.Activity;

import com.obdavik.tech.general.utils.OnActivityFinishListener;

import java.util.HashMap;

/**
 * The balloons reward: FaceBalloonsPopActivity's game with the plain balloons bal1 .. bal17. A
 * plain balloon has no pop frame, so a tapped one is gone at once, as in PrizeActivity.
 */
public class BalloonsPopActivity extends FaceBalloonsPopActivity {
	private static final int s_balloonsNumber = 17;

	public BalloonsPopActivity(Activity context, OnActivityFinishListener activityFinishListener) {
		super(context, activityFinishListener);
	}

	@Override
	protected void fillBalloonsAndAnimations() {
		m_balloons = new Integer[s_balloonsNumber];
		m_balloonAnimations = new HashMap<Integer, Integer[]>();
		for(int balloonIndex = 0; balloonIndex < s_balloonsNumber; balloonIndex++) {
			m_balloons[balloonIndex] = image("bal" + (balloonIndex + 1));
			m_balloonAnimations.put(m_balloons[balloonIndex], new Integer[0]);
		}
	}
}
