package com.bridero.speed.xui.menu;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bridero.speed.xui.core.DialogListener;

import engine.core.Layer;
import engine.ui.TouchEvent;

public final class SelectCarPanel implements Layer {
	private final DialogListener listener;

	public SelectCarPanel(DialogListener listener, String param) {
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

	public int getSelectedCar() {
		return 0;
	}

	public void openCarRecharge() {
	}

	public void openRecharge() {
	}

	public void refreshAttributes() {
	}

	public void refreshCarColor() {
	}

	public void refreshCarInfo() {
	}

	public void refreshCarList() {
	}

	public void refreshConditionLeft() {
	}

	public void refreshConditionRight() {
	}

	public void refreshPrice(boolean animate) {
	}

	public void resetButtonColors() {
	}

	public void setBuffPanelVisible(boolean visible) {
	}

	public void setBuyBuffVisible(boolean visible) {
	}

	public void setCarInfoVisible(boolean visible) {
	}

	public void setDetailVisible(boolean visible) {
	}

	public void setLight(boolean on) {
	}

	public void setNextEnabled(boolean enabled) {
	}

	public void setPrevEnabled(boolean enabled) {
	}

	public void setSelectionVisible(int slot, boolean visible) {
	}

	public void setSkinVisible(boolean visible) {
	}

	public void showCar(int index) {
	}

	public void showCarPurchase(int index) {
	}

	public void showStation() {
	}

	public void showTip(String message, int confirmId, boolean particles) {
	}

	public void unlockSelectedCar() {
	}

	public void showRewards(int[][] rewards, int confirmId) {
	}
}
