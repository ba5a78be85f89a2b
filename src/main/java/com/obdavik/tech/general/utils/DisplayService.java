package com.obdavik.tech.general.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels; every screen scales its layout from it.
 */
public class DisplayService {
	private int m_width;
	private int m_height;

	public DisplayService(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		m_width = metrics.widthPixels;
		m_height = metrics.heightPixels;
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}
}
