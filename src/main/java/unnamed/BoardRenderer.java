package unnamed;

/** Formations: the players' home positions in play and at set pieces. */
final class BoardRenderer {
    /** Per formation: [1] is the slot of a designated player. */
    static int[][] teamTable;

    private BoardRenderer() {
    }

    static void prepare() {
    }

    static void renderBoard(int tactic, int formation, int[][] out) {
    }

    static void resetBoardView() {
    }

    static void clearSelection() {
    }

    static void updateFormation() {
    }

    static void clearUnits() {
    }

    static void updatePositions() {
    }

    static void setupBoard() {
    }

    static void prepareBoard() {
    }

    static void assignSide(int side, int[] keeper) {
    }

    static void setupCorner() {
    }

    static void setColorSlot(int side, int formation) {
    }

    static void finishBattle() {
    }

    static void setSelection() {
    }

}
