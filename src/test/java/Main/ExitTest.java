/*
 * Checks that the main menu's last item opens menu state 6, where the right soft key returns to
 * the main menu and the left soft key ends the MIDlet.
 */
package Main;

import static Main.GameHost.*;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitGoesBackOnRightSoftKeyAndEndsTheMidletOnLeft() throws Exception {
		toMainMenu();
		key(LEFT);
		key(SELECT);
		waitForMenu(6);
		key(RIGHT_SOFT);
		waitForMenu(0);
		key(SELECT);
		waitForMenu(6);
		key(LEFT_SOFT);
		// Ending happens on another thread, so the test polls until the host reports a different
		// current MIDlet.
		waitFor("the MIDlet ends", new Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != GameMID.instance;
			}
		});
		assertNotSame(GameMID.instance, MIDletBridge.getCurrentMIDlet());
	}
}
