// Part of the billing stand-in (see InAppServices): the listener types of the store's helper.
package com.in_app_billing;

public class IabHelper {
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
}
