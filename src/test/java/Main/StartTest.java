/*
 * Checks the start order: menu state 22, then 23, and then the left soft key brings main menu
 * state 0.
 */
package Main;

import org.junit.Test;

public class StartTest {
	@Test
	public void logosThenSoundPromptThenLeftSoftKeyBringsMainMenu() throws Exception {
		GameHost.start();
		GameHost.waitForMenu(22);
		GameHost.waitForMenu(23);
		GameHost.key(GameHost.LEFT_SOFT);
		GameHost.waitForMenu(0);
	}
}
