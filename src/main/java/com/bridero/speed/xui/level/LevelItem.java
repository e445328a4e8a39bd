/*
 * Builds one tile of the level selection grid: a terrain thumbnail, a caption, and a lock overlay
 * for levels past the player's progress. loadBitmaps must run first, because it fills the
 * class-wide thumbnail tables for the first 20 levels of LevelManager, and initDefaults indexes
 * those tables by level. The constructor writes the level number into the static levelIndex before
 * initDefaults reads it, so each new tile overwrites that shared value. draw swaps the thumbnail
 * for its pressed variant while the flag set through setSelected is true.
 */
package com.bridero.speed.xui.level;

import app.effect.Sprite;
import app.effect.TextLabel;
import app.ui.FloatUtil;
import com.bridero.speed.car.LevelInfo;
import com.bridero.speed.car.LevelManager;
import com.bridero.speed.car.PlayerProfile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class LevelItem extends Sprite {
	private static Bitmap lockBitmap;
	private static Bitmap snowBitmap;
	private static Bitmap greenBitmap;
	private static Bitmap sandBitmap;
	private static Bitmap cityBitmap;
	private static Bitmap snowClickedBitmap;
	private static Bitmap greenClickedBitmap;
	private static Bitmap sandClickedBitmap;
	private static Bitmap cityClickedBitmap;
	/**
	 * Indexed by level number 0 to 19. Entries point at the four shared terrain bitmaps, so levels
	 * of the same terrain share one Bitmap object.
	 */
	private static Bitmap[] thumbBitmaps = new Bitmap[20];
	private static Bitmap[] thumbClickedBitmaps = new Bitmap[20];
	
	/**
	 * Shared by every instance: the constructor assigns it and initDefaults reads it, so it holds
	 * the index of the most recently constructed tile.
	 */
	public static int levelIndex;
	
	public static void loadBitmaps() {
		lockBitmap = FloatUtil.loadBitmap("common/lock.png");
		snowBitmap = FloatUtil.loadBitmap("level/level_thumb_snow.png");
		greenBitmap = FloatUtil.loadBitmap("level/level_thumb_green.png");
		sandBitmap = FloatUtil.loadBitmap("level/level_thumb_sand.png");
		cityBitmap = FloatUtil.loadBitmap("level/level_thumb_city.png");
		
		snowClickedBitmap = FloatUtil.loadBitmap("level/level_thumb_snow_clicked.png");
		greenClickedBitmap = FloatUtil.loadBitmap("level/level_thumb_green_clicked.png");
		sandClickedBitmap = FloatUtil.loadBitmap("level/level_thumb_sand_clicked.png");
		cityClickedBitmap = FloatUtil.loadBitmap("level/level_thumb_city_clicked.png");
		
		// Pick the thumbnail set from the scene name of each level
		LevelManager manager = LevelManager.getInstance();
		for (int i = 0; i < 20; i++) {
			LevelInfo level = manager.getLevel(i);
			// The checks run in the order city, sand, snow, so a name containing several of these
			// words takes the first match; for example "sand_city" gets the city set. A name with
			// none of them falls back to the green set.
			int index = level.sceneName.indexOf("city");
			if (index != -1) {
				thumbBitmaps[i] = cityBitmap;
				thumbClickedBitmaps[i] = cityClickedBitmap;
			} else {
				index = level.sceneName.indexOf("sand");
				if (index != -1) {
					thumbBitmaps[i] = sandBitmap;
					thumbClickedBitmaps[i] = sandClickedBitmap;
				} else {
					index = level.sceneName.indexOf("snow");
					if (index != -1) {
						thumbBitmaps[i] = snowBitmap;
						thumbClickedBitmaps[i] = snowClickedBitmap;
					} else {
						thumbBitmaps[i] = greenBitmap;
						thumbClickedBitmaps[i] = greenClickedBitmap;
					}
				}
			}
		}
	}
	
	private Bitmap thumbBitmap;
	private Bitmap clickedBitmap = null;
	private Sprite thumbSprite;
	private Sprite lockSprite;
	private TextLabel labelText;
	/**
	 * Package-visible flag that draw reads on each frame; it is set through setSelected.
	 */
	boolean selected = false;

	public LevelItem(int levelIndex) {
		// Must be written before initDefaults runs, since initDefaults reads this static field and
		// not a constructor argument.
		LevelItem.levelIndex = levelIndex;
		initDefaults();
	}

	@Override
	public void initDefaults() {
		super.initDefaults();
		
		// Reads the tables filled by loadBitmaps, so that method must have run and levelIndex must
		// be within 0 to 19, or the array access throws.
		this.thumbBitmap = thumbBitmaps[levelIndex];
		this.clickedBitmap = thumbClickedBitmaps[levelIndex];
		thumbSprite = new Sprite(thumbBitmap);
		thumbSprite.setTranslateX(0);
		thumbSprite.setTranslateY(0);
		addChild(thumbSprite);
		
		labelText = new TextLabel("", 18, 17);
		labelText.setColor(0xFFFFFFFF);
		labelText.setTranslateX(0);
		labelText.setTranslateY(42);
		addChild(labelText);
		
		// Levels beyond the player's progress are shown locked
		if (LevelItem.levelIndex > PlayerProfile.getInstance().levelProgress) {
			// A level equal to levelProgress still counts as open. For example, with progress 3,
			// levels 0 to 3 show their titles and level 4 onward shows this caption and the lock.
			labelText.setText("<未开启>");
			lockSprite = new Sprite(lockBitmap);
			lockSprite.setTranslateX(0);
			lockSprite.setTranslateY(0);
			addChild(lockSprite);
		} else {
			labelText.setText(LevelManager.getInstance().getTitle(LevelItem.levelIndex, 0));
		}
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		// The bitmap is chosen again on every draw rather than in setSelected, so the image always
		// follows the current flag.
		if (selected) {
			thumbSprite.setBitmap(clickedBitmap);
		} else {
			thumbSprite.setBitmap(thumbBitmap);
		}
		
		super.draw(canvas, paint);
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public void tick() {
		super.tick();
	}

	@Override
	public int getOffsetX() {
		return thumbSprite.getOffsetX();
	}
	
	@Override
	public int getOffsetY() {
		return thumbSprite.getOffsetY();
	}
}
