/*
 * Builds and runs the main menu. onLoad assembles a tree of sprites, animations and MenuButtons
 * under rootNode, and the host then calls update, draw and onTouch on it each frame. On a first
 * session a splash runs through showLogoStep, and after hideScene an intro runs through
 * showEffectStep. Both sequences advance by DelayTimer objects that update polls, and they share
 * the single pendingTimer slot. Button presses and popup results arrive in onClick by numeric id,
 * which mostly forwards the id to the ScreenCallback and adds or removes popup children. onLoad
 * must run before update, draw, onTouch and the show methods, because they use nodes it creates.
 */
package com.bridero.speed.xui.achieve;

import app.core.TouchUpdatable;
import app.ui.ActionEvent;
import app.ui.ButtonGroup;
import app.ui.ButtonListener;
import app.ui.Defaults;
import app.ui.FloatUtil;
import app.ui.MenuButton;
import app.ui.TouchEvent;
import app.anim.SpriteLoader;
import app.effect.AlphaTween;
import app.effect.AnimListener;
import app.effect.AnimationNode;
import app.effect.Action;
import app.effect.ColorRect;
import app.effect.DelayTween;
import app.effect.RepeatForever;
import app.effect.GameEventListener;
import app.effect.HideStep;
import app.effect.ScaleTween;
import app.effect.RotateTween;
import app.effect.SceneNode;
import app.effect.SequenceTween;
import app.effect.ShowTween;
import app.effect.SlideTween;
import app.effect.Sprite;
import app.effect.TextLabel;
import app.effect.Tween;
import app.effect.Transformable;
import app.effect.WrapTween;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bridero.speed.data.AchievementManager;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;
import com.bridero.speed.xui.core.DelayTimer;
import com.bridero.speed.xui.core.ScreenCallback;
import com.bridero.speed.xui.popup.ActivationPopup;
import com.bridero.speed.xui.popup.GuideOverlay;
import com.bridero.speed.xui.popup.HelpAboutPopup;
import com.bridero.speed.xui.popup.LoadingPopup;
import com.bridero.speed.xui.popup.LoginAwardPopup;
import com.bridero.speed.xui.popup.MessageBoxPopup;
import com.bridero.speed.xui.popup.AwardInfoPopup;
import com.bridero.speed.xui.popup.TicketShopPopup;
import com.raldador.race_mm2.app.MainMenuScreen;

import java.util.Vector;

/**
 * Receives callbacks from its own children: every MenuButton is given this as its listener and
 * reports clicks to onClick, and both AnimationNodes report frames and ends to onAnimFrame and
 * onAnimFinished.
 */
public final class MainMenuView implements TouchUpdatable, ButtonListener, AnimListener,  GameEventListener{

	/**
	 * Read only in onLoad, where it decides whether moreGameButton is built; the constructor sets
	 * it to false.
	 */
	private boolean hasMoreGame;
	private SceneNode rootNode;
	/**
	 * Single timer slot shared by the splash and intro sequences. update fires it once and clears
	 * it, and any new assignment replaces a timer that is still pending.
	 */
	private DelayTimer pendingTimer;
	private Sprite bgSprite;
	private AnimationNode logoAnim;
	private SceneNode menuPanel;
	private Sprite menuPanelSprite;

	private ButtonGroup buttonGroup;
	private MenuButton playButton;
	private Sprite logoBgSprite;
	private Sprite startText;
	private AnimationNode startAnim;
	/**
	 * Next intro step for showEffectStep, starting at 1; values past 6 match no step, so further
	 * calls do nothing.
	 */
	private int effectStep;
	/**
	 * Non-null only on a first session, from onLoad until hideScene removes it; setSceneProgress
	 * writes to it in that window.
	 */
	private LoadingPopup loadingScene;
	private ColorRect backdrop;
	private Sprite logoImage1;
	private Sprite logoImage2;
	/**
	 * 1 gives a splash of one logo image and 2 a splash of two, because logoImage2 is only built
	 * for 2; the constructor fixes it at 2.
	 */
	private int logoMode;
	/**
	 * Next splash step for showLogoStep, from 1 to 5; 6 means the splash is over.
	 */
	private int logoStep;
	/**
	 * May be null. Every forward in onClick checks it, so without a listener clicks still change
	 * local visibility, but no event goes out.
	 */
	private ScreenCallback listener;
	private LoginAwardPopup loginAwardPopup;
	private AwardInfoPopup awardPopup;
	private MessageBoxPopup promptPopup;
	private ActivationPopup activatePopup;
	/**
	 * Set by showGuide to 1 or 2 and read by the 2701 branch of onClick to choose which id to
	 * forward.
	 */
	private int guideMode;
	private GuideOverlay guideOverlay;
	private MenuButton exitButton;
	private MenuButton settingButton;
	private MenuButton moreGameButton;
	private MenuButton soundOnButton;
	private MenuButton soundOffButton;
	private MenuButton storyButton;
	private MenuButton helpButton;
	private MenuButton aboutButton;
	/**
	 * Separate slot for the one-second pause between start-animation loops, so it never displaces
	 * a pendingTimer step.
	 */
	private DelayTimer startLoopTimer;
	private MenuButton storyModeButton;
	private MenuButton goldButton;
	private MenuButton careerButton;
	private MenuButton globalButton;
	/**
	 * The lock and guide icons stay null when their PlayerProfile test fails in onLoad, so every
	 * use of them checks for null first.
	 */
	private Sprite goldLockIcon;
	private Sprite careerLockIcon;
	private Sprite globalLockIcon;
	private Sprite goldGuideIcon;
	private Sprite careerGuideIcon;
	private Sprite globalGuideIcon;
	/**
	 * Shares its position with careerCollectIcon beside the career button, and refreshCollectCount
	 * always shows or hides both together.
	 */
	private TextLabel collectCountLabel;

	private Sprite careerCollectIcon;

	private HelpAboutPopup helpPopup;

	private HelpAboutPopup aboutPopup;

	private TicketShopPopup ticketShop;
	
	/**
	 * Only records the callback and the starting step values; no nodes exist until onLoad. Both
	 * step counters start at 1, so the first showLogoStep or showEffectStep call begins its
	 * sequence.
	 */
	public MainMenuView(ScreenCallback sceneScreenCallback){
		guideMode = 0;
		logoMode = 2;
		effectStep = 1;
		logoStep = 1;
		hasMoreGame = false;

		listener = sceneScreenCallback;
    }
	
	/**
	 * Handles a fired DelayTimer by its tag, and an unmatched tag does nothing. It is called only
	 * from update, after the timer's slot has been cleared.
	 */
	private void onTimerAction(String tag){

        if(tag == "showEffect")
        {
            showEffectStep();
            return;
        }
        if(tag == "showLogo")
        {
            showLogoStep();
            return;
        }
        if(tag == "showStartAnimLoop")
        {
            // Unpauses the start animation at gotoFrame(1), the same position onAnimFinished uses
            // after action 0. The finish handlers for actions 1 and 2 therefore run again, and the
            // loop repeats after every pause.
            startAnim.getPlayer().paused = false;
            startAnim.getPlayer().gotoFrame(1);
            return;
        }
    }
	    
    /**
     * Only shows the collected-count badge when the achievement guide is not pending and the count
     * is above zero. When delayed is true, the badge and icon appear after a 1.0 s delay, at the same
     * moment as the lock and guide icons in playEnterAnimation.
     */
    private void refreshCollectCount(boolean delayed){
        // getCount is read right after refresh, so the badge text matches the manager's state at
        // the time of this call.
        AchievementManager.getInstance().refresh();
        int count = AchievementManager.getInstance().getCount();
        // guideAchievement == 1 is the same test onLoad uses to build careerGuideIcon at this
        // spot, so the badge gives way to that icon. A count of zero or less hides both badge
        // parts.
        if(PlayerProfile.getInstance().guideAchievement == 1 || count <= 0)
        {
            collectCountLabel.setVisible(false);
            careerCollectIcon.setVisible(false);
            return;
        }
        collectCountLabel.setText(Integer.toString(count));
        if(delayed)
        {
            // One delay-then-show sequence is built and handed to both nodes, so the label and the
            // icon appear together.
            Tween steps[] = new Tween[2];
            steps[0] = new DelayTween(1.0F);
            steps[1] = new ShowTween();
            collectCountLabel.accept(new SequenceTween(steps));
            careerCollectIcon.accept(new SequenceTween(steps));
            return;
        } else
        {
            collectCountLabel.setVisible(true);
            careerCollectIcon.setVisible(true);
            return;
        }
    }
    
	/**
	 * Runs one splash step per call and, except at the last step, schedules the next call through
	 * pendingTimer. With logoMode 2 the chain is steps 1, 2, 3, 4 and 5, waiting 1500, 500, 2000
	 * and 500 ms, so 1506 is sent about 4.5 s after the first call. With logoMode 1, step 2 jumps
	 * to 5 and the waits are 2000 and 500 ms.
	 */
	private void showLogoStep(){

        if(logoStep == 1)
        {
            logoStep++;
            pendingTimer = new DelayTimer("showLogo", logoMode <= 1 ? 2000 : 1500);
            return;
        }
        if(logoStep == 2)
        {
            if(logoMode == 1)
                logoStep = 5;
            else
            if(logoMode == 2)
                logoStep++;
            // logoStep is changed before the timer is set, so the timer's callback arrives at the
            // chosen next step.
            logoImage1.accept(new AlphaTween(0.3F, 0.0F));
            pendingTimer = new DelayTimer("showLogo", 500L);
            return;
        }
        if(logoStep == 3)
        {
            logoStep++;
            logoImage2.accept(new AlphaTween(0.3F, 1.0F));
            pendingTimer = new DelayTimer("showLogo", 2000L);
            return;
        }
        if(logoStep == 4)
        {
            logoStep++;
            logoImage2.accept(new AlphaTween(0.3F, 0.0F));
            pendingTimer = new DelayTimer("showLogo", 500L);
            return;
        }
        if(logoStep == 5)
        {
            logoStep++;
            // Final step: hides the whole splash layer and reports 1506 through onClick, which
            // forwards it to the listener. logoStep becomes 6, so any later call does nothing.
            backdrop.setVisible(false);
            logoImage1.setVisible(false);
            // logoImage2 exists only when logoMode is 2.
            if(logoMode == 2)
                logoImage2.setVisible(false);
            onClick(new ActionEvent(this, 1506));
        }
    }
	 				    
	/**
	 * Runs one intro step per call, and the first call comes from hideScene. Steps 1, 2, 3 and 5
	 * schedule the next call through pendingTimer, after 500, 3000, 350 and 800 ms. Step 4
	 * schedules nothing; instead, step 5 is called from onAnimFinished when the start animation's
	 * action 0 ends.
	 */
	private void showEffectStep()
    {
        if(effectStep == 1)
        {
            effectStep++;
            pendingTimer = new DelayTimer("showEffect", 500L);
            return;
        }
        if(effectStep == 2)
        {
            effectStep++;
            // Unpauses the logo animation that onLoad left paused and hidden; when it ends,
            // onAnimFinished pauses it again.
            logoAnim.setVisible(true);
            logoAnim.getPlayer().paused = false;
            pendingTimer = new DelayTimer("showEffect", 3000L);
            return;
        }
        if(effectStep == 3)
        {
            effectStep++;
            startAnim.setVisible(true);
            // The start animation grows from scale 0.1 under a ScaleTween toward 1.0 while it is
            // still paused.
            startAnim.setScale(0.1F);
            startAnim.accept(new ScaleTween(0.3F, 1.0F));
            pendingTimer = new DelayTimer("showEffect", 350L);
            return;
        }
        if(effectStep == 4)
        {
            effectStep++;
            startAnim.setVisible(true);
            playButton.setVisible(true);
            // The start animation now plays from frame 0. Its action-0 sounds come from
            // onAnimFrame, and the end of that action calls this method again for step 5.
            startAnim.getPlayer().paused = false;
            startAnim.getPlayer().gotoFrame(0);
            return;
        }
        if(effectStep == 5)
        {
            effectStep++;
            // The corner buttons are shown here as well as in showMenuButtons, because the intro
            // path never calls showMenuButtons.
            exitButton.setVisible(true);
            settingButton.setVisible(true);
            if(moreGameButton != null)
                moreGameButton.setVisible(true);
            // slide the corner buttons in from the left
            for(int i = 0; i < 3; i++)
            {
                // The third pass picks moreGameButton, which is null when it was not built, so
                // that pass does nothing.
                MenuButton menubutton = null;
                if(i == 0)
                    menubutton = exitButton;
                else
                if(i == 1)
                    menubutton = settingButton;
                else
                if(moreGameButton != null)
                    menubutton = moreGameButton;
                if(menubutton != null)
                {
                    // Each button is moved 130 units left of its current translateX and given a
                    // SlideTween back to that x and its current y.
                    float x = menubutton.getTranslateX();
                    menubutton.setTranslateX(x - 130F);
                    menubutton.accept(new WrapTween(new SlideTween(0.5F, x, menubutton.getTranslateY())));
                }
            }

            // 800 ms after the slides start, step 6 plays the welcome sound.
            pendingTimer = new DelayTimer("showEffect", 800L);
            return;
        }
        if(effectStep == 6)
        {
            effectStep++;
            SoundManager.getInstance().playSoundOnce("menu_welcome");
        }
    }
    
    /**
     * Jumps straight to the final menu layout with no animation, for sessions that skip the splash
     * and intro. It shows the mode buttons, corner buttons, icons and logoBgSprite, and it hides
     * the play button and the start graphics.
     */
    private void showMenuButtons(){
        exitButton.setVisible(true);
        settingButton.setVisible(true);
        if(moreGameButton != null)
            moreGameButton.setVisible(true);
        logoBgSprite.setVisible(true);
        startAnim.setVisible(false);
        startText.setVisible(false);
        playButton.setVisible(false);
        storyModeButton.setVisible(true);
        goldButton.setVisible(true);
        careerButton.setVisible(true);
        globalButton.setVisible(true);
        if(goldLockIcon != null)
            goldLockIcon.setVisible(true);
        if(careerLockIcon != null)
            careerLockIcon.setVisible(true);
        if(globalLockIcon != null)
            globalLockIcon.setVisible(true);
        if(goldGuideIcon != null){
            goldGuideIcon.setVisible(true);
        }
        if(careerGuideIcon != null){
            careerGuideIcon.setVisible(true);
        }
        // The collect badge is refreshed only when globalGuideIcon was not created, the same rule
        // that playEnterAnimation follows.
        if(globalGuideIcon != null){
            globalGuideIcon.setVisible(true);
        }else{
            refreshCollectCount(false);
        }
    }
    
    /**
     * Builds every node in a fixed order, because later nodes are placed relative to earlier ones:
     * logoAnim to logoBgSprite, the icons to their buttons and startText to startAnim. Menu items
     * start hidden. The branch at the end either starts the splash on a first session or shows the
     * menu directly; in the second case it opens at most one of the gold guide, the login award or
     * the global-rank guide, in that priority.
     */
    @Override
	public final void onLoad()
    {
        rootNode = new SceneNode();
        rootNode.initDefaults();
        bgSprite = new Sprite("MainMenu/bg.jpg");
        bgSprite.setTranslateX(Defaults.designWidth / 2);
        bgSprite.setTranslateY(Defaults.designHeight / 2);
        rootNode.addChild(bgSprite);

        logoBgSprite = new Sprite("MainMenu/logoBg.png");
        logoBgSprite.setTranslateX(588F);
        logoBgSprite.setTranslateY(86F);
        rootNode.addChild(logoBgSprite);
        logoBgSprite.setVisible(false);

        SpriteLoader spriteLoader = new SpriteLoader();
        spriteLoader.load("anim/logo/logo.am");
        app.anim.Sprite mysprite = new app.anim.Sprite(spriteLoader, new Bitmap[]{
        		FloatUtil.loadBitmap("anim/logo/logo.png")
        	});
        logoAnim = new AnimationNode(mysprite);
        logoAnim.setTranslateX(logoBgSprite.getTranslateX() + 2.0F);
        logoAnim.setTranslateY(logoBgSprite.getTranslateY() + 6F);
        rootNode.addChild(logoAnim);
        logoAnim.setAnimListener(this);
        // Action 0 is loaded but left paused and hidden until intro step 2 unpauses it.
        logoAnim.getPlayer().play(0, false);
        logoAnim.getPlayer().paused = true;
        logoAnim.setVisible(false);
        buttonGroup = new ButtonGroup();
        // The play button is built from bounds rather than an image file, and onClick forwards its
        // id 1501 unchanged.
        playButton = MenuButton.create(645, 325, 170, 170);
        playButton.setEnabled(true);
        playButton.setListener(this);
        playButton.setId(1501);
        rootNode.addChild(playButton);
        buttonGroup.add(playButton);
        playButton.setVisible(false);

        // The four mode buttons share x 575 and are spaced 75 apart in y, at 169, 244, 319 and
        // 394.
        storyModeButton = MenuButton.create("MainMenu/btn_story_mode.png");
        storyModeButton.setPosition(575, 169);
        storyModeButton.setListener(this);
        storyModeButton.setId(1510);
        rootNode.addChild(storyModeButton);
        buttonGroup.add(storyModeButton);
        storyModeButton.setVisible(false);

        goldButton = MenuButton.create("MainMenu/btn_gold.png");
        goldButton.setPosition(575, 244);
        goldButton.setListener(this);
        goldButton.setId(1511);
        rootNode.addChild(goldButton);
        buttonGroup.add(goldButton);
        goldButton.setVisible(false);

        careerButton = MenuButton.create("MainMenu/btn_career.png");
        careerButton.setPosition(575, 319);
        careerButton.setListener(this);
        careerButton.setId(1512);
        rootNode.addChild(careerButton);
        buttonGroup.add(careerButton);
        careerButton.setVisible(false);

        globalButton = MenuButton.create("MainMenu/btn_global.png");
        globalButton.setPosition(575, 394);
        globalButton.setListener(this);
        globalButton.setId(1514);
        rootNode.addChild(globalButton);
        buttonGroup.add(globalButton);
        globalButton.setVisible(false);

        // The badge, lock and guide icons are all placed 200 units right of their button's
        // translateX. Locks sit 40 below the button's translateY, and the badge and guide icons
        // sit 13 below, so the badge and careerGuideIcon share one spot.
        careerCollectIcon = new Sprite("car/career_collect_count.png");
        careerCollectIcon.setTranslateX(careerButton.getTranslateX() + 200F);
        careerCollectIcon.setTranslateY(careerButton.getTranslateY() + 13F);
        rootNode.addChild(careerCollectIcon);
        careerCollectIcon.setVisible(false);

        // Empty until refreshCollectCount sets the count; placed 2 units above the badge icon.
        collectCountLabel = new TextLabel("", 20, 3);
        collectCountLabel.setColor(Color.WHITE);
        collectCountLabel.setTranslateX(careerCollectIcon.getTranslateX());
        collectCountLabel.setTranslateY(careerCollectIcon.getTranslateY() - 2F);
        rootNode.addChild(collectCountLabel);
        collectCountLabel.setVisible(false);


        // Gold gets a lock when isBasicActivated() is true. Career and global share the
        // levelProgress <= 0 test below, so they are locked or unlocked together.
        if(PlayerProfile.getInstance().isBasicActivated())
        {
            goldLockIcon = new Sprite("common/lockForBtn.png");
            rootNode.addChild(goldLockIcon);
            goldLockIcon.setTranslateX(goldButton.getTranslateX() + 200F);
            goldLockIcon.setTranslateY(goldButton.getTranslateY() + 40F);
            goldLockIcon.setVisible(false);
            // The pivot is set before the starting rotation of 5, and the endless pair of
            // RotateTweens swings the lock between -5 and 5.
            goldLockIcon.setPivot(0.25F, 0.176F);
            goldLockIcon.setRotation(5F);
            RepeatForever mytween = new RepeatForever(new SequenceTween(new RotateTween(-5F), new RotateTween(5F)));
            goldLockIcon.accept(mytween);
        }
        if(PlayerProfile.getInstance().levelProgress <= 0)
        {
            careerLockIcon = new Sprite("common/lockForBtn.png");
            rootNode.addChild(careerLockIcon);
            careerLockIcon.setTranslateX(careerButton.getTranslateX() + 200F);
            careerLockIcon.setTranslateY(careerButton.getTranslateY() + 40F);
            careerLockIcon.setVisible(false);
            careerLockIcon.setPivot(0.25F, 0.176F);
            careerLockIcon.setRotation(5F);
            RepeatForever mytween = new RepeatForever(new SequenceTween(new RotateTween(-5F), new RotateTween(5F)));
            careerLockIcon.accept(mytween);
            globalLockIcon = new Sprite("common/lockForBtn.png");
            rootNode.addChild(globalLockIcon);
            globalLockIcon.setTranslateX(globalButton.getTranslateX() + 200F);
            globalLockIcon.setTranslateY(globalButton.getTranslateY() + 40F);
            globalLockIcon.setVisible(false);
            globalLockIcon.setPivot(0.25F, 0.176F);
            globalLockIcon.setRotation(5F);
            mytween = new RepeatForever(new SequenceTween(new RotateTween(-5F), new RotateTween(5F)));
            globalLockIcon.accept(mytween);
        }
        // Guide icons are built only for flags equal to 1, and each pulses endlessly between
        // ScaleTween targets 1.1 and 1.0.
        if(PlayerProfile.getInstance().guideGoldMode == 1)
        {
            goldGuideIcon = new Sprite("common/guide_new_feature.png");
            goldGuideIcon.setTranslateX(goldButton.getTranslateX() + 200F);
            goldGuideIcon.setTranslateY(goldButton.getTranslateY() + 13F);
            rootNode.addChild(goldGuideIcon);
            goldGuideIcon.setVisible(false);
            RepeatForever mytween = new RepeatForever(new SequenceTween(new ScaleTween(0.5F, 1.1F), new ScaleTween(0.5F, 1.0F)));
            goldGuideIcon.accept(mytween);
        }
        if(PlayerProfile.getInstance().guideAchievement == 1)
        {
        	careerGuideIcon = new Sprite("common/guide_new_feature.png");
            careerGuideIcon.setTranslateX(careerButton.getTranslateX() + 200F);
            careerGuideIcon.setTranslateY(careerButton.getTranslateY() + 13F);
            rootNode.addChild(careerGuideIcon);
            careerGuideIcon.setVisible(false);
            RepeatForever mytween = new RepeatForever(new SequenceTween(new ScaleTween(0.5F, 1.1F), new ScaleTween(0.5F, 1.0F)));
            careerGuideIcon.accept(mytween);
        }
        if(PlayerProfile.getInstance().guideGlobalRank == 1)
        {
        	globalGuideIcon = new Sprite("common/guide_new_feature.png");
            globalGuideIcon.setTranslateX(globalButton.getTranslateX() + 200F);
            globalGuideIcon.setTranslateY(globalButton.getTranslateY() + 13F);
            rootNode.addChild(globalGuideIcon);
            globalGuideIcon.setVisible(false);
            RepeatForever mytween = new RepeatForever(new SequenceTween(new ScaleTween(0.5F, 1.1F), new ScaleTween(0.5F, 1.0F)));
            globalGuideIcon.accept(mytween);
        }


        // The spriteLoader and mysprite locals are reused for the start animation; startAnim keeps
        // its own app.anim.Sprite.
        spriteLoader = new SpriteLoader();
        spriteLoader.load("anim/start/start.am");
        mysprite = new app.anim.Sprite(spriteLoader, new Bitmap[]{
        		FloatUtil.loadBitmap("anim/start/start.png")
        	});
        startAnim = new AnimationNode(mysprite);
        startAnim.setAnimListener(this);
        startAnim.setTranslateX(710F);
        startAnim.setTranslateY(390F);
        rootNode.addChild(startAnim);
        // Parked on frame 0, paused and hidden until intro steps 3 and 4.
        startAnim.getPlayer().gotoFrame(0);
        startAnim.getPlayer().paused = true;
        startAnim.setVisible(false);

        // startText sits on startAnim's position and is revealed by onAnimFrame at frame 36 of
        // action 0.
        startText = new Sprite("MainMenu/startTxt.png");
        startText.setTranslateX(startAnim.getTranslateX());
        startText.setTranslateY(startAnim.getTranslateY());
        rootNode.addChild(startText);
        startText.setVisible(false);
        // The exit and settings buttons are direct children of rootNode in the top-left corner,
        // and intro step 5 slides them in.
        exitButton = MenuButton.create("MainMenu/btn_exit.png");
        exitButton.setListener(this);
        exitButton.setId(1502);
        exitButton.setPosition(14, 10);
        rootNode.addChild(exitButton);
        buttonGroup.add(exitButton);
        exitButton.setVisible(false);
        settingButton = MenuButton.create("MainMenu/btn_setting.png");
        settingButton.setListener(this);
        settingButton.setId(1515);
        settingButton.setPosition(14, 79);
        rootNode.addChild(settingButton);
        buttonGroup.add(settingButton);
        settingButton.setVisible(false);
        if(hasMoreGame)
        {
            moreGameButton = MenuButton.create("MainMenu/btn_moreGame.png");
            moreGameButton.setListener(this);
            moreGameButton.setId(1509);
            moreGameButton.setPosition(79, 10);
            rootNode.addChild(moreGameButton);
            buttonGroup.add(moreGameButton);
            moreGameButton.setVisible(false);
        }
        // menuPanel holds the settings-panel buttons as its own children, so onTouch's scan of
        // rootNode's direct children never reaches them. They get touches through buttonGroup, and
        // id 1515 toggles the panel.
        menuPanel = new SceneNode();
        menuPanel.initDefaults();
        menuPanel.setTranslateX(0.0F);
        menuPanel.setTranslateY(0.0F);
        rootNode.addChild(menuPanel);
        menuPanel.setVisible(false);
        menuPanelSprite = new Sprite("MainMenu/btn_panel.png");
        menuPanelSprite.setTranslateX(74F);
        menuPanelSprite.setTranslateY(208F);
        menuPanel.addChild(menuPanelSprite);
        // Both sound buttons share position (14, 211); onClick keeps exactly one of them visible
        // while the panel is open.
        soundOnButton = MenuButton.create("MainMenu/btn_soundOn.png");
        soundOnButton.setListener(this);
        soundOnButton.setId(1503);
        soundOnButton.setPosition(14, 211);
        soundOnButton.setVisible(false);
        menuPanel.addChild(soundOnButton);
        buttonGroup.add(soundOnButton);
        soundOffButton = MenuButton.create("MainMenu/btn_soundOff.png");
        soundOffButton.setListener(this);
        soundOffButton.setId(1504);
        soundOffButton.setPosition(14, 211);
        soundOffButton.setVisible(false);
        menuPanel.addChild(soundOffButton);
        buttonGroup.add(soundOffButton);
        // storyButton exists only when openingStory is set at load; otherwise it stays null, and
        // the 1515 toggle skips it.
        if(PlayerProfile.getInstance().openingStory)
        {
            storyButton = MenuButton.create("MainMenu/btn_story.png");
            storyButton.setListener(this);
            storyButton.setId(1505);
            storyButton.setPosition(80, 211);
            storyButton.setVisible(false);
            menuPanel.addChild(storyButton);
            buttonGroup.add(storyButton);
        }
        helpButton = MenuButton.create("MainMenu/btn_help.png");
        helpButton.setListener(this);
        helpButton.setId(1508);
        helpButton.setPosition(14, 149);
        helpButton.setVisible(false);
        menuPanel.addChild(helpButton);
        buttonGroup.add(helpButton);
        aboutButton = MenuButton.create("MainMenu/btn_about.png");
        aboutButton.setListener(this);
        aboutButton.setId(1507);
        aboutButton.setPosition(80, 149);
        aboutButton.setVisible(false);
        menuPanel.addChild(aboutButton);
        buttonGroup.add(aboutButton);
        // getFirstSession chooses between the splash path and the direct menu paths.
        if(((MainMenuScreen) Utils.getActivity()).getFirstSession())
        {
            loadingScene = new LoadingPopup();
            rootNode.addChild(loadingScene);
            // The white backdrop spans the full design size, and showLogoStep hides it at step 5.
            backdrop = new ColorRect(Defaults.designWidth, Defaults.designHeight, Color.WHITE);
            rootNode.addChild(backdrop);
            logoImage1 = new Sprite("MainMenu/logo1.jpg");
            logoImage1.setTranslateX(Defaults.designWidth / 2);
            logoImage1.setTranslateY(Defaults.designHeight / 2);
            rootNode.addChild(logoImage1);
            if(logoMode == 2)
            {
                logoImage2 = new Sprite("MainMenu/logo2.jpg");
                logoImage2.setTranslateX(Defaults.designWidth / 2);
                logoImage2.setTranslateY(Defaults.designHeight / 2);
                rootNode.addChild(logoImage2);
                // logoImage2 starts fully transparent and is faded in at splash step 3.
                logoImage2.setAlpha(0.0F);
            }
            PlayerProfile.getInstance();
            // skip straight to the last logo step
            if(PlayerProfile.isFlag256Set())
                logoStep = 5;
            // When logoStep was set to 5, this call hides the splash and sends 1506 before onLoad
            // returns. Otherwise it starts the timed chain at step 1.
            showLogoStep();
        }
        else
        if(PlayerProfile.getInstance().guideGoldMode == 1)
        {
            showMenuButtons();
            showGuide(1);
        }
        else if(PlayerProfile.getInstance().guideLoginAward == 1){
            showMenuButtons();
            if(loginAwardPopup == null)
            {
                // Day 0 is passed here. showLoginAward lets a caller choose the day, but it will
                // not replace this popup while it exists.
                loginAwardPopup = new LoginAwardPopup(0, this);
                rootNode.addChild(loginAwardPopup);
            }
        }else if(PlayerProfile.getInstance().guideGlobalRank == 1)
        {
            showMenuButtons();
            showGuide(2);
        }else{
            showMenuButtons();
        }
    }
    /**
     * Ignored when no loading popup was created or after hideScene has removed it.
     */
    public final void setSceneProgress(int progress)
    {
        if(loadingScene != null)
        	loadingScene.setProgress(progress);
    }
	/**
	 * Checks ids in a fixed order, and each matching branch returns, so later checks never see
	 * that id. Ids that are not listed reach the final return and do nothing. Most branches
	 * forward the id to the listener, and some also add or remove a popup child or swap the sound
	 * buttons.
	 */
	@Override
	public final void onClick(ActionEvent actionevent) {
		int id = actionevent.getId();
        if(id == 1501)
        {
            if(listener != null)
            	listener.sendEvent(1501);
            return;
        }
        if(id == 1510 || id == 1511 || id == 1512 || id == 1514)
        {
            if(listener != null)
            	listener.sendEvent(id);
            return;
        }
        if(id == 1502)
        {
            if(listener != null)
            	listener.sendEvent(1502);
            return;
        }
        // Each sound button forwards its id, then hides itself and shows the other, so the panel
        // always offers the opposite choice.
        if(id == 1503)
        {
            if(listener != null)
            	listener.sendEvent(1503);
            soundOnButton.setVisible(false);
            soundOffButton.setVisible(true);
            return;
        }
        if(id == 1504)
        {
            if(listener != null)
            	listener.sendEvent(1504);
            soundOnButton.setVisible(true);
            soundOffButton.setVisible(false);
            return;
        }
        if(id == 1505)
        {
            if(listener != null)
            	listener.sendEvent(1505);
            return;
        }
        if(id == 2101)
        {
            if(listener != null)
            	listener.sendEvent(2101);
            return;
        }
        if(id == 3301 || id == 3302)
        {
            if(listener != null)
            	listener.sendEvent(id);
            return;
        }
	        // 1506 is also sent by the splash's last step through this same method.
	        if(id == 1506)
	        {
	            if(listener != null)
	            	listener.sendEvent(id);
	            return;
	        }
        // About (1507) and help (1508) each create their HelpAboutPopup at most once, telling them
        // apart with the boolean flag. 3202 closes the about popup and 3201 closes the help popup.
        if(id == 1507)
        {
            if(listener != null)
            	listener.sendEvent(id);
            if(aboutPopup == null)
            {
                aboutPopup = new HelpAboutPopup(this, false);
                rootNode.addChild(aboutPopup);
            }
            return;
        }
        if(id == 1508)
        {
            if(listener != null)
            	listener.sendEvent(id);
            if(helpPopup == null)
            {
                helpPopup = new HelpAboutPopup(this, true);
                rootNode.addChild(helpPopup);
            }
            return;
        }
        if(id == 1509)
        {
            if(listener != null)
            	listener.sendEvent(id);
            return;
        }
        // Removing the popup and nulling the field lets the next 1508 build a fresh help popup.
        if(id == 3201)
        {
            if(listener != null)
            	listener.sendEvent(id);
            if(helpPopup != null)
            {
                rootNode.removeChild(helpPopup);
                helpPopup = null;
            }
            return;
        }
        if(id == 3202)
        {
            if(listener != null)
            	listener.sendEvent(id);
            if(aboutPopup != null)
            {
                rootNode.removeChild(aboutPopup);
                aboutPopup = null;
            }
            return;
        }
        // Closes the guide overlay, then sends the click on as the button it pointed at: 1511 for
        // guideMode 1 and 1514 for guideMode 2. The matching guide icon is hidden first.
        if(id == 2701)
        {
            if(guideOverlay != null)
            {
                rootNode.removeChild(guideOverlay);
                guideOverlay.destroy();
                guideOverlay = null;
            }
            if(guideMode == 1)
            {
                if(goldGuideIcon != null)
                    goldGuideIcon.setVisible(false);
                if(listener != null)
                    listener.sendEvent(1511);
            } else
            if(guideMode == 2)
            {
                if(globalGuideIcon != null)
                    globalGuideIcon.setVisible(false);
                if(listener != null)
                	listener.sendEvent(1514);
            }
            return;
        }
        // 1516 and 1517 both close promptPopup first and then forward the id.
        if(id == 1517)
        {
            if(promptPopup != null)
            {
                rootNode.removeChild(promptPopup);
                promptPopup = null;
            }
            if(listener != null)
            	listener.sendEvent(id);
            return;
        }
        if(id == 1516)
        {
            if(promptPopup != null)
            {
                rootNode.removeChild(promptPopup);
                promptPopup = null;
            }
            if(listener != null)
            	listener.sendEvent(id);
            return;
        }
        // These ids must be tested before the 2201 to 2224 range below. Four of them lie inside
        // that range, and they need to close awardPopup rather than promptPopup.
        if(id == 3701 || id == 2218 || id == 2208 || id == 2211 || id == 2223)
        {
            if(awardPopup != null)
            {
                rootNode.removeChild(awardPopup);
                awardPopup = null;
            }
            if(listener != null)
                listener.sendEvent(id);
            return;
        }
        // Any other id from 2201 to 2224 closes promptPopup and is forwarded.
        if(id >= 2201 && id <= 2224)
        {
            if(promptPopup != null)
            {
                rootNode.removeChild(promptPopup);
                promptPopup = null;
            }
            if(listener != null)
            	listener.sendEvent(id);
            return;
        }
        // Toggles the settings panel. On open, exactly one sound button is shown: the off button
        // is visible exactly when music is off.
        if(id == 1515)
        {
            menuPanel.setVisible(!menuPanel.isVisible());
            soundOnButton.setVisible(menuPanel.isVisible());
            soundOffButton.setVisible(menuPanel.isVisible());
            if(storyButton != null)
                storyButton.setVisible(menuPanel.isVisible());
            helpButton.setVisible(menuPanel.isVisible());
            aboutButton.setVisible(menuPanel.isVisible());
            if(menuPanel.isVisible())
            {
                soundOnButton.setVisible(PlayerProfile.getInstance().musicOn);
                soundOffButton.setVisible(!PlayerProfile.getInstance().musicOn);
            }
            SoundManager.getInstance().playButtonSound();
            return;
        }
        // 2502 stays local: it advances the activation popup with a button sound and sends no
        // event. It does nothing when no activation popup is shown.
        if(id == 2502)
        {
            if(activatePopup != null)
            {
                SoundManager.getInstance().playButtonSound();
                activatePopup.showNextStep();
            }
            return;
        }
        // 2501 and 2503 are forwarded without closing activatePopup; hideActivate is what removes
        // it.
        if(id == 2503 || id == 2501)
        {
            if(listener != null)
            	listener.sendEvent(id);
            return;
        } else
        {
            return;
        }
	}

	/**
	 * Scanning stops at the first match, and buttonGroup sees the touch only when no child
	 * matched. So a visible direct child that implements TouchUpdatable and was added after the
	 * buttons blocks every menu button.
	 */
	@Override
	public final void onTouch(TouchEvent touchevent) {
		boolean handled = false;
        Vector vector = rootNode.getChildren();
        // the topmost visible touch-aware child takes the touch
        for(int i = vector.size() - 1; i >= 0; i--)
        {
            SceneNode scenenode = (SceneNode)vector.get(i);
            if((scenenode instanceof TouchUpdatable) && scenenode.isVisible())
            {
                handled = true;
                ((TouchUpdatable)scenenode).onTouch(touchevent);
                break;
            }
        }

        if(!handled)
            buttonGroup.onTouch(touchevent);
	}

	/**
	 * Drives the start animation's action chain. The end of action 0 moves it on with
	 * gotoFrame(1), plays a sound and runs intro step 5. The end of action 1 moves to
	 * gotoFrame(2), and the end of action 2 pauses it and starts the one-second startLoopTimer.
	 * The logo animation is simply paused when it ends.
	 */
	@Override
	public final void onAnimFinished(AnimationNode animnode) {
		if(animnode == startAnim)
        {
            int action = startAnim.getPlayer().currentAction;
            if(action == 0)
            {
                startAnim.getPlayer().gotoFrame(1);
                SoundManager.getInstance().playSoundOnce("startButton_4");
                showEffectStep();
                return;
            }
            if(action == 1)
            {
                startAnim.getPlayer().gotoFrame(2);
                return;
            } else
            if(action == 2)
            {
                startAnim.getPlayer().paused = true;
	        	startLoopTimer = new DelayTimer("showStartAnimLoop", 1000L);
            }
        } else
        if(animnode == logoAnim)
            logoAnim.getPlayer().paused = true;
	}

	/**
	 * Plays sounds at fixed frames of action 0: frames 1, 19 and 36 for the start animation and
	 * frames 8 and 30 for the logo. At frame 36, startText is made visible from alpha 0 and then
	 * cycles endlessly between AlphaTween targets 1.0 and 0.5.
	 */
	@Override
	public final void onAnimFrame(AnimationNode animnode, int frame) {
		if(animnode == startAnim)
        {
            if(startAnim.getPlayer().currentAction == 0)
                if(frame == 1)
                	SoundManager.getInstance().playSoundOnce("startButton_1");
                else
                if(frame == 19)
                	SoundManager.getInstance().playSoundOnce("startButton_2");
                else
                if(frame == 36)
                {
                	SoundManager.getInstance().playSoundOnce("startButton_3");
                    startText.setAlpha(0.0F);
                    startText.setVisible(true);
                    startText.accept(new RepeatForever(new SequenceTween(new AlphaTween(1.0F, 1.0F), new AlphaTween(1.0F, 0.5F))));
                }
        } else
        if(animnode == logoAnim)
            if(logoAnim.getPlayer().currentAction == 0)
            {
                if(frame == 8)
                	SoundManager.getInstance().playSoundOnce("logo_1");
                else
                if(frame == 30)
                	SoundManager.getInstance().playSoundOnce("logo_2");
            }
	}

	/**
	 * Tween completions need no handling here; the sequences in this class advance through
	 * DelayTimer and the animation callbacks.
	 */
	@Override
	public final void onEffectFinished(Action action, Transformable target) {
		
	}

	/**
	 * Draws the whole tree, popups included, because every popup is a child of rootNode.
	 */
	@Override
	public final void draw(Canvas canvas, Paint paint) {
		rootNode.draw(canvas, paint);
	}
	
    /**
     * Shows a type-1 message box whose OK button reports okId.
     */
    public final void showPopup(String message, int okId)
    {
        showPopupWithType(message, okId, 1);
    }
    public final void showPopupWithType(String message, int okId, int type)
    {
        // Only one prompt exists at a time. This method and showAlert share the promptPopup slot,
        // and a new prompt replaces the old one.
        if(promptPopup != null)
        {
            rootNode.removeChild(promptPopup);
            promptPopup = null;
        }
        promptPopup = new MessageBoxPopup(this, message, type, false);
        promptPopup.setOkId(okId);
        rootNode.addChild(promptPopup);
    }

    /**
     * Award popup whose OK button reports 2208, one of the ids that closes awardPopup in
     * onClick.
     */
    public final void showAwards(int entries[][])
    {
        showAwardsWith(entries, 2208, "");
    }

    /**
     * Replaces any open award popup. onClick removes it only when its OK id is 3701, 2208, 2211,
     * 2218 or 2223; other ids from 2201 to 2224 close promptPopup instead and leave this popup
     * open.
     */
    public final void showAwardsWith(int entries[][], int okId, String message)
    {
        if(awardPopup != null)
        {
            rootNode.removeChild(awardPopup);
            awardPopup = null;
        }
        awardPopup = new AwardInfoPopup(this, entries, message);
        awardPopup.setOkButtonId(okId);
        rootNode.addChild(awardPopup);
    }
	/**
	 * Each frame, this advances both animations and fires any due timers. It then updates
	 * buttonGroup and every TouchUpdatable child of rootNode, visible or not. Timers use
	 * wall-clock milliseconds and fire on the first update where more than the delay has passed,
	 * so a 500 ms timer fires at 501 ms or later, depending on the frame rate.
	 */
	@Override
	public final void update() {
        logoAnim.advanceFrame();
        startAnim.advanceFrame();
        if(pendingTimer != null && System.currentTimeMillis() - pendingTimer.startTime > pendingTimer.delay)
        {
            String tag = pendingTimer.tag;
            // The slot is cleared before onTimerAction runs, because the step handlers store the
            // next step's timer in pendingTimer; clearing it afterwards would drop that timer.
            pendingTimer = null;
            onTimerAction(tag);
        }
        if(startLoopTimer != null && System.currentTimeMillis() - startLoopTimer.startTime > startLoopTimer.delay)
        {
            String tag = startLoopTimer.tag;
            // Cleared first for the same reason; onAnimFinished sets this timer again after action
            // 2 ends.
            startLoopTimer = null;
            onTimerAction(tag);
        }
        if(buttonGroup != null)
            buttonGroup.update();
        // Children are read by index, and the size is checked again on each pass.
        Vector vector = rootNode.getChildren();
        for(int i = 0; i < vector.size(); i++)
        {
            SceneNode scenenode = (SceneNode)vector.get(i);
            if(scenenode instanceof TouchUpdatable)
                ((TouchUpdatable)scenenode).update();
        }

	}

	/**
	 * Tears down the tree and empties buttonGroup; onLoad would have to run again to build new
	 * ones.
	 */
	@Override
	public final void dispose() {
		rootNode.destroy();
		buttonGroup.clear();
	}
	/**
	 * Adds an overlay around the gold button (1) or the global button (2). It reports 2701 when
	 * closed, and guideMode tells the 2701 handler which event to forward.
	 */
	public final void showGuide(int mode)
    {
        guideMode = mode;
        if(guideMode == 1)
            guideOverlay = new GuideOverlay(this, goldButton.getLeft(), goldButton.getTop(), goldButton.getWidth(), goldButton.getHeight(), 2701);
        else
        if(guideMode == 2)
            guideOverlay = new GuideOverlay(this, globalButton.getLeft(), globalButton.getTop(), globalButton.getWidth(), globalButton.getHeight(), 2701);
        rootNode.addChild(guideOverlay);
    }
	/**
	 * An existing login award popup is kept, so a second call with another day is ignored until
	 * hideLoginAward.
	 */
	public final void showLoginAward(int day)
    {
        if(loginAwardPopup == null)
        {
            loginAwardPopup = new LoginAwardPopup(day, this);
            rootNode.addChild(loginAwardPopup);
        }
    }

    /**
     * Switches from the start screen to the mode menu. The start animation shrinks and hides, the
     * four mode buttons slide in one after another, and the locks, guide icons and badge appear at
     * 1.0 s.
     */
    public final void playEnterAnimation()
    {
        playButton.setVisible(false);
        Tween steps[] = new Tween[2];
        steps[0] = new ScaleTween(0.2F, 0.0F);
        steps[1] = new HideStep();
        SequenceTween tween = new SequenceTween(steps);
        startAnim.accept(tween);
        startAnim.getPlayer().paused = true;
        startText.setVisible(false);
        MenuButton menuButtons[] = (new MenuButton[] {
            storyModeButton, goldButton, careerButton, globalButton
        });
        // mode buttons slide in from the right one after another
        for(int i = 0; i < menuButtons.length; i++)
        {
            menuButtons[i].setVisible(true);
            // Buttons start at x 800 and wait 0.4 + 0.13 × i seconds before sliding to x 575, that
            // is 0.4, 0.53, 0.66 and 0.79 s for the four buttons.
            menuButtons[i].setTranslateX(800F);
            SequenceTween tween1 = new SequenceTween(new Tween[] {
                new DelayTween(0.4F + (float)i * 0.13F), new SlideTween(0.2F, 575F, menuButtons[i].getTranslateY())
            });
            menuButtons[i].accept(tween1);
        }

        // Each icon that exists gets its own delay-then-show sequence, so all of them appear
        // together at the 1.0 s mark.
        if(goldLockIcon != null)
        {
            SequenceTween tween1 = new SequenceTween(new Tween[] {
                new DelayTween(1.0F), new ShowTween()
            });
            goldLockIcon.accept(tween1);
        }
        if(careerLockIcon != null)
        {
            SequenceTween tween1 = new SequenceTween(new Tween[] {
                new DelayTween(1.0F), new ShowTween()
            });
            careerLockIcon.accept(tween1);
        }
        if(globalLockIcon != null)
        {
            SequenceTween tween1 = new SequenceTween(new Tween[] {
                new DelayTween(1.0F), new ShowTween()
            });
            globalLockIcon.accept(tween1);
        }
        if(goldGuideIcon != null)
        {
            SequenceTween tween1 = new SequenceTween(new Tween[] {
                new DelayTween(1.0F), new ShowTween()
            });
            goldGuideIcon.accept(tween1);
        }
        if(careerGuideIcon != null)
        {
            SequenceTween tween1 = new SequenceTween(new Tween[] {
                new DelayTween(1.0F), new ShowTween()
            });
            careerGuideIcon.accept(tween1);
        }
        if(globalGuideIcon != null)
        {
            SequenceTween tween1 = new SequenceTween(new Tween[] {
                new DelayTween(1.0F), new ShowTween()
            });
            globalGuideIcon.accept(tween1);
        }else{
        	// As in showMenuButtons, the badge is scheduled only when globalGuideIcon is null, and
        	// it uses the same 1.0 s delay.
        	refreshCollectCount(true);
        }
    }

    /**
     * Ends the loading phase: removes the loading popup if there is one and starts the intro with
     * showEffectStep. Each further call advances the intro by one step at once.
     */
    public final void hideScene()
    {
        if(loadingScene != null)
        {
            rootNode.removeChild(loadingScene);
            loadingScene = null;
        }
        showEffectStep();
    }

    /**
     * Removes the login award popup so that showLoginAward can create a new one.
     */
    public final void hideLoginAward()
    {
        if(loginAwardPopup != null)
        {
            rootNode.removeChild(loginAwardPopup);
            loginAwardPopup = null;
        }
    }

    /**
     * Two-button message box (type 2) reporting okId or cancelId. It replaces any open prompt, and
     * onClick closes it only for 1516, 1517, or ids from 2201 to 2224 outside the award set.
     */
    public final void showAlert(String message, int okId, int cancelId)
    {
        if(promptPopup != null)
        {
            rootNode.removeChild(promptPopup);
            promptPopup = null;
        }
        promptPopup = new MessageBoxPopup(this, message, 2, false);
        promptPopup.setOkId(okId);
        promptPopup.setCancelId(cancelId);
        rootNode.addChild(promptPopup);
    }

    /**
     * Adds at most one ticket shop. Repeated calls are ignored until hideTicketShop.
     */
    public final void showTicketShop()
    {
        if(ticketShop == null)
        {
            ticketShop = new TicketShopPopup(this);
            rootNode.addChild(ticketShop);
        }
    }
    /**
     * Removes the shop so that the next showTicketShop builds a new one.
     */
    public final void hideTicketShop()
    {
        if(ticketShop != null)
        {
            rootNode.removeChild(ticketShop);
            ticketShop = null;
        }
    }
    /**
     * Creates the activation popup once and plays its prompt sound only on that creation; later
     * calls do nothing until hideActivate.
     */
    public final void showActivate()
    {
        if(activatePopup == null)
        {
            activatePopup = new ActivationPopup(0, this);
            rootNode.addChild(activatePopup);
            SoundManager.getInstance().playSoundOnce("please_activate");
        }
    }
    public final void hideActivate()
    {
        if(activatePopup != null)
        {
            rootNode.removeChild(activatePopup);
            activatePopup = null;
        }
    }

    /**
     * True from showActivate until hideActivate.
     */
    public final boolean isActivateShown()
    {
        return activatePopup != null;
    }
}
