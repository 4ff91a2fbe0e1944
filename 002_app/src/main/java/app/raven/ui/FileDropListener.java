/*
 * Callback interface through which dropped files reach a receiver as one array.
 */
package app.raven.ui;

import java.io.File;

public interface FileDropListener {
	public void filesDropped(File[] files);
}
