package unnamed;

import java.util.Random;

/**
 * Screen engine of the script modules (1 front end, 2 start-up, 3 match) and the front end's
 * game flow. A module file /m1.bin, /m2.bin or /m3.bin holds: u16 chunkStart, u16 chunkEnd,
 * u16 scriptTableBase, u8 sheet count, u8 scene count, the sprite sheets' zero-terminated paths,
 * per scene an s8 scene id and a u16 header offset; then the layout chunk, the font records, the
 * subroutine table, the subroutines and the scene headers that GameState draws. In a scene
 * header, bytes 2 and 3 are the default soft-key text ids, the two bytes after the binding block
 * the scene that back leads to (s16), the second block the scene's items (u8 command, u8
 * attribute of its value spinner or 255, s16 scene that select leads to) and the third block is
 * empty.
 */
final class GameScreenLogic {
    /** Page of the group table being shown. */
    static int pageIndex;

    /** Scene targets that are not scenes: none, leave the game; in the match: play on, quit to the main menu, next period. */
    static final int NONE = 0x7FFF, EXIT = 0x7FFE, RESUME = 0x7FFD, QUIT = 0x7FFC, CONTINUE = 0x7FFB, SQUAD = 0x7FFA, BACK_TO_MATCH = 0x7FF9;
    /** The squad scene opened from the match, and the height of a list row. */
    static final int MATCH_SQUAD = 1, ROW = 20;
    /** Texts of the statistics lines: goals, fouls, yellow cards, red cards, offsides, possession. */
    static final int STATISTICS_TEXTS = 70;
    /** Text NUMBER_TEXTS + n is the number n. */
    static final int NUMBER_TEXTS = 600;
    /** Real minutes that 90 minutes of a match last. */
    static final int MATCH_MINUTES = 6;
    /** Number of teams in the team data. */
    static final int TEAMS = 104;
    /** Front-end scenes that this class fills itself. */
    static final int HELP_PAGE = 18, HELP_TEXT = 28;

    private static int[] sceneIds = new int[0];
    private static int[] sceneOffsets;
    /** The current scene's items: command, spinner attribute, target. */
    private static int[][] items = new int[0][];
    private static int backTarget = NONE;
    /** Counts scene entries, so updateFrame sees that a handler has changed the scene. */
    private static int sceneSerial;

    private GameScreenLogic() {
    }

    static void initGame(GameScreen screen) {
        GameState.random = new Random();
        GameState.spriteSets = new Sprite[8];
        GameState.textTable = new Frame[3][18];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 18; j++) {
                GameState.textTable[i][j] = new Frame();
            }
        }
        GameState.widthTable = new short[256];
        GameState.clipParams = new int[9];
        GameState.digitBuffer = new Frame(8, 0);
        GameState.renderBuffer = new byte[16];
        GameState.entryTexts = new Frame[32];
        GameState.stateTable = new int[256];
        GameState.attributeTable = new int[256];
        GameState.packedBytes = new byte[256];
        GameState.headerTable = new int[33];
        GameState.tableData = new int[9][137];
        GameState.indexTable = new int[2][18];
        for (int i = 0; i < 18; i++) {
            GameState.indexTable[0][i] = GameState.indexTable[1][i] = i;
        }
        GameState.flagTable = new int[256];
        GameState.valueTable = new int[256];
        GameState.moveFrom = new int[64];
        GameState.boardCells = new char[2][54][];
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 54; j++) {
                GameState.boardCells[i][j] = new char[1];
            }
        }
        GameState.layerParams = new int[11][2];
        GameState.scriptStart = -1;
        // the options screen shows sound and vibration from these two, 0 meaning on
        GameState.stateTable[240] = GameScreen.isSoundOn() ? 0 : 1;
        GameState.stateTable[241] = 1;
        String version = GameScreen.project.getAppProperty("MIDlet-Version");
        for (int i = 0, start = 0; version != null && i < 3 && start <= version.length(); i++) {
            int dot = version.indexOf('.', start);
            GameState.versionParts[i] = Integer.parseInt(version.substring(start, dot < 0 ? version.length() : dot));
            start = dot < 0 ? version.length() + 1 : dot + 1;
        }
    }

    /** Loading step of a module: 0 reads its script and sheets; 15 enters the selected scene, or the first. */
    static void runStep(int module, int step, int selected, int unused) {
        if (step == 0) {
            GameState.scriptData = ResourceLoader.readBytes("/m" + module + ".bin");
            GameState.dataPos = 0;
            GameState.chunkStart = GameState.readShort();
            GameState.chunkEnd = GameState.readShort();
            GameState.scriptTableBase = GameState.readShort();
            int sheets = GameState.readByte();
            int scenes = GameState.readByte();
            StringBuffer path = new StringBuffer();
            for (int i = 0; i < sheets; i++) {
                GameState.scriptPos = GameState.dataPos;
                GameState.spriteSets[i] = Sprite.load(GameState.readString(path));
                GameState.dataPos = GameState.scriptPos;
            }
            sceneIds = new int[scenes];
            sceneOffsets = new int[scenes];
            for (int i = 0; i < scenes; i++) {
                sceneIds[i] = (byte) GameState.readByte();
                sceneOffsets[i] = GameState.readShort();
            }
            GameState.drawCommands = new byte[GameState.chunkEnd - GameState.chunkStart];
            GameState.platformMode = module;
            GameState.lastSpriteSet = -1;
            GameState.stateTable[209] = GameState.MG_MODE >= 0 ? 139 : 0;
            if (module == 1) {
                GameState.stateTable[240] = GameScreen.isSoundOn() ? 0 : 1;
                GameState.stateTable[241] = GameState.stateTable[247] == 1 ? 0 : 1;
            }
        } else if (step == 1 && GameState.compressedData == null) {
            GameState.compressedData = ResourceLoader.readBytes("/teams.bin");
            GameState.teamGrid = new int[TEAMS];
            for (int i = 0; i < TEAMS; i++) {
                GameState.teamGrid[i] = i;
            }
            GameState.boardWidth = GameState.boardW = 8;
            GameState.boardH = TEAMS / 8;
        } else if (step == 2 && module == 3) {
            setUpMatch();
        } else if (step == 15) {
            setScene(selected >= 0 ? selected : sceneIds[0]);
        }
    }

    static void unloadGame() {
        GameState.scriptStart = -1;
        items = new int[0][];
    }

    /** Enters a scene of the loaded module; a scene the module does not have is ignored. */
    static void setScene(int scene) {
        int at = -1;
        for (int i = 0; i < sceneIds.length; i++) {
            if (sceneIds[i] == scene) {
                at = sceneOffsets[i];
            }
        }
        if (at < 0) {
            return;
        }
        GameState.loadSoundState(true);
        GameState.currentScreen = scene;
        GameState.scriptStart = at;
        byte[] script = GameState.scriptData;
        int pos = at + 8 + (script[at + 7] & 255);
        backTarget = (short) (script[pos] & 255 | script[pos + 1] << 8);
        pos += 2;
        items = new int[(script[pos++] & 255) / 4][];
        for (int i = 0; i < items.length; i++, pos += 4) {
            items[i] = new int[] {script[pos] & 255, script[pos + 1] & 255, (short) (script[pos + 2] & 255 | script[pos + 3] << 8)};
        }
        // a third block of one byte makes the items a list scrolled within that height
        GameState.varTable[7] = script[pos] == 0 ? 0 : 1;
        GameState.varTable[8] = script[pos] == 0 ? 0 : script[pos + 1] & 255;
        GameState.varTable[6] = 0;
        GameState.decodeStart = 0;
        GameState.decodeEnd = items.length;
        GameState.scrollOffset = 0;
        GameState.currentTarget = null;
        sceneSerial++;
        GameState.loadSoundState(false);
        CommandDispatcher.dispatchCommand(GameState.platformMode, scene);
        showHelpPage();
        if (items.length == 1 && isGrid(items[0])) {
            navigate(0, 0, false);
        }
        GameState.shakeTimer = 2;
    }

    /** Whether the item is the team grid of the friendly (29) or of a tournament (28, 38). */
    private static boolean isGrid(int[] item) {
        return item != null && (item[0] == 28 || item[0] == 29 || item[0] == 38);
    }

    /**
     * Help: title codeBase; a paged section shows the page of rangeStart to rangeEnd that attribute 2
     * selects, a single text shows rangeEnd.
     */
    private static void showHelpPage() {
        if (GameState.platformMode == 1 && (GameState.currentScreen == HELP_PAGE || GameState.currentScreen == HELP_TEXT)) {
            GameState.attributeTable[0] = GameState.codeBase;
            GameState.packedBytes[2] = (byte) (GameState.rangeEnd - GameState.rangeStart + 1);
            GameState.attributeTable[1] = GameState.currentScreen == HELP_PAGE ? GameState.rangeStart + GameState.attributeTable[2]
                    : GameState.rangeEnd;
        }
    }

    /** Enters scene of module: within the loaded front end directly, otherwise by loading the module. */
    static void changeScene(int module, int scene) {
        if (module == GameState.platformMode && module != 2) {
            setScene(scene);
        } else {
            GameScreen.selectedItem = scene;
            GameScreen.setPhase(module == 3 ? 5 : module == 1 ? 3 : 2);
        }
    }

    /** The scene's default soft-key labels; value arrows off. */
    static void updateSoftKeys() {
        GameState.setHighlight(GameState.scriptData[GameState.scriptStart + 2] & 255,
                GameState.scriptData[GameState.scriptStart + 3] & 255);
        GameState.attributeTable[251] = GameState.attributeTable[252] = 0;
    }

    /** One menu frame: value spinner, the command handlers, focus or text scrolling, select and back. */
    static void updateFrame(int keys) {
        if (GameState.scriptStart < 0) {
            return;
        }
        int serial = sceneSerial;
        int[] item = GameState.decodeEnd > 0 ? items[GameState.decodeStart] : null;
        if (keys != 0) {
            GameState.shakeTimer = 2;
        }
        if (item != null && item[1] != 255 && (keys & 3) != 0) {
            int count = GameState.packedBytes[item[1]] & 0x3f;
            if (count > 0) {
                GameState.attributeTable[item[1]] = (GameState.attributeTable[item[1]] + ((keys & 1) != 0 ? count - 1 : 1)) % count;
            }
        }
        keys = KeyHandler.handleInput(GameState.platformMode, GameState.currentScreen, keys, item == null ? 0 : item[0]);
        if (serial != sceneSerial) {
            return;
        }
        showHelpPage();
        if ((keys & 12) != 0) {
            int step = (keys & 4) != 0 ? -1 : 1;
            if (items.length > 1) {
                GameState.decodeStart = (GameState.decodeStart + step + items.length) % items.length;
                int y = GameState.decodeStart * ROW;
                GameState.varTable[6] = Math.max(y + ROW - GameState.varTable[8], Math.min(GameState.varTable[6], y));
            } else if (isGrid(item)) {
                navigate(keys & 12, 0, false);
            } else {
                GameState.scrollOffset = Math.max(0, Math.min(GameState.scrollOffset + step,
                        GameState.maxWidth - GameState.pageWidth));
            }
        }
        if ((keys & 0x50) != 0 && GameState.currentTarget != null) {
            try {
                GameScreen.project.platformRequest(GameState.currentTarget);
            } catch (Exception e) {
            }
        } else if ((keys & 0x50) != 0 && item != null) {
            go(item[2]);
        } else if ((keys & 0x20) != 0) {
            go(backTarget);
        }
    }

    private static void go(int target) {
        if (target == CONTINUE && GameState.eventFlags[1] == 1) {
            GameState.eventFlags[1] = 0;
            GameLoop.setPlayer(GameState2.touchX + 1);
            target = RESUME;
        } else if (target == CONTINUE) {
            target = 0;
        }
        if (target == EXIT) {
            GameScreen.setState(4);
        } else if (target == RESUME) {
            GameState2.mapDirty = false;
            GameLoop.syncClock();
            GameScreen.setPhase(6);
        } else if (target == SQUAD) {
            GameState.menuOpen = GameState.isPlatformMode = GameState.skipSetup = true;
            GameState.headerTable[29] = GameTables.frameData[GameState2.findActiveSide()][4];
            changeScene(1, MATCH_SQUAD);
        } else if (target == BACK_TO_MATCH) {
            GameState.layoutPieces();
            changeScene(3, 0);
        } else if (target == QUIT) {
            GameState.menuOpen = false;
            ResourceInit.clearBoardState();
            GameScreen.selectedItem = -1;
            GameScreen.setPhase(3);
        } else if (target != NONE) {
            setScene(target);
        }
    }

    /** Shows the first logo above the loading bar. */
    static void buildTitleImage() {
        GameState.logoImage = ResourceLoader.loadImage("/logo0.png");
        GameState.progressOffset = GameState.logoImage == null ? 0 : GameState.logoImage.getHeight() + 16;
    }

    static void clearTitleImage() {
        GameState.logoImage = null;
    }

    /** A text of the chars of src from from: length characters, or all for -1. */
    static Frame buildText(char[] src, int from, int length) {
        return new Frame(src, from, length < 0 ? src.length - from : length);
    }

    static void advanceTurn() {
    }

    /** A new penalty shoot-out: fresh players, no kicks taken. */
    static void resetDraws() {
        for (int i = 0; i < 256; i++) {
            GameState.valueTable[i] = 5000;
        }
        GameState2.selectedIndex = 0;
        GameState.gameType = 0;
    }

    static void navigate(int flags, int which, boolean wrap) {
        int rows = GameState.teamGrid.length / GameState.boardWidth;
        GameState.attributeTable[0] = step(GameState.attributeTable[0], (flags & 8) != 0 ? 1 : (flags & 4) != 0 ? -1 : 0, rows, wrap);
        GameState.attributeTable[1] = step(GameState.attributeTable[1], (flags & 2) != 0 ? 1 : (flags & 1) != 0 ? -1 : 0,
                GameState.boardWidth, wrap);
        int team = GameState.teamGrid[GameState.attributeTable[0] * GameState.boardWidth + GameState.attributeTable[1]];
        GameState.attributeTable[2] = team;
        GameState.setButtonStates(getSlotY(team), 20);
    }

    /** value moved by delta within 0 to count - 1, wrapping round or stopping at the ends. */
    private static int step(int value, int delta, int count, boolean wrap) {
        value += delta;
        return wrap ? (value + count) % count : Math.max(0, Math.min(value, count - 1));
    }

    static void loadLayout(int[] pool) {
    }

    static void findFirstMatch() {
    }

    static void placeUnit(int[] group, int last) {
    }

    static void swapSlots() {
    }

    static void selectSlot(int slot) {
    }

    static void shuffleBoard() {
    }

    static void assignLayout(int count, int poolSize, int[] pool, int[] slots) {
    }

    static boolean isAssigned(int team) {
        return false;
    }

    static void buildTeamSlots() {
    }

    static void prepareAssignments() {
    }

    static void assignSlots() {
    }

    static void restoreBoard() {
    }

    static void layoutPlayers() {
    }

    static void setPanel(boolean on) {
    }

    static void resumeGame() {
    }

    static void markBoard(int[] group) {
    }

    static void layoutUnit(int[] group) {
    }

    static void focusUnit(int kind, int group, int pool, int rows) {
    }

    static void queueInput(int flags) {
    }

    /**
     * Picks squad row: the first pick is kept in attribute 9, the second swaps the two. In the
     * match a swap must bring a substitute on for a player on the pitch, and is confirmed on
     * scene 15 before it is queued; rows that pieceKind rules out cannot be picked.
     */
    static void selectItem(int row, int unused) {
        int first = GameState.attributeTable[9];
        if (GameState.pieceKind(row) != 6 || first != 0xFF && GameState.isPlatformMode && first < 11 == row < 11) {
            return;
        }
        if (first == 0xFF) {
            GameState.attributeTable[9] = row;
            return;
        }
        GameState.attributeTable[9] = 0xFF;
        if (GameState.isPlatformMode) {
            GameState.moveFrom[GameState.moveCount << 1] = Math.min(first, row);
            GameState.moveFrom[(GameState.moveCount << 1) + 1] = Math.max(first, row);
            setScene(15);
        } else if (first != row) {
            GameState.movePiece(first, row, 0);
            GameState.loadLevelData(false);
        }
    }

    /** The formation diagram and the formation and tactic names are drawn again. */
    static void setIconStates() {
        GameState.shakeTimer = 2;
    }

    static void fillBoardMenu() {
    }

    static void setFlagMode(boolean on) {
        GameState.roundType = on ? 1 : 0;
    }

    static void beginMatch(boolean variant, boolean unused) throws Exception {
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 16; i++) {
                GameTables.frameData[side][i] = 0;
            }
            loadTeam(side, GameState.stateTable[200 + side]);
        }
        GameTables.frameData[0][0] = 2;
        GameState.menuOpen = GameState.isPlatformMode = GameState.skipSetup = false;
        GameState.headerTable[29] = GameState.stateTable[200];
        if (GameState.nextMode == 2) {
            // the friendly's formation and tactic as the squad screens left them
            BoardRenderer.setFormation(0, GameState.stateTable[202], GameState.stateTable[203]);
        }
        GameState.moveCount = GameState.firstRow = 0;
        GameScreen.setPhase(5);
    }

    /**
     * Puts team into side: its team header (id, strength, the five kit colours) through
     * GameLoop.loadUnitState, its players' names in squad order and cleared flag words into boardCells, its names into
     * textSlots and textSlotsB.
     */
    static void loadTeam(int side, int team) {
        byte[] data = GameState.compressedData;
        int offset = GameState.readEntryOffset(team);
        int[] header = new int[11];
        header[1] = team;
        header[2] = data[offset + 2];
        for (int k = 0; k < 5; k++) {
            int at = offset + 4 + 3 * k;
            header[4 + k] = (data[at] & 255) << 16 | (data[at + 1] & 255) << 8 | data[at + 2] & 255;
        }
        GameLoop.loadUnitState(side, header);
        char[][] names = new char[18][];
        int entry = offset + 30;
        for (int player = 0; player < 18; player++) {
            int length = data[entry] & 15;
            length = length == 0 ? 16 : length;
            names[player] = new char[length];
            for (int i = 0; i < length; i++) {
                names[player][i] = (char) data[entry + 1 + i];
            }
            entry += 7 + length;
        }
        for (int slot = 0; slot < 18; slot++) {
            GameState.boardCells[side][slot * 3] = names[GameState.indexTable[side][slot]];
            GameState.boardCells[side][slot * 3 + 2][0] = 0;
        }
        GameState.textSlots[side] = GameState.textForIndex(team).text();
        GameState.textSlotsB[side] = GameState.textForIndexB(team).text();
    }

    /**
     * The match's players from the team data: the eleven of each side in squad order with their
     * stats, shirt numbers and attack direction; the substitutes' units; ball, clock and ground.
     */
    static void setUpMatch() {
        if (GameState.menuOpen) {
            // back from the squad screens: the match goes on as it was, a substitution at once at a set piece
            GameLoop.syncClock();
            GameLoop.queueNextState();
            return;
        }
        GameState.levelOffsets = new int[TEAMS][11];
        for (int side = 0; side < 2; side++) {
            int team = GameTables.frameData[side][4];
            int offset = GameState.readEntryOffset(team) + 30;
            for (int k = 0; k < 11; k++) {
                int[] unit = GameTables.layerGrid[side][k] = new int[55];
                int player = GameState.indexTable[side][k];
                int[] stats = GameState.readPieceEntry(player, side, offset);
                GameState.copyEntryFields(unit, stats);
                // the HUD shows text levelOffsets + 26: the shirt number
                GameState.levelOffsets[team][k] = NUMBER_TEXTS - 26 + stats[11];
                GameState.setPieceFields(unit, k, k, player, side);
                unit[0] = -512;
                unit[1] = 16007;
                ResourceInit.setUnitSide(unit, side);
            }
        }
        GameTables.colorTable = new int[8][55];
        GameTables.tileRows = new int[18][11];
        ResourceInit.initPlayer(GameTables.layerFlags);
        ResourceInit.selectUnit(null);
        GameState.gameType = GameState.nextMode == 2 ? 0 : GameState.headerTable[7];
        GameState.humanTeamSlot = 1;
        GameState2.roundTime = 232;
        // the pause menu's options show sound and vibration with 1 meaning on
        GameState.stateTable[246] = GameScreen.isSoundOn() ? 1 : 0;
        GameState.stateTable[247] = 1 - GameState.stateTable[241];
        GameLoop.startTimer(MATCH_MINUTES);
    }

    static void applyLevel(int[] group) {
    }

    static int computeValue(int[] group, int matchNumber) {
        return 0;
    }

    /** Before a competition match: the user's team plays it; its opponent is the round's. */
    static void startBattle() {
        GameState.stateTable[200] = GameState.headerTable[29];
    }

    static void layoutScore(int packedScore) {
    }

    static void halveRound() {
    }

    static boolean isReady(int team, int unused) {
        return false;
    }

    static void drawMenuSlots() {
        GameState.headerTable[29] = GameState.stateTable[200];
        GameState.attributeTable[0] = GameState.stateTable[200];
        GameState.attributeTable[1] = GameState.stateTable[201];
    }

    static int getSlotY(int team) {
        int offset = GameState.readEntryOffset(team) + 30;
        int sum = 0;
        for (int slot = 0; slot < 11; slot++) {
            int[] stats = GameState.readPieceEntry(slot, 0, offset);
            for (int k = 0; k < 10; k++) {
                sum += stats[k];
            }
        }
        return (sum / 110 - 30) * 100 / 70;
    }

    static void buildMenuOptions() {
    }

    static int computeSlotScore(int teamA, int teamB, boolean simulate) {
        return 0;
    }

    static void setRoundLayout(int[] group, int round, int rows) {
    }

    static void loadRound(int[] group) {
    }

    static void applyScore(int packedScore) {
    }

    static void updateScores() {
        short[] home = GameTables.frameData[0];
        short[] away = GameTables.frameData[1];
        int possession = 100 * home[7] / MathUtil.max(1, home[7] + away[7]);
        int[][] rows = {{home[6], away[6]}, {home[10], away[10]}, {home[12], away[12]}, {home[11], away[11]},
                {home[13], away[13]}, {possession, 100 - possession}};
        for (int i = 0; i < rows.length; i++) {
            Frame line = GameState.textTable[0][i];
            AppBootstrap.loadText(STATISTICS_TEXTS + i, line);
            line.append(" " + rows[i][0] + " - " + rows[i][1]);
        }
    }

    static void setTitleText(int slot, int value) {
        GameState.textTable[0][slot] = new Frame();
        GameState.textTable[0][slot].append(value);
    }

    static int getSlotX(int slot) {
        int side = GameState2.findActiveSide();
        int offset = GameState.readEntryOffset(GameTables.frameData[side][4]) + 30;
        return GameState.readPieceEntry(GameState.indexTable[0][slot], side, offset)[11];
    }

}
