package app.event;

/**
 * The state that a task reports with its events: its status code (1 while it runs, 3 once
 * interrupted, 5 once completed), the failure that ended it, if any, and its timing in seconds.
 */
public class TaskEventState
{
  public int type;
  public Throwable result;
  public double elapsedTime;
  public double elapsedPlaybackTime;
  public double remainingPlaybackTime;

  public TaskEventState(int type, double elapsedTime, double elapsedPlaybackTime,
      double remainingPlaybackTime)
    { this.type = type;
      this.elapsedTime = elapsedTime;
      this.elapsedPlaybackTime = elapsedPlaybackTime;
      this.remainingPlaybackTime = remainingPlaybackTime;
    }
}
