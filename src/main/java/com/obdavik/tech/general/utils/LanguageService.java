package com.obdavik.tech.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app's language, one per app. A flag's language is its drawable name after "flag_". The
 * current language is the saved choice, else the device's language when a flag has it, else
 * English.
 */
public class LanguageService {
	private static final String PREFERENCES = "language";
	private static final String LANGUAGE_KEY = "current_language";
	private static LanguageService s_instance;

	private Context m_context;
	private Integer[] m_flags;
	private String[] m_languages;
	private int m_currentFlagIndex;

	public static LanguageService instance(Context context, Integer[] flags) {
		if(s_instance == null)
			s_instance = new LanguageService(context.getApplicationContext(), flags);
		return s_instance;
	}

	private LanguageService(Context context, Integer[] flags) {
		m_context = context;
		m_flags = flags.clone();
		m_languages = new String[flags.length];
		for(int i = 0; i < flags.length; i++)
			m_languages[i] = context.getResources().getResourceEntryName(flags[i]).substring("flag_".length());
		String language = getPreferences().getString(LANGUAGE_KEY, Locale.getDefault().getLanguage());
		m_currentFlagIndex = Math.max(0, indexOf(language));
	}

	private SharedPreferences getPreferences() {
		return m_context.getSharedPreferences(PREFERENCES, 0);
	}

	private int indexOf(String language) {
		for(int i = 0; i < m_languages.length; i++) {
			if(m_languages[i].equals(language))
				return i;
		}
		return -1;
	}

	/**
	 * A copy: callers may reorder it.
	 */
	public Integer[] getFlags() {
		return m_flags.clone();
	}

	public int getCurrentflagIndex() {
		return m_currentFlagIndex;
	}

	/**
	 * Makes the flag's language current and saves the choice.
	 */
	public void setCurrentflag(Integer flagRes) {
		for(int i = 0; i < m_flags.length; i++) {
			if(m_flags[i].equals(flagRes))
				m_currentFlagIndex = i;
		}
		getPreferences().edit().putString(LANGUAGE_KEY, m_languages[m_currentFlagIndex]).commit();
	}

	public Integer getCurrentLanguageFlagIcon() {
		return m_flags[m_currentFlagIndex];
	}

	public boolean isRussian() {
		return m_languages[m_currentFlagIndex].equals("ru");
	}

	/**
	 * The drawable "<name>_<language>" where there is one, else "<name>".
	 */
	public Integer image(String name) {
		return resource(name, "drawable");
	}

	/**
	 * The raw sounds of the names, each "<name>_<language>" where there is one, else "<name>".
	 */
	public Integer[] audio(String... names) {
		Integer[] audio = new Integer[names.length];
		for(int i = 0; i < names.length; i++)
			audio[i] = resource(names[i], "raw");
		return audio;
	}

	private Integer resource(String name, String type) {
		String packageName = m_context.getPackageName();
		int id = m_context.getResources().getIdentifier(name + "_" + m_languages[m_currentFlagIndex], type, packageName);
		if(id == 0)
			id = m_context.getResources().getIdentifier(name, type, packageName);
		return id;
	}
}
