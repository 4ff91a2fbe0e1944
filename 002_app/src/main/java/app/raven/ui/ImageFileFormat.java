package app.raven.ui;

import app.util.ExtensionFileFilter;

import javax.swing.filechooser.FileFilter;

/**
 * Represents an image output file format.
 */
class ImageFileFormat {

    /**
     * Image format name, such as "PNG".
     */
    public String formatName;

    /**
     * Image format description, such as "Portable Network Graphics Files".
     */
    public String description;

    /**
     * File extensions for this format.
     */
    public String[] extensions;

    /**
     * File filter for this format.
     */
    public FileFilter fileFilter;

    /**
     * The extensions are copied so later changes to the caller's array do not reach the format or
     * its filter. The filter is made once and later matched by identity.
     */
    public ImageFileFormat(String formatName, String description, String[] exts) {
        this.formatName = formatName;
        this.description = description;
        this.extensions = (String[]) exts.clone();
        fileFilter = new ExtensionFileFilter(extensions, this.description);
    }

    /**
     * This is the text the combobox shows.
     */
    public String toString() {
        return formatName;
    }
}
