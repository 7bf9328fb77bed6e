package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite sheet. Its file holds the frames' sizes and colours and the sheet's palettes:
 * u8 frame count, then per frame u8 width, u8 height, u8 colour index (255 draws nothing);
 * u8 palette count, u8 colours per palette, then the palettes as RGB bytes. A frame is drawn
 * as a rectangle filled with its colour in the chosen palette.
 */
final class Sprite {
    /** The sheet that setPalette made the font, and the palette chosen for it. */
    static Sprite font;
    static int fontPalette;

    private byte[] frames;
    private int frameCount;
    private byte[] palettes;
    private int paletteOffset;
    private int colours;
    private int paletteCount;

    static Sprite load(String path) {
        Sprite s = new Sprite();
        byte[] data = ResourceLoader.readBytes(path);
        s.frameCount = data[0] & 255;
        s.frames = data;
        int p = 1 + 3 * s.frameCount;
        s.paletteCount = data[p] & 255;
        s.colours = data[p + 1] & 255;
        s.palettes = data;
        s.paletteOffset = p + 2;
        return s;
    }

    /** Loads the sheet and gives it count palettes of colours RGB colours from palettes at offset. */
    static Sprite load(String path, byte[] palettes, int offset, int colours, int count, boolean flag) {
        Sprite s = load(path);
        s.palettes = palettes;
        s.paletteOffset = offset;
        s.colours = colours;
        s.paletteCount = count;
        return s;
    }

    int frameWidth(int frame) {
        return frames[1 + 3 * frame] & 255;
    }

    int frameHeight(int frame) {
        return frames[2 + 3 * frame] & 255;
    }

    /** RGB of colour index in palette. */
    int colour(int palette, int index) {
        int p = paletteOffset + 3 * (colours * Math.min(palette, paletteCount - 1) + Math.min(index, colours - 1));
        return (palettes[p] & 255) << 16 | (palettes[p + 1] & 255) << 8 | palettes[p + 2] & 255;
    }

    /** Draws frame at (x, y) placed by the MIDP anchor bits (0 is top left); z is unused. */
    void draw(Graphics g, int x, int y, int frame, int palette, int anchor, int z) {
        int index = frames[3 + 3 * frame] & 255;
        if (index == 255) {
            return;
        }
        int w = frameWidth(frame);
        int h = frameHeight(frame);
        g.setColor(colour(palette, index));
        g.fillRect(x - anchorX(anchor, w), y - anchorY(anchor, h), w, h);
    }

    /** How far left of x a box of width w starts for the anchor's horizontal bits. */
    static int anchorX(int anchor, int w) {
        return (anchor & Graphics.HCENTER) != 0 ? w / 2 : (anchor & Graphics.RIGHT) != 0 ? w : 0;
    }

    /** How far above y a box of height h starts for the anchor's vertical bits. */
    static int anchorY(int anchor, int h) {
        return (anchor & Graphics.VCENTER) != 0 ? h / 2 : (anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0 ? h : 0;
    }

    /** Selects the palette and makes this sheet the font that AppBootstrap draws and measures with. */
    void setPalette(int palette) {
        font = this;
        fontPalette = palette;
    }
}
