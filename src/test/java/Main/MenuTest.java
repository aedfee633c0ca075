/*
 * Drives the main menu, volume slider, about text, help pages and mode select with keys, taps and
 * drags, and reads the menu's private fields by reflection. Before each test, the game returns to
 * the main menu with the completed count at 0, which keeps item 5 out of the main menu's cycle.
 */
package Main;

import static Main.GameHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	@Before
	public void mainMenu() throws Exception {
		toMainMenu();
		game.completedCount = 0;
	}

	private static int menuItem() throws Exception {
		return ((Integer) get(menu, "menuItem")).intValue();
	}

	private static int scrollOffset() throws Exception {
		return ((Integer) get(menu, "scrollOffset")).intValue();
	}

	@Test
	public void mainMenuWrapsSkipsBadgesUntilAStoryIsFinishedAndAnswersTouch() throws Exception {
		// With nothing completed, right goes 1, 2, 3, 4, 6 and wraps to 1, skipping item 5; left
		// from 1 wraps to 6.
		int[] right = { 2, 3, 4, 6, 1 };
		for (int i = 0; i < right.length; i++) {
			key(RIGHT);
			assertEquals(right[i], menuItem());
		}
		key(LEFT);
		assertEquals(6, menuItem());
		key(LEFT);
		assertEquals(4, menuItem());
		// One completed story brings item 5 into the cycle, so right from 4 now gives 5.
		game.completedCount = 1;
		key(RIGHT);
		assertEquals(5, menuItem());
		// the arrows beside the title and the title itself
		tap(20, 540);
		assertEquals(4, menuItem());
		tap(340, 540);
		assertEquals(5, menuItem());
		tap(180, 540);
		waitForMenu(5);
		assertEquals(0x3c78dc, pixel(100, 400));
		key(RIGHT_SOFT);
		waitForMenu(0);
	}

	@Test
	public void volumeSliderStopsAtItsEnds() throws Exception {
		key(RIGHT);
		key(SELECT);
		waitForMenu(2);
		// Five presses are enough to reach 0 from any level the earlier tests leave, and pressing
		// beyond the end stays at 0.
		for (int i = 0; i < 5; i++) {
			key(LEFT);
		}
		assertEquals(0, menu.sliderValue);
		// the green fill shows inside the frame only as far as the level
		assertNotEquals(0x50dc50, pixel(180, 320));
		// Eight presses would go past the top, but the level stops at 6, where the green fill
		// reaches the centre.
		for (int i = 0; i < 8; i++) {
			key(RIGHT);
		}
		assertEquals(6, menu.sliderValue);
		assertEquals(0x50dc50, pixel(180, 320));
		key(RIGHT_SOFT);
		waitForMenu(0);
	}

	@Test
	public void aboutShowsTheTextWrappedToTheScreen() throws Exception {
		key(RIGHT);
		key(RIGHT);
		key(SELECT);
		waitForMenu(3);
		Vector lines = (Vector) get(menu, "modeTextLines");
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			assertTrue(Settings.font.stringWidth((String) lines.elementAt(i)) <= Settings.textWidth);
			joined.append(i == 0 ? "" : " ").append(lines.elementAt(i));
		}
		assertTrue(lines.size() > 1);
		// Rejoining the lines with single spaces gives back the text unchanged, so wrapping drops
		// only the separators between words.
		assertEquals(new TextData().text, joined.toString());
		key(RIGHT_SOFT);
		waitForMenu(0);
	}

	@Test
	public void helpPagesWrapAndScrollStopsAtTheEnds() throws Exception {
		key(LEFT);
		key(LEFT);
		key(SELECT);
		waitForMenu(4);
		assertEquals(0, menu.pageIndex);
		// The three help pages wrap: left from page 0 gives 2, and right from 2 gives 0.
		key(LEFT);
		assertEquals(2, menu.pageIndex);
		key(RIGHT);
		assertEquals(0, menu.pageIndex);
		key(RIGHT);
		assertEquals(1, menu.pageIndex);
		hold(DOWN, 200);
		assertTrue(scrollOffset() > 0);
		// A four-second hold reaches the end; holding longer leaves the offset where it is, and
		// holding up goes back to 0.
		hold(DOWN, 4000);
		int end = scrollOffset();
		hold(DOWN, 500);
		assertEquals(end, scrollOffset());
		hold(UP, 4000);
		assertEquals(0, scrollOffset());
		// The offset follows the drag: from y 400 to 350 it is 50, and back to 380 it is 400-380,
		// which is 20.
		drag(180, 400, 180, 350);
		assertEquals(50, scrollOffset());
		display().pointerDragged(180, 380);
		Thread.sleep(100);
		assertEquals(20, scrollOffset());
		key(RIGHT_SOFT);
		waitForMenu(0);
	}

	@Test
	public void modeSelectWrapsShowsTheIntroOnceThenLoadsTheMode() throws Exception {
		key(SELECT);
		waitForMenu(7);
		// Story, -1, is chosen first; up wraps to 1 and down moves through -1 to 0.
		assertEquals(-1, menu.selectedMode);
		key(UP);
		assertEquals(1, menu.selectedMode);
		key(DOWN);
		assertEquals(-1, menu.selectedMode);
		key(DOWN);
		assertEquals(0, menu.selectedMode);
		// a tap on the story row
		tap(180, 250);
		assertEquals(-1, menu.selectedMode);
		key(SELECT);
		// State 17 is the story intro, shown on the first select only; loading, state 12, then
		// leads to stage select, state 10.
		waitForMenu(17);
		key(RIGHT_SOFT);
		waitForMenu(7);
		key(SELECT);
		waitForMenu(17);
		key(SELECT);
		waitForGame(12);
		waitForGame(10);
		key(RIGHT_SOFT);
		waitForMenu(7);
		// the intro comes only the first time
		key(SELECT);
		waitForGame(12);
		waitForGame(10);
	}
}
