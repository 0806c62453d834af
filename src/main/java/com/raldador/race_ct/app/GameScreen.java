/*
 * Runs one race: it stacks a race view under an overlay dialog view in a frame layout, reads the
 * race mode from the launching intent, and feeds tilt or touch steering into the race view. Other
 * code drives the screen by posting messages to a MainHandler, with the `what` field combining a
 * category flag and a command id. The static helpers take the screen as an argument and do the
 * resulting UI work: countdown, results, rewards, purchases and exits. A purchase records its id
 * and sets purchaseState to 1, and the result is acted on only while that state holds. Every exit
 * goes through CleanupScreen, with the next screen named in the intent extras.
 */
package com.raldador.race_ct.app;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bridero.speed.data.GameData;
import com.bridero.speed.data.ShopItem;
import com.bridero.speed.xui.core.DialogListener;
import com.bridero.speed.xui.core.OverlayView;
import com.bridero.speed.xui.menu.GameDialog;

import java.util.ArrayList;

import platform.service.AdLoader;
import platform.service.billing.AppContext;
import platform.ui.Graphics;

/**
 * Besides the lifecycle hooks, it serves as the overlay's DialogListener through closeDialog and
 * postMode, and receives accelerometer events while tilt control is on.
 */
public class GameScreen extends Activity implements DialogListener,
		SensorEventListener {

	com.bridero.speed.game.RaceView gameView;
	private FrameLayout gameLayout;
	/**
	 * Read only in onDestroy; when true, the process is killed after teardown.
	 */
	private boolean exitOnDestroy = false;
	/**
	 * Cleared by the exit paths so that onPause skips pausing music and popping the pause menu
	 * while the screen is being left on purpose.
	 */
	boolean active = true;
	/**
	 * Set by markNeedsResume; onResume resumes background music only when this is true.
	 */
	boolean needsResume = false;
	private MainHandler handler;
	OverlayView overlayView;
	int gameMode;
	SensorManager sensorManager;
	UiHandler uiHandler;
	Sensor sensor;
	/**
	 * Car slot offered by showLevelGoal (4 or 5). grantUnlockReward later receives it for purchase
	 * ids 12 to 14, so it must be set before those purchases complete.
	 */
	int modeIndex = 4;

	/**
	 * True while a steer is being held, whether by tilt or by touch; onSensorChanged uses it to
	 * tell the first tilt from a continuing one.
	 */
	private boolean tilting = false;
	/**
	 * Positive means left and negative means right. Touch and a fresh tilt set exactly ±0.01; a
	 * continuing tilt sets a scaled magnitude; idle is 0.
	 */
	private float steerSpeed = 0;
	/**
	 * Action index of the finger that holds the current key-mode steer; only a pointer-up with
	 * this index releases the steer.
	 */
	private int touchPointerIndex = 0;
	int sensorDelay = SensorManager.SENSOR_DELAY_GAME;
	/**
	 * Holds boxed Float tilt values. Because each add is followed by trimming at 8, the window
	 * holds at most 7 of the latest samples.
	 */
	private ArrayList sensorSamples = new ArrayList();

	/**
	 * itemName, itemType and itemCount keep the last refill offer, so the confirm that follows can
	 * know what to refill.
	 */
	String itemName;
	int itemType;
	int itemCount;

	// 1 while a payment request waits for its result, 0 otherwise
	int purchaseState = 0;
	/**
	 * Id passed to startPurchase, dispatched on in onPurchaseResult; -1 means none yet.
	 */
	int pendingPurchase = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Utils holds this activity until onDestroy clears it.
		com.bridero.speed.util.Utils.setActivity(this);
		MainMenuTask.load(getApplicationContext(), null);
		uiHandler = new UiHandler(this);
		// The launching intent must carry extras; getExtras() returns null otherwise, and the next
		// line would throw.
		Bundle extras = getIntent().getExtras();
		String modeStr = extras.getString("game_mode");
		// "game_mode" is a decimal string. A missing or empty value gives mode 0; text that is not
		// numeric makes parseInt throw NumberFormatException.
		if (modeStr != null && !modeStr.equals("")) {
			gameMode = Integer.parseInt(modeStr);
		} else {
			gameMode = 0;
		}
		// Keeps the display awake for the whole race, so no touch input is needed to hold the
		// screen on.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The accelerometer is registered only in control mode 2. In any other mode sensor stays
		// null, and onResume then skips registering it again.
		if (com.bridero.speed.data.ControlSettings.getInstance().getMode() == 2) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(this, sensor, sensorDelay);
		}
		gameLayout = new FrameLayout(this);
		// Lays the root out at a fixed 800x480 before any child is added.
		gameLayout.layout(0, 0, 800, 480);
		setContentView(gameLayout);
		gameView = new com.bridero.speed.game.RaceView(this,
				gameMode);
		gameLayout.addView(gameView);
		// Added after the race view so it draws above it, and setZOrderOnTop also lifts its
		// surface above the race view's.
		overlayView = new OverlayView(this, 105, false, this,
				null);
		overlayView.setZOrderOnTop(true);
		gameLayout.addView(overlayView);
		Graphics.loadSharedResources(this, gameLayout);
		handler = new MainHandler(this);
		AdLoader.loadAds(this);
		AppContext.init(this);
		// Mode 1 logs level -1; any other mode logs the 1-based level, e.g. levelIndex 0 logs 1.
		com.bridero.speed.util.StatsManager.getInstance().recordLevelStart(
				gameMode == 1 ? -1 : GameData.getInstance().levelIndex + 1);
	}

	/**
	 * Plain command: `what` is 268435456 (bit 28) OR cmdId, so cmdId must stay below the flag bits
	 * to keep its category readable. The delay is in seconds and is rounded to milliseconds, e.g.
	 * 2.0 becomes 2000 ms; zero or a negative delay sends at once.
	 */
	public final void postCommand(int cmdId, float delaySec) {
		Message msg = handler.obtainMessage();
		msg.what = 268435456 | cmdId;
		if (delaySec > 0) {
			handler.sendMessageDelayed(msg, Math.round(delaySec * 1000));
		} else {
			handler.sendMessage(msg);
		}
	}

	/**
	 * Same as postCommand but with flag 16777216 (bit 24) and data in msg.obj, e.g. command 15
	 * with null data two seconds later.
	 */
	public final void postCommandWithData(int cmdId, Object data,
			float delaySec) {
		Message msg = handler.obtainMessage();
		msg.what = 16777216 | cmdId;
		msg.obj = data;
		if (delaySec > 0) {
			handler.sendMessageDelayed(msg, Math.round(delaySec * 1000));
		} else {
			handler.sendMessage(msg);
		}
	}

	/**
	 * Music request: flag 67108864 (bit 26) with the track name in obj, always sent at once.
	 */
	public final void postMusic(String name) {
		Message msg = handler.obtainMessage();
		msg.what = 67108864;
		msg.obj = name;
		handler.sendMessage(msg);
	}

	/**
	 * Sound request: flag 33554432 (bit 25), the name in obj, arg1 always 0 and the caller's arg
	 * in arg2.
	 */
	public final void postSound(String name, int arg, float delaySec) {
		Message msg = handler.obtainMessage();
		msg.what = 33554432;
		msg.obj = name;
		msg.arg1 = 0;
		msg.arg2 = arg;
		if (delaySec > 0) {
			handler.sendMessageDelayed(msg, Math.round(delaySec * 1000));
		} else {
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.v("GC", "GameScreen");
	}

	protected void onDestroy() {
		super.onDestroy();
		com.bridero.speed.util.Utils.clearActivity(this);
		// The race view is destroyed before it is detached, then dropped so later checks on
		// gameView see null.
		if (gameView != null) {
			gameView.destroy();
			gameLayout.removeView(gameView);
			gameView = null;
		}
		if (overlayView != null) {
			// The layer is released and its dialog dismissed only when the overlay has a layer.
			if (overlayView.getLayer() != null) {
				overlayView.getLayer().release();
				((GameDialog) overlayView.getLayer().getDialog()).dismiss();
			}
			gameLayout.removeView(overlayView);
			overlayView = null;
		}
		// Drops every queued message, including delayed ones such as command 15, so none of them
		// runs against a torn-down screen.
		handler.removeCallbacksAndMessages(null);
		com.bridero.speed.util.SoundManager.getInstance().setRestricted(false);
		com.bridero.speed.util.SoundManager.getInstance().reset();
		if (exitOnDestroy) {
			// Ends the whole app process once teardown is done.
			Process.killProcess(Process.myPid());
			exitOnDestroy = false;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		// Back is always consumed, so the system never leaves the race through the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the dialog open, back shows the special-mode dialog. Otherwise a live race that
			// has not ended is paused and shows the pause menu, and in any other state back does
			// nothing.
			if (((GameDialog) overlayView.getLayer().getDialog()).isOpen()) {
				showSpecialModeDialog();
			} else if (gameView.isRunning() && !gameView.isEnded()) {
				gameView.pauseGame();
				showPauseDialog();
			}

			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	protected void onPause() {
		super.onPause();
		if (overlayView.getLayer() != null) {
			overlayView.getLayer().pause();
		}
		// Skipped when leaving deliberately. Otherwise music and events pause, and a race that is
		// still live is paused with its pause menu shown, so coming back shows the menu.
		if (active) {
			com.bridero.speed.util.BgmController.pause();
			com.bridero.speed.data.EventManager.getInstance().pause();
			if (!gameView.isPaused() && !gameView.isEnded()) {
				gameView.pauseGame();
				overlayView.getLayer().clear();
				overlayView.setDialogVisible(true);
				showPauseDialog();
			}
		}

		// Always unregisters, so no sensor events arrive while paused; onResume registers again
		// only when sensor is non-null.
		sensorManager.unregisterListener(this);
	}

	protected void onResume() {
		super.onResume();
		if (overlayView.getLayer() != null) {
			overlayView.getLayer().clear();
		}
		// Music comes back only once markNeedsResume has set the flag.
		if (needsResume) {
			com.bridero.speed.util.BgmController.resume();
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, sensorDelay);
		}

		com.bridero.speed.data.EventManager.getInstance().resume();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public final boolean isTilting() {
		return tilting;
	}

	public final float getSteerSpeed() {
		return steerSpeed;
	}

	/**
	 * Only acts in control mode 2. Events that arrive after switching to key mode are ignored even
	 * if the listener is still registered.
	 */
	public void onSensorChanged(SensorEvent event) {
		com.bridero.speed.data.ControlSettings settings = com.bridero.speed.data.ControlSettings
				.getInstance();
		if (settings.getMode() == 2) {
			// average the most recent tilt samples to smooth the steering
			float tiltAngle = event.values[1];
			sensorSamples.add(tiltAngle);
			if (sensorSamples.size() >= 8) {
				sensorSamples.remove(0);
			}
			float avgTilt = 0;
			for (int i = 0; i < sensorSamples.size(); i++) {
				avgTilt += (Float) sensorSamples.get(i);
			}
			avgTilt /= sensorSamples.size();
			// Inside the 1.2 dead zone the steer stops and the sample window is emptied, so the
			// next tilt is averaged from fresh samples.
			if (Math.abs(avgTilt) < 1.2F) {
				tilting = false;
				steerSpeed = 0;
				gameView.clearSteer();
				sensorSamples.clear();
				return;
			}
			float clampedDeadzone = 1.2F;
			float clampedMax = 4.0F;
			float absTilt = Math.abs(avgTilt);
			// The magnitude is clamped to the 1.2 to 4.0 band. E.g. an average of -2.6 gives 2.6,
			// and a blend fraction of (2.6 - 1.2) / 2.8 = 0.5 between 0.5 and 2.0.
			float clampedTilt = com.bridero.speed.util.Utils.clampFloat(
					clampedDeadzone, clampedMax, absTilt);
			float steerDirection = com.bridero.speed.util.Utils.lerp(0.5F, 2.0F,
					(clampedTilt - 1.2F) / (clampedMax - 1.2F));
			// A negative tilt steers left (positive speed) and a positive tilt steers right
			// (negative speed), each scaled by 0.01.
			if (avgTilt < 0.0F) {
				steerSpeed = steerDirection * 0.01F;
			} else {
				steerSpeed = steerDirection * -0.01F;
			}
			// Only the first tilt past the dead zone calls steer, with the fixed ±0.01. Later
			// samples update only steerSpeed's magnitude and do not call steer again.
			if (!tilting && steerSpeed != 0.0F) {
				boolean steerLeft = avgTilt < 0.0F;
				tilting = true;
				steerSpeed = steerLeft ? 0.01F : -0.01F;
				gameView.steer(steerLeft);
				return;
			}
		}
	}

	final void buyBountyExtension() {
		GameData gd = GameData.getInstance();
		// The credited amount comes from Utils.xorSeedB applied to priceTable[0]; it is saved at
		// once so the coins persist before the dialog shows.
		gd.addCoins(com.bridero.speed.util.Utils
				.xorSeedB(com.bridero.speed.data.CarRules.priceTable[0]));
		gd.saveCoins(null);
		com.bridero.speed.util.SoundManager.getInstance().playOneShot(
				"purchase_success");
		GameDialog dialog = (GameDialog) overlayView.getLayer().getDialog();
		// The dialog timer is cleared before the reward shows; the coins were added above.
		dialog.clearTimer();
		dialog.showReward(new int[][] { { 1, 500000 } }, 2215, "付费成功，获得50万金币！");
		overlayView.setDialogVisible(true);
		com.bridero.speed.util.StatsManager.getInstance().recordEvent(
				"购买赏金延时");
		// The payment record uses 200, the same xorSeedB amount, and rewardTable[0].
		com.bridero.speed.util.StatsManager.getInstance()
				.recordPayment(
						200,
						com.bridero.speed.util.Utils
								.xorSeedB(com.bridero.speed.data.CarRules.priceTable[0]),
						com.bridero.speed.data.CarRules.rewardTable[0], "购买赏金延时");
	}

	final void activateGame() {
		GameData gd = GameData.getInstance();
		// Tickets are granted and saved before any UI step, so the grant persists even if the
		// dialog fails.
		gd.grantTickets();
		gd.save();
		com.bridero.speed.util.SoundManager.getInstance().playOneShot(
				"purchase_success");
		com.bridero.speed.util.SoundManager.getInstance().playOneShot(
				"game_congratulation");
		GameDialog dialog = (GameDialog) overlayView.getLayer().getDialog();
		dialog.clearRewards();
		// Five [type, amount] pairs are shown. Only the second amount goes through xorSeedB; the
		// others are read straight from bonusTable.
		dialog.showRewards(new int[][] {
				{ 6, 1 },
				{
						1,
						com.bridero.speed.util.Utils
								.xorSeedB(com.bridero.speed.data.GameConfig.bonusTable[0]) },
				{ 4, com.bridero.speed.data.GameConfig.bonusTable[1] },
				{ 2, com.bridero.speed.data.GameConfig.bonusTable[2] },
				{ 3, com.bridero.speed.data.GameConfig.bonusTable[3] } });
		overlayView.setDialogVisible(true);
		com.bridero.speed.util.StatsManager.getInstance().recordStart(
				gameMode == 1 ? "赏金关卡" : "剧情关卡");
		com.bridero.speed.util.StatsManager.getInstance().recordAction(
				gameMode == 1 ? "赏金关卡激活" : "剧情关卡激活");
	}

	final void showSpecialModeDialog() {
		GameData gd = GameData.getInstance();
		// stateFlags is overwritten and saved on every call, before any dialog is chosen.
		gd.stateFlags = 8195;
		gd.save();
		GameDialog dialog = (GameDialog) overlayView.getLayer().getDialog();
		// Precedence: the gold-mode notice first, then the login-award notice, and only when
		// neither flag is 1 the activation confirm, with button ids 2206 and 2207.
		if (gd.goldNewFlag == 1) {
			dialog.clearRewards();
			dialog.showMessage(
					"主人，赏金模式已开启，快去体验吧！", 2327, true);
			overlayView.setDialogVisible(true);
		} else if (gd.loginAwardFlag == 1) {
			dialog.clearRewards();
			dialog.showMessage(
					"主人，现在可以领取每日登陆奖励啦！", 2205, false);
			overlayView.setDialogVisible(true);
		} else {
			dialog.showConfirm("主人，激活游戏后我才能继续陪伴你哦！", 2206, 2207);
			overlayView.setDialogVisible(true);
		}
		com.bridero.speed.util.StatsManager.getInstance().recordAction(
				gameMode == 1 ? "赏金关卡取消激活" : "剧情关卡取消激活");
	}

	/**
	 * Picks, grants and describes one reward in a single step, so the reward is already saved when
	 * the result dialog appears. The returned array must stay in the order [int[] slots, Integer
	 * correctIndex, String message, Integer amount], which showRaceResult casts by position.
	 */
	private static Object[] buildRewardData(int itemType, int amount) {
		int correctIndex;
		// A non-negative type is a fixed prize shown in slot 2. A negative type draws type and
		// amount from CarRules.luckyDraw and places the prize in a random slot, which must be a
		// valid index into the five-slot array.
		if (itemType >= 0) {
			correctIndex = 2;
		} else {
			com.bridero.speed.data.CarRules.getInstance();
			int[] prize = com.bridero.speed.data.CarRules.luckyDraw();
			itemType = prize[0];
			amount = prize[1];
			correctIndex = com.bridero.speed.util.Utils.randomInt(0, 5);
		}
		int[] seeds = com.bridero.speed.util.Utils.shuffledIndices(5);
		// The shuffled indices fill the slots, and the chosen slot is overwritten with the real
		// item type.
		seeds[correctIndex] = itemType;
		GameData gd = GameData.getInstance();
		// Type 7 unlocks car slot 2 (resetting the unlock event only if it was locked) and selects
		// it. Types 2, 3 and 4 add missiles, thunder and boost. Any other type is treated as
		// coins.
		if (itemType == 7) {
			com.bridero.speed.data.ItemState itemState = GameData.getInstance().cars[2];
			if (itemState.locked) {
				itemState.locked = false;
				com.bridero.speed.data.EventManager.getInstance().resetUnlock();
			}
			gd.selectedCar = 2;
			gd.saveCars(null);
		} else if (itemType == 2) {
			gd.addMissiles(amount);
			gd.saveItems(null);
		} else if (itemType == 3) {
			gd.addThunder(amount);
			gd.saveItems(null);
		} else if (itemType == 4) {
			gd.addBoost(amount);
			gd.saveItems(null);
		} else {
			gd.addCoins(amount);
			gd.saveCoins(null);
		}
		Object[] resultData = new Object[4];
		resultData[0] = seeds;
		resultData[1] = correctIndex;
		if (itemType == 7) {
			resultData[2] = "哇！主人恭喜你！\n解锁了［玛莎拉蒂－朱雀］！";
		} else if (itemType == 2) {
			resultData[2] = String.format("哇！主人恭喜你！\n获得了［%d个爆裂飞弹］！",
					amount);
		} else if (itemType == 3) {
			resultData[2] = String.format("哇！主人恭喜你！\n获得了［%d个雷霆万击］！",
					amount);
		} else if (itemType == 4) {
			resultData[2] = String.format("哇！主人恭喜你！\n获得了［%d个极速飞驰］！",
					amount);
		} else if (amount % 10000 == 0) {
			resultData[2] = String.format("哇！主人恭喜你！\n获得了［%d万金币］！",
					amount / 10000);
		} else {
			resultData[2] = String.format("哇！主人恭喜你！\n获得了［%d金币］！",
					amount);
		}
		resultData[3] = amount;
		return resultData;
	}

	final void offerRefill(boolean canBuy, String itemNameArg, int typeArg,
			int countArg) {
		// Stored before either branch, so a later confirm or mode handler can read what was
		// offered.
		itemName = itemNameArg;
		itemType = typeArg;
		itemCount = countArg;
		// canBuy shows a "refill N of item" confirm with ids 2330 and 2331.
		if (canBuy) {
			((GameDialog) overlayView.getLayer().getDialog()).showConfirm(
					String.format("立刻补充%d个%s", new Object[] {
							Integer.valueOf(countArg), itemNameArg }), 2330,
					2331);
		} else {
			Message msg = handler.obtainMessage();
			// 134220058 equals 134217728 OR 2330. This is the same message postMode(2330) would
			// send, so the confirm's accept path runs without showing the confirm.
			msg.what = 134220058;
			handler.sendMessage(msg);
		}
	}

	final void activateVip() {
		GameData gd = GameData.getInstance();
		// VIP level 2 is saved before the event and the UI, so the level persists even if the
		// panel is never seen.
		gd.setVipLevel(2);
		gd.save();
		com.bridero.speed.data.EventManager.getInstance().onVipActivated();
		com.bridero.speed.util.SoundManager.getInstance().playOneShot(
				"purchase_success");
		com.bridero.speed.util.SoundManager.getInstance().playOneShot(
				"game_congratulation");
		GameDialog dialog = (GameDialog) overlayView.getLayer().getDialog();
		dialog.showVipPanel();
		dialog.showMessage("主人，恭喜你开启了VIP（2级）功能！\n4倍过关奖励！\n每日奖励额外道具！\n获得1张赏金门票！", 2214,
				true);
		overlayView.setDialogVisible(true);
		// The panel and message are followed by command 15 two seconds later, as after results and
		// the goal screen.
		postCommandWithData(15, null, 2.0F);
		// The stats label depends on the mode: mode 1 uses a fixed label, other modes include the
		// 1-based level number.
		com.bridero.speed.util.StatsManager.getInstance().recordLevel(
				gameMode == 1 ? "在赏金结算页面"
						: "在第" + (gd.levelIndex + 1) + "关胜利结算页面");
	}

	private void grantUnlockReward(int itemIdx) {
		GameData gd = GameData.getInstance();
		// GameData.reset runs first; the item, ticket and coin grants below are then applied on
		// top of it.
		gd.reset();
		gd.addMissiles(6);
		gd.addThunder(6);
		gd.addBoost(6);
		gd.tickets += 3;
		// itemIdx must be a valid index into both cars and CarRules.shopItems, which are read with
		// the same index.
		com.bridero.speed.data.ItemState itemState = GameData.getInstance().cars[itemIdx];
		if (itemState.locked) {
			itemState.locked = false;
			com.bridero.speed.data.EventManager.getInstance().resetUnlock();
		}
		gd.selectedCar = itemIdx;
		String rewardDesc = null;
		// Slot 4 adds 1,100,000 coins and any other slot 1,800,000, matching the two description
		// strings.
		if (itemIdx == 4) {
			gd.addCoins(1100000);
			rewardDesc = "同时获得：极速飞驰x6、爆裂飞弹x6、雷霆万击x6、赏金门票x3、金币x110万";
		} else {
			gd.addCoins(1800000);
			rewardDesc = "同时获得：极速飞驰x6、爆裂飞弹x6、雷霆万击x6、赏金门票x3、金币x180万";
		}
		// One save covers the reset, the items, the tickets, the unlock, the selection and the
		// coins together.
		gd.save();
		com.bridero.speed.util.SoundManager.getInstance().playOneShot(
				"purchase_success");
		com.bridero.speed.util.SoundManager.getInstance().playOneShot(
				"game_congratulation");
		GameDialog dialog = (GameDialog) overlayView.getLayer().getDialog();
		dialog.clearPanel();
		dialog.showPanel();
		ShopItem shopItem = (ShopItem) com.bridero.speed.data.CarRules
				.getInstance().shopItems.get(itemIdx);
		int displayType = 0;
		// Shop types 1 to 6 map to display types 6 to 11, and any other type falls back to 8; e.g.
		// type 3 gives 8.
		if (shopItem.type == 1) {
			displayType = 6;
		} else if (shopItem.type == 2) {
			displayType = 7;
		} else if (shopItem.type == 3) {
			displayType = 8;
		} else if (shopItem.type == 4) {
			displayType = 9;
		} else if (shopItem.type == 5) {
			displayType = 10;
		} else if (shopItem.type == 6) {
			displayType = 11;
		} else {
			displayType = 8;
		}
		dialog.showReward(new int[][] { { displayType, 1 } }, 2221, rewardDesc);
		overlayView.setDialogVisible(true);
		com.bridero.speed.util.StatsManager.getInstance().recordPurchase(
				itemIdx, "通过礼包或者抽奖");
		com.bridero.speed.util.StatsManager.getInstance().recordScreen(
				"在游戏界面");
	}

	private void exitToScreen(String nextScreenParam) {
		com.bridero.speed.data.EventManager.getInstance().pause();
		// Clearing active before finish() keeps the onPause that follows from popping the pause
		// menu or pausing music.
		active = false;
		if (gameView != null) {
			gameView.pauseRace();
			gameView.clearRace();
		}
		finish();
		Intent intent = new Intent();
		intent.setClass(this, CleanupScreen.class);
		// CleanupScreen always receives SelectCarScreen as the target, with the caller's parameter
		// passed along.
		intent.putExtra("next_screen", "SelectCarScreen");
		intent.putExtra("next_screen_param", nextScreenParam);
		startActivity(intent);
	}

	@Override
	public final void closeDialog() {
		// DialogListener callback that closes every dialog on the overlay layer.
		GameDialog dialog = (GameDialog) overlayView.getLayer().getDialog();
		dialog.closeAll();
	}

	private void showPauseDialog() {
		// The layer is cleared first, so the pause menu does not stack on a dialog that is already
		// showing.
		overlayView.getLayer().clear();
		overlayView.setDialogVisible(true);
		GameDialog dialog = (GameDialog) overlayView.getLayer().getDialog();
		dialog.showPauseMenu();
	}

	@Override
	public final void postMode(int mode) {
		Message msg = handler.obtainMessage();
		msg.what = 134217728 | mode;
		handler.sendMessage(msg);
	}

	/**
	 * Reset request: flag 536870912 (bit 29), with no id and no payload.
	 */
	public final void postReset() {
		Message msg = handler.obtainMessage();
		msg.what = 536870912;
		msg.obj = null;
		handler.sendMessage(msg);
	}

	// countdown before the start: 3, 2, 1, then 0 for the start itself
	static void showCountdown(GameScreen screen, int count) {
		// At 3 the countdown flag turns on and at 0 it turns off. Any value outside 0 to 3 sets -1
		// and leaves the flag as it was.
		if (count == 3) {
			screen.gameView.setCountdown(3);
			screen.gameView.setCountingDown(true);
		} else if (count == 2) {
			screen.gameView.setCountdown(2);
		} else if (count == 1) {
			screen.gameView.setCountdown(1);
		} else if (count == 0) {
			screen.gameView.setCountdown(0);
			screen.gameView.setCountingDown(false);
		} else {
			screen.gameView.setCountdown(-1);
		}
	}

	static void showRaceResult(GameScreen screen,
			com.bridero.speed.data.RaceInfo result) {
		com.bridero.speed.data.RaceState state = screen.gameView
				.getRaceState();
		// This is the balance before this race's reward only if coinReward is already counted in
		// getMoney(); e.g. 12000 minus a reward of 2000 shows 10000.
		int previousBalance = GameData.getInstance().getMoney()
				- result.coinReward;
		Object[] rewardData;
		// With no ticket and rewardMode 0, the reward is always the type-7 car; otherwise a random
		// draw is used. Either way it is granted inside buildRewardData before the dialog shows.
		if (!GameData.getInstance().hasTicket() && state.rewardMode == 0) {
			rewardData = buildRewardData(7, 1);
		} else {
			rewardData = buildRewardData(-1, -1);
		}
		screen.overlayView.getLayer().clear();
		((GameDialog) screen.overlayView.getLayer().getDialog()).showResult(
				result.rank, result.raceTime, result.score,
				result.coinReward, previousBalance, (int[]) rewardData[0],
				((Integer) rewardData[1]).intValue(), (String) rewardData[2],
				((Integer) rewardData[3]).intValue(), result.newRecord,
				result.timeStar, result.rankStar, result.itemStar);
		screen.overlayView.setDialogVisible(true);
		if (result.newRecord) {
			com.bridero.speed.util.SoundManager.getInstance().playOneShot(
					"break_record");
			com.bridero.speed.data.EventManager.getInstance()
					.onRecordBroken();
		}
		screen.postCommandWithData(15, null, 2.0F);
	}

	static void exitToSelectCar(GameScreen screen, String nextScreenParam) {
		screen.exitToScreen(nextScreenParam);
	}

	static void onItemPurchased(GameScreen screen, String name, int type,
			int count) {
		GameData gd = GameData.getInstance();
		int iconType;
		int ownedCount;
		// Type 1 is boost (icon 4), type 2 is missiles (icon 2), and anything else is thunder
		// (icon 3). E.g. type 2 with count 10 adds 10 missiles and shows the new total.
		if (type == 1) {
			gd.addBoost(count);
			ownedCount = gd.getBoostCount();
			iconType = 4;
		} else if (type == 2) {
			gd.addMissiles(count);
			ownedCount = gd.getExplosiveCount();
			iconType = 2;
		} else {
			gd.addThunder(count);
			ownedCount = gd.getThunderCount();
			iconType = 3;
		}
		gd.saveItems(null);
		// The HUD's item counts are refreshed after the save, so they show the new totals.
		screen.gameView.getSteerHud().refreshItems();
		com.bridero.speed.util.SoundManager.getInstance().playOneShot(
				"purchase_success");
		com.bridero.speed.util.SoundManager.getInstance().playOneShot(
				"shop_purchased_item");
		GameDialog dialog = (GameDialog) screen.overlayView.getLayer()
				.getDialog();
		dialog.closeShop();
		dialog.showReward(new int[][] { { iconType, count } }, 2213,
				String.format("获得%d个%s（当前拥有%d个）", new Object[] {
						Integer.valueOf(count), name,
						Integer.valueOf(ownedCount) }));
		screen.overlayView.setDialogVisible(true);
		// The stats id is offset by 100 and tagged with the 1-based level.
		com.bridero.speed.util.StatsManager.getInstance().recordItemPurchase(
				type + 100, "购买" + name,
				Integer.toString(GameData.getInstance().levelIndex + 1));
	}

	static void onPurchaseResult(GameScreen screen, boolean success) {
		// Results arriving while purchaseState is 0 are ignored. This method never resets the
		// state; only clearPurchaseState does.
		if (screen.purchaseState == 1) {
			if (success) {
				switch (screen.pendingPurchase) {
				case 0:
					screen.activateGame();
					break;
				// Ids 1 to 3 are forwarded to uiHandler as a message whose `what` equals the
				// purchase id.
				case 1: {
					Message msg = screen.uiHandler.obtainMessage();
					msg.what = 1;
					screen.uiHandler.sendMessage(msg);
					break;
				}
				case 2: {
					Message msg = screen.uiHandler.obtainMessage();
					msg.what = 2;
					screen.uiHandler.sendMessage(msg);
					break;
				}
				case 3: {
					Message msg = screen.uiHandler.obtainMessage();
					msg.what = 3;
					screen.uiHandler.sendMessage(msg);
					break;
				}
				case 9:
					screen.activateVip();
					break;
				case 11:
					screen.buyBountyExtension();
					break;
				// Ids 12 to 14 all grant the car slot stored in modeIndex, which showLevelGoal
				// sets.
				case 12:
				case 13:
				case 14:
					screen.grantUnlockReward(screen.modeIndex);
					break;
				default:
					break;
				}
			} else {
				// On failure, every known id brings the overlay dialog back; unknown ids do
				// nothing.
				switch (screen.pendingPurchase) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 9:
				case 11:
				case 12:
				case 13:
				case 14:
					screen.overlayView.setDialogVisible(true);
					break;
				default:
					break;
				}
			}
		}
	}

	static void markNeedsResume(GameScreen screen) {
		screen.needsResume = true;
	}

	static void showGuide(GameScreen screen, int step) {
		// The race is paused before any hint. Step 2 and step 3 share a column, step 1 uses its
		// own box, and any other step shows the overlay with no hint.
		screen.gameView.pauseGame();
		screen.overlayView.setDialogVisible(true);
		GameDialog dialog = (GameDialog) screen.overlayView.getLayer()
				.getDialog();
		if (step == 2) {
			dialog.showHint(24, 239, 86, 88, 2703);
		} else if (step == 3) {
			dialog.showHint(24, 150, 86, 88, 2704);
		} else if (step == 1) {
			dialog.showHint(670, 217, 105, 111, 2702);
		}
	}

	static void showLevelGoal(GameScreen screen,
			com.bridero.speed.data.RaceInfo info) {
		screen.overlayView.getLayer().clear();
		GameDialog dialog = (GameDialog) screen.overlayView.getLayer()
				.getDialog();
		dialog.showGoal("目标：" + info.goal);
		screen.overlayView.setDialogVisible(true);
		// Offers the first locked car among slots 4 and then 5. With both unlocked there is no
		// offer and modeIndex keeps its earlier value, 4 at first.
		if (GameData.getInstance().cars[4].locked) {
			screen.modeIndex = 4;
			dialog.showCarOffer(screen.modeIndex);
		} else if (GameData.getInstance().cars[5].locked) {
			screen.modeIndex = 5;
			dialog.showCarOffer(screen.modeIndex);
		}
		screen.postCommandWithData(15, null, 2.0F);
	}

	static void requestRefill(GameScreen screen, String name, int type,
			int count) {
		// Always takes the path with no confirm in offerRefill.
		screen.offerRefill(false, name, type, count);
	}

	static void startPurchase(GameScreen screen, int purchaseId) {
		// A new request is ignored while one is pending. A negative id is stored, but no payment
		// starts and the state stays 0.
		if (screen.purchaseState == 0) {
			screen.pendingPurchase = purchaseId;
			if (screen.pendingPurchase >= 0) {
				screen.purchaseState = 1;
				AppContext.requestPayment(purchaseId, new PurchaseCallback(
						screen));
			}
		}
	}

	static void grantCarReward(GameScreen screen, int itemIdx) {
		screen.grantUnlockReward(itemIdx);
	}

	static void showPendingNotice(GameScreen screen) {
		if (com.bridero.speed.data.EventManager.getInstance()
				.hasPendingNotice()) {
			((GameDialog) screen.overlayView.getLayer().getDialog())
					.showNotice();
		}
	}

	static void exitToMainMenu(GameScreen screen) {
		com.bridero.speed.data.EventManager.getInstance().pause();
		screen.active = false;
		if (screen.gameView != null) {
			screen.gameView.pauseRace();
			screen.gameView.clearRace();
		}
		screen.finish();
		Intent intent = new Intent();
		intent.setClass(screen, CleanupScreen.class);
		intent.putExtra("next_screen", "MainMenuScreen");
		screen.startActivity(intent);
	}

	static void advanceLevel(GameScreen screen) {
		GameData gd = GameData.getInstance();
		// The level is capped at maxLevel, e.g. levelIndex 9 with maxLevel 9 stays 9, and saved
		// before leaving for car select.
		gd.levelIndex = Math.min(gd.maxLevel, gd.levelIndex + 1);
		gd.saveProgress(null);
		screen.exitToScreen("show");
	}

	static void returnToCarSelect(GameScreen screen) {
		screen.exitToScreen("show");
	}

	static void showDailyRewardMessage(GameScreen screen) {
		((GameDialog) screen.overlayView.getLayer().getDialog()).showMessage(
				"主人，现在可以领取每日登陆奖励啦！", 2205, false);
		screen.overlayView.setDialogVisible(true);
	}

	static void continueAfterExtension(GameScreen screen) {
		screen.gameView.continueRace();
		((GameDialog) screen.overlayView.getLayer().getDialog()).clearTimer();
	}

	static void showBonusModeMessage(GameScreen screen) {
		((GameDialog) screen.overlayView.getLayer().getDialog()).showMessage(
				"主人，赏金模式已开启，快去体验吧！", 2327, true);
		screen.overlayView.setDialogVisible(true);
	}

	// switches between key steering (1) and tilt steering (2)
	static void toggleControlMode(GameScreen screen) {
		com.bridero.speed.data.ControlSettings settings = com.bridero.speed.data.ControlSettings
				.getInstance();
		// Mode 2 switches to 1: the listener is unregistered and sensor set to null so onResume
		// will not register it again. Any other mode switches to 2 and registers the
		// accelerometer.
		if (settings.getMode() == 2) {
			settings.setMode(1);
			screen.sensorManager.unregisterListener(screen);
			screen.sensor = null;
		} else {
			settings.setMode(2);
			screen.sensor = screen.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			screen.sensorManager.registerListener(screen, screen.sensor,
					screen.sensorDelay);
		}
		screen.gameView.getSteerHud().setControlMode(settings.getMode());
		com.bridero.speed.util.Utils
				.showToast(settings.getMode() == 2 ? "重力操作" : "按键操作");
		// The overlay layer is paused after the switch, as onPause does.
		screen.overlayView.getLayer().pause();
	}

	static void clearPurchaseState(GameScreen screen) {
		screen.purchaseState = 0;
	}

	/**
	 * Always returns true, so every touch is consumed, even when touchEnabled is false and nothing
	 * happens.
	 */
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (com.bridero.speed.data.GameData.getInstance().touchEnabled) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				int x = (int) motionEvent.getX();
				int y = (int) motionEvent.getY();
				// hitTest returns the id of the control under the finger.
				int hit = gameView.hitTest(x, y);
				if (hit == 1107) {
					com.bridero.speed.util.SoundManager.getInstance()
							.playButton();
					gameView.pauseGame();
					showPauseDialog();
				} else if (hit == 1109) {
					com.bridero.speed.util.SoundManager.getInstance()
							.playButton();
					com.bridero.speed.data.ControlSettings settings = com.bridero.speed.data.ControlSettings
							.getInstance();
					// Mode 0 toggles the camera view between 0 and 1. Mode 1 toggles the steer
					// view between 1 and 2. Other modes only play the button sound.
					if (gameMode == 0) {
						if (settings.getCameraView() == 0) {
							settings.setCameraView(1);
						} else {
							settings.setCameraView(0);
						}
						gameView.getCameraHud().setCameraMode(
								settings.getCameraView());
						gameView.getSteerHud().setSteerMode(gameMode);
						String cameraText = settings.getCameraView() == 0 ? "车尾视角"
								: "驾驶员视角";
						com.bridero.speed.util.Utils.showToast(cameraText);
					} else if (gameMode == 1) {
						if (settings.getSteerView() == 1) {
							settings.setSteerView(2);
						} else {
							settings.setSteerView(1);
						}
						gameView.setViewMode(settings.getSteerView());
						gameView.getSteerHud().setSteerMode(gameMode);
						String steerText = settings.getSteerView() == 1 ? "近距离视角"
								: "远距离视角";
						com.bridero.speed.util.Utils.showToast(steerText);
					}
				} else if (hit == 1110) {
					com.bridero.speed.util.SoundManager.getInstance()
							.playButton();
					gameView.pauseGame();
					overlayView.getLayer().clear();
					overlayView.setDialogVisible(true);
					GameDialog dialog = (GameDialog) overlayView.getLayer()
							.getDialog();
					com.bridero.speed.data.ControlSettings settings = com.bridero.speed.data.ControlSettings
							.getInstance();
					int ctrlMode = settings.getMode();
					boolean showConfirm;
					// The question offers the mode the player is not using: key mode (1) offers
					// tilt, anything else offers keys.
					if (ctrlMode == 1) {
						showConfirm = true;
					} else {
						showConfirm = false;
					}
					String modeText = showConfirm ? "是否切换到（重力操作）模式？" : "是否切换到（按键操作）模式？";
					dialog.showConfirm(modeText, 2325, 2326);
				} else if (hit == 1108) {
					// With a ticket and items in stock, the item is used. With a ticket and none
					// left, the race pauses and a refill is offered (6 boost, 8 thunder or 10
					// missiles). Without a ticket, requestPurchase is called with true.
					if (com.bridero.speed.data.GameData.getInstance()
							.hasTicket()) {
						if (com.bridero.speed.data.GameData.getInstance()
								.getBoostCount() > 0) {
							gameView.requestPurchase(1, false);
						} else {
							com.bridero.speed.util.SoundManager.getInstance()
									.playButton();
							gameView.pauseGame();
							overlayView.getLayer().clear();
							overlayView.setDialogVisible(true);
							String[] cueIcons = com.bridero.speed.data.GameConfig.cueIcons;
							String[] cueTexts = com.bridero.speed.data.GameConfig.cueTexts;
							String itemName = com.bridero.speed.data.GameConfig.itemNames[1];
							// GameConfig.refreshRewards runs before each refill offer.
							com.bridero.speed.data.GameConfig.refreshRewards();
							offerRefill(true, itemName, 1, 6);
						}
					} else {
						gameView.requestPurchase(1, true);
					}
				} else if (hit == 1105) {
					if (com.bridero.speed.data.GameData.getInstance()
							.hasTicket()) {
						if (com.bridero.speed.data.GameData.getInstance()
								.getThunderCount() > 0) {
							gameView.requestPurchase(3, false);
						} else {
							com.bridero.speed.util.SoundManager.getInstance()
									.playButton();
							gameView.pauseGame();
							overlayView.getLayer().clear();
							overlayView.setDialogVisible(true);
							String[] cueIcons = com.bridero.speed.data.GameConfig.cueIcons;
							String[] cueTexts = com.bridero.speed.data.GameConfig.cueTexts;
							String itemName = com.bridero.speed.data.GameConfig.itemNames[3];
							com.bridero.speed.data.GameConfig.refreshRewards();
							offerRefill(true, itemName, 3, 8);
						}
					} else {
						gameView.requestPurchase(3, true);
					}
				} else if (hit == 1106) {
					if (com.bridero.speed.data.GameData.getInstance()
							.hasTicket()) {
						if (com.bridero.speed.data.GameData.getInstance()
								.getExplosiveCount() > 0) {
							gameView.requestPurchase(2, false);
						} else {
							com.bridero.speed.util.SoundManager.getInstance()
									.playButton();
							gameView.pauseGame();
							overlayView.getLayer().clear();
							overlayView.setDialogVisible(true);
							String[] cueIcons = com.bridero.speed.data.GameConfig.cueIcons;
							String[] cueTexts = com.bridero.speed.data.GameConfig.cueTexts;
							String itemName = com.bridero.speed.data.GameConfig.itemNames[2];
							com.bridero.speed.data.GameConfig.refreshRewards();
							offerRefill(true, itemName, 2, 10);
						}
					} else {
						gameView.requestPurchase(2, true);
					}
				} else if (hit == 1100) {
					com.bridero.speed.data.ControlSettings settings = com.bridero.speed.data.ControlSettings
							.getInstance();
					// Only key mode steers by touch: a touch left of the screen's midpoint steers
					// left and records pointer 0 as the steering finger.
					if (settings.getMode() == 1) {
						touchPointerIndex = 0;
						boolean steerLeft = motionEvent.getX() < com.bridero.speed.util.Utils
								.getScreenWidth() * 0.5f;
						tilting = true;
						steerSpeed = steerLeft ? 0.01f : -0.01f;
						gameView.steer(steerLeft);
					}
				}
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				tilting = false;
				steerSpeed = 0;
				gameView.clearSteer();
				sensorSamples.clear();
			} else if (motionEvent.getAction() != MotionEvent.ACTION_POINTER_DOWN
					&& motionEvent.getAction() != MotionEvent.ACTION_POINTER_2_DOWN) {
				if (motionEvent.getAction() == MotionEvent.ACTION_POINTER_UP
						|| motionEvent.getAction() == MotionEvent.ACTION_POINTER_2_UP) {
					com.bridero.speed.data.ControlSettings settings = com.bridero.speed.data.ControlSettings
							.getInstance();
					if (settings.getMode() == 1
							&& touchPointerIndex == motionEvent.getActionIndex()) {
						tilting = false;
						steerSpeed = 0;
						gameView.clearSteer();
						sensorSamples.clear();
					}
				}
			} else {
				com.bridero.speed.data.ControlSettings settings = com.bridero.speed.data.ControlSettings
						.getInstance();
				if (settings.getMode() == 1 && tilting) {
					// The new finger becomes the steering pointer even if it lands on the same
					// side.
					touchPointerIndex = motionEvent.getActionIndex();
					boolean touchLeft = motionEvent
							.getX(touchPointerIndex) < com.bridero.speed.util.Utils
							.getScreenWidth() * 0.5f;
					float steerProduct = steerSpeed
							* (touchLeft ? 1.0f : -1.0f);
					// A negative product means the new finger is on the other side, e.g. steering
					// left (0.01) with a touch on the right gives -0.01. The steer is then cleared
					// and restarted the other way; a touch on the same side changes nothing.
					if (steerProduct < 0.0f) {
						steerSpeed = 0;
						tilting = false;
						gameView.clearSteer();
						sensorSamples.clear();
						tilting = true;
						steerSpeed = touchLeft ? 0.01f : -0.01f;
						gameView.steer(touchLeft);
					}
				}
			}
		}
		return true;
	}
}
