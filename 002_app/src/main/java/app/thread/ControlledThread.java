/*
 * Runs a thread whose work calls a Checkpoint, so it can be paused or stopped at those points
 * while state changes go to listeners. start3 moves state 0 to 1 and starts the thread. run gives
 * the checkpoint to the scheduler, or to onCheckpoint when there is none, and ends in state 5
 * whichever way it exits. halt moves to state 4 and interrupts, after which each check throws; a
 * check made in state 2 parks the thread in state 3.
 */
package app.thread;

import app.event.StateChangeBroadcaster;
import app.event.StateChangeListener;
import app.util.TextFormat;

public class ControlledThread extends Thread implements Controllable {

	/**
	 * Registers with the group at once, so this throws if the group has already been started.
	 */
	public ControlledThread(ControlledThreadGroup group, String name,
			CheckpointScheduler handler) {
		super(group, name);
		this.handler = handler;
		group.addMember(this);
	}

	public synchronized void addListenerForRanges(
			final StateChangeListener listener, 
			int[] before,
			int[] after) {
		listeners.addListenerForRanges(listener, before, after);		
	}	

	public int getControlState() {
		return state;
	}

	protected synchronized void setState(int state) {
		transition(state, null);
	}

	/**
	 * The new state is stored before the action runs, and listeners are told after it, all under
	 * this lock; in halt this means a check already sees state 4 even if the interrupt flag was
	 * cleared first.
	 */
	protected synchronized void transition(final int state, final Runnable action) {
		final int before = this.state;
		this.state = state;
		if (action != null) {
			action.run();
		}
		listeners.fireStateChanged(before, this.state);
	}

	public synchronized void start3() throws IllegalStateException {
		if (state != 0) {
			throw new IllegalStateException(
					"Attempt to start already-started thread "
					+ TextFormat.quote(getName())
					+ " of thread group "
					+ TextFormat.quote(getThreadGroup().getName())
					+ ".");
		}
		transition(1, new Runnable() {
			private final ControlledThread thread = ControlledThread.this;

			public void run() {
				thread.start();
			}
		});
	}

	public synchronized void halt() {
		if (state == 0) {
			finish();
		} else if (state == 1
				|| state == 2 
				|| state == 3) {
			transition(4, new Runnable() {
				private final ControlledThread thread = ControlledThread.this;

				public void run() {
					thread.interrupt();
				}
			});
		}
	}

	protected synchronized void finish() {
		setState(5);
		notifyAll();
	}

	/**
	 * Do not override this method.
	 */
	public final void run() {
		Checkpoint checkpoint;
		checkpoint = new Checkpoint() {
			private final ControlledThread thread = ControlledThread.this;

			public void check() throws InterruptedException {
				thread.checkInterrupt();
			}
		};
		try {
			if (handler != null) {
				handler.schedule(checkpoint);
			} else {
				onCheckpoint(checkpoint);
			}
		} finally {
			// Reached however the scheduler or onCheckpoint ends.
			finish();
		}
	} 

	public void onCheckpoint(Checkpoint checkpoint) {
		// Do nothing.
	}

	public void checkInterrupt() throws InterruptedException {
		// interrupted() clears the current thread's flag, so the state 4 test keeps a stop visible
		// on later checks.
		if (interrupted() || state == 4) {
			throw new InterruptedException();
		} else if (state == 2) {
			pause();
		}	
	}

	protected synchronized void pause() throws InterruptedException {
		if (state == 2) {
			setState(3);
			while (state == 3) {
				wait();
			}
		}
	}

	protected volatile int state = 0;
	protected StateChangeBroadcaster listeners = 
		new StateChangeBroadcaster(this);
	protected CheckpointScheduler handler;

}
