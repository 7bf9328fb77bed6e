/*
 * Holds the shared static state of a script-driven screen renderer and a board and tournament
 * game, together with the routines that read, draw and persist it. Persistent tables go to
 * numbered ResourceLoader records as big-endian 32-bit values, while the script in scriptData and
 * the packed level data in compressedData are read little-endian. Painting runs paintScreen, which
 * skips the screen header at scriptStart and copies the layout chunk into drawCommands. runScript
 * then walks a tree of nodes, each of which picks an element whose offset comes from the 16-bit
 * table at the head of drawCommands, and drawElement renders it by opcode, recursing through
 * drawGrid for tiled frames. Board routines keep indexTable, the flag rows of boardCells and
 * GameTables.layerGrid swapped in step. lastSpriteSet and lastSpriteFrame cache the last palette
 * applied to a font set, so any code that changes a palette elsewhere sets lastSpriteSet to -1.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Global game-state data: bytecode, UI elements, text cache, board cells.
 */
class GameState {
    protected static Random random;
    /**
     * Together with savedValueB, these are the two header bytes that saveIntTable writes before a
     * table and loadIntTable reads back when hasHeader is set and platformMode is not 3.
     */
    public static int savedFlagA = -1;
    public static int savedFlagB = -1;
    public static int savedValueB = 0;
    /**
     * Acts as a repaint request: paintScreen re-runs the screen script only while this is positive
     * and decrements it each paint, and the marquee text and the sideways slide set it back to 1
     * to get another frame.
     */
    public static int repaintCount;
    public static int platformMode;
    protected static StringBuffer nameBuffer;
    protected static StringBuffer textBuffer;
    /**
     * Script bytes shared by two cursors: dataPos for readByte, readShort and readInt, and
     * scriptPos for readScriptByte, runScript and the header parsing in paintScreen and
     * loadSoundState.
     */
    protected static byte[] scriptData;
    protected static int scriptPos;
    protected static int dataPos;
    /**
     * Start of a table of 16-bit little-endian script offsets; runScript's call nodes index it
     * with pc times two to find a subroutine.
     */
    protected static int scriptTableBase;
    /**
     * chunkStart and chunkEnd bound the layout block that copyScriptBlock copies into
     * drawCommands; chunkEnd is also the base of 6-byte font records whose first byte selects a
     * spriteSets entry, so font set n is read at chunkEnd + n * 6.
     */
    protected static int chunkStart;
    protected static int chunkEnd;
    /**
     * Offset of the current screen's header in scriptData; a negative value makes paintScreen and
     * loadSoundState do nothing.
     */
    protected static int scriptStart;
    /**
     * Working copy of the layout chunk; it starts with 16-bit little-endian element offsets
     * indexed by element id times two, readScriptBlock patches bytes in it, and copyScriptBlock
     * restores it from scriptData.
     */
    protected static byte[] drawCommands;
    /**
     * Stack of at most eight saved rectangles; runScript pushes a node's rectangle before its
     * children and pops it after them to draw an overlay element on top.
     */
    private static short[][] gridTable = new short[8][4];
    private static int gridIndex;
    protected static Frame currentText;
    /**
     * Marquee state used by drawElement opcode 7 and initTextState: [0] current x, [1] y of the
     * box that owns it, [2] visible character count, [3] first visible character, [4] mode.
     */
    protected static int[] clipParams;
    /**
     * Two text ids drawn as the bottom panel's left and right labels, set only through
     * setHighlight; paintPanel treats the pair 8, 8 as an idle panel.
     */
    private static int[] screenSize = new int[2];
    private static Graphics graphics;
    protected static Sprite[] spriteSets;
    /**
     * Byte scratch into which drawElement opcode 12 writes ASCII digits before decodeText turns
     * them into a Frame.
     */
    protected static byte[] renderBuffer;
    private static Frame digitText;
    public static int[] posXs;
    public static int[] posYs;
    public static int[] widths;
    public static int[] heights;
    public static int[] anchorX;
    public static int[] anchorY;
    public static int[] frameIndex;
    public static int[] frameCount;
    public static int[] stateFlags = new int[32];
    public static final int[] pageOffsetsA = { 5, 10, 15, 19, 26 };
    public static final int[] pageOffsetsB = { 6, 13, 18, 25 };
    public static final int[] pageOffsetsC = { 8, 12, 14, 16, 17, 20, 23, 28,
            29 };
    public static final int[] pageOffsetsD = { 1, 9, 30 };
    public static final int[] pageOffsetsE = { 4, 21, 24, 31 };
    public static final int[] pageOffsetsF = { 3, 7, 11, 27 };
    public static int[] menuSlots = new int[4];
    public static int[] menuValues = new int[9];
    public static int selectedItem;
    public static int[][] tableData;
    public static int itemCount;
    public static int cursorX;
    public static int cursorY;
    public static int[][] cellData;
    public static int platformIndex;
    public static int[] headerTable;
    public static int loadedCount;
    public static boolean hasLoaded;
    public static int pendingCount;
    public static int lastIndex;
    protected static byte[] tempBytes = new byte[10];
    protected static int tempCount;
    public static int tickCounter;
    /**
     * Filled by AppBootstrap.wrapText in opcode 8; its element 0 is read into maxWidth and used as
     * the number of wrapped lines.
     */
    protected static short[] widthTable;
    /**
     * maxWidth is the wrapped line count, scrollOffset the first line to show and pageWidth how
     * many lines fit the box; together they drive the scroll arrows in attributeTable[253] and
     * [254].
     */
    public static int maxWidth;
    public static int scrollOffset;
    public static int pageWidth;
    public static int[] stateTable;
    public static int[][] indexTable;
    public static int[] attributeTable;
    protected static byte[] packedBytes;
    protected static int decodeStart;
    protected static int decodeEnd;
    /**
     * inSubBlock is true while runScript executes a called subroutine whose patches should be
     * written; subBlockPos records where that call's extra bytes begin.
     */
    protected static boolean inSubBlock;
    protected static int subBlockPos;
    protected static int subBlockSize;
    public static int currentScreen;
    /**
     * Scroll and culling values read by runScript: [1] horizontal and [6] vertical scroll, [7]
     * greater than zero enables hiding rows outside 0 to [8], and [5] offsets the indexTable
     * lookup for progress bars.
     */
    protected static int[] varTable = new int[10];
    /**
     * runScript's rectangle: [0..3] hold the current node's x, y, w, h and [4..7] the enclosing
     * container's rectangle, which the leaf layout variants position against.
     */
    public static short[] rectBuffer = new short[8];
    protected static Image logoImage;
    protected static int progressOffset;
    protected static Font[] fonts;
    public static int hoverIndex;
    /**
     * Font set and palette last applied by the text routines; a value of -1 forces the next draw
     * to set the palette again.
     */
    public static int lastSpriteSet = -1;
    protected static int lastSpriteFrame = -1;
    public static Frame textBox = new Frame(200, 0);
    public static Frame[][] textTable;
    protected static Frame digitBuffer;
    protected static Frame[] textSlots = new Frame[2];
    public static Frame[] textSlotsB = new Frame[2];
    public static Frame[] textSlotsC = new Frame[2];
    public static int[] flagTable;
    public static Frame scratchText = new Frame();
    protected static byte[] compressedData;
    protected static byte[][] animationFrames;
    protected static int animationIndex;
    protected static int[][] spriteParams;
    public static int[] spriteOffsets;
    protected static byte[][] layerFrames;
    protected static int[][] layerParams;
    public static boolean isPlatformMode;
    protected static byte lastKey = -1;
    protected static int[] keyBuffer = { 0, 0, 0 };
    private static boolean menuDirty;
    public static int scrollX;
    public static int scrollY;
    public static int dragStartX;
    public static int dragStartY;
    public static int difficulty;
    public static int touchX;
    public static int touchY;
    public static int pressX;
    public static int pressY;
    /**
     * Indexed [side][slot * 3 + k]; the char at [slot * 3 + 2][0] is the slot's flag word, with
     * bit 16 set on a move's source and 32 on its destination by applyMove, and bits 1, 2, 4, 8
     * and 0100 read by pieceKind and loadLevelData.
     */
    public static char[][][] boardCells;
    public static int turnCounter = 1;
    protected static int[][] pieceLayout;
    public static byte[][] pieceMoves;
    protected static byte[] weightTable = { 2, 3, 5 };
    public static int[] sortKeys;
    public static int[] valueTable;
    /**
     * Number of opcode-33 progress bars drawn so far in this paint; paintScreen resets it so each
     * bar reads the next indexTable entry.
     */
    private static int barIndex;
    /**
     * Target width for bonusScroll; runScript sets it to 5 on layout variant 35 inside a
     * subroutine and to 0 on variant 36.
     */
    private static int sideTimer;
    protected static int[] vertexBuffer = new int[104];
    protected static Frame[] spriteCache = new Frame[8];
    protected static int cacheHead = 0;
    protected static int cacheTail = 0;
    /**
     * One 8-byte row per bracket entry: [1] is compared with headerBytes[0] to highlight the
     * player's entry, [2] equal to 1 marks it still visible, and [3 + round] holds that round's
     * score, -1 meaning none.
     */
    protected static byte[][] entryTable = new byte[32][8];
    /**
     * Bracket header: [0] the player's entry id, [3] the number of entries, [25] the current round
     * and [29] compared with 2 to show finalist names; the first 30 bytes of the bracket record
     * are stored here.
     */
    protected static byte[] headerBytes = new byte[30];
    protected static Frame[] entryTexts;
    protected static int[] entryIndices = new int[32];
    protected static int listX;
    protected static int listY;
    protected static int boxX;
    protected static int boxY;
    protected static int boxWidth;
    protected static int boxHeight;
    /**
     * Pixels by which runScript shifts elements right while sideTimer is positive; it grows by one
     * per paint up to sideTimer.
     */
    protected static int bonusScroll;
    public static int firstRow;
    /**
     * moveFrom holds move pairs, from at [2k] and to at [2k + 1]; moveCount is the next pair
     * applyMove will use.
     */
    public static int moveCount;
    public static int[] moveFrom;
    public static byte flagA = 0;
    public static byte flagB = 0;
    public static String statusText;
    public static int[] orderTable;
    public static String[][] stringTable;
    protected static int pageState;
    public static String[] codeStrings = { "28182", "28902", "24171" };
    /** Product keys that the JAD's MG_PRODUCTS list names, matched by readMoreGamesConfig. */
    public static String[] productNames = { "arcade", "puzzle", "racing" };
    public static int MG_MODE = -1;
    public static int[] teamSlots;
    public static String[][] moreGamesUris;
    public static byte moreGamesCount;
    public static int focusIndex;
    public static String currentTarget;
    public static int useAlt;
    /** Team ids of the team-selection grid, indexed row * boardWidth + column. */
    public static int[] teamGrid;
    public static int boardWidth;
    public static int boardW;
    public static int boardH;
    /** Where the squad and match screens take their formation from: 1 competition, 2 friendly, 3 cup. */
    public static int nextMode;
    public static int phaseCode;
    /** The team pools by strength; the host team 0x56 is in none of them. */
    public static int[] layoutA = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
    public static int[] layoutB = { 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 };
    public static int[] layoutC = { 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82 };
    public static int[] layoutD = { 83, 84, 85, 87, 88, 89, 90, 91, 92, 93 };
    public static int[] layoutE = { 94, 95, 96, 97, 98, 99 };
    public static int[] layoutF = { 100, 101, 102, 103 };
    public static int[] playfield = new int[32];
    /** The finals' fixed field: the host, then slot by slot the first teams of the pools at their slots. */
    public static int[] savedPlayfield = {0x56, 94, 83, 84, 39, 0, 20, 85, 30, 95, 1, 87, 31, 21, 32, 2, 33, 34, 22, 3, 35, 40,
            100, 36, 41, 23, 4, 88, 37, 38, 96, 42};
    /** Record ids of the current competition's statistics (6 to 8) and stamina (9 to 11). */
    public static int menuFrom;
    public static int menuTo;
    public static int menuScene = 1;
    public static int codeBase;
    public static int rangeStart;
    public static int rangeEnd;
    public static int rangeCount;
    public static int sfxSetting;
    public static int resumeFlag;
    public static int activeBoard;
    public static int savedIndex;
    public static int currentIndex;
    public static boolean skipSetup;
    public static int ready;
    public static int yPos;
    public static int headerA;
    public static int headerB;
    public static int headerC;
    public static int flagBits;
    public static int[] versionParts = new int[3];
    public static int[][] pairTable = new int[5][2];
    public static int playerCount;
    public static int[] winners = new int[5];
    /** [1] selects the in-match menu (0 pause, 1 interval); [100..107] mark tips already shown. */
    public static int[] eventFlags = new int[108];
    public static int gameType;
    public static int roundType;
    public static boolean menuOpen;
    public static int resultShown;
    public static int humanTeamSlot;
    public static int[] savedStamina;
    public static int[][] levelOffsets;
    public static int playMode;

    // ----- Script stream readers -----
    protected static int readByte() {
        // Returns the byte at dataPos as 0 to 255 and advances dataPos by one.
        int val = scriptData[dataPos] & 255;
        dataPos++;
        return val;
    }

    protected static int readShort() {
        // Little-endian: bytes 0x34 then 0x12 give 0x1234; the result is never negative.
        int val = (scriptData[dataPos] & 255)
                | (scriptData[dataPos + 1] & 255) << 8;
        dataPos += 2;
        return val;
    }

    protected static int readInt() {
        // Little-endian 32-bit; the result is negative when the last byte is 0x80 or more.
        int val = (scriptData[dataPos] & 255)
                | (scriptData[dataPos + 1] & 255) << 8
                | (scriptData[dataPos + 2] & 255) << 16
                | (scriptData[dataPos + 3] & 255) << 24;
        dataPos += 4;
        return val;
    }

    protected static int readScriptByte() {
        // Uses scriptPos rather than dataPos, so reading script nodes never disturbs the data
        // cursor.
        int val = scriptData[scriptPos] & 255;
        scriptPos++;
        return val;
    }

    public static int loadIntTable(int[] table, int count, int id,
            boolean hasHeader) {
        // Returns 0 on success and 1 when the record is missing or any exception occurs, such as a
        // record too short for count values, which leaves the table partly filled.
        int i = 0;
        byte[] data;
        try {
            if ((data = ResourceLoader.readRecord(id)) == null)
                return 1;
            // Mirrors saveIntTable, which reserves two bytes whenever hasHeader is set but fills
            // them first only outside mode 3; in mode 3 the table data therefore starts at byte 0
            // and the two spare bytes trail it.
            if (hasHeader
                    && GameState.platformMode != 3) {
                savedFlagA = data[i++];
                savedValueB = data[i++];
            }
            for (int k = 0; k < count; k++) {
                // Values are stored big-endian, the opposite of the script readers.
                table[k] = (data[i++] & 255) << 24;
                table[k] |= (data[i++] & 255) << 16;
                table[k] |= (data[i++] & 255) << 8;
                table[k] |= data[i++] & 255;
            }
            return 0;
        } catch (Exception e) {
            return 1;
        } finally {
            // The finally block runs on every exit, including both early returns, so two
            // collection requests always follow a load.
            System.gc();
            System.gc();
        }
    }

    protected static boolean loadGameData() {
        // The header table has to be loaded first because its element 7 decides which record
        // format follows; only the second load's result decides the return value.
        loadHeaderTable(headerTable, 33, false);
        int result;
        // Format 3 is the bracket record of 30 header bytes plus sixteen 8-byte entries; any other
        // value means the 9 by 137 int grid.
        if (headerTable[7] == 3)
            result = loadBracket(headerBytes, 30);
        else
            result = loadTableData(tableData, 9, 137);
        if (result != 0)
            return false;
        return true;
    }

    private static int loadTableData(int[][] table, int rows, int cols) {
        int i = 0;
        byte[] data;
        int id = 0;
        // Record id equals platformIndex for 0 to 2 and falls back to 0 otherwise; the same ids
        // hold the bracket record, so only one of the two formats can live there per platform.
        switch (platformIndex) {
            case 0:
                id = 0;
                break;
            case 1:
                id = 1;
                break;
            case 2:
                id = 2;
                break;
            default:
                break;
        }
        try {
            if ((data = ResourceLoader.readRecord(id)) == null)
                return 1;
            // Reads a fixed 9 by 137 grid of big-endian ints, 4932 bytes, the same size
            // saveAllData writes.
            for (int y = 0; y < 9; y++)
                for (int x = 0; x < 137; x++) {
                    table[y][x] = (data[i++] & 255) << 24;
                    table[y][x] |= (data[i++] & 255) << 16;
                    table[y][x] |= (data[i++] & 255) << 8;
                    table[y][x] |= data[i++] & 255;
                }
            return 0;
        } catch (Exception e) {
            return 1;
        } finally {
            System.gc();
            System.gc();
        }
    }

    private static int loadBracket(byte[] out, int count) {
        int id = 0;
        switch (platformIndex) {
            case 0:
                id = 0;
                break;
            case 1:
                id = 1;
                break;
            case 2:
                id = 2;
                break;
            default:
                break;
        }
        int i = 0;
        byte[] data;
        try {
            if ((data = ResourceLoader.readRecord(id)) == null)
                return 1;
            // Copies 30 header bytes, then 16 rows of 8 entry bytes starting at byte 30, 158 bytes
            // in all; only the first 16 of entryTable's 32 rows are persisted.
            for (int t = 0; t < 30; t++)
                out[t] = data[t];
            i = 30;
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 8; x++)
                    entryTable[y][x] = data[x + i];
                i += 8;
            }
            return 0;
        } catch (Exception e) {
            return 1;
        } finally {
            System.gc();
            System.gc();
        }
    }

    private static int loadHeaderTable(int[] table, int count, boolean unused) {
        int i = 0;
        byte[] data;
        int id = 0;
        // Header records use ids 3, 4 and 5 for platforms 0, 1 and 2, separate from the 0 to 2 ids
        // of the data records.
        switch (platformIndex) {
            case 0:
                id = 3;
                break;
            case 1:
                id = 4;
                break;
            case 2:
                id = 5;
                break;
            default:
                break;
        }
        try {
            if ((data = ResourceLoader.readRecord(id)) == null)
                return 1;
            // Reads 33 big-endian ints, the first 132 bytes of the 264-byte record saveAllData
            // writes.
            for (int y = 0; y < 33; y++) {
                table[y] = (data[i++] & 255) << 24;
                table[y] |= (data[i++] & 255) << 16;
                table[y] |= (data[i++] & 255) << 8;
                table[y] |= data[i++] & 255;
            }
            return 0;
        } catch (Exception e) {
            return 1;
        } finally {
            System.gc();
            System.gc();
        }
    }

    public static int saveIntTable(int[] table, int count, int id,
            boolean hasHeader) {
        int i = 0;
        byte[] data;
        // Four bytes per value plus two header bytes when hasHeader: 256 values with a header give
        // 1026 bytes.
        int size = count << 2;
        if (hasHeader)
            size += 2;
        System.gc();
        System.gc();
        data = new byte[size];
        // Header bytes are written only outside mode 3, matching loadIntTable; in mode 3 the
        // reserved two bytes stay zero at the end of the record.
        if (hasHeader && GameState.platformMode != 3) {
            data[i++] = (byte) savedFlagA;
            data[i++] = (byte) savedValueB;
        }
        int k = 0;
        while (k < count) {
            data[i++] = (byte) (table[k] >> 24);
            data[i++] = (byte) (table[k] >> 16);
            data[i++] = (byte) (table[k] >> 8);
            data[i++] = (byte) table[k];
            k += 1;
        }
        // Returns 1 when ResourceLoader.writeRecord reports failure, 0 otherwise.
        if (!ResourceLoader.writeRecord(id, data, size))
            return 1;
        return 0;
    }

    private static void fillRectPart(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    /**
     * Loads text number bid + elemId into out and returns its length in characters.
     */
    public static int loadText(Frame out, int bid, int elemId) {
        AppBootstrap.loadText((bid + elemId), out);
        return out.length();
    }

    public static Frame substringAt(Frame out, int bid, int elemId) {
        int row;
        // A set top bit selects the cached textTable row given by the low 15 bits and returns a
        // substring of the whole entry, leaving out untouched; bid 0x8002 with elemId 5 reads
        // textTable[2][5].
        if ((bid & 32768) != 0) {
            row = bid & 32767;
            int n = textTable[row][elemId].length();
            return textTable[row][elemId].substring(0, n);
        }
        // Otherwise loads text number bid + elemId and formats it with the strings of textTable[0]
        // as arguments.
        AppBootstrap.loadText((bid + elemId), out);
        return out.format(textTable[0]);
    }

    public static int measureSpriteText(int index, Frame text, int offset) {
        // Resets the font set's palette to 0 and invalidates the palette cache before measuring,
        // returning the pixel width of the first offset characters.
        spriteSets[scriptData[(chunkEnd + index * 6)] & 255].setPalette(0);
        lastSpriteSet = -1;
        return AppBootstrap.textWidth(text, 0, offset);
    }

    public static void paintScreen(Graphics g) {
        // barIndex restarts at 0 so the first progress bar of this paint reads the first
        // indexTable entry again.
        barIndex = 0;
        graphics = g;
        AppBootstrap.setGraphics(graphics);
        // The screen script only runs while a repaint is pending; each paint uses one unit of
        // repaintCount.
        if (repaintCount > 0) {
            repaintCount--;

            if (scriptStart >= 0) {
                scriptPos = scriptStart;
                // Screen header layout: font set, palette, two skipped bytes, panel element,
                // margins byte, one skipped byte, then three length-prefixed blocks with two extra
                // bytes after the first; the first block is the 6-byte record table loadSoundState
                // reads.
                int fontSet = readScriptByte();
                int palette = readScriptByte();
                readScriptByte();
                readScriptByte();
                int panel = readScriptByte();
                int margins = readScriptByte();
                readScriptByte();
                int n14 = readScriptByte();
                scriptPos += n14;
                scriptPos += 2;
                final int n15 = readScriptByte();
                scriptPos += n15;
                final int n16 = readScriptByte();
                scriptPos += n16;
                // drawCommands is restored from the script before the tree runs, so patches left
                // by an earlier paint do not carry over.
                copyScriptBlock();
                // In mode 3 these screen and phase combinations draw neither the script nor the
                // panel for this paint.
                if (GameState.platformMode == 3
                        && GameScreen.phase != 5
                        && GameState.currentScreen == 4) {
                    return;
                }
                if (GameState.platformMode == 3
                        && GameState.currentScreen == 0
                        && GameScreen.phase != 7) {
                    return;
                }
                // Screen 45 in mode 1 starts from a black full-screen fill before the tree is
                // drawn.
                if (GameState.platformMode == 1
                        && GameState.currentScreen == 45) {
                    graphics.setClip(0, 0, 176, 220);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 220);
                }

                // The root node starts with entry 0, no flags and no offset; scriptPos now points
                // at it after the header skips.
                runScript(0, 0, 0, 0);
                if (GameState.platformMode != 3)
                    paintPanel(fontSet, palette, panel, margins);
            }
        }
        // Mode 3 draws a plain panel on every paint, script or not: font set 0, palette 1, panel
        // 255 selects the filled bar, and margins 2 means an offset of 0 above the bottom and a
        // 2-pixel side inset.
        if (GameState.platformMode == 3)
            paintPanel(0, 1, 255, 2);
    }

    public static void paintButtons() {
        // Up to four arrow frames are placed around the horizontal centre: frames 0 and 2 to its
        // left, 3 starting at it and 1 to its right, each shown when its flag in
        // attributeTable[251] to [254] is 1.
        int n = spriteSets[0].frameWidth(0);
        int n2 = spriteSets[0].frameWidth(2);
        int n3 = spriteSets[0].frameWidth(3);
        // The arrows sit frame-0 height plus 50 pixels above CameraView.pieceSize.
        int n4 = spriteSets[0].frameHeight(0) + 2;
        n4 += 48;
        graphics.setClip(0, 0, 176, 220);
        if (GameState.attributeTable[251] == 1)
            spriteSets[0].draw(graphics, (CameraView.frameWidth >> 1) - n - n2
                    - 1, CameraView.pieceSize - n4, 0, 0, 0, 0);
        if (GameState.attributeTable[253] == 1)
            spriteSets[0].draw(graphics, (CameraView.frameWidth >> 1) - n2,
                    CameraView.pieceSize - n4, 2, 0, 0, 0);
        if (GameState.attributeTable[254] == 1)
            spriteSets[0].draw(graphics, CameraView.frameWidth >> 1,
                    CameraView.pieceSize - n4, 3, 0, 0, 0);
        if (GameState.attributeTable[252] == 1)
            spriteSets[0].draw(graphics, (CameraView.frameWidth >> 1) + n3 + 1,
                    CameraView.pieceSize - n4, 1, 0, 0, 0);
    }

    public static void paintPanel(int fontSet, int palette, int panel,
            int margins) {
        // Nothing is drawn in phases 3 and 5; the loading screen covers them.
        if (GameScreen.phase != 3 && GameScreen.phase != 5) {
            // The panel is drawn when the labels are not the idle pair 8, 8, while a step is still
            // running outside phase 6, or in the phase-6 state that setHighlight also
            // special-cases.
            if (screenSize[0] != 8 || screenSize[1] != 8
                    || !GameScreen.isStepFinished() && GameScreen.phase != 6
                    || GameScreen.phase == 6
                            && GameState2.matchState == 1
                            && (GameState2.selectedItem & 0x1001) != 0) {
                graphics.setClip(0, 0, 176, 220);
                if (panel != 255) {
                    copyScriptBlock();
                    // The panel byte is an element id, so its little-endian offset is looked up in
                    // the table at the head of drawCommands; the element's own height decides how
                    // far it reaches up from the bottom edge.
                    final int n9 = (0xFF & drawCommands[panel << 1])
                            | (0xFF & drawCommands[(panel << 1) + 1]) << 8;
                    int size = gridHeight(n9);
                    drawElement(n9, true, 0, 220 - size, 176, size, 0);
                    // Mode 1 overlays the four arrow frames from sprite set 3, centred on x 88 and
                    // at half the panel height, except on screens 39 to 42.
                    if (GameState.platformMode == 1
                            && GameState.currentScreen != 39
                            && GameState.currentScreen != 42
                            && GameState.currentScreen != 40
                            && GameState.currentScreen != 41) {
                        final int n10 = spriteSets[3].frameWidth(0);
                        final int n11 = spriteSets[3].frameWidth(2);
                        final int n12 = spriteSets[3].frameWidth(3);
                        // attributeTable[253] and [254] are also written by drawElement opcode 8,
                        // so these two arrows show whether the wrapped text can scroll up or down.
                        if (GameState.attributeTable[251] == 1)
                            spriteSets[3].draw(graphics, 88 - n10 - n11 - 1, 220
                                    - (size >> 1), 0, 0, 2, 0);
                        if (GameState.attributeTable[253] == 1)
                            spriteSets[3].draw(graphics, 88 - n11, 220 - (size >> 1),
                                    2, 0, 2, 0);
                        if (GameState.attributeTable[254] == 1)
                            spriteSets[3].draw(graphics, 88, 220 - (size >> 1), 3, 0,
                                    2, 0);
                        if (GameState.attributeTable[252] == 1)
                            spriteSets[3].draw(graphics,
                                    n12 + 88 + 1, 220 - (size >> 1), 1, 0, 2, 0);
                    }
                } else {
                    // With no panel element a filled strip covers the bottom 13 pixels; the
                    // oversized height is cut by the clip.
                    graphics.setColor(8723464);
                    graphics.fillRect(0, 220 - 13, 176, 220);
                    // The arrows are left out when the left label id is 8 or 459.
                    if (!(screenSize[0] == 8 || screenSize[0] == 459)) {
                        final int n6 = spriteSets[0].frameWidth(0);
                        final int n7 = spriteSets[0].frameWidth(2);
                        final int n8 = spriteSets[0].frameWidth(3);
                        if (GameState.attributeTable[251] == 1)
                            spriteSets[0].draw(graphics, (176 >> 1) - n6 - n7 - 1, 220
                                    - 6, 0, 0, 2, 0);
                        if (GameState.attributeTable[253] == 1)
                            spriteSets[0].draw(graphics, (176 >> 1) - n7, 220 - 6, 2,
                                    0, 2, 0);
                        if (GameState.attributeTable[254] == 1)
                            spriteSets[0].draw(graphics, 176 >> 1, 220 - 6, 3, 0, 2, 0);
                        if (GameState.attributeTable[252] == 1)
                            spriteSets[0].draw(graphics,
                                    (176 >> 1) + n8 + 1, 220 - 6, 1, 0, 2, 0);
                    }
                }
                // The margins byte packs the label offset above the bottom edge in its high nibble
                // and the side inset in its low nibble: 0x52 puts both labels at y 215 with a
                // 2-pixel inset.
                final int size = (margins >> 4);
                final int n13 = margins & 0xF;
                // Each label is loaded into scratchText and copied into textBox before drawing,
                // since the next loadText call overwrites scratchText.
                loadText(scratchText, screenSize[0], 0);
                textBox.clear();
                textBox.append(scratchText.text());
                // The left label is anchored with 36 at the inset and the right with 40 at 176
                // minus the inset, so they hug opposite edges.
                GameState.drawSpriteText(n13, 220 - size, fontSet, textBox, 0,
                        textBox.length(), palette, 36);
                loadText(scratchText, screenSize[1], 0);
                textBox.clear();
                textBox.append(scratchText.text());
                GameState.drawSpriteText(176 - n13, 220 - size, fontSet, textBox, 0,
                        textBox.length(), palette, 40);
            }
        } else if (GameScreen.isStepFinished()) {
            return;
        }
    }

    protected static String readString(StringBuffer out) {
        // Reads script bytes as single characters up to a zero byte, which is consumed but not
        // stored; inserting at the running index appends, so the order is kept.
        out.setLength(0);
        int idx = 0;
        char ch;
        while ((ch = (char) readScriptByte()) != 0) {
            out.insert(idx, ch);
            idx++;
        }
        return out.toString();
    }

    public static void drawText(Graphics g, int x, int y, int fontSet,
            Frame text, int offset, int length, int palette, int anchor) {
        graphics = g;
        AppBootstrap.setGraphics(graphics);
        drawSpriteText(x, y, fontSet, text, offset, length, palette, anchor);
    }

    private static void drawTextLine(int x, int y, Frame text, int length,
            int palette) {
        // Always uses font set 1, the record at chunkEnd + 6, and only re-applies the palette when
        // the cache differs; text is anchored with 20.
        if (GameState.lastSpriteSet != 1 || GameState.lastSpriteFrame != palette) {
            spriteSets[scriptData[chunkEnd + 6] & 255]
                    .setPalette(palette);
            GameState.lastSpriteFrame = palette;
            GameState.lastSpriteSet = 1;
        }
        AppBootstrap.drawSubstring(text, 0, length, x, y, 20);
    }

    private static int nextSpriteDelay() {
        // Resets font set 1 to palette 0 and invalidates the cache; the bracket code uses the
        // returned font height to bottom-align a name's second line in a 20-pixel box.
        spriteSets[scriptData[chunkEnd + 6] & 255]
                .setPalette(0);
        GameState.lastSpriteSet = -1;
        return AppBootstrap.fontHeight();
    }

    private static void drawSpriteText(int x, int y, int fontSet,
            Frame text, int offset, int length, int palette, int anchor) {
        // The palette is only re-applied when the font set or palette differs from the cached
        // pair.
        if (lastSpriteSet != fontSet || lastSpriteFrame != palette) {
            spriteSets[scriptData[chunkEnd + fontSet * 6] & 255]
                    .setPalette(palette);
            lastSpriteFrame = palette;
            lastSpriteSet = fontSet;
        }
        AppBootstrap.drawSubstring(text, offset, length, x, y, anchor);
    }

    public static int spriteDelayFor(int index) {
        // Same as nextSpriteDelay for any font set index: resets its palette to 0, invalidates the
        // cache and returns the font height.
        spriteSets[scriptData[chunkEnd + index * 6] & 255]
                .setPalette(0);
        GameState.lastSpriteSet = -1;
        return AppBootstrap.fontHeight();
    }

    private static void drawGrid(int cmdPos, int x, int y, int w, int h,
            int columnCount, int rowCount) {

        final int[] colWidths = { 0, 0, 0 };
        final int[] rowHeights = { 0, 0, 0 };
        cmdPos += 2;
        int startPos = cmdPos;
        // First pass: column widths come from the children of row 0 and row heights from the
        // children of column 0.
        for (int row = 0; row < rowCount; ++row) {
            for (int col = 0; col < columnCount; ++col) {
                if (row == 0) {
                    colWidths[col] = gridWidth(cmdPos);
                }
                if (col == 0) {
                    rowHeights[row] = gridHeight(cmdPos);
                }
                cmdPos += elementSize(cmdPos);
            }
        }

        cmdPos = startPos;
        int cellY = y;
        for (int row = 0; row < rowCount; ++row) {
            int rows = 1;

            if (row == 1) {
                // The middle row repeats enough times to fill the space between the top and bottom
                // rows, plus one; it needs a non-zero middle row height.
                rows = (h - (rowHeights[0] + rowHeights[2])) / rowHeights[1]
                        + 1;
            }
            // Each repetition rewinds to the row's first child so the same three children are
            // drawn again.
            final int rowStartPos = cmdPos;
            while (rows > 0) {
                int cellX = x;
                cmdPos = rowStartPos;
                int cols;
                for (int col = 0; col < columnCount; ++col) {
                    cols = 1;
                    if (col == 1) {
                        // Example: w 95 with widths 10, 20, 10 gives 75 / 20 + 1 = 4 middle tiles
                        // at x 10, 30, 50 and 70.
                        cols = (w - (colWidths[0] + colWidths[2]))
                                / colWidths[1] + 1;
                    }
                    int cellW = colWidths[col];
                    while (cols > 0) {
                        // The tile that would cross the right column is narrowed: in the example
                        // the tile at 70 gets 95 - 10 - 70 = 15 pixels.
                        if (col == 1
                                && cellX + colWidths[col] >= x + w
                                        - colWidths[2]) {
                            cellW = x + w - colWidths[2] - cellX;
                        }
                        drawElement(cmdPos, false, cellX, cellY, cellW,
                                rowHeights[row], 0);
                        cellX += colWidths[col];
                        --cols;
                    }
                    if (col == 1) {
                        // After the middle column the right column is placed flush with the right
                        // edge, whatever the tiles covered.
                        cellX = x + w - colWidths[2];
                    }
                    cmdPos += elementSize(cmdPos);
                }
                cellY += rowHeights[row];
                --rows;
            }
        }
    }

    private static int gridWidth(int addr) {
        // Natural width of an element by opcode: sprite frames for 1, 3 and 6 (6 multiplies frame
        // 0 by its repeat count), a stored byte for 5, 7, 8 and 12, the sum of three children for
        // 4 and 10, the first child for 11, and 0 otherwise.
        int cmdPointer = 0;
        switch (drawCommands[addr] & 255) {
            case 1 -> {
                cmdPointer = spriteSets[drawCommands[(addr + 2)] & 255]
                        .frameWidth(drawCommands[(addr + 3)] & 255);
            }
            case 3 -> {
                cmdPointer = spriteSets[drawCommands[(addr + 2)] & 255]
                        .frameWidth(0);
            }
            // For opcode 4 the first three children form the top row, so their sum is the frame's
            // width.
            case 4, 10 -> {
                addr += 2;
                for (int i = 0; i < 3; ++i) {
                    cmdPointer += gridWidth(addr);
                    addr += elementSize(addr);
                }
            }
            case 5 -> {
                cmdPointer = drawCommands[(addr + 2)] & 255;
            }
            case 6 -> {
                cmdPointer = spriteSets[drawCommands[(addr + 2)] & 255]
                        .frameWidth(0)
                        * (drawCommands[(addr + 3)] & 255);
            }
            case 7, 8, 12 -> {
                cmdPointer = drawCommands[(addr + 2)] & 255;
            }
            case 11 -> {
                addr += 2;
                cmdPointer += gridWidth(addr);
            }
            default -> {
            }
        }
        return cmdPointer;
    }

    private static int gridHeight(int addr) {
        // Natural height: opcode 4 sums the heights of children 0, 3 and 6, the left column, by
        // stepping three elements at a time; 11 sums its three stacked children and 10 takes its
        // first.
        int cmdPointer = 0;
        switch (drawCommands[addr] & 255) {
            case 1 -> {
                cmdPointer = spriteSets[drawCommands[(addr + 2)] & 255]
                        .frameHeight(drawCommands[(addr + 3)] & 255);
            }
            case 3 -> {
                cmdPointer = spriteSets[drawCommands[(addr + 2)] & 255]
                        .frameHeight(0);
            }
            case 4 -> {
                addr += 2;
                int i = 0;
                while (i < 3) {

                    cmdPointer = cmdPointer + gridHeight(addr);
                    int j = 0;
                    while (j < 3) {
                        addr += elementSize(addr);
                        j = j + 1;
                    }

                    i = i + 1;
                }
            }
            // Boxes and text elements store their height in the byte after their width.
            case 5 -> {
                cmdPointer = drawCommands[(addr + 3)] & 255;
            }
            case 6 -> {
                cmdPointer = spriteSets[drawCommands[(addr + 2)] & 255]
                        .frameHeight(0);
            }
            case 7, 8, 12 -> {
                cmdPointer = drawCommands[(addr + 3)] & 255;
            }
            case 10 -> {
                addr += 2;
                cmdPointer += gridHeight(addr);
            }
            case 11 -> {
                addr += 2;
                for (int i = 0; i < 3; ++i) {
                    cmdPointer += gridHeight(addr);
                    addr += elementSize(addr);
                }
            }
            default -> {
            }
        }
        return cmdPointer;
    }

    private static void drawElement(int cmdPos, boolean isPanelElement, int x,
            int y, int w, int h, int align) {
        int x0 = x;

        // On these mode-3 screens everything is clipped to the band given by CameraView.offsetX
        // and CameraView.offsetY, otherwise to the full 176 by 220 area.
        if (GameState.platformMode == 3
                && CameraView.levelWidth != 5
                && (GameState.currentScreen == -93
                        || GameState.currentScreen == -94
                        || GameState.currentScreen == -95
                        || GameState.currentScreen == 5
                        || GameState.currentScreen == -92
                        || GameState.currentScreen == 6)) {
            graphics.setClip(0, CameraView.offsetX, 176, CameraView.offsetY);
        } else {
            graphics.setClip(0, 0, 176, 220);
        }

        int anchor;

        // align 1 moves x to the right edge with anchor 8, align 2 to the centre with anchor 1,
        // and anything else keeps the left edge with anchor 4; x0 keeps the left edge for
        // clipping.
        if (align == 1) {
            x += w;
            anchor = 8;
        } else if (align == 2) {
            x += w / 2;
            anchor = 1;
        } else {
            anchor = 4;
        }
        switch (drawCommands[cmdPos] & 255) {
            case 1: {
                // A single sprite frame is clipped to the element's box: set at byte 2, frame at
                // 3, and byte 4 passed through to draw.
                graphics.setClip(x0, y, w, h);
                if (drawCommands[cmdPos + 1] == 0)
                    break;
                spriteSets[drawCommands[cmdPos + 2] & 0xFF].draw(
                        graphics, x, y, drawCommands[cmdPos + 3] & 0xFF,
                        drawCommands[cmdPos + 4] & 0xFF, anchor, 0);
            }
                break;
            case 3: {
                if (drawCommands[cmdPos + 1] == 0)
                    break;
                spriteSets[drawCommands[cmdPos + 2] & 0xFF].draw(
                        graphics, x, y, 0, drawCommands[cmdPos + 3] & 0xFF,
                        anchor, 0);
            }
                break;
            case 4: {
                if (drawCommands[cmdPos + 1] == 0)
                    break;
                drawGrid(cmdPos, x, y, w, h, 3, 3);
            }
                break;
            case 5: {
                if (drawCommands[cmdPos + 1] == 0)
                    break;
                // Boxes drawn inside a grid use their own stored size; a panel element or an
                // aligned leaf keeps the size it was given.
                if (!isPanelElement) {
                    w = drawCommands[cmdPos + 2] & 255;
                    h = drawCommands[cmdPos + 3] & 255;
                }
                graphics.setClip(0, 0, 176, 220);
                // A negative byte 13 adds a shadow fill one pixel down and right in the colour of
                // bytes 10 to 12; the body uses bytes 4 to 6 and the outline bytes 7 to 9.
                if (drawCommands[cmdPos + 13] < 0) {
                    graphics.setColor((drawCommands[cmdPos + 10] & 255) << 16
                            | (drawCommands[cmdPos + 11] & 255) << 8 | (drawCommands[cmdPos + 12] & 255));
                    fillRectPart(graphics, x + 1, y + 1, w, h);
                }

                graphics.setColor((drawCommands[cmdPos + 4] & 255) << 16
                        | (drawCommands[cmdPos + 5] & 255) << 8 | (drawCommands[cmdPos + 6] & 255));
                fillRectPart(graphics, x, y, w, h);

                graphics.setColor((drawCommands[cmdPos + 7] & 255) << 16
                        | (drawCommands[cmdPos + 8] & 255) << 8 | (drawCommands[cmdPos + 9] & 255));
                // The outline is w - 1 by h - 1 so it stays inside the w by h area.
                graphics.drawRect(x, y, w - 1, h - 1);
            }
                break;
            case 6: {
                if (drawCommands[cmdPos + 1] == 0)
                    break;
                // Bar fill: a big-endian value at bytes 5 to 8 over a divisor at byte 4 narrows
                // the clip when below it, so value 3 of 4 at w 80 leaves 60 pixels of the tiled
                // sprites visible.
                int val = (drawCommands[cmdPos + 5] & 255) << 24
                        | (drawCommands[cmdPos + 6] & 255) << 16
                        | (drawCommands[cmdPos + 7] & 255) << 8
                        | (drawCommands[cmdPos + 8] & 255);
                final int div = drawCommands[cmdPos + 4];
                if (val < div) {
                    w = val * w / div;
                }
                graphics.setClip(x, y, w, h);
                // Byte 3 tiles of set byte 2 are drawn side by side, each advanced by frame 0's
                // width.
                for (int i = drawCommands[cmdPos + 3] & 255; i > 0; --i) {
                    spriteSets[drawCommands[cmdPos + 2] & 0xFF].draw(
                            graphics, x, y, 0, drawCommands[cmdPos + 9] & 0xFF,
                            anchor, 0);
                    x += spriteSets[drawCommands[cmdPos + 2] & 0xFF]
                            .frameWidth(0);
                }
            }
                break;
            case 7: {
                if (drawCommands[cmdPos + 1] == 0)
                    break;
                // Text id comes from bytes 4 and 5 big-endian with element byte 6; font set is
                // byte 7 and palette byte 8.
                scratchText = substringAt(scratchText, (drawCommands[(cmdPos + 4)] & 255) << 8
                        | (drawCommands[(cmdPos + 5)] & 255),
                        drawCommands[cmdPos + 6] & 0xFF);

                // In mode 1 three specific text ids that are wider than the box scroll as a
                // marquee instead of being drawn once.
                if (GameState.platformMode == 1
                        && ((((drawCommands[cmdPos + 4] & 0xFF) << 8
                                | (drawCommands[cmdPos + 5] & 0xFF))
                                + (drawCommands[cmdPos + 6] & 0xFF) == 170)
                                || (((drawCommands[cmdPos + 4] & 0xFF) << 8
                                        | (drawCommands[cmdPos + 5] & 0xFF))
                                        + (drawCommands[cmdPos + 6]
                                                & 0xFF) == 194)
                                || (((drawCommands[cmdPos + 4] & 0xFF) << 8
                                        | (drawCommands[cmdPos + 5] & 0xFF))
                                        + (drawCommands[cmdPos + 6]
                                                & 0xFF) == 78))
                        && measureSpriteText(
                                drawCommands[cmdPos + 7] & 0xFF,
                                scratchText, scratchText.length()) > w) {
                    if (anchor == 1) {
                        x = x - w / 2;
                    }
                    // The marquee restarts whenever its box moves to a different y; otherwise the
                    // state from earlier paints continues.
                    if (GameState.clipParams[1] != y) {
                        currentText = substringAt(currentText,
                                (drawCommands[(cmdPos + 4)] & 0xFF) << 8
                                        | drawCommands[(cmdPos + 5)]
                                                & 0xFF,
                                drawCommands[cmdPos + 6] & 0xFF);
                        initTextState(GameState.clipParams, 3, x, y, w,
                                currentText, drawCommands[cmdPos + 7] & 0xFF, true);
                    }
                    // text wider than the box scrolls one pixel per frame
                    final Graphics g = graphics;
                    final Frame text = currentText;
                    final int fontSet = drawCommands[cmdPos + 7] & 0xFF;
                    final int palette = drawCommands[cmdPos + 8] & 0xFF;
                    final int[] state = GameState.clipParams;
                    if (text.length() != 0) {
                        g.setClip(x, y, w, h);
                        if (lastSpriteSet != fontSet) {
                            spriteSets[scriptData[chunkEnd + fontSet * 6] & 255]
                                    .setPalette(palette);
                            lastSpriteFrame = palette;
                            lastSpriteSet = fontSet;
                        }
                        // While the start has drifted more than 20 pixels left of the box, the
                        // first character is dropped and its width added to x; the window keeps
                        // its size until it reaches the end of the text, then shrinks, and at zero
                        // initTextState restarts it.
                        switch (state[4]) {
                            case 3:
                                if (state[2] == 0) {
                                    initTextState(state, state[4], x, y, w,
                                            text, fontSet, false);
                                }
                                if (state[0] < x - 20
                                        && state[3] + state[2] < text.length()) {
                                    state[0] += AppBootstrap.textWidth(text,
                                            state[3], 1);
                                    state[3]++;
                                } else if (state[0] < x - 20) {
                                    state[0] += AppBootstrap.textWidth(text,
                                            state[3], 1);
                                    state[3]++;
                                    state[2]--;
                                }
                                drawText(g, state[0], y, fontSet, text,
                                        state[3], state[2], palette, 20);
                                // Moves one pixel left per paint and asks for another paint, so
                                // the marquee keeps running.
                                state[0]--;
                                break;
                            default:
                                break;
                        }
                        repaintCount = 1;
                    }
                } else {
                    scratchText = substringAt(scratchText,
                            (drawCommands[(cmdPos + 4)] & 0xFF) << 8
                                    | (drawCommands[(cmdPos + 5)]
                                            & 0xFF),
                            drawCommands[cmdPos + 6] & 0xFF);
                    // Short texts are drawn once with 20 combined with the alignment anchor.
                    drawSpriteText(x, y, drawCommands[cmdPos + 7] & 0xFF,
                            scratchText, 0, scratchText.length(),
                            drawCommands[cmdPos + 8] & 0xFF, 20 | anchor);
                }
            }
                break;
            case 8: {
                if (drawCommands[cmdPos + 1] == 0)
                    break;
                scratchText = substringAt(scratchText,
                        (drawCommands[(cmdPos + 4)] & 255) << 8
                                | (drawCommands[(cmdPos + 5)] & 255),
                        drawCommands[cmdPos + 6] & 0xFF);
                // The palette is reset before wrapping because AppBootstrap measures with the
                // current font state.
                spriteSets[scriptData[chunkEnd
                        + (drawCommands[cmdPos + 7] & 0xFF) * 6] & 255]
                        .setPalette(0);
                lastSpriteSet = -1;
                // Wraps the text to width w into widthTable; h / font height gives the lines per
                // page, and maxWidth the total line count.
                AppBootstrap.wrapText(scratchText, 0, scratchText.length(),
                        widthTable, w, (short) 92);
                final int step = AppBootstrap.fontHeight();
                GameState.pageWidth = h / step;
                maxWidth = widthTable[0];

                // The up arrow flag is set when lines are scrolled off the top and the down arrow
                // flag when lines remain below the page.
                if (scrollOffset <= 0)
                    attributeTable[253] = 0;
                else
                    attributeTable[253] = 1;
                if ((scrollOffset + pageWidth) >= maxWidth)
                    attributeTable[254] = 0;
                else
                    attributeTable[254] = 1;

                final int textHeight = maxWidth * step;
                // Byte 9 equal to 0 adds a background: a short text is centred vertically, and a
                // colour value of exactly 16777214 skips the fill.
                if ((drawCommands[cmdPos + 9] == 0)) {
                    if (textHeight < h) {
                        y += (h - textHeight) / 2;
                        h = textHeight;
                    }
                    graphics.setClip(0, 0, 176, 220);
                    graphics.setColor((drawCommands[(cmdPos + 10)] & 255) << 16
                            | (drawCommands[(cmdPos + 11)] & 255) << 8
                            | (drawCommands[(cmdPos + 12)] & 255));
                    if (((drawCommands[(cmdPos + 10)] & 255) << 16
                            | (drawCommands[(cmdPos + 11)] & 255) << 8
                            | (drawCommands[(cmdPos + 12)]
                                    & 255)) != 16777214) {
                        fillRectPart(graphics, x - 1, y, w + 4, h);
                    }
                }
                x += w / 2;
                final int fontSet = drawCommands[cmdPos + 7] & 0xFF;
                final int palette = drawCommands[cmdPos + 8] & 0xFF;
                AppBootstrap.setGraphics(graphics);
                if (lastSpriteSet != fontSet || lastSpriteFrame != palette) {
                    spriteSets[scriptData[chunkEnd + fontSet * 6] & 255]
                            .setPalette(palette);
                    lastSpriteFrame = palette;
                    lastSpriteSet = fontSet;
                }
                int count = pageWidth;
                int startIndex = scrollOffset;
                if (maxWidth - startIndex <= count) {
                    count = maxWidth - startIndex;
                }
                if (startIndex < 0) {
                    startIndex = 0;
                }
                startIndex++;
                if (startIndex > maxWidth) {
                    startIndex = 1;
                    count = maxWidth;
                }
                AppBootstrap.drawLines(scratchText, widthTable, startIndex,
                        count, x, y, 17);
            }
                break;
            case 10: {
                if (drawCommands[cmdPos + 1] == 0)
                    break;
                drawGrid(cmdPos, x, y, w, h, 3, 1);
            }
                break;
            case 11: {
                if (drawCommands[cmdPos + 1] == 0)
                    break;
                drawGrid(cmdPos, x, y, w, h, 1, 3);
            }
                break;
            case 12: {
                if (drawCommands[cmdPos + 1] == 0)
                    break;
                // Number element: a big-endian int at bytes 6 to 9, font set at byte 4, palette at
                // byte 5.
                int u = (drawCommands[cmdPos + 6] & 255) << 24
                        | (drawCommands[cmdPos + 7] & 255) << 16
                        | (drawCommands[cmdPos + 8] & 255) << 8
                        | (drawCommands[cmdPos + 9] & 255);
                // Values between -1000 and 1000 go through the fast path that writes a sign and up
                // to three digits into digitBuffer: -42 gives "-42" with length 3.
                if (u < 1000 && u > -1000) {
                    int offset = 0;
                    if (u < 0) {
                        digitBuffer.setCharAt(offset, '-');
                        offset += 1;
                        u = -u;
                    }
                    if (u < 10) {
                        digitBuffer.setCharAt(offset, (char) (48 + u));
                        offset += 1;
                    } else if (u < 100) {
                        digitBuffer.setCharAt(offset, (char) (48 + u / 10));
                        digitBuffer.setCharAt(offset + 1,
                                (char) (48 + u % 10));
                        offset += 2;
                    } else {
                        digitBuffer.setCharAt(offset, (char) (48 + u / 100));
                        digitBuffer.setCharAt(offset + 1,
                                (char) (48 + u % 100 / 10));
                        digitBuffer.setCharAt(offset + 2,
                                (char) (48 + u % 10));
                        offset += 3;
                    }
                    drawSpriteText(x, y, drawCommands[cmdPos + 4] & 0xFF,
                            digitBuffer, 0, offset,
                            drawCommands[cmdPos + 5] & 0xFF, 20 | anchor);
                } else {
                    // format u into renderBuffer with a fixed digit count
                    int precision = drawCommands[cmdPos + 2];
                    boolean padStart = drawCommands[cmdPos + 3] != 0;

                    int offset = 0;
                    if (u < 0) {
                        renderBuffer[offset++] = '-';
                        u = -u;
                    }
                    int mod = 1;
                    for (int i = precision - 1; i > 0; --i) {
                        mod *= 10;
                    }
                    for (int i = precision; i > 0; --i) {
                        int v = u / mod % 10;
                        // The last digit is always written, and the first non-zero digit switches
                        // padding on so later zeros are kept.
                        if (i == 1 || padStart || v != 0) {
                            renderBuffer[offset++] = (byte) (48 + v);
                            padStart = true;
                        }
                        mod /= 10;
                    }
                    int len = offset;

                    digitText = decodeText(renderBuffer, 0, len);
                    drawSpriteText(x, y, drawCommands[cmdPos + 4] & 0xFF,
                            digitText, 0, len,
                            drawCommands[cmdPos + 5] & 0xFF, 20 | anchor);
                }
            }
                break;
            default:
                break;
        }
    }

    private static int elementSize(int cmdPos) {
        // Byte length of one element, so callers can step to the next sibling: 5 for opcode 1, 4
        // for 3, 15 for 5, 10 for 6, 9 for 7, 13 for 8 and 10 for 12; a grid (4, 10, 11) adds
        // its children one after another; unknown opcodes count 0.
        int i = 0;
        switch (drawCommands[cmdPos] & 255) {
            case 1: {

                i += 5;
            }
                break;
            case 3: {

                i += 4;
            }
                break;
            case 4: {
                cmdPos += 2;
                i += 2;
                for (int s = 0; s < 9; ++s) {
                    int size = elementSize(cmdPos);
                    i += size;
                    cmdPos += size;
                }
            }
                break;
            case 5: {

                i += 15;
            }
                break;
            case 6: {

                i += 10;
            }
                break;
            case 7: {
                i += 9;
            }
                break;
            case 8: {
                i += 13;
            }
                break;
            case 12: {
                i += 10;
            }
                break;
            case 10:
            case 11: {
                cmdPos += 2;
                i += 2;
                for (int s = 0; s < 3; ++s) {
                    int size = elementSize(cmdPos);
                    i += size;
                    cmdPos += size;
                }
            }
                break;
            default:
                break;
        }
        return i;
    }

    private static void copyScriptBlock() {
        // Requires drawCommands to hold at least chunkEnd - chunkStart bytes.
        final int size = chunkEnd - chunkStart;
        System.arraycopy(scriptData, chunkStart, drawCommands, 0, size);
    }

    private static void readScriptBlock(boolean subBlock) {
        // Applies a patch list read from the script: a count, then per patch an element id, a byte
        // offset and an op byte whose low three bits give the number of bytes written.
        int count = readScriptByte();
        for (int i = 0; i < count; ++i) {
            final int key = readScriptByte();
            // The patch target is the element's start plus offset plus one, so offset 0 reaches
            // the visibility byte.
            int dst = readScriptByte() + 1
                    + ((drawCommands[key << 1] & 255)
                            | (drawCommands[(key << 1) + 1] & 255) << 8);

            int opByte = readScriptByte();
            int attr = 0;
            // Bits 64 and 128 each consume one extra byte, the attribute index.
            if ((opByte & 192) != 0)
                attr = readScriptByte();

            int j = 0;
            while (j < (opByte & 7)) {
                int val;
                // Bit 64 writes 1 when row culling is on or the wrapped text has more lines than
                // fit, else 0, so elements such as scroll bars can be shown only when needed.
                if ((opByte & 64) != 0) {
                    val = 0;
                    if (varTable[7] > 0 || maxWidth > pageWidth)
                        val = 1;

                } else if ((opByte & 128) != 0) {
                    // Bit 128 writes attributeTable[attr] most significant byte first: with 2
                    // bytes it shifts by 8 then 0, so 0x1234 writes 0x12 and 0x34, matching the
                    // big-endian fields drawElement reads.
                    final int sr = (opByte & 7) - 1 - j << 3;
                    val = attributeTable[attr] >> sr & 255;
                } else {
                    val = readScriptByte();
                }
                // With subBlock false the bytes are still consumed so the stream stays aligned,
                // but nothing is written.
                if (subBlock)
                    drawCommands[dst] = (byte) val;

                j += 1;
                dst += 1;
            }
        }
    }

    private static int runScript(int entry, int flags, int dx, int dy) {
        // Draws one script node and its subtree and returns the updated entry count; id holds an
        // optional overlay element drawn after the children, 255 meaning none.
        int id = 255;
        int elem;
        final short[] rect = rectBuffer;
        final int cmdByte = readScriptByte();

        int childCount;
        // Every node starts with x, y, w and h as 16-bit little-endian values.
        for (int i = 0; i < 4; ++i) {
            int value = (scriptData[scriptPos] & 255)
                    | (scriptData[scriptPos + 1] & 255) << 8;
            scriptPos += 2;
            rect[i] = (short) value;
        }
        // Flag bit 1 makes a node scroll-relative; when culling is on and its y leaves the range 0
        // to varTable[8], flag 2 hides it and everything below it.
        if ((flags & 1) != 0) {
            flags = 0;
            rect[0] -= varTable[1];
            rect[1] -= varTable[6];

            if (GameState.varTable[7] > 0 && (rect[1] < 0
                    || rect[1] >= GameState.varTable[8])) {
                flags = 2;
            }
        }
        rect[0] += dx;
        rect[1] += dy;
        int x = rect[0];
        short y = rect[1];
        int mode;

        // Low bits 0 or 1 mark a container: child count, then optional bytes chosen by bits 128
        // (element), 64 (element used instead inside a called subroutine), 32 (makes children
        // scroll-relative), 16 (shifts x by the horizontal scroll) and 8 (overlay element).
        if ((cmdByte & 3) < 2) {
            int altElem = 255;
            elem = 255;

            childCount = GameState.readScriptByte();
            if ((cmdByte & 128) != 0) {
                elem = GameState.readScriptByte();
            }
            if ((cmdByte & 64) != 0) {
                altElem = GameState.readScriptByte();
            }
            if (inSubBlock && altElem != 255) {
                elem = altElem;
            }
            if ((cmdByte & 32) != 0) {
                GameState.readScriptByte();
                flags = 1;
            }

            if ((cmdByte & 16) != 0) {
                x -= varTable[1];
            }

            if ((cmdByte & 8) != 0) {
                id = GameState.readScriptByte();
            }
            // The container's rectangle becomes the parent rectangle that its leaf children
            // position against.
            System.arraycopy(rect, 0, rect, 4, 4);
            mode = 0;
        } else {
            // Low bits 3 call a subroutine: patch the current chunk, optionally mark this call as
            // the active sub-block, jump through the script table, patch again, draw the
            // subroutine at this node's position, then restore drawCommands and scriptPos.
            if ((cmdByte & 3) == 3) {
                final int pc = GameState.readScriptByte();
                GameState.copyScriptBlock();
                GameState.readScriptBlock(true);

                if ((cmdByte & 128) != 0) {
                    // Only the call whose running number equals decodeStart, or every call when
                    // decodeEnd is 0, writes its patches; entry counts these calls.
                    if (decodeEnd == 0 || decodeStart == entry) {
                        inSubBlock = true;
                        subBlockPos = scriptPos;
                    }
                    scriptPos += 4;
                    int skip = GameState.readScriptByte();
                    scriptPos += skip;

                    entry += 1;
                }
                int oldPos = scriptPos;
                // The subroutine's script offset is a 16-bit little-endian value in the table at
                // scriptTableBase.
                scriptPos = (scriptData[scriptTableBase + (pc << 1)] & 255)
                        | (scriptData[scriptTableBase + (pc << 1) + 1] & 255) << 8;
                readScriptByte();
                readScriptBlock(inSubBlock);
                runScript(entry, flags, x, y);
                // The flag is cleared and drawCommands restored before returning, so the
                // subroutine's patches never leak into later siblings.
                inSubBlock = false;
                copyScriptBlock();
                scriptPos = oldPos;
                return entry;
            }
            // Low bits 2 mark a leaf with an element byte and a mode byte and no children: the
            // mode's low two bits are the alignment and the rest is the layout variant.
            elem = GameState.readScriptByte();
            mode = GameState.readScriptByte();
            childCount = 0;
        }
        // A culled node keeps walking its children but draws neither its element nor its overlay.
        if ((flags & 2) != 0) {
            elem = 255;
            id = 255;
        }

        if (elem != 255 && (flags & 2) == 0) {
            final int cmdPos = (drawCommands[elem << 1] & 255)
                    | (drawCommands[(elem << 1) + 1] & 255) << 8;

            final int platform = GameState.platformMode;
            int animFrame = mode >> 2;
            final short[] area = rect;
            boolean allowDraw = true;
            switch (platform) {
                case 1: {
                    // On screen 29 the first paint after menuDirty was cleared draws no elements;
                    // menuDirty is set after each platform-1 element.
                    if (GameState.currentScreen == 29
                            && !GameState.menuDirty) {
                        allowDraw = false;
                    }

                    switch (animFrame) {
                        case 33: {
                            final short x1 = area[0];
                            final short y1 = area[1];
                            final short w1 = area[2];
                            final short h1 = area[3];

                            // Variant 33 is a progress bar: indexTable row 0 at barIndex +
                            // varTable[5] selects a valueTable entry out of 5000, so 2500 on a
                            // 60-pixel bar fills 30 pixels.
                            final int piece = GameState.indexTable[0][GameState.barIndex
                                    + varTable[5]];
                            final int w2 = GameState.valueTable[piece] * w1
                                    / 5000;

                            graphics.setClip(0, 0, 176, 220);
                            graphics.setColor(13631488);
                            graphics.fillRect(x1, y1, w1, h1);
                            graphics.setColor(53248);
                            graphics.fillRect(x1, y1, w2, h1);
                            graphics.setColor(0);
                            graphics.drawRect(x1, y1, w1, h1);
                            GameState.barIndex += 1;
                            allowDraw = false;
                            break;
                        }
                        case 35:
                            if (GameState.inSubBlock) {
                                GameState.sideTimer = 5;
                            }
                            break;
                        case 36:
                            GameState.sideTimer = 0;
                            break;
                        default: {
                            if (GameState.currentScreen != 23)
                                break;
                            // knockout bracket: both halves drawn mirrored
                            final Graphics g = graphics;
                            int round = 0;
                            int bracketHeight = 0;
                            int depth = 0;
                            int rowY = 0;
                            int columnX = 0;
                            int slotY = 0;
                            g.setClip(0, 0 + spriteSets[0].frameHeight(0)
                                    + spriteSets[1].frameHeight(0), 176, 220);
                            int gap = 40;
                            for (int n = headerBytes[3] >> 1; n > 1; n >>= 1) {
                                depth++;
                            }
                            int pairs = headerBytes[3] >> 1;
                            // Each pass is one round: matches boxes per side, each box holding two
                            // entries, until matches reaches 0 and the final box is drawn.
                            while (pairs > 0) {
                                int matches;
                                if ((matches = pairs >> 1) > 0) {
                                    final int topY = slotY;
                                    int team = 0;
                                    for (int match = 0; match < matches; match++) {
                                        g.setColor(16777215);
                                        for (int side = 0; side < 2; side++) {
                                            // The right half is offset by (depth - 1) * 2 * 194 +
                                            // 434 pixels, so as depth drops each round its column
                                            // moves inward while the left column moves 194 pixels
                                            // outward.
                                            final int sideX = side
                                                    * ((depth - 1 << 1) * 194
                                                            + 120 + 166 + 148);
                                            g.setColor(0);
                                            g.drawRect(boxX + sideX + columnX - 1,
                                                    boxY + slotY - 1, 121, 21);
                                            g.setColor(16777215);
                                            g.fillRect(boxX + sideX + columnX,
                                                    boxY + slotY, 120, 20);
                                            g.setClip(0, 0
                                                    + spriteSets[0].frameHeight(0)
                                                    + spriteSets[1].frameHeight(0),
                                                    176, 220);
                                            // Even matches draw a connector down to the next box;
                                            // a lone match per side draws a straight line toward
                                            // the final box.
                                            if (side == 0) {
                                                if (matches > 1) {
                                                    if ((match & 1) == 0) {
                                                        drawFrameLines(g,
                                                                boxX + columnX + 120,
                                                                boxY + slotY + 10,
                                                                boxX + columnX + 120 + 74 + 60,
                                                                boxX + columnX + 120,
                                                                boxY + slotY + 10 + 20 + gap);
                                                    }
                                                } else {
                                                    drawFrameLines(g,
                                                            boxX + columnX + 120,
                                                            boxY + slotY + 10,
                                                            boxX + columnX + 120 + 74 + 60,
                                                            boxX + columnX + 120 + 74 + 60,
                                                            boxY + slotY + 10);
                                                }
                                            } else if (matches > 1) {
                                                if ((match & 1) == 0) {
                                                    drawFrameLines(g,
                                                            boxX + sideX + columnX,
                                                            boxY + slotY + 10,
                                                            boxX + sideX + columnX - 74 - 60,
                                                            boxX + sideX + columnX,
                                                            boxY + slotY + 10 + 20 + gap);
                                                }
                                            } else {
                                                drawFrameLines(g,
                                                        boxX + sideX + columnX - 74 - 60,
                                                        boxY + slotY + 10,
                                                        boxX + sideX + columnX - 2,
                                                        boxX + sideX + columnX - 2,
                                                        boxY + slotY + 10);
                                            }
                                        }
                                        slotY += gap + 20;
                                    }
                                    for (int slot = 0; slot < matches << 1; slot++) {
                                        int sideX;
                                        if (slot >= matches) {
                                            sideX = (depth - 1 << 1) * 194 + 120
                                                    + 166 + 148;
                                        } else {
                                            sideX = 0;
                                        }
                                        if (slot == 0 || slot == matches) {
                                            rowY = topY;
                                        }
                                        // Only rounds up to the current round, headerBytes[25],
                                        // get names; the player's own entry uses palette 2.
                                        if (round <= headerBytes[25]) {
                                            // Round 0 lists entries in order and shows each one's
                                            // score for that round once the round is over.
                                            if (round == 0) {
                                                for (int line = 0; line < 2; line++) {
                                                    final int lineY = line
                                                            * (20 - nextSpriteDelay());
                                                    int palette = 0;
                                                    if (entryTable[team][1] == headerBytes[0]) {
                                                        palette = 2;
                                                    }
                                                    drawTextLine(boxX + sideX + columnX + 5,
                                                            boxY + lineY + rowY,
                                                            entryTexts[team],
                                                            entryTexts[team].length(),
                                                            palette);
                                                    if (round < headerBytes[25]) {
                                                        textBox.clear();
                                                        textBox.append(entryTable[team][round + 3]);
                                                        drawTextLine(boxX + 120 - 10
                                                                + sideX + columnX - 5,
                                                                boxY + lineY + rowY,
                                                                textBox.text(),
                                                                textBox.text().length(),
                                                                palette);
                                                    }
                                                    team++;
                                                }
                                            } else if (round == headerBytes[25]) {
                                                for (int line = 0; line < 2; line++) {
                                                    final int lineY = line
                                                            * (20 - nextSpriteDelay());
                                                    team = nextVisibleIndex(team);
                                                    int palette = 0;
                                                    if (entryTable[team][1] == headerBytes[0]) {
                                                        palette = 2;
                                                    }
                                                    drawTextLine(boxX + sideX + columnX + 5,
                                                            boxY + lineY + rowY,
                                                            entryTexts[team],
                                                            entryTexts[team].length(),
                                                            palette);
                                                    team++;
                                                }
                                            } else {
                                                // Finished later rounds show the next entries that
                                                // have a score for that round.
                                                for (int line = 0; line < 2; line++) {
                                                    final int lineY = line
                                                            * (20 - nextSpriteDelay());
                                                    final int scoreColumn = round;
                                                    int found;
                                                    while (true) {
                                                        if (team >= headerBytes[3]) {
                                                            found = -1;
                                                            break;
                                                        }
                                                        if (entryTable[team][scoreColumn + 3] != -1) {
                                                            found = team;
                                                            break;
                                                        }
                                                        team++;
                                                    }
                                                    team = found;
                                                    int palette = 0;
                                                    if (entryTable[team][1] == headerBytes[0]) {
                                                        palette = 2;
                                                    }
                                                    drawTextLine(boxX + sideX + columnX + 5,
                                                            boxY + lineY + rowY,
                                                            entryTexts[team],
                                                            entryTexts[team].length(),
                                                            palette);
                                                    textBox.clear();
                                                    textBox.append(entryTable[team][round + 3]);
                                                    drawTextLine(boxX + 120 - 10 + sideX
                                                            + columnX - 5,
                                                            boxY + lineY + rowY,
                                                            textBox.text(),
                                                            textBox.text().length(),
                                                            palette);
                                                    team++;
                                                }
                                            }
                                        }
                                        rowY += gap + 20;
                                    }
                                    columnX += 194;
                                    final int lastY = slotY - gap;
                                    if (round == 0) {
                                        bracketHeight = lastY;
                                    }
                                    // The next round's first box sits half a slot lower, and the
                                    // gap is recomputed so its boxes spread over the first round's
                                    // height; this needs at least two next matches.
                                    slotY = topY + (gap + 20 >> 1);
                                    int nextMatches;
                                    if ((nextMatches = matches >> 1) - 2 >= 0) {
                                        gap = (bracketHeight - (slotY + 20 << 1)
                                                - (nextMatches - 2) * 20)
                                                / (nextMatches - 1);
                                    }
                                } else {
                                    g.setColor(0);
                                    g.drawRect(boxX + columnX - 1,
                                            boxY + (bracketHeight - 20 >> 1) - 1,
                                            167, 21);
                                    g.setColor(16777215);
                                    g.fillRect(boxX + columnX,
                                            boxY + (bracketHeight - 20 >> 1),
                                            166, 20);
                                    // With headerBytes[29] equal to 2 the two finalists are drawn
                                    // in the final box, the first 2 pixels from its left edge and
                                    // the second right-aligned.
                                    if (headerBytes[29] == 2) {
                                        int finalist = 0;
                                        for (int side = 0; side < 2; side++) {
                                            finalist = nextVisibleIndex(finalist);
                                            int palette = 0;
                                            if (entryTable[finalist][1] == headerBytes[0]) {
                                                palette = 2;
                                            }
                                            final Frame name = entryTexts[finalist];
                                            spriteSets[scriptData[chunkEnd + 6] & 255]
                                                    .setPalette(0);
                                            lastSpriteSet = -1;
                                            int offsetX;
                                            if ((offsetX = side * (166
                                                    - AppBootstrap.stringWidth(name)
                                                    - 2)) == 0) {
                                                offsetX = 2;
                                            }
                                            drawTextLine(boxX + columnX + offsetX,
                                                    boxY + (bracketHeight >> 1)
                                                            - (nextSpriteDelay() >> 1),
                                                    entryTexts[finalist],
                                                    entryTexts[finalist].length(),
                                                    palette);
                                            finalist++;
                                        }
                                    }
                                }
                                depth--;
                                pairs >>= 1;
                                round++;
                            }
                            break;
                        }
                    }
                    menuDirty = true;

                    // Variant 1 places the element at the parent's left edge, vertically centred
                    // in it.
                    if (animFrame == 1) {
                        area[0] = area[4];
                        area[1] = (short) (area[5]
                                + area[7] / 2 - area[3] / 2);
                    }
                    // Variants 2 to 11 place the element at a point from layerParams scaled into
                    // the parent's width and height, then raise it by about half its height.
                    if (animFrame >= 2 && animFrame <= 11) {
                        area[0] = (short) (area[4]
                                + layerParams[animFrame - 1][1]
                                        * area[6] / 32015);
                        area[1] = (short) (area[5]
                                + layerParams[animFrame - 1][0]
                                        * area[7] / 16942);
                        area[1] = (short) (area[1] - (area[3] / 2 - 1));
                    }

                    // Variants 30 to 32 place the element at fixed fractions of the parent's free
                    // space, nudged according to attributeTable[1].
                    if (animFrame == 30) {
                        area[0] = (short) (area[4]
                                + (area[6] - area[2]) / 2);
                        area[1] = (short) (area[5]
                                + (area[7] - area[3]) / 4);

                        if (GameState.attributeTable[1] == 4) {
                            area[1] = (short) (area[1]
                                    - (area[7] - area[3]) / 6);
                        }

                        if (GameState.attributeTable[1] == 3) {
                            area[1] = (short) (area[1]
                                    - (area[7] - area[3]) / 8);
                        }

                    } else if (animFrame == 31) {
                        area[0] = (short) (area[4]
                                + (area[6] - area[2]) / 2);
                        area[1] = (short) (area[5]
                                + (area[7] - area[3]) * 3 / 4);

                        if (GameState.attributeTable[1] == 4) {
                            area[1] = (short) (area[1]
                                    + (area[7] - area[3]) / 4);
                        }

                        if (GameState.attributeTable[1] == 3) {
                            area[1] = (short) (area[1]
                                    + (area[7] - area[3]) / 8);
                        }

                    } else if (animFrame == 32) {
                        area[0] = (short) (area[4]
                                + (area[6] - area[2]) * 3 / 4);
                        area[1] = (short) (area[5]
                                + (area[7] - area[3]) / 2);

                        if (GameState.attributeTable[1] == 3) {
                            area[0] = (short) (area[0]
                                    - (area[6] - area[2]) / 8);
                        }

                    }

                    if (GameState.attributeTable[1] == 1 && animFrame >= 30
                            && animFrame <= 32) {
                        area[0] = (short) (area[0]
                                - (area[6] - area[2]) / 8);
                    }
                }

                    break;
                case 3: {
                    if (animFrame == 35 && GameState.inSubBlock) {
                        GameState.sideTimer = 5;
                    }

                    if (animFrame == 36) {
                        GameState.sideTimer = 0;
                    }
                }

                    break;
                default:
                    break;
            }
            // While the side timer runs, elements slide right by bonusScroll, which grows one
            // pixel per paint and requests another paint until it reaches sideTimer.
            if (GameState.sideTimer > 0) {
                area[0] = (short) (area[0] + GameState.bonusScroll);
            }

            if (GameState.bonusScroll < GameState.sideTimer) {
                GameState.bonusScroll = GameState.bonusScroll + 1;
                GameState.repaintCount = 1;
            }
            if (allowDraw) {
                // On these mode-3 screens leaves are moved to sit on CameraView.pieceSize, 18
                // pixels higher except on screens -92 and 6, then lowered 2 pixels and made 6
                // pixels taller.
                if ((GameState.platformMode == 3)
                        && ((GameState.currentScreen == -93
                                || GameState.currentScreen == -94
                                || GameState.currentScreen == -95
                                || GameState.currentScreen == 5
                                || GameState.currentScreen == -92
                                || GameState.currentScreen == 6))) {
                    if ((GameState.currentScreen != -92) && (GameState.currentScreen != 6)) {
                        rectBuffer[1] = (short) (CameraView.pieceSize - 18 - rectBuffer[3]);

                    } else {
                        rectBuffer[1] = (short) (CameraView.pieceSize - rectBuffer[3]);

                    }
                    rectBuffer[1] += 2;
                    rectBuffer[3] += 6;
                }
                // Mode 2 leaves are drawn as non-panel elements, so their boxes use their own
                // stored size.
                drawElement(cmdPos, mode != 2, rectBuffer[0], rectBuffer[1],
                        rectBuffer[2], rectBuffer[3],
                        mode & 3);
            }
        }
        // The overlay rectangle is pushed only while the stack has room; when it is full the
        // overlay is dropped.
        if (id != 255 && gridIndex < 8) {
            System.arraycopy(rect, 0, gridTable[gridIndex++],
                    0, 4);
        } else {
            id = 255;
        }

        for (int i = 0; i < childCount; ++i) {
            entry = runScript(entry, flags, x, y);
        }

        // The overlay is drawn after all children so it appears on top of them.
        if (id != 255) {
            short[] saved = gridTable[--gridIndex];
            drawElement(
                    (drawCommands[id << 1] & 255)
                            | (drawCommands[(id << 1) + 1] & 255) << 8,
                    mode != 2, saved[0], saved[1],
                    saved[2], saved[3], mode & 3);
        }
        return entry;
    }

    /**
     * Resets a scrolling text state: [0] x, [1] y, [2] visible chars,
     * [3] first visible char, [4] mode.
     */
    private static void initTextState(int[] state, int mode, int x, int y,
            int w, Frame text, int fontSet, boolean centered) {
        // Indices 5 to 8 are also cleared; only mode 3 positions text, other modes leave x, y and
        // the window unset.
        state[2] = 0;
        state[8] = 0;
        state[7] = 0;
        state[4] = mode;
        state[5] = 1;
        state[6] = 0;
        if (lastSpriteSet != fontSet) {
            spriteSets[scriptData[chunkEnd + fontSet * 6] & 255].setPalette(0);
            lastSpriteFrame = 0;
            lastSpriteSet = fontSet;
        }
        switch (mode) {
            case 3:
                state[1] = y;
                // The marquee starts at the box centre when called from a new box, or at its right
                // edge when restarting after scrolling out.
                if (centered) {
                    state[0] = x + w / 2;
                } else {
                    state[0] = x + w;
                }
                state[3] = 0;
                if (text.length() == 0) {
                    return;
                }
                // The window grows until it is at least 40 pixels wider than the box or covers the
                // whole text.
                do {
                    state[2]++;
                } while (AppBootstrap.textWidth(text, state[3], state[2]) < w + 40
                        && state[2] < text.length());
                break;
            default:
                break;
        }
    }

    /** Decodes UTF-8 bytes up to a zero byte or the given length. */
    private static Frame decodeText(byte[] bytes, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // A lead byte's run of high one bits gives the sequence length: 0xC3 0xA9 counts 2,
            // keeps 0x03 and adds 0x29 to give 0xE9.
            if ((bytes[i + offset] & 0x80) != 0) {
                int count;
                for (count = 1; (bytes[i + offset] & 1 << 7 - count) != 0
                        && count < 7; count++) {
                }
                int value = bytes[i + offset] & (1 << 7 - count) - 1;
                while (count > 1) {
                    value = value << 6 | bytes[i + offset + 1] & 0x3f;
                    // Each continuation byte consumed shifts offset and shortens length, so length
                    // ends up counting characters rather than bytes.
                    length--;
                    count--;
                    offset++;
                }
                chars[i] = (char) value;
            } else {
                chars[i] = (char) bytes[i + offset];
            }
            // A zero byte ends the text early, and the returned Frame covers only the characters
            // before it.
            if (bytes[i + offset] == 0) {
                length = i;
                break;
            }
        }
        return new Frame(chars, 0, length);
    }

    private static void drawFrameLines(Graphics g, int startX, int y,
            int cornerX, int endX, int endY) {
        // Draws a 2-pixel-thick connector: a horizontal run from startX to cornerX at y and, when
        // endY differs, a drop to endY and a run to endX.
        g.setColor(15776040);
        g.drawLine(startX, y, cornerX, y);
        g.drawLine(startX, y - 1, cornerX + 1, y - 1);
        if (y != endY) {
            g.drawLine(cornerX, y, cornerX, endY);
            g.drawLine(cornerX, endY, endX, endY);
            g.drawLine(cornerX + 1, y - 1, cornerX + 1, endY + 1);
            g.drawLine(cornerX + 1, endY + 1, endX, endY + 1);
        }
    }

    protected static int nextVisibleIndex(int index) {
        // Returns the first index at or after the given one whose entry is marked visible, or -1
        // when none remains before headerBytes[3].
        while (index < GameState.headerBytes[3]) {
            if (entryTable[index][2] != 1) {
                index++;
                continue;
            }
            return index;
        }
        return -1;
    }

    public static void drawLoadingBar(Graphics g, int progress, int total) {
        g.setColor(11675147);
        g.setClip(0, 0, 176, 220);
        g.fillRect(0, 0, 176, 220);

        // The bar and logo appear only in phases 3 and 5; phase 5 also resets the panel labels to
        // the idle pair.
        if (GameScreen.phase == 3 || GameScreen.phase == 5) {
            if (GameScreen.phase == 5) {
                setHighlight(8, 8);
            }
            // Progress is clamped to total; 30 of 120 fills 22 of the 88 pixels, and total must be
            // positive whenever progress is.
            if (progress > 0) {
                if (progress > total) {
                    progress = total;
                }
                g.setColor(0);
                g.drawRect(43, 210, 89, 5);
                g.setColor(8723464);
                g.fillRect(44, 211, 88, 4);
                g.setColor(15776040);
                g.fillRect(44, 211, progress * 88 / total, 4);
            }
            if (GameState.logoImage != null) {
                // The logo is centred at x 88 with its top progressOffset pixels above y 208.
                g.drawImage(GameState.logoImage, 88,
                        208 - GameState.progressOffset, 17);
            }
        }
    }

    protected static void setButtonStates(int count, int offset) {
        int i = 0;
        do {
            // Five slots from offset: slot 0 is always 6 and slot i is 6 once count reaches 22 *
            // i, so count 50 enables slots 0 to 2.
            if (i == 0 || count >= (i * 22)) {
                GameState.attributeTable[offset + i] = 6;
            } else {
                GameState.attributeTable[offset + i] = 0;
            }
            i++;
        } while (i < 5);
    }

    protected static void clearBoardMarks() {
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 18; i++) {
                // Clears the flag word of all 18 slots on both sides.
                GameState.boardCells[side][i * 3 + 2][0] = 0;
            }
        }
    }

    protected static int pieceKind(int tile) {
        // var1 takes bits 3 to 5 and var2 bits 6 to 8 of the flagTable word for the slot's entry.
        int var1 = flagTable[0 + indexTable[0][tile]] & 070;
        int var2 = flagTable[0 + indexTable[0][tile]] & 0700;

        if (isPlatformMode) {
            // After three moves, a slot in the opposite group from attributeTable[9] (the groups
            // split at slot 11) is kind 4, unless attributeTable[9] is 0xFF.
            if (moveCount >= 3
                    && attributeTable[9] != 0xFF
                    && ((attributeTable[9] >= 11 && tile < 11)
                            || (attributeTable[9] < 11 && tile >= 11))) {
                return 4;
            }
            char cell = boardCells[0][tile * 3 + 2][0];
            // Moved slots (flag 16 or 32) are kind 3 and flag 0100 gives kind 2; beyond that,
            // slots below 11 look at flag 2 and the others at var1, var2 and flag 4.
            if ((cell & 060) != 0) {
                return 3;
            } else if ((cell & 0100) != 0) {
                return 2;
            } else if (tile < 11) {
                if ((cell & 02) != 0) {
                    return 1;
                }
            } else if (tile >= 11) {
                if (var1 != 0) {
                    return 5;
                } else if (var2 != 0 || (cell & 04) != 0) {
                    return 0;
                }
            } else if (tile == 0) {
                return 6;
            }
        } else {
            // Outside platform mode only the flagTable bits matter: var2 gives 0, var1 gives 5,
            // and otherwise 6.
            if (var2 != 0) {
                return 0;
            } else if (var1 != 0) {
                return 5;
            }
        }
        return 6;
    }

    private static void swapBoardRows(int a, int b) {
        // Swaps references to a slot's three char arrays on side 0, so the flag word travels with
        // the slot's contents.
        for (int i = 0; i < 3; ++i) {
            char[] cells = GameState.boardCells[0][a * 3 + i];
            GameState.boardCells[0][a * 3 + i] = GameState.boardCells[0][b * 3 + i];
            GameState.boardCells[0][b * 3 + i] = cells;
        }
    }

    protected static void movePiece(int from, int to, int slot) {
        // Ordering the pair lets the checks below test both slots against the same limits.
        if (from > to) {
            int tmp = from;
            from = to;
            to = tmp;
        }
        // stateTable[5] to [7] hold slot numbers minus one and are repointed when they name either
        // slot: with 3 there (slot 4), moving 4 and 7 makes it 6. Slot 0 is never a target, and
        // outside platform mode only slots below 11 are tracked.
        if (GameState.isPlatformMode
                || !GameState.isPlatformMode && from < 11 && to < 11) {
            for (int i = 0; i < 3; ++i) {
                if (GameState.stateTable[i + 5] + 1 == from && to != 0) {
                    GameState.stateTable[i + 5] = to - 1;
                } else if (GameState.stateTable[i + 5] + 1 == to
                        && from != 0) {
                    GameState.stateTable[i + 5] = from - 1;
                }
                // With stateTable[194] equal to 2 the three values are mirrored into [186] to
                // [188].
                if (GameState.stateTable[194] == 2) {
                    GameState.stateTable[i + 186] = GameState.stateTable[i
                            + 5];
                }
            }
        }

        int entry = GameState.indexTable[0][from];
        GameState.indexTable[0][from] = GameState.indexTable[0][to];
        GameState.indexTable[0][to] = entry;
        swapBoardRows(from, to);

        // In platform mode slots below 11 also swap sixteen stat fields of their layerGrid rows
        // and exchange the 0x11000000 bits of field 10, leaving the other bits of field 10 in
        // place.
        if (GameState.isPlatformMode && from < 11 && to < 11) {
            int[] platformA = GameTables.layerGrid[0][from];
            int[] platformB = GameTables.layerGrid[0][to];
            swapValues(platformA, platformB, 45);
            swapValues(platformA, platformB, 42);
            swapValues(platformA, platformB, 33);
            swapValues(platformA, platformB, 43);
            swapValues(platformA, platformB, 44);
            swapValues(platformA, platformB, 32);
            swapValues(platformA, platformB, 30);
            swapValues(platformA, platformB, 31);
            swapValues(platformA, platformB, 34);
            swapValues(platformA, platformB, 35);
            swapValues(platformA, platformB, 28);
            swapValues(platformA, platformB, 29);
            swapValues(platformA, platformB, 39);
            swapValues(platformA, platformB, 37);
            swapValues(platformA, platformB, 36);
            swapValues(platformA, platformB, 38);
            int flagsA = platformA[10] & 0x11000000;
            int flagsB = platformB[10] & 0x11000000;
            platformA[10] &= 0xeeffffff;
            platformB[10] &= 0xeeffffff;
            platformA[10] |= flagsB;
            platformB[10] |= flagsA;
        }
    }

    private static void swapValues(int[] statusA, int[] statusB, int index) {
        int tmp = statusA[index];
        statusA[index] = statusB[index];
        statusB[index] = tmp;
    }

    protected static void applyMove() {
        // The pair at moveCount is applied, then moveCount advances, so moves are consumed in
        // order.
        int from = GameState.moveFrom[GameState.moveCount << 1];
        int to = GameState.moveFrom[(GameState.moveCount << 1) + 1];
        int side = GameState2.findActiveSide();
        // The marks are set before the rows are swapped, so the flag word marked 16 ends up at the
        // destination slot and the one marked 32 at the source slot.
        GameState.boardCells[0][from * 3 + 2][0] = (char) (GameState.boardCells[0][from * 3 + 2][0]
                | 16);
        GameState.boardCells[0][to * 3 + 2][0] = (char) (GameState.boardCells[0][to * 3 + 2][0]
                | 32);
        swapBoardRows(from, to);
        GameTables.layerGrid[side][from][54] = to;
        int tmp = GameState.indexTable[0][from];
        GameState.indexTable[0][from] = GameState.indexTable[0][to];
        GameState.indexTable[0][to] = tmp;
        // The stored pair is reversed to read to, from once applied.
        tmp = GameState.moveFrom[GameState.moveCount << 1];
        GameState.moveFrom[GameState.moveCount << 1] = GameState.moveFrom[(GameState.moveCount << 1)
                + 1];
        GameState.moveFrom[(GameState.moveCount << 1) + 1] = tmp;
        GameState.moveCount++;
    }

    protected static void layoutPieces() {
        int side = GameState2.findActiveSide();
        // Level entries start 30 bytes after the offset found for stateTable[200].
        int entryOffset = readLevelOffset(GameState.stateTable[200], 0)
                + 30;
        int movedCells = GameState.firstRow;
        // Rebuilds the piece data for each move from firstRow on, reading the entry of the piece
        // now at the move's destination slot.
        for (int i = movedCells; i < GameState.moveCount; i++) {
            int moveSlot = GameState.moveFrom[(i << 1) + 1];
            int destSlot = moveSlot;
            int cell = GameState.indexTable[0][moveSlot];
            int[] info = readPieceEntry(cell, side, entryOffset);
            copyEntryFields(GameTables.colorTable[(i << 1) + 1], info);
            setPieceFields(GameTables.colorTable[(i << 1) + 1], moveSlot,
                    destSlot, cell, side);
        }
    }

    public static void setHighlight(int y0, int y1) {
        // A request for the idle pair 8, 8 is ignored in the phase-6 state that paintPanel also
        // special-cases, so the labels stay as they are.
        if (GameScreen.phase == 6
                && GameState2.matchState == 1
                && (GameState2.selectedItem & 0x1001) != 0
                && y0 == 8
                && y1 == 8) {
            return;
        }
        GameState.screenSize[0] = y0;
        GameState.screenSize[1] = y1;
        CameraView.panEnabled = true;
    }

    protected static void randomizeCounter() {
        int next = MathUtil.nextRandom();
        // Maps the low byte of a random value to 1..10: 47 gives 7, stored as 8.
        int index = (next & 0xFF) % 10;
        GameState.flagTable[73] = index + 1;
    }

    protected static void loadLevelData(boolean isFirstRow) {
        int[] extra = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        // Entries start 30 bytes after the offset for headerTable[29].
        int entryOffset = readEntryOffset(GameState.headerTable[29])
                + 30;
        int rowCount;
        int startRow;
        // The first-row variant handles 17 entries starting at slot 1 and leaves the
        // attributeTable[41 + i] values alone.
        if (isFirstRow) {
            rowCount = 17;
            startRow = 1;
        } else {
            rowCount = 18;
            startRow = 0;
        }
        for (int i = 0; i < rowCount; i++) {
            int entry = entryOffset;
            // Skips earlier records: each is a length byte whose low nibble is the name length (0
            // meaning 16), the name, 4 stat bytes and 2 more bytes, so a name of 5 takes 12 bytes.
            for (int j = 0; j < indexTable[0][startRow + i]; j++) {
                int len = 1 + 6;
                int var = compressedData[entry] & 0xF;
                if (var == 0) {
                    var = 16;
                }
                len += var;
                entry += len;
            }
            if (!isFirstRow) {
                // The record's high nibble becomes attributeTable[41 + i]; zero becomes 8 except
                // for rows 0 and 11.
                attributeTable[i + 41] = (byte) (compressedData[entry] >> 4 & 0xF);
                if (attributeTable[i + 41] == 0 && i != 0
                        && i != 11) {
                    attributeTable[i + 41] = 8;
                }
            }
            entry++;

            int mainLen = compressedData[entry - 1] & 0xF;
            if (mainLen == 0) {
                mainLen = 16;
            }
            textTable[0][i] = decodeText(compressedData, entry, mainLen);

            int bitPos = 0;
            entry += mainLen;
            int data = readIntAt(entry);
            // Ten 3-bit fields of the little-endian stat word map to (v + 3) * 10, 30 to 100: a
            // field of 5 gives 80.
            for (int j = 0; j < 10; j++) {
                extra[j] = data >> bitPos;
                extra[j] &= 7;
                extra[j] = (extra[j] * 7 + 4) / 7;
                extra[j] += 3;
                extra[j] *= 10;
                extra[j] = MathUtil.max((extra[j]), 10);
                extra[j] = MathUtil.min((extra[j]), 100);
                bitPos += 3;
            }
            entry += 4;
            int color = 0;

            int cell = indexTable[0][i];
            // The slot whose entry equals flagTable[73] is highlighted as state 6.
            if (GameState.flagTable[73] == cell) {
                color = 2;
            }
            char boardFlag = boardCells[0][i * 3 + 2][0];

            // The display state starts at 5 and later flags override earlier ones, so flag 4
            // (state 3) wins over 2, 32, 16, 1 and 8 in that order.
            attributeTable[i + 200] = 5;
            if ((boardFlag & 8) != 0 || color == 2) {
                attributeTable[i + 200] = 6;
            }
            if ((boardFlag & 1) != 0) {
                attributeTable[i + 200] = 1;
            }
            if ((boardFlag & 16) != 0) {
                attributeTable[i + 200] = 8;
            }
            if ((boardFlag & 32) != 0) {
                attributeTable[i + 200] = 7;
            }
            if ((boardFlag & 2) != 0) {
                attributeTable[i + 200] = 2;
            }
            if ((boardFlag & 4) != 0) {
                attributeTable[i + 200] = 3;
            }
            // Four of the ten decoded stats and a 7-bit byte after the stat word are stored in
            // parallel attributeTable columns indexed by row.
            attributeTable[i + 81] = extra[5];
            attributeTable[i + 101] = extra[0];
            attributeTable[i + 121] = extra[7];
            attributeTable[i + 141] = extra[8];
            attributeTable[i + 180] = (byte) (compressedData[entry] & 127);
        }
    }

    protected static int[] readPieceEntry(int tile, int side, int offset) {
        // Skips to the tile's record the same way loadLevelData does and returns twelve values:
        // ten scaled stats, a packed byte and a 7-bit value.
        int[] stats = new int[12];
        int entry = offset;
        for (int j = 0; j < tile; j++) {
            int len = 1 + 6;
            int skip = compressedData[entry] & 0xF;
            if (skip == 0) {
                skip = 16;
            }
            len += skip;
            entry += len;
        }
        int mainLen = compressedData[entry] & 0xF;
        if (mainLen == 0) {
            mainLen = 16;
        }
        entry += mainLen + 1;
        int data = readIntAt(entry);

        // Each stat is a 3-bit field scaled to 30..100 as in loadLevelData; two more bits after
        // the last field form size.
        int bitPos = 0;
        for (int k = 0; k < 10; bitPos += 3) {
            stats[k] = data >> bitPos;
            stats[k] &= 7;
            stats[k] = (stats[k] * 7 + 4) / 7;
            stats[k] += 3;
            stats[k] *= 10;
            stats[k] = MathUtil.max((stats[k]), 10);
            stats[k] = MathUtil.min((stats[k]), 100);

            k++;
        }
        entry += 4;
        byte size = (byte) (data >> bitPos & 3);
        byte platform = (byte) (compressedData[entry++] & 127);
        byte destPos = compressedData[entry];
        byte orientation = (byte) (compressedData[entry] >> 4 & 1);
        // Packed layout: bit 0 is bit 4 of the byte after the 7-bit value, bits 1 and 2 the size,
        // and bits 3 and 4 the low bits of that byte.
        byte packed = (byte) (orientation & 1);
        byte low = (byte) (destPos & 7);
        packed = (byte) (packed | (size & 3) << 1);
        packed = (byte) (packed | (low & 3) << 3);
        stats[10] = packed;
        stats[11] = platform;
        return stats;
    }

    protected static void copyEntryFields(int[] piece, int[] stats) {
        piece[28] = stats[0];
        piece[29] = stats[1];
        piece[30] = stats[2];
        piece[32] = stats[3];
        piece[33] = stats[4];
        // Stat 80 gives 150 + 8000 / 256 = 181 here, and field 38 then becomes (255 - 181) >> 3 =
        // 9.
        piece[39] = 150 + (stats[5] * 100 >> 8);
        piece[34] = stats[6];
        piece[35] = stats[7];
        // Difficulty 1 adds 55 before the result is passed through MathUtil.smaller with 255.
        piece[36] = 100 + stats[8];
        piece[37] = stats[9];
        piece[44] = stats[10];
        if (GameState.difficulty == 1) {
            piece[36] += 55;
        }
        piece[36] = MathUtil.smaller((piece[36]), 255);
        piece[38] = 255 - piece[39] >> 3;
        piece[42] = piece[32];
        piece[31] = piece[30];
    }

    protected static int readLevelOffset(int entryRef, int unused) {
        // Bytes 1 and 2 hold a little-endian table base; entry n's 16-bit offset is read at base +
        // 1 + 2n, so base 0x100 and entry 3 read at 0x107.
        int base = (compressedData[1] & 0xFF);
        base |= ((compressedData[2] & 0xFF) << 8);
        base += 1 + (entryRef << 1);
        int value = (compressedData[base] & 0xFF);
        value |= ((compressedData[base + 1] & 0xFF) << 8);
        return value;
    }

    protected static void setPieceFields(int[] piece, int moveSlot,
            int destSlot, int cell, int side) {
        piece[13] = moveSlot;
        piece[54] = destSlot;
        piece[45] = cell;
        piece[10] = 0;
        piece[43] = 0;
        // Field 53 becomes 128 when the low bit of GameTables.frameData[side][0] is set.
        piece[53] = (GameTables.frameData[side][0] & 1) == 1 ? 128 : 0;
        piece[11] = 0xF3;
        piece[12] = 0x1E6;
        // A destination slot with flag 8 adds 10 to four stats.
        if ((GameState.boardCells[0][destSlot * 3 + 2][0] & 8) != 0) {
            piece[36] += 10;
            piece[28] += 10;
            piece[35] += 10;
            piece[29] += 10;
        }
    }

    protected static void loadSoundState(boolean load) {
        // Reads the record table that follows 7 header bytes at scriptStart; its length byte
        // divided by 6 gives the number of 6-byte records, each an attribute index, a flag byte
        // and a little-endian int.
        if (scriptStart >= 0) {
            int oldPos = scriptPos;
            scriptPos = scriptStart;
            scriptPos = scriptPos + 7;
            int count = readScriptByte() / 6;
            for (int i = 0; i < count; i++) {
                int index = readScriptByte();
                int flags = readScriptByte();
                packedBytes[index] = (byte) flags;
                int value = scriptData[scriptPos]
                        & 255 | (scriptData[scriptPos + 1] & 255) << 8 | (scriptData[scriptPos + 2] & 0xFF) << 16
                        | (scriptData[scriptPos + 3] & 255) << 24;
                scriptPos += 4;
                // With flag 64 the int names a stateTable slot: load true copies the attribute
                // into it and false copies it back. Without the flag the int is a constant applied
                // only when load is false.
                if ((flags & 64) != 0) {
                    if (load) {
                        GameState.stateTable[value] = GameState.attributeTable[index];
                    } else {
                        GameState.attributeTable[index] = GameState.stateTable[value];
                    }
                } else if (!load) {
                    GameState.attributeTable[index] = value;
                }
            }
            // scriptPos is restored, so this can run between paints without moving the script
            // cursor.
            scriptPos = oldPos;
        }
    }

    protected static int readIntAt(int offset) {
        return (compressedData[offset] & 255)
                | (compressedData[offset + 1] & 255) << 8
                | (compressedData[offset + 2] & 255) << 16
                | (compressedData[offset + 3] & 255) << 24;
    }

    protected static int saveStateTable(int slot) {
        // Writes the 256-value stateTable with its header bytes to record slot + 15.
        return saveIntTable(stateTable, 256, slot + 15, true);
    }

    protected static int loadStateTable(int slot) {
        // Reads the same 256-value record from slot + 15 back into stateTable.
        return loadIntTable(stateTable, 256, slot + 15, true);
    }

    protected static void saveAllData() {
        int[] table = GameState.headerTable;
        int pos = 0;
        int type = 0;
        switch (GameState.platformIndex) {
            case 0:
                type = 3;
                break;
            case 1:
                type = 4;
                break;
            case 2:
                type = 5;
                break;
            default:
                break;
        }
        System.gc();
        System.gc();
        // The header table goes to record 3, 4 or 5; only the first 132 of the 264 bytes are
        // filled.
        byte[] header = new byte[264];
        int v1 = 0;
        while (v1 < 33) {
            header[pos] = (byte) (table[v1] >> 24);
            header[pos + 1] = (byte) (table[v1] >> 16);
            header[pos + 2] = (byte) (table[v1] >> 8);
            header[pos + 3] = (byte) table[v1];
            v1++;
            pos += 4;
        }
        ResourceLoader.writeRecord(type, header, 264);
        // Format 3 saves the 158-byte bracket record to record 0 to 2 and returns; otherwise the
        // 4932-byte grid goes to the same ids.
        if (GameState.headerTable[7] == 3) {
            byte[] bytes = GameState.headerBytes;
            int index = 0;
            switch (GameState.platformIndex) {
                case 0:
                    index = 0;
                    break;
                case 1:
                    index = 1;
                    break;
                case 2:
                    index = 2;
                    break;
                default:
                    break;
            }
            System.gc();
            System.gc();
            byte[] out = new byte[158];
            for (int v2 = 0; v2 < 30; v2++) {
                out[v2] = bytes[v2];
            }
            int v2 = 30;
            int v3 = 0;
            while (v3 < 16) {
                for (int v4 = 0; v4 < 8; v4++) {
                    out[v4 + v2] = GameState.entryTable[v3][v4];
                }
                v3++;
                v2 += 8;
            }
            ResourceLoader.writeRecord(index, out, 158);
            return;
        }
        int[][] grid = GameState.tableData;
        int gridPos = 0;
        int finalType = 0;
        switch (GameState.platformIndex) {
            case 0:
                finalType = 0;
                break;
            case 1:
                finalType = 1;
                break;
            case 2:
                finalType = 2;
                break;
            default:
                break;
        }
        System.gc();
        System.gc();
        byte[] cells = new byte[4932];
        for (int row = 0; row < 9; row++) {
            int col = 0;
            while (col < 137) {
                cells[gridPos] = (byte) (grid[row][col] >> 24);
                cells[gridPos + 1] = (byte) (grid[row][col] >> 16);
                cells[gridPos + 2] = (byte) (grid[row][col] >> 8);
                cells[gridPos + 3] = (byte) grid[row][col];
                col++;
                gridPos += 4;
            }
        }
        ResourceLoader.writeRecord(finalType, cells, 4932);
    }

    protected static int readHeaderOffset() {
        return readShortAt(1);
    }

    protected static int readEntryOffset(int index) {
        // Same lookup as readLevelOffset: the table base at bytes 1 and 2 plus 1, then two bytes
        // per index.
        return readShortAt((index << 1) + readShortAt(1) + 1);
    }

    protected static Frame textForIndex(int index) {
        // Returns the shared scratchText for text 239 + index, so the next call through
        // scratchText overwrites it.
        loadText(scratchText, 239, index);
        return scratchText;
    }

    protected static Frame textForIndexB(int index) {
        // Same as textForIndex for texts numbered from 343.
        loadText(scratchText, 343, index);
        return scratchText;
    }

    private static int readShortAt(int offset) {
        return (compressedData[offset] & 255)
                | (compressedData[offset + 1] & 255) << 8;
    }
}
