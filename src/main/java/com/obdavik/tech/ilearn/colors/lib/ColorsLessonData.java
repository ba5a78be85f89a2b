/*
 * Holds the state and helpers that a colors lesson screen shares: sound and music calls, the home
 * and gifts buttons, the banner, and the current question number. The constructor takes shared
 * services from CApplicationController, measures the display and turns ads off when the app
 * reports a full version. m_curentQuestionNumber and m_lessonIsActive are public; delayed
 * callbacks and sticker listeners read them, and the listeners also rewrite the question number.
 * finishQuestion records each answered question and, every m_questionsToSolveBeforeActivityShow
 * played questions, starts a randomly chosen reward activity whose end is passed on through
 * m_activityFinishListener.
 */
package com.obdavik.tech.ilearn.colors.lib;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.ApplicationUtils;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.gifts.StickersPage;
import com.obdavik.tech.gifts.StickersPageData;
import com.obdavik.tech.iLearnColors.R;
import com.obdavik.tech.monetization.AdsMediator;
import com.obdavik.tech.utils.CApplicationController;

public class ColorsLessonData   {
    public GeneralLesson.TSectionType m_section;
    private CApplicationController m_applicationController;
    public LanguageService m_languageService;
    public int m_curentQuestionNumber;
    private Activity m_context;
    public CExamAudioPlayer m_examAudioPlayer;
    private boolean m_hasBanner = false;
    /**
     * -1 turns the reward activity off in finishQuestion. Any other value N shows one whenever the
     * played-question count is a multiple of N. A value of 0 reaches the modulo and throws
     * ArithmeticException.
     */
    public int m_questionsToSolveBeforeActivityShow = -1;
    public AnalyticsLogger m_flurryLogger;
    /**
     * IsStillOnQuestion combines this flag with m_curentQuestionNumber to decide whether a delayed
     * callback still applies.
     */
    public boolean m_lessonIsActive;
    /**
     * finishQuestion sets this to true and clears it when a reward activity starts instead.
     * StickerWinFinishListener sets it to true again.
     */
    public boolean m_showNextQuestion;
    /**
     * May be null. In that case finishQuestion never starts a reward activity and the finish
     * listeners pass nothing on.
     */
    public OnActivityFinishListener m_activityFinishListener = null;
    public AdsMediator m_adsMediator;

    public int m_displayWidth;
    public int m_displayHeight;

    public ColorsLessonData(Activity context,
            GeneralLesson.TSectionType section,
                            OnActivityFinishListener activityFinishListener){
        m_context = context;
        m_applicationController = CApplicationController.instance(m_context);
        m_languageService =
                LanguageService.instance(m_context,new Integer[]{
                        R.drawable.flag_en,
                        R.drawable.flag_de,
                        R.drawable.flag_es,
                        R.drawable.flag_fr,
                        R.drawable.flag_pt,
                        R.drawable.flag_ru,
                        R.drawable.flag_ar,
                        R.drawable.flag_tr});
        m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
        m_section = section;
        m_activityFinishListener = activityFinishListener;

        DisplayService displayService = new DisplayService(m_context);
        m_displayWidth = displayService.getWidth();
        m_displayHeight = displayService.getHeight();
        m_flurryLogger = new AnalyticsLogger(context);
        // The full-version check disables ads on this mediator instance, which the banner and
        // full-page calls below also use.
        m_adsMediator = AdsMediator.getInstance(m_context);
        if(m_applicationController.isFullVersion()){
            m_adsMediator.disableAds();
        }

    }

    /**
     * Plays only when the controller reports music enabled; otherwise the call does nothing.
     */
    public void playBackgroundMusic(int backgroundMusicId){
        if(m_applicationController.isMusicEnabled()){
            ApplicationUtils.instance(m_context).playMusic(backgroundMusicId);
        }
    }
    public void turnOnLessonMusic(){
        if(m_applicationController.isMusicEnabled()){
            m_applicationController.turnMusicOn(false);
        }
    }

    /**
     * resumeLesson and pauseLesson are a pair. Only resume depends on the music setting, while
     * pause always pauses the controller's music.
     */
    public void resumeLesson(){
        m_lessonIsActive = true;
        turnOnLessonMusic();
    }

    public void pauseLesson(){
        m_applicationController.pauseMusic();
        m_lessonIsActive = false;
    }


    public void clearWindow(View rootView,boolean recycle){
        MemoryManagement.unbindDrawables(rootView, recycle);
    }


    public void addMenuButtons(RelativeLayout relativeLayout){

        addBackButton(relativeLayout);
    }

    /**
     * Puts the gifts button near the top-right corner. On a 1280x768 display btnWidth is 100,
     * topMargin is 7 and the offset passed is 1280-100-14 = 1166, so the button ends at 1266 and
     * leaves a gap of 2*topMargin at the right edge.
     */
    public void addGiftsButton(final RelativeLayout relativeLayout){
        int btnWidth = getSettingsButtonWidth();
        int topMargin = getSettingsButtonTopMargin();
        int rightMargin = m_displayWidth - btnWidth-topMargin*2;

        View giftsImg = ImageService.addImageWithWidthToLayout
                (R.drawable.act_btn, btnWidth, relativeLayout, rightMargin, topMargin, 0, 0, -1, null);

        giftsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_examAudioPlayer.playClickExit();
                // The listener captures the question number at click time and restores it when the
                // sticker page closes.
                StickersPageData stickersPageData =
                        new StickersPageData(R.drawable.play_bg,
                                R.drawable.home,
                                "il_sti_",30,false,true);
                StickersPage stickersPage =
                        new StickersPage(m_context, stickersPageData,
                                new StickerShowFinishListener(m_curentQuestionNumber),
                                m_languageService
                                );
                stickersPage.Show();
            }
        });

    }

    /**
     * Marks m_hasBanner so that StickerShowFinishListener creates the banner again after the
     * sticker page closes.
     */
    public void addBanner(){
        RelativeLayout relativeLayout =
                (RelativeLayout)m_context.findViewById(R.id.question_layout);
        m_adsMediator.createBanner(relativeLayout, true);
        m_hasBanner = true;
    }

    /**
     * The Handler is bound to the calling thread's looper. The button appears after milliSec only
     * if the lesson is still active and on the same question, so a paused or moved-on lesson gets
     * no stale button.
     */
    public void addStickersButtonAfterTimeIfStillOnQuestion(final RelativeLayout relativeLayout, long milliSec, final int currentQuestionNumber){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(IsStillOnQuestion(currentQuestionNumber)){
                    addGiftsButton(relativeLayout);
                }
            }
        }, milliSec);
    }

    public boolean IsStillOnQuestion(int currentQuestionNumber){
        return m_lessonIsActive && currentQuestionNumber == m_curentQuestionNumber;
    }




    /**
     * The home button mirrors the gifts button at the left, offset by 2*topMargin. A click only
     * asks the mediator for a full-page ad; the screen itself is closed in
     * QuestionExitListener.onClose.
     */
    public void addBackButton(final RelativeLayout relativeLayout){
        int btnWidth = getSettingsButtonWidth();
        int topMargin = getSettingsButtonTopMargin();
        int leftMargin = topMargin*2;
        ImageService.addImageWithWidthToLayout
                (R.drawable.home,btnWidth,relativeLayout,leftMargin,topMargin,0,0,-1,null)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        m_adsMediator.randomlyLoadFullPageAd(new QuestionExitListener(),100);

                    }
                });


    }

    /**
     * Sizes scale against a 1280x768 reference using integer division. A 1920-wide display gives a
     * width of 150, and a 1080-high display gives a margin of 7560/768 = 9.
     */
    private int getSettingsButtonWidth(){
        return m_displayWidth * 100 / 1280;
    }

    private int getSettingsButtonTopMargin(){
        return m_displayHeight * 7 / 768;
    }

    public void playAudio(Integer audioId){
        m_examAudioPlayer.playRawAudioFile(audioId);
    }

    public void playIncorrectBeep(){
        m_examAudioPlayer.playBeep();
    }

    public boolean hasBrownAndWhiteAudio(){
        return !m_languageService.isRussian();
    }

    public void playOpenningSound(){
        m_examAudioPlayer.playRawAudioFile(R.raw.go_go_go);
    }


    /**
     * Reports the question to the controller first, so the played count checked below already
     * includes it. For example, with N = 5 and a count of 10, 10%5 is 0: m_showNextQuestion goes
     * back to false and a reward starts. A new full-page ad is requested in either case.
     */
    public void finishQuestion(){
        m_showNextQuestion = true;
        m_applicationController.finishQuestion(m_section,
                1,
                m_curentQuestionNumber,
                3);
        if(m_activityFinishListener!= null &&
                m_questionsToSolveBeforeActivityShow != -1 &&
                m_applicationController.getPlayedQuestionsNumber()%m_questionsToSolveBeforeActivityShow==0){
            m_showNextQuestion =false;
            startActivity();
        }
        m_adsMediator.requestNewFullPageAd(false);
    }

    enum TActivity{
        BALLOONS,
        FACE_BALLOONS,
        ROCKETS,
        PRIZES,
        STIKERS
    }

    /**
     * If rand includes both bounds, the 1..400 draw gives FACE_BALLOONS, BALLOONS and ROCKETS 50
     * values each (12.5%), PRIZES 100 (25%) and STIKERS the remaining 150 (37.5%).
     */
    private TActivity getActivityType(){
        int chance = RandomService.rand(1,400);
        if(chance <= 50){
            return TActivity.FACE_BALLOONS;
        }
        if(chance <= 100){
            return TActivity.BALLOONS;
        }

        if(chance <= 150){
            return TActivity.ROCKETS;
        }

        if(chance <= 250){
            return TActivity.PRIZES;
        }

        return TActivity.STIKERS;

    }

    /**
     * Passes the end on to the lesson's listener, if any, and shows the banner again after
     * startActivity hid it.
     */
    class ActivityFinishListener implements OnActivityFinishListener {

        @Override
        public void finishActivity() {
            if(m_activityFinishListener != null){

                m_activityFinishListener.finishActivity();
            }
            m_adsMediator.showBanner();

        }
    }

    /**
     * Nothing is shown while the host activity is finishing. The banner is hidden for every type
     * except stickers, which uses StickerWinFinishListener and never reaches the showBanner call
     * above.
     */
    private void startActivity(){
        if(m_context.isFinishing()){
            return;
        }
        TActivity activityType = getActivityType();
        if(activityType != TActivity.STIKERS){
            m_adsMediator.hideBanner();
        }

        if(activityType == TActivity.BALLOONS){
            BalloonsPopActivity balloonsPopActivity =
                    new BalloonsPopActivity(m_context,new ActivityFinishListener());
            balloonsPopActivity.StartActivity();
        }else if(activityType == TActivity.FACE_BALLOONS){
            FaceBalloonsPopActivity faceballoonsPopActivity =
                    new FaceBalloonsPopActivity(m_context,new ActivityFinishListener());
            faceballoonsPopActivity.StartActivity();
        }else if(activityType == TActivity.ROCKETS){
            RocketActivity rocketActivity = new RocketActivity(m_context, new ActivityFinishListener());
            rocketActivity.StartActivity();
        }else if(activityType == TActivity.PRIZES){
            PrizeActivity prizeActivity = new PrizeActivity(m_context, new ActivityFinishListener());
            prizeActivity.StartActivity();
        }else{
            StickersPageData stickersPageData =
                    new StickersPageData(R.drawable.play_bg,
                            R.drawable.home,
                            "il_sti_",30,false,false);
            StickersPage stickersPage = new StickersPage(m_context, stickersPageData,
                    new StickerWinFinishListener(m_curentQuestionNumber),
                            m_languageService);
            stickersPage.Show();
        }


    }

    /**
     * Restores the captured question number and re-enables the next question, but only when an
     * outer listener exists. With a null listener nothing changes.
     */
    private class StickerWinFinishListener implements OnActivityFinishListener {
        private int m_questionNumber;
        public StickerWinFinishListener(int questionNumber){
            m_questionNumber = questionNumber;
        }
        @Override
        public void finishActivity() {
            if(m_activityFinishListener != null){

                m_curentQuestionNumber = m_questionNumber;
                m_showNextQuestion = true;
                m_activityFinishListener.finishActivity();

            }
        }
    }

    /**
     * Restores the question number captured when the gifts button was tapped. If a banner existed
     * before, addBanner builds a new one.
     */
    private class StickerShowFinishListener implements OnActivityFinishListener {

        private int m_questionNumber;

        public StickerShowFinishListener(int questionNumber) {
            m_questionNumber = questionNumber;
        }
        @Override
        public void finishActivity() {
            m_curentQuestionNumber = m_questionNumber;
            if (m_hasBanner) {
                addBanner();
            }
        }

    }

    /**
     * onOpen does nothing; all exit work happens when the full-page ad closes.
     */
    private class QuestionExitListener implements FullPageAdListener {
        @Override
        public void onOpen() {

        }
        @Override
        public void onClose() {
            // Unbinds the question layout's drawables and clears m_lessonIsActive before
            // finishing, so any pending IsStillOnQuestion check fails and no gifts button is added
            // to a closing screen.
            RelativeLayout relativeLayout = (RelativeLayout) m_context.findViewById(R.id.question_layout);
            MemoryManagement.unbindDrawables(relativeLayout, true);

            m_lessonIsActive = false;
            m_context.finish();
        }
    }
}
