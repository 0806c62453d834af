package com.bridero.speed.game;

import android.content.Context;
import android.view.View;

import com.bridero.speed.data.RaceState;

public final class RaceView extends View {
	private final Hud hud = new Hud();

	public RaceView(Context context, int gameMode) {
		super(context);
	}

	public static final class Hud {
		public void setCameraMode(int mode) {
		}

		public void refreshItems() {
		}

		public void setControlMode(int mode) {
		}

		public void setSteerMode(int mode) {
		}
	}

	public Hud getCameraHud() {
		return hud;
	}

	public Hud getSteerHud() {
		return hud;
	}

	public void clearRace() {
	}

	public void clearSteer() {
	}

	public void continueRace() {
	}

	public void destroy() {
	}

	public int hitTest(int x, int y) {
		return 0;
	}

	public boolean isEnded() {
		return false;
	}

	public boolean isPaused() {
		return false;
	}

	public boolean isRunning() {
		return false;
	}

	public void pauseGame() {
	}

	public void pauseRace() {
	}

	public void requestPurchase(int item, boolean activate) {
	}

	public void setCountdown(int count) {
	}

	public void setCountingDown(boolean countingDown) {
	}

	public void setViewMode(int mode) {
	}

	public void steer(boolean left) {
	}

	public RaceState getRaceState() {
		return null;
	}
}
