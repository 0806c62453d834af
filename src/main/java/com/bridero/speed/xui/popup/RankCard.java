/*
 * Draws one entry of an animated ranking list and counts the position shown on it. Only the
 * player's own card moves: it is hidden at first, and show scales it in and starts a one-second
 * count from from to to. Other cards keep to equal to from, so their number never changes.
 */
package com.bridero.speed.xui.popup;

import engine.scene.Node;
import engine.scene.ScaleTo;
import engine.scene.Sprite;
import engine.scene.Text;

/**
 * A player's card on the global list: name, score and position. The player's own card is
 * hidden until show, then counts its position from one value to the other.
 */
final class RankCard extends Node {

	private final Text positionLabel;
	private final int from;
	private final int to;
	/**
	 * -1 means not shown yet; until show sets it, update leaves the label as built.
	 */
	private long countStart = -1;

	RankCard(boolean mine, int from, int to, String name, int score) {
		this.from = from;
		// Other cards get to = from, so any count on them changes nothing.
		this.to = mine ? to : from;
		addChild(new Sprite(mine ? "PopupRankAnim/card_mine.png" : "PopupRankAnim/card_other.png"));
		Text nameLabel = new Text(name, 22, 6);
		nameLabel.setX(-110);
		addChild(nameLabel);
		Text scoreLabel = new Text(Integer.toString(score), 20, 10);
		scoreLabel.setX(110);
		addChild(scoreLabel);
		positionLabel = new Text("第" + from + "名", 20, 3);
		positionLabel.setY(-30);
		addChild(positionLabel);
		setVisible(!mine);
	}

	public void show() {
		setVisible(true);
		setScale(0.2f);
		runAction(new ScaleTo(0.2f, 1.0f));
		countStart = System.currentTimeMillis();
	}

	/**
	 * Counts the position over one second.
	 */
	@Override
	public void update() {
		if (countStart >= 0) {
			float t = Math.min(1.0f, (System.currentTimeMillis() - countStart) / 1000.0f);
			// A rounded linear step: from 10 to 3 at t = 0.5 gives round(6.5) = 7, and t = 1 lands
			// exactly on 3.
			positionLabel.setText("第" + Math.round(from + (to - from) * t) + "名");
		}
	}
}
