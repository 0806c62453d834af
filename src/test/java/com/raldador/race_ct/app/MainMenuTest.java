package com.raldador.race_ct.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridero.speed.data.GameData;
import com.bridero.speed.xui.menu.MenuDialogPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstShowRunsSplashThenLoadingThenIntro() {
        MainMenuScreen screen = TestSupport.start(MainMenuScreen.class).get();
        assertTrue(screen.isFirstShow());
        TestSupport.frames(5000);
        assertTrue(logged("Popup", "PopupLoginAward"));
        assertTrue(screen.overlayView.isKeyEnabled());
        assertTrue(GameData.getInstance().isAvailable());
    }
}
