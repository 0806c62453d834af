/*
 * Builds the car select screen as a frame with CarScene under the overlay panel and wires three
 * handlers to it: one for panel clicks, one for paint picks and one for car syncs from the scene.
 * A payment stores its id in pendingPayment before the request. The answer comes back through
 * SelectCarCallback to onPaymentResult, which grants by that id, and onPaymentDone then clears it.
 * Purchases and upgrades change GameData, save the part that changed and refresh the panel and
 * scene; leaving goes through CleanupScreen.
 */
package com.raldador.race_ct.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bridero.speed.data.CarRules;
import com.bridero.speed.data.EventManager;
import com.bridero.speed.data.GameData;
import com.bridero.speed.util.BgmController;
import com.bridero.speed.util.SoundManager;
import com.bridero.speed.util.Utils;
import com.bridero.speed.xui.core.DialogListener;
import com.bridero.speed.xui.core.OverlayView;
import com.bridero.speed.xui.menu.SelectCarPanel;

import platform.service.billing.AppContext;

/**
 * The car select screen: the show-room scene under the panel. The panel reports clicks through
 * postMode and SelectCarEventHandler acts on them; the scene hands the paint picked to
 * SelectCarRefreshHandler and asks SelectCarSyncHandler for the car to show; payments are
 * answered through SelectCarCallback.
 */
public class SelectCarScreen extends Activity implements DialogListener {
	OverlayView overlayView;
	CarScene carScene;
	SelectCarEventHandler handler;
	SelectCarRefreshHandler refreshHandler;
	SelectCarSyncHandler syncHandler;
	/**
	 * Car whose purchase offer is open; only offerSeventhCar sets it here.
	 */
	int pendingCarIndex;
	/**
	 * The price and the gold held at the moment a car was too dear, kept for the charge that may
	 * follow.
	 */
	int requiredMoney;
	int currentMoney;
	boolean waitingForPurchase;
	/**
	 * Id of the payment in progress, or -1 after onPaymentDone.
	 */
	private int pendingPayment = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setAppContext(getApplicationContext());
		Utils.setActivity(this);
		// Loads the shared data, without progress, in case the menu has not.
		MainMenuTask.load(getApplicationContext(), null);
		handler = new SelectCarEventHandler(this);
		refreshHandler = new SelectCarRefreshHandler(this);
		syncHandler = new SelectCarSyncHandler(this);
		carScene = new CarScene(this);
		overlayView = new OverlayView(this, OverlayView.SELECT_CAR, true, this,
				getIntent().getStringExtra("next_screen_param"));
		FrameLayout frame = new FrameLayout(this);
		// Added first, so the scene lies under the overlay.
		frame.addView(carScene);
		frame.addView(overlayView);
		setContentView(frame);
		AppContext.init(this);
		// the show-room is up: the buy-buff bar and its tips
		handler.sendEmptyMessage(0x10000000 | 1223);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.setActivity(this);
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

	/**
	 * Back leaves for the main menu (32); in the skin view, where keys are off, it closes the
	 * view (31).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Keys are off only in the skin view, so the same key either closes that view or
			// leaves the screen.
			handler.sendEmptyMessage(0x01000000 | (overlayView.isKeyEnabled() ? 32 : 31));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * In the skin view the show-room takes the touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The scene is asked first; outside the skin view it returns false and the panel gets the
		// touch as usual.
		return carScene.onTouchEvent(event) || super.dispatchTouchEvent(event);
	}

	private SelectCarPanel panel() {
		return (SelectCarPanel) overlayView.getLayer().getDialog();
	}

	@Override
	public void postMode(int mode) {
		Message msg = handler.obtainMessage();
		msg.what = 0x08000000 | mode;
		handler.sendMessage(msg);
	}

	@Override
	public void closeDialog() {
		panel().closeActivation();
	}

	/**
	 * The story goes on to the level select.
	 */
	void openLevelSelect() {
		CleanupScreen.start(this, "SelectLevelScreen", null, "0");
	}

	void sendClick(int id) {
		postMode(id);
	}

	/**
	 * A locked car other than the seventh: its details, to buy it with gold.
	 */
	void selectCar(int index) {
		panel().setDetailVisible(true);
	}

	void requestPayment(int id) {
		pendingPayment = id;
		// Each request gets its own SelectCarCallback bound to this screen.
		AppContext.requestPayment(id, new SelectCarCallback(this));
	}

	/**
	 * Gives a car: the offer closes and the award shows; its button (2221) refreshes the list.
	 */
	void buyCar(int index) {
		GameData gd = GameData.getInstance();
		// The unlock is saved before the award shows.
		gd.cars[index].locked = false;
		gd.saveCars(null);
		EventManager.getInstance().resetUnlock();
		SoundManager.getInstance().playOneShot("car_purchased");
		panel().closeCarPurchase();
		// The award type is the car index plus 5, so car 4 shows as type 9.
		panel().showRewards(new int[][] { { index + 5, 1 } }, 2221);
	}

	/**
	 * Free mode only: the race starts without the activation.
	 */
	void continueGame() {
		panel().closeActivation();
		openLevelSelect();
	}

	void resumeGame() {
		panel().closeActivation();
	}

	private void setPaint(int paint) {
		GameData gd = GameData.getInstance();
		// Stored under the panel's selected car and saved at once.
		gd.carColors[panel().getSelectedCar()] = paint;
		gd.saveCars(null);
		panel().refreshCarColor();
		// The scene reads carColors in onDraw, so redrawing it shows the new paint.
		carScene.invalidate();
	}

	/**
	 * The VIP car: the shown car takes its paint.
	 */
	void applyVipPaint() {
		setPaint(CarRules.VIP_PAINT);
	}

	/**
	 * The paint picked in the skin view; the VIP car's wants the VIP car.
	 */
	void handleRefresh(int code) {
		// Without the VIP car, the VIP paint is refused and nothing is saved.
		if (code == CarRules.VIP_PAINT && GameData.getInstance().vipCarState != 1) {
			Utils.showToast("主人，这是VIP专属赛车的涂装，开启VIP后就能领取哦！");
		} else {
			setPaint(code);
		}
	}

	void syncSelectedCar(int car) {
		carScene.setCar(car);
	}

	/**
	 * Upgrades a car for gold: asked first (1219), done on the answer (3001).
	 */
	static void upgradeCar(SelectCarScreen screen, int index, boolean ask) {
		GameData gd = GameData.getInstance();
		SelectCarPanel panel = screen.panel();
		// The table value goes through Utils.xorSeedB before it is used as gold.
		int price = Utils.xorSeedB(CarRules.upgradePrices[index]);
		// Checked in order: locked, already upgraded, asking, short of gold. Only the last branch
		// spends anything.
		if (gd.cars[index].locked) {
			Utils.showToast("主人，先解锁这辆赛车才能改装哦！");
		} else if (gd.cars[index].upgraded) {
			Utils.showToast("主人，这辆赛车已经改装过了！");
		} else if (ask) {
			panel.showConfirm(String.format("主人，改装［%s］需要%d金币，确定改装吗？",
					CarRules.carNames[index], price), 3001, 2202);
		} else if (gd.getMoney() < price) {
			panel.showConfirm("主人，金币不够改装了，要去充值吗？", 3002, 2202);
		} else {
			// Gold and the car are saved separately, both before the effects play.
			gd.addCoins(-price);
			gd.cars[index].upgraded = true;
			gd.saveCars(null);
			gd.saveCoins(null);
			SoundManager.getInstance().playOneShot("car_upgraded");
			screen.carScene.setBuffVisible(true);
			panel.playUpgrade();
			panel.refreshCarInfo();
		}
	}

	/**
	 * Asks for the gold pack of a charge level, 0 to 3 (payments 4 to 7).
	 */
	static void requestGoldPack(SelectCarScreen screen, int level) {
		// Level 0 asks for payment 4 and level 3 for payment 7.
		screen.requestPayment(4 + level);
	}

	/**
	 * The answer to the payment asked: only a paid one gives what was bought.
	 */
	static void onPaymentResult(SelectCarScreen screen, boolean paid) {
		// Not cleared here; onPaymentDone resets it after every answer.
		int payment = screen.pendingPayment;
		if (!paid) {
			Utils.showToast("支付未完成，主人再试一次吧！");
			return;
		}
		GameData gd = GameData.getInstance();
		SelectCarPanel panel = screen.panel();
		SoundManager.getInstance().playOneShot("purchase_success");
		if (payment == 0) {
			gd.grantTickets();
			gd.save();
			panel.closeActivation();
			panel.showTip("主人，正版激活成功！现在出发吧！", 2204, true);
		} else if (payment == 1) {
			gd.addBoost(6);
			gd.saveItems(null);
			panel.setBuyBuffVisible(false);
			panel.showRewards(new int[][] { { 4, 6 } }, 2201);
		} else if (payment >= 4 && payment <= 7) {
			// Payment 4 reads chargeTable[0] and payment 7 reads chargeTable[3].
			int gold = Utils.xorSeedB(CarRules.chargeTable[payment - 4]);
			// the first gold pack is paid double
			if (!gd.goldPackBought) {
				// A pack worth 100 gives 200 the first time; once the flag is set, later packs
				// give their plain value.
				gold *= 2;
				panel.refreshGoldValues();
				gd.goldPackBought = true;
			}
			gd.addCoins(gold);
			gd.saveCoins(null);
			SoundManager.getInstance().playOneShot("shop_purchased_gold");
			panel.showRewards(new int[][] { { 1, gold } }, 2220);
		} else if (payment >= 12 && payment <= 14) {
			// Payment 12 gives car 4 and payment 14 gives car 6, the same ids MainHandler asks
			// for.
			screen.buyCar(payment - 8);
		}
	}

	/**
	 * Back to the main menu.
	 */
	static void backToMainMenu(SelectCarScreen screen) {
		CleanupScreen.start(screen, "MainMenuScreen", null, null);
	}

	/**
	 * Starts with the car chosen; a locked one (raced before level 2) wants the full version.
	 */
	static void startWithSelectedCar(SelectCarScreen screen) {
		GameData gd = GameData.getInstance();
		// In the full version any selected car can race; otherwise a locked one opens the
		// activation.
		if (gd.cars[gd.selectedCar].locked && !GameData.isFullVersion()) {
			screen.panel().openActivation();
		} else {
			screen.openLevelSelect();
		}
	}

	/**
	 * Buys a locked car with gold; short of it, the shortfall can be charged (1235).
	 */
	static void buyCarWithGold(SelectCarScreen screen, int index) {
		GameData gd = GameData.getInstance();
		int price = Utils.xorSeedB(CarRules.carPrices[index]);
		// An unlocked car is ignored, so after buyCar unlocks it a repeated call spends nothing.
		if (!gd.cars[index].locked) {
			return;
		}
		if (gd.getMoney() < price) {
			// A 500 car against 320 gold stores 500 and 320, and the message asks for 180 more.
			screen.requiredMoney = price;
			screen.currentMoney = gd.getMoney();
			screen.panel().showConfirm(String.format("主人，购买［%s］还差%d金币，要充值吗？",
					CarRules.carNames[index], price - gd.getMoney()), 1235, 2202);
		} else {
			gd.addCoins(-price);
			gd.saveCoins(null);
			screen.buyCar(index);
		}
	}

	/**
	 * Buys the buffs of the bar: six boosts (payment 1).
	 */
	static void requestBuffs(SelectCarScreen screen) {
		screen.requestPayment(1);
	}

	static void askToStart(SelectCarScreen screen) {
		screen.panel().showConfirm("主人，赛车已经准备好了，现在出发吗？", 2204, 2202);
	}

	static void askVipPaint(SelectCarScreen screen) {
		screen.panel().showConfirm("主人，要给赛车换上VIP专属赛车的涂装吗？", 2208, 2202);
	}

	/**
	 * The seventh car's offer.
	 */
	static void offerSeventhCar(SelectCarScreen screen) {
		screen.pendingCarIndex = 6;
		screen.panel().showCarPurchase(6);
	}

	/**
	 * After every payment answer: the gold held is shown again.
	 */
	static void onPaymentDone(SelectCarScreen screen) {
		// Reset after every answer, paid or not, so a later answer reads -1 and matches no grant.
		screen.pendingPayment = -1;
		screen.panel().refreshCarInfo();
	}
}
