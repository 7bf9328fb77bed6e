package unnamed;

import javax.microedition.lcdui.Canvas;

/** The game's canvas: it takes the whole 176x220 screen. */
public abstract class BaseCanvas extends Canvas {
    protected BaseCanvas() {
        setFullScreenMode(true);
    }
}
