/*
 * A Task type for signal changes that declares no members of its own.
 */
package app.signal;

import app.util.Task;

public interface ChangeSignal extends Task {
	
}
