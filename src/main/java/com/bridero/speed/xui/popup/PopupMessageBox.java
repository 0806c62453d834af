/*
 * Modal message box with a text label, a figure image, OK and optional Cancel buttons, and
 * optional particle bursts. buttonMode 1 centres only OK, and mode 2 places Cancel left and OK
 * right. setup builds the scene and starts a 500 ms timer. From then on, update fires a burst at a
 * random spot near the centre each time the timer expires and re-arms it at 1000 ms. When no
 * imagePath is given, a half-transparent black layer is used as the backdrop.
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
import engine.scene.ParticleEmitter;
import engine.scene.ScaleTo;
import engine.scene.Sequence;
import engine.scene.Sprite;
import engine.scene.Text;
import engine.scene.VisibleAction;
import com.bridero.speed.util.Utils;
import com.bridero.speed.xui.core.ModalLayer;
import com.bridero.speed.xui.core.TimedEvent;

public final class PopupMessageBox extends ModalLayer
{
    private ButtonListener listener;

    private Node root;

    private Node content;

    private Sprite bgImage;
    private Sprite girlImage;

    private Text messageLabel;
    private String text;
    /**
     * Fixed default label colour. setup reads it when the label is built.
     */
    private int textColor = 0xFF000000;


    private ButtonGroup buttonGroup;
    private Button okButton;
    private Button cancelButton;

    /**
     * Only 1 and 2 are handled. Any other value leaves both buttons at their default positions,
     * and Cancel is never revealed.
     */
    private int buttonMode;

    private int phase;

    private String imagePath;

    private boolean showParticles;
    private ParticleEmitter particle;
    private TimedEvent particleTimer;

    public PopupMessageBox(ButtonListener listener, String text, int buttonMode, String imagePath, boolean showParticles)
    {
        super(true);

        this.listener = listener;
        this.text = text;
        this.buttonMode = buttonMode;
        this.phase = 0;
        this.imagePath = imagePath;
        this.showParticles = showParticles;

        setup();
    }

    public PopupMessageBox(ButtonListener listener, String text, int buttonMode, boolean showParticles)
    {
        // Delegates with a null imagePath, which selects the dimmed colour-layer backdrop.
        this(listener, text, buttonMode, null, showParticles);
    }

    @Override
    public void setup()
    {
        super.setup();

        // With an image path, the image is centred on screen as the backdrop instead of the dark
        // overlay.
        if (imagePath != null)
        {
            content = new Sprite(imagePath);
            content.setX(ScreenSize.width / 2);
            content.setY(ScreenSize.height / 2);
        }
        else
        {
            content = new ColorLayer(ScreenSize.width, ScreenSize.height, 0xFF000000);
            content.setAlpha(0.5f);
        }

        addChild(content);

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
            bgImage = new Sprite("PopupMessageBox/bg.png");
            bgImage.setX(0);
            bgImage.setY(0);
            root.addChild(bgImage);
        }

        // Girl image
        {
            girlImage = new Sprite("PopupMessageBox/girl.png");
            // Anchored at its bottom centre, so y = 51 is where the figure's feet rest and the
            // rest of it extends upward.
            girlImage.setAnchor(0.5f, 1.0f);
            girlImage.setX(-178);
            girlImage.setY(51);
            root.addChild(girlImage);
        }

        // Message label
        {
            messageLabel = new Text(text, 20, 6);
            messageLabel.setColor(textColor);
            messageLabel.setX(-64);
            messageLabel.setY(-34);
            // Long text wraps at 245 units, starting from x = -64, to the right of the figure.
            messageLabel.setWrapWidth(245);
            messageLabel.setLineSpacing(5);
            root.addChild(messageLabel);
        }

        // Buttons
        {
            buttonGroup = new ButtonGroup();

            // Ok
            {
                okButton = Button.create("PopupMessageBox/btnOk.png");
                okButton.setup();
                
                okButton.setId(2201);
                okButton.setListener(listener);
                okButton.setPressScale(1.2f);
                buttonGroup.add(okButton);
                addChild(okButton);
                okButton.setVisible(false);
            }

            // Cancel
            {
                // Created in every mode, but revealed only in mode 2.
                cancelButton = Button.create("PopupMessageBox/btnCancelGray.png");
                cancelButton.setup();
                cancelButton.setId(2202);
                cancelButton.setListener(listener);
                cancelButton.setPressScale(1.2f);
                buttonGroup.add(cancelButton);
                addChild(cancelButton);
                cancelButton.setVisible(false);
            }

            if (buttonMode == 1)
            {
                // Single-button layout: OK centred 91 below the screen centre.
                okButton.setPosition(ScreenSize.width / 2, ScreenSize.height / 2 + 91);
            }
            else if (buttonMode == 2)
            {
                // Two-button layout: OK 103 right and Cancel 103 left of centre, on the same row.
                okButton.setPosition(ScreenSize.width / 2 + 103, ScreenSize.height / 2 + 91);
                cancelButton.setPosition(ScreenSize.width / 2 - 103, ScreenSize.height / 2 + 91);
            }
        }

        // Particle effect
        if (showParticles)
        {
            particle = new ParticleEmitter("Particle/wuxing.png", (byte)0);
            particle.configure();
            particle.setLooping();
            particle.setRandomRotation();
            particle.setFadeOut();
            particle.setX(ScreenSize.width / 2);
            particle.setY(ScreenSize.height / 2);
            addChild(particle);
            // Created stopped, so it emits nothing until update calls burst.
            particle.stop();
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
            Sequence sequence = new Sequence(
                    new DelayAction(0.3f),
                    new VisibleAction()
            );
            okButton.runAction(sequence);
        }

        // In mode 1 Cancel gets no reveal action, so it stays invisible.
        if (buttonMode == 2)
        {
            Sequence sequence = new Sequence(
                    new DelayAction(0.3f),
                    new VisibleAction()
            );
            cancelButton.runAction(sequence);
        }

        // Created even when showParticles is false. In that case update just re-arms it without
        // emitting anything.
        particleTimer = new TimedEvent("showParticle", 500L);
    }

    /**
     * Replaces the default OK id 2201 so a caller can route this dialog's confirm to its own
     * handler. It must be called after construction.
     */
    public void setConfirmId(int id)
    {
        okButton.setId(id);
    }

    @Override
    public boolean onTouch(TouchEvent event)
    {
        buttonGroup.onTouch(event);
        return true;
    }

    /**
     * Same as setConfirmId, but for Cancel's default id 2202.
     */
    public void setCancelId(int id)
    {
        cancelButton.setId(id);
    }

    @Override
    public void update()
    {
        buttonGroup.update();

        if (particleTimer != null)
        {
            TimedEvent timer = particleTimer;
            // Fires once more than duration milliseconds have passed since the timer's startTime.
            if (System.currentTimeMillis() - timer.startTime > timer.duration)
            {
                String name = particleTimer.name;
                // Cleared before handling, so each expiry is processed once and a new timer
                // replaces it.
                particleTimer = null;

                if (name == "showParticle")
                {
                    if (particle != null)
                    {
                        // The burst centre is shifted from the screen centre by up to about 150
                        // horizontally and 100 vertically, as returned by Utils.randomInt.
                        float x = Utils.randomInt(-150, 150);
                        float y = Utils.randomInt(-100, 100);
                        particle.setX(x + ScreenSize.width / 2);
                        particle.setY(y + ScreenSize.height / 2);
                        particle.burst();
                    }

                    // Keep emitting at a fixed interval
                    particleTimer = new TimedEvent("showParticle", 1000L);
                }
            }
        }

        if (particle != null)
        {
            // Advances the emitter every frame, including between bursts.
            particle.update();
        }
    }
}
