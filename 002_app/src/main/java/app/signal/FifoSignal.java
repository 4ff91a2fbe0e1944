/*
 * Implements a multi-channel ring buffer of float samples in which one writer object copies frames
 * in and any number of reader objects copy them out, all coordinating through the FifoSignal
 * monitor with wait and notifyAll. The writer's free space is capacity minus the frames the
 * slowest registered reader has not yet read, so it blocks rather than overwrite unread data.
 * Readers block until enough frames arrive or the writer is deactivated. totalFrames counts every
 * frame written and readers hold absolute frame indices against it, while writePos is that
 * position wrapped modulo capacity.
 */
package app.signal;

import app.util.Extent;
import app.util.TextFormat;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A signal backed by a circular sample buffer, fed by a single writer and
 * drained by any number of readers.
 */
public class FifoSignal extends AbstractSignal {
    private boolean debug = false;
    /**
     * Ring capacity in frames; each channel buffer holds frameCount * mSampleArraySize floats, one
     * frame taking mSampleArraySize floats.
     */
    private int frameCount;
    private float[][] buffers;
    /**
     * Next frame slot the writer fills, kept in 0..frameCount-1 because each write wraps it modulo
     * capacity.
     */
    private int writePos;
    /**
     * Absolute count of frames written since reset, or starting from the index given to resetTo;
     * readers compare their read index against it.
     */
    private long totalFrames;
    /**
     * Set when the writer is deactivated; blocked readers then return partial counts instead of
     * waiting further.
     */
    private boolean writeEnded;
    private SampleReader writer;
    /**
     * Registered FifoReader instances; only these bound the writer's free space, and a reader
     * removes itself when deactivated.
     */
    private Set readers;
    private int resetCount;
    /**
     * Default channel order used by the three-argument read and the three-argument write; it
     * starts as the identity mapping 0..n-1.
     */
    protected int[] channelMap;
    public FifoSignal(SignalDescriptor2 info, int capacity) {
        super(info, new Class[] { SampleReader.class, SignalReader3.class });
        this.frameCount = capacity;
        writer = new FifoWriter();
        readers = new HashSet();
        buffers = new float[mNumChannels][frameCount * mSampleArraySize];
        channelMap = new int[mNumChannels];
        for (int c = 0; c != mNumChannels; ++c) channelMap[c] = c;
    }

    private String getFifoName() {
        return TextFormat.quote(getName()) + " FIFO";
    }

    /**
     * Rewinds to an empty FIFO and replaces the reader set, so earlier readers no longer limit the
     * writer; notifyAll wakes any waiter so it rechecks state.
     */
    protected synchronized void reset() {
        writePos = 0;
        totalFrames = 0;
        writeEnded = false;
        readers = new HashSet();
        resetCount = 0;
        notifyAll();
    }

    /**
     * Like reset, but the next frame written gets absolute index index, so readers created
     * afterwards start from there.
     */
    protected synchronized void resetTo(long index) {
        writePos = 0;
        totalFrames = index;
        writeEnded = false;
        readers = new HashSet();
        resetCount = 0;
        notifyAll();
    }

    public synchronized Extent getAvailableExtent() {
        return new Extent(totalFrames, getUnreadFrames());
    }

    /**
     * Frames between the slowest registered reader and totalFrames. With no readers minIndex stays
     * Long.MAX_VALUE, the difference is negative and clamps to 0, giving the writer the whole
     * capacity. Example: totalFrames 100 with readers at 90 and 95 gives 10.
     */
    protected synchronized int getUnreadFrames() {
        long minIndex = Long.MAX_VALUE;
        Iterator i = readers.iterator();
        while (i.hasNext()) {
            FifoReader reader = (FifoReader) i.next();
            minIndex = Math.min(minIndex, reader.getReadIndex());
        }
        return (int) Math.max(totalFrames - minIndex, 0);
    }

    /**
     * Every SampleReader request returns the same writer instance, while each SignalReader3
     * request creates and registers a new reader positioned at totalFrames, so it sees only frames
     * written after this call.
     */
    public synchronized SignalAccessor getAccessor(Class type) throws
        UnsupportedSignalAccessTypeException
    {
        if (SampleReader.class.isAssignableFrom(type)) {
            return writer;
        }
        else if (SignalReader3.class.isAssignableFrom(type)) {
            return new FifoReader(totalFrames);
        }
        else {
            throw new UnsupportedSignalAccessTypeException(
                "Unsupported access type " + TextFormat.quote(type.getName()));
        }
    }

    public boolean isCorrupted() {
        return false;
    }

    /**
     * Bytes held by the channel buffers at four bytes per float; 2 channels of 1024 frames with
     * one float per frame give 4 * 2 * 1024 = 8192.
     */
    public int getAllocatedBufferSize() {
        if (null == buffers) {
            return 0;
        }
        else {
            return 4 * buffers.length * buffers[0].length;
        }
    }

    /**
     * Static accessors through which the inner reader and writer reach the enclosing signal's name
     * and fields.
     */
    static String fifoNameOf(FifoSignal x) {
        return x.getFifoName();
    }

    static boolean isWriteEnded(FifoSignal x) {
        return x.writeEnded;
    }

    static boolean isDebug(FifoSignal x) {
        return x.debug;
    }

    static boolean setWriteEnded(FifoSignal x, boolean writeEnded) {
        return x.writeEnded = writeEnded;
    }

    static long getTotalFrames(FifoSignal x) {
        return x.totalFrames;
    }

    static int getCapacity(FifoSignal x) {
        return x.frameCount;
    }

    static int getWritePos(FifoSignal x) {
        return x.writePos;
    }

    static float[][] getBuffers(FifoSignal x) {
        return x.buffers;
    }

    static int setWritePos(FifoSignal x, int writePos) {
        return x.writePos = writePos;
    }

    static long addTotalFrames(FifoSignal x, long totalFrames) {
        return x.totalFrames += totalFrames;
    }

    static Set getReaders(FifoSignal x) {
        return x.readers;
    }

    /**
     * One consumer's cursor; readIndex is an absolute frame index, and each change to it happens
     * under the signal monitor followed by notifyAll so a blocked writer rechecks its space.
     */
    protected class FifoReader extends SignalDescriptor implements SignalReader3 {
        protected boolean active;
        protected long readIndex;

        private final FifoSignal signal = FifoSignal.this;
        protected FifoReader(long readIndex) {
            super(FifoSignal.this);
            this.readIndex = readIndex;
            active = true;
            // Registration makes this reader's position limit the writer's free space from now on.
            getReaders(signal).add(this);
        }

        protected String describe() {
            return fifoNameOf(signal) + " reader";
        }

        public Signal getSignal() {
            return signal;
        }

        public boolean isActive() {
            return active;
        }

        /**
         * Removing the reader releases the space it held back and wakes waiters; a reader blocked
         * in readSamples then finds itself inactive and throws InterruptedException.
         */
        public void deactivate() {
            synchronized (signal) {
                if (active) {
                    getReaders(signal).remove(this);
                    active = false;
                    signal.notifyAll();
                }
            }
        }

        public long getReadIndex() {
            return readIndex;
        }

        /**
         * Only forward moves are allowed, and skipping ahead releases buffered frames to the
         * writer. Moving past totalFrames is not rejected; it simply leaves zero frames available
         * until writes catch up.
         */
        public void setReadIndex(final long readIndex) {
            synchronized (signal) {
                if (!isActive()) {
                    throw new IllegalStateException(
                        "Attempt to set read index for inactive " + describe() + ".");
                }
                else if (readIndex < this.readIndex) {
                    throw new IllegalArgumentException(
                        "Bad read index " + readIndex + " for " + describe() +
                        ": cannot be less than current read index.");
                }
                this.readIndex = readIndex;
                if (isDebug(signal)) System.out.println("reader sets read index to " + readIndex + ".");
                signal.notifyAll();
            }
        }

        public void incrementReadIndex(long readIndexIncrement) {
            synchronized (signal) {
                if (!isActive()) {
                    throw new IllegalStateException(
                        "Attempt to increment read index for inactive " + describe() + ".");
                }
                else if (readIndexIncrement < 0) {
                    throw new IllegalArgumentException(
                        "Bad read index increment " + readIndexIncrement + " for " + describe() +
                        ": cannot be less than zero.");
                }
                readIndex += readIndexIncrement;
                if (isDebug(signal)) System.out.println("reader increments read index by " + readIndexIncrement + " frames");
                signal.notifyAll();
            }
        }

        public int getNumFramesAvailable() {
            synchronized (signal) {
                if (!active) {
                    throw new IllegalStateException(
                        "Attempt to get number of frames available for inactive " + describe() + ".");
                }
                // Clamped at zero because readIndex may be ahead of totalFrames after setReadIndex
                // or incrementReadIndex.
                return (int) Math.max(getTotalFrames(signal) - readIndex, 0);
            }
        }

        public int readSamples(int frameCount, float[][] samples, int dstFrameOffset) throws
            InterruptedException
        {
            return readSamples(frameCount, channelMap, samples, dstFrameOffset);
        }

        /**
         * Copies what is available now, then waits for more until frameCount frames are read or
         * writing has ended, so a result below frameCount means the writer was deactivated.
         * Deactivating this reader during a wait ends the read with InterruptedException, as does
         * interrupting the thread.
         */
        public int readSamples(int frameCount, int[] channelMap, float[][] samples,
            int dstFrameOffset) throws InterruptedException
        {
            synchronized (signal) {
                if (!isActive()) {
                    throw new IllegalStateException(
                        "Attempt to read samples from inactive " + describe() + ".");
                }
                int readFramesSoFar = copyAvailable(frameCount, channelMap, samples, dstFrameOffset);
                while (readFramesSoFar != frameCount && !isWriteEnded(signal)) {
                    if (isDebug(signal)) System.out.println("reader waits to read " + (frameCount - readFramesSoFar) + " frames");
                    signal.wait();
                    if (!isActive()) {
                        throw new InterruptedException(
                            describe() + " read operation interrupted.");
                    }
                    readFramesSoFar += copyAvailable(frameCount - readFramesSoFar,
                        channelMap, samples, dstFrameOffset + readFramesSoFar);
                }
                return readFramesSoFar;
            }
        }

        /**
         * Copies up to frameCount frames for each entry of channelMap, destination channel c
         * taking buffer channel channelMap[c], then advances readIndex and notifies so the writer
         * sees the freed space.
         */
        protected int copyAvailable(int frameCount, int[] channelMap,
            float[][] samples, int dstFrameOffset)
        {
            final int doCopyCount = Math.min(frameCount, getNumFramesAvailable());
            if (0 == doCopyCount) return 0;
            if (isDebug(signal)) System.out.println("reader reads " + doCopyCount + " frames");
            // The unread frames are the available count just behind writePos, wrapped into the
            // ring. Example: capacity 8, writePos 2 and 5 available give 2 - 5 = -3, so the start
            // frame is 5.
            int startFrame = getWritePos(signal) - getNumFramesAvailable();
            if (startFrame < 0) {
                startFrame += getCapacity(signal);
            }
            int srcFloatOffset = startFrame * mSampleArraySize;
            int dstFloatOffset = dstFrameOffset * mSampleArraySize;
            // Two-piece circular buffer copy.
            int len = channelMap.length;  // < mNumChannels if reading less than all channels.
            // A span running past the ring's end is copied in two parts: continuing the example, 5
            // frames from start 5 are frames 5..7 and then 0..1, the second part landing right
            // after the first in the destination.
            if (startFrame + doCopyCount > getCapacity(signal)) {
                int floatCopyCount = (getCapacity(signal) - startFrame) * mSampleArraySize;
                int secondFloatCopyCount =
                    doCopyCount * mSampleArraySize - floatCopyCount;
                int secondDstFloatOffset = dstFloatOffset + floatCopyCount;
                for (int c = 0; c != len; ++c) {
                    System.arraycopy(getBuffers(signal)[channelMap[c]], srcFloatOffset,
                        samples[c], dstFloatOffset, floatCopyCount);
                    System.arraycopy(getBuffers(signal)[channelMap[c]], 0,
                        samples[c], secondDstFloatOffset, secondFloatCopyCount);
                }
            }
            else {
                int floatCopyCount = doCopyCount * mSampleArraySize;
                for (int c = 0; c != len; ++c) {
                    System.arraycopy(getBuffers(signal)[channelMap[c]], srcFloatOffset,
                        samples[c], dstFloatOffset, floatCopyCount);
                }
            }
            readIndex += doCopyCount;
            signal.notifyAll();
            return doCopyCount;
        }
    }

    /**
     * The single producer; it stays active until deactivate marks writes ended, and only reset or
     * resetTo clear that mark again.
     */
    protected class FifoWriter extends SignalDescriptor
        implements SampleReader
    {
        private final FifoSignal signal = FifoSignal.this;
        protected FifoWriter() {
            super(FifoSignal.this);
        }

        protected String describe() {
            return fifoNameOf(signal) + " writer";
        }

        public Signal getSignal() {
            return signal;
        }

        public boolean isActive() {
            return !isWriteEnded(signal);
        }

        /**
         * Ending writes lets blocked readers return with however many frames they have collected.
         */
        public void deactivate() {
            synchronized (signal) {
                if (!isWriteEnded(signal)) {
                    if (isDebug(signal)) System.out.println("end of writes");
                    setWriteEnded(signal, true);
                    signal.notifyAll();
                }
            }
        }

        /**
         * Free slots are capacity minus frames some registered reader still needs; capacity 8 with
         * the slowest reader 6 frames behind leaves 2.
         */
        public int getAvailableSpace() {
            synchronized (signal) {
                return getCapacity(signal) - signal.getUnreadFrames();
            }
        }

        /**
         * These two methods write into the FIFO: samples is the source and srcFrameOffset is the
         * first source frame.
         */
        public int readSamples2(int frameCount, float[][] samples,
            int srcFrameOffset) throws InterruptedException
        {
            return readSamplesIndexed(frameCount, channelMap, samples, srcFrameOffset);
        }

        /**
         * Blocks until all frameCount frames are stored, waiting whenever the ring is full, and
         * returns only the full count. Deactivation during a wait ends it with
         * InterruptedException, leaving frames already copied in the FIFO.
         */
        public int readSamplesIndexed(int frameCount, int[] channelIndex, float[][] samples,
            int srcFrameOffset)
            throws InterruptedException
        {
            synchronized (signal) {
                if (!isActive()) {
                    throw new IllegalStateException(
                        "Attempt to write samples to inactive " + describe() + ".");
                }
                int writtenFramesSoFar =
                    copyIn(frameCount, channelIndex, samples, srcFrameOffset);
                while (writtenFramesSoFar != frameCount) {
                    if (isDebug(signal)) System.out.println("writer waits to write " + (frameCount - writtenFramesSoFar) +
                        " frames");
                    signal.wait();
                    if (!isActive()) {
                        throw new InterruptedException(
                            describe() + " write operation interrupted.");
                    }
                    writtenFramesSoFar += copyIn(frameCount - writtenFramesSoFar,
                        channelIndex, samples, srcFrameOffset + writtenFramesSoFar);
                }
                return writtenFramesSoFar;
            }
        }

        /**
         * Copies as many frames as fit, filling each buffer channel c from source channel
         * channelMap[c], then advances writePos modulo capacity, adds to totalFrames and notifies
         * readers.
         */
        protected int copyIn(int frameCount, int[] channelMap,
            float[][] samples, int srcFrameOffset)
        {
            final int doCopyCount = Math.min(frameCount, getAvailableSpace());
            if (0 == doCopyCount) return 0;
            if (isDebug(signal)) System.out.println("writer writes " + doCopyCount + " frames");
            int dstFloatOffset = getWritePos(signal) * mSampleArraySize;
            int srcFloatOffset = srcFrameOffset * mSampleArraySize;
            // Two-piece circular buffer copy.
            if (getWritePos(signal) + doCopyCount > getCapacity(signal)) {
                int floatCopyCount = (getCapacity(signal) - getWritePos(signal)) * mSampleArraySize;
                int secondFloatCopyCount =
                    doCopyCount * mSampleArraySize - floatCopyCount;
                int secondSrcFloatOffset = srcFloatOffset + floatCopyCount;
                for (int c = 0; c != mNumChannels; ++c) {
                    System.arraycopy(samples[channelMap[c]], srcFloatOffset,
                        getBuffers(signal)[c], dstFloatOffset, floatCopyCount);
                    System.arraycopy(samples[channelMap[c]], secondSrcFloatOffset,
                        getBuffers(signal)[c], 0, secondFloatCopyCount);
                }
            }
            else {
                int floatCopyCount = doCopyCount * mSampleArraySize;
                for (int c = 0; c != mNumChannels; ++c) {
                    System.arraycopy(samples[channelMap[c]], srcFloatOffset,
                        getBuffers(signal)[c], dstFloatOffset, floatCopyCount);
                }
            }
            setWritePos(signal, (getWritePos(signal) + doCopyCount) % getCapacity(signal));
            addTotalFrames(signal, doCopyCount);
            signal.notifyAll();
            return doCopyCount;
        }
    }
}
