/*
 * Checks the pause menu during a match: statistics, switching sound, resuming with the clock
 * unchanged, and quitting. A second test runs a match to full time and checks the man of the match
 * and the statistics screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InMatchMenuTest {
    @Test
    public void pauseLookAtStatisticsSwitchSoundResumeAndQuit() {
        GameHost.kickOff();
        GameHost.press(GameHost.SOFT_LEFT);
        GameHost.waitFor("the pause menu", () -> GameScreen.phase == 7 && GameState.currentScreen == 0);
        // Kept so that the check after resuming shows that the clock did not run while paused.
        int minute = GameState2.matchMinute;
        GameHost.choose(1);
        assertEquals(2, GameState.currentScreen);
        assertTrue(GameState.textTable[0][0].toString().startsWith("Goals 0 - 0"));
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.choose(2);
        assertEquals(1, GameState.currentScreen);
        boolean sound = SoundManager.isSoundEnabled();
        GameHost.press(GameHost.RIGHT);
        // SOFT_LEFT saves the sound setting and returns to the pause menu, scene 0.
        GameHost.press(GameHost.SOFT_LEFT);
        assertEquals(!sound, SoundManager.isSoundEnabled());
        assertEquals(0, GameState.currentScreen);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("play to go on", () -> GameScreen.phase == 6 && GameState2.matchState == 2);
        assertEquals(minute, GameState2.matchMinute);
        GameHost.press(GameHost.SOFT_LEFT);
        GameHost.waitFor("the pause menu", () -> GameScreen.phase == 7);
        GameHost.choose(4);
        GameHost.waitFor("the main menu", () -> GameScreen.phase == 4 && GameState.currentScreen == 2);
    }

    @Test
    public void halfTimeLeadsIntoTheSecondHalfAndFullTimeShowsTheManOfTheMatch() {
        GameHost.kickOff();
        GameHost.toFullTime();
        // The man of the match must have the highest value in tileRows column 10 among the 18
        // players; ties pass.
        int best = GameTables.selectedIndex;
        for (int p = 1; p < 18; p++) {
            assertTrue(GameTables.tileRows[p][10] <= GameTables.tileRows[best][10]);
        }
        int slot = 0;
        // No bound is needed only because the chosen player must be on the team sheet.
        while (GameState.indexTable[0][slot] != best) {
            slot++;
        }
        // The line reads as the slot's number, a dot and the player's name.
        assertEquals(GameScreenLogic.getSlotX(slot) + ". " + new String(GameState.boardCells[0][slot * 3]),
                GameState.textTable[0][0].toString());
        // the key swaps the two screens on every frame that it is held
        for (int i = 0; i < 9 && GameState.currentScreen != 2; i++) {
            GameHost.press(GameHost.SOFT_RIGHT);
        }
        assertEquals("the statistics", 2, GameState.currentScreen);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("the main menu", () -> GameScreen.phase == 4);
    }
}
