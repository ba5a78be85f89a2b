package com.obdavik.tech.ilearn.colors.lib;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class TestViews {

	/**
	 * The drawable resource a view's background was made from, 0 without one.
	 */
	public static int backgroundOf(View view) {
		return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * The views under root, root included, whose background was made from res.
	 */
	public static List<View> withBackground(View root, int res) {
		List<View> found = new ArrayList<View>();
		if(backgroundOf(root) == res)
			found.add(root);
		if(root instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(withBackground(((ViewGroup) root).getChildAt(i), res));
		}
		return found;
	}

	public static View find(View root, int res) {
		return withBackground(root, res).get(0);
	}

	public static String name(int res) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res);
	}

	/**
	 * The views under root, root included, of the given type.
	 */
	public static <T> List<T> ofType(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if(type.isInstance(root))
			found.add(type.cast(root));
		if(root instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(ofType(((ViewGroup) root).getChildAt(i), type));
		return found;
	}
}
