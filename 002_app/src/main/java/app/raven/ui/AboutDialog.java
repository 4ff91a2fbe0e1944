package app.raven.ui;

import app.raven.Application;
import app.raven.BuildInfo;
import app.raven.FixesInfo;
import clo.brp.ui.BasicDialog;
import app.util.DemoRestrictions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutDialog extends BasicDialog{
	/**
	 * Created on the first getInstance call and reused afterwards, so the view last chosen stays
	 * in place the next time the dialog opens.
	 */
	private static AboutDialog instance;
    /**
     * Read only by the constructor, so changing it after the instance exists has no effect on that
     * dialog.
     */
    private static Frame ownerFrame = null;

    private JPanel imagePanel = new JPanel();
    private JLabel firstIconLabel;
    private JLabel secondIconLabel;

    private JPanel sidePanel = new JPanel();
    private JPanel copyrightPanel;
    private JPanel creditsPanel;

	private boolean showCredits = false;

    /**
     * The BasicDialog extra component, cast back to a button. Its text names the view a click
     * switches to, not the view currently shown.
     */
    JButton toggleButton;

    static {
        // Runs once when the class is initialised, before any instance can be built.
        DemoRestrictions.ensureClassesLoaded();
    }

	public static void setOwnerFrame(Frame frame) {
		ownerFrame = frame;
	}

	public static AboutDialog getInstance() {
		if (instance == null) {
            instance = new AboutDialog();
        }
		return instance;
	}

    private AboutDialog() {
    	// The button passed last comes back from BasicDialog as extraComponent, so the cast below
    	// always holds.
    	super(ownerFrame, 16, true, false, new JButton("Credits"));

		setModal(true);
		setTitle("About Raven");
		toggleButton = (JButton) extraComponent;
        toggleButton.addActionListener(new ActionListener() {
            private final AboutDialog dialog;
	        {
	            this.dialog = AboutDialog.this;
	        }
	        public void actionPerformed(ActionEvent e) {
	            setShowCredits(dialog, !isShowCredits(dialog)); 
	            toggleButton.setText((isShowCredits(dialog)) ? "Copyrights" : "Credits");
	            refreshDialog(dialog);
	        }
        });
        
		Icon icon = Application.getIcon(Application.getSplashImageName());
		firstIconLabel = new JLabel(icon);
		// Loaded up front, but this label is attached only while the credits view is shown.
		Icon creditsImage = Application.getIcon(Application.getDefaultSplashName());
		secondIconLabel = new JLabel(creditsImage);
		imagePanel.add(firstIconLabel);

		copyrightPanel = createCopyrightPanel();
		creditsPanel = createCreditsPanel();
		refreshContent();
		
		
		Container cp = getContentPane();
		cp.add(imagePanel, BorderLayout.CENTER);
		cp.add(sidePanel, BorderLayout.EAST);
		// The size is fixed here; toggling later only lays out and repaints the panels and does not resize the
		// window.
		pack();
    }

    /**
     * Rebuilds both containers from scratch, so a label or panel is never attached twice.
     * removeAll is followed by adding the pair that matches showCredits. revalidate recomputes the
     * layout for the new children, and repaint clears the previously drawn image.
     */
    private void refreshContent() {
        imagePanel.removeAll();
        sidePanel.removeAll();
        if (showCredits) {
            imagePanel.add(secondIconLabel);
            sidePanel.add(creditsPanel);
        } else {
            imagePanel.add(firstIconLabel);
            sidePanel.add(copyrightPanel);
        }

        imagePanel.revalidate();
        sidePanel.revalidate();
        imagePanel.repaint();
        sidePanel.repaint();
    }

    /**
     * The version and build text is read once, here, so it stays fixed for the life of the shared
     * dialog.
     */
    private JPanel createCopyrightPanel(){
    	JLabel[] aboutLabels = {
			new JLabel(""),
			new JLabel("  "+Application.getAppName()+" "+Application.getVersion()),
			new JLabel("  Build " + BuildInfo.getBuild() + "  Update "+FixesInfo.getFixesVersion()),
                new JLabel(""),
			new JLabel("  Copyright 2003-2006 Example Acoustics Institute  "),
			new JLabel("  Sound Analysis Group  "),
			new JLabel("  All rights reserved.  "),
                new JLabel(""),
			new JLabel("  For information on example sounds, choose  "),
			new JLabel("  Example Sounds from the Help menu.  "),
                new JLabel(""),
                new JLabel("  Portions used with permission  "),
                new JLabel("  Copyright 1996-2000 Sun Microsystems, Inc.           "),
                new JLabel("  All rights reserved.  "),
                new JLabel(""),
                new JLabel("  This product includes code  "),
                new JLabel("  licensed from RSA Security, Inc.  "),
                new JLabel(""),
                new JLabel("  Some portions licensed from IBM are"),
                new JLabel("  available at http://oss.software.ibm.com/icu4j/."),
                new JLabel(""),
                new JLabel("  AKRip CD-DA Extraction Library for Windows  "),
                new JLabel("  used with permission.  "),
			new JLabel(""),
			new JLabel("")
		};
    	JPanel copyPanel = new JPanel();
    	// Zero rows with one column gives one equal-height row per label, so the empty labels act
    	// as blank spacer lines.
    	copyPanel.setLayout(new GridLayout(0,1));
    	for(int i = 0; i!=aboutLabels.length; i++){
			// The colour is set explicitly rather than taken from the look and feel's default
			// label colour.
			aboutLabels[i].setForeground(Color.BLACK);
    		copyPanel.add(aboutLabels[i]);
    	}
    	return copyPanel;
    }
    
    /**
     * Lays out the credits grid in the centre, with the one-column acknowledgement block beneath
     * it in the south.
     */
    private JPanel createCreditsPanel(){
    	JPanel creditsPanel = new JPanel();
    	creditsPanel.setLayout(new BorderLayout());
    	
    	JLabel[] creditsLabels = {
    		new JLabel(""),
    		new JLabel(""),
    		new JLabel("  Software:  "),
    		new JLabel("  Alex Reed  "),
    		new JLabel(""),
    		new JLabel("  Ben Carter  "),
    		new JLabel(""),
    		new JLabel("  Paul Dalton  "),
    		new JLabel(""),
    		new JLabel("  Dana Ellis  "),
    		new JLabel(""),
    		new JLabel("  Erin Foster  "),
    		new JLabel(""),
    		new JLabel("  Frank Gibson  "),
    		new JLabel(""),
    		new JLabel("  Grace Hanley  "),
    		
    		new JLabel(""),
    		new JLabel(""),
    		
    		new JLabel("  Documentation:  "),
    		new JLabel("  Henry Irving  "),
    		new JLabel(""),
    		new JLabel("  Iris Jensen  "),
    		new JLabel(""),
    		new JLabel("  Paul Dalton  "),
    		
    		new JLabel(""),
    		new JLabel(""),
    		
    		new JLabel("  Artwork:  "),
    		new JLabel("  Julia Keller  "),
    		
    		new JLabel(""),
    		new JLabel(""),
    		
    		new JLabel("  Web Support:  "),
    		new JLabel("  Kevin Lambert  "),
    		new JLabel(""),
    		new JLabel("  Laura Morgan  "),
    		new JLabel(""),
    		new JLabel("  Mark Nolan  "),
    		
    		new JLabel(""),
    		new JLabel(""),
    		
    		new JLabel("  Project Direction:  "),
    		new JLabel("  Nina Owens  "),
    		new JLabel(""),
    		new JLabel("  Oscar Price  "),
    		new JLabel(""),
    		new JLabel("  Paul Dalton  "),
    		new JLabel(""),
    		new JLabel("")
		};
    	JPanel creditsLabelPanel = new JPanel();
    	// Two columns fill row by row, left then right. Indexes 0 and 1 form a blank row; the
    	// heading at index 2 sits left of the first name at index 3; and each "" then name pair
    	// puts an empty cell under the heading with the name on the right. Each group has an even
    	// number of labels, because one extra label would move every later entry into the other
    	// column.
    	creditsLabelPanel.setLayout(new GridLayout(0,2));
    	for(int i = 0; i!=creditsLabels.length; i++){
			creditsLabels[i].setForeground(Color.BLACK);
    		creditsLabelPanel.add(creditsLabels[i]);
    	}
    	
    	creditsPanel.add(creditsLabelPanel, BorderLayout.CENTER);

       	JLabel[] sponsorLabels = {
       		new JLabel("  Special thanks to the National Science Foundation "),
       		new JLabel("  for partial funding for the development of Raven. "),
       		new JLabel("")
       	};
       	JPanel sponsorsPanel = new JPanel();
    	sponsorsPanel.setLayout(new GridLayout(0,1));
    	for(int i = 0; i!=sponsorLabels.length; i++){
			sponsorLabels[i].setForeground(Color.BLACK);
    		sponsorsPanel.add(sponsorLabels[i]);
    	}
    	
    	creditsPanel.add(sponsorsPanel, BorderLayout.SOUTH);

    	return creditsPanel;
    	
    }

	/**
	 * Static accessors that the anonymous button listener uses instead of reaching the fields
	 * directly. The setter returns the value it assigned.
	 */
	static boolean setShowCredits(AboutDialog dialog, boolean showCredits) {
        return dialog.showCredits = showCredits;
    }

	static boolean isShowCredits(AboutDialog dialog) {
        return dialog.showCredits;
    }

	static void refreshDialog(AboutDialog dialog) {
        dialog.refreshContent();
    }

}
