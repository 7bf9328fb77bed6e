/*
 * Starts one match, then opens the squad from the pause menu during open play. The first test
 * queues the row 12 substitute for row 9 and checks that he stays off until the ball is sent out.
 * It also compares the announcement text. The second test blocks a sent-off player and a fourth
 * change by setting the flag and moveCount directly, then restores both so the match goes on
 * unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class SubstitutionTest {
    @BeforeClass
    public static void startMatch() {
        GameHost.kickOff();
    }

    private static void openSquad() {
        GameHost.waitFor("open play", () -> GameScreen.phase == 6 && GameState2.matchState == 2);
        GameHost.press(GameHost.SOFT_LEFT);
        GameHost.waitFor("the pause menu", () -> GameScreen.phase == 7 && GameState.currentScreen == 0);
        GameHost.choose(3);
        GameHost.waitFor("the squad", () -> GameScreen.phase == 4 && GameState.currentScreen == 1);
    }

    /** Picks squad rows a and then b from the top of the list. */
    private static void pick(int a, int b) {
        // After choose(a) the cursor rests on row a, so b - a DOWN presses reach row b; if b is
        // not above a, FIRE lands on row a.
        GameHost.choose(a);
        for (int i = a; i < b; i++) {
            GameHost.press(GameHost.DOWN);
        }
        GameHost.press(GameHost.FIRE);
    }

    @Test
    public void aSubstituteQueuedInThePauseMenuComesOnAtTheNextStoppage() {
        openSquad();
        int substitute = GameState.indexTable[0][12];
        // Both players' strings, getSlotX text plus the row's characters, are built before the
        // pick changes the rows.
        String on = GameScreenLogic.getSlotX(12) + " " + new String(GameState.boardCells[0][12 * 3]);
        String off = GameScreenLogic.getSlotX(9) + " " + new String(GameState.boardCells[0][9 * 3]);
        pick(9, 12);
        assertEquals("the swap is to be confirmed", 15, GameState.currentScreen);
        GameHost.press(GameHost.FIRE);
        assertEquals(1, GameState.moveCount);
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.waitFor("the match", () -> GameScreen.phase == 6 && GameState2.matchState == 2 && GameTables.yOffsets != null);
        // Right after the swap is confirmed, unit 9 must still be the original player 9.
        assertEquals("not before a stoppage", 9, GameTables.layerGrid[0][9][45]);
        // Releasing the owner and sending the ball to x 16800 with field 3 at 400 forces a
        // stoppage. The queued change is then announced on screen 5.
        ResourceInit.release(GameTables.yOffsets);
        GameTables.layerFlags[0] = 16800;
        GameTables.layerFlags[3] = 400;
        GameHost.waitFor("the announcement", () -> GameState.currentScreen == 5);
        // The expected line joins the active side's name with the two saved strings; the actual
        // one is text 487 read into a new Frame.
        assertEquals(GameState.textSlots[GameState2.findActiveSide()] + ": " + on + " comes on for " + off,
                GameState.substringAt(new Frame(), 487, 0).toString());
        GameHost.waitFor("the substitute on the pitch", () -> GameTables.layerGrid[0][9][45] == substitute);
    }

    @Test
    public void aPlayerSentOffOrAFourthSubstitutionCannotBePicked() {
        openSquad();
        // Bit 2 on row 5's flag cell marks him sent off, so choose(5) leaves the selection at 0xFF
        // instead of picking him.
        GameState.boardCells[0][5 * 3 + 2][0] |= 2;
        GameHost.choose(5);
        assertEquals("a player sent off", 0xFF, GameState.attributeTable[9]);
        int moves = GameState.moveCount;
        // A moveCount of 3 stands for three changes already made; the real count is saved to be
        // put back.
        GameState.moveCount = 3;
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.FIRE);
        assertEquals(4, GameState.attributeTable[9]);
        // Ten DOWN presses go from row 4 to row 14, and FIRE there is refused, leaving screen 1.
        for (int i = 4; i < 14; i++) {
            GameHost.press(GameHost.DOWN);
        }
        GameHost.press(GameHost.FIRE);
        assertEquals("no fourth substitution", 1, GameState.currentScreen);
        GameState.moveCount = moves;
        // Clearing bit 2 and restoring moveCount leave the shared squad as it was before this
        // test.
        GameState.boardCells[0][5 * 3 + 2][0] &= ~2;
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.waitFor("the match", () -> GameScreen.phase == 6);
    }
}
