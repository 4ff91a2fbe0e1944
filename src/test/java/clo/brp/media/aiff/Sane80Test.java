/*
 * Checks that Sane80 turns a double into the ten-byte extended-precision form that AIFF uses for
 * sample rates and back again. It compares one rate against a fixed byte pattern and round-trips
 * several others.
 */
package clo.brp.media.aiff;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class Sane80Test {
    /**
     * Encodes through an in-memory stream so the exact bytes Sane80 emits can be compared.
     */
    private static byte[] write(double value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Sane80.writeToStream(value, new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    /**
     * Wraps the bytes in a DataInputStream, the stream type readFromStream takes.
     */
    private static double read(byte[] bytes) throws IOException {
        return Sane80.readFromStream(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    @Test
    void sampleRatesConvertBothWays() throws IOException {
        // The AIFF COMM chunk's 44100 Hz, as every AIFF writer stores it.
        byte[] expected = {0x40, 0x0E, (byte) 0xAC, 0x44, 0, 0, 0, 0, 0, 0};
        assertArrayEquals(expected, write(44100));
        assertEquals(44100.0, read(expected));
        for (double rate : new double[] {8000, 22050, 48000, 96000, 11025.5, 1, 0.25}) {
            // A delta of 0.0 demands an exact round trip, so the fractional rates 11025.5 and 0.25
            // must survive unchanged.
            assertEquals(rate, read(write(rate)), 0.0, "rate " + rate);
        }
    }
}
