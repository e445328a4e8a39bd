/*
 * Checks that TextLabel breaks text at newlines and wraps each paragraph to the set width, with no
 * line measuring wider.
 */
package app.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.system.TextFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLabelTest {

	@Test
	public void wrapsEachParagraphAtItsWidth() {
		TextFont font = new TextFont(20);
		String first = "点击屏幕继续点击屏幕继续", second = "OK";
		// Half the first paragraph's width plus 5 is too narrow for it on one line but wide enough
		// for its halves, so it must wrap into exactly two lines while OK stays on its own.
		int width = font.measureWidth(first) / 2 + 5;
		TextLabel label = new TextLabel(first + "\n" + second, 20);
		label.setWrapWidth(width);

		assertEquals(3, label.lines.length);
		assertEquals(first, label.lines[0] + label.lines[1]);
		assertEquals(second, label.lines[2]);
		for (String line : label.lines) assertTrue(line, font.measureWidth(line) <= width);
	}
}
