package unnamed;

/** Screen engine of the script modules and the front end's game flow. */
final class GameScreenLogic {
    /** Page of the group table being shown. */
    static int pageIndex;

    private GameScreenLogic() {
    }

    static void initGame(GameScreen screen) {
    }

    static void runStep(int module, int step, int selected, int unused) {
    }

    static void unloadGame() {
    }

    static void updateFrame(int keys) {
    }

    static void setScene(int scene) {
    }

    static void changeScene(int module, int scene) {
    }

    static void updateSoftKeys() {
    }

    static void buildTitleImage() {
    }

    static void clearTitleImage() {
    }

    static Frame buildText(char[] src, int from, int length) {
        return null;
    }

    static void advanceTurn() {
    }

    static void resetDraws() {
    }

    static void navigate(int flags, int which, boolean wrap) {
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

    static void selectItem(int row, int unused) {
    }

    static void setIconStates() {
    }

    static void fillBoardMenu() {
    }

    static void setFlagMode(boolean on) {
    }

    static void beginMatch(boolean variant, boolean unused) throws Exception {
    }

    static void applyLevel(int[] group) {
    }

    static int computeValue(int[] group, int matchNumber) {
        return 0;
    }

    static void startBattle() {
    }

    static void layoutScore(int packedScore) {
    }

    static void halveRound() {
    }

    static boolean isReady(int team, int unused) {
        return false;
    }

    static void drawMenuSlots() {
    }

    static int getSlotY(int team) {
        return 0;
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
    }

    static void setTitleText(int slot, int value) {
    }

    static int getSlotX(int slot) {
        return 0;
    }

}
