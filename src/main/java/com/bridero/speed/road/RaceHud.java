/*
 * Builds and drives the race heads-up display. The constructor loads five UI textures into the
 * shared TextureManager once, builds every sprite from SpriteLayout ids and files them into groups
 * and two lists: one walked by draw, one by update. showLevelInfo resets texts and visibility for
 * a level's goal type, then updateRace refreshes speed, lap, rank, time and coins each frame from
 * the player car and elapsed time. update runs two one-shot countdowns, startDelay for the go bar
 * and finishDelay for the score panel, before updating each child, so delayed slides and hides
 * happen only if update is fed frame time. Touch input goes through hitTestZone, which checks the
 * enlarged button zones built at construction, whatever is visible.
 */
package com.bridero.speed.road;

import android.util.SparseArray;

import com.bridero.speed.car.Bounds;
import com.bridero.speed.car.ControlSettings;
import com.bridero.speed.car.LevelInfo;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.car.SpriteLayout;
import com.bridero.speed.car.SpriteParams;
import com.bridero.speed.car.TimeFormat;
import com.bridero.speed.core.Utils;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

import java.util.ArrayList;

/**
 * The HUD (heads up display) of the game.
 */
public final class RaceHud {

	/**
	 * Everything draw paints, in insertion order. Only top-level items are listed; a sprite added
	 * to a group is not in this list.
	 */
	private ArrayList allDrawables;
	/**
	 * Items advanced by update each frame. timerText is in allDrawables but not here, so update
	 * never calls its update.
	 */
	private ArrayList updatables;

	private Group mainGroup;

	private Group speedGroup;
	private TextSprite speedValue;
	private ImageSprite speedNumber;
	private ImageSprite speedBar;

	private TextSprite rankLabel;
	private TextSprite rankValue;

	private TextSprite lapLabel;
	private TextSprite lapValue;

	private TextSprite timeValue;

	private ImageSprite startLight;

	private ImageSprite[] coinDigits;
	private ImageSprite coinBox;
	private TextSprite coinText;

	private ImageSprite pauseSprite;
	private ImageSprite resumeSprite;

	private ImageSprite modeSprite;

	private ImageSprite toggleOnSprite;
	private ImageSprite toggleOffSprite;

	private Group leftPanel;
	private Group rightPanel;

	private ImageSprite steerLeftButton;
	private ImageSprite steerRightButton;

	private ImageSprite nosButton;
	private TextSprite nosCount;

	private ImageSprite missileButton;
	private TextSprite missileCount;

	private ImageSprite lightningButton;
	private TextSprite lightningCount;

	private Group resultGroup;
	private TextSprite resultText;

	private ImageSprite goBanner;

	private ImageSprite goBar;

	private TextSprite timerText;

	private ImageSprite cueLeft;
	private ImageSprite cueRight;
	private ImageSprite cueTop;
	private ImageSprite cueBottom;

	private Group tapGroup;

	private ImageSprite gaugeSign;
	private ImageSprite gaugeUnit;
	private ImageSprite gaugeDigitHundreds;
	private ImageSprite gaugeDigitTens;
	private ImageSprite gaugeDigitOnes;
	private ImageSprite gaugeDigitTenths;

	private Group ticketGroup;

	private ImageSprite ticketHead;
	private ImageSprite ticketLeftWing;
	private ImageSprite ticketRightWing;

	/**
	 * Touch zones keyed by layout id, holding Bounds in the 800x480 layout. Built in the
	 * constructor and only ever shrunk, by the two remove methods.
	 */
	private SparseArray hitZones;

	/**
	 * Event id of the last startCountdown call; showGoBar reads it to pick the bar layout.
	 */
	private int lastEventId;
	/**
	 * Time left before the go bar slides back. Any negative value means no countdown is running.
	 * startCountdown sets it and showLevelInfo clears it.
	 */
	private float startDelay = -1.0F;
	/**
	 * Time left before the score panel and ticket are hidden; negative means no hide is pending.
	 * showScore sets it to 1 or cancels it.
	 */
	private float finishDelay = -1.0F;

	/**
	 * Wall-clock time of the last speed jitter. It starts at 0, so the first reading is always
	 * jittered.
	 */
	private long lastTickMillis = 0;

	/**
	 * Creates a HUD.
	 */
	public RaceHud() {
		// Textures are registered under their file names in the shared TextureManager and loaded
		// only if absent, so a second RaceHud reuses them. Only ui_game.png gets enable4bpp false;
		// the four text, notice and drift sheets get true.
		final TextureManager texMan = TextureManager.getInstance();
		if (!texMan.containsTexture("ui_game.png")) {
			final Texture texture = new Texture(Utils.openRawResource("ui_game.png"), true);
			texture.enable4bpp(false);
			texMan.addTexture("ui_game.png", texture);
		}
		if (!texMan.containsTexture("ui_game_text_white.png")) {
			final Texture texture = new Texture(Utils.openRawResource("ui_game_text_white.png"), true);
			texture.enable4bpp(true);
			texMan.addTexture("ui_game_text_white.png", texture);
		}
		if (!texMan.containsTexture("ui_game_text_yellow.png")) {
			final Texture texture = new Texture(Utils.openRawResource("ui_game_text_yellow.png"), true);
			texture.enable4bpp(true);
			texMan.addTexture("ui_game_text_yellow.png", texture);
		}
		if (!texMan.containsTexture("ui_game_notify.png")) {
			final Texture texture = new Texture(Utils.openRawResource("ui_game_notify.png"), true);
			texture.enable4bpp(true);
			texMan.addTexture("ui_game_notify.png", texture);
		}
		if (!texMan.containsTexture("ui_game_drift.png")) {
			final Texture texture = new Texture(Utils.openRawResource("ui_game_drift.png"), true);
			texture.enable4bpp(true);
			texMan.addTexture("ui_game_drift.png", texture);
		}

		// Each of these lookups finds its texture, because every name was added above if it was
		// missing.
		final Texture uiTex = texMan.getTexture("ui_game.png");
		final Texture whiteTextTex = texMan.getTexture("ui_game_text_white.png");
		final Texture yellowTextTex = texMan.getTexture("ui_game_text_yellow.png");
		final Texture notifyTex = texMan.getTexture("ui_game_notify.png");
		final Texture driftTex = texMan.getTexture("ui_game_drift.png");

		allDrawables = new ArrayList();
		updatables = new ArrayList();

		SpriteParams param;

		// The order of adds to allDrawables is the paint order in draw: mainGroup and speedGroup
		// first, ticketGroup last.
		mainGroup = new Group();
		allDrawables.add(mainGroup);
		updatables.add(mainGroup);

		speedGroup = new Group();
		allDrawables.add(speedGroup);
		updatables.add(speedGroup);

		// Text sprites take only position and text size from the layout entry. Their glyphs come
		// from SpriteLayout.uiSprites over the white text sheet.
		param = SpriteLayout.getSprite(205);
		lapLabel = new TextSprite("圈数", param.posX, param.posY, 0xC9, whiteTextTex, SpriteLayout.uiSprites, param.textSize);
		mainGroup.add(lapLabel);

		param = SpriteLayout.getSprite(206);
		lapValue = new TextSprite("", param.posX, param.posY, 0xC9, whiteTextTex, SpriteLayout.uiSprites, param.textSize);
		mainGroup.add(lapValue);

		param = SpriteLayout.getSprite(207);
		rankLabel = new TextSprite("排名", param.posX, param.posY, 0xC9, whiteTextTex, SpriteLayout.uiSprites, param.textSize);
		mainGroup.add(rankLabel);

		param = SpriteLayout.getSprite(208);
		rankValue = new TextSprite("", param.posX, param.posY, 0xC9, whiteTextTex, SpriteLayout.uiSprites, param.textSize);
		mainGroup.add(rankValue);

		param = SpriteLayout.getSprite(213);
		speedGroup.add(new TextSprite("kmh", param.posX, param.posY, 0xC9, whiteTextTex, SpriteLayout.uiSprites, param.textSize));

		param = SpriteLayout.getSprite(202);
		speedValue = new TextSprite("", param.posX, param.posY, 0xC9, whiteTextTex, SpriteLayout.uiSprites, param.textSize);
		speedGroup.add(speedValue);

		speedNumber = makeSprite(1103, uiTex);
		speedGroup.add(speedNumber);

		speedBar = makeSprite(1104, uiTex);
		speedGroup.add(speedBar);

		param = SpriteLayout.getSprite(204);
		timeValue = new TextSprite("", param.posX, param.posY, 0xC9, whiteTextTex, SpriteLayout.uiSprites, param.textSize);
		mainGroup.add(timeValue);

		// showLevelInfo hides this for goal types other than 4 and leaves it untouched for type 4.
		startLight = makeSprite(214, driftTex);
		mainGroup.add(startLight);

		// Seven digit sprites, all starting on the digit-0 sprite. showCoins replaces their
		// regions.
		coinDigits = new ImageSprite[7];
		for (int i = 0; i < coinDigits.length; i++) {
			coinDigits[i] = makeSprite(702, driftTex);
			mainGroup.add(coinDigits[i]);
		}

		// coinBox and coinText form the coin display for goal types other than 4. Type 4 hides
		// both and uses coinDigits instead.
		coinBox = makeSprite(216, uiTex);
		mainGroup.add(coinBox);

		param = SpriteLayout.getSprite(215);
		coinText = new TextSprite("", param.posX, param.posY, 0xC9, whiteTextTex, SpriteLayout.uiSprites, param.textSize);
		mainGroup.add(coinText);

		pauseSprite = makeSprite(1107, uiTex);
		allDrawables.add(pauseSprite);
		updatables.add(pauseSprite);

		resumeSprite = makeSprite(1109, uiTex);
		allDrawables.add(resumeSprite);
		updatables.add(resumeSprite);

		// Picks 1111 for control mode 2 and 1112 otherwise. updateModeSprite makes the same choice
		// later when the mode changes.
		modeSprite = makeSprite(ControlSettings.getInstance().getControlMode() == 0x2 ? 1111 : 1112, uiTex);
		allDrawables.add(modeSprite);
		updatables.add(modeSprite);

		toggleOnSprite = makeSprite(1113, uiTex);
		allDrawables.add(toggleOnSprite);
		updatables.add(toggleOnSprite);

		toggleOffSprite = makeSprite(1114, uiTex);
		allDrawables.add(toggleOffSprite);
		updatables.add(toggleOffSprite);

		// left/right panel

		leftPanel = new Group();
		allDrawables.add(leftPanel);
		updatables.add(leftPanel);

		rightPanel = new Group();
		allDrawables.add(rightPanel);
		updatables.add(rightPanel);

		// The panel a sprite slides with is set by the group it is added to, not by its name. For
		// example, steerRightButton moves with rightPanel.
		steerLeftButton = makeSprite(1102, uiTex);
		leftPanel.add(steerLeftButton);

		steerRightButton = makeSprite(1101, uiTex);
		rightPanel.add(steerRightButton);

		// Each count text sits in the same panel as its button, so both slide together;
		// updateStats fills the texts.
		nosButton = makeSprite(1108, uiTex);
		rightPanel.add(nosButton);

		param = SpriteLayout.getSprite(209);
		nosCount = new TextSprite("", param.posX, param.posY, 0xC9, whiteTextTex, SpriteLayout.uiSprites, param.textSize);
		rightPanel.add(nosCount);

		missileButton = makeSprite(1106, uiTex);
		leftPanel.add(missileButton);

		param = SpriteLayout.getSprite(210);
		missileCount = new TextSprite("", param.posX, param.posY, 0xC9, whiteTextTex, SpriteLayout.uiSprites, param.textSize);
		leftPanel.add(missileCount);

		lightningButton = makeSprite(1105, uiTex);
		leftPanel.add(lightningButton);

		param = SpriteLayout.getSprite(211);
		lightningCount = new TextSprite("", param.posX, param.posY, 0xC9, whiteTextTex, SpriteLayout.uiSprites, param.textSize);
		leftPanel.add(lightningCount);

		resultGroup = new Group();
		allDrawables.add(resultGroup);
		updatables.add(resultGroup);

		// The banner background is added to resultGroup without a field, so it moves and hides
		// only with the group.
		resultGroup.add(makeSprite(302, notifyTex));

		param = SpriteLayout.getSprite(304);
		resultText = new TextSprite("", param.posX, param.posY, 0xCA, whiteTextTex, SpriteLayout.uiSprites, param.textSize);
		resultGroup.add(resultText);

		goBanner = makeSprite(403, notifyTex);
		allDrawables.add(goBanner);
		updatables.add(goBanner);

		goBar = makeSprite(502, notifyTex);
		allDrawables.add(goBar);
		updatables.add(goBar);

		param = SpriteLayout.getSprite(212);
		// Uses the yellow sheet with SpriteLayout.digitSprites instead of uiSprites and starts
		// blinking at once. It is added only to allDrawables, and its visibility is set by
		// updateRace and showCues.
		timerText = new TextSprite("00:00:00", param.posX, param.posY, 0xCA, yellowTextTex, SpriteLayout.digitSprites, param.textSize);
		timerText.startBlink();
		allDrawables.add(timerText);

		cueLeft = makeSprite(601, notifyTex);
		allDrawables.add(cueLeft);
		updatables.add(cueLeft);

		cueRight = makeSprite(602, notifyTex);
		allDrawables.add(cueRight);
		updatables.add(cueRight);

		cueTop = makeSprite(603, notifyTex);
		allDrawables.add(cueTop);
		updatables.add(cueTop);

		cueBottom = makeSprite(604, notifyTex);
		allDrawables.add(cueBottom);
		updatables.add(cueBottom);

		tapGroup = new Group();
		allDrawables.add(tapGroup);
		updatables.add(tapGroup);

		// The gauge is one sign, one unit and four digit sprites. All digits start on layout 702,
		// and showScore swaps each region to 702 plus the digit.
		gaugeSign = makeSprite(700, driftTex);
		tapGroup.add(gaugeSign);

		gaugeUnit = makeSprite(701, driftTex);
		tapGroup.add(gaugeUnit);

		gaugeDigitHundreds = makeSprite(702, driftTex);
		tapGroup.add(gaugeDigitHundreds);

		gaugeDigitTens = makeSprite(702, driftTex);
		tapGroup.add(gaugeDigitTens);

		gaugeDigitOnes = makeSprite(702, driftTex);
		tapGroup.add(gaugeDigitOnes);

		gaugeDigitTenths = makeSprite(702, driftTex);
		tapGroup.add(gaugeDigitTenths);

		ticketGroup = new Group();
		allDrawables.add(ticketGroup);
		updatables.add(ticketGroup);

		// ticketHead starts on 712, the same region updateTicket picks for ticket type 0.
		ticketHead = makeSprite(712, driftTex);
		ticketGroup.add(ticketHead);

		ticketLeftWing = makeSprite(715, driftTex);
		ticketGroup.add(ticketLeftWing);

		ticketRightWing = makeSprite(716, driftTex);
		ticketGroup.add(ticketRightWing);

		// touch zones of the buttons, enlarged by 5 on each side
		final int[] activeButtonIndex = new int[] { 1108, 1105, 1106, 1107, 1109, 1110 };
		hitZones = new SparseArray();
		for (int i = 0; i < activeButtonIndex.length; i++) {
			param = SpriteLayout.getSprite(activeButtonIndex[i]);
			// Example: a layout entry at 700,400 sized 60x60 gives Bounds at 695,395 sized 70x70.
			// removeLightningButton and removeMissileButton can later drop ids 1105 and 1106.
			hitZones.put(activeButtonIndex[i], new Bounds(param.posX - 5, param.posY - 5, param.width + 5 + 5, param.height + 5 + 5));
		}
	}

	/**
	 * Writes the rounded, jittered speed number and sets the bar fill as speed's share of
	 * scaleBase.
	 */
	private void updateSpeedDisplay(float speed, float scaleBase) {
		// Multiplying by 3600 gives the shown number; a speed of 0.025 shows 90.
		int speedInt = Math.round(speed * 3600.0f);

		final long now = System.currentTimeMillis();
		// Jitter is applied at most once per 100 ms of wall-clock time, and readings in between
		// show the plain value. With 90 and a random factor of 0.005, (int)90.45 gives 90, so the
		// swing stays within 1 percent, truncated toward zero.
		if (now - lastTickMillis >= 100) {
			// add noise
			speedInt = (int)(speedInt * Utils.randomFloat(-0.01f, 0.01f) + speedInt);
			lastTickMillis = now;
		}
		// Negative results show as 0.
		if (speedInt <= 0) {
			speedInt = 0;
		}

		speedValue.setText(Integer.toString(speedInt));

		// At 0 the bar is hidden and speed / scaleBase is never evaluated, so showLevelInfo can
		// pass 0 for both arguments.
		if (speedInt <= 0) {
			speedBar.setVisible(false);
		} else {
			speedBar.setVisible(true);
			// The fill is speed's share of scaleBase, clamped to 0..1. Speed 30 against a
			// scaleBase of 60 fills half; anything at or above scaleBase fills it completely.
			float scaled = Utils.clampFloat(0, 1, speed / scaleBase);
			speedBar.setFill(scaled);
		}
	}

	/**
	 * Sets ticket visibility, optionally swaps the head region, slides the wings in when the
	 * ticket first appears and can pulse the head.
	 */
	private void updateTicket(boolean visible, int ticketType, boolean triggerAnims) {
		// Visibility is read before it changes, so the wing slide runs only on the hidden-to-shown
		// edge and not on every call while shown.
		final boolean wasVisible = ticketGroup.isVisible();
		ticketGroup.setVisible(visible);

		// A negative type leaves the head region unchanged. Type n picks layout 712 + n, so type 0
		// restores the constructor's region.
		if (ticketType >= 0) {
			int ticketBodyIndex = 712 + ticketType;
			SpriteParams param = SpriteLayout.getSprite(ticketBodyIndex);
			ticketHead.setRegion(param.srcX, param.srcY, param.width, param.height);
		}

		if (visible && !wasVisible) {
			// Scales restart at 0.75 each time the ticket appears. The left wing starts 200 to the
			// right of its layout position and the right wing 200 to the left; both tween back
			// with argument 0.5.
			final float initialScale = 0.75f;
			ticketHead.setScale(initialScale);
			ticketLeftWing.setScale(initialScale);
			ticketRightWing.setScale(initialScale);

			SpriteParams param = SpriteLayout.getSprite(715);
			int lx = param.posX, ly = param.posY;
			param = SpriteLayout.getSprite(716);
			int rx = param.posX, ry = param.posY;

			ticketLeftWing.tween(false).play(new SimpleVector(lx + 200, ly, 0), new SimpleVector(lx, ly, 0), 0.5f, 5);
			ticketRightWing.tween(false).play(new SimpleVector(rx - 200, ry, 0), new SimpleVector(rx, ry, 0), 0.5f, 5);
		}

		if (triggerAnims) {
			ticketHead.tween(false).play(1, 0.1f, 1, 0.3f, 5, 768, 0, 0);
		}
	}

	/**
	 * Like updateTicket, this slides only on the hidden-to-shown edge: the group moves 80 to the
	 * left and tweens back to 0,0. Hiding just clears visibility and leaves the position as it is.
	 */
	private void setTapPanelVisible(boolean visible) {
		final boolean wasVisible = tapGroup.isVisible();
		tapGroup.setVisible(visible);

		if (visible && !wasVisible) {
			final int paddingX = 80;
			final int paddingY = 0;
			tapGroup.setPosition(-paddingX, 0);
			tapGroup.tween(false).play(new SimpleVector(-paddingX, -paddingY, 0), new SimpleVector(0, 0, 0), 0.5f, 5);
		}
	}

	/**
	 * Shows the coin count as exactly seven digits with leading zeros, e.g. 42 shows as 0000042.
	 * baseX starts the row 3.5 digit widths left of x 400, which centres the seven digits there.
	 */
	private void showCoins(int coins) {
		// Step and size come from the first digit at the 0.8 scale every digit gets below. With a
		// 20-wide, 30-high digit, digitWidth is 16, baseX is round(400 - 56) - 4 = 340 and baseY
		// is round(37 - 15 - 6) = 16.
		final int digitWidth = Math.round(coinDigits[0].getWidth() * 0.8f);
		final int digitHeight = Math.round(coinDigits[0].getHeight() * 0.8f);

		final int baseX = Math.round(400 - 3.5f * digitWidth) - 4;
		final int baseY = Math.round(37 - 0.5f * digitHeight - 6);
		int x = baseX, y = baseY;

		// The loop peels digits from the millions down. For 42 the first five steps give 0, then
		// 42 / 10 = 4 remainder 2, then 2 / 1 = 2. 9999999 is the largest value seven digits can
		// hold.
		int remainder = Utils.clampInt(9999999, coins);
		int powOfTen = 1000000;
		for (int i = 0; i < coinDigits.length; i++) {
			final int digit = remainder / powOfTen;
			int id = 702 + digit;
			SpriteParams param = SpriteLayout.getSprite(id);

			final ImageSprite coinDigit = coinDigits[i];
			// Each call sets region, visibility, scale and position for all seven digits, which
			// undoes any earlier hiding of them.
			coinDigit.setRegion(param.srcX, param.srcY, param.width, param.height);
			coinDigit.setVisible(true);
			coinDigit.setScale(0.8f);
			coinDigit.setPosition(x, y);

			remainder = remainder % powOfTen;
			powOfTen = powOfTen / 10;
			x += digitWidth;
		}
	}

	/**
	 * The layout's posX and posY give the bar's resting position. Its width is how far the
	 * bar slides.
	 */
	private void showGoBar(boolean showYellow) {
		// Layout 501 is the default bar; event 117 uses 502 and 119 uses 503. Any other event,
		// including 118, keeps 501.
		int barIndex = 501;
		if (lastEventId == 117) {
			barIndex = 502;
		}
		if (lastEventId == 119) {
			barIndex = 503;
		}

		final SpriteParams param = SpriteLayout.getSprite(barIndex);
		// Example: posX 600 and width 200 give endX 600 and startX 400.
		final int endX = param.posX, startX = endX - param.width;
		final int y = param.posY;

		goBar.setVisible(true);
		// true starts at endX and slides to startX with argument 0.3. false starts at startX and
		// slides back to endX with tween(true) and 0.2; update takes this path when startDelay
		// runs out.
		if (showYellow) {
			goBar.setPosition(endX, y);
			goBar.tween(false).play(new SimpleVector(endX, y, 0), new SimpleVector(startX, y, 0), 0.3f, 1);
		} else {
			goBar.setPosition(startX, y);
			goBar.tween(true).play(new SimpleVector(startX, y, 0), new SimpleVector(endX, y, 0), 0.2f, 0);
		}
	}

	/**
	 * Hit tests a screen point.
	 * 
	 * @param x the x coord
	 * @param y the y coord
	 * @return the id of the zone hit, or 0
	 */
	public final int hitTestZone(int x, int y) {
		// Zone bounds are in an 800x480 layout and are scaled to the real screen per axis. On a
		// 1600x960 screen a zone at x 100 is tested at x 200. Zones are checked in ascending key
		// order and the first hit wins. 0 means no hit, so no zone may use id 0. Zones removed by
		// removeMissileButton or removeLightningButton can never be returned again.
		int hitId = 0;
		final float scaleX = Utils.getScreenWidth() / 800.0f;
		final float scaleY = Utils.getScreenHeight() / 480.0f;
		for (int i = 0; i < hitZones.size(); i++) {
			final Bounds bounds = (Bounds)hitZones.valueAt(i);
			final int scaledX = Math.round(bounds.x * scaleX);
			final int scaledY = Math.round(bounds.y * scaleY);
			final int scaledWidth = Math.round(bounds.width * scaleX);
			final int scaledHeight = Math.round(bounds.height * scaleY);
			if (Utils.isPointInRect(x, y, scaledX, scaledY, scaledWidth, scaledHeight)) {
				hitId = hitZones.keyAt(i);
				break;
			}
		}
		return hitId;
	}

	/**
	 * Hides the two side panels.
	 */
	public final void hidePanels() {
		leftPanel.setVisible(false);
		rightPanel.setVisible(false);
	}

	/**
	 * Updates the HUD.
	 * @param updatedTime relative time elapsed 
	 */
	public final void update(float updatedTime) {
		// Countdowns run before the children update, so a tween started here on expiry is advanced
		// in this same call. Example: startDelay 1.5 with steps of 0.5 gives 1.0, 0.5 and 0.0,
		// then fires on the fourth step, since exactly 0 still counts as running.
		if (startDelay >= 0) {
			startDelay -= updatedTime;
			if (startDelay < 0) {
				startDelay = -1;
				showGoBar(false);
			}
		}

		// showScore with showPraise false sets this to 1, so the tap panel and ticket hide once
		// updatedTime values sum past 1. A showScore with showPraise true before then sets it to
		// -1, and the hide never happens.
		if (finishDelay >= 0) {
			finishDelay -= updatedTime;
			if (finishDelay < 0) {
				finishDelay = -1;
				setTapPanelVisible(false);
				updateTicket(false, -1, false);
			}
		}

		for (int i = 0; i < updatables.size(); i++) {
			((Drawable)updatables.get(i)).update(updatedTime);
		}
	}

	/**
	 * Flashes the side buttons.
	 * 
	 * @param eventId the event id (131 or 132)
	 */
	public final void flashButton(int eventId) {
		// Event 131 pulses the steering buttons and 132 the item buttons.
		// Any other id does nothing.
		if (eventId == 131) {
			steerLeftButton.tween(false).play(1.0f, 1.2f, 0.5f, 7, 515);
			steerRightButton.tween(false).play(1.0f, 1.2f, 0.5f, 7, 515);
		}
		if (eventId == 132) {
			nosButton.tween(false).play(1.0f, 1.2f, 0.5f, 7, 515);
			missileButton.tween(false).play(1.0f, 1.2f, 0.5f, 7, 515);
			lightningButton.tween(false).play(1.0f, 1.2f, 0.5f, 7, 515);
		}
	}

	/**
	 * Starts the start countdown sequence.
	 * @param eventId the event id (117, 118 or 119) that picks the bar
	 * @param showTime display time of the bar
	 */
	public final void startCountdown(int eventId, float showTime) {
		// showGoBar reads lastEventId to choose the bar layout, so it must be stored before the
		// call below.
		this.lastEventId = eventId;

		// reset runs first, so the region, pivot and tween calls that follow start from the
		// sprite's reset state.
		goBar.reset();

		// Event ids other than 118, 117 and 119 keep the region the bar already had.
		if (eventId == 118) {
			final SpriteParams param = SpriteLayout.getSprite(501);
			goBar.setRegion(param.srcX, param.srcY, param.width, param.height);
		}
		if (eventId == 117) {
			final SpriteParams param = SpriteLayout.getSprite(502);
			goBar.setRegion(param.srcX, param.srcY, param.width, param.height);
		}
		// Event 119 takes its region from layout 504, not 503, which showGoBar uses for position.
		// This is the only path that calls setPivot and commit.
		if (eventId == 119) {
			{
				SpriteParams param = SpriteLayout.getSprite(504);
				goBar.setRegion(param.srcX, param.srcY, param.width, param.height);
				goBar.setPivot(param.srcX, param.srcY);
			}
			{
				SpriteParams param = SpriteLayout.getSprite(505);
				goBar.setPivot(param.srcX, param.srcY);
			}
			goBar.commit();
		}

		// startDelay is armed before showGoBar(true) starts the first slide, and update calls
		// showGoBar(false) once showTime has run down. A negative showTime never arms it.
		startDelay = showTime;
		showGoBar(true);
	}

	/**
	 * Prepares the HUD to display a level.
	 * @param info all the level info
	 * @param totalRacers total racers in the lane group
	 */
	public final void showLevelInfo(LevelInfo info, int totalRacers) {
		// info.type drives the settings toggles, and info.mode is the goal type used through this
		// method and updateRace.
		int curMode = info.type;
		final ControlSettings controlSettings = ControlSettings.getInstance();

		updateToggles(curMode);
		updateModeSprite(controlSettings.getControlMode());

		// Goal type 4 hides the lap, rank and speed displays and shows the seven-digit coin count
		// instead. The other goal types reset their texts to starting values.
		if (info.mode != 4) {
			// The speed display starts at 0. At speed 0 the bar is hidden, so the zero scale base
			// is never divided by.
			final float maxSpeedKMH = 0f;
			final float curSpeedKMH = 0f;
			updateSpeedDisplay(curSpeedKMH, maxSpeedKMH);

			// This branch changes no visibility of the lap, rank, speed group or coin box, so
			// anything hidden by an earlier type-4 setup stays hidden.
			startLight.setVisible(false);

			// The coin text starts at 0 and the seven digit sprites are hidden, since these goal
			// types count coins in coinText.
			coinText.setText("0");
			for (int i = 0; i < coinDigits.length; i++) {
				coinDigits[i].setVisible(false);
			}

			// Goal type 1: the lap slot shows the opponent count (5 when totalRacers is 6) and
			// rank starts at 6/6. The time shows 20, the start of the 20-second cycle that
			// updateRace counts down.
			if (info.mode == 1) {
				lapLabel.setText("对手");
				lapValue.setText(String.format("%d名", totalRacers - 1));

				rankLabel.setText("排名");
				rankValue.setText(String.format("%d/%d", totalRacers, totalRacers));

				float time = 20;
				timeValue.setText(TimeFormat.formatTime(time));
			} else if (info.mode == 2) {
				lapLabel.setText("圈数");
				lapValue.setText(String.format("%d/%d", 1, info.laps));

				rankLabel.setText("目标");
				rankValue.setText(TimeFormat.formatTime(info.goal));

				timeValue.setText(TimeFormat.formatTime(0));
			} else {
				lapLabel.setText("圈数");
				lapValue.setText(String.format("%d/%d", 1, info.laps));

				rankLabel.setText("排名");
				rankValue.setText(String.format("%d/%d", totalRacers, totalRacers));

				timeValue.setText(TimeFormat.formatTime(0));
			}
		} else {
			// Goal type 4 hides these texts, the whole speed group and the coin box, then shows
			// 0000000 through showCoins.
			lapLabel.setVisible(false);
			lapValue.setVisible(false);
			rankLabel.setVisible(false);
			rankValue.setVisible(false);

			speedGroup.setVisible(false);
			coinText.setVisible(false);
			coinBox.setVisible(false);

			showCoins(0);
		}

		// updateStats refreshes the item counts, and showGoBanner(-1) hides the banner.
		updateStats();

		showGoBanner(-1);

		// The result text uses the goal time for types 2 and 4, and fixed texts for type 1 and
		// every other type.
		if (info.mode == 1) {
			resultText.setText("淘汰所有对手");
		} else if (info.mode == 2) {
			resultText.setText(TimeFormat.formatTime(info.goal) + "秒完成比赛");
		} else if (info.mode == 4) {
			resultText.setText(TimeFormat.formatTime(info.goal) + "秒完成比赛");
		} else {
			resultText.setText("获得前3名");
		}

		// The result group is parked hidden at layout 301; setStartBannerVisible later slides it
		// from there.
		SpriteParams param = SpriteLayout.getSprite(301);
		resultGroup.setPosition(param.posX, param.posY);
		resultGroup.setVisible(false);

		// Clearing both countdowns cancels any go-bar slide or score-panel hide left over from a
		// previous race.
		startDelay = -1;
		goBar.setVisible(false);

		timerText.setVisible(false);

		cueLeft.setVisible(false);
		cueRight.setVisible(false);
		cueTop.setVisible(false);
		cueBottom.setVisible(false);

		tapGroup.setVisible(false);
		ticketGroup.setVisible(false);

		finishDelay = -1;
	}

	/**
	 * Updates the HUD with the current race state.
	 * @param info all the level info
	 * @param curTime current time in millis
	 * @param playerCar the player car
	 * @param totalRacers total racers
	 * @param coins the coins collected, shown in the coin display
	 * @param finishFactor multiplier of the target time when the goal type is 4
	 */
	public final void updateRace(LevelInfo info, long curTime, Car playerCar, int totalRacers, int coins, int finishFactor) {
		// cueTime stays -1 unless goal type 2 or 1 sets it, which keeps the timer hidden for all
		// other types.
		float cueTime = -1;

		// update hud

		if (info.mode != 4) {
			coinText.setText(coins + "");

			// The bar's full scale is 1.2 times the car config's braking value, passed as
			// scaleBase.
			float maxSpeed = playerCar.config.braking * 1.2f;
			float curSpeed = playerCar.speed;
			updateSpeedDisplay(curSpeed, maxSpeed);

			if (info.mode == 0) {
				// The current lap is lapCount + 1, capped at laps. With 3 laps, a lapCount of 3
				// after finishing still shows 3/3.
				int curLap = Utils.clampInt(info.laps, playerCar.lapCount + 1);
				int totalLaps = info.laps;
				lapValue.setText(String.format("%d/%d", curLap, totalLaps));

				int curRank = playerCar.rank;
				rankValue.setText(String.format("%d/%d", curRank, totalRacers));

				timeValue.setText(TimeFormat.formatTime(curTime * 0.001f));
			} else if (info.mode == 2) {
				int curLap = Utils.clampInt(info.laps, playerCar.lapCount + 1);
				int totalLaps = info.laps;
				lapValue.setText(String.format("%d/%d", curLap, totalLaps));

				rankValue.setText(TimeFormat.formatTime(info.goal));

				timeValue.setText(TimeFormat.formatTime(curTime * 0.001f));

				// calc time left
				float timeLeft = Utils.clampFloat(0, 10, info.goal - (curTime * 0.001f));
				cueTime = timeLeft;
			} else if (info.mode == 1) {
				// Goal type 1 runs a repeating 20-second cycle. At 47 s it shows 20 - 7 = 13, and
				// at an exact multiple of 20 it shows 20.
				float cycleLeft = 20 - (((curTime * 0.001f) % 20f));
				timeValue.setText(TimeFormat.formatTime(cycleLeft));

				lapValue.setText(String.format("%d名", totalRacers - 1));

				int curRank = playerCar.rank;
				rankValue.setText(String.format("%d/%d", curRank, totalRacers));

				cueTime = cycleLeft;
			}
		} else {
			// The time budget is targetTime times finishFactor, counted down and floored at 0.
			// With 30 and 2 at curTime 45000 it shows 15.
			float timeLeft = Utils.clampFloat(0, info.goal * finishFactor, info.goal * finishFactor - (curTime * 0.001f));
			timeValue.setText(TimeFormat.formatTime(timeLeft));

			showCoins(coins);
		}

		// time cue

		if (cueTime >= 0) {
			boolean showTimeCue = false;

			if (info.mode == 2 && ((curTime * 0.001f) >= (info.goal - 10))) {
				showTimeCue = true;
			} else if (info.mode == 1 && cueTime <= 5) {
				showTimeCue = true;
			}

			if (showTimeCue) {
				timerText.setVisible(true);
				timerText.setText(TimeFormat.formatTime(cueTime));
			} else {
				timerText.setVisible(false);
			}
		} else {
			timerText.setVisible(false);
		}
	}

	/**
	 * Draws the HUD.
	 * @param frameBuffer the frame buffer
	 */
	public final void draw(FrameBuffer frameBuffer) {
		// Items paint in the order the constructor added them.
		for (int i = 0; i < allDrawables.size(); i++) {
			Drawable d = (Drawable)allDrawables.get(i);
			d.draw(frameBuffer);
		}
	}

	/**
	 * Shows the result banner with a slide animation.
	 * @param visible true keeps the banner shown after its slide, false hides it when the slide ends
	 */
	public final void setStartBannerVisible(boolean visible) {
		// endX is layout 301's x and startX lies 650 to its left. true places the group at endX
		// and slides it to startX with argument 0.5. false starts at startX and slides to endX
		// with tween(true) and 0.3.
		final SpriteParams param = SpriteLayout.getSprite(301);
		final int endX = param.posX, startX = endX - 650;
		final int y = param.posY;

		resultGroup.setVisible(true);

		if (visible) {
			resultGroup.setPosition(endX, y);
			resultGroup.tween(false).play(new SimpleVector(endX, y, 0), new SimpleVector(startX, y, 0), 0.5f, 5);
		} else {
			resultGroup.setPosition(startX, y);
			resultGroup.tween(true).play(new SimpleVector(startX, y, 0), new SimpleVector(endX, y, 0), 0.3f, 0);
		}
	}

	/**
	 * Shows the score.
	 * @param showPraise keep the gauge panel shown, otherwise hide it after a second
	 * @param value the score
	 * @param ticketType ticket type, or -1 for none
	 * @param triggerAnims play the ticket head animation?
	 */
	public final void showScore(boolean showPraise, float value, int ticketType, boolean triggerAnims) {
		// The score is rounded to an integer and split into decimal digits, each shown by layout
		// region 702 plus the digit.
		int intValue = Math.round(value);
		// Layout runs only while the gauge panel is already visible. The call that first shows it,
		// further down, leaves the digits as they were.
		if (tapGroup.isVisible()) {
			int x = gaugeSign.getX(), y = gaugeSign.getY();

			gaugeSign.setScale(0.9f);
			gaugeUnit.setScale(0.9f);

			// For 1234 the hundreds sprite shows 1234 / 1000 = 1 at scale 0.9, then tens shows 2,
			// ones 3 and tenths 4 at 0.54, which is 0.9 times 0.6. The sprite names stay fixed
			// while the place each one shows moves with the branch.
			if (intValue >= 1000) {
				// 1000 and above
				gaugeDigitHundreds.setVisible(true);
				gaugeDigitHundreds.setScale(0.9f);
				gaugeDigitTens.setVisible(true);
				gaugeDigitTens.setScale(0.54f);
				gaugeDigitOnes.setVisible(true);
				gaugeDigitOnes.setScale(0.54f);
				gaugeDigitTenths.setVisible(true);
				gaugeDigitTenths.setScale(0.54f);

				int hundredsIndex = intValue / 1000;
				int hundreds = 702 + hundredsIndex;
				SpriteParams param = SpriteLayout.getSprite(hundreds);
				gaugeDigitHundreds.setRegion(param.srcX, param.srcY, param.width, param.height);

				// Digits start 5 past the scaled sign, and the leading digit's bottom lines up
				// with the sign. With sign height 50, digit height 40 and y 100, it lands at
				// round(10 * 0.9) + 100 = 109.
				int digitX = x + Math.round(gaugeSign.getWidth() * 0.9f) + 5;
				int digitY = Math.round((gaugeSign.getHeight() - gaugeDigitHundreds.getHeight()) * 0.9f) + y;
				gaugeDigitHundreds.setPosition(digitX, digitY);

				int tensIndex = (intValue % 1000) / 100;
				int tens = 702 + tensIndex;
				param = SpriteLayout.getSprite(tens);
				gaugeDigitTens.setRegion(param.srcX, param.srcY, param.width, param.height);

				digitX += Math.round((gaugeDigitHundreds.getWidth() - 8) * 0.9f);
				// Small digits use 0.6 of their height plus 15 more: with the same numbers,
				// round((50 - 24 - 15) * 0.9) + 100 = 110. x advances by the leading digit's width
				// less 8, scaled by 0.9.
				digitY = Math.round((gaugeSign.getHeight() - gaugeDigitTens.getHeight() * 0.6f - 15) * 0.9f) + y;
				gaugeDigitTens.setPosition(digitX, digitY);

				int onesIndex = (intValue % 100) / 10;
				int ones = 702 + onesIndex;
				param = SpriteLayout.getSprite(ones);
				gaugeDigitOnes.setRegion(param.srcX, param.srcY, param.width, param.height);

				digitX += Math.round(gaugeDigitTens.getWidth() * 0.9f * 0.6f);
				digitY = Math.round((gaugeSign.getHeight() - gaugeDigitOnes.getHeight() * 0.6f - 15) * 0.9f) + y;
				gaugeDigitOnes.setPosition(digitX, digitY);

				int tenthsIndex = (intValue % 10);
				int tenths = 702 + tenthsIndex;
				param = SpriteLayout.getSprite(tenths);
				gaugeDigitTenths.setRegion(param.srcX, param.srcY, param.width, param.height);

				digitX += Math.round(gaugeDigitOnes.getWidth() * 0.9f * 0.6f);
				digitY = Math.round((gaugeSign.getHeight() - gaugeDigitTenths.getHeight() * 0.6f - 15) * 0.9f) + y;
				gaugeDigitTenths.setPosition(digitX, digitY);

				// The unit goes after the last digit, 8 more before scaling and 3 after, with its
				// bottom lined up with the sign.
				digitX += Math.round((gaugeDigitTenths.getWidth() * 0.6f + 8) * 0.9f) + 3;
				digitY = Math.round((gaugeSign.getHeight() - gaugeUnit.getHeight()) * 0.9f) + y;
				gaugeUnit.setPosition(digitX, digitY);
			} else if (intValue >= 100) {
				// 100 - 999
				gaugeDigitHundreds.setVisible(false);
				gaugeDigitTens.setVisible(true);
				gaugeDigitTens.setScale(0.9f);
				gaugeDigitOnes.setVisible(true);
				gaugeDigitOnes.setScale(0.54f);
				gaugeDigitTenths.setVisible(true);
				gaugeDigitTenths.setScale(0.54f);

				int tensIndex = intValue / 100;
				int tens = 702 + tensIndex;
				SpriteParams param = SpriteLayout.getSprite(tens);
				gaugeDigitTens.setRegion(param.srcX, param.srcY, param.width, param.height);

				int digitX = x + Math.round(gaugeSign.getWidth() * 0.9f) + 5;
				int digitY = Math.round((gaugeSign.getHeight() - gaugeDigitTens.getHeight()) * 0.9f) + y;
				gaugeDigitTens.setPosition(digitX, digitY);

				int onesIndex = (intValue % 100) / 10;
				int ones = 702 + onesIndex;
				param = SpriteLayout.getSprite(ones);
				gaugeDigitOnes.setRegion(param.srcX, param.srcY, param.width, param.height);

				digitX += Math.round((gaugeDigitTens.getWidth() - 8) * 0.9f);
				digitY = Math.round((gaugeSign.getHeight() - gaugeDigitOnes.getHeight() * 0.6f - 15) * 0.9f) + y;
				gaugeDigitOnes.setPosition(digitX, digitY);

				int tenthsIndex = (intValue % 10);
				int tenths = 702 + tenthsIndex;
				param = SpriteLayout.getSprite(tenths);
				gaugeDigitTenths.setRegion(param.srcX, param.srcY, param.width, param.height);

				digitX += Math.round(gaugeDigitOnes.getWidth() * 0.9f * 0.6f);
				digitY = Math.round((gaugeSign.getHeight() - gaugeDigitTenths.getHeight() * 0.6f - 15) * 0.9f) + y;
				gaugeDigitTenths.setPosition(digitX, digitY);

				digitX += Math.round((gaugeDigitTenths.getWidth() * 0.6f + 8) * 0.9f) + 3;
				digitY = Math.round((gaugeSign.getHeight() - gaugeUnit.getHeight()) * 0.9f) + y;
				gaugeUnit.setPosition(digitX, digitY);
			} else if (intValue >= 10) {
				// 10 - 99
				gaugeDigitHundreds.setVisible(false);
				gaugeDigitTens.setVisible(false);
				gaugeDigitOnes.setVisible(true);
				gaugeDigitOnes.setScale(0.9f);
				gaugeDigitTenths.setVisible(true);
				gaugeDigitTenths.setScale(0.54f);

				int onesIndex = intValue / 10;
				int ones = 702 + onesIndex;
				SpriteParams param = SpriteLayout.getSprite(ones);
				gaugeDigitOnes.setRegion(param.srcX, param.srcY, param.width, param.height);

				int digitX = x + Math.round(gaugeSign.getWidth() * 0.9f) + 5;
				int digitY = Math.round((gaugeSign.getHeight() - gaugeDigitOnes.getHeight()) * 0.9f) + y;
				gaugeDigitOnes.setPosition(digitX, digitY);

				int tenthsIndex = (intValue % 10);
				int tenths = 702 + tenthsIndex;
				param = SpriteLayout.getSprite(tenths);
				gaugeDigitTenths.setRegion(param.srcX, param.srcY, param.width, param.height);

				digitX += Math.round((gaugeDigitOnes.getWidth() - 8) * 0.9f);
				digitY = Math.round((gaugeSign.getHeight() - gaugeDigitTenths.getHeight() * 0.6f - 15) * 0.9f) + y;
				gaugeDigitTenths.setPosition(digitX, digitY);

				digitX += Math.round((gaugeDigitTenths.getWidth() * 0.6f + 8) * 0.9f) + 3;
				digitY = Math.round((gaugeSign.getHeight() - gaugeUnit.getHeight()) * 0.9f) + y;
				gaugeUnit.setPosition(digitX, digitY);
			} else {
				// below 10
				gaugeDigitHundreds.setVisible(false);
				gaugeDigitTens.setVisible(false);
				gaugeDigitOnes.setVisible(false);
				gaugeDigitTenths.setVisible(true);
				gaugeDigitTenths.setScale(0.9f);

				int tenthsIndex = intValue;
				int tenths = 702 + tenthsIndex;
				SpriteParams param = SpriteLayout.getSprite(tenths);
				gaugeDigitTenths.setRegion(param.srcX, param.srcY, param.width, param.height);

				int digitX = Math.round(gaugeSign.getWidth() * 0.9f) + x + 5;
				int digitY = Math.round((gaugeSign.getHeight() - gaugeDigitTenths.getHeight()) * 0.9f) + y;
				gaugeDigitTenths.setPosition(digitX, digitY);

				digitX += Math.round((gaugeDigitTenths.getWidth()) * 0.9f) + 3;
				digitY = Math.round((gaugeSign.getHeight() - gaugeUnit.getHeight()) * 0.9f) + y;
				gaugeUnit.setPosition(digitX, digitY);
			}
		}

		// true cancels any pending hide and shows the panel, sliding it in if it was hidden. false
		// leaves it as it is and arms the 1-unit hide that update carries out.
		if (showPraise) {
			finishDelay = -1;
			setTapPanelVisible(true);
		} else {
			finishDelay = 1;
		}

		// show ticket, if one is given

		if (ticketType >= 0) {
			// A type of 0 or more shows the ticket with that type; a negative type hides it and
			// skips all animation.
			updateTicket(true, ticketType, triggerAnims);
		} else {
			updateTicket(false, -1, false);
		}
	}

	/**
	 * Shows the panel intro animations.
	 */
	public final void showPanelsIntro() {
		// The panels start 250 beyond each side and tween to the origin with argument 0.3,
		// becoming visible in the same call. resetPanels stops these tweens and snaps both back.
		int startX = -250;
		final float delay = 0.3f;

		leftPanel.setPosition(startX, 0);
		leftPanel.tween(false).play(new SimpleVector(startX, 0, 0), SimpleVector.ORIGIN, delay, 1);
		leftPanel.setVisible(true);

		startX = 250;
		rightPanel.setPosition(startX, 0);
		rightPanel.tween(false).play(new SimpleVector(startX, 0, 0), SimpleVector.ORIGIN, delay, 1);
		rightPanel.setVisible(true);
	}

	/**
	 * Shows a go banner type.
	 * @param type banner type from 0 to 3, or -1 to hide
	 */
	public final void showGoBanner(int type) {
		// Types 0 to 3 map to layouts 400 to 403, which give both position and region. Any other
		// type, such as -1, hides the banner.
		SpriteParams param = null;
		if (type == 3) {
			param = SpriteLayout.getSprite(403);
		} else if (type == 2) {
			param = SpriteLayout.getSprite(402);
		} else if (type == 1) {
			param = SpriteLayout.getSprite(401);
		} else if (type == 0) {
			param = SpriteLayout.getSprite(400);
		}
		if (param != null) {
			goBanner.setPosition(param.posX, param.posY);
			goBanner.setRegion(param.srcX, param.srcY, param.width, param.height);
			goBanner.setVisible(true);
		} else {
			goBanner.setVisible(false);
		}
	}

	/**
	 * Shows the cues indicator.
	 * @param won shows the top cue if true (a win), the bottom cue otherwise
	 */
	public final void showCues(boolean won) {
		// The timer, score gauge and ticket are hidden first. Only one of top and bottom is made
		// visible and neither is hidden here, so the other keeps its state; showLevelInfo hides
		// all four.
		timerText.setVisible(false);
		tapGroup.setVisible(false);
		ticketGroup.setVisible(false);

		cueLeft.setVisible(true);
		cueLeft.tween(false).play(-1, 0, 1, 0.8f, 3, 768, 0, 0.5f);
		cueRight.setVisible(true);
		cueRight.tween(false).play(-1, 0, 1, 0.8f, 3, 768, 0, 0.6f);

		if (won) {
			cueTop.setVisible(true);
			cueTop.tween(false).play(-1, 0, 1, 1.2f, 3, 768, 0, 1.0f);
		} else {
			cueBottom.setVisible(true);
			cueBottom.tween(false).play(-1, 0, 1, 1.2f, 3, 768, 0, 1.0f);
		}
	}

	/**
	 * Resets panel positions to normal.
	 */
	public final void resetPanels() {
		leftPanel.setVisible(true);
		// Unlike showPanelsIntro, this stops running tweens and puts both panels at 0,0 at once,
		// cutting any slide short.
		leftPanel.stopTweens();
		leftPanel.setPosition(0, 0);

		rightPanel.setVisible(true);
		rightPanel.stopTweens();
		rightPanel.setPosition(0, 0);
	}

	/**
	 * Updates settings toggles.
	 * @param gameMode the game mode, 0 or 1
	 */
	public final void updateToggles(int gameMode) {
		// Mode 0 shows the on sprite when its toggle is 0, and mode 1 shows it when its toggle is
		// 1. Any other mode leaves both sprites as they are.
		if (gameMode == 0) {
			if (ControlSettings.getInstance().getViewMode() == 0) {
				toggleOnSprite.setVisible(true);
				toggleOffSprite.setVisible(false);
			} else {
				toggleOnSprite.setVisible(false);
				toggleOffSprite.setVisible(true);
			}
		} else if (gameMode == 1) {
			if (ControlSettings.getInstance().getCameraDistance() == 1) {
				toggleOnSprite.setVisible(true);
				toggleOffSprite.setVisible(false);
			} else {
				toggleOnSprite.setVisible(false);
				toggleOffSprite.setVisible(true);
			}
		}
	}

	/**
	 * Shows or hides all the side buttons.
	 * @param value show?
	 */
	public final void setButtonsVisible(boolean value) {
		// Only visibility changes. The zones stay in hitZones, so hitTestZone still reports hidden
		// buttons.
		nosButton.setVisible(value);
		missileButton.setVisible(value);
		lightningButton.setVisible(value);
		steerLeftButton.setVisible(value);
		steerRightButton.setVisible(value);
	}

	/**
	 * Updates all the count stats.
	 */
	public final void updateStats() {
		PlayerProfile profile = PlayerProfile.getInstance();
		// Each count is shown as x followed by the profile's value, for example x3.
		nosCount.setText("x" + profile.computeGasCheck());
		missileCount.setText("x" + profile.computeMissileCheck());
		lightningCount.setText("x" + profile.computeLightningCheck());
	}

	/**
	 * Sets the mode sprite for a drive mode.
	 * @param mode the mode
	 */
	public final void updateModeSprite(int mode) {
		SpriteParams param;
		// Drive mode 2 hides steerLeftButton and steerRightButton. Any other mode shows them.
		if (mode == 0x2) {
			int id = 1111;
			param = SpriteLayout.getSprite(id);
			
			steerLeftButton.setVisible(false);
			steerRightButton.setVisible(false);
		} else {
			int id = 1112;
			param = SpriteLayout.getSprite(id);
			
			steerLeftButton.setVisible(true);
			steerRightButton.setVisible(true);
		}
		// The region comes from the layout entry chosen above, so the sprite and the steering
		// buttons change together.
		modeSprite.setRegion(param.srcX, param.srcY, param.width, param.height);
	}

	/**
	 * Removes the lightning button.
	 */
	public final void removeLightningButton() {
		lightningButton.setVisible(false);
		lightningCount.setVisible(false);
		// Removing the zone is what stops hitTestZone from reporting this button; hiding the
		// sprite alone would not.
		hitZones.remove(1105);
	}

	/**
	 * Removes the missile button.
	 */
	public final void removeMissileButton() {
		missileButton.setVisible(false);
		missileCount.setVisible(false);
		// Same as removeLightningButton for id 1106. SparseArray.remove leaves the array unchanged
		// if the id is already gone.
		hitZones.remove(1106);
	}

	/**
	 * Hides all the stats.
	 */
	public final void hideStats() {
		// Only the count texts hide; their buttons and touch zones stay.
		nosCount.setVisible(false);
		missileCount.setVisible(false);
		lightningCount.setVisible(false);
	}

	private static ImageSprite makeSprite(int id, Texture texture) {
		// The sprite's source rectangle on the texture and its screen position both come from the
		// layout entry for id.
		SpriteParams param = SpriteLayout.getSprite(id);
		ImageSprite sprite = new ImageSprite(param.srcX, param.srcY, param.width, param.height, param.posX, param.posY, texture);
		return sprite;
	}
}
