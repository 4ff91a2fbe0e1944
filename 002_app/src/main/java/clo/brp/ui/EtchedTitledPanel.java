package clo.brp.ui;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

// EtchedTitledPanel
public class EtchedTitledPanel extends JPanel {

	// *** Members

	// border
	// Border of the panel.
	private TitledBorder border;

	// *** Constructors

	// EtchedTitledPanel
	// Default constructor.
	public EtchedTitledPanel() {
		// An empty title gives an etched border with no visible text.
		setTitle("");
	}

	// EtchedTitledPanel
	// Constructs a new titled panel with the specified text.
	public EtchedTitledPanel(String title) {
		setTitle(title);
	}

	// *** Private: Methods

	// setTitle
	private void setTitle(String title) {
		// Each call builds a new border and replaces the previous one.
		border = new TitledBorder(new EtchedBorder(), title);
		this.setBorder(border);
	}

}
