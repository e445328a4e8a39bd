/*
 * Loads shipped animation assets through SpriteLoader into AnimationNodes under Robolectric with
 * native graphics, plays them, and checks both the finish callbacks and the drawn pixels. Each
 * node's listener records the action that ended and pauses the player, so every playToEnd call has
 * to unpause it again.
 */
package app.anim;

import static org.junit.Assert.assertEquals;

import app.effect.AnimListener;
import app.effect.AnimationNode;
import app.ui.FloatUtil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteLoaderTest {
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void init() {
		// Runs before each test, so FloatUtil has a live activity when load and draw need bitmaps
		// and paint.
		FloatUtil.init(Robolectric.buildActivity(Activity.class).setup().get(), null);
	}

	private AnimationNode load(String name) {
		SpriteLoader loader = new SpriteLoader();
		loader.load("anim/" + name + ".am");
		AnimationNode node = new AnimationNode(new Sprite(loader, new Bitmap[] { FloatUtil.loadBitmap("anim/" + name + ".png") }));
		node.setAnimListener(new AnimListener() {
			public void onAnimFinished(AnimationNode n) {
				heard.add("end " + n.getPlayer().currentAction);
				n.getPlayer().paused = true;
			}

			public void onAnimFrame(AnimationNode n, int frame) {
			}
		});
		return node;
	}

	private void playToEnd(AnimationNode node, int action) {
		// Each action is started without looping and then unpaused, because the listener left the
		// player paused after the previous one.
		node.getPlayer().play(action, false);
		node.getPlayer().paused = false;
		// This assumes 100 ticks are enough for any shipped action; a longer action would add no
		// end entry and the first assertion would fail.
		for (int tick = 0; tick < 100; tick++) node.advanceFrame();
	}

	@Test
	public void shippedAnimationsPlayEachActionToItsEndAndDrawTheLastKeyframe() {
		AnimationNode start = load("start/start");
		// All three actions play in order on the same node, so heard must read end 0, end 1, end
		// 2.
		for (int action = 0; action < 3; action++) playToEnd(start, action);
		assertEquals("[end 0, end 1, end 2]", heard.toString());

		// The car title slides in by keyframe motion and ends centred on its node.
		AnimationNode title = load("car/car_title");
		playToEnd(title, 0);
		// With the node at (200, 50) on a 400x100 bitmap, x 90 must show the title colour and x
		// 330 must stay transparent.
		Bitmap screen = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
		title.setTranslateX(200);
		title.setTranslateY(50);
		title.draw(new Canvas(screen), FloatUtil.getPaint());
		assertEquals(Color.rgb(31, 163, 138), screen.getPixel(90, 50));
		assertEquals(0, screen.getPixel(330, 50));
	}
}
