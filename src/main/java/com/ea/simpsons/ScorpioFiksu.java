/*
 * Forwards app start, push-message, purchase and registration events to FiksuTrackingManager, but
 * only in non-debug builds. Each static method checks isEnabled, writes a verbose log line, then
 * delegates with the same context.
 */
package com.ea.simpsons;

import android.app.Application;
import android.content.Context;

import com.solrorex.android.app.BGActivity;
import com.fiksu.asotracking.FiksuTrackingManager;

public class ScorpioFiksu {

	public static boolean isEnabled() {
		// Tracking is on only when the build is not a debug build, so debug runs send no events.
		return !ScorpioJavaUtils.isDebugBuild();
	}
	
	/**
	 * Initialize FiksuTrackingManager with application reference if not a
	 * debug build
	 */
	public static void initialize(Application app) {
		if (isEnabled()) {
			BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "ScorpioFiksu: Initializing");
			FiksuTrackingManager.initialize(app);
		}
	}
	
	public static void c2dMessageReceived(Context context) {
		if (isEnabled()) {
			BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "ScorpioFiksu: Tracking C2DM event");
			FiksuTrackingManager.c2dMessageReceived(context);
		}
	}
	
	public static void uploadPurchaseEvent(Context context, double price, String currency) {
		// Unlike the other methods, a null context is skipped here instead of being passed on.
		if (isEnabled() && context != null) {
			BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "ScorpioFiksu: Tracking purchase event: "+price+" "+currency+")");
			// The second argument is always an empty string; price and currency pass through
			// unchanged.
			FiksuTrackingManager.uploadPurchaseEvent(context, "", price, currency);
		}
	}
	
	public static void uploadRegistrationEvent(Context context) {
		if (isEnabled()) {
			BGActivity.DBGLOGLN(BGActivity.LogLevel.LL_Verbose, "ScorpioFiksu: Tracking registration event");
			// As with purchases, the second argument is an empty string.
			FiksuTrackingManager.uploadRegistrationEvent(context, "");
		}
	}
	
}
