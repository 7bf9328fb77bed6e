package unnamed;

/**
 * Formations: the players' home positions at kick-off, in play and at set pieces, and the
 * formation diagram of the squad screens. Positions are held in hundredths: across the pitch,
 * and deep from the team's own goal line.
 */
final class BoardRenderer {
    /** Per team id: [0] its formation, [1] the slot of its short receiver near its own goal. */
    static int[][] teamTable;

    /** Outfield lines (defenders, midfielders, forwards) of the ten formations. */
    private static final int[][] LINES = {{4, 4, 2}, {4, 3, 3}, {3, 5, 2}, {5, 3, 2}, {4, 5, 1}, {3, 4, 3}, {4, 2, 4},
            {5, 4, 1}, {3, 6, 1}, {4, 1, 5}};
    private static final int[] DEPTHS = {20, 42, 62};
    /** Formation and tactic (0 defensive to 3 all-out attack) of each side in this match. */
    private static int[] formations = new int[2];
    private static int[] tactics = {1, 1};

    private BoardRenderer() {
    }

    static void prepare() {
        teamTable = new int[GameScreenLogic.TEAMS][2];
        for (int i = 0; i < teamTable.length; i++) {
            teamTable[i][1] = 2;
        }
    }

    /** Position k (1 to 10) of formation f: {across, depth} in hundredths; k 0 is the keeper. */
    static int[] position(int f, int k) {
        if (k == 0) {
            return new int[] {50, 3};
        }
        int line = 0;
        int index = k - 1;
        while (index >= LINES[f][line]) {
            index -= LINES[f][line++];
        }
        int count = LINES[f][line];
        // tactic 0 keeps the lines deep, higher tactics push them forward
        return new int[] {100 * (index + 1) / (count + 1), DEPTHS[line]};
    }

    /** The formation diagram: out[k] = {x 0..16942, y 0..32015} of positions 0 to 10, moved up by the tactic. */
    static void renderBoard(int tactic, int formation, int[][] out) {
        for (int k = 0; k < 11; k++) {
            int[] p = position(MathUtil.smaller(formation, 9), k);
            out[k][0] = p[0] * 16942 / 100;
            out[k][1] = (p[1] + (k == 0 ? 0 : (MathUtil.smaller(tactic, 3) - 1) * 4)) * 32015 / 100;
        }
    }

    /** A new match: no offside lines yet. */
    static void resetBoardView() {
        GameState2.offsideLines[0] = 0;
        GameState2.offsideLines[1] = 32015;
    }

    /** Every player at his home position at once. */
    static void clearSelection() {
        setupBoard();
        for (int side = 0; side < 2; side++) {
            for (int k = 0; k < 11; k++) {
                int[] unit = GameTables.layerGrid[side][k];
                unit[0] = unit[14] = unit[18];
                unit[1] = unit[15] = unit[19];
            }
        }
    }

    /** Players walk to their kick-off positions. */
    static void updateFormation() {
        for (int side = 0; side < 2; side++) {
            for (int k = 0; k < 11; k++) {
                int[] unit = GameTables.layerGrid[side][k];
                if (unit[43] != 2 && unit[22] != 5 && unit[22] != 6 && unit[22] != 117 && unit != GameState2.moveHistory) {
                    ResourceInit.placeUnit(unit, side, 0, 0, 71);
                }
            }
        }
    }

    /** Home positions in play: the formation moved up and down the pitch with the ball. */
    static void clearUnits() {
        place(50);
    }

    /** Home positions for the kick-off: everybody in his own half. */
    static void setupBoard() {
        place(-1);
    }

    /** Sets [18] and [19] of every player; shift 50 follows the ball, -1 is the kick-off. */
    private static void place(int shift) {
        for (int side = 0; side < 2; side++) {
            int ballDepth = depth(side, GameTables.layerFlags[1]);
            for (int k = 0; k < 11; k++) {
                int[] unit = GameTables.layerGrid[side][k];
                int[] p = position(formations[side], k);
                int d = shift < 0 ? p[1] * 3 / 4 : MathUtil.max(3, MathUtil.min(p[1] + (tactics[side] - 1) * 4 + (ballDepth - 50) * shift / 100, 92));
                if (k == 0) {
                    d = 2;
                    p[0] = 50 + (GameTables.layerFlags[0] * 100 / 16942 - 50) / 5;
                }
                unit[18] = p[0] * 16942 / 100;
                unit[19] = unit[53] == 0 ? d * 32015 / 100 : 32015 - d * 32015 / 100;
            }
        }
    }

    /** How deep y lies from side's own goal line, in hundredths of the pitch. */
    static int depth(int side, int y) {
        int d = y * 100 / 32015;
        return GameTables.layerGrid[side][0][53] == 0 ? d : 100 - d;
    }

    /** The offside line of each side: the y of its second-last player. */
    static void updatePositions() {
        for (int side = 0; side < 2; side++) {
            int last = 100;
            int second = 100;
            for (int k = 0; k < 11; k++) {
                int d = depth(side, GameTables.layerGrid[side][k][1]);
                if (d < last) {
                    second = last;
                    last = d;
                } else if (d < second) {
                    second = d;
                }
            }
            GameState2.offsideLines[side] = GameTables.layerGrid[side][0][53] == 0 ? second * 32015 / 100 : 32015 - second * 32015 / 100;
        }
    }

    /** The team's formation, from byte 0x1B of its team header. */
    static void setColorSlot(int side, int team) {
        int formation = MathUtil.smaller(GameState.compressedData[GameState.readEntryOffset(team) + 0x1B] >> 4 & 15, 9);
        teamTable[team][0] = formation;
        setFormation(side, formation, 1);
    }

    static void setFormation(int side, int formation, int tactic) {
        formations[side] = MathUtil.smaller(formation, 9);
        tactics[side] = MathUtil.smaller(tactic, 3);
    }

    /** The free kick's wall: the defending side's three players nearest the ball stand 9 m from it towards their goal. */
    static void prepareBoard() {
        int side = GameState2.retryCount ^ 1;
        int[] ball = GameTables.layerFlags;
        int goalY = GameTables.layerGrid[side][0][53] == 0 ? 0 : 32015;
        int angle = MathUtil.atanRatio(8471 - ball[0], goalY - ball[1]);
        for (int n = 0; n < 3; n++) {
            int[] unit = GameLoop.findNearestUnit(ball, side, 0);
            if (unit == null) {
                return;
            }
            int across = (n - 1) * 300;
            int x = ball[0] + ((MathUtil.scratchInts[angle & 255] >> 8) * 2342 >> 8) + ((MathUtil.scratchInts[angle + 64 & 255] >> 8) * across >> 8);
            int y = ball[1] + ((MathUtil.scratchInts[angle + 64 & 255] >> 8) * 2342 >> 8) - ((MathUtil.scratchInts[angle & 255] >> 8) * across >> 8);
            ResourceInit.placeUnit(unit, side, x, y, 117);
        }
    }

    /** The defending keeper on his goal line at a penalty, the other players outside the box. */
    static void assignSide(int side, int[] keeper) {
        keeper[0] = keeper[14] = 8471;
        keeper[1] = keeper[15] = GameTables.layerFlags[1] < 16007 ? 128 : 31887;
        keeper[22] = 12;
        for (int s = 0; s < 2; s++) {
            for (int k = 1; k < 11; k++) {
                int[] unit = GameTables.layerGrid[s][k];
                if (unit[43] != 2 && unit != GameState2.moveHistory) {
                    int y = GameTables.layerFlags[1] < 16007 ? 5300 : 26700;
                    ResourceInit.placeUnit(unit, s, 3000 + k * 1000, y, 1);
                }
            }
        }
    }

    /** At a corner the attackers go into the box, the defenders to their goal area. */
    static void setupCorner() {
        int attack = GameState2.retryCount;
        int goalY = GameTables.layerFlags[1] < 16007 ? 0 : 32015;
        for (int s = 0; s < 2; s++) {
            for (int k = 1; k < 11; k++) {
                int[] unit = GameTables.layerGrid[s][k];
                if (unit[43] != 2 && unit != GameState2.moveHistory) {
                    int depth = (s == attack ? 2800 : 1200) + (k % 3) * 600;
                    ResourceInit.placeUnit(unit, s, 5500 + (k * 600) % 6000, goalY == 0 ? depth : 32015 - depth, 1);
                }
            }
        }
    }

    /** The keeper takes the goal kick: short to pieceXs, long to pieceYs when that was asked for. */
    static void finishBattle() {
        int side = GameState2.retryCount;
        int[] keeper = GameTables.layerGrid[side][0];
        int[] target = GameState2.vibrationEnabled && GameState2.pieceYs != null ? GameState2.pieceYs : GameState2.pieceXs;
        if (target == null) {
            target = GameLoop.findNearestUnit(keeper, side, 0);
        }
        keeper[25] = target[13] << 1 | side;
        GameTables.yOffsets = keeper;
        ResourceInit.setUnitState(keeper, GameState2.vibrationEnabled ? 2 : 3);
        GameLoop.changeState(2, -1, -1, -1);
    }

    /** In the shoot-out everybody but the kicker and the keepers waits in the centre circle. */
    static void setSelection() {
        for (int s = 0; s < 2; s++) {
            for (int k = 1; k < 11; k++) {
                int[] unit = GameTables.layerGrid[s][k];
                if (unit != GameState2.moveHistory && unit[43] != 2) {
                    unit[0] = unit[14] = 5000 + k * 650;
                    unit[1] = unit[15] = 16007 + (s == 0 ? -600 : 600);
                    unit[22] = 12;
                }
            }
        }
    }
}
