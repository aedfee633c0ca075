/*
 * Plays the three modes through the headless host, chosen by selectedMode -1, 0 and 1. Reflection
 * is used to move substances onto the ball, backdate clocks and read what was saved. Each test
 * starts at the main menu with a music player that records the last volume set. It waits for the
 * game state a step lands in before touching fields, because the game loop runs on its own thread.
 */
package Main;

import static Main.GameHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class GameModesTest {
	private SpriteField player;
	/**
	 * Written on the game's thread and read by the test's, hence volatile; -1 means no volume has
	 * been set yet.
	 */
	private volatile int volume = -1;

	@Before
	public void mainMenu() throws Exception {
		toMainMenu();
		player = (SpriteField) get(game, "player");
		// Swapped in before any mode starts, so the volume a mode's reset sets is caught here.
		GameCanvas2.music = new MusicPlayer("/spotmusic.mid") {
			void setVolume(int percent) {
				volume = percent;
				super.setVolume(percent);
			}
		};
	}

	// from the main menu through the mode select, the mode's intro the first time and the loading screen
	private static void enterMode(int mode, int lastState) throws Exception {
		key(SELECT);
		waitForMenu(7);
		menu.selectedMode = mode;
		key(SELECT);
		// A state still at 0 means the mode's intro is showing, and one more select passes it; a
		// mode played before skips the intro.
		if (game.lastState == 0) {
			key(SELECT);
		}
		waitForGame(lastState);
	}

	private static void enterStory(int bestDay, int stage) throws Exception {
		// Set before entering, because the number of unlocked stages is taken from it: 75 opens 2
		// stages.
		game.bestDay = bestDay;
		enterMode(-1, 10);
		set(game, "stageIndex", stage);
		key(SELECT);
		waitForGame(1);
	}

	private int[] field(String name) throws Exception {
		return (int[]) get(player, name);
	}

	// sends the other substances off the screen, to come back from its edges, and puts the one in slot on the ball
	private void onBall(int slot) throws Exception {
		int[] x = field("posX"), y = field("posY");
		// Slot 0 is the ball. Every other slot is parked at x -100, off the left edge, and only
		// the chosen one is placed 8 pixels right of and below the ball.
		for (int i = 1; i < 40; i++) {
			x[i] = i == slot ? x[0] + 8 : -100;
		}
		// Stopping it keeps the substance on the ball until the game loop checks for a touch in
		// the 150 ms wait.
		player.velX[slot] = 0;
		player.velY[slot] = 0;
		y[slot] = y[0] + 8;
		Thread.sleep(150);
	}

	/**
	 * Puts the last drift time far past any day these tests reach; in the first test, a value one
	 * day behind the counter moves lives by one, which would upset the counts.
	 */
	private static void noDrift() throws Exception {
		set(game, "lastSpawnTime", 100000);
	}

	/**
	 * Opens the named store, reads one record and closes it again, so the value checked is the one
	 * the game persisted.
	 */
	private static int saved(String store, int recordId) {
		Storage storage = new Storage(store);
		storage.recordStore = storage.open();
		int value = storage.readInt(recordId);
		storage.close();
		return value;
	}

	private static void pause() throws Exception {
		key(LEFT_SOFT);
		// If the first press has not yet reached pause state 5, a second press after half a second
		// does.
		if (game.lastState != 5) {
			Thread.sleep(500);
			key(LEFT_SOFT);
		}
		waitForGame(5);
	}

	@Test
	public void storyUnlocksStagesByBestDayThenDaysPassAndTheBalanceDrifts() throws Exception {
		game.bestDay = 75;
		enterMode(-1, 10);
		assertEquals(2, intOf(game, "unlockedStages"));
		key(UP);
		assertEquals(2, intOf(game, "stageIndex"));
		key(DOWN);
		assertEquals(1, intOf(game, "stageIndex"));
		key(SELECT);
		waitForGame(1);
		// Stage 1 opens on day 31, and the test then waits for the counter to move to 32.
		assertEquals(31, intOf(game, "elapsedSeconds"));
		waitFor("day 32", new Condition() {
			public boolean holds() {
				return intOf(game, "elapsedSeconds") == 32;
			}
		});
		onBall(0);
		// hits while the test waited may have put the balance near its end or the ball over the day counter
		player.lives = 6;
		player.setX(180);
		player.setY(320);
		int lives = player.lives;
		set(game, "lastSpawnTime", 31);
		Thread.sleep(100);
		assertEquals(lives + 1, player.lives);
		// the day counter and the balance bar, in a frame where no substance passes over them
		waitFor("the day counter and the balance bar", new Condition() {
			public boolean holds() {
				// A white day counter and a yellow-green balance bar at these points show both are
				// drawn once no substance covers them.
				return pixel(12, 35) == 0xffffff && pixel(65, 590) == 0xc8c83c;
			}
		});
	}

	@Test
	public void storySubstancesActOnTheBallWhenTheyTouchIt() throws Exception {
		enterStory(150, 3);
		noDrift();
		player.lives = 6;
		// Starting at 6 lives: slot 1 gives 5, slot 4 gives 6 again and slot 12 gives 4; from 9,
		// slot 13 gives 11.
		onBall(1);
		assertEquals("blue", 5, player.lives);
		onBall(4);
		assertEquals("yellow", 6, player.lives);
		onBall(12);
		assertEquals("green below the middle", 4, player.lives);
		player.lives = 9;
		onBall(13);
		assertEquals("green above the middle", 11, player.lives);
		player.lives = 6;
		assertFalse(game.mirrored);
		onBall(11);
		assertTrue("blue flower", game.mirrored);
		int[] x = field("posX"), y = field("posY");
		// Each of six pink hits in a row must move the ball and leave both of its coordinates at 0
		// or above.
		for (int hit = 0; hit < 6; hit++) {
			int ballX = x[0], ballY = y[0];
			onBall(9);
			assertTrue("pink", ballX != x[0] || ballY != y[0]);
			assertTrue("pink on the screen: " + x[0] + "," + y[0], x[0] >= 0 && y[0] >= 0);
		}
	}

	@Test
	public void storyEndsOffTheBarSavesTheBestDayAndRestartsTheStage() throws Exception {
		enterStory(75, 2);
		noDrift();
		// Cleared so that the game over can be seen as the moment bestDay turns positive.
		game.bestDay = 0;
		player.lives = 20;
		waitFor("game over", new Condition() {
			public boolean holds() {
				return game.bestDay > 0;
			}
		});
		// Stage 2 ends at once on day 71, which is both the best day and record 1 of store s14.
		assertEquals(71, game.bestDay);
		assertEquals(71, saved("s14", 1));
		Thread.sleep(100);
		assertEquals(0xb41414, pixel(180, 320));
		key(RIGHT_SOFT);
		// The right soft key restarts stage 2 from its first day, 71, with the over flag cleared.
		assertEquals(71, intOf(game, "elapsedSeconds"));
		assertFalse(((Boolean) get(game, "stageOver")).booleanValue());
		// Ends the stage again; this time the left soft key goes back to mode select, state 7.
		player.lives = -1;
		Thread.sleep(200);
		key(LEFT_SOFT);
		waitForMenu(7);
	}

	@Test
	public void storyDay180PlaysTheEndingThenTheBadgeDialog() throws Exception {
		game.completedCount = 0;
		enterStory(150, 3);
		noDrift();
		player.lives = 6;
		set(game, "startTime", new Long(System.currentTimeMillis() - 179 * 3000L - 2800L));
		waitFor("the ending", new Condition() {
			public boolean holds() {
				return game.stageDone;
			}
		});
		assertEquals(1, game.completedCount);
		// The completed count goes up by one and is saved as record 2 of s14.
		assertEquals(1, saved("s14", 2));
		waitFor("the badge dialog", new Condition() {
			public boolean holds() {
				return player.timer > 31;
			}
		});
		assertEquals(0xf0e6c8, pixel(40, 230));
		key(LEFT_SOFT);
		waitForMenu(5);
	}

	@Test
	public void growAbsorbsPinkLosesEnergyOnHitsIsImmuneAfterBlueFlowerAndEndsAtNoEnergy() throws Exception {
		// Grow mode lands in state 3: slot 5 adds one growth, and slot 1 takes energy to 4 and
		// sets the dying flag until the hit passes.
		enterMode(0, 3);
		onBall(5);
		assertEquals("pink", 1, player.growth);
		onBall(1);
		assertEquals("blue", 4, player.energy);
		assertTrue(player.dying);
		waitFor("the hit to pass", new Condition() {
			public boolean holds() {
				return !player.dying;
			}
		});
		player.growth = 9;
		Thread.sleep(100);
		// At growth 9, slot 1 acts as the blue flower; while exploded is set, slot 2 leaves energy
		// as it was.
		onBall(1);
		assertTrue("blue flower", player.exploded);
		int energy = player.energy;
		onBall(2);
		assertEquals("immune", energy, player.energy);
		waitFor("the immunity to pass", new Condition() {
			public boolean holds() {
				return !player.exploded && !player.dying;
			}
		});
		// Growth 20 starts the guard flash. Slot 3 then adds one energy and ends the flash, and at
		// growth 40 the flash returns, so slot 4 changes nothing.
		player.growth = 20;
		Thread.sleep(100);
		assertTrue(game.guardFlash);
		energy = player.energy;
		onBall(3);
		assertEquals("bonus", energy + 1, player.energy);
		assertFalse(game.guardFlash);
		player.growth = 40;
		Thread.sleep(100);
		assertTrue(game.guardFlash);
		onBall(4);
		assertEquals("hit during the flash", energy, player.energy);
		// the grow mode goes on past the story's last day
		int completed = game.completedCount;
		set(game, "startTime", new Long(System.currentTimeMillis() - 180 * 3000L - 2000L));
		// Energy is topped up on each poll so that the mode cannot end before day 181 is reached.
		waitFor("day 181", new Condition() {
			public boolean holds() {
				player.energy = 5;
				return intOf(game, "elapsedSeconds") == 181;
			}
		});
		assertFalse(game.stageDone);
		assertEquals(completed, game.completedCount);
		game.bestGrowth = 0;
		// Zero energy ends the mode, and the growth is saved as the best in record 1 of s12.
		player.energy = 0;
		Thread.sleep(100);
		assertEquals(player.growth, game.bestGrowth);
		assertEquals(player.growth, saved("s12", 1));
	}

	@Test
	public void challengeSpawnsSubstancesScoresAndSavesTheBestScore() throws Exception {
		// Challenge mode lands in state 2 with slot 8 empty, marked -1, until new substances
		// spawn.
		enterMode(1, 2);
		assertEquals(-1, player.kind[8]);
		// substances that reach the ball while it waits must not end the game before the test's own hit
		waitFor("two new substances", new Condition() {
			// Lives are reset on each poll so that earlier hits cannot end the game before the
			// test's own hit.
			public boolean holds() {
				player.lives = 6;
				return player.kind[7] != -1 && player.kind[8] != -1;
			}
		});
		int score = player.score;
		// A kind 0 substance on the ball scores 20 and frees its slot back to -1.
		player.kind[1] = 0;
		onBall(1);
		assertEquals(score + 20, player.score);
		assertEquals(-1, player.kind[1]);
		game.bestScore = 0;
		// Twenty lives ends the game, and the score becomes the best score in record 1 of show1.
		player.lives = 20;
		Thread.sleep(100);
		assertEquals(player.score, game.bestScore);
		assertEquals(player.score, saved("show1", 1));
	}

	@Test
	public void pauseMenuChoosesSoundHelpResumeQuitAndPausesWhenHidden() throws Exception {
		// Level 3 of the slider's 0 to 6 is heard as volume 50; one step left in the pause sound
		// menu gives 33.
		menu.sliderValue = 3;
		enterMode(1, 2);
		// the game state is set before the mode's reset starts the tune
		waitFor("the tune at the slider's volume", new Condition() {
			public boolean holds() {
				return volume == 50;
			}
		});
		assertEquals(Player.STARTED, GameCanvas2.music.player.getState());
		pause();
		assertEquals(0, intOf(game, "menuSelection"));
		key(DOWN);
		key(SELECT);
		waitForMenu(2);
		key(LEFT);
		key(RIGHT_SOFT);
		waitForGame(5);
		assertEquals(33, volume);
		key(DOWN);
		key(SELECT);
		waitForMenu(4);
		assertEquals(2, menu.pageIndex);
		key(RIGHT_SOFT);
		waitForGame(5);
		key(DOWN);
		// Down from the help row moves the selection to -1, and up brings it back.
		assertEquals(-1, intOf(game, "menuSelection"));
		key(UP);
		long startTime = ((Long) get(game, "startTime")).longValue();
		Thread.sleep(1000);
		key(RIGHT_SOFT);
		waitForGame(2);
		// Resuming moves startTime forward by at least the second spent paused, so paused time is
		// not counted as days.
		assertTrue(((Long) get(game, "startTime")).longValue() - startTime >= 1000);
		// the host hides the game: the music stops and play pauses
		Display.getDisplay(GameMID.instance).setCurrent(new Form("call"));
		waitForGame(5);
		assertEquals(Player.PREFETCHED, GameCanvas2.music.player.getState());
		Display.getDisplay(GameMID.instance).setCurrent(game);
		Thread.sleep(300);
		assertEquals(Player.STARTED, GameCanvas2.music.player.getState());
		player.score = 70;
		game.bestScore = 0;
		key(UP);
		key(UP);
		// Quitting from pause keeps the score of 70 as the best score, returns to mode select and
		// sets volume 0.
		key(SELECT);
		waitForMenu(7);
		assertEquals(70, game.bestScore);
		assertEquals(0, volume);
	}

	@Test
	public void dragSteersTheBallFasterAfterReleaseAndReversedAfterBlueFlower() throws Exception {
		enterMode(1, 2);
		int[] x = field("posX");
		onBall(0);
		display().pointerPressed(100, 300);
		display().pointerDragged(200, 300);
		int from = x[0];
		Thread.sleep(100);
		// Folds the move into -180 to 179 for a screen 360 wide: a ball going from 350 to 10 gives
		// (-340+540)%360-180, which is 20 to the right.
		int moved = (x[0] - from + 540) % 360 - 180;
		assertTrue("right: " + moved, moved > 0);
		display().pointerReleased(200, 300);
		Thread.sleep(300);
		// After release, the steering speed stays at 17.
		assertEquals(17, intOf(game, "dragSpeed"));
		// Once mirrored is set, the same rightward drag moves the ball left.
		game.mirrored = true;
		display().pointerPressed(100, 300);
		display().pointerDragged(200, 300);
		from = x[0];
		Thread.sleep(100);
		moved = (x[0] - from + 540) % 360 - 180;
		assertTrue("reversed: " + moved, moved < 0);
		display().pointerReleased(200, 300);
	}
}
