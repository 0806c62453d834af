/*
 * Turns action codes into a result for onActivationResult: codes 2 and 4 report true, codes 3 and
 * 5 report false. Every code, including ones not listed, then calls refreshLocks.
 */
package com.raldador.race_ct.app;

import sdk.ui.callback.ActionListener;

final class LevelSelectListener implements ActionListener {
    final SelectLevelScreen screen;

    LevelSelectListener(SelectLevelScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onAction(int i) {
        switch (i) {
            case 2:
            case 4:
                SelectLevelScreen.onActivationResult(screen, true);
                break;
            case 3:
                SelectLevelScreen.onActivationResult(screen, false);
                break;
            case 5:
                SelectLevelScreen.onActivationResult(screen, false);
                break;
        }
        SelectLevelScreen.refreshLocks(screen);
    }
}
