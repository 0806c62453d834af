/*
 * Shows a modal award summary built from rows of [kind, count]. Each row with a positive count
 * gets an item in a centred row, the title depends on whether kind 7 is among those rows, and an
 * optional message line is added. setup builds everything from the constructor's data, scales the
 * panel up from 0.2 and reveals the ok button after 0.5 s. update drives the animated background,
 * the buttons and a timer that moves the particle emitter to a random spot near the centre and
 * bursts it, first after 500 ms and then every 1000 ms.
 */
package com.bridero.speed.xui.popup;

import engine.ui.Button;
import engine.ui.ButtonGroup;
import engine.ui.ButtonListener;
import engine.ui.ScreenSize;
import engine.ui.TouchEvent;
import engine.scene.Action;
import engine.scene.AnimatedSprite;
import engine.scene.ColorLayer;
import engine.scene.DelayAction;
import engine.scene.Text;
import engine.scene.Node;
import engine.scene.ParticleEmitter;
import engine.scene.RepeatForever;
import engine.scene.RotateBy;
import engine.scene.ScaleTo;
import engine.scene.Sequence;
import engine.scene.VisibleAction;
import engine.scene.Sprite;
import com.bridero.speed.util.Utils;
import com.bridero.speed.xui.core.ModalLayer;
import com.bridero.speed.xui.core.TimedEvent;

import android.graphics.Color;

import java.util.ArrayList;

public final class AwardPopup extends ModalLayer {
    private ButtonListener listener;

    /**
     * Each row is read as [kind, count]; a row whose count is zero or less is skipped in both the
     * title check and the item list.
     */
    private int[][] awards;
    private String message;

    private ColorLayer overlay;
    private Node root;
    private AnimatedSprite rankBackground;
    private Sprite titleImage;
    private Sprite flash;
    /**
     * Holds AwardItem nodes in the order of the rows that passed the count check.
     */
    private ArrayList awardItems;
    private Text messageText;
    private Button okButton;
    private ButtonGroup buttons;
    private ParticleEmitter particles;
    private TimedEvent particleTimer;

    public AwardPopup(ButtonListener listener, int[][] awards) {
        // Passes the literal "", which the message check in setup skips, so no text line is
        // created.
        this(listener, awards, "");
    }

    public AwardPopup(ButtonListener listener, int[][] awards, String message) {
        super(true);
        this.listener = listener;
        this.awards = awards;
        this.message = message;

        setup();
    }

    @Override
    public final void setup() {
        super.setup();

        // Only a kind 7 row with a positive count switches the title; a kind 7 row with a zero
        // count keeps title_1.
        boolean hasCarAward = false;
        for(int i = 0; i < awards.length; ++i) {
            if(awards[i][1] > 0 && awards[i][0] == 7) {
                hasCarAward = true;
                break;
            }
        }

        overlay = new ColorLayer(ScreenSize.width, ScreenSize.height, Color.BLACK);
        overlay.setAlpha(0.5f);
        addChild(overlay);

        root = new Node();
        root.setup();
        addChild(root);
        root.setX(ScreenSize.width / 2);
        root.setY(ScreenSize.height / 2);
        root.setVisible(false);

        rankBackground = new AnimatedSprite("PopupRankAnim/rankBg", 3, 3, 2);
        rankBackground.setX(0);
        rankBackground.setY(0);
        root.addChild(rankBackground);

        flash = new Sprite("PopupAwardInfo/flash.png");
        flash.setX(rankBackground.getX());
        flash.setY(rankBackground.getY());
        root.addChild(flash);
        // The flash spins on the spot forever, turning -270 degrees every 3 s.
        flash.runAction(new RepeatForever(new RotateBy(3.0f, -270.0f)));

        titleImage = new Sprite(hasCarAward ? "PopupAwardInfo/title_2.png" : "PopupAwardInfo/title_1.png");
        titleImage.setX(0);
        titleImage.setY(-120);
        root.addChild(titleImage);

        awardItems = new ArrayList();
        for(int i = 0; i < awards.length; ++i) {
            if(awards[i][1] > 0) {
                AwardItem item = new AwardItem(awards[i][0], awards[i][1]);
                awardItems.add(item);
            }
        }
        // Lay the items out in a row centred on the popup
        for(int i = 0; i < awardItems.size(); ++i) {
            Node item = (AwardItem) awardItems.get(i);
            // Items sit 130 apart around x = 0. With three items x is -130, 0 and 130; with two it
            // is -65 and 65; a single item sits at 0.
            item.setX(-(awardItems.size() - 1) / 2.0f * 130 + i * 130);
            item.setY(10);
            root.addChild(item);
        }

        if(message != null && message != "") {
            messageText = new Text(message, 22, 17);
            messageText.setX(0);
            messageText.setY(120);
            root.addChild(messageText);
        }

        buttons = new ButtonGroup();

        okButton = Button.create("PopupMessageBox/btnOk.png");
        okButton.centerAnchor();
        okButton.setPosition(ScreenSize.width/2, ScreenSize.height/2 + 195);
        // setConfirmId can replace this id after construction.
        okButton.setId(3701);
        okButton.setListener(listener);
        // Stays hidden until the delayed VisibleAction below runs.
        okButton.setVisible(false);
        buttons.add(okButton);
        addChild(okButton);

        particles = new ParticleEmitter("Particle/wuxing.png", (byte) 0);
        // The emitter starts at the screen centre; update later moves it and triggers each burst.
        particles.configure();
        particles.setX(ScreenSize.width / 2);
        particles.setY(ScreenSize.height / 2);
        addChild(particles);
        particles.start();

        root.setVisible(true);
        root.setScale(0.2f);
        root.runAction(new ScaleTo(0.2f, 1.0f));

        Sequence okButtonAnimation = new Sequence(
                new Action[] {
                new DelayAction(0.5f),
                new VisibleAction()
        });
        okButton.runAction(okButtonAnimation);

        // The first burst fires about 500 ms after setup, and update replaces this timer with a
        // 1000 ms one after every burst.
        particleTimer = new TimedEvent("showParticle", 500);
    }

    /**
     * Changes the event id the ok button reports to the listener. It only works after
     * construction, because okButton is created in setup.
     */
    public final void setConfirmId(int eventId) {
        okButton.setId(eventId);
    }

    @Override
    public final boolean onTouch(TouchEvent e) {
        buttons.onTouch(e);
        return true;
    }

    @Override
    public final void update() {
        // The animated background is advanced by hand each frame.
        rankBackground.update();

        buttons.update();

        if(particleTimer != null) {
            if(System.currentTimeMillis() - particleTimer.startTime > particleTimer.duration) {
                String event = particleTimer.name;
                // The timer is cleared before its name is checked, so a timer with any other name
                // ends here and is not renewed.
                particleTimer = null;
                if(event == "showParticle") {
                    float x, y;

                    // Emit a burst at a random spot near the centre, then schedule the next one
                    x = Utils.randomInt(-150, 150);
                    // Offsets stay within about ±150 horizontally and ±100 vertically of the
                    // centre. For example, (40, -60) places the burst at width/2 + 40, height/2 -
                    // 60.
                    y = Utils.randomInt(-100, 100);
                    particles.setX(x + ScreenSize.width / 2);
                    particles.setY(y + ScreenSize.height / 2);
                    particles.burst();

                    particleTimer = new TimedEvent("showParticle", 1000);
                }
            }
        }

        // The emitter is ticked after any burst so new particles move on the same frame.
        if(particles != null) particles.update();
    }
}
