/*
 * MIDlet entry point that keeps itself in a static field and, on every start or resume, shows one
 * game canvas created only on the first start.
 */
package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMID extends MIDlet {
	static GameMID instance;
	private GameCanvas2 canvas;

	public GameMID() {
		instance = this;
	}

	protected final void startApp() {
		// Resuming after a pause reuses the existing canvas, so the game state survives.
		if (canvas == null) {
			canvas = new GameCanvas2(false);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}
}
