/*
 * Runs a SequenceTween of show, fade, delay and slide on a Sprite through SceneManager frame
 * updates. It checks the final visibility, alpha and translation, and the order in which tagged
 * steps report.
 */
package app.effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SequenceTweenTest {

	@Test
	public void endsInTheLastStepsStateAndReportsEachTaggedStep() {
		List<Integer> reported = new ArrayList<Integer>();
		GameEventListener listener = (action, target) -> reported.add(action.tag);
		Sprite node = new Sprite();
		node.setVisible(false);
		node.setAlpha(0f);
		Tween fade = new AlphaTween(0.3f, 1f);
		Tween wait = new DelayTween(0.2f);
		Tween slide = new SlideTween(0.3f, 40f, 20f);
		// ShowTween gets no tag or listener, so only tags 1 to 3 can be reported.
		Tween[] steps = { new ShowTween(), fade, wait, slide };
		for (int i = 1; i < steps.length; i++) {
			steps[i].tag = i;
			steps[i].setListener(listener);
		}
		node.accept(new SequenceTween(steps));

		// Thirty frames of 0.033 s make about 0.99 s, more than the 0.8 s the timed steps add up
		// to (0.3 + 0.2 + 0.3).
		for (int frame = 0; frame < 30; frame++) SceneManager.getInstance().update(0.033f);

		assertTrue(node.isVisible());
		assertEquals(1f, node.getAlpha(), 1e-4f);
		assertEquals(40f, node.getTranslateX(), 1e-4f);
		assertEquals(20f, node.getTranslateY(), 1e-4f);
		// Each step must report once, in sequence order.
		assertArrayEquals(new Object[] { 1, 2, 3 }, reported.toArray());
	}
}
