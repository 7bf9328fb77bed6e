package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Text engine. The game's texts come from /texts.txt, one "id=text" line each. Glyphs are drawn
 * with the system font nearest in height to the current font sheet's glyph frame, in colour 1
 * of the sheet's current palette.
 */
final class AppBootstrap {
    private static String[] texts = new String[0];
    private static Graphics graphics;

    private AppBootstrap() {
    }

    static void attach(MIDlet midlet) {
        GameState.fonts = new Font[] {Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM)};
        try {
            String all = new String(ResourceLoader.readBytes("/texts.txt"), "UTF-8");
            int max = 0;
            for (int start = 0; start < all.length(); start = all.indexOf('\n', start) + 1) {
                max = Math.max(max, Integer.parseInt(all.substring(start, all.indexOf('=', start))));
            }
            texts = new String[max + 1];
            for (int start = 0; start < all.length(); start = all.indexOf('\n', start) + 1) {
                int eq = all.indexOf('=', start);
                int end = all.indexOf('\n', start);
                texts[Integer.parseInt(all.substring(start, eq))] = all.substring(eq + 1, end < 0 ? all.length() : end);
            }
        } catch (Exception e) {
        }
    }

    static void setGraphics(Graphics g) {
        graphics = g;
    }

    /** Fills out with text id; an id with no text leaves it empty. */
    static void loadText(int id, Frame out) {
        out.clear();
        if (id >= 0 && id < texts.length && texts[id] != null) {
            out.append(texts[id]);
        }
    }

    private static Font font() {
        Font best = GameState.fonts[0];
        if (Sprite.font != null) {
            int h = Sprite.font.frameHeight(0);
            for (int i = 1; i < GameState.fonts.length; i++) {
                if (Math.abs(GameState.fonts[i].getHeight() - h) < Math.abs(best.getHeight() - h)) {
                    best = GameState.fonts[i];
                }
            }
        }
        return best;
    }

    private static String chars(Frame text, int offset, int count) {
        return text.toString().substring(offset, offset + count);
    }

    static int textWidth(Frame text, int offset, int count) {
        return font().stringWidth(chars(text, offset, count));
    }

    static int stringWidth(Frame text) {
        return textWidth(text, 0, text.length());
    }

    static int fontHeight() {
        return font().getHeight();
    }

    /** Draws count characters from offset, placed by the anchor's bits (0 or horizontal bits alone mean top). */
    static void drawSubstring(Frame text, int offset, int count, int x, int y, int anchor) {
        String s = chars(text, offset, count);
        Font f = font();
        graphics.setFont(f);
        graphics.setColor(Sprite.font == null ? 0xFFFFFF : Sprite.font.colour(Sprite.fontPalette, 1));
        graphics.drawString(s, x - Sprite.anchorX(anchor, f.stringWidth(s)), y - Sprite.anchorY(anchor, f.getHeight()),
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Breaks count characters from offset into lines no wider than width, at spaces where it can
     * and always at breakChar. lines[0] gets the line count, lines[2i - 1] and lines[2i] the start
     * and end of line i.
     */
    static void wrapText(Frame text, int offset, int count, short[] lines, int width, short breakChar) {
        int n = 0;
        int start = offset;
        int end = offset + count;
        while (start < end && 2 * n + 2 < lines.length) {
            int stop = start;
            int lastSpace = -1;
            while (stop < end && text.charAt(stop) != breakChar
                    && (stop == start || textWidth(text, start, stop - start + 1) <= width)) {
                if (text.charAt(stop) == ' ') {
                    lastSpace = stop;
                }
                stop++;
            }
            if (stop < end && text.charAt(stop) != breakChar && text.charAt(stop) != ' ' && lastSpace > start) {
                stop = lastSpace;
            }
            n++;
            lines[2 * n - 1] = (short) start;
            lines[2 * n] = (short) stop;
            start = stop < end && (text.charAt(stop) == breakChar || text.charAt(stop) == ' ') ? stop + 1 : stop;
        }
        lines[0] = (short) n;
    }

    /** Draws count wrapped lines from line firstLine (1 based), one font height apart. */
    static void drawLines(Frame text, short[] lines, int firstLine, int count, int x, int y, int anchor) {
        for (int i = 0; i < count; i++) {
            int line = firstLine + i;
            drawSubstring(text, lines[2 * line - 1], lines[2 * line] - lines[2 * line - 1], x, y, anchor);
            y += fontHeight();
        }
    }
}
