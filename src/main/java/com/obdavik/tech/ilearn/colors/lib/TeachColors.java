/*
 * Runs a full-screen landscape lesson that shows one color per page: a large color image, three
 * object images of that color and the spoken color name. onCreate builds ColorsLessonData, fills a
 * shuffled list of questions and loads the first one. loadQuestion clears the page and rebuilds
 * the frame, the objects, the prev/next buttons, the turtle and the menu and banner. Delayed
 * runnables compare the question number stored in m_data with the one they captured, so they do
 * nothing once the user has moved to another page. Sizes and positions are scaled from the display
 * size and the banner height.
 */
package com.obdavik.tech.ilearn.colors.lib;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.NumberService;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.iLearnColors.R;
import com.obdavik.tech.utils.CViewAnimationService;

import java.util.ArrayList;
import java.util.List;

public class TeachColors extends GeneralLesson {

    /**
     * Filled once by fillQuestions in shuffled order; loadQuestion reads entry questionNumber-1.
     */
    private List<TeachColorsQuestion> m_questions;

    /**
     * Looks up resource ids by name through the language service, so m_data must exist before any
     * question is built. For colorNumber 3 it asks for "col_3", then "col_3_1", "col_3_2" and
     * "col_3_3".
     */
    private class TeachColorsQuestion {
        Integer m_color;
        Integer m_audio;
        Integer [] m_objects;

        public TeachColorsQuestion(Integer colorNumber, Integer audio){
            String colorName = "col_" + Integer.toString(colorNumber);
            m_audio = audio;
            m_color = m_data.m_languageService.image(colorName);
            m_objects = new Integer[3];
            for(int i = 0; i < m_objects.length; ++i)
                m_objects[i] = m_data.m_languageService.image(colorName + "_" + Integer.toString(i+1));
        }
    }

    /**
     * Stays null until loadQuestion runs; getStartOffset and getShowCompletionTime dereference it.
     */
    private TeachColorsQuestion m_currentQuestion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.question_page);

        // Must come before fillQuestions, because each question reads m_data.m_languageService.
        m_data = new ColorsLessonData(this, TSectionType.COLOR_NAME, null);

        m_currentQuestion = null;
        fillQuestions();

        RelativeLayout layout = (RelativeLayout)this.findViewById(R.id.question_layout);
        Log.i("", "onCreate: layout = " + layout);
        layout.setBackgroundResource(R.drawable.question_bg);

        MemoryManagement.unbindDrawables(layout, false);

        // Shows the first entry of the shuffled list.
        loadQuestion(1);

        // getShowCompletionTime reads m_currentQuestion, so this must follow loadQuestion.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, getShowCompletionTime() + 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        View view = findViewById(R.id.question_layout);
        MemoryManagement.unbindDrawables(view, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Lesson state in m_data follows the activity lifecycle.
        m_data.resumeLesson();
    }

    @Override
    public void onPause() {
        super.onPause();
        m_data.pauseLesson();
    }

    /**
     * Wraps any number into 1..size. With 11 questions, "prev" from question 1 passes 0, which
     * becomes 11; "next" from 11 passes 12, which gives (11 % 11) + 1 = 1. A single add of size
     * only covers inputs down to 1-size.
     */
    private void loadQuestion(int questionNumber) {
        RelativeLayout layout = (RelativeLayout)this.findViewById(R.id.question_layout);
        MemoryManagement.unbindDrawables(layout, false);

        if(questionNumber <= 0)
            questionNumber += m_questions.size();

        --questionNumber;
        questionNumber %= m_questions.size();
        questionNumber += 1;

        m_currentQuestion = m_questions.get(questionNumber-1);
        // Delayed runnables and the stickers button compare against this value to know the page is
        // still showing.
        m_data.m_curentQuestionNumber = questionNumber;

        // The returned time, when the last object has been shown, delays the stickers button.
        long time = AddImages(layout);
        AddTurtle(layout);
        m_data.addMenuButtons(layout);
        m_data.addBanner();

        m_data.addStickersButtonAfterTimeIfStillOnQuestion(layout, time, questionNumber);
    }

    /**
     * After 500 ms it pumps the color image and says the color name, unless m_data is gone or
     * another question has been loaded meanwhile.
     */
    private long AddImages(RelativeLayout layout) {
        RelativeLayout imageLayout = addImagesLayout(layout);
        final ImageView colorImage = addColorImage(imageLayout);

        long showTime = addObjects(imageLayout);

        AddButtons(imageLayout);

        final int currentQuestionNumber = m_data.m_curentQuestionNumber;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(m_data == null || m_data.m_curentQuestionNumber != currentQuestionNumber)
                    return;

                AnimationService.pump(colorImage,600,0);
                playColorAudio();
            }
        }, 500);
        return showTime;
    }

    // Returns the time until all objects have been shown
    private long addObjects(RelativeLayout imageLayout) {
        // Relies on the width and height set explicitly in the params by addImagesLayout. Width
        // 900 with 3 objects gives objectWidth 180, total 540, rest 360, margin 120, freeSpace
        // 120, delta 60. The lefts are 120, 360 and 600, leaving 120 on the right. The delta
        // division needs at least two objects.
        ViewGroup.LayoutParams layoutParams = imageLayout.getLayoutParams();
        int layoutWidth = layoutParams.width;
        int layoutHeight = layoutParams.height;

        final int objectWidth = layoutWidth/(m_currentQuestion.m_objects.length + 2);
        int totalObjectWidth = objectWidth * m_currentQuestion.m_objects.length;
        int restWidth = layoutWidth - totalObjectWidth;

        int horizontalMargin = objectWidth * 2/3;
        int freeSpace = restWidth - horizontalMargin * 2;
        int horizontalDelta = freeSpace / (m_currentQuestion.m_objects.length - 1);

        // Puts the row at a fixed fraction of the frame height: a height of 649 gives 370.
        int topMargin = (370*layoutHeight)/649;

        final long multimediaButtonClickTime = m_data.m_examAudioPlayer.getRawFileLength(R.raw.multimedia_button_click_37);
        final int currentQuestion = m_data.m_curentQuestionNumber;
        for(int i = 0; i < m_currentQuestion.m_objects.length; ++i){
            final int finalI = i;
            final ImageView objectImage =
                    ImageService.addImageWithWidthToLayout(m_currentQuestion.m_objects[i],
                                                            objectWidth, imageLayout,
                                                            horizontalMargin+(objectWidth+horizontalDelta)*i,
                                                            topMargin, 0, 0,-1, null);
            objectImage.setVisibility(View.INVISIBLE);
            // Object i appears with a click sound and a grow animation at startOffset + i * click
            // length, so the objects pop in one after another. The check skips this if the user
            // has navigated away.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(m_data.IsStillOnQuestion(currentQuestion)){
                        m_data.playAudio(R.raw.multimedia_button_click_37);
                        objectImage.setVisibility(View.VISIBLE);
                        CViewAnimationService.scaleAnimation(objectImage, 0, 1, 0, 1, multimediaButtonClickTime, 0);
                    }
                }
            }, getStartOffset() + finalI*multimediaButtonClickTime);
            objectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnimationService.pump(view,600);
                    playColorAudio();
                }
            });

        }
        // Equals the moment the last object's animation ends.
        return multimediaButtonClickTime * m_currentQuestion.m_objects.length + getStartOffset();
    }

    /**
     * Uses the same formula as the value addObjects returns.
     */
    private long getShowCompletionTime() {
        final long multimediaButtonClickTime = m_data.m_examAudioPlayer.getRawFileLength(R.raw.multimedia_button_click_37);
        return getStartOffset() + multimediaButtonClickTime * m_currentQuestion.m_objects.length;
    }

    /**
     * The length of this question's color-name audio plus 200 ms, so the objects appear only after
     * that span.
     */
    private long getStartOffset() {
        return m_data.m_examAudioPlayer.getRawFileLength(m_currentQuestion.m_audio) + 200;
    }

    private ImageView addColorImage(RelativeLayout layout) {
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        int layoutWidth = layoutParams.width;

        // The image takes 645/1017 of the frame width and is centered horizontally; its top offset
        // scales with the display height.
        int width = layoutWidth*645/1017;
        int leftMargin = (layoutWidth - width)/2;
        int topMargin = m_data.m_displayHeight*70/768;
            final ImageView colorImage =
                    ImageService.addImageWithWidthToLayout(m_currentQuestion.m_color, width,
                                                            layout, leftMargin, topMargin, 0, 0, -1,
                                                            null);
            colorImage.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View view) {

                        AnimationService.pump(view,800,0);
                    playColorAudio();
                }
            });
        return colorImage;
    }

    private void playColorAudio() {
        m_data.playAudio(m_currentQuestion.m_audio);
    }

    private RelativeLayout addImagesLayout(RelativeLayout layout) {
        RelativeLayout imagesLayout = new RelativeLayout(this);

        imagesLayout.setBackgroundResource(R.drawable.learn_colors_second_bg_2);
        int imageLayoutHeight = getLayoutHeight();
        int imageLayoutWidth = ImageService.getScalledWidth(this,
                R.drawable.learn_colors_second_bg_2, imageLayoutHeight);

        // Puts the frame 4/5 of the way down the vertical space left after the frame and the
        // banner. Horizontally it sits 2/3 across the width not taken by the frame and the turtle
        // area.
        int topMargin = (m_data.m_displayHeight - imageLayoutHeight-m_data.m_adsMediator.getBannerHeight())*4/5;
        int turtleLeftMargin = getTurtleWidth() + getTurtleRightMargin();
        int leftMargin = (m_data.m_displayWidth - imageLayoutWidth - turtleLeftMargin) * 2 / 3;
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(imageLayoutWidth, imageLayoutHeight);
        params.setMargins(leftMargin, topMargin, 0, 0);

        layout.addView(imagesLayout,params);

        return imagesLayout;
    }

    /**
     * Takes the smaller of 649/768 of the display height and the display height minus 1.5 banner
     * heights. It then caps that so the background, scaled to fit, is no wider than 90% of the
     * width left of the turtle. On a 1280x768 display with a 100 px banner: min(649, 618) = 618,
     * and maxWidth = (1280 - 210 - 14) * 9/10 = 950.
     */
    private int getLayoutHeight() {
        int imageLayoutHeight = Math.min(m_data.m_displayHeight*649/768,
                m_data.m_displayHeight - m_data.m_adsMediator.getBannerHeight() * 3 / 2);

        int turtleWidth = getTurtleWidth();
        int turtleWidthRightMargin = getTurtleRightMargin();
        int maxWidth = (m_data.m_displayWidth - turtleWidth - turtleWidthRightMargin) * 9 / 10;
        int maxHeight =
             ImageService.getScalledHeight(this, R.drawable.learn_colors_second_bg_2, maxWidth);
        imageLayoutHeight = Math.min(imageLayoutHeight, maxHeight);

        return imageLayoutHeight;
    }

    /**
     * Anchors the turtle to the bottom right, lifted above the banner by its height.
     */
    private void AddTurtle(RelativeLayout layout) {
        int turtleWidth = getTurtleWidth();
        int turtleRightMargin = getTurtleRightMargin();
        int leftMargin = m_data.m_displayWidth - turtleWidth - turtleRightMargin;
        int bottomMargin = m_data.m_adsMediator.getBannerHeight();
        ImageService.addImageWithWidthToLayout(R.drawable.tortois,
                turtleWidth, layout, leftMargin, 0, 0, bottomMargin, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
    }

    /**
     * A 1280 px wide display gives 210, and getTurtleRightMargin then gives 14.
     */
    private int getTurtleWidth() {
        return m_data.m_displayWidth*210/1280;
    }

    private int getTurtleRightMargin() {
        return getTurtleWidth() / 15;
    }

    /**
     * Each button is 50/1280 of the display width, centered vertically in the frame and inset by
     * one button width from its side.
     */
    private void AddButtons(RelativeLayout imageLayout){
        int layoutHeight = imageLayout.getLayoutParams().height;

        int buttonWidth = m_data.m_displayWidth*50/1280;
        int topMargin = (layoutHeight - ImageService.getScalledHeight(this,R.drawable.prev_item,buttonWidth))/2;
        final ImageView prevItem =
                ImageService.addImageWithWidthToLayout(R.drawable.prev_item, buttonWidth,
                        imageLayout, buttonWidth, topMargin, 0, 0, -1, null);
        prevItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // loadQuestion wraps 0 around to the last question.
                    loadQuestion(m_data.m_curentQuestionNumber-1);
            }
        });
        ImageView nextItem =
                ImageService.addImageWithWidthToLayout(R.drawable.next_item, buttonWidth,
                        imageLayout, 0, topMargin, buttonWidth, 0, RelativeLayout.ALIGN_PARENT_RIGHT, null);
        nextItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // loadQuestion wraps past the last question back to 1.
                    loadQuestion(m_data.m_curentQuestionNumber + 1);
            }
        });
    }

    /**
     * Color number n uses colorNames[n-1] for its audio, so the order of the names fixes which
     * number is which color. The same numbers build the image names in TeachColorsQuestion.
     */
    private void fillQuestions(){
        String [] colorNames = {"yellow","red","blue","green","orange","white","violet","black","pink","brown","gray"};
        Integer [] colorAudio = m_data.m_languageService.audio(colorNames);
        m_questions = new ArrayList<TeachColorsQuestion>();
        Integer [] colors = NumberService.range(1,11);
        // Without audio for white and brown, color numbers 6 and 10 are dropped, so fewer
        // questions are built.
        if(!m_data.hasBrownAndWhiteAudio()){
            colors = NumberService.removeNumber(colors, 6);//white
            colors = NumberService.removeNumber(colors, 10);//brown
        }

        // The question order is randomized each time the activity is created, so it differs
        // between runs.
        RandomService.shuffle(colors);
        for(int i = 1; i <= colors.length; ++i)
            m_questions.add(new TeachColorsQuestion(colors[i-1], colorAudio[colors[i-1]-1]));
    }
}
