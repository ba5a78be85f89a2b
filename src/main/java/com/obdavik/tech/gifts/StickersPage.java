/*
 * Show first settles the won count, then builds the dialog, so the sticker just won is already
 * drawn plain. Stickers fill lines of ten in a vertical grid centred on the page, all one square
 * size scaled from the screen.
 */
package com.obdavik.tech.gifts;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.iLearnColors.R;

/**
 * A full-screen page of stickers: those won so far plain, the rest faded. When a sticker is won,
 * the next one joins those won (kept across starts) before the page shows. The home button closes
 * the page and calls the finish listener.
 */
public class StickersPage {
	private static final String PREFERENCES = "stickers";
	private static final int STICKERS_PER_LINE = 10;

	private Activity m_context;
	private StickersPageData m_data;
	private OnActivityFinishListener m_finishListener;
	private LanguageService m_languageService;

	public StickersPage(Activity context, StickersPageData data, OnActivityFinishListener finishListener,
			LanguageService languageService) {
		m_context = context;
		m_data = data;
		m_finishListener = finishListener;
		m_languageService = languageService;
	}

	public void Show() {
		SharedPreferences preferences = m_context.getSharedPreferences(PREFERENCES, 0);
		// One count per sticker set: prefix "x_" is saved under "x_won".
		String wonKey = m_data.m_prefix + "won";
		int won = preferences.getInt(wonKey, 0);
		// The count stops at m_stickersNumber; once every sticker is won, showing the page again
		// changes nothing.
		if(!m_data.m_isShowOnly && won < m_data.m_stickersNumber) {
			won++;
			preferences.edit().putInt(wonKey, won).commit();
		}

		final Dialog dialog = new Dialog(m_context, R.style.NoTitleDialog);
		ViewService.SetFullPage(dialog);
		// Back cannot close the page, so it ends only through the home button and the finish
		// listener.
		dialog.setCancelable(false);
		DisplayService display = new DisplayService(m_context);
		RelativeLayout page = new RelativeLayout(m_context);
		page.setBackgroundResource(m_data.m_background);

		// Rounds up: 23 stickers give (23 + 9) / 10 = 3 lines.
		int lines = (m_data.m_stickersNumber + STICKERS_PER_LINE - 1) / STICKERS_PER_LINE;
		int stickerSize = Math.min(display.getWidth() * 8 / 10 / STICKERS_PER_LINE, display.getHeight() * 7 / 10 / lines);
		LinearLayout grid = new LinearLayout(m_context);
		grid.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gridParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		page.addView(grid, gridParams);
		LinearLayout line = null;
		for(int i = 0; i < m_data.m_stickersNumber; i++) {
			// A new line starts at index 0, 10, 20 ..., so line is never null when a sticker is
			// added.
			if(i % STICKERS_PER_LINE == 0) {
				line = new LinearLayout(m_context);
				grid.addView(line);
			}
			// Names are 1-based, prefix1 for index 0, with the current language's variant where
			// one exists.
			ImageView sticker = ImageService.addImageToLayout(m_languageService.image(m_data.m_prefix + (i + 1)),
					stickerSize, stickerSize, stickerSize / 10, stickerSize / 10, 0, 0, line);
			// With won 3, indexes 0..2 (prefix1..prefix3) are plain and the rest faded.
			if(i >= won)
				sticker.setAlpha(0.25f);
		}

		// Sizes come from a 1280 by 768 layout: 100 px wide and a 7 px margin at that size, scaled
		// with the screen.
		int buttonWidth = display.getWidth() * 100 / 1280;
		int margin = display.getHeight() * 7 / 768;
		ImageService.addImageWithWidthToLayout(m_data.m_homeButton, buttonWidth, page, margin * 2, margin, 0, 0, -1,
				null).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewService.SafeDismiss(dialog);
						m_finishListener.finishActivity();
					}
				});

		dialog.setContentView(page);
		dialog.show();
	}
}
