/*
 * Runs the landscape, full-screen main menu of a colour-learning game and swaps it in place for a
 * horizontally paged strip of lesson sections. loadMainMenu and loadSectionsPage both rebuild the
 * same RelativeLayout (main_layout) after unbinding its old drawables, so the two screens replace
 * each other inside one activity. All sizes scale from a 1280x768 design to the display size read
 * in onCreate, so those fields must be set before any build method runs. Tapping an unlocked
 * section hands the lesson's intent to the ads mediator and sets a flag that keeps background
 * music playing across the switch. Locked sections and the purchase button open a buy dialog
 * instead.
 */
package com.obdavik.tech.ilearn.colors.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.adsutils.AppAdsProvider;
import com.obdavik.tech.adsutils.ObdavikAppAddsPage;
import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.AnimationService;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.HorizontalPageScrollView;
import com.obdavik.tech.general.utils.IPageScrollListener;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.iLearnColors.R;
import com.obdavik.tech.monetization.AdsMediator;
import com.obdavik.tech.utils.CApplicationController;
import com.obdavik.tech.utils.CViewAnimationService;

/**
 * Acts as the page-scroll listener of the section strip (startScrollToPage) and as a
 * language-change listener (changeLanguage), which refreshes the localized title and flag in
 * place.
 */
public class iLearnColors extends Activity implements IPageScrollListener, OnLanguageChangeListener {
	private CApplicationController m_applicationController;
	private DisplayService m_displayService;
	
	private ImageView m_moreApps;
	private ImageView m_title;
	private ImageView m_languageFlag;
	private LanguageService m_languageService;
	private AnalyticsLogger m_flurryLogger;
	
   /**
    * Read once in onCreate. Every layout size is value * width / 1280 or value * height / 768; for
    * example, a 100 px design button becomes 150 px wide on a 1920 px wide display.
    */
   private int m_displayWidth;
   private int m_displayHeight;
   
   private HorizontalPageScrollView m_scrollView;
   /**
    * Stays null until the sections page is first built, and updateAdIconSection checks for that.
    * Its child at index i is the icon for m_sections[i].
    */
   private LinearLayout m_sectionIconsLayout;
   
   
   // ADs vaariables
   private ObdavikAppAddsPage m_obdavikAdsPage;
   private AppAdsProvider m_appAdsProvider;
   /**
    * Set to true just before a section activity is launched, so that onPause, onStop and onDestroy
    * leave the music alone. onStart resets it, so returning to this menu restores normal pausing.
    */
   private boolean m_keepMusicWhenStoppingActivity; 
   
   private AdsMediator m_adsMediator;
   
   // activity related variables
   private GeneralLesson.TSectionType m_sections[] = {GeneralLesson.TSectionType.EGGS, GeneralLesson.TSectionType.TREE, GeneralLesson.TSectionType.SORT, 
		   GeneralLesson.TSectionType.COLOR_SAME, GeneralLesson.TSectionType.BEACH, GeneralLesson.TSectionType.COLOR_NAME, GeneralLesson.TSectionType.MEMORY,
		   GeneralLesson.TSectionType.DRAG_DROP};
   /**
    * The order of m_sections is the on-screen order. Page 1 of the strip is EGGS, and the last of
    * the 8 entries (DRAG_DROP) is the slot updateAdIconSection rewrites.
    */
   private int m_sectionsNumber;
   
   private CExamAudioPlayer m_examAudioPlayer;
   @Override
	public void startScrollToPage(int pageNumber) {
		RelativeLayout page = (RelativeLayout) m_sectionIconsLayout.getChildAt(pageNumber - 1);
		AnimationService.pump(page, 400, 200, 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws when
		// the feature is requested after content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        setContentView(R.layout.main_menu);
        
        // The display service must be created before the size fields below, because every layout
        // computation in loadMainMenu divides by the stored width and height.
        m_displayService = new DisplayService(this);
        m_applicationController = CApplicationController.instance(this);
        m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
        
        m_languageService = m_applicationController.m_languageService;
        m_displayWidth = m_displayService.getWidth();
        m_displayHeight = m_displayService.getHeight();
        m_appAdsProvider = null;
        m_obdavikAdsPage = new ObdavikAppAddsPage(this, false);
        m_sectionIconsLayout = null;
        m_sectionsNumber = m_sections.length;
        
        m_flurryLogger = new AnalyticsLogger(this);
        // ads init
        m_adsMediator = AdsMediator.getInstance(this);        
        // In the full version, ads are turned off once here. The ad-driven branches in
        // onBackPressed and addMoreGamesButton also check isFullVersion separately.
        if(m_applicationController.isFullVersion()) {
        	m_adsMediator.disableAds();
        }
        // true marks the first build of the menu for MemoryManagement.unbindDrawables; later
        // rebuilds from the home button pass false.
        loadMainMenu(true);
    }

   @Override
   protected void onStart () {
       super.onStart();
       // Applies the stored music preference each time the activity becomes visible, including
       // when it returns from a section.
       if(m_applicationController.isMusicEnabled())
    	   m_applicationController.turnMusicOn(false);
       else
    	   m_applicationController.turnMusicOff();
       m_keepMusicWhenStoppingActivity = false;
   }

   @Override
   protected void onStop() {
       super.onStop();
       // Music is stopped only when the activity itself is finishing and no section is taking over
       // playback.
       if(!m_keepMusicWhenStoppingActivity && isFinishing()) {
    	   m_applicationController.stopMusic();
       }
   }

   @Override
   protected void onDestroy() {
	   super.onDestroy();
       if(!m_keepMusicWhenStoppingActivity && isFinishing())
    	   m_applicationController.stopMusic();
   }

   @Override
    public void onResume() {
        super.onResume();
        // System bars are hidden again on every resume and whenever the window regains focus, for
        // example after one of this activity's dialogs closes.
        ViewService.hideSystemUI(this);
        if(m_applicationController.isMusicEnabled())
        	m_applicationController.turnMusicOn(true);
        updateAdIconSection();
    }

   @Override
   public void onWindowFocusChanged (boolean hasFocus) {
	   super.onWindowFocusChanged(hasFocus);
	   if(hasFocus)
		   ViewService.hideSystemUI(this);
   }
    /**
     * Replaces the content of the last section icon with the app ad, if both exist.
     */
	private void updateAdIconSection() {
		if(m_sectionIconsLayout == null || m_appAdsProvider == null)
			return;
		// The ad goes into the last section slot, index m_sectionsNumber - 1 = 7. If that child
		// does not exist yet, nothing happens.
		RelativeLayout section = (RelativeLayout) m_sectionIconsLayout.getChildAt(m_sectionsNumber - 1);
        if(section == null)
        	return;
        section.removeAllViews();
        section.addView(m_appAdsProvider.getAppAd());
	}
	
    @Override
    public void onPause() {
    	super.onPause();
    		    	
    	// Skipped while a section is being launched, so the music keeps playing into the next
    	// activity.
    	if(!m_keepMusicWhenStoppingActivity)
    		m_applicationController.pauseMusic();
    }
    
    @Override
    public void onBackPressed() {
    	// Free builds may show the more-apps page in place of leaving. When
    	// shallShowObdavikAdOnBack allows it, back is consumed and the controller records that the
    	// ad was shown.
    	if (m_obdavikAdsPage != null && !m_applicationController.isFullVersion()) {
    		if (m_applicationController.shallShowObdavikAdOnBack()) {
    			m_flurryLogger.logEvent("on_back_more_apps");
    			m_obdavikAdsPage.Load(R.layout.main_menu,this);
    			m_applicationController.obdavikAdWasShownOnBack();
    			return;
    		}
    		// Reached when the ads page is not shown on this press; back then falls through to the
    		// normal finish.
    		m_flurryLogger.logEvent("on_back_no_more_apps");
    	}    
    	super.onBackPressed();
    }
    
    /**
     * Finishes through the platform's back handling directly, without the more-apps check that
     * onBackPressed makes.
     */
    protected void originalOnBackPressed() {
    	super.onBackPressed();
    }
    
    private void loadMainMenu (boolean first) {
    	RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        // Clears the layout's existing views and drawables before the menu is drawn again, so
        // returning from the sections page does not stack the two screens.
        MemoryManagement.unbindDrawables(mainLayout, first);
        mainLayout.setBackgroundResource(R.drawable.first_bg);
        
        // Integer arithmetic multiplies first to keep precision. On a 1920 px wide display, the
        // turtle is 432*1920/1280 = 648 px wide, and its left margin is 625*1920/1280 = 937 (937.5
        // truncated).
        int bgTurtleWidth = 432 * m_displayWidth / 1280;
        int bgTurtleLeftMargin = 625 * m_displayWidth / 1280;
       
        ImageService.addImageWithWidthToLayout(R.drawable.first_bg_turtle, bgTurtleWidth, mainLayout, bgTurtleLeftMargin, 0, 0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
        
        Integer titleRes = m_languageService.image("app_title");
        int titleWidth = 662 * m_displayWidth / 1280;
        // Centres the title horizontally. At a width of 1920, the title is 993 px, so the left
        // margin is (1920-993)/2 = 463.
        int titleLeftMargin = (m_displayWidth - titleWidth) / 2;
        int titleTopMargin = 80 * m_displayHeight / 768;
        m_title = ImageService.addImageWithWidthToLayout(titleRes, titleWidth, mainLayout, titleLeftMargin, titleTopMargin, 0, 0, -1, null);
                
        int frogWidth = 166 * m_displayWidth / 1280;
        int frogLeftMargin = 400 * m_displayWidth / 1280;
        int frogTopMargin = 525 * m_displayHeight / 768;
        ImageService.addImageWithWidthToLayout(R.drawable.first_bg_frog, frogWidth, mainLayout, frogLeftMargin, frogTopMargin, 0, 0, -1, null);
                   
        // The views are added in this order, and the play button comes last, so it is drawn above
        // the others. Its click handler also uses m_moreApps, which has been assigned by then.
        addButtons(mainLayout);
    }
    
	private void addButtons(RelativeLayout layout) {
		addPurchaseSetting(layout);
		addMusicSetting(layout);
		addSoundSetting(layout);
		addRateUsButton(layout);
		addMoreGamesButton(layout);
		addFlagButton(layout);
		addPlayButton(layout);
	}
	
	private void addRateUsButton(RelativeLayout layout) {
		int width = getSettingsButtonWidth();
		int topMargin = getSettingsButtonTopMargin();
		ImageView rateus = ImageService.addImageWithWidthToLayout(R.drawable.rate_us, 
				width, 
				layout, 
				0, topMargin , topMargin * 2, 0, RelativeLayout.ALIGN_PARENT_RIGHT, null);
		rateus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_flurryLogger.logEvent("rate-yes");
				// Opens the store listing for this app's own package name.
				m_applicationController.showAppAtMarket(iLearnColors.this, getPackageName());
			}
		});
	}
	
	private void addFlagButton(RelativeLayout layout) {
		int width = getSettingsButtonWidth();
		int topMargin = getSettingsButtonTopMargin();
		m_languageFlag = ImageService.addImageWithWidthToLayout(
									m_languageService.getCurrentLanguageFlagIcon(), 
									width, 
									layout, 
									topMargin * 2, 0, 0, topMargin , RelativeLayout.ALIGN_PARENT_BOTTOM, null);
				
		m_languageFlag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_flurryLogger.logEvent("settings", "flag", "press");
				// This activity is passed in both argument positions. The popup is 600/1280 of the
				// display width, which is 600 px on a 1280 px display.
				FlagDialog langView = new FlagDialog(iLearnColors.this, iLearnColors.this);
				int dialogWidth  = 600 * m_displayWidth / 1280;
				langView.loadFlagsPopUp(R.drawable.flags_pop_up_2, R.drawable.selected_flag, dialogWidth, 4);
			}
		});
	}
	
	private void addPlayButton(RelativeLayout layout) {
		int playWidth = 120 * m_displayWidth / 1280;
		
		final ImageView playImage = new ImageView(this);
		playImage.setId(11);
		playImage.setBackgroundResource(R.drawable.play);
		RelativeLayout.LayoutParams playLayoutParams = new RelativeLayout.LayoutParams(playWidth, playWidth);
		playLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(playImage, playLayoutParams);
		
		Interpolator breathingInterpolator = new Interpolator() {				
			@Override
			public float getInterpolation(float input) {
				// from 0 to 1 equivalent to from 0 to pi
				double angle;
				
				if(input < 1f / 3f)
					angle = input * 2;
				else
					angle = (input + 1) / 2;
				
				return (float)Math.sin(angle * Math.PI);
			}
		};
		
		// The pivot is the centre of the square play view (playWidth / 2 on both axes). The button
		// grows by 13% and repeats forever, one second per breath.
		ScaleAnimation playAnimation = new ScaleAnimation(1f, 1.13f, 1f, 1.13f, Animation.ABSOLUTE, 
								(playWidth / 2), Animation.ABSOLUTE, (playWidth / 2));
		playAnimation.setRepeatCount(Animation.INFINITE);
		playAnimation.setDuration(1000);
		playAnimation.setInterpolator(breathingInterpolator);
		playImage.startAnimation(playAnimation);
		playImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_examAudioPlayer.playSimpleClickSound();
				// Both running view animations are cleared before loadSectionsPage tears down the
				// menu views they belong to.
				playImage.clearAnimation();
				m_moreApps.clearAnimation();
				
				// Starts on page 1, so the first section (EGGS) gets the pump animation.
				loadSectionsPage(1);
			}
		});
		
	}
	
	private void addMoreGamesButton(RelativeLayout layout) {
		// The more-apps icon is 1.2 times the width of a settings button. On a 1280x768 display it
		// is 120 px wide with a 14 px gap, so its left margin is 1280-120-14 = 1146, which places
		// it in the bottom-right corner.
		int moreAppsWidth = getSettingsButtonWidth() * 12 / 10;
		int rightMargin = getSettingsButtonTopMargin() * 2;
		int moreGamesLayoutLeftMargin = m_displayWidth - moreAppsWidth - rightMargin;
		
		m_moreApps = ImageService.addImageWithWidthToLayout(
				R.drawable.more_apps_icon_animation, 
				moreAppsWidth, layout, moreGamesLayoutLeftMargin, 0, 0, 
				getSettingsButtonTopMargin() , RelativeLayout.ALIGN_PARENT_BOTTOM, null);
		// The cast requires more_apps_icon_animation to be set as the view's background and to be
		// an animation drawable; the frames run until the view is discarded.
		AnimationDrawable moreAppsAnimation = (AnimationDrawable) m_moreApps.getBackground();
		moreAppsAnimation.start();
		// In the full version, the page opens only on a long click; the free version opens it on a
		// plain tap.
		if(m_applicationController.isFullVersion()) {
			m_moreApps.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					m_flurryLogger.logEvent("more_apps_long_click");
					LoadMoreAppsPage(R.layout.main_menu);
					return true;
				}
			});
		} else {
			m_moreApps.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					m_flurryLogger.logEvent("more_apps");
					LoadMoreAppsPage(R.layout.main_menu);
				}
			});
		}
	}
	
	public void LoadMoreAppsPage(int layoutResId) {
		// This logs a second event on top of whichever event the caller already logged.
		m_flurryLogger.logEvent("more-apps");
		m_obdavikAdsPage.Load(layoutResId, this);
	}
	
	private void addSoundSetting(RelativeLayout layout) {
		int width = getSettingsButtonWidth();
		int topMargin = getSettingsButtonTopMargin();
		Integer onSoundThumb = R.drawable.sound_on;
		Integer offSoundThumb = R.drawable.sound_off;
		
		// The icon shows the sound state at build time. After each click, the state is read again,
		// so the icon follows what CExamAudioPlayer actually reports.
		ImageView soundSwitch = ImageService.addImageWithWidthToLayout(
											CExamAudioPlayer.isSoundOn() ? onSoundThumb : offSoundThumb, 
											width, 
											layout, 
											topMargin * 2, topMargin, 
											0, 0, -1, null);
		soundSwitch.setOnClickListener(new View.OnClickListener() {
			
			private void revertSoundSetting() {
				if (CExamAudioPlayer.isSoundOn()) {
					CExamAudioPlayer.turnSoundOff();
				} else
					CExamAudioPlayer.turnSoundOn();
			}
			
			@Override
			public void onClick(View v) {
				m_examAudioPlayer.playSimpleClickSound();
				revertSoundSetting();
				v.setBackgroundResource(CExamAudioPlayer.isSoundOn() ? onSoundThumb : offSoundThumb);
			}
		});
	}
	
	
	
	private void addMusicSetting(RelativeLayout layout) {
		int width = getSettingsButtonWidth();
		int topMargin = getSettingsButtonTopMargin();
		// Places the music switch 300/1280 of the display width from the left.
		int leftMargin = 300 * m_displayWidth / 1280;

		Integer onMusicThumb = R.drawable.music_on;
		Integer offMusicThumb = R.drawable.music_off;
		
		ImageView musicSwitch = ImageService.addImageWithWidthToLayout(
												m_applicationController.isMusicEnabled() ? onMusicThumb : offMusicThumb, 
												width, 
												layout, 
												leftMargin, topMargin, 
												0, 0, -1, null);
		musicSwitch.setOnClickListener(new View.OnClickListener() {
			
			private void revertMusicSetting() {
				if(m_applicationController.isMusicEnabled()) {
					// The logged value is the state being switched to, not the current one.
					m_flurryLogger.logEvent("settings", "music", "off");
					m_applicationController.turnMusicOff();
				}
				else {				
					m_flurryLogger.logEvent("settings", "music", "on");
					m_applicationController.turnMusicOn(true);
				}
			}
			
			@Override
			public void onClick(View v) {
				m_examAudioPlayer.playSimpleClickSound();
				revertMusicSetting();
				
				// The icon is chosen from the controller's state after toggling, not from a
				// locally flipped value.
				v.setBackgroundResource(m_applicationController.isMusicEnabled() ? onMusicThumb : offMusicThumb);
			}
		});

	}
	
	private void addPurchaseSetting(RelativeLayout layout) {
		// The purchase button is shown only in the free version. The click handler checks again
		// because a purchase can complete while this menu stays on screen.
		if(m_applicationController.isFullVersion())
			return;
		int width = getSettingsButtonWidth();
		int topMargin = getSettingsButtonTopMargin();
		int leftMargin = 907 * m_displayWidth / 1280;
		
		Integer purchaseIcon = R.drawable.purchase;
		ImageView purchaseButton = ImageService.addImageWithWidthToLayout(purchaseIcon, width, 
												layout, 
												leftMargin, topMargin, 
												0, 0, -1, null);
				
		purchaseButton.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if(!m_applicationController.isFullVersion())
					loadPurchasePopUp();
			}
		});		
	}
	
	private int getSettingsButtonWidth() {
		// The shared base size for the square corner buttons is 100/1280 of the display width; the
		// prize and more-apps buttons scale it further.
		int width = 100 * m_displayWidth / 1280;
		return width;
	}
	
	private int getSettingsButtonTopMargin() {
		// A 7/768 share of the height is used as the base gap. Most corner buttons double it for
		// their side margin.
		int topMargin = 7 * m_displayHeight / 768;
		return topMargin;
	}
	
	protected void loadSectionsPage(int scrollPageNumber) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
		// The menu views are unbound and replaced by the sections page on the same layout. false
		// is passed because this is never the first build.
		MemoryManagement.unbindDrawables(layout, false);
		
		// The section icons must be built first, because startScrollToPage reads a child of
		// m_sectionIconsLayout, which addSectionIcons creates.
		addSectionIcons(layout);
		addPrizesButton(layout);		
		startScrollToPage(scrollPageNumber);
	}
	
	private int getScrollTopMargin() {
		return  110 * m_displayHeight / 768;
	}
	
	private void addPrizesButton(RelativeLayout layout) {
		// The prize button is 1.23 times the settings width, which is 123 px on a 1280 px display.
		int buttonWidth = 123 * getSettingsButtonWidth() / 100;
		int buttonMargin = 2 * getSettingsButtonTopMargin();
		
		ImageView showPrizes= ImageService.addImageWithWidthToLayout(R.drawable.gifts_icon, 
												buttonWidth, 
												layout, 
												0, getSettingsButtonTopMargin(), 
												buttonMargin, 
												0, 
												RelativeLayout.ALIGN_PARENT_RIGHT, null);
		showPrizes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowPrizes();
			}
		});
	}
	
	private void addSectionIcons(RelativeLayout mainLayout) {
		int sectionLeftMargin = getSectionLeftMargin();
		int sectionWidth = getSectionWidth();
		// The page pitch is the width of one section plus one gap. At 1280x768, the gap is 150 and
		// the width is 650, so the pitch is 800, and the scroll view below is 800*8 + 300 = 6700
		// px wide.
		int sectionMargins = sectionWidth + sectionLeftMargin;
		int scrollViewHeight = m_displayHeight;
		
		// The scroll view receives the page count and the pitch, and this activity as its
		// listener.
		m_scrollView = new HorizontalPageScrollView(this, this, m_sectionsNumber, sectionMargins);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sectionMargins * m_sectionsNumber + (sectionLeftMargin * 2), scrollViewHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainLayout.addView(m_scrollView, params);
		
		m_sectionIconsLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(sectionWidth + sectionLeftMargin) * m_sectionsNumber + (sectionLeftMargin * 2),
				scrollViewHeight );
		
		m_scrollView.addView(m_sectionIconsLayout, layoutParams);
		
		for(int i = 0; i < m_sectionsNumber; i++)
			addSection(i);
		// The home button is added to the outer layout after the scroll view, so it sits above the
		// strip and does not scroll with it.
		addSectionsPageBackButton(mainLayout);
	} 
	
	private void addSectionsPageBackButton(RelativeLayout layout) {
		int width = getSettingsButtonWidth();
		int topMargin = getSettingsButtonTopMargin();
		
		ImageView homeButton = ImageService.addImageWithWidthToLayout(R.drawable.home, width, layout, topMargin * 2, topMargin, 0, 0, -1, null);
		homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rebuilds the main menu in place on the same layout.
				loadMainMenu(false);
			}
		});		
	}
	private void addSection (final int sectionIndex){
		final GeneralLesson.TSectionType sectionType = m_sections[sectionIndex];
		final int iconResource = getSectionIcon(sectionType);
		// The locked state is captured once, when the icon is built. Icons drawn before a purchase
		// keep their lock and purchase behaviour until the page is built again.
		final boolean isSectionLocked = m_applicationController.isSectionForPurchase(sectionType);
		int sectionWidth = getSectionWidth();
		int leftMargin = getSectionLeftMargin();
		
		// The outer ends of the strip get a double gap. At 1280 px wide, the first section has a
		// 300 px left margin and the last has a 300 px right margin.
		if(sectionIndex == 0)
			leftMargin = getSectionLeftMargin() * 2;		
		
		int rightMargin = 0;
		if(sectionIndex == m_sectionsNumber - 1)
			rightMargin = getSectionLeftMargin() * 2;
		
		int topMargin = getScrollTopMargin();
		
		final RelativeLayout section = new RelativeLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sectionWidth, sectionWidth);
		params.setMargins(leftMargin, topMargin, rightMargin, 0);
		// Inserting at sectionIndex keeps each child's index equal to its position in m_sections,
		// which startScrollToPage and updateAdIconSection depend on.
		m_sectionIconsLayout.addView(section, sectionIndex, params);
		
		ImageService.addImageWithWidthToLayout(iconResource, sectionWidth, section, 0, 0, 0, 0, -1, null);
		if (isSectionLocked) {			
			// The lock overlay is 226/1280 of the display width and is pinned to the icon's right
			// edge.
			int lockWidth = 226 * m_displayWidth / 1280;
			ImageService.addImageWithWidthToLayout(R.drawable.lock, lockWidth, section, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_RIGHT, null);
		}
		
		section.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if (!isSectionLocked) {
					m_flurryLogger.logEvent("play", "section", getSectionName(sectionIndex));
					Class<?> sectionClass = getSectionActivityClass(sectionIndex);
					// A section type with no mapped activity makes the tap do nothing beyond the
					// analytics event.
					if(sectionClass == null)
						return ;
					
					m_examAudioPlayer.playClickSectionIcon();
		            // The flag must be set before the new activity starts, because this activity's
		            // onPause and onStop run during the switch.
		            m_keepMusicWhenStoppingActivity = true;

					// On this branch, the lesson is started from StartSectionClickListener.onClose
					// once the mediator reports the full-page ad closed.
					if(loadFullPageAdOnSectionStart(sectionType)) {
						m_adsMediator.loadFullPageAd(new StartSectionClickListener(sectionIndex));
					} else {
						Intent intent = new Intent(iLearnColors.this, getSectionActivityClass(sectionIndex));
						startActivity(intent);
					}
					
				} else {
					m_flurryLogger.logEvent("interesting", "section", getSectionName(sectionIndex));
					loadPurchasePopUp();
				}
			}

			
		});		
	}
	/**
	 * Builds the lesson intent when it is constructed and starts it only after the ad closes;
	 * opening the ad needs no action.
	 */
	private class StartSectionClickListener implements FullPageAdListener{
		private Intent m_sectionIntent;

		public StartSectionClickListener(int sectionIndex) {
			m_sectionIntent = new Intent(iLearnColors.this, getSectionActivityClass(sectionIndex));
		}

		@Override
		public void onOpen() {
		}

		@Override
		public void onClose() {
			startActivity(m_sectionIntent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("iLeanColors","onActivityResult("+requestCode+","+resultCode+","+data);
		// Every activity result is forwarded to the controller's billing handler, whatever the
		// request code.
		m_applicationController.handleBillingActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps each section type to its lesson activity. Types with no case return null, and the
	 * section click treats that as "do nothing".
	 */
	protected Class<?> getSectionActivityClass(int sectionIndex) {
		GeneralLesson.TSectionType type = m_sections[sectionIndex];
		switch (type) {
		case DRAG_DROP:
			return MatchColoredShapes.class;
		case TREE:
			return Tree.class;
		case COLOR_SAME:
			return SameColors.class;
		case SORT:
			return Sort.class;
		case BEACH:
			return Beach.class;
		case EGGS:
			return Swimming.class;
		case MEMORY:
			return Memory.class;
		case COLOR_NAME:
			return TeachColors.class;
		default:
			return null;
		}
	}
	
	/**
	 * Returns the label used in analytics events for a section; types with no case are logged as
	 * "empty".
	 */
	protected String getSectionName(int sectionIndex) {
		GeneralLesson.TSectionType type = m_sections[sectionIndex];
		switch (type) {
		case DRAG_DROP:
			return "dag_drop";
		case TREE:
			return "tree";
		case COLOR_SAME:
			return "same";
		case SORT:
			return "sort";
		case BEACH:
			return "beach";
		case EGGS:
			return "eggs";
		case MEMORY:
			return "memory";
		case COLOR_NAME:
			return "name";
		default:
			return "empty";
		}
	}
	
	/**
	 * All eight types in m_sections have a case. Any other type falls through to -1.
	 */
	private int getSectionIcon(GeneralLesson.TSectionType sectionType) {
		switch (sectionType) {
		case DRAG_DROP:
			return R.drawable.sec_match_color;
		case COLOR_NAME:
			return R.drawable.sec_what_color;
		case SORT:
			return R.drawable.sec_sorting;
		case COLOR_SAME:
			return R.drawable.sec_learn_color;
		case MEMORY:
			return R.drawable.sec_memory;
		case EGGS:
			return R.drawable.sec_learn_tur;
		case BEACH:
			return R.drawable.sec_beach;
		case TREE:
			return R.drawable.sec_tree;
		}
		return -1;
	}
	
	private int getSectionViewId(int sectionIndex) {
		return 100 + sectionIndex;
	}
	private int getSectionLeftMargin() {
		return 150 * m_displayWidth / 1280;
	}
	private int getSectionWidth() {
		// The square icon must fit both axes, so the smaller scale wins. At 1920x1080,
		// 650*1080/768 = 914 and 650*1920/1280 = 975, which gives 914 px.
		int heightConstrintedWidth = 650 * m_displayHeight / 768;
		int widthConstrinedWidth = 650 * m_displayWidth / 1280;
		return Math.min(widthConstrinedWidth, heightConstrintedWidth);
	}

	@Override
	public void changeLanguage() {
		// m_title and m_languageFlag are assigned in loadMainMenu, so this refresh expects the
		// main menu to have been built.
		Integer titleRes = m_languageService.image("app_title");
		m_title.setBackgroundResource(titleRes);
		Integer languageFlag = m_languageService.getCurrentLanguageFlagIcon();
		m_languageFlag.setBackgroundResource(languageFlag);
	}
	
	public void loadPurchasePopUp() {
		// Builds a modal buy offer sized to 1000/1280 of the display width, with the height taken
		// from the localized image's proportions. Tapping the image starts the purchase and
		// dismisses the dialog, and touching outside it cancels.
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setCanceledOnTouchOutside(true);
		d.setContentView(R.layout.main_menu);
		
		int width  = 1000 * m_displayWidth / 1280;
		Integer buyFullBg = m_languageService.image("buy_full_version");
		int height = ImageService.getScalledHeight(this, buyFullBg, width);			
		
		RelativeLayout container = new RelativeLayout(this);
		container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(width, height);
		final ImageView buyImage = ImageService.addImageWithWidthToLayout(buyFullBg, width, container,0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT, null);
		CViewAnimationService.scaleAnimation(buyImage, 0, 1, 0, 1, 1000, 0);
		buyImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_applicationController.purchaseFullVersion(iLearnColors.this);
				d.dismiss();
			}
		});
		
		WindowManager.LayoutParams params = d.getWindow().getAttributes();
		// Dims the screen behind the dialog to 60% black. The transparent window background leaves
		// only the offer image visible.
		params.dimAmount = 0.6f;
		d.getWindow().setAttributes(params);
		d.getWindow().addFlags (WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		d.addContentView(container, containerParams);
		
		d.show();
	}
	
	public void ShowPrizes() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.main_menu);
		
		RelativeLayout container = new RelativeLayout(this);
		container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		int prizesWidth; 
		
		// The prize panel is 750/1280 of the display width; its height wraps whatever
		// PrizeActivity places in the container.
		prizesWidth = 750 * m_displayWidth / 1280;
		ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams (prizesWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		PrizeActivity prizes = new PrizeActivity(this, null);
		prizes.ShowPrizes(container, prizesWidth, true);		
				
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().addFlags (WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.addContentView(container, containerParams);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		// The fly-in animation starts after show, once the container is attached to the dialog's
		// window.
		container.startAnimation(AnimationUtils.loadAnimation(this, R.anim.flyin_from_top_with_overshoot));
	}
	
	private boolean loadFullPageAdOnSectionStart(GeneralLesson.TSectionType sectionType) {
		// Decides whether a full-page ad comes before a lesson; as written, it answers true for
		// every section type.
		return true;
	}
}
