package com.obdavik.tech.general.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

public class MemoryManagement {

	/**
	 * Releases the drawables of the view's children and empties it. The view's own background is
	 * released only with recycle, so a background set just before stays shown. Bitmaps are never
	 * recycled: the Resources cache shares them with later screens.
	 */
	public static void unbindDrawables(View view, boolean recycle) {
		if(recycle)
			view.setBackground(null);
		if(view instanceof ImageView)
			((ImageView) view).setImageDrawable(null);
		if(view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for(int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i), true);
			// An AdapterView's children belong to its adapter.
			if(!(view instanceof AdapterView))
				group.removeAllViews();
		}
	}

	/**
	 * Takes the view out of its parent, if it still has one.
	 */
	public static void removeView(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if(parent != null)
			parent.removeView(view);
	}
}
