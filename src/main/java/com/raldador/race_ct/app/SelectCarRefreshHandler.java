/*
 * Passes each message's what code to the select-car screen's handleRefresh on this handler's
 * thread, and reads nothing else from the message.
 */
package com.raldador.race_ct.app;

import android.os.Handler;
import android.os.Message;

final class SelectCarRefreshHandler extends Handler {
    final SelectCarScreen carScreen;

    SelectCarRefreshHandler(SelectCarScreen screen) {
        carScreen = screen;
    }

    @Override
    public final void handleMessage(Message msg) {
        carScreen.handleRefresh(msg.what);
    }
}
