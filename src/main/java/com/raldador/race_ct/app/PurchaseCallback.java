/*
 * Turns the billing service's result code into paid or not, shows a toast when not paid, tells the
 * race screen the outcome and then clears its purchase state.
 */
package com.raldador.race_ct.app;

import com.bridero.speed.util.Utils;

import sdk.ui.callback.ActionListener;

/**
 * Answers of the billing service for the race: 2 and 4 paid, 3 and 5 not.
 */
final class PurchaseCallback implements ActionListener {
	final GameScreen screen;

	PurchaseCallback(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onAction(int result) {
		boolean paid = result == 2 || result == 4;
		if (!paid) {
			Utils.showToast("支付未完成，主人再试一次吧！");
		}
		// The result is delivered before the state is cleared, so onPurchaseResult can still see
		// which purchase was pending.
		GameScreen.onPurchaseResult(screen, paid);
		GameScreen.clearPurchaseState(screen);
	}
}
