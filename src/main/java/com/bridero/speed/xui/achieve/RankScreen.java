/*
 * Builds the ranking screen as a scene graph under root: background and titles, a gold counter,
 * back and collect buttons, and nine rank rows in itemGroup, which the Scrollable methods move.
 * Message, award and activation popups are attached to root when shown and detached when closed,
 * so they draw, update and take touches as its last children. onTouch gives each event to the
 * topmost visible touch-aware child and falls back to buttonGroup, and onClick forwards button ids
 * to the ScreenCallback.
 */
package com.bridero.speed.xui.achieve;

import app.effect.AnimatedSprite;
import app.effect.SceneNode;
import app.effect.Sprite;
import app.effect.TextLabel;

import app.core.TouchUpdatable;
import app.ui.ActionEvent;
import app.ui.ButtonGroup;
import app.ui.ButtonListener;
import app.ui.MenuButton;
import app.ui.TouchEvent;
import app.ui.Scrollable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.xui.core.ScreenCallback;
import com.bridero.speed.xui.level.RankItem;
import com.bridero.speed.xui.popup.ActivationPopup;
import com.bridero.speed.xui.popup.MessageBoxPopup;
import com.bridero.speed.xui.popup.AwardInfoPopup;

import java.util.Vector;

public final class RankScreen implements TouchUpdatable,
		ButtonListener, Scrollable {

	@Override
	public final void onLoad() {
		// onLoad must run before the other methods, since they use root, buttonGroup or the
		// sprites built here. Children draw in the order they are added, so later sprites cover
		// earlier ones.
		buttonGroup = new ButtonGroup();

		root = new Sprite();
		root.setTranslateX(0);
		root.setTranslateY(0);

		
		bgSprite = new Sprite("GlobalRank/bg.jpg");
		bgSprite.setTranslateX(400.0F);
		bgSprite.setTranslateY(240.0F);
		root.addChild(bgSprite);

		titleSprite = new Sprite("common/title.png");
		titleSprite.setTranslateX(335.0F);
		titleSprite.setTranslateY(32.0F);
		root.addChild(titleSprite);

		rankTitle = new Sprite("GlobalRank/title.png");
		rankTitle.setTranslateX(335.0F);
		rankTitle.setTranslateY(26.0F);
		root.addChild(rankTitle);

		goldBar = new Sprite("common/gold_bar.png");
		goldBar.setTranslateX(687.0F);
		goldBar.setTranslateY(32.0F);
		root.addChild(goldBar);

		goldFlash = MenuButton
				.create(new AnimatedSprite(
						"common/goldFlash/goldFlash", 5, 20,
						3, this,
						1221));
		goldFlash.setPosition(603, 30);
		root.addChild(goldFlash);
		goldFlash.setId(1326);
		goldFlash.setListener(this);
		buttonGroup.add(goldFlash);
		goldFlash.setHitArea(-20, -20, 220, 38);

		goldText = new TextLabel(
				String.format("%,d", Integer.valueOf(PlayerProfile.getInstance()
						.computeGoldCheck())), 25, 10);
		goldText.setColor(Color.YELLOW);

		// The amount sits 80 to the right of the gold bar, at (767, 32).
		goldText.setTranslateX(goldBar.getTranslateX() + 80.0f);
		goldText.setTranslateY(goldBar.getTranslateY());
		root.addChild(goldText);

		backButton = MenuButton.create("common/back.png");
		backButton.setPosition(7, 10);
		backButton.setId(1721);
		// The hit area is 97 by 53 and starts 10 left of and 8 above the button's position.
		backButton.setHitArea(-10, -8, 58 + 39, 32 + 21);
		backButton.setListener(this);
		buttonGroup.add(backButton);
		root.addChild(backButton);

		collectButton = MenuButton
				.create("GlobalRank/collectAward.png");
		collectButton.setPosition(24, 413);
		collectButton.setId(1800);
		collectButton.setHitArea(-10, -8,
				collectButton.getOffsetX() + 20,
				collectButton.getOffsetY() + 16);
		collectButton.setListener(this);
		buttonGroup.add(collectButton);
		root.addChild(collectButton);

		awardGray = new Sprite(
				"GlobalRank/collectAwardGray.png");
		// The gray image is placed at collectButton's position plus half its offsets, so it takes
		// the button's place when refreshCollectState hides the button.
		awardGray.setTranslateX(collectButton.getTranslateX()
				+ collectButton.getOffsetX()
				/ 2);
		awardGray.setTranslateY(collectButton.getTranslateY()
				+ collectButton.getOffsetY()
				/ 2);
		root.addChild(awardGray);

		// Must run after both collectButton and awardGray exist, since it sets the visibility of
		// each.
		refreshCollectState();

		itemGroup = new Sprite();
		itemGroup.setTranslateX(0);
		itemGroup.setTranslateY(0);
		root.addChild(itemGroup);

		// Nine rows stacked vertically. Row i has y = 115 + h/2 + (4 + h) * i, where h is the
		// row's height. With h = 40, row 2 lands at 115 + 20 + 88 = 223.
		items = new RankItem[9];
		for (int i = 0; i < items.length; i++) {
			items[i] = new RankItem(i);
			items[i].setTranslateX(236
					+ items[i].getOffsetX()
					/ 2);
			items[i].setTranslateY(115
					+ items[i].getOffsetY()
					/ 2
					+ (itemSpacing + items[i].getOffsetY()) * i);

			itemGroup.addChild(items[i]);
		}
	}

	@Override
	public final void setScrollX(float value) {
		itemGroup.setTranslateX(value);
	}

	@Override
	public final void onClick(ActionEvent event) {
		int actionId = event.getId();

		if (actionId == 1721) {
			if (callback != null)
				callback.sendEvent(actionId);
		} else if (actionId == 1800) {
			if (callback != null)
				callback.sendEvent(actionId);
		} else if (actionId == 3701 || actionId == 2208 || actionId == 2222) {
			if (awardPopup != null) {
				root.detachChild(awardPopup);
				awardPopup = null;
			}
			if (callback != null)
				callback.sendEvent(actionId);
		} else if (actionId >= 2201 && actionId <= 2224) {
			// Any other id from 2201 to 2224 closes the message box; this range includes
			// showLabel's 2201 and showHintLabel's 2206 and 2207.
			if (message != null) {
				root.detachChild(message);
				message = null;
			}
			if (callback != null)
				callback.sendEvent(actionId);
		} else if (actionId == 2502) {
			// Moves the activation popup on to its next step, and nothing is forwarded.
			if (activatePopup != null) {
				SoundManager.getInstance().playButtonSound();
				activatePopup.showNextStep();
			}
		} else if (actionId == 2503
				|| actionId == 2501) {
			if (callback != null)
				callback.sendEvent(actionId);
		}
	}

	@Override
	public final void onTouch(TouchEvent event) {
		Vector vec = root.getChildren();

		// the topmost visible touch-aware child takes the event
		boolean used = false;
		// The walk starts from the last added child, which draws on top, so a popup attached after
		// onLoad's sprites is reached first. Only the first visible touch-aware child gets the
		// event, even if it ignores it; buttonGroup handles the touch only when no child
		// qualifies.
		for (int i = vec.size() - 1; i >= 0; i--) {
			SceneNode node = (SceneNode) vec.get(i);

			if (node instanceof TouchUpdatable
					&& node.isVisible()) {
				((TouchUpdatable) node).onTouch(event);
				used = true;
				break;
			}
		}

		if (!used)
			buttonGroup.onTouch(event);
	}

	@Override
	public final void draw(Canvas g, Paint p) {
		g.drawColor(0, PorterDuff.Mode.CLEAR);
		root.draw(g, p);
	}

	public final void showLabel(String msg) {
		if (message != null) {
			root.detachChild(message);
			message = null;
		}
		message = new MessageBoxPopup(this,msg,
				1, false);
		message.setOkId(2201);
		root.addChild(message);
	}

	public final void showAwards(int[][] awards, int okId) {
		if (awardPopup != null) {
			root.detachChild(awardPopup);
			awardPopup = null;
		}
		awardPopup = new AwardInfoPopup(this,awards, "");
		awardPopup.setOkButtonId(okId);
		root.addChild(awardPopup);
	}

	@Override
	public final void update() {
		if (buttonGroup != null)
			buttonGroup.update();

		Vector vec = root.getChildren();
		// Children are updated in the order they were added, whether visible or not.
		for (int i = 0; i < vec.size(); i++) {
			SceneNode node = (SceneNode) vec.get(i);

			if (node instanceof TouchUpdatable) {
				((TouchUpdatable) node).update();
			}
		}
	}

	@Override
	public final void setScrollY(float value) {
		itemGroup.setTranslateY(value);
	}

	public final void showHintLabel(String msg) {
		if (message != null) {
			root.detachChild(message);
			message = null;
		}
		message = new MessageBoxPopup(this,msg,
				2, false);
		message.setOkId(2206);
		message.setCancelId(2207);
		root.addChild(message);
	}

	@Override
	public final void dispose() {
		// Only the button group and root are released; the popup fields keep their references.
		buttonGroup.clear();
		root.destroy();
	}

	@Override
	public final float getScrollX() {
		return itemGroup.getTranslateX();
	}

	@Override
	public final float getScrollY() {
		return itemGroup.getTranslateY();
	}

	public final void refreshCollectState() {
		// The collect button shows while awardProcess is below levelProgress, for example 2
		// against 3; once the two are equal the gray image replaces it.
		if (PlayerProfile.getInstance().awardProcess < PlayerProfile
				.getInstance().levelProgress) {
			collectButton.setVisible(true);
			awardGray.setVisible(false);
		} else {
			collectButton.setVisible(false);
			awardGray.setVisible(true);
		}
	}

	public final void showActivation() {
		// A second call while a popup is open does nothing, so the sound is not replayed.
		if (activatePopup == null) {
			activatePopup = new ActivationPopup(
					3,this);
			root.addChild(activatePopup);
			SoundManager.getInstance().playSoundOnce("please_activate");
		}
	}

	public final void hideActivation() {
		if (activatePopup != null) {
			root.detachChild(activatePopup);
			activatePopup = null;
		}
	}

	public final void updateGold() {
		// The amount is formatted with locale grouping separators, so 12345 becomes "12,345" in an
		// English locale.
		goldText.setText(String.format("%,d", Integer.valueOf(PlayerProfile
				.getInstance().computeGoldCheck())));
	}

	public final boolean isActivating() {
		return (activatePopup != null);
	}



	private ButtonGroup buttonGroup   = null;

	private Sprite root      = null;
	private Sprite bgSprite  = null;
	private Sprite titleSprite = null;
	private Sprite rankTitle = null;
	private Sprite goldBar   = null;

	private MenuButton goldFlash  = null;
	private TextLabel goldText = null;
	private MenuButton backButton = null;

	private Sprite itemGroup = null;

	/**
	 * The vertical gap between rank rows, used in onLoad's row placement.
	 */
	private int itemSpacing = 4;

	private MenuButton   collectButton = null;
	private Sprite awardGray     = null;

	private RankItem[] items = null;

	private MessageBoxPopup message = null;
	private ActivationPopup activatePopup = null;

	private AwardInfoPopup awardPopup = null;

	private ScreenCallback callback = null;

	public RankScreen(ScreenCallback callback) {
		this.callback = callback;
	}
}
