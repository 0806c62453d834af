package com.bridero.speed.xui.menu;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bridero.speed.xui.core.DialogListener;

import engine.core.Layer;
import engine.ui.TouchEvent;

public final class GameDialog implements Layer {
	private final DialogListener listener;

	public GameDialog(DialogListener listener) {
		this.listener = listener;
	}

	public void init() {
	}

	public void update() {
	}

	public void draw(Canvas canvas, Paint paint) {
	}

	public void onTouch(TouchEvent touch) {
	}

	public void release() {
	}

	public void clearPanel() {
	}

	public void clearRewards() {
	}

	public void clearTimer() {
	}

	public void closeAll() {
	}

	public void closeShop() {
	}

	public void showCarOffer(int car) {
	}

	public void showConfirm(String message, int confirmId, int cancelId) {
	}

	public void showGoal(String goal) {
	}

	public void showHint(int x, int y, int w, int h, int eventId) {
	}

	public void showMessage(String message, int confirmId, boolean particles) {
	}

	public void showPanel() {
	}

	public void showPauseMenu() {
	}

	public void showReward(int[][] rewards, int confirmId, String message) {
	}

	public void showRewards(int[][] rewards) {
	}

	public void showVipPanel() {
	}

	public boolean isOpen() {
		return false;
	}

	public void showNotice() {
	}

	public void dismiss() {
	}

	public void showResult(int rank, int raceTime, int score, int coinReward, int previousBalance, int[] seeds, int correctIndex, String drawText, int drawAmount, boolean newRecord, boolean timeStar, boolean rankStar, boolean itemStar) {
	}
}
