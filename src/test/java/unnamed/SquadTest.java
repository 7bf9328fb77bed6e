/*
 * Exercises the squad screens before a match. In a friendly, the player on row 12 is swapped into
 * row 1 and the formation is stepped on by one. In a competition match, the corner taker is moved.
 * Each test checks the screen tables and then, once play starts, the unit data the match uses. The
 * second test leaves through the pause menu back to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SquadTest {
    @Test
    public void beforeAFriendlySwapPlayersAndChangeTheFormationForTheMatch() {
        GameHost.toMainMenu();
        GameHost.choose(0);
        GameHost.press(GameHost.FIRE);
        GameHost.press(GameHost.RIGHT);
        GameHost.press(GameHost.FIRE);
        GameHost.press(GameHost.FIRE);
        assertEquals("the squad before the match", 0, GameState.currentScreen);
        // Row 12's text is read before the swap so it can be compared with row 1 afterwards.
        String substitute = GameState.textTable[0][12].toString();
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.FIRE);
        // With the cursor on row 1 after the first DOWN and FIRE, eleven more DOWN presses land on
        // row 12, the second pick.
        for (int i = 1; i < 12; i++) {
            GameHost.press(GameHost.DOWN);
        }
        GameHost.press(GameHost.FIRE);
        assertEquals(12, GameState.indexTable[0][1]);
        assertEquals("the list shows the new order", substitute, GameState.textTable[0][1].toString());

        // Six DOWN presses move from row 12 to row 18, where FIRE opens screen 26.
        for (int i = 12; i < 18; i++) {
            GameHost.press(GameHost.DOWN);
        }
        GameHost.press(GameHost.FIRE);
        assertEquals("formation and tactic", 26, GameState.currentScreen);
        String before = java.util.Arrays.deepToString(GameState.layerParams);
        // The expected formation after one RIGHT press wraps modulo 10, so formation 9 would
        // become 0.
        int formation = (GameState.attributeTable[2] + 1) % 10;
        GameHost.press(GameHost.RIGHT);
        assertEquals(formation, GameState.attributeTable[2]);
        assertNotEquals("the diagram shows it", before, java.util.Arrays.deepToString(GameState.layerParams));
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(formation, GameState.stateTable[202]);
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("the kick-off", () -> GameScreen.phase == 6 && GameState2.matchState == 1 && GameState2.selectedItem == 8);
        assertEquals("the swapped player plays", 12, GameTables.layerGrid[0][1][45]);
        // Field 18 of home unit 1 must equal the first coordinate of that slot's formation
        // position, scaled by 16942 / 100 in integer arithmetic.
        int[] home = BoardRenderer.position(formation, 1);
        assertEquals("the chosen formation", home[0] * 16942 / 100, GameTables.layerGrid[0][1][18]);
    }

    @Test
    public void beforeACompetitionMatchChooseTheSetPieceTakersWhoTakeThem() {
        TournamentTest.start(0, 0, 2);
        GameHost.choose(0);
        GameHost.choose(3);
        assertEquals("the set-piece takers", 27, GameState.currentScreen);
        int corners = GameState.attributeTable[0];
        // the player before him may not play, and is passed over
        GameState.boardCells[0][corners * 3 + 2][0] = 2;
        GameHost.press(GameHost.LEFT);
        // The flag is set only around the LEFT press, so one press skips the flagged player and
        // lands on corners - 2.
        GameState.boardCells[0][corners * 3 + 2][0] = 0;
        assertEquals(corners - 2, GameState.attributeTable[0]);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(22, GameState.currentScreen);
        assertEquals(corners - 2, GameState.headerTable[2]);
        GameHost.press(GameHost.FIRE);
        GameHost.play();
        // The chosen index corners - 2 shows up in the match as slot corners - 1. The unit that
        // createUnit(0, 0) returns must be that slot's very array.
        assertEquals("his slot", corners - 1, GameTables.frameOrder[0]);
        assertSame("he takes the corners", GameTables.layerGrid[0][corners - 1], ResourceInit.createUnit(0, 0));
        GameHost.press(GameHost.SOFT_LEFT);
        GameHost.waitFor("the pause menu", () -> GameScreen.phase == 7);
        GameHost.choose(4);
        GameHost.waitFor("the main menu", () -> GameScreen.phase == 4 && GameState.currentScreen == 2);
    }
}
