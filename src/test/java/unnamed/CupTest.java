/*
 * Drives a tournament's knock-out rounds through the running game with keys, but settles each
 * match by writing both scores into GameTables.frameData[side][6] and jumping straight to scene 24
 * instead of playing it. toBracket reaches the bracket with TournamentTest's helpers, playRound
 * plays one round from there, and entry finds a team's row in the bracket table. The tests cover
 * four wins taking the cup, one loss ending the run, and the bracket pairings and their return
 * after the tables are wiped. One more test draws the second half level so the match goes to extra
 * time, then quits from the pause menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CupTest {
    /** A competition of the finals whose groups the user's team wins, up to the bracket. */
    static void toBracket() {
        TournamentTest.start(1, 0, 3);
        TournamentTest.finishGroups(4, 0);
        assertEquals("the bracket", 23, GameState.currentScreen);
    }

    /** From the bracket or the round ahead of the knock-out rounds, the user's next match ends goals to against. */
    static void playRound(int goals, int against) {
        // Scene 23 is the bracket itself, and FIRE leaves it for the CUP screen; in later rounds
        // the caller is already on CUP, so no key is pressed.
        if (GameState.currentScreen == 23) {
            GameHost.press(GameHost.FIRE);
        }
        assertEquals(GameScreenLogic.CUP, GameState.currentScreen);
        GameHost.choose(0);
        GameHost.waitFor("the match ahead", () -> GameState.currentScreen == 22);
        // Row 0 is the user's side and row 1 the opponent's. Scene 24 ends the match with the
        // goals just written, so playRound(2, 1) records a 2-1 win without any play.
        GameTables.frameData[0][6] = (short) goals;
        GameTables.frameData[1][6] = (short) against;
        GameScreenLogic.setScene(24);
    }

    /**
     * Scans entryTable from row 0 and returns the first row whose column 1 holds team. The team
     * must be in the table, because nothing bounds the loop.
     */
    static int entry(int team) {
        int e = 0;
        while (GameState.entryTable[e][1] != team) {
            e++;
        }
        return e;
    }

    @Test
    public void winningEveryKnockOutMatchWinsTheCup() {
        toBracket();
        // Team 3 is the team these tests follow through the bracket, including entry(3) below.
        assertEquals(3, GameState.headerTable[7]);
        assertEquals(3, GameState.headerBytes[0]);
        assertEquals(1, GameState.entryTable[entry(3)][2]);
        GameHost.press(GameHost.RIGHT);
        // RIGHT scrolls the bracket 40 pixels, so boxX goes from 4 to -36.
        assertEquals("the bracket moves", 4 - 40, GameState.boxX);
        for (int round = 0; round < 4; round++) {
            playRound(2, 1);
            // Since + binds tighter than >>, this is 16 >> (round + 1): 8, 4, 2 and 1 teams are
            // left after rounds 0 to 3.
            assertEquals(16 >> round + 1, GameState.headerBytes[29]);
            // Exactly two of these sixteen cells, 223–230 and 238–245, are set.
            assertEquals("the user's team is marked", 2, GameState.attributeTable[223]
                    + GameState.attributeTable[238] + GameState.attributeTable[224] + GameState.attributeTable[239]
                    + GameState.attributeTable[225] + GameState.attributeTable[240] + GameState.attributeTable[226]
                    + GameState.attributeTable[241] + GameState.attributeTable[227] + GameState.attributeTable[242]
                    + GameState.attributeTable[228] + GameState.attributeTable[243] + GameState.attributeTable[229]
                    + GameState.attributeTable[244] + GameState.attributeTable[230] + GameState.attributeTable[245]);
            TournamentTest.goOn();
            // Only the first three rounds lead to another match screen, and SOFT_RIGHT goes from
            // there back to CUP for the next playRound.
            if (round < 3) {
                assertEquals(22, GameState.currentScreen);
                GameHost.press(GameHost.SOFT_RIGHT);
            }
        }
        assertEquals("the end of the cup", 25, GameState.currentScreen);
        // attributeTable[0] is 0 for a won cup and 1 for a team knocked out, as the next test
        // checks.
        assertEquals("won", 0, GameState.attributeTable[0]);
        assertEquals(0, GameState.headerTable[0]);
    }

    @Test
    public void losingAKnockOutMatchEndsTheTournament() {
        toBracket();
        playRound(0, 1);
        assertEquals(1, GameState.attributeTable[0]);
        TournamentTest.goOn();
        assertEquals(25, GameState.currentScreen);
        assertEquals("out", 1, GameState.attributeTable[0]);
    }

    @Test
    public void winnersMeetInTheNextRoundAndTheBracketComesBackAfterARestart() {
        toBracket();
        // each pair: a group's winner against the runner-up of its neighbour
        int[] a = GameState.tableData[0], b = GameState.tableData[1];
        // A tableData row holds positions from ORDER onwards, and indexing the row again with a
        // position gives the team. Entry 0 is group 0's winner, entry 1 group 1's runner-up, and
        // entry 8 group 1's winner.
        assertEquals(a[a[GameScreenLogic.ORDER]], GameState.entryTable[0][1]);
        assertEquals(b[b[GameScreenLogic.ORDER + 1]], GameState.entryTable[1][1]);
        assertEquals(b[b[GameScreenLogic.ORDER]], GameState.entryTable[8][1]);
        playRound(3, 0);
        TournamentTest.goOn();
        for (int pair = 0; pair < 8; pair++) {
            // Column 3 holds each side's goals and column 2 is 1 only for the pair's winner, so
            // every pair must have a winner.
            int first = GameState.entryTable[2 * pair][3], second = GameState.entryTable[2 * pair + 1][3];
            assertTrue(first != second);
            assertEquals(first > second ? 1 : 0, GameState.entryTable[2 * pair][2]);
            assertEquals(first > second ? 0 : 1, GameState.entryTable[2 * pair + 1][2]);
        }
        int opponent = GameState.stateTable[201];
        // Shifting right by 2 groups entries in fours, so entries 4–5 and 6–7 both give 1: the
        // opponent comes from the pair next to the user's.
        assertEquals("the next opponent won the neighbouring pair", entry(opponent) >> 2, entry(3) >> 2);
        // The first 16 rows are copied before the tables are swapped for zeroed arrays. The
        // comparison after the restart passes only if the game puts the bracket back itself.
        byte[][] bracket = new byte[16][];
        for (int e = 0; e < 16; e++) {
            bracket[e] = GameState.entryTable[e].clone();
        }
        GameState.entryTable = new byte[32][8];
        GameState.headerBytes = new byte[30];
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.choose(2);
        GameHost.choose(1);
        GameHost.waitFor("the knock-out rounds", () -> GameState.currentScreen == GameScreenLogic.CUP);
        for (int e = 0; e < 16; e++) {
            assertEquals(java.util.Arrays.toString(bracket[e]), java.util.Arrays.toString(GameState.entryTable[e]));
        }
        // Entry texts are rebuilt from the team numbers, here for entry 5.
        assertEquals(GameState.textForIndex(GameState.entryTable[5][1]).toString(), GameState.entryTexts[5].toString());
        GameHost.choose(0);
        assertEquals(opponent, GameState.stateTable[201]);
    }

    @Test
    public void aKnockOutMatchThatEndsLevelGoesToExtraTime() {
        toBracket();
        GameHost.press(GameHost.FIRE);
        GameHost.choose(0);
        GameHost.waitFor("the match ahead", () -> GameState.currentScreen == 22);
        GameHost.press(GameHost.FIRE);
        GameHost.play();
        // A period length of 0 ends the running half at once, and it is set again for the second
        // half.
        GameState2.periodLength = 0;
        GameHost.waitFor("half time", () -> GameScreen.phase == 7 && GameState.eventFlags[1] == 1);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("the second half", () -> GameScreen.phase == 6 && GameState2.matchPeriod == 1);
        // Both sides are set to one goal before the second half ends, so the match is level and
        // goes on to matchPeriod 2.
        GameTables.frameData[0][6] = GameTables.frameData[1][6] = 1;
        GameState2.periodLength = 0;
        GameHost.waitFor("the end of the second half", () -> GameScreen.phase == 7 && GameState.eventFlags[1] == 1);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("extra time", () -> GameScreen.phase == 6 && GameState2.matchPeriod == 2);
        GameHost.press(GameHost.SOFT_LEFT);
        GameHost.waitFor("the pause menu", () -> GameScreen.phase == 7 && GameState.currentScreen == 0);
        // Entry 4 of the pause menu leaves the match for the main menu.
        GameHost.choose(4);
        GameHost.waitFor("the main menu", () -> GameScreen.phase == 4 && GameState.currentScreen == 2);
    }
}
