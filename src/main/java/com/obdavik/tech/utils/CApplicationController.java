/*
 * Acts as the app's single controller. One lazily created instance wires up in-app billing, a
 * language service and an exam audio player. It then answers edition, locale and store questions
 * and keeps all player progress and counters as keys in one SharedPreferences file. Progress is
 * tracked per section type: lesson open and finish flags, an open-level ceiling, a per-level
 * training ceiling, and per-question finished flags with stars. Finishing a question also moves
 * the ad countdown and the played-questions counter, which the ad, popup and icon gates read.
 * Every billing path ends in setFullVersionPurchase, which writes the marker that isFullVersion
 * checks.
 */
package com.obdavik.tech.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.ApplicationUtils;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.iLearnColors.R;
import com.obdavik.tech.ilearn.colors.lib.GeneralLesson;
import com.obdavik.tech.ilearn.colors.lib.GeneralLesson.TSectionType;
import com.in_app_billing.IabHelper;
import com.in_app_billing.IabResult;
import com.in_app_billing.InAppActionFinishListener;
import com.in_app_billing.InAppServices;
import com.in_app_billing.Inventory;
import com.in_app_billing.Purchase;

import java.util.Date;
import java.util.Locale;

public class CApplicationController {

	/**
	 * Each constant's name becomes part of a stored key through getActivitySettingsString and
	 * getActivityLevelSettingsString, so renaming a constant orphans the flags and levels already
	 * saved for it.
	 */
	public enum GiftType { EGGS, FRUIT, BALLOONS, AIRPLANE, DINO_EGGS , NONE };
	
	/**
	 * Stored as an int through the explicit mapping in complexityLevelToInt (FREE 0, EASY 1,
	 * MEDIUM 2, HARD 3, PROFESSIONAL 4), so reordering the constants does not change saved values.
	 */
	public enum TLevelType {FREE, EASY, MEDIUM, HARD, PROFESSIONAL}
	
	private static final int s_freeQuestionsNumber = 3;
	/**
	 * Start value of the ad countdown; it is also the fallback when the key is absent, so a fresh
	 * install needs five finished questions before needToShowAd turns true.
	 */
	private static int s_questionsToLoadBeforeAd = 5;
	/**
	 * Per-start budget for back-button ads: onAppStart writes it, and obdavikAdWasShownOnBack
	 * lowers it by one each time until it reaches zero.
	 */
	private static int showObdavikAdsOnBack = 4;
	private InAppServices m_inAppServices;
	private Context m_context;
	private ApplicationUtils m_appUtils;
	/**
	 * Shared by every caller of instance(); set once and never cleared in this class.
	 */
	private static CApplicationController m_instance;
	private static final String DEBUG_TAG = "IqBrainTrainer";
	
	// (arbitrary) request code for the purchase flow
    static final int PURCHASE_REQUEST = 23479;
    static final int PURCHASE_RESULT_CODE = 42488;
    
    /**
     * Marker written under "full_version_purchased_id" by setFullVersionPurchase; isFullVersion
     * accepts only an exact match, so the default 0 and the -1 from unsetFullVersionPurchase both
     * read as not purchased.
     */
    private static final int PURCHASE_ID = 5671;

    /**
     * The one SKU this controller buys, looks for in a queried inventory, and accepts in the
     * purchase listener.
     */
    private static final String FULL_VERSION_ITEM = "colors_full_version";
    
    private static final String SEQURITY_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public LanguageService m_languageService;
    public CExamAudioPlayer m_examAudioPlayer;
	
    /**
     * Name of the single preferences file behind every getter and setter below, opened with mode 0
     * (MODE_PRIVATE); renaming it leaves all saved progress, counters and the purchase marker
     * behind.
     */
    private static final String GAME_PREFERENCES = "ilearn_colors_lite";
	
	/**
	 * Creates the controller on the first call only; later calls return the same object and ignore
	 * their argument, so the first activity passed in is the one handed to ApplicationUtils,
	 * LanguageService and CExamAudioPlayer.
	 */
	public static CApplicationController instance(Activity context)
	{
		if(m_instance == null)
		{
			m_instance = new CApplicationController(context);
		}
		return m_instance;
	}

	private CApplicationController(Activity context)
	{
		// The application, not the first activity, which the one instance would outlive.
		m_context = context.getApplicationContext();
		m_appUtils = ApplicationUtils.instance(context);
		// The eight flag drawable ids are handed to LanguageService in this fixed order.
		m_languageService = LanguageService.instance(context, new Integer[]{R.drawable.flag_en, R.drawable.flag_de,
				R.drawable.flag_es, R.drawable.flag_fr, R.drawable.flag_pt, R.drawable.flag_ru,
				R.drawable.flag_ar, R.drawable.flag_tr});
        // Built after the language service because it takes that service as an argument.
        m_examAudioPlayer = new CExamAudioPlayer(context, m_languageService);
		// Runs last, after m_context is set, because initInAppBilling reads m_context.
		initInAppBilling();
	}
	
	/**
	 * Gets the billing service for the application context, initialises it with the key, and
	 * registers a PURCHASE_PASSED callback that writes the full-version marker through
	 * setFullVersionPurchase.
	 */
	private void initInAppBilling()
	{
		m_inAppServices = InAppServices.getInsance(m_context);
		m_inAppServices.init(SEQURITY_PUBLIC_KEY);
		m_inAppServices.setActionListener(InAppServices.InAppAction.PURCHASE_PASSED, new InAppActionFinishListener()
		{			
			public void execute(String inAppAction) {
				setFullVersionPurchase();
				
			}
		});


	}
	
    /**
     * Restores the full-version marker from a queried inventory. It only ever sets the marker: a
     * failed query returns early and an inventory without the SKU leaves preferences as they are,
     * so an earlier marker is never cleared here.
     */
    IabHelper.QueryInventoryFinishedListener m_QueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            if (result.isFailure()) {
                return;
            }

           // Re-running this after a reinstall or data wipe rewrites the marker, because the
           // purchase itself is held by the store and not in preferences.
           if (inventory.hasPurchase(FULL_VERSION_ITEM))
            {
               setFullVersionPurchase();
            }
        }
    };
	
	// the developer payload is read but not verified
	boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return true;
    }
	
	 /**
	  * Treats an already-owned response the same as a successful purchase. Any other failure
	  * clears the wait screen and stops. Otherwise the marker is written, and the thank-you alert
	  * goes out only for a fresh purchase.
	  */
	 IabHelper.OnIabPurchaseFinishedListener m_PurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        public void onIabPurchaseFinished(IabResult result, 
	                Purchase purchase) 
	        {
	        	// Computed before the failure test because an already-owned result reports failure
	        	// but must still unlock the full version.
	        	boolean isAlreadyPurchasedResponse = isAlreadyPurchasesResponse(result);
	        	
	            // For example, a failure with code 7 does not return here and goes on to set the
	            // marker, while a failure with any other code returns.
	            if (result.isFailure() && !isAlreadyPurchasedResponse) {
	                setWaitScreen(false);
	                return;
	            }

	            if (purchase.getSku().equals(FULL_VERSION_ITEM) || isAlreadyPurchasedResponse)
	            {
	            	if (!isAlreadyPurchasedResponse)
	            	{
	                    alert("Thank you for purchasing our product; enjoy!");
	            	}
	            	
	                setFullVersionPurchase();
	                
	            }
	        }

			
	    };
	    
	    /**
	     * True only when the response code equals 7, whatever the success flag says.
	     */
	    private boolean isAlreadyPurchasesResponse(IabResult result)
	    {
	    	boolean ans = false;
	    	
	    	int retryCode = result.getResponse();
	    	// 7: item already owned
	    	if (retryCode == 7)
	    	{
	    		ans = true;
	    	}
	    	
	    	return ans;
	    }
	    
	    /**
	     * Each language check reads Locale.getDefault() at call time and compares only the
	     * two-letter language code, so a locale change is seen on the next call without
	     * restarting.
	     */
	    public boolean isEnglish(){
	    	return Locale.getDefault().getLanguage().equals("en");
	    }
	    public boolean isArabic(){
	    	return Locale.getDefault().getLanguage().equals("ar");
	    }
	    public boolean isKoreanLanguage(){
	    	return Locale.getDefault().getLanguage().equals("ko");
	    }
	    public boolean isGerman(){
	    	return Locale.getDefault().getLanguage().equals("de");
	    }
	    public boolean isJapanese(){
	    	return Locale.getDefault().getLanguage().equals("ja");
	    }
	    public boolean isTurkish(){
	    	return Locale.getDefault().getLanguage().equals("tr");
	    }

		public boolean isPortoguese()
	    {
			return Locale.getDefault().getLanguage().equals("pt");
	    }
		
		public boolean isFrench()
		{
			return Locale.getDefault().getLanguage().equals("fr");
		}
		
		public boolean isItalian()
		{
			return Locale.getDefault().getLanguage().equals("it");
		}
		
		public boolean isSpanish()
	    {
			return Locale.getDefault().getLanguage().equals("es");
	    }

		public boolean isRussian()
		{
			return Locale.getDefault().getLanguage().equals("ru");
		}
		
	    public boolean isDutch()
	    {
	    	return Locale.getDefault().getLanguage().equals("nl");
	    }
	    
	    public boolean isPolish()
	    {
	    	return Locale.getDefault().getLanguage().equals("pl");
	    }
	    
	    /**
	     * Unlike the language checks, this and isUSAEngish compare the whole Locale.toString(), so
	     * they match only when language and country are exactly these with nothing appended.
	     */
	    public boolean isBritish()
	    {
	    	return Locale.getDefault().toString().equals("en_GB");
	    }
	    
	    public boolean isUSAEngish()
	    {
	    	return Locale.getDefault().toString().equals("en_US");
	    }
	    
	    /**
	     * Returns false for eight listed countries and true for every other country, including an
	     * empty country code.
	     */
	    public boolean showAppWithAdsCountry()
	    {
	    	boolean isShowAppWithAds = true;
	    	
		    // The country comes from the resources configuration locale, not from
		    // Locale.getDefault() as in the language checks above.
		    String country = m_context.getResources().getConfiguration().locale.getCountry();
	
			// Lowercasing makes the match case-insensitive; for example "GB" becomes "gb" and
			// yields false.
			if (country.toLowerCase(Locale.getDefault()).equals("us") ||  // US
				country.toLowerCase(Locale.getDefault()).equals("fr") ||  // France
				country.toLowerCase(Locale.getDefault()).equals("de") ||  // Germany
				country.toLowerCase(Locale.getDefault()).equals("gb") ||  // UK
				country.toLowerCase(Locale.getDefault()).equals("nl") ||//Netherland
				country.toLowerCase(Locale.getDefault()).equals("pl") ||  // Poland
				country.toLowerCase(Locale.getDefault()).equals("ch") ||  // Switz
				country.toLowerCase(Locale.getDefault()).equals("se") // Sweden
									
					)
			{
				isShowAppWithAds = false;	
			}
			
	    	return isShowAppWithAds;
	    }

		
		/**
		 * Opens the store page for a package name: Amazon-installed copies get the amzn scheme,
		 * and all others try the market scheme first, then the web store page.
		 */
		public void showAppAtMarket(Activity sender, String appName)
		{
			// The Amazon branch has no catch, so an ActivityNotFoundException there reaches the
			// caller.
			if (isAmazonStroe())
			{
				sender.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + appName)));
			}
			else
			{
				try {
					sender.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
		        } catch (ActivityNotFoundException anfe) {
		            // Reached only when no installed activity handles the market scheme; a browser
		            // is enough to open the https page.
		            sender.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
		        }
			}
		}
		
	    void alert(String message) {
	    }
	    
	    /**
	     * Starts the store purchase flow unless the app already counts as full. The result does
	     * not come back from this call; it arrives later through handleBillingActivityResult and
	     * the PURCHASE_PASSED callback.
	     */
	    public void purchaseFullVersion(Activity sender)
	    {	
	    	// isFullVersion is also true for pro and all-in-one builds, so those never start a
	    	// purchase.
	    	if (isFullVersion())
	    	{
	    		return;
	    	}
	    	
	    	Log.d(DEBUG_TAG, "Launching purchase flow for full version.");
	    	
	    	try
	    	{
	    		m_inAppServices.purchaseItem(sender, FULL_VERSION_ITEM);
	    	}
	    	catch(Exception e)
	    	{
	    		// Any exception from purchaseItem is logged as an analytics event and swallowed,
	    		// so the caller gets no signal that the flow failed to start.
	    		new AnalyticsLogger(m_context).logEvent("IAP-Exception");
	    		
	    		return;
	    	}
	    }
	    
	    /**
	     * The hosting activity must forward its onActivityResult here so InAppServices can finish
	     * the flow that purchaseFullVersion started.
	     */
	    public void handleBillingActivityResult(int requestCode, int resultCode, Intent data)
	    {
	    	m_inAppServices.handleBillingActivityResult(requestCode, resultCode, data);
	    }
	    
	    /**
	     * Decodes the stored int written by setTrainingComplexity, the inverse of
	     * complexityLevelToInt.
	     */
	    public TLevelType getTrainingComplexity()
	    {
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	int defaultComplexityValue = 1;

	    	// Default 1 means a player who never chose a level gets EASY.
	    	int tlLevelValue = preferences.getInt(getTrainingComplexitySettingString(),
	    			defaultComplexityValue);
	    	
	    	TLevelType ans;
	    	if (tlLevelValue == 0)
	    	{
	    		ans = TLevelType.FREE;
	    	}
	    	else if (tlLevelValue == 1)
	    	{
	    		ans = TLevelType.EASY;
	    	}
	    	else if (tlLevelValue == 2)
	    	{
	    		ans = TLevelType.MEDIUM;
	    	}
	    	else if (tlLevelValue == 4)
	    	{
	    		ans = TLevelType.PROFESSIONAL;
	    	}
	    	else
	    	{
	    		// Catches 3 and also any unexpected stored value; for example 4 gives
	    		// PROFESSIONAL, but 7 gives HARD.
	    		ans = TLevelType.HARD;
	    	}
	    	
	    	return ans;
	    }
	    
	    public boolean isProVersion()
	    {
	    	return m_appUtils.isProVersion();
	    }
	    
	    /**
	     * Same result as isAdsApk: both delegate to m_appUtils.isAdsApk().
	     */
	    public boolean isAdsVersion()
	    {
	    	return m_appUtils.isAdsApk();
	    }
	    
	    public boolean isAdsApk()
	    {
	    	return m_appUtils.isAdsApk();
	    }

		public boolean isAllInOneVersion()
	    {
	    	return m_appUtils.isAllInOneVersion();
	    }
		
		/**
		 * Equal to isFullVersion() alone, because isFullVersion already returns true for
		 * all-in-one and pro builds.
		 */
		private boolean isPaidVersion()
		{
			return isAllInOneVersion() || isProVersion() || isFullVersion();
		}
		
		/**
		 * Reads the static ApplicationUtils.isMusicOn(), not the m_appUtils instance used by the
		 * music setters below.
		 */
		public boolean isMusicEnabled()
		{
			return ApplicationUtils.isMusicOn();
		}

		public void turnMusicOn(boolean isPlay)
		{
			m_appUtils.turnMusicOn(isPlay);
		}

		public void turnMusicOff()
		{
			m_appUtils.turnMusicOff();
		}

		public void pauseMusic()
		{
			m_appUtils.pauseMusic();
		}

		public void stopMusic()
		{
			m_appUtils.stopMusic();
		}

	    /**
	     * Reads the int that turnQuestionTimer stores as 1 or 0; a missing key defaults to 0, so
	     * the timer starts off.
	     */
	    public boolean isQuestionTimerEnabled()
	    {
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	
	    	int defaultValue = 0;
	    	
	    	int isTurnedOn = preferences.getInt(getQuestionTimerSettingString(),
	    			defaultValue);
	    	
	    	// Only exactly 1 means on; any other stored number reads as off.
	    	return (isTurnedOn == 1) ? true : false;
	    }
	    
	    /**
	     * Decides the store by which package installed this app.
	     */
	    public boolean isAmazonStroe() {
	    	boolean ans = false;
	    	
	    	String packageName = m_context.getPackageName();
	    	PackageManager pm = m_context.getPackageManager();

	    	// The installer name can be null, for example for a sideloaded or adb install, and
	    	// that case gives false.
	    	String installerPackageName = pm.getInstallerPackageName(packageName);
	    	
	    	// Matches "com.amazon" anywhere in the installer name.
	    	if (installerPackageName != null && installerPackageName.contains("com.amazon"))
	    	{
	    		ans = true;
	    	}
	    	
	    	return ans;
		}
	    
	    
	    /**
	     * Pro and all-in-one builds count as full without reading preferences; every other build
	     * needs the stored purchase marker.
	     */
	    public boolean isFullVersion()
	    {
	    	if (isProVersion())
	    	{
	    		return true;
	    	}
	    	
	    	if (isAllInOneVersion())
	    	{
	    		return true;
	    	}
	        
	        boolean ans = false;

	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	int defaultValue = 0;
	    	int purchaseId = preferences.getInt(getFullVersionPurchaseSettingString(),
	    			defaultValue);
	    	
	    	// For example, a stored 5671 gives true, while 0 (never bought) or -1 (unset) gives
	    	// false.
	    	if (purchaseId == PURCHASE_ID)
	    	{
	    		ans = true;
	    	}
	    	
	        return ans;
	    }
	    
	    /**
	     * Treats its argument as a package name: getApplicationInfo throws NameNotFoundException
	     * when no such package is installed, and that is mapped to false.
	     */
	    public boolean isAppInstalled(String uri) 
	    {
	        PackageManager pm = m_context.getPackageManager();
	        boolean app_installed = false;
	        try 
	        {
	               pm.getApplicationInfo(uri, 0);
	               app_installed = true;
	        }
	        catch (PackageManager.NameNotFoundException e) 
	        {
	               app_installed = false;
	        }
	        
	        return app_installed;
		}
	    

		/**
		 * Only the pro build bypasses the flag here; a purchased full version or an all-in-one
		 * build still needs openLesson to have stored 1.
		 */
		public boolean isLessonOpenned(TSectionType lessonType)
	    {
			if (isProVersion())
			{
				return true;
			}
			
			
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	int defaultValue = 0;
	    	int result = preferences.getInt(getLessonOpenSettingsString(lessonType),
	    			defaultValue);
	    	
	    	return (result == 1) ? true : false;
	    }
		
		/**
		 * Writes the level ceiling directly with no comparison, so unlike finishLevel it can lower
		 * the ceiling; for example restartLevel(x, 1) makes isOpenLevel(x, 2) false again.
		 * Training ceilings and question flags are left as they are.
		 */
		public void restartLevel(TSectionType lessonType, int level)
		{
			Editor myEditor = m_context.getSharedPreferences(GAME_PREFERENCES, 0).edit();
			myEditor.putInt(getLevelSettingsString(lessonType), level);
			myEditor.commit();
		}
		
		/**
		 * Number of distinct lessons finished; only finishLesson raises it, once per lesson.
		 */
		public int getFinishedLessonsNumber()
		{
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);

	    	int defaultValue = 0;
	    	
	    	int finishedLessonsNumber = preferences.getInt(getFinishedLessonsNumberSettingString(),
	    			defaultValue);
	    	
	    	return finishedLessonsNumber;
		}
		
		
	    /**
	     * Reads the 1 that finishLesson writes; a missing key means not finished.
	     */
	    public boolean isLessonFinished(TSectionType lessonType)
	    {
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	int defaultValue = 0;
	    	int result = preferences.getInt(getLessonFinishSettingString(lessonType),
	    			defaultValue);
	    	
	    	return (result == 1) ? true : false;
	    }
	    
	    /**
	     * Set by setAllOpenedQuestionsFinished, which finishLesson also calls; nothing in this
	     * class resets it.
	     */
	    public boolean areAllOpenedQuestionsFinished(TSectionType lessonType)
	    {
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	int defaultValue = 0;
	    	int result = preferences.getInt(getLessonOpennedQuestionsFinishSettingString(lessonType),
	    			defaultValue);
	    	
	    	return (result == 1) ? true : false;
	    }
	    
	    public void setAllOpenedQuestionsFinished(TSectionType lessonType)
	    {
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	int newValue = 1;
	    	Editor myEditor = preferences.edit();
	    	myEditor.putInt(getLessonOpennedQuestionsFinishSettingString(lessonType), newValue);
	    	myEditor.commit();	    	
	    }
	    
	    
	    /**
	     * A level is open when it is at or below the stored ceiling.
	     */
	    public boolean isOpenLevel(TSectionType lessonType, int levelNumber)
	    {	
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	int defaultLevel = 1;
		    // Default ceiling 1 keeps level 1, and any lower number, open on a fresh install.
		    int openLevelNumber = preferences.getInt(getLevelSettingsString(lessonType), defaultLevel);
		    
		    boolean ans = (openLevelNumber >= levelNumber);
		    
		    return ans;
	    }
	    
	    /**
	     * A training is open only if its level is open and the training number is at or below that
	     * level's own ceiling, which defaults to 1.
	     */
	    public boolean isOpenTraining(TSectionType lessonType, int levelNumber, int trainingNumber)
	    {
	    	if (!isOpenLevel(lessonType, levelNumber))
	    	{
	    		return false;
	    	}
	    	
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	int defaultTraining = 1;
	    	int maxOpenTrainingInLevelNumber = preferences.getInt(getTraningSettingsString(lessonType, levelNumber), 
	    			defaultTraining);
	    	
	    	boolean ans = (maxOpenTrainingInLevelNumber >= trainingNumber);
	    	
	    	return ans;
	    	
	    }
	    
	    /**
	     * Reads the per-question flag that finishQuestion sets true and closeQuestion sets false;
	     * a question never finished reads false.
	     */
	    public boolean isOpenQuestion(TSectionType lessonType, int levelNumber, int questionNumber)
	    {
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	boolean defaultValue = false;
	    	boolean result = preferences.getBoolean(getQuestionSettingsString(lessonType, levelNumber, questionNumber), defaultValue);
	    	
	    	return result;
	    }
	    
	    public void closeQuestion(TSectionType lessonType, int levelNumber, int questionNumber)
	    {
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	Editor myEditor = preferences.edit();
	    	myEditor.putBoolean(getQuestionSettingsString(lessonType, levelNumber, questionNumber), false);
	    	myEditor.commit();
	    }
	    
	    /**
	     * Marks a question done and stores its stars in one commit, then updates the two counters.
	     */
	    public void finishQuestion(TSectionType lessonType, int levelNumber, int questionNumber, int finishStars)
	    {
	        SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	        Editor myEditor = preferences.edit();
	        myEditor.putBoolean(getQuestionSettingsString(lessonType, levelNumber, questionNumber), true);
	        // Stars are overwritten on every call, so replaying a question with fewer stars lowers
	        // the stored value.
	        myEditor.putInt(getQuestionStarsSettingsString(lessonType, levelNumber, questionNumber), finishStars);
	        myEditor.commit();
	        

	        // Both counters move on every call, replays included: the ad countdown goes down one
	        // and the played-questions total goes up one.
	        registerQuestionFinishForAdShow();
	        registerQuestionPlayed();
	        

	    }
	    			
		/**
		 * Marks a lesson finished and raises the finished-lessons count, then separately sets the
		 * all-opened-questions flag.
		 */
		public void finishLesson(TSectionType lessonType)
		{
			// Makes the call idempotent, so the finished-lessons count rises only once per lesson.
			if (isLessonFinished(lessonType))
			{
				return;
			}
			
		    SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    Editor myEditor = preferences.edit();
		    myEditor.putInt(getLessonFinishSettingString(lessonType), 1);
		    // The current count is read before this commit, so the stored value becomes the old
		    // count plus one.
		    myEditor.putInt(getFinishedLessonsNumberSettingString(), getFinishedLessonsNumber() + 1);
		    myEditor.commit();
		    
		    
		    // Runs as a second, separate commit after the finish flag has been written.
		    setAllOpenedQuestionsFinished(lessonType);
		}
		
	
	    /**
	     * Only ever raises the level ceiling, to currentLevel + 1.
	     */
	    public void finishLevel(TSectionType lessonType, int currentLevel)
	    {	
	    	// For example, with a ceiling of 3, finishLevel(x, 1) returns here because level 2 is
	    	// already open, while finishLevel(x, 3) goes on and stores 4.
	    	if (isOpenLevel(lessonType, currentLevel + 1))
	    	{
	    		return;
	    	}
	    	
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    Editor myEditor = preferences.edit();
		    // The ceiling becomes currentLevel + 1 even when currentLevel is above the ceiling, so
		    // finishing level 5 under ceiling 3 opens levels 4 to 6.
		    myEditor.putInt(getLevelSettingsString(lessonType), currentLevel + 1);
		    myEditor.commit();		    
	    }
	    
	    /**
	     * Same raise-only pattern as finishLevel, applied to the training ceiling of one level.
	     */
	    public void finishTraining(TSectionType lessonType, int currentLevel, int currentTraining)
	    {	
	    	
	    	// isOpenTraining is also false when the level itself is closed, so in a closed level
	    	// the training ceiling is still written.
	    	if (isOpenTraining(lessonType, currentLevel, currentTraining + 1))
	    	{
	    		return;
	    	}
	    	
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    Editor myEditor = preferences.edit();
		    myEditor.putInt(getTraningSettingsString(lessonType, currentLevel), currentTraining + 1);	    
		    myEditor.commit();
	    }

	    public void setTrainingComplexity(TLevelType level)
	    {
	    	int levelAsInt = complexityLevelToInt(level);
	    	
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	Editor myEditor = preferences.edit();
	    	myEditor.putInt(getTrainingComplexitySettingString(), levelAsInt);
	    	myEditor.commit();
	    }
	    
	    
	    /**
	     * -1 never equals PURCHASE_ID, so afterwards isFullVersion is false unless the build is
	     * pro or all-in-one.
	     */
	    public void unsetFullVersionPurchase()
	    {
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	Editor myEditor = preferences.edit();
	    	myEditor.putInt(getFullVersionPurchaseSettingString(), -1);
	    	myEditor.commit();
	    	
	    }
	    
	    /**
	     * Final step of all three billing paths: the PURCHASE_PASSED callback, the inventory
	     * listener and the purchase listener. commit() writes synchronously, so the next
	     * isFullVersion call sees the marker.
	     */
	    public void setFullVersionPurchase()
	    {
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	Editor myEditor = preferences.edit();
	    	myEditor.putInt(getFullVersionPurchaseSettingString(), PURCHASE_ID);
	    	myEditor.commit();
	    	
	    	
	    }
	    
	    /**
	     * Stores 1 or 0, which is the only encoding isQuestionTimerEnabled recognises as on.
	     */
	    public void turnQuestionTimer(boolean isOn)
	    {
		    SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    Editor myEditor = preferences.edit();
		    myEditor.putInt(getQuestionTimerSettingString(), (isOn) ? 1 : 0);
		    myEditor.commit();
	    }
	    
	    public void openLesson(TSectionType lessonType)
	    {
		    SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    Editor myEditor = preferences.edit();
		    myEditor.putInt(getLessonOpenSettingsString(lessonType), 1);
		    myEditor.commit();
	    }
	    
	    public boolean wasSectionStarted(TSectionType sectionType)
		{	    	
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	boolean defaultValue = false;
	    	return preferences.getBoolean(getSectionStartSettingsString(sectionType), defaultValue);
		}
	    
	    public void startSection(TSectionType sectionType)
		{
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	Editor myEditor = preferences.edit();
	    	myEditor.putBoolean(getSectionStartSettingsString(sectionType), true);
	    	myEditor.commit();
	    	
		}
	    
	   
	    
	   /**
	    * Per-app boolean under "<app>_add_show", false until setAppAdShow and cleared again by
	    * resetAppAdShow.
	    */
	   public boolean appAdWasShown(String app)
	   {
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	boolean defaultValue = false;
	    	return preferences.getBoolean(getAppAdShowSettingsString(app), defaultValue);
	   }
	   
	   public void setAppAdShow(String app)
	   {
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	Editor myEditor = preferences.edit();
	    	myEditor.putBoolean(getAppAdShowSettingsString(app), true);
	    	myEditor.commit();
	   }
	   
	   public void resetAppAdShow(String app)
	   {
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	Editor myEditor = preferences.edit();
	    	myEditor.putBoolean(getAppAdShowSettingsString(app), false);
	    	myEditor.commit();
	   }
	   
	   /**
	    * The app string is used as given, so different spellings of the same app produce separate
	    * keys.
	    */
	   private String getAppAdShowSettingsString(String app)
	   {
		   return new String(app + "_add_show");
	   }
	   
	   /**
	    * Defaults to true, so help shows until setFruitHelpIsNotNeeded writes false.
	    */
	   public boolean isFruitHelpNeeded()
	   {
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		   boolean defaultValue = true;
		   return preferences.getBoolean(getFruitCutHelpString(), defaultValue);
	   }
	   
	   public void setFruitHelpIsNotNeeded()
	   {
		    SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	Editor myEditor = preferences.edit();
	    	myEditor.putBoolean(getFruitCutHelpString(), false);
	    	myEditor.commit();
	   }
	   
	   private String getFruitCutHelpString()
	   {
		   return new String("fruit_help");
	   }
	   
	   /**
	    * Refills the ad countdown to s_questionsToLoadBeforeAd after an ad has been shown;
	    * needToShowAd stays true until this runs.
	    */
	   public void registerAdShow()
	   {
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    Editor myEditor = preferences.edit();
		    myEditor.putInt(getQuestionNumberForAdSettingString(), s_questionsToLoadBeforeAd);
		    myEditor.commit();
	   }
	   
	   /**
	    * Lowers the ad countdown by one per finished question, with zero as the floor.
	    */
	   public void registerQuestionFinishForAdShow()
	   {		   
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		   Editor myEditor = preferences.edit();
		   
		   int questionsToLoadBeforeAd = preferences.getInt(getQuestionNumberForAdSettingString(), s_questionsToLoadBeforeAd);
		   // For example, from the default 5, five finished questions give 4, 3, 2, 1, 0; further
		   // finishes keep it at 0 until registerAdShow refills it.
		   int newValue = Math.max(0, questionsToLoadBeforeAd - 1);
		   myEditor.putInt(getQuestionNumberForAdSettingString(), Math.max(newValue, 0));
		   Log.i("", "set getQuestionNumberForAdSettingString to be " + newValue);
		   
		   myEditor.commit();
	   }


	   /**
	    * True only when the countdown is exactly 0; a missing key falls back to 5 and gives false.
	    */
	   public boolean needToShowAd()
	   {
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		   int questionsToLoadBeforeAd = preferences.getInt(getQuestionNumberForAdSettingString(), s_questionsToLoadBeforeAd);
		   boolean ans = questionsToLoadBeforeAd == 0;		   
		   
		   return ans;
	   }
	   
	   private String getQuestionNumberForAdSettingString()
	   {
		   return new String("question_number_for_ads"); 
	   }
	   
	   /**
	    * These key builders embed the section type's toString(), so changing what that returns
	    * re-keys all stored progress for the section.
	    */
	   private String getSectionStartSettingsString(TSectionType sectionType)
	   {
		   return new String("lesson_" + sectionType + "_started");
	   }
	   
	   private String getLessonOpennedQuestionsFinishSettingString(TSectionType lessonType)
	   {
		   return new String("lesson_" + lessonType + "_opened_questions_finished");
	   }
	   
	   private String getQuestionTimerSettingString()	   
	   {
		   return new String("timer");
	   }
	   
	   private String getFullVersionPurchaseSettingString()
	   {
		   return new String("full_version_purchased_id");
	   }
	   
	   private String getFinishedLessonsNumberSettingString()
	   {
		   return new String("finished_lessons_");
	   }
	   
	   private String getLessonFinishSettingString(TSectionType lessonType)
	   {
		   return new String("lesson_" + lessonType + "_finished");
	   }
	   
	   /**
	    * The int key for the open-level ceiling shared by isOpenLevel, finishLevel and
	    * restartLevel.
	    */
	   private String getLevelSettingsString(TSectionType lessonType)
	   {
		   return new String("lesson_" + lessonType + "_open_level");
	   }
	   
	   /**
	    * One training ceiling per section and level, for example "lesson_<type>_level_2_training".
	    */
	   private String getTraningSettingsString (TSectionType lessonType, int currentLevel)
	   {
		   return new String("lesson_" + lessonType + 
				   "_level_" + currentLevel + "_training");
	   }
		   
	   /**
	    * The boolean question flag and the int stars key below differ only by the "_stars" suffix,
	    * so the two value types never share a key.
	    */
	   private String getQuestionSettingsString (TSectionType lessonType, int currentLevel, int question)
	   {
		   return new String("lesson_" + lessonType + 
				   "_level_" + currentLevel + "_question_" + question);
	   }
	   
	   private String getQuestionStarsSettingsString(TSectionType lessonType, int currentLevel, int question)
	   {
		   return new String("lesson_" + lessonType + 
				   "_level_" + currentLevel + "_question_" + question + "_stars");
	   }
	   
	   private String getLessonOpenSettingsString(TSectionType lessonType)
	   {
		   return new String("lesson_" + lessonType + "_openned");
	   }
	   
	   private String getTrainingComplexitySettingString()
	   {
		   return new String("training_complexity");
	   }
	   
	   
	   /**
	    * The full version never sees app ads; otherwise an app is advertised until
	    * disableShowApplicationAdd stores 0 for it.
	    */
	   public boolean shallShowApplicationAdd(String application)
	   {
		   if (isFullVersion())
		   {
			   return false;
		   }
		   
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	int defaultValue = 1;
	    	
	    	// Default 1 means a never-disabled app is shown; any non-zero stored value also shows
	    	// it.
	    	boolean ans = (preferences.getInt(getAppAdvertiseSettingsString(application), 
	    			defaultValue) == 0) ? false : true;
	    	
	    	return ans;    	
	   }
	   
	   public void disableShowApplicationAdd(String application)
	   {
		    SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    Editor myEditor = preferences.edit();
		    myEditor.putInt(getAppAdvertiseSettingsString(application), 0);
		    myEditor.commit();	   
	   }
	   
	   
	   public boolean wasEggClicked()
	   {
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	boolean defaultValue = false;
	    	
	    	return preferences.getBoolean(getEggClickSettingsString(), defaultValue);
	   }
	   
	   public void markEggClicked()
	   {
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    Editor myEditor = preferences.edit();
		    myEditor.putBoolean(getEggClickSettingsString(), true);
		    myEditor.commit();
	   }
	   
	   /**
	    * True only for the ads build, and never for the pro build, even if both report true.
	    */
	   public boolean shallShowAppIconsPopUp()
	   {
		   boolean isShow = false;
		   
		   if (isProVersion())
		   {
			   return false;
		   }
		   
		   if (isAdsVersion())
		   {
			   isShow = true;
		   }
		   
		   return isShow;
	   }
	   
	/**
	 * Pro never gets popup ads. Non-ads builds must also be at least 30 minutes past install. Then
	 * at least 10 played questions are required.
	 */
	public boolean shallShowPopUpAds()
	{
		if (isProVersion())
		{
			return false;
		}
		// For example, a non-ads build 20 minutes after install returns false here, while the ads
		// build skips this time check entirely.
		if (!isAdsVersion() && GetMinutesSinceInstallation() < 30) {
			return false;
		}

		// The counter is raised by finishQuestion through registerQuestionPlayed; for example, 45
		// minutes in with 12 questions played gives true.
		boolean isPlayedQuestions = getPlayedQuestionsNumber() >= 10;
		return isPlayedQuestions;
	}

	   /**
	    * True while the back-ad budget is non-zero; the pro build never shows these ads.
	    */
	   public boolean shallShowObdavikAdOnBack()
	   {
		   if (isProVersion())
		   {
			   return false;
		   }
		   
		   boolean isAdToBeShown = false;
		   
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		   
		  
		    int defaultValue = showObdavikAdsOnBack;
		   
		    // A missing key falls back to the full budget, so this is true before onAppStart has
		    // ever run.
		    isAdToBeShown = (preferences.getInt(getObdavikAdOnBackSettingsString(), defaultValue) != 0) ? true : false;
		    
		    return isAdToBeShown;
	   }
	   
	   private void resetAdsShowOnBack()
	   {		   
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    Editor myEditor = preferences.edit();
		    myEditor.putInt(getObdavikAdOnBackSettingsString(), showObdavikAdsOnBack);
		    myEditor.commit();
	   }
	   
	   /**
	    * Spends one unit of the back-ad budget after such an ad is shown.
	    */
	   public void obdavikAdWasShownOnBack()
	   {
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    
		    int showAdsNumbers = (preferences.getInt(getObdavikAdOnBackSettingsString(), showObdavikAdsOnBack));
		    showAdsNumbers --;
		    // Floors the count at zero; for example, from 4, four calls reach 0 and later calls
		    // keep it there until onAppStart refills it.
		    showAdsNumbers = Math.max(showAdsNumbers, 0);
		   
		    Editor myEditor = preferences.edit();
		    myEditor.putInt(getObdavikAdOnBackSettingsString(), showAdsNumbers);
		    myEditor.commit();
	   }
	   
	   /**
	    * Must run on each launch to refill the back-ad budget; without it the budget stays spent
	    * across launches.
	    */
	   public void onAppStart()
	   {
		   resetAdsShowOnBack();
	   }
	   
	   
	   private String getObdavikAdOnBackSettingsString()
	   {
		   return new String("show_obdavik_ad_on_back");
	   }
	   
	   private String getAppAdvertiseSettingsString(String application)
	   {
		   return new String ("show_" + application + "_advertise");
	   }
	   
	   private String getEggClickSettingsString()
	   {
		   return new String("egg_clicked");
	   }
	   
	   public boolean adsVersionIsShowDueToDaysLimit()
	   {
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		   boolean defaultValue = false;
		   
		   return preferences.getBoolean(getShowAdsDueToDaysLimitSettingsString(), defaultValue);
	   }
	   
	   public void setAdsVersionIsShowDueToDaysLimit()
	   {
		    SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    Editor myEditor = preferences.edit();
		    myEditor.putBoolean(getShowAdsDueToDaysLimitSettingsString(), true);
		    myEditor.commit();		    
	   }
	   
	   private String getShowAdsButtonSettingsString()
	   {
		   return new String("show_ads_button_counter");
	   }
	   
	   /**
	    * All-in-one builds never show the button; other builds need 20 played questions in the ads
	    * build and 3 otherwise. Pro builds are not excluded by this check.
	    */
	   public boolean shallShowObdavikAdButton()
	   {
		   if (isAllInOneVersion())
		   {
			   return false;
		   }
		   
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    int defaultValue = 0;
		    // For example, with 5 played questions the button shows in a non-ads build but not in
		    // the ads build.
		    boolean isPlayedQuestions = (preferences.getInt(getPlayedQuestionsSettingsString(), defaultValue)) >= (isAdsVersion() ? 20 : 3);
		    return isPlayedQuestions;
	   }
	   
	   /**
	    * Same gate as the ad button, with a threshold of 10 in the ads build instead of 20.
	    */
	   public boolean shallShowObdavikAdSectionIcon()
	   {
		   if (isAllInOneVersion())
		   {
			   return false;
		   }
		   
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    int defaultValue = 0;
		    boolean isPlayedQuestions = (preferences.getInt(getPlayedQuestionsSettingsString(), defaultValue)) >= (isAdsVersion() ? 10 : 3);
		    return isPlayedQuestions;
	   }
	   
	   /**
	    * Read-modify-write increment of the played-questions total; nothing in this class resets
	    * it.
	    */
	   private void registerQuestionPlayed()
	   {
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    Editor myEditor = preferences.edit();
		    int defaultValue = 0;
		    int questionsNumber = preferences.getInt(getPlayedQuestionsSettingsString(), defaultValue);
		    
		    myEditor.putInt(getPlayedQuestionsSettingsString(), questionsNumber + 1);
		    myEditor.commit();
	   }
	   
	   public boolean has15DaysInstallRegisteration()
	   {
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		   boolean defaultValue = false;
		   
		   return preferences.getBoolean(get15DaysInstallSettingsString(), defaultValue);
	   }
	   
	   public void register15DaysInstall()
	   {
		    SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    Editor myEditor = preferences.edit();
		    myEditor.putBoolean(get15DaysInstallSettingsString(), true);
		    myEditor.commit();		   
	   }
	   
	   private String get15DaysInstallSettingsString()
	   {
		   return new String("registered_15_days_install");
	   }
	   
	   private String getPlayedQuestionsSettingsString()
	   {
		   return new String("played_questions_counter_new");
	   }
	   
	   private String getShowAdsDueToDaysLimitSettingsString()
	   {
		   return new String("show_ads_version_due_to_days_limit");
	   }
	   
	
	   /**
	    * Inverse of getTrainingComplexity's decoding. Switching on a null level throws a
	    * NullPointerException.
	    */
	   public int complexityLevelToInt(TLevelType level)
	   {
		   
		   
		   int ans = 1;
		   
		   switch (level)
		   {
			case FREE:
				ans = 0;
				break;
				
			case EASY:
				ans = 1;
				break;
			
			case MEDIUM:
				ans = 2;
				break;
				
			case HARD:
				ans = 3;
				break;
				
			// Only PROFESSIONAL reaches default, so it stores 4, the value getTrainingComplexity
			// maps back to PROFESSIONAL.
			default:
				ans = 4;
				break;
				
		   }
		   
		   
		   return ans;
		   
	   }		   
	   
	   /**
	    * Whole days via integer division; for example, 2879 minutes gives 1 day, and a failed
	    * install-time lookup gives 0.
	    */
	   public int GetDaysSinceFirstInstallation()
	   {	
	   		return (int) (GetMinutesSinceInstallation() / (24 * 60));
	   }
	   
	   /**
	    * Minutes elapsed since the package was first installed; a failed package lookup returns 0.
	    */
	   public int GetMinutesSinceInstallation()
	   {	   
		   int ans = 0;
		   
		   try 
		   { 
			// firstInstallTime is in milliseconds since the epoch and is set on first install.
			long installed = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), PackageManager.GET_PERMISSIONS).firstInstallTime;
		    Date currentDate = new Date();
		    
		    // Dividing by 60000 truncates to whole minutes; a device clock set earlier than the
		    // install time gives a negative count.
		    ans = (int) ((currentDate.getTime() - installed) / (60 * 1000));
		   }
		   catch (PackageManager.NameNotFoundException e) 
		   {
		   }  	
		   
		   return ans;
	   }
	   
	   /**
	    * Offers the rate prompt at most once: after registerRateUsShow has run, this stays false.
	    */
	   public boolean shallShowRateUs()
	   {
		   int showCounter = getRateUsShowNumbers();
		   
		   // Any recorded showing blocks the prompt for good, since the counter only rises.
		   if (showCounter >= 1)
		   {
			   return false;
		   }
		   
		   // Either condition is enough; for example, a user on day 1 at their fourth launch
		   // qualifies through the launch count.
		   boolean isShowOnDays = GetDaysSinceFirstInstallation() >= 2;
		   boolean isShowOnLaunchTime = getLaunchTimes() >= 4;
		   
		   return isShowOnDays || isShowOnLaunchTime;
	   }
	   
	   public int getLaunchTimes()
	   {
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		   
		   int defaultValue = 0;
		   int ans = preferences.getInt(getLaunchTimesSettingsString(), defaultValue);
		   
		   return ans;
	   }
	   
	   /**
	    * The launch count includes the current launch only if this runs before shallShowRateUs
	    * reads it.
	    */
	   public void registerLaunch()
	   {		   
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		   Editor myEditor = preferences.edit();

		   int defaultValue = 0;
		   int currentCount = preferences.getInt(getLaunchTimesSettingsString(), defaultValue);
		   
		    myEditor.putInt(getLaunchTimesSettingsString(), currentCount + 1);
		    myEditor.commit();
	   }
	   
	   public int getRateUsShowNumbers()
	   {
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);

		    int defaultValue = 0;
		   
		    return preferences.getInt(getShowRateUsSettingsString(), defaultValue);
	   }
	   
	   public void registerRateUsShow()
	   {
		   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
		    Editor myEditor = preferences.edit();
		   
		    int defaultValue = 0;
		    int currentCount = preferences.getInt(getShowRateUsSettingsString(), defaultValue);
		   
		    myEditor.putInt(getShowRateUsSettingsString(), currentCount + 1);
		    myEditor.commit();
	   }
	   
	   private String getShowRateUsSettingsString()
	   {
		   return new String("show_rate_us_counter");
	   }
	   
	   private String getLaunchTimesSettingsString()
	   {
		   return new String("launch_times");
	   }
	   
	   //Activity
		public void RegisterActivityShown(GiftType activityType)
		{
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
	    	Editor myEditor = preferences.edit();
		    myEditor.putBoolean(getActivitySettingsString(activityType), true);		    
		    myEditor .commit();
		}
		
		public boolean WasActivityShow(GiftType activityType)
		{
	    	SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);      	
	    	boolean defaultValue = false;
	    	    	
	    	boolean ans = preferences.getBoolean(getActivitySettingsString(activityType), defaultValue);
	    	    	
	    	return ans;
		}

		   /**
		    * Boolean key per gift type, for example "activity_EGGS"; the int level key below adds
		    * "_level", so the two never collide.
		    */
		   private String getActivitySettingsString(GiftType activityType)
		   {
			   return new String("activity_" + activityType);
		   }
		   
		   
		   private int getSharePopUp()
		   {
			   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
			   int defaultValue = 0;
			   
			   return preferences.getInt(getSharePopUpSettingsString(), defaultValue);
		   }
		   
		   public void registerSharePopUp()
		   {
			   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
			    Editor myEditor = preferences.edit();
			   
			    int defaultValue = 0;
			    int currentCount = preferences.getInt(getSharePopUpSettingsString(), defaultValue);
			   
			    myEditor.putInt(getSharePopUpSettingsString(), currentCount + 1);
			    myEditor.commit();
		   }		  
		   
		   /**
		    * Allows the share popup while fewer than four showings are registered, so it appears
		    * at most four times in total.
		    */
		   public boolean showSharePopUp()
		   {
			   final int maxShowPopUp = 4;
			   
			   boolean isShow = getSharePopUp() < maxShowPopUp;
			   
			   return isShow;
		   }
		   
		   private String getSharePopUpSettingsString()
		   {
			   return new String("share_popup");
		   }
		   
		   private String getActivityLevelSettingsString(GiftType activityType)
		   {
			   return new String("activity_" + activityType + "_level");
		   }
		   
		   /**
		    * Level starts at 0 for each gift type and rises by one per finishActivityCurrentLevel,
		    * with no upper bound applied here.
		    */
		   public int getActivityCurrentLevel(GiftType activityType)
		   {
			   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
			   
			   int defaultValue = 0;
			   
			   return  preferences.getInt(getActivityLevelSettingsString(activityType), defaultValue);
		   }
		   
		   public void finishActivityCurrentLevel(GiftType activityType)
		   {
			   SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
			    Editor myEditor = preferences.edit();
			   
			    int defaultValue = 0;
			    int currentCount = preferences.getInt(getActivityLevelSettingsString(activityType), defaultValue);
			   
			    myEditor.putInt(getActivityLevelSettingsString(activityType), currentCount + 1);
			    myEditor.commit();
		   }
		   
			/**
			 * Starts at 0 on a fresh install; moveToNextSurprise only ever adds one, and no wrap
			 * or bound is applied in this class.
			 */
			public int getNextSurpriseIndex()
			{
				SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
				
				int defaultValue = 0;
				int ans = preferences.getInt(getCurrentSurpriseSettingString(), defaultValue);
				
				return ans;
			}
		   
			/**
			 * Reads the current index first, then stores it plus one in a separate write.
			 */
			public void moveToNextSurprise()
			{
				int currentIndex = getNextSurpriseIndex();

				SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
				Editor myEditor = preferences.edit();
				myEditor.putInt(getCurrentSurpriseSettingString(), currentIndex + 1);
				myEditor.commit();
			}
			
			private String getCurrentSurpriseSettingString()
			{
				return new String("gift_index");
			}
			
			/**
			 * Same counter that registerQuestionPlayed raises and the ad-button and section-icon
			 * gates compare against.
			 */
			public int getPlayedQuestionsNumber()
			{
				SharedPreferences preferences = m_context.getSharedPreferences(GAME_PREFERENCES, 0);
				
				int defaultValue = 0;
				
				return preferences.getInt(getPlayedQuestionsSettingsString(), defaultValue);
			}
	

			private void setWaitScreen(boolean isWaitScreen)
			{
			}


		public boolean isQuestionForPurchase(GeneralLesson.TSectionType generalPart, int currentLevel,
											 int currentQuestion) {
			return false;
		}

	boolean wasPurchasedByInApp()
	{
		boolean ans = false;
		return ans;
	}

	public boolean isSectionForPurchase(GeneralLesson.TSectionType generalPart) {
		return false;
	}


}
