package app.util;

import app.raven.Application;
import app.raven.BuildInfo;
import app.raven.FixesInfo;
import app.raven.ui.MainFrame;

import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * The program's side of the licence and update servers. The licence server cannot be reached
 * from this program, so nothing is restored from it and only a serial number that Registration
 * accepted counts as a licence. Updates are looked up at Application.getUpdatesUrl(), a page of
 * "build=" and "update=" lines naming the newest build and update offered.
 */
public class LicenseServer
{
	private static LicenseServer instance;
	private static Frame parentFrame;

	public static void setParentFrame(Frame frame)
	{
		parentFrame = frame;
	}

	public static LicenseServer getInstance()
	{
		if (instance == null)
			instance = new LicenseServer();
		return instance;
	}

	private LicenseServer()
	{
	}

	/**
	 * True only when a serial number that Registration accepted is in use.
	 */
	public boolean isLicensed()
	{
		return MainFrame.getInstance().isRegistered();
	}

	/**
	 * Would have the licence server restore a registration file that is missing; the licence
	 * server cannot be reached, so no file is restored and false is returned.
	 */
	public boolean restoreRegistration(boolean showMessages)
	{
		return false;
	}

	/**
	 * Tells the user whether the updates page offers a newer build or update than this one. With
	 * showAll false, as at start, nothing is said when nothing is newer or the page cannot be
	 * read; with it true, as from the Help menu, there is always an answer. The two further flags
	 * are false in every call and change nothing.
	 */
	public void checkForUpdates(boolean showAll, boolean beta, boolean silent)
	{
		String address = Application.getUpdatesUrl();
		Properties offered = new Properties();
		try {
			URLConnection connection = new URL(address).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				offered.load(in);
			} finally {
				in.close();
			}
			int build = Integer.parseInt(offered.getProperty("build", "0").trim());
			int update = Integer.parseInt(offered.getProperty("update", "0").trim());
			if (build > BuildInfo.getBuild()
				|| build == BuildInfo.getBuild() && update > FixesInfo.getFixesVersion()) {
				int choice = JOptionPane.showConfirmDialog(parentFrame,
					"A newer version of " + Application.getAppName() + " is available:\n"
						+ "build " + build + ", update " + update + " (you have build "
						+ BuildInfo.getBuild() + ", update " + FixesInfo.getFixesVersion() + ").\n\n"
						+ "Would you like to visit the updates page?",
					"Update Available", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
				if (choice == JOptionPane.YES_OPTION)
					Application.openUrl(address);
			} else if (showAll) {
				JOptionPane.showMessageDialog(parentFrame,
					"You have the latest version of " + Application.getAppName() + ":\n"
						+ "build " + BuildInfo.getBuild() + ", update " + FixesInfo.getFixesVersion() + ".",
					"No Updates", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (IOException | NumberFormatException e) {
			if (showAll)
				JOptionPane.showMessageDialog(parentFrame,
					"The list of updates could not be read from\n" + address + "\n\n" + e,
					"Update Check Failed", JOptionPane.ERROR_MESSAGE);
		}
	}
}
