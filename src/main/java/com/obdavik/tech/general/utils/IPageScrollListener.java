package com.obdavik.tech.general.utils;

public interface IPageScrollListener {
	/**
	 * pageNumber is 1-based.
	 */
	void startScrollToPage(int pageNumber);
}
