package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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
        String substitute = GameState.textTable[0][12].toString();
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.FIRE);
        for (int i = 1; i < 12; i++) {
            GameHost.press(GameHost.DOWN);
        }
        GameHost.press(GameHost.FIRE);
        assertEquals(12, GameState.indexTable[0][1]);
        assertEquals("the list shows the new order", substitute, GameState.textTable[0][1].toString());

        for (int i = 12; i < 18; i++) {
            GameHost.press(GameHost.DOWN);
        }
        GameHost.press(GameHost.FIRE);
        assertEquals("formation and tactic", 26, GameState.currentScreen);
        String before = java.util.Arrays.deepToString(GameState.layerParams);
        int formation = (GameState.attributeTable[2] + 1) % 10;
        GameHost.press(GameHost.RIGHT);
        assertEquals(formation, GameState.attributeTable[2]);
        assertNotEquals("the diagram shows it", before, java.util.Arrays.deepToString(GameState.layerParams));
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(formation, GameState.stateTable[202]);
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("the kick-off", () -> GameScreen.phase == 6 && GameState2.screenWidth == 1 && GameState2.selectedItem == 8);
        assertEquals("the swapped player plays", 12, GameTables.layerGrid[0][1][45]);
        int[] home = BoardRenderer.position(formation, 1);
        assertEquals("the chosen formation", home[0] * 16942 / 100, GameTables.layerGrid[0][1][18]);
    }
}
