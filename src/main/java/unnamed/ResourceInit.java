package unnamed;

/** Match set-up and the players' per-frame state. */
final class ResourceInit {
    private ResourceInit() {
    }

    static void loadAll() {
    }

    static void placeUnit(int[] unit, int side, int x, int y, int action) {
    }

    static void setTeamState(int side, int state) {
    }

    static void selectUnit(int[] unit) {
    }

    static int[] createUnit(int role, int side) {
        return null;
    }

    static void initPlayer(int[] ball) {
    }

    static void passBall(int[] ball, int[] target, int mode) {
    }

    static void setUnitState(int[] unit, int kind) {
    }

    static void setInputEnabled(boolean enabled) {
    }

    static void refreshUnit(int[] unit) {
    }

    static void setUnitSide(int[] unit, int side) {
    }

    static void commitFrame() {
    }

    static void flushFrame() {
    }

    static void recordStats(int[] unit) {
    }

    static void clearBoardState() {
    }

    static void refreshResources() {
    }

}
