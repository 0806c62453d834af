/*
 * Modal popup for the daily login reward. It shows a panel with seven DayAward tiles and a claim
 * button. The day passed to the constructor decides each tile's state: earlier indices get 1, the
 * matching index gets 2 and later ones get 3. The panel grows in and the claim button appears
 * afterwards. This popup has no button group, so touches and updates go straight to the single
 * claim button.
 */
package com.bridero.speed.xui.popup;

import engine.ui.Button;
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

public final class PopupLoginAward extends ModalLayer
{
    private ButtonListener listener;

    private Node root;

    private ColorLayer background;
    private Sprite bgImage;
    private Sprite titleImage;

    private Button claimButton;

    /**
     * Compared with zero-based tile indices 0..6. A value of 0 marks the first tile as 2 and the
     * rest as 3.
     */
    private int day;

    public PopupLoginAward(int day, ButtonListener listener)
    {
        super(true);

        this.listener = listener;
        this.day = day;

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
            bgImage = new Sprite("PopupLoginAward/bg.png");
            bgImage.setX(0);
            bgImage.setY(0);
            root.addChild(bgImage);
        }

        // Title image
        {
            titleImage = new Sprite("PopupLoginAward/title.png");
            titleImage.setX(0);
            titleImage.setY(-203);
            root.addChild(titleImage);
        }

        // Day grid: first row holds days 1-4, second row days 5-7
        for (int i = 0; i < 7; i++){
            // Example with day = 2: tiles 0 and 1 get state 1, tile 2 gets 2, and tiles 3 to 6 get
            // 3.
            DayAward view = new DayAward(this, i < day ? 1 : i == day ? 2 : 3, i);
            root.addChild(view);

            float x = bgImage.getX();
            float y = bgImage.getY() - 30;

            // Indices 0 to 3 form the top row at y = -102 with x = -180, -60, 60, 180. Indices 4
            // to 6 form the bottom row at y = 42 with x = -120, 0, 120, which centres three tiles
            // under four.
            if((i/4) == 0){
                y -= 72;
                x += -180 + (i * 120);
            } else {
                y += 72;
                x += (i%4)*120 - 120;
            }
            view.setX((int) x);
            view.setY((int) y);
        }

        // Buttons
        {
            // Claim
            {
                claimButton = Button.create("PopupLoginAward/btn_get.png");
                claimButton.setup();
                // Placed in screen coordinates on the popup itself, 173 below the centre, so the
                // panel's scale animation does not affect it.
                claimButton.setPosition(ScreenSize.width / 2, ScreenSize.height / 2 + 173);
                claimButton.setId(2101);
                claimButton.setListener(listener);
                claimButton.setPressScale(1.5f);
                addChild(claimButton);
                claimButton.setVisible(false);
            }
        }

        // Animation: Panel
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
            // Revealed 0.3 s after setup, once the 0.2 s panel scale has completed.
            claimButton.runAction(sequence);
        }
    }

    @Override
    public boolean onTouch(TouchEvent event)
    {
        // The claim button gets every touch directly, and every touch is reported as handled.
        claimButton.onTouch(event);
        return true;
    }

    @Override
    public void update()
    {
        claimButton.update();
    }
}
