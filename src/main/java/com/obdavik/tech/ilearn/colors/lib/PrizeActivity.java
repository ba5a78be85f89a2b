package com.obdavik.tech.ilearn.colors.lib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obdavik.tech.utils.CViewAnimationService;

import java.util.HashMap;

/**
 * Shows the gift board in a full-screen dialog and releases a wave of balloons, one of which may
 * carry a gift. The dialog closes itself on a timer and then calls the finish listener.
 */
public class PrizeActivity
{

	/**
	 * Index-aligned with s_prisesOn: entry i is the locked look of gift i. Both arrays must keep
	 * the same length.
	 */
	private static Integer[] s_prisesOff  = { R.drawable.gift1, R.drawable.gift2, R.drawable.gift3, R.drawable.gift4, R.drawable.gift5, R.drawable.gift6, R.drawable.gift7, R.drawable.gift8, R.drawable.gift9, R.drawable.gift10, R.drawable.gift11, R.drawable.gift12,
			R.drawable.gift13, R.drawable.gift14, R.drawable.gift16 };
	private static Integer[] s_prisesOn   = { R.drawable.gift1_color, R.drawable.gift2_color, R.drawable.gift3_color, R.drawable.gift4_color, R.drawable.gift5_color, R.drawable.gift6_color, R.drawable.gift7_color, R.drawable.gift8_color, R.drawable.gift9_color,
			R.drawable.gift10_color, R.drawable.gift11_color, R.drawable.gift12_color, R.drawable.gift13_color, R.drawable.gift14_color, R.drawable.gift16_color };

	/**
	 * 18 entries, some drawables repeated. Every entry must be a key in m_balloonsUp, or the
	 * surprise balloon gets no overlay image. The static array is shuffled in place, so its order
	 * carries over between instances.
	 */
	private static Integer[]     m_balloons       = { R.drawable.bal1, R.drawable.bal2, R.drawable.bal3, R.drawable.bal4, R.drawable.bal5, R.drawable.bal6, R.drawable.bal9, R.drawable.bal10, R.drawable.bal11, R.drawable.bal13, R.drawable.bal15, R.drawable.bal16,
			R.drawable.bal17, R.drawable.bal1, R.drawable.bal2, R.drawable.bal3, R.drawable.bal7, R.drawable.bal6 };

	/**
	 * Maps each balloon drawable to the "_up" image drawn over a balloon that carries a surprise.
	 */
	public final static HashMap  m_balloonsUp     = new HashMap<Integer, Integer>();
	static
	{
		m_balloonsUp.put(R.drawable.bal1, R.drawable.bal1_up);
		m_balloonsUp.put(R.drawable.bal2, R.drawable.bal2_up);
		m_balloonsUp.put(R.drawable.bal3, R.drawable.bal3_up);
		m_balloonsUp.put(R.drawable.bal4, R.drawable.bal4_up);
		m_balloonsUp.put(R.drawable.bal5, R.drawable.bal5_up);
		m_balloonsUp.put(R.drawable.bal6, R.drawable.bal6_up);
		m_balloonsUp.put(R.drawable.bal7, R.drawable.bal7_up);
		m_balloonsUp.put(R.drawable.bal8, R.drawable.bal8_up);
		m_balloonsUp.put(R.drawable.bal9, R.drawable.bal9_up);
		m_balloonsUp.put(R.drawable.bal10, R.drawable.bal10_up);
		m_balloonsUp.put(R.drawable.bal11, R.drawable.bal11_up);
		m_balloonsUp.put(R.drawable.bal12, R.drawable.bal12_up);
		m_balloonsUp.put(R.drawable.bal13, R.drawable.bal13_up);
		m_balloonsUp.put(R.drawable.bal14, R.drawable.bal14_up);
		m_balloonsUp.put(R.drawable.bal15, R.drawable.bal15_up);
		m_balloonsUp.put(R.drawable.bal16, R.drawable.bal16_up);
		m_balloonsUp.put(R.drawable.bal17, R.drawable.bal17_up);
	}

	private CExamAudioPlayer  m_examAudioPlayer;
	private Dialog             m_dialog;
	private static int         s_prisesPerLine  = 5;
	private static int         s_prisesNumber   = s_prisesOff.length;
	/**
	 * Launch position of the surprise balloon in the shuffled order, not a drawable index. Stays
	 * -1 until ShowBalloons runs.
	 */
	private int               m_surprizeBalloonIndex = -1;
	private int               m_prisesNumber         = s_prisesNumber;

	/**
	 * Set only by getSurprise; true when the gift shown is the next one still locked.
	 */
	boolean                   m_needToMoveToNextSurprise = false;
	/**
	 * The board cell of the next locked gift. Stays null when that index is past the last gift.
	 */
	private ImageView         m_prisePlaceHolder = null;

	private Activity              m_context;
	private CApplicationController m_applicationController;
	private int m_displayWidth;
	private int m_displayHeight;
	private OnActivityFinishListener m_activityFinishListener;

	public PrizeActivity(Activity _context, OnActivityFinishListener _listener)
	{
		m_context = _context;
		m_applicationController = CApplicationController.instance(m_context);
		DisplayService display = new DisplayService(m_context);
		m_displayWidth = display.getWidth();
		m_displayHeight = display.getHeight();
		m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
		m_activityFinishListener = _listener;
	}

	public void StartActivity()
	{
		m_dialog = new Dialog(m_context, R.style.NoTitleDialog);
		ViewService.SetFullPage(m_dialog);
		m_dialog.setContentView(R.layout.main_menu);

		RelativeLayout layout = new RelativeLayout(m_context);
		layout.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(m_displayWidth, m_displayHeight);
		layout.setBackgroundResource(R.drawable.first_bg);


		// The board takes 968/1280 of the screen width; a 1920-pixel screen gives 1452.
		int giftsBoardWidth = m_displayWidth * 968 / 1280;
		ShowPrizes(layout, giftsBoardWidth, false);

		m_dialog.setCanceledOnTouchOutside(false);
		m_dialog.setCancelable(false);
		m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		m_dialog.addContentView(layout, layoutParams);

		m_dialog.show();
		m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
			}
		});
		// Balloons are scheduled after the layout is attached to the dialog, so their views have a
		// parent to join.
		layout.startAnimation(AnimationUtils.loadAnimation(m_context, R.anim.flyin_from_top_with_overshoot));
		ShowBalloons(layout);
	}


	public void ShowPrizes(RelativeLayout layout, int giftsBoard_width, boolean showButtons)
	{

		int giftsBoard_height = ImageService.getScalledHeight(m_context, R.drawable.gifts_board, giftsBoard_width);

		RelativeLayout giftsBoardLayout = new RelativeLayout(m_context);
		android.widget.RelativeLayout.LayoutParams giftsBoard_params = new RelativeLayout.LayoutParams(giftsBoard_width, giftsBoard_height);
		giftsBoardLayout.setBackgroundResource(R.drawable.gifts_board);

		giftsBoard_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(giftsBoardLayout, giftsBoard_params);

		LinearLayout presesGridLayout = new LinearLayout(m_context);
		presesGridLayout.setOrientation(LinearLayout.VERTICAL);
		int prisesGridMarginPerc = 84;
		// The grid takes 84% of the board on each axis; a 1452-wide board gives a 1219-wide grid.
		int presesGridLayout_width = (giftsBoard_width * prisesGridMarginPerc) / 100;
		int presesGridLayout_height = (giftsBoard_height * prisesGridMarginPerc) / 100;

		
		android.widget.RelativeLayout.LayoutParams presesGridLayout_params = new RelativeLayout.LayoutParams(presesGridLayout_width, presesGridLayout_height);
		presesGridLayout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		giftsBoardLayout.addView(presesGridLayout, presesGridLayout_params);

		addPrizesToBoard(presesGridLayout, presesGridLayout_width, presesGridLayout_height, showButtons);
	}

	/**
	 * Receives the grid's size, not the board's.
	 */
	private void addPrizesToBoard(LinearLayout presesGridLayout, int giftsBoard_width, int giftsBoard_height, boolean showButtons)
	{
		Integer[] prisesOn = s_prisesOn;

		// Integer division; with 15 gifts and 5 per line this gives 3 lines. Gifts past a full
		// line would not be drawn.
		int prise_lines = s_prisesNumber / s_prisesPerLine;
		int pris_size = getPriseDimensions(giftsBoard_width, giftsBoard_height);
		int gifsline_margin = getPrisesLineTopMargin(giftsBoard_width, giftsBoard_height);
		int pris_margin = getPriseLeftMargin(giftsBoard_width, giftsBoard_height);
		int nextSuprise = m_applicationController.getNextSurpriseIndex();

		for(int line = 0; line < prise_lines; line++)
		{
			LinearLayout presesGridLine = new LinearLayout(m_context);
			LinearLayout.LayoutParams presesGridLinePams = new LinearLayout.LayoutParams(giftsBoard_width, pris_size);
			presesGridLinePams.setMargins(0, gifsline_margin, 0, 0);
			presesGridLayout.addView(presesGridLine, presesGridLinePams);

			for(int pris = 0; pris < s_prisesPerLine; pris++)
			{
				int prise_index = (line * s_prisesPerLine) + pris;
				// Gifts before the next surprise index are won and shown in colour; that index and
				// later ones are locked.
				boolean prise_blocked = prise_index >= nextSuprise;

				Integer pris_image = prise_blocked ? s_prisesOff[prise_index] : prisesOn[prise_index];
				ImageView itemView = ImageService.addImageToLayout(pris_image, pris_size, pris_size, pris_margin, 0, 0, 0, presesGridLine);

				// StartActivity passes false, so locked gifts are not clickable there.
				if(prise_blocked && showButtons)
				{
					itemView.setOnClickListener(PriseClickListener(prise_index, pris_image, itemView));
				}

				if(prise_index == nextSuprise)
					m_prisePlaceHolder = itemView;
			}
		}
	}

	/**
	 * Blinks between the colour and locked images for six 600 ms frames (3.6 s). It plays once and
	 * ends on the locked image.
	 */
	private View.OnClickListener PriseClickListener(final int priseIndex, final Integer pris_image, final ImageView prise)
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				m_examAudioPlayer.playClickExit();

				Integer pices_ON = s_prisesOn[priseIndex];

				AnimationDrawable animation = new AnimationDrawable();
				animation.setOneShot(true);
				final Resources res = m_context.getResources();
				animation.addFrame(res.getDrawable(pices_ON), 600);
				animation.addFrame(res.getDrawable(pris_image), 600);
				animation.addFrame(res.getDrawable(pices_ON), 600);
				animation.addFrame(res.getDrawable(pris_image), 600);
				animation.addFrame(res.getDrawable(pices_ON), 600);
				animation.addFrame(res.getDrawable(pris_image), 600);

				prise.setImageDrawable(animation);
				animation.start();
			}
		};
	}

	/**
	 * Splits the space left by 5 cells into 6 equal gaps. A 1219-wide grid with 206 cells gives
	 * (1219 - 1030) / 6 = 31.
	 */
	private int getPriseLeftMargin(int presesGridLayout_width, int presesGridLayout_height)
	{
		int pices_size = getPriseDimensions(presesGridLayout_width, presesGridLayout_height);
		return (presesGridLayout_width - (s_prisesPerLine * pices_size)) / (s_prisesPerLine + 1);
	}

	/**
	 * Same split vertically: the lines plus one gap above each and one below the last.
	 */
	private int getPrisesLineTopMargin(int presesGridLayout_width, int presesGridLayout_height)
	{
		int gifts_lines = s_prisesNumber / s_prisesPerLine;
		int pices_size = getPriseDimensions(presesGridLayout_width, presesGridLayout_height);
		return (presesGridLayout_height - (gifts_lines * pices_size)) / (gifts_lines + 1);
	}

	private void ShowBalloons(final RelativeLayout layout)
	{
		// One flag per launch slot, so the delayed cleanup skips balloons already popped and
		// removed.
		final boolean[] balloonWasCleared = new boolean[m_balloons.length];

		Handler handler = new Handler();
		long balloonDisappearRoundTrip = 5000;
		long appearanceTimeSpread = 3333;

		// The balloon side is one seventh of the screen width; 1280 gives 182.
		int max_balloonSize = m_displayWidth * 10 / 70;
		Runnable applauseRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				m_examAudioPlayer.playApplause();

			}
		};

		handler.postDelayed(applauseRunnable, 300);

		// Picked before the shuffle, but it names a launch position, so the shuffle does not move
		// it.
		m_surprizeBalloonIndex = RandomService.rand(0, m_balloons.length - 1);
		RandomService.shuffle(m_balloons);
		long currentTimePast = 300;
		for(int balloonNumber = 0; balloonNumber < m_balloons.length; balloonNumber++)
		{
			final int balloonWidth = max_balloonSize;
			final int leftMargin = RandomService.rand(0, m_displayWidth - balloonWidth);
			final Integer balloonImageId = m_balloons[balloonNumber];
			
			if(balloonNumber != 0)
			{
				// Each later balloon launches 150 ms times rand(1, 4) after the previous one.
				currentTimePast += RandomService.rand(1, 4) * 150;
			}
			
	        final int balNumber = balloonNumber;
	        Handler balloonHandler = new Handler();
			balloonHandler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					final View balloon;
					// A surprise is shown only while some gift is still locked; once all are won,
					// this balloon is plain.
					boolean isBalloonWithSurprise = isBalloonWithSurprise(balNumber);
					if(isBalloonWithSurprise)
					{
						RelativeLayout surpriseContainerBalloon = new RelativeLayout(m_context);
						RelativeLayout.LayoutParams surprise_balloonParameters = new RelativeLayout.LayoutParams(balloonWidth, balloonWidth);
						surprise_balloonParameters.setMargins(leftMargin, 0, 0, 0);
						surprise_balloonParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						layout.addView(surpriseContainerBalloon, surprise_balloonParameters);
						surpriseContainerBalloon.setBackgroundResource(balloonImageId);

						Integer surprise = getSurprise();
						// The gift picture is two thirds of the balloon width.
						final Integer surpriseWidth = (balloonWidth * 2) / 3;

						ImageService.addImageWithWidthToLayout(surprise, surpriseWidth, surpriseContainerBalloon, 0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT, null);
						// The raw HashMap returns Object, hence the cast. Added last, so it is
						// drawn over the gift.
						ImageService.addImageWithWidthToLayout((Integer) PrizeActivity.m_balloonsUp.get(balloonImageId), balloonWidth, surpriseContainerBalloon, 0, 0, 0, 0, RelativeLayout.CENTER_HORIZONTAL, null);
						balloon = surpriseContainerBalloon;
					}
					else
					{
						balloon = ImageService.addImageWithWidthToLayout(balloonImageId, balloonWidth, layout, leftMargin, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
					}
					
					balloonWasCleared[balNumber] = false;

					// Rises from 20% of the height below the bottom-aligned spot to 110% above it.
					// A 720-high screen gives 144 to -792.
					final int upStart = (m_displayHeight * 2) / 10;
					final int upEnd = -(m_displayHeight * 11) / 10;

					// Prepare ObjectAnimator
					// -------------------------------------------------------------
					boolean sprintballoon = isSprintballoon();
					ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(balloon, PropertyValuesHolder.ofFloat("scaleX", 0.1f, 1f), PropertyValuesHolder.ofFloat("scaleY", 0.1f, 1f));
					anim1.setDuration(sprintballoon ? 100 : 200);

					// 80–100% of 5000 ms; for example, 90 gives 4500 ms.
					long animation_duration = (RandomService.rand(80, 100) * balloonDisappearRoundTrip) / 100;
					if(sprintballoon)
						animation_duration = (animation_duration * RandomService.rand(6, 8)) / 10;
					final ObjectAnimator goUpAnim = ObjectAnimator.ofFloat(balloon, "translationY", new float[] { upStart, upEnd });
					goUpAnim.setDuration(animation_duration);

					final AnimatorSet balloonAnimation = new AnimatorSet();
					balloonAnimation.play(goUpAnim);
					balloonAnimation.start();

					// Prepare on "clicked" anim
					// ------------------------------------------------
		
					balloon.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							m_examAudioPlayer.playRawAudioFile(R.raw.balloon_pop);
							// Hidden at once so the pop is immediate even before the view is
							// removed.
							v.setVisibility(View.INVISIBLE);
							balloonAnimation.cancel();

							if(m_surprizeBalloonIndex == balNumber)
							{
								m_examAudioPlayer.playRawAudioFile(R.raw.success_playful_13);
								if(m_needToMoveToNextSurprise)
								{
	
									// Read before moving on, so the cell coloured below is the
									// gift just won.
									int nextSuprise = m_applicationController.getNextSurpriseIndex();
									m_applicationController.moveToNextSurprise();
	
									// The placeholder is null when the next index was not on the
									// board.
									if(nextSuprise < s_prisesOn.length && m_prisePlaceHolder != null)
									{
										m_prisePlaceHolder.setBackgroundResource(s_prisesOn[nextSuprise]);
										CViewAnimationService.fade(m_prisePlaceHolder, 1f, 0.5f, 500, 3, 0);
									}
	
								}
							}

							// Marks the slot so the delayed cleanup does not remove the view
							// again.
							balloonWasCleared[balNumber] = true;
							MemoryManagement.removeView(v);
						}
					});

					// Clear
					// ---------------------------------------------------
					final View balloonView = balloon;
					Handler modHandler = new Handler();
					modHandler.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							// Runs 100 ms after the rise should end; popped balloons were already
							// removed.
							if(balloonWasCleared[balNumber] == false)
								MemoryManagement.removeView(balloonView);

						}
					}, animation_duration + 100);
				}
			}, currentTimePast);

		}

		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				// Skipped when the host activity is already finishing.
				if(!m_context.isFinishing())
				{
					ViewService.SafeDismiss(m_dialog);
					m_activityFinishListener.finishActivity();
				}

			}
		}, currentTimePast + appearanceTimeSpread);

	}

	/**
	 * A square cell of 85% of the column width or line height, whichever is smaller. A 1219-wide
	 * grid gives 1219 / 5 = 243, then 243 * 85 / 100 = 206.
	 */
	private int getPriseDimensions(int presesGridLayout_width, int presesGridLayout_height)
	{
		int scale = 85;
		int prise_lines = s_prisesNumber / s_prisesPerLine;
		int presesGridLineDimension = (presesGridLayout_width / s_prisesPerLine) * scale  / 100;
		int presesGridColumnDimension = (presesGridLayout_height / prise_lines) * scale / 100;
		return Math.min(presesGridLineDimension, presesGridColumnDimension);
	}

	boolean isSprintballoon()
	{
		int sprintballoonProbability = 15;
		// Only draws below 15 qualify, so about 14 in 100 balloons are fast.
		return RandomService.rand(1, 100) < sprintballoonProbability;
	}

	boolean isBalloonWithSurprise(int balloonNumber)
	{
		if(m_surprizeBalloonIndex != balloonNumber)
			return false;
		int nextSurprise = m_applicationController.getNextSurpriseIndex();
		return nextSurprise < m_prisesNumber;
	}

	/**
	 * Picks the next locked gift or one of the two before it, and sets m_needToMoveToNextSurprise
	 * when the next one is picked. With next = 5 it draws from 3..5. With next = 0 only 0 is
	 * possible. When all gifts are won, the index is clamped to the last gift.
	 */
	Integer getSurprise()
	{		
		int nextSurprise = m_applicationController.getNextSurpriseIndex();
		if(nextSurprise >= m_prisesNumber)
		{
			nextSurprise = m_prisesNumber - 1;
		}
		
		int surpriseRangeStart = Math.max(0, nextSurprise - 2);
		int surpriseRangeEnd = nextSurprise;
		int surprise = RandomService.rand(surpriseRangeStart, surpriseRangeEnd);

		m_needToMoveToNextSurprise = (nextSurprise == surprise);

		return s_prisesOn[surprise];
	}

}
