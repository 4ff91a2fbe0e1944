/*
 * Provides one shared save dialog for sound files, with an accessory combo that picks one of six
 * formats: 8, 16 or 24-bit AIFF or WAVE, mono at 44100 Hz. Three parallel static arrays hold the
 * formats, their display names and their extensions, all indexed by the combo position. A combo
 * action sets the panel's current AudioFileFormat, which getFileFormat reads. getExtensions reads
 * the same index from the extensions table. The starting directory comes from a stored preference
 * and falls back to the open-file chooser's.
 */
package app.raven.ui;

import app.raven.Application;
import clo.brp.ui.FileChooser;
import app.util.PropertyManager;
import app.util.SoundFileFilters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class SaveAsFileChooser extends FileChooser {

    /**
     * A preference key, not a directory; restoreDirectory looks up the value stored under it.
     */
    private static final String defaultDirectory = Application.getPrefKey("ui.saveAsFileChooser.defaultDirectory");
    private static SaveAsFileChooser instance;

    public static SaveAsFileChooser getInstance() {
        if (instance == null) {
            instance = new SaveAsFileChooser();
            FileFilter[] fs = SoundFileFilters.getFilters();
            for (int i = 0; i != fs.length; i++)
                instance.addChoosableFileFilter(fs[i]);
            // The sound filters are only offered as choices; starting on the accept-all filter
            // keeps every file visible at first.
            instance.setFileFilter(instance.getAcceptAllFileFilter());
        }
        return instance;
    }

    /**
     * AIFF entries are signed big-endian and WAVE entries little-endian, and the 8-bit WAVE entry
     * is unsigned. The order must match FORMAT_NAMES and FORMAT_EXTENSIONS, since all three are
     * read by the same combo index.
     */
    private final static AudioFileFormat[] FORMATS
            = {new AudioFileFormat(AudioFileFormat.Type.AIFF, new AudioFormat(44100, 8, 1, true, true), 0),
               new AudioFileFormat(AudioFileFormat.Type.AIFF, new AudioFormat(44100, 16, 1, true, true), 0),
               new AudioFileFormat(AudioFileFormat.Type.AIFF, new AudioFormat(44100, 24, 1, true, true), 0),
               new AudioFileFormat(AudioFileFormat.Type.WAVE, new AudioFormat(44100, 8, 1, false, false), 0),
               new AudioFileFormat(AudioFileFormat.Type.WAVE, new AudioFormat(44100, 16, 1, true, false), 0),
               new AudioFileFormat(AudioFileFormat.Type.WAVE, new AudioFormat(44100, 24, 1, true, false), 0)};

    private final static String[] FORMAT_NAMES
            = {"8-bit AIFF",
               "16-bit AIFF",
               "24-bit AIFF",
               "8-bit WAVE",
               "16-bit WAVE",
               "24-bit WAVE"};

    private final static String[][] FORMAT_EXTENSIONS
            = {{"aif", "aiff"},
               {"aif", "aiff"},
               {"aif", "aiff"},
               {"wav"},
               {"wav"},
               {"wav"}};

    private SaveAsFileChooser() {
        setDialogTitle("Save As...");
        setAccessory(new FileFormatPanel());
        // Index 1, 16-bit AIFF, is the starting choice. The accessory must be set first, because
        // setFileFormat casts getAccessory to FileFormatPanel.
        setFileFormat(FORMATS[1]);
        restoreDirectory();
    }

    private void restoreDirectory() {
        // The directory stored under this chooser's key wins. With none stored, the open-file
        // chooser's saved directory is used; with neither, the chooser keeps its own default.
        String dirname = PropertyManager.getString(defaultDirectory, null);
        if (dirname == null)
            dirname = PropertyManager.getString(OpenFileChooser.getDefaultDirectory(), null);
        if (dirname != null)
            setCurrentDirectory(new File(dirname));
    }

    public void setCurrentDirectory(File dir) {
        super.setCurrentDirectory(dir);
    }

    /**
     * Sets the initial file format to be displayed in the file chooser's
     * combobox.
     *
     * @param format the audio file format to initialize the file chooser's
     * combobox.
     */
    public void setFileFormat(AudioFileFormat format) {
        FileFormatPanel fp = (FileFormatPanel) getAccessory();
        fp.setSelectedFormat(format);
    }

    /**
     * Gets the selected file format.
     */
    public AudioFileFormat getFileFormat() {
        FileFormatPanel fp = (FileFormatPanel) getAccessory();
        return fp.getSelectedFormat();
    }

    /**
     * Returns the static array for the current combo index itself, e.g. {"wav"} for 16-bit WAVE.
     */
    public String[] getExtensions() {
        FileFormatPanel fp = (FileFormatPanel) getAccessory();
        return fp.getExtensions();
    }

    static String[] getFormatNames() {
        return FORMAT_NAMES;
    }

    static AudioFileFormat[] getFormats() {
        return FORMATS;
    }

    static String[][] getFormatExtensions() {
        return FORMAT_EXTENSIONS;
    }

    private class FileFormatPanel extends JPanel {

        private AudioFileFormat fmt;
        private JComboBox formatCombo;

        public FileFormatPanel() {
            setBorder(new TitledBorder(new EtchedBorder(), "Sound File Format"));
            formatCombo = new JComboBox(getFormatNames());
            formatCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    int index = formatCombo.getSelectedIndex();
                    // fmt is assigned only here, so getSelectedFormat returns the format picked by
                    // the combo's most recent action event.
                    fmt = getFormats()[index];
                }
            });
            add(formatCombo);
        }

        /**
         * Sets the selected file format.
         */
        public void setSelectedFormat(AudioFileFormat fs) {
            // Index 1 is the fallback for null or unmatched input, and the first match wins. For
            // example, a 16-bit signed stereo WAVE at 22050 Hz selects index 4.
            int pos = 1;
            if (fs != null)
                for (int i = 0; i != getFormats().length; i++) {
                    if (matches(fs, getFormats()[i])) {
                        pos = i;
                        break;
                    }
                }
            formatCombo.setSelectedIndex(pos);
        }

        /**
         * Sample rate, channel count and byte order are ignored. Two formats match when they agree
         * on file type, bits per sample and encoding.
         */
        private boolean matches(AudioFileFormat f0, AudioFileFormat f1) {
            AudioFormat fmt0 = f0.getFormat();
            AudioFormat fmt1 = f1.getFormat();
            return (f0.getType().equals(f1.getType())
                    && fmt0.getSampleSizeInBits() == fmt1.getSampleSizeInBits()
                    && fmt0.getEncoding().equals(fmt1.getEncoding()));
        }

        /**
         * Gets the selected file format.
         */
        public AudioFileFormat getSelectedFormat() {
            return fmt;
        }

        public String[] getExtensions() {
            return getFormatExtensions()[formatCombo.getSelectedIndex()];
        }
    }
}
