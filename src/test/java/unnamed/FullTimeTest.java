/*
 * Plays a whole match with a short period length, running, passing and shooting while waiting, and
 * checks the half-time break, the change of ends and the end of the match.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;

public class FullTimeTest {
    /** Runs, passes and shoots until done. */
    private static void playUntil(String what, BooleanSupplier done) {
        GameHost.waitFor(what, 90, () -> {
            GameHost.hold(GameHost.UP, 300);
            GameHost.press(GameHost.FIRE);
            GameHost.hold(GameHost.RIGHT, 300);
            GameHost.press(GameHost.SHOOT);
            return done.getAsBoolean();
        });
    }

    @Test
    public void bothHalvesAreTimedAndEndsChangeUntilTheMatchIsOver() {
        GameHost.kickOff();
        // The low bit of frameData[0][0] tells which end the user's side plays, and it flips at
        // half time.
        int end = GameTables.frameData[0][0] & 1;
        GameState2.periodLength = 1;
        playUntil("the second minute", () -> GameState2.matchMinute == 1);
        assertEquals("the first half is on", 2, GameState2.matchState);
        playUntil("half time", () -> GameScreen.phase == 7 && GameState.eventFlags[1] == 1);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("the second half", () -> GameScreen.phase == 6 && GameState2.matchPeriod == 1);
        assertEquals("ends changed", end ^ 1, GameTables.frameData[0][0] & 1);
        // The clock starts again for the second half.
        assertTrue(GameState2.matchMinute < 1);
        GameState2.periodLength = 1;
        playUntil("full time", () -> GameState2.matchState == 1073741824);
        GameHost.waitFor("the match's end", () -> GameState2.matchState == 128);
    }
}
