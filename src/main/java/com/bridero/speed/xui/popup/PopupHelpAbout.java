/*
 * Builds a modal Help or About panel, chosen by the helpMode flag given to the constructor. The
 * flag picks the title and content images and the id that the OK button reports to the listener.
 * setup lays a half-transparent black layer over the screen, scales a centred panel node from 0.2
 * to full size, and reveals the OK button after a short delay. Touches and per-frame updates are
 * passed only to the button group.
 */
package com.bridero.speed.xui.popup;

import engine.ui.Button;
import engine.ui.ButtonGroup;
import engine.ui.ButtonListener;
import engine.ui.ScreenSize;
import engine.ui.TouchEvent;
import engine.scene.ColorLayer;
import engine.scene.DelayAction;
import engine.scene.Node;
import engine.scene.ScaleTo;
import engine.scene.Sequence;
import engine.scene.Sprite;
import engine.scene.VisibleAction;
import com.bridero.speed.xui.core.ModalLayer;

public final class PopupHelpAbout extends ModalLayer
{
    private ButtonListener listener;

    private Node root;

    private ColorLayer background;
    private Sprite bgImage;
    private Sprite titleImage;
    private Sprite contentImage;

    private ButtonGroup buttonGroup;
    private Button okButton;
    /**
     * Read by setup, so it must be assigned before setup runs, as the constructor does.
     */
    private boolean helpMode;

    public PopupHelpAbout(ButtonListener listener, boolean helpMode)
    {
        // The constructor stores listener and helpMode first, because setup reads both.
        super(true);

        this.listener = listener;
        this.helpMode = helpMode;

        setup();
    }

    @Override
    public void setup()
    {
        super.setup();

        // Background color
        background = new ColorLayer(ScreenSize.width, ScreenSize.height, 0xFF000000);
        background.setAlpha(0.5f);
        addChild(background);

        // Root node
        root = new Node();
        root.setup();
        // Children of root use offsets from the screen centre, because root itself is moved to the
        // centre just below.
        addChild(root);

        // Translate to the center of the popup
        root.setX(ScreenSize.width / 2);
        root.setY(ScreenSize.height / 2);

        // Background image
        root.setVisible(false);
        {
            bgImage = new Sprite("PopupShop/bg.png");
            bgImage.setX(0);
            bgImage.setY(0);
            root.addChild(bgImage);
        }

        // Title image
        {
            titleImage = new Sprite("MainMenu/" + (helpMode ? "help_title.png" : "about_title.png"));
            titleImage.setX(0);
            // The negative offset places the title above the panel centre.
            titleImage.setY(-162);
            root.addChild(titleImage);
        }

        { // Content image
            contentImage = new Sprite("MainMenu/" + (helpMode ? "help_content.png" : "about_content.png"));
            contentImage.setAnchor(0.5f, 0.5f);
            contentImage.setX(bgImage.getX());
            // Anchored at its centre and placed 15 units above the background's centre, so it sits
            // slightly high inside the panel.
            contentImage.setY(bgImage.getY() - 15);
            root.addChild(contentImage);
        }

        // Buttons
        {
            buttonGroup = new ButtonGroup();

            // Ok
            {
                // The button is added to the popup rather than to root, so it uses screen
                // coordinates and is not scaled by the panel's grow animation.
                okButton = Button.create("PopupMessageBox/btnOk.png");
                okButton.setup();
                okButton.setPosition(ScreenSize.width / 2, ScreenSize.height / 2 + 150);
                // The two ids let one shared listener tell a Help dismissal (3201) from an About
                // dismissal (3202).
                okButton.setId(helpMode ? 3201 : 3202);
                okButton.setListener(listener);
                okButton.setPressScale(1.5f);
                buttonGroup.add(okButton);
                addChild(okButton);
                okButton.setVisible(false);
            }
        }

        // Animation: root
        root.setVisible(true);
        // Starts at 20% size and grows to full size in 0.2 s.
        root.setScale(0.2f);
        {
            ScaleTo scaleAction = new ScaleTo(0.2f, 1.0f);
            root.runAction(scaleAction);
        }

        // Animation: buttons
        {
            Sequence sequence = new Sequence(
                    new DelayAction(0.3f),
                    new VisibleAction()
            );
            // The 0.3 s delay is longer than the 0.2 s panel scale, so OK appears only once the
            // panel has finished growing.
            okButton.runAction(sequence);
        }
    }

    @Override
    public boolean onTouch(TouchEvent event)
    {
        buttonGroup.onTouch(event);
        // Reports every touch as handled, whether or not the button group used it.
        return true;
    }

    @Override
    public void update()
    {
        buttonGroup.update();
    }
}
