/*
 * Static integer helpers: min/max and abs, a Newton square root, arithmetic on a 256-step circle,
 * a table lookup by sign and ratio, a linear-congruential random source, fixed-point segment
 * intersection over the shared quadPoints and hitPoint arrays, and decoders that expand packed
 * bytes into a 256-int table and a 520-byte tile map. atanRatio depends on atanTable being loaded
 * first.
 */
package unnamed;

public final class MathUtil {
    public static int[] scratchInts;
    public static byte[] atanTable;
    private static long randomSeed;
    public static int[][] quadPoints;
    public static int[] hitPoint;

    /**
     * Creating an instance clears the shared tables, after which atanRatio returns 0 until
     * atanTable is set again.
     */
    public MathUtil() {
        scratchInts = null;
        atanTable = null;
    }

    public static int[] decodeWords(byte[] data) {
        int step;
        int idx;
        int pos;
        int half;
        // Layout: 64 little-endian words from data[0..127], then 65536 at index 64, then the same
        // pairs read back from data[126] to data[2], then all 128 values repeated negated. So
        // words[63] equals words[65] and words[192] is -65536.
        int[] words = new int[256];
        if (data != null) {
            idx = 0;
            for (int side = 0; side < 2; ++side) {
                step = 2;
                half = 0;
                pos = 0;
                while (half < 128) {
                    int val;
                    if (half == 64) {
                        val = 65536;
                        step = -step;
                    } else {
                        val = (data[pos] & 255) | ((data[pos + 1] & 255) << 8);
                    }
                    if (side == 1) {
                        val = -val;
                    }
                    words[idx++] = val;
                    ++half;
                    pos += step;
                }
            }
            System.gc();
        }
        return words;
    }

    public static byte[] unpackTiles(byte[] data) {
        byte[] tiles = new byte[520];
        System.arraycopy(data, 24, tiles, 512, 8);
        int base = 0;
        for (int pair = 0; pair < 16; pair += 2) {
            byte col = data[pair];
            byte delta = data[pair + 1];
            int row = base;
            int val = col;
            // Every row rereads the 64-bit mask in data[16..23], high bit first, and a set bit
            // adds the row delta after the byte is written. So start 10, delta 2 and bits 1,0,1
            // give 10, 12, 12, 14.
            int byteIdx = 16;
            int bit = 7;
            for (int px = 0; px < 64; ++px) {
                tiles[px + row] = (byte) val;
                if ((data[byteIdx] & (1 << bit)) != 0) {
                    val += delta;
                }
                if (--bit < 0) {
                    bit = 7;
                    ++byteIdx;
                }
            }
            base += 64;
        }
        System.gc();
        return tiles;
    }

    public static int atanRatio(int y, int x) {
        int val = 0;
        try {
            int flags = 0;
            if (y < 0) {
                flags |= 256;
                y = -y;
            }
            if (x < 0) {
                flags |= 128;
                x = -x;
            }
            // flags add 256 for negative y, 128 for negative x and 64 when the operands are
            // swapped. Equal magnitudes read from index 512 on, chosen by the sign bits alone.
            if (y == x) {
                val = atanTable[512 + (flags >> 6)] & 255;
            } else {
                if (x < y) {
                    flags |= 64;
                    int tmp = y;
                    y = x;
                    x = tmp;
                }
                if (x == 0) {
                    val = atanTable[flags] & 255;
                } else {
                    // Here y < x, so the ratio is 0..63; y=-3, x=6 gives 256 + 32 = 288. Any
                    // exception leaves the result at 0.
                    val = atanTable[flags + (y << 6) / x] & 255;
                }
            }
        } catch (Exception ex) {
        }
        return val;
    }

    public static int nextRandom() {
        // The 64-bit seed advances and the bits from 16 upward are returned, so results can be
        // negative.
        return (int) ((randomSeed = 1103515245L * randomSeed + 12345L) >> 16);
    }

    public static int max(int a, int b) {
        if (a > b) {
            return a;
        }
        return b;
    }

    public static int min(int a, int b) {
        if (a < b) {
            return a;
        }
        return b;
    }

    // Integer square root by Newton's iteration
    public static int sqrt(int n) {
        // Non-positive input gives 1. For n=10 the guesses are 10, 5, 3, then 3 again, so 3 is
        // returned.
        if (n <= 0) {
            return 1;
        }
        int guess = n;
        int prev;
        do {
            prev = guess;
        } while ((guess = guess + n / prev >> 1) < prev && guess > 0);
        return prev;
    }

    public static int larger(int a, int b) {
        if (a >= b) {
            return a;
        }
        return b;
    }

    public static int smaller(int a, int b) {
        if (a <= b) {
            return a;
        }
        return b;
    }

    public static int angleDiff(int a, int b) {
        int diff;
        // Circular distance: a=10, b=250 gives 240, which is folded to 16.
        if ((diff = a - b) < 0) {
            diff = -diff;
        }
        if (diff > 128) {
            diff = 256 - diff;
        }
        return diff;
    }

    public static boolean inByteRange(int val, int start, int end) {
        int rel;
        // Offsets from start wrap modulo 256: start 250, end 5 and val 2 give offset 8 within a
        // span of 11, so true.
        if (((rel = val - start) & 255) < 0) {
            return false;
        }
        if ((rel & 255) > (end - start & 255)) {
            return false;
        }
        return true;
    }

    public static int highestBit(int n) {
        if (n != 0) {
            // Returns the smallest bit with 1 << bit >= n: 5 and 8 give 3, negative n gives 0, and
            // n above 1 << 30 gives -1.
            for (int bit = 0; bit < 32; ++bit) {
                if (1 << bit >= n) {
                    return bit;
                }
            }
        }
        return -1;
    }

    public static int abs(int n) {
        if (n > 0) {
            return n;
        }
        return -n;
    }

    public static boolean intersectQuad(boolean fullCheck) {
        int denom;
        int numer;
        int ua;
        numer = (quadPoints[3][0] - quadPoints[2][0]) * (quadPoints[0][1] - quadPoints[2][1]) - (quadPoints[3][1] - quadPoints[2][1]) * (quadPoints[0][0] - quadPoints[2][0]);
        // A zero denominator means the lines are parallel.
        if ((denom = (quadPoints[3][1] - quadPoints[2][1]) * (quadPoints[1][0] - quadPoints[0][0]) - (quadPoints[3][0] - quadPoints[2][0]) * (quadPoints[1][1] - quadPoints[0][1])) == 0) {
            return false;
        }
        // Segment one is quadPoints[0]-[1] and segment two is [2]-[3]; ua is the hit position
        // along segment one in 1/256 steps. For (0,0)-(256,0) against (128,-10)-(128,10), numer is
        // 2560 and denom 5120, so ua is 128 and the hit is (128,0).
        ua = (numer << 8) / denom;
        hitPoint[0] = quadPoints[0][0] + (ua * (quadPoints[1][0] - quadPoints[0][0]) >> 8);
        hitPoint[1] = quadPoints[0][1] + (ua * (quadPoints[1][1] - quadPoints[0][1]) >> 8);
        // With true the line hit is accepted as is; otherwise it must lie within both segments' x
        // and y spans, ends included.
        if (fullCheck) {
            return true;
        }
        if ((hitPoint[0] < quadPoints[0][0] || hitPoint[0] > quadPoints[1][0]) && (hitPoint[0] > quadPoints[0][0] || hitPoint[0] < quadPoints[1][0])) {
            return false;
        }
        if ((hitPoint[1] < quadPoints[0][1] || hitPoint[1] > quadPoints[1][1]) && (hitPoint[1] > quadPoints[0][1] || hitPoint[1] < quadPoints[1][1])) {
            return false;
        }
        if ((hitPoint[0] < quadPoints[2][0] || hitPoint[0] > quadPoints[3][0]) && (hitPoint[0] > quadPoints[2][0] || hitPoint[0] < quadPoints[3][0])) {
            return false;
        }
        if ((hitPoint[1] < quadPoints[2][1] || hitPoint[1] > quadPoints[3][1]) && (hitPoint[1] > quadPoints[2][1] || hitPoint[1] < quadPoints[3][1])) {
            return false;
        }
        return true;
    }

    public static int distSquared(int[] a, int[] b) {
        int dx = b[0] - a[0];
        int dy = b[1] - a[1];
        return dx * dx + dy * dy;
    }
}
