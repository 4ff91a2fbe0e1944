package app.signal;

import app.util.Extent;

/**
 * Reads a signal backwards, for reverse playback: each read returns the frames just before the
 * read index, last frame first, and moves the read index back past them. The read index starts
 * after the last frame available.
 */
public class ReverseReader extends SignalDescriptor implements SignalAccessor {
    private Signal signal;
    private SequentialSignalReader reader;
    private long readIndex;
    private float[][] buffer = new float[0][];

    public ReverseReader(Signal signal) {
        super(signal);
        this.signal = signal;
        this.reader = new BasicRandomSignalReader(signal);
        Extent available = signal.getAvailableExtent();
        this.readIndex = available.getStart() + available.getLength();
    }

    public Signal getSignal() {
        return signal;
    }

    /** The frame after the next one to be read. */
    public long getReadIndex() {
        return readIndex;
    }

    public void decrementReadIndex(long frames) {
        readIndex -= frames;
    }

    public int readSamples(int frameCount, float[][] samples, int offset) throws SignalAccessException {
        long start = Math.max(readIndex - frameCount, signal.getAvailableExtent().getStart());
        int count = (int) (readIndex - start);
        if (count <= 0)
            return 0;
        int size = getSampleArraySize();
        if (buffer.length != getNumChannels() || buffer[0].length < count * size)
            buffer = new float[getNumChannels()][count * size];
        reader.readSamples(start, count, buffer, 0);
        for (int c = 0; c != getNumChannels(); c++)
            for (int i = 0; i != count; i++)
                System.arraycopy(buffer[c], (count - 1 - i) * size, samples[c], (offset + i) * size, size);
        readIndex = start;
        return count;
    }

    public boolean isActive() {
        return reader.isActive();
    }

    public void deactivate() throws InterruptedException {
        reader.deactivate();
    }
}
