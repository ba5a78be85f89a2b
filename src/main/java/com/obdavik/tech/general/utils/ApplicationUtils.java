package com.obdavik.tech.general.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.obdavik.tech.iLearnColors.R;

/**
 * Which build this is, read from the package name, and the app's looping background music, whose
 * on/off switch is kept across starts. One per app.
 */
public class ApplicationUtils {
	private static final String PREFERENCES = "music";
	private static final String MUSIC_KEY = "music_on";
	private static ApplicationUtils s_instance;
	private static SharedPreferences s_preferences;

	private Context m_context;
	private String m_packageName;
	private MediaPlayer m_player;
	private int m_track = R.raw.background_music;

	public static ApplicationUtils instance(Context context) {
		if(s_instance == null)
			s_instance = new ApplicationUtils(context.getApplicationContext());
		return s_instance;
	}

	private ApplicationUtils(Context context) {
		m_context = context;
		m_packageName = context.getPackageName();
		s_preferences = context.getSharedPreferences(PREFERENCES, 0);
	}

	public boolean isProVersion() {
		return m_packageName.endsWith(".pro");
	}

	public boolean isAdsApk() {
		return m_packageName.endsWith(".ads");
	}

	public boolean isAllInOneVersion() {
		return m_packageName.endsWith(".allinone");
	}

	public static boolean isMusicOn() {
		return s_preferences.getBoolean(MUSIC_KEY, true);
	}

	/**
	 * Switches the music on. isPlay plays the app's own track; otherwise the track last played
	 * goes on.
	 */
	public void turnMusicOn(boolean isPlay) {
		s_preferences.edit().putBoolean(MUSIC_KEY, true).commit();
		playMusic(isPlay ? R.raw.background_music : m_track);
	}

	public void turnMusicOff() {
		s_preferences.edit().putBoolean(MUSIC_KEY, false).commit();
		stopMusic();
	}

	/**
	 * Plays the track in a loop, going on where it was when it is already the current one.
	 */
	public void playMusic(int track) {
		if(m_player == null || m_track != track) {
			stopMusic();
			m_track = track;
			m_player = MediaPlayer.create(m_context, track);
			// null when the device can't play the file: then there is no music
			if(m_player == null)
				return;
			m_player.setLooping(true);
		}
		if(!m_player.isPlaying())
			m_player.start();
	}

	public void pauseMusic() {
		if(m_player != null && m_player.isPlaying())
			m_player.pause();
	}

	public void stopMusic() {
		if(m_player != null) {
			m_player.stop();
			m_player.release();
			m_player = null;
		}
	}
}
