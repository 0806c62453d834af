/*
 * Drives SelectLevelScreen and its LevelSelectMenu under Robolectric. open writes levelProgress
 * and levelIndex into the game_data preferences in a new process and starts the screen. Ids then
 * go through postMode and touches through dispatchTouchEvent, with 33 frames after each. A
 * selected level is checked in three places that must agree: the screen's currentLevel, the menu's
 * selection, and its slot in the visible bar from getBarIndex. Starts are read from the Intent
 * sent to CleanupScreen, whose extras name the next screen, its param and the game mode.
 */
package com.raldador.race_ct.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bridero.speed.data.GameData;
import com.bridero.speed.xui.menu.LevelSelectMenu;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import platform.service.billing.AppContext;

@RunWith(RobolectricTestRunner.class)
public class SelectLevelTest {
    private SelectLevelScreen screen;
    private LevelSelectMenu menu;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    /** Starts the screen in a new process with levels 0..progress open, level index selected. */
    private void open(int progress, int index) throws Exception {
        // newProcess is called again so one test can reopen the screen with other progress. commit
        // writes the preferences synchronously before the screen starts and reads them.
        TestSupport.newProcess();
        RuntimeEnvironment.getApplication().getSharedPreferences("game_data", Context.MODE_PRIVATE).edit()
                .putInt("levelProgress", progress).putInt("levelIndex", index).commit();
        screen = TestSupport.start(SelectLevelScreen.class).get();
        menu = (LevelSelectMenu) screen.overlayView.getLayer().getDialog();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            screen.postMode(id);
            // Each press runs its 33 frames before the next press is posted.
            TestSupport.frames(33);
        }
    }

    private void touch(int action, float x) {
        long t = SystemClock.uptimeMillis();
        // y is fixed at 175, so only x moves along the bar.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 175, 0));
        TestSupport.frames(33);
    }

    private void drag(float from, float to) {
        touch(MotionEvent.ACTION_DOWN, from);
        // A midpoint MOVE comes between the DOWN and the UP, so the drag arrives in two steps.
        touch(MotionEvent.ACTION_MOVE, (from + to) / 2);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    private Object menuField(String name) throws Exception {
        return TestSupport.field(menu, name);
    }

    private void assertSelected(int level, int slot) {
        assertEquals(level, screen.currentLevel);
        assertEquals(level, menu.getSelectedLevel());
        // The slot is where the level sits in the bar. The tests expect 0 for the first visible
        // slot and 3 for the last, and a drag can push a level outside that range, to -2 or 5.
        assertEquals(slot, SelectLevelScreen.getBarIndex(screen, level));
    }

    private static void assertStarted(String next, String param, String mode) {
        Intent intent = TestSupport.nextStarted();
        assertEquals(CleanupScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals(next, intent.getStringExtra("next_screen"));
        assertEquals(param, intent.getStringExtra("next_screen_param"));
        assertEquals(mode, intent.getStringExtra("game_mode"));
    }

    @Test
    public void prevNextAndItemsMoveTheSelectionThroughTheBar() throws Exception {
        open(19, 0);
        // From level 0, four 1324 presses reach level 4, which sits in slot 3. Thirty presses stop
        // at level 19, the last, and thirty 1323 presses return to 0.
        assertSelected(0, 0);
        assertFalse((Boolean) TestSupport.field(menuField("prevButton"), "enabled"));
        click(1324, 4);
        assertSelected(4, 3);
        assertTrue((Boolean) TestSupport.field(menuField("prevButton"), "enabled"));
        // a touch on the item in the first slot (level 2) selects it
        touch(MotionEvent.ACTION_DOWN, 175);
        touch(MotionEvent.ACTION_UP, 175);
        assertSelected(1, 0);
        click(1324, 30);
        assertSelected(19, 3);
        assertFalse((Boolean) TestSupport.field(menuField("nextButton"), "enabled"));
        click(1323, 30);
        assertSelected(0, 0);
    }

    @Test
    public void aDraggedListBringsTheSelectionBackAtBothEnds() throws Exception {
        open(19, 0);
        // Dragging left moves level 0 to slot -2, and the next press brings the selection back,
        // with level 1 in slot 0. Dragging right from level 8 in slot 3 puts it in slot 5, and the
        // next press lands level 9 in slot 3.
        drag(400, 100);
        assertEquals(-2, SelectLevelScreen.getBarIndex(screen, 0));
        click(1324, 1);
        assertSelected(1, 0);
        drag(400, 100);
        click(1323, 1);
        assertSelected(0, 0);
        click(1324, 8);
        assertSelected(8, 3);
        drag(100, 400);
        assertEquals(5, SelectLevelScreen.getBarIndex(screen, 8));
        click(1324, 1);
        assertSelected(9, 3);
        drag(100, 400);
        click(1323, 1);
        assertSelected(8, 3);
    }

    @Test
    public void startRacesTheLevelUpToTheHighestOpenOnly() throws Exception {
        // With progress 2, level 2 starts the game in mode 0 and saves levelIndex 2. Level 3 is
        // beyond that progress, so start shows a toast and changes nothing.
        open(2, 0);
        click(1302, 1);
        click(1322, 1);
        assertEquals(2, GameData.getInstance().levelIndex);
        assertStarted("GameScreen", null, "0");
        open(2, 0);
        click(1303, 1);
        click(1322, 1);
        TestSupport.frames(200);
        assertEquals("此关卡尚未解锁！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, GameData.getInstance().levelIndex);
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void backAndTheBackKeyGoToCarSelect() throws Exception {
        open(19, 0);
        // 1321 and the back key both go to car select, with param show and no mode.
        click(1321, 1);
        assertStarted("SelectCarScreen", "show", null);
        open(19, 0);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.frames(33);
        assertStarted("SelectCarScreen", "show", null);
    }

    @Test
    public void theOfferShowsWhileALevelIsLocked() throws Exception {
        // At progress 19 there is no offer popup. At progress 3 it shows, and 1222 closes it.
        open(19, 0);
        assertNull(menuField("popup"));
        open(3, 0);
        assertNotNull(menuField("popup"));
        click(1222, 1);
        assertNull(menuField("popup"));
        // progress saved elsewhere shows after a refresh
        GameData.getInstance().levelProgress = 5;
        // 1327 rereads the progress, so with 5 the locks up to level 5 are hidden while level 6
        // stays locked.
        click(1327, 1);
        assertFalse(((engine.scene.Sprite[]) menuField("locks"))[5].isVisible());
        assertTrue(((engine.scene.Sprite[]) menuField("locks"))[6].isVisible());
    }

    @Test
    public void anUnpaidActivationOpensNothing() throws Exception {
        open(3, 0);
        // 1224 swaps the offer for the activation popup. Unpaid, 2503 keeps progress 3 and the
        // popup, and 2501 closes it.
        click(1224, 1);
        assertNull(menuField("popup"));
        assertNotNull(menuField("activationPopup"));
        click(2503, 1);
        TestSupport.frames(200);
        assertEquals("支付未完成，主人再试一次吧！", ShadowToast.getTextOfLatestToast());
        assertEquals(3, GameData.getInstance().levelProgress);
        assertFalse(GameData.isFullVersion());
        assertNotNull(menuField("activationPopup"));
        click(2501, 1);
        assertNull(menuField("activationPopup"));
    }

    @Test
    public void aPaidActivationOpensEveryLevelThenTheFullVersionNeedsNoPayment() throws Exception {
        open(3, 0);
        click(1224, 1);
        // A paid activation sets the full version and progress 19, unlocks level 19 and closes the
        // popup. 2207 then clears the tip.
        AppContext.answerNext(2);
        click(2503, 1);
        assertTrue(GameData.isFullVersion());
        assertEquals(19, GameData.getInstance().levelProgress);
        assertNull(menuField("activationPopup"));
        assertFalse(((engine.scene.Sprite[]) menuField("locks"))[19].isVisible());
        click(2207, 1);
        assertNull(menuField("tip"));
        // Once the full version is set, activating again needs no payment: no answer is set, yet
        // progress returns to 19 and a tip shows.
        GameData.getInstance().levelProgress = 3;
        click(1224, 1);
        click(2503, 1);
        assertEquals(19, GameData.getInstance().levelProgress);
        assertNotNull(menuField("tip"));
    }
}
