/*
 * Builds the car select screen as one scene tree under root: the car view, the station, the skin
 * view and the buy-buff bar are sibling nodes whose visibility the caller switches, and popups are
 * added and removed as ModalLayer children of the same root. init must run before any other
 * method, since every field it fills is used afterwards without a null check. Touches go to the
 * visible popups from the topmost down and then to the shared ButtonGroup. Every press ends in
 * onEvent, which may close the popup it came through and then hands the id to the listener. The
 * refresh and show methods read GameData for the car in selected, so showCar must set it first.
 */
package com.bridero.speed.xui.menu;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bridero.speed.data.CarRules;
import com.bridero.speed.data.GameData;
import com.bridero.speed.util.SoundManager;
import com.bridero.speed.util.Utils;
import com.bridero.speed.xui.core.DialogListener;
import com.bridero.speed.xui.core.ModalLayer;
import com.bridero.speed.xui.popup.ActivationPopup;
import com.bridero.speed.xui.popup.AwardPopup;
import com.bridero.speed.xui.popup.CarUpgradePopup;
import com.bridero.speed.xui.popup.GuidePopup;
import com.bridero.speed.xui.popup.PopupMessageBox;
import com.bridero.speed.xui.popup.PopupParcelCars;
import com.bridero.speed.xui.popup.ShopPopup;
import com.bridero.speed.xui.widget.ProgressBar;

import engine.core.Layer;
import engine.scene.FadeTo;
import engine.scene.MoveTo;
import engine.scene.Node;
import engine.scene.ScaleTo;
import engine.scene.Sprite;
import engine.scene.Text;
import engine.ui.Button;
import engine.ui.ButtonEvent;
import engine.ui.ButtonGroup;
import engine.ui.ButtonListener;
import engine.ui.TouchEvent;

import java.util.Vector;

/**
 * Car select layer: the car list, the shown car's name, stats, price and condition, the station
 * and skin views, the buy-buff bar and the popups of the car screen. Button and popup results go
 * to the listener as ids; a popup that blocks closes when its button is pressed, except where the
 * screen still waits on it (the offer and shop while paying, the activation).
 */
public final class SelectCarPanel implements Layer, ButtonListener {
	/**
	 * Receives every button id except 2502 through postMode, plus 2224 at the end of init when
	 * param asks for the seventh car.
	 */
	private final DialogListener listener;
	private final String param;

	private Node root;
	/**
	 * Only buttons made through button() are registered here; a popup's own buttons reach onEvent
	 * through that popup's onTouch instead.
	 */
	private ButtonGroup buttons;
	/**
	 * The car view; setSkinVisible shows it and the skin view as opposites.
	 */
	private Node infoNode;
	private Node stationNode;
	private Node skinNode;
	private Node buffNode;
	private Sprite light;
	private Text nameText;
	private Text colorText;
	private Text priceText;
	private Text conditionText;
	private Text goldText;
	private Text upgradeText;
	/**
	 * One entry per stat index 0 to 3, as CarRules.stat takes it; the bars start null and are
	 * rebuilt on each refreshAttributes.
	 */
	private final Text[] statTexts = new Text[4];
	private final ProgressBar[] statBars = new ProgressBar[4];
	/**
	 * One entry per car slot 0 to 6: frames mark the shown car, locks mark the cars still locked.
	 */
	private final Sprite[] frames = new Sprite[7];
	private final Sprite[] locks = new Sprite[7];
	private Button prevButton;
	private Button nextButton;
	private Button unlockButton;
	private Button parcelButton;
	private Button stationButton;
	private Button startButton;

	private PopupMessageBox messageBox;
	private PopupMessageBox detailBox;
	private AwardPopup awardPopup;
	private ShopPopup shopPopup;
	private PopupParcelCars parcelPopup;
	private CarUpgradePopup upgradePopup;
	private ActivationPopup activationPopup;
	/**
	 * The popup whose onTouch is running; set only around that call, so onEvent can tell a press
	 * inside a popup from a press on the panel, and null otherwise.
	 */
	private ModalLayer touched;

	/** The car shown, 0 to 6. */
	private int selected;

	/**
	 * param is the screen's next_screen_param: "guideSaleCar7" comes to the seventh car and its
	 * offer, anything else shows the selected car.
	 */
	public SelectCarPanel(DialogListener listener, String param) {
		this.listener = listener;
		this.param = param;
	}

	/**
	 * Makes a button from SelectCar/<image>.png, sends its events to this panel and registers it
	 * in buttons, so buttons must already exist when it is called.
	 */
	private Button button(Node parent, String image, int id, float x, float y) {
		Button b = Button.create("SelectCar/" + image + ".png");
		b.setPosition(x, y);
		b.setId(id);
		b.setListener(this);
		parent.addChild(b);
		buttons.add(b);
		return b;
	}

	/**
	 * Makes an empty label; the anchor value goes to Text unchanged.
	 */
	private static Text text(Node parent, int size, int anchor, int color, float x, float y) {
		Text t = new Text("", size, anchor);
		t.setColor(color);
		t.setPosition(x, y);
		parent.addChild(t);
		return t;
	}

	/**
	 * A container node, set up and added at once, used to switch a whole view on or off.
	 */
	private static Node node(Node parent, boolean visible) {
		Node n = new Node();
		n.setup();
		n.setVisible(visible);
		parent.addChild(n);
		return n;
	}

	@Override
	public void init() {
		// root and buttons are made before any helper runs, because button() adds to both.
		root = new Node();
		root.setup();
		buttons = new ButtonGroup();
		GameData gd = GameData.getInstance();
		// The panel starts on the saved car; afterwards only showCar changes selected, and nothing
		// here writes it back to GameData.
		selected = gd.selectedCar;

		light = new Sprite("SelectCar/light.png");
		light.setPosition(455, 250);
		root.addChild(light);

		// the car view: name, stats, price, condition, arrows, car list and the show-room buttons
		infoNode = node(root, true);
		nameText = text(infoNode, 30, 4 | 16, 0xFFFFFFFF, 20, 14);
		Sprite infoBg = new Sprite("SelectCar/info_bg.png");
		infoBg.setAnchor(0, 0);
		infoBg.setPosition(20, 60);
		infoNode.addChild(infoBg);
		for (int i = 0; i < 4; i++) {
			// Rows are 54 apart: row i sits at y 70 + 54i, so row 3 is at 232, and
			// refreshAttributes puts each bar 24 below its text.
			statTexts[i] = text(infoNode, 18, 4 | 16, 0xFF000000, 35, 70 + i * 54);
		}
		colorText = text(infoNode, 18, 4 | 16, 0xFF000000, 35, 286);
		priceText = text(infoNode, 20, 4 | 16, 0xFFD2561E, 35, 312);
		conditionText = text(infoNode, 16, 4 | 16, 0xFF000000, 35, 342);
		conditionText.setWrapWidth(220);
		conditionText.setLineSpacing(3);
		unlockButton = button(infoNode, "btn_unlock", 1211, 190, 280);
		prevButton = button(infoNode, "btn_left", 1209, 285, 205);
		nextButton = button(infoNode, "btn_right", 1210, 575, 205);
		// Seven slots 85 apart from x 110, so slot 6 is at 620; each slot's frame sits 35 right of
		// its button and 25 lower, and its lock sits 62 right and 5 lower.
		for (int i = 0; i < 7; i++) {
			int x = 110 + i * 85;
			frames[i] = new Sprite("SelectCar/slot_frame.png");
			frames[i].setPosition(x + 35, 425);
			infoNode.addChild(frames[i]);
			// Slot ids are 1200 + i, so slot 3 sends 1203.
			button(infoNode, "slot_" + i, 1200 + i, x, 400);
			locks[i] = new Sprite("common/lockForBtn.png");
			locks[i].setScale(0.6f);
			locks[i].setPosition(x + 62, 405);
			infoNode.addChild(locks[i]);
		}
		// Kept as a field because the guide points at its bounds.
		stationButton = button(infoNode, "btn_station", 1212, 640, 60);
		button(infoNode, "btn_skin", 1226, 640, 115);
		button(infoNode, "btn_detail", 1220, 640, 170);
		// Its id is changed per car in refreshCarInfo.
		parcelButton = button(infoNode, "btn_parcel", 1237, 640, 225);
		// Its id switches between 1233 and 1234 in refreshCarInfo.
		startButton = button(infoNode, "btn_start", 1233, 640, 320);

		// the station: upgrade, go, back
		stationNode = node(root, false);
		// Hidden until showStation.
		text(stationNode, 30, 4 | 16, 0xFFFFFFFF, 20, 14).setText("改装站");
		upgradeText = text(stationNode, 20, 1 | 16, 0xFFFFFFFF, 455, 440);
		button(stationNode, "btn_back", 1215, 640, 60);
		button(stationNode, "btn_upgrade", 1219, 640, 115);
		button(stationNode, "btn_go", 1227, 640, 320);

		// the skin view: the colours are on the show-room below
		skinNode = node(root, false);
		text(skinNode, 24, 1 | 16, 0xFFFFFFFF, 455, 80).setText("点击下方颜色，为赛车换上新涂装");

		// the buy-buff bar
		buffNode = node(root, false);
		// Hidden until setBuyBuffVisible.
		buffNode.setPosition(260, 6);
		Sprite buffBg = new Sprite("SelectCar/buff_bg.png");
		buffBg.setAnchor(0, 0);
		buffNode.addChild(buffBg);
		text(buffNode, 18, 4 | 2, 0xFF000000, 12, 25).setText("比赛道具：极速飞驰x6");
		button(buffNode, "btn_buff_buy", 1224, 210, 7);
		button(buffNode, "btn_buff_close", 1222, 288, 7);

		Sprite goldBg = new Sprite("SelectCar/gold_bg.png");
		goldBg.setAnchor(0, 0);
		goldBg.setPosition(610, 10);
		root.addChild(goldBg);
		goldText = text(root, 20, 4 | 2, 0xFFFFFFFF, 620, 28);
		button(root, "btn_gold", 3002, 756, 10);

		// Fills every view for the starting car before any popup opens; the arrows are off at the
		// ends, since car 0 has no previous car and car 6 no next.
		showCar(selected);
		setPrevEnabled(selected > 0);
		setNextEnabled(selected < 6);
		refreshAttributes();
		refreshPrice(false);
		refreshCarList();

		// From level 2 the guide shows the way to the station once.
		if (gd.isLevelTwoCleared() && gd.guideStep <= 1) {
			// A guideStep of 0 becomes 1 and is saved before the guide opens; the guide frames the
			// station button's bounds and carries its id 1212.
			gd.guideStep = 1;
			gd.saveGuide(null);
			root.addChild(new GuidePopup(this, stationButton.getBoundsX(), stationButton.getBoundsY(),
					stationButton.getBoundsWidth(), stationButton.getBoundsHeight(), 1212));
		}
		if (gd.getVipLevel() >= 2 && gd.vipCarState == 0) {
			// Confirming this tip sends 2209; it is shown with particles.
			showTip("主人，VIP专属赛车已经为你准备好了，快领取吧！", 2209, true);
		}
		if ("guideSaleCar7".equals(param)) {
			// Asks the listener for mode 2224 straight away, the same call a pressed button makes.
			listener.postMode(2224);
		}
	}

	@Override
	public void update() {
		// Panel buttons update first, then every ModalLayer child of root; the other children are
		// not updated here.
		buttons.update();
		Vector nodes = root.getChildren();
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i) instanceof ModalLayer) {
				((ModalLayer) nodes.get(i)).update();
			}
		}
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		root.draw(canvas, paint);
	}

	@Override
	public void onTouch(TouchEvent touch) {
		// Popups first, from the top; a blocking one keeps the touch from what lies beneath.
		Vector nodes = root.getChildren();
		for (int i = nodes.size() - 1; i >= 0; i--) {
			Node v = (Node) nodes.get(i);
			if (v instanceof ModalLayer && v.isVisible()) {
				ModalLayer modal = (ModalLayer) v;
				// touched stays set only while the popup handles the touch, so any onEvent fired
				// from inside knows which popup it came from.
				touched = modal;
				boolean result = modal.onTouch(touch);
				touched = null;
				// A blocking popup ends the touch whatever it returned. A non-blocking one stops
				// the walk once it uses the touch, but the panel buttons below still get the
				// touch.
				if (modal.isBlocking()) {
					return;
				}
				if (result) {
					break;
				}
			}
		}
		buttons.onTouch(touch);
	}

	@Override
	public void onEvent(ButtonEvent event) {
		int id = event.getId();
		// 2502 never reaches the listener: the activation popup steps on instead.
		if (id == 2502) {
			SoundManager.getInstance().playButton();
			activationPopup.advance();
			return;
		}
		// waits marks presses whose popup must stay open: anything from the activation popup, the
		// offer's 3501 and the shop's 2602 to 2605. So the offer's 3502 closes the offer, but 3501
		// does not.
		boolean waits = touched == activationPopup || touched == parcelPopup && id == 3501
				|| touched == shopPopup && id >= 2602 && id <= 2605;
		// Only a blocking popup the press came through is closed; a press on a panel button leaves
		// touched null and closes nothing.
		if (touched != null && touched.isBlocking() && !waits) {
			touched.close();
		}
		// The id goes out after any close.
		listener.postMode(id);
	}

	@Override
	public void release() {
		// The panel cannot be used afterwards until init builds it again.
		root.release();
		buttons.clear();
	}

	public int getSelectedCar() {
		return selected;
	}

	private void add(ModalLayer popup) {
		root.addChild(popup);
	}

	private boolean shown(Node popup) {
		// A popup counts as open only while it is a child of root, so one that was removed reads
		// as closed even though the field still refers to it.
		return popup != null && root.getChildren().contains(popup);
	}

	private void remove(Node popup) {
		// Null-safe, so it can run before that popup was ever made.
		if (popup != null) {
			root.removeChild(popup);
		}
	}

	/**
	 * The car recharge: the offer gives way to the gold shop.
	 */
	public void openCarRecharge() {
		// The offer is taken off before the shop opens, so the two are never stacked.
		remove(parcelPopup);
		openRecharge();
	}

	/**
	 * The gold shop.
	 */
	public void openRecharge() {
		// At most one shop: a second call while it is open neither rebuilds it nor plays the sound
		// again.
		if (!shown(shopPopup)) {
			shopPopup = new ShopPopup(this, 1);
			add(shopPopup);
			SoundManager.getInstance().playOneShot("shop_gold");
		}
	}

	/**
	 * The first gold pack is paid double; once bought the shop shows the plain values.
	 */
	public void refreshGoldValues() {
		if (shown(shopPopup)) {
			shopPopup.refreshGoldValues();
		}
	}

	public void refreshAttributes() {
		boolean upgraded = GameData.getInstance().cars[selected].upgraded;
		for (int i = 0; i < 4; i++) {
			// Index 0 is the plain value and index 1 the upgraded one; the bar fills value / v[2]
			// and also gets v[1] / v[2]. With 120, 150 and 200 that is 0.6 and 0.75, and once
			// upgraded both are 0.75.
			float[] v = CarRules.stat(selected, i);
			float value = v[upgraded ? 1 : 0];
			// The cast cuts off the fraction, so 99.7 shows as 99.
			statTexts[i].setText(CarRules.statNames[i] + "  " + (int) value);
			// The old bar is removed before its replacement is added, so repeated refreshes don't
			// stack bars.
			if (statBars[i] != null) {
				infoNode.removeChild(statBars[i]);
			}
			statBars[i] = new ProgressBar("PopupCarUpgrade/bar.png", "PopupCarUpgrade/barBottom.png",
					"PopupCarUpgrade/barBg.png", value / v[2], v[1] / v[2], false);
			statBars[i].setPosition(35, 94 + i * 54);
			infoNode.addChild(statBars[i]);
		}
	}

	public void refreshCarColor() {
		// carColors[selected] indexes paintNames, so it must be a valid paint index.
		colorText.setText("车身颜色：" + CarRules.paintNames[GameData.getInstance().carColors[selected]]);
	}

	/**
	 * The shown car's name, condition and buttons, and the gold held.
	 */
	public void refreshCarInfo() {
		GameData gd = GameData.getInstance();
		boolean locked = gd.cars[selected].locked;
		nameText.setText(CarRules.carNames[selected]);
		conditionText.setText("获得方式：" + CarRules.conditions[selected]);
		unlockButton.setVisible(locked);
		// cars 4 to 6 have an offer: 1237 to 1239
		parcelButton.setVisible(locked && selected >= 4);
		// 1233 + selected gives 1237 for car 4 and 1239 for car 6; for cars 0 to 3 the button is
		// hidden, so its id never fires.
		parcelButton.setId(1233 + selected);
		// A locked car sends 1234 and an owned one sends 1233, so the listener can tell the two
		// cases apart.
		startButton.setId(locked ? 1234 : 1233);
		goldText.setText("金币 " + gd.getMoney());
		refreshPrice(false);
		refreshCarColor();
	}

	public void refreshCarList() {
		for (int i = 0; i < 7; i++) {
			// Covers all seven cars, whichever car is shown.
			locks[i].setVisible(GameData.getInstance().cars[i].locked);
		}
	}

	private void slideCondition(float dx) {
		// A running slide is stopped first, so quick repeated presses restart from the offset
		// instead of stacking moves; the text jumps by dx from its rest x of 35 and moves back in
		// 0.2 s.
		conditionText.stopAllActions();
		conditionText.setX(35 + dx);
		conditionText.runAction(new MoveTo(0.2f, 35, conditionText.getY()));
	}

	/** The condition comes in from the left, as the car before it does. */
	public void refreshConditionLeft() {
		slideCondition(-200);
	}

	public void refreshConditionRight() {
		// The condition comes in from the right.
		slideCondition(200);
	}

	/** An encoded amount of gold as the player reads it: 300万金币. */
	private static String gold(int encoded) {
		int value = Utils.xorSeedB(encoded);
		// Only whole multiples of 10000 use the 万 unit: 50000 shows as 5万金币 and 12500 as 12500金币.
		return value % 10000 == 0 ? value / 10000 + "万金币" : value + "金币";
	}

	public void refreshPrice(boolean animate) {
		GameData gd = GameData.getInstance();
		priceText.setText(gd.cars[selected].locked ? "价格：" + gold(CarRules.carPrices[selected]) : "已拥有");
		if (animate) {
			// The label grows to 1.3 and shrinks back to 1 over 0.2 s.
			priceText.setScale(1.3f);
			priceText.runAction(new ScaleTo(0.2f, 1));
		}
	}

	/**
	 * Leaves the station: its buttons and the upgrade panel go.
	 */
	public void resetButtonColors() {
		stationNode.setVisible(false);
		setUpgradePanelVisible(false);
	}

	/**
	 * The upgrade panel: the shown car's stats against the upgraded ones.
	 */
	public void setUpgradePanelVisible(boolean visible) {
		// Hiding removes the panel; showing builds it only when it is not already open, so a
		// repeat call keeps its state.
		if (!visible) {
			remove(upgradePopup);
		} else if (!shown(upgradePopup)) {
			openUpgrade(GameData.getInstance().cars[selected].upgraded);
		}
	}

	private void openUpgrade(boolean upgraded) {
		// Always rebuilds: any open panel is removed first, so only one is ever a child of root.
		remove(upgradePopup);
		upgradePopup = new CarUpgradePopup(this, CarRules.stat(selected, 0), CarRules.stat(selected, 1),
				CarRules.stat(selected, 2), CarRules.stat(selected, 3), upgraded);
		add(upgradePopup);
	}

	/**
	 * The upgrade just made: the panel's bars go up to the upgraded values.
	 */
	public void playUpgrade() {
		// Built in its not-upgraded state so the bars start from the plain values; the car must
		// already be marked upgraded in GameData, or refreshAttributes keeps the plain stats.
		openUpgrade(false);
		upgradePopup.playUpgrade();
		refreshAttributes();
		upgradeText.setText("已改装");
	}

	public void setBuyBuffVisible(boolean visible) {
		buffNode.setVisible(visible);
	}

	public void setCarInfoVisible(boolean visible) {
		infoNode.setVisible(visible);
	}

	/**
	 * The details: the shown car's price and the gold held; a locked car can be bought (1236).
	 */
	public void setDetailVisible(boolean visible) {
		// The old box is removed first, so a call with true while it is open rebuilds it with the
		// current numbers.
		remove(detailBox);
		if (visible) {
			GameData gd = GameData.getInstance();
			boolean locked = gd.cars[selected].locked;
			String text = String.format("［%s］\n%s\n主人的金币：%d", CarRules.carNames[selected],
					locked ? "价格：" + gold(CarRules.carPrices[selected]) : "已拥有",
					gd.getMoney());
			// A locked car gets a two-button box whose confirm sends 1236; an owned car gets a
			// single button, and every other way of closing sends 2601.
			detailBox = new PopupMessageBox(this, locked ? text + "\n确定购买吗？" : text, locked ? 2 : 1, false);
			detailBox.setConfirmId(locked ? 1236 : 2601);
			detailBox.setCancelId(2601);
			add(detailBox);
		}
	}

	public void setLight(boolean on) {
		light.setVisible(on);
		if (on) {
			// Alpha goes back to 0, so every switch-on fades in over 0.3 s, even when the light
			// was already lit.
			light.setAlpha(0);
			light.runAction(new FadeTo(0.3f, 1));
		}
	}

	public void setNextEnabled(boolean enabled) {
		nextButton.setEnabled(enabled);
	}

	public void setPrevEnabled(boolean enabled) {
		prevButton.setEnabled(enabled);
	}

	public void setSelectionVisible(int slot, boolean visible) {
		// slot must be 0 to 6; unlike showCar, this leaves the other frames as they are.
		frames[slot].setVisible(visible);
	}

	public void setSkinVisible(boolean visible) {
		skinNode.setVisible(visible);
		infoNode.setVisible(!visible);
	}

	public void showCar(int index) {
		// index must be 0 to 6, since it indexes frames and the CarRules tables; the arrows are
		// not updated here.
		selected = index;
		for (int i = 0; i < 7; i++) {
			frames[i].setVisible(i == index);
		}
		refreshCarInfo();
	}

	/**
	 * The offer of car 4, 5 or 6: buy (3501) or cancel (3502).
	 */
	public void showCarPurchase(int index) {
		// Any earlier offer is removed first, so reopening replaces it.
		remove(parcelPopup);
		parcelPopup = new PopupParcelCars(this, index);
		add(parcelPopup);
		SoundManager.getInstance().playOneShot("car_purchase_show0");
	}

	public void closeCarPurchase() {
		remove(parcelPopup);
	}

	public void showStation() {
		stationNode.setVisible(true);
		upgradeText.setText(GameData.getInstance().cars[selected].upgraded ? "已改装"
				: "改装费用：" + gold(CarRules.upgradePrices[selected]));
		setUpgradePanelVisible(true);
	}

	public void showTip(String message, int confirmId, boolean particles) {
		// Tips and confirms share messageBox, so a new one replaces any open box of either kind.
		remove(messageBox);
		messageBox = new PopupMessageBox(this, message, 1, particles);
		messageBox.setConfirmId(confirmId);
		add(messageBox);
	}

	public void showConfirm(String message, int confirmId, int cancelId) {
		remove(messageBox);
		messageBox = new PopupMessageBox(this, message, 2, false);
		messageBox.setConfirmId(confirmId);
		messageBox.setCancelId(cancelId);
		add(messageBox);
	}

	/**
	 * The buy button of the details: they close while the screen buys the car.
	 */
	public void unlockSelectedCar() {
		setDetailVisible(false);
	}

	public void showRewards(int[][] rewards, int confirmId) {
		// Replaces any open award popup.
		remove(awardPopup);
		awardPopup = new AwardPopup(this, rewards);
		awardPopup.setConfirmId(confirmId);
		add(awardPopup);
	}

	public void openActivation() {
		// At most one activation popup; its 2502 presses go to advance in onEvent rather than to
		// the listener.
		if (!shown(activationPopup)) {
			activationPopup = new ActivationPopup(0, this);
			add(activationPopup);
			SoundManager.getInstance().playOneShot("please_activate");
		}
	}

	public void closeActivation() {
		remove(activationPopup);
	}
}
