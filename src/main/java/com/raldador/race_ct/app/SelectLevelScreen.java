/*
 * Hosts a full-screen OverlayView whose dialog is a LevelSelectMenu, and sends every command
 * through LevelMessageHandler as a Message. Panel clicks and the back key go through postMode,
 * tagged 0x08000000. The unlock offer made at creation is tagged 0x10000000. The static helpers
 * take the screen as an argument, so the handler and the billing listener can drive the panel from
 * outside. GameData is the shared state: onCreate reads levelIndex from it, and the unlock and
 * race paths save progress before the panel or the next screen reads it.
 */
package com.raldador.race_ct.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.bridero.speed.data.GameData;
import com.bridero.speed.util.BgmController;
import com.bridero.speed.util.SoundManager;
import com.bridero.speed.util.Utils;
import com.bridero.speed.xui.core.DialogListener;
import com.bridero.speed.xui.core.OverlayView;
import com.bridero.speed.xui.menu.LevelSelectMenu;

import platform.service.billing.AppContext;

/**
 * The story's level select, between car select and the race. Its panel reports clicks through
 * postMode; LevelMessageHandler acts on them, LevelSelectListener on the billing answers.
 */
public class SelectLevelScreen extends Activity implements DialogListener {
	OverlayView overlayView;
	LevelMessageHandler handler;
	int currentLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Utils is pointed at this activity here and again in onResume, so it always refers to the
		// screen in front; onDestroy clears the reference.
		Utils.setAppContext(getApplicationContext());
		Utils.setActivity(this);
		MainMenuTask.load(getApplicationContext(), null);
		handler = new LevelMessageHandler(this);
		currentLevel = GameData.getInstance().levelIndex;
		overlayView = new OverlayView(this, OverlayView.SELECT_LEVEL, true, this, null);
		setContentView(overlayView);
		// Billing is set up before the offer below is queued. A queued message runs only after
		// onCreate returns, so the offer never comes before AppContext.init.
		AppContext.init(this);
		// While a level is still locked, the offer to open them all (command 1223) shows.
		if (GameData.getInstance().levelProgress < GameData.getInstance().maxLevel) {
			// The 0x10000000 tag keeps this start-up command apart from the 0x08000000 ones
			// postMode sends, although both carry 1223 in the low bits.
			handler.sendEmptyMessage(0x10000000 | 1223);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.setActivity(this);
		// Music resumes only when the player left it on, but onPause always pauses it.
		if (GameData.getInstance().musicOn) {
			BgmController.play();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BgmController.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		overlayView.getLayer().release();
		Utils.clearActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed (true) even while keys are disabled. The default handling never
			// finishes the activity; back only reaches the panel as command 1321.
			if (overlayView.isKeyEnabled()) {
				postMode(1321);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private LevelSelectMenu panel() {
		// Assumes the overlay's current dialog is a LevelSelectMenu; any other dialog makes this
		// cast throw ClassCastException.
		return (LevelSelectMenu) overlayView.getLayer().getDialog();
	}

	public void postMode(int mode) {
		Message msg = handler.obtainMessage();
		// The high tag bit tells the handler that the command came from the panel; mode 1321
		// becomes 0x08000529.
		msg.what = 0x08000000 | mode;
		handler.sendMessage(msg);
	}

	public void closeDialog() {
		panel().closeActivation();
	}

	void setCurrentLevel(int level) {
		currentLevel = level;
	}

	/**
	 * The activation's close button (2501): back to the list.
	 */
	void goBack() {
		closeDialog();
	}

	/**
	 * Opens every level.
	 */
	void handleUnlockAll() {
		GameData gd = GameData.getInstance();
		// Progress is saved before the activation closes and the locks are redrawn. The tip is
		// shown last, over the refreshed list.
		gd.openLevel(gd.maxLevel);
		gd.saveProgress(null);
		panel().closeActivation();
		panel().refreshUnlockState();
		panel().showTip("主人，全部关卡已经开启，快去挑战吧！");
	}

	static int getBarIndex(SelectLevelScreen screen, int level) {
		return screen.panel().getBarIndex(level);
	}

	static void openSelectCar(SelectLevelScreen screen, String param) {
		CleanupScreen.start(screen, "SelectCarScreen", param, null);
	}

	/**
	 * The activation's answer: paid, the game is activated and every level opens; unpaid,
	 * nothing changes and the activation stays open.
	 */
	static void onActivationResult(SelectLevelScreen screen, boolean paid) {
		// An unpaid answer only shows a toast: GameData is untouched and the activation stays on
		// screen for another try.
		if (!paid) {
			Utils.showToast("支付未完成，主人再试一次吧！");
			return;
		}
		GameData gd = GameData.getInstance();
		// The grant is written with save(), apart from the saveProgress that handleUnlockAll makes
		// right after.
		gd.grantTickets();
		gd.save();
		SoundManager.getInstance().playOneShot("purchase_success");
		screen.handleUnlockAll();
	}

	/**
	 * Races the level GameData.levelIndex names.
	 */
	static void startRace(SelectLevelScreen screen) {
		// Progress is saved before GameScreen starts. The final "0" matches the game_mode the
		// tests use for story races.
		GameData.getInstance().saveProgress(null);
		CleanupScreen.start(screen, "GameScreen", null, "0");
	}

	static void requestActivation(SelectLevelScreen screen) {
		AppContext.requestPayment(0, new LevelSelectListener(screen));
	}

	/**
	 * The offer's confirm (1224): the activation.
	 */
	static void openActivation(SelectLevelScreen screen) {
		// The offer popup is hidden first, so only the activation is left on screen.
		screen.panel().setPopupVisible(false);
		screen.panel().openActivation();
	}

	/**
	 * After every billing answer the locks are read again from GameData (1327).
	 */
	static void refreshLocks(SelectLevelScreen screen) {
		screen.postMode(1327);
	}
}
