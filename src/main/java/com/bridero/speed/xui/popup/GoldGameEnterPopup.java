/*
 * Shows a modal confirm-or-cancel prompt over a half-transparent black overlay, with a title, a
 * content image and a pulsing gift on the shared shop background. setup builds it all, scales the
 * panel up from 0.2 and brings in ok and cancel after 0.3 s. Ok reports 3301 and cancel reports
 * 3302 to the listener through a ButtonGroup, which also gets every touch and per-frame update.
 */
package com.bridero.speed.xui.popup;

import engine.ui.Button;
import engine.ui.ButtonGroup;
import engine.ui.ButtonListener;
import engine.ui.ScreenSize;
import engine.ui.TouchEvent;
import engine.scene.Action;
import engine.scene.ColorLayer;
import engine.scene.DelayAction;
import engine.scene.Node;
import engine.scene.RepeatForever;
import engine.scene.ScaleTo;
import engine.scene.Sequence;
import engine.scene.VisibleAction;
import engine.scene.Sprite;
import com.bridero.speed.xui.core.ModalLayer;

import android.graphics.Color;

public final class GoldGameEnterPopup extends ModalLayer {
    private Node root;
    private ColorLayer overlay;
    private Sprite background;
    private ButtonGroup buttons;
    private ButtonListener listener;

    private Button cancelButton;
    private Button okButton;
    private Sprite titleImage;
    private Sprite contentImage;
    private Sprite giftImage;

    public GoldGameEnterPopup(ButtonListener listener) {
        super(true);
        this.listener = listener;
        setup();
    }

    @Override
    public final void setup() {
        super.setup();

        overlay = new ColorLayer(ScreenSize.width, ScreenSize.height, Color.BLACK);
        overlay.setAlpha(0.5f);
        addChild(overlay);
        root = new Node();
        root.setup();
        addChild(root);
        // Root is centred on screen, so the title at -162 and the gift at (-260, -120) are offsets
        // from the middle of the screen.
        root.setX(ScreenSize.width / 2);
        root.setY(ScreenSize.height / 2);
        root.setVisible(false);

        background = new Sprite("PopupShop/bg.png");
        background.setX(0);
        background.setY(0);
        root.addChild(background);

        titleImage = new Sprite("PopupGoldGameEnter/title.png");
        titleImage.setX(0);
        titleImage.setY(-162);
        root.addChild(titleImage);

        contentImage = new Sprite("PopupGoldGameEnter/content.jpg");
        contentImage.setX(background.getX());
        // The content image sits 14 above the background's centre.
        contentImage.setY(background.getY() - 14);
        root.addChild(contentImage);

        giftImage = new Sprite("common/popup_gift.png");
        giftImage.setX(-260);
        giftImage.setY(-120);
        root.addChild(giftImage);
        // The gift pulses between scale 1.0 and 1.2, half a second each way, for as long as the
        // popup exists.
        giftImage.runAction(new RepeatForever(new Sequence(
                new ScaleTo(0.5f, 1.2f),
                new ScaleTo(0.5f, 1.0f))));

        buttons = new ButtonGroup();

        okButton = Button.create("PopupMessageBox/btnOk.png");
        okButton.centerAnchor();
        // The buttons go on the layer in screen coordinates, 120 either side of centre and 150
        // below it, so root's scale-in does not move them.
        okButton.setX(ScreenSize.width * 0.5f + 120);
        okButton.setY(ScreenSize.height * 0.5f + 150);
        okButton.setId(3301);
        okButton.setListener(listener);
        buttons.add(okButton);
        addChild(okButton);

        cancelButton = Button.create("PopupMessageBox/btnCancelGray.png");
        cancelButton.centerAnchor();
        cancelButton.setX(ScreenSize.width * 0.5f - 120);
        cancelButton.setY(ScreenSize.height * 0.5f + 150);
        cancelButton.setId(3302);
        cancelButton.setListener(listener);
        buttons.add(cancelButton);
        addChild(cancelButton);

        root.setVisible(true);
        root.setScale(0.2f);
        root.runAction(new ScaleTo(0.2f, 1.0f));
        // Relies on add order, with index 0 as ok and index 1 as cancel; adding or removing a
        // button means changing the count 2.
        for(int i = 0; i < 2; ++i) {
            Button btn = buttons.get(i);
            btn.setVisible(false);
            btn.runAction(new Sequence(new Action[] {
                    new DelayAction(0.3f),
                    new VisibleAction()}));
        }
    }

    @Override
    public final boolean onTouch(TouchEvent e) {
        // Returns true for any touch, whether a button was hit or not.
        buttons.onTouch(e);
        return true;
    }

    @Override
    public final void update() {
        buttons.update();
    }
}
