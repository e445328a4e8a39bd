/*
 * Drives the level-select screen: onLoad builds a scene graph of sprites, labels, buttons and a
 * horizontally scrolling strip of 20 level items, and refreshSelection rewrites the detail panel
 * whenever selectedLevel changes. Touches go first to the topmost visible touchable child in the
 * scene, otherwise to the level buttons, main buttons and ScrollController. Button clicks arrive
 * in onClick, which closes popups it owns and forwards most ids to the ScreenCallback. update
 * ticks the scroller, button groups and any open popups each frame, and keeps the level buttons'
 * hit areas aligned with the strip's scroll offset.
 */
package com.bridero.speed.xui.achieve;

import android.graphics.Color;
import app.effect.AnimatedSprite;
import app.effect.SceneNode;
import app.effect.Sprite;
import app.effect.TextLabel;

import app.core.TouchUpdatable;
import app.ui.ActionEvent;
import app.ui.ButtonGroup;
import app.ui.ButtonListener;
import app.ui.FloatUtil;
import app.ui.MenuButton;
import app.ui.ScrollController;
import app.ui.Scrollable;
import app.ui.TouchEvent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;

import com.bridero.speed.car.GameConfig;
import com.bridero.speed.car.LevelInfo;
import com.bridero.speed.car.LevelManager;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;
import com.bridero.speed.xui.core.ScreenCallback;
import com.bridero.speed.xui.level.LevelItem;
import com.bridero.speed.xui.level.LockPanel;
import com.bridero.speed.xui.level.TypewriterLabel;
import com.bridero.speed.xui.popup.ActivationPopup;
import com.bridero.speed.xui.popup.MessageBoxPopup;
import com.bridero.speed.xui.popup.PopupStory;
import com.bridero.speed.xui.popup.AwardInfoPopup;

import java.util.Vector;

/**
 * Acts as the ButtonListener for its own buttons and popups, and as the Scrollable that
 * ScrollController moves through setScrollX and reads through getScrollX and getScrollY.
 */
public final class LevelSelectScreen implements TouchUpdatable, ButtonListener, Scrollable {

    /**
     * May be null; every forward in onClick checks it before sending.
     */
    private ScreenCallback listener;
    /**
     * Stays -1 until onLoad or setSelectedLevel sets it. buildLayout and refreshSelection use it
     * directly as an index into the 20-slot arrays, so it must be set to a value from 0 to 19
     * first.
     */
    private int selectedLevel = -1;

    // 视觉元素
    private Sprite titleImage;          // 顶部标题栏
    private Sprite levelTitleImage;     // 关卡标题
    private Sprite goldBarImage;        // 金币栏底框
    private TextLabel goldLabel;        // 金币数量
    private MenuButton goldFlash;       // 金币闪烁动画
    private Sprite levelPreview;        // 关卡地形背景
    private Sprite introBg;             // 介绍面板背景
    private TypewriterLabel descriptionText; // 关卡描述句
    private TextLabel detailLabel;      // 关卡说明文字
    private Sprite targetIcon;          // 目标标签
    private TextLabel levelNameLabel;   // 关卡名称
    private Sprite awardIcon;           // 奖励图标
    private TextLabel coinLabel;        // 金币数值
    private Bitmap standardModeBitmap;  // 标准模式文字
    private Bitmap timeModeBitmap;      // 限时模式文字
    private Bitmap survivalModeBitmap;  // 生存模式文字
    private Sprite modeIcon;            // 模式图标
    private Sprite starBgImage;         // 星星背景条
    private Sprite star1Image;          // 星星1
    private Sprite star2Image;          // 星星2
    private Sprite star3Image;          // 星星3
    private Sprite mapSprite;           // 地图预览

    // 按钮组
    private MenuButton backButton;       // 返回按钮
    private MenuButton startButton;      // 开始游戏按钮
    private MenuButton leftArrowButton;  // 向左翻页
    private MenuButton rightArrowButton; // 向右翻页
    private MenuButton activationButton; // 激活按钮
    private Sprite scene;               // 场景根节点
    private Sprite levelBg;             // 关卡背景
    private LockPanel lockOverlay;      // 锁窗口

    // 触摸组
    private ButtonGroup touchGroup;     // 主按钮组
    private ButtonGroup levelButtonGroup;  // 关卡按钮组
    private MenuButton[] levelButtons;    // 关卡条目按钮

    private MessageBoxPopup tipPopup;   // 提示对话框
    private AwardInfoPopup awardPopup;     // 信息弹窗
    private ActivationPopup activatePopup; // 激活弹窗
    private PopupStory storyPopup; // 剧情对话框

    // 滚动相关
    private Sprite viewport;            // 视口容器
    private Sprite levelStrip;            // 关卡条带
    private Rect clipRect;              // 裁剪矩形
    private ScrollController scroller;  // 滚动控制器
    /**
     * Sum of all level item widths, built up in buildLayout. It starts at zero and is never reset,
     * so buildLayout relies on running once per instance.
     */
    private int contentWidth;           // 内容总宽度
    private int scrollRange;            // 滚动范围
    private LevelItem[] levelItems;       // 关卡条目数组
    /**
     * Number of level items in view at once; it bounds scrollIndex and sets the last start
     * position the strip can show.
     */
    private int visibleCount = 4;       // 可见条数
    private int minX;                   // 最小X坐标
    private int maxX;                   // 最大X坐标
    /**
     * Position of the selected item within the visible window, counted from its left edge.
     * scrollPrev and scrollNext keep it between 0 and visibleCount - 1, and move the strip once it
     * would leave that range.
     */
    private int scrollIndex = 0;        // 滚动索引
    /**
     * These four bounds are the same numbers as clipRect and the ScrollController bounds, and
     * onTouch also uses them as the strict hit box that decides whether level buttons get a touch.
     */
    private float clipLeft = 100f;      // 滚动区域边界
    private float clipTop = 58f;        // 滚动区域边界
    private float clipRight = 700f;     // 滚动区域边界
    private float clipBottom = 173f;    // 滚动区域边界

    // 位图缓存
    private Bitmap snowBg;              // 雪地背景
    private Bitmap greenBg;             // 草地背景
    private Bitmap sandBg;              // 沙漠背景
    private Bitmap cityBg;              // 城市背景
    /**
     * These three caches have fixed length 20 and are indexed by level number, which matches the
     * 20 levels that onLoad loops over.
     */
    private Bitmap[] terrainBitmaps = new Bitmap[20]; // 地形背景缓存
    private Bitmap[] mapBitmaps = new Bitmap[20];     // 地图预览缓存
    private Bitmap[] modeBitmaps = new Bitmap[20];    // 模式图标缓存

    // 状态标志
    private boolean inputEnabled = true; // 是否允许输入
    /**
     * Set by the first 2803 click and never reset here.
     */
    private boolean startSent = false; // 是否已发送开始事件

    /**
     * Only stores the callback; nothing else exists until onLoad runs.
     */
    public LevelSelectScreen(ScreenCallback callback) {
        this.listener = callback;
    }

    // =============== 内部初始化方法 ===============

    private void buildLayout() {
        // Needs scene and selectedLevel to be set, so onLoad calls this only after both are ready.
        // The scroll window spans x from 100 to 700, so scrollRange is 600.
        minX = 100;
        maxX = 700;
        scroller = new ScrollController(this, (byte) 0);
        scroller.setDirection(1);
        scroller.setBounds(this.clipLeft, this.clipTop, this.clipRight, this.clipBottom);
        scroller.reset();
        scroller.setMinScroll(0.0F);
        LevelItem.loadBitmaps();
        this.viewport = new Sprite();
        this.viewport.setTranslateX(0.0F);
        this.viewport.setTranslateY(0.0F);
        this.levelStrip = new Sprite();
        this.levelStrip.setTranslateX(0.0F);
        this.levelStrip.setTranslateY(0.0F);
        this.clipRect = new Rect(100, 58, 700, 173);
        this.viewport.setClipRect(this.clipRect);
        this.viewport.addChild(this.levelStrip);
        this.scrollRange = maxX - minX;
        this.scene.addChild(this.viewport);
        this.levelItems = new LevelItem[20];

        int i;
        // Each item's centre x is 100 + w/2 + w*i for item width w. For example, with w = 150,
        // item 2 is centred at 100 + 75 + 300 = 475 in strip coordinates.
        for (i = 0; i < this.levelItems.length; i++) {
            this.levelItems[i] = new LevelItem(i);
            this.levelItems[i].setTranslateX((float) (minX + this.levelItems[i].getOffsetX() / 2 + this.levelItems[i].getOffsetX() * i));
            this.levelItems[i].setTranslateY((float) (this.levelItems[i].getOffsetY() / 2 + 55));
            this.levelStrip.addChild(this.levelItems[i]);
            // Adds up the item widths to get the content width used for the scroll limit below.
            this.contentWidth += this.levelItems[i].getOffsetX();
        }

        // Marks the starting item; selectedLevel must already be in range here, or this index
        // fails.
        this.levelItems[this.selectedLevel].setSelected(true);
        this.scroller.setStep(this.levelItems[0].getOffsetX());
        // The strip can move left until its right end meets the window's right edge. For example,
        // with 20 items 150 wide, contentWidth is 3000 and the minimum scroll is -(3000 - 600) =
        // -2400. A strip narrower than the window gets no scroll room.
        if (this.contentWidth > this.scrollRange) {
            this.scroller.setMinScroll((float) -(this.contentWidth - this.scrollRange));
        } else {
            this.scroller.setMinScroll(0.0F);
        }

        float stripX;
        // With 20 items and 4 visible, a selected level below 16 is put at the window's left edge.
        // For example, level 5 gives x = -5w with scrollIndex 0. A higher level pins the strip at
        // -16w and sets scrollIndex to its place in the window, so level 18 gets scrollIndex 2.
        if (this.selectedLevel < this.levelItems.length - this.visibleCount) {
            stripX = (float) (-selectedLevel) * this.levelItems[0].getOffsetX();
            this.levelStrip.setTranslateX(stripX);
            this.scrollIndex = 0;
        } else {
            stripX = (float) (-(this.levelItems.length - this.visibleCount)) * this.levelItems[0].getOffsetX();
            this.levelStrip.setTranslateX(stripX);
            this.scrollIndex = this.selectedLevel - (this.levelItems.length - this.visibleCount);
        }

        this.levelButtonGroup = new ButtonGroup();
        this.levelButtons = new MenuButton[this.levelItems.length];

        // Level buttons are separate from the LevelItem sprites. Each one gets click id 1300 + i,
        // and its hit box matches one item cell starting at the window's left edge, 100. update
        // later shifts these boxes by the strip offset.
        for (i = 0; i < this.levelButtons.length; ++i) {
            this.levelButtons[i] = new MenuButton(0, 0, 0, 0);
            this.levelButtons[i].setId(1300 + i);
            this.levelButtons[i].setListener(this);
            this.levelButtons[i].setPosition(this.levelItems[i].getOffsetX() * i + 100, 55);
            this.levelButtons[i].setHitArea(0, 0, this.levelItems[i].getOffsetX(), this.levelItems[i].getOffsetY());
            this.levelButtonGroup.add(this.levelButtons[i]);
        }

    }

    // =============== Scrollable 回调方法 ===============

    /**
     * 横向滚动关卡条带，直接设置水平位置。
     */
    @Override
    public final void setScrollX(float x) {
        this.levelStrip.setTranslateX(x);
    }


    /**
     * Only stores the index. The caller must call refreshSelection, and usually setLevelSelected,
     * to update what is shown.
     */
    public final void setSelectedLevel(int level) {
        this.selectedLevel = level;
    }


    /**
     * Toggles the highlight of one strip item; index must be from 0 to 19, and levelItems exists
     * only after onLoad.
     */
    public final void setLevelSelected(int index, boolean selected) {
        this.levelItems[index].setSelected(selected);
    }

    @Override
    public final void onClick(ActionEvent actionEvent) {
        // The screen's own buttons, its popups and the gold-flash animation all report here. Ids
        // are handled in one if/else chain, and any id the chain does not name, such as 1326 from
        // the gold flash, is dropped.
        int id = actionEvent.getId();

        // Handled outside the chain. 1224 matches none of the later branches, so it is forwarded
        // exactly once.
        if (id == 1224 && this.listener != null) {
            this.listener.sendEvent(1224);
        }

        int i;
        if (id == 1321) {
            // 返回
            if (this.listener != null) {
                this.listener.sendEvent(1321);
            }
        } else if (id == 1322) {
            // 开始游戏
            if (this.listener != null) {
                // With basic activation, the start button always targets level 0, whatever is
                // highlighted, and selectedLevel is changed to match.
                if (PlayerProfile.getInstance().isBasicActivated()) {
                    this.selectedLevel = 0;
                }

                int level = this.selectedLevel;

                // Starting the player's frontier level opens a story popup built from that level's
                // victory dialogue instead of sending 1322 right away. Any other level starts at
                // once.
                if (level == PlayerProfile.getInstance().levelProgress) {
                    storyPopup = new PopupStory(this, LevelManager.victoryDialogues[level]);
                    storyPopup.hideSkip();
                    this.scene.addChild(this.storyPopup);
                    this.storyPopup.showLine();
                } else {
                    // Sent for levels below or above levelProgress.
                    this.listener.sendEvent(1322);
                }
            }
        } else if (id == 1323) {
            // 上一关
            if (this.listener != null) {
                this.listener.sendEvent(1323);
            }
        } else if (id == 1324) {
            // 下一关
            if (this.listener != null) {
                this.listener.sendEvent(1324);
            }
        } else if (id >= 1300 && id <= 1319) {
            // 关卡选择
            for (i = 0; i < this.levelItems.length; ++i) {
                // Ids 1300 to 1319 come from the level buttons. The loop matches exactly one i, so
                // each click forwards its own id once.
                if (id == 1300 + i && this.listener != null) {
                    this.listener.sendEvent(1300 + i);
                }
            }
        } else if (id == 1327) {
            // 激活按钮
            if (this.listener != null) {
                this.listener.sendEvent(id);
            }
        } else if (id != 2901 && id != 2902) {
            // The 2803 branch forwards a start event; the startSent guard keeps repeated 2803
            // clicks from starting the game twice.
            if (id == 2803) {
                // startSent is never cleared in this class, so on one screen instance only
                // the first 2803 sends 1322.
                if (this.listener != null && !this.startSent) {
                    this.startSent = true;
                    this.listener.sendEvent(1322);
                }
            } else if (id != 2503 && id != 2501) {
                if (id == 2502) {
                    // 激活弹窗操作
                    if (this.activatePopup != null) {
                        // Stops the prompt sound that showActivatePopup started before it moves
                        // the popup to its next step. The id itself is not forwarded.
                        SoundManager.getInstance().stopSound("please_activate");
                        this.activatePopup.showNextStep();
                    }
                } else if (id != 2201 && id != 2202 && id != 2206 && id != 2207) {
                    // Ids 2201, 2202, 2206 and 2207 fall to the else branch below, which closes
                    // the tip popup. 3701 is the award popup's OK id.
                    if (id == 3701) {
                        // 关闭信息弹窗
                        if (this.awardPopup != null) {
                            // Detaches the popup and clears the field, so update stops ticking it
                            // and showAwards can build a fresh one later.
                            this.scene.detachChild(this.awardPopup);
                            this.awardPopup = null;
                        }

                        if (this.listener != null) {
                            this.listener.sendEvent(id);
                        }
                    }
                } else {
                    // 提示对话框按钮
                    if (this.tipPopup != null) {
                        // Closes whichever tip popup is open before the callback sees the click;
                        // 2206 and 2207 are the ids that showTipPopup gives its buttons.
                        this.scene.detachChild(this.tipPopup);
                        this.tipPopup = null;
                    }

                    if (this.listener != null) {
                        this.listener.sendEvent(id);
                    }
                }
            } else if (this.listener != null) {
                this.listener.sendEvent(id);
            }
        } else if (this.listener != null) {
            // Only ids 2901 and 2902 reach this branch; they are forwarded with no local work.
            this.listener.sendEvent(id);
        }

    }

     // =============== 触摸事件分发 ===============

    @Override
    public final void onTouch(TouchEvent touchEvent) {
        // Whole events are dropped while input is disabled.
        if (this.inputEnabled) {
            Vector vector = this.scene.getChildren();
            boolean handled = false;

            SceneNode node;
            int i;
            TouchUpdatable updatable;
            // Scans scene children from last added to first, so the most recently added visible
            // TouchUpdatable, such as an open popup, gets the touch. The loop stops at the first
            // one, and the button groups and scroller then get nothing.
            for (i = vector.size() - 1; i >= 0; --i) {
                node = (SceneNode) vector.get(i);
                if (node instanceof TouchUpdatable) {
                    updatable = (TouchUpdatable) node;
                    if (node.isVisible()) {
                        updatable.onTouch(touchEvent);
                        handled = true;
                        break;
                    }
                }
            }

            float x;
            float y;
            if (!handled) {
                boolean inScrollArea = false;
                x = touchEvent.getX();
                y = touchEvent.getY();
                // Strict comparisons: a touch exactly on the window edge, for example x = 100,
                // counts as outside the scroll area.
                if (x > this.clipLeft && x < this.clipRight && y > this.clipTop && y < this.clipBottom) {
                    inScrollArea = true;
                }

                // Level buttons are hit-tested only inside the window, so buttons scrolled out of
                // view behind the clip cannot be tapped.
                if (this.levelButtonGroup != null && inScrollArea) {
                    this.levelButtonGroup.onTouch(touchEvent);
                }

                // The main buttons and the scroller get every unclaimed touch, so one drag inside
                // the window can both scroll the strip and reach a level button.
                this.touchGroup.onTouch(touchEvent);
                if (this.scroller != null) {
                    this.scroller.onTouch(touchEvent);
                    return;
                }
            }

        }
    }

    @Override
    public final void draw(Canvas canvas, Paint paint) {
        // Clears the canvas to transparent first so nothing from the last frame shows through,
        // then draws the whole scene tree in child order.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.scene.draw(canvas, paint);
    }

    /**
     * At most one tip popup is open. A new call replaces the old one, and its OK and cancel ids
     * lead onClick to close it.
     */
    public final void showTipPopup(String message) {
        if (this.tipPopup != null) {
            this.scene.detachChild(this.tipPopup);
            this.tipPopup = null;
        }

        // The popup is added last, so it draws on top and onTouch gives it touches before anything
        // else.
        this.tipPopup = new MessageBoxPopup(this, message, 2, false);
        this.tipPopup.setOkId(2206);
        this.tipPopup.setCancelId(2207);
        this.scene.addChild(this.tipPopup);
    }

    /**
     * Shows or hides only leftArrowButton; when shown, both arrows are refreshed.
     */
    public final void setArrowsEnabled(boolean enabled) {
        this.leftArrowButton.setVisible(enabled);
        if (enabled) {
            this.leftArrowButton.refresh();
            this.rightArrowButton.refresh();
        }

    }

    /**
     * Like showTipPopup, this replaces any open award popup; its OK id 3701 makes onClick detach
     * it and pass the id on.
     */
    public final void showAwards(int[][] awards, String message) {
        if (this.awardPopup != null) {
            this.scene.detachChild(this.awardPopup);
            this.awardPopup = null;
        }

        this.awardPopup = new AwardInfoPopup(this, awards, message);
        this.awardPopup.setOkButtonId(3701);
        this.scene.addChild(this.awardPopup);
    }

    @Override
    public final void update() {
        // Order per frame: the scroller moves the strip first, then the level buttons are
        // realigned to the new offset, then the overlay and popups tick.
        if (this.scroller != null) {
            this.scroller.update();
        }

        if (this.touchGroup != null) {
            this.touchGroup.update();
        }

        int i;
        if (this.levelButtonGroup != null) {
            this.levelButtonGroup.update();

            for (i = 0; i < this.levelButtons.length; ++i) {
                // Button x is w*i + 100 + strip offset. For example, with w = 150 and the strip at
                // -300, button 2 sits at 300 + 100 - 300 = 100, the window's left edge, where item
                // 2 is drawn.
                this.levelButtons[i].setPosition((int) (this.levelItems[i].getOffsetX() * i + 100 + this.levelStrip.getTranslateX()), 55);
                this.levelButtons[i].setHitArea(0, 0, this.levelItems[i].getOffsetX(), this.levelItems[i].getOffsetY());
            }
        }

        if (this.lockOverlay != null) {
            this.lockOverlay.update();
        }

        if (this.storyPopup != null) {
            this.storyPopup.update();
        }

        if (this.activatePopup != null) {
            this.activatePopup.update();
        }

        if (this.tipPopup != null) {
            this.tipPopup.update();
        }

        if (this.awardPopup != null) {
            this.awardPopup.update();
        }

    }

    /**
     * Empty; resizing has no effect on this layout.
     */
    @Override
    public final void onResize(float a) {
    }

    /**
     * Only stores the value; the strip is not moved. Use it with the window position that
     * buildLayout or the scroll methods keep.
     */
    public final void setScrollIndex(int index) {
        this.scrollIndex = index;
    }

    /**
     * The right-hand counterpart of setArrowsEnabled: it toggles only rightArrowButton and
     * refreshes both arrows when shown.
     */
    public final void setRightArrowEnabled(boolean enabled) {
        this.rightArrowButton.setVisible(enabled);
        if (enabled) {
            this.leftArrowButton.refresh();
            this.rightArrowButton.refresh();
        }
    }

    @Override
    public final void dispose() {
        // Needs onLoad to have run, since both groups and scene are created there. Clearing the
        // groups first drops their button references before the scene tree is destroyed.
        this.levelButtonGroup.clear();
        this.touchGroup.clear();
        this.scene.destroy();
    }

    /**
     * Set by the owner, for example while another screen or animation should block taps.
     */
    public final void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }


    /** Gets the horizontal offset of the level strip. */
    @Override
    public final float getScrollX() {
        // levelStrip is created in buildLayout, so this and getScrollY work only after onLoad.
        return levelStrip.getTranslateX();
    }

    @Override
    public final float getScrollY() {
        return levelStrip.getTranslateY();
    }

    /**
     * Rewrites the detail panel for selectedLevel from the per-level bitmap caches and
     * LevelManager tables. It runs at the end of onLoad, and the caller runs it again after
     * changing the selection.
     */
    public final void refreshSelection() {
        this.levelPreview.setBitmap(this.terrainBitmaps[this.selectedLevel]);
        this.mapSprite.setBitmap(this.mapBitmaps[this.selectedLevel]);
        this.descriptionText.setText(LevelManager.taglines[this.selectedLevel]);
        this.descriptionText.start();
        this.detailLabel.setText(LevelManager.difficultyLabels[this.selectedLevel]);
        this.levelNameLabel.setText(LevelManager.getInstance().getLevel(this.selectedLevel).title);
        // Chooses the column of scoreThresholds: 0 for the frontier level and any level past it, 1
        // for levels already passed. For example, with levelProgress 4, level 4 reads column 0 and
        // level 2 reads column 1.
        byte priceIdx = 0;
        if (this.selectedLevel >= PlayerProfile.getInstance().levelProgress) {
            priceIdx = 0;
        } else {
            priceIdx = 1;
        }
        this.coinLabel.setText(new StringBuffer().append("\u91D1\u5E01").append(GameConfig.scoreThresholds[this.selectedLevel][priceIdx]).toString());
        this.modeIcon.setBitmap(this.modeBitmaps[this.selectedLevel]);
        // Three cases follow: the frontier level shows its details and may play the unlock; levels
        // already passed show details with no lock; later levels show the lock and hide the map,
        // description and intro background.
        if (this.selectedLevel == PlayerProfile.getInstance().levelProgress) {
            // unlocked is consumed here, so the unlock path and event 1222 run only the first
            // time the new frontier level is shown.
            if (PlayerProfile.getInstance().levels[this.selectedLevel].unlocked) {
                PlayerProfile.getInstance().levels[this.selectedLevel].unlocked = false;
                this.lockOverlay.startUnlock();
                if (this.listener != null) {
                    this.listener.sendEvent(1222);
                }
            } else {
                this.lockOverlay.setVisible(false);
            }
            this.mapSprite.setVisible(true);
            this.descriptionText.setVisible(true);
            this.detailLabel.setVisible(true);
            this.introBg.setVisible(true);
        } else if (this.selectedLevel < PlayerProfile.getInstance().levelProgress) {
            this.lockOverlay.setVisible(false);
            this.mapSprite.setVisible(true);
            this.descriptionText.setVisible(true);
            this.detailLabel.setVisible(true);
            this.introBg.setVisible(true);

        } else {
                // The lock is reset unless it is already idle, so a locked level does not keep a
                // half-played unlock animation.
                this.lockOverlay.setVisible(true);
                boolean idle = this.lockOverlay.isIdle();
                if (!idle) {
                this.lockOverlay.resetLock();
            }
            this.mapSprite.setVisible(false);
            this.descriptionText.setVisible(false);
            this.detailLabel.setVisible(false);
            this.introBg.setVisible(false);
        }

        // Stars appear only for passed levels; the frontier and locked levels hide the bar and all
        // three stars.
        if (this.selectedLevel >= PlayerProfile.getInstance().levelProgress) {
            this.starBgImage.setVisible(false);
            this.star1Image.setVisible(false);
            this.star2Image.setVisible(false);
            this.star3Image.setVisible(false);
        } else {
            this.starBgImage.setVisible(true);
            // Only mode-0 levels use the stored best rank. A rank of 3 shows star1 alone, 2 shows
            // star1 and star2, and any other value shows all three. Levels in other modes always
            // show all three.
            if (LevelManager.getInstance().getLevel(this.selectedLevel).mode == 0) {
                int starCount = PlayerProfile.getInstance().getBestRank(this.selectedLevel);
                if (starCount == 3) {
                    this.star1Image.setVisible(true);
                    this.star2Image.setVisible(false);
                    this.star3Image.setVisible(false);
                } else if (starCount == 2) {
                    this.star1Image.setVisible(true);
                    this.star2Image.setVisible(true);
                    this.star3Image.setVisible(false);
                } else {
                    this.star1Image.setVisible(true);
                    this.star2Image.setVisible(true);
                    this.star3Image.setVisible(true);
                }
            } else {
                this.star1Image.setVisible(true);
                this.star2Image.setVisible(true);
                this.star3Image.setVisible(true);
            }
        }

        // With advanced activation, the activation button replaces the start button at the same
        // spot for every level up to the frontier. For later levels, or without advanced
        // activation, the start button shows.
        if (PlayerProfile.getInstance().isAdvancedActivated() && this.selectedLevel <= PlayerProfile.getInstance().levelProgress) {
            this.startButton.setVisible(false);
            this.activationButton.setVisible(true);
        } else {
            this.startButton.setVisible(true);
            this.activationButton.setVisible(false);
        }

    }


    /** Gets the currently selected level. */
    public final int getSelectedLevel() {
        // Can differ from the highlighted item after a start click with basic activation, which
        // sets it to 0.
        return this.selectedLevel;
    }

    /**
     * Puts the start button back in the shared slot at (596, 410) and hides the activation button.
     */
    public final void showStartButton() {
        this.startButton.setVisible(true);
        this.activationButton.setVisible(false);
    }

    @Override
    public final void onLoad() {
        // Opens at the player's frontier level. It is capped at the last level, so with all levels
        // done the index stays valid for the arrays.
        this.selectedLevel = PlayerProfile.getInstance().levelProgress;
        if (this.selectedLevel > LevelManager.getInstance().levels.size() - 1) {
            this.selectedLevel = LevelManager.getInstance().levels.size() - 1;
        }

        // 初始化触摸按钮组
        this.touchGroup = new ButtonGroup();
        // 初始化场景
        this.scene = new Sprite();
        // Child add order below sets both draw order and the order onTouch checks children, which
        // runs from last added to first.
        this.scene.setTranslateX(0.0F);
        this.scene.setTranslateY(0.0F);
        // 添加背景 关卡背景
        this.levelBg = new Sprite("level/level_bg.jpg");
        this.levelBg.setTranslateX(400.0F);
        this.levelBg.setTranslateY(240.0F);
        this.scene.addChild(this.levelBg);
        // 添加顶部标题栏
        this.titleImage = new Sprite("common/title.png");
        this.titleImage.setTranslateX(335.0F);
        this.titleImage.setTranslateY(32.0F);
        this.scene.addChild(this.titleImage);
        // 添加关卡标题
        this.levelTitleImage = new Sprite("level/level_title.png");
        this.levelTitleImage.setTranslateX(335.0F);
        this.levelTitleImage.setTranslateY(26.0F);
        this.scene.addChild(this.levelTitleImage);
        // 添加金币栏
        this.goldBarImage = new Sprite("common/gold_bar.png");
        this.goldBarImage.setTranslateX(687.0F);
        this.goldBarImage.setTranslateY(32.0F);
        this.scene.addChild(this.goldBarImage);
        // 创建金币闪烁动画
        this.goldFlash = MenuButton.create(new AnimatedSprite("common/goldFlash/goldFlash", 5, 20, 3, this, 1221));
        // The gold flash is both a drawn animation and a button with id 1326. Its wide hit box
        // starts 20 pixels left of and above the button's position.
        this.goldFlash.setPosition(603, 30);
        this.scene.addChild(this.goldFlash);
        this.goldFlash.setId(1326);
        this.goldFlash.setListener(this);
        this.touchGroup.add(this.goldFlash);
        this.goldFlash.setHitArea(-20, -20, 220, 38);

        // 金币数量文本
        this.goldLabel = new TextLabel(String.format("%,d", new Object[]{new Integer(PlayerProfile.getInstance().computeGoldCheck())}), 25, 10);
        // The gold count is formatted with grouping separators in the default locale, for example
        // 12345 becomes "12,345"; refreshCoins rebuilds it the same way.
        this.goldLabel.setColor(Color.YELLOW);
        this.goldLabel.setTranslateX(this.goldBarImage.getTranslateX() + 80.0F);
        this.goldLabel.setTranslateY(this.goldBarImage.getTranslateY() - 2.0F);
        this.scene.addChild(this.goldLabel);

        // 创建返回按钮
        this.backButton = MenuButton.create("common/back.png");
        this.backButton.setPosition(7, 10);
        this.backButton.setId(1321);
        this.backButton.setHitArea(-10, -8, 97, 53);
        this.backButton.setListener(this);
        this.touchGroup.add(this.backButton);
        this.scene.addChild(this.backButton);

        // 创建开始按钮
        this.startButton = MenuButton.create("level/level_btn_start.png");
        // Start and activation buttons share one position; refreshSelection and showStartButton
        // make sure only one is visible.
        this.startButton.setPosition(596, 410);
        this.startButton.setId(1322);
        this.startButton.setListener(this);
        this.touchGroup.add(this.startButton);
        this.scene.addChild(this.startButton);

        // 激活按钮
        this.activationButton = MenuButton.create("level/level_btn_activation.png");
        this.activationButton.setPosition(596, 410);
        this.activationButton.setId(1327);
        this.activationButton.setListener(this);
        this.touchGroup.add(this.activationButton);
        this.scene.addChild(this.activationButton);
        // Hidden until refreshSelection decides which of the two buttons applies.
        this.activationButton.setVisible(false);

        // 创建左箭头
        AnimatedSprite leftAnim = new AnimatedSprite("common/nav_left", 3, 4, 10, null, 0);
        this.leftArrowButton = MenuButton.create(leftAnim);
        this.leftArrowButton.setPosition(55, 105);
        this.leftArrowButton.setId(1323);
        this.leftArrowButton.setHitArea(-45, -10, 89, 77);
        this.leftArrowButton.setListener(this);
        this.touchGroup.add(this.leftArrowButton);
        this.scene.addChild(this.leftArrowButton);

        // 右箭头
        AnimatedSprite rightAnim = new AnimatedSprite("common/nav_right", 3, 4, 10, null, 0);
        this.rightArrowButton = MenuButton.create(rightAnim);
        this.rightArrowButton.setPosition(745, 105);
        this.rightArrowButton.setId(1324);
        this.rightArrowButton.setHitArea(-45, -10, 89, 77);
        this.rightArrowButton.setListener(this);
        this.touchGroup.add(this.rightArrowButton);
        this.scene.addChild(this.rightArrowButton);
        // The left arrow is hidden at the first level and the right arrow at index 19, the last of
        // the 20 levels.
        if (this.selectedLevel == 0) {
            this.leftArrowButton.setVisible(false);
        }
        if (this.selectedLevel == 19) {
            this.rightArrowButton.setVisible(false);
        }
        // 加载所有位图
        this.standardModeBitmap = FloatUtil.loadBitmap("level/level_mode_standard.png");
        // Each mode and terrain bitmap is loaded once and shared by every level that uses it,
        // through the per-level caches filled below.
        this.timeModeBitmap = FloatUtil.loadBitmap("level/level_mode_time.png");
        this.survivalModeBitmap = FloatUtil.loadBitmap("level/level_mode_survival.png");
        this.snowBg = FloatUtil.loadBitmap("level/level_snow.jpg");
        this.greenBg = FloatUtil.loadBitmap("level/level_green.jpg");
        this.sandBg = FloatUtil.loadBitmap("level/level_sand.jpg");
        this.cityBg = FloatUtil.loadBitmap("level/level_city.jpg");
        // Road previews come from raw resources and are scaled by 1.5, so a 200 by 100 image, for
        // example, becomes 300 by 150.
        Bitmap map601 = Utils.loadBitmap(com.fcjisu.cmcc.R.raw.map601_road_preview);
        Bitmap scaledMap601 = FloatUtil.scaleBitmap(map601, 1.5f);
        Bitmap map602 = Utils.loadBitmap(com.fcjisu.cmcc.R.raw.map602_road_preview);
        Bitmap scaledMap602 = FloatUtil.scaleBitmap(map602, 1.5f);
        Bitmap map603 = Utils.loadBitmap(com.fcjisu.cmcc.R.raw.map603_road_preview);
        Bitmap scaledMap603 = FloatUtil.scaleBitmap(map603, 1.5f);
        Bitmap map604 = Utils.loadBitmap(com.fcjisu.cmcc.R.raw.map604_road_preview);
        Bitmap scaledMap604 = FloatUtil.scaleBitmap(map604, 1.5f);
        Bitmap map605 = Utils.loadBitmap(com.fcjisu.cmcc.R.raw.map605_road_preview);
        Bitmap scaledMap605 = FloatUtil.scaleBitmap(map605, 1.5f);
        Bitmap map607 = Utils.loadBitmap(com.fcjisu.cmcc.R.raw.map607_road_preview);
        Bitmap scaledMap607 = FloatUtil.scaleBitmap(map607, 1.5f);
        Bitmap map608 = Utils.loadBitmap(com.fcjisu.cmcc.R.raw.map608_road_preview);
        Bitmap scaledMap608 = FloatUtil.scaleBitmap(map608, 1.5f);
        Bitmap map610 = Utils.loadBitmap(com.fcjisu.cmcc.R.raw.map610_road_preview);
        Bitmap scaledMap610= FloatUtil.scaleBitmap(map610, 1.5f);

        Bitmap map609 = Utils.loadBitmap(com.fcjisu.cmcc.R.raw.map609_road_preview);
        Bitmap scaledMap609 = FloatUtil.scaleBitmap(map609, 1.5f);
        Bitmap map651 = Utils.loadBitmap(com.fcjisu.cmcc.R.raw.map651_road_preview);
        Bitmap scaledMap651 = FloatUtil.scaleBitmap(map651, 1.5f);

        // Fills slots 0 to 19 of the three caches from each level's mode, scene name and map name.
        // The rest of the screen reads these caches instead of LevelInfo.
        LevelInfo lvl;
        // 根据关卡配置设置模式图标、地形背景和地图预览
        for (int i = 0; i < 20; i++) {
            lvl = LevelManager.getInstance().getLevel(i);
            // 根据模式设置模式图标
            if (lvl.mode == 2) {
                // Mode 2 maps to the time bitmap and mode 1 to the survival bitmap; every other
                // value, including 0, gets the standard bitmap.
                this.modeBitmaps[i] = this.timeModeBitmap;
            } else if (lvl.mode == 1) {
                this.modeBitmaps[i] = this.survivalModeBitmap;
            } else {
                this.modeBitmaps[i] = this.standardModeBitmap;
            }

            // Substring tests run in a fixed order: city, then sand, then snow. A name with none
            // of them gets the green background, and a name with two of them takes the first
            // match.
            if (lvl.sceneName.indexOf("city") != -1) {
                this.terrainBitmaps[i] = this.cityBg;
            } else if (lvl.sceneName.indexOf("sand") != -1) {
                this.terrainBitmaps[i] = this.sandBg;
            } else {
                if (lvl.sceneName.indexOf("snow") != -1)
                    this.terrainBitmaps[i] = this.snowBg;
                else
                    this.terrainBitmaps[i] = this.greenBg;
            }

            // The map name is matched without regard to case. A name not in this list leaves that
            // level's mapBitmaps slot null.
            if (lvl.mapName.equalsIgnoreCase("map601")) {
                this.mapBitmaps[i] = scaledMap601;
            } else if (lvl.mapName.equalsIgnoreCase("map602")) {
                this.mapBitmaps[i] = scaledMap602;
            } else if (lvl.mapName.equalsIgnoreCase("map603")) {
                this.mapBitmaps[i] = scaledMap603;
            } else if (lvl.mapName.equalsIgnoreCase("map604")) {
                this.mapBitmaps[i] = scaledMap604;
            } else if (lvl.mapName.equalsIgnoreCase("map605")) {
                this.mapBitmaps[i] = scaledMap605;
            }
            else if (lvl.mapName.equalsIgnoreCase("map607")) {
                this.mapBitmaps[i] = scaledMap607;
            } else if (lvl.mapName.equalsIgnoreCase("map608")) {
                this.mapBitmaps[i] = scaledMap608;
            }
            else if (lvl.mapName.equalsIgnoreCase("map609")) {
                this.mapBitmaps[i] = scaledMap609;
            }
            else if (lvl.mapName.equalsIgnoreCase("map610")) {
                this.mapBitmaps[i] = scaledMap610;
            }
            else if (lvl.mapName.equalsIgnoreCase("map651")) {
                this.mapBitmaps[i] = scaledMap651;
            }
        }
        // 关卡地形背景
        this.levelPreview = new Sprite(this.terrainBitmaps[this.selectedLevel]);
        // Created from the cache at the starting level; refreshSelection later swaps its bitmap on
        // every selection change.
        this.levelPreview.setTranslateX(199.0F);
        this.levelPreview.setTranslateY(332.0F);
        this.scene.addChild(this.levelPreview);
        // 地图图片
        this.mapSprite = new Sprite(this.mapBitmaps[this.selectedLevel]);
        this.mapSprite.setTranslateX(199.0F);
        this.mapSprite.setTranslateY(322.0F);
        this.scene.addChild(this.mapSprite);
        // 关卡介绍小背景
        this.introBg = new Sprite("level/level_introducebg.png");
        this.introBg.setTranslateX(199.0F);
        this.introBg.setTranslateY(436.0F);
        this.scene.addChild(this.introBg);
        // 关卡描述句
        this.descriptionText = new TypewriterLabel(LevelManager.taglines[this.selectedLevel], 20);
        // The description text wraps at 350 pixels with 8 pixels between lines. start() begins its
        // typed-out reveal, and refreshSelection calls start() again after each text change.
        this.descriptionText.setWrapWidth(350);
        this.descriptionText.setLineSpacing(8);
        this.descriptionText.setAlignment((byte) 1);
        this.descriptionText.start();
        this.descriptionText.setColor(Color.WHITE);
        this.descriptionText.setTranslateX(29.0F);
        this.descriptionText.setTranslateY(412.0F);
        this.scene.addChild(this.descriptionText);
        // 关卡说明文字
        this.detailLabel = new TextLabel(LevelManager.difficultyLabels[this.selectedLevel], 20, 24);
        this.detailLabel.setTranslateX(369.0F);
        this.detailLabel.setTranslateY(439.0F);
        this.scene.addChild(this.detailLabel);

        // 星星背景条
        this.starBgImage = new Sprite("level/level_star_bg.png");
        this.starBgImage.setTranslateX(199.0F);
        this.starBgImage.setTranslateY(216.0F);
        this.starBgImage.setVisible(false);
        this.scene.addChild(this.starBgImage);
        // 星星1
        this.star1Image = new Sprite("level/level_star.png");
        this.star1Image.setTranslateX(358.0F);
        this.star1Image.setTranslateY(216.0F);
        this.star1Image.setVisible(false);
        this.scene.addChild(this.star1Image);
        // 星星2
        this.star2Image = new Sprite("level/level_star.png");
        this.star2Image.setTranslateX(321.0F);
        this.star2Image.setTranslateY(216.0F);
        this.star2Image.setVisible(false);
        this.scene.addChild(this.star2Image);
        // 星星3
        this.star3Image = new Sprite("level/level_star.png");
        this.star3Image.setTranslateX(284.0F);
        this.star3Image.setTranslateY(216.0F);
        this.star3Image.setVisible(false);
        this.scene.addChild(this.star3Image);
        // 锁定窗口组件
        this.lockOverlay = new LockPanel(this);
        this.lockOverlay.setTranslateX(199.0F);
        this.lockOverlay.setTranslateY(322.0F);
        this.scene.addChild(this.lockOverlay);
        // 目标标签
        this.targetIcon = new Sprite("level/level_target.png");
        this.targetIcon.setTranslateX(497.0F);
        this.targetIcon.setTranslateY(217.0F);
        this.scene.addChild(this.targetIcon);
        // 奖励标签
        this.awardIcon = new Sprite("level/level_award.png");
        this.awardIcon.setTranslateX(497.0F);
        this.awardIcon.setTranslateY(326.0F);
        this.scene.addChild(this.awardIcon);
        // 关卡名称
        this.levelNameLabel = new TextLabel(LevelManager.getInstance().getLevel(this.selectedLevel).title, 29, 24);
        this.levelNameLabel.setColor(Color.WHITE);
        this.levelNameLabel.setTranslateX(775.0F);
        this.levelNameLabel.setTranslateY(255.0F);
        this.scene.addChild(this.levelNameLabel);
        // 金币
        this.coinLabel = new TextLabel(new StringBuffer().append("金币").append(GameConfig.scoreThresholds[this.selectedLevel][0]).toString(), 29, 24);
        this.coinLabel.setColor(Color.WHITE);
        this.coinLabel.setTranslateX(775.0F);
        this.coinLabel.setTranslateY(358.0F);
        this.scene.addChild(this.coinLabel);
        // 模式
        this.modeIcon = new Sprite(this.modeBitmaps[this.selectedLevel]);
        this.modeIcon.setTranslateX(725.0F);
        this.modeIcon.setTranslateY(222.0F);
        this.scene.addChild(this.modeIcon);
        // The strip is built after the detail widgets, so the viewport is added to the scene after
        // them and draws above them.
        this.buildLayout();
        // Needs every label, sprite and the lock overlay created above, and selectedLevel already
        // clamped.
        this.refreshSelection();
    }

    /**
     * Uses item 0's width as the width of every item, as buildLayout does for the scroll step and
     * strip offset.
     */
    public final int getLevelItemWidth() {
        return this.levelItems[0].getOffsetX();
    }

    /**
     * Call after the gold total changes; the label is not updated otherwise.
     */
    public final void refreshCoins() {
        this.goldLabel.setText(String.format("%,d", new Object[]{new Integer(PlayerProfile.getInstance().computeGoldCheck())}));
    }

    public final void scrollPrev() {
        // Values below 0 are ignored. In normal use scrollIndex is never left negative, since the
        // branch below restores it.
        if (this.scrollIndex < 0) {
            return;
        }

        // Moves the selection window one step left. Once the selected item would leave the
        // window's left edge, the strip moves right by one item width, so the highlight stays at
        // index 0.
        --this.scrollIndex;
        Log.v("barIndex", new StringBuffer().append("barIndex:").append(this.scrollIndex).toString());
        // For example, with scrollIndex 0: it drops to -1, the strip shifts right by w, and
        // scrollIndex goes back to 0. From 2, it simply becomes 1 and nothing moves.
        if (this.scrollIndex == -1) {
            if (this.scrollIndex == -1) {
                float x = this.levelStrip.getTranslateX() + (float) this.levelItems[this.selectedLevel].getOffsetX();
                this.levelStrip.setTranslateX(x);
                Log.v("barIndex", new StringBuffer().append("inner barIndex:").append(this.scrollIndex).toString());
            }

            ++this.scrollIndex;
        }

    }

    public final void scrollNext() {
        // At or past visibleCount nothing changes, which mirrors the negative check in scrollPrev.
        if (this.scrollIndex >= this.visibleCount) {
            return;
        }

        ++this.scrollIndex;
        Log.v("barIndex", new StringBuffer().append("barIndex:").append(this.scrollIndex).toString());
        // For example, with scrollIndex 3 and 4 visible: it rises to 4, the strip shifts left by
        // one item width, and scrollIndex goes back to 3, keeping the highlight on the window's
        // right edge.
        if (this.scrollIndex == this.visibleCount) {
            if (this.scrollIndex == this.visibleCount) {
                float x = this.levelStrip.getTranslateX() - (float) this.levelItems[this.selectedLevel].getOffsetX();
                this.levelStrip.setTranslateX(x);
                Log.v("barIndex", new StringBuffer().append("inner barIndex:").append(this.scrollIndex).toString());
            }

            --this.scrollIndex;
        }

    }

    public final void showActivatePopup() {
        // Shows at most one activation popup. A second call while it is open does nothing, so the
        // prompt sound also plays only once per opening.
        if (this.activatePopup == null) {
            this.activatePopup = new ActivationPopup(0, this);
            this.scene.addChild(this.activatePopup);
            // This sound is stopped in onClick when the popup sends 2502.
            SoundManager.getInstance().playSoundOnce("please_activate");
        }

    }

    /**
     * Detaching and nulling lets a later showActivatePopup create a fresh popup and play the
     * prompt again.
     */
    public final void hideActivatePopup() {
        if (this.activatePopup != null) {
            this.scene.detachChild(this.activatePopup);
            this.activatePopup = null;
        }

    }

    /**
     * True from showActivatePopup until hideActivatePopup; no handler in onClick closes the popup
     * by itself.
     */
    public final boolean isActivatePopupShown() {
        return this.activatePopup != null;
    }


}
