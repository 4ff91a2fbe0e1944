/*
 * Groups Controllable members and derives the group's own state from theirs. Members may only be
 * added before start3, which copies them into activeMembers and starts each one; a group with no
 * members goes straight to state 5. A listener attached to each member watches for states 3 and 5.
 * It moves the group to paused or finished once every member has reached that state or finished.
 * halt moves the group to state 4 and halts the members from a separate thread.
 */
package app.thread;

import app.event.StateChangeBroadcaster;
import app.event.StateChangeEvent;
import app.event.StateChangeListener;
import app.util.TextFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ControlledThreadGroup extends ThreadGroup implements Controllable {

	public ControlledThreadGroup(ThreadGroup parent, String name) {
		super(parent, name);
		setDaemon(true);
	}

	public synchronized void addMember(Controllable member) {
		if (state != 0) {
			throw new IllegalStateException(
					"Attempt to add member to already-started thread group "
					+ TextFormat.quote(getName())
					+ ".");
		}
		// Only changes into state 3 or 5 reach the group's listener, the two states it acts on.
		member.addListenerForRanges(stateListener, 
				null, 
				new int[] {3, 5} );
		members.add(member);
	}

	public synchronized void addListenerForRanges(StateChangeListener listener, 
			int[] before, 
			int[] after) {
		listeners.addListenerForRanges(listener, before, after);		
	}	

	public int getControlState() {
		return state;
	}	

	protected void setState(int state) {
		if (state != this.state) {
			int before = this.state;
			this.state = state;
			listeners.fireStateChanged(before, this.state);
		}
	}

	public synchronized void start3() throws IllegalStateException {
		if (state != 0) {
			throw new IllegalStateException(
					"Attempt to start already-started thread group "
					+ TextFormat.quote(getName())
					+ ".");
		}
		// Snapshot of the members; the listener and halt iterate this array, not the list.
		activeMembers = new Controllable[members.size()];
		Iterator iterator = members.iterator();
		int count = 0;
		while (iterator.hasNext()) {
			activeMembers[count++] = (Controllable)iterator.next();
		}
		if (activeMembers.length == 0) {
			finish();
			return;
		}
		for (int i = 0; i != activeMembers.length; i++) {
			activeMembers[i].start3();
		}
		setState(1);
	}

	protected synchronized void finish() {
		setState(5);
		notifyAll();
	}

	public synchronized void halt() throws IllegalStateException {
		if (state == 4 || 
			state == 5) {
			return;
		} 
		// A group that was never started has no snapshot, so halting it just finishes; unstarted
		// members are left as they are.
		if (activeMembers == null || activeMembers.length == 0) {
			finish();
			return;
		}
		setState(4);
		interruptMembers();
	}

	private synchronized void interruptMembers() {
		// Member halts run on a new thread, so this call does not take any member lock while it
		// holds the group lock.
		new Thread(new Runnable() {
			private final ControlledThreadGroup group = ControlledThreadGroup.this;

			public void run() {
				for (int i = 0; i != group.activeMembers.length; i++) {
					group.activeMembers[i].halt();
				}
			}
		}).start();
	}

	/****************************
	 *						   *
	 * Inner classes			   *
	 *							   *
	 ****************************/

	protected StateChangeListener stateListener = new StateChangeListener() {
		private final ControlledThreadGroup group = ControlledThreadGroup.this;

		public void stateChanged(StateChangeEvent e) {
			synchronized (group) {
				if (e.getNewState() == 3 
						&& group.state == 2 
						&& allMembersIn(3)) {
					/*
					 * This group is paused if all members are either paused
					 * or finished.
					 */
					setState(3);
				}
				else if (e.getNewState() == 5
						&& (group.state == 1 ||
								group.state == 2 || 
								group.state == 4) 
								&& allMembersIn(5)) {
					/*
					 * This group is finished if all members are finished.
					 */
					finish();
				}
			}
		}

		// A finished member counts as matching. For example, members in states 5, 3, 3 give true
		// for 3, while 5, 1 gives false.
		protected synchronized boolean allMembersIn(int state) {
			for (int i = 0; i != group.activeMembers.length; i++) {
				final int thatState = group.activeMembers[i].getControlState();
				if (thatState != 5
						&& thatState != state) {
					return false;
				}
			}
			return true;
		}
	}; // stateListener

	protected List members = new ArrayList();
	protected Controllable[] activeMembers;
	protected int state = 0;
	protected StateChangeBroadcaster listeners = 
		new StateChangeBroadcaster(this);

}
