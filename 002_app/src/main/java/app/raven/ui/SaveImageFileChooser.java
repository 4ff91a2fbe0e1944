/*
 * Lets the user pick a file and an image format, then writes a BufferedImage, a SignalView or a
 * whole SignalFrame to it. A single chooser is created on the first chooseFile call. Each public
 * save method calls chooseFile first, which also switches whether EPS is offered. The offered
 * formats are narrowed to those ImageIO can write, plus EPS, and that one list feeds both the file
 * filters and the accessory's format combo. EPS output goes through an EpsPrinter with zoom-to-fit
 * turned off while printing. Other formats go through ImageIO.write using the format's name.
 */
package app.raven.ui;

import app.raven.Application;
import app.raven.printing.ComponentPrinter;
import app.raven.printing.EpsPrinter;
import app.util.ExtensionFileFilter;
import app.util.FileUtils;
import app.util.GuiUtils;
import app.util.PropertyManager;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class SaveImageFileChooser extends JFileChooser {

    private static SaveImageFileChooser instance;
    private FileFormatPanel formatPanel;
    /**
     * A preference key, not a directory; restoreDirectory reads the value stored under it.
     */
    private static final String DEFAULT_DIRECTORY
            = Application.getPrefKey("ui.saveImageFileChooser.defaultDirectory");

    private static final ImageFileFormat bmpFormat = new ImageFileFormat("BMP", "Windows Bitmap Graphics Files", new String[]{"bmp"});
    private static final ImageFileFormat epsFormat = new ImageFileFormat("EPS", "Encapsulated PostScript Files", new String[]{"eps"});
    private static final ImageFileFormat jpegFormat = new ImageFileFormat("JPEG", "JPEG Files", new String[]{"jpg", "jpeg"});
    private static final ImageFileFormat pngFormat = new ImageFileFormat("PNG", "Portable Network Graphics Files", new String[]{"png"});
    private static final ImageFileFormat tiffFormat = new ImageFileFormat("TIFF", "TIFF Files", new String[]{"tif", "tiff"});

    /**
     * The default image format.
     */
    private static final ImageFileFormat defaultFormat = pngFormat;

    private static final ImageFileFormat[] allFormats
            = {bmpFormat, epsFormat, jpegFormat, pngFormat, tiffFormat};

    /**
     * Used when EPS cannot be produced, as in saveImage, which writes only through ImageIO.
     */
    private static final ImageFileFormat[] formatsWithoutEps
            = {bmpFormat, jpegFormat, pngFormat, tiffFormat};

    private SaveImageFileChooser() {
        super();
        this.setDialogTitle("Save Image As ...");
        // The panel must exist before applyFormats runs, because applyFormats fills its combo.
        formatPanel = new FileFormatPanel();
        this.setAccessory(formatPanel);
        applyFormats(allFormats);
        this.setFileFilter(this.getAcceptAllFileFilter());
        formatPanel.setSelected(defaultFormat);
        restoreDirectory();
    }

    private void applyFormats(ImageFileFormat[] formats) {
        ImageFileFormat[] filteredFormats = filterSupported(formats);
        updateFileFilters(filteredFormats);
        formatPanel.setFormats(filteredFormats);
    }

    /**
     * Returns the formats that can be written: EPS, plus those for which
     * ImageIO has a writer.
     */
    private ImageFileFormat[] filterSupported(ImageFileFormat[] formats) {
        // EPS is kept regardless, since EpsPrinter writes it. Every other format stays only if its
        // formatName, e.g. "PNG", is among the writer names ImageIO reports.
        Set supportedWriters = getWriterFormats();
        List list = new ArrayList();
        for (int i = 0; i != formats.length; i++) {
            ImageFileFormat f = formats[i];
            if (f == epsFormat || supportedWriters.contains(f.formatName))
                list.add(f);
        }
        return (ImageFileFormat[]) list.toArray(new ImageFileFormat[0]);
    }

    private Set getWriterFormats() {
        return new HashSet(Arrays.asList(ImageIO.getWriterFormatNames()));
    }

    /**
     * Initialize the file chooser with a set of FileFilters describing the set
     * of supported output formats.
     */
    private void updateFileFilters(ImageFileFormat[] formats) {
        // Read before the reset so the user's filter can be restored if it is still offered.
        FileFilter currentFilter = this.getFileFilter();
        this.resetChoosableFileFilters();
        addChoosableFileFilter(createCombinedFilter(formats));
        for (int i = 0; i != formats.length; i++)
            addChoosableFileFilter(formats[i].fileFilter);
        // Only per-format filters can match, because the combined filter is rebuilt on every call.
        // A user on "Image Files", or on the EPS filter when EPS is dropped, lands on accept-all.
        if (currentFilter != null && containsFilter(formats, currentFilter))
            this.setFileFilter(currentFilter);
        else
            this.setFileFilter(this.getAcceptAllFileFilter());
    }

    private FileFilter createCombinedFilter(ImageFileFormat[] formats) {
        // Create a filter that accepts all supported formats.
        List list = new ArrayList();
        // Collects extensions in format order, e.g. bmp, eps, jpg, jpeg, png, tif, tiff when all
        // five formats are supported.
        for (int i = 0; i != formats.length; i++) {
            String[] exts = formats[i].extensions;
            for (int j = 0; j != exts.length; j++)
                list.add(exts[j]);
        }
        String[] extArray = (String[]) list.toArray(new String[0]);
        return new ExtensionFileFilter(extArray, "Image Files");
    }

    /**
     * Compares by identity. This works because each format builds its filter once and the formats
     * are shared static objects.
     */
    private boolean containsFilter(ImageFileFormat[] formats, FileFilter filter) {
        for (int i = 0; i != formats.length; i++)
            if (formats[i].fileFilter == filter)
                return true;
        return false;
    }

    private ImageFileFormat getSelectedFormat() {
        return formatPanel.getSelected();
    }

    /**
     * Chooses a file to write the given image to and then writes the image.
     *
     * @return true if the save is successful, false otherwise
     */
    public static boolean saveImage(BufferedImage image, Component parent) {
        File file = chooseFile(parent, false);
        if (file == null)
            return false;
        // instance is non-null here, because chooseFile created it before returning a file.
        ImageFileFormat imgFormat = instance.getSelectedFormat();
        try {
            // ImageIO.write returns false when it has no writer for the format. That case is
            // reported the same way as an IOException.
            if (!ImageIO.write(image, imgFormat.formatName, file)) {
                showWriteError(file.getName(), parent);
                return false;
            }
            return true;
        } catch (IOException ex) {
            showWriteError(file.getName(), parent);
            return false;
        }
    }

    /**
     * Chooses a file to write the renderable image to, then outputs the image
     * in the file in the selected format.
     *
     * @return true if the save is successful, false otherwise
     */
    public static boolean saveRenderable(SignalView view, Component parent) {
        File file = chooseFile(parent, true);
        if (file == null)
            return false;

        // If EPS, write using the printer.
        ImageFileFormat imgFormat = instance.getSelectedFormat();
        if (imgFormat == epsFormat) {
            // Zoom-to-fit is switched off while the view prints to EPS, then restored to its
            // earlier value.
            boolean zoomToFit = view.isZoomToFit();
            view.setZoomToFit(false);
            ComponentPrinter printer = new EpsPrinter(file, true);
            view.print(printer);
            printer.print();
            view.setZoomToFit(zoomToFit);
            return true;
        } else {
            try {
                ImageIO.write(view.getImage(), imgFormat.formatName, file);
                return true;
            } catch (IOException ex) {
                showWriteError(file.getName(), parent);
                return false;
            }
        }
    }

    /**
     * Chooses a file to write the frame's image, then outputs the
     * image in the file in the selected format.
     *
     * @return true if the save is successful, false otherwise
     */
    public static boolean saveFrameImage(SignalFrame frame, Component parent) {
        File file = chooseFile(parent, true);
        if (file == null)
            return false;

        // If EPS, write using the printer.
        ImageFileFormat imgFormat = instance.getSelectedFormat();
        if (imgFormat == epsFormat) {
            ComponentPrinter printer = new EpsPrinter(file, true);
            SignalView[] sviews = frame.getViews();
            // Saved by view index so that each printable view's setting can be restored after
            // rendering. Views that are not printable are neither changed nor printed.
            boolean[] zoomToFit = new boolean[sviews.length];

            // Save each view's state and send the printable views to the printer.
            for (int i = 0; i != sviews.length; i++) {
                zoomToFit[i] = sviews[i].isZoomToFit();
                if (sviews[i].isPrintable()) {
                    sviews[i].setZoomToFit(false);
                    sviews[i].print(printer);
                }
            }

            // Render to the printer.
            printer.print();

            // Restore the views to their previous state.
            for (int i = 0; i != sviews.length; i++)
                if (sviews[i].isPrintable())
                    sviews[i].setZoomToFit(zoomToFit[i]);
            return true;
        } else {
            try {
                ImageIO.write(frame.getImage(), imgFormat.formatName, file);
                return true;
            } catch (IOException ex) {
                showWriteError(file.getName(), parent);
                return false;
            }
        }
    }

    /**
     * Returns null when the dialog is cancelled, when no file is selected, or when ensureWritable
     * refuses the file. EPS is allowed or removed before the dialog shows, because setEpsAllowed
     * rebuilds the filters and the combo list.
     */
    private static File chooseFile(Component parent, boolean supportEps) {
        if (instance == null)
            instance = new SaveImageFileChooser();
        instance.setEpsAllowed(supportEps);
        if (instance.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
            return null;

        // Get the selected file, with an extension of the selected format.
        File file = instance.getSelectedFile();
        if (file == null)
            return null;
        // The selected format's extensions, e.g. {"jpg", "jpeg"} for JPEG, are passed to
        // FileUtils.withExtension.
        file = FileUtils.withExtension(file, instance.getSelectedFormat().extensions);
        if (!GuiUtils.ensureWritable(file, "File save", parent))
            return null;
        return file;
    }

    private static void showWriteError(String filename, Component parent) {
        StringBuffer buf = new StringBuffer();
        buf.append("Image save failed. The file ");
        buf.append(filename);
        buf.append(" could not be written.");
        JOptionPane.showMessageDialog(parent, buf.toString(), "Image save failed.", JOptionPane.ERROR_MESSAGE);
    }

    private void restoreDirectory() {
        String dirName = PropertyManager.getString(DEFAULT_DIRECTORY, null);
        // With no directory stored under this chooser's key, the open-file chooser's saved
        // directory is tried; with neither, the default stays.
        if (dirName == null)
            dirName = PropertyManager.getString(OpenFileChooser.getDefaultDirectory(), null);
        if (dirName != null)
            this.setCurrentDirectory(new File(dirName));
    }

    /**
     * Rebuilds the filters and combo on every call, keeping the previous format and filter where
     * they are still offered.
     */
    public void setEpsAllowed(boolean supported) {
        applyFormats(supported ? allFormats : formatsWithoutEps);
    }

    static ImageFileFormat getDefaultFormat() {
        return defaultFormat;
    }

    private class FileFormatPanel extends JPanel {

        private JComboBox combo;

        public FileFormatPanel() {
            super();
            this.setBorder(new TitledBorder(new EtchedBorder(), "File Format"));
            combo = new JComboBox();
            this.add(combo);
        }

        /**
         * Called by applyFormats each time the offered list changes.
         */
        public void setFormats(ImageFileFormat[] formats) {
            // Restore the previous selection if possible; otherwise use a default.
            Object selection = combo.getSelectedItem();
            // removeAllItems clears the selection, which is why the selection was read first.
            combo.removeAllItems();
            for (int i = 0; i != formats.length; i++)
                combo.addItem(formats[i]);
            // contains uses equals, which ImageFileFormat does not override, so it matches the
            // shared format objects by identity. For example, if EPS is selected and
            // setEpsAllowed(false) then drops it, the combo falls back to PNG.
            if (selection == null || !Arrays.asList(formats).contains(selection))
                combo.setSelectedItem(getDefaultFormat());
            else
                combo.setSelectedItem(selection);
        }

        public ImageFileFormat getSelected() {
            return (ImageFileFormat) combo.getSelectedItem();
        }

        public void setSelected(ImageFileFormat item) {
            combo.setSelectedItem(item);
        }
    }
}
