/*
 * Choosing the eighth main-menu entry ends the MIDlet, which shows as MicroEmulator dropping its
 * context.
 */
package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitClosesTheMidlet() {
        GameHost.toMainMenu();
        GameHost.choose(7);
        GameHost.waitFor("the MIDlet to be closed", () -> MIDletBridge.getMIDletContext(GameScreen.project) == null);
    }
}
