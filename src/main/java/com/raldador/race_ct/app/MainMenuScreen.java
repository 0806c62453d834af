/*
 * Hosts the main menu's overlay panel and funnels its clicks, the back key and the billing answers
 * into MainMenuHandler. A set of static actions then saves GameData and switches screens through
 * CleanupScreen. A static flag marks the first creation in the process: only then are keys held
 * off until loading ends, with the music left for onLoadingDone to start. A payment records its id
 * before the request so that onAction knows what was bought.
 */
package com.raldador.race_ct.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;

import com.bridero.speed.data.CareerCollection;
import com.bridero.speed.data.GameData;
import com.bridero.speed.util.BgmController;
import com.bridero.speed.util.SoundManager;
import com.bridero.speed.util.Utils;
import com.bridero.speed.xui.core.DialogListener;
import com.bridero.speed.xui.core.OverlayView;
import com.bridero.speed.xui.menu.MenuDialogPanel;

import platform.service.billing.AppContext;
import sdk.ui.callback.ActionListener;

/**
 * The launcher screen. Its panel reports clicks through postMode; MainMenuHandler acts on them.
 * On the first show of the process the splash runs, then MainMenuTask loads what the menu needs.
 */
public class MainMenuScreen extends Activity implements DialogListener, ActionListener {

	/**
	 * Static, so it outlives this activity: only the first onCreate in a process sees it false.
	 */
	private static boolean shownBefore = false;

	OverlayView overlayView;
	MainMenuHandler handler;
	/**
	 * Set by onResume and onPause, so it is true only while the screen is in front.
	 */
	boolean bgmPlaying = false;
	private boolean firstShow;
	/**
	 * Id of the payment in progress, or -1 when there is none.
	 */
	private int pendingPayment = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setAppContext(getApplicationContext());
		Utils.setActivity(this);
		firstShow = !shownBefore;
		shownBefore = true;
		handler = new MainMenuHandler(this);
		overlayView = new OverlayView(this, OverlayView.MAIN_MENU, true, this, null);
		setContentView(overlayView);
		AppContext.init(this);
		if (firstShow) {
			// keys wait until loading is done (command 1000)
			overlayView.setKeyEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.setActivity(this);
		bgmPlaying = true;
		// On the first show the music waits for onLoadingDone, which starts it once loading is
		// over.
		if (!firstShow && GameData.getInstance().musicOn) {
			BgmController.play();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BgmController.pause();
		bgmPlaying = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (overlayView != null) {
			overlayView.getLayer().release();
		}
		Utils.clearActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While loading keeps keys off, back is swallowed and has no effect.
			if (overlayView.isKeyEnabled()) {
				postMode(1502);
			}
			// Back is always consumed, so it never finishes the activity directly.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean isFirstShow() {
		return firstShow;
	}

	private MenuDialogPanel panel() {
		return (MenuDialogPanel) overlayView.getLayer().getDialog();
	}

	@Override
	public void postMode(int mode) {
		Message msg = handler.obtainMessage();
		// The click flag lets the handler tell panel clicks from its other messages: mode 1502
		// arrives as 0x08000000 | 1502.
		msg.what = 0x08000000 | mode;
		handler.sendMessage(msg);
	}

	@Override
	public void closeDialog() {
		panel().closeActivation();
		panel().closeGoldEnter();
	}

	/**
	 * The splash has ended (1506): load what the menu needs.
	 */
	void startLoading() {
		handler.sendEmptyMessage(9999);
	}

	/**
	 * Free mode only: enters the bounty race without buying tickets.
	 */
	void continueGame() {
		panel().closeGoldEnter();
		CleanupScreen.start(this, "GameScreen", null, "1");
	}

	/**
	 * Free mode only: the activation is not needed.
	 */
	void continueAfterShotDown() {
		panel().closeActivation();
	}

	void resumeGame() {
		panel().closeActivation();
	}

	/**
	 * Answers of the billing service: 2 and 4 paid, 3 and 5 not.
	 */
	@Override
	public void onAction(int result) {
		// Any code other than 2 or 4 counts as not paid.
		boolean paid = result == 2 || result == 4;
		int payment = pendingPayment;
		// Cleared before the check, so a failed answer also ends the pending payment.
		pendingPayment = -1;
		GameData gd = GameData.getInstance();
		if (!paid) {
			Utils.showToast("支付未完成，主人再试一次吧！");
			return;
		}
		SoundManager.getInstance().playOneShot("purchase_success");
		// Only payments 0 and 10 grant anything here; any other paid id plays the sound and
		// changes nothing.
		if (payment == 0) {
			gd.grantTickets();
			gd.save();
			panel().closeActivation();
			panel().showMessageBox("主人，正版激活成功！", 2201);
		} else if (payment == 10) {
			gd.addTicket(5);
			gd.save();
			panel().closeGoldEnter();
			// Item type 5, the same type the streak award uses for a single ticket, here with a
			// count of 5.
			panel().showAward(new int[][] { { 5, 5 } }, 2218, "购买成功，获得5张赏金门票！");
		}
	}

	static void requestPayment(MainMenuScreen screen, int paymentId) {
		// Recorded before the request, so onAction finds it whenever the answer arrives.
		screen.pendingPayment = paymentId;
		AppContext.requestPayment(paymentId, screen);
	}

	static void openSelectCar(MainMenuScreen screen, String param) {
		CleanupScreen.start(screen, "SelectCarScreen", param, null);
	}

	/**
	 * The story: its race begins at level 1.
	 */
	static void startStory(MainMenuScreen screen) {
		GameData gd = GameData.getInstance();
		// Saved before switching screens, so the race reads level 0.
		gd.levelIndex = 0;
		gd.saveProgress(null);
		CleanupScreen.start(screen, "GameScreen", "story", "0");
	}

	/**
	 * Enters the bounty race with one ticket.
	 */
	static void enterBountyRace(MainMenuScreen screen) {
		GameData gd = GameData.getInstance();
		// Taking the ticket and clearing the new-mode mark are saved together before leaving.
		gd.tickets--;
		gd.goldNewFlag = 0;
		gd.save();
		CleanupScreen.start(screen, "GameScreen", null, "1");
	}

	/**
	 * Career: the cars collected so far.
	 */
	static void showCareer(MainMenuScreen screen) {
		GameData gd = GameData.getInstance();
		gd.careerNewFlag = 0;
		gd.save();
		CareerCollection.getInstance().refresh();
		// Refreshed first, so the count includes cars collected since the last look.
		screen.panel().showMessageBox(String.format("主人，你的生涯已经收集了%d辆赛车！",
				CareerCollection.getInstance().getCount()), 2201);
	}

	/**
	 * Global: the player's global rank.
	 */
	static void showGlobalRank(MainMenuScreen screen) {
		GameData gd = GameData.getInstance();
		gd.globalNewFlag = 0;
		gd.save();
		screen.panel().openRankUp();
	}

	/**
	 * Asks before leaving, with the car that is still locked.
	 */
	static void showExitOffer(MainMenuScreen screen) {
		// Sent as data command 7 with 6 as its data, so the handler builds the offer from the
		// message queue.
		Message msg = screen.handler.obtainMessage(0x01000000 | 7, Integer.valueOf(6));
		screen.handler.sendMessage(msg);
	}

	static void closeGoldEnter(MainMenuScreen screen) {
		screen.panel().closeGoldEnter();
	}

	static void exitGame(MainMenuScreen screen) {
		BgmController.stop();
		screen.finish();
		// Killing the process after finish also clears static state such as shownBefore, so the
		// next launch shows the splash again.
		Process.killProcess(Process.myPid());
	}

	/**
	 * The VIP sign-in streak: one bounty ticket, whose button enters the bounty race.
	 */
	static void giveVipStreakAward(MainMenuScreen screen) {
		GameData gd = GameData.getInstance();
		// Clearing the streak mark and adding the ticket are stored by one save call.
		gd.vipStreakPending = 0;
		gd.addTicket(1);
		gd.save();
		screen.panel().showAward(new int[][] { { 5, 1 } }, 2218, "主人，VIP连续登录奖励：赏金门票x1！");
	}

	/**
	 * Loading is done: the intro plays, the music starts and the day's login award shows.
	 */
	static void onLoadingDone(MainMenuScreen screen) {
		screen.panel().finishLoading();
		if (GameData.getInstance().musicOn) {
			BgmController.play();
		}
		// loginAwardFlag 1 marks an award still waiting to be given today.
		if (GameData.getInstance().loginAwardFlag == 1) {
			screen.panel().showLoginAward(GameData.getInstance().signInDays);
		}
	}
}
