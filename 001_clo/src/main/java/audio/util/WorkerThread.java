package audio.util;

import clo.brp.error.ErrorLog;

/**
* Worker thread class used to run Worker-class instances in their
* own thread.
**/
class WorkerThread extends Thread {
    private Worker worker;
    private Object lock;

    public WorkerThread(Worker worker, Object lock) {
        this.worker = worker;
        this.lock = lock;
    }

    public void run() {
        worker.execute();

        try {
            worker.waitUntilFinished();
        } catch (InterruptedException e) {
            ErrorLog.report("Unexpected interrupt.");
        }

        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
