/*
 * Base activity for the color lessons. It holds the lesson data that subclasses share, lists the
 * section types, and hides the system UI on resume and whenever the window regains focus.
 */
package com.obdavik.tech.ilearn.colors.lib;

import android.app.Activity;

import com.obdavik.tech.general.utils.ViewService;

public abstract class GeneralLesson extends Activity{
	
	public ColorsLessonData m_data;
	public enum TSectionType {
		COLOR_SAME,
		EGGS,
		COLOR_NAME,
		DRAG_DROP,
		BEACH,
		MEMORY,
		SORT,
		TREE		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ViewService.hideSystemUI(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus)
			ViewService.hideSystemUI(this);
	}
}
