/*
 * Boots the midlet in the host and waits until phase 0, the loading phase, ends.
 */
package unnamed;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletStartsInTheHostAndItsLoadingPhaseRuns() {
        GameHost.start();
        GameHost.waitFor("the boot loading phase has finished", () -> GameScreen.phase != 0);
    }
}
