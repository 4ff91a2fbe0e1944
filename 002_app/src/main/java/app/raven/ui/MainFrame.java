/*
 * Runs the application's one main window, made on the first getInstance call, whose desktop holds
 * the sound and recorder windows. Menu and toolbar commands act on the desktop's selected window
 * through activeFrame. That method throws when no window is selected, and MenuAction turns any
 * exception into an error dialog. addFrame connects each new window to the Edit and File menu
 * listeners, the toolbars, the linkage manager and the task observers, and keeps the
 * window-specific menu and the enabled items in step as windows activate. Files from the Open
 * dialog, a drop or openFiles all go through openSound. The workspace is snapshotted by getState2,
 * kept in Preferences on close and put back by finishStartup; presets are the same snapshot saved
 * in the Presets folder.
 */
package app.raven.ui;

import app.config.preset.PresetManager;
import app.error.PostErrorUI;
import app.event.TaskObserver;
import app.raven.Application;
import app.raven.Preferences;
import app.raven.config.plugin.AudioInputDevice;
import app.raven.config.plugin.AudioInputDeviceProvider;
import app.raven.printing.JobPrinter;
import app.signal.AudioFiles;
import clo.brp.exception.DemoException;
import app.util.DemoRestrictions;
import app.util.GuiUtils;
import clo.brp.exception.InvalidSerialNumberException;
import app.util.LicenseAcceptance;
import app.util.LicenseServer;
import app.util.MemoryManager;
import app.util.Registration;
import app.util.SerialNumber;
import app.util.TextFormat;
import clo.brp.signal.wincd.CDSignal;
import clo.brp.signal.wincd.CDTrack;
import clo.brp.ui.DynamicMenu;
import clo.brp.ui.ProxyDialog;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The main window: menus, toolbars, a desktop of sound and recorder windows, and a status line.
 */
public class MainFrame extends JFrame implements FileDropListener, ToolBarListener {
    /**
     * Made on the first getInstance call and returned by every later one.
     */
    private static MainFrame instance;
    /**
     * Shared by all recorder windows and by recording settings; null until a device is chosen or
     * getInputDevice finds one.
     */
    private static AudioInputDevice inputDevice;

    private JDesktopPane desktop = new JDesktopPane();
    private MainFrame$StatusPane statusPane = new MainFrame$StatusPane(this);
    private JPanel toolBarPanel = new JPanel();
    private SignalToolBars toolBars;
    /**
     * Both menus rebuild their items from the active window each time refreshItems runs.
     */
    private JMenu exportImageMenu = new ImageMenu("Export Image", true);
    private JMenu copyImageMenu = new ImageMenu("Copy Image", false);
    private _FileMenu fileMenu = new _FileMenu();
    private _EditMenu editMenu = new _EditMenu();
    /**
     * The active window's own menu while it is in the menu bar; null when no window is active.
     */
    private JMenu frameMenu;
    private JMenu toolBarMenu = new JMenu("Toolbars");
    /**
     * Toolbar name to its check box in the Toolbars menu; filled by toolBarAdded and read by
     * toolBarHidden and toolBarShown.
     */
    private Map toolBarItems = new HashMap();
    /**
     * These two listeners hear each window's data events and enable the Edit and File items to
     * match.
     */
    private EditMenuListener editMenuListener = new EditMenuListener(editMenu);
    private FileMenuListener fileMenuListener = new FileMenuListener(fileMenu);
    /**
     * Null while no registration is in force; isRegistered and isFullVersion test only this.
     */
    private SerialNumber serialNumber;
    private String baseTitle;
    private int nextSignalFrameId = 1;
    /**
     * Numbers the "Recorder n" windows; both counters are saved with the workspace and restored by
     * applyState.
     */
    private int nextRecorderFrameId = 1;
    private boolean showAllUpdates;
    private JobPrinter printer = new JobPrinter();
    /**
     * Each observer is attached by addFrame, so it reaches only windows added after it was
     * registered.
     */
    private List taskObservers = new ArrayList();

    public static MainFrame getInstance() {
        if (instance == null)
            instance = new MainFrame();
        return instance;
    }

    private MainFrame() {
        super(Application.getAppName() + " " + Application.getVersion());
        baseTitle = getTitle();
        setIconImage(Application.getImage2(Application.getToolbarIconName()));
        // Closing the window does nothing by itself; the window listener added next handles it.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new MainFrame$1(this));

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(createPlayMenu());
        menuBar.add(createWindowMenu());
        menuBar.add(createHelpMenu());
        setJMenuBar(menuBar);

        // The toolbars stand one above the other, so that each shows whatever the width.
        toolBarPanel.setLayout(new BoxLayout(toolBarPanel, BoxLayout.Y_AXIS));
        // The listener is registered before any bar is added, so toolBarAdded puts each bar into
        // the panel and into the Toolbars menu as it is made.
        toolBars = new SignalToolBars();
        toolBars.addListener(this);
        // The file toolbar uses the same Action objects as the File menu, so the buttons and menu
        // items share one enabled state.
        toolBars.addFileToolBar(new Action[] {fileMenu.openAction, fileMenu.saveAction, fileMenu.printAction});
        toolBars.addPlayToolBar();
        // Commands 0, 1 and 2 zoom in, zoom out and fit; FrameAction treats any other command as
        // reversing the colors.
        toolBars.addViewToolBar(new Action[] {new FrameAction("Zoom In", 0), new FrameAction("Zoom Out", 1),
            new FrameAction("Fit View", 2)});
        toolBars.addSpectrogramToolBar(new Action[] {new FrameAction("Reverse Colors", 3)});

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolBarPanel, BorderLayout.NORTH);
        getContentPane().add(desktop, BorderLayout.CENTER);
        getContentPane().add(statusPane, BorderLayout.SOUTH);
        desktop.setDropTarget(new DropTarget(desktop, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent event) {
                try {
                    // The drop is accepted before the data is read; any failure, including data
                    // that is not a file list, reports the drop as failed.
                    event.acceptDrop(DnDConstants.ACTION_COPY);
                    List files = (List) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    event.dropComplete(true);
                    filesDropped((File[]) files.toArray(new File[files.size()]));
                } catch (Exception e) {
                    event.dropComplete(false);
                }
            }
        }));
        // The starting size; a restored workspace replaces it in applyState.
        setSize(1000, 750);
        // With no window on the desktop yet, this disables every window command.
        updateMenus();
    }

    // The menus.

    /** The File menu. Save, Save As, Print and Page Setup follow the active window. */
    class _FileMenu extends JMenu {
        JMenuItem mitSave, mitSaveAs, mitPrint, mitPageSetup;
        Action openAction = new MenuAction("Open...", KeyEvent.VK_O) {
            public void invoke() {
                chooseFiles();
            }
        };
        Action saveAction = new MenuAction("Save", KeyEvent.VK_S) {
            public void invoke() {
                activeFrame().save();
            }
        };
        Action printAction = new MenuAction("Print...", KeyEvent.VK_P) {
            public void invoke() {
                activeFrame().print(printer);
            }
        };

        _FileMenu() {
            super("File");
            add(openAction);
            // The CD track command is added on Windows only.
            if (Application.isWindows())
                add(new MenuAction("Open CD Track...", 0) {
                    public void invoke() {
                        CDChooserDialog.getInstance().show();
                    }
                });
            add(new MenuAction("Close", KeyEvent.VK_W) {
                public void invoke() {
                    // closeFrame(true) asks to save a modified sound before closing.
                    activeFrame().closeFrame(true);
                }
            });
            addSeparator();
            mitSave = add(saveAction);
            mitSaveAs = add(new MenuAction("Save As...", 0) {
                public void invoke() {
                    activeFrame().saveAs();
                }
            });
            add(new MenuAction("Save Selection As...", 0) {
                public void invoke() {
                    activeFrame().exportFile();
                }
            });
            addSeparator();
            add(exportImageMenu);
            add(copyImageMenu);
            addSeparator();
            add(new MenuAction("Save Workspace Preset...", 0) {
                public void invoke() throws Exception {
                    saveWorkspacePreset();
                }
            });
            // Rebuilt from the Presets folder on each refreshItems, so a preset saved a moment ago
            // appears.
            add(new DynamicMenu("Apply Workspace Preset") {
                public void refreshItems() {
                    removeAll();
                    for (Iterator i = readWorkspacePresets().iterator(); i.hasNext(); ) {
                        final FilePreset preset = (FilePreset) i.next();
                        add(new MenuAction(preset.getName(), 0) {
                            public void invoke() {
                                // applyState closes all windows first; if the user keeps one open,
                                // nothing else changes.
                                applyState(preset.getState());
                            }
                        });
                    }
                }
            });
            addSeparator();
            mitPageSetup = add(new MenuAction("Page Setup...", 0) {
                public void invoke() {
                    printer.showPageDialog();
                }
            });
            mitPrint = add(printAction);
            addSeparator();
            add(new MenuAction("Send Bug Report...", 0) {
                public void invoke() {
                    // A null error leaves the report's details empty.
                    new PostErrorUI(MainFrame.this, null).show();
                }
            });
            add(new MenuAction("Exit", KeyEvent.VK_Q) {
                public void invoke() {
                    Application.quit();
                }
            });
        }
    }

    /** The Edit menu, which follows the active window. */
    class _EditMenu extends JMenu {
        JMenuItem mitUndo, mitRedo, mitCut, mitCopy, mitPaste, mitDelete, mitSelectAll, mitAmplify;

        _EditMenu() {
            super("Edit");
            mitUndo = add(new MenuAction("Undo", KeyEvent.VK_Z) {
                public void invoke() {
                    activeFrame().undo();
                }
            });
            mitRedo = add(new MenuAction("Redo", KeyEvent.VK_Y) {
                public void invoke() {
                    activeFrame().redo();
                }
            });
            addSeparator();
            mitCut = add(new MenuAction("Cut", KeyEvent.VK_X) {
                public void invoke() {
                    activeFrame().cut();
                }
            });
            mitCopy = add(new MenuAction("Copy", KeyEvent.VK_C) {
                public void invoke() {
                    activeFrame().copy();
                }
            });
            mitPaste = add(new MenuAction("Paste", KeyEvent.VK_V) {
                public void invoke() {
                    activeFrame().paste();
                }
            });
            mitDelete = add(new MenuAction("Delete", 0) {
                public void invoke() {
                    activeFrame().deleteSelection();
                }
            });
            addSeparator();
            mitSelectAll = add(new MenuAction("Select All", KeyEvent.VK_A) {
                public void invoke() {
                    activeFrame().selectAll();
                }
            });
            mitAmplify = add(new MenuAction("Amplify...", 0) {
                public void invoke() {
                    activeFrame().normalize();
                }
            });
        }
    }

    private JMenu createPlayMenu() {
        JMenu menu = new JMenu("Play");
        // Play takes the shifted key, so it does not clash with Print, which uses the same letter
        // without shift.
        menu.add(new MenuAction("Play", KeyEvent.VK_P, true) {
            public void invoke() {
                activeFrame().setOffset(toolBars.getPlaybackRate());
            }
        });
        menu.add(new MenuAction("Play With Scrolling", 0) {
            public void invoke() {
                activeFrame().setEndTime(toolBars.getPlaybackRate());
            }
        });
        menu.add(new MenuAction("Reverse Play", KeyEvent.VK_R, true) {
            public void invoke() {
                activeFrame().setStartTime(toolBars.getPlaybackRate());
            }
        });
        menu.add(new MenuAction("Stop", 0) {
            public void invoke() {
                ((SignalFrame) activeFrame()).stopPlayback();
            }
        });
        return menu;
    }

    private JMenu createWindowMenu() {
        JMenu menu = new JMenu("Window");
        menu.add(new MenuAction("New Recorder...", 0) {
            public void invoke() {
                openRecorder();
            }
        });
        menu.add(new MenuAction("Select Input Device...", 0) {
            public void invoke() {
                InputDeviceSelectionDialog dialog = InputDeviceSelectionDialog.getInstance();
                dialog.show();
                // Cancelling leaves the earlier device in place.
                if (dialog.getSelectedDevice() != null)
                    inputDevice = dialog.getSelectedDevice();
            }
        });
        menu.addSeparator();
        menu.add(toolBarMenu);
        final JCheckBoxMenuItem lockItem = new JCheckBoxMenuItem("Lock Toolbars");
        lockItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                SignalToolBars.setLocked(lockItem.isSelected());
            }
        });
        menu.add(lockItem);
        menu.addSeparator();
        menu.add(new MenuAction("Memory Manager", 0) {
            public void invoke() {
                MemoryManager.getInstance().setVisible(true);
            }
        });
        return menu;
    }

    private JMenu createHelpMenu() {
        JMenu menu = new JMenu("Help");
        menu.add(new MenuAction("User's Guide", 0) {
            public void invoke() throws Exception {
                Application.openFile(Application.getDocumentationPath() + Application.getUsersGuideName());
            }
        });
        menu.add(new MenuAction("Quick Start Guide", 0) {
            public void invoke() throws Exception {
                Application.openFile(Application.getDocumentationPath() + Application.getQuickStartGuideName());
            }
        });
        menu.add(new MenuAction("Home Page", 0) {
            public void invoke() {
                Application.openHomePage();
            }
        });
        menu.add(new MenuAction("Forum", 0) {
            public void invoke() {
                Application.openUrl(Application.getForumUrl());
            }
        });
        menu.add(new MenuAction("Example Sounds", 0) {
            public void invoke() {
                Application.openUrl(Application.getExampleSoundsUrl());
            }
        });
        menu.add(new MenuAction("Free Sounds", 0) {
            public void invoke() {
                Application.openUrl(Application.getFreeSoundsUrl());
            }
        });
        menu.add(new MenuAction("Get a License", 0) {
            public void invoke() {
                Application.openUrl(Application.getOrderUrl());
            }
        });
        menu.addSeparator();
        menu.add(new MenuAction("Register...", 0) {
            public void invoke() {
                Registration.checkRegistration();
            }
        });
        menu.add(new MenuAction("License Agreement", 0) {
            public void invoke() throws InvalidSerialNumberException {
                // Without a serial number the license of type 0 is shown.
                LicenseAcceptance.showLicense(serialNumber == null ? 0 : LicenseAcceptance.licenseType(
                    serialNumber.isPermanentLicense(), serialNumber.isInstructionalLicense()));
            }
        });
        menu.add(new MenuAction("Check for Updates...", 0) {
            public void invoke() {
                LicenseServer.getInstance().checkForUpdates(true, false, false);
            }
        });
        menu.add(new MenuAction("Proxy Settings...", 0) {
            public void invoke() {
                ProxyDialog.getInstance().setVisible(true);
            }
        });
        menu.addSeparator();
        menu.add(new MenuAction("About " + Application.getAppName(), 0) {
            public void invoke() {
                AboutDialog.getInstance().setVisible(true);
            }
        });
        return menu;
    }

    /** A menu of the active window's image and of each of its views, to export or to copy. */
    private class ImageMenu extends DynamicMenu {
        private final boolean export;

        ImageMenu(String text, boolean export) {
            super(text);
            this.export = export;
        }

        public void refreshItems() {
            // Rebuilt from nothing on each refresh; a window that is not a SignalFrame leaves the
            // menu empty.
            removeAll();
            InternalFrame frame = getActiveFrame();
            if (!(frame instanceof SignalFrame))
                return;
            final SignalFrame signalFrame = (SignalFrame) frame;
            add(new MenuAction("Window", 0) {
                public void invoke() {
                    if (export)
                        SaveImageFileChooser.saveFrameImage(signalFrame, MainFrame.this);
                    else
                        ImageTransferable.copyToClipboard(signalFrame.getImage());
                }
            });
            SignalView[] views = signalFrame.getViews();
            for (int i = 0; i != views.length; i++) {
                final SignalView view = views[i];
                // Only views that are shown get an item.
                if (view.isShown())
                    add(new MenuAction(view.getName(), 0) {
                        public void invoke() {
                            if (export)
                                SaveImageFileChooser.saveRenderable(view, MainFrame.this);
                            else
                                ImageTransferable.copyToClipboard((Image) view.getImage());
                        }
                    });
            }
        }
    }

    /** An action of a menu or toolbar, with the menu shortcut key and, if asked, shift. */
    private abstract class MenuAction extends RavenAction {
        MenuAction(String name, int key) {
            this(name, key, false);
        }

        MenuAction(String name, int key, boolean shift) {
            super(name);
            // A key of 0 gives the action no shortcut.
            if (key != 0)
                setAccelerator(Application.getKeyStroke(key, shift));
        }

        /**
         * Every command's exception lands here, so activeFrame's IllegalStateException shows its
         * message in a dialog titled with the action's name.
         */
        public void actionPerformed(ActionEvent event) {
            try {
                invoke();
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(MainFrame.this, e.getMessage(), (String) getValue(Action.NAME),
                    JOptionPane.ERROR_MESSAGE);
            }
        }

        public abstract void invoke() throws Exception;
    }

    /** The View and Spectrogram toolbar actions on the active sound window. */
    private class FrameAction extends RavenAction {
        private final int command;

        FrameAction(String name, int command) {
            super(name);
            this.command = command;
        }

        public void actionPerformed(ActionEvent event) {
            InternalFrame active = getActiveFrame();
            if (!(active instanceof SignalFrame))
                return;
            SignalFrame frame = (SignalFrame) active;
            // 0 zooms in, 1 zooms out, 2 fits the view, and any other command reverses the active
            // view's colors, if there is one.
            if (command == 0)
                frame.zoomIn();
            else if (command == 1)
                frame.zoomOut();
            else if (command == 2)
                frame.fitView();
            else if (frame.getActiveView() != null) {
                String name = frame.getActiveView().getColorScheme().getName();
                // Toggles the prefix: "X" becomes "Reverse X", and "Reverse X" loses its 8 leading
                // characters and becomes "X" again.
                clo.brp.ui.ColorScheme scheme = new clo.brp.ui.ColorScheme(
                    name.startsWith("Reverse ") ? name.substring(8) : "Reverse " + name);
                scheme.fillFrom(frame.getActiveView().getColorScheme());
                frame.setColorScheme(scheme);
            }
        }
    }

    /** Enables the window commands for the active window, and only while there is one. */
    private void updateMenus() {
        // With no window every item is turned off here; while a window is active the items are
        // left to the two listeners, except Amplify, which only needs a window.
        boolean none = getActiveFrame() == null;
        if (none) {
            editMenuListener.undoStateChanged(false, null);
            editMenuListener.redoStateChanged(false, null);
            editMenuListener.cutStateChanged(false);
            editMenuListener.copyStateChanged(false);
            editMenuListener.pasteStateChanged(false);
            editMenuListener.deleteStateChanged(false);
            editMenuListener.selectAllStateChanged(false);
            fileMenuListener.saveStateChanged(false);
            fileMenuListener.saveAsStateChanged(false);
            fileMenuListener.printStateChanged(false);
            fileMenuListener.pageSetupStateChanged(false);
        }
        editMenu.mitAmplify.setEnabled(!none);
    }

    // Toolbars.

    public void toolBarAdded(String name) {
        // An X alignment of 0 lines every bar up on the left edge of the vertical box.
        SignalToolBars.getToolBar(name).setAlignmentX(0);
        toolBarPanel.add(SignalToolBars.getToolBar(name));
        // The check box starts selected, so the bar counts as shown when it is added.
        final JCheckBoxMenuItem item = new JCheckBoxMenuItem(name, true);
        final String barName = name;
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                SignalToolBars.setToolBarVisible(barName, item.isSelected());
            }
        });
        toolBarItems.put(name, item);
        toolBarMenu.add(item);
    }

    public void toolBarHidden(String name) {
        ((JCheckBoxMenuItem) toolBarItems.get(name)).setSelected(false);
        // Revalidating lays the panel out again after a bar is hidden or shown.
        toolBarPanel.revalidate();
    }

    public void toolBarShown(String name) {
        ((JCheckBoxMenuItem) toolBarItems.get(name)).setSelected(true);
        toolBarPanel.revalidate();
    }

    // Windows.

    /** The selected window; menu commands that act on one refuse without it. */
    private InternalFrame activeFrame() {
        InternalFrame frame = getActiveFrame();
        if (frame == null)
            throw new IllegalStateException("No window is active.");
        return frame;
    }

    /** The selected window of the desktop, or null. */
    InternalFrame getActiveFrame() {
        JInternalFrame frame = desktop.getSelectedFrame();
        // A desktop frame of any other type counts as no active window.
        return frame instanceof InternalFrame ? (InternalFrame) frame : null;
    }

    /** Puts a window on the desktop and lets the menus and toolbars follow it. */
    void addFrame(InternalFrame frame) {
        // Observers are attached before the window is shown, so they hear its first tasks.
        for (Iterator i = taskObservers.iterator(); i.hasNext(); )
            frame.addEventListener((TaskObserver) i.next());
        frame.addDataListener(editMenuListener);
        frame.addDataListener(fileMenuListener);
        // The toolbars and the linkage manager follow this window's activation.
        frame.addInternalFrameListener(toolBars);
        frame.addInternalFrameListener(LinkageManager.getInstance());
        frame.addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameActivated(InternalFrameEvent event) {
                // Each activation builds a fresh menu from the window.
                setFrameMenu(((InternalFrame) event.getSource()).createMenu());
                updateMenus();
            }

            public void internalFrameDeactivated(InternalFrameEvent event) {
                setFrameMenu(null);
                updateMenus();
            }

            public void internalFrameClosed(InternalFrameEvent event) {
                updateMenus();
            }
        });
        // Cascades by 20 pixels and starts over after ten windows: with 12 already on the desktop,
        // 12 % 10 = 2 gives (40, 40).
        int offset = 20 * (desktop.getAllFrames().length % 10);
        frame.setLocation(offset, offset);
        desktop.add(frame);
        frame.setVisible(true);
        try {
            // A vetoed selection leaves the new window behind the active one.
            frame.setSelected(true);
        } catch (java.beans.PropertyVetoException e) {
            // The window stays behind the active one.
        }
    }

    private void setFrameMenu(JMenu menu) {
        if (frameMenu != null)
            getJMenuBar().remove(frameMenu);
        frameMenu = menu;
        if (menu != null)
            getJMenuBar().add(menu, 3);
        getJMenuBar().revalidate();
        getJMenuBar().repaint();
    }

    private String uniqueName(String name) {
        String unique = name;
        // Appends a number from 2 upward until no desktop window has the name: "a.wav", then
        // "a.wav (2)", then "a.wav (3)".
        for (int n = 2; isFrameName(unique); n++)
            unique = name + " (" + n + ")";
        return unique;
    }

    private boolean isFrameName(String name) {
        JInternalFrame[] frames = desktop.getAllFrames();
        for (int i = 0; i != frames.length; i++)
            if (name.equals(frames[i].getName()))
                return true;
        return false;
    }

    private void chooseFiles() {
        OpenFileChooser chooser = OpenFileChooser.getInstance();
        // Only the single selected file is opened.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            openFiles(new File[] {chooser.getSelectedFile()}, false);
    }

    public void filesDropped(File[] files) {
        openFiles(files, false);
    }

    /**
     * Opens each file in a window of its own, or all of them as one sound. A text file that lists
     * sound files opens them as one sound.
     */
    public void openFiles(File[] files, boolean asOneSound) {
        // All files become one sound window; otherwise each file gets a window of its own.
        if (asOneSound) {
            openSound(files);
            return;
        }
        for (int i = 0; i != files.length; i++)
            openSound(new File[] {files[i]});
    }

    /** Opens a file in a new window, which takes the given window state. */
    public void openFile(File file, SignalFrame$State2 state) {
        SignalFrame frame = openSound(new File[] {file});
        if (frame != null && state != null)
            frame.applyState(state, new HashMap());
    }

    private SignalFrame openSound(File[] files) {
        // Several files share the window name "Sequence".
        String name = files.length == 1 ? files[0].getName() : "Sequence";
        // The memory check comes first, so nothing is read when memory is short.
        if (!MemoryManager.getInstance().hasAvailableMemory()) {
            MemoryManager.showOpenDeniedDialog(this, name);
            return null;
        }
        try {
            // A list file is swapped for the files it lists; the window keeps the list file's
            // name.
            if (files.length == 1 && AudioFiles.isTextListFile(files[0]))
                files = AudioFiles.readFileList(files[0]);
            // A single file keeps -1. A sequence uses channel 0 unless its first file has more
            // channels, in which case the user picks one.
            int channel = -1;
            if (files.length > 1) {
                AudioFileFormat format = AudioFiles.getFileFormat(files[0]);
                channel = 0;
                if (format.getFormat().getChannels() > 1) {
                    ChannelSelectionDialog dialog = ChannelSelectionDialog.open(format.getFormat().getChannels());
                    dialog.setVisible(true);
                    channel = dialog.getSelectedChannel();
                }
            }
            SignalFrame frame = SignalFrame.open(uniqueName(name), files, channel);
            addFrame(frame);
            return frame;
        } catch (Exception e) {
            // Any exception is shown in an error dialog and no window is added.
            showOpenError(name, e);
            return null;
        } catch (OutOfMemoryError e) {
            MemoryManager.showAllocationFailedDialog(this, "There is not enough memory to open " + TextFormat.quote(name) + ".");
            return null;
        }
    }

    private void showOpenError(String name, Exception e) {
        e.printStackTrace();
        String message = "The sound " + TextFormat.quote(name) + " could not be opened.\n" + e.getMessage();
        // The QuickTime note is added only for an unsupported file type when QuickTime was not
        // found.
        if (e instanceof clo.brp.exception.UnsupportedAudioFileTypeException && !Application.isQuickTimeAvailable())
            message += "\nFiles of this type can be opened only through QuickTime, which was not detected.";
        JOptionPane.showMessageDialog(this, message, "Open", JOptionPane.ERROR_MESSAGE);
    }

    /** Opens one channel of a track of an audio CD, read through the CD drive. */
    public void openCDTrack(int drive, int track) {
        // A CD track has two channels, so the dialog offers two.
        ChannelSelectionDialog dialog = ChannelSelectionDialog.open(2);
        dialog.setVisible(true);
        CDTrack cdTrack = CDTrack.open(drive, track);
        String name = uniqueName(CDChooserDialog.getInstance().getTrackName(track));
        // The chosen channel goes both to the CD signal and to the window.
        addFrame(new SignalFrame(name, new CDSignal(cdTrack, dialog.getSelectedChannel()), null,
            dialog.getSelectedChannel(), null, null));
    }

    private void openRecorder() {
        AudioInputDevice device = getInputDevice();
        if (device == null) {
            JOptionPane.showMessageDialog(this, "No audio input device is available.", "New Recorder",
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The number is used up even when the user cancels: after cancelling "Recorder 1", the
        // next window is "Recorder 2".
        AudioRecorderFrame frame = AudioRecorderFrame.open("Recorder " + nextRecorderFrameId++, device);
        if (frame != null)
            addFrame(frame);
    }

    /** The device that recorders read, by default the first one offered. */
    public static AudioInputDevice getInputDevice() {
        if (inputDevice == null) {
            AudioInputDeviceProvider[] plugins = AudioInputPluginFactory.getInputPlugins();
            // Stops at the first provider that offers a device; the result is kept, so later calls
            // skip the search.
            for (int i = 0; i != plugins.length && inputDevice == null; i++) {
                AudioInputDevice[] devices = plugins[i].getDevices();
                if (devices.length > 0)
                    inputDevice = devices[0];
            }
        }
        return inputDevice;
    }

    /** Asks to save modified windows and keeps the workspace; false if the user cancels. */
    public boolean canClose() {
        // The snapshot is taken before closing, since the desktop is empty afterwards.
        MainFrame.State state = getState2();
        if (!closeAllWindows())
            return false;
        // Kept only in Preferences' map, and only when every window closed; writing it to disk is
        // left to Preferences.save.
        Preferences.put("workspace", state);
        return true;
    }

    /** Closes every window, asking to save modified ones; false if one stays open. */
    public boolean closeAllWindows() {
        JInternalFrame[] frames = desktop.getAllFrames();
        for (int i = 0; i != frames.length; i++)
            if (frames[i] instanceof InternalFrame && !((InternalFrame) frames[i]).closeFrame(true))
                return false;
        return true;
    }

    /** Observers of the memory that every window made from now on allocates. */
    public void addTaskObserver(TaskObserver observer) {
        taskObservers.add(observer);
    }

    /** Puts back the workspace of the last session, then offers QuickTime. */
    public void finishStartup() {
        final Object state = Preferences.getObject("workspace", null);
        // The start runs off the event thread; the windows are made on it.
        if (state instanceof MainFrame.State)
            try {
                // Exceptions from runAndWait come back wrapped in an IllegalStateException.
                GuiUtils.runAndWait(() -> applyState((MainFrame.State) state));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        // QuickTime is offered only after the workspace is back.
        Application.initQuickTime(this);
    }

    // The workspace.

    /**
     * Serializable snapshot of the main frame's layout.
     */
    static class State implements Serializable
    {
        public Rectangle bounds;
        public int frameState;
        public Serializable toolBarState;
        public Serializable linkageState;
        public Serializable sidePanelState;
        public int sidePanelDividerLocation;
        public int sidePanelLastDividerLocation;
        public int nextSignalFrameId;
        public int nextRecorderFrameId;
        public ArrayList signalFrameWorkspaceStates;
        public long selectedFrameSerialNumber;
        /**
         * Fixed so that states written earlier can still be read after class changes.
         */
        static final long serialVersionUID = -430300837555366984L;
    }

    State getState2() {
        State state = new State();
        state.bounds = getBounds();
        state.frameState = getExtendedState();
        // The toolbar state is the visibility map plus a "locked" entry, which applyState reads
        // separately.
        HashMap toolBarState = new HashMap(SignalToolBars.getToolBarVisibility());
        toolBarState.put("locked", Boolean.valueOf(SignalToolBars.isLocked()));
        state.toolBarState = toolBarState;
        state.nextSignalFrameId = nextSignalFrameId;
        state.nextRecorderFrameId = nextRecorderFrameId;
        state.signalFrameWorkspaceStates = new ArrayList();
        JInternalFrame[] frames = desktop.getAllFrames();
        // Windows are collected in reverse desktop order; applyState adds them back in list order.
        for (int i = frames.length - 1; i >= 0; i--)
            if (frames[i] instanceof SignalFrame)
                state.signalFrameWorkspaceStates.add(((SignalFrame) frames[i]).getWorkspaceState());
        InternalFrame active = getActiveFrame();
        // -1 without an active window; applyState looks the id up in the frames map that
        // restoreFrame fills.
        state.selectedFrameSerialNumber = active == null ? -1 : active.getStateId();
        return state;
    }

    /** Puts the main window and its sound windows as the state has them. */
    void applyState(State state) {
        // If the user keeps any window open, nothing of the state is applied.
        if (!closeAllWindows())
            return;
        setBounds(state.bounds);
        setExtendedState(state.frameState);
        Map toolBarState = (Map) state.toolBarState;
        for (Iterator i = toolBarState.keySet().iterator(); i.hasNext(); ) {
            String name = (String) i.next();
            // Keys that name no toolbar are skipped.
            if (SignalToolBars.getToolBar(name) != null)
                SignalToolBars.setToolBarVisible(name, ((Boolean) toolBarState.get(name)).booleanValue());
        }
        // A missing "locked" entry leaves the toolbars unlocked.
        SignalToolBars.setLocked(Boolean.TRUE.equals(toolBarState.get("locked")));
        nextSignalFrameId = state.nextSignalFrameId;
        nextRecorderFrameId = state.nextRecorderFrameId;
        Map views = new HashMap();
        Map frames = new HashMap();
        for (Iterator i = state.signalFrameWorkspaceStates.iterator(); i.hasNext(); ) {
            // The views and frames maps are shared by every restore; frames is read afterwards by
            // state id, as a Long.
            SignalFrame frame = ((SignalFrame$WorkspaceState) i.next()).restoreFrame(views, frames);
            if (frame != null) {
                // The restored bounds are saved before addFrame, which moves the window to its
                // cascade place, and set back after.
                Rectangle bounds = frame.getBounds();
                addFrame(frame);
                frame.setBounds(bounds);
            }
        }
        // The key must be a Long to match the map's keys; an id with no window gives null and no
        // selection.
        SignalFrame selected = (SignalFrame) frames.get(new Long(state.selectedFrameSerialNumber));
        try {
            if (selected != null)
                selected.setSelected(true);
        } catch (java.beans.PropertyVetoException e) {
            // Another window stays in front.
        }
    }

    private void saveWorkspacePreset() throws Exception {
        String name = JOptionPane.showInputDialog(this, "Name of the workspace preset:", "Save Workspace Preset",
            JOptionPane.QUESTION_MESSAGE);
        // Cancel or a blank name saves nothing.
        if (name == null || name.trim().length() == 0)
            return;
        File folder = new File("Presets");
        // The folder is relative to the working directory and is made if missing.
        folder.mkdirs();
        try {
            // A DemoException is dropped here without a further message.
            DemoRestrictions.saveObject(getState2(), new File(folder, name.trim() + ".workspace"));
        } catch (DemoException e) {
            // The demo has said why.
        }
    }

    /** The workspace presets saved in the Presets folder. */
    private List readWorkspacePresets() {
        List presets = new ArrayList();
        File[] files = new File("Presets").listFiles();
        // listFiles gives null when the folder is missing, so the list comes back empty.
        for (int i = 0; files != null && i != files.length; i++) {
            String fileName = files[i].getName();
            if (!fileName.endsWith(".workspace"))
                continue;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(files[i]))) {
                // Drops the 10 characters of ".workspace": "Default.workspace" gives the name
                // "Default".
                FilePreset preset = new FilePreset(fileName.substring(0, fileName.length() - 10), files[i],
                    (MainFrame.State) in.readObject());
                // Each readable preset is also registered with the PresetManager.
                PresetManager.getInstance().addPreset(preset);
                presets.add(preset);
            } catch (Exception e) {
                // An unreadable preset is left out, with only a console message.
                System.out.println("Workspace preset " + fileName + " could not be read: " + e.getMessage());
            }
        }
        return presets;
    }

    // Status line, title and registration.

    public void showStatus(String text) {
        statusPane.setStatus(text);
    }

    public void setStatus(String status) {
        statusPane.setStatus(status);
    }

    public boolean isShowAllUpdates() {
        return showAllUpdates;
    }

    /** Whether a serial that the registration accepted is in force. */
    public boolean isRegistered() {
        // Same test as isFullVersion.
        return serialNumber != null;
    }

    public boolean isFullVersion() {
        return serialNumber != null;
    }

    public void setSerialNumber(SerialNumber serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setRegistrationStatus(String status) {
        // The word "registered" is shown as "Registered version"; any other status is shown as
        // given.
        showStatus(status.equals("registered") ? "Registered version" : status);
    }

    public void setBaseTitle(String title) {
        baseTitle = title;
        setTitle(title);
    }

    public String getBaseTitle() {
        return baseTitle;
    }

    public void updateTitle(String title) {
        // Same as setBaseTitle.
        setBaseTitle(title);
    }

    public JMenu getExportImageMenu() {
        ((ImageMenu) exportImageMenu).refreshItems();
        return exportImageMenu;
    }

    public JMenu getCopyImageMenu() {
        ((ImageMenu) copyImageMenu).refreshItems();
        return copyImageMenu;
    }
}
