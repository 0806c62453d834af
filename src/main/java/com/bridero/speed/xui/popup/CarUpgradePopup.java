/*
 * Shows a non-modal car upgrade panel with four stat bars and three upgrade buttons, for engine,
 * tires and nitro, that all send event id 1218 to the listener. Each stat array is read by index:
 * a bar fills to index 0 divided by index 2, or to index 1 divided by index 2 once upgraded, and
 * index 1 divided by index 2 is its second value. setup builds the panel, shows either the buttons
 * or the finished badges according to upgraded, and moves the guide from step 1 to step 2.
 * playUpgrade switches to the finished state and animates every bar to index 1 over index 2.
 */
package com.bridero.speed.xui.popup;

import engine.ui.Button;
import engine.ui.ButtonGroup;
import engine.ui.ButtonListener;
import engine.ui.TouchEvent;
import engine.scene.Text;
import engine.scene.Node;
import engine.scene.Sprite;
import com.bridero.speed.data.GameData;
import com.bridero.speed.xui.core.ModalLayer;
import com.bridero.speed.xui.widget.ProgressBar;

public final class CarUpgradePopup extends ModalLayer {
    private Node root;
    private Sprite panel;
    private ButtonGroup buttons;
    private Button nosButton;
    private Sprite nosLine;
    private Sprite tireFinish;
    private Button tireButton;
    private Sprite tireLine;
    private Sprite nosFinish;
    private Text topSpeedLabel;
    private ProgressBar topSpeedBar;
    private Text accelerationLabel;
    private ProgressBar accelerationBar;
    private Text controlLabel;
    private ProgressBar controlBar;
    private Text nitroLabel;
    private ProgressBar nitroBar;
    private Sprite engineLine;
    private Button engineButton;
    private Sprite engineFinish;

    private ButtonListener listener;

    /**
     * Becomes true once the upgrade is applied. It picks index 1 over index 0 of each stat array
     * and decides whether the buttons or the finished badges show.
     */
    private boolean upgraded;

    /**
     * Each stat array needs at least three entries, with index 2 as the divisor. For example,
     * {120, 150, 200} fills 0.6 before the upgrade and 0.75 after it.
     */
    private float[] topSpeedValues;
    private float[] accelerationValues;
    private float[] controlValues;
    private float[] nitroValues;

    public CarUpgradePopup(ButtonListener listener,
                           float[] topSpeedValues, float[] accelerationValues,
                           float[] controlValues, float[] nitroValues,
                           boolean upgraded) {
        super(false);

        this.listener = listener;
        this.topSpeedValues = topSpeedValues;
        this.accelerationValues = accelerationValues;
        this.controlValues = controlValues;
        this.nitroValues = nitroValues;
        this.upgraded = upgraded;

        setup();
    }

    @Override
    public final void setup() {
        super.setup();

        root = new Node();
        root.setup();
        addChild(root);
        // Root is pinned at (30, 260) and the panel is anchored at its top-left, so every stat row
        // is placed from that corner rather than from the screen centre.
        root.setX(30);
        root.setY(260);

        panel = new Sprite("PopupCarUpgrade/panel.png");
        panel.setAnchor(0, 0);
        root.addChild(panel);

        // Each stat takes a 45-pixel band: the label at y, the bar 30 below it, and the next label
        // 45 further down (16, 61, 106, 151).
        topSpeedLabel = new Text("最高时速", 24, 20);
        topSpeedLabel.setX(17);
        topSpeedLabel.setY(16);
        root.addChild(topSpeedLabel);

        // The first fill is the value for the current state and the second is the upgraded value,
        // both divided by index 2. Because this is float division, a zero at index 2 gives
        // infinity or NaN instead of throwing.
        topSpeedBar = new ProgressBar(
                "PopupCarUpgrade/bar.png",
                "PopupCarUpgrade/barBottom.png",
                "PopupCarUpgrade/barBg.png",
                  topSpeedValues[upgraded? 1:0] / topSpeedValues[2],
                  topSpeedValues[1] / topSpeedValues[2],
                false);
        topSpeedBar.setX(17);
        topSpeedBar.setY(46);
        root.addChild(topSpeedBar);

        accelerationLabel = new Text("百里加速", 24, 20);
        accelerationLabel.setX(17);
        accelerationLabel.setY(61);
        root.addChild(accelerationLabel);

        accelerationBar = new ProgressBar("PopupCarUpgrade/bar.png",
                "PopupCarUpgrade/barBottom.png",
                "PopupCarUpgrade/barBg.png",
                accelerationValues[upgraded ? 1 : 0] / accelerationValues[2],
                  accelerationValues[1] / accelerationValues[2],
                false);
        accelerationBar.setX(17);
        accelerationBar.setY(91);
        root.addChild(accelerationBar);

        controlLabel = new Text("操控指数", 24, 20);
        controlLabel.setX(17);
        controlLabel.setY(106);
        root.addChild(controlLabel);

        controlBar = new ProgressBar("PopupCarUpgrade/bar.png",
                "PopupCarUpgrade/barBottom.png",
                "PopupCarUpgrade/barBg.png",
                controlValues[upgraded ? 1:0] / controlValues[2],
                  controlValues[1] / controlValues[2],
                false);
        controlBar.setX(17);
        controlBar.setY(136);
        root.addChild(controlBar);

        nitroLabel = new Text("氮气增压", 24, 20);
        nitroLabel.setX(17);
        nitroLabel.setY(151);
        root.addChild(nitroLabel);

        nitroBar = new ProgressBar("PopupCarUpgrade/bar.png",
                "PopupCarUpgrade/barBottom.png",
                "PopupCarUpgrade/barBg.png",
                nitroValues[upgraded?1:0] / nitroValues[2],
                  nitroValues[1] / nitroValues[2],
                false);
        nitroBar.setX(17);
        nitroBar.setY(181);
        root.addChild(nitroBar);

        buttons = new ButtonGroup();

        // The upgrade controls are added to the layer, not to root, so their positions are in
        // screen space.
        engineLine = new Sprite("PopupCarUpgrade/line_2.png");
        addChild(engineLine);
        engineLine.setAnchor(0, 0);
        engineLine.setX(200);
        engineLine.setY(180);

        engineButton = Button.create("PopupCarUpgrade/btn_engine.png");
        addChild(engineButton);
        // The button is centre-anchored on its line sprite's top-left corner, and the finished
        // sprite sits at the same point, so the two swap in place.
        engineButton.setX(engineLine.getX());
        engineButton.setY(engineLine.getY());
        engineButton.centerAnchor();
        engineButton.setListener(listener);
        // All three upgrade buttons share id 1218, so the listener gets the same event whichever
        // one is pressed.
        engineButton.setId(1218);
        buttons.add(engineButton);

        engineFinish = new Sprite("PopupCarUpgrade/btn_engine_finish.png");
        addChild(engineFinish);
        engineFinish.setX(engineLine.getX());
        engineFinish.setY(engineLine.getY());

        tireLine = new Sprite("PopupCarUpgrade/line_1.png");
        addChild(tireLine);
        tireLine.setAnchor(0, 0);
        tireLine.setX(380);
        tireLine.setY(400);

        tireButton = Button.create("PopupCarUpgrade/btn_tire.png");
        addChild(tireButton);
        tireButton.setX(tireLine.getX());
        tireButton.setY(tireLine.getY());
        tireButton.centerAnchor();
        tireButton.setListener(listener);
        tireButton.setId(1218);
        buttons.add(tireButton);

        tireFinish = new Sprite("PopupCarUpgrade/btn_tire_finish.png");
        addChild(tireFinish);
        tireFinish.setX(tireLine.getX());
        tireFinish.setY(tireLine.getY());

        nosLine = new Sprite("PopupCarUpgrade/line_2.png");
        addChild(nosLine);
        nosLine.setAnchor(0, 0);
        nosLine.setX(460);
        nosLine.setY(100);

        nosButton = Button.create("PopupCarUpgrade/btn_nos.png");
        addChild(nosButton);
        nosButton.setX(nosLine.getX());
        nosButton.setY(nosLine.getY());
        nosButton.centerAnchor();
        nosButton.setListener(listener);
        nosButton.setId(1218);
        buttons.add(nosButton);

        nosFinish = new Sprite("PopupCarUpgrade/btn_nos_finish.png");
        addChild(nosFinish);
        nosFinish.setX(nosLine.getX());
        nosFinish.setY(nosLine.getY());

        // Only one of each button and finished-badge pair is visible at a time; playUpgrade
        // applies the upgraded side later.
        if(upgraded) {
            engineFinish.setVisible(true);
            tireFinish.setVisible(true);
            nosFinish.setVisible(true);

            engineButton.setVisible(false);
            tireButton.setVisible(false);
            nosButton.setVisible(false);
        } else {
            engineFinish.setVisible(false);
            tireFinish.setVisible(false);
            nosFinish.setVisible(false);

            engineButton.setVisible(true);
            tireButton.setVisible(true);
            nosButton.setVisible(true);
        }

        // Opening this popup while the guide is at step 1 moves it to step 2 and saves the game
        // data immediately; any other step is left unchanged.
        GameData data = GameData.getInstance();
        if(data.guideStep == 1) {
            data.guideStep = 2;
            data.save(null);
        }
    }

    @Override
    public final boolean onTouch(TouchEvent e) {
        // Returns the group's own result, unlike the modal popups, so a touch that no button takes
        // is not reported as handled here.
        return buttons.onTouch(e);
    }

    @Override
    public final void update() {
        // Each bar is ticked every frame along with the buttons.
        buttons.update();
        topSpeedBar.update();
        accelerationBar.update();
        controlBar.update();
        nitroBar.update();
    }

    /**
     * Applies the upgrade in place instead of rebuilding the panel. The finished badges replace
     * the buttons, and each bar animates over 500 to index 1 divided by index 2, for example from
     * 0.6 to 0.75 for {120, 150, 200}.
     */
    public final void playUpgrade() {
        upgraded = true;

        engineFinish.setVisible(true);
        tireFinish.setVisible(true);
        nosFinish.setVisible(true);

        engineButton.setVisible(false);
        tireButton.setVisible(false);
        nosButton.setVisible(false);

        topSpeedBar.animateTo(500, topSpeedValues[1] / topSpeedValues[2]);
        accelerationBar.animateTo(500, accelerationValues[1] / accelerationValues[2]);
        controlBar.animateTo(500, controlValues[1] / controlValues[2]);
        nitroBar.animateTo(500, nitroValues[1] / nitroValues[2]);
    }
}
