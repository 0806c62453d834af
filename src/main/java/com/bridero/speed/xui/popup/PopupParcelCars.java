/*
 * Modal offer for a car parcel, built from carType. The value picks the title and content image
 * files, and the same layout is used for every type. setup builds a centred panel with a pulsing
 * gift icon, adds Buy and Cancel to a button group, and finally calls playEntrance. playEntrance
 * scales the panel in and reveals the two buttons after a delay. Touches and updates pass only to
 * the button group.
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
import engine.scene.RepeatForever;
import engine.scene.ScaleTo;
import engine.scene.Sequence;
import engine.scene.Sprite;
import engine.scene.VisibleAction;
import com.bridero.speed.xui.core.ModalLayer;

public final class PopupParcelCars extends ModalLayer
{
    private ButtonListener listener;

    private Node root;

    private ColorLayer background;
    private Sprite bgImage;
    private Sprite titleImage;
    private Sprite contentImage;
    private Sprite giftImage;

    private ButtonGroup buttonGroup;
    private Button buyButton;
    private Button cancelButton;

    /**
     * Goes straight into the image file names, for example 3 gives title_3.png and content_3.jpg.
     */
    private int carType;

    public PopupParcelCars(ButtonListener listener, int carType)
    {
        super(true);

        this.listener = listener;
        this.carType = carType;

        setup();
    }

    /**
     * Uses the button group's entries at indices 0 and 1. It must run after setup has added Buy
     * and Cancel, in that order.
     */
    private void playEntrance()
    {
        // Animation: Panel
        root.setVisible(true);
        root.setScale(0.2f);
        {
            ScaleTo scaleAction = new ScaleTo(0.2f, 1.0f);
            root.runAction(scaleAction);
        }

        // Animation: buttons
        for (int i = 0; i < 2; i++)
        {
            // Each button is hidden here and shown again by its own delayed Sequence, so it
            // appears 0.3 s later, after the 0.2 s panel scale.
            final Button b = buttonGroup.get(i);
            b.setVisible(false);
            Sequence sequence = new Sequence(
                    new DelayAction(0.3f),
                    new VisibleAction()
            );
            b.runAction(sequence);
        }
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
            bgImage = new Sprite("PopupShop/bg.png");
            bgImage.setX(0);
            bgImage.setY(0);
            root.addChild(bgImage);
        }

        // Title image
        {
            titleImage = new Sprite("PopupParcelCars/title_" + carType + ".png");
            titleImage.setX(0);
            titleImage.setY(-162);
            root.addChild(titleImage);
        }

        // Content image
        {
            contentImage = new Sprite("PopupParcelCars/content_" + carType + ".jpg");
            contentImage.setX(bgImage.getX());
            contentImage.setY(bgImage.getY() - 14);
            root.addChild(contentImage);
        }
        
        // Gift image
        {
            giftImage = new Sprite("common/popup_gift.png");
            // Placed at the panel's upper-left, outside the content image.
            giftImage.setX(-260);
            giftImage.setY(-140);
            root.addChild(giftImage);
            // One cycle grows to 1.2 and shrinks back to 1.0 in 1 s. RepeatForever keeps it
            // pulsing for as long as the popup exists.
            final Sequence gift_sequence = new Sequence(
                    new ScaleTo(0.5f, 1.2f),
                    new ScaleTo(0.5f, 1.0f)
            );
            giftImage.runAction(new RepeatForever(gift_sequence));
        }

        // Buttons
        {
            buttonGroup = new ButtonGroup();

            // Buy
            {
                buyButton = Button.create("PopupMessageBox/btnBuy.png");
                buyButton.setup();
                // Buy sits 120 right of centre and Cancel 120 left, both 150 below the centre in
                // screen coordinates.
                buyButton.setX(ScreenSize.width*0.5f + 120);
                buyButton.setY(ScreenSize.height*0.5f + 150);
                // 3501 is Buy and 3502 is Cancel, which lets the shared listener tell them apart.
                buyButton.setId(3501);
                buyButton.setListener(listener);
                buttonGroup.add(buyButton);
                addChild(buyButton);
            }

            // Cancel
            {
                cancelButton = Button.create("PopupMessageBox/btnCancelGray.png");
                cancelButton.setup();
                cancelButton.setX(ScreenSize.width*0.5f - 120);
                cancelButton.setY(ScreenSize.height*0.5f + 150);
                cancelButton.setId(3502);
                cancelButton.setListener(listener);
                buttonGroup.add(cancelButton);
                addChild(cancelButton);
            }
        }

        playEntrance();
    }

    @Override
    public boolean onTouch(TouchEvent event)
    {
        buttonGroup.onTouch(event);
        return true;
    }

    @Override
    public void update()
    {
        buttonGroup.update();
    }
}
