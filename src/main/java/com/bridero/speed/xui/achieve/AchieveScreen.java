/*
 * Builds and runs an achievement screen. onLoad must run first: it creates the whole sprite tree
 * under rootContainer. The host then drives the screen through onTouch, update and draw, and
 * dispose tears it down. Clicks arrive in onClick by button id: the two tab ids switch the shown
 * list by rewriting bits 8 to 15 of visibilityFlags, and most other ids are forwarded unchanged to
 * the ScreenCallback. Both ScrollControllers call back into setScrollX/Y and getScrollX/Y, which
 * move whichever list's content is flagged shown. While a popup is attached, it takes touch input
 * instead of the screen's buttons and lists.
 */
package com.bridero.speed.xui.achieve;

import android.graphics.Color;
import app.core.TouchUpdatable;
import app.ui.ActionEvent;
import app.ui.ButtonGroup;
import app.ui.ButtonListener;
import app.ui.FloatUtil;
import app.ui.ScrollController;
import app.ui.MenuButton;
import app.ui.Scrollable;
import app.ui.TouchEvent;
import app.effect.AnimatedSprite;
import app.effect.Sprite;
import app.effect.TextLabel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;
import com.bridero.speed.car.GameConfig;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.data.AchievementManager;
import com.bridero.speed.xui.core.ScreenCallback;
import com.bridero.speed.xui.level.AchieveItem;
import com.bridero.speed.xui.level.CarRecordItem;
import com.bridero.speed.xui.popup.MessageBoxPopup;
import com.bridero.speed.xui.popup.AwardInfoPopup;

/**
 * Achievement screen with two lists that share one clipped area: a collect list of nine
 * AchieveItem rows and a career list of eight CarRecordItem rows. visibilityFlags decides which
 * list gets touch and update.
 */
public final class AchieveScreen implements TouchUpdatable, ButtonListener, Scrollable {
	private Sprite rootContainer;
	private Sprite backgroundImage;
	private Sprite collectContent;
	private Sprite careerContent;
	private Sprite titleImage;
	private Sprite achieveTitleImage;
	private Sprite goldBar;
	private TextLabel goldText;
	private MenuButton goldFlash;
	private Sprite nameBg;
	private MenuButton nameButton;
	private MessageBoxPopup popupDialog;
	private AwardInfoPopup awardPopup;
	private Sprite collectContainer;
	private Sprite careerCountBg;
	private Sprite targetClicked;
	private Sprite careerContainer;
	private Sprite careerClicked;
	private ButtonGroup collectButtonGroup;
	private TextLabel careerCountText;
	private TextLabel nameText;
	private TextLabel scoreText;
	private TextLabel scoreLabel;
	private TextLabel rankText;
	private TextLabel rankLabel;
	private ScreenCallback listener;
	private ButtonGroup buttons;
	private MenuButton backButton;
	private MenuButton careerButton;
	private MenuButton targetButton;
	private MenuButton collectButtons[];
	private AchieveItem collectItems[];
	private CarRecordItem careerItems[];
	private Rect clipRect;
	private ScrollController collectScroll;
	private ScrollController careerScroll;
	/**
	 * Vertical gap in pixels between career rows; each career row's slot is its height plus this
	 * gap.
	 */
	private int itemSpacing = 18;
	/**
	 * Vertical gap between collect rows. It is used both for placing the rows and for placing
	 * their buttons, so the two stay aligned.
	 */
	private int itemGap = 8;
	/**
	 * Career clip bounds. onTouch also uses them to decide whether a touch is inside the list,
	 * even while the collect list (clipped to 242,124 to 782,446) is shown.
	 */
	private float clipLeft = 248F;
	private float clipTop = 120F;
	private float clipRight = 774F;
	private float clipBottom = 450F;
	// Shown list: 0x100 for the collect list, 0x200 for the career list
	private int visibilityFlags = 0;

	/**
	 * Only stores the callback; the sprites, buttons and lists are created later in onLoad.
	 */
	public AchieveScreen(ScreenCallback callback) {
		listener = callback;
	}

	/**
	 * Builds the collect list. It needs rootContainer from onLoad, so it is only called from
	 * there, after the career list exists.
	 */
	private void buildCollectList() {
		// The screen is passed as the Scrollable, so this controller scrolls through setScrollX/Y,
		// which act on whatever shownContent returns.
		collectScroll = new ScrollController(this, (byte) 0);
		collectScroll.setDirection(0);
		collectScroll.setBounds(242F, 124F, 782F, 446F);
		collectScroll.setMinScroll(0.0F);
		collectScroll.reset();
		AchieveItem.loadAssets();
		collectContainer = new Sprite();
		collectContainer.setTranslateX(0F);
		collectContainer.setTranslateY(0F);
		// The collect list's content; setScrollX/Y and getScrollX/Y move it while its tab is
		// shown, and the career list's content while that tab is shown.
		collectContent = new Sprite();
		collectContent.setTranslateX(0F);
		collectContent.setTranslateY(0F);
		// The field now points at this rectangle instead of the career rectangle created in
		// onLoad.
		clipRect = new Rect(242, 124, 782, 446);
		collectContainer.setClipRect(clipRect);
		collectContainer.addChild(collectContent);
		rootContainer.addChild(collectContainer);
		collectItems = new AchieveItem[9];
		int listHeight = 0;
		// Each row is centred in its slot: x = width/2 + 242, y = height/2 + 124 + (height +
		// itemGap) * i. With rows 80 tall, row 0 sits at y 164 and row 1 at y 252.
		for (int i = 0; i < collectItems.length; i++) {
			collectItems[i] = new AchieveItem(i);
			collectItems[i].setTranslateX((collectItems[i].getOffsetX() / 2 + 242));
			collectItems[i].setTranslateY((collectItems[i].getOffsetY() / 2 + 124 + (collectItems[i].getOffsetY() + itemGap) * i));
			collectContent.addChild(collectItems[i]);
			listHeight += collectItems[i].getOffsetY() + itemGap;
		}

		// Removes the trailing gap, so nine rows of height h measure 9h + 64.
		listHeight -= itemGap;
		// One scroll step moves the list by one row slot, height plus gap.
		collectScroll.setStep(collectItems[0].getOffsetY() + itemGap);
		// 321 is the visible height used here, and any excess becomes the upward scroll range. For
		// example, nine 80-pixel rows measure 784, so the minimum scroll is -463.
		if (listHeight > 321)
			collectScroll.setMinScroll(-(listHeight - 321));
		else
			collectScroll.setMinScroll(0.0F);
		android.graphics.Bitmap achieveCollectImage = FloatUtil.loadBitmap("achieve/achieve_collect.png");
		collectButtonGroup = new ButtonGroup();
		collectButtons = new MenuButton[collectItems.length];
		for (int i = 0; i < collectButtons.length; i++) {
			// All nine buttons share the one bitmap loaded above.
			collectButtons[i] = MenuButton.create(achieveCollectImage);
			collectButtons[i].setListener(this);
			// Ids 1700 to 1708 let onClick map a click back to its row.
			collectButtons[i].setId(i + 1700);
			collectButtons[i].setPosition(644, i * (collectItems[i].getOffsetY() + itemGap) + 166);
			collectButtons[i].setHitArea(0, 0, collectItems[i].getOffsetX(), collectItems[i].getOffsetY());
			// Buttons are children of the clipped container, not of collectContent, so they do not
			// move with the rows; update adds collectContent's y offset to them each frame.
			collectContainer.addChild(collectButtons[i]);
			collectButtonGroup.add(collectButtons[i]);
			// A button is enabled only while its item is collected; refreshItem applies the same
			// rule later.
			if (collectItems[i].isCollected()) {
				collectButtons[i].setEnabled(true);
			} else {
				collectButtons[i].setEnabled(false);
			}
		}

		// This is true while the career list is flagged as shown (set in onLoad before this call),
		// so the collect list starts hidden.
		if (Utils.maskEquals(visibilityFlags, 0x200, 65280))
			collectContainer.setVisible(false);
	}

	/**
	 * Creates every sprite, button and list for the screen; the career tab starts selected and the
	 * collect list starts hidden.
	 */
	@Override
	public void onLoad() {
		buttons = new ButtonGroup();
		rootContainer = new Sprite();
		rootContainer.setTranslateX(0F);
		rootContainer.setTranslateY(0F);
		backgroundImage = new Sprite("achieve/achieve_bg.jpg");
		backgroundImage.setTranslateX(400F);
		backgroundImage.setTranslateY(240F);
		rootContainer.addChild(backgroundImage);
		titleImage = new Sprite("common/title.png");
		titleImage.setTranslateX(335F);
		titleImage.setTranslateY(32F);
		rootContainer.addChild(titleImage);
		achieveTitleImage = new Sprite("achieve/achieve_title.png");
		achieveTitleImage.setTranslateX(335F);
		achieveTitleImage.setTranslateY(26F);
		rootContainer.addChild(achieveTitleImage);
		goldBar = new Sprite("common/gold_bar.png");
		goldBar.setTranslateX(687F);
		goldBar.setTranslateY(32F);
		rootContainer.addChild(goldBar);
		goldFlash = MenuButton.create(new AnimatedSprite("common/goldFlash/goldFlash", 5, 20, 3, this, 1221));
		goldFlash.setPosition(603, 30);
		rootContainer.addChild(goldFlash);
		goldFlash.setId(1326);
		goldFlash.setListener(this);
		buttons.add(goldFlash);
		goldFlash.setHitArea(-20, -20, 220, 38);
		// "%,d" groups digits with the locale's separator; in an English locale, 1234567 becomes
		// "1,234,567". refreshPoints uses the same format.
		goldText = new TextLabel(String.format("%,d", new Object[] { Integer.valueOf(PlayerProfile.getInstance().computeGoldCheck()) }), 25, 10);
		goldText.setColor(Color.YELLOW);
		goldText.setTranslateX(goldBar.getTranslateX() + 80F);
		goldText.setTranslateY(goldBar.getTranslateY());
		rootContainer.addChild(goldText);
		backButton = MenuButton.create("common/back.png");
		backButton.setPosition(7, 10);
		// onClick reads ids 1721, 1722 and 1723 as back, career tab and target tab.
		backButton.setId(1721);
		backButton.setHitArea(-10, -8, 97, 53);
		backButton.setListener(this);
		buttons.add(backButton);
		rootContainer.addChild(backButton);
		careerButton = MenuButton.create("achieve/career_uncilck.png");
		careerButton.setPosition(225, 60);
		careerButton.setId(1722);
		careerButton.setListener(this);
		buttons.add(careerButton);
		rootContainer.addChild(careerButton);
		targetButton = MenuButton.create("achieve/target_uncilck.png");
		targetButton.setPosition(507, 60);
		targetButton.setId(1723);
		targetButton.setListener(this);
		buttons.add(targetButton);
		rootContainer.addChild(targetButton);
		// Drawn at the same spot as careerButton to mark it as the selected tab; targetClicked
		// does the same for targetButton.
		careerClicked = new Sprite("achieve/career_cilcked.png");
		careerClicked.setPivot(0.0F, 0.0F);
		careerClicked.setTranslateX(225F);
		careerClicked.setTranslateY(60F);
		rootContainer.addChild(careerClicked);
		targetClicked = new Sprite("achieve/target_cilcked.png");
		targetClicked.setPivot(0.0F, 0.0F);
		targetClicked.setTranslateX(507F);
		targetClicked.setTranslateY(60F);
		rootContainer.addChild(targetClicked);
		careerCountBg = new Sprite("car/career_collect_count.png");
		careerCountBg.setTranslateX(766F);
		careerCountBg.setTranslateY(74F);
		rootContainer.addChild(careerCountBg);
		careerCountText = new TextLabel("", 20, 3);
		careerCountText.setColor(Color.WHITE);
		careerCountText.setTranslateX(careerCountBg.getTranslateX());
		careerCountText.setTranslateY(careerCountBg.getTranslateY() - 2.0F);
		rootContainer.addChild(careerCountText);
		// Hidden because the career tab is the one selected at start.
		targetClicked.setVisible(false);
		// Flags the career list as shown before either list is built. The 65280 mask is 0xFF00, so
		// only bits 8 to 15 take part.
		visibilityFlags = Utils.setMaskedBits(visibilityFlags, 0x200, 65280);
		careerScroll = new ScrollController(this, (byte) 0);
		careerScroll.setDirection(0);
		// Unlike the collect scroll, this one takes its bounds from the clip fields.
		careerScroll.setBounds(clipLeft, clipTop, clipRight, clipBottom);
		careerScroll.setMinScroll(0.0F);
		careerScroll.reset();
		CarRecordItem.initLabels();
		careerContainer = new Sprite();
		careerContainer.setTranslateX(0F);
		careerContainer.setTranslateY(0F);
		careerContent = new Sprite();
		careerContent.setTranslateX(0F);
		careerContent.setTranslateY(0F);
		clipRect = new Rect(248, 120, 774, 450);
		careerContainer.setClipRect(clipRect);
		careerContainer.addChild(careerContent);
		rootContainer.addChild(careerContainer);
		careerItems = new CarRecordItem[8];
		int listHeight = 0;
		for (int j = 0; j < careerItems.length; j++) {
			careerItems[j] = new CarRecordItem(j);
			careerItems[j].setTranslateX((careerItems[j].getOffsetX() / 2 + 248));
			// Same centring formula as the collect rows, but with origin 248,120 and itemSpacing
			// 18.
			careerItems[j].setTranslateY((careerItems[j].getOffsetY() / 2 + 120 + (careerItems[j].getOffsetY() + itemSpacing) * j));
			careerContent.addChild(careerItems[j]);
			listHeight += careerItems[j].getOffsetY() + itemSpacing;
		}

		// Eight rows of height h measure 8h + 126. Past 304 the excess becomes the scroll range;
		// for example, h = 60 gives 606 and a minimum of -302.
		listHeight -= itemSpacing;
		careerScroll.setStep(careerItems[0].getOffsetY() + itemSpacing);
		if (listHeight > 304)
			careerScroll.setMinScroll(-(listHeight - 304));
		else
			careerScroll.setMinScroll(0.0F);

		// Must follow the career list, because buildCollectList reassigns clipRect and reads the flags
		// set above.
		buildCollectList();
		nameBg = new Sprite("achieve/name_bg.png");
		nameBg.setTranslateX(112F);
		nameBg.setTranslateY(240F);
		rootContainer.addChild(nameBg);
		// Shows the stored name, or a placeholder prompt when the stored name is empty.
		nameText = new TextLabel(!"".equals(AchievementManager.getInstance().getPlayerName()) ? AchievementManager.getInstance().getPlayerName() : "(点击输入姓名)", 22, 3);
		nameText.setTranslateX(112F);
		nameText.setTranslateY(240F);
		rootContainer.addChild(nameText);
		// Not added to rootContainer, so nothing is drawn for it; it reacts only through the
		// buttons group.
		nameButton = MenuButton.create(7, 61, 200, 200);
		nameButton.setEnabled(true);
		nameButton.setId(1726);
		nameButton.setListener(this);
		buttons.add(nameButton);
		if (PlayerProfile.getInstance().isFlag128Set())
			nameButton.setEnabled(false);
		scoreLabel = new TextLabel("您的积分:", 25, 6);
		scoreLabel.setColor(Color.WHITE);
		scoreLabel.setTranslateX(18F);
		scoreLabel.setTranslateY(287F);
		rootContainer.addChild(scoreLabel);
		scoreText = new TextLabel("0", 25, 10);
		scoreText.setColor(Color.WHITE);
		scoreText.setTranslateX(200F);
		scoreText.setTranslateY(327F);
		rootContainer.addChild(scoreText);
		scoreText.setText((new StringBuilder(String.valueOf(AchievementManager.getInstance().getScore()))).toString());
		rankLabel = new TextLabel("您的排名:", 25, 6);
		rankLabel.setColor(Color.WHITE);
		rankLabel.setTranslateX(18F);
		rankLabel.setTranslateY(381F);
		rootContainer.addChild(rankLabel);
		// levelProgress indexes GameConfig.slots directly, so it must lie within that array or
		// this throws.
		int i = PlayerProfile.getInstance().levelProgress;
		String s = GameConfig.slots[i];
		rankText = new TextLabel(s, 25, 10);
		rankText.setColor(Color.WHITE);
		rankText.setTranslateX(200F);
		rankText.setTranslateY(429F);
		rootContainer.addChild(rankText);
		// Sets the career count badge once the screen exists.
		refreshCollectCount();
	}

	@Override
	public void setScrollX(float f) {
		// Called by the active ScrollController.
		shownContent().setTranslateX(f);
	}

	/**
	 * Re-reads item i and enables its button only when collected; i must be between 0 and 8.
	 */
	public void refreshItem(int i) {
		collectItems[i].refreshState();
		if (collectItems[i].isCollected()) {
			collectButtons[i].setEnabled(true);
		} else {
			collectButtons[i].setEnabled(false);
		}
	}

	@Override
	public void onClick(ActionEvent actionevent) {
		int i = actionevent.getId();
		if (i == 1721) {
			if (listener != null)
				listener.sendEvent(1721);
		} else if (i == 1722) {
			// The career tab shows careerContainer and flags 0x200. The 1723 tab below shows
			// collectContainer and flags 0x100.
			SoundManager.getInstance().playButtonSound();
			careerClicked.setVisible(true);
			targetClicked.setVisible(false);
			visibilityFlags = Utils.setMaskedBits(visibilityFlags, 0x200, 65280);
			collectContainer.setVisible(false);
			careerContainer.setVisible(true);
		} else if (i == 1723) {
			SoundManager.getInstance().playButtonSound();
			careerClicked.setVisible(false);
			targetClicked.setVisible(true);
			visibilityFlags = Utils.setMaskedBits(visibilityFlags, 0x100, 65280);
			collectContainer.setVisible(true);
			careerContainer.setVisible(false);
		} else if (i >= 1700 && i <= (1700 + collectItems.length) - 1) {

			// Only the id that matches a row is forwarded, so the effect is to pass i on unchanged
			// when a listener exists.
			for (int j = 0; j < collectItems.length; j++)
				if (i == 1700 + j && listener != null)
					listener.sendEvent(1700 + j);

		} else if (i == 1724) {
			if (listener != null)
				listener.sendEvent(1724);
		} else if (i == 1726) {
			if (listener != null)
				listener.sendEvent(1726);
		} else if (i == 2201) {
			// 2201 closes the message popup, if one is open, before forwarding the id.
			if (popupDialog != null) {
				rootContainer.detachChild(popupDialog);
				popupDialog = null;
			}
			if (listener != null)
				listener.sendEvent(i);
		} else if (i == 3701) {
			// 3701 is the OK id that showAwards gives the award popup.
			if (awardPopup != null) {
				rootContainer.detachChild(awardPopup);
				awardPopup = null;
			}
			if (listener != null)
				listener.sendEvent(i);
		}
	}

	@Override
	public void onTouch(TouchEvent touchevent) {
		if (touchevent != null) {
			float x = touchevent.getX();
			float y = touchevent.getY();
			// Tests the career clip bounds whichever list is shown.
			boolean inList = x > clipLeft && x < clipRight && y > clipTop && y < clipBottom;
			// The message popup takes priority, then the award popup; only with neither attached
			// do the screen's buttons and lists see the touch.
			if (popupDialog != null) {
				popupDialog.onTouch(touchevent);
			} else if (awardPopup != null) {
				awardPopup.onTouch(touchevent);
			} else {
				buttons.onTouch(touchevent);
				// Collect row buttons get touches only inside the list area, so taps on rows
				// scrolled past the clip are ignored.
				if (collectScroll != null && Utils.maskEquals(visibilityFlags, 0x100, 65280)) {
					collectScroll.onTouch(touchevent);
					if (collectButtonGroup != null && inList)
						collectButtonGroup.onTouch(touchevent);
				}
				if (careerScroll != null && Utils.maskEquals(visibilityFlags, 0x200, 65280))
					careerScroll.onTouch(touchevent);
			}
		}
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		// Clears every pixel to transparent so nothing from the last frame stays under the tree.
		canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
		rootContainer.draw(canvas, paint);
	}

	public void setName(String name) {
		AchievementManager.getInstance().setPlayerName(name);
		// Reads the name back from the manager, so the label shows what the manager stored.
		nameText.setText(AchievementManager.getInstance().getPlayerName());
	}

	/**
	 * Replaces any open award popup, so at most one is attached. Its OK button reports 3701 to
	 * onClick.
	 */
	public void showAwards(int awards[][], String message) {
		if (awardPopup != null) {
			rootContainer.detachChild(awardPopup);
			awardPopup = null;
		}
		awardPopup = new AwardInfoPopup(this, awards, message);
		awardPopup.setOkButtonId(3701);
		rootContainer.addChild(awardPopup);
	}

	@Override
	public void update() {
		if (collectScroll != null && Utils.maskEquals(visibilityFlags, 0x100, 65280))
			collectScroll.update();
		if (careerScroll != null && Utils.maskEquals(visibilityFlags, 0x200, 65280))
			careerScroll.update();
		if (buttons != null)
			buttons.update();
		// Re-lays the rows every frame: collected items first, then uncollected, each group in
		// index order. If only items 2 and 5 are collected, item 2 takes slot 0, item 5 slot 1 and
		// item 0 slot 2.
		if (collectContent != null && Utils.maskEquals(visibilityFlags, 0x100, 65280)) {
			collectContent.tick();
			int i = 0;
			for (int j = 0; j < collectItems.length; j++)
				if (collectItems[j].isCollected()) {
					collectItems[j].setTranslateX((collectItems[j].getOffsetX() / 2 + 242));
					// Rows are children of collectContent, so no scroll offset is added here.
					collectItems[j].setTranslateY((collectItems[j].getOffsetY() / 2 + 124 + (collectItems[j].getOffsetY() + itemGap) * i));
					i++;
				}

			int j = 0;
			for (int k = 0; k < collectItems.length; k++)
				if (!collectItems[k].isCollected()) {
					collectItems[k].setTranslateX((collectItems[k].getOffsetX() / 2 + 242));
					collectItems[k].setTranslateY((collectItems[k].getOffsetY() / 2 + 124 + (j + i) * (collectItems[k].getOffsetY() + itemGap)));
					j++;
				}

		}
		if (collectButtonGroup != null && Utils.maskEquals(visibilityFlags, 0x100, 65280)) {
			collectButtonGroup.update();
			// Buttons follow the same slot order as the rows, so each one stays over its item.
			int j = 0;
			for (int k = 0; k < collectItems.length; k++)
				if (collectItems[k].isCollected()) {
					collectButtons[k].setTranslateX(644F);
					// y = slot * (height + gap) + 166 + scroll; slot 1 with 80-pixel rows and
					// content at -88 gives 88 + 166 - 88 = 166.
					collectButtons[k].setTranslateY((collectItems[k].getOffsetY() + itemGap) * j + 166 + collectContent.getTranslateY());
					collectButtons[k].setHitArea(0, 0, collectItems[k].getOffsetX(), collectItems[k].getOffsetY());
					j++;
				}

			int k = 0;
			for (int l = 0; l < collectItems.length; l++)
				if (!collectItems[l].isCollected()) {
					collectButtons[l].setTranslateX(644F);
					collectButtons[l].setTranslateY((k + j) * (collectItems[l].getOffsetY() + itemGap) + 166 + collectContent.getTranslateY());
					collectButtons[l].setHitArea(0, 0, collectItems[l].getOffsetX(), collectItems[l].getOffsetY());
					k++;
				}

		}
		// Popups advance along with the screen while attached.
		if (popupDialog != null)
			popupDialog.update();
		if (awardPopup != null)
			awardPopup.update();
	}

	@Override
	public void setScrollY(float f) {
		shownContent().setTranslateY(f);
	}

	@Override
	public void dispose() {
		// collectButtonGroup and rootContainer exist only after onLoad, so calling this earlier throws.
		collectButtonGroup.clear();
		buttons.clear();
		rootContainer.destroy();
	}

	@Override
	public float getScrollX() {
		return shownContent().getTranslateX();
	}

	@Override
	public float getScrollY() {
		return shownContent().getTranslateY();
	}

	/** The content of the list whose tab is shown. */
	private Sprite shownContent() {
		return Utils.maskEquals(visibilityFlags, 0x200, 65280) ? careerContent : collectContent;
	}

	public void refreshScore() {
		scoreText.setText((new StringBuilder(String.valueOf(AchievementManager.getInstance().getScore()))).toString());
	}

	/**
	 * The badge shows only for a positive count; zero or a negative count hides both the text and
	 * its background.
	 */
	public void refreshCollectCount() {
		int i = AchievementManager.getInstance().getCount();
		if (i > 0) {
			careerCountText.setVisible(true);
			careerCountBg.setVisible(true);
			careerCountText.setText(Integer.toString(i));
		} else {
			careerCountText.setVisible(false);
			careerCountBg.setVisible(false);
		}
	}

	public void refreshPoints() {
		goldText.setText(String.format("%,d", new Object[] { Integer.valueOf(PlayerProfile.getInstance().computeGoldCheck()) }));
	}
}
