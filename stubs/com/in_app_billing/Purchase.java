// Part of the billing stand-in (see InAppServices): one purchase of an item.
package com.in_app_billing;

public class Purchase {
	private String m_sku;
	private String m_developerPayload;

	public Purchase(String sku, String developerPayload) {
		m_sku = sku;
		m_developerPayload = developerPayload;
	}

	public String getSku() {
		return m_sku;
	}

	public String getDeveloperPayload() {
		return m_developerPayload;
	}
}
