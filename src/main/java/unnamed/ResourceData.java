/*
 * Static slots typed Object, so readers must cast them back; loadAll stores int[] tables of pitch
 * points already projected to screen x, y pairs.
 */
package unnamed;

/** Pitch tables that ResourceInit.loadAll fills and MatchRenderer and GameTables take over. */
final class ResourceData {
    static Object spritePoints;
    static Object outlineA;
    static Object outlineB;
    static Object outlineC;
    static Object outlineD;
    static Object outlineE;
    static Object outlineF;
    /**
     * Screen x and y radius for each circle in arcCenters, in the same order and each at least 2.
     */
    static Object arcSizes;
    static Object arcCenters;
    static Object arcAngles;
    static Object fixedTable;
    static Object shortBuffer;
    static Object byteBuffer;
    static Object gridTable;
    static Object hitTable;

    private ResourceData() {
    }
}
