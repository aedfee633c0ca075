package Main;

import static Main.GameHost.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordsTest {
	private static void store(String name, int[] values) {
		Storage storage = new Storage(name);
		storage.recordStore = storage.open();
		for (int i = 0; i < values.length; i++) {
			storage.addInt(values[i]);
		}
		storage.close();
	}

	@Test
	public void savedRecordsAreReadAtStartAndUnlockStagesBadgesAndModes() throws Exception {
		// the records a earlier run saved, in the stores before the first logo ends
		start();
		// s14 holds the best day then the completed count, s12 the best growth, and show1 the best
		// score.
		store("s14", new int[] { 150, 2 });
		store("s12", new int[] { 42 });
		store("show1", new int[] { 1234 });
		waitForMenu(23);
		key(LEFT_SOFT);
		waitForMenu(0);
		assertEquals(150, game.bestDay);
		assertEquals(2, game.completedCount);
		assertEquals(42, game.bestGrowth);
		assertEquals(1234, game.bestScore);
		// the badges are on the main menu
		key(LEFT);
		key(LEFT);
		assertEquals(5, intOf(menu, "menuItem"));
		key(RIGHT);
		key(RIGHT);
		// no intro for a mode played before; the stages up to day 150 are open
		key(SELECT);
		waitForMenu(7);
		key(SELECT);
		waitForGame(12);
		waitForGame(10);
		// A best day of 150 opens three stages.
		assertEquals(3, intOf(game, "unlockedStages"));
	}
}
