/*
 * Tests MainMenuScreen's panel. Each test starts in a fresh process, usually through menu, which
 * sets and saves the player's state and marks the splash as already shown, so the panel opens at
 * once. Buttons are pressed by sending a ButtonEvent with the id to the current MenuDialogPanel,
 * followed by 400 frames. Results are read from GameData, toasts, music, sound plays, the intents
 * the menu starts, and the panel's private popup fields, where null means closed. restart begins a
 * new process and loads again, so a test can check what save kept.
 */
package com.raldador.race_ct.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import com.bridero.speed.data.GameData;
import com.bridero.speed.util.BgmController;
import com.bridero.speed.util.Utils;
import com.raldador.race_ct.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import platform.service.billing.AppContext;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private MainMenuScreen screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    /** The menu as it shows after the first show of the process, with the player's state set first. */
    private void menu(int levelProgress, int tickets) throws Exception {
        // Loading comes before the fields are set, so the load does not overwrite them. save
        // writes them so that a later restart finds them.
        MainMenuTask.load(RuntimeEnvironment.getApplication(), null);
        GameData gd = GameData.getInstance();
        gd.levelProgress = levelProgress;
        gd.tickets = tickets;
        // Marked as signed in today, so the sign-in popup does not open over the panel.
        gd.signedInToday = true;
        gd.save();
        // shownBefore is a private static read by reflection. Set to true, it makes the screen
        // skip the splash and loading, unlike the first test.
        Field shown = MainMenuScreen.class.getDeclaredField("shownBefore");
        shown.setAccessible(true);
        shown.set(null, true);
        screen = TestSupport.start(MainMenuScreen.class).get();
    }

    /** A new process that has started the game again. */
    private static void restart() throws Exception {
        TestSupport.newProcess();
        MainMenuTask.load(RuntimeEnvironment.getApplication(), null);
    }

    /** A press of a panel button or popup button with this id. */
    private void click(int id) {
        ((com.bridero.speed.xui.menu.MenuDialogPanel) screen.overlayView.getLayer().getDialog()).onEvent(new engine.ui.ButtonEvent(null, id));
        TestSupport.frames(400);
    }

    private Object popup(String name) throws Exception {
        // Reads the named field of the current dialog by reflection; a closed popup reads as null.
        return TestSupport.field(screen.overlayView.getLayer().getDialog(), name);
    }

    private String messageText() throws Exception {
        return (String) TestSupport.field(popup("messageBox"), "text");
    }

    private Intent nextScreen() {
        Intent intent = TestSupport.nextStarted();
        // Every screen change goes through CleanupScreen, which carries the real target in
        // next_screen.
        assertEquals(CleanupScreen.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstShowRunsSplashThenLoadingThenIntro() throws Exception {
        // No menu() here, so this is the true first show. Keys stay disabled through the loading
        // popup and are enabled about 11000 frames in.
        screen = TestSupport.start(MainMenuScreen.class).get();
        assertTrue(screen.isFirstShow());
        assertFalse(screen.overlayView.isKeyEnabled());
        TestSupport.frames(4000);
        assertNotNull(popup("loadingPopup"));
        TestSupport.frames(7000);
        assertTrue(screen.overlayView.isKeyEnabled());
        assertNull(popup("loadingPopup"));
        assertTrue(TestSupport.plays(R.raw.sfx_logo_part1) > 0);
        assertTrue(TestSupport.plays(R.raw.sfx_startbutton_part4) > 0);
        assertTrue(TestSupport.plays(R.raw.sfx_menu_welcome) > 0);
        assertTrue(BgmController.isPlaying());
        assertNotNull(popup("loginAwardPopup"));
    }

    @Test
    public void startButtonSlidesInModesWithLocksAndStoryStartsTheFirstRace() throws Exception {
        menu(0, 2);
        click(1501);
        TestSupport.frames(1200);
        // At progress 0 with two tickets, 1501 slides in the modes. After 1200 frames the gold and
        // global locks show.
        assertTrue(((engine.scene.Node) popup("lockGoldBtn")).isVisible());
        assertTrue(((engine.scene.Node) popup("lockGlobalBtn")).isVisible());
        long t = android.os.SystemClock.uptimeMillis();
        // A tap at (680,200) starts the story race: GameScreen with mode "0" at level 0.
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 680, 200, 0));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 680, 200, 0));
        TestSupport.frames(100);
        Intent next = nextScreen();
        assertEquals("GameScreen", next.getStringExtra("next_screen"));
        assertEquals("0", next.getStringExtra("game_mode"));
        assertEquals(0, GameData.getInstance().levelIndex);
    }

    @Test
    public void storyModeAfterLevelOneGoesToCarSelect() throws Exception {
        menu(1, 2);
        // With level one won, 1510 goes to car select with the "show" param rather than straight
        // into a race.
        click(1510);
        Intent next = nextScreen();
        assertEquals("SelectCarScreen", next.getStringExtra("next_screen"));
        assertEquals("show", next.getStringExtra("next_screen_param"));
    }

    @Test
    public void storyButtonStartsLevelOneWithItsStoryAfterItIsWon() throws Exception {
        menu(1, 2);
        click(1505);
        Intent next = nextScreen();
        // GameScreen is started with the intent's own extras. Its first popup must be the story of
        // level 0.
        TestSupport.start(GameScreen.class, "game_mode", next.getStringExtra("game_mode"),
                "next_screen_param", next.getStringExtra("next_screen_param"));
        TestSupport.frames(100);
        assertEquals(0, GameData.getInstance().levelIndex);
        assertEquals("StoryPopup", ShadowLog.getLogsForTag("Popup").get(0).msg);
    }

    @Test
    public void bountyIsLockedBeforeLevelOne() throws Exception {
        // Before level one, 1511 gives only a toast and never opens a message box.
        menu(0, 2);
        click(1511);
        assertEquals("第1关后开启", ShadowToast.getTextOfLatestToast());
        assertNull(popup("messageBox"));
    }

    @Test
    public void bountyWithTicketsSpendsOneAndStartsTheBountyRace() throws Exception {
        menu(1, 2);
        GameData.getInstance().goldNewFlag = 1;
        click(1511);
        // The message counts the two tickets. 2216 spends one, 2 to 1, clears goldNewFlag and
        // starts mode "1".
        assertTrue(messageText().contains("还有2张"));
        click(2216);
        assertEquals(1, GameData.getInstance().tickets);
        assertEquals(0, GameData.getInstance().goldNewFlag);
        assertEquals("1", nextScreen().getStringExtra("game_mode"));
    }

    @Test
    public void bountyWithoutTicketsOffersActivationThenTheTicketShopUnpaid() throws Exception {
        menu(1, 0);
        click(1511);
        // With no tickets at progress 1, confirming opens the activation, and 2501 closes it
        // again.
        click(2216);
        assertNotNull(popup("activationPopup"));
        click(2501);
        assertNull(popup("activationPopup"));

        // At progress 2 the same path offers the ticket shop instead. An unpaid 3301 keeps 0
        // tickets and the shop open, and 3302 closes it with no screen started.
        GameData.getInstance().levelProgress = 2;
        click(1511);
        assertTrue(messageText().contains("需要购买门票吗"));
        click(2216);
        assertNotNull(popup("goldEnterPopup"));
        click(3301);
        assertEquals(0, GameData.getInstance().tickets);
        assertNotNull(popup("goldEnterPopup"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("支付未完成"));
        click(3302);
        assertNull(popup("goldEnterPopup"));
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void careerAndGlobalOpenAfterLevelOne() throws Exception {
        menu(0, 2);
        // Before level one, 1512 gives the locked toast and 1514 opens no rank-up.
        click(1512);
        assertEquals("第1关后开启", ShadowToast.getTextOfLatestToast());
        click(1514);
        assertNull(popup("rankUpPopup"));

        GameData gd = GameData.getInstance();
        gd.levelProgress = 1;
        gd.careerNewFlag = 1;
        gd.globalNewFlag = 1;
        // At progress 1 both open and clear their new flags. The rank-up sound plays within 4500
        // frames, and a tap at (400,435) closes the popup.
        click(1512);
        assertTrue(messageText().contains("收集了1辆"));
        assertEquals(0, gd.careerNewFlag);
        click(1514);
        assertNotNull(popup("rankUpPopup"));
        assertEquals(0, gd.globalNewFlag);
        TestSupport.frames(4500);
        assertTrue(TestSupport.plays(R.raw.sfx_game_global_rank_up) > 0);
        long t = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 400, 435, 0));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 400, 435, 0));
        TestSupport.frames(100);
        assertNull(popup("rankUpPopup"));
    }

    @Test
    public void settingsSwitchSoundAndMusicAndKeepThemAcrossStarts() throws Exception {
        menu(0, 2);
        // 1515 opens the settings panel. 1503 turns sound and music off, and both stay off after a
        // restart.
        click(1515);
        assertTrue(((engine.scene.Node) popup("helpPanel")).isVisible());
        assertTrue(BgmController.isPlaying());
        click(1503);
        assertFalse(BgmController.isPlaying());
        assertTrue(((engine.scene.Node) popup("soundOffButton")).isVisible());
        restart();
        assertFalse(GameData.getInstance().soundOn);
        assertFalse(GameData.getInstance().musicOn);
        // 1504 turns both back on, which also survives a restart.
        click(1504);
        assertTrue(BgmController.isPlaying());
        restart();
        assertTrue(GameData.getInstance().soundOn);
    }

    @Test
    public void settingsPopupsStoryExitAndMoreGames() throws Exception {
        menu(0, 2);
        // 1507 and 3202 open and close the about popup; 1508 and 3201 do the same for help.
        click(1507);
        assertNotNull(popup("aboutPopup"));
        click(3202);
        assertNull(popup("aboutPopup"));
        click(1508);
        click(3201);
        assertNull(popup("helpPopup"));
        // At progress 0 the story button gives the locked toast. 1509 starts an ACTION_VIEW
        // intent, which is the browser.
        click(1505);
        assertEquals("第1关后开启", ShadowToast.getTextOfLatestToast());
        click(1509);
        assertEquals(Intent.ACTION_VIEW, TestSupport.nextStarted().getAction());

        // 1502 opens the exit message. 1517 from there leads to the car sale with "guideSaleCar7".
        click(1502);
        assertTrue(messageText().contains("第7辆赛车"));
        click(1517);
        assertEquals("guideSaleCar7", nextScreen().getStringExtra("next_screen_param"));
    }

    @Test
    public void exitQuitsTheGame() throws Exception {
        menu(0, 2);
        click(1502);
        // Confirming the exit with 1516 finishes the activity and kills the process.
        click(1516);
        assertTrue(screen.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void signInGivesTheDayRewardAndVipBonusThenStreak() throws Exception {
        menu(0, 2);
        GameData gd = GameData.getInstance();
        // The sign-in popup is opened by hand on day 2 with VIP level 2, since menu marks today as
        // signed.
        gd.signedInToday = false;
        gd.signInDays = 2;
        gd.setVipLevel(2);
        ((com.bridero.speed.xui.menu.MenuDialogPanel) screen.overlayView.getLayer().getDialog()).showLoginAward(gd.signInDays);
        // 2101 claims the day. awards[1] is {5,1}, days go 2 to 3, money to 3000 and tickets 2 to
        // 3, with one VIP streak pending.
        click(2101);
        assertNull(popup("loginAwardPopup"));
        assertArrayEquals(new int[] {5, 1}, ((int[][]) TestSupport.field(popup("awardPopup"), "awards"))[1]);
        assertEquals(3, gd.signInDays);
        assertEquals(3000, gd.getMoney());
        assertEquals(3, gd.tickets);
        assertEquals(1, gd.vipStreakPending);
        assertTrue(TestSupport.plays(R.raw.sfx_purchase_success) > 0);
        // 2211 claims the VIP reward of 2 explosives. 2223 takes the pending streak, raising
        // tickets to 4.
        click(2211);
        assertTrue(gd.vipRewardClaimed);
        assertEquals(2, gd.getExplosiveCount());
        click(2223);
        assertEquals(0, gd.vipStreakPending);
        assertEquals(4, gd.tickets);
        // After a restart the day count stays 3 and loginAwardFlag reads 0.
        restart();
        assertEquals(3, GameData.getInstance().signInDays);
        assertEquals(0, GameData.getInstance().loginAwardFlag);
    }

    @Test
    public void signInFromTheLastRowGivesGoldAndExactlyOneItem() throws Exception {
        menu(0, 0);
        GameData gd = GameData.getInstance();
        // Claiming from day 6 with nothing held gives 8000 money and exactly one of a ticket, a
        // boost or a thunder.
        gd.signInDays = 6;
        click(2101);
        assertEquals(8000, gd.getMoney());
        assertEquals(1, gd.tickets + gd.getBoostCount() + gd.getThunderCount());
    }

    @Test
    public void newBountyGuideActsAsTheBountyButton() throws Exception {
        MainMenuTask.load(RuntimeEnvironment.getApplication(), null);
        // goldNewFlag is set before menu and survives its load and save, so the bounty guide shows
        // at once. 2701 then acts as the bounty button.
        GameData.getInstance().goldNewFlag = 1;
        menu(1, 2);
        assertNotNull(popup("guidePopup"));
        click(2701);
        assertNull(popup("guidePopup"));
        assertTrue(messageText().contains("还有2张"));
    }

    @Test
    public void activationStepsThenPaysUnpaidOrPaid() throws Exception {
        menu(1, 0);
        com.bridero.speed.xui.menu.MenuDialogPanel panel = (com.bridero.speed.xui.menu.MenuDialogPanel) screen.overlayView.getLayer().getDialog();
        // Opening the activation plays the please-activate sound. After 2502, an unpaid 2503 keeps
        // it open without full version.
        panel.openActivation();
        assertTrue(TestSupport.plays(R.raw.sfx_please_activate) > 0);
        click(2502);
        click(2503);
        assertFalse(GameData.isFullVersion());
        assertTrue(panel.isActivationOpen());
        // A paid 2503 gives full version and closes the activation, and the full version survives
        // a restart.
        AppContext.answerNext(2);
        click(2503);
        assertTrue(GameData.isFullVersion());
        assertFalse(panel.isActivationOpen());
        restart();
        assertTrue(GameData.isFullVersion());
    }

    @Test
    public void toastsShowTheLastMessageOnly() throws Exception {
        menu(0, 0);
        // Two toasts sent at once show only one, the later.
        Utils.showToast("一");
        Utils.showToast("二");
        TestSupport.frames(200);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("二", ShadowToast.getTextOfLatestToast());
    }
}
