/*
 * Stacks the reward's icon, chosen by id as item_<id>.png, above an x<count> label 45 units lower;
 * it only draws and handles no touches.
 */
package com.bridero.speed.xui.popup;

import engine.scene.Node;
import engine.scene.Sprite;
import engine.scene.Text;

/**
 * One reward: its icon and the count under it. Ids: 1 gold, 2 missiles, 3 thunders, 4 boosts,
 * 5 bounty tickets, 6 to 11 cars, 12 the VIP car.
 */
final class AwardItem extends Node {

	AwardItem(int id, int count) {
		addChild(new Sprite("PopupAwardInfo/item_" + id + ".png"));
		Text label = new Text("x" + count, 22, 17);
		label.setY(45);
		addChild(label);
	}
}
