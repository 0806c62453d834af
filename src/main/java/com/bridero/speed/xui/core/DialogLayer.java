/*
 * Wraps a panel Layer so the overlay can freeze it. The paused flag gates only update and onTouch,
 * while init, draw and release always pass through to the panel.
 */
package com.bridero.speed.xui.core;

import android.graphics.Canvas;
import android.graphics.Paint;

import engine.core.Layer;
import engine.ui.TouchEvent;

/**
 * The layer an OverlayView runs: it steps, draws and touches the screen's panel. Paused, it
 * stops stepping the panel and taking touches until the dialog is shown again or the layer is
 * cleared (the race screen pauses it in onPause and clears it in onResume); cleared, it also
 * forgets the touch in progress.
 */
public final class DialogLayer implements Layer {

	private final Layer dialog;
	private boolean paused;
	private boolean touching;

	DialogLayer(Layer dialog) {

		this.dialog = dialog;

	}

	public Layer getDialog() {

		return dialog;

	}

	@Override
	public void init() {

		dialog.init();

	}

	@Override
	public void update() {

		if (!paused) {

			dialog.update();

		}

	}

	@Override
	public void draw(Canvas canvas, Paint paint) {

		dialog.draw(canvas, paint);

	}

	@Override
	public void onTouch(TouchEvent touch) {

		if (paused) {

			return;

		}

		// A touch sequence is forwarded only if its DOWN arrived while unpaused. MOVE or UP events
		// that follow after pause or clear reset touching are dropped, so the panel never gets an
		// UP without its DOWN.
		if (touch.action == TouchEvent.DOWN) {

			touching = true;

		} else if (!touching) {

			return;

		}

		// The UP is still forwarded below after touching is cleared, which ends the sequence for
		// the panel.
		if (touch.action == TouchEvent.UP) {

			touching = false;

		}

		dialog.onTouch(touch);

	}

	@Override
	public void release() {

		dialog.release();

	}

	public void pause() {

		paused = true;
		touching = false;

	}

	void resume() {

		paused = false;

	}

	public void clear() {

		paused = false;
		touching = false;

	}

}
