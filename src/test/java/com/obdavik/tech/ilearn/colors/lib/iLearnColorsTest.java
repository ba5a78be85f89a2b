/*
 * Robolectric tests that drive the iLearnColors menu activity through clicks, lifecycle calls and
 * dialogs, and check music, sound effects, language, store links, sections and the prizes board.
 * Each test opens a fresh menu through setUp, then finds views by drawable id either in the menu's
 * main layout or in the latest shown dialog. Choices that must survive are checked by restarting
 * the process through TestHost and reopening the menu. Billing and ad behaviour is checked only
 * through the messages those classes write to the Android log.
 */
package com.obdavik.tech.ilearn.colors.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdavik.tech.general.utils.ApplicationUtils;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.iLearnColors.R;
import com.obdavik.tech.utils.CApplicationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on a 1280x768 dp landscape screen, so the section strip is measured and laid out at that
 * size and page widths come from real layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h768dp-land")
public class iLearnColorsTest {
	// in m_sections order
	private static final int[] SECTION_ICONS = {R.drawable.sec_learn_tur, R.drawable.sec_tree, R.drawable.sec_sorting,
			R.drawable.sec_learn_color, R.drawable.sec_beach, R.drawable.sec_what_color, R.drawable.sec_memory,
			R.drawable.sec_match_color};
	/**
	 * Kept so tests can pause, stop, resume and destroy the same menu instance, not only read it.
	 */
	private ActivityController<iLearnColors> m_controller;
	private iLearnColors m_menu;

	@Before
	public void setUp() {
		TestHost.start();
		openMenu();
	}

	private void openMenu() {
		// setup() takes the activity through create, start and resume, so the menu is visible and
		// its music already started when a test begins.
		m_controller = Robolectric.buildActivity(iLearnColors.class).setup();
		m_menu = m_controller.get();
	}

	private View menuView(int res) {
		// Searches only under main_layout, so views shown in dialogs are not found here;
		// dialogView covers those.
		return TestViews.find(m_menu.findViewById(R.id.main_layout), res);
	}

	private View dialogView(int res) {
		// Always reads the most recently shown dialog, so it must be called after the click that
		// opens the wanted dialog.
		return TestViews.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), res);
	}

	@Test
	public void musicButtonSwitchesTheMusicAndTheChoiceIsKept() {
		assertTrue(TestHost.musicPlayer().isPlaying());
		menuView(R.drawable.music_on).performClick();
		assertNull(TestHost.musicPlayer());
		assertNotNull(menuView(R.drawable.music_off));
		menuView(R.drawable.music_off).performClick();
		assertTrue(TestHost.musicPlayer().isPlaying());
		menuView(R.drawable.music_on).performClick();

		// Only what the app stored outside the process survives here, so the later asserts prove
		// the off choice was saved and not just held in memory.
		TestHost.restartProcess();
		openMenu();
		assertFalse(ApplicationUtils.isMusicOn());
		assertNull(TestHost.musicPlayer());
		assertNotNull(menuView(R.drawable.music_off));
	}

	@Test
	public void musicPausesInTheBackgroundButNotForALessonAndStopsWhenTheMenuFinishes() {
		// A plain pause, as when the app goes to the background, must pause the music.
		m_controller.pause();
		assertFalse(TestHost.musicPlayer().isPlaying());
		m_controller.resume();
		assertTrue(TestHost.musicPlayer().isPlaying());

		menuView(R.drawable.play).performClick();
		TestHost.idle(100);
		((View) menuView(R.drawable.sec_tree).getParent()).performClick();
		// Unlike the pause above, stopping the menu right after a lesson was started leaves the
		// music playing.
		m_controller.pause().stop();
		assertTrue(TestHost.musicPlayer().isPlaying());
		// Builds the lesson from the very intent the menu started, so the lesson starts the way a
		// real tap would start it.
		Robolectric.buildActivity(Tree.class, shadowOf(m_menu).getNextStartedActivity()).setup();
		assertTrue(TestHost.musicPlayer().isPlaying());

		m_controller.start().resume();
		// finish() before destroy marks a real exit, after which the music player must be gone,
		// not just paused.
		m_menu.finish();
		m_controller.pause().stop().destroy();
		assertNull(TestHost.musicPlayer());
	}

	@Test
	public void swimmingPlaysTheRiverWhileMusicIsOnAndTheMenuItsOwnTrackAgain() {
		m_controller.pause().stop();
		Robolectric.buildActivity(Swimming.class).setup().pause();
		// While music is on, Swimming replaces the menu track with the river sound; coming back to
		// the menu puts background_music back.
		assertEquals(TestHost.sound(R.raw.river_06), shadowOf(TestHost.musicPlayer()).getDataSource());
		m_controller.start().resume();
		assertEquals(TestHost.sound(R.raw.background_music), shadowOf(TestHost.musicPlayer()).getDataSource());
		assertTrue(TestHost.musicPlayer().isPlaying());

		menuView(R.drawable.music_on).performClick();
		// With music switched off, Swimming must not create a player even for its own river sound.
		Robolectric.buildActivity(Swimming.class).setup();
		assertNull(TestHost.musicPlayer());
	}

	@Test
	public void soundButtonSwitchesTheEffectsAndTheChoiceIsKept() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records every MediaPlayer created; cleared after the switch, the list must stay empty
		// when play is tapped with sound off.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		menuView(R.drawable.sound_on).performClick();
		assertFalse(CExamAudioPlayer.isSoundOn());
		players.clear();
		menuView(R.drawable.play).performClick();
		assertTrue(players.isEmpty());

		TestHost.restartProcess();
		openMenu();
		assertNotNull(menuView(R.drawable.sound_off));
		menuView(R.drawable.sound_off).performClick();
		assertTrue(CExamAudioPlayer.isSoundOn());
		assertNotNull(menuView(R.drawable.sound_on));
	}

	@Test
	public void flagDialogChangesTheLanguageAndTheChoiceIsKept() {
		menuView(R.drawable.flag_en).performClick();
		View flags = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<ImageView> flagViews = TestViews.ofType(flags, ImageView.class);
		// Eight flags in all; the first is English and sits on the selected background because
		// English is the current language.
		assertEquals(8, flagViews.size());
		assertEquals(R.drawable.flag_en, shadowOf(flagViews.get(0).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.selected_flag, TestViews.backgroundOf((View) flagViews.get(0).getParent()));
		ImageView german = null;
		// Picks the German flag by the drawable it was made from; if none matches, german stays
		// null and the click below throws, failing the test.
		for(ImageView flag : flagViews) {
			if(shadowOf(flag.getDrawable()).getCreatedFromResId() == R.drawable.flag_de)
				german = flag;
		}
		german.performClick();

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(menuView(R.drawable.app_title_de));
		assertNotNull(menuView(R.drawable.flag_de));
		LanguageService languages = CApplicationController.instance(m_menu).m_languageService;
		assertEquals(R.drawable.app_title_de, (int) languages.image("app_title"));
		// After the switch, the first audio id for "red" is still expected to be R.raw.red.
		assertEquals(R.raw.red, (int) languages.audio("red")[0]);

		TestHost.restartProcess();
		openMenu();
		assertNotNull(menuView(R.drawable.app_title_de));
	}

	@Test
	public void rateUsOpensTheStorePageOfTheApp() {
		menuView(R.drawable.rate_us).performClick();
		Intent store = shadowOf(m_menu.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link is built from the app's package id.
		assertEquals(Uri.parse("market://details?id=com.obdavik.tech.iLearnColors"), store.getData());
	}

	@Test
	public void moreGamesOpensThePageAndBackShowsItFourTimesThenLeaves() {
		View moreGames = menuView(R.drawable.more_apps_icon_animation);
		assertTrue(((AnimationDrawable) moreGames.getBackground()).isRunning());
		moreGames.performClick();
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(page.isShowing());
		page.dismiss();

		// Four back presses each reopen the promotion page and keep the menu alive; the fifth
		// press finishes it.
		for(int i = 0; i < 4; i++) {
			m_menu.onBackPressed();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().dismiss();
			assertFalse(m_menu.isFinishing());
		}
		m_menu.onBackPressed();
		assertTrue(m_menu.isFinishing());
	}

	@Test
	public void purchaseGoesToTheBillingStandInWhichAnswersUnpaid() throws Exception {
		menuView(R.drawable.purchase).performClick();
		Dialog popUp = ShadowDialog.getLatestDialog();
		dialogView(R.drawable.buy_full_version).performClick();
		assertFalse(popUp.isShowing());
		assertTrue(logged("InAppServices", "purchase of colors_full_version"));
		CApplicationController controller = CApplicationController.instance(m_menu);
		assertFalse(controller.isFullVersion());
		assertFalse(logged("AdsMediator", "ads disabled"));

		// Reflection finds onActivityResult declared on iLearnColors itself; if the class didn't
		// declare it, getDeclaredMethod would throw and the test would fail.
		m_menu.getClass().getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class)
				.invoke(m_menu, 23479, Activity.RESULT_OK, null);
		// Matches the prefix "billing result " plus the request code, so the result code after the
		// comma is not checked.
		assertTrue(logged("InAppServices", "billing result 23479"));
	}

	/**
	 * Returns true on the first message under the tag that starts with the prefix, false when none
	 * does or nothing was logged.
	 */
	private static boolean logged(String tag, String start) {
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if(item.msg.startsWith(start))
				return true;
		}
		return false;
	}

	@Test
	public void sectionsPageShowsTheEightSectionsSettlesOnASwipedPageAndGoesHome() {
		menuView(R.drawable.play).performClick();
		TestHost.idle(100);
		View first = menuView(SECTION_ICONS[0]);
		LinearLayout strip = (LinearLayout) first.getParent().getParent();
		assertEquals(8, strip.getChildCount());
		for(int i = 0; i < SECTION_ICONS.length; i++)
			assertEquals(SECTION_ICONS[i], TestViews.backgroundOf(((ViewGroup) strip.getChildAt(i)).getChildAt(0)));
		assertNotNull(menuView(R.drawable.gifts_icon));

		HorizontalScrollView scroll = (HorizontalScrollView) strip.getParent();
		// One page's width is the gap between the left edges of the first two sections, e.g. 0 and
		// 400 gives 400.
		int pageWidth = strip.getChildAt(1).getLeft() - strip.getChildAt(0).getLeft();
		// Two pages plus a third: with a width of 400 this scrolls to 933, and after the tap is
		// released the strip is expected to settle back at 800, page three.
		scroll.scrollTo(pageWidth * 2 + pageWidth / 3, 0);
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		TestHost.idle(1000);
		assertEquals(pageWidth * 2, scroll.getScrollX());
		// The section the strip settles on is expected to carry a running animation.
		assertNotNull(strip.getChildAt(2).getAnimation());

		menuView(R.drawable.home).performClick();
		assertNotNull(menuView(R.drawable.play));
		assertNotNull(menuView(R.drawable.app_title_en));
	}

	@Test
	public void eachSectionIconStartsItsLessonWithTheMusicPlaying() {
		menuView(R.drawable.play).performClick();
		TestHost.idle(100);
		Class<?>[] lessons = {Swimming.class, Tree.class, Sort.class, SameColors.class, Beach.class, TeachColors.class,
				Memory.class, MatchColoredShapes.class};
		for(int i = 0; i < SECTION_ICONS.length; i++) {
			// the icon's section takes the tap
			((View) menuView(SECTION_ICONS[i]).getParent()).performClick();
			assertEquals(lessons[i].getName(),
					shadowOf(m_menu).getNextStartedActivity().getComponent().getClassName());
		}
		m_controller.pause().stop();
		// After tapping all eight icons the menu stops as if a lesson took over, and the music
		// must still be playing.
		assertTrue(TestHost.musicPlayer().isPlaying());
	}

	@Test
	public void prizesBoardShowsWonGiftsInColourAndBlinksALockedOne() {
		CApplicationController controller = CApplicationController.instance(m_menu);
		// Two advances unlock gifts one and two, so each shows exactly one coloured view while
		// gift three stays grey.
		controller.moveToNextSurprise();
		controller.moveToNextSurprise();
		menuView(R.drawable.play).performClick();
		menuView(R.drawable.gifts_icon).performClick();
		View board = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(1, TestViews.withBackground(board, R.drawable.gift1_color).size());
		assertEquals(1, TestViews.withBackground(board, R.drawable.gift2_color).size());
		assertEquals(0, TestViews.withBackground(board, R.drawable.gift3_color).size());
		ImageView locked = (ImageView) dialogView(R.drawable.gift3);
		// Tapping a locked gift starts its blink animation instead of opening it.
		locked.performClick();
		assertTrue(((AnimationDrawable) locked.getDrawable()).isRunning());
	}
}
