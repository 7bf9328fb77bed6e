/*
 * Starts one match for the whole class and forces stoppages into open play. It does this by
 * calling the game's whistle, release and unit-state code, or by writing ball and unit fields
 * directly. expectAndTake waits for a stoppage bit in matchState, then keeps answering as the user
 * until matchState is 2 again. Each test therefore first waits for open play and leaves the shared
 * match in it for the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StoppageTest {
    @BeforeClass
    public static void startMatch() {
        GameHost.kickOff();
    }

    /** Waits for screen, then takes the set piece as the user until open play goes on. */
    private static void expectAndTake(String what, int screen) {
        // screen is a bit mask: the wait ends once any of its bits is set in matchState, so
        // several restarts can be passed at once, as 64 | 67108864 is below.
        GameHost.waitFor(what, () -> (GameState2.matchState & screen) != 0);
        GameHost.waitFor(what + " taken and play going on", () -> {
            if (GameState2.matchState == 1024 && GameState2.selectedItem == 16384) {
                GameHost.press(GameHost.SHOOT);
            } else if (GameState2.matchState == 1024 && GameState2.selectedItem == 32768) {
                GameHost.hold(GameHost.SHOOT, 500);
            } else {
                GameHost.press(GameHost.FIRE);
            }
            // slower than a double tap
            GameHost.sleep(500);
            return GameState2.matchState == 2;
        });
    }

    /**
     * Away unit in slot 5, the player every whistle here is blown against; field 43 is the count
     * the booking checks read.
     */
    private static int[] opponent() {
        return GameTables.layerGrid[1][5];
    }

    @Test
    public void foulsAndCardsStopPlayAndAreTaken() {
        GameHost.waitFor("open play", () -> GameState2.matchState == 2);
        // The away count at frameData[1][10] is read first, so only the rise from this one whistle
        // is checked.
        int fouls = GameTables.frameData[1][10];
        ResourceInit.whistle(0, 2, new int[] {8471, 16007}, opponent());
        expectAndTake("a free kick", 268435456);
        assertEquals(fouls + 1, GameTables.frameData[1][10]);

        ResourceInit.whistle(0, 3, new int[] {8471, 16007}, opponent());
        GameHost.waitFor("the booking", () -> GameState2.matchState == 65536);
        assertEquals(1, opponent()[43]);
        expectAndTake("the free kick after the booking", 268435456);
        ResourceInit.whistle(0, 3, new int[] {8471, 16007}, opponent());
        GameHost.waitFor("the second yellow", () -> opponent()[43] == 2);
        expectAndTake("the free kick after the sending-off", 268435456);
        assertEquals(1, GameTables.frameData[1][11]);

        int[] attacker = GameTables.layerGrid[0][9];
        // Picks y 2000 when goalY of the attacker is 0 and 30000 otherwise, placing the foul near
        // that goal so a penalty is expected.
        int y = ResourceInit.goalY(attacker) == 0 ? 2000 : 30000;
        ResourceInit.whistle(0, 2, new int[] {8471, y}, opponent());
        expectAndTake("a penalty", 1024);
    }

    @Test
    public void aPassToAPlayerBeyondTheLastDefenderIsOffside() {
        GameHost.waitFor("open play", () -> GameState2.matchState == 2);
        int[] passer = GameTables.layerGrid[1][9];
        int[] receiver = GameTables.layerGrid[1][10];
        // The receiver is put near his own side's target goal while the first offside line is set
        // at 16007. The passer is then made the ball owner.
        receiver[1] = ResourceInit.goalY(receiver) == 0 ? 2000 : 30000;
        GameState2.offsideLines[0] = 16007;
        GameTables.yOffsets = passer;
        receiver[13] = 10;
        // 10 << 1 | 1 equals 21: the receiver's index 10 shifted left, with the low bit set.
        passer[25] = 10 << 1 | 1;
        ResourceInit.setUnitState(passer, 3);
        // cursorY is read straight after setUnitState returns, without any wait.
        assertEquals("offside", 4, GameState2.cursorY);
        expectAndTake("the offside free kick", 268435456);
        assertEquals(1, GameTables.frameData[1][13]);
    }

    @Test
    public void aBallOverTheGoalLineGivesACornerOrAGoalKick() {
        GameHost.waitFor("open play", () -> GameState2.matchState == 2 && GameTables.yOffsets != null);
        int[] owner = GameTables.yOffsets;
        ResourceInit.release(owner);
        int[] ball = GameTables.layerFlags;
        // The released ball is moved to x 4000, y 31800 with field 4 at 400. The wait below
        // accepts either restart bit, since which one follows is not fixed here.
        ball[0] = 4000;
        ball[1] = 31800;
        ball[4] = 400;
        expectAndTake("a corner or goal kick", 64 | 67108864);
        assertTrue(GameState2.matchState == 2);
    }

    @Test
    public void aBallRunOverATouchlineIsThrownInByTheOtherSide() {
        // Waits until a human player has the ball, then holds UP until the throw-in state. The
        // user's side thus runs it out, and retryCount 1 marks the computer as thrower.
        GameHost.waitForHumanBall();
        GameScreen screen = GameHost.screen();
        screen.keyPressed(GameHost.UP);
        GameHost.waitFor("the throw-in", () -> GameState2.matchState == 16777216);
        screen.keyReleased(GameHost.UP);
        assertEquals("the computer throws", 1, GameState2.retryCount);
        GameHost.waitFor("the throw taken and play going on", () -> GameState2.matchState == 2);
    }
}
