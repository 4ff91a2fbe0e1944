package clo.brp.raven.ui;

import app.raven.Application;
import app.raven.BaseLibrary;
import app.raven.FixesLibrary;
import clo.brp.ui.BasicDialog;
import audio.util.DemoSaveGuard;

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

/** The about dialog.
  * 
  */

public class AboutDialog extends BasicDialog {

    // static initialization
    static {
        // Runs once when the class is loaded, so it always comes before the first getInstance
        // call.
        DemoSaveGuard.initUi();
    }

    /** The frame that this dialog will use as its parent when it is shown. */
    private static Frame parentFrame = null;
    

    /** Sets the frame that this dialog will use as its parent when it is shown.
      */
    public static void setParentFrame(Frame parentFrame) {
        // Only the private constructor reads this field, so a frame set after the instance exists
        // does not change that instance's parent.
        AboutDialog.parentFrame = parentFrame;
    }

    
    /** The singleton instance of this dialog. */
    private static AboutDialog instance = null;
    
    /** Gets the singleton instance of this dialog. */
    public static AboutDialog getInstance() {
        // The first call builds the dialog with the current parentFrame. Every later call returns
        // that same object.
        if(instance == null)
            instance = new AboutDialog();
        return instance;
    }

    
    /** The panel holding the icon.
      */
    private JPanel leftPanel = new JPanel();
    
    /** the Raven splash screen */
    private JLabel copyrightIcon;
    
    private JLabel creditsIcon;
    
    /** The panel appearing to the right of the icon.
      * Contains the text shown by this dialog.
      */
    private JPanel rightPanel = new JPanel();
    
    /** the copyright panel
      */
    private JPanel copyrightPanel;
    
    /** the credits panel
      */
    private JPanel creditsPanel;

    
    /** Indicates whether or not the credits panel is shown.
      */
    private boolean creditsShown = false;


    /** Creates an instance of this dialog.
      */
    private AboutDialog() {
        // The JButton passed last becomes the superclass's extraButton, which is read back below
        // as toggleButton. BasicDialog defines what 16 and the two flags mean.
        super(parentFrame, 16, true, false, new JButton("Credits"));
        setModal(true);
        setTitle("About Raven");
        
        // the toggle button is the extra button handed to the superclass
        toggleButton = (JButton)extraButton;
        toggleButton.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    setShowingCredits( !isShowingCredits() );
                    toggleButton.setText( isShowingCredits() ? "Copyrights" : "Credits");
                    refresh();
                }
            }
        );
        
        // get our splash images
        Icon img = Application.loadIcon( Application.getSplashImageName() ) ;
        copyrightIcon = new JLabel(img);
        
        img = Application.loadIcon( Application.getSplashName() );
        creditsIcon = new JLabel(img);
        
        // updatePanels undoes this add almost at once, because it clears leftPanel and re-adds the
        // icon that matches creditsShown.
        leftPanel.add(copyrightIcon);
        
        // Both panels are built once and reused on every toggle, so their version text is fixed at
        // construction time.
        copyrightPanel = buildCopyrightPanel();
        creditsPanel = buildCreditsPanel();
        // This must run after both panels exist, because it adds one of them to rightPanel.
        updatePanels();
        
        Container contentPane = getContentPane();
        contentPane.add(leftPanel, BorderLayout.CENTER);
        contentPane.add(rightPanel, BorderLayout.EAST);

        pack();
    }

    /*
     * Re-arranges the component panels based on current state
     */
    private void updatePanels()
    {
        // Clearing both holders first leaves exactly one icon and one text panel in place, however
        // many times this runs.
        leftPanel.removeAll();
        rightPanel.removeAll();
        
        if( creditsShown )
        {
            leftPanel.add(creditsIcon);
            rightPanel.add(creditsPanel);   
        }
        else
        {
            leftPanel.add(copyrightIcon);
            rightPanel.add(copyrightPanel);
        }
        
        leftPanel.repaint();
        rightPanel.repaint();
    }
    
    /**
     * Factory method for the copyright panel
     */
    private JPanel buildCopyrightPanel()
    {
        // Empty labels act as blank spacer rows, and the leading and trailing spaces keep the text
        // away from the panel edges.
        JLabel labels[] =
        {
            new JLabel(""),
            new JLabel("  " + Application.getAppName() + " " + Application.getVersion()),
            new JLabel("  Build " + BaseLibrary.getVersionNumber() + "  Update " + FixesLibrary.getFixesVersion()),
            new JLabel(""),
            new JLabel("  Copyright 2003-2009 Example Institute  "),
            new JLabel("  Sound Studies Group  "),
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
            new JLabel(""),
            new JLabel(""),
        };
        JPanel panel = new JPanel();
        // Zero rows with one column lets GridLayout grow one equal-height row per label, so these
        // 26 labels give 26 rows.
        panel.setLayout(new GridLayout(0, 1));
        for (int i = 0; i != labels.length; ++i) {
            // The foreground is set to black on each label instead of being left to the look and
            // feel.
            labels[i].setForeground(Color.BLACK);
            panel.add(labels[i]);
        }

        return panel;
    }
    
    /**
     * Factory method for the credits panel
     */
    private JPanel buildCreditsPanel()
    {
        // The credits view nests two grids in a BorderLayout, with the names in the centre and the
        // funding note along the bottom.
        JPanel cpanel = new JPanel();
        cpanel.setLayout(new BorderLayout());
        
        // The two-column grid fills left to right, so headings land in the left column and names
        // in the right. For example, index 2 holds a heading and index 3 its first name, and every
        // further name is preceded by an empty label. The 48 labels make 24 rows. Adding or
        // removing one label without its partner moves every later entry into the wrong column.
        JLabel labels[] =
        {
            new JLabel(""),
            new JLabel(""),
            new JLabel("  Software:  "),
            new JLabel("  Alan Brook  "),
            new JLabel(""),
            new JLabel("  Peter Lane  "),
            new JLabel(""),
            new JLabel("  Mark Dale  "),
            new JLabel(""),
            new JLabel("  Owen Fisher  "),
            new JLabel(""),
            new JLabel("  Neil Harper  "),
            new JLabel(""),
            new JLabel("  Laura Finch  "),
            new JLabel(""),
            new JLabel("  Kevin Moss  "),
            new JLabel(""),
            new JLabel("  Ryan Hale  "),
            new JLabel(""),
            new JLabel(""),
            new JLabel("  Documentation:  "),
            new JLabel("  Paul Grant  "),
            new JLabel(""),
            new JLabel("  Victor Stone  "),
            new JLabel(""),
            new JLabel("  Mark Dale  "),
            new JLabel(""),
            new JLabel(""),
            new JLabel("  Artwork:  "),
            new JLabel("  Helen Marsh  "),
            new JLabel(""),
            new JLabel(""),
            new JLabel("  Web Support:  "),
            new JLabel("  Adam Wells  "),
            new JLabel(""),
            new JLabel("  Sarah Blake  "),
            new JLabel(""),
            new JLabel("  David Price  "),
            new JLabel(""),
            new JLabel(""),
            new JLabel("  Project Direction:  "),
            new JLabel("  Martin Reed  "),
            new JLabel(""),
            new JLabel("  Simon Hart  "),
            new JLabel(""),
            new JLabel("  Mark Dale  "),
            new JLabel(""),
            new JLabel("")
          };
          JPanel panel = new JPanel();
          panel.setLayout(new GridLayout(0, 2));
          for (int i = 0; i != labels.length; ++i)
          {
              labels[i].setForeground(Color.BLACK);
              panel.add(labels[i]);
          }
          cpanel.add(panel, BorderLayout.CENTER);
          
          // A single-column grid lets the funding note span the full width below the two-column
          // names.
          JLabel labels2[] =
          {
              new JLabel("  Special thanks to the National Science Foundation "),
              new JLabel("  for partial funding for the development of Raven. "),
              new JLabel(""),
          };
          JPanel panel2  = new JPanel();
          panel2.setLayout(new GridLayout(0,1));
          for( int i = 0; i != labels2.length; ++i )
          {
              labels2[i].setForeground(Color.BLACK);
              panel2.add(labels2[i]);
          }
          
          cpanel.add(panel2, BorderLayout.SOUTH);
          
          return cpanel;
    }
    
    /**
     * Returns the value it has just assigned. The toggle listener ignores that result.
     */
    private boolean setShowingCredits(boolean b)
    {
        return creditsShown = b;
    }
    
    private boolean isShowingCredits()
    {
        return creditsShown;
    }
    
    /**
     * Only calls updatePanels; the toggle listener goes through it after changing the flag.
     */
    private void refresh()
    {
        updatePanels();
    }
    
    /**
     * The same object as the superclass's extraButton, kept with its concrete type so the listener
     * can relabel it. It is assigned in the constructor.
     */
    JButton toggleButton;
}
