/*
 * Lets the user choose a CD drive and track, then asks the main window to open that track. show,
 * and every drive-combo change, call loadDrive. loadDrive reads the track count, fills the list
 * with numbered placeholders through updateTrackList and may start a CDDB lookup. The lookup runs
 * on a background thread and hands its entry back to the event thread, which calls showCdInfo and
 * stores the entry in cdInfo. The hasTracks flag, set while loading, gates both the double-click
 * open and the lookup. setOwnerFrame must precede the first getInstance, since the constructor
 * reads the owner once.
 */
package app.raven.ui;

import app.raven.Preferences;
import clo.brp.signal.wincd.CDDrive;
import clo.brp.signal.wincd.CDDrive$CDInfo;
import clo.brp.ui.BasicDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class CDChooserDialog extends BasicDialog{
    private static CDChooserDialog instance;
    private static Frame ownerFrame;

    private JComboBox driveCombo;
    private JList trackList;

    private JLabel titleLabel;
    private JCheckBox cddbCheckBox;

    private JPanel drivePanel;

    /**
     * True while the list holds real tracks; false while it shows only the single no-CD message.
     * loadDrive resets it through updateTrackList before the dialog appears.
     */
    private boolean hasTracks = true;
    
    /**
     * Mirrors both the checkbox and the "cd.checkcddb" preference. The constructor loads it from
     * the preference, defaulting to false.
     */
    private boolean fetchCddb = false;

    private boolean busy = false;
    /**
     * The last CDDB entry fetched for the current drive. loadDrive clears it, so getTrackName
     * falls back to numbered names until a new lookup returns.
     */
    private CDDrive$CDInfo cdInfo;

    /**
     * Set by CDDrive.getNumTracks; zero or a negative value is treated as no readable disc.
     */
    private int trackCount = 0;

    public CDChooserDialog()
    {
	super(ownerFrame, 33, 
                true, true);
	setModal(true);
	setTitle("Open A CD Track");

	// Must run first, because it creates the combo that drivePanel adds below.
	initDriveCombo();
	drivePanel = new JPanel();
	drivePanel.setBorder(new TitledBorder(
            new EmptyBorder(new Insets(1,1,1,1)),
            "Select CD Drive"));
	drivePanel.setLayout(new GridLayout(0, 1));
	drivePanel.add(driveCombo);

	titleLabel = new JLabel();

	trackList = new JList();
	trackList.addMouseListener(new MouseAdapter() {
            private final CDChooserDialog dialog;
	        {
	            this.dialog = CDChooserDialog.this;
	        }
	        public void mouseClicked(MouseEvent e) {
		    // Acts only on a double click while real tracks are listed. The dialog hides and
		    // notifyApply runs only if validateInput succeeds; otherwise it stays open.
		    if(hasTracks(dialog)){
		        if(e.getClickCount() > 1){
		            if (dialog.validateInput()) {
		                dialog.setVisible(false);
						refreshContent(dialog);
                    }
		        }
		    }
		}
	    });

	// With no drives, the combo stays empty and its selected index is -1, which updateTrackList
	// treats as having no CD.
	if(driveCombo.getItemCount() > 0)
	    driveCombo.setSelectedIndex(0);

	JScrollPane sp = new JScrollPane(trackList);
	sp.setBorder(new TitledBorder(
            new EtchedBorder(), "Available Tracks:"));

	JPanel comboPanel = new JPanel(new GridLayout(1, 1));
	cddbCheckBox = new JCheckBox("Get CD information from the Internet");
        fetchCddb  = Preferences.getBoolean("cd.checkcddb", false);
	cddbCheckBox.setSelected(fetchCddb);
	cddbCheckBox.addActionListener(new ActionListener(){
            private final CDChooserDialog dialog;
	        {
	            this.dialog = CDChooserDialog.this;
	        }
	        public void actionPerformed(ActionEvent e){
		    // Saves the new state to the preference at once. Turning the option on while tracks
		    // are listed starts a lookup for the selected drive; turning it off does not stop a
		    // lookup that is already running.
		    setFetchCddb(dialog, getCddbCheckBox(dialog).isSelected());
		    Preferences.setBoolean("cd.checkcddb", isFetchCddb(dialog));
		    if(isFetchCddb(dialog) && hasTracks(dialog))
		        fetchCddbForDrive(dialog, getDriveCombo(dialog).getSelectedIndex());
                }
	    });
	comboPanel.add(cddbCheckBox);

	JPanel controlPanel = new JPanel(new BorderLayout());
	controlPanel.setBorder(new EmptyBorder(new Insets(3,3,3,3)));
	controlPanel.add(drivePanel, BorderLayout.NORTH);
	controlPanel.add(sp, BorderLayout.CENTER);
	controlPanel.add(comboPanel, BorderLayout.SOUTH);

	getContentPane().add(controlPanel, BorderLayout.CENTER);
	setSize(400, 400);
	setLocationRelativeTo(ownerFrame);
   }

	/**
	 * Disabled while a lookup runs, so the user cannot open a track or toggle the option until the
	 * result is applied.
	 */
	private void setControlsEnabled(boolean enabled){
            trackList.setEnabled(enabled);
            getButton(1).setEnabled(enabled);
            cddbCheckBox.setEnabled(enabled);
	}

	/**
	 * Synchronized with showCdInfo, which the lookup thread hands to the event thread.
	 */
	private synchronized void updateTrackList(int driveIndex){
	    // Example: trackCount 3 and driveIndex 0 give "Track 1" to "Track 3" with button 1
	    // enabled. driveIndex -1 gives the single message, button 1 disabled and hasTracks false.
	    // The first row is selected in both cases.
	    String[] tracks = null;
            if(trackCount <= 0 || driveIndex < 0){
		hasTracks = false;
		getButton(1).setEnabled(false);
		tracks = new String[1];
		tracks[0] = "No CD in drive or CD is unreadable";
	    }
	    else{
		hasTracks = true;
		getButton(1).setEnabled(true);
		tracks = new String [trackCount];
	    	for( int jj = 0; jj < tracks.length; ++jj){
		    tracks[jj] = "Track "+(jj+1);
		}
            }

	    trackList.setListData(tracks);
	    trackList.setSelectedIndex(0);
	}

	/**
	 * Called only from the lookup's event-thread step, and only with a non-null entry. The title
	 * label added here is removed again by the next loadDrive.
	 */
	private synchronized void showCdInfo(CDDrive$CDInfo info){
	    int index = trackList.getSelectedIndex();
	    titleLabel.setText(info.getTitle());
	    drivePanel.add(titleLabel);
	    drivePanel.revalidate();

	    if(info != null && hasTracks){

		// The array is sized from the entry and filled from its name iterator. For example, names
		// "A" and "B" become "1. A" and "2. B".
		String[] tracks = new String[info.getNumTracks()];
		int i = 0;
		Iterator iter = info.getTrackNames();
		while(iter.hasNext()){
		    String trackName = i+1+". "+(String)iter.next();
		    tracks[i] = trackName;
		    ++i;
		}
		trackList.setListData(tracks);
		// Keeps the row the user had selected; if no row was selected (-1), the first track is
		// selected.
		trackList.setSelectedIndex(index >  -1 ? index : 0);

	    }
	    else
		updateTrackList(-1);
	}

	/**
	 * Returns false without doing anything when no tracks exist. Otherwise it passes the
	 * zero-based drive and track indexes to MainFrame.
	 */
	protected boolean validateInput(){
	    if(!hasTracks) return false;
 MainFrame.getInstance().openCDTrack(
		    driveCombo.getSelectedIndex(), trackList.getSelectedIndex()
		    );
	    return true;

	}

	/**
	 * Resets per-drive state before reading the disc, so a previous disc's title or names are not
	 * reused. updateTrackList sets hasTracks before fetchCddbInfo checks it, so this order must be
	 * kept.
	 */
	private void loadDrive(int drive){
 busy = false;
 cdInfo = null;
	    trackCount = CDDrive.getNumTracks(drive);
	    if(trackCount <= 0)
		hasTracks = false;
	    drivePanel.remove(titleLabel);
	    drivePanel.revalidate();
	    updateTrackList(drive);
	    fetchCddbInfo(drive);
	}

    /** Starts a new thread to fetch cddb information. */
	private void fetchCddbInfo(final int drive){
	    // The thread starts only when tracks exist and the option is on. run checks hasTracks
	    // again, because the flag may have changed before the thread ran.
	    if(hasTracks && fetchCddb){
	    new Thread(new Runnable(){
                private final CDChooserDialog dialog;
		private int driveIndex = drive;
		{
		    this.dialog = CDChooserDialog.this;

		}
		 public void run(){
		     if(!hasTracks(dialog)) return;
		     final MainFrame main = MainFrame.getInstance();
		     // The controls, list and status are changed on the event thread only.
		     SwingUtilities.invokeLater(new Runnable(){
		         public void run(){
		     setControlsFor(dialog, false);
		     main.showStatus(
			         "Fetching CD info from the Internet ...");
		         }
		     });

	 // This blocking lookup runs on the background thread. A null result leaves the list and
	 // cdInfo unchanged, yet the controls are still re-enabled and the status cleared.
	 final CDDrive$CDInfo info = CDDrive.getCDDBEntry(driveIndex);
		     SwingUtilities.invokeLater(new Runnable(){
		         public void run(){
			 if(info != null){
                             showCdInfoFor(dialog, info);
			     setCdInfo(dialog, info);
			 }

		     setControlsFor(dialog, true);
		     main.showStatus("");
		         }
		     });
		 }
	    }).start();
	    }
	}

    /**
     * Initializes the drive combo-box.
     */
	private void initDriveCombo(){
	 // Entries are numbered from 1 while combo indexes, which are used as drive numbers, start at
	 // 0. The drive at index 0 is listed as "1. " followed by its name.
	 int numdrives = CDDrive.getNumDrives(); 
	 String drive[] = new String[numdrives];
	 for(int i = 0; i < drive.length; ++i)
	    drive[i] = (i+1)+". "+CDDrive.getDriveName(i);
	    driveCombo = new JComboBox(drive);
	    driveCombo.addActionListener(new ActionListener(){
                private final CDChooserDialog dialog;
	        {
	            this.dialog = CDChooserDialog.this;
	        }
	        public void actionPerformed(ActionEvent e){
		    // Every change of the combo selection reloads the chosen drive.
		    loadDriveFor(dialog, getDriveCombo(dialog).getSelectedIndex());
		}
	    });
	}

   public static CDChooserDialog getInstance(){
	if(instance == null)
	    instance = new CDChooserDialog();
	return instance;
    }

    /**
     * Reloads the selected drive each time the dialog opens, so a disc changed while it was closed
     * is picked up.
     */
    public void show(){
	loadDrive(driveCombo.getSelectedIndex());
	super.show();
    }

	/** Returns the name of a track as read from the CD. */
	public String getTrackName(int index){
	    if(cdInfo == null)
		return "Track "+(index+1);
	    String name = cdInfo.getTrackName(index);
	    if(name == null)
		name = "Track "+(index+1);
	    return name;
	}

    public static void setOwnerFrame(Frame frame){
	ownerFrame = frame;
    }


	/**
	 * Static accessors that let the anonymous listeners and threads read and change this dialog's
	 * private state.
	 */
	static boolean hasTracks(CDChooserDialog dialog) {
        return dialog.hasTracks;
    }


	static void refreshContent(CDChooserDialog dialog) {
        dialog.notifyApply();
	}




	static boolean setFetchCddb(CDChooserDialog dialog, boolean fetchCddb) {
        return dialog.fetchCddb = fetchCddb;
    }


   static JCheckBox getCddbCheckBox(CDChooserDialog dialog) {
        return dialog.cddbCheckBox;
    }


	static boolean isFetchCddb(CDChooserDialog dialog) {
        return dialog.fetchCddb;
    }


	static JComboBox getDriveCombo(CDChooserDialog dialog) {
        return dialog.driveCombo;
    }


	static void fetchCddbForDrive(CDChooserDialog dialog, int drive) {
        dialog.fetchCddbInfo(drive);
    }


	static void loadDriveFor(CDChooserDialog dialog, int drive) {
        dialog.loadDrive(drive);
    }


   static void setControlsFor(CDChooserDialog dialog, boolean enabled) {
        dialog.setControlsEnabled(enabled);
    }


	static void showCdInfoFor(CDChooserDialog dialog, CDDrive$CDInfo info) {
        dialog.showCdInfo(info);
    }


	static CDDrive$CDInfo setCdInfo(CDChooserDialog dialog, CDDrive$CDInfo info) {
        return dialog.cdInfo = info;
    }

}
