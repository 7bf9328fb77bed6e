/*
 * Checks the front end from the main menu: menu focus, the options for sound and vibration, help
 * pages, the about screen and the more-games pages with their links. It also tests text wrapping
 * and placeholders directly on Frame. Dialog messages from the emulator are collected once so a
 * requested link can be found later.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

public class FrontEndTest {
    /**
     * Filled by the listener registered in startGame and searched for the requested link.
     */
    private static final List<String> messages = new ArrayList<>();

    @BeforeClass
    public static void startGame() {
        Message.addListener((level, title, text, error) -> messages.add(text));
        GameHost.toMainMenu();
    }

    /**
     * Loads the text resource with this id into a fresh Frame.
     */
    private static String text(int id) {
        Frame f = new Frame();
        AppBootstrap.loadText(id, f);
        return f.toString();
    }

    @Test
    public void startUpLeadsToTheMainMenuWhoseFocusMoves() {
        GameHost.toMainMenu();
        assertEquals(1, GameState.platformMode);
        assertEquals("Friendly match", text(21));
        assertEquals(0, GameState.decodeStart);
        GameHost.press(GameHost.DOWN);
        assertEquals(1, GameState.decodeStart);
        GameHost.press(GameHost.UP);
        GameHost.press(GameHost.UP);
        // decodeStart is the focused entry: DOWN goes from 0 to 1, UP back to 0, and UP again
        // wraps to entry 7, the last of eight.
        assertEquals(7, GameState.decodeStart);
    }

    @Test
    public void optionsSwitchSoundAndVibration() {
        GameHost.toMainMenu();
        GameHost.choose(3);
        assertEquals(12, GameState.currentScreen);
        boolean sound = SoundManager.isSoundEnabled();
        GameHost.press(GameHost.RIGHT);
        assertEquals(!sound, SoundManager.isSoundEnabled());
        // The row reads 1 when sound has just been switched off and 0 when it has just been
        // switched on.
        assertEquals(sound ? 1 : 0, GameState.attributeTable[0]);
        GameHost.press(GameHost.DOWN);
        int vibration = GameState.attributeTable[1];
        GameHost.press(GameHost.LEFT);
        assertEquals(1 - vibration, GameState.attributeTable[1]);
        // The vibration row and sfxSetting change together.
        assertEquals(GameState.attributeTable[1], GameState.sfxSetting);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(2, GameState.currentScreen);
        GameHost.choose(3);
        assertEquals("the options show the values set before", 1 - vibration, GameState.attributeTable[1]);
    }

    @Test
    public void helpSectionsShowTheirPagesAndPageThrough() {
        GameHost.toMainMenu();
        GameHost.choose(4);
        GameHost.choose(1);
        assertEquals(18, GameState.currentScreen);
        assertEquals(58, GameState.attributeTable[0]);
        assertEquals(199, GameState.attributeTable[1]);
        GameHost.press(GameHost.RIGHT);
        assertEquals(200, GameState.attributeTable[1]);
        GameHost.press(GameHost.LEFT);
        GameHost.press(GameHost.LEFT);
        // This section's pages run 199–215: LEFT from 199 wraps to 215.
        assertEquals("paging wraps to the last page", 215, GameState.attributeTable[1]);
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.choose(3);
        assertEquals("a single-page section", 134, GameState.attributeTable[1]);
    }

    @Test
    public void textsWrapAtTheWidthAndAtTheBreakCharacterAndFillTheirPlaceholders() {
        Frame text = new Frame();
        // The source "\\" is one backslash, character 92, passed below as the break character.
        text.append("one two three\\four");
        short[] lines = new short[16];
        // The width of "one two" is the wrap width. "three" then goes to a new line, and the
        // backslash forces "four" onto a third line.
        int width = AppBootstrap.textWidth(text, 0, 7);
        AppBootstrap.wrapText(text, 0, text.length(), lines, width, (short) 92);
        // lines[0] is the line count and each line follows as a start and end offset.
        assertEquals(3, lines[0]);
        assertEquals("one two", text.substring(lines[1], lines[2]).toString());
        assertEquals("three", text.substring(lines[3], lines[4]).toString());
        assertEquals("four", text.substring(lines[5], lines[6]).toString());
        Frame format = new Frame();
        // Each {n} is replaced by argument n, and {9}, which has no argument, becomes empty,
        // giving "B and A".
        format.append("{1} and {0}{9}");
        Frame a = new Frame();
        a.append("A");
        Frame b = new Frame();
        b.append("B");
        assertEquals("B and A", format.format(new Frame[] {a, b}).toString());
    }

    @Test
    public void aboutShowsTheVersionOfTheDescriptor() {
        GameHost.toMainMenu();
        GameHost.choose(5);
        assertEquals(7, GameState.currentScreen);
        assertEquals("1.0.2", GameState.textTable[0][0].toString());
    }

    @Test
    public void moreGamesCyclesTheProductsAndOpensTheirLinks() {
        GameHost.toMainMenu();
        GameHost.choose(6);
        // Each product gets a screen by the links it has: 39 for both, 41 for buy only and 40 for
        // category only. attributeTable[11] is the product index.
        assertEquals("the first product has both links", 39, GameState.currentScreen);
        assertEquals(0, GameState.attributeTable[11]);
        GameHost.press(GameHost.RIGHT);
        assertEquals("the second has a buy link only", 41, GameState.currentScreen);
        assertEquals(1, GameState.attributeTable[11]);
        GameHost.press(GameHost.FIRE);
        // The emulator reports the requested link as a message, which the listener has stored.
        GameHost.waitFor("the buy link to be requested", () -> messages.stream().anyMatch(m -> m.endsWith("http://localhost/buy/puzzle")));
        GameHost.press(GameHost.RIGHT);
        assertEquals("the third has a category link only", 40, GameState.currentScreen);
        GameHost.press(GameHost.RIGHT);
        // A fourth RIGHT wraps back to the first product, since there are three.
        assertEquals(39, GameState.currentScreen);
        assertTrue(GameState.moreGamesCount == 3);
    }
}
