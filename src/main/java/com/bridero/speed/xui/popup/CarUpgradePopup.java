/*
 * Shows a car's four stat bars on a panel, plus engine, tire and nitrous upgrade buttons that give
 * way to finished badges once upgraded. Each stat array passed in holds the current, upgraded and
 * maximum values, and each bar is given value divided by maximum. playUpgrade hides the buttons,
 * shows the badges and starts each bar toward its upgraded fraction. Clicks go to the listener
 * from the constructor, not to this class's empty onClick. Building the popup also moves the car
 * upgrade guide in PlayerProfile from step 1 to 2 and saves it.
 */
package com.bridero.speed.xui.popup;

import app.effect.SceneNode;
import app.effect.Sprite;
import app.effect.TextLabel;
import app.core.TouchUpdatable;
import app.ui.ActionEvent;
import app.ui.ButtonGroup;
import app.ui.ButtonListener;
import app.ui.MenuButton;
import app.ui.TouchEvent;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.xui.level.ProgressBar;

public final class CarUpgradePopup extends SceneNode implements TouchUpdatable, ButtonListener {
    private SceneNode layout;
    private Sprite panelBackground;
    private TextLabel titleText;
    private ProgressBar topSpeedBar;
    private TextLabel accelText;
    private ProgressBar accelBar;
    private TextLabel handlingText;
    private ProgressBar handlingBar;
    private TextLabel airText;
    private ProgressBar airBar;
    private ButtonGroup buttonGroup;
    private Sprite engineLine;
    private MenuButton engineButton;
    private Sprite engineFinish;
    private Sprite tireLine;
    private MenuButton tireButton;
    private Sprite tireFinish;
    private Sprite nosLine;
    private MenuButton nosButton;
    private Sprite nosFinish;

    private ButtonListener listener;
    /**
     * Each of the four arrays needs at least three entries: [0] current, [1] upgraded, [2]
     * maximum, which is used as the divisor. A maximum of 0 gives an infinite or NaN fraction.
     */
    private float[] topSpeedValues;
    private float[] accelValues;
    private float[] handlingValues;
    private float[] airValues;
    /**
     * Decides which value the bars start from and whether badges or buttons show first;
     * playUpgrade sets it to true.
     */
    private boolean upgraded;

    public CarUpgradePopup(ButtonListener listener, float[] topSpeed, float[] accel, float[] handling, float[] air, boolean upgraded) {
        this.listener = listener;
        this.topSpeedValues = topSpeed;
        this.accelValues = accel;
        this.handlingValues = handling;
        this.airValues = air;
        this.upgraded = upgraded;
        // All arrays and the flag must be stored before initDefaults, which reads them to build
        // the bars.
        this.initDefaults();
    }

    @Override
    public void initDefaults() {
        super.initDefaults();

        this.layout = new SceneNode();
        this.layout.initDefaults();
        this.addChild(this.layout);
        // Labels and bars are children of layout, so their coordinates are relative to (30, 260).
        // Lines, buttons and badges are added to the popup directly and use their own coordinates.
        this.layout.setTranslateX(30.f);
        this.layout.setTranslateY(260.0f);

        this.panelBackground = new Sprite("PopupCarUpgrade/panel.png");
        this.panelBackground.setPivot(0.0f, 0.0f);
        this.layout.addChild(this.panelBackground);

        // Each stat array holds the current value, the upgraded value and the maximum
        this.titleText = new TextLabel("最高时速", 24, 20);
        this.titleText.setTranslateX(17.0f);
        this.titleText.setTranslateY(16.0f);
        this.layout.addChild(this.titleText);

        // Gets the current fraction (or the upgraded one when upgraded is set) and then the
        // upgraded fraction. For example, {120, 150, 200} passes 0.6 and 0.75 before the upgrade,
        // and 0.75 for both after.
        this.topSpeedBar = new ProgressBar(
                "PopupCarUpgrade/bar.png",
                "PopupCarUpgrade/barBottom.png",
                "PopupCarUpgrade/barBg.png",
                this.topSpeedValues[this.upgraded ? 1 : 0] / this.topSpeedValues[2],
                this.topSpeedValues[1] / this.topSpeedValues[2],
                false
        );
        // Each label and bar pair sits 45 units below the previous: labels at y 16, 61, 106 and
        // 151, each bar 30 below its label.
        this.topSpeedBar.setTranslateX(17.0f);
        this.topSpeedBar.setTranslateY(46.0f);
        this.layout.addChild(this.topSpeedBar);

        this.accelText = new TextLabel("百里加速", 24, 20);
        this.accelText.setTranslateX(17.0f);
        this.accelText.setTranslateY(61.0f);
        this.layout.addChild(this.accelText);

        this.accelBar = new ProgressBar(
                "PopupCarUpgrade/bar.png",
                "PopupCarUpgrade/barBottom.png",
                "PopupCarUpgrade/barBg.png",
                this.accelValues[this.upgraded ? 1 : 0] / this.accelValues[2],
                this.accelValues[1] / this.accelValues[2],
                false
        );
        this.accelBar.setTranslateX(17.0f);
        this.accelBar.setTranslateY(91.0f);
        this.layout.addChild(this.accelBar);

        this.handlingText = new TextLabel("操控指数", 24, 20);
        this.handlingText.setTranslateX(17.0f);
        this.handlingText.setTranslateY(106.0f);
        this.layout.addChild(this.handlingText);

        this.handlingBar = new ProgressBar(
                "PopupCarUpgrade/bar.png",
                "PopupCarUpgrade/barBottom.png",
                "PopupCarUpgrade/barBg.png",
                this.handlingValues[this.upgraded ? 1 : 0] / this.handlingValues[2],
                this.handlingValues[1] / this.handlingValues[2],
                false
        );
        this.handlingBar.setTranslateX(17.0f);
        this.handlingBar.setTranslateY(136.0f);
        this.layout.addChild(this.handlingBar);

        this.airText = new TextLabel("氮气增压", 24, 20);
        this.airText.setTranslateX(17.0f);
        this.airText.setTranslateY(151.0f);
        this.layout.addChild(this.airText);

        this.airBar = new ProgressBar(
                "PopupCarUpgrade/bar.png",
                "PopupCarUpgrade/barBottom.png",
                "PopupCarUpgrade/barBg.png",
                this.airValues[this.upgraded ? 1 : 0] / this.airValues[2],
                this.airValues[1] / this.airValues[2],
                false
        );
        this.airBar.setTranslateX(17.0f);
        this.airBar.setTranslateY(181.0f);
        this.layout.addChild(this.airBar);

        this.buttonGroup = new ButtonGroup();
        this.engineLine = new Sprite("PopupCarUpgrade/line_2.png");
        this.addChild(this.engineLine);
        this.engineLine.setPivot(0.0f, 0.0f);
        this.engineLine.setTranslateX(200.0f);
        this.engineLine.setTranslateY(180.0f);
        this.engineButton = MenuButton.create("PopupCarUpgrade/btn_engine.png");
        this.addChild(this.engineButton);
        // Each button takes its line's position, and its finish badge later takes the same spot,
        // so a button and its badge replace each other in place.
        this.engineButton.setTranslateX(this.engineLine.getTranslateX());
        this.engineButton.setTranslateY(this.engineLine.getTranslateY());
        this.engineButton.setEnabled(true);
        this.engineButton.setListener(listener);
        // All three upgrade buttons share id 1218, so the listener cannot tell them apart by id.
        this.engineButton.setId(1218);
        this.buttonGroup.add(this.engineButton);

        this.engineFinish = new Sprite("PopupCarUpgrade/btn_engine_finish.png");
        this.addChild(this.engineFinish);
        this.engineFinish.setTranslateX(this.engineLine.getTranslateX());
        this.engineFinish.setTranslateY(this.engineLine.getTranslateY());

        this.tireLine = new Sprite("PopupCarUpgrade/line_1.png");
        this.addChild(this.tireLine);
        this.tireLine.setPivot(0.0f, 0.0f);
        this.tireLine.setTranslateX(380.0f);
        this.tireLine.setTranslateY(400.0f);
        this.tireButton = MenuButton.create("PopupCarUpgrade/btn_tire.png");
        this.addChild(this.tireButton);
        this.tireButton.setTranslateX(this.tireLine.getTranslateX());
        this.tireButton.setTranslateY(this.tireLine.getTranslateY());
        this.tireButton.setEnabled(true);
        this.tireButton.setListener(listener);
        this.tireButton.setId(1218);
        this.buttonGroup.add(this.tireButton);

        this.tireFinish = new Sprite("PopupCarUpgrade/btn_tire_finish.png");
        this.addChild(this.tireFinish);
        this.tireFinish.setTranslateX(this.tireLine.getTranslateX());
        this.tireFinish.setTranslateY(this.tireLine.getTranslateY());

        this.nosLine = new Sprite("PopupCarUpgrade/line_2.png");
        this.addChild(this.nosLine);
        this.nosLine.setPivot(0.0f, 0.0f);
        this.nosLine.setTranslateX(460.0f);
        this.nosLine.setTranslateY(100.0f);
        this.nosButton = MenuButton.create("PopupCarUpgrade/btn_nos.png");
        this.addChild(this.nosButton);
        this.nosButton.setTranslateX(this.nosLine.getTranslateX());
        this.nosButton.setTranslateY(this.nosLine.getTranslateY());
        this.nosButton.setEnabled(true);
        this.nosButton.setListener(listener);
        this.nosButton.setId(1218);
        this.buttonGroup.add(this.nosButton);

        this.nosFinish = new Sprite("PopupCarUpgrade/btn_nos_finish.png");
        this.addChild(this.nosFinish);
        this.nosFinish.setTranslateX(this.nosLine.getTranslateX());
        this.nosFinish.setTranslateY(this.nosLine.getTranslateY());

        // Both branches keep each badge and the button at the same spot opposite in visibility.
        if (this.upgraded) {
            this.engineFinish.setVisible(true);
            this.tireFinish.setVisible(true);
            this.nosFinish.setVisible(true);
            this.engineButton.setVisible(false);
            this.tireButton.setVisible(false);
            this.nosButton.setVisible(false);
        } else {
            this.engineFinish.setVisible(false);
            this.tireFinish.setVisible(false);
            this.nosFinish.setVisible(false);
            this.engineButton.setVisible(true);
            this.tireButton.setVisible(true);
            this.nosButton.setVisible(true);
        }

        // Advance the car upgrade guide once it has been shown
        PlayerProfile profile = PlayerProfile.getInstance();
        // Only a guide value of exactly 1 is moved to 2. Reopening the popup afterwards leaves the
        // value alone and does not save again.
        if (profile.guideCarUpgrade == 1) {
            profile.guideCarUpgrade = 2;
            profile.saveGuide(null);
        }
    }

    @Override
    public void onTouch(TouchEvent e) {
        this.buttonGroup.onTouch(e);
    }

    @Override
    public void update() {
        // The owner must call this and onTouch, as a TouchUpdatable; the popup drives its buttons
        // and all four bars only from here.
        this.buttonGroup.update();
        this.topSpeedBar.update();
        this.accelBar.update();
        this.handlingBar.update();
        this.airBar.update();
    }

    public void playUpgrade() {
        // Switches to the upgraded visuals and passes each bar 500 and value[1]/value[2]. The bars
        // were built starting from value[0]/value[2] unless already upgraded. Calling this again
        // repeats the same calls.
        this.upgraded = true;
        this.engineFinish.setVisible(true);
        this.tireFinish.setVisible(true);
        this.nosFinish.setVisible(true);
        this.engineButton.setVisible(false);
        this.tireButton.setVisible(false);
        this.nosButton.setVisible(false);
        this.topSpeedBar.start(500L, this.topSpeedValues[1] / this.topSpeedValues[2]);
        this.accelBar.start(500L, this.accelValues[1] / this.accelValues[2]);
        this.handlingBar.start(500L, this.handlingValues[1] / this.handlingValues[2]);
        this.airBar.start(500L, this.airValues[1] / this.airValues[2]);
    }

    /**
     * Empty because the buttons report to the listener passed in, not to this popup.
     */
    @Override
    public void onClick(ActionEvent e) {
    }
}
