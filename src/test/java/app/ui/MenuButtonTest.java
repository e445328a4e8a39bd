/*
 * Drives a MenuButton in a ButtonGroup with synthetic MotionEvents through the same Defaults queue
 * a frame reads. It checks that a click fires, with the button's id, only when both press and
 * release land inside the button.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuButtonTest {
	private final ButtonGroup group = new ButtonGroup();

	/** As GameView queues a touch and GameLoop's next frame hands it to the screen's buttons. */
	private void touch(int action, float x, float y) {
		// Each touch runs the full dispatch, update, read and consume cycle, so every event
		// reaches the group in a frame of its own.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		Defaults.dispatchTouch(e, 0);
		e.recycle();
		Defaults.update();
		group.onTouch(Defaults.getEvent());
		Defaults.consume();
	}

	@Test
	public void releaseInsideClicksOnceWithTheIdAndReleaseOutsideDoesNot() {
		List<Integer> clicks = new ArrayList<Integer>();
		// Points 120,60 and 121,61 are used as inside this button, and 400,300 and 20,20 as
		// outside it.
		MenuButton button = MenuButton.create(100, 50, 80, 40);
		button.setId(1506);
		button.setListener(e -> clicks.add(e.getId()));
		group.add(button);

		touch(MotionEvent.ACTION_DOWN, 120, 60);
		touch(MotionEvent.ACTION_UP, 121, 61);
		assertEquals(Arrays.asList(1506), clicks);

		// A press dragged out and released outside, and then a press outside released inside, must
		// both leave the list at the single earlier click.
		touch(MotionEvent.ACTION_DOWN, 120, 60);
		touch(MotionEvent.ACTION_MOVE, 400, 300);
		touch(MotionEvent.ACTION_UP, 400, 300);
		touch(MotionEvent.ACTION_DOWN, 20, 20);
		touch(MotionEvent.ACTION_UP, 120, 60);
		assertEquals("no click from outside the button", Arrays.asList(1506), clicks);
	}
}
