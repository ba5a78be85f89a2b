/*
 * Plays a timed rocket celebration in a full-screen transparent dialog. The eight rocket
 * animations are shuffled and each is launched at a random column at a staggered time, rising past
 * the top of the screen. Tapping a rocket plays one of two rocket sounds and sends it on up over a
 * quarter of its remaining time. Applause plays at 300 ms, and a timer 4000 ms after the last
 * launch closes the dialog and notifies the finish listener.
 */
package com.obdavik.tech.ilearn.colors.lib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.Date;

// ==============================================================================================================
public class RocketActivity
{
	// =============================================================================================================

	private Activity              m_context;

	/**
	 * Each colour appears twice, giving eight rockets. The static array is shuffled in place on
	 * every show, so its order carries over between instances. Each drawable must be an
	 * AnimationDrawable, because ShowRockets casts the background to one.
	 */
	private static Integer[]      m_rockets       = { R.drawable.rocket_green_animation, R.drawable.rocket_green_animation, R.drawable.rocket_red_animation, R.drawable.rocket_red_animation, R.drawable.rocket_yellow_animation,
			R.drawable.rocket_yellow_animation, R.drawable.rocket_purple_animation, R.drawable.rocket_purple_animation   };
	
	Integer[]                     m_rocketSounds         = { R.raw.rocket_2,  R.raw.rocket_3 };

	private CExamAudioPlayer       m_examAudioPlayer;

	private CApplicationController m_applicationController;

	private Dialog                 m_dialog;
	private OnActivityFinishListener     m_activityFinishListener;
	private int m_displayWidth;
	private int m_displayHeight;
	
	// =============================================================================================================
	public RocketActivity(Activity context, OnActivityFinishListener listener)
	{
		m_activityFinishListener = listener;
		m_context = context;
		m_applicationController = CApplicationController.instance(m_context);
		DisplayService display = new DisplayService(m_context);
		m_displayWidth = display.getWidth();
		m_displayHeight = display.getHeight();
		m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
	}

	// =============================================================================================================
	private Integer image(String string)
	{
		return ImageService.getImageThumbId(m_context, string);
	}

	// =============================================================================================================
	public void StartActivity()
	{
		
		m_dialog = new Dialog(m_context, R.style.NoTitleDialog);
		ViewService.SetFullPage(m_dialog);
		m_dialog.setContentView(R.layout.feedback_page);

		RelativeLayout layout = new RelativeLayout(m_context);
		layout.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(m_displayWidth, m_displayHeight);
		

		m_dialog.setCanceledOnTouchOutside(false);
		m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		m_dialog.addContentView(layout, layoutParams);
		m_dialog.show();
		ShowRockets(layout);
	}

	// =============================================================================================================
	private Integer getRocketSound()
	{
		// rand(0, 1000) modulo the number of sounds picks one of the two sounds.
		Integer sound = m_rocketSounds[RandomService.rand(0, 1000) % m_rocketSounds.length];
		return sound;
	}

	/**
	 * Posts the applause, one launch per rocket and the close timer. The first launch is at 300
	 * ms, and each later one adds rand(1, 4) * 150 ms.
	 */
	private void ShowRockets(final RelativeLayout layout)
	{

		Handler applause = new Handler();
		Runnable applauseRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				m_examAudioPlayer.playApplause();
			}

		};
		long currentTimePast = 300;
		applause.postDelayed(applauseRunnable, currentTimePast);

		RandomService.shuffle(m_rockets);

		for(int rocketNumber = 0; rocketNumber < m_rockets.length; rocketNumber++)
		{
			// Rockets are 170/1280 of the display width, and the left margin is one of 15 equal
			// steps across the room left over, so the rocket stays on screen. On a 1280-wide
			// display the width is 170, the step is (1280 - 170) / 15 = 74, and the margins run
			// from 74 to 1110.
			final int rocketWidth = (m_displayWidth * 170) / 1280;
			final int rocketHeight = ImageService.getScalledHeight(m_context, R.drawable.red_1, rocketWidth);
			final int leftMargin;
			int step = (m_displayWidth - rocketWidth) / 15;
			leftMargin = RandomService.rand(1, 15) * step;

			final Integer rocketImageId = m_rockets[rocketNumber];

			if(rocketNumber != 0)
			{
				currentTimePast += RandomService.rand(1, 4) * 150;
			}

			new Handler().postDelayed(new Runnable()
			{

				@Override
				public void run()
				{

					final View rocket = ImageService.addImageWithWidthToLayout(R.drawable.red_1, rocketWidth, layout, leftMargin, m_displayHeight, 0, -rocketHeight, -1, null);
					// The rocket's frame animation is set as the view's background and then
					// started, and the tag keeps its drawable id.
					rocket.setBackgroundResource(rocketImageId);
					rocket.setTag(rocketImageId);

					AnimationDrawable animationDrawable = ((AnimationDrawable)rocket.getBackground());
					
					animationDrawable.start();

					// The rise ends three rocket heights above the top of the screen and lasts 80
					// to 100% of 6000 ms, that is, 4800 to 6000 ms.
					final int upEnd = -(m_displayHeight + 3 * rocketHeight);
					long animation_duration = (RandomService.rand(80, 100) * 6000L) / 100;
					final ObjectAnimator goUpAnim = ObjectAnimator.ofFloat(rocket, "translationY", 0, upEnd);
					goUpAnim.setDuration(animation_duration);
					final Date playTime = new Date();
					final AnimatorSet rocketAnimation = new AnimatorSet();
					rocketAnimation.play(goUpAnim);
					rocketAnimation.start();

					rocket.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// A tap cancels the rise and starts a new one to the same end over a
							// quarter of the time left. For example, a 5000 ms rise tapped at 2000
							// ms finishes in (5000 - 2000) / 4 = 750 ms. The new start value comes
							// from the view's on-screen y, the display height and a sixth of the
							// view's height.
							rocketAnimation.cancel();
							
							m_examAudioPlayer.playRawAudioFile(RocketActivity.this.getRocketSound());
						

							long timePassed = new Date().getTime() - playTime.getTime();
							long time2reach = animation_duration - timePassed;
							time2reach = time2reach / 4;

							int[] location = { 0, 0 };
							v.getLocationOnScreen(location);
							final ObjectAnimator goUpAnim = ObjectAnimator.ofFloat(v, "translationY", -(m_displayHeight - location[1] - (v.getHeight() / 6)), upEnd);
							goUpAnim.setDuration(time2reach);
							AnimatorSet animatorSet = new AnimatorSet();
							animatorSet.play(goUpAnim);
							animatorSet.start();
						}
					});

					// Removal is timed from the original duration plus 100 ms, whether or not the
					// rocket was tapped.
					new Handler().postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							MemoryManagement.removeView(rocket);
						}

					}, animation_duration + 100);

				}

			}, currentTimePast);

		}
		
		
		// Closes only if the dialog is still showing and the host activity isn't finishing;
		// otherwise the listener isn't called.
		applause.postDelayed(new Runnable()
		{
			
			@Override
			public void run()
			{
				if(m_dialog.isShowing())
					if(!m_context.isFinishing())
					{
						m_dialog.dismiss();
						m_activityFinishListener.finishActivity();
					}
			}
		}, currentTimePast + 4000);
	}

}
