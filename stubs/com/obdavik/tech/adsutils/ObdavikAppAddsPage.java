// Stand-in for the maker's more-apps promotion page, whose app list comes from a promotion server
// that can't be had here: a plain dialog of the given layout, closed by back or a tap.
package com.obdavik.tech.adsutils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class ObdavikAppAddsPage {

	public ObdavikAppAddsPage(Activity context, boolean showOnStart) {
	}

	public void Load(int layoutResId, Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(layoutResId);
		dialog.setCancelable(true);
		dialog.getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
