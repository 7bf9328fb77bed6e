/*
 * Plays through a friendly's set-up from the main menu: choosing the user's team and the opponent
 * on a grid, comparing the two, and loading the match, then checks where the chosen teams and
 * their names end up in the game state. A second test loads team 0's data and checks the ratings
 * derived from it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class FriendlyTest {
    @BeforeClass
    public static void startGame() {
        GameHost.toMainMenu();
    }

    @Test
    public void chooseBothTeamsCompareThemAndKickOff() {
        GameHost.toMainMenu();
        GameHost.choose(0);
        assertEquals(3, GameState.currentScreen);
        GameHost.press(GameHost.RIGHT);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.RIGHT);
        // The grid is row-major and the cursor starts at cell 0, so RIGHT, DOWN, RIGHT reaches row
        // 1, column 2. With a width of 5 this would be cell 7.
        int own = 1 * GameState.boardWidth + 2;
        assertEquals(own, GameState.attributeTable[2]);
        GameHost.press(GameHost.FIRE);
        assertEquals(4, GameState.currentScreen);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals("back leads to the choice before", 3, GameState.currentScreen);
        assertEquals("the choice is kept", own, GameState.attributeTable[2]);
        GameHost.press(GameHost.FIRE);
        GameHost.press(GameHost.LEFT);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.LEFT);
        // The opponent cursor starts at cell 0: LEFT stays put at the edge, DOWN reaches
        // boardWidth, and the last LEFT stays in column 0.
        int opponent = GameState.attributeTable[2];
        assertEquals("the grid stops at its edges", GameState.boardWidth, opponent);
        GameHost.press(GameHost.FIRE);
        assertEquals(33, GameState.currentScreen);
        assertEquals(own, GameState.stateTable[200]);
        assertEquals(opponent, GameState.stateTable[201]);
        assertEquals(GameState.textForIndex(own).toString(), GameState.textTable[0][0].toString());
        assertEquals(GameState.textForIndex(opponent).toString(), GameState.textTable[1][1].toString());
        GameHost.press(GameHost.FIRE);
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("the match load", () -> GameScreen.phase == 5);
        assertEquals(own, GameTables.frameData[0][4]);
        assertEquals(opponent, GameTables.frameData[1][4]);
        assertEquals(0, GameState2.findActiveSide());
        // The formation is the team number modulo 10, so team 7 would get formation 7.
        assertEquals("the formation of the user's team", own % 10, GameState.stateTable[202]);
        // Loading level data for the opponent fills boardCells row 1, where each of the 18 slots
        // takes three cells and the name sits in the first.
        GameState.headerTable[29] = opponent;
        GameState.loadLevelData(false);
        for (int slot = 0; slot < 18; slot++) {
            assertEquals(GameState.textTable[0][slot].toString(), new String(GameState.boardCells[1][slot * 3]));
        }
        assertEquals(GameState.textForIndexB(own).toString(), GameState.textSlotsB[0].toString());
    }

    @Test
    public void ratingsComeFromThePlayersOfTheTeamData() {
        // Team 0's data is loaded here, so this test does not depend on the friendly above.
        GameState.headerTable[29] = 0;
        GameState.loadLevelData(false);
        assertTrue("the strongest team", GameScreenLogic.getSlotY(0) >= 88);
        assertTrue("the weakest team", GameScreenLogic.getSlotY(3) < 22);
        // With slot 3's rating and index 30, the weak rating gives 6 in cell 30 and 0 in cell 31.
        GameState.setButtonStates(GameScreenLogic.getSlotY(3), 30);
        assertEquals(6, GameState.attributeTable[30]);
        assertEquals(0, GameState.attributeTable[31]);
    }
}
