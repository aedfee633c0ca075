/*
 * Loads images, wraps text into lines for a given font width, draws strings, sleeps and picks
 * random numbers for the game. Image loading prints the name and returns null when the resource
 * cannot be read, so callers must handle a null image. Each helper is independent of the others,
 * and only the random source is shared state.
 */
package Main;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameResources {
	private static Random random = new Random();

	static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (IOException loadError) {
			System.out.println("can not load " + name);
			return null;
		}
	}

	// the lines of text, cut at the separator, that each fit in width
	static Vector wrapText(String text, Font font, int width, String separator) {
		// Words are joined greedily: each word goes onto the current line until the joined width
		// would pass width, and then the line is closed. Empty text gives an empty vector.
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf(separator, start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			start = end + separator.length();
			String joined = line.length() == 0 ? word : line + separator + word;
			// The check on an empty line lets a single word wider than width stand alone on its
			// own line instead of looping or being dropped.
			if (line.length() > 0 && font.stringWidth(joined) > width) {
				lines.addElement(line);
				line = word;
			} else {
				line = joined;
			}
		}
		if (line.length() > 0) {
			lines.addElement(line);
		}
		return lines;
	}

	static void drawString(String text, int x, int y, int anchor, Graphics graphics) {
		graphics.drawString(text, x, y, anchor);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException interrupted) {
		}
	}

	// min and max both included
	static int randomInt(int min, int max) {
		// The remainder lies between -(n-1) and n-1, so abs gives 0 to n-1; with min 1 and max 6,
		// n is 6 and the result is 1 to 6.
		return min + Math.abs(random.nextInt() % (max - min + 1));
	}
}
