/*
 * Builds the whole screen once in init and then keeps selectedLevel, scrollOffset and the bar's
 * slot in step, with getBarIndex deriving the slot from the first two. Touches go to visible
 * popups first, then either drag the list or reach the ButtonGroup, whose clicks arrive in onEvent
 * as ids for the listener. Only init and setSelectedLevel change selectedLevel. The highlight,
 * prev/next, scroll and info setters must be called separately to match it.
 */
package com.bridero.speed.xui.menu;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bridero.speed.data.GameConfig;
import com.bridero.speed.data.GameData;
import com.bridero.speed.util.SoundManager;
import com.bridero.speed.xui.core.DialogListener;
import com.bridero.speed.xui.core.ModalLayer;
import com.bridero.speed.xui.popup.ActivationPopup;
import com.bridero.speed.xui.popup.PopupMessageBox;

import engine.core.Layer;
import engine.scene.Node;
import engine.scene.Sprite;
import engine.scene.Text;
import engine.ui.Button;
import engine.ui.ButtonEvent;
import engine.ui.ButtonGroup;
import engine.ui.ButtonListener;
import engine.ui.Graphics;
import engine.ui.ScreenSize;
import engine.ui.TouchEvent;

import java.util.Vector;

/**
 * Level select layer: the twenty levels in a list that shows four of them (the bar's slots) and
 * scrolls under a finger or with prev/next, the bar over the selected level's slot, the selected
 * level's goal and record, start and back. Button and popup ids go to the listener.
 */
public final class LevelSelectMenu implements Layer, ButtonListener {
	private static final int LEVELS = 20;
	private static final int SLOTS = 4;
	/**
	 * The pitch of one item in pixels: the four slots span 600 pixels, from LIST_X = 100 to 700,
	 * and the clip, the drag area and the bar all use that span.
	 */
	private static final int ITEM_WIDTH = 150;
	private static final int LIST_X = 100;
	private static final int LIST_Y = 110;

	private final DialogListener listener;
	private Node root;
	private Node list;
	private Sprite bar;
	/**
	 * Index i holds level i + 1 with button id 1300 + i, so ids 1300 to 1319 stand for levels 1 to
	 * 20.
	 */
	private Button[] items = new Button[LEVELS];
	private Sprite[] locks = new Sprite[LEVELS];
	private Button prevButton;
	private Button nextButton;
	private Text nameLabel;
	private Text goalLabel;
	private Text recordLabel;
	private ButtonGroup buttonGroup;
	private PopupMessageBox popup;
	private PopupMessageBox tip;
	private ActivationPopup activationPopup;

	private int selectedLevel;
	/**
	 * Changed only through setScrollOffset. For a selected index from 0 to 19, init, drags and
	 * scrollNext/scrollPrevious keep it between -(20 - 4) × 150 = -2400 and 0. It is a whole
	 * multiple of 150 except during a drag.
	 */
	private float scrollOffset;
	// where a drag of the list began; -1 while no finger is on the list
	private float dragX = -1;
	private float dragOffset;
	/**
	 * Set once the finger moves more than 10 pixels. From then on every event of this touch drags
	 * the list, including the UP.
	 */
	private boolean dragging;

	public LevelSelectMenu(DialogListener listener) {
		this.listener = listener;
	}

	public void init() {
		root = new Node();
		root.setup();

		Sprite bg = new Sprite("SelectLevel/bg.jpg");
		bg.setX(ScreenSize.width / 2);
		bg.setY(ScreenSize.height / 2);
		root.addChild(bg);

		Sprite title = new Sprite("SelectLevel/title.png");
		title.setX(ScreenSize.width / 2);
		title.setY(40);
		root.addChild(title);

		bar = new Sprite("SelectLevel/bar.png");
		bar.setY(LIST_Y + 65);
		root.addChild(bar);

		buttonGroup = new ButtonGroup();

		// Only the four slots of the list are drawn; the items scroll under them.
		list = new Node() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				canvas.save();
				canvas.clipRect(LIST_X, 0, LIST_X + SLOTS * ITEM_WIDTH, ScreenSize.height);
				super.draw(canvas, paint);
				canvas.restore();
			}
		};
		list.setup();
		list.setY(LIST_Y);
		root.addChild(list);

		for(int i = 0; i < LEVELS; i++) {
			items[i] = Button.create("SelectLevel/item.png");
			items[i].setPosition(i * ITEM_WIDTH + 10, 0);
			items[i].setListener(this);
			items[i].setId(1300 + i);
			list.addChild(items[i]);
			buttonGroup.add(items[i]);

			Text number = new Text("第" + (i + 1) + "关", 26, 3);
			number.setPosition(65, 65);
			items[i].addChild(number);

			locks[i] = new Sprite("common/lockForBtn.png");
			locks[i].setPosition(108, 28);
			items[i].addChild(locks[i]);
		}

		prevButton = Button.create("SelectLevel/btn_prev.png");
		prevButton.setPosition(8, LIST_Y + 35);
		prevButton.setListener(this);
		prevButton.setId(1323);
		root.addChild(prevButton);
		buttonGroup.add(prevButton);

		nextButton = Button.create("SelectLevel/btn_next.png");
		nextButton.setPosition(708, LIST_Y + 35);
		nextButton.setListener(this);
		nextButton.setId(1324);
		root.addChild(nextButton);
		buttonGroup.add(nextButton);

		Sprite info = new Sprite("SelectLevel/info_bg.png");
		info.setX(ScreenSize.width / 2);
		info.setY(325);
		root.addChild(info);

		nameLabel = new Text("", 26, 3);
		nameLabel.setColor(0xFF000000);
		nameLabel.setPosition(ScreenSize.width / 2, 290);
		root.addChild(nameLabel);

		goalLabel = new Text("", 20, 3);
		goalLabel.setColor(0xFF000000);
		goalLabel.setPosition(ScreenSize.width / 2, 325);
		root.addChild(goalLabel);

		recordLabel = new Text("", 20, 3);
		recordLabel.setColor(0xFF000000);
		recordLabel.setPosition(ScreenSize.width / 2, 355);
		root.addChild(recordLabel);

		Button startButton = Button.create("SelectLevel/btn_start.png");
		startButton.setPosition(590, 400);
		startButton.setListener(this);
		startButton.setId(1322);
		root.addChild(startButton);
		buttonGroup.add(startButton);

		Button backButton = Button.create("SelectLevel/btn_back.png");
		backButton.setPosition(20, 404);
		backButton.setListener(this);
		backButton.setId(1321);
		root.addChild(backButton);
		buttonGroup.add(backButton);

		// The list opens on the level raced last, scrolled so that it shows.
		selectedLevel = GameData.getInstance().levelIndex;
		// For example, a last-raced index of 18 gives an offset of -min(18, 16) × 150 = -2400.
		// That shows levels 17 to 20 and puts the bar in slot 18 - 16 = 2.
		setScrollOffset(-Math.min(selectedLevel, LEVELS - SLOTS) * ITEM_WIDTH);
		setBarIndex(getBarIndex(selectedLevel));
		setItemHighlighted(selectedLevel, true);
		setPrevButtonEnabled(selectedLevel > 0);
		setNextButtonEnabled(selectedLevel < LEVELS - 1);
		refreshUnlockState();
	}

	public void update() {
		buttonGroup.update();

		Vector rootNodes = root.getChildren();
		for(int i = 0; i < rootNodes.size(); i++) {
			Node v = (Node) rootNodes.get(i);
			if(v instanceof ModalLayer) {
				((ModalLayer) v).update();
			}
		}
	}

	public void draw(Canvas canvas, Paint paint) {
		root.draw(canvas, paint);
	}

	public void onTouch(TouchEvent touch) {
		// A visible blocking popup takes the touch from the list and the buttons.
		Vector rootNodes = root.getChildren();
		// From the top child down, a visible blocking popup ends the touch here whether or not it
		// took it. A non-blocking popup that took the touch only stops this walk, and the touch
		// still reaches the list and the buttons below.
		for(int i = rootNodes.size() - 1; i >= 0; i--) {
			Node v = (Node) rootNodes.get(i);
			if(v instanceof ModalLayer && v.isVisible()) {
				boolean result = ((ModalLayer) v).onTouch(touch);
				if(((ModalLayer) v).isBlocking()) {
					return;
				}
				if(result) {
					break;
				}
			}
		}

		// A finger moved along the list drags it; let go, it stops on a whole item.
		if(touch.action == TouchEvent.DOWN) {
			// The list area is the four slots, x 100 to 700, and 130 pixels down from LIST_Y =
			// 110. A DOWN anywhere else sets dragX to -1, so no drag can start from it.
			boolean onList = touch.x >= LIST_X && touch.x < LIST_X + SLOTS * ITEM_WIDTH
					&& touch.y >= LIST_Y && touch.y < LIST_Y + 130;
			dragX = onList ? touch.x : -1;
			dragOffset = scrollOffset;
			// Every DOWN still goes on to the ButtonGroup below, so an item is pressed before it
			// is known whether the touch is a drag.
			dragging = false;
		} else if(dragX >= 0 && (dragging || touch.action == TouchEvent.MOVE && Math.abs(touch.x - dragX) > 10)) {
			if(!dragging) {
				// the item under the finger is not pressed by a drag
				buttonGroup.onTouch(new TouchEvent(TouchEvent.UP, -1, -1));
				dragging = true;
			}
			// The offset is clamped to the list's range. Dragging from x 300 to 180 with
			// dragOffset -300 gives -300 + 180 - 300 = -420, which lies between -2400 and 0.
			float offset = Math.max(-(LEVELS - SLOTS) * ITEM_WIDTH, Math.min(0, dragOffset + touch.x - dragX));
			if(touch.action == TouchEvent.UP) {
				// On release the list snaps to the nearest whole item: -420 / 150 = -2.8 rounds to
				// -3, so an offset of -450 shows levels 4 to 7.
				offset = Math.round(offset / ITEM_WIDTH) * ITEM_WIDTH;
				dragX = -1;
			}
			setScrollOffset(offset);
			setBarIndex(getBarIndex(selectedLevel));
			return;
		}
		buttonGroup.onTouch(touch);
	}

	public void release() {
		root.release();
		buttonGroup.clear();
	}

	@Override
	public void onEvent(ButtonEvent event) {
		int id = event.getId();
		// Id 2502 comes from the activation popup, which advances in place. Every other id,
		// including items 1300 to 1319, back 1321, start 1322, prev 1323 and next 1324, goes to
		// the listener.
		if(id == 2502) {
			if(activationPopup != null) {
				SoundManager.getInstance().playButton();
				activationPopup.advance();
			}
		} else {
			listener.postMode(id);
		}
	}

	public int getSelectedLevel() {
		return selectedLevel;
	}

	/**
	 * The tip whose button (2207) hides it.
	 */
	public void showTip(String message) {
		hideTip();
		tip = new PopupMessageBox(this, message, 1, false);
		tip.setConfirmId(2207);
		root.addChild(tip);
	}

	public void hideTip() {
		if(tip != null) {
			root.removeChild(tip);
			tip = null;
		}
	}

	/**
	 * The lock on each level above the highest one open, and the selected level's info.
	 */
	public void refreshUnlockState() {
		for(int i = 0; i < LEVELS; i++) {
			// levelProgress is the highest open index, so with a progress of 4, levels 1 to 5 are
			// open and levels 6 to 20 show a lock.
			locks[i].setVisible(i > GameData.getInstance().levelProgress);
		}
		updateLevelInfo();
	}

	/**
	 * The offer to open every level through the activation: confirm 1224, cancel 1222.
	 */
	public void setPopupVisible(boolean visible) {
		if(popup != null) {
			root.removeChild(popup);
			popup = null;
		}
		if(visible) {
			popup = new PopupMessageBox(this, "主人，正版激活后即可开启全部关卡，马上激活吗？", 2, false);
			popup.setConfirmId(1224);
			popup.setCancelId(1222);
			root.addChild(popup);
		}
	}

	public void openActivation() {
		if(activationPopup == null) {
			// The popup is made only once while it is open, so a second call neither stacks
			// another popup nor replays the prompt sound.
			activationPopup = new ActivationPopup(3, this);
			root.addChild(activationPopup);
			SoundManager.getInstance().playOneShot("please_activate");
		}
	}

	public void closeActivation() {
		if(activationPopup != null) {
			root.removeChild(activationPopup);
			activationPopup = null;
		}
	}

	public int getItemWidth() {
		return ITEM_WIDTH;
	}

	/**
	 * The slot of the bar a level is in: 0 to 3 while it shows, below 0 or above 3 while the
	 * list is scrolled past it.
	 */
	public int getBarIndex(int level) {
		// For example, at offset -450 level index 5 is in slot 5 - 3 = 2, and index 2 is in slot
		// -1, so it is hidden.
		return level + Math.round(scrollOffset / ITEM_WIDTH);
	}

	/**
	 * After the selection moved on: a selected level past the last slot scrolls the list until
	 * it is in that slot, and the bar goes to its slot.
	 */
	public void scrollNext() {
		int slot = getBarIndex(selectedLevel);
		if(slot > SLOTS - 1) {
			// For example, index 7 at offset -450 is in slot 4, so the list moves one more item to
			// -600 and the bar goes to slot 3.
			setScrollOffset(scrollOffset - (slot - (SLOTS - 1)) * ITEM_WIDTH);
		}
		setBarIndex(getBarIndex(selectedLevel));
	}

	/**
	 * After the selection moved back: a selected level before the first slot scrolls the list
	 * until it is in that slot, and the bar goes to its slot.
	 */
	public void scrollPrevious() {
		int slot = getBarIndex(selectedLevel);
		if(slot < 0) {
			// Subtracting a negative slot scrolls the list right: slot -2 at offset -600 moves to
			// -300, which puts that level in slot 0.
			setScrollOffset(scrollOffset - slot * ITEM_WIDTH);
		}
		setBarIndex(getBarIndex(selectedLevel));
	}

	/**
	 * The bar shows over its slot only while the selected level is in it.
	 */
	public void setBarIndex(int index) {
		// Slot centres run from 100 + 75 = 175 for slot 0 to 625 for slot 3, and x is set even
		// while the bar is hidden.
		bar.setX(LIST_X + index * ITEM_WIDTH + ITEM_WIDTH / 2);
		bar.setVisible(index >= 0 && index < SLOTS);
	}

	public void setItemHighlighted(int level, boolean highlighted) {
		items[level].setImage(Graphics.loadBitmap(highlighted ? "SelectLevel/item_on.png" : "SelectLevel/item.png"));
	}

	public void setNextButtonEnabled(boolean enabled) {
		nextButton.setEnabled(enabled);
	}

	public void setPrevButtonEnabled(boolean enabled) {
		prevButton.setEnabled(enabled);
	}

	/**
	 * Scrolls the list: 0 shows levels 1 to 4, -ITEM_WIDTH levels 2 to 5 and so on. Items off
	 * the slots take no touch.
	 */
	public void setScrollOffset(float offset) {
		scrollOffset = offset;
		list.setX(LIST_X + offset);
		for(int i = 0; i < LEVELS; i++) {
			// An item shows while any part of it overlaps the slots. At offset -420, item 2 sits
			// at slot -0.8 and still shows, while item 1 at -1.8 does not.
			float slot = i + offset / ITEM_WIDTH;
			items[i].setVisible(slot > -1 && slot < SLOTS);
		}
	}

	public void setSelectedLevel(int level) {
		// Nothing else is refreshed here: the highlight, prev/next, the bar and the labels keep
		// their old state until their own setters, scrollNext/scrollPrevious or updateLevelInfo
		// run.
		selectedLevel = level;
	}

	/**
	 * The selected level's name and lock, the place it must be won in, its best time.
	 */
	public void updateLevelInfo() {
		GameData gd = GameData.getInstance();
		nameLabel.setText("第" + (selectedLevel + 1) + "关" + (selectedLevel > gd.levelProgress ? "（尚未解锁）" : ""));
		goalLabel.setText("过关目标：前" + GameConfig.levelRanks[selectedLevel] + "名");
		int time = gd.records[selectedLevel];
		// Records are in milliseconds, with 0 meaning none. For example, 83456 shows as 1:23.45: 1
		// minute, 83 % 60 = 23 seconds and 8345 % 100 = 45 hundredths.
		recordLabel.setText(time == 0 ? "最佳成绩：暂无" : String.format("最佳成绩：%d:%02d.%02d",
				time / 60000, time / 1000 % 60, time / 10 % 100));
	}
}
