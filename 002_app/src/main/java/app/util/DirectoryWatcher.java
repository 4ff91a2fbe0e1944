package app.util;

import java.io.File;
import java.util.Arrays;

/** DirectoryWatcher implements getFile() by returning files that appear
 *  within a directory, polling the directory at a given frequency.
 */
public class DirectoryWatcher implements FileProvider
/*****************************************************************************/
{
	private File directory;
	private String lastName;
	private int pollMillis;
	
	/** Constructs an object to watch a directory.
	 *  @param dirName the path to the directory
	 *  @param frequency frequency at which we poll the directory for changes
	 */
	public DirectoryWatcher(String dirName, double frequency)
	/*****************************************************************************/
	{
		directory = new File(dirName);
		if (! directory.exists())
			throw new IllegalArgumentException(
				"Directory " + TextFormat.quote(dirName) + " does not exist.");
		else if (! directory.isDirectory())
			throw new IllegalArgumentException(
				"File " + TextFormat.quote(dirName) + " is not a directory.");
		
		// frequency is in polls per second and must be positive. For example, 4 gives 250 ms.
		pollMillis = (int) Math.round(1 / frequency * 1000);
	}
	
	
	public File getFile()
	/*****************************************************************************/
	{
		while (true)
		{
			if (! directory.exists() || ! directory.isDirectory())
				return null;
			
			String[] names = directory.list();
			// Files are handed out in name order, and binarySearch below relies on this sort.
			Arrays.sort(names);
			
			if (lastName == null)
			{
				int count = names.length;
				if (count >= 2) {
					// The first call starts at the second-to-last name and skips earlier ones. The
					// name that sorts last is always withheld until another name sorts after it.
					// For example, with a, b and c present, b is returned, and c waits until d
					// appears.
					lastName = names[count-2];
					return new File(resolvePath(lastName));
				}
			}
			else
			{
				// Finds the next name even if lastName has since been deleted.
				int j = indexAfter(names, lastName);
				if (j != -1 && j != names.length-1) {
					lastName = names[j];
					return new File(resolvePath(lastName));
				}
			}
			
			// Thread.interrupted clears the flag. getFile blocks until a file appears, the thread
			// is interrupted, or the directory disappears.
			if (Thread.interrupted()) {
				System.out.println("DynamicFileSequence: interrupted");
				return null;
			}
			
			try {
				Thread.sleep(pollMillis); 
			} catch (InterruptedException e) {
				return null;
			}
		}
	}
	
	
	/** Converts a filename into its path by combining it with the directory path.
	 */
	private String resolvePath(String filename)
	/*****************************************************************************/
	{
		// Always joins with '/'.
		return directory.getPath() + '/' + filename;
	}
	
	
	/** Finds the index in the list of strings that immediately follows the given string.
	 *  Returns -1 if there is no string following the given string, or if the array is empty.
	 */
	private int indexAfter(String[] list, String item)
	/*****************************************************************************/
	{
		if (list.length == 0) {
			return -1;
		} else if (item == null) {
			return 0;
		}
		
		int i = Arrays.binarySearch(list, item);
		if (i >= 0) {
			return (i == (list.length - 1) ? -1 : i + 1);
		} else {
			// Converts binarySearch's negative result into the insertion point, which is the first
			// name sorting after item.
			i = -i - 1;
			return (i == list.length ? -1 : i);
		}
	}
} // end class DirectoryWatcher
