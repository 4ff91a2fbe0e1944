/*
 * Clears the memory manager's selection when run; MemoryManager queues it with
 * SwingUtilities.invokeLater after each tree change.
 */
package audio.util;

class ClearSelectionRunnable implements Runnable {

    private final MemoryManager manager;

    ClearSelectionRunnable(MemoryManager manager) {
        this.manager = manager;
    }

    public void run() {
        manager.clearSelection();
    }
}
