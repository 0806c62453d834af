/*
 * Routes messages from the level-select overlay to screen and game-state actions. A message code
 * carrying the 0x10000000 flag only opens the popup, while one carrying 0x8000000 is a click: it
 * plays the button sound and is then matched by its id. Click ids can start a race (gated by
 * levelProgress), step to the previous or next level, pick a level tile directly, or open the car,
 * unlock and activation flows. Every handler reads the screen's currentLevel and the menu returned
 * by overlayView.getLayer().getDialog(), and keeps the two in step.
 */
package com.raldador.race_ct.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bridero.speed.data.GameData;
import com.bridero.speed.util.SoundManager;
import com.bridero.speed.util.Utils;
import com.bridero.speed.xui.menu.LevelSelectMenu;

/**
 * Holds the screen it was created with and acts only through that screen and its overlay menu.
 */
final class LevelMessageHandler extends Handler {
    final SelectLevelScreen screen;

    LevelMessageHandler(SelectLevelScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void handleMessage(Message message) {
        // Message codes carry a category flag in their high bits; the rest is the event id.
        if ((message.what & 0x10000000) == 0x10000000) {
            // Subtracting the flag leaves the event id, so a code of 0x10000000 + 1223 opens the
            // popup, and any other id under this flag is ignored.
            if (message.what - 0x10000000 == 1223)
                ((LevelSelectMenu) screen.overlayView.getLayer().getDialog()).setPopupVisible(true);
        } else
        if ((message.what & 0x8000000) == 0x8000000) {
            // The sound plays before the id is checked, so it plays even for a click id that
            // matches no branch.
            SoundManager.getInstance().playButton();
            // Example: a code of 0x8000000 + 1322 gives clickId 1322, the start button.
            int clickId = message.what - 0x8000000;
            if (clickId == 1321) {
                SelectLevelScreen.openSelectCar(screen, "show");
            } else
            if (clickId == 1322) {
                // The level comes from the menu's selection, not from screen.currentLevel.
                int level = ((LevelSelectMenu) screen.overlayView.getLayer().getDialog()).getSelectedLevel();
                // A level above levelProgress only shows a toast and keeps levelIndex; a level
                // equal to it is allowed.
                if (GameData.getInstance().levelProgress < level) {
                    // Nothing else changes here, and startRace is not called.
                    Utils.showToast("\u6b64\u5173\u5361\u5c1a\u672a\u89e3\u9501\uff01");
                } else {
                    // levelIndex is written before startRace runs.
                    GameData.getInstance().levelIndex = level;
                    SelectLevelScreen.startRace(screen);
                }
            } else
            if (clickId == 1327) {
                // The unlock state is refreshed only when isAvailable returns true.
                if (GameData.getInstance().isAvailable())
                    ((LevelSelectMenu) screen.overlayView.getLayer().getDialog()).refreshUnlockState();
            } else
            if (clickId == 2503) {
                // The full version unlocks all levels at once; otherwise the screen asks for
                // activation.
                if (GameData.isFullVersion())
                    screen.handleUnlockAll();
                else
                    SelectLevelScreen.requestActivation(screen);
            } else
            if (clickId == 2501) {
                screen.goBack();
            } else
            if (clickId == 1323) {
                // At level 0 this does nothing, so the index never goes below 0.
                if (screen.currentLevel > 0) {
                    LevelSelectMenu menu = (LevelSelectMenu) screen.overlayView.getLayer().getDialog();
                    // A bar index of 0 to 3 is passed to the menu unchanged; values outside that
                    // range are pinned to an edge and the list is scrolled.
                    if (SelectLevelScreen.getBarIndex(screen, screen.currentLevel) >= 0 && SelectLevelScreen.getBarIndex(screen, screen.currentLevel) <= 3) {
                        Log.v("barIndex", (new StringBuilder()).append("tmpBarIndex:").append(SelectLevelScreen.getBarIndex(screen, screen.currentLevel)).toString());
                        menu.setBarIndex(SelectLevelScreen.getBarIndex(screen, screen.currentLevel));
                    } else
                    if (SelectLevelScreen.getBarIndex(screen, screen.currentLevel) < 0) {
                        menu.setBarIndex(0);
                        // Example: with currentLevel 7 and an item width of 100, the offset is
                        // -700.
                        menu.setScrollOffset(-screen.currentLevel * menu.getItemWidth());
                    } else
                    if (SelectLevelScreen.getBarIndex(screen, screen.currentLevel) > 3) {
                        menu.setBarIndex(3);
                        // Example: with currentLevel 9 and an item width of 100, the offset is -(9
                        // - 4) * 100 = -500.
                        menu.setScrollOffset(-(screen.currentLevel - 4) * menu.getItemWidth());
                    }
                    // The old item is unhighlighted before currentLevel changes, so the new item
                    // can be highlighted afterward.
                    menu.setItemHighlighted(screen.currentLevel, false);
                    menu.setSelectedLevel(screen.currentLevel - 1);
                    screen.setCurrentLevel(screen.currentLevel - 1);
                    menu.scrollPrevious();
                    menu.setItemHighlighted(screen.currentLevel, true);
                    menu.updateLevelInfo();
                    if (screen.currentLevel == 0)
                        menu.setPrevButtonEnabled(false);
                    // Stepping back from 19 to 18 turns the next button on again.
                    if (screen.currentLevel == 18)
                        menu.setNextButtonEnabled(true);
                }
            } else
            if (clickId == 1324) {
                // At level 19, the last of levels 0 to 19, this does nothing.
                if (screen.currentLevel < 19) {
                    LevelSelectMenu menu = (LevelSelectMenu) screen.overlayView.getLayer().getDialog();
                    if (SelectLevelScreen.getBarIndex(screen, screen.currentLevel) >= 0 && SelectLevelScreen.getBarIndex(screen, screen.currentLevel) <= 3) {
                        Log.v("barIndex", (new StringBuilder()).append("tmpBarIndex:").append(SelectLevelScreen.getBarIndex(screen, screen.currentLevel)).toString());
                        menu.setBarIndex(SelectLevelScreen.getBarIndex(screen, screen.currentLevel));
                    } else
                    if (SelectLevelScreen.getBarIndex(screen, screen.currentLevel) < 0) {
                        menu.setBarIndex(0);
                        // Example: with currentLevel 5 and an item width of 100, the offset is -(5
                        // + 1) * 100 = -600.
                        menu.setScrollOffset(-(screen.currentLevel + 1) * menu.getItemWidth());
                    } else
                    if (SelectLevelScreen.getBarIndex(screen, screen.currentLevel) > 3) {
                        menu.setBarIndex(3);
                        // Example: with currentLevel 10 and an item width of 100, the offset is
                        // -(10 - 3) * 100 = -700.
                        menu.setScrollOffset(-(screen.currentLevel - 3) * menu.getItemWidth());
                    }
                    menu.setItemHighlighted(screen.currentLevel, false);
                    menu.setSelectedLevel(screen.currentLevel + 1);
                    screen.setCurrentLevel(screen.currentLevel + 1);
                    menu.scrollNext();
                    menu.setItemHighlighted(screen.currentLevel, true);
                    menu.updateLevelInfo();
                    // Stepping forward from 0 to 1 turns the previous button on again.
                    if (screen.currentLevel == 1)
                        menu.setPrevButtonEnabled(true);
                    if (screen.currentLevel == 19)
                        menu.setNextButtonEnabled(false);
                }
            } else
            if (clickId >= 1300 && clickId <= 1319) {
                LevelSelectMenu menu = (LevelSelectMenu) screen.overlayView.getLayer().getDialog();
                // Each of the 20 items is unhighlighted, and the matching one is then highlighted
                // in the same pass, so only the chosen tile stays lit.
                for (int index = 0; index < 20; index++) {
                    menu.setItemHighlighted(index, false);
                    if (clickId == index + 1300) {
                        screen.setCurrentLevel(index);
                        menu.setSelectedLevel(index);
                        menu.setItemHighlighted(index, true);
                        menu.updateLevelInfo();
                        if (screen.currentLevel == 0)
                            menu.setPrevButtonEnabled(false);
                        else
                            menu.setPrevButtonEnabled(true);
                        if (screen.currentLevel == 19)
                            menu.setNextButtonEnabled(false);
                        else
                            menu.setNextButtonEnabled(true);
                        Log.v("barIndex", (new StringBuilder()).append("tmpBarIndex:").append(SelectLevelScreen.getBarIndex(screen, screen.currentLevel)).toString());
                        // Unlike the step buttons, this passes the bar index on without pinning it
                        // to 0 to 3.
                        menu.setBarIndex(SelectLevelScreen.getBarIndex(screen, screen.currentLevel));
                    }
                }

            } else
            if (clickId == 1222)
                ((LevelSelectMenu) screen.overlayView.getLayer().getDialog()).setPopupVisible(false);
            else
            if (clickId == 1224)
                SelectLevelScreen.openActivation(screen);
            else
            if (clickId == 2207)
                ((LevelSelectMenu) screen.overlayView.getLayer().getDialog()).hideTip();
        }
    }
}
