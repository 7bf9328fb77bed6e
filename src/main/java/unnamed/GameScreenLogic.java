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

    /**
     * A group, a row of GameState.tableData: its teams from 0, their count at COUNT; from STATS
     * seven values a team (played, won, drawn, lost, goals for, goals against, points); from
     * RESULTS the result of pairing k of round r at 5r + k, -1 before it is played; at ROTATION
     * the turn of its rounds; from ORDER its teams' indexes in table order.
     */
    static final int COUNT = 10, STATS = 11, RESULTS = 81, ROTATION = 126, ORDER = 127;
    /** Places in a qualifying group that go to the finals, by pool. */
    static final int[] PLACES = {1, 2, 1, 5, 3, 1};
    /** Scenes of the competition: the round ahead; text GROUP_NAMES + g names group g. */
    static final int ROUND = 19, GROUP_NAMES = 151;
    /** Scenes of the knock-out rounds: the bracket and the round ahead; the bracket's size in pixels. */
    static final int BRACKET = 23, CUP = 30, BRACKET_WIDTH = 1334, BRACKET_HEIGHT = 260;
    /** A record that has not been set yet. */
    static final int NO_RECORD = -1000;
    /** Pairings in their group of the rows of pairTable. */
    private static int[] pairings = new int[5];

    /** Scene targets that are not scenes: none, leave the game; in the match: play on, quit to the main menu, next period. */
    static final int NONE = 0x7FFF, EXIT = 0x7FFE, RESUME = 0x7FFD, QUIT = 0x7FFC, CONTINUE = 0x7FFB, SQUAD = 0x7FFA, BACK_TO_MATCH = 0x7FF9;
    /** Back to the friendly's squad or the competition's match ahead; BACK_TO_MATCH leads there too outside a match. */
    static final int BEFORE_MATCH = 0x7FF8;
    /** The competition's round ahead: of the knock-out rounds or of the groups. */
    static final int COMPETITION = 0x7FF7;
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
        GameState.repaintCount = 2;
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
            GameState.repaintCount = 2;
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
            GameLoop.startPeriod(GameState2.matchPeriod + 1);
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
        } else if (target == BACK_TO_MATCH && GameState.menuOpen) {
            GameState.layoutPieces();
            changeScene(3, 0);
        } else if (target == BACK_TO_MATCH || target == BEFORE_MATCH) {
            setScene(GameState.nextMode == 2 ? 0 : 22);
        } else if (target == COMPETITION) {
            setScene(GameState.headerTable[7] == 3 ? CUP : ROUND);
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

    /**
     * After a round of the groups: the user's results of the finals' groups (qualifying ones are in
     * already), the other results of the round in every group, then the next round that the user
     * plays in, or the end of the groups.
     */
    static void advanceTurn() {
        int[] own = GameState.tableData[GameState.headerTable[30]];
        if (GameState.headerTable[7] == 1) {
            for (int i = 0; i < GameState.playerCount; i++) {
                enter(own, GameState.headerTable[1], pairings[i], GameState.pairTable[i][0], GameState.attributeTable[12 + 4 * i],
                        GameState.attributeTable[13 + 4 * i]);
            }
        }
        do {
            playRound(GameState.headerTable[1]++);
        } while (GameState.headerTable[1] < rounds(own) && opponent(own, GameState.headerTable[1]) < 0);
        if (GameState.headerTable[1] < rounds(own)) {
            save();
            setScene(ROUND);
            return;
        }
        for (int round = GameState.headerTable[1]; round < 10; round++) {
            playRound(round);
        }
        markBoard(own);
        int place = 0;
        while (own[own[ORDER + place]] != GameState.headerTable[29]) {
            place++;
        }
        if (GameState.headerTable[7] == 0 && place < PLACES[GameState.headerTable[31]]) {
            GameState.headerTable[7] = 2;
            save();
            setScene(34);
            return;
        }
        if (GameState.headerTable[7] == 1 && place < 2) {
            startCup();
            return;
        }
        GameState.headerTable[0] = 0;
        GameState.headerTable[8] = place == 2 ? 1 : 0;
        GameState.textTable[0][0] = new Frame();
        save();
        setScene(35);
    }

    /** The competition, its players' season and the registers, as they stand, into the kind's records. */
    private static void save() {
        GameState.saveAllData();
        GameState.saveIntTable(GameState.flagTable, 256, GameState.menuFrom, false);
        GameState.saveIntTable(GameState.valueTable, 18, GameState.menuTo, false);
        GameState.saveStateTable(GameState.platformIndex);
    }

    /** The results of round that are not in yet, in every group, as the computer plays them. */
    private static void playRound(int round) {
        for (int g = 0; g < GameState.headerTable[32]; g++) {
            int[] group = GameState.tableData[g];
            for (int k = 0; round < rounds(group) && k < (rounds(group) + 1) / 2; k++) {
                int a = pairing(group, round, k, 0), b = pairing(group, round, k, 1);
                if (b < group[COUNT]) {
                    int score = computeSlotScore(group[a], group[b], true);
                    enter(group, round, k, group[a], score & 255, score >> 16);
                }
            }
        }
    }

    /** Rounds of a group: each team meets each other once, and with an odd count one rests each round. */
    private static int rounds(int[] group) {
        return group[COUNT] - 1 + (group[COUNT] & 1);
    }

    /**
     * Index in group of the first (side 0) or second team of pairing k of round, by the circle
     * method: the last index stays, the others turn; with an odd count the last is the rest day.
     */
    private static int pairing(int[] group, int round, int k, int side) {
        int m = rounds(group);
        int r = (round + group[ROTATION]) % m;
        if (k == 0) {
            return side == 0 ? r : m;
        }
        return side == 0 ? (r + k) % m : (r - k + m) % m;
    }

    /** The index in group of the user's opponent in round, -1 on the user's rest day. */
    private static int opponent(int[] group, int round) {
        for (int k = 0; k < (rounds(group) + 1) / 2; k++) {
            int a = pairing(group, round, k, 0), b = pairing(group, round, k, 1);
            if (b < group[COUNT] && (group[a] == GameState.headerTable[29] || group[b] == GameState.headerTable[29])) {
                return group[a] == GameState.headerTable[29] ? b : a;
            }
        }
        return -1;
    }

    /** Enters pairing k of round with goals for team and against it into the group's table, once. */
    private static void enter(int[] group, int round, int k, int team, int goalsFor, int goalsAgainst) {
        int a = pairing(group, round, k, 0), b = pairing(group, round, k, 1);
        if (group[RESULTS + 5 * round + k] != -1) {
            return;
        }
        if (group[a] != team) {
            int swap = goalsFor;
            goalsFor = goalsAgainst;
            goalsAgainst = swap;
        }
        group[RESULTS + 5 * round + k] = goalsFor & 255 | goalsAgainst << 16;
        count(group, a, goalsFor, goalsAgainst);
        count(group, b, goalsAgainst, goalsFor);
    }

    private static void count(int[] group, int index, int goalsFor, int goalsAgainst) {
        int at = STATS + 7 * index;
        group[at]++;
        group[at + (goalsFor > goalsAgainst ? 1 : goalsFor == goalsAgainst ? 2 : 3)]++;
        group[at + 4] += goalsFor;
        group[at + 5] += goalsAgainst;
        group[at + 6] += goalsFor > goalsAgainst ? 3 : goalsFor == goalsAgainst ? 1 : 0;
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

    /**
     * The qualifying groups: pool's teams drawn into headerTable[32] groups of up to phaseCode
     * teams, the first groups full; headerTable[30] is the group of the user's team when it is one
     * of them.
     */
    static void loadLayout(int[] pool) {
        int[] drawn = new int[pool.length];
        System.arraycopy(pool, 0, drawn, 0, pool.length);
        shuffle(drawn, 0, 1, drawn.length);
        for (int g = 0; g < GameState.headerTable[32]; g++) {
            GameState.tableData[g][COUNT] = 0;
        }
        for (int i = 0; i < drawn.length; i++) {
            int g = i / GameState.phaseCode;
            int[] group = GameState.tableData[g];
            group[group[COUNT]++] = drawn[i];
            if (drawn[i] == GameState.headerTable[29]) {
                GameState.headerTable[30] = g;
            }
        }
    }

    /** Shuffles the count values of list from first on, every step apart. */
    private static void shuffle(int[] list, int first, int step, int count) {
        for (int i = count - 1; i > 0; i--) {
            int j = MathUtil.abs(GameState.random.nextInt()) % (i + 1);
            int swap = list[first + i * step];
            list[first + i * step] = list[first + j * step];
            list[first + j * step] = swap;
        }
    }

    /** headerTable[31]: the pool of the user's team, 0 to 5 for layoutA to layoutF. */
    static void findFirstMatch() {
        int[][] pools = {GameState.layoutA, GameState.layoutB, GameState.layoutC, GameState.layoutD, GameState.layoutE,
                GameState.layoutF};
        for (int p = 0; p < pools.length; p++) {
            for (int i = 0; i < pools[p].length; i++) {
                if (pools[p][i] == GameState.headerTable[29]) {
                    GameState.headerTable[31] = p;
                }
            }
        }
    }

    /** A group before its first round: no results, a clear table for its teams 0 to last, in draw order. */
    static void placeUnit(int[] group, int last) {
        for (int i = STATS; i < STATS + 7 * (last + 1); i++) {
            group[i] = 0;
        }
        for (int i = RESULTS; i < ROTATION; i++) {
            group[i] = -1;
        }
        group[ROTATION] = 0;
        for (int i = 0; i < COUNT; i++) {
            group[ORDER + i] = i;
        }
    }

    /** The user's team to the first place of its group. */
    static void swapSlots() {
        int[] group = GameState.tableData[GameState.headerTable[30]];
        for (int i = 1; i < group[COUNT]; i++) {
            if (group[i] == GameState.headerTable[29]) {
                group[i] = group[0];
                group[0] = GameState.headerTable[29];
            }
        }
    }

    /** Turns the user's group's rounds so that the team at slot rests in the last one. */
    static void selectSlot(int slot) {
        int[] group = GameState.tableData[GameState.headerTable[30]];
        group[ROTATION] = (slot + 1) % rounds(group);
    }

    /**
     * The draw of the finals: the user's team into the field if it is not in it, then each pot
     * (place in a group; slot s of playfield is place s % 4 of group s / 4) drawn over the groups,
     * the host staying first in the first group; the eight groups start.
     */
    static void shuffleBoard() {
        findFirstMatch();
        if (!isAssigned(GameState.headerTable[29])) {
            int[][] slots = {GameState.pageOffsetsA, GameState.pageOffsetsB, GameState.pageOffsetsC, GameState.pageOffsetsF,
                    GameState.pageOffsetsD};
            GameState.playfield[GameState.headerTable[31] == 5 ? 22 : slots[GameState.headerTable[31]][0]] = GameState.headerTable[29];
        }
        shuffle(GameState.playfield, 4, 4, 7);
        for (int place = 1; place < 4; place++) {
            shuffle(GameState.playfield, place, 4, 8);
        }
        GameState.headerTable[32] = 8;
        for (int g = 0; g < 8; g++) {
            int[] group = GameState.tableData[g];
            group[COUNT] = 4;
            for (int i = 0; i < 4; i++) {
                group[i] = GameState.playfield[4 * g + i];
                if (group[i] == GameState.headerTable[29]) {
                    GameState.headerTable[30] = g;
                }
            }
            placeUnit(group, 3);
        }
        GameState.headerTable[7] = 1;
        GameState.headerTable[0] = 1;
        GameState.saveAllData();
    }

    /** count teams of pool's first poolSize drawn into playfield at slots, each team once. */
    static void assignLayout(int count, int poolSize, int[] pool, int[] slots) {
        for (int i = 0; i < count; i++) {
            int team;
            do {
                team = pool[MathUtil.abs(GameState.random.nextInt()) % poolSize];
            } while (isAssigned(team));
            GameState.playfield[slots[i]] = team;
        }
    }

    /** Whether team has a slot in the field. */
    static boolean isAssigned(int team) {
        for (int i = 0; i < 32; i++) {
            if (GameState.playfield[i] == team) {
                return true;
            }
        }
        return false;
    }

    /**
     * The knock-out rounds after the finals' groups: each group's winner meets another group's
     * runner-up (groups paired 0 with 1, 2 with 3, ...), the pairs of the first and second half
     * of the bracket meeting only in the final.
     */
    private static void startCup() {
        for (int g = 0; g < 8; g++) {
            markBoard(GameState.tableData[g]);
        }
        for (int e = 0; e < 16; e++) {
            int pair = e >> 1;
            int[] group = GameState.tableData[pair < 4 ? 2 * pair + (e & 1) : 2 * (pair - 4) + 1 - (e & 1)];
            GameState.entryTable[e][1] = (byte) group[group[ORDER + (e & 1)]];
            GameState.entryTable[e][2] = 1;
            for (int round = 0; round < 5; round++) {
                GameState.entryTable[e][3 + round] = -1;
            }
        }
        nameEntries();
        GameState.headerBytes[0] = (byte) GameState.headerTable[29];
        GameState.headerBytes[1] = (byte) GameState.headerTable[5];
        GameState.headerBytes[2] = (byte) GameState.headerTable[6];
        GameState.headerBytes[3] = 16;
        GameState.headerBytes[25] = 0;
        GameState.headerBytes[29] = 16;
        GameState.headerTable[7] = 3;
        save();
        setScene(BRACKET);
    }

    /** The bracket's names from its entries' teams. */
    private static void nameEntries() {
        for (int e = 0; e < 16; e++) {
            GameState.entryTexts[e] = new Frame();
            GameState.entryTexts[e].append(GameState.textForIndex(GameState.entryTable[e][1]));
        }
        GameState.boxX = 4;
        GameState.boxY = 24;
    }

    /**
     * The user's next knock-out match: its opponent is the other entry still in of its pair in
     * the round, and it is played with the cup's formation and tactic; the bracket as it stands
     * is saved.
     */
    static void buildTeamSlots() {
        for (int e = GameState.nextVisibleIndex(0), other; e >= 0 && (other = GameState.nextVisibleIndex(e + 1)) >= 0;
                e = GameState.nextVisibleIndex(other + 1)) {
            if (GameState.entryTable[e][1] == GameState.headerBytes[0]) {
                GameState.stateTable[201] = GameState.entryTable[other][1];
            } else if (GameState.entryTable[other][1] == GameState.headerBytes[0]) {
                GameState.stateTable[201] = GameState.entryTable[e][1];
            }
        }
        GameState.stateTable[202] = GameState.headerBytes[1];
        GameState.stateTable[203] = GameState.headerBytes[2];
        save();
    }

    /** pairTable and playerCount: the matches of the round in the user's group, the user's team first in its own. */
    static void prepareAssignments() {
        int[] group = GameState.tableData[GameState.headerTable[30]];
        int round = GameState.headerTable[1];
        GameState.playerCount = 0;
        for (int k = 0; k < (rounds(group) + 1) / 2; k++) {
            int a = pairing(group, round, k, 0), b = pairing(group, round, k, 1);
            if (b < group[COUNT]) {
                boolean turn = group[b] == GameState.headerTable[29];
                GameState.pairTable[GameState.playerCount][0] = group[turn ? b : a];
                GameState.pairTable[GameState.playerCount][1] = group[turn ? a : b];
                pairings[GameState.playerCount++] = k;
            }
        }
    }

    /** The rows of the round's results: names, shown for each match, the user's not marked yet. */
    static void assignSlots() {
        for (int i = 0; i < 5; i++) {
            boolean shown = i < GameState.playerCount;
            GameState.attributeTable[65 + i] = shown ? 1 : 0;
            GameState.attributeTable[223 + i] = GameState.attributeTable[238 + i] = 0;
            GameState.textTable[0][i] = shown ? GameState.textForIndex(GameState.pairTable[i][0]).text() : new Frame();
            GameState.textTable[1][i] = shown ? GameState.textForIndex(GameState.pairTable[i][1]).text() : new Frame();
        }
    }

    /** The squad order of the competition. */
    static void restoreBoard() {
        for (int i = 0; i < 18; i++) {
            GameState.indexTable[0][i] = GameState.headerTable[i + 9];
        }
    }

    /**
     * The round ahead: its number, the user's team and its opponent in textTable[0]; the
     * competition's formation, tactic and set-piece takers for the squad screens.
     */
    static void layoutPlayers() {
        int[] group = GameState.tableData[GameState.headerTable[30]];
        setTitleText(0, GameState.headerTable[1] + 1);
        GameState.textTable[0][1] = GameState.textForIndex(GameState.headerTable[29]).text();
        GameState.textTable[0][2] = GameState.textForIndex(group[opponent(group, GameState.headerTable[1])]).text();
        GameState.stateTable[202] = GameState.headerTable[5];
        GameState.stateTable[203] = GameState.headerTable[6];
        for (int i = 0; i < 3; i++) {
            GameState.stateTable[5 + i] = GameState.headerTable[2 + i];
        }
    }

    static void setPanel(boolean on) {
    }

    /**
     * The competition of the kind chosen: one in progress goes on from its records; otherwise a
     * new one starts with a clear season and the choice of a team.
     */
    static void resumeGame() {
        if (GameState.loadGameData() && GameState.headerTable[0] == 1) {
            GameState.loadIntTable(GameState.flagTable, 256, GameState.menuFrom, false);
            GameState.loadIntTable(GameState.valueTable, 18, GameState.menuTo, false);
            GameState.loadStateTable(GameState.platformIndex);
            if (GameState.headerTable[7] == 3) {
                nameEntries();
                setScene(CUP);
            } else {
                setScene(21);
            }
            return;
        }
        for (int i = 0; i < 256; i++) {
            GameState.flagTable[i] = 0;
            GameState.valueTable[i] = 5000;
        }
        GameState.flagTable[65] = GameState.flagTable[69] = NO_RECORD;
        setScene(14);
    }

    /** The group's table order from ORDER on: points, then goal difference, then goals scored. */
    static void markBoard(int[] group) {
        for (int i = 0; i < group[COUNT]; i++) {
            int j = i;
            while (j > 0 && rank(group, group[ORDER + j - 1]) < rank(group, i)) {
                group[ORDER + j] = group[ORDER + j - 1];
                j--;
            }
            group[ORDER + j] = i;
        }
    }

    private static int rank(int[] group, int index) {
        int at = STATS + 7 * index;
        return group[at + 6] << 16 | group[at + 4] - group[at + 5] + 128 << 8 | group[at + 4];
    }

    /** The table's rows: place and short name in textTable[0], then played, won, drawn, lost, goals for and against, points. */
    static void layoutUnit(int[] group) {
        for (int row = 0; row < COUNT; row++) {
            boolean shown = row < group[COUNT];
            int index = group[ORDER + row];
            GameState.attributeTable[65 + row] = shown ? 1 : 0;
            GameState.attributeTable[223 + row] = shown && group[index] == GameState.headerTable[29] ? 2 : 0;
            GameState.textTable[0][row] = new Frame();
            if (shown) {
                GameState.textTable[0][row].append(row + 1 + ". ");
                GameState.textTable[0][row].append(GameState.textForIndexB(group[index]));
                for (int k = 0; k < 7; k++) {
                    GameState.attributeTable[130 + 8 * row + k] = group[STATS + 7 * index + k];
                }
            }
        }
    }

    /** The table's title: the group's letter. */
    static void focusUnit(int kind, int group, int pool, int rows) {
        GameState.loadText(GameState.textTable[2][0], GROUP_NAMES, group);
    }

    /** The bracket moved by the arrow keys, within its width and height. */
    static void queueInput(int flags) {
        int dx = (flags & 1) != 0 ? 40 : (flags & 2) != 0 ? -40 : 0;
        int dy = (flags & 4) != 0 ? 30 : (flags & 8) != 0 ? -30 : 0;
        GameState.boxX = MathUtil.smaller(MathUtil.larger(GameState.boxX + dx, 180 - BRACKET_WIDTH), 4);
        GameState.boxY = MathUtil.smaller(MathUtil.larger(GameState.boxY + dy, 200 - BRACKET_HEIGHT), 24);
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
            for (int i = 0; GameState.stateTable[194] == 2 && i < 18; i++) {
                GameState.headerTable[i + 9] = GameState.indexTable[0][i];
            }
        }
    }

    /** The formation diagram and the formation and tactic names are drawn again. */
    static void setIconStates() {
        GameState.repaintCount = 2;
    }

    /** The squad list with no player picked yet. */
    static void fillBoardMenu() {
        GameState.attributeTable[9] = 0xFF;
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
        // the formation and tactic as the squad screens left them
        BoardRenderer.setFormation(0, GameState.stateTable[202], GameState.stateTable[203]);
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
        // a cup match (3) or a group's (1) leads to its results after the match
        GameState.gameType = GameState.nextMode == 3 ? 3 : GameState.nextMode == 1 ? 1 : 0;
        // a knock-out match that ends level goes to extra time, then to penalties
        GameState2.extraTimeRule = GameState.gameType == 3 ? 3 : 0;
        for (int i = 0; i < 3; i++) {
            GameTables.frameOrder[i] = GameState.stateTable[5 + i] + 1;
        }
        GameState.humanTeamSlot = 1;
        GameState2.roundTime = 232;
        // the pause menu's options show sound and vibration with 1 meaning on
        GameState.stateTable[246] = GameScreen.isSoundOn() ? 1 : 0;
        GameState.stateTable[247] = 1 - GameState.stateTable[241];
        GameLoop.startTimer(MATCH_MINUTES);
    }

    /** The records' title: the user's team. */
    static void applyLevel(int[] group) {
        GameState.textTable[0][0] = GameState.textForIndex(GameState.headerTable[29]).text();
    }

    /** The round, counted from 1, of the match that flagTable[60] numbered. */
    static int computeValue(int[] group, int matchNumber) {
        return matchNumber + 1;
    }

    /**
     * Before a competition match: the user's team against its opponent in the round; the
     * formation, tactic and set-piece takers of the squad screens are the competition's now.
     */
    static void startBattle() {
        GameState.stateTable[200] = GameState.headerTable[29];
        if (GameState.headerTable[7] == 3) {
            // the cup: buildTeamSlots has found the opponent; once it is over, its end
            if (GameState.headerTable[0] == 0) {
                setScene(25);
                return;
            }
            GameState.headerBytes[1] = (byte) GameState.stateTable[202];
            GameState.headerBytes[2] = (byte) GameState.stateTable[203];
        } else {
            int[] group = GameState.tableData[GameState.headerTable[30]];
            GameState.stateTable[201] = group[opponent(group, GameState.headerTable[1])];
            GameState.headerTable[5] = GameState.stateTable[202];
            GameState.headerTable[6] = GameState.stateTable[203];
        }
        for (int i = 0; i < 3; i++) {
            GameState.headerTable[2 + i] = GameState.stateTable[5 + i];
        }
        GameState.flagTable[60] = GameState.headerTable[1] + (GameState.headerTable[7] == 3 ? GameState.headerBytes[25] : 0);
        GameState2.matchMode = 1;
        GameState.textTable[0][0] = GameState.textForIndex(GameState.stateTable[200]).text();
        GameState.textTable[1][1] = GameState.textForIndex(GameState.stateTable[201]).text();
    }

    /**
     * The knock-out round's scores: the user's match as played (own goals, from bit 16 the
     * opponent's), the others as the computer plays them, where a level match is won on penalties,
     * a goal more for one side at random. No row is marked yet.
     */
    static void layoutScore(int packedScore) {
        int round = 3 + GameState.headerBytes[25];
        for (int i = 0; i < 8; i++) {
            GameState.attributeTable[223 + i] = GameState.attributeTable[238 + i] = 0;
        }
        for (int e = GameState.nextVisibleIndex(0), other; e >= 0 && (other = GameState.nextVisibleIndex(e + 1)) >= 0;
                e = GameState.nextVisibleIndex(other + 1)) {
            int score;
            if (GameState.entryTable[e][1] == GameState.headerBytes[0]) {
                score = packedScore;
            } else if (GameState.entryTable[other][1] == GameState.headerBytes[0]) {
                score = packedScore >> 16 | (packedScore & 255) << 16;
            } else {
                score = computeSlotScore(GameState.entryTable[e][1], GameState.entryTable[other][1], true);
                if ((score & 255) == score >> 16) {
                    score += GameState.random.nextInt() < 0 ? 1 : 1 << 16;
                }
            }
            GameState.entryTable[e][round] = (byte) (score & 255);
            GameState.entryTable[other][round] = (byte) (score >> 16);
        }
    }

    /** The round's losers leave the bracket: half the entries go on to the next round. */
    static void halveRound() {
        int round = 3 + GameState.headerBytes[25];
        for (int e = GameState.nextVisibleIndex(0), other; e >= 0 && (other = GameState.nextVisibleIndex(e + 1)) >= 0;
                e = GameState.nextVisibleIndex(other + 1)) {
            GameState.entryTable[GameState.entryTable[e][round] > GameState.entryTable[other][round] ? other : e][2] = 0;
        }
        GameState.headerBytes[29] >>= 1;
        GameState.headerBytes[25]++;
    }

    /** Whether team is out of the bracket. */
    static boolean isReady(int team, int unused) {
        for (int e = 0; e < GameState.headerBytes[3]; e++) {
            if (GameState.entryTable[e][1] == team) {
                return GameState.entryTable[e][2] != 1;
            }
        }
        return true;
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

    /** The results' title: the user's group. */
    static void buildMenuOptions() {
        focusUnit(GameState.headerTable[7], GameState.headerTable[30], GameState.headerTable[31], COUNT);
    }

    /**
     * A match between two teams as the computer plays it: each side has five chances, each a goal
     * more likely the better its rating is than the other's. The goals of teamA, and from bit 16
     * those of teamB.
     */
    static int computeSlotScore(int teamA, int teamB, boolean simulate) {
        int ratingA = getSlotY(teamA), ratingB = getSlotY(teamB);
        int goalsA = 0, goalsB = 0;
        for (int chance = 0; chance < 5; chance++) {
            goalsA += MathUtil.abs(GameState.random.nextInt()) % 100 < chance(ratingA - ratingB) ? 1 : 0;
            goalsB += MathUtil.abs(GameState.random.nextInt()) % 100 < chance(ratingB - ratingA) ? 1 : 0;
        }
        return goalsA | goalsB << 16;
    }

    /** Percent that a chance is a goal, for a side rated better by difference. */
    private static int chance(int difference) {
        return MathUtil.smaller(MathUtil.larger(20 + difference / 3, 5), 60);
    }

    /** The results of a qualifying round: its matches in the user's group, with names and title. */
    static void setRoundLayout(int[] group, int round, int rows) {
        prepareAssignments();
        assignSlots();
        buildMenuOptions();
    }

    /** The scores of the round's other matches in the user's group, as the computer plays them. */
    static void loadRound(int[] group) {
        for (int i = 0; i < GameState.playerCount; i++) {
            if (GameState.pairTable[i][0] == GameState.headerTable[29]) {
                continue;
            }
            int score = computeSlotScore(GameState.pairTable[i][0], GameState.pairTable[i][1], true);
            GameState.attributeTable[12 + 4 * i] = score & 255;
            GameState.attributeTable[13 + 4 * i] = score >> 16;
        }
    }

    /** The user's score (own goals, from bit 16 the opponent's) shown and marked, and the round's results entered in the group. */
    static void applyScore(int packedScore) {
        int[] group = GameState.tableData[GameState.headerTable[30]];
        for (int i = 0; i < GameState.playerCount; i++) {
            if (GameState.pairTable[i][0] == GameState.headerTable[29]) {
                GameState.attributeTable[12 + 4 * i] = packedScore & 255;
                GameState.attributeTable[13 + 4 * i] = packedScore >> 16;
                GameState.attributeTable[223 + i] = 2;
            }
            enter(group, GameState.headerTable[1], pairings[i], GameState.pairTable[i][0], GameState.attributeTable[12 + 4 * i],
                    GameState.attributeTable[13 + 4 * i]);
        }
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
