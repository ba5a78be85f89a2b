/*
 * A color-recognition game activity. Each question names a color. A mother turtle swims across the
 * screen twice and drops eggs that fall, and the player taps eggs of the named color to hatch
 * small turtles that swim away; wrong eggs break and fade. fillQuestions builds the shuffled
 * question list and the maps from egg image to small-turtle animation, then loadQuestion schedules
 * the turtle rounds, egg throws and voice prompts through Handler delays. Every delayed task first
 * checks that the lesson is active and that the current question number still matches, so
 * callbacks left from an earlier question do nothing.
 */
package com.obdavik.tech.ilearn.colors.lib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.NumberService;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.iLearnColors.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Swimming extends GeneralLesson {

    /* Helper Classes */
    private class SwimQuestion {
        /**
         * Eggs per question: throwEggs schedules this many timed throws and isDone compares the
         * thrown count against it.
         */
        public static final int s_eggsNumber = 35;
        public Integer[] m_eggs;
        public Integer m_correctEgg;
        public Integer m_colorAudio;
        private int m_currentEggIndex = 0;

        /**
         * Slots 0–14 start as the correct egg and slots 15–34 get random colors, which may also be
         * correct, so at least 15 of the 35 eggs are correct.
         */
        public SwimQuestion(int correctEggNumber, Integer colorAudio) {
            m_colorAudio = colorAudio;
            m_correctEgg = getEgg(correctEggNumber);
            m_eggs = new Integer[s_eggsNumber];

            for (int i=0; i<15;i++) {
                m_eggs[i] = m_correctEgg;
            }

            for (int i=15; i<s_eggsNumber; i++) {
                int randomNumber = RandomService.rand(1, 11);
                m_eggs[i] = getEgg(randomNumber);
            }
            RandomService.shuffle(m_eggs);
            // After the shuffle, slot 0 is forced to the correct egg so the first egg thrown in
            // every question is the named color. This can add one more correct egg.
            m_eggs[0] = m_correctEgg;
        }

        /**
         * Serves the shuffled eggs in order. Once all 35 are used it returns a fresh random egg
         * instead of running past the array, because tapping the turtle can ask for more than 35
         * eggs.
         */
        public Integer getNextEgg() {
            if (m_currentEggIndex >= s_eggsNumber) {
                return getEgg(RandomService.rand(1,11));
            }
            return m_eggs[m_currentEggIndex++];
        }
    }

    /**
     * Replaced by a new view on each turtle round. Its tag holds a Boolean that is true for the
     * round moving right.
     */
    protected ImageView m_motherTurtle;

    /* members */
    private HashMap<Integer, Integer> m_smallTurtleRightAnimations;
    private HashMap<Integer, Integer> m_smallTurtleLeftAnimations;
    private List<SwimQuestion> m_questions;
    /**
     * Reset to zero by loadQuestion and raised by every throw, including throws triggered by
     * tapping the turtle.
     */
    private int m_thrownEggs;
    /**
     * Duration of one crossing in milliseconds. It also sets the start of round two, the question
     * timeout and the small turtle's swim time.
     */
    private long m_turtleRoundDelay = 10000;
    private SwimQuestion m_currentQuestion;

    /* Lesson Activity required methods */

    @Override
    public void onCreate(Bundle data){
        super.onCreate(data);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.question_page);

        // Must be built before fillQuestions, which reads m_data.m_languageService.
        m_data = new ColorsLessonData(this, TSectionType.SORT, null);

        m_currentQuestion = null;

        // init members
        fillQuestions();

        // set background
        RelativeLayout questionLayout = (RelativeLayout)findViewById(R.id.question_layout);
        questionLayout.setBackgroundResource(getSeaBackground());

        /* init */
        MemoryManagement.unbindDrawables(questionLayout, false);

        // Start question
        loadQuestion(1);

        // Play this only for the first time
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                // The opening sound plays only if question 1 is still showing one second after
                // start.
                if(m_data.m_lessonIsActive && m_data.m_curentQuestionNumber == 1) {
                    m_data.playOpenningSound();
                }
            }
        }, 1000);

        m_data.playBackgroundMusic(R.raw.river_06);
    }

    private int getSeaBackground() {
        // Picks one of three sea backgrounds, one per value 1, 2 or 3.
        int rand = RandomService.rand(1, 3);
        if(rand == 1) {
            return R.drawable.sea_bg;
        } else if(rand == 2) {
            return R.drawable.sea_bg_2;
        } else {
            return R.drawable.sea_bg_3;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        View v = findViewById(R.id.question_layout);
        MemoryManagement.unbindDrawables(v, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        m_data.resumeLesson();
    }

    @Override
    public void onPause() {
        super.onPause();
        m_data.pauseLesson();
    }

    /* helper methods */

    private void loadQuestion(final int questionNumber) {
        // Past the last question, nothing is loaded or scheduled, so the lesson stops advancing.
        if(questionNumber > m_questions.size()) {
            return;
        }
        RelativeLayout currentPage = (RelativeLayout)findViewById(R.id.question_layout);
        MemoryManagement.unbindDrawables(currentPage, false);

        // Setting the number first makes pending callbacks from the previous question fail their
        // question-number check.
        m_data.m_curentQuestionNumber = questionNumber;
        m_thrownEggs = 0;
        // Add menu buttons
        m_data.addMenuButtons(currentPage);
        // Question numbers are 1-based and the list is 0-based, so question 1 uses index 0.
        m_currentQuestion = m_questions.get(m_data.m_curentQuestionNumber - 1);
        addMotherTurtle(currentPage);
        throwEggs(questionNumber, currentPage);
        playQuestionAudio();

        Handler h = new Handler();
        // Timeout of 10000*2 + 4000 = 24000 ms. It advances only if the player is still on this
        // question and the lesson is active.
        h.postDelayed(new Runnable() {
            public void run() {
                if(m_data.m_lessonIsActive && m_data.m_curentQuestionNumber == questionNumber) {
                    loadQuestion(m_data.m_curentQuestionNumber + 1);
                }
            }
        }, m_turtleRoundDelay*2 + 4000); // wait two rounds of turtle plus 4 seconds for the response
    }

    private void playQuestionAudio() {
        final int questionNumber = m_data.m_curentQuestionNumber;
        // Play color audio a few times, starting after 5 seconds
        Handler h = new Handler();
        // Schedules the color name five times, at 5000, 8000, 11000, 14000 and 17000 ms.
        for(int i=0; i<5; i++) {
            h.postDelayed(new Runnable() {
                            public void run() {
                                if (m_data.m_lessonIsActive && m_data.m_curentQuestionNumber == questionNumber) {
                                    playColorAudio();
                                }
                            }
                        },
                    i * 3000 + 5000);
        }
    }

    private void throwEggs(final int questionNumber, final RelativeLayout layout) {
        Handler handler = new Handler();
        // Egg i is scheduled at 2000 + i*800 ms, so egg 0 goes at 2000 and egg 34 at 29200. From
        // egg 28 (24400 ms) on, the next question has usually loaded and the throw is skipped.
        for(int i = 0; i < SwimQuestion.s_eggsNumber; i++) {
            final int eggNumber = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A throw also needs the turtle inside the allowed horizontal band, so eggs
                    // scheduled while it is off screen are never thrown.
                    if(m_data.m_lessonIsActive && m_data.m_curentQuestionNumber == questionNumber
                            && canTurtleThrowEggOnScreen()) {
                        Log.i("","throw egg #" + eggNumber);
                        throwEgg(layout);
                    }
                }
            }, getStartThrowOffset() + i*800);
        }
    }

    protected boolean isDone() {
        // True once at least 35 eggs have been thrown, whether by the timer or by taps.
        return m_thrownEggs >= SwimQuestion.s_eggsNumber;
    }

    private void playColorAudio() {
        m_data.playAudio(m_currentQuestion.m_colorAudio);
    }

    protected boolean canTurtleThrowEggOnScreen() {
        if(m_motherTurtle == null) {
            return false; // turtle isn't in the screen
        }

        // The tag must already be set by addMotherTurtle; the null check above covers the time
        // before the first round starts.
        boolean isRight = (Boolean)m_motherTurtle.getTag();
        float x = m_motherTurtle.getX();
        // The bands keep the egg's starting x inside the screen. At width 1280 (egg 100, turtle
        // 300), a right round throws for 0 < x < 1180 and a left round for 0 < x < 980.
        if((isRight && x  > 0 && x < (m_data.m_displayWidth - getEggWidth()))
            || (!isRight && x > 0 && x < (m_data.m_displayWidth - getMotherWidth()))) {
            return true;
        }
        return false;
    }

    private void addMotherTurtle(final RelativeLayout layout) {
        final int turtleWidth = getMotherWidth();
        // Scales a 50 px top margin from a 768 px tall design, for example 50*1080/768 = 70 on a
        // 1080 px screen.
        final int topMargin = 50 * m_data.m_displayHeight / 768;
        final int currentQuestiuonNumber = m_data.m_curentQuestionNumber;
        Handler handler = new Handler();
        int roundsNum = 2;
        for(int i = 0; i < roundsNum; i++) {
            // Two rounds start at 0 and 10000 ms. Round 0 moves right and round 1 moves left.
            final boolean isRightRound = (i % 2 == 0);
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    if(m_data.m_lessonIsActive && currentQuestiuonNumber == m_data.m_curentQuestionNumber){
                        int leftMargin = -1, rightMargin=-1;
                        if(isRightRound) {
                            // The right round starts one turtle width left of the screen. At width
                            // 1280 with turtle 300, it starts at -300 and slides 1580 to end at
                            // 1280, just past the right edge.
                            leftMargin = -turtleWidth; // Hide turtle
                            rightMargin = 0;
                        } else { // left round
                            // The left round starts at the right edge and slides -(width +
                            // turtleWidth), ending one turtle width beyond the left edge.
                            leftMargin = m_data.m_displayWidth; // Hide turtle
                            rightMargin = -turtleWidth;
                        }

                        m_motherTurtle = ImageService.addImageWithWidthToLayout(R.drawable.rig_00002,
                                turtleWidth, layout, leftMargin, topMargin, rightMargin, 0, -1, null);

                        // The direction tag is read by canTurtleThrowEggOnScreen and throwEgg to
                        // pick the egg's drop point.
                        m_motherTurtle.setTag(Boolean.valueOf(isRightRound));

                        int turtleAnimation = isRightRound ? R.drawable.mother_right :  R.drawable.mother_left;
                        m_motherTurtle.setBackgroundResource(turtleAnimation);
                        ((AnimationDrawable) m_motherTurtle.getBackground()).start();

                        int translationX;
                        if(isRightRound) {
                            translationX = m_data.m_displayWidth + turtleWidth;
                        } else { // left round
                            translationX = -(m_data.m_displayWidth + turtleWidth);
                        }

                        ObjectAnimator slide = ObjectAnimator.ofFloat(m_motherTurtle, "translationX", 0, translationX);
                        slide.setDuration(m_turtleRoundDelay);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.play(slide);
                        animatorSet.start();

                        // Tapping the turtle throws an extra egg at once, without the on-screen
                        // band check.
                        m_motherTurtle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                throwEgg(layout);
                            }
                        });
                    }
                }
            }, m_turtleRoundDelay*i);
        }
    }

    private int getMotherWidth() {
        // The turtle is 300/1280 of the screen width, for example 450 px on a 1920 px screen.
        return m_data.m_displayWidth * 300 / 1280;
    }

    private int getMotherHeight() {
        return ImageService.getScalledHeight(this, R.drawable.rig_00002, getMotherWidth());
    }

    /**
     * Returns false only when the next egg image is null; otherwise it adds one falling egg and
     * counts it.
     */
    protected boolean throwEgg(RelativeLayout layout) {
        Integer eggImg = m_currentQuestion.getNextEgg();
        if (eggImg != null) {
            int eggWidth = getEggWidth();
            int xEgg;
            // When moving right the egg drops half an egg width in from the turtle's left side;
            // when moving left it drops at the turtle's right edge minus one egg width. With the
            // turtle at x = 400 on a 1280 screen, that gives 450 or 600.
            if ((Boolean) m_motherTurtle.getTag()) {
                xEgg = (int) (m_motherTurtle.getX() + eggWidth / 2);
            } else {
                xEgg = (int) (m_motherTurtle.getX() + getMotherWidth() - eggWidth);
            }
            // The egg starts 65% of the turtle's height below the turtle's top.
            int yEgg = (int) (m_motherTurtle.getY() + getMotherHeight() * 65 / 100);

            // The right margin is width - xEgg - eggWidth, so the view keeps exactly one egg
            // width.
            ImageView eggView = ImageService.addImageWithWidthToLayout(eggImg, eggWidth, layout,
                    xEgg, yEgg, m_data.m_displayWidth - xEgg - eggWidth, 0, -1, null);
            // The tag keeps the egg's image id so the click listener can compare it with the
            // correct egg.
            eggView.setTag(eggImg);

            // Because slot 0 is always correct, the first egg of each question also plays the
            // color name.
            if(eggImg.equals(m_currentQuestion.m_correctEgg) && m_thrownEggs == 0) {
                playColorAudio();
            }
            // The egg falls from its start to the bottom edge over 3 to 6 whole seconds.
            ObjectAnimator slide = ObjectAnimator.ofFloat(eggView, "translationY", 0,
                    m_data.m_displayHeight - yEgg);
            slide.setDuration(getEggFallDelay());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(slide);
            animatorSet.start();

            m_thrownEggs++;
            eggView.setOnClickListener(eggClickListsner());
            return true;
        }
        return false;
    }

    private View.OnClickListener eggClickListsner() {
        // The layout is looked up once, when the listener is created for each egg.
        final RelativeLayout layout = (RelativeLayout)findViewById(R.id.question_layout);
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(view.getTag().equals(m_currentQuestion.m_correctEgg)) {
                    // An egg on the right half hatches a left-facing turtle that swims left. At
                    // width 1280, an egg at x = 700 moves by -(700 + 140) and ends at -140; an egg
                    // at x = 300 moves by 980 and ends at 1280.
                    boolean isRight = (view.getX() > m_data.m_displayWidth / 2);
                    HashMap<Integer, Integer> smallTurtleAnimations =
                            isRight ? m_smallTurtleLeftAnimations : m_smallTurtleRightAnimations;
                    // The map is keyed by egg image id, which fillQuestions builds from the same
                    // getEgg lookup.
                    Integer smallTurtleAnim = smallTurtleAnimations.get(m_currentQuestion.m_correctEgg);

                    int xSmallTurtle = (int) view.getX();
                    int ySmallTurtle = (int) view.getY();

                    // The margins size the new view to the small turtle's width and height at the
                    // egg's position.
                    int rightSmallTurtle = m_data.m_displayWidth - xSmallTurtle - getSmallTurtleWidth();
                    int bottomSmallTurtle = m_data.m_displayHeight - ySmallTurtle - getSmallTurtleHeight();
                    ImageView smallTurtle = ImageService.addImageWithWidthToLayout(smallTurtleAnim,
                            getSmallTurtleWidth(), layout, xSmallTurtle, ySmallTurtle,
                            rightSmallTurtle, bottomSmallTurtle, -1, null);

                    ((AnimationDrawable) smallTurtle.getBackground()).start();

                    int translationX;
                    if (isRight) {
                        translationX = -(int) (view.getX() + getSmallTurtleWidth());
                    } else {
                        translationX = (int) (m_data.m_displayWidth - view.getX());
                    }

                    ObjectAnimator slide = ObjectAnimator.ofFloat(smallTurtle, "translationX", 0,
                            translationX);

                    m_data.playAudio(getNewTurtleSound());

                    // Swim time is 10000/2 = 5000 or 10000/3 = 3333 ms, using integer division.
                    slide.setDuration(m_turtleRoundDelay/RandomService.rand(2,3));
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(slide);
                    animatorSet.start();

                    MemoryManagement.removeView(view);
                } else { // Wrong egg
                    // A wrong egg shows as broken and loses its listener so it can't be tapped
                    // twice. It then fades out over one second and stays invisible because of
                    // setFillAfter.
                    m_data.playAudio(R.raw.excited_5);
                    view.setBackgroundResource(R.drawable.egg_broken);
                    view.setOnClickListener(null);

                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(1000);
                    anim.setFillAfter(true);

                    view.startAnimation(anim);
                }
            }
        };
    }

    protected Integer getNewTurtleSound() {
        Integer[] turtleSounds = new Integer[] {
            R.raw.excited_1,
            R.raw.excited_2,
            R.raw.excited_3,
            R.raw.excited_4
        };

        // Turns rand(1, 4) into an index 0–3 into the four sounds.
        return turtleSounds[RandomService.rand(1,4) - 1];
    }

    protected int getSmallTurtleWidth() {
        // The small turtle is 140/1280 of the screen width.
        return m_data.m_displayWidth*140/1280;
    }

    protected int getSmallTurtleHeight() {
        return ImageService.getScalledHeight(this, R.drawable.bla_1_00000, getSmallTurtleWidth());
    }

    private int getEggWidth() {
        // The egg is 100/1280 of the screen width, for example 150 px at width 1920.
        return m_data.m_displayWidth * 100 / 1280;
    }

    private long getEggFallDelay() {
        return RandomService.rand(3, 6) * 1000; // random number between 3,6
    }

    /**
     * Egg numbers 1–11 follow the same color order as colorAudios and colorPool in fillQuestions.
     */
    public Integer getEgg(int eggNumber) {
        String imageName = "egg_" + Integer.toString(eggNumber);
        return m_data.m_languageService.image(imageName);
    }

    private int getStartThrowOffset() {
        return 2000;
    }


    private void fillQuestions() {
        // init audio
        Integer[] colorAudios = m_data.m_languageService.audio(new String[] {"orange",
                "yellow",
                "green",
                "red",
                "blue",
                "black",
                "brown",
                "pink",
                "white",
                "violet",
                "gray"});

        // init questions
        Integer[] questionPool = NumberService.range(1, 11); // 11 colors
        // Brown is color 7 and white is color 9. Removing both leaves nine questions instead of
        // eleven.
        if (!m_data.hasBrownAndWhiteAudio()) {
            questionPool = NumberService.removeNumber(questionPool, 7); // remove brown
            questionPool = NumberService.removeNumber(questionPool, 9); // remove white
        }

        RandomService.shuffle(questionPool);
        m_questions = new ArrayList<SwimQuestion>();
        for (int i = 0; i < questionPool.length; i++) {
            // Color numbers are 1-based and colorAudios is 0-based, so color 5 uses
            // colorAudios[4], which is "blue".
            m_questions.add(new SwimQuestion(questionPool[i], colorAudios[questionPool[i] - 1]));
        }

        // init animations
        String[] colorPool = {
                "orange",
                "yellow",
                "green",
                "red",
                "blue",
                "black",
                "brown",
                "pink",
                "white",
                "purple",
                "gray"
        };
        // Egg n pairs with colorPool[n-1], so each egg image maps to its color's turtle
        // animations.
        Integer[] eggsNumbers = NumberService.range(1, 11);// Eggs are: 1,2,3,4,5,6,7,8,9,10,11

        m_smallTurtleRightAnimations = new HashMap<Integer, Integer>();
        m_smallTurtleLeftAnimations = new HashMap<Integer, Integer>();

        for (int i = 0; i < colorPool.length; i++) {

            Integer eggImg = getEgg(eggsNumbers[i]);
            Integer rightAnim = m_data.m_languageService.image(colorPool[i] + "_right");
            Integer leftAnim = m_data.m_languageService.image(colorPool[i] + "_left");
            // Both maps are keyed by egg image id. If two egg numbers resolved to the same id, the
            // later color would overwrite the earlier one.
            m_smallTurtleRightAnimations.put(eggImg, rightAnim);
            m_smallTurtleLeftAnimations.put(eggImg, leftAnim);
        }
    }
}
