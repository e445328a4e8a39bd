/*
 * The page counter drives this screen. onLoad builds the node tree with a loading popup, and
 * setProgress forwards values only while that popup exists. onLoaded removes the popup and shows
 * the first page, and each 2803 click moves to the next page. Touch and update go only to the
 * current story popup, while draw renders the whole tree. rootNode is created in onLoad, so onLoad
 * must run before onLoaded, draw or dispose.
 */
package com.bridero.speed.xui.achieve;

import app.core.TouchUpdatable;
import app.effect.SceneNode;
import app.ui.ActionEvent;
import app.ui.ButtonListener;
import app.ui.TouchEvent;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bridero.speed.car.LevelManager;
import com.bridero.speed.xui.core.ScreenCallback;
import com.bridero.speed.xui.popup.LoadingPopup;
import com.bridero.speed.xui.popup.PopupStory;

/**
 * Story intro screen (102), drawn over the 3D intro scene. While the scene loads it shows a
 * LoadingPopup; then it plays the prologue dialogues (LevelManager.preRaceDialogues) page by page
 * in a PopupStory. Before the last four pages it sends the scene cues 1616..1619; after the last
 * page it sends 1605 (scene ends) and 1601 (intro done). Skip sends 1605 and 2804.
 */
public final class IntroPanel implements TouchUpdatable, ButtonListener {

	/** The scene cue sent before each page, 0 for none. */
	private static final int[] PAGE_CUES = {0, 0, 0, 0, 0, 0, 0, 1616, 1617, 1618, 1619};

	private final ScreenCallback listener;
	private SceneNode rootNode;
	private LoadingPopup loadingScene;
	private PopupStory storyPopup;
	/**
	 * Starts at -1 so that the first showNextPage call increments it to page 0.
	 */
	private int page = -1;

	public IntroPanel(ScreenCallback callback) {
		listener = callback;
	}

	@Override
	public final void onLoad() {
		rootNode = new SceneNode();
		rootNode.initDefaults();
		loadingScene = new LoadingPopup();
		rootNode.addChild(loadingScene);
	}

	public final void setProgress(int progress) {
		if (loadingScene != null) {
			loadingScene.setProgress(progress);
		}
	}

	/**
	 * Removes the loading popup and starts the first page.
	 */
	public final void onLoaded() {
		// loadingScene is cleared below, so a second onLoaded call finds it null and does not
		// restart paging.
		if (loadingScene != null) {
			rootNode.removeChild(loadingScene);
			loadingScene = null;
			showNextPage();
		}
	}

	private void showNextPage() {
		// The previous page's popup is removed before the counter moves, so at most one story
		// popup is in the tree.
		if (storyPopup != null) {
			rootNode.removeChild(storyPopup);
			storyPopup = null;
		}
		page++;
		String[][] pages = LevelManager.preRaceDialogues;
		if (page >= pages.length) {
			send(1605);
			send(1601);
			return;
		}
		// Pages past the end of PAGE_CUES send no cue, so a longer dialogue list cannot index past
		// the table. For example, page 7 sends 1616 before its popup is built.
		if (page < PAGE_CUES.length && PAGE_CUES[page] != 0) {
			send(PAGE_CUES[page]);
		}
		storyPopup = new PopupStory(this, pages[page]);
		rootNode.addChild(storyPopup);
		storyPopup.showLine();
	}

	private void send(int id) {
		if (listener != null) {
			listener.sendEvent(id);
		}
	}

	@Override
	public final void onClick(ActionEvent event) {
		int id = event.getId();
		if (id == 2803) {
			showNextPage();
		} else if (id == 2804 && storyPopup != null) {
			rootNode.removeChild(storyPopup);
			storyPopup = null;
			page = LevelManager.preRaceDialogues.length;
			send(1605);
			send(2804);
		}
	}

	@Override
	public final void onTouch(TouchEvent event) {
		if (storyPopup != null) {
			// Touch reaches the story popup only after loading has finished, because storyPopup
			// stays null until then.
			storyPopup.onTouch(event);
		}
	}

	@Override
	public final void update() {
		if (storyPopup != null) {
			storyPopup.update();
		}
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		rootNode.draw(canvas, paint);
	}

	@Override
	public final void dispose() {
		rootNode.destroy();
	}
}
