/*
 * A file chooser that, on macOS only, swaps the requested current directory for its canonical path
 * before the standard chooser uses it.
 */
package clo.brp.ui;

import app.raven.Application;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

// FileChooser
public class FileChooser extends JFileChooser {

	// FileChooser
	public FileChooser() {
		super();
	}

	// FileChooser
	public FileChooser(String startDirectory) {
		super(startDirectory);
	}

	// setCurrentDirectory
	public void setCurrentDirectory(File dir) {
		File newDir = dir;
		// Off macOS, or when dir is null, the directory reaches the superclass unchanged.
		if (Application.isMacOs()) {
			if (newDir != null) {
				try {
					// If resolving the canonical path throws IOException, the original directory
					// is kept.
					String canon = newDir.getCanonicalPath();
					newDir = new File(canon);
				} catch (IOException ex) { }
			}
		}
		super.setCurrentDirectory(newDir);
	}

}
