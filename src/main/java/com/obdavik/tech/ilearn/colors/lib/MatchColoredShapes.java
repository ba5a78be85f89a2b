/*
 * Runs a drag-and-drop lesson in which the child drags the correctly colored shape onto an
 * uncolored outline. onCreate builds one question per color number, and loadQuestion then rebuilds
 * the page for each one: a background panel, the empty outline, a four-column grid of eight
 * colored shapes revealed one by one, a turtle image and the lesson menu. The grid's touch
 * listener starts the drags, and the two drop listeners judge each drop against the current
 * question. A correct drop plays the color audio, then after a delay finishes the question and
 * loads the next; asking for a number past the last question finishes the activity. The drag
 * fields and m_advance are shared between these listeners and the lifecycle methods.
 */
package com.obdavik.tech.ilearn.colors.lib;

import android.content.ClipData;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.NumberService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.iLearnColors.R;
import com.obdavik.tech.utils.CViewAnimationService;

import java.util.ArrayList;
import java.util.List;

public class MatchColoredShapes extends GeneralLesson implements OnActivityFinishListener {
	
	/**
	 * One entry per color number kept by fillQuestions; question number n reads index n-1.
	 */
	private List<ColoredShapeQuestion> m_questions;
	private ColoredShapeQuestion m_currentQuestion;
    /**
     * Set by startDrag and read by both drop listeners; it is the grid shape last picked up, which
     * stays hidden while it is dragged.
     */
    private ImageView m_currentlyDraggedShape;
    /**
     * False from the start of each drag until the drop is judged, so that ACTION_DRAG_ENDED can
     * tell when a drag ended without any drop being judged.
     */
    protected boolean m_dropCompleted;
    /**
     * The pending advance after a correct drop; a posted runnable acts only while it is still the
     * value stored here.
     */
    private Runnable m_advance;
    
    @Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.question_page);
		// m_data must exist before fillQuestions, which reads its language service and brown/white
		// audio check, and fillQuestions must run before loadQuestion(1), which indexes
		// m_questions.
		m_data = new ColorsLessonData(this, TSectionType.DRAG_DROP, this);
		m_data.m_questionsToSolveBeforeActivityShow = 6;
		m_currentQuestion = null;
		m_currentlyDraggedShape=null;
		fillQuestions();
		RelativeLayout pageLayout = (RelativeLayout) findViewById(R.id.question_layout);
		pageLayout.setBackgroundResource(R.drawable.question_bg);
		MemoryManagement.unbindDrawables(pageLayout, false);
		loadQuestion(1);
	}	    
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	MemoryManagement.unbindDrawables(findViewById(R.id.question_layout), true);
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
    public void onResume()
    {
    	super.onResume();
    	m_data.resumeLesson();
    	if(m_currentQuestion!=null){
    		// A pause skips a pending advance, so a solved question advances once resumed.
    		if(m_advance != null)
    			new Handler().postDelayed(m_advance, 1200);
    	}
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	m_data.pauseLesson();
    }    
    
    private void loadQuestion(int questionNumber){
    	// Any number outside 1..size ends the activity; every advance asks for the current number
    	// + 1, so this is how the lesson ends after the last question.
    	if(questionNumber<1 || questionNumber > m_questions.size()){
			finish();
			return;
		}     
        
    	RelativeLayout questionLayout = (RelativeLayout) findViewById(R.id.question_layout);
    	MemoryManagement.unbindDrawables(questionLayout, false);
		m_data.m_curentQuestionNumber = questionNumber;
		m_currentQuestion = m_questions.get(m_data.m_curentQuestionNumber - 1);
        RelativeLayout shapesLayout = addShapesLayout(questionLayout);
		addEmptyShape(shapesLayout);
		// The time at which the last grid shape is due to appear; the stickers button is scheduled
		// against it below.
		long showCompletionTime = addShapes(shapesLayout);
		addTurtle(questionLayout);
		m_data.addBanner();
        m_data.addMenuButtons(questionLayout);
        m_data.addStickersButtonAfterTimeIfStillOnQuestion(questionLayout, showCompletionTime, questionNumber);
	}

	private RelativeLayout addShapesLayout(RelativeLayout pageLayout) {
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundResource(R.drawable.second_bg);
		int layoutWidth = getLayoutWidth();
		int layoutHeight = getLayoutHeight(layoutWidth);
		// Centers the panel in the width left over after the turtle, which addTurtle places at the
		// right edge; the bottom margin keeps the panel above the banner.
		int leftMargin = (m_data.m_displayWidth - layoutWidth - getTurtleWidth()) / 2;
		LayoutParams layoutParams = new LayoutParams(layoutWidth, layoutHeight);
		layoutParams.setMargins(leftMargin, 0, 0, m_data.m_adsMediator.getBannerHeight());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pageLayout.addView(layout, layoutParams);
		return layout;
	}

	private int getLayoutHeight(int width) {
		return ImageService.getScalledHeight(this, R.drawable.second_bg, width);
	}

	private int getLayoutWidth() {
		// The panel takes 1051/1280 of the display width, capped so that its height, scaled from
		// the background image, stays within 95% of the screen height above the banner; a 1280x800
		// display with a 0 px banner gives caps of 1051 px wide and 760 px high.
		int layoutWidth = m_data.m_displayWidth * 1051 / 1280;
		int maxHeight = (m_data.m_displayHeight - m_data.m_adsMediator.getBannerHeight()) * 95 / 100;
		return Math.min(layoutWidth, ImageService.getScalledWidth(this, R.drawable.second_bg, maxHeight));			
	}
	
	private int getShapeDimensions(){
		int maxShapeHeight = m_data.m_displayWidth * 180 / 1280;
		int layoutWidth = getLayoutWidth();
		int layoutHeight = getLayoutHeight(layoutWidth);
		// The shape side is the smallest of 18% of the panel width, 25% of the panel height and
		// 180/1280 of the display width; a 1051x700 panel on a 1280-wide display gives min(189,
		// 175, 180) = 175.
		int shapeWidth = layoutWidth * 18/ 100;
		int shapeHeight = layoutHeight * 25 / 100;
		return Math.min(Math.min(shapeWidth, shapeHeight), maxShapeHeight);		
	}
	
	private ImageView addEmptyShape(RelativeLayout shapesLayout) {
		// Reads the height set by addShapesLayout; the outline's top offset is 80/699 of that
		// height, so it scales with the panel.
		int pageHeight = shapesLayout.getLayoutParams().height;
		int shapeDimensions = getShapeDimensions();
		int marginTop = pageHeight * 80 / 699;
		ImageView emptyShape = ImageService.addImageWithWidthToLayout(m_currentQuestion.m_emptyShape, shapeDimensions, shapesLayout, 0, marginTop, 0, 0,
						RelativeLayout.CENTER_HORIZONTAL, null);
		// Only the outline's listener has a target, so only a drop on the outline can be correct.
		emptyShape.setOnDragListener(ShapeDropListener(emptyShape));
		RelativeLayout questionLayout = (RelativeLayout) findViewById(R.id.question_layout);
		// The page listener has no target, so a drop anywhere else on the page is judged wrong;
		// both listeners return true for every event and so both receive ACTION_DRAG_ENDED.
		questionLayout.setOnDragListener(ShapeDropListener(null));
		return emptyShape;
	}	
	
	/**
	 * Builds a drag listener bound to target, or to no target for the page background; the drags
	 * it handles are started by the grid's touch listener.
	 */
	private View.OnDragListener ShapeDropListener(final ImageView target) {

		 return new View.OnDragListener() {

	        @Override

	        public boolean onDrag(  View v, DragEvent event) {
	                int action = event.getAction();

	                switch (action) {

	                   case DragEvent.ACTION_DRAG_STARTED:

	                        break;

	                    case DragEvent.ACTION_DRAG_ENTERED:

	                        break;

	                    case DragEvent.ACTION_DRAG_EXITED:

	                        break;

	                    case DragEvent.ACTION_DROP:

	                        Log.i("","drop is done on the image");
	                        boolean correct = false;
	                        if(target!=null) {
				                // The tag is the drawable id set in getView, compared by value
				                // with the answer id.
				                Integer shape = (Integer) m_currentlyDraggedShape.getTag();
				                if(shape.equals(m_currentQuestion.m_answerImage)) {
					                correct = true;
				                }
	                        }

	                        if(correct){
		                        // The dragged shape stays hidden in the grid, and the outline
		                        // shows the colored answer image instead.
		                        ImageService.setImage(target, m_currentQuestion.m_answerImage);
		                        m_data.playAudio(m_currentQuestion.m_audio);
		                        // The 1200 ms delay lets the answer audio play; the lesson-active
		                        // check stops a paused lesson from advancing until it resumes, and
		                        // the advance runs once.
		                        m_advance = new Runnable(){
		                             @Override
		                             public void run() {
		                            	 if(m_data.m_lessonIsActive && m_advance == this){
		                            		 m_advance = null;
			                                 m_data.finishQuestion();
			                                 // When m_showNextQuestion is false nothing is loaded
			                                 // here; finishActivity, the listener handed to
			                                 // ColorsLessonData, loads the next number instead.
			                                 if(m_data.m_showNextQuestion)
			         							loadQuestion(m_data.m_curentQuestionNumber+ 1);                   		
		                            	 }
		                             }
		                        };
		                        new Handler().postDelayed(m_advance, 1200);
	                        }
	                        else{
	                        	m_data.playIncorrectBeep();
	                        	// A wrong drop makes the dragged shape visible in the grid again
	                        	// so it can be tried again.
	                        	m_currentlyDraggedShape.setVisibility(View.VISIBLE);
	                        }
	                        
			                // Marks the drag as judged so the ACTION_DRAG_ENDED that follows does
			                // not beep a second time.
			                m_dropCompleted = true;
	                        break;

	                    case DragEvent.ACTION_DRAG_ENDED:
		                    // The flag is still false only when the drag ended with no ACTION_DROP
		                    // on either listener; it is then treated as one wrong answer, and
		                    // setting the flag stops the second listener from repeating it.
		                    if(!m_dropCompleted){
		                    	m_dropCompleted = true;
			                    m_data.playIncorrectBeep();
	                        	m_currentlyDraggedShape.setVisibility(View.VISIBLE);
		                    }

	                    default:

	                        break;

	                }

	                return true;

	        }

	    };
	}
	
	/**
	 * Adapter for one question's eight shapes; it schedules each shape's delayed appearance and
	 * turns touches into drags.
	 */
	public class QuestionGrid extends BaseAdapter {
    	 private Context m_context;
    	 private Integer[] m_gridThumbIds;
    	 private Integer m_correctThumbId;
    	 private int m_imageWidth;
    	 private int m_imageHeight;
		 /**
		  * Length of the click clip; it sets both the gap between appearances and the length of
		  * each pop-in animation.
		  */
		 private long m_multiMediaTime;
		 public long m_showCompletionTime;
    	 
         public QuestionGrid(Context context, Integer[] gridThumbIds, Integer correctThumbId, int imageWidth) {
             m_context = context;
             m_correctThumbId = correctThumbId;
             m_imageWidth = imageWidth;
             m_imageHeight = imageWidth;
             m_gridThumbIds = gridThumbIds.clone();
			 m_multiMediaTime = m_data.m_examAudioPlayer.getRawFileLength(R.raw.multimedia_button_click_37);
			 // The time at which the last shape has appeared: with 8 shapes and a 300 ms clip, 500
			 // + 8*300 = 2900 ms.
			 m_showCompletionTime = getStartOffset() + gridThumbIds.length * m_multiMediaTime;
         }

         public int getCount() {
             return m_gridThumbIds.length;
         }

         public Object getItem(int position) {
             return null;
         }

         public long getItemId(int position) {
             return 0;
         }

         // create a new ImageView for each item referenced by the Adapter
         public View getView(int position, View convertView, ViewGroup parent) {
                 // A recycled view is handed back unchanged, so the appearance timer and touch
                 // listener are set up once for each view created here.
                 if (convertView != null) {  
                     return convertView;
                 } 
                 final ImageView imageView = new ImageView(m_context);          
                 imageView.setLayoutParams(new GridView.LayoutParams(m_imageWidth, m_imageHeight));
                 imageView.setImageResource(m_gridThumbIds[position]);
                 imageView.setTag(m_gridThumbIds[position]);
				 // Starts hidden and appears at its scheduled slot, position 0 after 500 ms,
				 // position 1 one clip later; a paused lesson shows it without sound or animation.
				 imageView.setVisibility(View.INVISIBLE);
				 long time = position * m_multiMediaTime + getStartOffset();
				 new Handler().postDelayed(new Runnable(){
					 @Override
					 public void run() {
						 imageView.setVisibility(View.VISIBLE);
						 if(m_data.m_lessonIsActive){
							 m_data.playAudio(R.raw.multimedia_button_click_37);
							 CViewAnimationService.scaleAnimation(imageView,0.0f,1.0f,0.0f,1.0f, m_multiMediaTime, 0);
						 }
					 }
				 }, time);
				 imageView.setOnTouchListener(new View.OnTouchListener() {
	                 public boolean onTouch(View v, MotionEvent event) {
	                	 // Shapes not yet revealed, or already being dragged, ignore touches and
	                	 // report them as unhandled.
	                	 if(imageView.getVisibility() != View.VISIBLE)
	                		 return false;
	                	 startDrag(imageView);
	                	 return true;
	                 }
				 });
                 return imageView;
         }  
         
         private void startDrag(ImageView shape) {
        	 // Reset before the drag starts so the drop listeners see an unjudged drag; the shape
        	 // is passed as the drag's local state, and its shadow is built before the shape is
        	 // hidden.
        	 m_dropCompleted = false;
        	 shape.startDrag(ClipData.newPlainText("",""), new View.DragShadowBuilder(shape), shape, 0);
        	 m_currentlyDraggedShape = shape;
        	 shape.setVisibility(View.INVISIBLE);
         }
         
         public int getImageWidth()
         {
			 return m_imageWidth;
         }
         
         public int getImageHeight()
         {
 			 return m_imageHeight;
          }
 	}
	
	private void addTurtle(RelativeLayout pageLayout) {
		int width = getTurtleWidth();
		// The edge gap is 1/20 of the turtle width; on a 1280-wide display the turtle is 240 px
		// and the gap 12 px, so the left margin is 1280-240-12 = 1028, and the bottom margin is at
		// least 12 px or the banner height.
		int minDimension = width / 20;
		int bottomMargin = Math.max(minDimension, m_data.m_adsMediator.getBannerHeight());
		int leftMargin = (m_data.m_displayWidth - width - minDimension);
		ImageService.addImageWithWidthToLayout(R.drawable.tortois, width, pageLayout, leftMargin, 0, 0, bottomMargin,
				RelativeLayout.ALIGN_PARENT_BOTTOM, null);
	}

	private int getTurtleWidth() {
		return m_data.m_displayWidth * 240 / 1280;
	}	
	
	private int getStartOffset(){
		// Delay before the first grid shape appears; QuestionGrid also adds it to the completion
		// time.
		return 500;
	}
	
	private void fillQuestions(){
		// Audio names indexed by color number minus one: number 1 picks red, number 5 brown and
		// number 10 white.
		String[] audioArray = {"red","blue", "green", "yellow", "brown", "orange", "violet", "pink", "black", "white", "gray"};
		Integer[] colorAudios = m_data.m_languageService.audio(audioArray);
		Integer[] colorNumbers = NumberService.range(1, 11);
		// Without brown and white audio, numbers 5 and 10 are dropped, which gives two fewer
		// questions.
		if(!m_data.hasBrownAndWhiteAudio()) {
			colorNumbers = NumberService.removeNumber(colorNumbers, 5);
			colorNumbers = NumberService.removeNumber(colorNumbers,  10);
		}
		// Shuffled once, so question order follows this color order; each question then takes the
		// first entry of a freshly shuffled shape list, so shapes repeat at random.
		RandomService.shuffle(colorNumbers);
		Integer[] shapes = NumberService.range(1, 3);
		m_questions = new ArrayList<ColoredShapeQuestion>();
		
		for(int i = 1; i <= colorNumbers.length; i ++){
			RandomService.shuffle(shapes);
			m_questions.add(new ColoredShapeQuestion(shapes[0], colorNumbers[i - 1], colorAudios[colorNumbers[i - 1] - 1]));
		}
	}	
	
	private Integer getShapeThumbId(int shape, int number, boolean noColor) {
		// Joins the shape prefix with an index: colored images use 2n-1 and empty outlines 2n, so
		// shape 1 with number 3 gives cir_puz_5 colored and cir_puz_6 empty.
		String src = getShape(shape) + "_puz_" + Integer.toString(number * 2 - (noColor ? 0 : 1));
		return m_data.m_languageService.image(src);
	}	
	
	/**
	 * One question: the empty outline, the colored answer, the color's audio, and eight colored
	 * candidates that all share one shape.
	 */
	private class ColoredShapeQuestion{
		Integer m_emptyShape;
		Integer[] m_fullShapes;
		Integer m_answerImage;
		Integer m_audio; 
		public ColoredShapeQuestion(Integer shape, Integer number, Integer audio) {
			m_emptyShape = getShapeThumbId(shape, number, true);
			m_audio = audio;			
			
			// Distractors are read in shuffled order from NumberService.range(1, 11), skipping the
			// answer's number once, so the seven other entries are distinct colors of the same
			// shape.
			Integer[] otherNumbers = NumberService.range(1, 11);
			RandomService.shuffle(otherNumbers);
			m_fullShapes = new Integer[8];
			m_answerImage = getShapeThumbId(shape, number, false);
			// The answer goes first and is then moved by the final shuffle, so its position in the
			// grid is random.
			m_fullShapes[0] = m_answerImage;
			int j = 0;
			for(int i = 1; i < m_fullShapes.length; i ++){
				if(otherNumbers[j] == number)
					j++;
				m_fullShapes[i] = getShapeThumbId(shape, otherNumbers[j], false);
				j++;
			}
			RandomService.shuffle(m_fullShapes);
		}
	}
	
	private long addShapes(RelativeLayout pageLayout) {
		ViewGroup.LayoutParams layoutParams = pageLayout.getLayoutParams();
		RelativeLayout shapesLayout = new RelativeLayout(this);

		// The grid area's size and offsets are fractions of the panel on a 1050 by 699 scale, so
		// they grow and shrink with the panel.
		int width = layoutParams.width * 960 / 1050;
		int height = layoutParams.height *350 / 699;
		LayoutParams lp = new LayoutParams(width, height);
		lp.leftMargin = layoutParams.width * 45 / 1050;
		lp.topMargin = layoutParams.height * 300 / 699;

		Integer[] shapes = m_currentQuestion.m_fullShapes;
		int imageDimensions = getShapeDimensions();
		QuestionGrid gridAdapter = new QuestionGrid(this, shapes, m_currentQuestion.m_answerImage, imageDimensions);
		GridView questionGrid = new GridView(this);
        // Four columns lay the eight shapes out as two rows of four.
        questionGrid.setNumColumns(4);
        questionGrid.setGravity(Gravity.CENTER);
        questionGrid.setAdapter(gridAdapter);
        LayoutParams gridLayoutParameter = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gridLayoutParameter.addRule(RelativeLayout.CENTER_IN_PARENT);
		// A transparent selector keeps touched cells from being highlighted.
		questionGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        shapesLayout.addView(questionGrid, gridLayoutParameter);
		pageLayout.addView(shapesLayout, lp);
		return gridAdapter.m_showCompletionTime;
	}

	@Override
	public void finishActivity() {
		loadQuestion(m_data.m_curentQuestionNumber + 1);
	}
	
	private String getShape(int shape){
		// 1 maps to cir, 2 to sq, and every other value to tria.
		if(shape == 1)
			return "cir";
		if (shape == 2)
			return "sq";
		else return "tria";
	}
}
