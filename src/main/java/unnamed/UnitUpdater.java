package unnamed;

/** Per-frame behaviour of one player. */
final class UnitUpdater {
    private UnitUpdater() {
    }

    static void updateUnit(int[] unit, short[] teamData, int side) {
    }

}
