/*
 * Reads and rewrites the JVM maximum heap setting (-Xmx) kept in the application's launcher
 * configuration files. initialize snapshots the runtime's maximum memory and derives the
 * configured heap in megabytes: on macOS from the Info.plist file, and on Windows from the larger
 * of the launcher .lax file and the console batch file. applyMaxHeap rewrites the same files
 * through replaceXmx and writeLines, and it updates the cached value only on success. Reading and
 * writing scan a line the same way: the value after the last -Xmx runs to the first space or '<'.
 */
package app.util;

import app.raven.Application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class HeapSizeManager
/*****************************************************************************/
{
	/**
	 * Both stay 0 until initialize is called.
	 */
	private static long maxMemory;
	private static int maxHeapMb;
	
	private HeapSizeManager() {}
	
	
	public static void initialize()
	/*************************************************************************/
	{
		// Bytes, as reported by the running JVM, not the value configured in any file.
		maxMemory = Runtime.getRuntime().maxMemory();
		maxHeapMb = computeMaxHeap();
	}
	
	
	public static long getMaxMemory()
	/*************************************************************************/
	{
		return maxMemory;
	}
	
	
	public static int getMaxHeapMb()
	/*************************************************************************/
	{
		return maxHeapMb;
	}
	
	
	private static int computeMaxHeap()
	/*************************************************************************/
	{
		int mh = 0;
		
		// On a system that is neither macOS nor Windows the result stays 0.
		if (Application.isMacOs())
		{
			mh = readMacHeap();
		}
		else if (Application.isWindows())
		{
			mh = readWinLaunchHeap();
			
			// Use the larger of the launcher and batch file settings.
			int bh = readWinBatchHeap();
			if (bh > mh)
				mh = bh;
		}
		
		return mh;
	}

	
	/** Applies the new maximum heap size. Returns true if successful. */
	public static boolean applyMaxHeap(int heapMb)
	/*************************************************************************/
	{
		int mh = 0;
		boolean success = true;
		
		if (Application.isMacOs())
		{
			success = writeMacHeap(heapMb);
		}
		else
		{
			// The &= operator does not short-circuit, so the batch file is still written when the
			// launcher write fails, and success needs both writes. This branch also runs on
			// systems other than macOS.
			success &= writeWinLaunchHeap(heapMb);
			success &= writeWinBatchHeap(heapMb);
		}
		
		// The cached value changes only when every write succeeded, so a failed apply leaves
		// getMaxHeapMb at its old value.
		if (success)
			maxHeapMb = heapMb;
			
		return success;
	}
	
	
	private static int readWinLaunchHeap()
	/*************************************************************************/
	{
		// 64 is returned when the path is missing, no line matches, or reading fails.
		int heap = 64;
		String launchPrefix = "lax.nl.java.option.additional=";
		
		final String appLaxPath = Application.getLauncherLaxPath();
		if ((appLaxPath == null) || (appLaxPath.length() <= 0)) return heap;
		
		File appLaxFile = new File(appLaxPath);
		try
		{
			String[] lines = readLines(appLaxFile);
			
			for (int i = 0; i < lines.length; i++)
			{
				String line = lines[i].trim();
				
				// Skip blank lines and comments.
				if (isCommentLine(line))
					continue;
				
				// Take only lines that have the appropriate prefix.
				if ((line.length() <= launchPrefix.length()) ||
					(! line.substring(0, launchPrefix.length()).equals(launchPrefix)))
				{
					continue;
				}
				
				// That line should be the one with the heap size.
				heap = parseXmx(line.substring(launchPrefix.length()));
				// The first matching line wins here, whereas the batch and plist readers keep the
				// last -Xmx they see.
				break;
			}
		}
		catch (Exception e)
		{
			System.out.println("getWinLaunchMaxHeap: Caught exception: " +
							   e.getMessage());
		}
		
		return heap;
	}
	
	
	private static int readWinBatchHeap()
	/*************************************************************************/
	{
		int heap = 64;
		
		String consoleBatPath = Application.getConsoleBatPath();
		// A null or empty batch path means there is no batch setting, and 64 is returned.
		if (consoleBatPath == null || consoleBatPath.length() <= 0) return heap;
		
		File consoleBatFile = new File(consoleBatPath);
		try
		{
			String[] lines = readLines(consoleBatFile);
			for (int i = 0; i < lines.length; i++)
			{
				String line = lines[i].trim();
				
				// Take only non-blank lines and non-comments.
				if (isRemLine(line)) continue;
				if (line.indexOf("-Xmx") == -1) continue;
				
				// The last line with -Xmx wins.
				heap = parseXmx(line);
			}
		}
		catch (Exception e)
		{
			System.out.println("getWinBatchMaxHeap: Caught exception: " +
							   e.getMessage());
		}
		
		return heap;
	}
	
	
	private static int readMacHeap()
	/*************************************************************************/
	{
		int heap = 64;
		
		String infoPlistPath = Application.getMacInfoPlistPath();
		if (infoPlistPath == null || infoPlistPath.length() <= 0) return heap;
		
		File infoPlistFile = new File(infoPlistPath);
		try
		{
			String[] lines = readLines(infoPlistFile);
			for (int i = 0; i < lines.length; i++)
			{
				String line = lines[i];
				
				// Plist lines are neither trimmed nor filtered for comments, so any line
				// containing -Xmx counts; for example, <string>-Xmx256m</string> yields 256.
				if (line.indexOf("-Xmx") == -1) continue;
				
				// The last line with -Xmx wins.
				heap = parseXmx(line);
			}
		}
		catch (Exception e)
		{
			System.out.println("getMacMaxHeap: Caught exception: " +
							   e.getMessage());
		}
		
		return heap;
	}
	
	
	private static int parseXmx(String line) throws NumberFormatException
	/*************************************************************************/
	{
		int heap = 64;
		
		// Worked example: for "-Xmx512m -cp x" the text after the last -Xmx is "512m -cp x", and
		// the space at index 4 ends the value. The 'm' suffix gives a multiplier of 1048576, and
		// 512 times 1048576 bytes rounds to 512 MB. A 'k' value such as 65536k gives 64, and a
		// value with no suffix is taken as bytes.
		int xmx = line.lastIndexOf("-Xmx");
		if (xmx != -1)
		{
			line = line.substring(xmx+4);
			
			int stop = -1;
			int sp = line.indexOf(' ');
			int an = line.indexOf('<');
			
			// The value ends at the earlier of the first space and the first '<', or it runs to
			// the end of the line if neither occurs.
			if (sp != -1)
				if (an != -1)
					stop = Math.min(sp, an);
				else
					stop = sp;
			else
				stop = an;
			
			String heapString;
			if (stop != -1)
				heapString = line.substring(0, stop);
			else
				heapString = line;
			
			char last = heapString.charAt(heapString.length() - 1);
			
			long mult = 1;
			char multSpec = Character.toUpperCase(last);
			if (multSpec == 'K' || multSpec == 'M')
			{
				heapString = heapString.substring(0, heapString.length() - 1);
				if (multSpec == 'K')
					mult = 1024;
				else
					mult = 1024 * 1024;
			}
			
			// A non-numeric value leaves the 64 default.
			try
			{
				heap = (int) bytesToMb(Long.parseLong(heapString) * mult);
			}
			catch (NumberFormatException e)
			{
			}
		}
		
		return heap;
	}

	
	private static boolean writeWinLaunchHeap(int heapMb)
	/*************************************************************************/
	{
		String launchPrefix = "lax.nl.java.option.additional=";
		
		final String appLaxPath = Application.getLauncherLaxPath();
		if ((appLaxPath == null) || (appLaxPath.length() <= 0)) return false;
		
		File appLaxFile = new File(appLaxPath);
		try
		{
			String[] lines = readLines(appLaxFile);
			
			// Every matching line is rewritten, not only the first one the reader uses. The
			// untrimmed original line is passed, so its leading whitespace is kept.
			for (int i = 0; i < lines.length; i++)
			{
				String line = lines[i].trim();
				
				// Skip blank lines and comments.
				if (isCommentLine(line))
					continue;
				
				// Take only lines that have the appropriate prefix.
				if ((line.length() <= launchPrefix.length()) ||
					(! line.substring(0, launchPrefix.length()).equals(launchPrefix)))
				{
					continue;
				}
				
				// That line should be the one with the heap size.
				lines[i] = replaceXmx(lines[i], heapMb);
			}
			
			return writeLines(appLaxFile, lines);
		}
		catch (Exception e)
		{
			System.out.println("setWinLaunchMaxHeap: Caught exception: " +
								e.getMessage());
			return false;
		}
	}
	
	
	private static boolean writeWinBatchHeap(int heapMb)
	/*************************************************************************/
	{
		int heap = 64;
		
		String consoleBatPath = Application.getConsoleBatPath();
		if (consoleBatPath == null || consoleBatPath.length() <= 0) return false;
		
		File consoleBatFile = new File(consoleBatPath);
		try
		{
			String[] lines = readLines(consoleBatFile);
			for (int i = 0; i < lines.length; i++)
			{
				String line = lines[i].trim();
				
				// Take only non-blank lines and non-comments.
				if (isRemLine(line)) continue;
				if (lines[i].indexOf("-Xmx") == -1) continue;
				
				// Replace the heap size on every line with -Xmx.
				lines[i] = replaceXmx(lines[i], heapMb);
			}
			
			return writeLines(consoleBatFile, lines);
		}
		catch (Exception e)
		{
			System.out.println("setWinBatchMaxHeap: Caught exception: " +
								e.getMessage());
			return false;
		}
	}
	
		
	private static boolean writeMacHeap(int heapMb)
	/*************************************************************************/
	{
		int heap = 64;
		
		String infoPlistPath = Application.getMacInfoPlistPath();
		if (infoPlistPath == null || infoPlistPath.length() <= 0) return false;
		
		File infoPlistFile = new File(infoPlistPath);
		try
		{
			String[] lines = readLines(infoPlistFile);
			for (int i = 0; i < lines.length; i++)
			{
				if (lines[i].indexOf("-Xmx") == -1) continue;
				
				// Replace the heap size on every line with -Xmx.
				lines[i] = replaceXmx(lines[i], heapMb);
			}
			
			return writeLines(infoPlistFile, lines);
		}
		catch (Exception e)
		{
			System.out.println("setMacMaxHeap: Caught exception: " +
							   e.getMessage());
			return false;
		}
	}
	
		
	private static String replaceXmx(String line, int heapMb)
	/*************************************************************************/
	{
		// Only the last -Xmx on the line changes: "-Xmx512m -cp x" with 1024 becomes "-Xmx1024M
		// -cp x". The text before the flag and everything from the terminating space or '<' onward
		// are kept. A line without -Xmx is returned unchanged.
		int xmx = line.lastIndexOf("-Xmx");
		String replacedLine = "";
		if (xmx != -1)
		{
			String prefix = line.substring(0, xmx+4);
			line = line.substring(xmx+4);
			
			int stop = -1;
			int sp = line.indexOf(' ');
			int an = line.indexOf('<');
			
			if (sp != -1)
				if (an != -1)
					stop = Math.min(sp, an);
				else
					stop = sp;
			else
				stop = an;
			
			String suffix = "";
			String heapString;
			if (stop != -1)
			{
				heapString = line.substring(0, stop);
				suffix = line.substring(stop);
			}
			else
			{
				heapString = line;
			}
			
			// The new value always gets an M suffix, whatever unit the old value used.
			replacedLine = prefix + heapMb + "M" + suffix;
		}
		else
		{
			replacedLine = line;
		}
		
		return replacedLine;
	}
	
	
	private static String[] readLines(File file)
				throws FileNotFoundException, IOException
	/*************************************************************************/
	{
		// Line terminators are dropped here. writeLines adds the platform line separator after
		// each line, so a rewritten file uses the platform's line endings.
		FileReader reader = new FileReader(file);
		BufferedReader br = new BufferedReader(reader);
		
		ArrayList list = new ArrayList();
		String line;
		while ((line = br.readLine()) != null)
			list.add(line);
		
		br.close();
		
		Object[] contents = list.toArray();
		String[] lines = new String[contents.length];
		for (int i = 0; i < contents.length; i++)
			lines[i] = (String) contents[i];
		
		return lines;
	}
	
	
	/** Returns true if successful. */
	private static boolean writeLines(File f, String[] lines)
	/*************************************************************************/
	{
		// The new content goes to a temp file in the same directory. The original is renamed to
		// .old, the temp file is renamed into place, and .old is deleted. The .old name reuses the
		// unique part of the temp name. Returns false, after moving .old back, if the temp file
		// cannot be renamed into place; the results of the other renames and the delete are not
		// examined. createTempFile throws for names shorter than three characters, which gives
		// false here.
		try
		{
			// Create a unique temp file name
			File tempFile = File.createTempFile(f.getName(), ".new", f.getParentFile());
			String tfName = tempFile.getName();
			int dotNew = tfName.indexOf(".new");
			// For example, a temp file named Info.plist123.new gives Info.plist123.old. indexOf
			// finds the first ".new", so a name that already contains it is cut at that point.
			String oldName = tfName.substring(0, dotNew) + ".old";
			File oldFile = new File(f.getParentFile(), oldName);
			
			FileWriter writer = new FileWriter(tempFile);
			BufferedWriter bw = new BufferedWriter(writer);
			for (int i = 0; i < lines.length; i++)
			{
				bw.write(lines[i], 0, lines[i].length());
				bw.newLine();
			}
			bw.close();
			
			f.renameTo(oldFile);
			if (! tempFile.renameTo(f))
			{
				oldFile.renameTo(f);
				return false;
			}
			oldFile.delete();
		}
		catch (Exception e)
		{
			System.out.println("HeapSizeManager.writeFileLines: Caught Exception writing config file.  " +
							   e.getMessage());
			return false;
		}
		
		return true;
	}
	
	
	private static boolean isCommentLine(String line)
	/*************************************************************************/
	{
		// Called with trimmed lines, so blank lines and lines whose first non-space character is
		// '#' both count as comments.
		if (line.length() == 0 || line.charAt(0) == '#')
			return true;
		else
			return false;
	}
	
	
	private static boolean isRemLine(String line)
	/*************************************************************************/
	{
		// Lines shorter than four characters, blank ones included, count as REM lines and are
		// skipped. Otherwise the line must start with "REM " in any letter case, as in "rem set
		// X".
		if (line.length() >= 4 && ! line.substring(0, 4).toUpperCase().equals("REM "))
			return false;
		else
			return true;
	}
	
	
	/** Returns x bytes as megabytes (where MB = 1024*1024 bytes) rounded to the nearest integer. */
	public static long bytesToMb(long bytes)
	/*************************************************************************/
	{
		// Adding half a megabyte before integer division rounds half up: 1572864 bytes (1.5 MB)
		// gives 2, and 1048575 bytes gives 1.
		return (bytes + (1024*1024)/2) / (1024*1024);
	}
} // end HeapSizeManager
