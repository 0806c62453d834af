/*
 * A lazily created singleton that turns each report into one Log.i line under the tag "Stats".
 * Each line is a short label followed by the arguments. Nothing is stored or sent anywhere else.
 */
package com.bridero.speed.util;

import android.util.Log;

/**
 * Stand-in for the analytics service (not available here): every report is only logged.
 */
public final class StatsManager {

	private static StatsManager instance = null;

	public static StatsManager getInstance() {

		if (instance == null) {

			instance = new StatsManager();

		}

		return instance;

	}

	/**
	 * Every record method goes through here, so changing the tag or the log level changes every
	 * report at once.
	 */
	private void log(String event) {

		Log.i("Stats", event);

	}

	public void onSignIn(int days) {

		log("sign in, day " + days);

	}

	public void onExit() {

		log("exit");

	}

	public void recordLevelStart(int level) {

		log("level start " + level);

	}

	public void recordEvent(String event) {

		log("event " + event);

	}

	public void recordPayment(int price, int gold, int code, String what) {

		// For example, recordPayment(600, 5000, 1, "gold") logs "payment gold price 600 gold 5000
		// code 1".
		log("payment " + what + " price " + price + " gold " + gold + " code " + code);

	}

	public void recordStart(String what) {

		log("start " + what);

	}

	public void recordAction(String what) {

		log("action " + what);

	}

	public void recordLevel(String where) {

		log("level " + where);

	}

	public void recordPurchase(int item, String how) {

		log("purchase " + item + " " + how);

	}

	public void recordScreen(String where) {

		log("screen " + where);

	}

	public void recordItemPurchase(int item, String what, String level) {

		log("item purchase " + item + " " + what + " level " + level);

	}

}
