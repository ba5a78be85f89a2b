/*
 * An Android lesson activity that asks the child to find one colour in a tree, shown fullscreen in
 * landscape. fillQuestions builds a shuffled list of questions, and loadQuestion draws one
 * question at a time: three hidden kids, the two tree layers, then eleven objects that pop in one
 * after another. Three of those objects carry the target colour image and the rest carry other
 * colours. A board with the target colour then slides up and the colour's audio plays. Each
 * correct tap reveals the next kid; the third also plays applause and moves to the next question.
 * m_currentQuestion and m_currentCorrectIndex are shared with the delayed Handler callbacks, and
 * most of those callbacks return early once m_data.m_lessonIsActive is false.
 */
package com.obdavik.tech.ilearn.colors.lib;

import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.NumberService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.iLearnColors.R;
import com.obdavik.tech.utils.CViewAnimationService;

import java.util.ArrayList;
import java.util.List;

public class Tree
    extends
        GeneralLesson
    implements
        OnActivityFinishListener
{
    private List<TreeQuestion> m_questions;
    private TreeQuestion m_currentQuestion;
    /**
     * Counts correct taps on the current question. ShowObjectsAndBoard resets it to 0, and
     * ShowNextKidAndPlaySound uses the values 1 to 3 to choose which kid to reveal.
     */
    private int m_currentCorrectIndex;
    private ImageView m_redBoy;
    private ImageView m_orangeBoy;
    /**
     * Duration in milliseconds of every kid and board slide. It also caps the cheer delay and sets
     * the wait before the objects appear.
     */
    private long m_kidsShowTime = 1500;
    private ImageView m_girl;
    private long m_treeReadyWaitTime;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.question_page);

        // m_data must exist before fillQuestions, because that method reads
        // m_data.m_languageService and the brown/white audio check.
        m_data =
            new ColorsLessonData(
                this,
                GeneralLesson.TSectionType.TREE,
                this);
        m_data.m_questionsToSolveBeforeActivityShow = 3;
        m_currentQuestion = null;
        this.fillQuestions();

        RelativeLayout layout =
            (RelativeLayout) findViewById(R.id.question_layout);
        Log.i("", "onCreate: layout = "+layout);
        layout.setBackgroundResource(R.drawable.question_bg);
        MemoryManagement.unbindDrawables(
            layout,
            false);
        // Starts at question 1. After that, ShowNextKidAndPlaySound and finishActivity advance the
        // question number by one.
        this.loadQuestion(1);

    }

    private void fillQuestions()
    {
        // Question number n (1 to 11) stands for available[n-1], so the audio for question n is
        // audio[n-1]. Brown and white are numbers 10 and 11.
        String[] available = new String[] { "violet", "blue", "black", "green", "yellow", "orange", "gray", "pink", "red", "brown", "white" };
        Integer[] audio = m_data.m_languageService.audio(available);
        m_questions = new ArrayList<TreeQuestion>();
        Integer[] questions = NumberService.range(1,11);
        if (!m_data.hasBrownAndWhiteAudio())
        {
            // Without brown and white audio only 9 questions remain. Those two colours then also
            // never appear among the other-colour objects, because each TreeQuestion takes its
            // objects from the same list.
            questions = NumberService.removeNumber(questions, 10);
            questions = NumberService.removeNumber(questions, 11);
        }
        RandomService.shuffle(questions);
        for(int i =1; i <= questions.length; i++)
            m_questions.add(new TreeQuestion(questions[i-1],audio[questions[i-1] - 1], questions));
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Passing true here, where loadQuestion passes false, is the only difference between
        // teardown and switching questions.
        MemoryManagement.unbindDrawables(findViewById(R.id.question_layout), true);
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        m_data.resumeLesson();
    }

    public void onPause()
    {
        super.onPause();
        m_data.pauseLesson();
    }


    /**
     * Expects a 1-based question number. Any number outside 1 to the question count ends the
     * activity, so advancing past the last question finishes the lesson.
     */
    private void loadQuestion(int questionNumber)
    {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.question_layout);
        // Clears the previous question's views before the new one is drawn onto the same layout.
        MemoryManagement.unbindDrawables(layout, false);

        if(questionNumber <= 0 || questionNumber > m_questions.size())
        {
            finish();
            return;
        }

        // For numbers that pass the range check above, questionIndex equals questionNumber.
        final int questionIndex = ((questionNumber - 1) % m_questions.size()) + 1;
        m_currentQuestion = m_questions.get(questionIndex - 1);
        m_data.m_curentQuestionNumber = questionIndex;

        m_data.addMenuButtons(layout);

        long time = this.ShowTree(layout);
        // The stickers button is scheduled for when the board and colour audio should be done,
        // which is the total time returned by ShowTree.
        m_data.addStickersButtonAfterTimeIfStillOnQuestion(layout, time , questionIndex);
    }

    /**
     * Views are added in layering order, with later children drawn on top. The boys go behind
     * tree_down, and the girl sits between tree_down and tree_up, so the tree hides each kid until
     * it slides out.
     */
    private long ShowTree(RelativeLayout layout)
    {
        layout.setBackgroundResource(R.drawable.tree_background);
        this.AddRedBoy(layout);
        this.AddOrangeBoy(layout);
        this.AddTreeDown(layout);
        this.AddGirl(layout);
        this.AddTreeUp(layout);

        long showObjectTime = this.ShowObjectsAndBoard(layout);
        return showObjectTime;
    }

    /**
     * Both translation animators get the same duration and start together, so the view moves in a
     * straight, possibly diagonal, line. The values are offsets from the layout position, not
     * absolute positions.
     */
    private void Move(View what, int fromX, int toX, int fromY, int toY, long time)
    {
        ObjectAnimator transitionX = ObjectAnimator.ofFloat(
            what, "translationX", fromX, toX);
        ObjectAnimator transitionY = ObjectAnimator.ofFloat(
            what, "translationY", fromY, toY);
        transitionY.setDuration(time);
        transitionX.setDuration(time);
        transitionY.start();
        transitionX.start();

    }

    private void AddRedBoy(RelativeLayout layout)
    {
        int width = getRedBoyWidth();
        // Places the red boy's right edge at x=106 of the 725-wide tree image, scaled to the
        // tree's current width.
        int left = getTreeLeftMargin() + getTreeWidth() * 106 / 725 - width;
        int top = getTreeTopMargin() * 8 / 10;
        m_redBoy =
            ImageService.addImageWithWidthToLayout(
                R.drawable.boy_4,
                width,
                layout,
                left,
                top,
                0,
                0,
                -1,
                null);
        // Hiding immediately puts the boy one width to the right and 80% of his height lower,
        // tucked behind the tree, until ShowRedBoy reverses the move.
        this.HideRedBoy();
    }

    void HideRedBoy()
    {
        int width = this.getRedBoyWidth();
        int imageHeight = ImageService.getScalledHeight(
            this,
            R.drawable.boy_4,
            width);
        this.Move(
            m_redBoy,
            0,
            +width,
            0,
            imageHeight * 8 / 10,
            m_kidsShowTime);
    }
    void ShowRedBoy()
    {
        int width = this.getRedBoyWidth();
        int imageHeight = ImageService.getScalledHeight(
            this,
            R.drawable.boy_4,
            width);
        this.Move(
            m_redBoy,
            +width,
            0,
            imageHeight * 8 / 10,
            0,
            m_kidsShowTime);
        this.playFeedbackSound(R.raw.cartoon_hooray_1);
    }

    private int getRedBoyWidth()
    {
        // The 291 px design width on a 1280-wide screen is scaled to the display width and shrunk
        // by the tree's scaling ratio, so the kid stays in proportion to the tree.
        return (int) (291 * this.getScallingRatio() * m_data.m_displayWidth / 1280);
    }

    private void AddOrangeBoy(RelativeLayout layout)
    {
        int width = (int)(290 * this.getScallingRatio() * m_data.m_displayWidth / 1280);
        // The orange boy's left edge is at x=570 of the 725-wide tree. Hiding him moves him left,
        // into the tree, instead of right.
        int left = getTreeLeftMargin() + getTreeWidth() * 570 / 725;
        int top = getTreeTopMargin() * 50/100;
        m_orangeBoy =
            ImageService.addImageWithWidthToLayout(
                R.drawable.boy_3,
                width,
                layout,
                left,
                top,
                0,
                0,
                -1,
                null);

        this.HideOrangeBoy();
   	}

    void HideOrangeBoy()
    {
        int width = (int)(290 * this.getScallingRatio() * m_data.m_displayWidth / 1280);
        int imageHeight = ImageService.getScalledHeight(
            this,
            R.drawable.boy_3,
            width);
        this.Move(
            m_orangeBoy,
            0,
            -width,
            0,
            imageHeight * 8 / 10,
            m_kidsShowTime);
    }
    void ShowOrangeBoy()
    {
        int width = (int)(290 * this.getScallingRatio() * m_data.m_displayWidth / 1280);
        int imageHeight = ImageService.getScalledHeight(
            this,
            R.drawable.boy_3,
            width);
        this.Move(
            m_orangeBoy,
            -width,
            0,
            imageHeight * 8 / 10,
            0,
            m_kidsShowTime);
        this.playFeedbackSound(R.raw.cartoon_hello_pitched_1);
    }

    private void AddTreeDown(RelativeLayout layout)
    {
        int width = getTreeWidth();
        int left = getTreeLeftMargin();
        int top = getTreeTopMargin();
        ImageService.addImageWithWidthToLayout(
            R.drawable.tree_down,
            width,
            layout,
            left,
            top,
            0,
            0,
            -1,
            null);
    }

    private void AddGirl(RelativeLayout layout)
    {
        int width = getGirlWidth();
        int imageHeight = ImageService.getScalledHeight(
            this,
            R.drawable.boy_2,
            width);
        int left = getTreeLeftMargin() + getTreeWidth() * 180/725;
        // The girl's top is a third of her height above the tree's top edge, clamped at 0 so she
        // never starts above the screen.
        int top = Math.max(0,getTreeTopMargin() - imageHeight/3);
        m_girl =
            ImageService.addImageWithWidthToLayout(
                R.drawable.boy_2,
                width,
                layout,
                left,
                top,
                0,
                0,
                -1,
                null);
        this.HideGirl();
    }

    private int getGirlWidth()
    {
        return (int)(296 * this.getScallingRatio() * m_data.m_displayWidth / 1280);
    }

    void HideGirl()
    {
        int width = this.getGirlWidth();
        int imageHeight = ImageService.getScalledHeight(
            this,
            R.drawable.boy_2,
            width);
        // The girl only moves vertically, dropping 95% of her height behind tree_up.
        this.Move(
            m_girl,
            0,
            0,
            0,
            imageHeight * 95 / 100,
            m_kidsShowTime);
    }
    void ShowGirl()
    {
        int width = this.getGirlWidth();
        int imageHeight = ImageService.getScalledHeight(
            this,
            R.drawable.boy_2,
            width);
        this.Move(
            m_girl,
            0,
            0,
            imageHeight * 95 / 100,
            0,
            m_kidsShowTime);
        this.playFeedbackSound(R.raw.cartoon_hello_2);
    }

    /**
     * The cheer is delayed until just after the colour audio that ShowNextKidAndPlaySound starts
     * 100 ms later has finished. The delay never exceeds the slide time: with a 2000 ms colour
     * clip, the delay is min(2100, 1500) = 1500 ms.
     */
    private void playFeedbackSound(final Integer audio)
    {
        Handler handler = new Handler();
        long delay = Math.min(100 + m_data.m_examAudioPlayer.getRawFileLength(m_currentQuestion.m_audio), m_kidsShowTime);
        handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    m_data.m_examAudioPlayer.playRawAudioFile(audio);
                }
            }, delay);
    }

    private void AddTreeUp(RelativeLayout layout)
    {
        int width = getTreeWidth();
        int left = getTreeLeftMargin();
        int top = getTreeTopMargin();
        ImageService.addImageWithWidthToLayout(
            R.drawable.tree_up,
            width,
            layout,
            left,
            top,
            0,
            0,
            -1,
            null);
    }

    private int getTreeTopMargin()
    {
        // The tree is bottom-aligned, so its top margin is the display height minus its scaled
        // height.
        return m_data.m_displayHeight - this.getTreeHeight();
    }

    private int getTreeHeight()
    {
        return ImageService.getScalledHeight(this, R.drawable.tree_up, this.getTreeWidth());
    }

    private int getTreeLeftMargin()
	{
        // Puts 65% of the free horizontal space to the left of the tree, pushing it right of
        // centre. Example: with a 1280-wide display and a 725-wide tree, the margin is 555*65/100
        // = 360.
        return (m_data.m_displayWidth- this.getTreeWidth()) * 65 / 100;
	}

    /**
     * The tree takes at most 725/1280 of the display width. It is narrower when tree_down, scaled
     * to 654/786 of the display height, would be narrower than that. Example: on 1280x800, h =
     * 665, and the width is min(725, tree_down's width at height 665).
     */
    private int getTreeWidth()
	{
        int h = m_data.m_displayHeight * 654/786;
        return Math.min(m_data.m_displayWidth * 725/1280, ImageService.getScalledWidth(this,R.drawable.tree_down, h));
	}

    private View AddBoard(RelativeLayout layout)
    {
        int width = getBoardWidth();
        // The board sits 50/1280 of the width from the left edge and is bottom-aligned. It is a
        // container with turtle_boy as its background, so the colour image can be positioned
        // inside it.
        int left = m_data.m_displayWidth * 50/1280;
        int imageHeight = ImageService.getScalledHeight(this, R.drawable.turtle_boy, width);
        int top = m_data.m_displayHeight - imageHeight;
        RelativeLayout r = new RelativeLayout(this);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width,imageHeight);
        p.setMargins(left,top,0,0);
        layout.addView(r,p);
        r.setBackgroundResource(R.drawable.turtle_boy);

        int colorWidth = (int) (m_data.m_displayWidth * 120/1280 * this.getScallingRatio());
        // The colour image is centred horizontally, and its top is at 225/368 of the board's
        // height.
        int colorTop = imageHeight * 225/368;
        int colorLeft = (width - colorWidth) / 2;
        ImageService.addImageWithWidthToLayout(
            m_currentQuestion.m_color,
            colorWidth,
            r,
            colorLeft,
            colorTop,
            0,
            0,
            -1,null);
        return r;
    }

    private int getBoardWidth()
	{
        return m_data.m_displayWidth * 219/1280;
	}

    /**
     * The result is at most 1, reached when the tree gets its full 725/1280 share of the width.
     * The kid, object and colour-image sizes are multiplied by it.
     */
    float getScallingRatio()
	{
        float treeWidth = this.getTreeWidth();
        float original = m_data.m_displayWidth * 725/1280;
        return treeWidth / original;
	}

    /**
     * The sequence runs in three chained steps. After 1.3 × m_kidsShowTime (1950 ms at 1500), the
     * objects start popping in. Once the last object's pop-in begins, the board slides up from
     * below. After one more slide duration, the colour audio plays. Each step checks that the
     * lesson is still active.
     */
    private long ShowObjectsAndBoard(final RelativeLayout layout)
    {
        // Resetting the counter here, before any object exists, stops a previous question's taps
        // from affecting which kid appears next.
        m_currentCorrectIndex = 0;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    if(!m_data.m_lessonIsActive)
                        return;

                    long showObjectsTime = ShowObjects(layout);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                if(!m_data.m_lessonIsActive)
                                    return;

                                View board = AddBoard(layout);
                                int currentHeight = board.getLayoutParams().height;
                        		// Starts the board one board height lower and slides it back to
                        		// its layout position, so it rises from the bottom edge.
                        		Move(board, 0, 0, currentHeight, 0, m_kidsShowTime);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable()
                                    {
                                        public void run()
                                        {
                                            if(!m_data.m_lessonIsActive)
                                                return;

                                            m_data.m_examAudioPlayer.playRawAudioFile(m_currentQuestion.m_audio);

                                        }
                                    }, m_kidsShowTime);
                            }
                        }, showObjectsTime);
                }
            }, m_kidsShowTime * 13 / 10);
        // The estimate uses one click length per other-colour object plus 2.3 × m_kidsShowTime,
        // which is 3450 ms at the default. It does not measure the scheduled steps exactly.
        return this.GetTreeObjectsShowTime() + m_kidsShowTime * 23 / 10;
    }

    private long GetTreeObjectsShowTime()
    {
        long actionDuration = m_data.m_examAudioPlayer.getRawFileLength(R.raw.multimedia_button_click_37) + this.getStartOffset();
        // m_objects holds the other-colour images (8 or 10 of them), so this total scales with the
        // question count, not with the eleven placed objects.
        return actionDuration * m_currentQuestion.m_objects.length;
    }

    private long getStartOffset()
	{
		return 0;
	}

    private long ShowObjects(final RelativeLayout layout)
    {
        final int treeLeftMargin = this.getTreeLeftMargin();
        final int treeTopMargin = this.getTreeTopMargin();
        // Object positions relative to the 725x654 tree image
        Integer[] lefts = new Integer[] { 87, 58, 114, 254, 434, 575, 527, 460, 192, 285, 395 };
        Integer[] tops = new Integer[] { 450, 299, 153, 80, 112, 213, 355, 485, 332, 222, 298 };
        int size = 100;

        // names is used only for its length, as the range for picking a random other-colour image.
        Integer[] names = NumberService.range(1, m_currentQuestion.m_objects.length);

        RandomService.shuffle(names);
        final Integer[] thumb = new Integer[lefts.length];

        final Integer correctThumbId = m_currentQuestion.m_color;
        // Exactly three spots get the target colour. Each remaining spot gets a random
        // other-colour image, so repeats are possible. The shuffle then scatters the three targets
        // among the eleven spots.
        thumb[0] = correctThumbId;
        thumb[1] = correctThumbId;
        thumb[2] = correctThumbId;

        for (int i = 3; i < thumb.length; i++)
        {
            int r = RandomService.rand(1, names.length);
            thumb[i] = m_currentQuestion.m_objects[r - 1];
        }
        RandomService.shuffle(thumb);


        // A random order in which the spots are revealed, independent of which image each spot
        // holds.
        Integer[] shuffledObjects = NumberService.range(1,lefts.length);
        RandomService.shuffle(shuffledObjects);
        final int currentWidth = this.getTreeWidth();
        final int currentHeight = this.getTreeHeight();

        final long actionDuration = m_data.m_examAudioPlayer.getRawFileLength(R.raw.multimedia_button_click_37);

        // Objects are 100 px wide at 1280 width, adjusted like the kids. Example: on a 1280-wide
        // display with ratio 1, they are 100 px.
        int currentObjectSize = (int) (size * this.getScallingRatio() * m_data.m_displayWidth / 1280);
        long delay = 0;
        for (int i = 0; i < shuffledObjects.length; i++)
        {
            int orderIndex = shuffledObjects[i] - 1;
            final int objectThumbId = thumb[orderIndex];
            // Tree-image coordinates are scaled by the tree's current width over 725 and its
            // height over 654, then offset by the tree's margins.
            int left = treeLeftMargin + lefts[orderIndex] * currentWidth / 725;
            int top = treeTopMargin + tops[orderIndex] * currentHeight / 654;
            final ImageView objectImage =
                ImageService.addImageWithWidthToLayout(
                    objectThumbId,
                    currentObjectSize,
                    layout,
                    left,
                    top,
                    0,
                    0,
                    -1,
                    null);
            // Each object is added invisible and stays hidden until its turn. The i-th object in
            // the reveal order appears at i click lengths, with a click sound and a scale-up from
            // zero.
            objectImage.setVisibility(View.INVISIBLE);
            delay = this.getStartOffset() + i * actionDuration;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        if(!m_data.m_lessonIsActive)
                            return;
                        m_data.m_examAudioPlayer.playRawAudioFile(R.raw.multimedia_button_click_37);
                        objectImage.setVisibility(View.VISIBLE);
                        CViewAnimationService.scaleAnimation(objectImage, 0, 1, 0, 1, actionDuration, 0);
                    }
                }, delay);

            objectImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        AnimationService.pump(v, 600, 0);
                        if(correctThumbId == objectThumbId)
                        {
                            ShowNextKidAndPlaySound();
                            // Removing the listener stops the same correct object from being
                            // counted twice. The object hides after 1200 ms, once the 600 ms pump
                            // has played out.
                            v.setOnClickListener(null);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable()
                                {
                                    public void run() {
                                        v.setVisibility(View.INVISIBLE);
                                    }
                                }, 1200);
                        }
                        else
                            m_data.m_examAudioPlayer.playBeep();
                    }
                });
        }

        // This is the start time of the last object, 10 click lengths for eleven spots.
        // ShowObjectsAndBoard waits this long before adding the board.
        return delay ;
    }

    protected void ShowNextKidAndPlaySound()
    {
        m_currentCorrectIndex++;
        // Only the first three correct taps have any effect. Further taps, if any remain possible,
        // are ignored.
        if(m_currentCorrectIndex > 3 || m_currentCorrectIndex < 1)
            return;

        if(m_currentCorrectIndex == 1)
            this.ShowRedBoy();
        if(m_currentCorrectIndex == 2)
            this.ShowGirl();
        if(m_currentCorrectIndex == 3)
            this.ShowOrangeBoy();

        Handler colorAudioHandler = new Handler();
        // The colour name is replayed 100 ms after each correct tap, and playFeedbackSound times
        // the kid's cheer to follow it.
        colorAudioHandler.postDelayed(new Runnable()
            {
                public void run()
                {
                    m_data.m_examAudioPlayer.playRawAudioFile(m_currentQuestion.m_audio);
                }
            }, 100);

        if(m_currentCorrectIndex == 3)
        {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        m_data.m_examAudioPlayer.playApplause();
                    }
                }, 600);

            // Both callbacks use the same handler. Applause plays at 600 ms; at 2600 ms the
            // question is finished, and if m_data allows, the next number is loaded, which clears
            // the layout and redraws everything.
            handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        m_data.finishQuestion();
                        if(m_data.m_showNextQuestion)
                        {
                            loadQuestion(m_data.m_curentQuestionNumber + 1);
                        }
                    }
                }, 2600);
        }
    }

    /**
     * TreeQuestion holds one question: the target colour's image and audio, plus one image for
     * every other colour in the list. All images come from a single picture group chosen at
     * random.
     */
    private class TreeQuestion
    {
        private Integer[] m_objects;
        private Integer     m_audio;
        private Integer     m_color;

        public TreeQuestion(Integer correctAnswerNumber, Integer audio, Integer[] questions)
        {
            String prefix = getPrefix();
            String currentAnswerGroup = (prefix + Integer.toString(correctAnswerNumber));
            m_audio = audio;
            m_color = m_data.m_languageService.image(currentAnswerGroup);

            // Sized for one fewer entry than the question list, which assumes the correct number
            // appears in the list exactly once. Example: with the list 1 to 11 and correct number
            // 4, it holds ten images for the other numbers with the same prefix.
            m_objects = new Integer[questions.length - 1];
            int i = 0;
            for(Integer colorNumber : questions)
            {
                if(colorNumber == correctAnswerNumber)
                    continue;
                String currGroup = prefix + Integer.toString(colorNumber);
                m_objects[i] = m_data.m_languageService.image(currGroup);
                i++;
            }
        }

        String getPrefix()
        {
            // The thresholds at 100 and 200 split the range 1 to 300 into three equal bands, one
            // per picture group.
            int r = RandomService.rand(1, 300);
            if(r <= 100)
                return "tree_col_";
            else if(r <= 200)
                return "tree_bird_";
            else
                return "tree_flower_";
        }
    }

	@Override
	public void finishActivity() {
        // This OnActivityFinishListener callback moves on to the question after the current one,
        // with the same bounds check as any other loadQuestion call.
        this.loadQuestion(m_data.m_curentQuestionNumber + 1);
	}

}
