/*
 * Launches the program on a Device and, when -Dscript names a file, reads it as UTF-8 and runs one
 * step per line. Blank lines and lines starting with '#' are skipped after trimming. step() splits
 * each line on whitespace and dispatches on its first word, and the device state is printed after
 * every step. Without the property it only launches, prints the starting state and closes.
 */
package com.raldador.race_mm2.app;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as Android would, on the Device, and plays the script named by -Dscript, one
 * step a line: tap X Y, drag X1 Y1 X2 Y2 MS, wait MS, back, dialog ok|cancel, type TEXT, tilt X Y Z,
 * shot NAME ('#' starts a comment). After each step it prints the current Activity, its screen and
 * what was shown. Run by: mvn -B test -Dtest=Start -Dscript=PATH (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		String script = System.getProperty("script");
		Device device = new Device().launch();
		System.out.println("start: " + device.state());
		if (script != null) {
			for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				step(device, line);
				System.out.println(line + ": " + device.state());
			}
		}
		device.close();
	}

	private static void step(Device device, String line) throws Exception {
		// A missing argument throws ArrayIndexOutOfBoundsException and a bad number
		// NumberFormatException, either of which ends the run.
		String[] w = line.split("\\s+");
		switch (w[0]) {
			case "tap":
				device.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "drag":
				device.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]),
						Integer.parseInt(w[4]), Long.parseLong(w[5]));
				break;
			case "wait":
				device.waitMs(Long.parseLong(w[1]));
				break;
			case "back":
				device.back();
				break;
			case "dialog":
				// Any word other than "ok" counts as cancel.
				device.dialog(w[1].equals("ok"));
				break;
			case "type":
				// Takes everything after "type" so the text keeps its inner spaces, which the
				// split would lose.
				device.type(line.substring(4).trim());
				break;
			case "tilt":
				device.tilt(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]));
				break;
			case "shot":
				System.out.println("  wrote " + device.shot(w[1]));
				break;
			default:
				// An unknown first word stops the script with the whole line in the message.
				throw new IllegalArgumentException("unknown step: " + line);
		}
	}
}
