// Part of the billing stand-in (see InAppServices): told when a billing action finishes.
package com.in_app_billing;

public interface InAppActionFinishListener {
	void execute(String inAppAction);
}
