/*
 * Checks windows looked up by name in WindowRegistry: each is built for a length, applied to an
 * all-ones signal so its output equals its coefficients, and compared with known values. Further
 * tests check a Kaiser window against its beta, check that a wrong or out-of-range configuration
 * is refused, and check that a window can scale an array in place.
 */
package dsp.signal.window;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class WindowFunctionTest {
    private static float[] coefficients(String name, int length) {
        // Only a Kaiser window gets a configuration, the default one; every other type is created
        // with null.
        WindowFunction window = WindowRegistry.find(name).createWindow(length, WindowRegistry.find(name) instanceof KaiserWindow
                ? new KaiserWindowConfiguration() : null);
        float[] ones = new float[length];
        java.util.Arrays.fill(ones, 1f);
        float[] out = new float[length];
        // Each output is a coefficient times one, so out ends up holding the coefficients
        // themselves.
        window.applyTo(ones, out);
        return out;
    }

    @Test
    void registeredWindowsGiveTheirKnownValues() {
        assertArrayEquals(new float[] {0f, 0.5f, 1f, 0.5f}, coefficients("Hann", 4), 1e-6f);
        assertArrayEquals(new float[] {0.08f, 0.54f, 1f, 0.54f}, coefficients("Hamming", 4), 1e-6f);
        assertArrayEquals(new float[] {0f, 0.34f, 1f, 0.34f}, coefficients("Blackman", 4), 1e-6f);
        assertArrayEquals(new float[] {1f, 1f, 1f}, coefficients("Rectangular", 3), 0f);
        // With an odd length the peak of 1 falls on the centre sample; with length 4 the two
        // middle samples share the top value 2/3.
        assertArrayEquals(new float[] {0f, 0.5f, 1f, 0.5f, 0f}, coefficients("Triangular", 5), 1e-6f);
        assertArrayEquals(new float[] {0f, 2f / 3, 2f / 3, 0f}, coefficients("Triangular", 4), 1e-6f);
        // A name that is not registered gives null rather than throwing.
        assertNull(WindowRegistry.find("Gaussian"));
    }

    @Test
    void kaiserWindowFollowsItsBetaAndRefusesOneOutOfRange() {
        // I0(8) = 427.564...; the ends of a Kaiser window are 1/I0(beta).
        float[] kaiser = coefficients("Kaiser", 3);
        // Per the comment above, the default configuration gives beta 8, so each end equals
        // 1/I0(8) and the centre is 1.
        assertEquals(1 / 427.5641157, kaiser[0], 1e-6);
        assertEquals(1f, kaiser[1], 1e-6);
        assertEquals(kaiser[0], kaiser[2], 0f);
        KaiserWindow type = new KaiserWindow();
        // A beta of 25 is refused, as is handing a Kaiser configuration to a Hann window.
        assertThrows(IllegalArgumentException.class,
                () -> type.createWindow(8, new KaiserWindowConfiguration(25)));
        assertThrows(IllegalArgumentException.class,
                () -> new HannWindow().createWindow(8, new KaiserWindowConfiguration()));
    }

    @Test
    void windowScalesDataInPlace() {
        float[] data = {2f, 2f, 2f, 2f};
        // The one-argument applyTo writes its results back into the array it is given.
        new HannWindow().createWindow(4).applyTo(data);
        assertArrayEquals(new float[] {0f, 1f, 2f, 1f}, data, 1e-6f);
    }
}
