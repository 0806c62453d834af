/*
 * Tests GameScreen, the race activity, from outside. Each test starts it through TestSupport with
 * a game_mode extra and advances time with TestSupport.frames. Buttons are pressed by posting
 * their ids through postMode, while steering and HUD buttons use real touch and sensor events.
 * Results are read from GameData, gameView's race state, the overlay's dialog, toasts, sound plays
 * and the Popup log lines that record each popup shown. A test that needs a paid billing answer
 * calls AppContext.answerNext first; without it the tests see the unpaid toast.
 */
package com.raldador.race_ct.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bridero.speed.data.ControlSettings;
import com.bridero.speed.data.EventManager;
import com.bridero.speed.data.GameData;
import com.bridero.speed.data.RaceState;
import com.bridero.speed.util.SoundManager;
import com.bridero.speed.util.Utils;
import com.bridero.speed.xui.menu.GameDialog;
import com.raldador.race_ct.R;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import platform.service.billing.AppContext;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private ActivityController<GameScreen> controller;
    private GameScreen screen;
    private GameData gd;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        Utils.setAppContext(RuntimeEnvironment.getApplication());
        gd = GameData.getInstance();
        // raceGuideStep 3 and levelProgress 1 keep the in-race guide and the story popup away; the
        // tests that need them set 0 again.
        gd.raceGuideStep = 3;
        gd.levelProgress = 1;
    }

    /**
     * Counts Popup log lines whose message equals the name exactly. The count covers everything
     * shown since the test began.
     */
    private static int popups(String name) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Popup")) {
            n += item.msg.equals(name) ? 1 : 0;
        }
        return n;
    }

    private void start(String mode) {
        controller = TestSupport.start(GameScreen.class, "game_mode", mode);
        screen = controller.get();
        TestSupport.frames(100);
    }

    /** From the goal (and its car offer) through the countdown. */
    private void race(String mode) {
        start(mode);
        // 3502 and 2201 close the goal and the car offer. The countdown ends between 2500 and 3200
        // frames, so 3200 leaves the race running.
        click(3502);
        click(2201);
        TestSupport.frames(3200);
        assertTrue(screen.gameView.isRunning());
    }

    private void click(int id) {
        // Posts the id the way the panel would, then runs 100 frames so the handler has acted
        // before the test checks anything.
        screen.postMode(id);
        TestSupport.frames(100);
    }

    private GameDialog dialog() {
        return (GameDialog) screen.overlayView.getLayer().getDialog();
    }

    private RaceState state() {
        return screen.gameView.getRaceState();
    }

    /** One event with a finger for each x,y pair. */
    private void touch(int action, float... xy) {
        // Each x,y pair becomes a pointer whose id is its index. touch(ACTION_DOWN, 200, 400, 600,
        // 400) gives pointer 0 at (200,400) and pointer 1 at (600,400).
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        TestSupport.frames(100);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private String nextScreen() {
        Intent next = TestSupport.nextStarted();
        // Reads the started intent's next_screen and next_screen_param; "MainMenuScreen null"
        // means no param was set.
        return next.getStringExtra("next_screen") + " " + next.getStringExtra("next_screen_param");
    }

    @Test
    public void storyThenGoalAndCarOfferThenCountdownStartsTheRace() throws Exception {
        // With level one not yet won, the story shows first. 2804 closes it, and the car offer
        // follows with modeIndex at 4.
        gd.levelProgress = 0;
        start("0");
        assertEquals(1, popups("StoryPopup"));
        click(2804);
        assertEquals(1, popups("PopupParcelCars"));
        assertEquals(4, screen.modeIndex);
        click(3502);
        assertTrue(dialog().isOpen());
        click(2201);
        // The dialog is hidden as soon as 2201 is handled. The race itself waits for the
        // countdown: still stopped at 2500 frames, running 700 frames later.
        assertFalse((Boolean) TestSupport.field(screen.overlayView, "dialogVisible"));
        TestSupport.frames(2500);
        assertFalse(screen.gameView.isRunning());
        TestSupport.frames(700);
        assertTrue(screen.gameView.isRunning());
        TestSupport.frames(1000);
        assertTrue(state().distance > 10);
    }

    @Test
    public void touchSteersByScreenHalfSecondFingerAndLift() {
        race("0");
        // x=200 lies in the left half of the 800-wide screen and steers the lane below -0.3. A
        // second finger on the right half moves it back by more than 0.3.
        touch(MotionEvent.ACTION_DOWN, 200, 400);
        TestSupport.frames(400);
        float left = state().lane;
        assertTrue(left < -0.3f);
        touch(MotionEvent.ACTION_POINTER_2_DOWN, 200, 400, 600, 400);
        TestSupport.frames(400);
        assertTrue(state().lane > left + 0.3f);
        touch(MotionEvent.ACTION_POINTER_2_UP, 200, 400, 600, 400);
        // Once the second finger lifts, the lane holds still for 400 frames even though the first
        // finger is still down.
        float lifted = state().lane;
        TestSupport.frames(400);
        assertEquals(lifted, state().lane, 0.001f);
        touch(MotionEvent.ACTION_UP, 200, 400);
        assertFalse(screen.isTilting());
    }

    @Test
    public void controlButtonSwitchesToTiltWhichSteersPastTheDeadZone() {
        // The accelerometer must exist before the race starts, so that tilt control has a sensor
        // to read.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        race("0");
        // The HUD button at (620,35) pauses the race. 2325 then sets control mode 2 and resumes
        // it.
        tap(620, 35);
        assertTrue(screen.gameView.isPaused());
        click(2325);
        TestSupport.frames(200);
        assertEquals(2, ControlSettings.getInstance().getMode());
        assertEquals("重力操作", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.gameView.isPaused());
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Eight readings of y=3 push the lane past 0.3. Zero readings, at most eight, are then
        // sent until tilting stops, and the steer speed must read exactly 0.
        for (int i = 0; i < 8; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[] { 0, 3, 0 }).build());
        }
        TestSupport.frames(500);
        assertTrue(state().lane > 0.3f);
        for (int i = 0; i < 8 && screen.isTilting(); i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[] { 0, 0, 0 }).build());
        }
        assertEquals(0, screen.getSteerSpeed(), 0);
    }

    @Test
    public void viewButtonTogglesTheCamera() {
        race("0");
        // The camera button sits at (690,35), next to the control button.
        tap(690, 35);
        TestSupport.frames(200);
        assertEquals(1, ControlSettings.getInstance().getCameraView());
        assertEquals("驾驶员视角", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itemsActWhenActivatedAndAtZeroOfferTheirRefill() throws Exception {
        // grantTickets is what a paid activation calls, so here items act at once instead of
        // opening the shop.
        gd.grantTickets();
        gd.addCoins(100000);
        race("0");
        tap(60, 280);
        tap(60, 190);
        // Each tap spent one item, leaving 5 of the 6 each kind holds. addBoost(-6) then empties
        // the boost.
        assertEquals(5, gd.getExplosiveCount());
        assertEquals(5, gd.getThunderCount());
        assertTrue(state().hits >= 2);
        gd.addBoost(-6);
        // At zero, the boost button pauses and opens the refill. Unpaid, 2330 leaves 0 and the
        // dialog open; paid, it gives 6 and an AwardPopup.
        tap(720, 270);
        assertEquals(0, gd.getBoostCount());
        assertTrue(screen.gameView.isPaused());
        assertTrue(dialog().isOpen());
        click(2330);
        TestSupport.frames(200);
        assertEquals("支付未完成，主人再试一次吧！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, gd.getBoostCount());
        assertTrue((Boolean) TestSupport.field(screen.overlayView, "dialogVisible"));
        AppContext.answerNext(2);
        click(2330);
        assertEquals(6, gd.getBoostCount());
        assertEquals(1, popups("AwardPopup"));
        // 2213 closes the award and resumes the race, and the next boost tap spends one: 6 becomes
        // 5.
        click(2213);
        assertFalse(dialog().isOpen());
        assertFalse(screen.gameView.isPaused());
        tap(720, 270);
        assertEquals(5, gd.getBoostCount());
    }

    @Test
    public void withoutActivationItemsOpenTheShopWhoseItemsAskBilling() {
        race("0");
        // Without activation, the item button opens the shop and pauses. An unpaid 2607 grants
        // nothing, and 2601 closes the shop and resumes.
        tap(720, 270);
        assertEquals(1, popups("ShopPopup"));
        assertTrue(screen.gameView.isPaused());
        click(2607);
        TestSupport.frames(200);
        assertEquals("支付未完成，主人再试一次吧！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, gd.getExplosiveCount());
        assertTrue(dialog().isOpen());
        click(2601);
        assertFalse(screen.gameView.isPaused());
        // Destroying the activity must release gameView and overlayView, leaving both fields null.
        controller.pause().stop().destroy();
        assertEquals(null, screen.gameView);
        assertEquals(null, screen.overlayView);
    }

    @Test
    public void pauseFromHudBackKeyAndLeavingThenRestartAndQuit() throws Exception {
        race("0");
        // (760,35) is the HUD pause button. While paused, playOneShot adds no plays; after 3803
        // resumes, a play is counted.
        tap(760, 35);
        assertTrue(screen.gameView.isPaused());
        assertEquals(1, popups("PopupPause"));
        SoundManager.getInstance().playOneShot("game_win");
        assertEquals(0, TestSupport.plays(R.raw.sfx_game_win));
        click(3803);
        assertFalse(screen.gameView.isPaused());
        SoundManager.getInstance().playOneShot("game_win");
        assertEquals(1, TestSupport.plays(R.raw.sfx_game_win));
        // The back key pauses again, which is the second PopupPause. The activity pause at 631
        // adds a third once the race is running again after the tap at (400,159).
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.frames(100);
        assertEquals(2, popups("PopupPause"));
        controller.pause().resume();
        TestSupport.frames(300);
        tap(400, 159);
        assertFalse(screen.gameView.isPaused());
        controller.pause();
        assertEquals(3, popups("PopupPause"));
        controller.resume();
        // 3802 restarts the race, with raceTime at 0 and the countdown again. 3801 leaves for the
        // main menu.
        click(3802);
        assertEquals(0, state().raceTime);
        assertFalse(dialog().isOpen());
        TestSupport.frames(3500);
        assertTrue(screen.gameView.isRunning());
        tap(760, 35);
        click(3801);
        assertEquals("MainMenuScreen null", nextScreen());
        controller.pause().stop().destroy();
        // Sounds play again after the screen is destroyed, so the pause no longer holds them back.
        SoundManager.getInstance().playOneShot("game_win");
        assertEquals(2, TestSupport.plays(R.raw.sfx_game_win));
    }

    @Test
    public void quittingDuringTheCountdownLeavesNoCommandBehind() {
        start("0");
        click(3502);
        click(2201);
        tap(760, 35);
        click(3801);
        // Quitting during the countdown and then destroying the activity must leave nothing that
        // rebuilds gameView over the next 5000 frames.
        controller.pause().stop().destroy();
        TestSupport.frames(5000);
        assertEquals(null, screen.gameView);
    }

    @Test
    public void wonRaceSavesProgressShowsResultAndRankUpThenNextLevel() {
        gd.levelProgress = 0;
        // With car 6 on the first level, the race ends in a win within 40000 frames.
        gd.selectedCar = 6;
        start("0");
        click(2804);
        click(3502);
        click(2201);
        TestSupport.frames(40000);
        assertTrue(screen.gameView.isEnded());
        assertEquals(1, popups("RaceResultPopup"));
        assertEquals(1, popups("RankUpPopup"));
        // The win raises levelProgress from 0 to 1 and stores the race time in records[0].
        assertEquals(1, gd.levelProgress);
        assertEquals(state().raceTime, gd.records[0]);
        assertTrue(gd.getMoney() > 0);
        TestSupport.frames(5000);
        // These taps close the result and then the rank-up. Together they leave goldNewFlag at 1
        // and two message boxes shown, and 2327 goes to the menu.
        tap(400, 435);
        tap(540, 437);
        assertEquals(1, gd.goldNewFlag);
        assertEquals(2, popups("PopupMessageBox"));
        click(2327);
        assertEquals("MainMenuScreen null", nextScreen());
    }

    @Test
    public void lostRaceOffersCarsUnpaidThenPaidThenCarSelect() throws Exception {
        // Level 19 is lost within 45000 frames. 2301 retries with raceTime reset, and the second
        // loss shows PopupLose again.
        gd.levelIndex = 19;
        gd.levelProgress = 19;
        race("0");
        TestSupport.frames(45000);
        assertEquals(1, popups("PopupLose"));
        assertFalse(state().won);
        click(2301);
        assertEquals(0, state().raceTime);
        TestSupport.frames(48000);
        assertEquals(2, popups("PopupLose"));
        click(2332);
        // 2332 then 3501 asks to buy car 4. Unpaid, it stays locked and the dialog stays open;
        // paid, it is unlocked and selected.
        click(3501);
        TestSupport.frames(100);
        assertTrue(gd.cars[4].locked);
        assertTrue((Boolean) TestSupport.field(screen.overlayView, "dialogVisible"));
        AppContext.answerNext(2);
        click(3501);
        assertFalse(gd.cars[4].locked);
        assertEquals(4, gd.selectedCar);
        click(2221);
        // 2221 leads to car select with the "show" param, as the menu does after level one.
        assertEquals("SelectCarScreen show", nextScreen());
    }

    @Test
    public void bountyTimeUpOffersExtensionThenResultAndOnceAgain() {
        // One ticket, in mode "1"; the view button here gives steer view 2 rather than the camera
        // change the story race shows.
        gd.tickets = 1;
        race("1");
        tap(690, 35);
        TestSupport.frames(200);
        assertEquals(2, ControlSettings.getInstance().getSteerView());
        assertEquals("远距离视角", ShadowToast.getTextOfLatestToast());
        TestSupport.frames(60000);
        // When time runs out the race pauses for the extension offer. The paid 2328 sets money to
        // 500000, and 2215 gives about 30000 ms, within 100.
        assertTrue(screen.gameView.isPaused());
        AppContext.answerNext(2);
        click(2328);
        assertEquals(500000, gd.getMoney());
        click(2215);
        assertEquals(30000, state().timeLeft, 100);
        TestSupport.frames(20000);
        // 2329 ends the race. The gold earned is added on top of the 500000.
        click(2329);
        assertTrue(screen.gameView.isEnded());
        assertEquals(1, popups("RaceResultPopup"));
        assertTrue(state().gold > 0);
        assertTrue(gd.getMoney() >= 500000 + state().gold);
        click(2302);
        assertEquals(1, popups("GoldGameOnceAgainPopup"));
        // 3401 spends the last ticket, 1 to 0, and restarts the bounty race.
        click(3401);
        assertEquals(0, gd.tickets);
        assertFalse(screen.gameView.isEnded());
    }

    @Test
    public void guideNoticeAndBackKeyWithADialogOpen() {
        // The guide step, the level and the unlock notices are reset, so the guide appears about
        // 8000 frames into level 0.
        gd.raceGuideStep = 0;
        gd.levelIndex = 0;
        EventManager.getInstance().resetUnlock();
        race("0");
        assertFalse(EventManager.getInstance().hasPendingNotice());
        TestSupport.frames(8000);
        assertEquals(1, popups("GuidePopup"));
        assertTrue(screen.gameView.isPaused());
        // 2702 advances raceGuideStep from 0 to 1, leaves guideStep at 0 and resumes the race.
        click(2702);
        assertEquals(1, gd.raceGuideStep);
        assertEquals(0, gd.guideStep);
        assertFalse(screen.gameView.isPaused());
        tap(760, 35);
        // Back is pressed while the pause dialog is open, and stateFlags must then read 8195.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(8195, gd.stateFlags);
        click(2205);
        assertEquals("MainMenuScreen null", nextScreen());
    }

    @Test
    public void paidPurchasesGrantAndUnpaidOnesGrantNothing() {
        race("0");
        // Each id goes through startPurchase unpaid first, and nothing changes. Then each goes
        // through again with a paid answer 4.
        int[] ids = { 0, 9, 13 };
        for (int id : ids) {
            GameScreen.startPurchase(screen, id);
            TestSupport.frames(100);
        }
        assertFalse(GameData.isFullVersion());
        assertEquals(0, gd.getVipLevel());
        assertTrue(gd.cars[5].locked);
        // modeIndex is set to 5 before the paid run, and cars[5] is the car that ends unlocked.
        screen.modeIndex = 5;
        for (int id : ids) {
            AppContext.answerNext(4);
            GameScreen.startPurchase(screen, id);
            TestSupport.frames(100);
        }
        assertTrue(GameData.isFullVersion());
        assertEquals(2, gd.getVipLevel());
        assertFalse(gd.cars[5].locked);
    }

    @Test
    public void buildRewardDataGrantsWhatItShows() throws Exception {
        start("0");
        // buildRewardData is private and static, so it is reached by reflection and invoked with a
        // null receiver.
        Method build = GameScreen.class.getDeclaredMethod("buildRewardData", int.class, int.class);
        build.setAccessible(true);
        // Element 1 indexes the int array in element 0. For (7,1) the index is 2, array[2] is 7,
        // and cars[2] is unlocked.
        Object[] car = (Object[]) build.invoke(null, 7, 1);
        assertFalse(gd.cars[2].locked);
        assertEquals(2, ((Integer) car[1]).intValue());
        assertEquals(7, ((int[]) car[0])[2]);
        // Types 2, 3 and 4 add the second argument to the explosive, thunder and boost counts: 3,
        // 2 and 5.
        build.invoke(null, 2, 3);
        build.invoke(null, 3, 2);
        build.invoke(null, 4, 5);
        assertEquals(3, gd.getExplosiveCount());
        assertEquals(2, gd.getThunderCount());
        assertEquals(5, gd.getBoostCount());
        assertTrue(((String) ((Object[]) build.invoke(null, 1, 20000))[2]).contains("2万金币"));
        assertTrue(((String) ((Object[]) build.invoke(null, 1, 1500))[2]).contains("1500金币"));
        // 20000 and 1500 added to a start of zero make 21500.
        assertEquals(21500, gd.getMoney());
        // Arguments of -1 draw a random reward, whose type must come out between 1 and 4.
        Object[] draw = (Object[]) build.invoke(null, -1, -1);
        int type = ((int[]) draw[0])[(Integer) draw[1]];
        assertTrue(type >= 1 && type <= 4);
    }
}
