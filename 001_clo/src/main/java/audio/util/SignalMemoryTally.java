/*
 * Re-charges a signal's memory each time it changes. It refunds the recorded allocation, charges
 * the new buffer size and records it, then sets the signal's memory-cap flag when the new size is
 * over the threshold.
 */
package audio.util;

import audio.signal.Signal;
import audio.signal.SignalChangeListener;

class SignalMemoryTally implements SignalChangeListener {

    private final MemoryManager manager;

    SignalMemoryTally(MemoryManager manager) {
        this.manager = manager;
    }
    public void signalChanged(Signal signal) {
        adjustMemoryTally(signal);
    }

    private void adjustMemoryTally(Signal signal) {
        // The signal must already be in allocations from signalOpened, or get returns null and
        // unboxing throws. For example, a recorded 4,000,000 and a new 6,000,000 lower the pool by
        // 2,000,000.
        MemoryManager.availableSoundMemory += ((Integer) manager.allocations
                .get(signal)).intValue();
        int allocation = signal.getAllocatedBufferSize();
        MemoryManager.availableSoundMemory -= allocation;
        manager.allocations.put(signal, new Integer(allocation));
        if (allocation > 11520000L) {
            signal.setMemoryCapReached(true);
        } else {
            signal.setMemoryCapReached(false);
        }
        System.out.println("adjustMemoryTally::sAvailableSoundMemory: "
                + MemoryManager.availableSoundMemory);
    }
}
