package com.raldador.race_ct.app;

import android.os.Handler;

final class MainHandler extends Handler {
	final GameScreen screen;

	MainHandler(GameScreen screen) {
		this.screen = screen;
	}
}
