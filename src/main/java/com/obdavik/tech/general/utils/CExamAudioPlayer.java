/*
 * Sound effects and words play through a new MediaPlayer per call, which releases itself when
 * done; each named play method just passes its raw resource on to playRawAudioFile. The on/off
 * switch is read from a static preferences field that only the constructor sets, so one player
 * must be built before the static switch methods are called.
 */
package com.obdavik.tech.general.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.obdavik.tech.iLearnColors.R;

/**
 * Plays the sound effects and spoken words, each once, while sound is on. The switch is kept
 * across starts.
 */
public class CExamAudioPlayer {
	private static final String PREFERENCES = "sound";
	private static final String SOUND_KEY = "sound_on";
	private static SharedPreferences s_preferences;

	private Context m_context;

	public CExamAudioPlayer(Context context, LanguageService languageService) {
		m_context = context.getApplicationContext();
		s_preferences = m_context.getSharedPreferences(PREFERENCES, 0);
	}

	public static boolean isSoundOn() {
		return s_preferences.getBoolean(SOUND_KEY, true);
	}

	public static void turnSoundOn() {
		s_preferences.edit().putBoolean(SOUND_KEY, true).commit();
	}

	public static void turnSoundOff() {
		s_preferences.edit().putBoolean(SOUND_KEY, false).commit();
	}

	public void playRawAudioFile(Integer raw) {
		// With sound off no player is created, so there is nothing to release.
		if(!isSoundOn())
			return;
		MediaPlayer player = MediaPlayer.create(m_context, raw);
		// null when the device can't play the file: then nothing sounds
		if(player == null)
			return;
		// The caller keeps no reference, so this listener is the player's only release.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	/**
	 * The file's length in ms, 0 when it can't be read.
	 */
	public long getRawFileLength(Integer raw) {
		// This player exists only to read the duration and is released straight after.
		MediaPlayer player = MediaPlayer.create(m_context, raw);
		if(player == null)
			return 0;
		long length = player.getDuration();
		player.release();
		return length;
	}

	public void playSimpleClickSound() {
		playRawAudioFile(R.raw.simple_click);
	}

	public void playClickSectionIcon() {
		playRawAudioFile(R.raw.click_section_icon);
	}

	public void playBeep() {
		playRawAudioFile(R.raw.beep);
	}

	public void playApplause() {
		playRawAudioFile(R.raw.applause);
	}

	public void playClickExit() {
		playRawAudioFile(R.raw.click_exit);
	}

	public void playCardFlip() {
		playRawAudioFile(R.raw.card_flip);
	}

	public void playCorrectDrop() {
		playRawAudioFile(R.raw.correct_drop);
	}
}
