package app.thread;

/**
 * An interface for communicating between a scheduler and the controlled 
 * procedure the scheduler wants to schedule.  
 */
public interface Checkpoint {
	
	/**
	 * In ControlledThread this throws once halted and blocks while a pause is pending.
	 */
	public void check() throws InterruptedException;
	
}
