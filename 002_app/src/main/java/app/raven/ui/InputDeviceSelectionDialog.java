/*
 * Modal dialog that lets the user pick one audio input device from those reported by every input
 * plugin. getInstance lazily builds a single shared dialog whose constructor reads the static
 * parent frame, so setParentFrame only affects the dialog if it is called before the first
 * getInstance. Each show() rebuilds the device list through refreshDevices, which keeps only
 * devices with a non-empty description, adds one combo entry per kept device and preselects the
 * entry matching MainFrame's current input device. getSelectedDevice maps the combo index back
 * into the devices array, which is kept index-aligned with the combo entries.
 */
package app.raven.ui;

import app.raven.config.plugin.AudioInputDevice;
import app.raven.config.plugin.AudioInputDeviceProvider;
import clo.brp.ui.BasicDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class InputDeviceSelectionDialog extends BasicDialog {
	private static Frame parentFrame;
	private static InputDeviceSelectionDialog instance;
	private JComboBox deviceCombo;
	private AudioInputDevice[] devices;
	
	public static InputDeviceSelectionDialog getInstance() {
		if (instance == null) {
			instance = new InputDeviceSelectionDialog();
		}
		return instance;
	}
	
	public static void setParentFrame(Frame owner) {
		parentFrame = owner;
	}
	
	/**
	 * Rebuilding before showing makes the list reflect what the plugins report at that moment, not
	 * at construction time.
	 */
	public void show() {
		refreshDevices();
		super.show();
	}
	
	public AudioInputDevice getSelectedDevice() {
		// With no devices the combo holds only the "No Devices Available" placeholder, so its
		// index must not be used on the empty array; null is returned instead.
		if (devices.length > 0) {
			return devices[deviceCombo.getSelectedIndex()];
		} else {
			return null;
		}
	}
	
	private InputDeviceSelectionDialog() {
		super(parentFrame, 1, true, true);
		setTitle("Select Audio Input Device");
		setModal(true);
		
		// buildLayout must run first because it creates deviceCombo, which refreshDevices clears
		// and fills.
		buildLayout();
		refreshDevices();
	}
	
	private void refreshDevices() {
		deviceCombo.removeAllItems();
		AudioInputDeviceProvider[] plugins = AudioInputPluginFactory.getInputPlugins();
		
		if (plugins.length == 0) {
			devices = new AudioInputDevice[0];
			deviceCombo.addItem("No Devices Available");
			return;
		}
		
		// Devices are collected in plugin order, then in each plugin's device order, and the combo
		// entries follow the same order.
		ArrayList devicesArray = new ArrayList();
		int deviceCount = 0;
		for (int i = 0; i < plugins.length; i++) {
			AudioInputDevice[] deviceArray = plugins[i].getDevices();
			for (int j = 0; j != deviceArray.length; j++) {
				String deviceName = deviceArray[j].getDescription();
				
				// Devices with a null or empty description are dropped, e.g. a plugin reporting
				// three devices, one described as "", yields two entries.
				if (deviceName != null && deviceName.length() > 0) {
					devicesArray.add(deviceArray[j]);
				}
			}
		}
		deviceCount = devicesArray.size();
		devices = new AudioInputDevice[deviceCount];
		
		// If every device was filtered out, the same placeholder is shown as when there are no
		// plugins.
		if (devices.length == 0) {
			devices = new AudioInputDevice[0];
			deviceCombo.addItem("No Devices Available");
			return;
		}
		
		devices = (AudioInputDevice[])devicesArray.toArray(devices);
		for (int i = 0; i < devices.length; i++) {
			AudioInputDevice device = devices[i];
			
			String deviceString = device.getDescription() + " (" + device.getDeviceType().getDescription() + ")";
			
			// If the device string is null or empty, place a marker text.
			if (deviceString == null || deviceString.equals("")) {
				deviceString = "Unknown Device";
			}
			
			deviceCombo.addItem(deviceString);
		}
		
		// The earlier choice is matched by description and device-type description rather than by
		// identity; with no match the combo keeps the first entry selected.
		AudioInputDevice previousDevice = MainFrame.getInputDevice();
		for (int i = 0; i != devices.length; i++) {
			if (devices[i].getDescription().equals(previousDevice.getDescription()) &&
					devices[i].getDeviceType().getDescription().equals(previousDevice.getDeviceType().getDescription())) {
				deviceCombo.setSelectedIndex(i);
				break;
			}
		}
	}
	
	private void buildLayout() {
		deviceCombo = new JComboBox();
		JPanel deviceComboPanel = new JPanel();
		deviceComboPanel.add(deviceCombo);
		
		Box textPanel = new Box(BoxLayout.Y_AXIS);
		JLabel textLabel = new JLabel("Please select an audio input device. This device");
		textLabel.setForeground(Color.black);
		textPanel.add(textLabel);
		textLabel = new JLabel("will be used by Raven Lite for recording.");
		textLabel.setForeground(Color.black);
		textPanel.add(textLabel);
		textPanel.setBorder(new EmptyBorder(new Insets(12, 12, 0, 12)));
		
		JPanel contentPane = new JPanel(new BorderLayout());
		JPanel textCenterPanel = new JPanel();
		textCenterPanel.add(textPanel);
		contentPane.add(textCenterPanel, BorderLayout.NORTH);
		contentPane.add(deviceComboPanel, BorderLayout.CENTER);
		
		getContentPane().add(contentPane, BorderLayout.CENTER);
		setSize(500, 160);
		setLocationRelativeTo(parentFrame);
	}
}
