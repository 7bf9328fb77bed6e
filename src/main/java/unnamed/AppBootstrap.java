package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** Text engine: loads the game's texts and draws them in the current font. */
final class AppBootstrap {
    private AppBootstrap() {
    }

    static void attach(MIDlet midlet) {
    }

    static void setGraphics(Graphics g) {
    }

    static void loadText(int id, Frame out) {
    }

    static int textWidth(Frame text, int offset, int count) {
        return 0;
    }

    static int stringWidth(Frame text) {
        return 0;
    }

    static int fontHeight() {
        return 0;
    }

    static void drawSubstring(Frame text, int offset, int count, int x, int y, int anchor) {
    }

    static void wrapText(Frame text, int offset, int count, short[] lines, int width, short breakChar) {
    }

    static void drawLines(Frame text, short[] lines, int firstLine, int count, int x, int y, int anchor) {
    }

}
