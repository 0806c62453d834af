package com.raldador.race_ct.app;

import sdk.ui.callback.ActionListener;

final class PurchaseCallback implements ActionListener {
	final GameScreen screen;

	PurchaseCallback(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onAction(int result) {
	}
}
