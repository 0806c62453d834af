/* Stand-in for the 2D engine's layer: a screen part that is set up, stepped, drawn and touched. */
package engine.core;

import android.graphics.Canvas;
import android.graphics.Paint;

import engine.ui.TouchEvent;

public interface Layer {
    void init();

    void update();

    void draw(Canvas canvas, Paint paint);

    void onTouch(TouchEvent touch);

    void release();
}
