/*
 * Puts the ball just short of the goal the user's side attacks, moving toward it, and checks the
 * goal is counted and the conceding side restarts from the centre.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GoalTest {
    @Test
    public void aShotPastTheKeeperIsAGoalAndTheOtherSideKicksOffFromTheCentre() {
        GameHost.kickOff();
        GameHost.waitForHumanBall();
        int[] shooter = GameTables.yOffsets;
        int goal = ResourceInit.goalY(shooter);
        // The shooter lets go of the ball so that the ball's state can be set directly.
        ResourceInit.release(shooter);
        int[] ball = GameTables.layerFlags;
        ball[0] = 8471;
        // goalY gives 0 for the low end, where the ball goes to y 600 moving by -400. Otherwise it
        // goes to y 31400 moving by +400.
        ball[1] = goal == 0 ? 600 : 31400;
        ball[2] = 0;
        ball[3] = 0;
        ball[4] = goal == 0 ? -400 : 400;
        GameHost.waitFor("the goal", () -> GameTables.frameData[0][6] == 1);
        assertEquals(0, GameTables.frameData[1][6]);
        GameHost.waitFor("the kick-off", () -> GameState2.matchState == 1 && GameState2.selectedItem == 8);
        assertEquals("the side that conceded kicks off", 1, GameState2.retryCount);
        assertEquals(8471, ball[0]);
        // The kick-off puts the ball back on the centre spot at x 8471, y 16007.
        assertEquals(16007, ball[1]);
        GameHost.waitFor("play to go on", () -> GameState2.matchState == 2);
        assertEquals(1, GameTables.frameData[0][6]);
    }
}
