/*
 * Refreshes the manager's heap figures on each PeriodicTimer tick while the memory dialog is
 * visible.
 */
package audio.util;

class RefreshRunnable implements Runnable {

    private final MemoryManager manager;

    RefreshRunnable(MemoryManager manager) {
        this.manager = manager;
    }

    public void run() {
        manager.updateDisplay();
    }
}
