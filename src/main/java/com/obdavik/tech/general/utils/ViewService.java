package com.obdavik.tech.general.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ViewService {

	/**
	 * Immersive full screen: the system bars stay hidden until swiped in.
	 */
	public static void hideSystemUI(Activity activity) {
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Called before setContentView: the dialog's window fills the screen.
	 */
	public static void SetFullPage(Dialog dialog) {
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Dismisses the dialog when it is showing; never throws.
	 */
	public static void SafeDismiss(Dialog dialog) {
		try {
			if(dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch(IllegalArgumentException e) {
			// the window was already gone with its activity
		}
	}
}
