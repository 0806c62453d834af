/*
 * Draws a bar from three bitmaps placed at the node's origin: the background in full, then the
 * bottom image cut to the target fraction, then the bar image cut to the current value, so the
 * filled part covers the target part. Only the value changes over time. animateTo records a start
 * point, and update, called each frame, moves the value by the wall-clock time that has passed.
 */
package com.bridero.speed.xui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import engine.scene.Node;
import engine.ui.Graphics;

/**
 * A bar drawn from its left end (or, vertical, from its bottom): the background, the target part and the filled part
 * over it, each the given fraction of the full length.
 */
public final class ProgressBar extends Node {

	private final Bitmap bar;
	private final Bitmap bottom;
	private final Bitmap background;
	/**
	 * Fraction of the full length. drawPart clamps it to 0..1, so a value outside that range is
	 * kept as it is but draws as empty or full.
	 */
	private float value;
	private final float target;
	private final boolean vertical;
	private float animFrom;
	private float animTo;
	private long animStart;
	/**
	 * Above zero while an animation runs; update sets it back to zero once the animation has
	 * reached its end.
	 */
	private long animDuration;

	public ProgressBar(String barPath, String bottomPath, String backgroundPath, float value,
			float target, boolean vertical) {
		bar = Graphics.loadBitmap(barPath);
		bottom = Graphics.loadBitmap(bottomPath);
		background = Graphics.loadBitmap(backgroundPath);
		this.value = value;
		this.target = target;
		this.vertical = vertical;
	}

	/**
	 * Moves the filled part to a fraction over the given milliseconds, as update runs.
	 */
	public void animateTo(long duration, float to) {
		animFrom = value;
		animTo = to;
		animStart = System.currentTimeMillis();
		animDuration = duration;
	}

	@Override
	public void update() {
		if (animDuration > 0) {
			// The share of time elapsed, capped at 1. With 500 ms set and 250 ms gone, t is 0.5
			// and the value lands halfway from animFrom to animTo.
			float t = Math.min(1.0f, (System.currentTimeMillis() - animStart) / (float) animDuration);
			value = animFrom + (animTo - animFrom) * t;
			if (t >= 1.0f) {
				animDuration = 0;
			}
		}
	}

	private void drawPart(Canvas canvas, Bitmap image, float fraction, Paint paint) {
		float f = Math.max(0, Math.min(1, fraction));
		int w = image.getWidth();
		int h = image.getHeight();
		// Source and destination are the same rectangle, so the cut part is drawn in place and
		// never scaled. Horizontally, width 200 and fraction 0.25 keep x 0..50. Vertically, height
		// 100 and fraction 0.3 keep y 70..100, the bottom of the image.
		Rect src = vertical ? new Rect(0, Math.round(h * (1 - f)), w, h) : new Rect(0, 0, Math.round(w * f), h);
		canvas.drawBitmap(image, src, src, paint);
	}

	@Override
	public void onDraw(Canvas canvas, Paint paint) {
		// Drawing order matters: the bar goes last so it lies over the target part, which lies
		// over the background.
		canvas.drawBitmap(background, 0, 0, paint);
		drawPart(canvas, bottom, target, paint);
		drawPart(canvas, bar, value, paint);
	}
}
