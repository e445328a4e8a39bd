/*
 * Builds and runs the car selection screen. onLoad reads the current car from PlayerProfile and
 * picks a start state from the entry mode. It lays out a title bar, a detail panel built on first
 * use with stat bars, prices and buy or upgrade buttons, and a horizontally scrolling strip of
 * seven car cards. A Stack of integer codes (1251 showing, 1252 upgrading, 1253 shop) decides how
 * onClick routes button ids, and most clicks are only forwarded to the ScreenCallback. onTouch
 * gives events to the topmost visible touchable child first and then to the two button groups,
 * while update advances every animated child, moves the strip's hit buttons and fires the one
 * pending DelayTimer; onLoad must run before any of them.
 */
package com.bridero.speed.xui.achieve;

import app.anim.SpriteLoader;
import app.effect.AnimatedSprite;
import app.effect.AnimationNode;
import app.effect.RepeatForever;
import app.effect.RotateByTween;
import app.effect.ScaleTween;
import app.effect.SlideTween;
import app.effect.RotateTween;
import app.effect.AlphaTween;
import app.effect.SceneNode;
import app.effect.SequenceTween;
import app.effect.OffsetTween;
import app.effect.Sprite;
import app.effect.TextLabel;
import app.effect.WrapTween;
import app.core.TouchUpdatable;
import app.ui.ActionEvent;
import app.ui.FloatUtil;
import app.ui.ButtonGroup;
import app.ui.ButtonListener;
import app.ui.MenuButton;
import app.ui.Scrollable;
import app.ui.ScrollController;
import app.ui.TouchEvent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Message;

import com.bridero.speed.car.CarSpec;
import com.bridero.speed.data.AchievementManager;
import com.bridero.speed.car.LevelManager;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;
import com.bridero.speed.xui.core.DelayTimer;
import com.bridero.speed.xui.core.ScreenCallback;
import com.bridero.speed.xui.popup.AchievementNotice;
import com.bridero.speed.xui.popup.ActivationPopup;
import com.bridero.speed.xui.popup.CarUpgradePopup;
import com.bridero.speed.xui.popup.MessageBoxPopup;
import com.bridero.speed.xui.popup.ParcelCarsPopup;
import com.bridero.speed.xui.popup.PopupUpgrade;
import com.bridero.speed.xui.popup.AwardInfoPopup;
import com.bridero.speed.xui.popup.ShopPopup;
import com.bridero.speed.xui.level.CarCard;
import com.bridero.speed.xui.level.JitterNode;
import com.bridero.speed.xui.level.LockPanel;
import com.bridero.speed.xui.level.ProgressBar;

import java.util.Stack;
import java.util.Vector;

/**
 * 赛车界面，该界面用于赛车的选择，购买，以及升级管理
 */
public final class CarScreen implements TouchUpdatable, ButtonListener, Scrollable {
    
    /** 汽车导航条的触摸区域 */
    private float leftLimit = 2f, topLimit = 50f, rightLimit = 798f, bottomLimit = 113f;
    // 汽车导航条参数
    /** 导航栏左端距离 */
    private int listMargin;
    /** 导航栏宽度 */
    private int listWidth;
    /** 滚动范围 */
    private int scrollRange;
    /** 全部汽车图片总宽度 */
    private int totalCarWidth;
    /** 基础节点 */
    private Sprite rootNode, titleContainer, detailContainer;
    /** 界面标题图片 */
    private Sprite titleImage, carLevelImage, carNameImage;
    /**
     * Frame animation of the car title, loaded from anim/car/car_title.am with a single bitmap
     * sheet; update ticks it every frame, and the CAR_TITLE_EFFECT timer is what starts it
     * playing.
     */
    private AnimationNode carTitleAnim;
    /** 游戏币控件 */
    private Sprite goldBarImage;
    /** 增加游戏币的按钮 */
    private MenuButton goldFlashButton;
    /**
     * Star sparkle beside the gold bar; onClick plays its jitter on id 1221, the id handed to the
     * gold flash AnimatedSprite together with this screen.
     */
    private JitterNode goldFlashStar;
    /** 汽车属性 */
    private TextLabel moneyText, unlockPriceText, vipPriceText;
    /** 最大速度等属性面板 */
    private Sprite rightPropertyBg, leftPropertyBg;
    /**
     * Stat bars built in buildDetailPanel, each with a current value and a maximum 1.2 times as
     * large. Going by the code, maxSpeedBar shows braking, accelerationBar shows 10 minus
     * maxSpeed, controlBar shows steering and durabilityBar shows handling.
     */
    private ProgressBar maxSpeedBar, accelerationBar, controlBar, durabilityBar;
    /**
     * Fixed caption labels drawn above the four stat bars; their text never changes after
     * buildDetailPanel.
     */
    private TextLabel nitroLabel, controlLabel, maxSpeedLabel, accelerationLabel;
    // 汽车导航相关属性
    private Sprite carListBg;
    /**
     * Parent of every car card; its translateX is the strip's scroll offset, so moving it moves
     * all cards at once and update shifts the hit buttons by the same amount.
     */
    private Sprite scrollContainer;
    private Rect listClipRect; // 滚动信息栏的裁剪区域
    private CarCard[] carItems; // 容纳汽车图片
    private MenuButton[] carItemButtons; // 用于汽车索引的按钮
    /**
     * Horizontal scroller over the card strip, bounded by the four limit fields and stepping one
     * card width; it is constructed with this screen as its Scrollable.
     */
    private ScrollController carScroller;
    /**
     * Buttons of the title bar, detail panel and gift area; onTouch feeds it every event that
     * falls outside the card strip.
     */
    private ButtonGroup buttonGroup;
    /**
     * Hit buttons for the seven cards, ids 1200 to 1206; stays null until initCarList runs, which
     * is why update and dispose test it.
     */
    private ButtonGroup touchGroup;
    /** 按钮 */
    private MenuButton rightNavButton, leftNavButton;
    private MenuButton backButton, upgradeButton, purchaseButton, nextButton;
    /** 允许用户输入 */
    private boolean inputEnabled = true;
    
    private CarUpgradePopup upgradePanel; // 升级面板
    /**
     * Sound chosen by the last refreshCarState call, stopped at the start of the next call so two
     * car sounds never overlap.
     */
    String soundName = null;
    
    /**
     * Index of the car on show, 0 to 6; -1 until onLoad reads PlayerProfile, and guide mode forces
     * it to 6.
     */
    private int carIndex = -1;
    
    /**
     * Screen state codes with the current one on top: 1251 showing, 1252 upgrade panel, 1253 shop
     * popup. onClick peeks the top, so the stack must hold at least one code after onLoad.
     */
    private Stack screenStack = new Stack();
    private Sprite strokeImage;
    private Sprite ownedImage;
    private Sprite appreciateImage;
    private Sprite giftBg;
    /**
     * One pending delayed effect at a time; scheduling another replaces one that has not yet
     * fired. update clears it before running its effect, so each timer fires once.
     */
    private DelayTimer effectTimer;
    /**
     * Taken from the constructor argument; only "show", "upgrade" and "guideSaleCar7" push a start
     * state in onLoad.
     */
    private String entryMode;
    private JitterNode levelStar, nameStar, lightingEffect;
    private AnimatedSprite plusFlash;
    private MenuButton parcelButton4, parcelButton5;
    private ScreenCallback listener;
    private PopupUpgrade upgradeOffer;
    private AchievementNotice bannerPanel;
    private ShopPopup shopPanel;
    private LockPanel lockPanel;
    private CarSpec carData;
    private Sprite newFeatureIcon;
    /**
     * Set by the guideSaleCar7 entry: onLoad forces car 6, the detail panel opens parcel popup
     * type 6, and the automatic type 4 parcel offer is skipped.
     */
    private boolean guideMode = false;
    private MessageBoxPopup messagePanel;
    private ParcelCarsPopup parcelPopup;
    private Sprite logoBg;
    private AwardInfoPopup awardPopup;
    private ActivationPopup activatePanel;
    private Sprite purchaseHint;
    private Sprite moneyEnoughImage;
    private Sprite lockIcon;
    private MenuButton pageTouchArea;
    
    /**
     * Raised by every refreshCarState call; the delayed message carries the value it had at that
     * call.
     */
    int tickCounter = 0;
    /**
     * Created on the first refreshCarState call and reused for all later delayed messages.
     */
    private MessageHandler uiHandler;

    /**
     * @param listener
     * @param arg 参数
     */
    public CarScreen( ScreenCallback listener, Object arg ) {
        this.listener = listener;
        // arg must be non-null; its toString text becomes the entry mode that onLoad compares
        // against.
        this.entryMode = arg.toString();
    }
    
    /**
     * Builds the card strip inside detailContainer, so detailContainer must already exist; it also
     * sets the scroller's range from the total card width and creates one hit button per card.
     */
    private void initCarList( ) {
        listMargin = 8;
        listWidth = 782;
        
        // Direction 1 and the four limit fields give the scroller the same rectangle that onTouch
        // uses to route touches to the strip.
        this.carScroller = new ScrollController( this, (byte)0 );
        this.carScroller.setDirection( 1 );
        this.carScroller.setBounds( leftLimit, topLimit, rightLimit, bottomLimit );
        this.carScroller.reset();
        // Provisional lower bound; it is set again below once the total card width is known.
        this.carScroller.setMinScroll( 0f );
        
        // 区域背景
        this.carListBg = new Sprite();
        this.carListBg.setTranslateX( 0f );
        this.carListBg.setTranslateY( 0f );
        
        this.scrollContainer = new Sprite();
        this.scrollContainer.setTranslateX( 0 );
        this.scrollContainer.setTranslateY( 0 );
        
        // Fixed screen clip, x 1 to 798 and y 50 to 120, slightly taller than the touch limits (50
        // to 113); cards scrolled outside it are not drawn.
        this.listClipRect = new Rect( 1, 50, 798, 120 );
        this.carListBg.setClipRect( listClipRect );
        this.carListBg.addChild( this.scrollContainer );
        // With the values above this is 782 - 8 = 774, the visible width the cards must fit into.
        this.scrollRange = this.listWidth - this.listMargin;
        this.detailContainer.addChild( this.carListBg );
        
        this.carItems = new CarCard[7];
        
        // 初始化滚动列表
        int i;
        for( i = 0; i < carItems.length; i++ ) {
            carItems[i] = new CarCard( i );
            CarCard cc = carItems[i];
            // Each card is centred in its own slot: x = 8 + w/2 + w*i. With a card width of 150,
            // card 2 sits at 8 + 75 + 300 = 383.
            cc.setTranslateX( listMargin + carItems[i].getOffsetX() / 2 + carItems[i].getOffsetX() * i );
            cc.setTranslateY( 55f + carItems[i].getOffsetY() / 2 );
            
            this.scrollContainer.addChild( cc );
            // Sum of all seven widths, compared with scrollRange below to decide how far the strip
            // may scroll.
            this.totalCarWidth += carItems[i].getOffsetX();
        }
        
        // 设置选中效果
        carItems[carIndex].setSelected( true );
        
        // Scrolling snaps in steps of one card width, taken from the first card.
        this.carScroller.setStep( carItems[0].getOffsetX() );
        
        // 设置初始位置
        if( this.totalCarWidth > this.scrollRange ) {
            // The strip may move left by the overflow only: seven 150-wide cards total 1050, minus
            // 774 gives a minimum scroll of -276.
            this.carScroller.setMinScroll( -( this.totalCarWidth - this.scrollRange ) );
        } else {
            // When all cards fit, the minimum stays 0 and the strip cannot scroll.
            this.carScroller.setMinScroll( 0 );
        }
        
        this.touchGroup = new ButtonGroup();
        carItemButtons = new MenuButton[carItems.length];
        for( i = 0; i < this.carItemButtons.length; i++ ) {
            // Buttons start with empty bounds. The position and centred hit area set here are
            // overwritten every frame by update, which keeps them under their scrolled cards.
            this.carItemButtons[i] = new MenuButton( 0, 0, 0, 0 );
            // Ids 1200 + i are matched in onClick's showing branch and forwarded to the listener
            // unchanged.
            this.carItemButtons[i].setId( 1200 + i );
            this.carItemButtons[i].setListener( this );
            this.carItemButtons[i].setPosition( listMargin + carItems[i].getOffsetX() * i, 55 );
            this.carItemButtons[i].setHitArea( -carItems[i].getOffsetX() / 2,
                    -carItems[i].getOffsetY() / 2, carItems[i].getOffsetX() / 2,
                    carItems[i].getOffsetY() / 2 );
            
            touchGroup.add( this.carItemButtons[i] );
        }
    }
    
    /**
     * 根据当前游戏币判断是否显示可购买提示
     */
    private void updateAffordability( ) {
        // The hint shows only when the car's available flag is set and computeGoldCheck covers
        // getPrice: with a price of 20,000, 25,000 gold shows it and 15,000 hides it.
        // moneyEnoughImage must already exist, so this needs buildDetailPanel first.
        if( !PlayerProfile.getInstance().cars[carIndex].available ) {
            moneyEnoughImage.setVisible( false );
        } else {
            if( PlayerProfile.getInstance().computeGoldCheck() >= getPrice() ) {
                moneyEnoughImage.setVisible( true );
            } else {
                moneyEnoughImage.setVisible( false );
            }
        }
    }
    
    @Override
    public final void onLoad( ) {
        
        // The car saved in the profile is the starting car; guide mode overrides it below.
        carIndex = PlayerProfile.getInstance().carIndex;
        
        // Each recognised entry mode pushes its start state. Any other string leaves the stack
        // empty, and the peek below then throws EmptyStackException.
        if( ( this.entryMode ).equals( "show" ) ) {
            screenStack.push( 1251 );
            
        } else if( ( this.entryMode ).equals( "upgrade" ) ) {
            screenStack.push( 1252 );
            
        } else if( ( this.entryMode ).equals( "guideSaleCar7" ) ) {
            
            screenStack.push( 1251 );
            guideMode = true;
        }
        
        if( guideMode ) {
            carIndex = 6;
        }
        
        // carData drives the title images here and is re-read by refreshCarInfo whenever the shown
        // car changes.
        carData = (CarSpec)LevelManager.getInstance().carProfiles.get( carIndex );
        
        this.buttonGroup = new ButtonGroup();
        
        // 场景结构构造
        this.rootNode = new Sprite();
        this.rootNode.setTranslateX( 0 );
        this.rootNode.setTranslateY( 0 );
        this.titleContainer = new Sprite();
        this.titleContainer.setTranslateX( 0 );
        this.titleContainer.setTranslateY( 0 );
        this.rootNode.addChild( this.titleContainer );
        
        // 标题
        this.titleImage = new Sprite( "common/title.png" );
        this.titleImage.setTranslateX( 335 );
        this.titleImage.setTranslateY( 32 );
        this.titleContainer.addChild( this.titleImage );
        // Level badge file name built from the car's category; refreshCarInfo rebuilds it the same
        // way.
        this.carLevelImage = new Sprite( "car/carlevel" + carData.category + ".png" );
        this.carLevelImage.setPivot( 0, 0.5f );
        this.carLevelImage.setTranslateX( 160 );
        this.carLevelImage.setTranslateY( 27 );
        this.titleContainer.addChild( this.carLevelImage );
        this.carNameImage = new Sprite( carData.imagePath );
        this.carNameImage.setTranslateX( 370 );
        this.carNameImage.setTranslateY( 30 );
        this.titleContainer.addChild( this.carNameImage );
        levelStar = new JitterNode( "common/shine/star.png", 0 );
        levelStar.setTranslateX( 160 );
        levelStar.setTranslateY( 27 );
        // The star jitters within a rectangle around the level badge, the name star within one
        // around the car name.
        levelStar.resetJitter( new Rect( 160, 4, 234, 50 ), 2.5f );
        this.titleContainer.addChild( this.levelStar );
        nameStar = new JitterNode( "common/shine/star.png", 0 );
        nameStar.setTranslateX( 370 );
        nameStar.setTranslateY( 30 );
        nameStar.resetJitter( new Rect( 274, 14, 466, 46 ), 2.5f );
        this.titleContainer.addChild( this.nameStar );
        
        // 加载赛车名字动画
        SpriteLoader loader = new SpriteLoader();
        loader.load( "anim/car/car_title.am" );
        Bitmap[] bmpArr = new Bitmap[1];
        // The animation sheet is a single bitmap, matching the one-element array the clip is built
        // from.
        bmpArr[0] = FloatUtil.loadBitmap( "anim/car/car_title.png" );
        app.anim.Sprite clip = new app.anim.Sprite( loader, bmpArr );
        this.carTitleAnim = new AnimationNode( clip );
        this.carTitleAnim.setTranslateX( 353 );
        this.carTitleAnim.setTranslateY( 53 );
        this.titleContainer.addChild( this.carTitleAnim );
        
        // 游戏币表现
        this.goldBarImage = new Sprite( "common/gold_bar.png" );
        this.goldBarImage.setTranslateX( 687 );
        this.goldBarImage.setTranslateY( 32 );
        this.titleContainer.addChild( this.goldBarImage );
        // 加载+特效
        plusFlash = new AnimatedSprite( "common/plusFlash/plusFlash", 5, 20, 3 );
        plusFlash.setTranslateX( 777 );
        plusFlash.setTranslateY( 31 );
        this.titleContainer.addChild( plusFlash );
        
        this.lightingEffect = new JitterNode( "common/shine/lighting.png", 30 );
        this.lightingEffect.setTranslateX( 778 );
        this.lightingEffect.setTranslateY( 30 );
        this.lightingEffect.resetJitter( new Rect( 763, 15, 793, 45 ), 2.0f );
        this.titleContainer.addChild( this.lightingEffect );
        
        // "%,d" adds digit grouping, e.g. 1234567 prints as 1,234,567 under an English locale;
        // refreshMoney and refreshMoneyText format the same way.
        this.moneyText = new TextLabel( String.format( "%,d",
                new Object[] { new Integer( PlayerProfile.getInstance().computeGoldCheck() ) } ),
                25, 10 );
        moneyText.setColor( 0xFFFFFF00 );
        // Text is placed 65 pixels right of and 2 above the gold bar's position, so moving the bar
        // moves the text.
        moneyText.setTranslateX( 65 + this.goldBarImage.getTranslateX() );
        moneyText.setTranslateY( this.goldBarImage.getTranslateY() - 2 );
        this.titleContainer.addChild( moneyText );
        // The gold flash sprite gets this screen and id 1221, the id onClick answers by jittering
        // goldFlashStar; the button itself sends 1220.
        goldFlashButton = MenuButton.create( new AnimatedSprite( "common/goldFlash/goldFlash", 5,
                20, 3, this, 1221 ) );
        goldFlashButton.setPosition( 603, 30 );
        this.titleContainer.addChild( goldFlashButton );
        goldFlashButton.setId( 1220 );
        goldFlashButton.setListener( this );
        this.buttonGroup.add( goldFlashButton );
        // The hit area reaches far beyond the icon, over the gold bar as well.
        goldFlashButton.setHitArea( -20, -20, 220, 38 );
        
        this.goldFlashStar = new JitterNode( "common/shine/star.png", 0 );
        this.goldFlashStar.setTranslateX( 612 );
        this.goldFlashStar.setTranslateY( 42 );
        this.titleContainer.addChild( goldFlashStar );
        
        // 返回按钮
        this.backButton = MenuButton.create( "common/back.png" );
        this.backButton.setPosition( 7, 10 );
        this.backButton.setId( 1233 );
        this.backButton.setHitArea( -10, -8, 97, 53 );
        this.backButton.setListener( this );
        this.buttonGroup.add( this.backButton );
        this.rootNode.addChild( this.backButton );
        
        //滚动炫耀按钮
        appreciateImage = new Sprite( "car/appreciateIn.png" );
        appreciateImage.setTranslateX( 400 );
        appreciateImage.setTranslateY( 460 );
        this.titleContainer.addChild( appreciateImage );
        // Two alpha tweens in a forever loop: it fades to 0, then back to 1, and repeats.
        appreciateImage.accept( new RepeatForever( new SequenceTween( new AlphaTween( 1f, 0f ),
                new AlphaTween( 1f, 1f ) ) ) );
        this.rootNode.addChild( appreciateImage );
        // 下面是车辆详细信息界面
        
        // 刷新车辆信息
        refreshCarInfo( false );
        
        // Only the title nodes exist at this point, so refreshCarInfo above just swaps the title
        // bitmaps. Show mode then builds the detail panel, while upgrade mode opens the upgrade
        // panel without it.
        if( ( (Integer)this.screenStack.peek() ).equals( 1251 ) ) {
            buildDetailPanel( true );
        }
        
        if( ( (Integer)this.screenStack.peek() ).equals( 1252 ) ) {
            showUpgrade();
        }
    }
    
    @Override
    public final void onResize( float newScale ) {
    }
    
    @Override
    public final float getScrollX( ) {
        // The scroll position is simply the strip container's translation; only X is written,
        // matching the horizontal scroller.
        return this.scrollContainer.getTranslateX();
    }
    
    @Override
    public final float getScrollY( ) {
        return this.scrollContainer.getTranslateY();
    }
    
    @Override
    public final void setScrollX( float offsetX ) {
        // Setting X moves every card; update reads the same value to keep the hit buttons under
        // the cards.
        this.scrollContainer.setTranslateX( offsetX );
    }
    
    public final void showParcelPopup( int type ) {
        // A new popup is created and added on each call, and the field keeps only the newest one.
        parcelPopup = new ParcelCarsPopup( this, type );
        this.rootNode.addChild( parcelPopup );
    }
    
    /**
     * 处理首页列表高亮
     */
    public final void setCarSelected( int index, boolean selected ) {
        // index must be 0 to 6, and the strip must already be built.
        this.carItems[index].setSelected( selected );
    }
    
    @Override
    public final void onClick( ActionEvent ce ) {
        // Global ids are checked first whatever the state; the rest depend on the state at the
        // stack top. Order matters: 2208, 2210 and 2221 reach the award branch before the 2201 to
        // 2224 range that closes the message box.
        int id = ce.getId();
        
        if( id == 1224 ) {
            if( listener != null )
                listener.sendEvent( 1224 );
            
        } else if( id == 1221 ) {
            // Plays the star sparkle beside the gold bar; nothing is forwarded.
            goldFlashStar.playJitter();
            
        } else if( id == 1233 ) {
            // 处理后退事件
            if( ( (Integer)this.screenStack.peek() ).equals( 1251 ) ) {
                // Back from the showing state leaves the screen through the listener; the stack is
                // left as it is.
                if( listener != null )
                    listener.sendEvent( 1233 );
                
            } else if( ( (Integer)this.screenStack.peek() ).equals( 1252 ) && listener != null ) {
                // 从升级界面回到展示界面
                listener.sendEvent( 1215 );
                // Back from the upgrade state replaces 1252 with 1251 after sending 1215; this
                // swap happens only when a listener is set.
                screenStack.pop();
                screenStack.push( 1251 );
            }
        } else if( id == 1220 ) {
            if( listener != null ) {
                listener.sendEvent( 1220 );
            }
            
        } else if( id == 3701 || id == 2210 || id == 2208 || id == 2221 ) {
            // The award popup is detached before the id is forwarded, so the listener sees it
            // already closed.
            if( awardPopup != null ) {
                this.rootNode.detachChild( awardPopup );
                awardPopup = null;
            }
            if( listener != null ) {
                listener.sendEvent( id );
            }
            
        } else if( id >= 2201 && id <= 2224 ) {
            // Any id in this range closes the open message box first and is then forwarded as it
            // is.
            if( this.messagePanel != null ) {
                this.rootNode.detachChild( this.messagePanel );
                this.messagePanel = null;
            }
            if( listener != null )
                listener.sendEvent( id );
            
        } else if( ( (Integer)this.screenStack.peek() ).equals( 1251 ) ) {
            // 展示界面
            if( id == 1234 ) {
                if( listener != null ) {
                    listener.sendEvent( 1234 );
                }
            } else if( id == 1227 ) {
                // The new-achievement notice is marked shown before the click is forwarded.
                AchievementManager.getInstance().markNoticeShown( AchievementManager.getInstance().getFirstClaimable() );
                if( listener != null ) {
                    listener.sendEvent( 1227 );
                }
            } else if( id == 1226 ) {
                if( listener != null ) {
                    listener.sendEvent( 1226 );
                }
            } else if( id == 1209 ) {
                if( listener != null ) {
                    listener.sendEvent( 1209 );
                }
            } else if( id == 1210 ) {
                if( listener != null ) {
                    listener.sendEvent( 1210 );
                }
            } else if( id == 1211 ) {
                if( listener != null ) {
                    listener.sendEvent( 1211 );
                }
            } else if( id == 1212 ) {
                if( listener != null ) {
                    listener.sendEvent( 1212 );
                }
            } else if( id >= 1200 && id <= 1206 ) {
                // Forwards the clicked card's id 1200 + i; with seven cards each id from 1200 to
                // 1206 matches exactly one i.
                for( int i = 0; i < this.carItems.length; i++ ) {
                    if( id == 1200 + i && listener != null ) {
                        listener.sendEvent( 1200 + i );
                    }
                }
            } else if( id == 2901 || id == 2902 ) {
                if( listener != null ) {
                    listener.sendEvent( id );
                }
            } else if( id == 1228 || id == 1229 ) {
                if( listener != null ) {
                    listener.sendEvent( id );
                }
            } else if( id == 3501 || id == 3502 ) {
                if( listener != null ) {
                    listener.sendEvent( id );
                }
            } else if( id == 1235 ) {
                if( listener != null ) {
                    listener.sendEvent( id );
                }
            } else if( id == 2503 || id == 2501 ) {
                if( listener != null ) {
                    listener.sendEvent( id );
                }
            } else if( id == 1236 ) {
                if( listener != null ) {
                    listener.sendEvent( id );
                }
            } else if( id == 2502 ) {
                // Handled here rather than forwarded: with the activation popup open, it plays the
                // button sound and moves the popup to its next step.
                if( activatePanel != null ) {
                    SoundManager.getInstance().playButtonSound();
                    this.activatePanel.showNextStep();
                }
            } else if( id == 1237 || id == 1238 ) {
                if( listener != null ) {
                    listener.sendEvent( id );
                }
            } else if( id == 2224 ) {
                if( listener != null ) {
                    listener.sendEvent( id );
                }
            }
            
        } else if( ( (Integer)this.screenStack.peek() ).equals( 1252 ) ) {
            // 升级界面
            if( id == 1218 ) {
                // In the upgrade state only these ids are forwarded; any other id is ignored.
                if( listener != null ) {
                    listener.sendEvent( 1218 );
                }
            } else if( id == 3001 || id == 3002 ) {
                if( listener != null ) {
                    listener.sendEvent( id );
                }
            }
            
        } else if( ( (Integer)this.screenStack.peek() ).equals( 1253 ) ) {
            // 弹出层商店界面
            if( id == 2602 ) {
                // While the shop state is on top, only the shop's ids 2601 to 2605 are forwarded.
                if( listener != null ) {
                    listener.sendEvent( 2602 );
                }
            } else if( id == 2603 ) {
                if( listener != null ) {
                    listener.sendEvent( 2603 );
                }
            } else if( id == 2604 ) {
                if( listener != null ) {
                    listener.sendEvent( 2604 );
                }
            } else if( id == 2605 ) {
                if( listener != null ) {
                    listener.sendEvent( 2605 );
                }
            } else if( id == 2601 ) {
                if( listener != null ) {
                    listener.sendEvent( 2601 );
                }
            }
        }
    }
    
    /**
     * 最上层的可见组件先处理触摸事件
     */
    @Override
    public final void onTouch( TouchEvent event ) {
        // All touches are dropped while setInputEnabled(false) is in force.
        if( inputEnabled == true ) {
            
            boolean bypassScroller = false;
            Vector children = this.rootNode.getChildren();
            // Children are walked from the last added backwards; the first visible TouchUpdatable
            // gets the event and the loop stops.
            for( int i = children.size() - 1; i >= 0; i-- ) {
                
                SceneNode child = (SceneNode)children.get( i );
                if( !( child instanceof TouchUpdatable ) ) {
                    continue;
                }
                TouchUpdatable tc = (TouchUpdatable)child;
                // 非可见组件不响应事件
                if( !child.isVisible() ) {
                    continue;
                }
                
                tc.onTouch( event );
                // 只有升级面板之外的组件会拦截后续的按钮处理
                bypassScroller = this.upgradePanel == null || child != this.upgradePanel;
                break;
            }
            
            // 处理滚动条
            if( !bypassScroller ) {
                float x = event.getX();
                float y = event.getY();
                // The bounds are strict, x between 2 and 798 and y between 50 and 113: a touch at
                // (400, 80) goes only to the card buttons, and one at (400, 200) goes to
                // buttonGroup.
                boolean inRange = ( x > this.leftLimit && x < this.rightLimit
                        && y > this.topLimit && y < this.bottomLimit );
                // touchGroup is null until the strip is built; before that, touches inside the
                // strip also fall through to buttonGroup.
                if( this.touchGroup != null && inRange ) {
                    this.touchGroup.onTouch( event );
                    return;
                }
                this.buttonGroup.onTouch( event );
            }
        }
    }
    
    @Override
    public final void draw( Canvas canvas, Paint paint ) {
        // 清屏
        canvas.drawColor( 0, PorterDuff.Mode.CLEAR );
        // The canvas is first cleared to transparent with CLEAR mode, then the whole scene tree is
        // drawn from rootNode.
        this.rootNode.draw( canvas, paint );
    }
    
    public final void showMessage( String msg, int okId, boolean compelled ) {
        // Short form with cancel command 1.
        this.showMessage( msg, okId, 1, compelled );
    }
    
    public final void showMessage( String msg, int okId, int cancelCommand, boolean compelled ) {
        // Only one message box exists at a time: an open one is detached before the new one is
        // added.
        if( this.messagePanel != null ) {
            this.rootNode.detachChild( this.messagePanel );
            this.messagePanel = null;
        }
        this.messagePanel = new MessageBoxPopup( this, msg, cancelCommand, compelled );
        this.messagePanel.setOkId( okId );
        this.rootNode.addChild( this.messagePanel );
    }
    
    public final void toggleShop( boolean isShown ) {
        // Showing pushes state 1253 so onClick routes shop ids, and builds the popup only if none
        // exists. Hiding pops the state and removes the popup only when one exists.
        if( isShown ) {
            if( this.shopPanel == null ) {
                this.shopPanel = new ShopPopup( this, 1 );
                this.shopPanel.setTranslateX( 0 );
                this.shopPanel.setTranslateY( 0 );
                this.rootNode.addChild( this.shopPanel );
            }
            this.screenStack.push( 1253 );
            SoundManager.getInstance().playSoundOnce( "shop_gold" );
        } else {
            if( this.shopPanel != null ) {
                this.screenStack.pop();
                this.shopPanel.removeFromParent();
                this.shopPanel = null;
            }
        }
    }
    
    public final void updateShop( ) {
        if( this.shopPanel != null ) {
            // Does nothing when the shop is closed.
            this.shopPanel.showPlainGoldValues();
        }
    }
    
    public final int getCarIndex( ) {
        return carIndex;
    }
    
    /**
     * The panel is built on the first call only; later calls just set its visibility, and a call
     * with true also re-shows a pending achievement notice.
     */
    public final void buildDetailPanel( boolean isShow ) {
        
        if( detailContainer == null ) {
            
            // 刷新车辆信息
            refreshCarInfo( false );
            
            // The refreshCarInfo call above runs before the price labels and bars exist, so it
            // again only updates the title bitmaps.
            detailContainer = new Sprite();
            detailContainer.setTranslateX( 0 );
            detailContainer.setTranslateY( 0 );
            
            this.rootNode.addChild( detailContainer );
            
            // Both price labels show values decoded from LevelManager's threshold tables for this
            // car; getPrice picks between the same two tables.
            unlockPriceText = new TextLabel( "解锁金额："
                    + String.format( "%,d",
                            new Object[] { new Integer( Utils.decodeValue( LevelManager.speedThresholds[carIndex] ) ) } ),
                    20, 17 );
            unlockPriceText.setColor( 0xFFFFFFFF );
            unlockPriceText.setTranslateX( 400 );
            unlockPriceText.setTranslateY( 130 );
            detailContainer.addChild( unlockPriceText );
            
            vipPriceText = new TextLabel( "VIP价格："
                    + String.format( "%,d",
                            new Object[] { new Integer( Utils.decodeValue( LevelManager.upgradeSpeedThresholds[carIndex] ) ) } ),
                    20, 17 );
            vipPriceText.setColor( 0xFFFFB801 );
            vipPriceText.setTranslateX( 400 );
            vipPriceText.setTranslateY( 157 );
            detailContainer.addChild( vipPriceText );
            
            strokeImage = new Sprite( "car/car_stroke.png" );
            strokeImage.setTranslateX( 400 );
            strokeImage.setTranslateY( 142 );
            detailContainer.addChild( strokeImage );
            
            ownedImage = new Sprite( "car/car_owned.png" );
            ownedImage.setTranslateX( 400 );
            ownedImage.setTranslateY( 137 );
            detailContainer.addChild( ownedImage );
            
            // Initial visibility for the current car; refreshCarState below sets the same nodes
            // again along with the buttons.
            if( PlayerProfile.getInstance().cars[carIndex].available ) {
                unlockPriceText.setVisible( true );
                vipPriceText.setVisible( true );
                if( PlayerProfile.getInstance().getVipLevel() < 2 && carIndex != 6 ) {
                    strokeImage.setVisible( true );
                }
                ownedImage.setVisible( false );
            } else {
                unlockPriceText.setVisible( false );
                vipPriceText.setVisible( false );
                strokeImage.setVisible( false );
                ownedImage.setVisible( true );
            }
            if( PlayerProfile.getInstance().getVipLevel() >= 2 ) {
                strokeImage.setVisible( false );
            }
            
            logoBg = new Sprite( "car/logobarbg.png" );
            logoBg.setTranslateX( 400 );
            logoBg.setTranslateY( 85 );
            detailContainer.addChild( logoBg );
            
            leftPropertyBg = new Sprite( "car/car_property_bg.png" );
            leftPropertyBg.setTranslateX( 97 );
            leftPropertyBg.setTranslateY( 165 );
            detailContainer.addChild( leftPropertyBg );
            
            rightPropertyBg = new Sprite( "car/car_property_bg.png" );
            rightPropertyBg.setTranslateX( 703 );
            rightPropertyBg.setTranslateY( 165 );
            detailContainer.addChild( rightPropertyBg );
            
            // The bar's value is braking divided by the constant, and its maximum is 1.2 times
            // that value.
            maxSpeedBar = new ProgressBar( "car/car_property_value_left.png", "",
                    "car/car_property_frame.png", carData.braking / 0.1388889f,
                    (float)( carData.braking * 1.2 ) / 0.1388889f, false );
            maxSpeedBar.setTranslateX( 22 );
            maxSpeedBar.setTranslateY( 154 );
            detailContainer.addChild( maxSpeedBar );
            
            // (10 - maxSpeed) / 10: a maxSpeed of 4 gives 0.6, with a maximum of 0.72.
            accelerationBar = new ProgressBar( "car/car_property_value_left.png", "",
                    "car/car_property_frame.png", ( 10f - carData.maxSpeed ) / 10f,
                    (float)( ( 10f - carData.maxSpeed ) * 1.2 ) / 10f, false );
            accelerationBar.setTranslateX( 22 );
            accelerationBar.setTranslateY( 186 );
            detailContainer.addChild( accelerationBar );
            
            // Right-hand bars pass true as the last argument, left-hand bars false; steering 50
            // gives 0.5 with a maximum of 0.6.
            controlBar = new ProgressBar( "car/car_property_value_left.png", "",
                    "car/car_property_frame.png", carData.steering / 100f,
                    (float)( carData.steering * 1.2 ) / 100f, true );
            controlBar.setTranslateX( 626 );
            controlBar.setTranslateY( 154 );
            detailContainer.addChild( controlBar );
            
            durabilityBar = new ProgressBar( "car/car_property_value_left.png", "",
                    "car/car_property_frame.png", carData.handling / 100f,
                    (float)( carData.handling * 1.2 ) / 100f, true );
            durabilityBar.setTranslateX( 626 );
            durabilityBar.setTranslateY( 186 );
            detailContainer.addChild( durabilityBar );
            
            maxSpeedLabel = new TextLabel( "最 高 时 速", 16 );
            maxSpeedLabel.setColor( 0xFFFFFFFF );
            maxSpeedLabel.setTranslateX( 23 );
            maxSpeedLabel.setTranslateY( 135 );
            detailContainer.addChild( maxSpeedLabel );
            
            accelerationLabel = new TextLabel( "百 里 加 速", 16 );
            accelerationLabel.setColor( 0xFFFFFFFF );
            accelerationLabel.setTranslateX( 23 );
            accelerationLabel.setTranslateY( 166 );
            detailContainer.addChild( accelerationLabel );
            
            controlLabel = new TextLabel( "操 控 指 数", 16, 24 );
            controlLabel.setColor( 0xFFFFFFFF );
            controlLabel.setScale( 1 );
            controlLabel.setTranslateX( 777 );
            controlLabel.setTranslateY( 135 );
            detailContainer.addChild( controlLabel );
            
            nitroLabel = new TextLabel( "氮 气 增 压", 16, 24 );
            nitroLabel.setColor( 0xFFFFFFFF );
            nitroLabel.setScale( 1 );
            nitroLabel.setTranslateX( 777 );
            nitroLabel.setTranslateY( 166 );
            detailContainer.addChild( nitroLabel );
            
            // Sends 1234, which onClick forwards only in the showing state.
            nextButton = MenuButton.create( "common/next.png" );
            nextButton.setPosition( 597, 415 );
            nextButton.setId( 1234 );
            nextButton.setListener( this );
            this.buttonGroup.add( nextButton );
            detailContainer.addChild( nextButton );
            
            // Nav buttons send 1209 (left) and 1210 (right) through the listener; their hit areas
            // are much wider than the arrows.
            leftNavButton = MenuButton.create( new AnimatedSprite( "common/nav_left", 3, 4, 10, null, 0 ) );
            leftNavButton.setPosition( 45, 276 );
            leftNavButton.setId( 1209 );
            leftNavButton.setHitArea( -45, -10, 89, 77 );
            leftNavButton.setListener( this );
            this.buttonGroup.add( leftNavButton );
            detailContainer.addChild( leftNavButton );
            
            // No left arrow on the first car; setLeftNavVisible changes this later.
            if( carIndex == 0 ) {
                leftNavButton.setVisible( false );
            }
            
            rightNavButton = MenuButton.create( new AnimatedSprite( "common/nav_right", 3, 4, 10, null, 0 ) );
            rightNavButton.setPosition( 755, 276 );
            rightNavButton.setId( 1210 );
            rightNavButton.setHitArea( -45, -10, 89, 77 );
            rightNavButton.setListener( this );
            this.buttonGroup.add( rightNavButton );
            detailContainer.addChild( rightNavButton );
            
            // No right arrow on the last car, index 6.
            if( carIndex == 6 ) {
                rightNavButton.setVisible( false );
            }
            
            // LockPanel is shown for cars whose available flag is set; onUpgradeDone and
            // refreshCarState drive its unlock and reset.
            lockPanel = new LockPanel( this );
            lockPanel.setTranslateX( 400 );
            lockPanel.setTranslateY( 270 );
            detailContainer.addChild( lockPanel );
            // 购买按钮
            purchaseButton = MenuButton.create( "car/car_purchase.png" );
            purchaseButton.setPosition( 16, 415 );
            purchaseButton.setId( 1211 );
            purchaseButton.setListener( this );
            this.buttonGroup.add( purchaseButton );
            detailContainer.addChild( purchaseButton );
            // 升级按钮
            upgradeButton = MenuButton.create( "car/car_upgrade.png" );
            upgradeButton.setPosition( 16, 415 );
            upgradeButton.setId( 1212 );
            upgradeButton.setListener( this );
            this.buttonGroup.add( upgradeButton );
            detailContainer.addChild( upgradeButton );
            upgradeButton.setVisible( false );
            // 如果没有激活，购买按钮加上个锁
            if( !PlayerProfile.getInstance().isFullActivated() ) {
                // The lock icon is drawn over the purchase button when the profile is not fully
                // activated, and it rocks between -5 and 5 degrees forever.
                lockIcon = new Sprite( "common/lockForBtn.png" );
                detailContainer.addChild( lockIcon );
                lockIcon.setTranslateX( purchaseButton.getTranslateX() + 179 );
                lockIcon.setTranslateY( purchaseButton.getTranslateY() + 28 );
                lockIcon.setPivot( 0.25f, 0.176f );
                lockIcon.setRotation( 5 );
                lockIcon.accept( new RepeatForever( new SequenceTween(
                        new RotateTween( -5f ), new RotateTween( 5f ) ) ) );
            }
            
            // The affordability hint bobs by 10 pixels forever; updateAffordability decides
            // whether it is visible.
            moneyEnoughImage = new Sprite( "car/moneyEnough.png" );
            moneyEnoughImage.setTranslateX( 60 );
            moneyEnoughImage.setTranslateY( 380 );
            detailContainer.addChild( moneyEnoughImage );
            moneyEnoughImage.accept( new RepeatForever( new SequenceTween(
                    new OffsetTween( 10 ), new OffsetTween( -10 ) ) ) );
            
            // NEW FEATURE
            if( PlayerProfile.getInstance().guideCarUpgrade == 1 ) {
                // The new-feature badge follows the upgrade button's position and is shown or
                // hidden together with it.
                newFeatureIcon = new Sprite( "common/guide_new_feature.png" );
                newFeatureIcon.setTranslateX( upgradeButton.getTranslateX() + 180 );
                newFeatureIcon.setTranslateY( upgradeButton.getTranslateY() + 2 );
                detailContainer.addChild( newFeatureIcon );
                newFeatureIcon.accept( new RepeatForever( new SequenceTween(
                        new ScaleTween( 0.5f, 1.1f ), new ScaleTween( 0.5f, 1.0f ) ) ) );
            }
            
            // This needs the price labels, the stroke and owned images, both action buttons,
            // lockPanel and moneyEnoughImage, all created above.
            refreshCarState();
            
            // 初始化滚动条
            this.initCarList();
            
            // The strip was built just above because it adds itself to detailContainer. This area
            // covers the middle of the screen and sends 1226.
            pageTouchArea = MenuButton.create( 100, 200, 600, 280 );
            pageTouchArea.setEnabled(true);
            buttonGroup.add( pageTouchArea );
            pageTouchArea.setListener( this );
            pageTouchArea.setId( 1226 );
            detailContainer.addChild( pageTouchArea );
            
            // A pending achievement notice is shown as soon as the panel is built.
            if( AchievementManager.getInstance().hasPendingNotice() ) {
                showBanner();
            }
            
            if( guideMode ) {
                // In guide mode the type 6 parcel popup opens at once, on top of the panel.
                parcelPopup = new ParcelCarsPopup( this, 6 );
                this.rootNode.addChild( parcelPopup );
            }
            
            // 礼包提示
            PlayerProfile p = PlayerProfile.getInstance();
            // The type 4 parcel offer appears once: the profile must be fully activated, guide
            // mode must be off, the flag must be set and cars 4, 5 and 6 must all be available;
            // clearing the flag stops it from showing again.
            if( PlayerProfile.getInstance().isFullActivated() ) {
                if( !guideMode ) {
                    if( p.isShowCarParcel() ) {
                        if( PlayerProfile.getInstance().cars[4].available
                                && PlayerProfile.getInstance().cars[5].available
                                && PlayerProfile.getInstance().cars[6].available ) {
                            parcelPopup = new ParcelCarsPopup( this, 4 );
                            this.rootNode.addChild( parcelPopup );
                            p.setShowCarParcel( false );
                        }
                    }
                }
            }
            
            // Background for the gift buttons, scaled to 0.7 and rotating forever;
            // updateGiftButtons toggles it along with them.
            giftBg = new Sprite( "car/gift_bg.png" );
            giftBg.setTranslateX( 736 );
            giftBg.setTranslateY( 367 );
            giftBg.setScale( 0.7f );
            detailContainer.addChild( giftBg );
            // 旋转动画
            giftBg.accept( new RepeatForever( new RotateByTween( 3f, -270f ) ) );
            
            // The parcel button bitmap is shrunk to 67 percent before the button is made from it.
            parcelButton4 = MenuButton.create( FloatUtil.scaleBitmap(
                    FloatUtil.loadBitmap( "car/btnCarParcel_4.png" ), 67 / 100f ) );
            parcelButton4.setPosition( 700, 312 );
            parcelButton4.setId( 1237 );
            parcelButton4.setListener( this );
            this.buttonGroup.add( parcelButton4 );
            detailContainer.addChild( parcelButton4 );
            
            parcelButton5 = MenuButton.create( FloatUtil.scaleBitmap(
                    FloatUtil.loadBitmap( "car/btnCarParcel_5.png" ), 67 / 100f ) );
            // Both parcel buttons share one spot; updateGiftButtons shows at most one of them.
            parcelButton5.setPosition( 700, 312 );
            parcelButton5.setId( 1238 );
            parcelButton5.setListener( this );
            this.buttonGroup.add( parcelButton5 );
            detailContainer.addChild( parcelButton5 );
            
            updateGiftButtons();
            
            // Counts cars 0 to 5, every car but the last, whose available flag is false. Counter 6
            // means none of the first six has the flag set while car 6 does, and only then does
            // the message appear.
            int counter = 0;
            for( int i = 0; i < PlayerProfile.getInstance().cars.length - 1; i++ ) {
                if( !PlayerProfile.getInstance().cars[i].available ) {
                    counter++;
                }
            }
            if( counter == 6 && PlayerProfile.getInstance().cars[6].available ) {
                showMessage( "主人，黑色恶魔-蝙蝠已经解锁，快去体验吧！", 2224, 1, false );
            }
        }
        // After the first build, only these two visibilities change.
        this.detailContainer.setVisible( isShow );
        this.appreciateImage.setVisible( isShow );
        
        // 进入详细界面时打开banner
        if( isShow == true ) {
            // Re-entering the detail view shows any pending notice again; showBanner replaces an
            // open one.
            if( AchievementManager.getInstance().hasPendingNotice() ) {
                showBanner();
            }
        }
    }
    
    //根据需要切换礼包和按钮
    public final void updateGiftButtons( ) {
        // Gifts show only for a fully activated profile with car 4 or car 5 available; when both
        // are available, car 4's button wins.
        PlayerProfile p = PlayerProfile.getInstance();
        if( p.isFullActivated() && ( p.cars[4].available || p.cars[5].available ) ) {
            giftBg.setVisible( true );
            if( p.cars[4].available ) {
                parcelButton4.setVisible( true );
                parcelButton5.setVisible( false );
            } else if( p.cars[5].available ) {
                parcelButton4.setVisible( false );
                parcelButton5.setVisible( true );
            }
        } else {
            parcelButton4.setVisible( false );
            parcelButton5.setVisible( false );
            giftBg.setVisible( false );
        }
    }
    
    public final void showUpgradeOffer( boolean delayed ) {
        // The offer popup is created once and reused by later calls.
        if( this.upgradeOffer == null ) {
            this.upgradeOffer = new PopupUpgrade( this );
            upgradeOffer.setTranslateX( 0 );
            upgradeOffer.setTranslateY( 0 );
            this.rootNode.addChild( upgradeOffer );
        }
        
        if( delayed ) {
            // Replaces any pending timer; update shows the offer once 600 ms have passed.
            effectTimer = new DelayTimer( "showEffect", 600 );
        } else {
            upgradeOffer.show();
        }
    }
    
    public final void setInputEnabled( boolean inputEnabled ) {
        // false makes onTouch drop every event until it is set back to true.
        this.inputEnabled = inputEnabled;
    }
    
    public final void refreshUpgrade( ) {
        // The upgrade panel must already exist, so showUpgrade must have run first.
        upgradePanel.playUpgrade();
    }
    
    /**
     * 设置当前车的已选状态(即设置边框显示)
     * @param isChecked
     */
    public final void setCurrentCarChecked( boolean isChecked ) {
        // Needs the strip from initCarList, with carIndex inside it.
        this.carItems[this.carIndex].setSelected( isChecked );
    }
    
    public final void removeParcelPopup( ) {
        if( this.parcelPopup != null ) {
            // The popup is disposed before it is removed from the tree, and the field is then
            // cleared so a later call does nothing.
            this.parcelPopup.dispose();
            this.rootNode.removeChild( this.parcelPopup );
            this.parcelPopup = null;
        }
    }
    
    public final void showUpgrade( ) {
        SoundManager.getInstance().playSoundOnce( "car_show_upgrade" );
        if( upgradePanel == null ) {
            // Each array holds a value, 1.2 times that value and its divisor, the same scaling as
            // the detail bars; steering 50 gives {50, 60, 100}. The last argument passes the car's
            // purchased flag.
            upgradePanel = new CarUpgradePopup( this, new float[] {
                    (float)( carData.braking ), (float)( carData.braking * 1.2 ),
                    (float)( 0.1388889 ) }, new float[] {
                    (float)( 10 - carData.maxSpeed ),
                    (float)( ( 10 - carData.maxSpeed ) * 1.2 ), (float)( 10 ) }, new float[] {
                    (float)( carData.steering ), (float)( carData.steering * 1.2 ),
                    (float)( 100 ) }, new float[] { (float)( carData.handling ),
                    (float)( carData.handling * 1.2 ), (float)( 100 ) },
                    PlayerProfile.getInstance().cars[carIndex].purchased );
            this.rootNode.addChild( upgradePanel );
            upgradePanel.setVisible( false );
        }
        upgradePanel.setVisible( true );
        // Pushes 1252 so onClick routes upgrade ids; the back button swaps it for 1251.
        screenStack.push( 1252 );
        // An offer pops up 600 ms later for a car that is not yet purchased.
        if( !PlayerProfile.getInstance().cars[carIndex].purchased ) {
            this.showUpgradeOffer( true );
        }
    }
    
    public final void removeUpgradePanel( ) {
        if( this.upgradePanel != null ) {
            // The panel is removed from the tree before it is disposed, and the field is cleared
            // so update stops ticking it.
            this.rootNode.removeChild( upgradePanel );
            this.upgradePanel.dispose();
            this.upgradePanel = null;
        }
    }
    
    public final void removeUpgradeOffer( ) {
        if( this.upgradeOffer != null ) {
            // Detached without dispose, and the field is cleared so a later showUpgradeOffer
            // builds a new one.
            this.rootNode.detachChild( this.upgradeOffer );
            this.upgradeOffer = null;
        }
    }
    
    public final void showActivate( ) {
        // Only one activation popup is created, and the prompt sound plays only when it is first
        // shown.
        if( activatePanel == null ) {
            activatePanel = new ActivationPopup( 1, this );
            this.rootNode.addChild( activatePanel );
            SoundManager.getInstance().playSoundOnce( "please_activate" );
        }
    }
    
    public final boolean isActivateShown( ) {
        // True from showActivate until hideActivate.
        return this.activatePanel != null;
    }
    
    public final void hideActivate( ) {
        if( activatePanel != null ) {
            this.rootNode.detachChild( activatePanel );
            activatePanel = null;
        }
    }
    
    public final void showBanner( ) {
        // A notice that is already open is removed, so only the newest one is updated and drawn.
        if( this.bannerPanel != null ) {
            this.bannerPanel.removeFromParent();
            this.bannerPanel = null;
        }
        
        this.bannerPanel = new AchievementNotice();
        this.bannerPanel.setTranslateX( 400 );
        this.bannerPanel.setTranslateY( 80 );
        this.rootNode.addChild( bannerPanel );
        this.bannerPanel.advance();
    }
    
    public final void refreshMoney( ) {
        // Also re-checks the affordability hint, so it needs the detail panel; refreshMoneyText
        // updates only the text.
        moneyText.setText( String.format( "%,d",
                new Object[] { new Integer( PlayerProfile.getInstance().computeGoldCheck() ) } ) );
        updateAffordability();
    }
    
    /**
     * 更新当前车辆的状态
     */
    public final void refreshCarState( ) {
        // The previous car sound is stopped before a new one is chosen below.
        if( soundName != null )
            SoundManager.getInstance().stopSound( soundName );
        // 处理消费框
        updateAffordability();
        // available flag set: the price labels, purchase button and lock panel are shown, and the
        // owned badge and upgrade controls are hidden.
        if( PlayerProfile.getInstance().cars[carIndex].available ) {
            unlockPriceText.setVisible( true );
            vipPriceText.setVisible( true );
            if( PlayerProfile.getInstance().getVipLevel() < 2 && carIndex != 6 ) {
                strokeImage.setVisible( true );
            }
            
            ownedImage.setVisible( false );
            
            purchaseButton.setVisible( true );
            
            upgradeButton.setVisible( false );
            
            if( newFeatureIcon != null ) {
                newFeatureIcon.setVisible( false );
            }
            lockPanel.setVisible( true );
            
            // The lock is reset only when isIdle returns false.
            if( !lockPanel.isIdle() ) {
                lockPanel.resetLock();
            }
            // Car 6 has no VIP price or stroke and uses its own sound; the other cars pick a
            // random "car_seduce" sound.
            if( carIndex == 6 ) {
                soundName = "car_secret";
                vipPriceText.setVisible( false );
                strokeImage.setVisible( false );
            } else {
                soundName = "car_seduce" + Utils.randomInt( 0, 3 );
            }
        } else {
            // Otherwise the car counts as owned: the prices and purchase controls are hidden and
            // the upgrade button and badge are shown.
            unlockPriceText.setVisible( false );
            vipPriceText.setVisible( false );
            strokeImage.setVisible( false );
            
            ownedImage.setVisible( true );
            
            purchaseButton.setVisible( false );
            
            if( purchaseHint != null ) {
                purchaseHint.setVisible( false );
            }
            
            upgradeButton.setVisible( true );
            
            if( newFeatureIcon != null ) {
                newFeatureIcon.setVisible( true );
            }
            lockPanel.setVisible( false );
            soundName = "car_purchase_show" + Utils.randomInt( 0, 2 );
        }
        
        // 延迟一秒后发送消息
        this.tickCounter++;
        // The handler is created on first use and reused by every later call.
        if( uiHandler == null ) {
            uiHandler = new MessageHandler( this );
        }
        // The message carries the counter's current value and is delivered 1000 ms later; each
        // later call raises the counter before sending its own message.
        Message message = uiHandler.obtainMessage();
        message.obj = new Integer( this.tickCounter );
        uiHandler.sendMessageDelayed( message, 1000L );
    }
    
    public final int getPrice( ) {
        int price = 0;
        // A VIP level above 0 pays the price from upgradeSpeedThresholds, the one labelled VIP,
        // and everyone else pays the unlock price from speedThresholds.
        if( PlayerProfile.getInstance().getVipLevel() > 0 ) {
            price = Utils.decodeValue( LevelManager.upgradeSpeedThresholds[carIndex] );
        } else {
            price = Utils.decodeValue( LevelManager.speedThresholds[carIndex] );
        }
        return price;
    }
    
    public final void setLockedState( ) {
        // Same node changes as the owned branch of refreshCarState, but the lock panel, sound,
        // purchase hint and affordability hint are left as they are.
        unlockPriceText.setVisible( false );
        vipPriceText.setVisible( false );
        strokeImage.setVisible( false );
        
        ownedImage.setVisible( true );
        
        purchaseButton.setVisible( false );
        
        upgradeButton.setVisible( true );
        if( newFeatureIcon != null ) {
            newFeatureIcon.setVisible( true );
        }
    }
    
    /**
     * 完成汽车的一次升级后的UI改动
     */
    public final void onUpgradeDone( ) {
        // The lock panel is made visible before its unlock animation starts; then 1222 goes to the
        // listener.
        lockPanel.setVisible( true );
        lockPanel.startUnlock();
        if( listener != null ) {
            listener.sendEvent( 1222 );
        }
    }
    
    public final void refreshMoneyText( ) {
        // Text only; unlike refreshMoney this does not touch the affordability hint, so it also
        // works before the detail panel exists.
        moneyText.setText( String.format( "%,d",
                new Object[] { new Integer( PlayerProfile.getInstance().computeGoldCheck() ) } ) );
    }
    
    public final void removeMessage( ) {
        // Same removal that showMessage does before opening a new box.
        if( this.messagePanel != null ) {
            this.rootNode.detachChild( this.messagePanel );
            this.messagePanel = null;
        }
    }
    
    public final void scrollToPrev( ) {
        // Acts only when carIndex is below 1, seven cards minus six, so only for car 0. If the
        // strip is scrolled left of 0 it moves one card width right: -150 with 150-wide cards
        // becomes 0.
        if( carIndex < carItems.length - 6 ) {
            if( this.scrollContainer.getTranslateX() < -carIndex * carItems[carIndex].getOffsetX() ) {
                float next = this.scrollContainer.getTranslateX() + carItems[carIndex].getOffsetX();
                this.scrollContainer.setTranslateX( next );
            }
        }
    }
    
    public final void scrollToNext( ) {
        // The outer test passes only for carIndex above 6. The strip then moves one card width
        // left while its offset is above -(7 - carIndex) times the card width.
        if( carIndex + 1 > 7 ) {
            if( this.scrollContainer.getTranslateX() > -( carItems.length - carIndex )
                    * carItems[carIndex].getOffsetX() ) {
                float next = this.scrollContainer.getTranslateX() - carItems[carIndex].getOffsetX();
                this.scrollContainer.setTranslateX( next );
            }
        }
    }
    
    public final void refreshCarInfo( boolean animated ) {
        // 刷新汽车标题
        carData = (CarSpec)LevelManager.getInstance().carProfiles.get( carIndex );
        carLevelImage.setBitmap( FloatUtil.loadBitmap( ( "car/carlevel" + carData.category + ".png" ) ) );
        
        carNameImage.setBitmap( FloatUtil.loadBitmap( carData.imagePath ) );
        
        if( animated ) {
            // The level badge starts 40 left of its rest x of 160 and the name 40 right of 370,
            // both transparent; each then slides back while fading in over 0.4.
            carLevelImage.setTranslateX( 120 );
            carLevelImage.setAlpha( 0 );
            carLevelImage.accept( new WrapTween( new SlideTween( 0.4f, 160f,
                    carLevelImage.getTranslateY() ) ) );
            carLevelImage.accept( new AlphaTween( 0.4f, 1f ) );
            carNameImage.setTranslateX( 410 );
            carNameImage.setAlpha( 0 );
            carNameImage.accept( new WrapTween( new SlideTween( 0.4f, 370f,
                    carNameImage.getTranslateY() ) ) );
            carNameImage.accept( new AlphaTween( 0.4f, 1f ) );
            // The title animation starts 300 ms later; this replaces any pending timer, including
            // a pending upgrade offer.
            effectTimer = new DelayTimer( "CAR_TITLE_EFFECT", 300 );
        }
        if( maxSpeedBar != null ) {
            //动画
            maxSpeedBar.start( 300, carData.braking / 0.1388889f );
            accelerationBar.start( 300, ( 10f - carData.maxSpeed ) / 10f );
            controlBar.start( 300, carData.steering / 100f );
            durabilityBar.start( 300, carData.handling / 100f );
        }
        
        if( unlockPriceText != null ) {
            // Car 6 has no unlock price; its label shows the unlock condition text instead.
            if( carIndex == 6 ) {
                unlockPriceText.setText( "拥有前6辆赛车即可解锁" );
            } else {
                unlockPriceText.setText( "解锁金额:"
                        + String.format(
                                "%,d",
                                new Object[] { new Integer( Utils
                                        .decodeValue( LevelManager.speedThresholds[carIndex] ) ) } ) );
            }
        }
        
        if( vipPriceText != null ) {
            vipPriceText.setText( "VIP价格:"
                    + String.format( "%,d",
                            new Object[] { new Integer( Utils
                                    .decodeValue( LevelManager.upgradeSpeedThresholds[carIndex] ) ) } ) );
        }
    }
    
    public final void showPopup( int awards[][], int okId ) {
        // Short form with an empty message.
        this.showPopup( awards, okId, "" );
    }
    
    public final void showPopup( int awards[][], int okId, String msg ) {
        // Only one award popup exists at a time; an open one is detached first.
        if( this.awardPopup != null ) {
            this.rootNode.detachChild( this.awardPopup );
            this.awardPopup = null;
        }
        this.awardPopup = new AwardInfoPopup( this, awards, msg );
        this.awardPopup.setOkButtonId( okId );
        this.rootNode.addChild( this.awardPopup );
    }
    
    @Override
    public final void update( ) {
        // Every frame, each part that exists is advanced; the null checks cover nodes that have
        // not been built yet, or popups that are closed.
        if( carScroller != null ) {
            carScroller.update();
        }
        if( this.buttonGroup != null ) {
            this.buttonGroup.update();
        }
        
        // 根据滚动位置更新汽车按钮
        if( this.touchGroup != null ) {
            this.touchGroup.update();
            for( int i = 0; i < this.carItemButtons.length; i++ ) {
                // Button i follows its card: x = 8 + w*i + the scroll offset, with a hit area
                // spanning one card from there. With w 150, i 2 and offset -100, the button sits
                // at 208.
                this.carItemButtons[i].setPosition( (int)( listMargin + carItems[i].getOffsetX()
                        * i + this.scrollContainer.getTranslateX() ), 55 );
                this.carItemButtons[i].setHitArea( 0, 0, carItems[i].getOffsetX(),
                        carItems[i].getOffsetY() );
            }
        }
        
        if( this.upgradePanel != null )
            this.upgradePanel.update();
        
        if( this.upgradeOffer != null )
            this.upgradeOffer.update();
        
        if( shopPanel != null )
            this.shopPanel.update();
        
        if( this.parcelPopup != null )
            this.parcelPopup.update();
        
        if( lockPanel != null )
            this.lockPanel.update();
        
        if( lightingEffect != null )
            this.lightingEffect.update();
        
        if( levelStar != null )
            this.levelStar.update();
        
        if( nameStar != null )
            this.nameStar.update();
        
        if( plusFlash != null )
            this.plusFlash.tick();
        
        if( maxSpeedBar != null )
            this.maxSpeedBar.update();
        
        if( accelerationBar != null )
            this.accelerationBar.update();
        
        if( controlBar != null )
            this.controlBar.update();
        
        if( durabilityBar != null )
            this.durabilityBar.update();
        
        // 计时结束后执行对应的效果
        if( this.effectTimer != null
                && System.currentTimeMillis() - this.effectTimer.startTime > this.effectTimer.delay ) {
            // Once the elapsed time exceeds the delay, the timer is cleared before its effect
            // runs, so it fires only once.
            String timerName = this.effectTimer.tag;
            this.effectTimer = null;
            // Tags are matched without regard to case; any other tag is dropped without effect.
            if( timerName.equalsIgnoreCase( "showEffect" ) ) {
                if( this.upgradeOffer != null ) {
                    this.upgradeOffer.show();
                }
                
            } else if( timerName.equalsIgnoreCase( "CAR_TITLE_EFFECT" ) ) {
                // Plays the car title animation scheduled by refreshCarInfo(true).
                carTitleAnim.getPlayer().play( 0, false );
            }
        }
        
        if( this.bannerPanel != null ) {
            this.bannerPanel.update();
        }
        if( this.messagePanel != null ) {
            this.messagePanel.update();
        }
        
        if( carTitleAnim != null ) {
            this.carTitleAnim.tick();
        }
        
        if( activatePanel != null ) {
            activatePanel.update();
        }
        
        if( awardPopup != null ) {
            this.awardPopup.update();
        }
    }
    
    public final void setLeftNavVisible( boolean isVisible ) {
        // The arrows refresh only when one becomes visible; hiding just sets visibility.
        leftNavButton.setVisible( isVisible );
        if( isVisible ) {
            leftNavButton.refresh();
            rightNavButton.refresh();
        }
    }
    
    public final void setRightNavVisible( boolean isVisible ) {
        // Same as setLeftNavVisible, for the right arrow.
        rightNavButton.setVisible( isVisible );
        if( isVisible ) {
            leftNavButton.refresh();
            rightNavButton.refresh();
        }
    }
    
    public final void setCarIndex( int index ) {
        // Only stores the index; callers follow up with refreshCarInfo or refreshCarState to
        // update the screen.
        this.carIndex = index;
    }
    
    @Override
    public final void dispose( ) {
        // Both button groups are reset before the scene tree is destroyed. The card list's group
        // exists only once the card list is built.
        if( this.touchGroup != null ) {
            // The card group exists only once the strip is built, while buttonGroup exists from
            // onLoad.
            this.touchGroup.clear();
        }
        this.buttonGroup.clear();
        this.rootNode.destroy();
    }
    
    public final void setAppreciateState( boolean arrive ) {
        // true hides the title and the detail panel and moves the appreciate image to the top with
        // its out bitmap; false restores both. The panel is built here if it does not exist yet.
        titleContainer.setVisible( !arrive );
        buildDetailPanel( !arrive );
        // The appreciate image stays visible in both states, even though buildDetailPanel hides it
        // when it hides the panel.
        appreciateImage.setVisible( true );
        if( arrive ) {
            appreciateImage.setBitmap( FloatUtil.loadBitmap( "car/appreciateOut.png" ) );
            appreciateImage.setTranslateX( 400 );
            appreciateImage.setTranslateY( 30 );
        } else {
            appreciateImage.setBitmap( FloatUtil.loadBitmap( "car/appreciateIn.png" ) );
            appreciateImage.setTranslateX( 400 );
            appreciateImage.setTranslateY( 460 );
        }
    }
}
