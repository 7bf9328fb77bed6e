package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts the MIDlet once per test JVM in MicroEmulator's headless host and drives it with keys. */
final class GameHost {
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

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

    static GameScreen screen() {
        return (GameScreen) Display.getDisplay(GameScreen.project).getCurrent();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Presses and releases a key, then lets the game loop see it. */
    static void press(int key) {
        screen().keyPressed(key);
        sleep(120);
        screen().keyReleased(key);
        sleep(120);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
