/*
 * Holds shared static state for matches and their screens, which other classes read and write
 * directly with no accessors; CommandDispatcher, for example, tests matchState and calls
 * findActiveSide. Fields without an initializer start at Java defaults, so arrays stay null until
 * other code creates them. The three final period tables are parallel byte arrays indexed by
 * period. findActiveSide is the only method, and it reads the first entry of each side's
 * GameTables.frameData.
 */
package unnamed;

class GameState2 {
    public static int selectedIndex;
    public static boolean isPaused;
    public static int[] tileIndexes;
    public static int scrollOffset;
    public static int frameCounter;
    public static int[] pieceCounts;
    public static int[] pieceTypes;
    public static int[] pieceXs;
    public static int[] pieceYs;
    public static int[] pieceRotations;
    public static int[] pieceColors;
    public static int[] pieceSizes;
    public static int[] pieceFlags;
    public static int cursorX;
    public static int cursorY;
    public static int moveCount;
    public static int[] moveHistory;
    public static int[] scoreTable;
    public static int turnTimer;
    public static int lives;
    public static int currentLevel;
    public static int bonusPoints;
    public static int[] bonusTable;
    public static int gameSpeed;
    public static boolean soundEnabled;
    public static boolean musicEnabled;
    public static boolean vibrationEnabled;
    public static boolean fullScreen;
    public static boolean debugMode;
    public static int highScore;
    public static int matchMode;
    public static int retryCount;
    public static int remainingTime;
    public static int pauseTicks;
    /**
     * CommandDispatcher's scriptId 3 step 2 compares this with 128 to choose its highlight value.
     */
    public static int matchState;
    public static int screenHeight;
    public static int menuIndex;
    public static int stateTimer;
    public static int selectedItem;
    public static int clockBase;
    public static int matchMinute;
    public static int matchSecond;
    public static int keyRepeat;
    public static int matchPeriod;
    public static int[] offsideLines;
    /**
     * Parallel to baseLengths and addedTimes, with one entry per period. For the first four
     * entries, a start plus its base length gives the next start (for example 90 + 15 = 105),
     * while the fifth entry has a base length of -1.
     */
    public static final byte[] periodStarts =                 {0,45,90,105,120,0};
    protected static final byte[] baseLengths =               {45,45,15,15,-1,0};
    protected static final byte[] addedTimes =               {1,3,1,1,0,0};
    /**
     * Unlike the final tables above, this one gets no initializer, so it stays null until other
     * code assigns it.
     */
    protected static byte[] periodLengths;
    protected static byte keyState;
    public static int progressValue;
    public static boolean isLoaded;
    public static int[] loadedSlots;
    public static byte[][][] mapData;
    public static boolean mapDirty;
    public static boolean mapReady;
    public static int tileWidth;
    public static int playerX =             0;
    public static int playerY =             0;
    public static int enemyCount =           0;
    public static int frameTick =           0;
    public static int[] score;
    public static int combo;
    public static int stageNumber;
    public static int shotCount;
    public static int hitCount;
    public static int missCount;
    public static int streakCount;
    public static int roundCount;
    public static boolean isGameOver =               false;
    public static boolean isPlayerDead;
    public static boolean isBossActive;
    public static boolean isReplay;
    protected static int[] keyOctants;
    public static boolean isShielded =            false;
    public static boolean isInvincible =          false;
    public static boolean isFrozen =              false;
    public static boolean isMuted =               false;
    public static boolean isHelpShown =           false;
    public static int[] itemSlotsX;
    public static int[] itemSlotsY;
    public static boolean isItemVisible;
    public static int attackPower;
    public static int defensePower;
    public static int speedBoost;
    public static int[] enemyTypes;
    public static int[] enemyStates;
    public static boolean isTutorial =            false;
    protected static int[][] gridCells;
    public static int gridWidth;
    public static int gridHeight =           0;
    public static int cellSize =             0;
    public static int[] cellFlags;
    public static int activeCell;
    public static boolean[][] visitedCells;
    protected static int lastTick;
    public static byte[] saveBuffer;
    public static int cellCount;
    public static int cellTime;
    public static int cellX;
    public static int[] enemyXs;
    public static int[] enemyYs;
    public static int foulDelay;
    public static byte[] tileTargets;
    public static int[] savedSlots;
    public static boolean kickoffReady;
    public static boolean isPlayerDead2;
    public static boolean isInvincible2;
    public static boolean isReplay2;
    public static int tileHeight;
    public static int levelWidth;
    /** 0 none, 1 extra time, 2 penalties, 3 extra time then penalties, for a match that ends level. */
    public static int extraTimeRule;
    public static int tileArgB;
    public static boolean isLocked;
    public static int periodLength;
    public static boolean isFinished;
    public static int cpuSpeed;
    public static int cursorAlt;
    /** Ground friction of the ball, in 256ths of its speed kept per bounce. */
    public static int roundTime;
    public static int quickShotCount;
    public static int chargedShotCount;

    static {
        byte[][] codeBytes = {{42, 57, 57, 48, 49}, {42, 57, 57, 48, 50}, {42, 57, 57, 48, 51}, {42, 57, 57, 48, 52},
                {42, 57, 57, 48, 53}, {42, 57, 57, 48, 54}, {42, 57, 57, 48, 55}};
        int[][] thresholds = {{160, 140, 130, 100}, {80, 70, 60, 0}, {80, 70, 60, 0}};
    }

    /**
     * Returns 0 when frameData[0][0] has the 2 bit set, otherwise 1 when frameData[1][0] has it,
     * otherwise -1; side 0 wins when both are set. For example, 6 and 3 give 0, 5 and 3 give 1,
     * and 5 and 1 give -1.
     */
    public static int findActiveSide() {
        int i = -1;
        if ((GameTables.frameData[0][0] & 2) == 2) {
            i = 0;
        } else if ((GameTables.frameData[1][0] & 2) == 2) {
            i = 1;
        }
        return i;
    }
}
