package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts the MIDlet once per test JVM in MicroEmulator's headless host and drives it with keys. */
final class GameHost {
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, SHOOT = '0';

    private static boolean started;

    private GameHost() {
    }

    static synchronized void start() {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--appclassloader", "system", "com.ea.game.ProjectMain",
                    "--propertiesjad", "src/main/football.jad"});
        }
        waitFor("the game screen is shown", () -> GameScreen.project != null
                && Display.getDisplay(GameScreen.project).getCurrent() instanceof GameScreen);
    }

    /** Starts the game and goes from the start-up screen to the front end's main menu. */
    static void toMainMenu() {
        start();
        if (GameScreen.phase < 4) {
            waitFor("the start-up screen", () -> GameScreen.phase == 1 && GameState.currentScreen == 0);
            press(SOFT_LEFT);
        }
        while (GameScreen.phase == 4 && GameState.currentScreen != 2) {
            press(SOFT_RIGHT);
        }
        waitFor("the main menu", () -> GameScreen.phase == 4 && GameState.currentScreen == 2);
        while (GameState.decodeStart != 0) {
            press(UP);
        }
    }

    /** From the main menu, selects entry n. */
    static void choose(int n) {
        for (int i = 0; i < n; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    static GameScreen screen() {
        return (GameScreen) Display.getDisplay(GameScreen.project).getCurrent();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 40, condition);
    }

    static void waitFor(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting until " + what + " in phase " + GameScreen.phase + ", scene " + GameState.currentScreen
                    + ", match state " + GameState2.matchState + "/" + GameState2.selectedItem
                    + (GameState2.moveHistory == null ? "" : ", taker state " + GameState2.moveHistory[22]), System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Presses and releases a key, then lets the game loop see it. */
    static void press(int key) {
        GameScreen screen = screen();
        screen.keyPressed(key);
        sleep(120);
        screen.keyReleased(key);
        sleep(120);
    }

    /** Holds a key down for ms milliseconds. */
    static void hold(int key, long ms) {
        GameScreen screen = screen();
        screen.keyPressed(key);
        sleep(ms);
        screen.keyReleased(key);
        sleep(120);
    }

    /** From the main menu, plays a friendly of the first two teams of the grid up to its kick-off. */
    static void kickOff() {
        toMainMenu();
        choose(0);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        // the squad, whose last entry kicks off
        press(UP);
        press(FIRE);
        play();
    }

    /** From the kick-off's loading, waits for the match and takes the kick-off. */
    static void play() {
        waitFor("the match", () -> GameScreen.phase == 6 && GameState2.matchState == 1 && GameState2.selectedItem == 8);
        while (GameState2.matchState != 2) {
            press(FIRE);
        }
    }

    /** Ends both halves at once, up to the man of the match after full time. */
    static void toFullTime() {
        GameState2.periodLength = 0;
        waitFor("half time", () -> GameScreen.phase == 7 && GameState.currentScreen == 2 && GameState.eventFlags[1] == 1);
        press(FIRE);
        waitFor("the second half", () -> GameScreen.phase == 6 && GameState2.matchPeriod == 1);
        GameState2.periodLength = 0;
        waitFor("full time", () -> GameState2.matchState == 128 && GameState.currentScreen == 7);
    }

    /** Waits for open play with the ball at the user's side. */
    static void waitForHumanBall() {
        waitFor("the user's side to have the ball", () -> GameTables.yOffsets != null
                && ResourceInit.sideOf(GameTables.yOffsets) == 0 && GameState2.matchState == 2);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
