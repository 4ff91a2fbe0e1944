package app.raven.ui;

import app.error.ErrorReporter;
import clo.brp.ui.BasicDialog;
import clo.brp.ui.DoubleTextField;
import clo.brp.ui.EasyLayoutPanel;
import app.util.DemoRestrictions;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Single modal dialog for amplifying either the entire sound or the active selection, by a factor
 * or to a target RMS amplitude.
 */
public class AmplifyDialog extends BasicDialog {
    /** The frame that will be the parent of this dialog. */
    private static Frame ownerFrame;

    /** The unique instance of the amplify dialog. */
    private static AmplifyDialog instance;

    /** True if an active selection exists. */
    private boolean accepted;

    /** The "Entire Sound" radio button. */
    private JRadioButton entireSoundButton;

    /** The "Active Selection" radio button. */
    private JRadioButton selectionButton;

    /** The "Multiply by factor:" radio button. */
    private JRadioButton factorButton;

    /** The "Make RMS amplitude of active selection:" radio button. */
    private JRadioButton rmsButton;

    /** Contains the factor input. */
    private DoubleTextField factorField;
    
    /** Contains the RMS sample value input. */
    private DoubleTextField rmsField;

    /** If the dialog returns from show() because user clicked OK. */
    private boolean confirmed;

    static {
        DemoRestrictions.ensureClassesLoaded();
    }

    /**
     * Sets the owner frame of this dialog.
     * 
     * @param f The frame that will be the parent of this dialog.
     */
    public static void setOwnerFrame(Frame f) {
        ownerFrame = f;
    }

    /**
     * Gets the unique instance of the amplify dialog.
     * 
     * @return The unique instance of the amplify dialog.
     */
    public static AmplifyDialog getInstance() {
        if (instance == null) {
            // The owner frame is captured only here, on the first call.
            instance = new AmplifyDialog(ownerFrame);
        }
        return instance;
    }

    /**
     * Constructor.
     * 
     * @param owner The frame that will be the parent of this dialog.
     */
    private AmplifyDialog(Frame owner) {
        super(owner, 33,
                true, true);
        setTitle("Amplify Sound");
        setModal(true);
        initRadioButtons();
        layoutPanel();
        // Run once the controls exist so the initial enabled state matches the accepted flag.
        updateEnabledState();
        pack();
    }

    private void initRadioButtons() {
        //portion
        entireSoundButton = new JRadioButton("Entire Sound");
        selectionButton = new JRadioButton("Active Selection");

        // Two separate groups: one picks the portion and the other the mode, so one button from
        // each stays selected.
        ButtonGroup g = new ButtonGroup();
        g.add(entireSoundButton);
        g.add(selectionButton);
        
        //mode
        factorButton = new JRadioButton("Multiply by factor:");
        rmsButton = new JRadioButton("Make RMS amplitude of active selection:");

        ButtonGroup g2 = new ButtonGroup();
        g2.add(factorButton);
        g2.add(rmsButton);
        
        //text fields
        factorField = new DoubleTextField(6);
        rmsField = new DoubleTextField(6);
        rmsField.setMinimum(0.0); //must be non-negative value 

        //initial state
        entireSoundButton.setSelected(true);
        factorButton.setSelected(true);

        // One listener for all four buttons: any change re-derives which buttons and fields are
        // enabled.
        ActionListener listener = new ActionListener() {
            private final AmplifyDialog dialog;
	        {
	            this.dialog = AmplifyDialog.this;
	        }
	        public void actionPerformed(ActionEvent e) {
                refreshState(dialog);
            }
        };
        entireSoundButton.addActionListener(listener);
        selectionButton.addActionListener(listener);
        factorButton.addActionListener(listener);
        rmsButton.addActionListener(listener);

    }

    /**
     * Lays out the content panel.
     */
    private void layoutPanel() {
        EasyLayoutPanel c = new EasyLayoutPanel();

        //portion
        c.addTitledSection("Portion");
        c.endRow();
        c.addComponent(entireSoundButton);
        c.addComponent(selectionButton);

        c.endRow();

        c.addComponent(factorButton);
        c.addComponent(factorField);
        c.endRow();
        c.addComponent(rmsButton);
        c.addComponent(rmsField);

        c.relayout();
        getContentPane().add(c, BorderLayout.CENTER);
    }

    private void updateEnabledState() {
        // Without an active selection, the selection-only choices fall back to their defaults
        // before being disabled, so a disabled button is never left selected.
        if (!isAccepted()) {
            if (selectionButton.isSelected())
                entireSoundButton.setSelected(true);
            if (rmsButton.isSelected())
                factorButton.setSelected(true);
        }
        selectionButton.setEnabled(isAccepted());
        rmsButton.setEnabled(isAccepted());
        // Each text field is usable only while its mode button is selected.
        factorField.setEnabled(factorButton.isSelected());
        rmsField.setEnabled(rmsButton.isSelected());
    }

    /**
     * True if an active selection exists.
     * 
     * @return True if an active selection exists.
     */
    public boolean isAccepted() {
        return accepted;
    }

    /**
     * True if an active selection exists.
     * 
     * @param accepted True if an active selection exists.
     */
    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
        // Applies the enabled states at once, which may reset selection-only choices to their
        // defaults.
        updateEnabledState();
    }

    /**
     * Shows the dialog and waits for OK or Cancel.
     * 
     * @return The settings specified.
     */
    public Object showDialog() {
        // Cleared before showing; only validateInput sets it, so closing any other way yields
        // null.
        confirmed = false;
        show();
        // show() returns only after the modal dialog closes.
        return confirmed ? getSettings() : null;
    }

    /**
     * Gets the settings specified.
     * 
     * @return The settings specified.
     */
    public Object getSettings() {
        // Validates again so a direct call cannot build settings from an unparsable field; on
        // failure an error dialog is shown and null is returned.
        if (!validateInput2()) {
            return null;
        }
        var o = new Object() {
        public int portion;
        /* mode: 0 - factor, 1 - rms */
        public int mode;
        public float factor;
        public float rms;
            private final AmplifyDialog dialog;
	        {
	            this.dialog = AmplifyDialog.this;
	        }
         };
        // Portion 0 is the entire sound and 1 the active selection; only the value for the chosen
        // mode is filled, and the other stays 0.
        o.portion = getPortion();
        o.mode = getMode();
        
        if (o.mode == 0) {
            // Narrowed to float, so precision beyond float is lost.
            o.factor = (float)factorField.getDoubleValue();
        } else {
            o.rms = (float)rmsField.getDoubleValue();
        }
    
        return o;
    }

    private int getPortion() {
        return entireSoundButton.isSelected() ? 0 : 1;
    }

    private int getMode() {
        return factorButton.isSelected() ? 0 : 1;
    }

    /**
     * Marks the dialog confirmed only when the field for the current mode parses.
     */
    public boolean validateInput() {
        boolean ok = validateInput2();
        if (ok) {
            confirmed = true;
        }
        return ok;
    }

    /**
     * Checks only the field belonging to the selected mode; the other field may hold anything.
     */
    private boolean validateInput2() {
        if (factorButton.isSelected()) {
            return validateField(factorField, 
                "No multiplication factor is specified.");
        } else {
            return validateField(rmsField, 
                "No RMS sample value is specified.");
        }
    }

    private boolean validateField(final DoubleTextField f, 
                                 final String msgIfBad) {
        // Only whether it parses matters; the value is read again in getSettings.
        try {
            f.getDoubleValue();
        } catch (NumberFormatException e) {
            ErrorReporter.showErrorDialog("Invalid amplification configuration.",
                        msgIfBad, this);
            return false;
        }
        return true;
    }

	static void refreshState(AmplifyDialog dialog) {
        dialog.updateEnabledState();
    }

}
