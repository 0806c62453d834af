/*
 * Full-screen loading overlay that shows a gauge arrow, a numeric percentage, a logo and one
 * randomly chosen tip from GameConfig.tips. setup builds the scene once, centred on a root node,
 * and ends by calling setProgress(0). After that, setProgress updates the number and the arrow's
 * rotation together from one progress value.
 */
package com.bridero.speed.xui.popup;

import engine.ui.Graphics;
import engine.ui.ScreenSize;
import engine.scene.ColorLayer;
import engine.scene.Node;
import engine.scene.NumberSprite;
import engine.scene.Sprite;
import engine.scene.Text;
import com.bridero.speed.data.GameConfig;
import com.bridero.speed.util.Utils;

public final class PopupLoading extends Node
{
    private ColorLayer background;

    private Node root;

    private Sprite bgImage;
    private Sprite arrowImage;
    private Sprite logoImage;
    private Sprite percentImage;
    private Text tipLabel;

    private NumberSprite numberLabel;

    public PopupLoading()
    {
        setup();
    }

    @Override
    public void setup()
    {
        super.setup();

        // Background color
        background = new ColorLayer(ScreenSize.width, ScreenSize.height, 0xFF000000);
        // Fully opaque, unlike the half-transparent popups, so nothing behind the overlay shows
        // while loading.
        background.setAlpha(1.0f);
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
            bgImage = new Sprite("PopupLoading/bg.jpg");
            bgImage.setX(0);
            bgImage.setY(-50);
            root.addChild(bgImage);
        }

        {
            arrowImage = new Sprite("PopupLoading/arrow.png");
            // Anchored near its bottom edge, so rotating it swings the tip around its base like a
            // gauge needle.
            arrowImage.setAnchor(0.5f, 0.95f);
            arrowImage.setX(0);
            arrowImage.setY(15);
            root.addChild(arrowImage);
        }

        {
            numberLabel = new NumberSprite(50, Graphics.loadBitmap("PopupLoading/number.png"));
            numberLabel.setX(5);
            numberLabel.setY(50);

            numberLabel.setValue(4);
            root.addChild(numberLabel);

        }

        {
            percentImage = new Sprite("PopupLoading/percent.png");
            percentImage.setAnchor(0.0f, 0.5f);
            // Reads numberLabel's position, so the number must be placed before this sprite.
            percentImage.setX(numberLabel.getX() + 5);
            percentImage.setY(numberLabel.getY() + 8);
            root.addChild(percentImage);
        }

        {
            logoImage = new Sprite("MainMenu/logo_all.png");
            logoImage.setScale(0.75f);
            logoImage.setX(0);
            logoImage.setY(130);
            root.addChild(logoImage);
        }

        {
            // The tip is picked once per overlay. It is added to this node rather than to root, so
            // 400, 445 are screen coordinates.
            tipLabel = new Text(GameConfig.tips[Utils.randomInt(0, GameConfig.tips.length)], 18, 19);
            tipLabel.setX(400);
            tipLabel.setY(445);
            tipLabel.setColor(0xFFFFFFFF);
            addChild(tipLabel);
        }

        // Sets the initial number and arrow angle from progress 0.
        setProgress(0);
    }

    public void setProgress(int progress)
    {
        // Both the number and the angle use the value after Utils.clampInt(100, progress), so they
        // always stay in step.
        numberLabel.setValue(Utils.clampInt(100, progress));


        float min = -100;
        float max = 100;

        // Rotate the arrow from min to max as the progress goes from 0 to 100
        float angle = min + (max - min) * Utils.clampInt(100, progress) * 0.01f;
        arrowImage.setRotation(angle);
    }
}
