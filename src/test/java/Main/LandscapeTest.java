/*
 * Starts the MIDlet on a 640 by 360 screen and checks that it stays in menu state 21, with a black
 * corner and white pixels in rows 72 to 139.
 */
package Main;

import static Main.GameHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LandscapeTest {
	@Test
	public void aScreenWiderThanHighShowsOnlyTheNotice() throws Exception {
		start("640", "360");
		Thread.sleep(3000);
		assertEquals(21, menu.state);
		assertEquals(0, pixel(5, 5));
		int white = 0;
		for (int x = 0; x < 640; x++) {
			for (int y = 72; y < 140; y++) {
				if (pixel(x, y) == 0xffffff) {
					white++;
				}
			}
		}
		assertTrue(white > 100);
	}
}
