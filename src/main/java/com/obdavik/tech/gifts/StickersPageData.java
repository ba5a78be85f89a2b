package com.obdavik.tech.gifts;

/**
 * What a stickers page shows: its background, home button, the stickers named prefix1 ..
 * prefixN, and whether the page is only shown or a sticker is won first.
 */
public class StickersPageData {
	public int m_background;
	public int m_homeButton;
	public String m_prefix;
	public int m_stickersNumber;
	public boolean m_isShowOnly;

	/**
	 * unknownFlag is false at every caller; nothing tells its meaning, so it is not kept.
	 */
	public StickersPageData(int background, int homeButton, String prefix, int stickersNumber, boolean unknownFlag,
			boolean isShowOnly) {
		m_background = background;
		m_homeButton = homeButton;
		m_prefix = prefix;
		m_stickersNumber = stickersNumber;
		m_isShowOnly = isShowOnly;
	}
}
