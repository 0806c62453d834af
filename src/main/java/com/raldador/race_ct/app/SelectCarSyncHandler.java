/*
 * For any message, whatever its code, reads the car currently selected in the select-car panel and
 * passes that index to the screen's syncSelectedCar, keeping the screen in step with the panel.
 */
package com.raldador.race_ct.app;

import android.os.Handler;
import android.os.Message;

import com.bridero.speed.xui.menu.SelectCarPanel;

final class SelectCarSyncHandler extends Handler {

    final SelectCarScreen carScreen;

    SelectCarSyncHandler(SelectCarScreen screen) {
        carScreen = screen;
    }

    @Override
    public final void handleMessage(Message msg) {
        SelectCarPanel scp = (SelectCarPanel) carScreen.overlayView.getLayer().getDialog();
        int car = scp.getSelectedCar();
        carScreen.syncSelectedCar(car);
    }
}
