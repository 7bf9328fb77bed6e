/*
 * Plays from kick-off with keys to check ball control, running, passing, shooting and defending.
 * yOffsets holds the player with the ball, zOffsets the controlled player, and layerFlags the
 * ball.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchTest {
    private static int[] ball() {
        return GameTables.layerFlags;
    }

    @Test
    public void kickOffRunPassShootAndDefend() {
        GameHost.kickOff();
        GameHost.waitForHumanBall();
        int[] player = GameTables.yOffsets;
        // While the user's side has the ball, the carrier is also the controlled player.
        assertSame("the player with the ball is controlled", player, GameTables.zOffsets);

        int y = player[1];
        GameHost.hold(GameHost.RIGHT, 1500);
        assertTrue("right runs towards +y", player[1] > y + 300);
        assertSame(player, GameTables.yOffsets);

        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("the pass", () -> GameTables.yOffsets != player);
        // The ball keeps its last toucher as the passer's number doubled, so player 5 would give
        // 10.
        assertEquals("the passer last touched the ball", player[13] << 1, ball()[14]);
        GameHost.waitForHumanBall();
        assertNotSame(player, GameTables.yOffsets);
        assertSame(GameTables.yOffsets, GameTables.zOffsets);

        GameHost.waitFor("the first minute", () -> GameState2.matchMinute > 0);
        GameHost.waitForHumanBall();
        int[] shooter = GameTables.yOffsets;
        GameHost.press(GameHost.SHOOT);
        GameHost.waitFor("the shot or clearance", () -> GameTables.yOffsets != shooter);
        // Either the ball is moving or play has stopped for the clearance.
        assertTrue("the ball flies", ball()[3] != 0 || ball()[4] != 0 || GameState2.matchState != 2);

        GameHost.waitFor("the other side to have the ball", () -> GameTables.yOffsets != null
                && ResourceInit.sideOf(GameTables.yOffsets) == 1 && GameState2.matchState == 2);
        // Once the other side has the ball, control moves to a user-side player in state 13.
        GameHost.waitFor("control to pass to a chaser", () -> GameTables.zOffsets != null && GameTables.zOffsets[22] == 13);
        assertEquals(0, ResourceInit.sideOf(GameTables.zOffsets));
    }
}
