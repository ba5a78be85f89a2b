// Stand-in for the app store's in-app billing, which can't be reached here. It answers unpaid: no
// purchase ever passes, so the PURCHASE_PASSED listener is never called.
package com.in_app_billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

public class InAppServices {
	public enum InAppAction { PURCHASE_PASSED }

	private static final String TAG = "InAppServices";
	private static InAppServices s_instance;
	private HashMap<InAppAction, InAppActionFinishListener> m_listeners = new HashMap<InAppAction, InAppActionFinishListener>();

	public static InAppServices getInsance(Context context) {
		if(s_instance == null)
			s_instance = new InAppServices();
		return s_instance;
	}

	public void init(String publicKey) {
	}

	public void setActionListener(InAppAction action, InAppActionFinishListener listener) {
		m_listeners.put(action, listener);
	}

	public void purchaseItem(Activity activity, String sku) {
		Log.i(TAG, "purchase of " + sku + ": no store here, not paid");
	}

	public void handleBillingActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "billing result " + requestCode + "," + resultCode + ": no purchase pending");
	}
}
