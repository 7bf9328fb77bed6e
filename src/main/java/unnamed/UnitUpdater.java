package unnamed;

/**
 * One player's behaviour each frame, by the state in unit[22] that GameLoop and ResourceInit
 * give him: he chooses where to run ([16] direction, [6] speed, [51] animation); the computer's
 * players also decide when to chase, dribble, pass, shoot and tackle. Movement itself is
 * ResourceInit.refreshUnit's.
 */
final class UnitUpdater {
    private static final int STAND = 0, RUN = 1, KICK = 2, KEEPER = 3, SLIDE = 5, CHEER = 6;

    private UnitUpdater() {
    }

    static void updateUnit(int[] unit, short[] teamData, int side) {
        int[] ball = GameTables.layerFlags;
        boolean play = GameState2.matchState == 2;
        boolean human = unit == GameTables.zOffsets;
        int held = GameScreen.pendingKey & 15;
        boolean humanSide = (teamData[0] & 2) == 2;
        int fast = (90 + unit[30] * 3 / 4) * (humanSide ? 2500 + GameState.valueTable[unit[45]] / 2 : 5000) / 5000;
        unit[6] = 0;
        if (unit[24] > 0) {
            unit[24]--;
        }
        switch (unit[22]) {
            case 0:
                if (!play || ResourceInit.teamStates[side] != 1) {
                    break;
                }
                if (human) {
                    unit[22] = 13;
                } else if (unit[13] == 0) {
                    keepGoal(unit, side);
                } else if (GameTables.yOffsets == null || GameTables.yOffsets != null && ResourceInit.sideOf(GameTables.yOffsets) != side) {
                    if (unit == nearestToBall(side)) {
                        unit[22] = 13;
                    } else {
                        goTo(unit, unit[18], unit[19], fast * 3 / 4);
                    }
                } else {
                    goTo(unit, unit[18], unit[19], fast * 3 / 4);
                }
                break;
            case 9:
                dribble(unit, side, human, held, fast);
                break;
            case 10:
            case 13:
            case 34:
                if (human && unit[22] != 10) {
                    if (held != 0) {
                        unit[6] = fast;
                    }
                } else if (!play && (unit[22] != 10 || GameState2.matchState != 16)) {
                    // only a throw in the air is chased at a dead ball: the others go back towards their places, on the pitch
                    goTo(unit, unit[18], unit[19], fast * 3 / 4);
                } else {
                    goTo(unit, ball[0], ball[1], fast);
                    if (!human && unit[27] < 3 && GameTables.yOffsets != null && (MathUtil.nextRandom() & 31) == 0) {
                        // the computer's chaser slides in
                        ResourceInit.placeUnit(unit, side, 0, 0, 91);
                        unit[25] = 0;
                        return;
                    }
                    tackle(unit, side, false);
                    if (!human && unit[22] == 13 && play && GameTables.yOffsets != null
                            && ResourceInit.sideOf(GameTables.yOffsets) == side) {
                        unit[22] = 0;
                    }
                }
                break;
            case 14:
            case 76:
                if (unit[24] <= 0) {
                    unit[22] = unit[23];
                }
                break;
            case 91:
                unit[16] = unit[26];
                unit[6] = unit[24] > 0 ? fast * 3 / 2 : 0;
                unit[51] = SLIDE;
                if (unit[24] == 0 && unit[25] == 0) {
                    unit[24] = 5;
                    unit[25] = 1;
                } else if (unit[24] == 0) {
                    unit[25] = 0;
                    ResourceInit.placeUnit(unit, side, 0, 0, 14);
                    unit[24] = 4;
                    unit[23] = 13;
                }
                tackle(unit, side, true);
                return;
            case 99:
            case 127:
                unit[51] = CHEER;
                return;
            case 1:
            case 5:
            case 6:
            case 11:
            case 17:
            case 71:
            case 75:
            case 101:
            case 117:
            case 121:
            case 122:
            case 129:
                if (unit[22] == 122) {
                    // the substitute's home is where he walks on to
                    unit[18] = unit[14];
                    unit[19] = unit[15];
                }
                if (goTo(unit, unit[14], unit[15], unit[22] == 75 ? fast * 2 / 3 : fast)) {
                    if (unit[22] == 11) {
                        unit[22] = 12;
                    } else if (unit[22] == 1 || unit[22] == 71 || unit[22] == 122 || unit[22] == 75) {
                        unit[22] = unit[43] == 2 ? 77 : 0;
                    }
                }
                break;
            default:
                break;
        }
        unit[51] = unit[13] == 0 ? KEEPER : unit[6] > 0 ? RUN : STAND;
        // the human side tires as it runs
        if (unit[6] > 0 && humanSide && GameState.valueTable[unit[45]] > 1000) {
            GameState.valueTable[unit[45]]--;
        }
    }

    /** Runs towards (x, y); true once there. */
    private static boolean goTo(int[] unit, int x, int y, int speed) {
        int dx = x - unit[0];
        int dy = y - unit[1];
        if (dx > -speed && dx < speed && dy > -speed && dy < speed) {
            unit[0] = x;
            unit[1] = y;
            return true;
        }
        unit[16] = MathUtil.atanRatio(dx, dy);
        unit[6] = speed;
        return false;
    }

    /** The keeper keeps between the ball and the middle of his goal, and chases a ball that comes near. */
    private static void keepGoal(int[] unit, int side) {
        int[] ball = GameTables.layerFlags;
        int goal = unit[53] == 0 ? 0 : 32015;
        int x = 8471 + (ball[0] - 8471) / 6;
        int y = goal + (ball[1] - goal) / 12;
        if (GameTables.yOffsets == null && unit[27] < 12 && GameLoop.isInBaseZone(ball, goal == 0 ? 0 : 1)) {
            unit[22] = 13;
        }
        goTo(unit, x, y, 100);
    }

    /** The team's outfield player nearest the ball, the controlled one left out. */
    private static int[] nearestToBall(int side) {
        int[] best = null;
        for (int k = 1; k < 11; k++) {
            int[] unit = GameTables.layerGrid[side][k];
            if (unit[43] != 2 && unit[22] != 14 && unit != GameTables.zOffsets && (best == null || unit[27] < best[27])) {
                best = unit;
            }
        }
        return best;
    }

    /** With the ball: the human runs where the keys point; the computer runs at goal, passes when pressed and shoots when near. */
    private static void dribble(int[] unit, int side, boolean human, int held, int fast) {
        int[] ball = GameTables.layerFlags;
        if (GameTables.yOffsets != unit) {
            unit[22] = 0;
            return;
        }
        if (human) {
            unit[16] = ball[15];
            unit[6] = held != 0 ? fast * 4 / 5 : 0;
            targets(unit, side);
            return;
        }
        if (GameState2.matchState != 2) {
            return;
        }
        int goal = ResourceInit.goalY(unit);
        int toGoal = MathUtil.abs(goal - unit[1]);
        if (unit[13] == 0) {
            ResourceInit.setUnitState(unit, 1);
            return;
        }
        int[] marker = GameLoop.findNearestUnit(unit, side ^ 1, 0);
        if (toGoal < 5500 && MathUtil.abs(unit[0] - 8471) < 5000) {
            ResourceInit.release(unit);
            ResourceInit.shoot(unit);
        } else if (marker != null && ResourceInit.near(unit, marker, 700) && (MathUtil.nextRandom() & 7) == 0) {
            int[] mate = ahead(unit, side);
            if (mate != null) {
                unit[25] = mate[13] << 1 | side;
                ResourceInit.setUnitState(unit, 3);
            }
        } else {
            goTo(unit, 8471 + (unit[0] - 8471) / 2, goal, fast * 4 / 5);
            ball[15] = unit[16];
        }
    }

    /** The human's pass targets: the nearest team mate ahead, and the one furthest up the pitch. */
    private static void targets(int[] unit, int side) {
        GameState2.pieceCounts = ahead(unit, side);
        int[] far = null;
        for (int k = 1; k < 11; k++) {
            int[] mate = GameTables.layerGrid[side][k];
            if (mate != unit && mate[43] != 2 && (far == null || BoardRenderer.depth(side, mate[1]) > BoardRenderer.depth(side, far[1]))) {
                far = mate;
            }
        }
        GameState2.pieceTypes = far;
    }

    /** The nearest team mate who is not behind unit, or the nearest at all. */
    private static int[] ahead(int[] unit, int side) {
        int[] best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int k = 1; k < 11; k++) {
            int[] mate = GameTables.layerGrid[side][k];
            if (mate == unit || mate[43] == 2) {
                continue;
            }
            int distance = MathUtil.distSquared(unit, mate) >> 8;
            if (BoardRenderer.depth(side, mate[1]) < BoardRenderer.depth(side, unit[1]) - 5) {
                distance *= 4;
            }
            if (distance < bestDistance) {
                best = mate;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** Tries to win the ball from a dribbler of the other side who is within reach. */
    private static void tackle(int[] unit, int side, boolean sliding) {
        int[] owner = GameTables.yOffsets;
        if (owner == null || GameState2.matchState != 2 || ResourceInit.sideOf(owner) == side || !ResourceInit.near(unit, owner, 560)) {
            return;
        }
        int behind = MathUtil.angleDiff(unit[17], owner[17]);
        if (sliding && behind < 40 || sliding && (MathUtil.nextRandom() & 7) == 0) {
            // a tackle from behind, or a late one, is a foul; from behind it may be booked
            ResourceInit.whistle(side ^ 1, behind < 40 && (MathUtil.nextRandom() & 1) == 0 ? 3 : 2, owner, unit);
            ResourceInit.placeUnit(unit, side, 0, 0, 14);
            unit[24] = 6;
        } else if (sliding || (MathUtil.nextRandom() & 15) < 1 + unit[32] / 25) {
            ResourceInit.take(unit, side, unit[13]);
        }
    }
}
