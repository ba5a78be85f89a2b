/*
 * Runs a landscape colour-matching lesson. Each question shows a colour name image and a grid of
 * eight object pictures, and the child taps the one object drawn in that colour. fillQuestions
 * builds one question per colour up front in shuffled order, and loadQuestion rebuilds the screen
 * for the current question by adding the turtle, the object grid and the colour name. Delayed
 * Handler callbacks time each appearance from the click sound's length and getStartOffset, so the
 * grid pops in one picture at a time and the colour name follows. A correct tap finishes the
 * question through m_data, and delayed callbacks return early when the lesson is inactive or the
 * question number has changed.
 */
package com.obdavik.tech.ilearn.colors.lib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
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

public class SameColors extends GeneralLesson implements OnActivityFinishListener {
	/**
	 * Cheering sounds; a correct tap plays one of these chosen at random.
	 */
	private Integer	m_excited[] = {R.raw.cartoon_astonished_1, R.raw.cartoon_astonished_3, R.raw.cartoon_he_hey_1,
			R.raw.cartoon_hooray_1, R.raw.cartoon_hooray_2, R.raw.cartoon_wow_1,
			R.raw.cartoon_yea_yippee_1, R.raw.cartoon_yeahs_3, R.raw.yahoo};
	
	
    /**
     * The resting turtle of the current question, which the correct-answer handler winks and
     * jumps.
     */
    private ImageView m_turtle;
    private SameColorsQuestion m_currentQuestion;
    private List<SameColorsQuestion> m_questions;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);     
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.question_page);
		
		// m_data holds the lesson state that every method here reads: display size, question
		// number, audio player, ads and the active flag. Passing this as the listener is what lets
		// it call finishActivity.
		m_data = new ColorsLessonData(this, TSectionType.COLOR_SAME, this);

		m_data.m_questionsToSolveBeforeActivityShow = 5;
		
		m_currentQuestion = null;
		// The questions must exist before loadQuestion(1), which indexes m_questions.
		fillQuestions();
        
        // Styling:
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.question_layout);
        layout.setBackgroundResource(R.drawable.question_bg);
        
    	MemoryManagement.unbindDrawables(layout, false);
    	loadQuestion(1);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	    RelativeLayout layout = (RelativeLayout) findViewById(R.id.question_layout);
	    MemoryManagement.unbindDrawables(layout, true);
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
		// Pause and resume are forwarded to m_data; every delayed runnable below checks
		// m_data.m_lessonIsActive before acting.
		m_data.resumeLesson();
	}
	@Override
	public void onPause() {
		super.onPause();
		m_data.pauseLesson();
	}



	//--------------------------
	// Questions Management
	//--------------------------
	private void loadQuestion(int questionNumber)
	{
        // Question numbers are 1-based. finishActivity and the correct-answer handler both pass
        // the current number plus one, so stepping past the last question finishes the activity
        // here.
        if (questionNumber < 1 || questionNumber > m_questions.size()) {
        	//if we have no more questions, close the activity
        	finish();
        	return;
        }
    	RelativeLayout layout = (RelativeLayout) findViewById(R.id.question_layout);
    	m_data.addMenuButtons(layout);

    	// This must be set before the views are built, because getStartOffset, addTurtle and the
    	// delayed callbacks all read it.
    	m_data.m_curentQuestionNumber = questionNumber;
		m_currentQuestion = m_questions.get(m_data.m_curentQuestionNumber-1);

    	MemoryManagement.unbindDrawables(layout, false);
    	m_data.addMenuButtons(layout);

    	addTurtle(layout);
    	addObjects(layout);
    	// The returned value is the delay in milliseconds at which the colour name appears, and
    	// the stickers button reuses it.
    	long audioBegin = addColorImage(layout);
    	
        // Offer the stickers button once the color name has been shown
		m_data.addStickersButtonAfterTimeIfStillOnQuestion(layout, audioBegin, questionNumber);
    	m_data.addBanner();
	}
	
	
		
    private long addColorImage(RelativeLayout layout)
    {
		int h = getColorNameHeight();
		int w = ImageService.getScalledWidth(this, m_currentQuestion.m_colorImage, h);
		// This centres the colour name vertically inside the band reserved for it at the top of
		// the screen.
		int topMargin = (getColorNameLayoutHeight()-h)/2;
    	final ImageView image = ImageService.addImageWithWidthToLayout(m_currentQuestion.m_colorImage, w,
		   		   	   layout, 0, topMargin, 0, 0, RelativeLayout.CENTER_HORIZONTAL, null);
    	image.setVisibility(View.INVISIBLE);
    	image.setOnClickListener(new View.OnClickListener() 
		{
    		public void onClick(View v) {
    			AnimationService.pump(image, 600);
    	        playColorAudio();
    		}
    	});
    	
    	int currentQuestionNumber = m_data.m_curentQuestionNumber;
    	long popSoundLength = m_data.m_examAudioPlayer.getRawFileLength(R.raw.multimedia_button_click_37);
    	// The eight grid pictures start at startOffset plus 0 to 7 click lengths, and each lasts
    	// one click length. Two more click lengths and 500 ms then pass before the name shows.
    	// With a 300 ms click on question 2, that is 500 + 2700 + 500 = 3700 ms.
    	long audioBegin = getStartOffset() + 9*popSoundLength +500;
		Handler handler1 = new Handler(); 
	    handler1.postDelayed(new Runnable() 
	    { 
	    	public void run()  
	    	{
	    		image.setVisibility(View.VISIBLE);
	        	// currentQuestionNumber was captured when the question was built, so a callback
	        	// left over from an earlier question does nothing.
	        	if (!m_data.m_lessonIsActive || m_data.m_curentQuestionNumber != currentQuestionNumber) { return; }
	    		image.setVisibility(View.VISIBLE);
	    		CViewAnimationService.scaleAnimation(image, 0, 1.0f, 0, 1f, 200+popSoundLength, 0);    		
	            playColorAudio();
         	}
	    }, audioBegin);
		
		return audioBegin;
    }

    
    
    //----------------------------------------
    // Layout
    //----------------------------------------
    private int getColorNameLayoutHeight()
    {
		int relativeMargin = 40;
		// The band takes 40% of the height above the banner; for example, a 720 px display with a
		// 90 px banner gives 630*40/100 = 252 px.
		return (m_data.m_displayHeight-m_data.m_adsMediator.getBannerHeight())*relativeMargin/100;
    }
    
	private int getColorNameHeight()
	{
		int relativeHeight = 32;
		int h = m_data.m_displayHeight*relativeHeight/100; 
		int maxWidth = m_data.m_displayWidth*645/1280;
		// The height is 32% of the display height, lowered if needed so the scaled image is no
		// wider than 645/1280 of the display width.
		return Math.min(h, ImageService.getScalledHeight(this, m_currentQuestion.m_colorImage, maxWidth));
	}
	
	/**
	 * On question 1 the grid waits for the turtle's entrance: an 800 ms fall plus the 1000 ms jump
	 * in addTurtle, 1800 ms in all. Later questions start after 500 ms.
	 */
	private int getStartOffset()	{return m_data.m_curentQuestionNumber != 1 ? 500 : getTurtleJumpDelay()+1000;}

    private void playColorAudio()  	{ m_data.playAudio(m_currentQuestion.m_colorAudio); }
    private void playIncorrectBeep() {m_data.playIncorrectBeep();}
	    
    
    //----------------------------------------
    // Objects
    //----------------------------------------
	private void addObjects(RelativeLayout layout) 
	{
    	RelativeLayout objectsLayout = new RelativeLayout(this);
    	int w = getObjectsLayoutWidth();
    	int h = getObjectsLayoutHeight();
   		RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(w, h);
   		// The panel sits right of the turtle and is centred in whatever width is left, with its
   		// bottom resting on top of the banner.
   		int free = m_data.m_displayWidth - w - getTurtleWidth() - getTurtleLeftMargin();
   		lP.leftMargin = getTurtleWidth() + getTurtleLeftMargin() + free/2;
   		lP.topMargin = m_data.m_displayHeight - h - m_data.m_adsMediator.getBannerHeight();
   		objectsLayout.setBackgroundResource(R.drawable.what_is_the_color_black_bg);

   		Integer[] objects = m_currentQuestion.getObjects();
   		int dimensions = getImageDimensions();
   		// The adapter gets the shuffled ids plus the correct id, and it checks taps against that
   		// id.
   		QuestionGrid gridAdapter = new QuestionGrid(this, objects, m_currentQuestion.m_answerImage, dimensions);
   		
   		int ws = getLeftRightGridMargin();
   		int hs = getTopBottomGridMargin();
   		int xs = getInbetweenImagesWidthSpacing();
   		int ys = getInbetweenImagesHeightSpacing();
        final GridView gridview = new GridView(this);
        // Eight objects in four columns give two rows, and the spacing getters below are computed
        // for exactly that 4 x 2 layout.
        gridview.setNumColumns(4);
        gridview.setGravity(Gravity.CENTER);
        gridview.setAdapter(gridAdapter);
  	    gridview.setHorizontalSpacing(xs);
  	    gridview.setVerticalSpacing(ys);

  	    RelativeLayout.LayoutParams hLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
  	   		   																   RelativeLayout.LayoutParams.WRAP_CONTENT);
  	    hLP.setMargins(ws, hs, ws, hs);
  	    hLP.addRule(RelativeLayout.CENTER_IN_PARENT);
  	    gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
  	    objectsLayout.addView(gridview, hLP);
  	    
  	    layout.addView(objectsLayout, lP);
	}
	
	
    private int	getInbetweenImagesHeightSpacing()
    {
    	int dimensions = getImageDimensions();
    	int h = getObjectsLayoutHeight();
    	// The leftover height after both margins and two rows of images becomes the single gap
    	// between the rows.
    	return h - 2*getTopBottomGridMargin() - 2*dimensions;
    }
    
    private int	getInbetweenImagesWidthSpacing()
    {
    	int dimensions = getImageDimensions();
    	int w = getObjectsLayoutWidth();
    	// Four images leave five gaps across the width; for example, w=1050, margin 50 and images
    	// of 150 give (1050-100-600)/5 = 70.
    	return (w - 2*getLeftRightGridMargin() - 4*dimensions)/5;
    }

    private int getLeftRightGridMargin()
    {
		int relWidth = 50;
		int w = getObjectsLayoutWidth();
    	// The margin is 50/1050 of the panel width, so a 1050 px panel gets 50 px; the top and
    	// bottom margin below uses 50/435 of the height in the same way.
    	return w * relWidth/1050;
    }

    private int getTopBottomGridMargin()
    {
		int relHeight = 50;
		int h = getObjectsLayoutHeight();
    	return h * relHeight/435;
    }
			
    
    private int getObjectsLayoutWidth()
    {
    	int h = getObjectsLayoutHeight();
    	// The width follows from the height through the background image's aspect ratio, so the
    	// panel is never stretched.
    	return ImageService.getScalledWidth(this, R.drawable.what_is_the_color_black_bg, h);
    }
    
	private int getObjectsLayoutHeight()
	{
		int relativeWidth = 1050;
		int w = (m_data.m_displayWidth*relativeWidth)/1280; 
		int h = m_data.m_displayHeight-getColorNameLayoutHeight()-m_data.m_adsMediator.getBannerHeight(); 
		// The panel is as tall as the space under the colour band allows, but no taller than the
		// background scaled to 1050/1280 of the display width.
		return Math.min(h, ImageService.getScalledHeight(this, R.drawable.what_is_the_color_black_bg, w));
	}
	
	
	private int getImageDimensions()
	{
		int relativeHeight = 160;
		// Each object is a square of 160/765 of the display height; 720 px gives 115200/765 = 150
		// px after integer division.
		return (m_data.m_displayHeight*relativeHeight)/765;
	}
	
	private void addTurtle(RelativeLayout layout)
	{
		int turtleWidth = getTurtleWidth();
		int turtleHeight = ImageService.getScalledHeight(this, R.drawable.jump_00004, turtleWidth);
		int turtleWouldBeY = m_data.m_displayHeight - turtleHeight
				- Math.max(turtleWidth/10, m_data.m_adsMediator.getBannerHeight());
		int turtleX = getTurtleLeftMargin();
		m_turtle = ImageService.addImageWithWidthToLayout(R.drawable.jump_00004, turtleWidth,
									layout, turtleX, turtleWouldBeY, 0, 0, -1, null);
		m_turtle.setVisibility(View.INVISIBLE);

		// Only question 1 plays the falling entrance; later questions show the resting turtle at
		// once.
		if (m_data.m_curentQuestionNumber != 1) {
			showTurtle();
			return;
		}
		// the jumping turtle starts above the screen and falls down to the resting position
		int startY = -turtleHeight*12/10;
    	final ImageView turtle = ImageService.addImageWithWidthToLayout(R.drawable.jump_00004, turtleWidth, layout, turtleX, startY, 0, 0, -1, null);
	    // translationY runs from 0 to the distance between the start and resting positions, so the
	    // fall ends exactly where m_turtle sits.
	    ObjectAnimator fallAnimation = ObjectAnimator.ofFloat(turtle, "translationY", 0, turtleWouldBeY-startY);
	    fallAnimation.setDuration(getTurtleJumpDelay());
	    AnimatorSet animatorSet = new AnimatorSet();
	    animatorSet.play(fallAnimation);
	    animatorSet.start();
	    
	    Handler handler = new Handler(); 
	    handler.postDelayed(new Runnable() 
	    { 
	    	 public void run()  
	    	 {
	        	// The sound and the frame animation are skipped if the lesson stopped during the
	        	// fall.
	        	if (!m_data.m_lessonIsActive) { return; }
	    	    m_data.playAudio(R.raw.upa);
	    		turtle.setBackgroundResource(R.drawable.turtle_jump_same_sec);
	    		AnimationDrawable a = (AnimationDrawable)turtle.getBackground();
	    		a.start();
	    		Handler handler1 = new Handler(); 
	    	    handler1.postDelayed(new Runnable() 
	    	    { 
	    	    	 public void run()  
	    	    	 {
		  	    		// After the jump animation's 1000 ms, the resting turtle replaces the
		  	    		// temporary one, which is then removed from the layout.
		  	    		showTurtle();
	    				turtle.setVisibility(View.INVISIBLE);
	    				MemoryManagement.removeView(turtle);
		  	    	 }
	    	    }, 1000);
	    	 }
	    }, getTurtleJumpDelay());
	}
	
	private void showTurtle()
	{
		m_turtle.setVisibility(View.VISIBLE);
		
	    // pick which singing sound to play
	    Integer sound = (RandomService.rand(1, 2) > 1) ? R.raw.cartoon_singing_1 : R.raw.cartoon_singing_2;
	    m_data.playAudio(sound);
	}
	
	private int getTurtleWidth()
	{
		int relativeWidth = 210;
		// The turtle is 210/1280 of the display width, so a 1280 px display gives a 210 px turtle.
		return (m_data.m_displayWidth*relativeWidth)/1280;		
	}

	private int getTurtleLeftMargin()
	{
		return getTurtleWidth()/3;
	}

	  
    //----------------------------------------
    // Images Grid
    //----------------------------------------
    public class QuestionGrid extends BaseAdapter
    {
        private Context m_context;
        private Integer m_correctThumbId;
        private Integer m_gridThumbIds[];
        private int m_imageWidth;
        private int m_imageHeight;

        /**
         * The adapter builds square image cells of side imageWidth. It also schedules each cell's
         * staggered pop-in and handles taps on it.
         */
        public QuestionGrid(Context context, Integer[] objects, Integer correctThumbId, int imageWidth) {
            m_context = context;
            m_correctThumbId  = correctThumbId;
            m_imageWidth = imageWidth;
            m_imageHeight = imageWidth;
            // Cloning means later changes to the caller's array do not alter the ids this adapter
            // shows.
            m_gridThumbIds = objects.clone();
        }

        public int getCount() { return m_gridThumbIds.length; }
        public Object getItem(int position) { return null; }
        public long getItemId(int position) { return 0; }

        public View getView(final int position, View convertView, ViewGroup parent) 
        {
            if (convertView != null)  {
            	return convertView; 
            }
            final ImageView imageView = new ImageView(m_context);
            imageView.setLayoutParams(new GridView.LayoutParams(m_imageWidth, m_imageHeight));
            imageView.setPadding(0, 0, 0, 0);
            imageView.setImageResource(m_gridThumbIds[position]);
        	// The tag holds the resource id so the click handler can compare it with
        	// m_correctThumbId.
        	imageView.setTag(m_gridThumbIds[position]);
            imageView.setOnClickListener(onObjectClick());
            imageView.setVisibility(View.INVISIBLE);
    		long popSoundLength = m_data.m_examAudioPlayer.getRawFileLength(R.raw.multimedia_button_click_37);
    		// Cell n appears n click lengths after the start offset; with a 300 ms click on
    		// question 2, cell 3 appears at 3*300 + 500 = 1400 ms.
    		long audioBegin = position*popSoundLength+ getStartOffset();
    		Handler handler = new Handler(); 
	    	    handler.postDelayed(new Runnable() 
	    	    {
	    	    	 public void run()  
	    	    	 {
	    	    		 if (!m_data.m_lessonIsActive) {
	    	    			 return;
	    	    		 }
	    	    		 m_data.playAudio(R.raw.multimedia_button_click_37);
	    	    		 imageView.setVisibility(View.VISIBLE);
	    	    		 CViewAnimationService.scaleAnimation(imageView, 0, 1.0f, 0, 1f, popSoundLength, 0);
	    		}
	    	    }, audioBegin);
            
            return imageView;
        }
        
        
        private View.OnClickListener onObjectClick() 
        {
        	return new View.OnClickListener() {
        		public void onClick(final View v) 
				{
            		// The question number is captured at tap time so the delayed advance can tell
            		// whether the question has changed since.
            		final int currentQuestionNumber = m_data.m_curentQuestionNumber;
            		// check whether the tapped object is the correct answer
            		if (v.getTag().equals(m_correctThumbId)) 
    				{
            			// The random value runs from 1 to the array length, hence the index-1
            			// below.
            			int index = RandomService.rand(1, m_excited.length);
            			m_data.playAudio(m_excited[index-1]);//array index from 0 to N-1.
            			AnimationService.pump(v, 500);
            			m_turtle.setBackgroundResource(R.drawable.turtle_wink_same_sec);
                		AnimationDrawable a = (AnimationDrawable)m_turtle.getBackground();
                		a.start();	
                		int y = ((RelativeLayout.LayoutParams)m_turtle.getLayoutParams()).topMargin;
            			// The turtle hops up by a fifth of its own height, then lands back at
            			// translation 0.
            			int jumpY = -m_turtle.getHeight()/5;
            			Log.i("", "SameColor: move fromY=0; toY="+jumpY+"; height="+m_turtle.getHeight()+"; topMargin="+y);
            			ObjectAnimator jumpAnimation = ObjectAnimator.ofFloat(m_turtle, "translationY", 0, jumpY);
            			jumpAnimation.setDuration(800);
            			ObjectAnimator landAnimation = ObjectAnimator.ofFloat(m_turtle, "translationY", jumpY, 0);
            			landAnimation.setDuration(600);
            		    AnimatorSet animatorSet = new AnimatorSet();
            		    animatorSet.play(jumpAnimation).before(landAnimation);
            		    animatorSet.start();
    					Handler handler = new Handler(); 
    		    	    // The 1600 ms delay lets the 800 ms jump and 600 ms landing finish before
    		    	    // m_data finishes the question and decides whether the next one loads.
    		    	    handler.postDelayed(new Runnable() {  
    		    	    	public void run()  
    		    	    	{
    		    	        	if (m_data.m_lessonIsActive && currentQuestionNumber == m_data.m_curentQuestionNumber) {
    		    	        		m_data.finishQuestion();
    		    	        		if (m_data.m_showNextQuestion) {
    		    	        			loadQuestion(m_data.m_curentQuestionNumber+1);
    		    	        		}
    		    	        	}
    		    			}
    	    	    }, 1600);
    				}
    	    				
            		else { // wrong answer
            			// A wrong tap only gives feedback; the question stays open.
            			m_data.playAudio(R.raw.cartoon_uh_oh_1);
						AnimationService.shock(v);
            		} 
		       }
            };
        }
        
        
	    
        public int getImageWidth() {
        	return m_imageWidth;
        }
        
        public int getImageHeight() {
        	return m_imageHeight;
        }
    }

	
	//--------------------------
	// Question
	//--------------------------
	@SuppressWarnings("hiding")
	private class SameColorsQuestion
	{
		/**
		 * Image resource of the colour name, looked up through m_data.m_languageService.
		 */
		public Integer m_colorImage;
		public Integer m_colorAudio;
		/**
		 * An object drawn in the question's colour, picked from three variants.
		 */
		public Integer m_answerImage;
		public Integer[] m_incorrectImages;

	    public SameColorsQuestion(int colorNumber, Integer colorAudio)
	    {
	    	m_colorAudio = colorAudio;
	    	
			m_colorImage = m_data.m_languageService.image("col_"+Integer.toString(colorNumber));
			m_answerImage =  getObjectThumbId(colorNumber, RandomService.rand(1, 3));
			// Seven distractors fill the grid to eight together with the answer.
			m_incorrectImages = new Integer[7];
			
			for (int i=0; i<m_incorrectImages.length; i++) {
				int anotherColorNumber = RandomService.rand(1, 10);
				while (anotherColorNumber == colorNumber) {
					anotherColorNumber = RandomService.rand(1, 10);
				}
				Integer objectThumbId = -1;
				do {
					anotherColorNumber = RandomService.rand(1, 10);
					while (anotherColorNumber == colorNumber) {
						anotherColorNumber = RandomService.rand(1, 10);
					}
					// The draw repeats until the chosen id is not already in the array, so the
					// seven distractors are distinct and none uses the question's colour.
					objectThumbId = getObjectThumbId(anotherColorNumber, RandomService.rand(1, 3));
				}while (NumberService.contains(m_incorrectImages, objectThumbId));
				m_incorrectImages[i] = objectThumbId;
			}
		}
	    
	    public Integer[] getObjects()
    	{
	    	Integer[] ret = new Integer[8];
			for (int i=0; i<m_incorrectImages.length; i++) {
				ret[i] = m_incorrectImages[i];
				Log.i("", "color object #"+i+" = "+ret[i]);
			}
	    	// The answer is placed last and then shuffled, so its grid position is random; each
	    	// call returns a new array.
	    	ret[7] = m_answerImage;
			Log.i("", "color object #7 = "+ret[7]);
    		RandomService.shuffle(ret);
    		return ret;
    	}
	}
	
	
	Integer getObjectThumbId(int colorId, int objectId)
	{
		// Resource names follow the pattern col_<colour>_<object>; colour 3 with object 2 gives
		// col_3_2.
		return m_data.m_languageService.image("col_"+Integer.toString(colorId)+"_"+Integer.toString(objectId));
	}	
	

	private void fillQuestions()
	{
		// A colour's number is its 1-based position here, which fixes the audio lookup and the
		// colour image names.
		final String colorStringIds[] = {"yellow", "red", "blue", "green", "orange",  "white", "violet", "black",  "pink", "brown",  "gray"};
		Integer colorAudios[]	= m_data.m_languageService.audio(colorStringIds);

		Integer[] colorNumbers = NumberService.range(1, 11);
	    if (!m_data.hasBrownAndWhiteAudio()) {
	    	// Numbers 6 and 10 are white and brown in the list above.
	    	colorNumbers = NumberService.removeNumber(colorNumbers, 6);
	    	colorNumbers = NumberService.removeNumber(colorNumbers, 10);
	    }
		
		RandomService.shuffle(colorNumbers);
		
		m_questions = new ArrayList<SameColorsQuestion>();
		for (int i = 1; i <= colorNumbers.length; i++) {
			// A colour's audio sits at index number-1 in colorAudios, so colour 2 uses the audio
			// for "red".
			m_questions.add(new SameColorsQuestion(colorNumbers[i-1], colorAudios[colorNumbers[i-1]-1]));
		}
	}


	@Override
	public void finishActivity() {
        // Called by m_data through OnActivityFinishListener; it moves on to the next question, or
        // finishes once past the last.
        loadQuestion(m_data.m_curentQuestionNumber+1);
	}
	
	private int getTurtleJumpDelay() {
		// The length of the turtle's fall in milliseconds, which also sets the delay before its
		// jump and is added into the question-1 start offset.
		return 800;
	}

}
