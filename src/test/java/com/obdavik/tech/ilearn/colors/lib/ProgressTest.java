package com.obdavik.tech.ilearn.colors.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.obdavik.tech.ilearn.colors.lib.GeneralLesson.TSectionType;
import com.obdavik.tech.utils.CApplicationController;
import com.obdavik.tech.utils.CApplicationController.TLevelType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h768dp-land")
public class ProgressTest {

	@Before
	public void setUp() {
		TestHost.start();
	}

	@Test
	public void progressIsKeptByLessonLevelAndTrainingAndCountedOnce() {
		CApplicationController c = CApplicationController.instance(Robolectric.buildActivity(iLearnColors.class).setup().get());
		TSectionType tree = TSectionType.TREE, sort = TSectionType.SORT;

		// lessons: opened and finished one by one, a finished lesson counted once
		assertFalse(c.isLessonOpenned(tree));
		c.openLesson(tree);
		assertTrue(c.isLessonOpenned(tree));
		assertFalse(c.isLessonOpenned(sort));
		c.finishLesson(tree);
		c.finishLesson(tree);
		assertTrue(c.isLessonFinished(tree) && c.areAllOpenedQuestionsFinished(tree));
		assertFalse(c.isLessonFinished(sort) || c.areAllOpenedQuestionsFinished(sort));
		assertEquals(1, c.getFinishedLessonsNumber());
		c.finishLesson(sort);
		assertEquals(2, c.getFinishedLessonsNumber());

		// levels: the first is open, finishing one opens the next and never closes any,
		// restarting goes back
		assertTrue(c.isOpenLevel(tree, 1));
		assertFalse(c.isOpenLevel(tree, 2));
		c.finishLevel(tree, 1);
		c.finishLevel(tree, 2);
		c.finishLevel(tree, 1);
		assertTrue(c.isOpenLevel(tree, 3));
		assertFalse(c.isOpenLevel(tree, 4) || c.isOpenLevel(sort, 2));

		// trainings: per level, and none in a closed level
		assertTrue(c.isOpenTraining(tree, 3, 1));
		assertFalse(c.isOpenTraining(tree, 3, 2));
		c.finishTraining(tree, 3, 1);
		assertTrue(c.isOpenTraining(tree, 3, 2));
		assertFalse(c.isOpenTraining(tree, 2, 2));
		c.restartLevel(tree, 1);
		assertFalse(c.isOpenLevel(tree, 2) || c.isOpenTraining(tree, 3, 1));

		// question timer: off until turned on
		assertFalse(c.isQuestionTimerEnabled());
		c.turnQuestionTimer(true);
		assertTrue(c.isQuestionTimerEnabled());
		c.turnQuestionTimer(false);
		assertFalse(c.isQuestionTimerEnabled());

		// training complexity: EASY until a level is chosen, then the chosen one, each of them
		assertEquals(TLevelType.EASY, c.getTrainingComplexity());
		for(TLevelType level : TLevelType.values()) {
			c.setTrainingComplexity(level);
			assertEquals(level, c.getTrainingComplexity());
		}

		// rate us: two days after installing or from the fourth launch, and only until shown once;
		// all kept after a restart
		PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		installed.firstInstallTime = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
		assertTrue(c.shallShowRateUs());
		installed.firstInstallTime = System.currentTimeMillis() - 47 * 3600 * 1000L;
		for(int launch = 1; launch <= 3; launch++)
			c.registerLaunch();
		assertFalse(c.shallShowRateUs());
		c.registerLaunch();
		assertEquals(4, c.getLaunchTimes());
		assertTrue(c.shallShowRateUs());
		c.registerRateUsShow();
		assertFalse(c.shallShowRateUs());
		TestHost.restartProcess();
		c = CApplicationController.instance(Robolectric.buildActivity(iLearnColors.class).setup().get());
		assertEquals(4, c.getLaunchTimes());
		assertFalse(c.shallShowRateUs());
		assertTrue(c.isLessonOpenned(tree) && c.isLessonFinished(tree) && c.isOpenLevel(tree, 1));
	}
}
