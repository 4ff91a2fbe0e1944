/*
 * Checks Fft.realPowerSpectrum and FloatFft1D against pure sines: the power spectrum must peak in
 * the sine's bin with the expected power and skip sizes that aren't powers of two, and the float
 * transform must peak likewise, invert back and refuse a bad size.
 */
package app.signal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class FftTest {
    /**
     * A cyclesPerFrame of k/n puts exactly k cycles in n samples, so the energy falls in bin k.
     */
    private static float[] sine(int n, double cyclesPerFrame) {
        float[] x = new float[n];
        for (int i = 0; i < n; i++) {
            x[i] = (float) Math.sin(2 * Math.PI * cyclesPerFrame * i);
        }
        return x;
    }

    /**
     * Index of the largest value; on a tie the lower index stays.
     */
    private static int peak(float[] power) {
        int best = 0;
        for (int i = 1; i < power.length; i++) {
            if (power[i] > power[best]) {
                best = i;
            }
        }
        return best;
    }

    @Test
    void powerSpectrumOfASinePeaksInItsBin() {
        // Sizes whose exponent is 0, 1 and 2 modulo 3 take the three leading passes.
        for (int n : new int[] {512, 1024, 2048}) {
            float[] power = new float[n / 2 + 1];
            Fft.realPowerSpectrum(n, sine(n, 37.0 / n), power);
            assertEquals(37, peak(power), "size " + n);
            // A unit sine over n frames has |X| = n/2 in its bin.
            assertEquals(n * n / 4.0, power[37], n * n / 4.0 * 1e-4);
        }
    }

    @Test
    void powerSpectrumIgnoresASizeThatIsNotAPowerOfTwo() {
        float[] power = {-1, -1, -1, -1};
        // A size of 6 leaves power as it was, so the -1 in bin 0 stays.
        Fft.realPowerSpectrum(6, new float[6], power);
        assertEquals(-1, power[0]);
    }

    @Test
    void floatFftPeaksInTheSineBinAndInvertsBack() {
        int n = 256;
        float[] x = sine(n, 20.0 / n);
        // The packed output holds the real and imaginary parts of bins 0 to n/2 side by side, n +
        // 2 floats.
        float[] packed = new float[n + 2];
        FloatFft1D fft = new FloatFft1D();
        fft.process(x, n, packed);
        float[] magnitude = new float[n / 2 + 1];
        for (int k = 0; k <= n / 2; k++) {
            magnitude[k] = packed[2 * k] * packed[2 * k] + packed[2 * k + 1] * packed[2 * k + 1];
        }
        assertEquals(20, peak(magnitude));

        float[] back = new float[n];
        // processInPlace takes the packed spectrum back to n samples.
        fft.processInPlace(packed, n, back);
        for (int i = 0; i < n; i++) {
            assertEquals(x[i], back[i], 1e-4);
        }
        // A size of 12 is refused.
        assertThrows(IllegalArgumentException.class, () -> fft.process(x, 12, packed));
    }
}
