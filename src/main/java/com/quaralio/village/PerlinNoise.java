/*
 * Builds seeded, repeatable 2D gradient noise: the constructor shuffles 0..255 with the seed into
 * a doubled lookup table. noise hashes the four corners of the unit cell through that table and
 * blends their gradient dot products with the fade curve. octaveNoise layers several noise calls
 * into fractal noise.
 */
package com.quaralio.village;

/// Small 2D Perlin noise with optional octaves.
public final class PerlinNoise {
    private final int[] permutation = new int[512];

    public PerlinNoise(long seed) {
        int[] base = new int[256];
        for (int i = 0; i < 256; i++) base[i] = i;
        java.util.Random rng = new java.util.Random(seed);
        for (int i = 255; i > 0; i--) { // Shuffle with a seed-based Fisher-Yates
            int j = rng.nextInt(i + 1);
            int t = base[i]; base[i] = base[j]; base[j] = t;
        }
        // Doubling the table keeps every lookup in range without wrapping: xi + 1 is at most 256,
        // and aa + 1 is at most 255 + 255 + 1 = 511.
        for (int i = 0; i < 512; i++) permutation[i] = base[i & 255];
    }

    /**
     * Computes 6t^5 - 15t^4 + 10t^3: fade(0) = 0, fade(0.5) = 0.5, fade(1) = 1, with flat slopes
     * at both ends so cells join smoothly.
     */
    private static double fade(double t) { return t * t * t * (t * (t * 6 - 15) + 10); }

    private static double lerp(double t, double a, double b) { return a + t * (b - a); }

    private static double grad(int hash, double x, double y) {
        // The low three bits of the hash pick one of eight gradient directions.
        return switch (hash & 7) {
            case 0 -> x + y;
            case 1 -> -x + y;
            case 2 -> x - y;
            case 3 -> -x - y;
            case 4 -> x;
            case 5 -> -x;
            case 6 -> y;
            default -> -y;
        };
    }

    public double noise(double x, double y) {
        int xi = (int) Math.floor(x) & 255;
        int yi = (int) Math.floor(y) & 255;
        double xf = x - Math.floor(x);
        double yf = y - Math.floor(y);
        double u = fade(xf);
        double v = fade(yf);
        int aa = permutation[xi] + yi;
        int ab = permutation[xi + 1] + yi;
        return lerp(v,
                lerp(u, grad(permutation[aa], xf, yf),
                        grad(permutation[ab], xf - 1, yf)),
                lerp(u, grad(permutation[aa + 1], xf, yf - 1),
                        grad(permutation[ab + 1], xf - 1, yf - 1))) * 1.4; // Scale the output to roughly [-1, 1]
    }

    /// Sum of noise octaves, each at double the frequency and half the
    /// amplitude of the one before, normalized by the total amplitude.
    public double octaveNoise(double x, double y, int octaves) {
        double total = 0, amplitude = 1, maxValue = 0, frequency = 1;
        for (int i = 0; i < octaves; i++) {
            // The per-octave offsets stop every octave from returning zero at the same integer
            // points, such as the origin.
            total += noise(x * frequency + i * 17.3, y * frequency - i * 9.1) * amplitude;
            maxValue += amplitude;
            amplitude *= 0.5;
            frequency *= 2;
        }
        // For 3 octaves, maxValue is 1 + 0.5 + 0.25 = 1.75; with 0 octaves this is 0/0, which
        // gives NaN.
        return total / maxValue;
    }

    /// Smoothstep: rises from 0 to 1 between the edges.
    public static double smoothstep(double edge0, double edge1, double x) {
        double t = Math.max(0, Math.min(1, (x - edge0) / (edge1 - edge0)));
        return t * t * (3 - 2 * t);
    }
}
