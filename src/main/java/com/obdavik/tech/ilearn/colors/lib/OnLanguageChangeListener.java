/*
 * Callback contract for reacting to a language change.
 */
package com.obdavik.tech.ilearn.colors.lib;

public interface OnLanguageChangeListener {
	void changeLanguage();
}
