// Part of the billing stand-in (see InAppServices): a store response code, 0 being success.
package com.in_app_billing;

public class IabResult {
	private int m_response;

	public IabResult(int response) {
		m_response = response;
	}

	public int getResponse() {
		return m_response;
	}

	public boolean isFailure() {
		return m_response != 0;
	}
}
