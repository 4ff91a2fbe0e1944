/*
 * Shared open dialog for sound files. It adds the file filters, starts in the directory saved in
 * preferences and, unless the UI is compact, shows a side panel describing the audio format of the
 * selected file. That panel listens to the chooser's property changes. When the selected file
 * changes, the panel asks AudioFiles for the file's format and fills in the type, channels, sample
 * rate, encoding and length labels. It shows a dash in each label when there is no file or the
 * format cannot be read. Two shared DecimalFormat instances set the precision of the rate and
 * length text.
 */
package clo.brp.raven.ui;

import clo.brp.exception.FileIoException;
import clo.brp.exception.FileNotFoundException;
import clo.brp.exception.UnsupportedAudioFileTypeException;
import clo.brp.media.javasound.JavaSoundEncodings;
import app.raven.Application;
import audio.signal.AudioFiles;
import clo.brp.ui.EasyLayoutPanel;
import clo.brp.ui.FileChooser;
import audio.util.ComponentSizer;
import audio.util.DemoSaveGuard;
import audio.util.FileFilters;
import audio.util.PreferenceUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DecimalFormat;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

public class OpenFileChooser extends FileChooser
{
	/**
	 * This is a preference key, not a path. restoreDirectory looks up the stored directory under
	 * it, and getDefaultDirectory exposes the key so other code can use the same entry.
	 */
	private static final String defaultDirectory = Application
			.prefixKey("ui.openFileChooser.defaultDirectory");

	public static String getDefaultDirectory()
	{
		return defaultDirectory;
	}

	private _AccessoryPanel accessoryPanel;
	private static OpenFileChooser instance;
	/**
	 * Up to three decimals for the sample rate: 44100.0 shows as 44100 and 11025.5 as 11025.5.
	 */
	private static final DecimalFormat preciseFormat = new DecimalFormat(
			"#.###");
	/**
	 * One decimal for the length in seconds, so 12.345 shows as 12.3.
	 */
	private static final DecimalFormat roughFormat = new DecimalFormat("#.#");

	static
	{
		DemoSaveGuard.initUi();
	}

	public static OpenFileChooser getInstance()
	{
		// The filters are added only when the instance is first created. The accept-all filter is
		// then selected, so all files are listed at first.
		if (instance == null)
		{
			instance = new OpenFileChooser();

			FileFilter[] filters = FileFilters.getFilters();
			for (int index = 0; index != filters.length; index++)
			{
				FileFilter filter = filters[index];
				instance.addChoosableFileFilter(filter);
			}
			instance.setFileFilter(instance.getAcceptAllFileFilter());
		}
		return instance;
	}

	private OpenFileChooser()
	{
		setDialogTitle("Open...");
		setMultiSelectionEnabled(false);

		initAccessory();
		restoreDirectory();
	}

	private void initAccessory()
	{
		// In compact mode no accessory is built, and accessoryPanel stays null.
		if (ComponentSizer.isCompact())
		{
			return;
		}
		this.accessoryPanel = new _AccessoryPanel();
		setAccessory(this.accessoryPanel);
		addPropertyChangeListener(this.accessoryPanel);
	}

	private void restoreDirectory()
	{
		// When no path is stored, no directory is set here.
		String pathname = PreferenceUtil.getString(defaultDirectory, null);
		if (pathname != null)
		{
			File directory = new File(pathname);
			setCurrentDirectory(directory);
		}
	}

	static DecimalFormat getPreciseFormat()
	{
		return preciseFormat;
	}

	static DecimalFormat getRoughFormat()
	{
		return roughFormat;
	}

	private class _AccessoryPanel extends Box implements PropertyChangeListener
	{
		private AudioFileFormat format;
		private EasyLayoutPanel layoutPanel;
		private JLabel typeLabel;
		private JLabel channelsLabel;
		private JLabel sampleRateLabel;
		private JLabel encodingLabel;
		private JLabel lengthLabel;
		private final OpenFileChooser owner;

		public _AccessoryPanel()
		{
			// Axis 1 stacks the format table above the spacer vertically.
			super(1);
			this.owner = OpenFileChooser.this;

			initLabels();
			layoutPanels();
			// Every label starts as a dash until a file is chosen.
			updateFormat((AudioFileFormat) null);
		}

		private void initLabels()
		{
			this.layoutPanel = new EasyLayoutPanel();

			this.typeLabel = new JLabel();
			this.typeLabel.setForeground(Color.black);

			this.channelsLabel = new JLabel();
			this.channelsLabel.setForeground(Color.black);

			this.sampleRateLabel = new JLabel();
			this.sampleRateLabel.setForeground(Color.black);

			this.encodingLabel = new JLabel();
			this.encodingLabel.setForeground(Color.black);

			this.lengthLabel = new JLabel();
			this.lengthLabel.setForeground(Color.black);
		}

		private void layoutPanels()
		{
			fillLayout();

			add(this.layoutPanel);
			// The 200-pixel-wide rigid area gives the column a minimum width even when the labels
			// are short.
			add(Box.createRigidArea(new Dimension(200, 1)));
		}

		private void fillLayout()
		{
			this.layoutPanel.addHeading("Sound File Format");
			this.layoutPanel.newRow();
			this.layoutPanel.addLabel("Type");
			this.layoutPanel.addComponent(this.typeLabel, false);
			this.layoutPanel.newRow();
			this.layoutPanel.addLabel("Channels");
			this.layoutPanel.addComponent(this.channelsLabel, false);
			this.layoutPanel.newRow();
			this.layoutPanel.addLabel("Sample Rate");
			this.layoutPanel.addComponent(this.sampleRateLabel, false);
			this.layoutPanel.newRow();
			this.layoutPanel.addLabel("Encoding");
			this.layoutPanel.addComponent(this.encodingLabel, false);
			this.layoutPanel.newRow();
			this.layoutPanel.addLabel("Length");
			this.layoutPanel.addComponent(this.lengthLabel, false);
			this.layoutPanel.endSection();
			this.layoutPanel.addFiller();
		}

		public void updateFormat(AudioFileFormat fileFormat)
		{
			this.format = fileFormat;

			if (this.format == null)
			{
				this.typeLabel.setText("-");
				this.channelsLabel.setText("-");
				this.sampleRateLabel.setText("-");
				this.encodingLabel.setText("-");
				this.lengthLabel.setText("-");
			}
			else
			{
				this.typeLabel.setText(this.format.getType().toString());

				AudioFormat audioFormat = this.format.getFormat();
				this.channelsLabel.setText(""
						+ audioFormat.getChannels());

				float sampleRate = audioFormat.getSampleRate();
				String str = OpenFileChooser.getPreciseFormat().format(sampleRate)
						+ " Hz";
				this.sampleRateLabel.setText(str);

				int sampleSize = audioFormat.getSampleSizeInBits();

				// The sample size is added only when it is positive. A size of 16 with PCM_SIGNED
				// gives 16-bit signed, while a size of -1 gives just signed.
				str = sampleSize > 0 ? "" + sampleSize + "-" + "bit " : "";

				str = str + describeEncoding(audioFormat.getEncoding());
				this.encodingLabel.setText(str);

				updateLength();
			}
		}

		private String describeEncoding(AudioFormat.Encoding encoding)
		{
			// Known encodings map to short words, and any other encoding falls back to its own
			// toString.
			if (encoding.equals(AudioFormat.Encoding.PCM_SIGNED))
			{
				return "signed";
			}
			if (encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED))
			{
				return "unsigned";
			}
			if (encoding.equals(AudioFormat.Encoding.ALAW))
			{
				return "A-law";
			}
			if (encoding.equals(AudioFormat.Encoding.ULAW))
			{
				return "mu-law";
			}
			if (encoding.equals(JavaSoundEncodings.PCM_FLOAT))
			{
				return "float";
			}
			if (encoding.equals(JavaSoundEncodings.PCM_DOUBLE))
			{
				return "double";
			}
			return encoding.toString();
		}

		private void updateLength()
		{
			// A frame length of -1 means the length is not specified, so a dash is shown instead
			// of a duration.
			if (this.format.getFrameLength() == -1.0D)
			{
				this.lengthLabel.setText("-");
			}
			else
			{
				double d = AudioFiles.getDurationSeconds(this.format);
				String str = OpenFileChooser.getRoughFormat().format(d) + " S";

				this.lengthLabel.setText(str);
			}
		}

		public void propertyChange(PropertyChangeEvent event)
		{
			String str = event.getPropertyName();

			// Any other property change, such as a change of directory, is ignored.
			if (str.equals("SelectedFileChangedProperty"))
			{
				File file = (File) event.getNewValue();

				if (file == null)
				{
					updateFormat((AudioFileFormat) null);
				}
				else
				{
					// Each read failure, whether a missing file, an I/O error or an unsupported
					// type, resets the panel to dashes and reports nothing.
					try
					{
						AudioFileFormat fileFormat = AudioFiles
								.getAudioFileFormat(file);
						updateFormat(fileFormat);
					}
					catch (FileNotFoundException ex)
					{
						updateFormat((AudioFileFormat) null);
					}
					catch (FileIoException ex)
					{
						updateFormat((AudioFileFormat) null);
					}
					catch (UnsupportedAudioFileTypeException ex)
					{
						updateFormat((AudioFileFormat) null);
					}
				}
			}
		}
	}
}
