// Stand-in for the ad networks (full-page ads and banners), which can't be had here. No ad shows:
// a full-page ad request closes at once, so its listener's onClose runs; there is no banner.
package com.obdavik.tech.monetization;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.FullPageAdListener;

public class AdsMediator {
	private static final String TAG = "AdsMediator";
	private static AdsMediator s_instance;

	public static AdsMediator getInstance(Context context) {
		if(s_instance == null)
			s_instance = new AdsMediator();
		return s_instance;
	}

	public void disableAds() {
		Log.i(TAG, "ads disabled");
	}

	public void loadFullPageAd(FullPageAdListener listener) {
		Log.i(TAG, "no ad network here: full-page ad closed");
		listener.onClose();
	}

	public void randomlyLoadFullPageAd(FullPageAdListener listener, int percent) {
		loadFullPageAd(listener);
	}

	public void requestNewFullPageAd(boolean show) {
	}

	public void createBanner(RelativeLayout layout, boolean atBottom) {
	}

	public void showBanner() {
	}

	public void hideBanner() {
	}

	public int getBannerHeight() {
		return 0;
	}
}
