package com.raldador.race_ct.app;

import sdk.ui.callback.ActionListener;

/**
 * 选车屏幕的事件回调实现类
 */
final class SelectCarCallback implements ActionListener {
    /**
     * 选车屏幕
     */
    final SelectCarScreen carScreen;

    /**
     * 构造函数
     *
     * @param screen 选车屏幕
     */
    SelectCarCallback(SelectCarScreen screen) {
        carScreen = screen;
    }

    @Override
    public final void onAction(int prevChoice) {
        // Choices 2 and 4 pass true and choices 3 and 5 pass false. Other values skip this call,
        // but onPaymentDone runs for every value.
        switch (prevChoice) {
            case 2:
            case 4:
                SelectCarScreen.onPaymentResult(carScreen, true);
                break;
            case 3:
                SelectCarScreen.onPaymentResult(carScreen, false);
                break;
            case 5:
                SelectCarScreen.onPaymentResult(carScreen, false);
                break;
            default:
                break;
        }

        SelectCarScreen.onPaymentDone(carScreen);
    }
}
