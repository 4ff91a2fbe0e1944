package app.util;

import app.error.ErrorReporter;

/**
* Worker thread class used to run Task instances in their
* own thread.
**/
class WorkerThread extends Thread {
    private Task worker;
    private Object lock;

    public WorkerThread(Task worker, Object lock) {
        this.worker = worker;
        this.lock = lock;
    }

    public void run() {
        worker.execute();

        try {
            worker.waitForCompletion();
        } catch (InterruptedException e) {
            ErrorReporter.throwInternalError("Unexpected interrupt.");
        }

        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
