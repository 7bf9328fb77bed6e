/*
 * Runs one global timed round in static state: start stores the settings and enters phase 1,
 * resume moves phase 1 to 0, and checkState then yields 0 while waiting, 2 when position lies in a
 * target range, and 1 otherwise or after an interrupt.
 */
package unnamed;

public final class GameTimer {
    public static int phase;
    public static int mode;
    static long startTime;
    static long elapsed;
    static long pausedTime;
    static long timeoutMs;
    /**
     * Inclusive low/high pairs at 2*i and 2*i+1 for each i below rangeCount.
     */
    public static int[] rangeBounds;
    public static int rangeCount;
    public static int position;
    static boolean startPending;
    public static boolean interruptFlag;
    public static int limit;

    public static void start(int count, int timeout, int timerMode, int max) {
        interruptFlag = false;
        rangeCount = count;
        timeoutMs = timeout;
        mode = timerMode;
        limit = max;
        phase = 1;
        startTime = System.currentTimeMillis();
        pausedTime = 0L;
        elapsed = 0L;
        if (mode == 0) {
            // nextRandom can be negative, so abs keeps the start in 0..99.
            position = MathUtil.abs(MathUtil.nextRandom() % 100);
        } else {
            position = 0;
            startPending = true;
        }
    }

    public static void resume() {
        if (phase == 1) {
            phase = 0;
        }
    }

    public static int checkState() {
        boolean inRange = true;
        // The interrupt outranks every phase and is cleared as it is reported.
        if (interruptFlag) {
            interruptFlag = false;
            return 1;
        }
        if (phase == 0) {
            if (mode == 0) {
                inRange = false;
                for (int idx = 0; idx < rangeCount; ++idx) {
                    if (position >= rangeBounds[idx << 1] && position <= rangeBounds[(idx << 1) + 1]) {
                        inRange = true;
                        break;
                    }
                }
                if (!inRange) {
                    return 1;
                }
                return 2;
            }
            // Other modes ignore rangeBounds and use the fixed window 19..60.
            if (position >= 19 && position <= 60) {
                return 2;
            }
            return 1;
        } else if (phase == 1 || phase == 3) {
            return 0;
        }
        return 1;
    }

    public static int distanceToRange() {
        // Gap to the nearest range wholly above or below position, capped at 100; a range
        // containing position adds nothing. Example: ranges 30..40 and 70..80 with position 50
        // give min(10, 20) = 10.
        int min = 100;
        for (int idx = 0; idx < rangeCount; ++idx) {
            if (position < rangeBounds[idx << 1] && rangeBounds[idx << 1] - position < min) {
                min = rangeBounds[idx << 1] - position;
            }
            if (position > rangeBounds[(idx << 1) + 1] && position - rangeBounds[(idx << 1) + 1] < min) {
                min = position - rangeBounds[(idx << 1) + 1];
            }
        }
        return min;
    }
}
