package com.bridero.speed.xui.menu;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bridero.speed.xui.core.DialogListener;

import engine.core.Layer;
import engine.ui.TouchEvent;

public final class LevelSelectMenu implements Layer {
	private final DialogListener listener;

	public LevelSelectMenu(DialogListener listener) {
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

	public int getSelectedLevel() {
		return 0;
	}

	public void hideTip() {
	}

	public void refreshUnlockState() {
	}

	public void setPopupVisible(boolean visible) {
	}

	public int getItemWidth() {
		return 0;
	}

	public void scrollNext() {
	}

	public void scrollPrevious() {
	}

	public void setBarIndex(int index) {
	}

	public void setItemHighlighted(int level, boolean highlighted) {
	}

	public void setNextButtonEnabled(boolean enabled) {
	}

	public void setPrevButtonEnabled(boolean enabled) {
	}

	public void setScrollOffset(float offset) {
	}

	public void setSelectedLevel(int level) {
	}

	public void updateLevelInfo() {
	}
}
