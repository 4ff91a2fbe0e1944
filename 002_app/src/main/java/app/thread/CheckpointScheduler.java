package app.thread;

/**
* Schedules a controlled procedure.
*/
public interface CheckpointScheduler {

    /**
     * Schedule the given procedure.
     * 
     * @param procedure The Checkpoint procedure to schedule.
     */
    void schedule(Checkpoint procedure);

}
