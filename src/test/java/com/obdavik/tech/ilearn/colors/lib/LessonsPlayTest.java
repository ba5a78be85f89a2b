/*
 * Robolectric tests that play each colour lesson through its own views: TestHost.idle moves the
 * clock, taps and drags go through the views' listeners, and results are read from the page's
 * views, the lesson's m_data and the recorded shadow media players. Views are found by the
 * drawable names behind them, never by id. Most lesson tests answer wrong first and check the
 * question stays, then answer right and check the question number and the played count, then jump
 * m_curentQuestionNumber to the last question to see the lesson finish.
 */
package com.obdavik.tech.ilearn.colors.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.obdavik.tech.ilearn.colors.lib.TestViews.name;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.obdavik.tech.iLearnColors.R;
import com.obdavik.tech.utils.CApplicationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Each lesson played as a child would: started as the sections page starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h768dp-land")
public class LessonsPlayTest {

	/**
	 * Filled by the create listener set in setUp, so sounding can look at every player made during
	 * the test.
	 */
	private final List<ShadowMediaPlayer> m_players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		TestHost.start();
		// m_players belongs to the test instance, so each test starts with an empty list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> m_players.add(shadow));
	}

	/** Whether a player for that raw sound is playing now. */
	private boolean sounding(int raw) {
		// TestHost gives the DataSource a shadow player reports for that raw id.
		DataSource sound = TestHost.sound(raw);
		for(ShadowMediaPlayer player : m_players)
			if(sound.equals(player.getDataSource()) && player.getState() == ShadowMediaPlayer.State.STARTED)
				return true;
		return false;
	}

	private static void touch(View view) {
		// One down event at (1, 1) is all a lesson's touch listener gets; the tests then see the
		// touched object hidden.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/** The drag reaches the target (its listener takes an interest), then the drop. */
	private static void drop(View target) {
		target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
		target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(1).setY(1).build());
	}

	private static int played() {
		// The count of answered questions, kept by the app-wide controller; one right answer makes
		// it 1.
		return CApplicationController.instance(null).getPlayedQuestionsNumber();
	}

	private static <T extends Activity> T start(Class<T> lesson) {
		return launch(lesson).get();
	}

	/** The lesson started as the sections page starts it, with its controller to pause it. */
	private static <T extends Activity> ActivityController<T> launch(Class<T> lesson) {
		// A plain intent with no extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), lesson);
		return Robolectric.buildActivity(lesson, intent).setup();
	}

	/** Memory's card grid, on its board. */
	private static GridView cards(Activity memory) {
		// Memory's board is the first page view drawn from mem_black_bg; the grid is its first
		// child.
		return (GridView) ((ViewGroup) withBackground(page(memory), R.drawable.mem_black_bg).get(0)).getChildAt(0);
	}

	private static RelativeLayout page(Activity lesson) {
		return lesson.findViewById(R.id.question_layout);
	}

	/** The page's views whose background came from the given drawable. */
	private static List<View> withBackground(ViewGroup page, int res) {
		List<View> found = new ArrayList<View>();
		for(int i = 0; i < page.getChildCount(); i++) {
			View child = page.getChildAt(i);
			// Views with no background are skipped before backgroundOf is asked.
			if(child.getBackground() != null && TestViews.backgroundOf(child) == res)
				found.add(child);
		}
		return found;
	}

	@Test
	public void swimmingRightEggHatchesWrongEggBreaksNextQuestionAfterTwoRounds() {
		Swimming lesson = start(Swimming.class);
		TestHost.idle(100);
		RelativeLayout page = page(lesson);
		assertEquals(1, lesson.m_data.m_curentQuestionNumber);
		assertEquals(R.drawable.mother_right, TestViews.backgroundOf(lesson.m_motherTurtle));

		// The first egg of a question always has the asked colour.
		lesson.m_motherTurtle.performClick();
		// The egg just laid is the last view added to the page.
		View right = page.getChildAt(page.getChildCount() - 1);
		Integer asked = (Integer) right.getTag();
		right.performClick();
		// A right egg leaves the page and the swimmer that hatches becomes the last view.
		assertNull(right.getParent());
		View little = page.getChildAt(page.getChildCount() - 1);
		int swims = TestViews.backgroundOf(little);
		String name = name(swims);
		String egg = name(asked);
		// Swimmer colours by egg number: "egg_3" gives substring "3", so the swimmer's name starts
		// with swimmers[2], "yellow_".
		String[] swimmers = {"orange", "yellow", "green", "red", "blue", "black", "brown", "pink",
				"white", "purple", "gray"};
		assertTrue(name, name.startsWith(swimmers[Integer.parseInt(egg.substring(4)) - 1] + "_"));

		View wrong;
		// Lays eggs until one of another colour shows up.
		do {
			lesson.m_motherTurtle.performClick();
			wrong = page.getChildAt(page.getChildCount() - 1);
		} while(asked.equals(wrong.getTag()));
		wrong.performClick();
		// A wrong egg stays on the page, broken, and the question does not move.
		assertEquals(R.drawable.egg_broken, TestViews.backgroundOf(wrong));
		assertSame(page, wrong.getParent());
		assertEquals(1, lesson.m_data.m_curentQuestionNumber);

		// Each question lasts about 24000 ms: 100 + 23800 still shows question 1, 200 ms more
		// shows question 2.
		TestHost.idle(23800);
		assertEquals(1, lesson.m_data.m_curentQuestionNumber);
		TestHost.idle(200);
		assertEquals(2, lesson.m_data.m_curentQuestionNumber);
		// Past the last question nothing more loads and the lesson stays open.
		TestHost.idle(24000 * 10);
		assertEquals(11, lesson.m_data.m_curentQuestionNumber);
		assertFalse(lesson.isFinishing());
	}

	@Test
	public void treeThreeRightTapsBringOutTheChildrenThenNextQuestion() {
		Tree lesson = start(Tree.class);
		TestHost.idle(8000);
		RelativeLayout page = page(lesson);
		// The board's first child shows the asked colour, and exactly three page views carry it.
		ViewGroup board = (ViewGroup) withBackground(page, R.drawable.turtle_boy).get(0);
		int colour = TestViews.backgroundOf(board.getChildAt(0));
		List<View> right = withBackground(page, colour);
		assertEquals(3, right.size());
		View wrong = null;
		// Any tree colour, bird or flower not of the asked colour will do; the last one found is
		// used.
		for(int i = 0; i < page.getChildCount(); i++) {
			View v = page.getChildAt(i);
			if(v.getBackground() != null && !right.contains(v)
					&& name(TestViews.backgroundOf(v)).matches("tree_(col|bird|flower)_[0-9]+"))
				wrong = v;
		}
		wrong.performClick();
		assertTrue(sounding(R.raw.beep));
		View redBoy = withBackground(page, R.drawable.boy_4).get(0);
		View girl = withBackground(page, R.drawable.boy_2).get(0);
		View orangeBoy = withBackground(page, R.drawable.boy_3).get(0);
		// The three children start pushed down.
		assertTrue(redBoy.getTranslationY() > 0 && girl.getTranslationY() > 0 && orangeBoy.getTranslationY() > 0);

		// Each right tap brings out one child, boy_4 and boy_2 for the first two taps, boy_3 for
		// the third.
		right.get(0).performClick();
		right.get(1).performClick();
		TestHost.idle(1600);
		assertEquals(0, redBoy.getTranslationY(), 0);
		assertEquals(0, girl.getTranslationY(), 0);
		assertTrue(orangeBoy.getTranslationY() > 0);
		right.get(2).performClick();
		TestHost.idle(1600);
		assertEquals(0, orangeBoy.getTranslationY(), 0);
		assertEquals(1, lesson.m_data.m_curentQuestionNumber);
		// The question moves about 2600 ms after the third right tap.
		TestHost.idle(1000);
		assertEquals(2, lesson.m_data.m_curentQuestionNumber);
		assertEquals(1, played());

		// Answering the last question ends the lesson.
		lesson.m_data.m_curentQuestionNumber = 11;
		TestHost.idle(8000);
		// Reads the new asked colour from the board and taps all three pieces of it.
		for(View v : withBackground(page, TestViews.backgroundOf(((ViewGroup) withBackground(page, R.drawable.turtle_boy).get(0)).getChildAt(0))))
			v.performClick();
		TestHost.idle(2600);
		assertTrue(lesson.isFinishing());
	}

	@Test
	public void sortRightDropsFillTheTurtlesWrongDropPutsTheObjectBack() {
		Sort lesson = start(Sort.class);
		TestHost.idle(3000);
		RelativeLayout page = page(lesson);
		ViewGroup objects = (ViewGroup) withBackground(page, R.drawable.objects_banner).get(0);
		View object = objects.getChildAt(0);
		// The touched object hides while it is dragged.
		touch(object);
		assertEquals(View.INVISIBLE, object.getVisibility());
		// A drop on the turtle of the other colour beeps, shows the object again and adds nothing
		// to that turtle.
		drop(sortContainer(page, object, false));
		assertTrue(sounding(R.raw.beep));
		assertEquals(View.VISIBLE, object.getVisibility());
		assertEquals(0, withBackground(sortContainer(page, object, false), (Integer) object.getTag()).size());

		sortAll(page);
		assertEquals(1, lesson.m_data.m_curentQuestionNumber);
		// After all six are sorted the question moves within 1000 ms.
		TestHost.idle(1000);
		assertEquals(2, lesson.m_data.m_curentQuestionNumber);
		assertEquals(1, played());

		// Past the last of the twelve questions the lesson ends.
		lesson.m_data.m_curentQuestionNumber = 12;
		TestHost.idle(3000);
		sortAll(page);
		TestHost.idle(1000);
		assertTrue(lesson.isFinishing());
	}

	/** The turtle's container of the object's colour, or the other one. */
	private static ViewGroup sortContainer(ViewGroup page, View object, boolean right) {
		// Drops the trailing number: "red_3" gives "red".
		String colour = name((Integer) object.getTag()).replaceAll("_[0-9]+$", "");
		for(int i = 0; i < page.getChildCount(); i++) {
			View child = page.getChildAt(i);
			// Turtle containers carry a Boolean tag; their second child is drawn from a drawable
			// named just by the colour, and == right picks the matching or the other one.
			if(child.getTag() instanceof Boolean
					&& name(TestViews.backgroundOf(((ViewGroup) child).getChildAt(1))).equals(colour) == right)
				return (ViewGroup) child;
		}
		return null;
	}

	/** Drops the six objects each on its turtle; each fills a place there. */
	private static void sortAll(ViewGroup page) {
		ViewGroup objects = (ViewGroup) withBackground(page, R.drawable.objects_banner).get(0);
		for(int i = 0; i < objects.getChildCount(); i++) {
			View object = objects.getChildAt(i);
			touch(object);
			ViewGroup container = sortContainer(page, object, true);
			drop(container);
			assertEquals(View.INVISIBLE, object.getVisibility());
			assertEquals(1, withBackground(container, (Integer) object.getTag()).size());
		}
	}

	/** The views under root whose picture (tag id, else background) has a name matching regex. */
	private static List<View> named(ViewGroup root, String regex) {
		List<View> found = new ArrayList<View>();
		for(int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			// A positive Integer tag counts as the picture's resource id before the background is
			// looked at.
			int res = v.getTag() instanceof Integer && (Integer) v.getTag() > 0 ? (Integer) v.getTag()
					: v.getBackground() != null ? TestViews.backgroundOf(v) : 0;
			if(res != 0 && name(res).matches(regex))
				found.add(v);
			// Searches whole subtrees, so objects inside banners and containers are found too.
			if(v instanceof ViewGroup)
				found.addAll(named((ViewGroup) v, regex));
		}
		return found;
	}

	/** The object of the colour shown by the picture named shownRegex (colour number in it), or another. */
	private static View pick(ViewGroup page, String shownRegex, String objectPrefix, boolean right) {
		// Keeps only the digits of the shown picture's name: "col_3" gives "3", so "col_3_1" is a
		// right object and "col_5_1" a wrong one.
		String colour = name(TestViews.backgroundOf(named(page, shownRegex).get(0))).replaceAll("[^0-9]", "");
		// matches needs the whole name, so the shown picture itself is not among the objects.
		for(View v : named(page, objectPrefix + "[0-9]+_[0-9]+"))
			if(name((Integer) v.getTag()).startsWith(objectPrefix + colour + "_") == right)
				return v;
		return null;
	}

	@Test
	public void sameColorsRightObjectMovesOnWrongObjectShakes() {
		SameColors lesson = start(SameColors.class);
		TestHost.idle(8000);
		RelativeLayout page = page(lesson);
		// Eight objects are offered per question.
		assertEquals(8, named(page, "col_[0-9]+_[0-9]+").size());
		View wrong = pick(page, "col_[0-9]+", "col_", false);
		wrong.performClick();
		// A wrong object plays the uh-oh sound and shakes.
		assertTrue(sounding(R.raw.cartoon_uh_oh_1));
		assertNotNull(wrong.getAnimation());
		// A wrong answer leaves the question where it was.
		TestHost.idle(1700);
		assertEquals(1, lesson.m_data.m_curentQuestionNumber);

		pick(page, "col_[0-9]+", "col_", true).performClick();
		TestHost.idle(1600);
		assertEquals(2, lesson.m_data.m_curentQuestionNumber);
		assertEquals(1, played());

		lesson.m_data.m_curentQuestionNumber = 11;
		TestHost.idle(4000);
		pick(page, "col_[0-9]+", "col_", true).performClick();
		TestHost.idle(1600);
		assertTrue(lesson.isFinishing());
	}

	@Test
	public void beachObjectOfTheBalloonsColourSendsTheTurtleOff() {
		Beach lesson = start(Beach.class);
		TestHost.idle(3000);
		RelativeLayout page = page(lesson);
		View wrong = pick(page, "bal_clr_[0-9]+", "clr_", false);
		wrong.performClick();
		assertTrue(sounding(R.raw.beep));
		assertNotNull(wrong.getAnimation());
		TestHost.idle(2400);
		assertEquals(1, lesson.m_data.m_curentQuestionNumber);

		// The balloons' turtle, looked up before the right answer sends it away.
		View turtle = named(page, "bal_clr_[0-9]+").get(0);
		pick(page, "bal_clr_[0-9]+", "clr_", true).performClick();
		TestHost.idle(2000);
		View gone = turtle;
		// Climbs to the ancestor placed directly on the page, the view that is moved.
		while(gone.getParent() != page)
			gone = (View) gone.getParent();
		// Gone left by more than half the configured 1280 width.
		assertTrue(gone.getTranslationX() < -640);
		TestHost.idle(300);
		assertEquals(2, lesson.m_data.m_curentQuestionNumber);
		assertEquals(1, played());

		lesson.m_data.m_curentQuestionNumber = 11;
		TestHost.idle(3000);
		pick(page, "bal_clr_[0-9]+", "clr_", true).performClick();
		TestHost.idle(2300);
		assertTrue(lesson.isFinishing());
	}

	@Test
	public void teachColorsShowsObjectsOneByOneSaysNamesAndBrowsesRound() {
		TeachColors lesson = start(TeachColors.class);
		RelativeLayout page = page(lesson);
		View colour = named(page, "col_[0-9]+").get(0);
		int first = TestViews.backgroundOf(colour);
		String[] names = {"yellow", "red", "blue", "green", "orange", "white", "violet", "black", "pink", "brown", "gray"};
		// The colour number in "col_N" picks names[N - 1], and the language service gives the raw
		// id of that spoken name.
		int said = lesson.m_data.m_languageService.audio(names[Integer.parseInt(name(TestViews.backgroundOf(colour)).substring(4)) - 1])[0];
		List<View> objects = named(page, "col_[0-9]+_[0-9]+");
		assertEquals(3, objects.size());
		// After 200 ms the three objects appear one every 300 ms.
		TestHost.idle(200);
		for(int shown = 1; shown <= 3; shown++) {
			TestHost.idle(300);
			for(int i = 0; i < 3; i++)
				assertEquals(i < shown ? View.VISIBLE : View.INVISIBLE, objects.get(i).getVisibility());
		}
		TestHost.idle(300);
		// Nothing is said until something is tapped; a tapped object or the colour says the name.
		assertFalse(sounding(said));
		objects.get(2).performClick();
		assertTrue(sounding(said));
		TestHost.idle(300);
		colour.performClick();
		assertTrue(sounding(said));

		named(page, "next_item").get(0).performClick();
		assertEquals(2, lesson.m_data.m_curentQuestionNumber);
		assertNotEquals(first, TestViews.backgroundOf(named(page, "col_[0-9]+").get(0)));
		// Browsing wraps both ways: from 2, two steps back give 11, and one forward gives 1 with
		// the first colour again.
		named(page, "prev_item").get(0).performClick();
		named(page, "prev_item").get(0).performClick();
		assertEquals(11, lesson.m_data.m_curentQuestionNumber);
		named(page, "next_item").get(0).performClick();
		assertEquals(1, lesson.m_data.m_curentQuestionNumber);
		assertEquals(first, TestViews.backgroundOf(named(page, "col_[0-9]+").get(0)));
	}

	@Test
	public void memoryPairsStayDifferentCardsTurnBackAllMatchedNextQuestion() {
		Memory lesson = start(Memory.class);
		// At 1600 ms all six cards show their faces; by 3600 ms all are turned face down.
		TestHost.idle(1600);
		GridView grid = cards(lesson);
		assertEquals(6, grid.getChildCount());
		for(int i = 0; i < 6; i++)
			assertEquals(R.drawable.object_card, TestViews.backgroundOf(grid.getChildAt(i)));
		TestHost.idle(2000);
		for(int i = 0; i < 6; i++)
			assertEquals(R.drawable.card_background, TestViews.backgroundOf(grid.getChildAt(i)));

		int other = 1;
		// The first card whose picture differs from card 0.
		while(grid.getChildAt(other).getTag().equals(grid.getChildAt(0).getTag()))
			other++;
		flip(grid, 0);
		flip(grid, other);
		assertEquals(R.drawable.object_card, TestViews.backgroundOf(grid.getChildAt(other)));
		// A mismatched pair turns back within 1100 ms.
		TestHost.idle(1100);
		assertEquals(R.drawable.card_background, TestViews.backgroundOf(grid.getChildAt(0)));
		assertEquals(R.drawable.card_background, TestViews.backgroundOf(grid.getChildAt(other)));

		matchAll(grid);
		// Matched cards stay face up; the question moves 1200 ms after the last pair.
		assertEquals(R.drawable.object_card, TestViews.backgroundOf(grid.getChildAt(0)));
		assertEquals(1, lesson.m_data.m_curentQuestionNumber);
		TestHost.idle(1200);
		assertEquals(2, lesson.m_data.m_curentQuestionNumber);
		assertEquals(1, played());

		// Question 2 has three pairs too, the later ones six.
		TestHost.idle(3600);
		grid = cards(lesson);
		assertEquals(6, grid.getChildCount());
		matchAll(grid);
		TestHost.idle(1200);
		TestHost.idle(6000);
		grid = cards(lesson);
		assertEquals(12, grid.getChildCount());
	}

	private static void flip(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, 0);
	}

	/** Turns the cards over two equal ones at a time. */
	private static void matchAll(GridView grid) {
		// Each pair is found once, from its first card.
		for(int i = 0; i < grid.getChildCount(); i++)
			for(int j = i + 1; j < grid.getChildCount(); j++)
				if(grid.getChildAt(i).getTag().equals(grid.getChildAt(j).getTag())) {
					flip(grid, i);
					flip(grid, j);
					// Lets the pair settle before the next pair is turned.
					TestHost.idle(400);
				}
	}

	@Test
	public void matchColoredShapesRightShapeFillsTheOutlineWrongGoesBack() {
		MatchColoredShapes lesson = start(MatchColoredShapes.class);
		TestHost.idle(3000);
		RelativeLayout page = page(lesson);
		View outline = outline(page);
		int empty = TestViews.backgroundOf(outline);
		View wrong = shape(page, false);
		// The wrong shape hides while dragged and comes back visible when its drop on the outline
		// beeps.
		touch(wrong);
		assertEquals(View.INVISIBLE, wrong.getVisibility());
		drop(outline);
		assertTrue(sounding(R.raw.beep));
		assertEquals(View.VISIBLE, wrong.getVisibility());
		assertEquals(empty, TestViews.backgroundOf(outline));
		TestHost.idle(1300);
		assertEquals(1, lesson.m_data.m_curentQuestionNumber);

		View right = shape(page, true);
		touch(right);
		drop(outline);
		// The outline takes the right shape's picture.
		assertEquals(right.getTag(), TestViews.backgroundOf(outline));
		TestHost.idle(1200);
		assertEquals(2, lesson.m_data.m_curentQuestionNumber);
		assertEquals(1, played());

		lesson.m_data.m_curentQuestionNumber = 11;
		TestHost.idle(3000);
		touch(shape(page, true));
		drop(outline(page));
		TestHost.idle(1200);
		assertTrue(lesson.isFinishing());
	}

	@Test
	public void lessonsPausedWhileTheirChoicesAppearOrBeforeTheyAdvanceCarryOnWhenResumed() {
		// Paused at 700 ms while the choices are appearing; after 4000 ms paused and a resume all
		// eight show.
		ActivityController<MatchColoredShapes> shapes = launch(MatchColoredShapes.class);
		TestHost.idle(700);
		shapes.pause();
		TestHost.idle(4000);
		shapes.resume();
		RelativeLayout page = page(shapes.get());
		List<View> choices = named(page, "(cir|sq|tria)_puz_[0-9]+");
		choices.remove(outline(page));
		assertEquals(8, choices.size());
		for(View choice : choices)
			assertEquals(View.VISIBLE, choice.getVisibility());
		touch(shape(page, true));
		drop(outline(page));
		// Paused 500 ms after a right drop: 2000 ms more do not advance, 1300 ms after resuming
		// do.
		TestHost.idle(500);
		shapes.pause();
		TestHost.idle(2000);
		assertEquals(1, shapes.get().m_data.m_curentQuestionNumber);
		shapes.resume();
		TestHost.idle(1300);
		assertEquals(2, shapes.get().m_data.m_curentQuestionNumber);
		shapes.pause().stop().destroy();

		ActivityController<Memory> memory = launch(Memory.class);
		// Paused at 400 ms during the preview; on resume all six cards are visible and face down.
		TestHost.idle(400);
		memory.pause();
		TestHost.idle(5000);
		memory.resume();
		GridView grid = cards(memory.get());
		for(int i = 0; i < 6; i++) {
			assertEquals(View.VISIBLE, grid.getChildAt(i).getVisibility());
			assertEquals(R.drawable.card_background, TestViews.backgroundOf(grid.getChildAt(i)));
		}
		matchAll(grid);
		TestHost.idle(1200);
		assertEquals(2, memory.get().m_data.m_curentQuestionNumber);
	}

	private static View outline(ViewGroup page) {
		// Outlines are the even-numbered shape pictures with no tag; the coloured shapes carry
		// one.
		for(View v : named(page, "(cir|sq|tria)_puz_[0-9]*[02468]"))
			if(v.getTag() == null)
				return v;
		return null;
	}

	/** The coloured shape of the outline's colour (the one before it), or another. */
	private static View shape(ViewGroup page, boolean right) {
		String[] empty = name(TestViews.backgroundOf(outline(page))).split("_");
		// The answer is the odd picture just before the outline: "cir_puz_4" gives "cir_puz_3".
		String answer = empty[0] + "_puz_" + (Integer.parseInt(empty[2]) - 1);
		for(View v : named(page, "(cir|sq|tria)_puz_[0-9]+"))
			if(v.getTag() != null && name((Integer) v.getTag()).equals(answer) == right)
				return v;
		return null;
	}

	@Test
	public void stickersButtonShowsThePageWithoutWinningHomeClosesTheLesson() {
		Beach lesson = start(Beach.class);
		RelativeLayout page = page(lesson);
		TestHost.idle(1900);
		// The stickers button appears between 1900 and 2000 ms.
		assertEquals(0, withBackground(page, R.drawable.act_btn).size());
		TestHost.idle(100);
		withBackground(page, R.drawable.act_btn).get(0).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The lesson only shows the page, so the won count stays 0.
		assertEquals(0, lesson.getSharedPreferences("stickers", 0).getInt("il_sti_won", 0));

		// The lesson's own home button ends the lesson and marks it inactive.
		withBackground(page, R.drawable.home).get(0).performClick();
		assertTrue(lesson.isFinishing());
		assertFalse(lesson.m_data.m_lessonIsActive);
	}

	@Test
	public void pausedLessonRunsNoneOfItsPendingSteps() {
		// Paused before any time passes; after 8000 ms no tree piece, board or stickers button has
		// appeared.
		Tree lesson = launch(Tree.class).pause().get();
		TestHost.idle(8000);
		RelativeLayout page = page(lesson);
		assertEquals(0, named(page, "tree_(col|bird|flower)_[0-9]+|turtle_boy|act_btn").size());
	}
}
