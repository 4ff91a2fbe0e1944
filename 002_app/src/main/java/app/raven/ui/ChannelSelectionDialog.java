package app.raven.ui;

import clo.brp.ui.BasicDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog kept as a single shared instance. open() refills it with one entry per channel, so
 * the combo index equals the zero-based channel number.
 */
public class ChannelSelectionDialog extends BasicDialog {
	
	/** The shared dialog instance. */
	private static ChannelSelectionDialog instance;
	
	/** The parent frame. */
	private static Frame parentFrame;
	
	/** The channel selector. */
	private JComboBox channelCombo;
	
	/** Construct the dialog. */
	private ChannelSelectionDialog() {
		// The dialog is built on the first open(), so setParentFrame must be called before that. A
		// later parent change does not reach the existing instance.
		super(parentFrame, 1, true, true);
		setTitle("Multiple Channels Available");
		setModal(true);
		
		JPanel channelPanel = new JPanel();
		channelCombo = new JComboBox();
		channelPanel.add(channelCombo);
		
		Box messagePanel = new Box(BoxLayout.Y_AXIS);
		JLabel messageLabel = new JLabel("The sound that you are opening contains multiple");
		messageLabel.setForeground(Color.black);
		messagePanel.add(messageLabel);
		messageLabel = new JLabel("channels. Select the channel that you want to open.");
		messageLabel.setForeground(Color.black);
		messagePanel.add(messageLabel);
		messagePanel.add(channelPanel);
		
		getContentPane().add(messagePanel, BorderLayout.CENTER);
		setSize(400, 140);
		setLocationRelativeTo(parentFrame);
	}
	
	/**
	 *	Obtain the selected channel.
	 *
	 *	@return		The selected channel (zero-based).
	 */
	public int getSelectedChannel() {
		return channelCombo.getSelectedIndex();
	}
	
	/**
	 *	Populate the channel selection combo box.
	 *
	 *	@param	channels	The number of channels in the file.
	 */
	private void populateChannels(int channels) {
		// Clearing first drops the entries of the previous file. For 3 channels the items are
		// "Channel 1" to "Channel 3" at indices 0 to 2. Zero channels leaves the combo empty, and
		// getSelectedChannel then returns -1.
		channelCombo.removeAllItems();
		for (int i = 0; i < channels; i++) {
			channelCombo.addItem("Channel " + (i + 1));
		}
	}
	
	/**
	 *	Open the shared dialog instance.
	 *
	 *	@param	channels	The number of channels in the file.
	 *	@return				The dialog instance.
	 */
	public static ChannelSelectionDialog open(int channels) {
		if (instance == null) {
			instance = new ChannelSelectionDialog();
		}
		instance.populateChannels(channels);
		return instance;
	}
	
	/** Set the parent frame. */
	public static void setParentFrame(Frame owner) {
		parentFrame = owner;
	}
}
