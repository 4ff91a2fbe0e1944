/*
 * Shared open-file dialog for sound files, with an accessory panel that shows the format of the
 * currently selected file. getInstance lazily creates the single instance, registers every sound
 * file filter and then makes accept-all the active filter. The constructor installs the accessory
 * (except under the Mac look and feel) and restores the directory stored under the preference key.
 * The accessory listens for selected-file changes, reads the file's AudioFileFormat and fills five
 * labels, falling back to "-" when no file is selected or its format can't be read.
 */
package app.raven.ui;

import clo.brp.exception.FileIoException;
import clo.brp.exception.FileNotFoundException;
import clo.brp.exception.UnsupportedAudioFileTypeException;
import audio.media.javasound.FloatEncoding;
import app.raven.Application;
import app.signal.AudioFiles;
import clo.brp.ui.EasyLayoutPanel;
import clo.brp.ui.FileChooser;
import app.util.DemoRestrictions;
import app.util.GuiUtils;
import app.util.PropertyManager;
import app.util.SoundFileFilters;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DecimalFormat;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

public class OpenFileChooser extends FileChooser {
	
	/** Preference key for the default directory. */
	private static final String defaultDirectory = Application.getPrefKey("ui.openFileChooser.defaultDirectory");
	
	/**
	 * Up to three decimals with trailing zeros dropped: 44100.0 becomes "44100" and 22050.5
	 * becomes "22050.5".
	 */
	private static final DecimalFormat sampleRateFormat = new DecimalFormat("#.###");
	/**
	 * One decimal at most: a length of 12.34 seconds becomes "12.3", 10.0 becomes "10".
	 */
	private static final DecimalFormat lengthFormat = new DecimalFormat("#.#");
	
	static {
		DemoRestrictions.ensureClassesLoaded();
	}
	
	/** The shared dialog instance. */
	private static OpenFileChooser instance;
	
	/** The accessory panel. */
	private _AccessoryPanel accessoryPanel;
	
	/**
	 * Returns the preference key under which the directory is stored, not a directory path.
	 */
	public static String getDefaultDirectory() {
		return defaultDirectory;
	}
	
	/** Obtain the shared FileChooser instance. */
	public static OpenFileChooser getInstance() {
		// Filters are added only when the instance is first created, so repeated calls don't add
		// duplicate entries.
		if (instance == null) {
			instance = new OpenFileChooser();
			FileFilter[] filters = SoundFileFilters.getFilters();
			for (int i = 0; i != filters.length; i++) {
				instance.addChoosableFileFilter(filters[i]);
			}
			// addChoosableFileFilter makes each added filter the active one, so accept-all is set
			// back explicitly afterwards.
			instance.setFileFilter(instance.getAcceptAllFileFilter());
		}
		
		return instance;
	}
	
	private OpenFileChooser() {
		setDialogTitle("Open...");
		setMultiSelectionEnabled(false);
		installAccessory();
		
		// Restore the user's previous default directory...
		
		restoreDirectory();
	}
	
	/** Install the file format accessory panel. */
	private void installAccessory() {
		// Under the Mac look and feel no panel is created, accessoryPanel stays null and no
		// property listener is registered.
		if (GuiUtils.isMacLookAndFeel())
			return;
			
		accessoryPanel = new _AccessoryPanel();
		setAccessory(accessoryPanel);
		// Registering the panel as a listener on the chooser is what routes selection changes into
		// its propertyChange method.
		addPropertyChangeListener(accessoryPanel);
	}
	
	private void restoreDirectory() {
		// When the key has no stored value, the chooser keeps its default starting directory.
		String defaultDir = PropertyManager.getString(defaultDirectory, null);
		
		if (defaultDir != null) {
			setCurrentDirectory(new File(defaultDir));
		}
	}
	
	/**
	 *	Accessory panel showing the format of the selected sound file.
	 */
	private class _AccessoryPanel extends Box implements PropertyChangeListener {
		/**
		 * Format currently shown; updateLength reads it, so it must be assigned before that call.
		 */
		private AudioFileFormat format;
		
		private EasyLayoutPanel layoutPanel;
		private JLabel typeLabel, channelsLabel, sampleRateLabel;
		private JLabel encodingLabel, lengthLabel;
		private final OpenFileChooser owner;
		
		/** Construct the accessory panel. */
		public _AccessoryPanel() {
			super(BoxLayout.Y_AXIS);
			owner = OpenFileChooser.this;
			
			initLabels();
			buildLayout();
			// Starts with every label showing "-" until a file is selected.
			setFileFormat(null);
		}
		
		private void initLabels() {
			layoutPanel = new EasyLayoutPanel();
			typeLabel = new JLabel();
			typeLabel.setForeground(Color.black);
			channelsLabel = new JLabel();
			channelsLabel.setForeground(Color.black);
			sampleRateLabel = new JLabel();
			sampleRateLabel.setForeground(Color.black);
			encodingLabel = new JLabel();
			encodingLabel.setForeground(Color.black);
			lengthLabel = new JLabel();
			lengthLabel.setForeground(Color.black);
		}
		
		private void buildLayout() {
			populateLayout();
			add(layoutPanel);
			
			// Rigid area for minimum width
			add(Box.createRigidArea(new Dimension(200, 1)));
		}
		
		private void populateLayout() {
			// One titled section row followed by five label/value rows, laid out once by the
			// relayout call at the end.
			layoutPanel.addTitledSection("Sound File Format");
			layoutPanel.endRow();
			
			layoutPanel.addLabel("Type");
			layoutPanel.addGrowingComponent(typeLabel, false);
			layoutPanel.endRow();
			layoutPanel.addLabel("Channels");
			layoutPanel.addGrowingComponent(channelsLabel, false);
			layoutPanel.endRow();
			layoutPanel.addLabel("Sample Rate");
			layoutPanel.addGrowingComponent(sampleRateLabel, false);
			layoutPanel.endRow();
			layoutPanel.addLabel("Encoding");
			layoutPanel.addGrowingComponent(encodingLabel, false);
			layoutPanel.endRow();
			layoutPanel.addLabel("Length");
			layoutPanel.addGrowingComponent(lengthLabel, false);
			layoutPanel.addSection();
			
			layoutPanel.relayout();
		}
		
		/** Set the file format to display. */
		public void setFileFormat(AudioFileFormat format) {
			this.format = format;
			
			if (this.format == null) {
				typeLabel.setText("-");
				channelsLabel.setText("-");
				sampleRateLabel.setText("-");
				encodingLabel.setText("-");
				lengthLabel.setText("-");
			} else {
				typeLabel.setText(this.format.getType().toString());
				AudioFormat fmt = this.format.getFormat();
				channelsLabel.setText(fmt.getChannels() + "");
				float sampleRate = fmt.getSampleRate();
				String sampleRateText = getSampleRateFormat().format(sampleRate) + " Hz";
				sampleRateLabel.setText(sampleRateText);
				int bits = fmt.getSampleSizeInBits();
				// A non-positive size, such as AudioSystem.NOT_SPECIFIED, drops the prefix: 16-bit
				// signed PCM shows "16-bit signed", an unknown size shows just "signed".
				String bitsText = (bits > 0) ? bits + "-bit " : "";
				encodingLabel.setText(bitsText + describeEncoding(fmt.getEncoding()));
				
				updateLength();
			}
		}
		
		/**
		 * Known encodings, including the two FloatEncoding constants, map to short names; any
		 * other encoding falls back to its own toString text.
		 */
		private String describeEncoding(AudioFormat.Encoding enc) {
			if (enc.equals(AudioFormat.Encoding.PCM_SIGNED))
				return "signed";
			if (enc.equals(AudioFormat.Encoding.PCM_UNSIGNED))
				return "unsigned";
			if (enc.equals(AudioFormat.Encoding.ALAW))
				return "A-law";
			if (enc.equals(AudioFormat.Encoding.ULAW))
				return "mu-law";
			if (enc.equals(FloatEncoding.FLOAT_32))
				return "float";
			if (enc.equals(FloatEncoding.FLOAT_64))
				return "double";
			
			return enc.toString();
		}
		
		private void updateLength() {
			// An unknown frame count shows "-"; otherwise seconds are frames divided by frame
			// rate, e.g. 441000 frames at 44100 frames per second gives 10.0 and displays "10 S".
			double lengthFrames = format.getFrameLength();
			if (lengthFrames == AudioSystem.NOT_SPECIFIED) {
				lengthLabel.setText("-");
			} else {
				double frameRate = format.getFormat().getFrameRate();
				double lengthSeconds = lengthFrames / frameRate;
				lengthLabel.setText(getLengthFormat().format(lengthSeconds) + " S");
			}
		}
		
		/** Listen for file select events. */
		public void propertyChange(PropertyChangeEvent e) {
			// Only selected-file changes are handled; every other chooser property event is
			// ignored.
			if (e.getPropertyName().equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
				File newFile = (File)e.getNewValue();
				if (newFile == null) {
					setFileFormat(null);
				} else {
					// Each of the three read failures clears the display instead of letting the
					// exception leave the listener.
					try {
						setFileFormat(AudioFiles.getFileFormat(newFile));
					} catch (FileNotFoundException x) {
						setFileFormat(null);
					} catch (FileIoException x) {
						setFileFormat(null);
					} catch (UnsupportedAudioFileTypeException x) {
						setFileFormat(null);
					}
				}
			}
		}
		
	}
	
	/**
	 * Package-level accessors through which the inner panel reaches the shared formats.
	 */
	static DecimalFormat getSampleRateFormat() {
		return sampleRateFormat;
	}
	
	static DecimalFormat getLengthFormat() {
		return lengthFormat;
	}
}
