/*
 * Plays a timed intro: music, a present image, six letters appearing one by one, a seventh letter
 * and a world map, the present opening and closing, and then an ads mediator request. Every step
 * is posted on a handler at an offset held in m_showSplashFor, which starts at the end time
 * ShowObdavik returns and grows after each step. The listener handed to the ads mediator opens
 * iLearnColors and finishes the splash when the ad closes.
 */
package com.obdavik.tech.ilearn.colors.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.iLearnColors.R;
import com.obdavik.tech.monetization.AdsMediator;
import com.obdavik.tech.utils.CApplicationController;

public class CSplashScreen extends Activity{

	/**
	 * A running schedule offset in ms, not a total. ShowObdavik overwrites the initial 2500.
	 */
	private long m_showSplashFor;
	private CApplicationController m_applicationcontroller;
	private int m_displayWidth	      = 0;
	private int m_displayHeight       = 0;
	private CExamAudioPlayer m_audioPlayer;
	private ImageView m_tiger;
	private int m_tigerHeight;
	/**
	 * The x of the letter row's right edge, used to align the seventh letter.
	 */
	private int m_obdavikLettersLayoutRight;
	private LinearLayout m_obdavikLettersLayout;
	private AdsMediator m_adsMediator = null;
	/**
	 * The timeline posts go here. The letter posts in ShowObdavik use their own handlers, which
	 * onDestroy does not clear.
	 */
	private Handler m_timelineHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_showSplashFor = 2500;
		
		//to activate fullscreen mode
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		m_adsMediator = AdsMediator.getInstance(this);
		m_applicationcontroller = CApplicationController.instance(this);
		m_applicationcontroller.onAppStart();
		
		m_audioPlayer         = m_applicationcontroller.m_examAudioPlayer;
		DisplayService displayService = new DisplayService(this);
		m_displayWidth        = displayService.getWidth();
		m_displayHeight       = displayService.getHeight();
		
		// Runs before any ad is requested later in the timeline.
		if(m_applicationcontroller.isFullVersion())
			m_adsMediator.disableAds();

		setContentView(R.layout.splash);
		
		m_audioPlayer.playRawAudioFile(R.raw.music_box);
		RelativeLayout l = (RelativeLayout) findViewById(R.id.splash_layout);
		
		//set the white background
		l.setBackgroundColor(Color.WHITE);
		
		//add the tiger
		int tigerWidth = 400 * m_displayWidth/1280 * 9 / 10;
		// On a 1280 px wide screen the present is 400 * 9 / 10 = 360 px wide with a left margin of
		// 460. The top margin is 58% of the free height, placing it a little below center.
		m_tigerHeight = ImageService.getScalledHeight(this, R.drawable.present_1, tigerWidth);
		int tigerLeftMargin = (m_displayWidth - tigerWidth) / 2;
		int tigerTopMargin = ((m_displayHeight - m_tigerHeight) * 58) / 100;
		m_tiger  = ImageService.addImageWithWidthToLayout(R.drawable.present_1, tigerWidth, l, tigerLeftMargin, tigerTopMargin, 0, 0, -1, null);
		
		// Must come after m_tigerHeight is set, because the letter row's margin depends on it.
		// Returns 4700 ms.
		m_showSplashFor = ShowObdavik(l);
		
		m_timelineHandler = new Handler();
		
		// add the last letter at the end of the letters row
		m_timelineHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// At 4700 ms, right after the sixth letter. The letter's right edge meets the
				// row's right edge, and it rises one twentieth of its height above the row's
				// bottom.
				int letterWidth = m_displayWidth * 178 / 1280;
				int letterHeight = ImageService.getScalledHeight(CSplashScreen.this, R.drawable.obdavik_7, letterWidth);
				int left = m_obdavikLettersLayoutRight - letterWidth;
				int top = m_obdavikLettersLayout.getBottom() - letterHeight / 20;
				ImageService.addImageWithWidthToLayout(R.drawable.obdavik_7, letterWidth, l, left, top, 0, 0, -1, null);
			}
		}, m_showSplashFor);
		
		// add world map
		m_timelineHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int worldMapWidth = 450 * m_displayWidth/1280;
				int left = (m_displayWidth - worldMapWidth) / 2;
				int worldMapHeight = ImageService.getScalledHeight(CSplashScreen.this, R.drawable.present_world, worldMapWidth);
				// Placed a third of the way down the gap left between the present's bottom and the
				// screen bottom after the map's height.
				int top = m_tiger.getBottom() + (m_displayHeight - m_tiger.getBottom() - worldMapHeight) / 3;
				
				ImageService.addImageWithWidthToLayout(R.drawable.present_world,
						worldMapWidth, l,
						left, top, 0, 0, -1, null);
			}
		}, m_showSplashFor + 400);
		// From here the schedule is the ding and open present at 6200 ms, the closed present at
		// 6600 ms and the ad request at 8100 ms.
		m_showSplashFor += 1500; 
		
		//tiger open, box open
		m_timelineHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				m_audioPlayer.playRawAudioFile(R.raw.ding);
				m_tiger.setBackgroundResource(R.drawable.present_2);
			}
		}, m_showSplashFor);
		m_showSplashFor += 400; 
		
		//tiger close, box open
		m_timelineHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				m_tiger.setBackgroundResource(R.drawable.present_1);
			}
		}, m_showSplashFor);
		m_showSplashFor += 1500; 
		
		//show full page ad
		m_timelineHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				m_adsMediator.randomlyLoadFullPageAd(new SplashScreenAdListener(), 40);
			}
		}, m_showSplashFor);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A splash left before its timeline ends shows no ad and opens no main screen.
		m_timelineHandler.removeCallbacksAndMessages(null);
	}
	
	class SplashScreenAdListener implements FullPageAdListener{

		@Override
		public void onOpen() {
			//nothing to do
		}

		@Override
		public void onClose() {
			startActivity(new Intent(CSplashScreen.this, iLearnColors.class));
			CSplashScreen.this.finish();
		}
	}
	
	/**
	 * Posts the six letters at 500, 1200 and so on up to 4000 ms, and returns 4700, the next free
	 * slot. Each letter keeps the first letter's height with its own width. The second letter is
	 * pulled left by a tenth of its width to overlap the first. The row's top margin is a third of
	 * the space left above the centered present after one letter height.
	 */
	private long ShowObdavik(RelativeLayout l){
		long delay = 500;
		Integer images[] = { R.drawable.obdavik_1,  R.drawable.obdavik_2,  R.drawable.obdavik_3,  R.drawable.obdavik_4,  R.drawable.obdavik_5,  R.drawable.obdavik_6};
		int iconWidth = m_displayWidth * 116 / 1280;
		int iconHeight = ImageService.getScalledHeight(this, images[0], iconWidth); 
		int topMargin = ((m_displayHeight / 2) - (m_tigerHeight / 2) - iconHeight) / 3;
		
		//add the linear layout holding obdavik letters
		m_obdavikLettersLayout = new LinearLayout(this);
		int obdavikLettersLayoutWidth = 614 * m_displayWidth/1280;
		// The row is centered horizontally, so its right edge is its left margin plus its width.
		// At 1280 px wide that is 333 + 614 = 947.
		m_obdavikLettersLayoutRight = ((m_displayWidth - obdavikLettersLayoutWidth) / 2) + obdavikLettersLayoutWidth;
		LayoutParams lpr = new LayoutParams(obdavikLettersLayoutWidth, (11 * iconHeight / 10));
		lpr.setMargins(0, topMargin, 0, 0);
		lpr.addRule(RelativeLayout.CENTER_HORIZONTAL);
		l.addView(m_obdavikLettersLayout, lpr);
		
		//put icons inside the linear layout
		for(int i = 0 ; i < images.length;i++){
			final int j = i;
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					int iconWidth = ImageService.getScalledWidth(CSplashScreen.this, images[j], iconHeight);
					int leftMargin = 0;
					if(j == 1) 
						leftMargin = -iconWidth /10;
					ImageView icon = ImageService.addImageToLayout(images[j], iconWidth,  iconHeight, leftMargin, iconHeight/10, 0, 0, m_obdavikLettersLayout);
					AnimationService.pump(icon, 400);
				}
			}, delay);
			delay += 700; 
		}
		
		return delay;
	}
}
