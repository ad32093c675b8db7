/*
 * Provides 16.16 fixed-point helpers and a table-based sine and cosine in which a full turn is 512
 * angle steps.
 */
package game;

public final class FixedMath {
    public static final int SHIFT = 16;
    /**
     * ONE is 65536, the fixed-point value of 1.0.
     */
    public static final int ONE = 1 << SHIFT;
    // one turn is 512 steps
    private static final int[] sinTable = new int[512];

    static {
        for (int i = 0; i < 512; i++) {
            // Each entry is sin(i·2π/512) scaled by ONE, so entry 128 is 65536 and entry 384 is
            // about -65536.
            sinTable[i] = (int) (Math.sin(i * Math.PI / 256.0) * ONE);
        }
    }

    public static int toFixed(int i) {
        return i << SHIFT;
    }

    public static int toInt(int f) {
        return f >> SHIFT;
    }

    public static long mul(int a, int b) {
        return (long) a * b >> SHIFT;
    }

    public static int div(long a, int b) {
        // a is shifted up before dividing so the quotient keeps its fraction; a zero b throws
        // ArithmeticException.
        return (int) ((a << SHIFT) / b);
    }

    public static int sin(int angle) {
        // Masking with 511 wraps any angle, negative ones included, into the table; -128 maps to
        // 384.
        return sinTable[angle & 511];
    }

    public static int cos(int angle) {
        // Cosine reads sine a quarter turn (128 steps) ahead; + binds before &, so cos(0) reads
        // entry 128.
        return sinTable[angle + 128 & 511];
    }

    public static int sqrt(int i) {
        // Works on plain ints, not fixed-point values: sqrt(ONE) is 256.
        return (int) Math.sqrt(i);
    }

    public static void addVector(int[] a, int[] b, int[] out) {
        out[0] = a[0] + b[0];
        out[1] = a[1] + b[1];
    }

    public static void copyPoint(int[] src, int[] dst) {
        dst[0] = src[0];
        dst[1] = src[1];
    }
}
