/*
 * Shows a modal activation prompt with one or two screens chosen by the activation type. Each
 * screen swaps the content image and the confirm button's image and event id. The constructor
 * stores the type and listener, then setup draws step 0 through showStep and plays a pop-in: the
 * panel grows from 0.2 to full scale, and the step's buttons appear after 0.3 s. Callers move to
 * the next screen with advance, and the ok button's id tells the listener whether more steps
 * follow.
 */
package com.bridero.speed.xui.popup;

import engine.ui.Button;
import engine.ui.ButtonGroup;
import engine.ui.ButtonListener;
import engine.ui.Graphics;
import engine.ui.ScreenSize;
import engine.ui.TouchEvent;
import engine.scene.Action;
import engine.scene.ColorLayer;
import engine.scene.DelayAction;
import engine.scene.Node;
import engine.scene.ScaleTo;
import engine.scene.Sequence;
import engine.scene.VisibleAction;
import engine.scene.Sprite;
import com.bridero.speed.util.Utils;
import com.bridero.speed.xui.core.ModalLayer;

import android.graphics.Color;

public final class ActivationPopup extends ModalLayer {
    /**
     * One row per activation type, and each entry is the image number for a step. The type must be
     * 0 to 3, and a row's length is its step count, so types 0 and 1 have two steps while types 2
     * and 3 have only one.
     */
    private static final int[][] stepTable = {{1, 3}, {1, 2}, {1}, {3}};
    private int type = 0;
    private int step = 0;
    private ButtonListener listener;

    private ColorLayer overlay;
    private Node root;
    private Sprite background;
    private Sprite content;
    private Button closeButton;
    private Button okButton;
    // Buttons that fade in once the popup has opened
    private Button[] stepButtons = new Button[2];
    private ButtonGroup buttons;

    public ActivationPopup(int activationType, ButtonListener listener) {
        super(true);
        type = activationType;
        this.listener = listener;
        setup();
    }

    /**
     * Loads content_N and button_N for the step's image number N, then sets up the buttons. Before
     * the last step, close is hidden and ok carries 2502; on the last step, close shows and ok
     * carries 2503. For type 0, step 0 uses image 1 with id 2502, and step 1 uses image 3 with id
     * 2503 and close shown.
     */
    private void showStep(int step) {
        this.step = step;

        int imgId = stepTable[type][this.step];
        content.setImage(Graphics.loadBitmap(String.format("PopupActivation/content_%d.jpg", imgId)));
        okButton.setImage(Graphics.loadBitmap(String.format("PopupActivation/button_%d.png", imgId)));

        if(this.step < stepTable[type].length - 1) {
            closeButton.setVisible(false);
            okButton.setId(2502);
            // stepButtons is refilled here so that setup's fade-in only touches buttons this step
            // shows; a hidden close button is left out as null.
            stepButtons[0] = okButton;
            stepButtons[1] = null;
        } else {
            closeButton.setVisible(true);
            okButton.setId(2503);
            stepButtons[0] = okButton;
            stepButtons[1] = closeButton;
        }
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
        // Root sits at the screen centre, so the children added to root are placed relative to the
        // middle of the screen.
        root.setX(ScreenSize.width / 2);
        root.setY(ScreenSize.height / 2);
        root.setVisible(false);

        background = new Sprite("PopupActivation/bg.png");
        background.setX(0);
        background.setY(0);
        root.addChild(background);

        content = new Sprite();
        content.setup();
        content.setX(background.getX());
        content.setY(background.getY() - 34);
        root.addChild(content);

        buttons = new ButtonGroup();

        // The buttons are added to the layer, not to root, so they use screen coordinates and are
        // not scaled by root's pop-in.
        okButton = Button.create("PopupActivation/button_1.png");
        okButton.centerAnchor();
        okButton.setX(ScreenSize.width * 0.5f);
        okButton.setY(ScreenSize.height * 0.5f + 149);
        okButton.setListener(listener);
        buttons.add(okButton);
        addChild(okButton);

        closeButton = Button.create("PopupActivation/btn_close.png");
        closeButton.centerAnchor();
        closeButton.setX(ScreenSize.width * 0.5f - 251);
        closeButton.setY(ScreenSize.height * 0.5f - 158);
        closeButton.setId(2501);
        closeButton.setListener(listener);
        buttons.add(closeButton);
        addChild(closeButton);

        // This must run after both buttons exist, since showStep sets their images, ids and
        // visibility.
        showStep(0);

        root.setVisible(true);
        root.setScale(0.2f);
        root.runAction(new ScaleTo(0.2f, 1.0f));
        // Only buttons listed in stepButtons are hidden and delayed. On the first step of type 0,
        // close was already hidden by showStep and stays hidden.
        for(int i = 0; i < stepButtons.length; ++i) {
            Button btn = stepButtons[i];
            if(btn != null) {
                btn.setVisible(false);
                btn.runAction(new Sequence(new Action[] {
                        new DelayAction(0.3f),
                        new VisibleAction()}));
            }
        }
    }

    @Override
    public final boolean onTouch(TouchEvent e) {
        // Returns true for every touch, whether or not a button took it.
        buttons.onTouch(e);
        return true;
    }

    @Override
    public final void update() {
        buttons.update();
    }

    /**
     * Moves one step on. The row's last index and step + 1 go to Utils.clampInt, and the result
     * indexes stepTable inside showStep, so it has to stay within the type's row.
     */
    public final void advance() {
        showStep(Utils.clampInt(stepTable[type].length - 1, step + 1));
    }
}
