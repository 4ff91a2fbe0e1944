// Stand-in for Apple's Core Audio for Java: a block of memory read as big-endian ints, doubles and floats.
package com.apple.audio.util;

import java.nio.ByteBuffer;

public class CAMemoryObject {
    private final ByteBuffer bytes;

    public CAMemoryObject(int size, boolean clear) {
        bytes = ByteBuffer.allocate(size);
    }

    public int getSize() {
        return bytes.capacity();
    }

    public int getIntAt(int offset) {
        return bytes.getInt(offset);
    }

    public double getDoubleAt(int offset) {
        return bytes.getDouble(offset);
    }

    public void copyToArray(int sourceOffset, float[] destination, int destinationOffset, int count) {
        for (int i = 0; i < count; i++) {
            destination[destinationOffset + i] = bytes.getFloat(sourceOffset + 4 * i);
        }
    }
}
