/*
 * Reveals a string on a child Text node over time. setText stores the full string and runs a
 * Reveal action lasting one twentieth of a second per character; the action's apply sets the shown
 * count, and update copies that many characters into the Text. reveal sends event 2802 to the
 * listener once, on the step where the count first reaches the full length, whether that step
 * comes from the action or from finish.
 */
package com.bridero.speed.xui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import engine.scene.Action;
import engine.scene.Node;
import engine.scene.Text;
import engine.ui.ButtonEvent;
import engine.ui.ButtonListener;

/**
 * Text that appears a character at a time, twenty a second, within a width and a number of lines.
 * When all of it shows, the listener gets 2802.
 */
public final class TextBox extends Node {

	private static final float CHARS_PER_SECOND = 20.0f;

	private final Text text;
	private String fullText;
	private int lines = 1;
	/**
	 * The number of characters currently shown. It may exceed the text length, which update caps.
	 */
	private int shown;
	private ButtonListener listener;

	public TextBox(String text, int size) {
		fullText = text;
		this.text = new Text("", size, 20);
	}

	@Override
	public void setup() {
		super.setup();
		addChild(text);
	}

	public void setWidth(int width) {
		text.setWrapWidth(width);
	}

	public void setLines(int lines) {
		this.lines = lines;
	}

	/**
	 * 1 puts a little space between lines; any other value none.
	 */
	public void setAlign(byte align) {
		text.setLineSpacing(align == 1 ? 6 : 0);
	}

	public void setListener(ButtonListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts showing new text from its first character.
	 */
	public void setText(String value) {
		fullText = value;
		shown = 0;
		// Stops any earlier Reveal first. That action also reads fullText, so left running it
		// would keep setting the count for the new text at its old progress.
		stopAllActions();
		// Forty characters give 40 / 20 = 2 seconds.
		runAction(new Reveal(fullText.length() / CHARS_PER_SECOND));
	}

	/**
	 * Shows the characters the time allows; the rest waits.
	 */
	@Override
	public void update() {
		text.setText(fullText.substring(0, Math.min(shown, fullText.length())));
	}

	/**
	 * Shows all of the text at once.
	 */
	public void finish() {
		stopAllActions();
		reveal(fullText.length());
	}

	private void reveal(int count) {
		// Worked out before shown changes, so the event fires only on the step that reaches the
		// end. Calling finish on text that is already fully shown fires nothing.
		boolean done = count >= fullText.length() && shown < fullText.length();
		shown = count;
		update();
		if (done && listener != null) {
			listener.onEvent(new ButtonEvent(this, 2802));
		}
	}

	/**
	 * The clip's bottom is lines times 40; three lines end it at y 120.
	 */
	@Override
	public void onDraw(Canvas canvas, Paint paint) {
		// lines beyond the box are cut
		canvas.clipRect(-2000, -2000, 2000, lines * 40);
	}

	private final class Reveal extends Action {

		Reveal(float duration) {
			super(duration);
		}

		@Override
		public Action copy() {
			return new Reveal(duration);
		}

		@Override
		protected void apply(float t) {
			// t runs from 0 to 1 over the action. At t 0.5 with 40 characters, 20 show.
			reveal(Math.round(t * fullText.length()));
		}
	}
}
