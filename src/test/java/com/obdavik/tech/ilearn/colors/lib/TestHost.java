package com.obdavik.tech.ilearn.colors.lib;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.in_app_billing.InAppServices;
import com.obdavik.tech.general.utils.ApplicationUtils;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.monetization.AdsMediator;
import com.obdavik.tech.utils.CApplicationController;

import com.obdavik.tech.iLearnColors.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Host setup for the tests: a new process (no app singletons yet) and media the host can play.
 */
public class TestHost {

	public static void start() {
		restartProcess();
		// The looping tracks last an hour, the rest 300 ms: the host's player posts twice as many
		// events at each loop.
		List<DataSource> tracks = new ArrayList<DataSource>();
		for(int track : new int[] {R.raw.background_music, R.raw.river_06})
			tracks.add(sound(track));
		ShadowMediaPlayer.setMediaInfoProvider(
				dataSource -> new ShadowMediaPlayer.MediaInfo(tracks.contains(dataSource) ? 3600000 : 300, 0));
		// Frames come only as the test lets time pass, as on a device; otherwise each frame that
		// an animation asks for would move the clock on by itself.
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * The data source the host's player is given for a raw sound.
	 */
	public static DataSource sound(int raw) {
		return DataSource.toDataSource("android.resource://com.obdavik.tech.iLearnColors/" + raw);
	}

	/**
	 * Drops the app's one-per-process objects, as a restart does; saved settings stay.
	 */
	public static void restartProcess() {
		clear(CApplicationController.class, "m_instance");
		clear(LanguageService.class, "s_instance");
		clear(ApplicationUtils.class, "s_instance");
		clear(AdsMediator.class, "s_instance");
		clear(InAppServices.class, "s_instance");
	}

	/**
	 * The app's background music player, null while there is none.
	 */
	public static MediaPlayer musicPlayer() {
		try {
			Field f = ApplicationUtils.class.getDeclaredField("m_player");
			f.setAccessible(true);
			return (MediaPlayer) f.get(ApplicationUtils.instance(RuntimeEnvironment.getApplication()));
		} catch(ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Lets time pass 50 ms at a time: the paused Choreographer draws at most one frame a step.
	 */
	public static void idle(long ms) {
		for(long left = ms; left > 0; left -= 50)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
	}

	private static void clear(Class<?> type, String field) {
		try {
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch(ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
