package com.raldador.race_ct.app;

import android.app.Activity;

import com.bridero.speed.xui.core.DialogListener;
import com.bridero.speed.xui.core.OverlayView;

public class SelectLevelScreen extends Activity implements DialogListener {
	OverlayView overlayView;
	int currentLevel;

	public void postMode(int mode) {
	}

	public void closeDialog() {
	}

	void setCurrentLevel(int level) {
	}

	void goBack() {
	}

	void handleUnlockAll() {
	}

	static int access$100(SelectLevelScreen screen, int level) {
		return 0;
	}

	static void access$300(SelectLevelScreen screen, String param) {
	}

	static void access$400(SelectLevelScreen screen, boolean paid) {
	}

	static void access$500(SelectLevelScreen screen) {
	}

	static void access$700(SelectLevelScreen screen) {
	}

	static void access$1000(SelectLevelScreen screen) {
	}

	static void access$1100(SelectLevelScreen screen) {
	}
}
