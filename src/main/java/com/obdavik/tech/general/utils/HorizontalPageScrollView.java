package com.obdavik.tech.general.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal strip of pages pageWidth apart. When a swipe ends it settles on the nearest page
 * and tells the listener that page's 1-based number.
 */
public class HorizontalPageScrollView extends HorizontalScrollView {
	private IPageScrollListener m_listener;
	private int m_pagesNumber;
	private int m_pageWidth;

	public HorizontalPageScrollView(Context context, IPageScrollListener listener, int pagesNumber, int pageWidth) {
		super(context);
		m_listener = listener;
		m_pagesNumber = pagesNumber;
		m_pageWidth = pageWidth;
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		int action = event.getAction();
		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Rounds to the nearest page, kept within the strip.
			int page = Math.min(Math.max((getScrollX() + m_pageWidth / 2) / m_pageWidth, 0), m_pagesNumber - 1);
			smoothScrollTo(page * m_pageWidth, 0);
			m_listener.startScrollToPage(page + 1);
		}
		return handled;
	}
}
