/*
 * Application subclass that starts a Splunk Mint session at app creation and holds an isRestart
 * flag.
 */
package com.valbezo;

import android.app.Application;

import com.splunk.mint.Mint;

public class ApplicationWithGlobalVariables extends Application {
	boolean isRestart = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
	}
}
