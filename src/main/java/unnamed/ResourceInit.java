package unnamed;

/**
 * The match's pitch tables, and the players: orders, the controlled player, possession, kicks,
 * movement and the per-frame update of all 22.
 */
final class ResourceInit {
    /** Team behaviour set by GameLoop: 1 play, 4 line-up, 5 shoot-out, 6 and 7 full time, 0 frozen. */
    static int[] teamStates = new int[2];

    private ResourceInit() {
    }

    /** Pitch lines, arcs and goal points in screen space. */
    static void loadAll() {
        ResourceData.outlineF = line(new int[] {0, 0, 16942, 0, 16942, 16007, 0, 16007, 0, 32015, 16942, 32015, 16942, 16007});
        ResourceData.outlineA = line(new int[] {0, 0, 0, 16007, 0, 16007, 0, 16007, 0, 16007, 0, 16007, 0, 16007});
        ResourceData.outlineB = line(new int[] {3322, 0, 3322, 4213, 13620, 4213, 13620, 0});
        ResourceData.outlineC = line(new int[] {3322, 32015, 3322, 27802, 13620, 27802, 13620, 32015});
        ResourceData.outlineD = line(new int[] {6131, 0, 6131, 1405, 10811, 1405, 10811, 0});
        ResourceData.outlineE = line(new int[] {6131, 32015, 6131, 30610, 10811, 30610, 10811, 32015});
        ResourceData.spritePoints = line(new int[] {7447, 0, 9495, 0, 7447, 32015, 9495, 32015});
        // centre circle, the two penalty arcs, four corner arcs; then the three spots
        int[] centres = {8471, 16007, 8471, 2808, 8471, 29207, 0, 0, 16942, 0, 0, 32015, 16942, 32015, 8471, 16007, 8471, 2808,
                8471, 29207};
        int[] radii = {2342, 2342, 2342, 256, 256, 256, 256, 40, 40, 40};
        int[] sizes = new int[20];
        for (int i = 0; i < 10; i++) {
            int x = centres[2 * i];
            int y = centres[2 * i + 1];
            CameraView.projectToScreen(x, y + radii[i], 0);
            int right = CameraView.screenPos[0];
            CameraView.projectToScreen(x, y - radii[i], 0);
            sizes[2 * i] = MathUtil.max(2, MathUtil.abs(right - CameraView.screenPos[0]));
            CameraView.projectToScreen(x + radii[i], y, 0);
            int bottom = CameraView.screenPos[1];
            CameraView.projectToScreen(x - radii[i], y, 0);
            sizes[2 * i + 1] = MathUtil.max(2, MathUtil.abs(bottom - CameraView.screenPos[1]));
        }
        ResourceData.arcCenters = line(centres);
        ResourceData.arcSizes = sizes;
        ResourceData.arcAngles = new int[] {0, 360, -53, 106, 127, 106, 0, 360, 0, 360, 0, 360, 0, 360};
    }

    /** Pitch points (x, y pairs) projected to the screen. */
    private static int[] line(int[] points) {
        int[] out = new int[points.length];
        for (int i = 0; i < points.length; i += 2) {
            CameraView.projectToScreen(points[i], points[i + 1], 0);
            out[i] = CameraView.screenPos[0];
            out[i + 1] = CameraView.screenPos[1];
        }
        return out;
    }

    /**
     * Orders unit into action, towards (x, y) where given (0, 0 keeps its target; 71 goes home).
     * A unit sent to a set-piece spot (11) or ready there (12) is the set piece's taker.
     */
    static void placeUnit(int[] unit, int side, int x, int y, int action) {
        if (action == 11 || action == 12) {
            GameState2.moveHistory = unit;
        }
        unit[22] = action;
        unit[24] = 0;
        if (action == 71) {
            unit[14] = unit[18];
            unit[15] = unit[19];
        } else if (x != 0 || y != 0) {
            unit[14] = x;
            unit[15] = y;
        }
    }

    static void setTeamState(int side, int state) {
        teamStates[side] = state;
        for (int k = 0; k < 11; k++) {
            int[] unit = GameTables.layerGrid[side][k];
            if (state == 4 && unit[43] != 2) {
                placeUnit(unit, side, 0, 0, 71);
            } else if (state != 1 && unit[43] != 2 && unit[22] != 75) {
                unit[22] = 12;
            }
        }
    }

    /** Makes unit the human-controlled player (null for none). */
    static void selectUnit(int[] unit) {
        GameTables.zOffsets = unit;
    }

    /**
     * The taker of a corner (0), free kick (1) or penalty (2): for the user's side the player the
     * squad screens chose for it while he is on the pitch, otherwise the side's best kicker.
     */
    static int[] createUnit(int role, int side) {
        int chosen = GameTables.frameOrder[role];
        int[] best = null;
        if (side == 0 && chosen < 11 && GameTables.layerGrid[0][chosen][43] != 2) {
            best = GameTables.layerGrid[0][chosen];
        } else {
            for (int k = 1; k < 11; k++) {
                int[] unit = GameTables.layerGrid[side][k];
                if (unit[43] != 2 && (best == null || unit[28] > best[28])) {
                    best = unit;
                }
            }
        }
        GameState2.moveHistory = best;
        return best;
    }

    /** The ball at rest and free, for a restart. */
    static void initPlayer(int[] ball) {
        for (int i = 3; i < 6; i++) {
            ball[i] = 0;
        }
        ball[10] = 0;
        for (int i = 13; i < 17; i++) {
            ball[i] = 0;
        }
        ball[11] = 28;
        ball[12] = 56;
        GameTables.yOffsets = null;
        GameTables.rowOffsets = null;
    }

    /** Passes the ball along the ground to target, who runs to receive it. */
    static void passBall(int[] ball, int[] target, int mode) {
        kick(target[0], target[1], mode == 1 ? 0 : 240, 0);
        placeUnit(target, -1, 0, 0, 10);
    }

    /** The controlled player's kick: 0 shot, 1 clearance, 2 cross or long pass, 3 pass, 5 header or volley. */
    static void setUnitState(int[] unit, int kind) {
        if (unit == null || GameTables.yOffsets != unit && (kind != 5 || unit[27] > 2)) {
            return;
        }
        int[] target = null;
        if (unit[25] != 0 || kind >= 2) {
            target = GameTables.layerGrid[unit[25] & 1][unit[25] >> 1];
            target = target == unit ? null : target;
        }
        release(unit);
        if (kind == 0 || kind == 5) {
            shoot(unit);
        } else if (kind == 1 || target == null) {
            kick(unit[0], goalY(unit) == 0 ? unit[1] - 9000 : unit[1] + 9000, 420, 256);
        } else {
            kick(target[0], target[1], kind == 2 ? 380 : 0, 0);
            placeUnit(target, -1, 0, 0, 10);
            offside(unit, target);
        }
        unit[25] = 0;
        GameState2.musicEnabled = GameState2.vibrationEnabled = GameState2.fullScreen = GameState2.isMuted = false;
        GameState2.isPlayerDead2 = GameState2.isInvincible2 = GameState2.isFinished = GameState2.isReplay2 = false;
    }

    /** The power of a through pass is kept: it is played at once. */
    static void setInputEnabled(boolean enabled) {
        setUnitState(GameTables.zOffsets, 2);
    }

    /** Moves unit one frame towards its goal and keeps its angle and distance to the ball. */
    static void refreshUnit(int[] unit) {
        int[] ball = GameTables.layerFlags;
        if (unit[6] != 0) {
            int dx = (MathUtil.scratchInts[unit[16] & 255] >> 8) * unit[6] >> 8;
            int dy = (MathUtil.scratchInts[unit[16] + 64 & 255] >> 8) * unit[6] >> 8;
            unit[0] += dx;
            unit[1] += dy;
            unit[17] = unit[16];
        }
        int bx = ball[0] - unit[0];
        int by = ball[1] - unit[1];
        unit[26] = MathUtil.atanRatio(bx, by);
        unit[27] = MathUtil.sqrt((bx >> 4) * (bx >> 4) + (by >> 4) * (by >> 4)) >> 4;
    }

    /** The side's attack direction for unit. */
    static void setUnitSide(int[] unit, int side) {
        unit[53] = (GameTables.frameData[side][0] & 1) == 0 ? 0 : 128;
    }

    /** All 22 players: behaviour, movement, animation, the collision grid; then possession and the ball at the dribbler's feet. */
    static void commitFrame() {
        for (int side = 0; side < 2; side++) {
            for (int k = 0; k < 11; k++) {
                int[] unit = GameTables.layerGrid[side][k];
                if (unit[43] == 2 && unit[22] != 75) {
                    continue;
                }
                UnitUpdater.updateUnit(unit, GameTables.frameData[side], side);
                refreshUnit(unit);
                MatchRenderer.advanceFrame(unit);
                GameLoop.markGridCells(unit, side | k << 1);
            }
        }
        int[] ball = GameTables.layerFlags;
        int[] owner = GameTables.yOffsets;
        if (owner != null && (ball[10] & 0x80) != 0) {
            ball[0] = owner[0] + (MathUtil.scratchInts[owner[17] & 255] >> 8) * 160 / 256;
            ball[1] = owner[1] + (MathUtil.scratchInts[owner[17] + 64 & 255] >> 8) * 160 / 256;
            ball[2] = 0;
            ball[3] = ball[4] = ball[5] = 0;
        } else if (GameState2.matchState == 2 && ball[2] < 300 && (ball[10] & 0x160) == 0) {
            for (int side = 0; side < 2 && GameTables.yOffsets == null; side++) {
                for (int k = 0; k < 11; k++) {
                    int[] unit = GameTables.layerGrid[side][k];
                    if (unit[43] != 2 && unit[24] <= 0 && unit[22] != 75 && near(unit, ball, 220)) {
                        take(unit, side, k);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A set piece is taken once its taker is ready, by the computer at once and by the human side
     * when it has chosen: throw-ins, corners and free kicks are passed to the chosen or nearest
     * team mate, a penalty is shot, a goal kick is the keeper's.
     */
    static void flushFrame() {
        int screen = GameState2.matchState;
        int item = GameState2.selectedItem;
        int side = GameState2.retryCount;
        boolean human = (GameTables.frameData[side][0] & 2) == 2;
        int[] keeper = GameTables.layerGrid[side][0];
        if ((screen & 0x24000000) != 0 && !human && keeper[22] == 12) {
            BoardRenderer.finishBattle();
            return;
        }
        int[] taker = GameState2.moveHistory;
        if (taker == null || taker[22] != 12) {
            return;
        }
        if ((screen == 1024 && item != 8192 || screen == 2048) && (GameState2.isPlayerDead2 || !human)) {
            GameTables.yOffsets = taker;
            setUnitState(taker, 0);
            // the keeper guesses a side
            int[] defender = GameTables.layerGrid[side ^ 1][0];
            defender[14] = 8471 + (MathUtil.nextRandom() % 900);
            defender[22] = 1;
            GameState2.moveHistory = null;
            GameLoop.changeState(2, -1, -1, -1);
        } else if ((screen == 32 || screen == 8192 || screen == 64 && item == 262144)
                && (!human || GameState2.musicEnabled || GameState2.vibrationEnabled)) {
            if (taker[25] == 0) {
                int[] mate = screen == 64 && GameState2.pieceTypes != null ? GameState2.pieceTypes : GameLoop.findNearestUnit(taker, side, 0);
                taker[25] = mate == null ? 0 : mate[13] << 1 | side;
            }
            GameTables.yOffsets = taker;
            // the camera follows the thrower while his throw is in the air
            GameState2.moveHistory = screen == 32 ? taker : null;
            setUnitState(taker, screen == 64 ? 2 : 3);
            GameLoop.changeState(screen == 32 ? 16 : 2, -1, -1, -1);
        }
    }

    /** Match rating of a player of the human side, 0 to 100, from his goals and his team's result. */
    static void recordStats(int[] unit) {
        int[] stats = GameTables.tileRows[unit[45]];
        int side = GameState2.findActiveSide();
        int margin = GameTables.frameData[side][6] - GameTables.frameData[side ^ 1][6];
        stats[10] = MathUtil.max(0, MathUtil.min(100, 60 + 10 * stats[4] + 5 * margin + unit[28] / 10 - 4 * unit[43]));
    }

    /** Leaving the match: no controlled player, no owner, no set-piece taker. */
    static void clearBoardState() {
        GameTables.zOffsets = null;
        GameTables.yOffsets = null;
        GameState2.moveHistory = null;
    }

    /** The man of the match is the player the squad screens highlight. */
    static void refreshResources() {
        GameState.flagTable[73] = GameTables.selectedIndex;
    }

    // ------------------------------------------------------------- helpers of the players' behaviour

    static boolean near(int[] unit, int[] point, int distance) {
        return MathUtil.distSquared(unit, point) < distance * distance;
    }

    /** A pass in open play to a team mate beyond the other side's last defender but one, and beyond the ball, is offside. */
    private static void offside(int[] passer, int[] target) {
        int side = sideOf(passer);
        int line = BoardRenderer.depth(side, GameState2.offsideLines[side ^ 1]);
        int depth = BoardRenderer.depth(side, target[1]);
        if (GameState2.matchState == 2 && depth > 50 && depth > line && depth > BoardRenderer.depth(side, passer[1])) {
            whistle(side ^ 1, 4, target, null);
        }
    }

    /** A foul or offside of type against the side that does not get the kick, at point; booked is the offender to book. */
    static void whistle(int side, int type, int[] point, int[] booked) {
        if (GameState2.foulDelay > 0) {
            return;
        }
        GameState2.moveCount = side;
        GameState2.cursorY = type;
        GameState2.enemyTypes = booked;
        GameState2.defensePower = point[0];
        GameState2.speedBoost = point[1];
        GameState2.foulDelay = type == 4 ? 1 : 4;
    }

    /** unit of side, at index k, takes the ball. */
    static void take(int[] unit, int side, int k) {
        if (k == 0 && (GameState2.matchMode == 3 || GameState2.matchPeriod == 4) && GameState2.matchState == 2) {
            // a save in the shoot-out
            GameLoop.recordOutcome(false);
            GameLoop.changeState(4, -1, 4, -1);
            return;
        }
        int[] previous = GameTables.yOffsets;
        if (previous != null && previous != unit) {
            placeUnit(previous, -1, 0, 0, 14);
            previous[23] = 0;
            previous[24] = 8;
        }
        int[] ball = GameTables.layerFlags;
        ball[10] = 0x280;
        ball[3] = ball[4] = ball[5] = 0;
        ball[14] = k << 1 | side;
        ball[15] = unit[17];
        GameTables.yOffsets = unit;
        GameState2.retryCount = side;
        unit[22] = 9;
        if ((GameTables.frameData[side][0] & 2) == 2) {
            selectUnit(unit);
        }
    }

    /** unit lets the ball go: it is free, and he is busy for a moment. */
    static void release(int[] unit) {
        int[] ball = GameTables.layerFlags;
        ball[10] &= ~0x280;
        ball[14] = unit[13] << 1 | sideOf(unit);
        GameTables.yOffsets = null;
        placeUnit(unit, -1, 0, 0, 14);
        unit[23] = 0;
        unit[24] = 6;
    }

    static int sideOf(int[] unit) {
        return GameTables.layerGrid[0][unit[13]] == unit ? 0 : 1;
    }

    /** The y of the goal that unit attacks. */
    static int goalY(int[] unit) {
        return unit[53] == 0 ? 32015 : 0;
    }

    /** Kicks the free ball towards (x, y) so that it comes to rest there on the ground, lifted by vz. */
    static void kick(int x, int y, int vz, int extra) {
        int[] ball = GameTables.layerFlags;
        int dx = x - ball[0];
        int dy = y - ball[1];
        int distance = MathUtil.max(1, MathUtil.sqrt((dx >> 4) * (dx >> 4) + (dy >> 4) * (dy >> 4)) << 4);
        int speed = MathUtil.min(900, (distance + extra) * (256 - GameState2.roundTime) / 256 + 40);
        if (vz > 0) {
            speed = speed * 2 / 3;
        }
        ball[3] = dx * speed / distance;
        ball[4] = dy * speed / distance;
        ball[5] = vz;
        ball[10] &= ~0x280;
        GameTables.yOffsets = null;
    }

    /** A shot at the goal that unit attacks, its aim spread by his shooting; a penalty or free kick at the aim point. */
    static void shoot(int[] unit) {
        // a shot the user timed on the power bar goes wide and high when the bar was missed
        boolean bar = (GameTables.frameData[sideOf(unit)][0] & 2) == 2 && GameState2.isPlayerDead2
                && (GameTables.setSlotIndex == 0 || GameTables.setSlotIndex == 3) && GameTimer.phase == 0;
        int missed = bar && GameTimer.checkState() == 1 ? 3 : 1;
        int spread = (1400 - unit[28] * 8) * missed;
        int aim = (GameState2.matchState & 0xC00) != 0 ? GameState2.scoreTable[0] : 8471;
        int x = aim + (MathUtil.nextRandom() % spread) / ((GameState2.matchState & 0xC00) != 0 ? 4 : 1);
        kick(x, (GameState2.matchState & 0xC00) != 0 ? GameState2.scoreTable[1] : goalY(unit), MathUtil.abs(MathUtil.nextRandom() % 260) * missed, 30000);
        GameState2.tileIndexes = unit;
    }
}
