/*
 * Hands every message to GameScreen.onItemPurchased. It passes the screen's itemName and itemCount
 * as they are when the message is handled.
 */
package com.raldador.race_ct.app;

import android.os.Handler;
import android.os.Message;

/**
 * Grants the items a paid purchase bought: msg.what is the item, 1 boost, 2 missile, 3 thunder,
 * with the name and count the offer set on the screen.
 */
final class UiHandler extends Handler {
	final GameScreen screen;

	UiHandler(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void handleMessage(Message msg) {
		GameScreen.onItemPurchased(screen, screen.itemName, msg.what, screen.itemCount);
	}
}
