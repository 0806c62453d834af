/*
 * Keeps all notices in one shared counter: each of the three event methods adds one, and
 * takeNotice removes one without going below zero. hasPendingNotice hides the count while paused
 * but does not drop it, so notices raised during a pause appear after resume.
 */
package com.bridero.speed.data;

/**
 * Achievement notices. Unlocking a car, becoming VIP or breaking a record leaves a notice for the
 * race screen to show; notices wait while the game is paused.
 */
public final class EventManager {

	private static EventManager instance = null;
	private int pending;
	private boolean paused;

	public static EventManager getInstance() {

		if (instance == null) {

			instance = new EventManager();

		}

		return instance;

	}

	public void pause() {

		paused = true;

	}

	public void resume() {

		paused = false;

	}

	public void resetUnlock() {

		++pending;

	}

	public void onVipActivated() {

		++pending;

	}

	public void onRecordBroken() {

		++pending;

	}

	public boolean hasPendingNotice() {

		return !paused && pending > 0;

	}

	/**
	 * Takes one notice to show.
	 */
	public void takeNotice() {

		if (pending > 0) {

			--pending;

		}

	}

}
