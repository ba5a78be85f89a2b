package com.obdavik.tech.general.utils;

/**
 * Told when a full-page ad opens and when it closes; the next screen starts from onClose.
 */
public interface FullPageAdListener {
	void onOpen();

	void onClose();
}
