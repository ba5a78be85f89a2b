/*
 * Runs a color quiz: a turtle carrying a colored balloon slides in, the color name is played, and
 * the child taps the object of that color among five on a banner. onCreate builds one question per
 * available color number, then loadQuestion lays out the banner, objects and turtle for the
 * current question. A right tap runs finishQuestion, which slides the turtle out, cheers, and
 * later lets m_data decide whether the next question loads. A wrong tap beeps and shakes the tile.
 * Delayed callbacks compare the captured question number and m_data.m_lessonIsActive, so timers
 * from an earlier question or a paused lesson do nothing.
 */
package com.obdavik.tech.ilearn.colors.lib;

import android.annotation.SuppressLint;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.NumberService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.iLearnColors.R;

import java.util.ArrayList;
import java.util.List;

public class Beach extends GeneralLesson implements OnActivityFinishListener{
	
	/**
	 * Resource ids for one question: the balloon, the right object, four wrong objects and the
	 * spoken color name.
	 */
	private class BeachQuestion{

		/**
		 * colorNumber is a 1-based color number and numberOfColors holds every number in play. The
		 * right image is one of the object variants of colorNumber. Each wrong slot draws another
		 * color from numberOfColors and a variant, and retries until the id differs from the slots
		 * already filled. numberOfColors must hold at least one number other than colorNumber, and
		 * enough distinct images for four slots, or these loops never end.
		 */
		@SuppressLint("UseValueOf")
		public BeachQuestion(Integer colorNumber, Integer audio, Integer numberOfColors[]){
			m_colorAudio   = audio;
			m_balloonImage = getBalloonThumbId(colorNumber);
			m_answerImage  = getObjectThumbId(colorNumber, RandomService.rand(1, 4));
			m_incorrectImages = new Integer[4];
			for(int i= 0; i < m_incorrectImages.length;i++){

				int rnd = RandomService.rand(1,  numberOfColors.length);
				while(rnd == colorNumber)
					rnd = RandomService.rand(1,  numberOfColors.length);

				Integer incorrectImage = -1;
				do{
					// Draws a 1-based position and subtracts one to index the array.
					rnd= numberOfColors[RandomService.rand(1,  numberOfColors.length) - 1];
					while(rnd == colorNumber)
						rnd = numberOfColors[RandomService.rand(1,  numberOfColors.length) - 1];
					incorrectImage = getObjectThumbId(rnd, RandomService.rand(1, 4));
				}while(NumberService.contains(m_incorrectImages, incorrectImage));
				m_incorrectImages[i] = incorrectImage;
			}
		}
		/**
		 * Builds a fresh five-slot array, with the four wrong ids first and the answer last, then
		 * shuffles it so the answer's place varies. The stored fields keep their order.
		 */
		public Integer[] getObjects(){
			Integer objects[] = new Integer[5];
			for(int i=0;i<m_incorrectImages.length;i++)
				objects[i] = m_incorrectImages[i];
			objects[objects.length -1] = m_answerImage;
			RandomService.shuffle(objects);
			return objects;
		}
		private Integer m_balloonImage		;//resource id of the balloon image
		private Integer m_answerImage 		;//resource id of the right color to choose
		private Integer[] m_incorrectImages	;//resource id list of images of incorrect answers
		private Integer m_colorAudio 		;//resource id of the audio file of the color name
	}
	
	/**
	 * Holds the turtle and its balloon. addTurtle replaces it for each question, and
	 * finishQuestion animates it away.
	 */
	private RelativeLayout m_turtleLayout;
	/**
	 * Set by loadQuestion. The tile click listener compares tapped tags against its answer.
	 */
	private BeachQuestion m_currentQuestion;
	
	/**
	 * One question per color number, in the order of the number array, so question n sits at index
	 * n - 1.
	 */
	private List<BeachQuestion> m_questions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//to activate fullscreen mode
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// landscape orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.question_page);
		
		//init some class members
		m_data             = new ColorsLessonData(this, TSectionType.BEACH, this);
		m_data.m_questionsToSolveBeforeActivityShow = 5;
		m_currentQuestion = null;
		// Needs m_data for its language service, and must fill m_questions before loadQuestion
		// reads it.
		fillQuestions();
		RelativeLayout l   = (RelativeLayout) findViewById(R.id.question_layout);
		
		l.setBackgroundResource(R.drawable.beach_bg);
		MemoryManagement.unbindDrawables(l, false);
		
		loadQuestion(1);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		MemoryManagement.unbindDrawables(findViewById(R.id.question_layout), true);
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
	public void onResume(){
		super.onResume();
		m_data.resumeLesson();
		if(m_currentQuestion != null){
				
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		m_data.pauseLesson();
	}
	
	private void loadQuestion(int qNumber){
		// Numbers past the list end the activity. Both finishQuestion and finishActivity ask for
		// current + 1, so this is how the lesson ends after its last question.
		if(qNumber < 1 || qNumber > m_questions.size()){
			finish();
			return ;
		}
		
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.question_layout);
		MemoryManagement.unbindDrawables(mainLayout, false);
		
		//initialize data needed in this question
		m_data.m_curentQuestionNumber = qNumber;
		
		//load and initialize the current question instance (object)
		m_currentQuestion = m_questions.get(m_data.m_curentQuestionNumber - 1);
		
		//add the permenant menu buttons panel
		m_data.addMenuButtons(mainLayout);
		
		//add question items (banner + objects + balloon + turtle)
		long delay = addObjects(mainLayout);
		// Reads m_currentQuestion for the balloon, so it must follow the assignment above.
		addTurtle(mainLayout);
		
		//run the banner animation
		Handler h = new Handler();
		// Waits the 500 ms that addObjects reports, which is as long as the banner takes to slide
		// in.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				m_data.addBanner();
			}
		},delay);
		m_data.addStickersButtonAfterTimeIfStillOnQuestion(mainLayout, getTurtleMoveDelay(), qNumber);
	}
	
	/**
	 * Example for a 1280x768 screen with a 35 px bottom margin and a 208 px high, 1036 px wide
	 * banner: objW = min(187, 1036 / 6 = 172) = 172, the five tiles take 860 px, objGap = (1036 -
	 * 860) / 6 = 29, and objTop = (208 - 172) / 2 = 18.
	 */
	private long addObjects(RelativeLayout mainLayout) {
		//put objects (5 objects) inside a banner layout
		int width = getBannerLayoutWidth(); 
		int height  = getBannerLayoutHeight();
		int topMargin = getBannerBottomMargin();
		// Places the banner so its bottom sits topMargin above the screen bottom.
		int top = m_data.m_displayHeight - height - topMargin;
		int left = (m_data.m_displayWidth - width) / 2;
		LinearLayout bannerLayout = new LinearLayout(this);
		bannerLayout.setBackgroundResource(R.drawable.beach_banner);
		LayoutParams lpr = new LayoutParams(width, height);
		lpr.setMargins(left, top, 0, topMargin);
		mainLayout.addView(bannerLayout, lpr);
		
		//add objects to the banner
		Integer[] objects = m_currentQuestion.getObjects();
		int objW = 90 * height / 100;
		// Caps the tile size at width / (n + 1), so n tiles always leave room for their gaps.
		objW = Math.min( objW, width / (objects.length + 1));
		int objH  = objW;
		int actualObjectsWidth = objects.length * objW;
		// Each tile takes the gap as its left margin, so the width is split into n + 1 gaps.
		int objGap = (width - actualObjectsWidth) / (objects.length + 1);
		int objTop = (height - objH) /2;
		
		ImageView tile = null;
		for(int i=0 ; i < objects.length;i++){
			tile = ImageService.addImageToLayout(objects[i], objW, objH, objGap, objTop, 0, 0, bannerLayout);
			// The tag carries the image id that the click listener checks against m_answerImage.
			tile.setTag(objects[i]);
			tile.setOnClickListener(onObjectClick());
		}
		
		ObjectAnimator mover;
		// Starts the banner below the screen by its own height plus the margin, and slides it up
		// to rest in 500 ms.
		mover = ObjectAnimator.ofFloat(bannerLayout, "translationY", topMargin + height, 0);
		mover.setDuration(500);
		AnimatorSet s = new AnimatorSet();
		s.play(mover);
		s.start();
		
		//add grass
		ImageService.addImageWithWidthToLayout(R.drawable.beach_bg_grass, m_data.m_displayWidth,
					mainLayout, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
		
		// Matches the slide duration above. loadQuestion uses it to time the banner text.
		return 500;
	}
	
	private int getBannerLayoutWidth(){
		return ImageService.getScalledWidth(this, R.drawable.beach_banner, getBannerLayoutHeight());
	}
	/**
	 * Takes the smaller of two limits: 243/768 of the screen height less the bottom margin, and
	 * the height the banner image has at 1036/1280 of the screen width. The banner then fits both
	 * ways. On 1280x768 with a 35 px margin the first limit is 208.
	 */
	private int getBannerLayoutHeight(){
		int btm = getBannerBottomMargin();
		int height = m_data.m_displayHeight * 243 / 768 - btm;
		int widthBased = m_data.m_displayWidth * 1036 / 1280;
		height = Math.min(height, ImageService.getScalledHeight(this, R.drawable.beach_banner, widthBased));
		return height;
	}
	/**
	 * At least 35/768 of the screen height, and more if the ads mediator reports a taller ad
	 * banner, so the quiz banner sits above it.
	 */
	private int getBannerBottomMargin(){
		return Math.max(m_data.m_displayHeight * 35 / 768, m_data.m_adsMediator.getBannerHeight());
	}
	private OnClickListener onObjectClick() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_currentQuestion.m_answerImage.equals(v.getTag()))
					finishQuestion();
				else{
					m_data.playIncorrectBeep();
					AnimationService.shock(v);
				}
					
			}
		};
	}
	/**
	 * Clears the looping view animation set in addTurtle, then slides the turtle left by half the
	 * screen plus getTurtleWidth(). On a 1280 px screen that is -(640 + 260) = -900 px over 2000
	 * ms.
	 */
	protected void finishQuestion(){
		//move turtle out to the left
		m_turtleLayout.clearAnimation();
		int startTranslation = 0;
		int endTranslation = -(m_data.m_displayWidth / 2 + getTurtleWidth());
		ObjectAnimator mover;
		mover = ObjectAnimator.ofFloat(m_turtleLayout, "translationX", startTranslation, endTranslation);
		mover.setDuration(getTurtleMoveDelay());
		AnimatorSet s = new AnimatorSet();
		s.play(mover);
		s.start();
		
		//play random audio hooray !
		int rand = RandomService.rand(1, m_finishExcited.length);
		m_data.playAudio(m_finishExcited[rand - 1]);
		
		// Captured so the delayed step can tell whether a pause or another question came first
		// during the 2300 ms wait.
		final int qNumber = m_data.m_curentQuestionNumber;
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@SuppressLint("UseValueOf")
			@Override
			public void run() {
				if(stillRunningQuestion(qNumber)){
					m_data.finishQuestion();
					// m_data decides whether the next question loads right away. Otherwise the
					// next question waits for finishActivity.
					if(m_data.m_showNextQuestion)
						loadQuestion(m_data.m_curentQuestionNumber + 1);
				}
			}
		},  getTurtleMoveDelay()  + 300);
	}
	private boolean stillRunningQuestion(int qNumber) {
		return (m_data.m_lessonIsActive && m_data.m_curentQuestionNumber == qNumber);
	}
	/**
	 * Centers the turtle block vertically in the space above the banner. With 525 px of space the
	 * block is 472 and the margin is (525 - 472) / 2 = 26.
	 */
	private int getTurtleWithBalloonTopMargin() {
		return (m_data.m_displayHeight - getBannerLayoutHeight() - getTurtleWithBalloonHeight() - getBannerBottomMargin()) / 2;
	}
	/**
	 * Ninety percent of the height left above the banner and its bottom margin.
	 */
	private int getTurtleWithBalloonHeight() {
		return ((m_data.m_displayHeight - getBannerLayoutHeight() - getBannerBottomMargin()) * 9) / 10;
	}
	/**
	 * The turtle takes 55% of the block height. The balloon gets the block height less 168/268 of
	 * the turtle, so it overlaps the turtle by 100/268 of the turtle height. For a 472 px block
	 * the turtle is 259, the balloon is 472 - 162 = 310, and they overlap by 97.
	 */
	private void addTurtle(RelativeLayout mainLayout) {
		int turtleHeight = getTurtleWithBalloonHeight() * 55 / 100;
		int turtleWidth = ImageService.getScalledWidth(this, R.drawable.beach_turtle, turtleHeight);
		
		int balHeight = getTurtleWithBalloonHeight() - turtleHeight * 168 / 268;
		// Every balloon is sized from the proportions of bal_clr_1, whichever color is shown.
		int balWidth = ImageService.getScalledWidth(this, R.drawable.bal_clr_1, balHeight);
		
		int turtleWithBalloonHeight = getTurtleWithBalloonHeight();
		int left = (m_data.m_displayWidth - turtleWidth) / 2;
		int top = getTurtleWithBalloonTopMargin();
		
		m_turtleLayout = new RelativeLayout(this);
		LayoutParams lpr = new LayoutParams(turtleWidth, turtleWithBalloonHeight);
		lpr.setMargins(left, top, 0, 0);
		mainLayout.addView(m_turtleLayout, lpr);
		
		//add turtle itself
		ImageService.addImageWithWidthToLayout(R.drawable.beach_turtle,
				turtleWidth, m_turtleLayout, 0, 0, 0, 0,
				RelativeLayout.ALIGN_PARENT_BOTTOM, null);
		
		//add balloon above it according to left and top margins
		int balLeft = 133 * turtleWidth / 300 - balWidth / 2;
		int balTop = 0;
		// The balloon is centered on the point 133/300 of the turtle width from the left, and
		// pinned to the top of the layout while the turtle sits at its bottom.
		ImageService.addImageWithWidthToLayout(m_currentQuestion.m_balloonImage, balWidth,
				m_turtleLayout, balLeft,
				balTop, 0, 0, -1, null);
		
		//move turtle
		int startTranslation = 0;
		// Starts the layout translated off to the right by half the screen plus getTurtleWidth(),
		// and slides it to its centered place in getTurtleMoveDelay() ms.
		int endTranslation = m_data.m_displayWidth / 2 + getTurtleWidth();
		ObjectAnimator mover;
		mover = ObjectAnimator.ofFloat(m_turtleLayout, "translationX", endTranslation, startTranslation);
		mover.setDuration(getTurtleMoveDelay());
		AnimatorSet s = new AnimatorSet();
		s.play(mover);
		s.start();
		
		//set turtle animation
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.beach_turtle_animation);
		// This view animation runs on top of the property slide until finishQuestion clears it.
		m_turtleLayout.startAnimation(anim);
		
		Handler h = new Handler();
		final int qNumber = m_data.m_curentQuestionNumber;
		// A random cheer plays 500 ms in, and the color name plays when the turtle arrives at 2000
		// ms. Each plays only if the lesson is active and still on the same question.
		h.postDelayed(new Runnable() {
			@SuppressLint("UseValueOf")
			@Override
			public void run() {
				if(m_data.m_lessonIsActive){
					if(m_data.m_curentQuestionNumber == qNumber){
						int rand = RandomService.rand(1, m_startExcited.length);
						m_data.playAudio(m_startExcited[rand - 1]);
					}
				}
			}
		},  500);
		
		h.postDelayed(new Runnable() {
			@SuppressLint("UseValueOf")
			@Override
			public void run() {
				if(m_data.m_lessonIsActive){
					if(m_data.m_curentQuestionNumber == qNumber)
						//play color audio
						m_data.playAudio(m_currentQuestion.m_colorAudio);
				}
			}
		},  getTurtleMoveDelay());
	}
	private int getTurtleHeight(int turtleWithBalloonHeight) {
		return ImageService.getScalledHeight(this, R.drawable.beach_turtle, turtleWithBalloonHeight);
	}
	/**
	 * A fixed 260/1280 of the screen width, used only for the distance the turtle slides. The
	 * drawn turtle width is scaled from its image instead.
	 */
	private int getTurtleWidth() {
		return m_data.m_displayWidth * 260  / 1280;
	}
	/**
	 * One duration shared by the slide in, the slide out, the color audio, the stickers button and
	 * the advance to the next question.
	 */
	private long getTurtleMoveDelay(){
		return 2000;
	}
	@SuppressLint("UseValueOf")
	private void fillQuestions() {
		Integer[] colorsSoundsThumbs = m_data.m_languageService.audio("red", "blue", "green", "yellow", "orange", "pink", "gray", "white", "black", "brown", "violet");
		Integer[] numberOfColorsArr = NumberService.range(1, 11);
		//if there is no audio files for brown and white then remove them from numberOfColorsArr array
		if(!m_data.hasBrownAndWhiteAudio())
			numberOfColorsArr = NumberService.removeNumber(NumberService.removeNumber(numberOfColorsArr, 10), 8);
		m_questions = new ArrayList<Beach.BeachQuestion>();
		for(int i=0 ; i< numberOfColorsArr.length;i++)
			m_questions.add(new BeachQuestion(numberOfColorsArr[i], colorsSoundsThumbs[numberOfColorsArr[i] - 1], numberOfColorsArr));
	}
	/**
	 * Color 3, for example, gives the name "bal_clr_3".
	 */
	private int getBalloonThumbId(int colorNumber) {
		String balloonName = "bal_clr_" + Integer.toString(colorNumber);
		return m_data.m_languageService.image(balloonName);
	}
	/**
	 * Color 3 with variant 2 gives "clr_3_2".
	 */
	private int getObjectThumbId(int colorNumber, int imageNumber) {
		String objectName = "clr_" + Integer.toString(colorNumber) + "_" + Integer.toString(imageNumber) ;
		return m_data.m_languageService.image(objectName);
	}
	/**
	 * One is picked at random 500 ms into each question.
	 */
	private Integer[] m_startExcited= {
			R.raw.cartoon_he_hey_1,
			R.raw.cartoon_hooray_1,
			R.raw.cartoon_hooray_2,
			R.raw.cartoon_hooray_3,
			R.raw.cartoon_yeahs_3,
			R.raw.cartoon_hello_pitched_1,
			R.raw.cartoon_singing_1,
	};
	/**
	 * Picked at random when a question is solved. cartoon_wow_1 is listed twice, so it is twice as
	 * likely.
	 */
	private Integer[] m_finishExcited= {
			R.raw.cartoon_astonished_1,
			R.raw.cartoon_astonished_3,
			R.raw.cartoon_wow_1,
			R.raw.cartoon_yea_yippee_1,
			R.raw.cartoon_wow_1,
			R.raw.cartoon_woo_hoo_hoo,
			R.raw.cartoon_yeahs_3,
			R.raw.yahoo,
			R.raw.cartoon_weee_1,
	};
	/**
	 * Reached through the OnActivityFinishListener passed to ColorsLessonData. Loads the next
	 * question, or ends the activity after the last one.
	 */
	@Override
	public void finishActivity() {
		loadQuestion(m_data.m_curentQuestionNumber+1);
	}
}
