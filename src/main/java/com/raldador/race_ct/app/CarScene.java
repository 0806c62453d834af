/*
 * A plain Android view that paints the show-room behind the car select panel at fixed canvas
 * coordinates and turns taps in the paint row into messages for the screen. The screen's setters
 * store the car index and three flags, then invalidate, so onDraw repaints from them; the car's
 * colour comes from the saved paint choice. The tap areas in onTouchEvent reuse swatch and the
 * same rectangles onDraw paints, so the two must change together.
 */
package com.raldador.race_ct.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.bridero.speed.data.CarRules;
import com.bridero.speed.data.GameData;

/**
 * The show-room under the car select panel, drawn plainly in 2D: the floor, the car in its paint,
 * the station's lift, the glow of an upgrade and, in the skin view, the paints to pick and the
 * done button. Laid out, it asks the sync handler for the car to show; a paint picked goes to the
 * refresh handler, done to the screen's handler as command 31.
 */
final class CarScene extends View {
	private final SelectCarScreen screen;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index into GameData.carColors and the CarRules paint tables, so it must stay within those
	 * arrays.
	 */
	private int car;
	private boolean buffVisible;
	private boolean stationVisible;
	/**
	 * True only in the skin view. It both draws the swatches and the done button and makes
	 * onTouchEvent consume touches.
	 */
	private boolean touchEnabled;

	CarScene(SelectCarScreen screen) {
		super(screen);
		this.screen = screen;
	}

	void setCar(int index) {
		car = index;
		invalidate();
	}

	void setBuffVisible(boolean visible) {
		buffVisible = visible;
		invalidate();
	}

	void setStationVisible(boolean visible) {
		stationVisible = visible;
		invalidate();
	}

	void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Any size change, the first layout included, sends the sync handler an empty message 0.
		screen.syncHandler.sendEmptyMessage(0);
	}

	private void fill(int color) {
		paint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFF1B2A49);
		fill(0xFF2C3E66);
		canvas.drawOval(290, 250, 620, 330, paint);
		if (stationVisible) {
			fill(0xFFE0B020);
			canvas.drawRect(330, 150, 345, 300, paint);
			canvas.drawRect(565, 150, 580, 300, paint);
			canvas.drawRect(330, 290, 580, 302, paint);
		}
		if (buffVisible) {
			fill(0x66E08A1E);
			canvas.drawOval(320, 170, 590, 320, paint);
		}
		// the car: the faster, the lower
		int color = GameData.getInstance().carColors[car];
		// A saved colour of 0 means the car's own paint; any other value picks from the shared
		// paints table.
		fill(color == 0 ? CarRules.carPaints[car] : CarRules.paints[color]);
		// Car 0 sits at 212 and car 4 at 224, so each index lowers the body by 3 pixels.
		int top = 212 + 3 * car;
		canvas.drawRoundRect(355, top, 555, 275, 18, 18, paint);
		canvas.drawRoundRect(405, top - 32, 505, top + 10, 16, 16, paint);
		fill(0xFF9ECBE8);
		canvas.drawRoundRect(415, top - 24, 495, top + 2, 10, 10, paint);
		fill(0xFF101010);
		canvas.drawCircle(400, 278, 20, paint);
		canvas.drawCircle(510, 278, 20, paint);
		if (touchEnabled) {
			for (int i = 0; i < CarRules.paints.length; i++) {
				// Swatch 0 shows the car's own paint, matching how a saved colour of 0 is drawn on
				// the body above.
				fill(i == 0 ? CarRules.carPaints[car] : CarRules.paints[i]);
				canvas.drawRoundRect(swatch(i), 360, swatch(i) + 60, 410, 8, 8, paint);
				fill(0xFFFFFFFF);
				paint.setTextSize(16);
				canvas.drawText(CarRules.paintNames[i], swatch(i), 430, paint);
			}
			fill(0xFF2E8B3D);
			canvas.drawRoundRect(640, 360, 760, 410, 12, 12, paint);
			fill(0xFFFFFFFF);
			paint.setTextSize(24);
			canvas.drawText("完成", 676, 394, paint);
		}
	}

	private static int swatch(int i) {
		// Each swatch starts 85 pixels after the one before it and is 60 wide: swatch 0 at 180,
		// swatch 1 at 265.
		return 180 + i * 85;
	}

	/**
	 * Takes the touches only in the skin view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			// Returning false lets SelectCarScreen.dispatchTouchEvent pass the touch on to the
			// panel.
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getY() >= 360 && event.getY() < 410) {
			float x = event.getX();
			for (int i = 0; i < CarRules.paints.length; i++) {
				if (x >= swatch(i) && x < swatch(i) + 60) {
					// Sends the swatch index, the same code that is stored as the saved colour.
					screen.refreshHandler.sendEmptyMessage(i);
				}
			}
			if (x >= 640 && x < 760) {
				// Done is data command 31, the same code the back key sends while the skin view is
				// open.
				screen.handler.sendEmptyMessage(0x01000000 | 31);
			}
		}
		// Every touch in the skin view is consumed, even one outside any button, so the panel gets
		// none.
		return true;
	}
}
