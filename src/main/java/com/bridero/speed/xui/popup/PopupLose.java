/*
 * Modal "lose" popup that shows a message, replay and continue buttons, and an optional car-parcel
 * offer. setup builds every element once. refreshButtons then reads GameData to decide whether the
 * offer is shown, and if so which of the two parcel buttons appears. Both parcel buttons share one
 * position, so refreshButtons keeps at most one of them visible. Touches and updates go through
 * one button group that holds all four buttons.
 */
package com.bridero.speed.xui.popup;

import engine.ui.Button;
import engine.ui.ButtonGroup;
import engine.ui.ButtonListener;
import engine.ui.ScreenSize;
import engine.ui.TouchEvent;
import engine.scene.ColorLayer;
import engine.scene.Node;
import engine.scene.RepeatForever;
import engine.scene.RotateBy;
import engine.scene.Sprite;
import engine.scene.Text;
import com.bridero.speed.data.GameData;
import com.bridero.speed.xui.core.ModalLayer;

public final class PopupLose extends ModalLayer
{
    private ButtonListener listener;

    private Node root;

    private ColorLayer background;
    private Sprite bgImage;
    private Sprite lineImage;
    private Sprite giftBg;

    private Text messageLabel;
    private String message;
    
    private Sprite buyCarImage;
    private Sprite replayImage;

    private ButtonGroup buttonGroup;
    private Button replayButton;
    private Button continueButton;
    private Button parcel4Button;
    private Button parcel5Button;
    
    private int maxCount = 4;

    public PopupLose(ButtonListener listener, String message)
    {
        super(true);

        this.listener = listener;
        // Read by setup for the message label, so it is set before setup runs.
        this.message = message;
        this.maxCount = 4;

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
        {
            bgImage = new Sprite("PopupLose/bg.png");
            bgImage.setX(0);
            bgImage.setY(-31);
            root.addChild(bgImage);
        }

        // Message label
        {
            messageLabel = new Text(message, 32, 3);
            messageLabel.setColor(0xFF000000);
            messageLabel.setX(0);
            messageLabel.setY(-1);
            root.addChild(messageLabel);
        }

        {
            lineImage = new Sprite("PopupLose/line.png");
            // Adding ScreenSize.width/2 and height/2 turns panel-relative offsets into screen
            // coordinates, because these sprites hang off the popup and not off the centred root.
            // For example, with bgImage at y = -31, this line lands 116 below the screen centre.
            lineImage.setX(ScreenSize.width/2 + bgImage.getX());
            lineImage.setY(ScreenSize.height/2+bgImage.getY() + 147);
            addChild(lineImage);
        }
        
        {
            buyCarImage = new Sprite("PopupLose/buycar.png");
            buyCarImage.setX(ScreenSize.width/2 + bgImage.getX() - 175);
            buyCarImage.setY(ScreenSize.height/2+bgImage.getY() + 147);
            addChild(buyCarImage);
        }
        
        {
            replayImage = new Sprite("PopupLose/replay.png");
            replayImage.setX(ScreenSize.width/2 + bgImage.getX());
            replayImage.setY(ScreenSize.height/2+bgImage.getY() + 141);
            addChild(replayImage);
        }

        // Buttons
        {
            buttonGroup = new ButtonGroup();
            // Gift background
            {
                giftBg = new Sprite("car/gift_bg.png");
                giftBg.setX(ScreenSize.width/2 + bgImage.getX() + 100);
                giftBg.setY(ScreenSize.height/2+bgImage.getY() + 150);

                addChild(giftBg);

                // Spins the glow behind the offer at -270 degrees every 3 s, which is -90 degrees
                // per second, with no end.
                giftBg.runAction(new RepeatForever(new RotateBy(3,-270f)));
            }
            
            {
                // Placed at exactly the same spot as parcel5Button. Only their visibility, set by
                // refreshButtons, tells them apart.
                parcel4Button = Button.create("car/btnCarParcel_4.png");
                parcel4Button.setX(ScreenSize.width/2 + bgImage.getX() + 38);
                parcel4Button.setY(ScreenSize.height/2+bgImage.getY() + 90);
                parcel4Button.setId(2332);
                parcel4Button.setListener(listener);
                buttonGroup.add(parcel4Button);
                addChild(parcel4Button);
            }
            
            {
                parcel5Button = Button.create("car/btnCarParcel_5.png");
                parcel5Button.setX(ScreenSize.width/2 + bgImage.getX() + 38);
                parcel5Button.setY(ScreenSize.height/2+bgImage.getY() + 90);
                // 2332 and 2333 let the shared listener tell which parcel was picked.
                parcel5Button.setId(2333);
                parcel5Button.setListener(listener);
                buttonGroup.add(parcel5Button);
                addChild(parcel5Button);
            }

            // Replay
            {
                replayButton = Button.create("common/game_end_replay.png");
                replayButton.setup();
                replayButton.setListener(listener);
                
                replayButton.setId(2301);
                replayButton.setPosition(ScreenSize.width / 2 - 130, ScreenSize.height / 2 + 211);
                // Gives the button a custom hit area instead of relying on its image size alone.
                // The continue button uses the same values.
                replayButton.setHitArea(-10, -5, 155, 53);
                addChild(replayButton);
                buttonGroup.add(replayButton);
            }

            // Continue
            {
                continueButton = Button.create("common/game_end_continue.png");
                continueButton.setup();
                continueButton.setListener(listener);
                continueButton.setId(2302);
                continueButton.setX(ScreenSize.width / 2 + 130);
                // Copies replay's y so the two end-game buttons line up, mirrored at -130 and +130
                // from the centre.
                continueButton.setY(replayButton.getY());
                continueButton.setHitArea(-10, -5, 155, 53);
                addChild(continueButton);
                buttonGroup.add(continueButton);
            }

        }
        // Must run after every sprite and button above exists, since it toggles their visibility.
        refreshButtons();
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
    
    /**
     * Reads GameData on every call, so calling it again after the data changes shows or hides the
     * offer to match. The offer elements and the plain replay image are always toggled as opposite
     * sets.
     */
    public void refreshButtons()
    {
        // The offer needs car parcels, plus car 4 or car 5 still locked. cars must have at least
        // six entries.
        if (GameData.getInstance().hasCarParcels() && (GameData.getInstance().cars[4].locked||GameData.getInstance().cars[5].locked)) {
            giftBg.setVisible(true);          
            buyCarImage.setVisible(true);
            lineImage.setVisible(true);
            replayImage.setVisible(false);
            // When cars 4 and 5 are both still locked, car 4 wins and only its button shows.
            if (GameData.getInstance().cars[4].locked) {
               // Reached when car 4 is locked, whatever car 5's state is.
               parcel4Button.setVisible(true);
               parcel5Button.setVisible(false);
            }else
            if (GameData.getInstance().cars[5].locked) {
               parcel4Button.setVisible(false);
               parcel5Button.setVisible(true);
            }
        }
        else{
            buyCarImage.setVisible(false);
            lineImage.setVisible(false);
            replayImage.setVisible(true);
            parcel4Button.setVisible(false);
            parcel5Button.setVisible(false);
            giftBg.setVisible(false);
        }
    }
}
