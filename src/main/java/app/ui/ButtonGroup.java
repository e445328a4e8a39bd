/*
 * Keeps buttons in insertion order. Touch and tick walk a copied array, so a handler may add
 * buttons or clear the group without disturbing the walk.
 */
package app.ui;

import java.util.ArrayList;

/**
 * The buttons of a screen or popup, given touches and ticks in the order they were added. A touch
 * stops at the first button that takes it.
 */
public final class ButtonGroup {
	private final ArrayList<MenuButton> buttons = new ArrayList<MenuButton>();

	public final void add(MenuButton b) {
		buttons.add(b);
	}

	public final MenuButton get(int i) {
		return buttons.get(i);
	}

	public final void onTouch(TouchEvent e) {
		for (MenuButton b : buttons.toArray(new MenuButton[buttons.size()])) {
			// When handle returns true, the walk ends for this touch.
			if (b.handle(e)) return;
		}
	}

	public final void update() {
		for (MenuButton b : buttons.toArray(new MenuButton[buttons.size()])) b.tick();
	}

	public final void clear() {
		buttons.clear();
	}
}
