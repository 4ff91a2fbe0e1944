/*
 * Modal dialog that lists the named audio input devices offered by the device sources and lets the
 * user pick one. getInstance builds a single instance using the frame given to setParentFrame. The
 * constructor and each show call run refreshDevices, which rebuilds the devices array and the
 * combo box together so that combo index i always names devices[i]. It then preselects the entry
 * matching MainFrame's current device. getSelectedDevice maps the combo index back into that array
 * and returns null when no device was found.
 */
package clo.brp.raven.ui;

import app.raven.config.plugin.AudioInputDevice;
import app.raven.config.plugin.DeviceSource;
import clo.brp.ui.BasicDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class InputDeviceSelectionDialog extends BasicDialog
{
	private static Frame parentFrame;
	private static InputDeviceSelectionDialog instance;
	private AudioInputDevice[] devices;
	private JComboBox deviceCombo;

	public static InputDeviceSelectionDialog getInstance()
	{
		if (instance == null)
		{
			instance = new InputDeviceSelectionDialog();
		}
		return instance;
	}

	public static void setParentFrame(Frame frame)
	{
		parentFrame = frame;
	}

	public void show()
	{
		refreshDevices();
		super.show();
	}

	public AudioInputDevice getSelectedDevice()
	{
		// When no device was found the combo still holds one placeholder entry, so its index must
		// not be used against the empty array.
		if (this.devices.length > 0)
		{
			return this.devices[this.deviceCombo.getSelectedIndex()];
		}
		return null;
	}

	private InputDeviceSelectionDialog()
	{
		super(parentFrame, 1, true, true);
		setTitle("Select Audio Input Device");
		setModal(true);

		buildUi();
		refreshDevices();
	}

	protected void refreshDevices()
	{
		// Clearing first stops repeated refreshes from duplicating entries.
		this.deviceCombo.removeAllItems();

		DeviceSource[] dsources = AudioPlugins.getPlugins();
		if (dsources.length == 0)
		{
			this.devices = new AudioInputDevice[0];
			this.deviceCombo.addItem("No Devices Available");
			return;
		}
		ArrayList ids = new ArrayList();

		for (int index1 = 0; index1 < dsources.length; index1++)
		{
			AudioInputDevice[] sourceIds = dsources[index1].getDevices();
			for (int index2 = 0; index2 != sourceIds.length; index2++)
			{
				String deviceName = sourceIds[index2].getName();
				// Devices with a null or empty name are dropped, so they never get a combo
				// position.
				if ((deviceName != null) && (deviceName.length() > 0))
				{
					ids.add(sourceIds[index2]);
				}
			}
		}
		this.devices = new AudioInputDevice[ids.size()];

		// The sources exist but none of them has a named device, so this falls back to the same
		// placeholder as the no-source case.
		if (this.devices.length == 0)
		{
			this.devices = new AudioInputDevice[0];
			this.deviceCombo.addItem("No Devices Available");
			return;
		}
		this.devices = ((AudioInputDevice[]) ids
				.toArray(this.devices));

		for (int iid = 0; iid < this.devices.length; iid++)
		{
			AudioInputDevice id = this.devices[iid];
			// The label joins the device name and the source name: a device Mic on source Line
			// reads Mic (Line).
			String label = id.getName() + " (" + id.getSource().getName()
					+ ")";
			if ((label == null) || (label.equals("")))
			{
				label = "Unknown Device";
			}
			this.deviceCombo.addItem(label);
		}
		AudioInputDevice selectedDevice = MainFrame.getSelectedInputDevice();
		if (selectedDevice != null)
		{
			for (int index = 0; index < this.devices.length; index++)
			{
				// Devices are matched by device name and source name, not by identity, because the
				// array is rebuilt on every refresh. The first match wins, and with no match the
				// combo keeps its first entry selected.
				if ((this.devices[index].getName().equals(selectedDevice.getName())) &&
						(this.devices[index].getSource().getName().equals(selectedDevice
								.getSource().getName())))
				{
					this.deviceCombo.setSelectedIndex(index);
					break;
				}
			}
		}
	}

	private void buildUi()
	{
		this.deviceCombo = new JComboBox();

		JPanel panel = new JPanel();
		panel.add(this.deviceCombo);

		// Axis 1 stacks the two message lines vertically.
		Box box = new Box(1);
		JLabel labelTop = new JLabel(
				"Please select an audio input device. This device");
		labelTop.setForeground(Color.black);
		box.add(labelTop);
		JLabel labelBottom = new JLabel(
				"will be used by Raven Lite for recording.");

		labelBottom.setForeground(Color.black);
		box.add(labelBottom);
		box.setBorder(new EmptyBorder(new Insets(12, 12, 0, 12)));

		JPanel messagePanel = new JPanel(new BorderLayout());
		JPanel outerMessagePanel = new JPanel();
		outerMessagePanel.add(box);
		messagePanel.add(outerMessagePanel, "North");
		messagePanel.add(panel, "Center");

		getContentPane().add(messagePanel, "Center");
		setSize(500, 160);
		// Positions the dialog relative to the frame that was set before the first getInstance
		// call.
		setLocationRelativeTo(parentFrame);
	}
}
