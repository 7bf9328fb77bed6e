/*
 * Plays a shoot-out chosen from the main menu through the host, kicking for the user whenever a
 * kick is awaited. It then checks three things: at least five kicks were counted, the menus came
 * back, and the two sides' values at index 15 of frameData differ.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShootOutTest {
    @Test
    public void aShootOutFromTheMainMenuIsPlayedToItsEndAndReturnsToTheMenus() {
        GameHost.toMainMenu();
        GameHost.choose(1);
        assertEquals(3, GameState2.matchMode);
        GameHost.press(GameHost.FIRE);
        GameHost.press(GameHost.RIGHT);
        GameHost.press(GameHost.FIRE);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("the first kick", () -> GameScreen.phase == 6 && GameState2.matchState == 1024);
        assertEquals(4, GameState2.matchPeriod);
        // A one-element array lets the lambda keep the largest selectedIndex seen across all
        // polls.
        int[] kicks = new int[1];
        GameHost.waitFor("the shoot-out to be decided", 150, () -> {
            kicks[0] = Math.max(kicks[0], GameState2.selectedIndex);
            // Each poll answers a waiting kick: state 1024 with item 16384 gets a tap, and with
            // item 32768 a 400 ms hold. The poll then sleeps 300 ms, and the loop ends once the
            // phase leaves 6.
            if (GameState2.matchState == 1024 && GameState2.selectedItem == 16384) {
                GameHost.press(GameHost.SHOOT);
            } else if (GameState2.matchState == 1024 && GameState2.selectedItem == 32768) {
                GameHost.hold(GameHost.SHOOT, 400);
            }
            GameHost.sleep(300);
            return GameScreen.phase != 6;
        });
        GameHost.waitFor("the menus", () -> GameScreen.phase == 4);
        assertTrue("at least three kicks each", kicks[0] >= 5);
        short[] home = GameTables.frameData[0];
        short[] away = GameTables.frameData[1];
        assertTrue("a winner", home[15] != away[15]);
    }
}
