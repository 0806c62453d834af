/*
 * Draws a login award day from its state image, with a 第n天 label where n is day + 1, so day 0
 * reads as day 1; the label is white only in state 3.
 */
package com.bridero.speed.xui.popup;

import engine.scene.Node;
import engine.scene.Sprite;
import engine.scene.Text;

/**
 * One day of the login award grid. State 1 is a day already signed, 2 today and 3 a day to come.
 */
final class DayAward extends Node {

	DayAward(PopupLoginAward owner, int state, int day) {
		addChild(new Sprite("PopupLoginAward/day_" + state + ".png"));
		Text label = new Text("第" + (day + 1) + "天", 20, 3);
		label.setColor(state == 3 ? 0xFFFFFFFF : 0xFF000000);
		addChild(label);
	}
}
