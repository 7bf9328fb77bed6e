package unnamed;

import javax.microedition.lcdui.Graphics;

/** A sprite sheet: frames of their own sizes drawn in one of its palettes. */
final class Sprite {
    static Sprite load(String path) {
        return null;
    }

    static Sprite load(String path, byte[] palettes, int offset, int colours, int count, boolean flag) {
        return null;
    }

    int frameWidth(int frame) {
        return 0;
    }

    int frameHeight(int frame) {
        return 0;
    }

    void draw(Graphics g, int x, int y, int frame, int palette, int anchor, int z) {
    }

    void setPalette(int palette) {
    }
}
