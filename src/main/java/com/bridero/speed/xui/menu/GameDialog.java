/*
 * Keeps every popup as a child of one root Node. Each frame, update steps the ModalLayers in order
 * and polls the extension timer. onTouch offers each touch from the last-added popup down, and
 * popup buttons return through onEvent as ids for the listener. Separate fields remember the
 * message box, award, shop and result popups, so showing a new one replaces the old one. panelText
 * and panelLost remember the base panel so that showPanel can rebuild it.
 */
package com.bridero.speed.xui.menu;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bridero.speed.data.EventManager;
import com.bridero.speed.util.SoundManager;
import com.bridero.speed.util.Utils;
import com.bridero.speed.xui.core.DialogListener;
import com.bridero.speed.xui.core.ModalLayer;
import com.bridero.speed.xui.core.TimedEvent;
import com.bridero.speed.xui.popup.AwardPopup;
import com.bridero.speed.xui.popup.GoldGameOnceAgainPopup;
import com.bridero.speed.xui.popup.GuidePopup;
import com.bridero.speed.xui.popup.NewAchievementBadge;
import com.bridero.speed.xui.popup.PopupLose;
import com.bridero.speed.xui.popup.PopupMessageBox;
import com.bridero.speed.xui.popup.PopupParcelCars;
import com.bridero.speed.xui.popup.PopupPause;
import com.bridero.speed.xui.popup.RaceResultPopup;
import com.bridero.speed.xui.popup.RankUpPopup;
import com.bridero.speed.xui.popup.ShopPopup;
import com.bridero.speed.xui.popup.StoryPopup;

import engine.core.Layer;
import engine.scene.Node;
import engine.ui.ButtonEvent;
import engine.ui.ButtonListener;
import engine.ui.ScreenSize;
import engine.ui.TouchEvent;

import java.io.IOException;
import java.util.Vector;

/**
 * The race's panel: it opens the race's popups over the race and forwards their button ids to
 * the listener. The goal before the start and a lost race are its base panel, which showPanel
 * brings back after a reward; the bounty extension offer answers 2329 by itself after ten
 * seconds.
 */
public final class GameDialog implements Layer, ButtonListener {
	private final DialogListener listener;
	private Node root;
	private NewAchievementBadge badge;
	private PopupMessageBox messageBox;
	private AwardPopup awardPopup;
	private ShopPopup shopPopup;
	private RaceResultPopup resultPopup;
	private TimedEvent timer;
	private String panelText;
	private boolean panelLost;

	public GameDialog(DialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void init() {
		root = new Node();
		root.setup();
		badge = new NewAchievementBadge();
		badge.setX(ScreenSize.width / 2);
		// The badge is made and placed once, and showNotice adds this same node each time.
		badge.setY(70);
	}

	@Override
	public void update() {
		Vector nodes = root.getChildren();
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i) instanceof ModalLayer) {
				((ModalLayer) nodes.get(i)).update();
			}
		}
		// Checked every frame: once more than duration ms have passed, the timer is dropped before
		// 2329 is posted, so the id is sent only once.
		if (timer != null && System.currentTimeMillis() - timer.startTime > timer.duration) {
			timer = null;
			listener.postMode(2329);
		}
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		root.draw(canvas, paint);
	}

	/**
	 * The topmost visible popup takes the touch; a blocking one keeps it from those beneath.
	 */
	@Override
	public void onTouch(TouchEvent touch) {
		Vector nodes = root.getChildren();
		// The walk starts at the end because the last-added popup counts as the top one.
		for (int i = nodes.size() - 1; i >= 0; i--) {
			if (nodes.get(i) instanceof ModalLayer) {
				ModalLayer popup = (ModalLayer) nodes.get(i);
				// A visible popup that ignores the touch still stops the walk if it blocks, and
				// hidden popups are skipped.
				if (popup.isVisible() && (popup.onTouch(touch) || popup.isBlocking())) {
					return;
				}
			}
		}
	}

	@Override
	public void onEvent(ButtonEvent event) {
		// Popups built with this as their listener report their buttons here, and the id is passed
		// on unchanged.
		listener.postMode(event.getId());
	}

	@Override
	public void release() {
		root.release();
	}

	private void open(ModalLayer popup) {
		// New popups go last in the child list, which makes them the top for both onTouch and
		// closeTop.
		root.addChild(popup);
	}

	private static void close(ModalLayer popup) {
		if (popup != null) {
			popup.close();
		}
	}

	public boolean isOpen() {
		Vector nodes = root.getChildren();
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i) instanceof ModalLayer) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Closes the popup on top.
	 */
	public void closeTop() {
		Vector nodes = root.getChildren();
		for (int i = nodes.size() - 1; i >= 0; i--) {
			if (nodes.get(i) instanceof ModalLayer) {
				((ModalLayer) nodes.get(i)).close();
				return;
			}
		}
	}

	/**
	 * Closes every popup; the base panel is kept for showPanel.
	 */
	public void clearPanel() {
		// Each closeTop takes the last ModalLayer off root, so the loop runs once for each open
		// popup.
		while (isOpen()) {
			closeTop();
		}
	}

	/**
	 * Brings back the base panel: the goal, or the lost race with its offers as they are now.
	 */
	public void showPanel() {
		if (panelText == null) {
			return;
		}
		// panelLost chooses the popup: after showLose a PopupLose returns with the same message,
		// and after showGoal a one-button message box returns.
		if (panelLost) {
			showLose(panelText);
		} else {
			showGoal(panelText);
		}
	}

	/**
	 * Closes every popup and forgets the base panel.
	 */
	public void closeAll() {
		clearPanel();
		// With panelText cleared, showPanel does nothing until the next showGoal or showLose, and
		// dropping the timer cancels a pending 2329.
		panelText = null;
		timer = null;
	}

	public void dismiss() {
		closeAll();
	}

	/**
	 * Closes the messages and rewards, leaving the panels beneath them.
	 */
	public void clearRewards() {
		close(messageBox);
		close(awardPopup);
		messageBox = null;
		awardPopup = null;
	}

	public void clearTimer() {
		timer = null;
	}

	public void closeShop() {
		close(shopPopup);
		shopPopup = null;
	}

	public void showGoal(String goal) {
		panelText = goal;
		panelLost = false;
		// The goal box is not kept in messageBox, so showConfirm, showMessage and clearRewards
		// leave it open.
		open(new PopupMessageBox(this, goal, 1, false));
	}

	public void showLose(String message) {
		panelText = message;
		panelLost = true;
		open(new PopupLose(this, message));
	}

	/**
	 * The story of a level (1-based) from its raw text, with its sound; false when it has none.
	 */
	public boolean showStory(int level) {
		String[] lines;
		try {
			// For level 3 this reads the raw resource story_3 and later plays game_story_3. A
			// missing resource or a read error shows nothing and returns false.
			lines = Utils.readLines(Utils.openRawByName("story_" + level));
		} catch (IOException | Resources.NotFoundException e) {
			return false;
		}
		StoryPopup story = new StoryPopup(this, lines);
		open(story);
		story.showNextLine();
		SoundManager.getInstance().playOneShot("game_story_" + level);
		return true;
	}

	public void showCarOffer(int car) {
		open(new PopupParcelCars(this, car));
	}

	public void showConfirm(String message, int confirmId, int cancelId) {
		// Only one tracked message box is open at a time, so the previous confirm or message is
		// closed before the new one opens.
		close(messageBox);
		messageBox = new PopupMessageBox(this, message, 2, false);
		messageBox.setConfirmId(confirmId);
		messageBox.setCancelId(cancelId);
		open(messageBox);
	}

	public void showMessage(String message, int confirmId, boolean particles) {
		close(messageBox);
		messageBox = new PopupMessageBox(this, message, 1, particles);
		messageBox.setConfirmId(confirmId);
		open(messageBox);
	}

	/**
	 * The bounty time is up: 2328 buys the extension, 2329 (or ten seconds) ends the race.
	 */
	public void showExtensionOffer() {
		showConfirm("时间到！主人要延时继续比赛吗？延时还送50万金币哦！", 2328, 2329);
		// Once 10000 ms have passed, update posts 2329, unless clearTimer or closeAll drops the
		// timer first.
		timer = new TimedEvent("extension", 10000);
	}

	public void showHint(int x, int y, int w, int h, int eventId) {
		open(new GuidePopup(this, x, y, w, h, eventId));
	}

	/**
	 * While the race is paused only the menu's buttons sound.
	 */
	public void showPauseMenu() {
		SoundManager.getInstance().setRestricted(true);
		SoundManager.getInstance().allowSound("button");
		open(new PopupPause(this));
	}

	public void showShop() {
		closeShop();
		shopPopup = new ShopPopup(this, 2);
		open(shopPopup);
	}

	public void showOnceAgain() {
		open(new GoldGameOnceAgainPopup(this));
	}

	public void showRankUp() {
		open(new RankUpPopup(this));
	}

	public void showReward(int[][] rewards, int confirmId, String message) {
		close(awardPopup);
		// This award carries a confirm id, whereas showRewards makes one with neither an id nor a
		// message.
		awardPopup = new AwardPopup(this, rewards, message);
		awardPopup.setConfirmId(confirmId);
		open(awardPopup);
	}

	public void showRewards(int[][] rewards) {
		close(awardPopup);
		awardPopup = new AwardPopup(this, rewards);
		open(awardPopup);
	}

	public void showResult(int rank, int raceTime, int score, int coinReward, int previousBalance,
			int[] seeds, int correctIndex, String drawText, int drawAmount, boolean newRecord,
			boolean timeStar, boolean rankStar, boolean itemStar) {
		// The three star flags are packed in the order time, rank, item, and resultPopup keeps the
		// popup for showVipPanel.
		resultPopup = new RaceResultPopup(this, rank, raceTime, score, coinReward, previousBalance,
				seeds, correctIndex, drawText, drawAmount, newRecord,
				new boolean[] { timeStar, rankStar, itemStar });
		open(resultPopup);
	}

	/**
	 * VIP is on: the result shows the VIP mark in place of its VIP button.
	 */
	public void showVipPanel() {
		// Does nothing before the first showResult; after that it acts on the last result, even if
		// that result has been closed.
		if (resultPopup != null) {
			resultPopup.showVip();
		}
	}

	/**
	 * Shows one waiting achievement notice.
	 */
	public void showNotice() {
		// Adds the badge to root for each notice and tells EventManager that one notice was taken.
		root.addChild(badge);
		badge.playAnimation();
		EventManager.getInstance().takeNotice();
	}
}
