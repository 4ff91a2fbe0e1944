package app.signal;

import app.event.StateChangeListener;
import app.thread.Checkpoint;
import app.thread.ControlledThreadGroup;
import app.util.Extent;

/**
 * A signal held in memory. It is also a signal worker with one input, "Input": once started it
 * reads everything that reaches that input, growing as needed or, when circular, keeping only
 * the last pageLength frames. A buffer made for a source takes its description and holds pages
 * of pageLength frames, which subclasses may load themselves.
 */
public class SignalBuffer extends AbstractSignal implements SignalWorker {
    /** One row per channel; frame f of a channel takes getSampleArraySize() floats. */
    protected float[][] samples;
    /** Capacity in frames, or 0 while it is unknown. */
    protected int pageLength;
    /** Signal frame held in the first frame of samples. */
    protected long pageStart;
    /** Frames held, from pageStart on. */
    protected int loadedLength;
    protected SignalChangeNotifier events;

    private boolean circular;
    /** Whether the loader is reading its input; readers wait for frames only meanwhile. */
    private boolean loading;
    private Loader loader;

    private static final Class[] accessTypes = {SignalReader3.class, SequentialSignalReader.class};

    public SignalBuffer(String name) {
        super(new SignalDescriptor(name, 1, new int[0], -1), accessTypes);
        events = new SignalChangeNotifier(this);
        loader = new Loader(name, false);
    }

    public SignalBuffer(String name, Signal source, int pageLength) {
        super(source, accessTypes);
        setName(name);
        this.pageLength = pageLength;
        samples = new ChannelBuffer().getBlock(getNumChannels(), pageLength * getSampleArraySize());
        events = new SignalChangeNotifier(this);
        loader = new Loader(name, true);
    }

    public synchronized int getLoadedLength() {
        return loadedLength;
    }

    public synchronized Extent getAvailableExtent() {
        return new Extent(pageStart, loadedLength);
    }

    /**
     * A circular buffer keeps the last pageLength frames that reach its input.
     */
    public void setCircular(boolean isCircular) {
        circular = isCircular;
    }

    protected boolean isCircular() {
        return circular;
    }

    public void setSegments(FileSegment[] segments) {
        setFileInfo(segments);
    }

    public boolean supportsChangeNotification() {
        return true;
    }

    public void addSignalChangeListener(SignalListener listener) {
        events.addSignalChangeListener(listener);
    }

    public void removeSignalChangeListener(SignalListener listener) {
        events.removeSignalChangeListener(listener);
    }

    public int getAllocatedBufferSize() {
        return samples == null ? 0 : 4 * samples.length * samples[0].length;
    }

    public SignalAccessor getAccessor(Class type) {
        if (type == SignalReader3.class)
            return new BufferReader();
        else if (type == SequentialSignalReader.class)
            return new BasicRandomSignalReader(this);
        throw new UnsupportedSignalAccessTypeException();
    }

    /**
     * Appends frames read from the input, dropping the oldest ones of a circular buffer.
     */
    private synchronized void append(float[][] frames, int count) {
        int size = getSampleArraySize();
        int skip = 0;
        if (isCircular()) {
            // Keeps the newest frames held that still fit beside the new ones.
            int kept = Math.min(loadedLength, Math.max(pageLength - count, 0));
            skip = Math.max(count - pageLength, 0);
            for (int c = 0; c != samples.length; c++)
                System.arraycopy(samples[c], (loadedLength - kept) * size, samples[c], 0, kept * size);
            pageStart += loadedLength - kept + skip;
            loadedLength = kept;
        } else if (samples == null || (loadedLength + count) * size > samples[0].length) {
            int capacity = Math.max(loadedLength + count, 2 * loadedLength);
            float[][] grown = new ChannelBuffer().getBlock(getNumChannels(), capacity * size);
            for (int c = 0; samples != null && c != samples.length; c++)
                System.arraycopy(samples[c], 0, grown[c], 0, loadedLength * size);
            samples = grown;
        }
        for (int c = 0; c != samples.length; c++)
            System.arraycopy(frames[c], skip * size, samples[c], loadedLength * size, (count - skip) * size);
        loadedLength += count - skip;
        notifyAll();
    }

    /**
     * The worker side: reads its input into this buffer.
     */
    private class Loader extends ThreadedSignal {
        private final boolean described;
        private SignalReader3 reader;

        Loader(String name, boolean described) {
            super(name, new String[] {"Input"}, new String[0]);
            this.described = described;
        }

        public void onInitialize() {
            Signal input = findFilter("Input").getSignal();
            synchronized (SignalBuffer.this) {
                if (!described) {
                    mNumChannels = input.getNumChannels();
                    mSampleArrayDimensions = input.getSampleArrayDimensions();
                    mSampleArraySize = input.getSampleArraySize();
                    setSignalLength(input.getSignalLength());
                    setFrameAxis(input.getFrameAxis());
                    setSampleArrayAxes(input.getSampleArrayAxes());
                    setSampleAxis(input.getSampleAxis());
                    samples = null;
                }
                pageStart = 0;
                loadedLength = 0;
            }
        }

        public void onStart() {
            reader = (SignalReader3) findFilter("Input").getSignal().getAccessor(SignalReader3.class);
            synchronized (SignalBuffer.this) {
                loading = true;
            }
        }

        public void schedule(Checkpoint checkpoint) {
            int blockSize = BlockSizes.getShortFrameCount(SignalBuffer.this);
            float[][] block = new float[getNumChannels()][blockSize * getSampleArraySize()];
            try {
                while (true) {
                    checkpoint.check();
                    int count = reader.readSamples(blockSize, block, 0);
                    append(block, count);
                    events.fireSignalChanged();
                    if (count != blockSize)
                        break;
                }
            } catch (InterruptedException e) {
                // Stopped.
            } finally {
                synchronized (SignalBuffer.this) {
                    loading = false;
                    SignalBuffer.this.notifyAll();
                }
                try {
                    reader.deactivate();
                } catch (InterruptedException e) {
                    // Already stopping.
                }
            }
        }

        public void onStop() {
        }
    }

    /**
     * Reads the frames held; while the buffer is loading, a read waits until it can be filled.
     */
    private class BufferReader extends SignalDescriptor implements SignalReader3 {
        /** Starts at frame 0, as a new sequential reader does, whichever page is held. */
        private long readIndex;
        private boolean active = true;

        BufferReader() {
            super(SignalBuffer.this);
        }

        public Signal getSignal() {
            return SignalBuffer.this;
        }

        public long getReadIndex() {
            return readIndex;
        }

        public void setReadIndex(long frameIndex) {
            readIndex = frameIndex;
        }

        public void incrementReadIndex(long frameIncrement) {
            readIndex += frameIncrement;
        }

        public int getNumFramesAvailable() {
            synchronized (SignalBuffer.this) {
                return (int) Math.max(pageStart + loadedLength - Math.max(readIndex, pageStart), 0);
            }
        }

        public int readSamples(int count, float[][] data, int offset) throws InterruptedException {
            return readSamples(count, null, data, offset);
        }

        public int readSamples(int count, int[] channels, float[][] data, int offset) throws InterruptedException {
            synchronized (SignalBuffer.this) {
                while (loading && active && getNumFramesAvailable() < count)
                    SignalBuffer.this.wait();
                readIndex = Math.max(readIndex, pageStart);
                int n = Math.min(count, getNumFramesAvailable());
                int size = getSampleArraySize();
                int from = (int) (readIndex - pageStart) * size;
                int rows = channels == null ? samples.length : channels.length;
                for (int c = 0; n > 0 && c != rows; c++)
                    System.arraycopy(samples[channels == null ? c : channels[c]], from, data[c], offset * size, n * size);
                readIndex += n;
                return n;
            }
        }

        public boolean isActive() {
            return active;
        }

        public void deactivate() {
            synchronized (SignalBuffer.this) {
                active = false;
                SignalBuffer.this.notifyAll();
            }
        }
    }

    // The worker side, delegated to the loader.

    public ProcessorInputBase findFilter(String name) {
        return loader.findFilter(name);
    }

    public ConfigurableSignal lookupTable(String name) {
        return loader.lookupTable(name);
    }

    public void addStateListener(StateChangeListener listener) {
        loader.addStateListener(listener);
    }

    public void addListenerForRanges(StateChangeListener listener, int[] indices, int[] values) {
        loader.addListenerForRanges(listener, indices, values);
    }

    public int getState() {
        return loader.getState();
    }

    public void initialize() {
        loader.initialize();
    }

    public void prepare() {
        loader.prepare();
    }

    public void startThreads() {
        loader.startThreads();
    }

    public void start() {
        loader.start();
    }

    public void requestStop() {
        loader.requestStop();
    }

    public void await() throws InterruptedException {
        loader.await();
    }
}
