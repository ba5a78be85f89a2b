package com.obdavik.tech.general.utils;

/**
 * Called when a reward or page shown over a lesson ends; lessons go on with their next question.
 */
public interface OnActivityFinishListener {
	void finishActivity();
}
