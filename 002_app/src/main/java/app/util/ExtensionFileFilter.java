package app.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/** A convenience implementation of FileFilter that filters out
 *  all files except for those with some particular extensions
 *  and description.
 */
public class ExtensionFileFilter extends FileFilter
/*****************************************************************************/
{
	/** Text to display for file types not in our list */
	private static String typeUnknownText = "Type Unknown";
	
	/** Text which depicts a hidden file */
	private static String hiddenFileText = "Hidden File";
	
	/** Lower-case extensions without the leading "." */
	private List extensions;
	
	/** Description for this file filter */
	private String description;
	
	/** When this file filter's description is computed, result is cached */
	private String cachedDescription;
	
	/** Indicates whether the parenthetical list of extensions should appear in the
	 *  description
	 */
	private boolean includeDescription;
	
	
	public ExtensionFileFilter()
	/*****************************************************************************/
	{
		this.extensions = new ArrayList();
		this.description = null;
		this.cachedDescription = null;
		this.includeDescription = true;
	}

	
	public ExtensionFileFilter(String[] fileExtensions, String description)
	/*****************************************************************************/
	{
		this();
		for (int i = 0; i != fileExtensions.length; i++)
			addExtension(fileExtensions[i]);
		if (description != null) setDescription(description);
	}
	
	
	public boolean accept(File f)
	/********************************************************************************/
	{
		if (f != null)
		{
			// Directories are always accepted so the chooser can navigate into them.
			if (f.isDirectory())
				return true;
			
			String extension = getExtension(f);
			// Extensions are stored and compared in lower case, so "A.WAV" matches "wav".
			if ((extension != null) && extensions.contains(extension))
				return true;
		}
		
		return false;
	}
	
	
	public String getExtension(File f)
	/********************************************************************************/
	{
		if (f != null)
		{
			String filename = f.getName();
			int i = filename.lastIndexOf('.');
			
			// i > 0 treats names such as ".profile" as having no extension, and the upper bound
			// rejects a trailing dot such as "a.". Only the part after the last dot counts, so
			// "x.tar.gz" gives "gz".
			if ((i > 0) && (i < filename.length()-1))
				return filename.substring(i+1).toLowerCase();
		}
		
		return null;
	}
	
	
	/** Adds a filetype extension to the file filter. A leading dot is removed. */
	public void addExtension(String ext)
	/********************************************************************************/
	{
		// Only one leading dot is removed, so "..x" is stored as ".x". An empty extension never
		// matches, because getExtension never returns "". Duplicates are kept and appear twice in
		// the description.
		if (ext.length() >= 1 && ext.substring(0,1).equals("."))
			ext = ext.substring(1);
		
		extensions.add(ext.toLowerCase());
		cachedDescription = null;
	}
	
	
	/** Returns a description for the file filter. */
	public String getDescription()
	/********************************************************************************/
	{
		if (cachedDescription == null)
		{
			// Builds text such as "Audio (*.wav, *.aiff)". With no description and no extensions,
			// the result is "()".
			if ((description != null) && (! isDescriptionIncluded()))
				cachedDescription = description;
			else
			{
				cachedDescription = (description == null ? "(" : description + " (");
				
				// Build the description from the extension list.
				Iterator i = extensions.iterator();
				while (i.hasNext())
				{
					cachedDescription += "*." + (String) i.next();
					
					if (i.hasNext())
						cachedDescription += ", ";
				}
				
				cachedDescription += ")";
			}
		}
		
		return cachedDescription;
	}
	
	
	/** Sets description for file filter. */
	public void setDescription(String description)
	/********************************************************************************/
	{
		this.description = description;
		cachedDescription = null;
	}
	
	
	/** Indicates whether the description is dependent on the set of extensions. */
	public boolean isDescriptionIncluded()
	/********************************************************************************/
	{
		return includeDescription;
	}
	
	
} // end class ExtensionFileFilter
