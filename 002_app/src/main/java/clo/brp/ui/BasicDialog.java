package clo.brp.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/** A class for easy dialog building. */
public class BasicDialog extends JDialog {

	/** 
	 * An array with the buttons placed at the bottom of the dialog.
	 *
	 * @see #layoutButtons
	 * @see #getButton(int) 
	 */	
	protected AbstractButton[] buttons;

	/** Does this dialog have a preview button? */
	protected boolean hasPreview;

	/** The OK button, or null if the dialog has none. */
	protected JButton okButton;

	/** The apply button. Similar description to okButton above. */
	protected JButton applyButton;	

	/** The reset button. Similar description to okButton above. */
	protected JButton resetButton;	

	/** The preview button. Similar description to okButton above. */
	protected JButton previewButton;	

	/** The close button. Similar description to okButton above. */
	protected JButton closeButton;

	/** The cancel button. Similar description to okButton above. */
	protected JButton cancelButton;	

	/** The help button. Similar description to okButton above. */
	protected JButton helpButton;

	/** The extra component set with layoutButtons(). */
	protected Component extraComponent;

	/** The listeners registered for this object. */
	protected Set listeners;
	
	/** Used by setVisible to determine if location had been set or not. */
	private boolean locationSet;
	
	/** 
	 * Layout the buttons. Any previous content of the content pane is removed. The supplied
	 * buttons array is not used afterwards and can be reused.
	 * 
	 * @param buttons the buttons layed out in the usual fashion
	 * @param extraComponent an extra component to appear left of buttons. Can be null.
	 */
	protected void layoutButtons(AbstractButton[] buttons, Component extraComponent) {
		// The array is copied so the caller may reuse or change its own array afterwards;
		// getButton and subclasses read this copy.
		this.buttons = new AbstractButton[buttons.length];
		System.arraycopy(buttons, 0, this.buttons, 0, buttons.length);
		this.extraComponent = extraComponent;
		Box buttonBox = Box.createHorizontalBox();
		// With a null extra component nothing is added here, so the glue pushes the buttons to the
		// right edge.
		if (this.extraComponent != null) {
			buttonBox.add(Box.createHorizontalStrut(6));
			buttonBox.add(this.extraComponent);
			buttonBox.add(Box.createHorizontalStrut(6));
		}
		// The glue takes all spare width, keeping the extra component at the left and the buttons
		// at the right.
		buttonBox.add(Box.createHorizontalGlue());
		int l = this.buttons.length;
		if (l != 0) {
			buttonBox.add(Box.createHorizontalStrut(6));
			// Six-pixel struts go before the first button, between buttons and after the last;
			// with no buttons none are added.
			for (int i = 0; i != l; i++) {
				buttonBox.add(this.buttons[i]);
				if (i != l - 1) {
					buttonBox.add(Box.createHorizontalStrut(6));
				}
			}
			buttonBox.add(Box.createHorizontalStrut(6));
		}
		Box b = Box.createVerticalBox();
		b.add(Box.createVerticalStrut(6));
		b.add(buttonBox);
		b.add(Box.createVerticalStrut(6));
		// Clearing the content pane means anything added before this call is lost, so subclasses
		// add their content afterwards; the buttons stay in the SOUTH slot.
		getContentPane().removeAll();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(b, BorderLayout.SOUTH);
	}	

	/**
	 * Common initializatiation. Must be called by constructors. For dialogs built from
	 * scratch it must be called before any additions to content pane.
	 *
	 * @param buttons the buttons layed out in the usual fashion
	 * @param extraComponent an extra component to appear left of buttons. Can be null.
	 */
	protected void initLayout(AbstractButton[] buttons, Component extraComponent) {
		layoutButtons(buttons, extraComponent);
		// The notify methods cast every element to Lifecycle, so only Lifecycle objects may be
		// added; anything else makes them throw ClassCastException. The set is created here, so
		// nothing can be registered before initLayout runs.
		listeners = new HashSet();
	}

	/** 
	 * Sets default button for this dialog and clears its mnemonic. 
	 *
	 * @param button the button, must not be null
	 * @throw NullPointerException if button is null
	 */
	protected void setDefaultButton2(JButton button) {
		getRootPane().setDefaultButton(button);
		// A mnemonic of zero clears it, so the default button, reached with Enter, shows no
		// underlined letter.
		button.setMnemonic(0);
	}

	/** Make hitting the esc key tantamount to clicking input button. */
	private void bindEscapeKey(final JButton button) {
		// Bound on the root pane with the focused-ancestor condition, so Escape works whichever
		// child of the dialog has focus; doClick runs the same listeners as a mouse click.
		getRootPane().registerKeyboardAction(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					button.doClick();
				}
			}, 
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
		);
	}

	/**
	 * Constructs a dialog where the buttons to show and their characteristics are supplied as arguments.
	 *	
	 * @param buttons bit mask of the buttons to show for this dialog
	 * @param showMnemonic set to whether mnemonics are shown in the buttons of this dialog or not
	 * @param defaultIsButton1 set to whether the first button in lists is set to be the default button of this 
	 *				dialog or not.
	 */
	public BasicDialog(final Frame owner, int buttons, boolean showMnemonic, boolean defaultIsButton1) {
		this(owner, buttons, showMnemonic, defaultIsButton1, null);
	}

	/** This version also has an extra component left of the buttons. */
	public BasicDialog(Frame owner, int buttons, boolean showMnemonic, boolean defaultIsButton1, Component extraComp) {
		super(owner);
		// The dialog has no size yet, so this placement is provisional; setVisible positions it
		// again on first show.
		if (owner != null) {
			setLocationRelativeTo(owner);
		}
		// createButtons runs after super(owner) because it uses the root pane for the default
		// button and the Escape binding.
		initLayout(createButtons(buttons, showMnemonic, defaultIsButton1), extraComp);
	}
	
	/**
	 * Constructs a dialog where the buttons to show and their characteristics are supplied as arguments.
	 *	
	 * @param buttons bit mask of the buttons to show for this dialog
	 * @param showMnemonic set to whether mnemonics are shown in the buttons of this dialog or not
	 * @param defaultIsButton1 set to whether the first button in lists is set to be the default button of this 
	 *				dialog or not.
	 */
	public BasicDialog(final Dialog owner, int buttons, boolean showMnemonic, boolean defaultIsButton1) {
		this(owner, buttons, showMnemonic, defaultIsButton1, null);
	}

	/** This version also has an extra component left of the buttons. */
	public BasicDialog(Dialog owner, int buttons, boolean showMnemonic, boolean defaultIsButton1, Component extraComp) {
		super(owner);
		if (owner != null) {
			setLocationRelativeTo(owner);
		}
		initLayout(createButtons(buttons, showMnemonic, defaultIsButton1), extraComp);
	}

	/**
	 * Creates the buttons for an instantiation with the supplied charactersitics.
	 *
	 * @param buttons bit mask of the buttons to show for this dialog
	 * @param showMnemonic set to whether mnemonics are shown in the buttons of this dialog or not
	 * @param defaultIsButton1 set to whether the first button in lists is set to be the default button of this 
	 *				dialog or not.
	 */
	protected JButton[] createButtons(int buttons, boolean showMnemonic, boolean defaultIsButton1) {
		// Button order follows bit order: 1 OK, 2 Apply, 4 Reset, 8 Preview, 0x10 Close, 0x20
		// Cancel, 0x40 Help. For example 0x21 gives OK then Cancel, and with defaultIsButton1 OK
		// becomes the default button. Each created button is also stored in its field, so
		// getButton returns null for bits not requested.
		List bs = new ArrayList();
		if ((buttons & 1) != 0) {
			okButton = new JButton("OK");
			if (showMnemonic) {
				okButton.setMnemonic('O');
			}
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// OK hides the dialog only when validation passes, and notifies listeners
					// after hiding; unlike Apply it does not call beforeApply.
					if (validateInput()) {
						setVisible(false);
						notifyApply();
					}
				}
			});
			bs.add(okButton);
		}
		if ((buttons & 2) != 0) {
			applyButton = new JButton("Apply");
			if (showMnemonic) {
				applyButton.setMnemonic('A');
			}
			applyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					apply();
				}
			});
			bs.add(applyButton);
		}
		if ((buttons & 4) != 0) {
			resetButton = new JButton("Reset");
			if (showMnemonic) {
				resetButton.setMnemonic('R');
			}
			resetButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onReset();
				}
			});
			bs.add(resetButton);
		}
		if ((buttons & 8) != 0) {
			previewButton = new JButton("Preview");
			if (showMnemonic) {
				previewButton.setMnemonic('P');
			}
			previewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onPreview();
					notifyPreview();
				}
			});
			bs.add(previewButton);
			// Recorded so Cancel knows whether listeners may have seen a preview and need a reset.
			hasPreview = true;
		}
		if ((buttons & 0x10) != 0) {
			closeButton = new JButton("Close");
			if (showMnemonic) {
				closeButton.setMnemonic('C');
			}
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onClose();
					setVisible(false);
				}
			});
			bs.add(closeButton);
		}
		if ((buttons & 0x20) != 0) {
			// Cancel never gets a mnemonic, even with showMnemonic; Escape is bound to it instead.
			cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onCancel();
					// Without a Preview button listeners are not told about a cancel, since
					// nothing was previewed.
					if (hasPreview) {
						notifyCancel();
					}
					setVisible(false);
				}
			});
			bs.add(cancelButton);
			bindEscapeKey(cancelButton);
		}
		if ((buttons & 0x40) != 0) {
			helpButton = new JButton("Help");
			if (showMnemonic) {
				helpButton.setMnemonic('H');
			}
			helpButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onHelp();
				}
			});
			bs.add(helpButton);
		}
		
		// With no bits set the list is empty and no default button is set.
		if (defaultIsButton1 && bs.size() != 0) {
			setDefaultButton2((JButton) bs.get(0));
		}
		return (JButton[]) bs.toArray(new JButton[0]);
	}
	
	/**
	 * Called when apply is pressed. Calls beforeApply() and then notifies registered objects.
	 */
	protected void apply() {
		beforeApply();
		notifyApply();
	}

	/** 
	 * Only applies the location as a one-off thing. In other words, computes location once on first call.
	 * This way it can be relocated by calling setLocation(). More importantly, it can also be relocated
	 * by calling setLocationRelativeTo().
	 * 
	 * @param visible set to whether dialog is to be shown or hidden
	 */
	public void setVisible(boolean visible) {
		// Only the first show positions the dialog; later shows keep wherever it was moved to.
		// With no owner, setLocationRelativeTo(null) centres it on the screen.
		if (visible && !locationSet) {
			setLocationRelativeTo(getOwner());
	 		locationSet = true;
		}
		super.setVisible(visible);
	}

	/** 
	 * Notifies registered objects that apply action was started.
	 */
	protected void notifyApply() {
		// Apply maps to start(), preview to stop() and cancel to reset() on each Lifecycle
		// listener; the set's iteration order is unspecified.
		for (Iterator i = listeners.iterator(); i.hasNext(); ) {
			((Lifecycle) i.next()).start();
		}
	}

	/** 
	 * Notifies registered objects of a preview.
	 */
	protected void notifyPreview() {
		for (Iterator i = listeners.iterator(); i.hasNext(); ) {
			((Lifecycle) i.next()).stop();
		}
	}

	/** 
	 * Notifies registered listeners of the supplied list that the user canceled the dialog. 
	 * Relevant only if preview is supported. 
	 */
	protected void notifyCancel() {
		for (Iterator i = listeners.iterator(); i.hasNext(); ) {
			((Lifecycle) i.next()).reset();
		}
	}

	/**
	 * Validate dialog box input. Called when OK is pressed; the dialog is closed only if it returns true.
	 * To be implemented by child classes. Always succeeds in base class.
	 *
	 * @return true if validation succeeded
	 */
	protected boolean validateInput() {
		return true;
	}

	/** 
	 * Hook method that is called when apply is pressed, before registered objects are notified. Empty
	 * implementation in base class.
	 */
	protected void beforeApply() {
	}
	
	/**
	 * Hook method that is called when a button of same type is pressed. Empty implementation in base class.
	 */
	protected void onReset() {
	}

	/**
	 * Hook method that is called before the preview actions are notified to registered object. Empty implementation 
	 * in base class. 
	 */
	protected void onPreview() {
	}

	/**
	 * Hook method that is called when a button of same type is pressed. Empty implementation in base class.
	 */
	protected void onClose() {
	}

	/**
	 * Hook method that is called when a button of same type is pressed. Empty implementation in base class.
	 */
	protected void onCancel() {
	}

	/**
	 * Hook method that is called when a button of same type is pressed. Empty implementation in base class.
	 */
	protected void onHelp() {
	}

	/**
	 * Get a button based on its code. The button must have been created with createButtons() for
	 * this to return a button.
	 *
	 * @param button the button code as used in the constructors' bit mask
	 * @return resulting button, or null if it was not created.
	 * @throw IllegalArgumentException if button is not a valid button code
	 */
	protected AbstractButton getButton(int button) throws IllegalArgumentException {
		JButton b = null;
		// Only single bit values are accepted; a combined mask such as 3 throws.
		switch (button) {
			case 1:
				b = okButton;
				break;
			case 2:
				b = applyButton;
				break;
			case 4:
				b = resetButton;
				break;
			case 8:
				b = previewButton;
				break;
			case 16:
				b = closeButton;
				break;
			case 32:
				b = cancelButton;
				break;
			case 64:
				b = helpButton;
				break;
			default:
				throw new IllegalArgumentException("Input button code is not correct.");
		}
		return b;
	}

	/** Builds a panel with one label for each line of the text. */
	public static JPanel createMessagePanel(String text) {
		JPanel panel = new JPanel();
		// Zero rows with one column gives one row per label, however many lines there are.
		panel.setLayout(new GridLayout(0, 1));
		// split drops trailing empty strings, so a final newline adds no empty label; a null text
		// throws NullPointerException.
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			JLabel label = new JLabel(lines[i]);
			label.setForeground(Color.black);
			panel.add(label);
		}	
		return panel;
	}	
}
