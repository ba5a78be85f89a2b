// Part of the billing stand-in (see InAppServices): the items owned, none here.
package com.in_app_billing;

public class Inventory {
	public boolean hasPurchase(String sku) {
		return false;
	}
}
