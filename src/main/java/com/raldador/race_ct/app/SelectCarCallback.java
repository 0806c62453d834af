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
     * @param paramSelectCarScreen 选车屏幕
     */
    SelectCarCallback(SelectCarScreen paramSelectCarScreen) {
        carScreen = paramSelectCarScreen;
    }

    @Override
    public final void onAction(int prevChoice) {
        // Choices 2 and 4 pass true and choices 3 and 5 pass false. Other values skip this call,
        // but access$2700 runs for every value.
        switch (prevChoice) {
            case 2:
            case 4:
                SelectCarScreen.access$700(carScreen, true);
                break;
            case 3:
                SelectCarScreen.access$700(carScreen, false);
                break;
            case 5:
                SelectCarScreen.access$700(carScreen, false);
                break;
            default:
                break;
        }

        SelectCarScreen.access$2700(carScreen);
    }
}
