package com.obdavik.tech.ilearn.colors.lib;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

public class TestViews {

	/**
	 * The drawable resource a view's background was made from.
	 */
	public static int backgroundOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
