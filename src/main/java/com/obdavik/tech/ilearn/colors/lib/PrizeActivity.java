/*
 * Runs a timed reward screen in a full-screen dialog that can't be cancelled. It first shows a
 * board of 15 gifts, 5 per row: gifts already won are coloured and the rest keep their locked
 * look. Balloons then rise from the bottom of the screen. One balloon position may carry a gift,
 * and popping it when that gift is the next unwon one advances the controller's surprise counter
 * and reveals the gift on the board. StartActivity builds the board before the balloons, because
 * the board records the slot the reveal uses. A timer closes the dialog after the last balloon
 * launches and notifies the finish listener.
 */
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

public class PrizeActivity
{

	/**
	 * Index-aligned with s_prizesOn: entry i is the locked look of gift i. Both arrays must keep
	 * the same length.
	 */
	private static Integer[] s_prizesOff  = { R.drawable.gift1, R.drawable.gift2, R.drawable.gift3, R.drawable.gift4, R.drawable.gift5, R.drawable.gift6, R.drawable.gift7, R.drawable.gift8, R.drawable.gift9, R.drawable.gift10, R.drawable.gift11, R.drawable.gift12,
			R.drawable.gift13, R.drawable.gift14, R.drawable.gift16 };
	/**
	 * Coloured look of each gift. A gift shows this image once its index is below the controller's
	 * next-surprise index, and the surprise balloon carries one of these images.
	 */
	private static Integer[] s_prizesOn   = { R.drawable.gift1_color, R.drawable.gift2_color, R.drawable.gift3_color, R.drawable.gift4_color, R.drawable.gift5_color, R.drawable.gift6_color, R.drawable.gift7_color, R.drawable.gift8_color, R.drawable.gift9_color,
			R.drawable.gift10_color, R.drawable.gift11_color, R.drawable.gift12_color, R.drawable.gift13_color, R.drawable.gift14_color, R.drawable.gift16_color };

	/**
	 * Eighteen balloon images, some of them repeated. ShowBalloons shuffles this static array in
	 * place, so the shuffled order carries over to later instances. Every id here must have an
	 * entry in m_balloonsUp, which the surprise balloon looks up.
	 */
	private static Integer[]     m_balloons       = { R.drawable.bal1, R.drawable.bal2, R.drawable.bal3, R.drawable.bal4, R.drawable.bal5, R.drawable.bal6, R.drawable.bal9, R.drawable.bal10, R.drawable.bal11, R.drawable.bal13, R.drawable.bal15, R.drawable.bal16,
			R.drawable.bal17, R.drawable.bal1, R.drawable.bal2, R.drawable.bal3, R.drawable.bal7, R.drawable.bal6 };

	/**
	 * Maps each balloon image to its companion image, which the surprise balloon draws on top of
	 * the gift inside it.
	 */
	public final static HashMap<Integer, Integer> m_balloonsUp = new HashMap<Integer, Integer>();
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
	/**
	 * The grid draws s_prizesNumber / s_prizesPerLine full rows by integer division, so 15 gifts
	 * give 3 rows of 5. A count that isn't a multiple of 5 would leave the last gifts off the
	 * board.
	 */
	private static int         s_prizesPerLine  = 5;
	private static int         s_prizesNumber   = s_prizesOff.length;
	/**
	 * Position in the shuffled m_balloons of the one balloon that may carry a gift. It stays -1
	 * until ShowBalloons picks it.
	 */
	private int               m_surpriseBalloonIndex = -1;
	private int               m_prizesNumber         = s_prizesNumber;

	/**
	 * Set by getSurprise and read when the surprise balloon is popped. It is true only when the
	 * carried gift is the next unwon one, so that popping the balloon advances progress.
	 */
	boolean                   m_needToMoveToNextSurprise = false;
	/**
	 * Board slot of the next unwon gift, set while the board is built. It stays null when every
	 * gift is already won, and the pop handler then skips the reveal.
	 */
	private ImageView         m_prizePlaceHolder = null;

	private Activity              m_context;
	private CApplicationController m_applicationController;
	private int m_displayWidth;
	private int m_displayHeight;
	private OnActivityFinishListener m_activityFinishListener;

	/**
	 * Caches the display size and the controller's shared audio player. Nothing is shown until
	 * StartActivity runs.
	 */
	public PrizeActivity(Activity context, OnActivityFinishListener listener)
	{
		m_context = context;
		m_applicationController = CApplicationController.instance(m_context);
		DisplayService display = new DisplayService(m_context);
		m_displayWidth = display.getWidth();
		m_displayHeight = display.getHeight();
		m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
		m_activityFinishListener = listener;
	}

	/**
	 * Builds and shows the dialog, then starts the balloons. The board is built before
	 * ShowBalloons so that m_prizePlaceHolder is ready before any balloon can be popped. It is
	 * built with showButtons false, so the gifts get no tap handler here.
	 */
	public void StartActivity()
	{
		m_dialog = new Dialog(m_context, R.style.NoTitleDialog);
		ViewService.SetFullPage(m_dialog);
		m_dialog.setContentView(R.layout.main_menu);

		RelativeLayout layout = new RelativeLayout(m_context);
		layout.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(m_displayWidth, m_displayHeight);
		layout.setBackgroundResource(R.drawable.first_bg);


		// The board takes 968/1280 of the display width; on a 1920-pixel-wide display that is 1920
		// * 968 / 1280 = 1452 pixels.
		int giftsBoardWidth = m_displayWidth * 968 / 1280;
		ShowPrizes(layout, giftsBoardWidth, false);

		m_dialog.setCanceledOnTouchOutside(false);
		// Neither a touch outside nor back closes the dialog, so the timer posted at the end of
		// ShowBalloons is what dismisses it.
		m_dialog.setCancelable(false);
		m_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		m_dialog.addContentView(layout, layoutParams);

		m_dialog.show();
		m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
			}
		});
		// The whole page flies in from the top while the balloons start launching on their own
		// timers.
		layout.startAnimation(AnimationUtils.loadAnimation(m_context, R.anim.flyin_from_top_with_overshoot));
		ShowBalloons(layout);
	}


	/**
	 * Centres a board image of the given width in layout, with its height scaled from the image's
	 * proportions. It then fills an inner grid, sized at 84% of the board's width and height, with
	 * the gifts.
	 */
	public void ShowPrizes(RelativeLayout layout, int giftsBoard_width, boolean showButtons)
	{

		int giftsBoard_height = ImageService.getScalledHeight(m_context, R.drawable.gifts_board, giftsBoard_width);

		RelativeLayout giftsBoardLayout = new RelativeLayout(m_context);
		RelativeLayout.LayoutParams giftsBoard_params = new RelativeLayout.LayoutParams(giftsBoard_width, giftsBoard_height);
		giftsBoardLayout.setBackgroundResource(R.drawable.gifts_board);

		giftsBoard_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(giftsBoardLayout, giftsBoard_params);

		LinearLayout prizesGridLayout = new LinearLayout(m_context);
		prizesGridLayout.setOrientation(LinearLayout.VERTICAL);
		int prizesGridMarginPerc = 84;
		// Example: a 1452 by 800 board gives a 1219 by 672 grid.
		int prizesGridLayout_width = (giftsBoard_width * prizesGridMarginPerc) / 100;
		int prizesGridLayout_height = (giftsBoard_height * prizesGridMarginPerc) / 100;

		
		RelativeLayout.LayoutParams prizesGridLayout_params = new RelativeLayout.LayoutParams(prizesGridLayout_width, prizesGridLayout_height);
		prizesGridLayout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		giftsBoardLayout.addView(prizesGridLayout, prizesGridLayout_params);

		addPrizesToBoard(prizesGridLayout, prizesGridLayout_width, prizesGridLayout_height, showButtons);
	}

	/**
	 * Fills the grid row by row, with the gift index running line * 5 + column, so row 1, column 2
	 * is gift 7. Each row is as tall as one gift, and its top margin spaces the rows evenly.
	 */
	private void addPrizesToBoard(LinearLayout prizesGridLayout, int prizesGridLayout_width, int prizesGridLayout_height, boolean showButtons)
	{
		int prize_lines = s_prizesNumber / s_prizesPerLine;
		int prize_size = getPrizeDimensions(prizesGridLayout_width, prizesGridLayout_height);
		int prizesLine_margin = getPrizesLineTopMargin(prizesGridLayout_width, prizesGridLayout_height);
		int prize_margin = getPrizeLeftMargin(prizesGridLayout_width, prizesGridLayout_height);
		int nextSurprise = m_applicationController.getNextSurpriseIndex();

		for(int line = 0; line < prize_lines; line++)
		{
			LinearLayout prizesGridLine = new LinearLayout(m_context);
			LinearLayout.LayoutParams prizesGridLineParams = new LinearLayout.LayoutParams(prizesGridLayout_width, prize_size);
			prizesGridLineParams.setMargins(0, prizesLine_margin, 0, 0);
			prizesGridLayout.addView(prizesGridLine, prizesGridLineParams);

			for(int prize = 0; prize < s_prizesPerLine; prize++)
			{
				int prize_index = (line * s_prizesPerLine) + prize;
				// A gift is locked when its index is at or past the next-surprise index; with
				// nextSurprise 4, gifts 0 to 3 are coloured and 4 onward are locked.
				boolean prize_blocked = prize_index >= nextSurprise;

				Integer prize_image = prize_blocked ? s_prizesOff[prize_index] : s_prizesOn[prize_index];
				ImageView itemView = ImageService.addImageToLayout(prize_image, prize_size, prize_size, prize_margin, 0, 0, 0, prizesGridLine);

				if(prize_blocked && showButtons)
				{
					// Only locked gifts get a tap handler, and only when showButtons is true.
					itemView.setOnClickListener(PrizeClickListener(prize_index, prize_image, itemView));
				}

				// Keeps the slot of the next gift to be won so that a popped surprise balloon can
				// light it up. No slot matches once nextSurprise reaches 15.
				if(prize_index == nextSurprise)
					m_prizePlaceHolder = itemView;
			}
		}
	}

	/**
	 * On a tap, plays a click and blinks the gift between its coloured image and the image it was
	 * built with. The one-shot animation has six frames of 600 ms, 3.6 s in all, and ends on the
	 * built image.
	 */
	private View.OnClickListener PrizeClickListener(final int prizeIndex, final Integer prize_image, final ImageView prizeView)
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				m_examAudioPlayer.playClickExit();

				Integer prize_on = s_prizesOn[prizeIndex];

				AnimationDrawable animation = new AnimationDrawable();
				animation.setOneShot(true);
				final Resources res = m_context.getResources();
				animation.addFrame(res.getDrawable(prize_on), 600);
				animation.addFrame(res.getDrawable(prize_image), 600);
				animation.addFrame(res.getDrawable(prize_on), 600);
				animation.addFrame(res.getDrawable(prize_image), 600);
				animation.addFrame(res.getDrawable(prize_on), 600);
				animation.addFrame(res.getDrawable(prize_image), 600);

				prizeView.setImageDrawable(animation);
				animation.start();
			}
		};
	}

	/**
	 * Splits the width left after five gifts into six equal gaps, one before each gift and one
	 * after the last. For a 1219-wide grid with 190-pixel gifts: (1219 - 5 * 190) / 6 = 44.
	 */
	private int getPrizeLeftMargin(int prizesGridLayout_width, int prizesGridLayout_height)
	{
		int prize_size = getPrizeDimensions(prizesGridLayout_width, prizesGridLayout_height);
		return (prizesGridLayout_width - (s_prizesPerLine * prize_size)) / (s_prizesPerLine + 1);
	}

	/**
	 * Does the same split vertically: three rows leave four gaps, each used as a row's top margin.
	 * For a 672-high grid: (672 - 3 * 190) / 4 = 25.
	 */
	private int getPrizesLineTopMargin(int prizesGridLayout_width, int prizesGridLayout_height)
	{
		int prize_lines = s_prizesNumber / s_prizesPerLine;
		int prize_size = getPrizeDimensions(prizesGridLayout_width, prizesGridLayout_height);
		return (prizesGridLayout_height - (prize_lines * prize_size)) / (prize_lines + 1);
	}

	/**
	 * Schedules the whole show on Handler timers. Applause plays at 300 ms, the first balloon
	 * launches at 300 ms, and each later balloon follows the previous one by rand(1, 4) * 150 ms.
	 * The close timer fires 3333 ms after the last launch. For example, if every gap were 150 ms,
	 * the last of 18 balloons would launch at 300 + 17 * 150 = 2850 ms and the dialog would close
	 * at 6183 ms.
	 */
	private void ShowBalloons(final RelativeLayout layout)
	{
		// One flag per balloon, true once it has been popped and removed, so that its cleanup
		// timer doesn't remove it again.
		final boolean[] balloonWasCleared = new boolean[m_balloons.length];

		Handler handler = new Handler();
		long balloonDisappearRoundTrip = 5000;
		long appearanceTimeSpread = 3333;

		// Balloons are a seventh of the display width, e.g. 1920 * 10 / 70 = 274 pixels.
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

		// The surprise index is picked before the shuffle. It names a position, so whichever image
		// lands there carries the gift.
		m_surpriseBalloonIndex = RandomService.rand(0, m_balloons.length - 1);
		RandomService.shuffle(m_balloons);
		long currentTimePast = 300;
		for(int balloonNumber = 0; balloonNumber < m_balloons.length; balloonNumber++)
		{
			final int balloonWidth = max_balloonSize;
			// A random left margin that keeps the whole balloon on screen horizontally.
			final int leftMargin = RandomService.rand(0, m_displayWidth - balloonWidth);
			final Integer balloonImageId = m_balloons[balloonNumber];
			
			if(balloonNumber != 0)
			{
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
					// Only the chosen position, and only while some gift is unwon, gets a
					// container holding the gift with the companion image over it. Every other
					// balloon is a single bottom-aligned image.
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
						// The gift is two thirds of the balloon width and is centred in it.
						final Integer surpriseWidth = (balloonWidth * 2) / 3;

						ImageService.addImageWithWidthToLayout(surprise, surpriseWidth, surpriseContainerBalloon, 0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT, null);
						// Added last, so it is drawn over the gift.
						ImageService.addImageWithWidthToLayout(PrizeActivity.m_balloonsUp.get(balloonImageId), balloonWidth, surpriseContainerBalloon, 0, 0, 0, 0, RelativeLayout.CENTER_HORIZONTAL, null);
						balloon = surpriseContainerBalloon;
					}
					else
					{
						balloon = ImageService.addImageWithWidthToLayout(balloonImageId, balloonWidth, layout, leftMargin, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
					}
					
					balloonWasCleared[balNumber] = false;

					// The rise runs from 20% of the display height below the bottom-aligned spot
					// to 110% of it upward, so the balloon enters from off-screen and leaves past
					// the top. For an 800-pixel-high display that is 160 to -880.
					final int upStart = (m_displayHeight * 2) / 10;
					final int upEnd = -(m_displayHeight * 11) / 10;

					// Prepare ObjectAnimator
					// -------------------------------------------------------------
					boolean sprintballoon = isSprintballoon();
					ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(balloon, PropertyValuesHolder.ofFloat("scaleX", 0.1f, 1f), PropertyValuesHolder.ofFloat("scaleY", 0.1f, 1f));
					scaleAnimation.setDuration(sprintballoon ? 100 : 200);

					// The rise lasts 80 to 100% of 5000 ms; for example, a draw of 90 gives 4500
					// ms. A sprint balloon keeps 6 to 8 tenths of that, so 4500 ms becomes 2700 to
					// 3600 ms.
					long animation_duration = (RandomService.rand(80, 100) * balloonDisappearRoundTrip) / 100;
					if(sprintballoon)
						animation_duration = (animation_duration * RandomService.rand(6, 8)) / 10;
					final ObjectAnimator goUpAnim = ObjectAnimator.ofFloat(balloon, "translationY", upStart, upEnd);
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
							// Popping hides the balloon and cancels its rise before any surprise
							// handling, and only then marks it cleared and removes it.
							m_examAudioPlayer.playRawAudioFile(R.raw.balloon_pop);
							v.setVisibility(View.INVISIBLE);
							balloonAnimation.cancel();

							if(m_surpriseBalloonIndex == balNumber)
							{
								m_examAudioPlayer.playRawAudioFile(R.raw.success_playful_13);
								if(m_needToMoveToNextSurprise)
								{
	
									// The index is read before moveToNextSurprise, so the gift
									// revealed is the one just won and not the one after it. That
									// gift is set as the slot's background and then faded.
									int nextSurprise = m_applicationController.getNextSurpriseIndex();
									m_applicationController.moveToNextSurprise();
	
									if(nextSurprise < s_prizesOn.length && m_prizePlaceHolder != null)
									{
										m_prizePlaceHolder.setBackgroundResource(s_prizesOn[nextSurprise]);
										CViewAnimationService.fade(m_prizePlaceHolder, 1f, 0.5f, 500, 3, 0);
									}
	
								}
							}

							balloonWasCleared[balNumber] = true;
							MemoryManagement.removeView(v);
						}
					});

					// Clear
					// ---------------------------------------------------
					Handler clearHandler = new Handler();
					// Cleanup fires 100 ms after the rise should end and removes the balloon
					// unless a pop already did.
					clearHandler.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							if(balloonWasCleared[balNumber] == false)
								MemoryManagement.removeView(balloon);

						}
					}, animation_duration + 100);
				}
			}, currentTimePast);

		}

		// Dismisses the dialog and notifies the finish listener, and does neither when the host
		// activity is already finishing.
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				if(!m_context.isFinishing())
				{
					ViewService.SafeDismiss(m_dialog);
					m_activityFinishListener.finishActivity();
				}

			}
		}, currentTimePast + appearanceTimeSpread);

	}

	/**
	 * The square gift side is 85% of one column's width or one row's height, whichever is smaller,
	 * so the gift fits both ways. For a 1219 by 672 grid: 243 * 85 / 100 = 206 and 224 * 85 / 100
	 * = 190, giving 190.
	 */
	private int getPrizeDimensions(int prizesGridLayout_width, int prizesGridLayout_height)
	{
		int scale = 85;
		int prize_lines = s_prizesNumber / s_prizesPerLine;
		int prizesGridLineDimension = (prizesGridLayout_width / s_prizesPerLine) * scale  / 100;
		int prizesGridColumnDimension = (prizesGridLayout_height / prize_lines) * scale / 100;
		return Math.min(prizesGridLineDimension, prizesGridColumnDimension);
	}

	/**
	 * True when rand(1, 100) returns less than 15. A sprint balloon rises over a shorter time.
	 */
	boolean isSprintballoon()
	{
		int sprintballoonProbability = 15;
		return RandomService.rand(1, 100) < sprintballoonProbability;
	}

	/**
	 * True only for the chosen balloon position, and only while nextSurprise is below 15, that is,
	 * while some gift is still unwon.
	 */
	boolean isBalloonWithSurprise(int balloonNumber)
	{
		if(m_surpriseBalloonIndex != balloonNumber)
			return false;
		int nextSurprise = m_applicationController.getNextSurpriseIndex();
		return nextSurprise < m_prizesNumber;
	}

	/**
	 * Picks the carried gift from nextSurprise - 2 to nextSurprise, clamped at 0, and flags
	 * whether it is the next unwon one. With nextSurprise 5 it picks among 3, 4 and 5, and only 5
	 * sets m_needToMoveToNextSurprise; with nextSurprise 1 the range is 0 to 1. Past the end,
	 * nextSurprise is held at 14 so the index stays inside s_prizesOn.
	 */
	Integer getSurprise()
	{		
		int nextSurprise = m_applicationController.getNextSurpriseIndex();
		if(nextSurprise >= m_prizesNumber)
		{
			nextSurprise = m_prizesNumber - 1;
		}
		
		int surpriseRangeStart = Math.max(0, nextSurprise - 2);
		int surpriseRangeEnd = nextSurprise;
		int surprise = RandomService.rand(surpriseRangeStart, surpriseRangeEnd);

		m_needToMoveToNextSurprise = (nextSurprise == surprise);

		return s_prizesOn[surprise];
	}

}
