/*
 * Modal pause menu with three stacked buttons (quit, reset, continue) over a dimmed screen. setup
 * builds the centred panel, scales it in from 0.2, and reveals all three buttons together after
 * 0.3 s. Each button reports its own id to the shared listener. Touches and per-frame updates go
 * only to the button group.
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

public final class PopupPause extends ModalLayer
{
    private ButtonListener listener;

    private Node root;

    private ColorLayer background;
    private Sprite bgImage;

    private ButtonGroup buttonGroup;
    private Button quitButton;
    private Button resetButton;
    private Button continueButton;

    public PopupPause(ButtonListener listener)
    {
        super(true);

        // Stored before setup, because setup hands it to every button.
        this.listener = listener;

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
        addChild(root);

        // Translate to the center of the popup
        root.setX(ScreenSize.width / 2);
        root.setY(ScreenSize.height / 2);

        // Background image
        root.setVisible(false);
        {
            bgImage = new Sprite("PopupPause/bg.png");
            bgImage.setX(0);
            bgImage.setY(0);
            root.addChild(bgImage);
        }

        // Buttons
        {
            buttonGroup = new ButtonGroup();

            // QUIT
            {
                quitButton = Button.create("PopupPause/quit.png");
                quitButton.setup();
                // Ids 3801 to 3803 map to quit, reset and continue, so one listener can branch on
                // them.
                quitButton.setId(3801);
                quitButton.setListener(listener);
                // The buttons are spaced 81 apart in screen coordinates. Quit is at +81, reset at
                // the centre and continue at -81.
                quitButton.setPosition(ScreenSize.width/2, ScreenSize.height/2+81);
                buttonGroup.add(quitButton);
                addChild(quitButton);
                quitButton.setVisible(false);
            }

            // RESET
            {
                resetButton = Button.create("PopupPause/reset.png");
                resetButton.setup();
                resetButton.setId(3802);
                resetButton.setListener(listener);
                resetButton.setPosition(ScreenSize.width/2, ScreenSize.height/2);
                buttonGroup.add(resetButton);
                addChild(resetButton);
                resetButton.setVisible(false);
            }

            // CONTINUE
            {
                continueButton = Button.create("PopupPause/continue.png");
                continueButton.setup();
                continueButton.setId(3803);
                continueButton.setListener(listener);
                continueButton.setPosition(ScreenSize.width/2, ScreenSize.height/2-81);
                buttonGroup.add(continueButton);
                addChild(continueButton);
                continueButton.setVisible(false);
            }
        }

        // Animation: root
        root.setVisible(true);
        root.setScale(0.2f);
        {
            ScaleTo scaleAction = new ScaleTo(0.2f, 1.0f);
            root.runAction(scaleAction);
        }

        // Animation: buttons
        {
            // Each button gets its own Sequence instance rather than sharing one. All three use
            // the same 0.3 s delay, so they appear at the same moment, after the panel has
            // finished scaling.
            Sequence quitSequence = new Sequence(
                    new DelayAction(0.3f),
                    new VisibleAction()
            );

            Sequence resetSequence = new Sequence(
                    new DelayAction(0.3f),
                    new VisibleAction()
            );

            Sequence continueSequence = new Sequence(
                    new DelayAction(0.3f),
                    new VisibleAction()
            );

            quitButton.runAction(quitSequence);
            resetButton.runAction(resetSequence);
            continueButton.runAction(continueSequence);
        }
    }

    @Override
    public boolean onTouch(TouchEvent event)
    {
        buttonGroup.onTouch(event);
        // Every touch is reported as handled, even when no button used it.
        return true;
    }

    @Override
    public void update()
    {
        buttonGroup.update();
    }
}
