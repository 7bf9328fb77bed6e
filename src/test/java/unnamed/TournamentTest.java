/*
 * Tests competitions through the host, along with helpers that other tests reuse. start clears
 * saved stores rec0 to rec19, resets the grid place, then picks a kind and a team. playMatch plays
 * one match to the round's results, and goOn leaves them. finishGroups skips the remaining group
 * rounds by writing both scores into frameData and jumping straight to scene 37. The tests cover
 * draws, results, tables and records, qualification, resuming after memory is wiped, and the order
 * markBoard gives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class TournamentTest {
    /** From the main menu, a new competition of kind 0, 1 or 2, with the team at the grid's place given. */
    static void start(int kind, int row, int column) {
        GameHost.toMainMenu();
        // Deleting rec0 to rec19 gives each start a fresh competition; a store that does not exist
        // throws and is ignored.
        for (int id = 0; id < 20; id++) {
            try {
                RecordStore.deleteRecordStore("rec" + id);
            } catch (Exception e) {
            }
        }
        // the grid opens at its first place
        GameState.stateTable[242] = GameState.stateTable[243] = 0;
        GameHost.choose(2);
        GameHost.choose(kind);
        GameHost.waitFor("the choice of the team", () -> GameState.currentScreen == 14);
        for (int i = 0; i < row; i++) {
            GameHost.press(GameHost.DOWN);
        }
        for (int i = 0; i < column; i++) {
            GameHost.press(GameHost.RIGHT);
        }
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("the round ahead", () -> GameState.currentScreen == GameScreenLogic.ROUND);
        // The team is row * boardWidth + column. With the width of 8 that the tests imply,
        // start(0, 2, 4) gives 2 * 8 + 4 = 20 and start(1, 12, 7) gives 103.
        assertEquals(row * GameState.boardWidth + column, GameState.headerTable[29]);
    }

    /** From the round ahead, plays the match to its end and comes to the round's results. */
    static void playMatch() {
        GameHost.choose(0);
        assertEquals(22, GameState.currentScreen);
        GameHost.press(GameHost.FIRE);
        GameHost.play();
        GameHost.toFullTime();
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("the round's results", () -> GameScreen.phase == 4 && GameState.currentScreen == 37);
    }

    /** On the round's results, goes on; a key the game drops while it settles is pressed again. */
    static void goOn() {
        int results = GameState.currentScreen;
        // Up to five SOFT_LEFT presses, each followed by up to 100 waits of 20 ms (about 2 s),
        // stopping as soon as the screen leaves the results.
        for (int i = 0; i < 5 && GameState.currentScreen == results; i++) {
            GameHost.press(GameHost.SOFT_LEFT);
            for (int wait = 0; wait < 100 && GameState.currentScreen == results; wait++) {
                GameHost.sleep(20);
            }
        }
        // the scene is entered, and saving may still take a while
        GameHost.sleep(500);
    }

    /** The rounds left, each with the user's team scoring goals and conceding against, up to the end of the groups. */
    static void finishGroups(int goals, int against) {
        // Each pass starts the round's match with choose(0), then sets the scores and jumps to the
        // results without playing. The loop ends when goOn no longer returns to the round screen.
        while (GameState.currentScreen == GameScreenLogic.ROUND) {
            GameHost.choose(0);
            GameTables.frameData[0][6] = (short) goals;
            GameTables.frameData[1][6] = (short) against;
            GameScreenLogic.setScene(37);
            goOn();
        }
    }

    static int[] ownGroup() {
        // headerTable[30] indexes the user's group in tableData.
        return GameState.tableData[GameState.headerTable[30]];
    }

    static int find(int[] group, int team) {
        // group[10] is the number of teams in the group; -1 means the team is not there.
        for (int i = 0; i < group[10]; i++) {
            if (group[i] == team) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void qualifyingDrawsTheTeamsPoolIntoGroups() {
        start(0, 4, 0);
        // Row 4, column 0 is team 32, which must be in pool index 2 and in the user's own group.
        assertEquals("pool C", 2, GameState.headerTable[31]);
        int[] seen = new int[GameScreenLogic.TEAMS];
        // headerTable[32] is the number of groups, each of at most six teams; seen counts every
        // appearance, so a team drawn twice shows 2.
        for (int g = 0; g < GameState.headerTable[32]; g++) {
            assertTrue(GameState.tableData[g][10] <= 6);
            for (int i = 0; i < GameState.tableData[g][10]; i++) {
                seen[GameState.tableData[g][i]]++;
            }
        }
        for (int team : GameState.layoutC) {
            assertEquals("each team of the pool once", 1, seen[team]);
        }
        assertTrue(find(ownGroup(), 32) >= 0);
    }

    @Test
    public void theFinalsDrawTheFieldIntoEightGroupsWithEveryTeamOnce() {
        for (int kind = 1; kind < 3; kind++) {
            start(kind, 12, 7);
            assertEquals(1, GameState.headerTable[7]);
            // Both finals kinds must put team 0x56 first in group 0, and all 32 slots of the eight
            // groups must hold distinct teams.
            assertEquals(0x56, GameState.tableData[0][0]);
            boolean[] seen = new boolean[GameScreenLogic.TEAMS];
            for (int g = 0; g < 8; g++) {
                assertEquals(4, GameState.tableData[g][10]);
                for (int i = 0; i < 4; i++) {
                    assertTrue("drawn once", !seen[GameState.tableData[g][i]]);
                    seen[GameState.tableData[g][i]] = true;
                }
            }
            assertTrue("the user's team is in the field", find(ownGroup(), 103) >= 0);
        }
    }

    @Test
    public void theRoundsMatchGoesIntoTheResultsTheTableAndTheRecords() {
        start(0, 0, 1);
        playMatch();
        int goals = GameTables.frameData[0][6], against = GameTables.frameData[1][6];
        int row = 0;
        // Finds the fixtures row whose first entry is 1, then reads its two scores four fields
        // apart from 12.
        while (GameState.pairTable[row][0] != 1) {
            row++;
        }
        assertEquals(goals, GameState.attributeTable[12 + 4 * row]);
        assertEquals(against, GameState.attributeTable[13 + 4 * row]);
        goOn();
        assertEquals(GameScreenLogic.ROUND, GameState.currentScreen);
        assertEquals(1, GameState.headerTable[1]);
        GameHost.choose(1);
        assertEquals(29, GameState.currentScreen);
        int at = 0;
        // Finds the standings row whose text ends with ". " followed by the name for index 1.
        while (!GameState.textTable[0][at].toString().endsWith(". " + GameState.textForIndexB(1))) {
            at++;
        }
        assertEquals("the user's row is marked", 2, GameState.attributeTable[223 + at]);
        // A win gives 3 points, a draw 1 and a loss 0. Each standings row has 8 fields from 130:
        // played at +0, goals at +4, points at +6.
        int points = goals > against ? 3 : goals == against ? 1 : 0;
        assertEquals("played", 1, GameState.attributeTable[130 + 8 * at]);
        assertEquals("goals", goals, GameState.attributeTable[130 + 8 * at + 4]);
        assertEquals("points", points, GameState.attributeTable[130 + 8 * at + 6]);
        String first = GameState.textTable[0][0].toString();
        GameHost.press(GameHost.RIGHT);
        // RIGHT shows the next group, wrapping to 0 after the last.
        assertEquals((GameState.headerTable[30] + 1) % GameState.headerTable[32], GameState.activeBoard);
        assertTrue(!first.equals(GameState.textTable[0][0].toString()));
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.choose(2);
        assertEquals(20, GameState.currentScreen);
        assertEquals(goals, GameState.attributeTable[2]);
        assertEquals("in round 1", 1, GameState.attributeTable[3]);
        assertEquals("a record once a goal is scored", goals > 0 ? 1 : 0, GameState.attributeTable[13]);
        assertEquals(goals > against ? 1 : 0, GameState.attributeTable[15]);
    }

    @Test
    public void winningTheGroupQualifiesAndLosingEndsTheCampaign() {
        start(0, 2, 4);
        // Winning every round 3-0 must reach screen 34 and give 3 points per opponent. With
        // own[10] - 1 opponents in a group of four, that is 9.
        finishGroups(3, 0);
        assertEquals(34, GameState.currentScreen);
        assertEquals(1, GameState.attributeTable[0]);
        int[] own = ownGroup();
        assertEquals("first in the table", find(own, 20), own[GameScreenLogic.ORDER]);
        assertEquals(3 * (own[10] - 1), own[GameScreenLogic.STATS + 7 * find(own, 20) + 6]);
        assertEquals("the competition is over", 0, GameState.headerTable[0]);
        start(0, 2, 4);
        // Losing every round 0-2 instead reaches screen 35, and the competition is over too.
        finishGroups(0, 2);
        assertEquals(35, GameState.currentScreen);
        assertEquals(0, GameState.attributeTable[0]);
        assertEquals(0, GameState.headerTable[0]);
    }

    @Test
    public void aCompetitionGoesOnWhenTheGameIsStartedAgain() {
        start(1, 0, 0);
        GameHost.choose(0);
        GameScreenLogic.setScene(37);
        goOn();
        // nothing of it is left in memory, as after the game is closed
        int[] group = ownGroup().clone();
        int team = GameState.headerTable[29], round = GameState.headerTable[1];
        // Fresh arrays of the same sizes wipe the competition from memory, so the resumed group,
        // team and round must be read back from the stores.
        GameState.headerTable = new int[33];
        GameState.tableData = new int[9][137];
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.choose(2);
        GameHost.choose(1);
        GameHost.waitFor("the round ahead", () -> GameState.currentScreen == 21);
        assertEquals(team, GameState.headerTable[29]);
        assertEquals(round, GameState.headerTable[1]);
        assertEquals(java.util.Arrays.toString(group), java.util.Arrays.toString(ownGroup()));
    }

    @Test
    public void theTableOrdersByPointsThenGoalDifferenceThenGoals() {
        // 137 ints match a group row of tableData; only group[10] and the STATS fields are set.
        int[] group = new int[137];
        group[10] = 4;
        // points, goals for and against of teams 0 to 3
        int[][] stats = {{4, 3, 3}, {4, 5, 3}, {6, 2, 4}, {4, 4, 2}};
        for (int i = 0; i < 4; i++) {
            group[GameScreenLogic.STATS + 7 * i + 6] = stats[i][0];
            group[GameScreenLogic.STATS + 7 * i + 4] = stats[i][1];
            group[GameScreenLogic.STATS + 7 * i + 5] = stats[i][2];
        }
        GameScreenLogic.markBoard(group);
        // Team 2 leads on 6 points. Teams 0, 1 and 3 tie on 4. Teams 1 and 3 both have +2, with 1
        // ahead on 5 goals to 4, and team 0 comes last on 0. So places 127 to 130 read 2 1 3 0.
        assertEquals("2 1 3 0", group[127] + " " + group[128] + " " + group[129] + " " + group[130]);
    }
}
