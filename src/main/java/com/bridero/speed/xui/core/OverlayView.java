/*
 * Bridges Android's views and the engine. The constructor picks the panel, wraps it in a
 * DialogLayer and starts a main-looper loop that reposts itself every FRAME_MS. Each tick updates
 * the shared ActionManager, updates the layer only while the dialog shows, and invalidates the
 * view so onDraw paints the layer. MotionEvents become TouchEvents only while the dialog is
 * visible; otherwise onTouchEvent returns false so the views beneath receive them. Detaching from
 * the window ends the loop.
 */
package com.bridero.speed.xui.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.bridero.speed.xui.menu.GameDialog;
import com.bridero.speed.xui.menu.LevelSelectMenu;
import com.bridero.speed.xui.menu.MenuDialogPanel;
import com.bridero.speed.xui.menu.SelectCarPanel;

import engine.core.Layer;
import engine.scene.ActionManager;
import engine.ui.TouchEvent;

/**
 * The view over a screen that runs its panel: about 30 frames a second it steps the actions and
 * the panel and draws them; while the dialog is visible it takes the touches, otherwise they go
 * on to the screen. The screen id picks the panel; param is handed to it.
 */
public class OverlayView extends SurfaceView {

	public static final int MAIN_MENU = 101;
	public static final int SELECT_CAR = 102;
	public static final int SELECT_LEVEL = 103;

	/**
	 * A 33 ms gap between posts gives at most about 30 ticks a second, and the real rate drops by
	 * the time each tick takes.
	 */
	private static final int FRAME_MS = 33;

	private final DialogLayer layer;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Handler frames = new Handler(Looper.getMainLooper());
	private boolean dialogVisible;
	private boolean keyEnabled = true;
	private boolean running = true;

	private final Runnable frame = new Runnable() {

		@Override
		public void run() {

			if (!running) {

				return;

			}

			ActionManager.getInstance().update();

			if (dialogVisible) {

				layer.update();

			}

			invalidate();
			frames.postDelayed(this, FRAME_MS);

		}

	};

	public OverlayView(Context context, int screenId, boolean dialogVisible,
			DialogListener listener, Object param) {

		super(context);
		// A SurfaceView skips onDraw by default, so without this call the panel would never be
		// drawn.
		setWillNotDraw(false);
		this.dialogVisible = dialogVisible;
		layer = new DialogLayer(createPanel(screenId, listener, param));
		layer.init();
		// The first tick runs on the main thread after the constructor returns, when init has
		// already prepared the layer.
		frames.post(frame);

	}

	private static Layer createPanel(int screenId, DialogListener listener, Object param) {

		switch (screenId) {

		case MAIN_MENU:
			return new MenuDialogPanel(listener);

		case SELECT_CAR:
			return new SelectCarPanel(listener, (String) param);

		case SELECT_LEVEL:
			return new LevelSelectMenu(listener);

		default:
			return new GameDialog(listener);

		}

	}

	public DialogLayer getLayer() {

		return layer;

	}

	public void setDialogVisible(boolean visible) {

		dialogVisible = visible;

		if (visible) {

			// Showing the dialog again unpauses the layer, while hiding it leaves the paused state
			// unchanged.
			layer.resume();

		}

	}

	public void setKeyEnabled(boolean enabled) {

		keyEnabled = enabled;

	}

	public boolean isKeyEnabled() {

		return keyEnabled;

	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		// Only the constructor posts the first tick, so a later attach does not restart the loop.
		running = false;
		frames.removeCallbacks(frame);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (dialogVisible) {

			layer.draw(canvas, paint);

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!dialogVisible) {

			return false;

		}

		int action = event.getActionMasked();
		// Only ACTION_DOWN and ACTION_UP keep their meaning. Pointer-down, pointer-up, cancel and
		// every other action all become MOVE.
		int type = action == MotionEvent.ACTION_DOWN ? TouchEvent.DOWN
				: action == MotionEvent.ACTION_UP ? TouchEvent.UP : TouchEvent.MOVE;
		layer.onTouch(new TouchEvent(type, event.getX(), event.getY()));
		return true;

	}

}
