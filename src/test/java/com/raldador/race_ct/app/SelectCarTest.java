/*
 * Drives SelectCarScreen end to end under Robolectric. Each test saves a GameData start state,
 * opens the screen with a next_screen_param, then fires mode ids through postMode or sends real
 * touch and key events, running 100 frames after each. Results are read from GameData, the
 * game_data preferences, the next started Intent, the Billing log, toasts and, by reflection
 * through TestSupport.field, private nodes of the panel and car scene. Payments answer 3 when
 * nothing is set, which counts as unpaid. AppContext.answerNext(2) or (4) makes the next payment
 * go through.
 */
package com.raldador.race_ct.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bridero.speed.data.GameData;
import com.bridero.speed.util.Utils;
import com.bridero.speed.xui.menu.SelectCarPanel;
import com.bridero.speed.xui.popup.ActivationPopup;
import com.bridero.speed.xui.popup.AwardPopup;
import com.bridero.speed.xui.popup.CarUpgradePopup;
import com.bridero.speed.xui.popup.GuidePopup;
import com.bridero.speed.xui.popup.PopupMessageBox;
import com.bridero.speed.xui.popup.PopupParcelCars;
import com.bridero.speed.xui.popup.ShopPopup;

import engine.scene.Node;
import engine.ui.Button;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platform.service.billing.AppContext;

@RunWith(RobolectricTestRunner.class)
public class SelectCarTest {
    /**
     * Set by open. Every helper below reads it, so open must run before click, panel, shown or
     * touch.
     */
    private SelectCarScreen screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    /** The saved state a test starts from, before the screen opens. */
    private static GameData data(int levelProgress, int money) {
        // The context is given to Utils before GameData is used. save stores the state so the
        // screen reads it when it starts.
        Utils.setAppContext(RuntimeEnvironment.getApplication());
        GameData gd = GameData.getInstance();
        gd.levelProgress = levelProgress;
        // With guideStep 2 the tests see no guide. The station test sets it to 0 to bring up the
        // GuidePopup.
        gd.guideStep = 2;
        gd.addCoins(money);
        gd.save();
        return gd;
    }

    private void open(String param) {
        // The param picks what the screen shows on entry: "show" is the plain start, while
        // "guideSaleCar7" opens on the seventh car's offer.
        screen = TestSupport.start(SelectCarScreen.class, "next_screen_param", param).get();
        TestSupport.frames(100);
    }

    private void click(int id) {
        // The id goes in as a mode, and the 100 frames let the screen handle it before the
        // assertions read the results.
        screen.postMode(id);
        TestSupport.frames(100);
    }

    private SelectCarPanel panel() {
        return (SelectCarPanel) screen.overlayView.getLayer().getDialog();
    }

    /** Whether a popup of that class is on the panel. */
    private boolean shown(Class<?> popup) throws Exception {
        // Popups are children of the panel's private root node, so a popup counts as shown while
        // it is attached there, whatever its visibility.
        for (Object n : (Vector<?>) ((Node) TestSupport.field(panel(), "root")).getChildren()) {
            if (popup.isInstance(n)) {
                return true;
            }
        }
        return false;
    }

    private boolean visible(String node) throws Exception {
        return ((Node) TestSupport.field(panel(), node)).isVisible();
    }

    private static boolean billed(String msg) {
        // Payment requests are logged under the Billing tag. Matching by prefix checks which
        // payment was asked for and what it answered.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Billing")) {
            if (item.msg.startsWith(msg)) {
                return true;
            }
        }
        return false;
    }

    private void touch(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make one tap in screen coordinates.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.frames(100);
    }

    @Test
    public void arrowsAndSlotsShowTheCarInPanelAndScene() throws Exception {
        data(0, 0);
        open("show");
        // From car 0, 1210 gives car 1 and enables prev. 1206 gives car 6, the last one, so next
        // is disabled and frame 6 shows. 1209 steps back to 5.
        click(1210);
        assertEquals(1, panel().getSelectedCar());
        assertEquals(1, TestSupport.field(screen.carScene, "car"));
        assertTrue((Boolean) TestSupport.field(TestSupport.field(panel(), "prevButton"), "enabled"));
        click(1206);
        assertEquals(6, TestSupport.field(screen.carScene, "car"));
        assertFalse((Boolean) TestSupport.field(TestSupport.field(panel(), "nextButton"), "enabled"));
        assertTrue(((Node[]) TestSupport.field(panel(), "frames"))[6].isVisible());
        click(1209);
        assertEquals(5, panel().getSelectedCar());
        assertTrue((Boolean) TestSupport.field(TestSupport.field(panel(), "nextButton"), "enabled"));
        // Slot 0 disables prev and hides the frame of car 5, which it leaves behind.
        click(1200);
        assertFalse((Boolean) TestSupport.field(TestSupport.field(panel(), "prevButton"), "enabled"));
        assertFalse(((Node[]) TestSupport.field(panel(), "frames"))[5].isVisible());
    }

    @Test
    public void startSavesTheCarAndGoesToLevelSelect() throws Exception {
        GameData gd = data(1, 0);
        // Car 3 is unlocked and car 5 is saved as selected, so the start must save the clicked car
        // 3, not the stored 5.
        gd.cars[3].locked = false;
        gd.selectedCar = 5;
        gd.save();
        open("show");
        // the scene asks for the panel's car when laid out
        assertEquals(5, TestSupport.field(screen.carScene, "car"));
        click(1203);
        click(1233);
        assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("game_data", Context.MODE_PRIVATE).getInt("selectedCar", -1));
        // The start goes through CleanupScreen, with the real target in next_screen and mode "0",
        // and this screen finishes.
        Intent next = TestSupport.nextStarted();
        assertEquals(CleanupScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("SelectLevelScreen", next.getStringExtra("next_screen"));
        assertEquals("0", next.getStringExtra("game_mode"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockedCarStartsOnlyAsTheRulesLetIt() throws Exception {
        data(1, 0);
        open("show");
        // Car 2 stays locked. At levelProgress 1 the start is not refused outright; it asks for
        // the full version instead.
        click(1202);
        // before level 2 the lock is let through, and a locked car wants the full version
        click(1234);
        assertTrue(shown(ActivationPopup.class));
        assertNull(TestSupport.nextStarted());
        // 2501 closes the activation popup without paying.
        click(2501);
        assertFalse(shown(ActivationPopup.class));
        GameData.getInstance().levelProgress = 2;
        click(1234);
        // after level 2 it is a 1211: its details, to buy it
        assertTrue(shown(PopupMessageBox.class));
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void carOfferIsPaidOnlyWhenBillingSaysPaid() throws Exception {
        GameData gd = data(2, 0);
        open("show");
        // 1239 opens the offer for car 6 and records it as pendingCarIndex, so the payment result
        // applies to that car.
        click(1239);
        assertEquals(6, screen.pendingCarIndex);
        assertTrue(shown(PopupParcelCars.class));
        // Payment 14 answers 3 here, which is unpaid: a toast shows, car 6 stays locked, and the
        // offer stays open for another try.
        click(3501);
        assertTrue(billed("payment 14 asked, answered 3"));
        assertEquals("支付未完成，主人再试一次吧！", ShadowToast.getTextOfLatestToast());
        assertTrue(gd.cars[6].locked);
        assertTrue(shown(PopupParcelCars.class));
        // Answer 2 counts as paid: car 6 unlocks, the offer closes and an award popup follows.
        // 3502 from there opens the gold shop.
        AppContext.answerNext(2);
        click(3501);
        assertFalse(gd.cars[6].locked);
        assertFalse(shown(PopupParcelCars.class));
        assertTrue(shown(AwardPopup.class));
        click(3502);
        assertTrue(shown(ShopPopup.class));
    }

    @Test
    public void shortfallIsChargedThenThePurchaseCompletes() throws Exception {
        // The player starts with 50000 coins. Car 1 is locked, and the screen reports its price as
        // 200000.
        GameData gd = data(2, 50000);
        open("show");
        click(1201);
        click(1236);
        assertTrue(gd.cars[1].locked);
        assertEquals(200000, screen.requiredMoney);
        assertEquals(50000, screen.currentMoney);
        // 150000 short: charge level 0 (payment 4)
        click(1235);
        // The screen waits while billing is out. Answer 3 leaves the payment unpaid, so 2220
        // cannot unlock the car.
        assertTrue(screen.waitingForPurchase);
        assertTrue(billed("payment 4 asked, answered 3"));
        click(2220);
        assertTrue(gd.cars[1].locked);
        AppContext.answerNext(4);
        click(1235);
        // the first gold pack is paid double
        assertEquals(450000, gd.getMoney());
        assertTrue(gd.isGoldVersion());
        // 2220 now completes the waiting purchase: 450000 - 200000 = 250000 is left, the car
        // unlocks and the wait flag clears.
        click(2220);
        assertFalse(gd.cars[1].locked);
        assertFalse(screen.waitingForPurchase);
        assertEquals(250000, gd.getMoney());
        // After the 2221 refresh the price text shows the owned label, and a second 2220 takes
        // nothing, so the money stays 250000.
        click(2221);
        assertEquals("已拥有", TestSupport.field(TestSupport.field(panel(), "priceText"), "text"));
        click(2220);
        assertEquals(250000, gd.getMoney());
    }

    @Test
    public void goldShopAsksForItsPacksAndClosesOnItsButton() throws Exception {
        data(0, 0);
        open("show");
        // 3002 opens the gold shop. 2603 asks for payment 6, which answer 3 leaves unpaid, so no
        // coins are added.
        click(3002);
        assertTrue(shown(ShopPopup.class));
        click(2603);
        assertTrue(billed("payment 6 asked, answered 3"));
        assertEquals(0, GameData.getInstance().getMoney());
        // The shop closes on a real tap at (420, 410), not on a mode id.
        touch(420, 410);
        assertFalse(shown(ShopPopup.class));
    }

    @Test
    public void stationUpgradesTheSelectedCar() throws Exception {
        GameData gd = data(2, 120000);
        // guideStep 0 together with raceGuideStep 3 puts the GuidePopup up on entry.
        gd.guideStep = 0;
        gd.raceGuideStep = 3;
        gd.save();
        open("show");
        assertTrue(shown(GuidePopup.class));
        // The guide dims the screen around the station button and leaves the button clear.
        Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        // Only the guide is drawn on a white bitmap, so any non-white pixel comes from the guide
        // itself.
        shot.eraseColor(Color.WHITE);
        for (Object n : (Vector<?>) ((Node) TestSupport.field(panel(), "root")).getChildren()) {
            if (n instanceof GuidePopup) {
                ((GuidePopup) n).onDraw(new Canvas(shot), new Paint());
            }
        }
        assertEquals(Color.WHITE, shot.getPixel(715, 83));
        assertTrue(shot.getPixel(10, 10) != Color.WHITE);
        // 1212 moves guideStep to 2, swaps the info view for the station view in both panel and
        // scene, and opens the upgrade popup.
        click(1212);
        assertEquals(2, gd.guideStep);
        assertTrue(visible("stationNode"));
        assertFalse(visible("infoNode"));
        assertTrue((Boolean) TestSupport.field(screen.carScene, "stationVisible"));
        assertTrue(shown(CarUpgradePopup.class));
        // 1219 alone does not upgrade the car. 3001 does, costing 120000 - 70000 = 50000, and the
        // scene then shows the buff.
        click(1219);
        assertFalse(gd.cars[0].upgraded);
        click(3001);
        assertTrue(gd.cars[0].upgraded);
        assertEquals(70000, gd.getMoney());
        assertTrue((Boolean) TestSupport.field(screen.carScene, "buffVisible"));
        // 1218 closes the upgrade popup, and 1215 goes from the station back to the info view.
        click(1218);
        assertFalse(shown(CarUpgradePopup.class));
        click(1215);
        assertTrue(visible("infoNode"));
        assertFalse(visible("stationNode"));
        assertFalse((Boolean) TestSupport.field(screen.carScene, "stationVisible"));
    }

    @Test
    public void upgradeWantsAnOpenCarAndTheGold() throws Exception {
        GameData gd = data(2, 0);
        open("show");
        // With 0 coins, upgrading the open car 0 fails with a message box. On car 1, which is
        // still locked, it fails with a toast instead.
        click(3001);
        assertFalse(gd.cars[0].upgraded);
        assertTrue(shown(PopupMessageBox.class));
        click(1201);
        click(3001);
        assertFalse(gd.cars[1].upgraded);
        assertEquals("主人，先解锁这辆赛车才能改装哦！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skinViewPaintsTheCarAndBackClosesIt() throws Exception {
        GameData gd = data(0, 0);
        open("show");
        // 1226 opens the skin view. The car scene takes touches and the overlay stops taking keys
        // until back closes the view.
        click(1226);
        assertTrue((Boolean) TestSupport.field(screen.carScene, "touchEnabled"));
        assertFalse(screen.overlayView.isKeyEnabled());
        assertTrue(visible("skinNode"));
        // Taps on the colour row at y=385 set car 0's colour: x=450 gives 3 and x=290 gives 1. A
        // change marks the colours for refresh.
        touch(450, 385);
        assertEquals(3, gd.carColors[0]);
        touch(290, 385);
        assertEquals(1, gd.carColors[0]);
        assertTrue(gd.needsColorRefresh());
        // Here back closes only the skin view and restores keys, and no screen starts. On the
        // plain screen, back leaves for the main menu.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.frames(100);
        assertFalse((Boolean) TestSupport.field(screen.carScene, "touchEnabled"));
        assertTrue(screen.overlayView.isKeyEnabled());
        assertFalse(visible("skinNode"));
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void vipPaintWantsTheVipCar() {
        GameData gd = data(0, 0);
        open("show");
        click(1226);
        // Car 0 is not the VIP car, so the tap at x=530 leaves its colour at 0, and 2208 does not
        // change it either.
        touch(530, 385);
        assertEquals(0, gd.carColors[0]);
        click(2208);
        assertEquals(0, gd.carColors[0]);
    }

    @Test
    public void buyBuffBarShowsOnEntryWithTheBatTip() throws Exception {
        GameData gd = data(2, 0);
        // Opening cars 0 to 5 leaves only car 6 locked. With progress 2, the buff bar and a tip
        // box show on entry.
        for (int i = 0; i < 6; i++) {
            gd.cars[i].locked = false;
        }
        gd.save();
        open("show");
        assertTrue(visible("buffNode"));
        assertTrue(shown(PopupMessageBox.class));
        // 2224 from the tip jumps to car 6 and its offer. 1224 asks for payment 1, which stays
        // unpaid so no boost is added, and 1222 hides the bar.
        click(2224);
        assertEquals(6, panel().getSelectedCar());
        assertTrue((Boolean) TestSupport.field(TestSupport.field(panel(), "prevButton"), "enabled"));
        assertTrue(shown(PopupParcelCars.class));
        click(1224);
        assertTrue(billed("payment 1 asked, answered 3"));
        assertEquals(0, gd.getBoostCount());
        click(1222);
        assertFalse(visible("buffNode"));
    }

    @Test
    public void detailsShowAndHideAndTheListRefreshes() throws Exception {
        GameData gd = data(2, 0);
        open("show");
        click(1220);
        assertTrue(shown(PopupMessageBox.class));
        click(2601);
        assertFalse(shown(PopupMessageBox.class));
        // An unlock made in GameData shows only after 2221 refreshes the list, which then hides
        // car 3's lock.
        gd.cars[3].locked = false;
        click(2221);
        assertFalse(((Node[]) TestSupport.field(panel(), "locks"))[3].isVisible());
    }

    @Test
    public void levelTwoGatesStationUpgradeAndDetails() throws Exception {
        data(1, 0);
        open("show");
        click(1201);
        // Below level 2 these ids are gated: 1211 only shows a toast, 1212 opens no station and
        // 1220 opens no details.
        click(1211);
        assertEquals("第2关开启", ShadowToast.getTextOfLatestToast());
        click(1212);
        click(1220);
        assertFalse(visible("stationNode"));
        assertFalse(shown(PopupMessageBox.class));
    }

    @Test
    public void vipCarIsGrantedAndPutOn() throws Exception {
        GameData gd = data(0, 0);
        open("show");
        // 2209 grants the VIP car, saving vipCarState 1 and showing an award. After 2210, 2208
        // puts colour 4 on car 0.
        click(2209);
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("game_data", Context.MODE_PRIVATE).getInt("vipCarState", 0));
        assertTrue(shown(AwardPopup.class));
        click(2210);
        assertTrue(shown(PopupMessageBox.class));
        click(2208);
        assertEquals(4, gd.carColors[0]);
    }

    @Test
    public void activationIsAskedAndResumed() throws Exception {
        data(1, 0);
        open("show");
        click(1202);
        click(1234);
        // 2503 asks for payment 0. Unpaid, it leaves the popup up. With answer 2 it sets the full
        // version and closes the popup.
        click(2503);
        assertTrue(billed("payment 0 asked, answered 3"));
        assertFalse(GameData.isFullVersion());
        assertTrue(shown(ActivationPopup.class));
        AppContext.answerNext(2);
        click(2503);
        assertTrue(GameData.isFullVersion());
        assertFalse(shown(ActivationPopup.class));
        // 1227 saves car 2 as selected, and 2204 then starts level select.
        click(1227);
        assertEquals(2, GameData.getInstance().selectedCar);
        click(2204);
        assertEquals("SelectLevelScreen", TestSupport.nextStarted().getStringExtra("next_screen"));
    }

    @Test
    public void backKeyGoesToTheMainMenu() {
        data(0, 0);
        open("show");
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.frames(100);
        assertEquals("MainMenuScreen", TestSupport.nextStarted().getStringExtra("next_screen"));
    }

    @Test
    public void guideSaleCar7ShowsTheSeventhCarsOffer() throws Exception {
        data(0, 0);
        // guideSaleCar7 opens on car index 6, with its offer already up and recorded as pending.
        open("guideSaleCar7");
        assertEquals(6, panel().getSelectedCar());
        assertEquals(6, screen.pendingCarIndex);
        assertTrue(shown(PopupParcelCars.class));
    }
}
