// Stand-in for the maker's app-ad provider (promotion server not available); iLearnColors keeps
// it null, so it has no ad to give.
package com.obdavik.tech.adsutils;

import android.view.View;

public class AppAdsProvider {
	public View getAppAd() {
		return null;
	}
}
