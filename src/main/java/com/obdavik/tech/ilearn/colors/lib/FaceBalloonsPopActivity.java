/*
 * Shows a transparent full-screen dialog in which eight balloon images rise from the bottom at
 * staggered times while applause plays. Tapping a balloon plays a pop sound and replaces it with a
 * one-shot frame animation before the view is removed. The constructor loads balloon image ids and
 * their pop frames by resource name into static fields. StartActivity builds the dialog and passes
 * its layout to ShowBalloons, which schedules all steps on Handlers. A last delayed task closes
 * the dialog and calls the finish listener once no balloon can still be flying.
 */
package com.obdavik.tech.ilearn.colors.lib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.iLearnColors.R;
import com.obdavik.tech.utils.CApplicationController;

import java.util.HashMap;

public class FaceBalloonsPopActivity {
    private Activity m_context;

    /**
     * Static, so every instance shares it and each constructor call replaces it.
     */
    protected static Integer[] m_balloons;
    private Dialog m_dialog;
    private int m_displayHeight;
    private int m_displayWidth;

    /**
     * Keyed by the balloon's image id. Each balloon view stores the same id as its tag, so the
     * click handler finds the frames through getTag.
     */
    protected static HashMap<Integer,Integer[]> m_balloonAnimations;
    private CExamAudioPlayer m_examAudioPlayer;
    private CApplicationController m_applicationController;
    private OnActivityFinishListener m_activityFinishListener;

    public FaceBalloonsPopActivity(Activity context, OnActivityFinishListener activityFinishListener){
        m_activityFinishListener = activityFinishListener;
        m_context = context;
        m_applicationController = CApplicationController.instance(m_context);
        DisplayService displayService = new DisplayService(m_context);
        m_displayWidth = displayService.getWidth();
        m_displayHeight = displayService.getHeight();
        m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
        fillBalloonsAndAnimations();
    }


    protected Integer image(String resourceName){
        return ImageService.getImageThumbId(m_context,resourceName);
    }

    /**
     * Balloon i is loaded from "b_<i+1>" and each frame k from "b_<i+1>_<k+1>". With one frame per
     * balloon, index 2 gives "b_3" and "b_3_1".
     */
    protected void fillBalloonsAndAnimations(){
        int numberOfBalloons = 8;
        m_balloons = new Integer[numberOfBalloons];
        m_balloonAnimations = new HashMap<Integer, Integer[]>();

        for(int balloonIndex = 0; balloonIndex<numberOfBalloons; balloonIndex++){
            String balloonResourceName = "b_" + Integer.toString(balloonIndex + 1);
            m_balloons[balloonIndex] = image(balloonResourceName);
            int numberOfFrames = 1;
            Integer[] currentFrames = new Integer[numberOfFrames];
            for (int frameIndex = 0; frameIndex < numberOfFrames; frameIndex++){
                String currResourceName = balloonResourceName + "_" + Integer.toString(frameIndex + 1);
                currentFrames[frameIndex] = image(currResourceName);
                Log.i("","add to animation: " + currResourceName + "; id = " + currentFrames[frameIndex]);
            }
            m_balloonAnimations.put(m_balloons[balloonIndex], currentFrames);
        }
    }

    /**
     * The content is an extra RelativeLayout sized to the whole display. Its direction is forced
     * to LTR, so the random left margins count from the left even in right-to-left languages.
     * Touches outside do not cancel the dialog.
     */
    public void StartActivity(){
        m_dialog = new Dialog(m_context, R.style.NoTitleDialog);

        ViewService.SetFullPage(m_dialog);
        m_dialog.setContentView(R.layout.feedback_page);

        RelativeLayout relativeLayout =new RelativeLayout(m_context);
        relativeLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        ViewGroup.LayoutParams relativeParms = new ViewGroup.LayoutParams(m_displayWidth,
                m_displayHeight);

        WindowManager.LayoutParams layoutParams = m_dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.2f;
        m_dialog.getWindow().setAttributes(layoutParams);
        m_dialog.setCanceledOnTouchOutside(false);
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        m_dialog.addContentView(relativeLayout, relativeParms);

        m_dialog.show();

        ShowBalloons(relativeLayout);
    }


    /**
     * balloonWasCleared is indexed by launch order and lets the timeout removal skip balloons that
     * were already popped.
     */
    private void ShowBalloons(final RelativeLayout relativeLayout){
        final boolean[] balloonWasCleared = new boolean[m_balloons.length];

        Handler soundHandler = new Handler();
        soundHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_examAudioPlayer.playApplause();
            }
        }, 300);

        // Shuffling the shared array randomizes launch order; the ids themselves, which are the
        // map keys, stay the same.
        RandomService.shuffle(m_balloons);
        final Handler drawHandler = new Handler();


        // The first balloon launches at 300 ms and each later one adds rand(1,4)*150 ms. For
        // example, draws of 2, 1 and 4 give launches at 300, 600, 750 and 1350 ms.
        long delay = 300;
        for (int i = 0; i < m_balloons.length; i++) {
            // Each balloon is a sixth of the display wide, and its left offset is drawn so the
            // balloon stays inside the width.
            final int balloonWidth = m_displayWidth * 10 / 60;
            final int leftMargin = RandomService.rand(0,
                    m_displayWidth - balloonWidth);
            final Integer balThumbId = m_balloons[i];
            final int balNumber = i;
            if (i != 0) {
                delay = delay + RandomService.rand(1, 4) * 150;
            }
            drawHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final View bal = ImageService.addImageWithWidthToLayout(balThumbId, balloonWidth, relativeLayout, leftMargin, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
                    bal.setTag(balThumbId);
                    balloonWasCleared[balNumber] = false;

                    // The flight starts 2/10 of the height below its bottom-aligned spot and ends
                    // 11/10 above it, so the balloon leaves through the top. On a 1000-pixel-high
                    // display this is 200 to -1100.
                    int fromY = 2 * m_displayHeight / 10;
                    int toY = -11 * m_displayHeight / 10;
                    final AnimatorSet balloonAnimation;
                    boolean isSprintBalloon = isSprintballoon();
                    PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX",0.1f, 1f);
                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY",0.1f, 1f);
                    ObjectAnimator.ofPropertyValuesHolder(bal, pvhX, pvhY).setDuration(isSprintBalloon ? 100 : 200);





                    // Flight time is rand(80,100)*60, so 4800 to 6000 ms. Sprint balloons, drawn
                    // when rand(1,100) is 15 or less, multiply this by 6 to 8 tenths; for example
                    // 5400*7/10 = 3780 ms.
                    long duration = RandomService.rand(80, 100) * 6000 / 100;
                    if (isSprintBalloon) {
                        duration = duration * RandomService.rand(6, 8) / 10;
                    }

                    ObjectAnimator flyUpAnimation = ObjectAnimator.ofFloat(bal, "translationY", fromY, toY);
                    flyUpAnimation.setDuration(duration);
                    balloonAnimation = new AnimatorSet();
                    balloonAnimation.play(flyUpAnimation);
                    balloonAnimation.start();


                    bal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {

                            m_examAudioPlayer.playRawAudioFile(R.raw.balloon_pop);

                            // Cancelling the flight keeps the popped balloon where it was tapped
                            // while its frames play.
                            balloonAnimation.cancel();
                            final AnimationDrawable autoPopAnimation = new AnimationDrawable();
                            Integer[] balloonFrames = m_balloonAnimations.get(view.getTag());
                            // Removal waits 100 ms per frame while each frame shows for 70 ms, so
                            // the view goes only after the last frame. With one frame the wait is
                            // 100 ms.
                            long delay = 0;
                            for (int frameIndex = 0; frameIndex < balloonFrames.length; frameIndex++){
                                delay += 100;
                                autoPopAnimation.addFrame(m_context.getResources().getDrawable(balloonFrames[frameIndex]), 70);
                                Log.i("","add frame #" + frameIndex + "; id = " + balloonFrames[frameIndex]);
                            }
                            autoPopAnimation.setOneShot(true);
                            view.setBackgroundDrawable(autoPopAnimation);
                            autoPopAnimation.start();
                            balloonWasCleared[balNumber] = true;
                            final long removeDelay = delay;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    autoPopAnimation.stop();
                                    MemoryManagement.removeView(view);
                                }
                            }, removeDelay);
                        }
                    });
                    // A balloon that was not tapped is removed 100 ms after its flight ends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!balloonWasCleared[balNumber]) {
                                MemoryManagement.removeView(bal);
                            }

                        }
                    }, duration + 100);
                }
                private boolean isSprintballoon() {
                    return RandomService.rand(1, 100) <= 15;
                }
            }, delay);


        }
        drawHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs once the last balloon's longest flight (6000 ms) and its removal are over.
                // Dismisses only a dialog that is still showing on a live activity. The finish
                // listener is called only then, and it must be non-null.
                if (m_dialog.isShowing() && !m_context.isFinishing()) {
                    m_dialog.dismiss();
                    m_activityFinishListener.finishActivity();
                }
            }
        }, delay + 6100);
    }
}
