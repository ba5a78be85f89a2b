/*
 * Runs a colour memory-matching game as a fullscreen landscape activity. onCreate builds the
 * card-to-audio table, and loadQuestion lays out a background panel, a turtle image and a GridView
 * of card pairs. The inner QuestionGrid adapter pops each card in face up, flips them all face
 * down after a fixed delay and then unlocks clicks. Clicks open cards two at a time: a matching
 * pair is animated away with its colour's audio, and a mismatch is flipped back. Once every
 * position is matched, m_advance finishes the question through m_data and loads the next one;
 * questions 1 and 2 use 3 pairs, later ones 6.
 */
package com.obdavik.tech.ilearn.colors.lib;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.Flip3dAnimation;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.NumberService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.iLearnColors.R;
import com.obdavik.tech.utils.CViewAnimationService;

import java.util.HashMap;
import java.util.HashSet;

public class Memory extends GeneralLesson implements OnActivityFinishListener {
	/**
	 * Maps each card image resource id to the audio resource played when its pair is matched;
	 * fillCardsData fills it using the same index for image and sound.
	 */
	private HashMap<Integer, Integer> m_cardImageToAudio;
	/**
	 * Pool of card image ids, one per colour; it is reshuffled for every question.
	 */
	private Integer[] m_cardThumbIds;
	private GridView  m_gridView;
	/**
	 * Pending end-of-question action; it is non-null only between the final match and its
	 * successful run, which is what lets onResume repost it.
	 */
	private Runnable m_advance;

	/**
	 * EASY applies to questions 1 and 2 and HARD to all later ones; it selects the pair and column
	 * counts.
	 */
	public enum TComplexity {
		EASY,
		HARD
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView adds any
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.question_page);

		// The activity is passed twice: as the context and as the OnActivityFinishListener whose
		// finishActivity loads the next question.
		m_data = new ColorsLessonData(this, GeneralLesson.TSectionType.MEMORY, this);
		m_data.m_questionsToSolveBeforeActivityShow = 3;

		RelativeLayout layout = (RelativeLayout)findViewById(R.id.question_layout);
		layout.setBackgroundResource(R.drawable.question_bg);

		MemoryManagement.unbindDrawables(layout, false);
		// fillCardsData must run before loadQuestion, because addCards shuffles and reads
		// m_cardThumbIds.
		fillCardsData();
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
	public void onResume() {
		super.onResume();
		m_data.resumeLesson();
		// A pause skips a pending advance, so a finished question advances once resumed.
		if(m_advance != null)
			new Handler().postDelayed(m_advance, 1500);
	}

	@Override
	public void onPause() {
		super.onPause();
		m_data.pauseLesson();
	}

	/**
	 * Rebuilds the whole screen for one question. The number is stored first because
	 * getComplexity, reached through addCards, reads it. The returned completion time drives both
	 * the stickers button and the song, which starts 1000 ms before the cards finish appearing.
	 */
	private void loadQuestion(int currentQuestionNumber) {
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.question_layout);
		MemoryManagement.unbindDrawables(layout, false);
		m_data.m_curentQuestionNumber = currentQuestionNumber;

		RelativeLayout playLayout = addPlayLayout(layout);
		addTurtle(layout);
		long showCompletionTime = addCards(playLayout);
		m_data.addBanner();
		m_data.addMenuButtons(layout);
		m_data.addStickersButtonAfterTimeIfStillOnQuestion(layout, showCompletionTime, currentQuestionNumber);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Integer audio = RandomService.rand(1, 2) > 1 ? R.raw.cartoon_singing_1 : R.raw.cartoon_singing_2;
				m_data.playAudio(audio);
			}
		}, showCompletionTime - 1000);
	}

	@SuppressWarnings("ResourceType")
	private long addCards(RelativeLayout layout) {
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		int layoutWidth = lp.width;
		int layoutHeight = lp.height;

		int numberOfPairs = getPairsNumber();
		int columns = getColumnsNumber();
		int rows = (2 * numberOfPairs) / columns;
		int cardDims = getCardDimension(layoutWidth, layoutHeight, rows, columns);
		
		// The grid takes only the first numberOfPairs ids, so this shuffle picks which colours
		// appear.
		RandomService.shuffle(m_cardThumbIds);
		QuestionGrid questionGrid = new QuestionGrid(this, m_cardThumbIds, numberOfPairs, cardDims);
		
		// The same gap is used between rows and as top and bottom padding, so the leftover height
		// is split evenly.
		int intraVspacing = getInbetweenImagesHeightSpacing(layoutHeight, cardDims, rows);
		
		m_gridView = new GridView(this);
		
		m_gridView.setNumColumns(columns);
		m_gridView.setVerticalSpacing(intraVspacing);
		m_gridView.setGravity(Gravity.CENTER);
		m_gridView.setAdapter(questionGrid);
		m_gridView.setOnItemClickListener(questionGrid);
		m_gridView.setPadding(0, intraVspacing, 0, intraVspacing);
		m_gridView.setClipToPadding(false);
		
		
		RelativeLayout.LayoutParams gvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		gvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// The transparent selector removes the grid's default highlight on touched cards.
		m_gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		layout.addView(m_gridView, gvParams);

		return questionGrid.m_showCompletionTime;
	}
	
	/**
	 * Splits the height left over after the rows of cards into rows + 1 equal gaps; e.g. a height
	 * of 600 with 2 rows of 255 gives (600 - 510) / 3 = 30.
	 */
	private int getInbetweenImagesHeightSpacing(int layoutHeight, int cardDims, int rows) {
		return (layoutHeight - rows * cardDims) / (rows + 1);
	}
	
	/**
	 * Returns the largest square card that fits 85% of the width across the columns and 90% of the
	 * height down the rows; e.g. 900x600 with 3 columns and 2 rows gives min(765/3 = 255, 540/2 =
	 * 270) = 255.
	 */
	private int getCardDimension(int layoutWidth, int layoutHeight, int rows, int columns) {
		int cardWidth = layoutWidth * 85 / 100;
		cardWidth /= columns;
		
		int cardHeight = layoutHeight * 90 / 100;
		cardHeight /= rows;
		
		return Math.min(cardWidth, cardHeight);
	}

	private void addTurtle(RelativeLayout layout) {
		int turtleWidth = getTurtleWidth();
		int turtleRightMargin = getTurtleRightMargin();

		// The turtle sits against the right edge, and it is raised by the banner height or the
		// margin, whichever is larger.
		int turtleRelativeLeft = m_data.m_displayWidth - turtleWidth - turtleRightMargin;
		int turtleRelativeBottom = Math.max(m_data.m_adsMediator.getBannerHeight(), turtleRightMargin);
		ImageService.addImageWithWidthToLayout(R.drawable.tortois, turtleWidth, layout, turtleRelativeLeft, 0, 0, turtleRelativeBottom, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
	}

	private int getTurtleWidth() {
		// Scales a 210-pixel width from a 1280-wide reference display; e.g. a 1280 display gives
		// 210 and a 1920 display gives 315.
		return 210 * m_data.m_displayWidth / 1280;
	}

	private int getTurtleRightMargin() {
		// The margin is one twentieth of the turtle width, e.g. 210 gives 10.
		return getTurtleWidth() / 20;
	}

	private int getLayoutHeight() {
		// The height is capped at 95% of the space above the banner, and by the height
		// ImageService.getScalledHeight gives for mem_black_bg at 920/1280 of the display width.
		int availableHeight = (m_data.m_displayHeight - m_data.m_adsMediator.getBannerHeight()) * 95 / 100;
		int widthLimit = 920 * m_data.m_displayWidth / 1280;
		return Math.min(availableHeight, ImageService.getScalledHeight(this, R.drawable.mem_black_bg, widthLimit));
	}

	private RelativeLayout addPlayLayout(RelativeLayout layout) {
		RelativeLayout playLayout = new RelativeLayout(this);
		playLayout.setBackgroundResource(R.drawable.mem_black_bg);

		int playLayoutHeight = getLayoutHeight();
		int playLayoutWidth = ImageService.getScalledWidth(this, R.drawable.mem_black_bg, playLayoutHeight);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(playLayoutWidth, playLayoutHeight);

		// Centres the panel horizontally in the space left of the turtle and vertically in the
		// space above the banner. The bottom margin includes the banner height because the panel
		// is aligned to the parent's bottom.
		int leftMargin = (m_data.m_displayWidth - playLayoutWidth - getTurtleWidth() - getTurtleRightMargin()) / 2;
		int bottomMargin = m_data.m_adsMediator.getBannerHeight() + (m_data.m_displayHeight - playLayoutHeight - m_data.m_adsMediator.getBannerHeight()) / 2;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(leftMargin, 0, 0, bottomMargin);

		layout.addView(playLayout, params);

		return playLayout;
	}

	private TComplexity getComplexity() {
		TComplexity complexity = TComplexity.HARD;
		if(m_data.m_curentQuestionNumber < 3)
			complexity = TComplexity.EASY;

		return complexity;
	}

	/**
	 * Adapter and click handler for one question's cards. m_lastClickedPosition and
	 * m_prevClickedPosition hold the open cards (-1 when empty), m_donePositions holds the matched
	 * positions, and m_lockedPositions holds the positions that ignore clicks.
	 */
	public class QuestionGrid extends BaseAdapter implements AdapterView.OnItemClickListener{
        private Context         m_context;
		private int             m_imageWidth;
		private int 			m_imageHeight;
		private int             m_imageBackground = R.drawable.object_card;
		private int             m_hiddenBack = R.drawable.card_background;
		private Integer[]       m_gridThumbIds;
		private int             m_lastClickedPosition;
		private int             m_prevClickedPosition;
		private HashSet<Integer> m_donePositions;
		private HashSet<Integer> m_lockedPositions;
		private long m_multiMediaTime;

		public long m_showCompletionTime;

		/**
		 * Every slot starts locked until the initial reveal ends. The slots are then shuffled, so
		 * the pairs land in random positions.
		 */
		public QuestionGrid(Context context, Integer[] cardThumbIds, int numberOfPairs, int imageWidth) {
			m_context = context;
			m_imageWidth = imageWidth;
			m_imageHeight = imageWidth;
			m_lastClickedPosition = -1;
			m_prevClickedPosition = -1;
			m_donePositions = new HashSet<Integer>();
			m_lockedPositions = new HashSet<Integer>();
			
			m_gridThumbIds = new Integer[2 * numberOfPairs];
			
			int j = 0;
			for(int i = 0; i < numberOfPairs; i++) {
				// Java evaluates the left index before the right one, so with j = 0 this fills
				// slots 0 and 1 with one Integer object and leaves j at 2.
				m_gridThumbIds[j++] = m_gridThumbIds[j++] = cardThumbIds[i];
				m_lockedPositions.add(j - 2);
				m_lockedPositions.add(j - 1);
			}
			
			RandomService.shuffle(m_gridThumbIds);

			m_multiMediaTime = m_data.m_examAudioPlayer.getRawFileLength(R.raw.multimedia_button_click_37);
			// One click-sound length per grid card, plus the start offset and 700 ms.
			m_showCompletionTime = m_multiMediaTime * m_gridThumbIds.length + getStartOffset() + 700;
		}

		public int getImageWidth() {
			return m_imageWidth;
		}

		public int getImageHeight() {
			return m_imageHeight;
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
			// A recycled view is returned unchanged, so the timers are scheduled only when a view
			// is first created for a position.
			if (convertView != null)
				return convertView;
			
			final ImageView imageView = new ImageView(m_context);
            imageView.setLayoutParams(new GridView.LayoutParams(m_imageWidth, m_imageHeight));

			// A matched position is drawn as a face-down back with no tag.
			if(m_donePositions.contains(position))
				imageView.setBackgroundResource(m_hiddenBack);
			else {
				imageView.setBackgroundResource(m_imageBackground);
				imageView.setImageResource(m_gridThumbIds[position]);
				imageView.setTag(m_gridThumbIds[position]);
				imageView.setVisibility(View.INVISIBLE);

				// Cards pop in one by one, one click-sound length apart, in position order. A paused
				// lesson shows, hides and unlocks them all the same, without sound.
				long viewShowTime = m_multiMediaTime * position + getStartOffset();
				Handler showHandler = new Handler();
				showHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						imageView.setVisibility(View.VISIBLE);
						if(m_data.m_lessonIsActive) {
							m_data.playAudio(R.raw.multimedia_button_click_37);
							CViewAnimationService.scaleAnimation(imageView, 0.0f, 1.0f, 0.0f, 1.0f, m_multiMediaTime, 0);
						}
					}
				}, viewShowTime);

				// Every card uses the same hide time, so all cards flip down together after the
				// last one has appeared.
				long hideTime = getTimeToHide();
				showHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideCard(imageView);
					}
				}, hideTime);

				// Only the view for position 0 schedules the unlock, 700 ms after the flip-down,
				// so clicks on any card are ignored until then.
				if(position == 0) {
					showHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							m_lockedPositions.clear();
						}
					}, hideTime + 700);
				}
			}

            return imageView;
        }

		/**
		 * Adds the time for every card to pop in to one sixth of a second per card for memorising;
		 * e.g. 12 cards with a 200 ms click sound give 2400 + 0 + 2000 = 4400 ms.
		 */
		private long getTimeToHide() {
			long timeToHide = 0;

			timeToHide += m_data.m_examAudioPlayer.getRawFileLength(R.raw.multimedia_button_click_37) * m_gridThumbIds.length;
			timeToHide += getStartOffset();
			timeToHide += (m_gridThumbIds.length * 1000) / 6;

			return timeToHide;
		}

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if(m_donePositions.contains(position) || m_lockedPositions.contains(position))
				return;

			final ImageView currentClickedImageView = (ImageView)parent.getChildAt(position);
			// accept the click only on a new card and while fewer than two cards are open
			if(position != m_lastClickedPosition && (m_prevClickedPosition == -1 || m_lastClickedPosition == -1)) {

				m_data.m_examAudioPlayer.playCardFlip();
				showCard(currentClickedImageView);

				// After the first click prev becomes -1 and the method returns. After the second
				// click both positions are set, so further clicks are rejected until the 300 ms
				// follow-up resets them.
				m_prevClickedPosition = m_lastClickedPosition;
				m_lastClickedPosition = position;

				if(m_prevClickedPosition == -1)
					return;

				final ImageView prevClickedImageView = (ImageView)parent.getChildAt(m_prevClickedPosition);

				Handler handler = new Handler();
				// Tags are compared by reference; this works because the constructor stores one
				// Integer object in both slots of a pair.
				if(prevClickedImageView.getTag() != currentClickedImageView.getTag()) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (m_data.m_lessonIsActive)
								clearLastTwoSelections();
						}
					}, 300);
				}
				else {
					// Matched positions are marked done at once, so they ignore clicks even before
					// their animation starts.
					m_donePositions.add(m_prevClickedPosition);
					m_donePositions.add(m_lastClickedPosition);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(m_data.m_lessonIsActive)
								throwLastTwoSelections();
						}
					}, 300);
					Log.i("CMemoryQuestion", "last two tags are equal: " + currentClickedImageView.getTag().toString());

					// Finishes after 1500 ms once every position is matched; a paused lesson
					// finishes once resumed, and only once.
					if(m_donePositions.size() == m_gridThumbIds.length) {
						m_advance = new Runnable() {
							@Override
							public void run() {
								// The runnable acts only if it is still the pending m_advance, and
								// it clears that field first; so of the 1500 ms post and an
								// onResume repost, only one can finish the question.
								if(m_data.m_lessonIsActive && m_advance == this) {
									m_advance = null;
									m_data.finishQuestion();
									if(m_data.m_showNextQuestion) {
										loadQuestion(m_data.m_curentQuestionNumber + 1);
									}
								}
							}
						};
						handler.postDelayed(m_advance, 1500);
					}
				}
			}
		}

		/**
		 * Locks the two wrong cards so they can't be clicked during the 700 ms before they flip
		 * down; clearing the set afterwards unlocks all positions. The open positions are reset
		 * immediately, so new clicks are accepted while these two cards wait.
		 */
		private void clearLastTwoSelections() {
			final ImageView lastImageView = (ImageView)m_gridView.getChildAt(m_lastClickedPosition);
			final ImageView prevImageView = (ImageView)m_gridView.getChildAt(m_prevClickedPosition);

			m_lockedPositions.add(m_lastClickedPosition);
			m_lockedPositions.add(m_prevClickedPosition);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideCard(prevImageView);
					hideCard(lastImageView);
					m_lockedPositions.clear();
				}
			}, 700);

			m_lastClickedPosition = -1;
			m_prevClickedPosition = -1;
		}

		/**
		 * After 400 ms, grows both matched cards, then shrinks them once the grow animation's
		 * duration has passed. It plays the audio mapped to the matched image, or playCorrectDrop
		 * if the image has no entry. The thumb id is read before the positions are reset to -1.
		 */
		private void throwLastTwoSelections() {
			final ImageView lastImage = (ImageView)m_gridView.getChildAt(m_lastClickedPosition);
			final ImageView prevImage = (ImageView)m_gridView.getChildAt(m_prevClickedPosition);
			final int correctImageThumbId = m_gridThumbIds[m_lastClickedPosition];
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					final Animation growAnimation = AnimationUtils.loadAnimation(m_context, R.anim.card_grow);
					final Animation disappearAnimation = AnimationUtils.loadAnimation(m_context, R.anim.card_undo_grow);
					lastImage.startAnimation(growAnimation);
					prevImage.startAnimation(growAnimation);
					// The cards shrink away once they have grown.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lastImage.startAnimation(disappearAnimation);
							prevImage.startAnimation(disappearAnimation);
						}
					}, growAnimation.getDuration());

					if (m_cardImageToAudio.containsKey(correctImageThumbId)) {
						final Integer correctAudioFileId = m_cardImageToAudio.get(correctImageThumbId);
						m_data.m_examAudioPlayer.playRawAudioFile(correctAudioFileId);
					} else {
						m_data.m_examAudioPlayer.playCorrectDrop();
					}
				}
			}, 400);

			m_lastClickedPosition = -1;
			m_prevClickedPosition = -1;
		}

		/**
		 * Restores the face image from the tag and flips the card in from -90 degrees over 700 ms.
		 */
		private void showCard(ImageView imageView) {
			imageView.setBackgroundResource(m_imageBackground);
			imageView.setImageResource((Integer)imageView.getTag());
			applyRotation(imageView, -90, 0, 700, 0);
		}

		/**
		 * Clears the face image and shows the back, flipping from 90 degrees over 400 ms.
		 */
		private void hideCard(ImageView imageView) {
			imageView.setBackgroundResource(m_hiddenBack);
			imageView.setImageResource(0);
			applyRotation(imageView, 90, 0, 400, 0);
		}

		/**
		 * Rotates the view about the centre of a card-sized box, using the card dimensions rather
		 * than the view's measured size.
		 */
		private void applyRotation(ImageView v, float start, float end, int duration, int startOffset) {
			// Find the center of image
			final float centerX = m_imageWidth / 2.0f;
			final float centerY = m_imageHeight / 2.0f;

			// Create a new 3D rotation with the supplied parameter
			final Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
			rotation.setDuration(duration);
			rotation.setStartOffset(startOffset);
			rotation.setInterpolator(new AccelerateDecelerateInterpolator());
			v.startAnimation(rotation);
		}
    }

	/**
	 * Delay before the first card appears. It is added to every show, hide and completion time, so
	 * raising it shifts the whole reveal.
	 */
	public long getStartOffset() {
		return 0;
	}

	/**
	 * Builds the card pool in colour order: image card_memory_(i+1) is paired with the i-th sound,
	 * so the image numbering must follow the audioToPlay order. Without brown and white audio, the
	 * sound array is passed through NumberService.removeNumber for 10 and 11, and the pool shrinks
	 * to match. A HARD question takes six ids from the pool.
	 */
	private void fillCardsData() {
		m_cardImageToAudio = new HashMap<Integer, Integer>();
		
		String[] audioToPlay = new String[] {
			"red", "orange", "green", "yellow", "blue", "violet", "black", "pink", "gray", "brown", "white"
		};
		Integer[] sound = m_data.m_languageService.audio(audioToPlay);
		if(!m_data.hasBrownAndWhiteAudio())
			sound = NumberService.removeNumber(NumberService.removeNumber(sound, 10), 11);
		
		m_cardThumbIds = new Integer[sound.length];
		
		for(int i = 0; i < sound.length; i++){
			Integer cardThumbId = m_data.m_languageService.image("card_memory_" + Integer.toString(i + 1));
			
			m_cardThumbIds[i] = cardThumbId;
			m_cardImageToAudio.put(cardThumbId, sound[i]);
		}
	}

	/**
	 * Twice the pair count must divide evenly by getColumnsNumber for whole rows: 3 pairs in 3
	 * columns make 2 rows, and 6 pairs in 4 columns make 3 rows.
	 */
	private int getPairsNumber() {
		switch (getComplexity()) {
		case EASY:
			return 3;

		default:
			return 6;
		}
	}
	
	private int getColumnsNumber() {
		switch (getComplexity()) {
		case EASY:
			return 3;

		default:
			return 4;
		}
	}

	@Override
	public void finishActivity() {
		loadQuestion(m_data.m_curentQuestionNumber + 1);
	}
}
