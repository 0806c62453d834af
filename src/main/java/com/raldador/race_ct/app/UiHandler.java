package com.raldador.race_ct.app;

import android.os.Handler;

final class UiHandler extends Handler {
	final GameScreen screen;

	UiHandler(GameScreen screen) {
		this.screen = screen;
	}
}
