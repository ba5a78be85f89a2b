/*
 * Drives each reward screen a lesson can show, opening it as a dialog over a SameColors lesson and
 * letting the paused clock run through TestHost.idle. It then taps views found by the name of
 * their background drawable. Each reward test checks its own behaviour, then that the dialog
 * closed and the shared listener flag was set. The sticker and lesson tests also check what
 * survives TestHost.restartProcess and that the question number moves on only after a reward.
 */
package com.obdavik.tech.ilearn.colors.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obdavik.tech.ilearn.colors.lib.TestViews.name;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.gifts.StickersPage;
import com.obdavik.tech.gifts.StickersPageData;
import com.obdavik.tech.iLearnColors.R;
import com.obdavik.tech.utils.CApplicationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h768dp-land")
public class RewardsTest {

	private SameColors m_lesson;
	/**
	 * A one-element array so the lambda can set it; it stays false until a reward calls the
	 * listener.
	 */
	private final boolean[] m_finished = new boolean[1];
	private final OnActivityFinishListener m_listener = () -> m_finished[0] = true;

	@Before
	public void setUp() {
		// Must run before the activity is built, so the app singletons are new and the
		// Choreographer is paused.
		TestHost.start();
		m_lesson = Robolectric.buildActivity(SameColors.class).setup().get();
	}

	@Test
	public void balloonsRiseArePoppedAndTheRewardClosesItself() {
		new BalloonsPopActivity(m_lesson, m_listener).StartActivity();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TestHost.idle(1400);
		List<View> balloons = views(dialog.getWindow().getDecorView(), "bal\\d+");
		assertFalse(balloons.isEmpty());
		View balloon = balloons.get(0);
		float y = balloon.getTranslationY();
		TestHost.idle(1000);
		// translationY falls as a balloon rises, since screen y grows downward.
		assertTrue(balloon.getTranslationY() < y);
		balloon.performClick();
		TestHost.idle(50);
		// A popped balloon is removed from its parent within 50 ms of the click.
		assertNull(balloon.getParent());

		TestHost.idle(14000);
		assertFalse(dialog.isShowing());
		assertTrue(m_finished[0]);
	}

	@Test
	public void faceBalloonsPopWithTheirFrameAndTheRewardClosesItself() {
		new FaceBalloonsPopActivity(m_lesson, m_listener).StartActivity();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TestHost.idle(1400);
		List<View> balloons = views(dialog.getWindow().getDecorView(), "b_\\d");
		assertFalse(balloons.isEmpty());
		View balloon = balloons.get(0);
		// The tag holds the balloon's drawable id, and its pop animation must start with the
		// drawable of the same name plus "_1", so b_3 pops from b_3_1.
		String name = name((Integer) balloon.getTag());
		balloon.performClick();
		AnimationDrawable pop = (AnimationDrawable) balloon.getBackground();
		assertEquals(name + "_1", name(shadowOf(pop.getFrame(0)).getCreatedFromResId()));
		TestHost.idle(150);
		assertNull(balloon.getParent());

		TestHost.idle(10000);
		assertFalse(dialog.isShowing());
		assertTrue(m_finished[0]);
	}

	@Test
	public void aTappedRocketSpeedsOffWithItsSound() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Each MediaPlayer created from here on is recorded, so the one started by the click can
		// be found.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		new RocketActivity(m_lesson, m_listener).StartActivity();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TestHost.idle(1400);
		List<View> rockets = views(dialog.getWindow().getDecorView(), "rocket_\\w+_animation");
		assertFalse(rockets.isEmpty());
		View rocket = rockets.get(0);
		rocket.performClick();
		boolean played = false;
		for(ShadowMediaPlayer player : players)
			played |= player.getState() == ShadowMediaPlayer.State.STARTED
					&& (player.getDataSource().equals(TestHost.sound(R.raw.rocket_2)) || player.getDataSource().equals(TestHost.sound(R.raw.rocket_3)));
		assertTrue(played);
		// off the top within a quarter of the flight time left (at most 1500 ms)
		TestHost.idle(1700);
		int height = new DisplayService(m_lesson).getHeight();
		// The final offset is minus the screen height and three rocket heights: a height of 768
		// and a rocket 100 high give -1068, within half a pixel.
		assertEquals(-(height + 3 * rocket.getLayoutParams().height), rocket.getTranslationY(), 0.5f);

		TestHost.idle(12000);
		assertFalse(dialog.isShowing());
		assertTrue(m_finished[0]);
	}

	@Test
	public void poppingTheGiftBalloonWinsTheNextGift() {
		CApplicationController controller = CApplicationController.instance(m_lesson);
		// A new process starts at surprise index 0, so the board's first gift is the one to be
		// won.
		assertEquals(0, controller.getNextSurpriseIndex());
		new PrizeActivity(m_lesson, m_listener).StartActivity();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View board = views(dialog.getWindow().getDecorView(), "gifts_board").get(0);
		assertNotNull(((View) board.getParent()).getAnimation());
		// The first gift is the first child of the first row inside the board.
		ImageView firstGift = (ImageView) ((LinearLayout) ((LinearLayout) ((ViewGroup) board).getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals(R.drawable.gift1, TestViews.backgroundOf(firstGift));

		View gift = null;
		// Polls every 100 ms for up to 12 s for the gift balloon, the only "bal" view that is a
		// RelativeLayout.
		for(int time = 0; gift == null && time < 12000; time += 100) {
			TestHost.idle(100);
			for(View balloon : views(dialog.getWindow().getDecorView(), "bal\\d+"))
				if(balloon instanceof RelativeLayout)
					gift = balloon;
		}
		assertNotNull(gift);
		gift.performClick();
		assertEquals(1, controller.getNextSurpriseIndex());
		// Winning moves the index to 1 and swaps the first gift to its coloured drawable.
		assertEquals(R.drawable.gift1_color, TestViews.backgroundOf(firstGift));

		TestHost.idle(12000);
		assertFalse(dialog.isShowing());
		assertTrue(m_finished[0]);
	}

	@Test
	public void aWonStickerIsKeptAndTheStickersButtonAddsNone() {
		showWonStickers();
		Dialog page = ShadowDialog.getLatestDialog();
		// Showing the page this way wins a sticker, so one is at full opacity.
		assertEquals(1, plainStickers(page));
		views(page.getWindow().getDecorView(), "home").get(0).performClick();
		assertFalse(page.isShowing());
		assertEquals(2, m_lesson.m_data.m_curentQuestionNumber);

		TestHost.restartProcess();
		showWonStickers();
		// The sticker won before the restart is kept in saved settings, so a second showing gives
		// two.
		assertEquals(2, plainStickers(ShadowDialog.getLatestDialog()));

		TestHost.idle(6000);
		// The lesson's own stickers button opens the page without winning one, so the count stays
		// at 2.
		views(m_lesson.findViewById(R.id.question_layout), "act_btn").get(0).performClick();
		assertEquals(2, plainStickers(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void aLessonStartsARewardEveryNQuestionsAndGoesOnAfterIt() {
		CApplicationController controller = CApplicationController.instance(m_lesson);
		// Four finished COLOR_SAME questions make the next answered question start a reward.
		for(int played = 0; played < 4; played++)
			controller.finishQuestion(GeneralLesson.TSectionType.COLOR_SAME, 1, 9, 3);
		TestHost.idle(5000);
		Dialog before = ShadowDialog.getLatestDialog();
		ViewGroup grid = TestViews.ofType(m_lesson.findViewById(R.id.question_layout), GridView.class).get(0);
		// Clicking every grid cell makes sure the right answer is among them, ending the question.
		for(int i = 0; i < grid.getChildCount(); i++)
			grid.getChildAt(i).performClick();
		TestHost.idle(1700);
		Dialog reward = ShadowDialog.getLatestDialog();
		assertTrue(reward != before && reward.isShowing());
		// The question number stays at 1 while the reward shows and becomes 2 only after it
		// closes.
		assertEquals(1, m_lesson.m_data.m_curentQuestionNumber);

		List<View> home = views(reward.getWindow().getDecorView(), "home");
		// Rewards with a home button are closed by it; the others are left 15 s to close by
		// themselves.
		if(home.isEmpty())
			TestHost.idle(15000);
		else
			home.get(0).performClick();
		assertFalse(reward.isShowing());
		assertEquals(2, m_lesson.m_data.m_curentQuestionNumber);
	}

	private void showWonStickers() {
		// Uses the same "il_sti_" prefix that plainStickers matches on.
		new StickersPage(m_lesson, new StickersPageData(R.drawable.play_bg, R.drawable.home, "il_sti_", 30, false, false),
				m_lesson, CApplicationController.instance(m_lesson).m_languageService).Show();
	}

	private int plainStickers(Dialog page) {
		int plain = 0;
		for(View sticker : views(page.getWindow().getDecorView(), "il_sti_\\d+"))
			if(sticker.getAlpha() == 1f)
				plain++;
		return plain;
	}

	/**
	 * The views under root whose background came from a drawable named to match the pattern.
	 */
	private List<View> views(View root, String pattern) {
		List<View> found = new ArrayList<View>();
		if(root.getBackground() != null) {
			int res = TestViews.backgroundOf(root);
			// res > 0 drops backgrounds not made from a resource, and matches needs the whole name
			// to fit, so "bal\\d+" finds bal1 but not bal1_pop.
			if(res > 0 && name(res).matches(pattern))
				found.add(root);
		}
		// Children are searched even when the parent has no background.
		if(root instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), pattern));
		return found;
	}
}
