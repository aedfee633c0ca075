package Main;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the real MIDlet in MicroEmulator's headless host and drives it with the key codes and pointer calls the host sends.
final class GameHost {
	/**
	 * These are the key codes the host sends for the soft keys, select and the arrows.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	interface Condition {
		boolean holds();
	}

	static GameCanvas2 game;
	static GameScreen menu;

	// starts the MIDlet once for this JVM and answers the sound prompt, which brings the main menu
	static void startToMainMenu() throws Exception {
		// A set game means the MIDlet already runs in this JVM, and starting it again is skipped.
		if (game == null) {
			start();
			// Menu state 23 is the sound prompt, and the left soft key answers it.
			waitForMenu(23);
			key(LEFT_SOFT);
			waitForMenu(0);
		}
	}

	static void start() throws Exception {
		start("360", "640");
	}

	static void start(String width, String height) throws Exception {
		// The host is told to use a resizable device of the given width and height.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", width, height, "Main.GameMID" });
		waitFor("the canvas is shown", new Condition() {
			public boolean holds() {
				return GameMID.instance != null && Display.getDisplay(GameMID.instance).getCurrent() != null;
			}
		});
		game = (GameCanvas2) Display.getDisplay(GameMID.instance).getCurrent();
		// menuController is static, so it is read without an owner.
		Field field = GameCanvas2.class.getDeclaredField("menuController");
		field.setAccessible(true);
		menu = (GameScreen) field.get(null);
	}

	// brings the game back to the main menu with its first item chosen, wherever a test left it
	static void toMainMenu() throws Exception {
		startToMainMenu();
		// Setting the state fields directly leaves whatever screen the last test was on without
		// pressing any keys.
		game.lastState = 0;
		menu.state = 0;
		set(menu, "menuItem", 1);
		// This gives the game loop a frame to draw the new state.
		Thread.sleep(100);
	}

	static int intOf(Object owner, String name) {
		try {
			return ((Number) get(owner, name)).intValue();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static Object get(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	// the colour of a pixel of the screen the game last drew
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		try {
			// The screen the game last drew is read from the host's private buffer.
			Field field = GameCanvas.class.getDeclaredField("offscreenBuffer");
			field.setAccessible(true);
			((Image) field.get(game)).getRGB(rgb, 0, 1, x, y, 1, 1);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// Dropping alpha lets the result be compared with 0xRRGGBB literals.
		return rgb[0] & 0xffffff;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void key(int keyCode) throws InterruptedException {
		DisplayAccess display = display();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		// The pause gives the game loop time to see the key before the next one is sent.
		Thread.sleep(150);
	}

	// a key held down for some frames of the game loop
	static void hold(int keyCode, long millis) throws InterruptedException {
		display().keyPressed(keyCode);
		Thread.sleep(millis);
		display().keyReleased(keyCode);
		Thread.sleep(100);
	}

	static void tap(int x, int y) throws InterruptedException {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		Thread.sleep(150);
	}

	static void drag(int x, int y, int toX, int toY) throws InterruptedException {
		display().pointerPressed(x, y);
		// The pointer is left pressed, so a later drag continues the same gesture.
		display().pointerDragged(toX, toY);
		Thread.sleep(150);
	}

	static void waitForMenu(final int state) throws InterruptedException {
		waitFor("menu state " + state, new Condition() {
			public boolean holds() {
				// Menu states only count while the game is in state 0.
				return game.lastState == 0 && menu.state == state;
			}
		});
	}

	static void waitForGame(final int lastState) throws InterruptedException {
		waitFor("game state " + lastState, new Condition() {
			public boolean holds() {
				return game.lastState == lastState;
			}
		});
	}

	static void waitFor(String what, Condition condition) throws InterruptedException {
		// After 20 seconds the test fails instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				Assert.fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
