/*
 * Whole-number helpers for fixed-point code; one static Random is shared, and seed replaces it so
 * that the same seed repeats the same numbers.
 */
package unnamed;

import java.util.Random;

public final class MathUtils {
    private static Random random = new Random();

    public static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    // The ratio of two whole numbers
    public static int pack(int numerator, int denominator) {
        return numerator / denominator;
    }

    public static void seed(int seed) {
        random = new Random(seed);
    }

    // A number from min to max, both included
    public static int random(int min, int max) {
        if (max <= min) {
            return min;
        }
        // >>> 1 makes the draw non-negative before the modulo: random(1, 6) gives 1 plus a
        // remainder of 6.
        return min + (random.nextInt() >>> 1) % (max - min + 1);
    }

    /**
     * A bit-by-bit integer square root rounded down, so 10 gives 3, and zero or less gives 0.
     */
    public static int sqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        int root = 0;
        int bit = 1 << 30;
        while (bit > value) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }
}
