/*
 * Manages a stack of overlay layers: optional popups, a black background, a white fade rectangle,
 * an achievement notice and a devil sprite. Each layer is a nullable field that a show method
 * fills and that a hide method or a button handler destroys and clears. draw paints the non-null
 * layers in a fixed order, update ticks the popups, and onTouch hands each event to only the
 * highest-priority open popup. Button ids from the popups arrive in onClick, which closes the
 * matching popup and forwards an id to the ScreenCallback. The devil stages chain through
 * showDevil, the fade-finished callbacks, showStage and the story popup's 2803 click, with
 * stageIndex recording how far the sequence has got.
 */
package com.bridero.speed.xui.achieve;

import app.effect.Action;
import app.effect.DelayTween;
import app.effect.GameEventListener;
import app.effect.AlphaTween;
import app.effect.ColorRect;
import app.effect.SequenceTween;
import app.effect.Sprite;
import app.effect.Tween;
import app.effect.Transformable;

import app.core.TouchUpdatable;
import app.ui.ActionEvent;
import app.ui.ButtonListener;
import app.ui.Defaults;
import app.ui.TouchEvent;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.xui.core.ScreenCallback;
import com.bridero.speed.xui.popup.ActivationPopup;
import com.bridero.speed.xui.popup.AchievementNotice;
import com.bridero.speed.xui.popup.GoldGamePopup;
import com.bridero.speed.xui.popup.GuideOverlay;
import com.bridero.speed.xui.popup.LoadingPopup;
import com.bridero.speed.xui.popup.LosePopup;
import com.bridero.speed.xui.popup.MessageBoxPopup;
import com.bridero.speed.xui.popup.ParcelCarsPopup;
import com.bridero.speed.xui.popup.PausePopup;
import com.bridero.speed.xui.popup.PopupFirstPurchase;
import com.bridero.speed.xui.popup.PopupStory;
import com.bridero.speed.xui.popup.PopupWin;
import com.bridero.speed.xui.popup.AwardInfoPopup;
import com.bridero.speed.xui.popup.ShopPopup;

public final class MainScreen implements TouchUpdatable, ButtonListener,
		GameEventListener {

	@Override
	public final void onLoad() {
		// Only the loading popup exists after loading; every other layer stays null until its show
		// method runs, and draw skips null layers.
		loadingPopup = new LoadingPopup();
		
	}

	public final void showParcelPopup(int parcelIndex) {
		parcelPopup = new ParcelCarsPopup(this,parcelIndex);
	}

	public final void showGuideOverlay(int left, int top, int width, int height,
			int actionId){
		guideOverlay = new GuideOverlay(this,left,top,width,height,actionId);
		
	}

	public final void showPopup(int rank, String score, String playerName,
			int coins, int level, int[] awardLevels, int index, String label,
			int value, boolean newRecord, int mode, int multiplier, boolean isFinal) {
		winPopup = new PopupWin(this,rank,score,playerName,coins,
				level,awardLevels,index,label,value,newRecord,mode,
				multiplier,isFinal);
		
	}

	@Override
	public final void onClick(ActionEvent event) {
		// Each branch matches one id or group of ids, closes the popup that owns those buttons,
		// and forwards an id to callback when one is set. Most branches forward the id they
		// received; 2302 forwards 2303, 2502 forwards nothing, and 2803 depends on stageIndex.
		int actionId = event.getId();

		if (actionId == 2301) {
			if (winPopup != null) {
				winPopup.destroy();
				winPopup = null;
			}
			if (losePopup != null) {
				losePopup.destroy();
				losePopup = null;
			}
			if (callback != null)
				callback.sendEvent(2301);
		} else if (actionId == 2316) {
			if (callback != null)
				callback.sendEvent(2316);
		} else if (actionId == 2901 || actionId == 2902) {
			if (callback != null)
				callback.sendEvent(actionId);
		} else if (actionId == 3501 || actionId == 3502) {
			if (callback != null)
				callback.sendEvent(actionId);
		} else if (actionId == 2303) {
			if (winPopup != null) {
				winPopup.destroy();
				winPopup = null;
			}
			if (callback != null)
				callback.sendEvent(2303);
		} else if (actionId == 2302) {
			// The lose popup's button forwards 2303, the same id the win popup's 2303 button
			// sends, so the callback gets one event from either popup.
			if (losePopup != null) {
				losePopup.destroy();
				losePopup = null;
			}
			if (callback != null)
				callback.sendEvent(2303);
		} else if (actionId == 2332 || actionId == 2333) {
			if (callback != null)
				callback.sendEvent(actionId);
		} else if (actionId == 2307) {
			if (callback != null)
				callback.sendEvent(2307);
		} else if (actionId == 2601) {
			if (itemShop != null) {
				itemShop.destroy();
				itemShop = null;
			}
			if (callback != null)
				callback.sendEvent(actionId);
		} else if (actionId >= 2606 && actionId <= 2608) {
			if (callback != null)
				callback.sendEvent(actionId);
		} else if (actionId == 2503 || actionId == 2501) {
			if (callback != null)
				callback.sendEvent(actionId);
		} else if (actionId == 2502) {
			// Advances the activation popup in place: the popup stays open and nothing reaches the
			// callback.
			if (activation != null) {
				SoundManager.getInstance().playButtonSound();
				activation.showNextStep();
			}
		} else if (actionId == 3401 || actionId == 3402) {
			if (callback != null)
				callback.sendEvent(actionId);
		} else if (actionId >= 2702 && actionId <= 2704) {
			// Any id from 2702 to 2704 closes the guide overlay before it is forwarded.
			if (guideOverlay != null) {
				guideOverlay.destroy();
				guideOverlay = null;
			}
			if (callback != null)
				callback.sendEvent(actionId);
		} else if (actionId == 2803) {
			// The callback check wraps the whole stage logic, so without a callback this click
			// neither fades nor advances. A negative stageIndex means no devil stage is in
			// progress and sends 2303. Otherwise each stage picks a fade whose finish sends an
			// event: stage 0 plays fade 2, whose fade-in end sends 2309; stage 1 plays fade 3,
			// sending 2310 after the fade-in and 2324 after the fade-out; stage 2 plays fade 5,
			// sending 2311.
			if (callback != null)
				if (stageIndex < 0)
					callback.sendEvent(2303);
				else {
					if (storyPopup != null) {
						storyPopup.destroy();
						storyPopup = null;
					}
					if (stageIndex == 0){
						playFade(2);
					}
					else if (stageIndex == 1)
						playFade(3);
					else if (stageIndex == 2)
						playFade(5);
					else if (stageIndex == 3) {
						// The devil's stages are over, so the win's story that may follow ends
						// as any other.
						stageIndex = -1;
						callback.sendEvent(2315);
					}
						
				}

		} else if (actionId == 2201
				|| actionId == 2202
				|| actionId == 2212
				|| actionId == 2214
				|| actionId == 2219
				|| actionId == 2327
				|| actionId == 2206
				|| actionId == 2207
				|| actionId == 2325
				|| actionId == 2326
				|| actionId == 2331
				|| actionId == 2205) {
			// Only the ok and cancel ids listed here close the message box; a box whose ids are
			// not in this list stays open after a press.
			if (message != null) {
				message.destroy();
				message = null;
			}
			if (callback != null)
				callback.sendEvent(actionId);
		} else if (actionId == 2330) {
			if (callback != null)
				callback.sendEvent(actionId);
		} else if (actionId == 3801
				|| actionId == 3802
				|| actionId == 3803) {
			if (pausePopup != null) {
				pausePopup.destroy();
				pausePopup = null;
			}
			if (callback != null)
				callback.sendEvent(actionId);
		} else if (actionId == 3701
				|| actionId == 2213
				|| actionId == 2208
				|| actionId == 2215
				|| actionId == 2223
				|| actionId == 2221) {
			if (awardPopup != null) {
				awardPopup.destroy();
				awardPopup = null;
			}
			if (callback != null)
				callback.sendEvent(actionId);
		}
	}

	@Override
	public final void onTouch(TouchEvent event) {
		// Only one layer gets each touch: the first non-null popup in this order, starting with
		// the message box, takes it and the rest see nothing. The loading popup, the notice, the
		// devil sprite, the background and the fade layer never receive touches.
		if (message != null) {
			message.onTouch(event);
		} else if (awardPopup != null) {
			awardPopup.onTouch(event);
		} else if (pausePopup != null) {
			pausePopup.onTouch(event);
		} else if (firstPurchasePopup != null){
			firstPurchasePopup.onTouch(event);
		} else if (guideOverlay != null) {
			guideOverlay.onTouch(event);
		} else if (itemShop != null) {
			itemShop.onTouch(event);
		} else if (parcelPopup != null) {
			parcelPopup.onTouch(event);
		} else if (activation != null) {
			activation.onTouch(event);
		} else if (goldGamePopup != null) {
			goldGamePopup.onTouch(event);
		} else if (winPopup != null) {
			winPopup.onTouch(event);
		} else if (losePopup != null) {
			losePopup.onTouch(event);
		} else if (storyPopup != null) {
			storyPopup.onTouch(event);
		}
	}

	/**
	 * The tag set on an action says which fade finished. Tag 1 chains into fade 0, whose end
	 * shows the next devil stage: stage 0 after event 41's flash, stage 1 after the devil's. Tag 7
	 * chains into fade 2. The devil sequence carries tag 6 and leads to fade 1, then fade 0.
	 */
	@Override
	public final void onEffectFinished(Action action,
			Transformable node) {

		// Only the fade layer and the devil sprite register this screen as listener, so events
		// from any other node are ignored. Fade tags equal the fadeType passed to playFade, except
		// tag 4, which playFade puts on the fade-out of fade 3.
		if (node == fadeLayer) {
			if (action.tag == 0) {
				// Shows the stage after stageIndex: from -1 this is stage 0, from 0 it is stage 1.
				showStage(stageIndex + 1);
			} else if (action.tag == 1) {
				playFade(0);
			} else if (action.tag == 2) {
				if (callback != null)
					callback.sendEvent(2309);
			} else if (action.tag == 3) {
				if (callback != null)
					callback.sendEvent(2310);
			} else if (action.tag == 4) {
				if (callback != null)
					callback.sendEvent(2324);
			}else if (action.tag == 5) {
				if (callback != null)
					callback.sendEvent(2311);
			} else if (action.tag == 7) {
				playFade(2);
			}
		} else if (node == devilSprite) {
			if (action.tag == 6) {
				playFade(1);
			}
		}
	}

	@Override
	public final void draw(Canvas g, Paint p) {
		// The canvas is cleared to transparent, then layers are painted in order, with later ones
		// covering earlier ones. The fade layer therefore covers the story popup and the devil,
		// while the gold game, the award popup and the message box stay above the fade.
		g.drawColor(0, PorterDuff.Mode.CLEAR);

		if (background != null)
			background.draw(g, p);
		if (winPopup != null)
			winPopup.draw(g, p);
		if (pausePopup != null)
			pausePopup.draw(g, p);
		if (losePopup != null)
			losePopup.draw(g, p);
		if (itemShop != null)
			itemShop.draw(g, p);
		if (parcelPopup != null)
			parcelPopup.draw(g, p);
		if (firstPurchasePopup != null)
			firstPurchasePopup.draw(g, p);
		if (loadingPopup != null)
			loadingPopup.draw(g, p);
		if (activation != null)
			activation.draw(g, p);
		if (guideOverlay != null)
			guideOverlay.draw(g, p);
		if (storyPopup != null)
			storyPopup.draw(g, p);
		if (achievementNotice != null)
			achievementNotice.draw(g, p);
		if (devilSprite != null)
			devilSprite.draw(g, p);
		if (fadeLayer != null)
			fadeLayer.draw(g, p);
		if (goldGamePopup != null)
			goldGamePopup.draw(g, p);
		if (awardPopup != null)
			awardPopup.draw(g, p);
		if (message != null)
			message.draw(g, p);
	}

	public final void showLosePopup(String message) {
		losePopup = new LosePopup(this,message);

	}

	/**
	 * Any open message box is destroyed first. Type 2 is a two-button box. Its ok and cancel ids
	 * only close it in onClick if they appear in the message id list there.
	 */
	public final void showMessage(String msg, int resultId, int cancelId) {
		if (message != null) {
			message.destroy();
			message = null;
		}

		message = new MessageBoxPopup(this,msg, 2, false);

		message.setOkId(resultId);

		message.setCancelId(cancelId);

	}

	public final void showLabel(String msg, int okId, boolean hasStar) {
		if (message != null) {
			message.destroy();
			message = null;
		}
		// A type 1 box carries only an ok id; it closes in onClick only if okId is in the message
		// id list there.
		message = new MessageBoxPopup(this,msg, 1, hasStar);

		message.setOkId(okId);

	}

	/**
	 * Ok id 2212 is in onClick's message list, so pressing ok closes this box and forwards
	 * 2212.
	 */
	public final void showNamedMessage(String title, String msg) {
		if (message != null) {
			message.destroy();
			message = null;
		}
		message = new MessageBoxPopup(this,title, 1, msg, false);

		message.setOkId(2212);

	}

	/**
	 * Ok id 2208 is in onClick's award popup list, so ok closes the popup.
	 */
	public final void showAwards(int[][] awards) {
		if (awardPopup != null) {
			awardPopup.destroy();
			awardPopup = null;
		}
		awardPopup = new AwardInfoPopup(this,awards, "");

		awardPopup.setOkButtonId(2208);

	}

	/**
	 * okId only closes the award popup if it is one of 3701, 2213, 2208, 2215, 2223 or 2221.
	 */
	public final void showAwardsWith(int[][] awards, int okId, String message) {
		if (awardPopup != null) {
			awardPopup.destroy();
			awardPopup = null;
		}
		awardPopup = new AwardInfoPopup(this,awards, message);

		awardPopup.setOkButtonId(okId);

	}

	@Override
	public final void update() {

		// Only the popups and the notice are ticked here; the background, the loading popup, the
		// fade layer and the devil sprite get no update call from this method.
		if (message != null)
			message.update();

		if (awardPopup != null)
			awardPopup.update();

		if (pausePopup != null)
			pausePopup.update();

		if (winPopup != null)
			winPopup.update();

		if (losePopup != null)
			losePopup.update();

		if (itemShop != null)
			itemShop.update();

		if (parcelPopup != null)
			parcelPopup.update();

		if (activation != null)
			activation.update();

		if (guideOverlay != null)
			guideOverlay.update();

		if (storyPopup != null)
			storyPopup.update();

		if (achievementNotice != null)
			achievementNotice.update();

		if (firstPurchasePopup != null)
			firstPurchasePopup.update();

		if (goldGamePopup != null)
			goldGamePopup.update();
	}

	public final void updateLoading(int progress) {
		// Does nothing while no loading popup is showing, such as after hideLoading.
		if (loadingPopup != null)
			loadingPopup.setProgress(progress);
	}

	@Override
	public final void dispose() {
		// Each layer is destroyed and its field cleared, so a second call finds every field null
		// and does nothing. stageIndex and callback are kept.
		if (winPopup != null) {
			winPopup.destroy();
			winPopup = null;
		}
		if (pausePopup != null) {
			pausePopup.destroy();
			pausePopup = null;
		}
		if (losePopup != null) {
			losePopup.destroy();
			losePopup = null;
		}
		if (message != null) {
			message.destroy();
			message = null;
		}
		if (awardPopup != null) {
			this.awardPopup.destroy();
			this.awardPopup = null;
		}
		if (itemShop != null) {
			itemShop.destroy();
			itemShop = null;
		}
		if (parcelPopup != null) {
			parcelPopup.destroy();
			parcelPopup = null;
		}
		if (loadingPopup != null) {
			loadingPopup.destroy();
			loadingPopup = null;
		}
		if (activation != null) {
			activation.destroy();
			activation = null;
		}
		if (guideOverlay != null) {
			guideOverlay.destroy();
			guideOverlay = null;
		}
		if (storyPopup != null) {
			storyPopup.destroy();
			storyPopup = null;
		}
		if (background != null) {
			background.destroy();
			background = null;
		}
		if (achievementNotice != null) {
			achievementNotice.destroy();
			achievementNotice = null;
		}
		if (fadeLayer != null) {
			fadeLayer.destroy();
			fadeLayer = null;
		}
		if (devilSprite != null) {
			devilSprite.destroy();
			devilSprite = null;
		}
		if (firstPurchasePopup != null) {
			firstPurchasePopup.destroy();
			firstPurchasePopup = null;
		}
		if (goldGamePopup != null) {
			goldGamePopup.destroy();
			goldGamePopup = null;
		}

	}

	public final void startActivation(int activationType) {
		activation = new ActivationPopup(activationType, this);
		SoundManager.getInstance().playSoundOnce("please_activate");
	}

	/**
	 * The previous notice is removed before its replacement is placed at (400, 80).
	 */
	public final void showNotice() {
		if (achievementNotice != null) {
			achievementNotice.destroy();
			achievementNotice = null;
		}
		achievementNotice = new AchievementNotice();
		achievementNotice.setTranslateX(400.0f);
		achievementNotice.setTranslateY(80.0f);
		achievementNotice.advance();
	}

	public final void showStage(int index) {
		if (storyPopup != null) {
			storyPopup.destroy();
			storyPopup = null;
		}
		// stageIndex records the shown stage so that onClick's 2803 branch and the next fade 0
		// know where the sequence is. index must be a valid position in evilCarDialogues.
		this.stageIndex = index;
		storyPopup = new PopupStory(this, com.bridero.speed.car.LevelManager.evilCarDialogues[index]);
		storyPopup.hideSkip();
		storyPopup.showLine();
	}

	public final void showItemShop() {
		itemShop = new ShopPopup(this, 2);
	}

	public final void playFade(int fadeType) {
		
		// Any story popup is closed so that the fade plays without it; onClick's 2803 branch also
		// goes through this when it starts a fade.
		if (storyPopup != null) {
			storyPopup.destroy();
			storyPopup = null;
		}

		// The white layer is built once at design size and reused. Its alpha is reset to 0 on each
		// call, so every fade starts from transparent.
		if (fadeLayer == null)
			fadeLayer = new ColorRect(
					Defaults.designWidth, Defaults.designHeight, android.graphics.Color.WHITE);

		fadeLayer.setAlpha(0.0f);

		// fade in, hold, fade out
		Tween[] action = new Tween[3];
		// Each step takes 0.3 s, so a fade lasts 0.9 s. Only the fade-in carries the listener, so
		// onEffectFinished fires 0.3 s in, while the layer is fully white.
		action[0] = new AlphaTween(0.3f, 1.0f);
		action[0].tag = fadeType;
		action[0].setListener(this);
		action[1] = new DelayTween(0.3f);
		action[2] = new AlphaTween(0.3f, 0.0f);
		
		// Fade 3 also reports the end of its fade-out with tag 4, which onEffectFinished forwards
		// as 2324.
		if (fadeType == 3){
			action[2].tag = 4;
			action[2].setListener(this);
		}

		SequenceTween sequence = new SequenceTween(action);
		fadeLayer.accept(sequence);
	}

	public final void hideParcelPopup() {
		if (parcelPopup != null) {
			parcelPopup.destroy();
			parcelPopup = null;
		}
	}

	public final void updateParcelVisibility() {
		if (losePopup != null)
			losePopup.updateParcelVisibility();
	}

	public final void hideLoading() {
		if (loadingPopup != null) {
			loadingPopup.destroy();
			loadingPopup = null;
		}
	}

	public final void hideActivation() {
		if (activation != null) {
			activation.destroy();
			activation = null;
		}
	}

	public final void showGoldGamePopup() {
		goldGamePopup = new GoldGamePopup(this);
	}

	public final void hideGoldGamePopup() {
		if (goldGamePopup != null) {
			goldGamePopup.destroy();
			goldGamePopup = null;
		}
	}

	public final void showPause() {
		if (pausePopup != null) {
			pausePopup.destroy();
			pausePopup = null;
		}
		pausePopup = new PausePopup(this);
	}

	public final void hideMessage() {
		if (message != null) {
			message.destroy();
			message = null;
		}
	}

	public final boolean isActivating() {
		return (activation != null);
	}

	public final void showFirstPurchasePopup() {

		// Shown only below VIP level 2 and only when none is open, so repeated calls keep the
		// existing popup.
		if (PlayerProfile.getInstance().getVipLevel() < 2 && firstPurchasePopup == null) {
			firstPurchasePopup = new PopupFirstPurchase(this);
		}
	}

	/**
	 * showPopup must run first, or winPopup is null and this throws a NullPointerException.
	 */
	public final void doubleCoins() {
		winPopup.doubleCoins();
	}

	public final void hideFirstPurchasePopup() {
		if (firstPurchasePopup != null) {
			firstPurchasePopup.destroy();
			firstPurchasePopup = null;
		}
	}

	public final void showNextStage() {
		if (winPopup != null) {
			winPopup.destroy();
			winPopup = null;
		}
		// levelProgress must be at least 1: with levelProgress 3 the dialogue is
		// resultDialogues[2]. stageIndex is left unchanged.
		storyPopup = new PopupStory(this, com.bridero.speed.car.LevelManager.resultDialogues[
                        com.bridero.speed.car.PlayerProfile.getInstance().levelProgress - 1]);
		storyPopup.hideSkip();
		storyPopup.showLine();		
	}

	public final void createBackground() {
		background = new ColorRect(Defaults.designWidth,
				Defaults.designHeight, android.graphics.Color.BLACK);
	}

	public final boolean isStageShowing() {
		return (storyPopup != null);
	}

	public final void showDevil() {
		devilSprite = new Sprite("MainMenu/devil.png");
		// Centered at (400, 240), which is half of 800 by 480, and started transparent for the
		// fade-in.
		devilSprite.setTranslateX(800.0F * 0.5f);
		devilSprite.setTranslateY(480.0F * 0.5f);

		devilSprite.setAlpha(0.0f);

		Tween[] action = new Tween[3];

		action[0] = new AlphaTween(0.3f, 1.0f);
		action[1] = new DelayTween(1.0f);
		action[2] = new AlphaTween(0.3f, 0.0f);

		SequenceTween sequence = new SequenceTween(action);
		// The listener and tag 6 sit on the whole sequence, so onEffectFinished gets tag 6 only
		// after the fade-in, the 1 s hold and the fade-out, 1.6 s in total, and then chains fade
		// 1.
		sequence.setListener(this);
		sequence.tag = 6;

		devilSprite.accept(sequence);
	}

	private PopupWin winPopup   = null;
	private LosePopup       losePopup   = null;
	private MessageBoxPopup message = null;
	private ShopPopup      itemShop  = null;
	private ParcelCarsPopup parcelPopup  = null;

	private LoadingPopup     loadingPopup        = null;
	private ActivationPopup  activation = null;
	private GuideOverlay guideOverlay    = null;

	private PopupStory storyPopup = null;

	private ColorRect background = null;
	private ColorRect fadeLayer  = null;

	private AchievementNotice achievementNotice  = null;
	private Sprite devilSprite = null;

	private PopupFirstPurchase firstPurchasePopup = null;
	private GoldGamePopup       goldGamePopup = null;

	private PausePopup pausePopup = null;

	private AwardInfoPopup awardPopup = null;
	/**
	 * -1 while no devil stage is showing; showStage sets it, and stage 3's 2803 click resets it to
	 * -1.
	 */
	private int stageIndex = -1;

	/**
	 * May be null; every forward in onClick and onEffectFinished checks it first.
	 */
	private ScreenCallback callback = null;

	public MainScreen(ScreenCallback callback) {
		this.callback = callback;
	}

}
