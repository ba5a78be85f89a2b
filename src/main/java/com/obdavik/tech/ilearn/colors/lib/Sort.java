/*
 * Runs a colour-sorting lesson in which the child drags object pictures from a bottom banner into
 * one of two turtle containers, each turtle tied to a colour audio. fillQuestions builds a random
 * list of questions up front, and loadQuestion then shows them one at a time, beginning at 1. For
 * each question, loadQuestion rebuilds the layout and the two turtles fly in at fixed delays; the
 * shuffled objects appear later. A touch starts a drag, and ContainerDropListener decides whether
 * the drop matches the container's colour, filling a slot or returning the object. Drags share
 * m_currentlyDraggedObject and m_dropCompleted, and m_completedDrops counts correct drops until
 * all six are placed, after which the next question is loaded.
 */
package com.obdavik.tech.ilearn.colors.lib;

import android.content.ClipData;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.NumberService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.iLearnColors.R;

import java.util.ArrayList;
import java.util.List;

public class Sort extends GeneralLesson implements OnActivityFinishListener {
	
	/**
	 * Set by loadQuestion; the drop listener and isDone read its turtles, audios and objects.
	 */
	private SortQuestion m_currentQuestion = null;
	/**
	 * Built once by fillQuestions; question number n is stored at index n - 1.
	 */
	private List<SortQuestion> m_questions;
	private int m_questionsNumber = 12;
	private long m_leftTurtleShowTime = 800;	// left turtle is shown after this time
	/**
	 * Also the base time for the rest of the question: objects appear at 1600 + 1000 = 2600 ms and
	 * the stickers button at 1600 + 1400 = 3000 ms.
	 */
	private long m_rightTurtleShowTime = 1600;	// right turtle is shown after this time
	/**
	 * Correct drops in the current question, reset by loadQuestion; isDone compares it with the
	 * object count, which is six.
	 */
	private int m_completedDrops;
	/**
	 * Set by startDrag and made visible again whenever a drop is rejected.
	 */
	private ImageView m_currentlyDraggedObject;
	/**
	 * Every drag listener gets ACTION_DRAG_ENDED, so this flag lets only the first one act, and
	 * only when no ACTION_DROP was handled.
	 */
	private boolean m_dropCompleted;
	
    /**
     * Cheer sounds; one is picked at random when a container is filled.
     */
    private Integer[] m_excited =
    {
    		R.raw.cartoon_astonished_1,
	    	R.raw.cartoon_astonished_3,
	    	R.raw.cartoon_he_hey_1,
	    	R.raw.cartoon_hooray_1,
	    	R.raw.cartoon_hooray_2,
	    	R.raw.cartoon_wow_1,
	    	R.raw.cartoon_yea_yippee_1,
	    	R.raw.cartoon_yeahs_3
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // FULL SCREEN
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
		// set content view
		setContentView(R.layout.question_page);
		
		// data
        m_data = new ColorsLessonData(this, TSectionType.SORT, this);
        m_data.m_questionsToSolveBeforeActivityShow = 6;
        
        
		// m_data must exist before fillQuestions, which reads its language service, and the
		// questions must exist before loadQuestion(1) indexes them.
		m_currentQuestion = null;
		
		// fill questions
		fillQuestions();		
		
		// add background picture
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.question_layout);
		
		rl.setBackgroundResource(R.drawable.play_bg);
		
		// unbind views
	    MemoryManagement.unbindDrawables(rl, false);    				

        // load question
		loadQuestion(1);
	}

	@Override
	public void onDestroy() {
	
		super.onDestroy();				

		// Unbinds with true here, while loadQuestion passes false between questions.
		View rl = findViewById(R.id.question_layout);
		
		// unbind views
	    MemoryManagement.unbindDrawables(rl, true);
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
    	// Lesson timers and audio follow the activity lifecycle through m_data.
    	m_data.resumeLesson();
	}
    
    @Override
    public void onPause()
    {
		super.onPause();
    	m_data.pauseLesson();
    }
    
    /**
     * Clears the layout and builds the question with the given 1-based number; the turtle and
     * object steps are posted with delays, so this returns before they appear.
     */
    private void loadQuestion(int questionNumber)
	{
    	// out of range: finish lesson
    	if (questionNumber < 1 || questionNumber > m_questions.size())
    	{
    		// Calling with m_questions.size() + 1 after the last question ends the activity.
    		finish();
    		return;
    	}
    	
    	
        // layout
        final RelativeLayout rl = (RelativeLayout)findViewById(R.id.question_layout);
        
        // unbind previous level/page views
        MemoryManagement.unbindDrawables(rl, false);

		// share current question number to use it with turtle listeners
		m_data.m_curentQuestionNumber = questionNumber;	
		
		// get new question
		m_currentQuestion = m_questions.get(m_data.m_curentQuestionNumber - 1);
		
    	// add menu buttons
    	m_data.addMenuButtons(rl);

    	// no drops
		m_completedDrops = 0;
    	
        // turtles
		addTurtle(rl, true);
		// The left container is added first, then the right one. The left turtle shows at 800 ms
		// and the right at 1600 ms.
		addTurtle(rl, false);						
		
        // add object banner after showing
		// right turtle listener
        addObjectsAfterTurtles(rl);
        
        // add banner
        m_data.addBanner();	
        
        // show stickers button
        m_data.addStickersButtonAfterTimeIfStillOnQuestion(
        	rl,
        	m_rightTurtleShowTime + 1400,
        	questionNumber);    	        	
	}
    
    /**
     * Objects appear only after both turtles, and are skipped if the lesson stopped in the
     * meantime; unlike the turtles, this does not check the question number.
     */
    private void addObjectsAfterTurtles(
    	final RelativeLayout rl)
    {
        // post delayed command to show objects
        Handler handler = new Handler();
        
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if (!m_data.m_lessonIsActive)		// if finish button pressed
            		return;
            	
            	addObjects(rl);
            }
        }, m_rightTurtleShowTime + 1000);
    }
    
    /**
     * Positions are given on a 1280x768 reference and scaled to the display. With a width of 1920,
     * the left x is 1920*110/1280 = 165, the right x is 1920*710/1280 = 1065, and the container
     * width is 1920*458/1280 = 687.
     */
    private void addTurtle(final RelativeLayout rl,
		final boolean leftTurtle)
    {
    	int turtleOffset = 110;
    	int offsetFromRight = 710;
    	
    	int turtleX = m_data.m_displayWidth * (leftTurtle ? turtleOffset : offsetFromRight) / 1280;
    	// Scaled from 110/768, less the ad banner height, then reduced to three quarters; at a
    	// height of 1080 with no banner: 1080*110/768 = 154, 154*3/4 = 115.
    	int turtleY = ((m_data.m_displayHeight * turtleOffset / 768 - m_data.m_adsMediator.getBannerHeight()) * 3) / 4;

    	// container size

    	int containerWidth = m_data.m_displayWidth * 458 / 1280;
    	int containerHeight = m_data.m_displayHeight * 456 / 768;
    	
    	int scalledHeight = ImageService.getScalledHeight(this, R.drawable.container, containerWidth);
    	
    	int y_offset_of_container = m_data.m_displayHeight * 14 / 768;
    	
    	// The space above the container image, which sits at the bottom; the turtle fills it plus
    	// a small 14/768 offset.
    	int objectDropRegionY = containerHeight - scalledHeight;
    	
    	int turtleHeight = y_offset_of_container + objectDropRegionY;
    	
    	// The width keeps the turtle image's aspect ratio at the computed height.
    	int turtleWidth = ImageService.getScalledWidth(this, leftTurtle ? m_currentQuestion.m_turtle1 : m_currentQuestion.m_turtle2, turtleHeight);
    	
    	// logging
    	Log.i("", "Sort: turtleHeight = " + turtleHeight + "; turtleWidth = " + turtleWidth);
    	    	    	
    	// container
    	RelativeLayout container = new RelativeLayout(this);
    	// The Boolean tag is how the drop listener tells the left container from the right.
    	container.setTag(leftTurtle);		// is left container
    	
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        	containerWidth,
        	containerHeight);
        
        params.setMargins(turtleX, turtleY, 0, 0);
        
        rl.addView(container, params);

        // container image
    	int containerId = R.drawable.container;
    	    	
    	ImageService.addImageWithWidthToLayout(containerId, containerWidth, container, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
    		    	
    	// turtle image
    	
    	long showingTime = leftTurtle ? m_leftTurtleShowTime : m_rightTurtleShowTime;
    	
    	Integer turtleImageId = leftTurtle ? m_currentQuestion.m_turtle1 : m_currentQuestion.m_turtle2;
    	
    	ImageView turtle;
    	
    	// Captured so that the delayed runnable does nothing if another question has been loaded
    	// by then.
    	final int questionNumber = m_data.m_curentQuestionNumber;
    	final Integer turtleAudioId = leftTurtle ? m_currentQuestion.m_audio1 : m_currentQuestion.m_audio2;
    	
        Handler handler = new Handler();
        
        turtle = ImageService.addImageWithWidthToLayout(turtleImageId, turtleWidth, container, 0, 0, 0, 0, RelativeLayout.CENTER_HORIZONTAL, null);
        
        // Hidden until its delay elapses; the fly-in animation and colour audio start together.
        turtle.setVisibility(View.INVISIBLE);
        
        // The container gets its own drop listener after the slots are added below.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	
        		if (m_data.IsStillOnQuestion(questionNumber))
            	{            		
                	// play turtle audio
            		m_data.playAudio(turtleAudioId);
                	            		
            		turtle.setVisibility(View.VISIBLE);
            		
                	Animation a = AnimationUtils.loadAnimation(Sort.this,
                		leftTurtle ? R.anim.flyin_from_left : R.anim.flyin_from_right);
                	
                	turtle.startAnimation(a);
            	}
            }
        }, showingTime);
                
    	
    	// add object place holders
    	// place holder values are -1, indicating that no object is at this position
    	addObjectPlaceHolders(container, containerWidth, scalledHeight, objectDropRegionY);
    	
    	// add container drop listener
    	container.setOnDragListener(ContainerDropListener(container));
    	
    }
    
    /**
     * Adds three empty square slots at fixed proportions of the container, using 515 as the
     * reference width and 181 as the reference image height. The -1 tag marks a free slot. For
     * example, with containerWidth 687, the first slot's x is 687*80/515 = 106.
     */
    private void addObjectPlaceHolders(
    	final RelativeLayout container,
    	int containerWidth,
    	int containerHeight,
    	int objectDropRegionY)
    {
    	int p1_x = containerWidth * 80 / 515;
    	int p2_x = containerWidth * 200 / 515;
    	int p3_x = containerWidth * 340 / 515;
    	
    	int p1_y = objectDropRegionY - containerHeight * 20 / 181;
    	int p2_y = objectDropRegionY + containerHeight * 15 / 181;
    	int p3_y = objectDropRegionY - containerHeight * 8 / 181;
    	
    	int objectWidth1 = m_data.m_displayWidth * 80 / 1280;
    	int objectWidth2 = m_data.m_displayWidth * 110 / 1280;
    	int objectWidth3 = m_data.m_displayWidth * 95 / 1280;
    	
    	ImageView imageView;
    	
    	// place 1
        imageView = ImageService.addImageWithWidthToLayout(0, objectWidth1, container, p1_x, p1_y, 0, 0, -1, null);        
        // Height is set to the width so that each slot is square.
        imageView.getLayoutParams().height = objectWidth1;
        imageView.setTag(-1);
        
    	// place 2
        imageView = ImageService.addImageWithWidthToLayout(0, objectWidth2, container, p2_x, p2_y, 0, 0, -1, null);
        imageView.getLayoutParams().height = objectWidth2;
        imageView.setTag(-1);
        
    	// place 3
        imageView = ImageService.addImageWithWidthToLayout(0, objectWidth3, container, p3_x, p3_y, 0, 0, -1, null);
        imageView.getLayoutParams().height = objectWidth3;
        imageView.setTag(-1);
    }
    
    /**
     * Returns the first child, in the order added, whose tag is -1, or null when all slots are
     * filled. Every child must be an ImageView, because each one is cast.
     */
    private ImageView getObjectPlaceHolder(RelativeLayout layout)
    {
    	ImageView imageView;
    	
    	for (int i = 0; i < layout.getChildCount(); i++)
    	{    	
    		imageView = (ImageView)layout.getChildAt(i);
    		
    		Integer tagObj = (Integer)imageView.getTag();
    		
    		if (tagObj != null && tagObj.equals(-1))
    			return imageView;
    	}
    	
    	return null;
    }
    
    /**
     * Passing null gives the listener for the root layout, which handles drops outside both
     * containers. Every event returns true, so each listener keeps receiving the drag events,
     * including ACTION_DRAG_ENDED.
     */
    private View.OnDragListener ContainerDropListener(final RelativeLayout container)
    {
    	return new View.OnDragListener() {

    		  @Override
    		  public boolean onDrag(View v, DragEvent event) {

    		    final int action = event.getAction();

    		    switch(action) {

    		      // Reached when the drag ended with no drop handled, so the object goes back to
    		      // the banner with an error beep.
    		      case DragEvent.ACTION_DRAG_ENDED:
    		    	  if (m_dropCompleted)
    		    		  break;
    		    	  
    		    	  m_dropCompleted = true;
    		    	  
    		    	  m_data.playIncorrectBeep();
    				  
    	    		  // return object to its place
    	    		  m_currentlyDraggedObject.setVisibility(View.VISIBLE); 
    		      break;
    		      
    		      // Set first so that the ACTION_DRAG_ENDED that follows is ignored by every
    		      // listener.
    		      case DragEvent.ACTION_DROP:
    		    	  
    		    	  m_dropCompleted = true;
    		    	  
    		    	  // A drop on the root layout, outside the containers, is always wrong.
    		    	  if (container == null)
    		    	  {
            	    	  m_data.playIncorrectBeep();
            			  
            	    	  // return object to its place
            	    	  m_currentlyDraggedObject.setVisibility(View.VISIBLE);    		    		  
    		    		  break;
    		    	  }

    				  boolean isLeftContainer = (Boolean)container.getTag();
    				  
    				  Log.i("", "drop is done on the left=" + isLeftContainer + " container");
	
    				  // The drop is correct when the dragged object's colour audio, looked up
    				  // through its image-id tag, equals this container's audio. A correct object
    				  // stays hidden in the banner and appears in a slot instead.
    				  Integer audioId = (isLeftContainer ? m_currentQuestion.m_audio1 : m_currentQuestion.m_audio2);    				  
    				  
    				  // get object image id from tag
    				  Integer objectImageId = (Integer)m_currentlyDraggedObject.getTag();
    				  
	    			  // if correct
	    			  if (audioId.equals(m_currentQuestion.getAudio(objectImageId)))
	    			  {
	    		    	  // correct drop number
	    		    	  m_completedDrops++;	    				  
	    	    		  
	    				  // length
	    				  long totalLength = m_data.m_examAudioPlayer.getRawFileLength(audioId);
	    				  
	    				  // play
	    				  m_data.playAudio(audioId);
	    	    				  
	    				  // fill place
	    				  ImageView imagePlace = getObjectPlaceHolder(container);	    				  
	    				  
	    				  // A null slot would mean the container was already full, so the count
	    				  // still rises but no image is shown.
	    				  if (imagePlace != null)
	    				  {
	    					  Log.i("", "Sort: imagePlace != null");
	    					    					  
		    				  // The object image becomes the slot's background, and setting the
		    				  // tag to 0 marks the slot as taken.
		    				  imagePlace.setBackgroundResource(objectImageId);
		    				  
		    				  // place is filled
		    				  imagePlace.setTag(0);
	    				  }
	    				  else
	    					  Log.i("", "Sort: imagePlace == null");

	    				  // container completion
	    				  if (isContainerDone(container))
	    				  {	    					  	    					  
		    				  Handler handler = new Handler();
		    				  
		    				  // The 1-based random number is shifted down to an array index.
		    				  int excitedAudioNumber = RandomService.rand(1, m_excited.length);
		    				  
		    				  Integer audio = m_excited[excitedAudioNumber - 1];
		    				  
				              // The cheer is delayed by the colour audio's length so the two do
				              // not overlap, and totalLength grows so the next question waits for
				              // both. With 900 ms and 1200 ms clips, the next question loads after
				              // 900 + 1200 + 200 = 2300 ms.
				              handler.postDelayed(new Runnable() {
						          @Override
						          public void run() {
						        	  if (!m_data.m_lessonIsActive)
						        		  return;
						        	  
						        	  m_data.playAudio(audio);
						          }
						      }, totalLength);
				              
				              totalLength += m_data.m_examAudioPlayer.getRawFileLength(audio);
	    				  }
	    				  
	    				  // total completion
	    				  if (isDone())
	    				  {
			        		  // next question after delay
			        		  
			        		  new Handler().postDelayed(new Runnable() {
			        			  
			        		                @Override
			        		                public void run() {
			    			        	    	// After the wait, the question is closed through
			    			        	    	// m_data, and the next one is loaded here only when
			    			        	    	// m_showNextQuestion is set.
			    			        	    	if (!m_data.m_lessonIsActive)
			    			        	    		return;
			    			        	    	
			    			        	    	// finish question
			    			        	    	m_data.finishQuestion();
			        		                	
			    			        	    	// show
			        		                	if (m_data.m_showNextQuestion)
			        		                		loadQuestion(m_data.m_curentQuestionNumber + 1);
			        		                }
			        		            }, totalLength + 200);
	    				  }
	    			  }
	    			  else
	    			  {
		    			  // incorrect sound
		    			  m_data.playIncorrectBeep();
		    			  
		    			  // return object to its place
		    			  m_currentlyDraggedObject.setVisibility(View.VISIBLE); 
	    			  }    				  
    		    	  // Other drag actions fall through and are accepted unchanged.
    		    	  break;
    		    }

    		    return true;
    		  }
    		};
    }
    
    /**
     * A container is full once none of its slots is still tagged -1.
     */
    protected boolean isContainerDone(RelativeLayout container)
    {
    	return getObjectPlaceHolder(container) == null;
    }
    
    protected boolean isDone()
    {
    	// getObjects builds and shuffles a new array on each call; only its length is used here.
    	return  m_completedDrops == m_currentQuestion.getObjects().length;
    }
    
    /**
     * Builds the object banner on the 1280x768 reference. At 1280x768, the banner is 1050x190,
     * objectSize = min(171, 1050/7 = 150) = 150, the gap is (1050 - 6*150)/7 = 21, and objectY =
     * (190 - 150)/2 = 20.
     */
    private void addObjects(final RelativeLayout rl)
    {
    	int bannerWidth = 1050;
    	int bannerHeight = 190;
    	
    	// apply relative scale
    	bannerWidth = m_data.m_displayWidth * bannerWidth / 1280;
    	bannerHeight = m_data.m_displayHeight * bannerHeight / 768;
    	
    	// set from bottom
    	int y = m_data.m_displayHeight - bannerHeight - m_data.m_displayHeight * 1 / 768 - m_data.m_adsMediator.getBannerHeight();
    	int x = (m_data.m_displayWidth - bannerWidth) / 2;
    	
    	// banner layout
    	LinearLayout bannerLayout = new LinearLayout(this);
    	
    	bannerLayout.setBackgroundResource(R.drawable.objects_banner);
    	
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    		bannerWidth,
    		bannerHeight);
    	
    	params.setMargins(x, y, 0, m_data.m_displayHeight * 1 / 768 + m_data.m_adsMediator.getBannerHeight());
    	
    	rl.addView(bannerLayout, params);
        
        // objects
    	Integer[] objects = m_currentQuestion.getObjects();
    	    	
        // The size is capped by the banner height and by the width divided into one more share
        // than there are objects, leaving room for the gaps.
        int objectSize = Math.min(bannerHeight * 90/100, bannerWidth / (objects.length + 1));
        
        int objectGap = (bannerWidth - objects.length * objectSize) / (objects.length + 1);

        int objectY = (bannerHeight - objectSize) / 2;
        
        for (int i = 0; i < objects.length; i++)
        {
        	// The tag holds the image id, which the drop listener passes to getAudio.
        	ImageView object = ImageService.addImageToLayout(objects[i], objectSize, objectSize, objectGap, objectY, 0, 0, bannerLayout);
        	
        	// object tag ID
        	object.setTag(objects[i]);
        	
        	// Hidden objects, whether mid-drag or already placed, ignore touches, so each object
        	// can be placed only once.
        	object.setOnTouchListener(new View.OnTouchListener() {
        		  
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                	// if object is hidden, not handling touch
                	if (object.getVisibility() != View.VISIBLE)
                		return false;
                	
                    startDrag(object);
                    return true;
                    
        		}
      		});          
        }
        
        // let's animate banner
    	Animation a = AnimationUtils.loadAnimation(this, R.anim.slow_flyin_from_left);
    	
    	// The root layout's drop listener is set after the banner, so drops that miss both
    	// containers are also handled.
    	bannerLayout.startAnimation(a);
    	
    	m_data.playAudio(R.raw.wood_block_slide_down_01);
    	
    	// drop listener on root for drops outside the containers
    	rl.setOnDragListener(ContainerDropListener(null));

    }
    
    /**
     * Starts a system drag with empty clip data and the view as local state, then hides the
     * original so that only the shadow moves. The drop listener restores it if the drop fails.
     */
    private void startDrag(ImageView obj)
    {
       // Reset for each drag so this drag's own ACTION_DROP or ACTION_DRAG_ENDED is handled.
       m_dropCompleted = false;
       
       // Create a new ClipData.
       ClipData data = ClipData.newPlainText("", "");       
       
       // Instantiate the drag shadow builder.
       View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(obj);
       
       // Start the drag.
       obj.startDrag(
		     data,			// The data to be dragged
		     shadowBuilder,	// The drag shadow builder
		     obj,			// Local state
		     0				// No flags
       );
       
       // last dragged obj
       m_currentlyDraggedObject = obj;
       
       // temporary hide object
       obj.setVisibility(View.INVISIBLE);
    }

    /**
     * One question: two turtle images, each with its colour audio and three object image ids.
     */
    private class SortQuestion
    {
    	public Integer m_turtle1;
    	public Integer m_turtle2;
    	public Integer m_audio1;
    	public Integer m_audio2;    	
    	public Integer[] m_objects1;
    	public Integer[] m_objects2;    	
    	
    	/**
    	 * Only the first three numbers of each array are used, resolved into new arrays, so the
    	 * caller may reshuffle its arrays afterwards without changing this question.
    	 */
    	public SortQuestion(
    		int turtleNumber1,
    		Integer audio1,
    		Integer[] objects1,
    		int turtleNumber2,
    		Integer audio2,
    		Integer[] objects2)
    	{
    		m_turtle1 = getTurtleThumbId(turtleNumber1);
    		m_turtle2 = getTurtleThumbId(turtleNumber2);
    		
    		m_audio1 = audio1;
    		m_audio2 = audio2;
    		
    		m_objects1 = new Integer[3];
    		m_objects2 = new Integer[3];
    		
    		// objects
    		for (int i = 0; i < 3; i++)
    			m_objects1[i] = getObjectThumbId(turtleNumber1, objects1[i]);
    		
    		for (int i = 0; i < 3; i++)
    			m_objects2[i] = getObjectThumbId(turtleNumber2, objects2[i]);
    	}
    	
    	/**
    	 * Joins both groups and shuffles them, giving a new order on every call; here 3 + 3 = 6
    	 * objects.
    	 */
    	public Integer[] getObjects()
    	{
    		// raw
    		Integer[] objects = new Integer[m_objects1.length + m_objects2.length];
    		
    		for (int i = 0; i < m_objects1.length; i++)
    			objects[i] = m_objects1[i];
    			
    		for (int i = 0; i < m_objects2.length; i++)
    			objects[m_objects1.length + i] = m_objects2[i];
    		
    		// random
    		RandomService.shuffle(objects);
    		
    		// return
    		return objects;
    	}
    	    	
    	/**
    	 * Returns the colour audio of the group that contains the image id, or 0 if neither group
    	 * does; the first group wins if both contain it.
    	 */
    	public Integer getAudio(Integer objectId)
    	{
    		for (int i = 0; i < m_objects1.length; i++)
    		{
    			if (objectId.equals(m_objects1[i]))
    				return m_audio1;
    		}
    		
    		for (int i = 0; i < m_objects2.length; i++)
    		{
    			if (objectId.equals(m_objects2[i]))
    				return m_audio2;
    		}
    		
    		return 0;
    	}    	
    }

	/**
	 * The listener's finish callback also moves to the next question; after the last one,
	 * loadQuestion finishes the activity.
	 */
	@Override
	public void finishActivity() {
		
    	// next question
        loadQuestion(m_data.m_curentQuestionNumber + 1);    	
	}
	
    /**
     * Turtle number 3 resolves to the resource named "clr_3".
     */
    private int getTurtleThumbId(int turtleNumber)
    {
    	String resourceName = "clr_" + Integer.toString(turtleNumber);
    	
    	// resource name -> image
    	int image = m_data.m_languageService.image(resourceName);    	  
    	    
    	return image;        
    }
    
    /**
     * Turtle 3 with object 2 resolves to "clr_3_2".
     */
    private int getObjectThumbId(int turtleNumber, int number)
    {
    	// image prefix
    	
    	String resourceName = "clr_" + Integer.toString(turtleNumber) + "_" + Integer.toString(number);
    	
    	// resource name -> image
    	int image = m_data.m_languageService.image(resourceName);
    	    	
    	return image;        
    }
    
    // filling question helper
    private void fillQuestions()
    {
    	// colour names
    	String[] colorTexts = new String[11];
    	
    	// Turtle number n uses colour index n - 1, which is why colorAudios[turtleNumber - 1] is
    	// passed below; turtle 4, for example, is yellow.
    	colorTexts[0] = "red";
    	colorTexts[1] = "blue";
    	colorTexts[2] = "green";
    	colorTexts[3] = "yellow";
    	colorTexts[4] = "orange";
    	colorTexts[5] = "pink";
    	colorTexts[6] = "gray";
    	colorTexts[7] = "white";
    	colorTexts[8] = "black";
    	colorTexts[9] = "brown";
    	colorTexts[10] = "violet";
    	
    	// colour audios
    	Integer[] colorAudios = m_data.m_languageService.audio(colorTexts);
    	
    	// turtles numbers
    	Integer[] turtleNumbers = NumberService.range(1, 11);
    	
    	// Turtle 10 maps to colorTexts[9], brown, and turtle 8 maps to colorTexts[7], white.
    	if (!m_data.hasBrownAndWhiteAudio())
    	{
    		turtleNumbers = NumberService.removeNumber(turtleNumbers, 10);		// no brown audio
    		turtleNumbers = NumberService.removeNumber(turtleNumbers, 8);		// no white audio    		
    	}
    	
    	// working arrays
    	Integer[] objects1 = NumberService.range(1, 4);
    	// Object numbers per turtle; they are reshuffled for each question, and SortQuestion takes
    	// the first three.
    	Integer[] objects2 = NumberService.range(1, 4);

    	// init question container
    	m_questions = new ArrayList<SortQuestion>();
    	
    	// init questions
    	SortQuestion question;
    	
    	// Each question takes the first two shuffled turtle numbers, so the two turtles in a
    	// question are always different, while turtles may repeat across questions.
    	for (int i = 0; i < m_questionsNumber; i++)
    	{
    		// shuffle numbers first
    		RandomService.shuffle(turtleNumbers);
    		
			RandomService.shuffle(objects1);
			RandomService.shuffle(objects2);
    		
    		question = new SortQuestion(
    			turtleNumbers[0],
    			colorAudios[turtleNumbers[0] - 1],
    			objects1,
    			turtleNumbers[1],
    			colorAudios[turtleNumbers[1] - 1],
    			objects2);
    		
    		m_questions.add(question);
    	}
    }	
}
