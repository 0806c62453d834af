/*
 * Shows a finished race's result in a popup that scales in and then runs itself from update. Over
 * the first second the balance label counts from previousBalance up to previousBalance +
 * coinReward. Once that second is up, the face-down draw cards turn once. The buttons sit in a
 * private ButtonGroup whose presses go straight to the given listener, and onTouch reports every
 * touch as used. seeds gives each card's content, correctIndex picks the winning card, and
 * drawText and drawAmount describe its prize.
 */
package com.bridero.speed.xui.popup;

import com.bridero.speed.data.GameData;
import com.bridero.speed.xui.core.ModalLayer;

import engine.scene.ColorLayer;
import engine.scene.Node;
import engine.scene.ScaleTo;
import engine.scene.Sprite;
import engine.scene.Text;
import engine.ui.Button;
import engine.ui.ButtonGroup;
import engine.ui.ButtonListener;
import engine.ui.ScreenSize;
import engine.ui.TouchEvent;

/**
 * The result of a finished race: place, time, score, the coins won counted onto the balance in
 * a second, the three stars, a new record, and the lucky draw of five cards that turn up after a
 * second with the winning one framed. Replay sends 2301, continue 2302 and the VIP button 2203.
 */
public final class RaceResultPopup extends ModalLayer {
	private final ButtonListener listener;
	private final int rank;
	private final int raceTime;
	private final int score;
	private final int coinReward;
	private final int previousBalance;
	/**
	 * One entry per card: on a losing card, 1 to 4 show that item's icon and any other value shows
	 * a blank card; the winning entry becomes an AwardItem id.
	 */
	private final int[] seeds;
	/**
	 * Index into seeds; a value outside 0 to seeds.length - 1 frames no card.
	 */
	private final int correctIndex;
	private final String drawText;
	private final int drawAmount;
	private final boolean newRecord;
	/**
	 * Needs at least three entries, read as time, place and items in that order.
	 */
	private final boolean[] stars;

	private Node root;
	private Text balanceLabel;
	private Text vipLabel;
	private Text drawLabel;
	private Sprite[] cards;
	private ButtonGroup buttonGroup;
	private Button vipButton;
	/**
	 * The time setup finished, the zero point for both the count and the card turn.
	 */
	private long shownAt;
	/**
	 * Keeps the cards from turning more than once.
	 */
	private boolean revealed;

	public RaceResultPopup(ButtonListener listener, int rank, int raceTime, int score, int coinReward,
			int previousBalance, int[] seeds, int correctIndex, String drawText, int drawAmount,
			boolean newRecord, boolean[] stars) {
		super(true);
		this.listener = listener;
		this.rank = rank;
		this.raceTime = raceTime;
		this.score = score;
		this.coinReward = coinReward;
		this.previousBalance = previousBalance;
		this.seeds = seeds;
		this.correctIndex = correctIndex;
		this.drawText = drawText;
		this.drawAmount = drawAmount;
		this.newRecord = newRecord;
		this.stars = stars;
		// Called after every field is set, because setup reads them.
		setup();
	}

	@Override
	public void setup() {
		super.setup();

		ColorLayer background = new ColorLayer(ScreenSize.width, ScreenSize.height, 0xFF000000);
		// Dims the whole screen at half alpha behind the content.
		background.setAlpha(0.5f);
		addChild(background);

		root = new Node();
		root.setup();
		// root sits at the screen centre, so the content below is placed relative to it.
		root.setX(ScreenSize.width / 2);
		root.setY(ScreenSize.height / 2);
		addChild(root);
		root.addChild(new Sprite("PopupResult/bg.png"));

		Text title = new Text("比赛结果", 32, 3);
		title.setColor(0xFFE08A1E);
		title.setY(-190);
		root.addChild(title);

		// raceTime is in milliseconds and shows to tenths, cut off: 65432 shows as 65.4 and 5099
		// as 5.0.
		Text stats = new Text(String.format("名次：第%d名\n用时：%d.%d秒\n得分：%d\n奖励金币：%d", rank,
				raceTime / 1000, raceTime % 1000 / 100, score, coinReward), 24, 20);
		stats.setColor(0xFF000000);
		stats.setLineSpacing(8);
		stats.setX(-320);
		stats.setY(-160);
		root.addChild(stats);

		balanceLabel = new Text("", 24, 20);
		balanceLabel.setColor(0xFF2E8B3D);
		balanceLabel.setX(-320);
		balanceLabel.setY(-30);
		root.addChild(balanceLabel);

		// stars: time, place, items
		String[] names = { "时间", "名次", "道具" };
		for (int i = 0; i < 3; i++) {
			Text star = new Text("★", 44, 3);
			// A grey star is one not earned; the stars are 80 apart from x 120.
			star.setColor(stars[i] ? 0xFFF1C40F : 0xFFB0B0B0);
			star.setX(120 + i * 80);
			star.setY(-150);
			root.addChild(star);
			Text name = new Text(names[i], 16, 3);
			name.setColor(0xFF000000);
			name.setX(star.getX());
			name.setY(-115);
			root.addChild(name);
		}

		if (newRecord) {
			Text record = new Text("新纪录！", 28, 3);
			record.setColor(0xFFD62828);
			record.setX(200);
			record.setY(-75);
			root.addChild(record);
		}

		// the lucky draw: face down until update turns the cards
		cards = new Sprite[seeds.length];
		for (int i = 0; i < seeds.length; i++) {
			cards[i] = new Sprite("PopupResult/card.png");
			// Cards are 110 apart and centred on root: with five cards the offsets are -220, -110,
			// 0, 110 and 220.
			cards[i].setX((i - (seeds.length - 1) / 2.0f) * 110);
			cards[i].setY(55);
			root.addChild(cards[i]);
		}

		drawLabel = new Text(drawText, 20, 3);
		drawLabel.setColor(0xFF000000);
		drawLabel.setY(135);
		drawLabel.setVisible(false);
		root.addChild(drawLabel);

		buttonGroup = new ButtonGroup();
		Button replayButton = Button.create("common/game_end_replay.png");
		replayButton.centerAnchor();
		// The buttons are children of the popup, not of root, so they use screen coordinates and
		// take no part in root's scale-in.
		replayButton.setPosition(ScreenSize.width / 2 - 130, ScreenSize.height / 2 + 198);
		replayButton.setId(2301);
		replayButton.setListener(listener);
		buttonGroup.add(replayButton);
		addChild(replayButton);

		Button continueButton = Button.create("common/game_end_continue.png");
		continueButton.centerAnchor();
		continueButton.setPosition(ScreenSize.width / 2 + 130, replayButton.getY());
		continueButton.setId(2302);
		continueButton.setListener(listener);
		buttonGroup.add(continueButton);
		addChild(continueButton);

		vipButton = Button.create("PopupResult/btn_vip.png");
		vipButton.centerAnchor();
		vipButton.setPosition(ScreenSize.width / 2 + 200, ScreenSize.height / 2 - 20);
		vipButton.setId(2203);
		vipButton.setListener(listener);
		buttonGroup.add(vipButton);
		addChild(vipButton);

		vipLabel = new Text("VIP 4倍过关奖励", 22, 3);
		vipLabel.setColor(0xFFD2561E);
		vipLabel.setX(200);
		vipLabel.setY(-20);
		vipLabel.setVisible(false);
		root.addChild(vipLabel);
		// At VIP level 2 and up, the label replaces the button at once.
		if (GameData.getInstance().getVipLevel() >= 2) {
			showVip();
		}

		// The content grows from 0.2 to full size over 0.2 s.
		root.setScale(0.2f);
		root.runAction(new ScaleTo(0.2f, 1.0f));
		shownAt = System.currentTimeMillis();
	}

	public void showVip() {
		// Once hidden, the button can no longer send 2203 from here.
		vipButton.setVisible(false);
		vipLabel.setVisible(true);
	}

	/**
	 * Turns the cards: the winning one shows the prize and its amount in a frame.
	 */
	private void reveal() {
		revealed = true;
		for (int i = 0; i < cards.length; i++) {
			Node face;
			if (i == correctIndex) {
				// The winning card gets a frame, added before its face, and an AwardItem with
				// drawAmount as its count.
				Sprite frame = new Sprite("PopupResult/frame.png");
				frame.setX(cards[i].getX());
				frame.setY(cards[i].getY());
				root.addChild(frame);
				face = new AwardItem(seeds[i], drawAmount);
			} else {
				// Losing cards show icon 1 to 4 at 0.8 scale; any other value shows the blank
				// card.
				face = new Sprite(seeds[i] >= 1 && seeds[i] <= 4 ? "PopupAwardInfo/item_" + seeds[i]
						+ ".png" : "PopupResult/card_none.png");
				face.setScale(0.8f);
			}
			face.setX(cards[i].getX());
			face.setY(cards[i].getY());
			// Each card sprite is replaced in root by its face at the same spot.
			root.removeChild(cards[i]);
			root.addChild(face);
		}
		drawLabel.setVisible(true);
	}

	@Override
	public boolean onTouch(TouchEvent event) {
		buttonGroup.onTouch(event);
		// Every touch counts as used, whether or not a button took it.
		return true;
	}

	@Override
	public void update() {
		buttonGroup.update();
		// t runs from 0 to 1 over the first second and then stays at 1; with 200 coins, t = 0.5
		// shows previousBalance + 100.
		float t = Math.min(1.0f, (System.currentTimeMillis() - shownAt) / 1000.0f);
		balanceLabel.setText("金币余额：" + (previousBalance + Math.round(coinReward * t)));
		// The cards turn on the first update at or after one second.
		if (!revealed && t >= 1.0f) {
			reveal();
		}
	}
}
