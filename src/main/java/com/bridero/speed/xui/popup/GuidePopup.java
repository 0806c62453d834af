/*
 * Points the player at one screen rectangle by dimming everything else, placing an invisible
 * button of the same size over it that sends eventId to the listener, and bobbing a hint image
 * above it. Every touch is forwarded only to that button and reported as handled.
 */
package com.bridero.speed.xui.popup;

import engine.ui.Button;
import engine.ui.ButtonListener;
import engine.ui.Graphics;
import engine.ui.ScreenSize;
import engine.ui.TouchEvent;
import engine.scene.MoveAction;
import engine.scene.RepeatForever;
import engine.scene.Sequence;
import engine.scene.Sprite;
import com.bridero.speed.xui.core.ModalLayer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;

public final class GuidePopup extends ModalLayer {
    private int eventId;
    private int areaX, areaY, areaWidth, areaHeight;
    private ButtonListener listener;

    private Button hotArea;
    private Sprite hintImage;

    public GuidePopup(
            ButtonListener listener,
            int x, int y, int w, int h,
            int eventId) {
        super(true);
        this.listener = listener;
        areaX = x;
        areaY = y;
        areaWidth = w;
        areaHeight = h;
        this.eventId = eventId;

        setup();
    }

    @Override
    public final void setup() {
        super.setup();

        hintImage = new Sprite("PopupGuide/clickMe.png");
        addChild(hintImage);
        // The hint is centred over the rectangle and 100 above its top edge; for an area of (100,
        // 200, 80, 40) it sits at (140, 100).
        hintImage.setX(areaX + areaWidth / 2);
        hintImage.setY(areaY - 100);
        // Moves 20 one way and back again forever, so the hint bobs in place.
        hintImage.runAction(new RepeatForever(new Sequence(
                new MoveAction(20),
                new MoveAction(-20))));

        // Built from the rectangle alone, so the button covers exactly the undimmed hole.
        hotArea = Button.create(areaX, areaY, areaWidth, areaHeight);
        hotArea.setup();
        hotArea.setListener(listener);
        hotArea.setId(eventId);
        addChild(hotArea);
    }

    @Override
    public final void onDraw(Canvas canvas, Paint paint) {
        // save and restore keep the clip from affecting anything drawn after this.
        canvas.save();

        // Dim the whole screen except the highlighted area
        canvas.clipRect(
                areaX,
                areaY,
                areaX + areaWidth,
                areaY + areaHeight,
                Region.Op.DIFFERENCE);
        // With the clip in place, this half-alpha black fill covers only the area outside the
        // rectangle.
        Graphics.fillRect(canvas, 0, 0, ScreenSize.width, ScreenSize.height, Color.BLACK, 0.5f);

        canvas.restore();
    }

    @Override
    public final boolean onTouch(TouchEvent e) {
        // Only the hot area sees touches, and true is returned either way.
        hotArea.onTouch(e);
        return true;
    }

    @Override
    public final void update() {
        hotArea.update();
    }
}
