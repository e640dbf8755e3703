/*
 * Builds and runs one alignment editor window around a SequenceTable: the constructor loads the
 * table (empty, native .pde or a foreign format read through QAFileReader), then builds the menus,
 * a header bar, a footer of status labels and the MultiSplitRow sequence area. Menu and button
 * handlers edit the shared table, and each edit is followed by the same refresh steps:
 * update_after_matrixdimensionchange, viewdirtystatus, displaySelection and one of the paint
 * methods. The dirty flag lives in the table, and the SaveAction enabled state and the header icon
 * follow it. Saving, exporting and closing pass through reallysave and kann_schliessen.
 * Character-set graphics are recomputed on a background thread and repainted on the event thread.
 */
package brireto.alignment;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;
import javax.swing.event.MouseInputAdapter;

import brireto.Error;
import brireto.LastClosedWindowsMenu;
import brireto.LongLabelMenu;
import brireto.BrireTo;
import brireto.BrireToLogo;
import brireto.BriretoUtil;
import brireto.QAFileFilter;
import brireto.QuickAlignFenster;
import brireto.alignment.actions.InsertEmptySequenceOperation;
import brireto.alignment.actions.MoveToOperation;
import brireto.alignment.actions.MyExpandSelectionAction;
import brireto.alignment.actions.MyUndoAction;
import brireto.alignment.actions.NameEditAction;
import brireto.alignment.actions.ReverseComplementOperation;
import brireto.alignment.actions.ReverseSequenceOrderAction;
import brireto.alignment.actions.SaveAction;
import brireto.alignment.actions.SelectAllAction;
import brireto.alignment.actions.SortSequenceNameAction;
import brireto.alignment.data.QAFileReader;
import brireto.alignment.data.QAFileSaver;
import brireto.alignment.data.QMatrix;
import brireto.alignment.data.SeqEntry;
import brireto.alignment.data.SeqEntryTemplate;
import brireto.alignment.data.SeqEntryTemplateList;
import brireto.alignment.data.SequenceHeader;
import brireto.alignment.data.SequenceTable;
import brireto.alignment.data.SequenceTable.SQ_TYPE;
import brireto.alignment.multisplitpane.MultiSplitRow;
import brireto.datatransfer.TransferActionListener;
import brireto.dialogs.CharSetEditorPane;
import brireto.dialogs.ColorSchemeDialog;
import brireto.dialogs.FileSettingsDialog;
import brireto.dialogs.FindDialog;
import brireto.dialogs.FindTaxonDialog;
import brireto.dialogs.LabelEditor;
import brireto.dialogs.MuscleAlignDialog;
import brireto.dialogs.NetworkPreferences;
import brireto.dialogs.SeqEntryTemplateDialog;
import brireto.dialogs.SequenceHeaderDialog2;
import brireto.dialogs.TaxSetEditor;
import brireto.dialogs.find_settings;
import brireto.pherograms.PheroMerger;
import brireto.pherograms.Pherogram;
import brireto.plugins.PluginMenu;
import brireto.plugins.PluginProcess;
import brireto.prefs.GeneticCode;
import brireto.prefs.BriretoPrefs;
import brireto.prefs.WindowPrefs;
import brireto.sets.AlignmentLabel;
import brireto.sets.AminoSwitchList;
import brireto.sets.CharacterSetGraphics;

public class QuickAlignFensterMitInhalt extends QuickAlignFenster
{
	private static final long serialVersionUID = -1L;

	private MultiSplitRow theRow;																	// the sequence area (incl. sub-rows)
	
	private ImageIcon dirtyicon;																	// shown when unsaved
	private ImageIcon notdirtyicon;																	// shown when saved

	private SequenceTable table;																	// the sequence data
	private JLabel info;																			// displays info about the current selection
	private JLabel repeatlabel;																		// displays no. of chars to be inserted
	private JLabel dirtylabel;																		// for the dirty state icon
	private JLabel zaehler;																			// displays no. of sequences and length
	private JPanel editierbereich;																	// everything between header and footer
	private CharSetEditorPane thecharseteditorpane = null;											// optional display for character sets
	public CharacterSetGraphics charsetgraphics = null;												// for displaying character sets
	/**
	 * Background thread that recomputes charsetgraphics. A Java Thread can be started only once,
	 * so refreshCharsetGraphics replaces this with a new instance whenever the previous one has
	 * finished.
	 */
	private CharsetGraphicsUpdater csgu = null;
	public GroessenAuswahl2 groessenauswahl;														// for changing the base font size
	protected JLabel verfall;
	private JLabel MoveToInfo;																		// for moving sequences
	private JButton EditModeKnopf;

	/**
	 * Whether both subtypes are shown in amino acid mode; set from the amino settings panel or
	 * from saved window preferences, and read back through viewMixed.
	 */
	private boolean mixedsubansicht;																// show both subtypes in aminoacid mode
	private FontStil stil;

	public File project_folder = null;																// allow for intra-project references 
	/**
	 * Default file name offered by Save As (with a .pde suffix set), while the export field below
	 * is the default for NEXUS/FASTA export; both start as "Untitled" for new windows or as the
	 * opened file's name.
	 */
	private String titlesuggestion_native = null;
	private String titlesuggestion_export = null;

	private MyUndoAction undoAction = null;
	private MoveToOperation movetoAction = null;
	private MyExpandSelectionAction theExpandAction1D = null;
	private MyExpandSelectionAction theExpandAction2D = null;
	private SaveAction theSaveAction = null;
	private SaveAction theSaveAsAction = null;
	/**
	 * Static, so the last find settings are shared by every alignment window; replaced only when a
	 * find dialog returns a non-empty search string, and its search string is also set by "Enter
	 * Find String".
	 */
	public static find_settings fnds = new find_settings();
	public BrireToLogo logo;
    /**
     * The four display switches below are flipped by the check items in the View menu, which then
     * repaint the window.
     */
    public boolean AntialiasBases = true;
    public boolean showAminoSwitches = true;
    public boolean showLabels = true;
    public boolean showCharsets = true;
    /**
     * Plugin processes started for this window; kann_schliessen checks each one before the window
     * may close.
     */
    private Vector<PluginProcess> subprocesses = new Vector<PluginProcess>(); 				// of registered plugin processes for this window

    /**
     * Keeps recomputing the charset graphics as long as another update has been requested, and
     * posts one repaint per pass to the event thread.
     */
    private class CharsetGraphicsUpdater extends Thread
    {
    	private CharsetGraphicsRepainter grup;
    	
    	public CharsetGraphicsUpdater()
    	{
    		grup = new CharsetGraphicsRepainter();
    	}
    	
    	public void run()
    	{
    		// The flag is cleared before update() runs, so a request that arrives during the
    		// computation sets it again and causes one more pass rather than being lost.
    		while (charsetgraphics.needsUpdate())
    		{
    			charsetgraphics.setNeedsUpdate(false);
    			charsetgraphics.update();
    			// Repainting touches Swing components, so it is handed to the event dispatch
    			// thread instead of running on this worker thread.
    			SwingUtilities.invokeLater(grup);
    		}
    	}
    }
    
    /**
     * Runnable posted by CharsetGraphicsUpdater; it makes the sequence area redraw after the
     * charset graphics change.
     */
    private class CharsetGraphicsRepainter implements Runnable
    {
    	public void run()
    	{
    		getMultiSplitRow().updateAfterCharsetListChange();
    	}
    }
    
    /**
     * Runs only when the table reports its character sets as changed. When sets are shown it flags
     * the graphics as outdated and starts a worker if none is running; an open charset editor pane
     * is reloaded whether or not the sets are shown.
     */
    public void refreshCharsetGraphics()
	{
		if (!table.charsetDirty()) 
			return;
		if (showCharsets)
		{
			charsetgraphics.setNeedsUpdate(true);
			// csgu is created at the end of the constructor but not started there, so the first
			// call finds it not alive and starts a fresh updater; while a worker is still looping,
			// the flag set above is enough to make it do another pass.
			if (! csgu.isAlive()) 
			{
				csgu = new CharsetGraphicsUpdater();
				csgu.start();
			}
		}
		if (thecharseteditorpane != null)
		{
			thecharseteditorpane.reload(table.getCharacterSetList());
		}
	}
    
    /**
     * Appends the sequences of each chosen file below the current ones. A file that is missing
     * stops the loop; a file of a different sequence type is reported and skipped.
     */
    private void append(File fp[]) // for the "append" command
	{
		if (fp == null) return;
		for (int i = 0; i < fp.length; i++)
		{
		BrireTo.pref.set_lastopenfolder(fp[0].getAbsolutePath());
		if (!fp[i].exists()) return;
		try
		{
			// The wait cursor is reset in the finally block, so it does not stay on when reading
			// or appending throws.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try
			{
				QAFileReader fr = new QAFileReader(fp[i]);
				SequenceTable newtable = fr.getTable();

				// Nucleotide and amino acid data cannot share one table, so a mismatching file is
				// only reported and nothing from it is appended.
				if (newtable.type() != table.type())
				{
					Error.displayError("File "+fp[i].getName()+" contains different data type.");
				}
				else
				{
					// The dimensions are recorded before appending so that
					// update_after_matrixdimensionchange can tell the row count changed and
					// refresh the sequence area and counters.
					table.save_dimensions();
					table.doAppendSequenceTable(newtable);
					update_after_matrixdimensionchange();// update display
					viewdirtystatus(); // update info
					displaySelection(); // update displayed selection
					paintallthree();
				}
			}
			finally
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
		catch (QAFileReader.QAFileReadError fe) { logo.vermaul("File read error"); }
		catch (SequenceTable.CannotEdit ne) { logo.vermaul("CannotEdit error"); }
		}
	}

	
	/** Constructs a new QuickAlignFenster from a pathname. The pathname
	 * may point to a .pde file or a (foreign) alignment file. If a foreign
	 * alignment format is recognized, the respective interpreter is called. */

	public QuickAlignFensterMitInhalt(File fp) throws QAFensterError, AlreadyOpenErr
	{
		// Constructs the window. Order matters: the table must exist before the menus, createMenus
		// must run before viewdirtystatus because it creates theSaveAction, and the font style
		// must exist before GroessenAuswahl2, which reads its index.
		windowtype = TYPE_ALIGNMENT;
		logo = new BrireToLogo(BrireToLogo.TYPEALIGNMENT); 																	// instanciate bug
		undoAction = new MyUndoAction(this);														// initialize undo action for this window

		// A null path makes a new, empty nucleotide table with zero rows and columns.
		if (fp == null)																				// if this is a new sequence matrix;
		{
		
			try
			{
			table = new SequenceTable(0, 0, SQ_TYPE.NUCLEOTIDE, false);			// instanciate class for sequence data
			}
			catch(QMatrix.QMatrixError queu)
			{
			
			}
			// New tables get offset -1; "Go to position" adds this offset to the typed column
			// number.
			table.set_offset(-1);															// set offset
			// A new table takes over the sequence header templates stored in the global
			// preferences.
			table.getSeqEntryTemplateList().importiere(BrireTo.pref.getSeqEntryTemplateList());
			titlesuggestion_native = "Untitled";
			titlesuggestion_export = "Untitled";
			// A new window starts out dirty, so closing it prompts to save.
			set_dirty(true);
		}

		else
		{
			// A missing file, or one the reader cannot parse, is turned into QAFensterError and no
			// window is built.
			if (!fp.exists()) 
				throw new QAFensterError();
			try
			{
				QAFileReader fr = new QAFileReader(fp);
				table = fr.getTable();
	
				// Only a native-format file becomes this window's file. A foreign format leaves
				// theFile null, so the first save goes through Save As and writes a new .pde file.
				if (fr.get_format() == QAFileSaver.NATIVE_FORMAT)
				{
					theFile = fp; 															// set this window's file name
					titlesuggestion_native = theFile.getName();
					titlesuggestion_export = theFile.getName();
					// Files written with a version below 0.99 start dirty, so they are saved again
					// in the current format; for example a file of version 0.98 opens with the
					// unsaved icon.
					set_dirty(fr.getfileversion() < 0.99); 									// set the dirty state according to implicit/explicit version info
				}
	
				else
				{
					titlesuggestion_native = fp.getName();
					titlesuggestion_export = fp.getName();
					set_dirty(true); // a new file always does need actually saving
				}
	
				// An identifier and a project folder stored in the file replace the defaults;
				// without a project folder, relative paths are resolved against the file's own
				// folder.
				if (fr.get_identifier() != null)
				{
					ident = fr.get_identifier();
				}
				if (fr.get_project_folder() != null)
				{
					project_folder = fr.get_project_folder();
				}
			}
			catch (QAFileReader.QAFileReadError fe)
			{
				throw new QAFensterError();
			}
		}
		
		// Uses the title suggestion or file chosen above, so it must follow the table setup.
		setWindowTitleToFilename();															// sets this window's title bar
		getSeqTable().addUndoableEditListener(undoAction);									// register undo listener
		charsetgraphics = new CharacterSetGraphics(getSeqTable());							// new graphics for displaying character sets
		// Gives the table a reference to this window.
		table.uglyAdditionalData = this;
		createMenus();																		// make all the menus
		// A file that is already open in another window raises AlreadyOpenErr; a new, unsaved
		// window instead gets a freshly generated identifier.
		if (theFile != null)																// if nothing new: refuse double-open of a file
		{
			if (BrireTo.already_open(theFile))
			{
				throw new AlreadyOpenErr();
			}
		}
		else	generate_identifier();

		JPanel ganzekopfzeile = new JPanel();												// make the top panel
		ganzekopfzeile.setLayout(new BoxLayout(ganzekopfzeile, BoxLayout.X_AXIS));
		ganzekopfzeile.setAlignmentY(0.5f);
		ganzekopfzeile.add( logo);

		JPanel kopfzeile = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		JButton Newlabelbutton;
		Newlabelbutton = new JButton("+");
		// The "+" button creates a label over the current selection and adds it to the table only
		// if the label editor is confirmed with OK.
		Newlabelbutton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				SequenceTable tb = getSeqTable();
				// Labels need a real block: no selection, a cut between columns (negative width)
				// and a whole-row selection are all rejected.
				if ((tb.get_auswahl() == null) ||
					(tb.get_auswahl().width < 0) ||
					( (tb.get_auswahl().isrow())))
				{
					logo.vermaul("Invalid selection for label.");
					return;
				}
				AlignmentLabel neul = new AlignmentLabel(tb.get_auswahl(), "<new label>");
				LabelEditor le = new LabelEditor(neul);
				int j = le.edit();
				if (j == LabelEditor.OK_OPTION)
				{
					tb.getAlignmentLabelList().add(neul);
					tb.set_dirty(true);
					viewdirtystatus();
					paintboth();
				}
			}
		});
		Newlabelbutton.setMnemonic(KeyEvent.VK_L);
		Newlabelbutton.setToolTipText("Add label");
		Newlabelbutton.setFocusable(false);
		kopfzeile.add(Newlabelbutton);

		JButton labelKnopf = new JButton("Label");
		labelKnopf.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				JButton jb = (JButton) (ev.getSource());
				Point pt = jb.getLocationOnScreen();
				// Opens the label list as a popup placed just to the right of the button.
				new LongLabelMenu(pt.x + jb.getWidth(), pt.y, QuickAlignFensterMitInhalt.this);
			}
		});
		labelKnopf.setToolTipText("Go to label");
		labelKnopf.setFocusable(false);
		kopfzeile.add(labelKnopf);
		
		NGAminoSettingsPanel aminosettings = null;
		// The amino settings panel is offered only for nucleotide tables; for other tables it
		// stays null, and later code checks for that.
		if (getSeqTable().type() == SQ_TYPE.NUCLEOTIDE)
		{
			aminosettings = new NGAminoSettingsPanel(this);
			kopfzeile.add(aminosettings);
			kopfzeile.add(Box.createHorizontalStrut(20));
		}

		EditModeKnopf = new JButton("Mode: Align");
		EditModeKnopf.setPreferredSize(new Dimension(120, 25));
		// Mode numbers as shown by updateModes: 4 is Align, 0 is Locked, 8 is Edit. An opened file
		// starts in Align mode; a new empty window goes straight to Edit.
		table.setEditMode(4);
		EditModeKnopf.addActionListener(new EditModeListener());
		if (fp == null)
		{
			table.setEditMode(8);
			// Here the sequence area does not exist yet, which is why updateModes checks
			// getMultiSplitRow() for null.
			updateModes();
		}
		EditModeKnopf.setToolTipText("Click to change edit mode");
		EditModeKnopf.setFocusable(false);
		kopfzeile.add(EditModeKnopf);

		// The font style must exist before GroessenAuswahl2 is constructed, because that
		// constructor selects the style's current index.
		stil = new FontStil((JPanel) (getContentPane())); 										//zeichenstil fuer alle
		groessenauswahl = new GroessenAuswahl2();

		kopfzeile.add(groessenauswahl);
		kopfzeile.add(Box.createRigidArea(new Dimension(20, 0)));

		// A missing icon is only reported; the window is still built.
		dirtyicon = BriretoUtil.getIcon("dirty.png");
		if (dirtyicon == null)	Error.error("Can' find dirty.png");
		notdirtyicon = BriretoUtil.getIcon("notdirty.png");
		if (notdirtyicon == null) Error.error("Can' find notdirty.png");

		JButton charsetEditorButton = new JButton("CSE");
		charsetEditorButton.setFocusable(false);
		charsetEditorButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				// Toggles the charset editor above the sequence area. The pane is removed only
				// when its kannschliessen() allows it; otherwise it stays open.
				if (thecharseteditorpane == null)
				{
					thecharseteditorpane = new CharSetEditorPane(QuickAlignFensterMitInhalt.this);
					editierbereich.add(thecharseteditorpane, BorderLayout.NORTH);
				}
				else
				{
					if (thecharseteditorpane.kannschliessen())
					{
						editierbereich.remove(thecharseteditorpane);
						thecharseteditorpane = null;
					}
				}
				// Revalidation lays out the edit area again after the pane was added or removed.
				editierbereich.revalidate();
			}
		});
		charsetEditorButton.setToolTipText("Charset-editor on/off");
		kopfzeile.add(charsetEditorButton);

		dirtylabel = new JLabel(notdirtyicon);
		dirtylabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		dirtylabel.setToolTipText("");
		kopfzeile.add(dirtylabel);

		ganzekopfzeile.add(kopfzeile);
		getContentPane().add(ganzekopfzeile, BorderLayout.PAGE_START);

		JPanel fusszeile = new JPanel();														// footer area
		fusszeile.setLayout(new BoxLayout(fusszeile, BoxLayout.X_AXIS));
		fusszeile.add(Box.createRigidArea(new Dimension(5, 24)));
																								// (height should match logo height)
		info = new JLabel();
		info.setHorizontalAlignment(SwingConstants.CENTER);
		info.addMouseListener(new BereichsInfoMouseListener());									// (cancel selection on click)
		info.setToolTipText("Current selection. Click to clear selection.");
		info.setFont(new Font("Sans-Serif", Font.PLAIN, 12));
		info.setPreferredSize(new Dimension(220, 20));
		info.setMinimumSize(new Dimension(120, 20));
		info.setBorder(BorderFactory.createEtchedBorder());
		fusszeile.add(info);

		fusszeile.add(Box.createRigidArea(new Dimension(5, 0)));

		repeatlabel = new JLabel("<rep>");
		repeatlabel.setToolTipText("Number of characters to insert. Type ESC to reset to 1.");
		repeatlabel.setFont(new Font("Sans-Serif", Font.BOLD, 12));
		repeatlabel.setPreferredSize(new Dimension(120, 20));
		repeatlabel.setBorder(BorderFactory.createEtchedBorder());
		fusszeile.add(repeatlabel);
		// Shows the initial insert count of 1.
		displayRepeats(1);

		fusszeile.add(Box.createRigidArea(new Dimension(5, 0)));

		zaehler = new JLabel("taxa/size");
		zaehler.setFont(new Font("Helvetica", Font.PLAIN, 12));
		zaehler.setBorder(BorderFactory.createEtchedBorder());
		fusszeile.add(zaehler);

		MoveToInfo = new JLabel(" ");
		MoveToInfo.setFont(new Font("Helvetica", Font.BOLD, 12));
		MoveToInfo.setPreferredSize(new Dimension(200, 20));
		MoveToInfo.setBorder(BorderFactory.createEtchedBorder());
	
		fusszeile.add(MoveToInfo);

		fusszeile.add(Box.createHorizontalGlue());
		// The expiry countdown is built only when an expiry date is configured.
		if (BriretoPrefs.Verfallsdatum != null)
		{
			verfall = new JLabel();
			Timer countdown = new javax.swing.Timer(60000, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Time left in milliseconds is cut into days, hours and minutes; for example
					// 90061 seconds left gives 1d 1h 1min.
					long dann = BriretoPrefs.Verfallsdatum.getTime().getTime();
					Date jez = new Date();

					long df = dann - jez.getTime();
					df /= 1000;
					long tage = df/86400;
					df -= 86400*tage;
					long stunden = df/3600;
					df -= 3600*stunden;
					long minuten = df/60;
					verfall.setText("Trial version expires in "+tage+"d "+stunden+"h "+minuten+"min " );
					
					// Once less than ten minutes (600000 ms) remain, this warning comes up on
					// every tick of the timer.
					if ((dann - jez.getTime() ) < (1000*60*10))
					{
						 javax.swing.JOptionPane.showMessageDialog(null, 
								"Program expires.\nPlease save your data and get a newer copy.", 
								"Outdated", javax.swing.JOptionPane.WARNING_MESSAGE);
						
					}
					// After the expiry date has passed, the message is shown and the whole program
					// exits.
					if (jez.after(BriretoPrefs.Verfallsdatum.getTime()))
					{
						 javax.swing.JOptionPane.showMessageDialog(null, 
								"This trial version of Brireto is outdated.\nPlease get a newer copy.", 
								"Outdated", javax.swing.JOptionPane.ERROR_MESSAGE);
						 System.exit(1);
					}
				}
			});
			fusszeile.add(verfall);

			// The first tick comes after 30 seconds, then one every 60 seconds.
			countdown.setInitialDelay(30000);
			countdown.start(); // start timer after 30 seconds.
		}
		fusszeile.add(Box.createHorizontalGlue());
		getContentPane().add(fusszeile, BorderLayout.PAGE_END);

		// The edit area holds the sequence area in its center; the CSE button adds or removes the
		// charset editor at its top.
		editierbereich = new JPanel(new BorderLayout());
		theRow = new MultiSplitRow(this);
		editierbereich.add(theRow, BorderLayout.CENTER);
		getContentPane().add(editierbereich);

		// Fills the selection, dirty and size labels once; later edits refresh them through the
		// same calls.
		displaySelection();
		viewdirtystatus();
		viewnumrowscols();

		// The window listener asks the application to close the window by identifier, so the save
		// prompt and plugin checks in kann_schliessen can still veto closing.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE); // close operation is made by the Listener
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				BrireTo.schliesseFenster(get_identifier());
			}
		});
		// pack() lays out the components before the saved or screen-filling bounds are applied.
		pack();
		// Saved window preferences are looked up by this window's file; a new window has no file,
		// which leads to the screen-filling default below.
		WindowPrefs wp = BrireTo.pref.getWindowPref(getFile());											//restore window characteristics

		getMultiSplitRow().setFocusTo(MultiSplitRow.DATAPARTLINKS);																// set keyboard focus
		if (wp != null)
		{
			groessenauswahl.setIndex(wp.fstilindex);													// set zoom
			if (aminosettings != null) aminosettings.setMixedMode(wp.mixedsubansicht);
			setBounds(wp.getFrame());																	// set window size and position
			// Column widths from the preferences are copied into the header templates whose title
			// matches; titles with no matching template are skipped.
			boolean sth = false;																		// mark if at least one column is different
			for (Iterator<WindowPrefs.Spaltenbreite> it = wp.spalten.iterator(); it.hasNext(); )
			{
				sth = true;
				WindowPrefs.Spaltenbreite sp = it.next();
				SeqEntryTemplateList stl = getSeqTable().getSeqEntryTemplateList();
				SeqEntryTemplate tp = stl.getByTitle(sp.title);
				if (tp != null) tp.prefwidth = sp.width;
			}
			// The text area is redrawn only when at least one width entry was present, so the
			// common case does not redraw twice.
			if (sth) getMultiSplitRow().updateTextArea();												// to avoid double update
			getMultiSplitRow().scrolltoCol(wp.position1.x);
		} else
		{
			mixedsubansicht = false;
			if (aminosettings != null) aminosettings.setMixedMode(mixedsubansicht);
			// Without saved preferences the window nearly fills the screen: on a 1920 x 1080
			// screen it is 1900 x 1000 pixels at (10, 30).
			Dimension siz = Toolkit.getDefaultToolkit().getScreenSize();							// switch to fill the screen
			setBounds(10, 30, siz.width - 20, siz.height - 80);
		}

		// A single-shot timer moves the dividers to the bottom later on the event dispatch thread,
		// after the window has received its bounds.
		Timer divtimer = new javax.swing.Timer(0, new ActionListener()								// move dividers to bottom
		{
			public void actionPerformed(ActionEvent e)
			{
				getMultiSplitRow().setDividerLocation(1.0);
			}
		});
		divtimer.setRepeats(false);
		divtimer.start();

		// The updater thread is prepared here but not started; refreshCharsetGraphics starts a new
		// one when needed.
		csgu = new CharsetGraphicsUpdater();
		csgu.setPriority(Thread.NORM_PRIORITY);
	}
	

	/** Returns the current font stil. */
	public FontStil getFontStil() {	return stil; }

	/** Returns the current SequenceTable. */
	public SequenceTable getSeqTable() { return table;	}

	public File get_projectfolder() { return project_folder; }

	public boolean viewMixed() { return mixedsubansicht; }
	/**
	 * Changing the mixed-subtype flag immediately refreshes the sequence area.
	 */
	public void setViewMixed(boolean m) { mixedsubansicht = m; getMultiSplitRow().update();}

	public boolean charsetEditorVisible(){if (thecharseteditorpane == null) return false; else return true;}

	public MultiSplitRow getMultiSplitRow(){ return theRow; }

	/** Prepares a pathname relative to this window's project directory. */
	public String getPathNameRelativeToProject(File f, boolean allowabsolutepaths)
	{

		// Returns the path of f relative to the project folder if one is set, otherwise relative
		// to the folder of this window's file. For an unsaved window, or a file with no parent
		// folder, the result is f's absolute path when allowed, else null.
		if (getFile() == null)
		{
			return allowabsolutepaths ? f.getAbsolutePath() :  null;
		}
		if (get_projectfolder() != null)
		{
			return BriretoUtil.makeRelativeTo(get_projectfolder(), f, allowabsolutepaths);
		}
		File f2 = getFile().getParentFile();
		if (f2 != null)
		{
			return BriretoUtil.makeRelativeTo(f2, f, allowabsolutepaths);
		}
		return allowabsolutepaths ? f.getAbsolutePath() :  null;
	}

	/**
	 * Index 0 gives the top-left point of the left data part; any other index gives the right one.
	 */
	public Point getTopLeft(int i)
	{
		if (i == 0) return getMultiSplitRow().getTopLeft(MultiSplitRow.DATAPARTLINKS);
		return getMultiSplitRow().getTopLeft(MultiSplitRow.DATAPARTRECHTS);
	}

	public void updateTextArea() { getMultiSplitRow().updateTextArea(); }

	public void viewnumrowscols()
	{
		// For example, 12 sequences of 850 columns show "taxa: 12 / chars: 850".
		zaehler.setText("taxa: " + table.numrows() + " / chars: " + table.numcols());
		zaehler.setHorizontalAlignment(SwingConstants.CENTER);
	}

	public void viewdirtystatus()
	{
		// The Save menu action is enabled only while the table is dirty, and the header icon and
		// tooltip follow the same flag.
		dirtylabel.setIcon(is_dirty() ? dirtyicon : notdirtyicon);
		theSaveAction.setEnabled(is_dirty());
		dirtylabel.setToolTipText(is_dirty() ? "Window is not saved" : "");
	}

	/**
	 * In this class the pattern is table.save_dimensions(), then the edit, then this method; only
	 * a changed row or column count triggers the costly layout update and counter refresh.
	 */
	public void update_after_matrixdimensionchange()
	{
		if (table.numcols_changed() || table.numrows_changed())
		{
			getMultiSplitRow().updateAfterMatrixDimChange();
			viewnumrowscols();
		}
	}

	// cycles the edit mode: align -> locked -> edit -> align
	private class EditModeListener implements ActionListener
	{
		EditModeListener() {}

		public void actionPerformed(ActionEvent e) { mached(); }

		/**
		 * Align (4) goes to Locked (0), Edit (8) goes to Align; every other value, including
		 * Locked, goes to Edit.
		 */
		public void mached()
		{
			if (table.getEditMode() == 4)
			{
				table.setEditMode(0);
			} else if (table.getEditMode() == 8)
			{
				table.setEditMode(4);
			} else
			{
				table.setEditMode(8);
			}
			updateModes();
		}
	}

	/**
	 * Mode values other than 0, 4 and 8 leave the button text unchanged, but the mode is still
	 * passed on to the sequence area once it exists.
	 */
	public void updateModes()
	{
		int mode = table.getEditMode();
		switch (mode)
		{
		case 0:
			EditModeKnopf.setText("Mode: Locked");
			break;
		case 8:
			EditModeKnopf.setText("Mode: Edit");
			break;
		case 4:
			EditModeKnopf.setText("Mode: Align");
			break;
		}
		if (getMultiSplitRow() != null)
		{
			getMultiSplitRow().updateMode(mode);
		}
	}

	public boolean is_dirty() { return table.is_dirty(); }

	public void set_dirty(boolean b) { table.set_dirty(b); }

	public void moveto_start(int orientation)
	{
		// Moving is refused in Locked mode (0).
		if (table.getEditMode() == 0) return;
		getMultiSplitRow().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		movetoAction.moveto_start(orientation);
		MoveToInfo.setFont(new Font("Helvetica", Font.BOLD, 12));
		MoveToInfo.setText("Moving..");
		MoveToInfo.setToolTipText("Moving. ESC to cancel move");
	}

	public void moveto_stop()
	{
		// The move ends here, and the dirty display is refreshed because moving rows or columns
		// changes the table.
		movetoAction.moveto_stop();
		viewdirtystatus();
		getMultiSplitRow().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		MoveToInfo.setText(" ");
		MoveToInfo.setToolTipText("");
	}

	public boolean isMovingVert() { return movetoAction.isMovingVert();	}

	public boolean isMovingHor() {return movetoAction.isMovingHor();}

	public void displayRepeats(int n)
	{
		// A count of 0 is shown as 1.
		if (n == 0) repeatlabel.setText("NC: 1");
		else
			repeatlabel.setText("NC: " + n);
	}

	/** Triggers an update of the display of the selection area. */
	public void displaySelection()
	{
		// Builds the footer text from the current selection. Rows are shown 1-based, columns
		// through GlobalToLocal; for example y=2 and height=3 give "Sel: 3-6[4]".
		Bereich b = table.get_auswahl();
		if (b != null)
		{
			String s = "Sel: ";
			
			// height:
			
			s += Integer.toString(b.y + 1);
			if (b.height > 0)
			{
				s += "-" + (b.y + 1 + b.height);
				s += "[" + (1 + b.height) + "]";
			}
			int pos = table.GlobalToLocal(b.x);
			// A whole-row selection adds " (all)", a negative width marks a cut before a column
			// (":|pos"), width 0 a single column, and a positive width a block "pos-end[count]".
			if (b.isrow()) { s += " (all)"; } 	// selected all sites
			else if (b.width < 0) 	// selected a cut
			{
				s += ":|" + pos;
			}
			else if (b.width == 0)	// selected a single site
			{
				s += " : " + pos;
			}
			else if (b.width > 0)	// selected a character block
			{
				s += " : " + pos + "-" + (pos+b.width);
				s += "[" + (1 + b.width);
				// For a block in a single row, the non-gap characters are counted too, and the
				// count is shown in braces only when gaps are present; for example "A-CG-" gives
				// "[5{3}]".
				if (b.height == 0)
				{
					try 
					{
						int ng = 0;
						for (int i = b.x; i <= b.x + b.width; i++)
						{
							if (table.getMatrix().get(b.y, i) != '-') ng++;
						}
						if (ng != 1+b.width) 
							s += "{" + ng + "}";
					}
					catch(QMatrix.QMatrixError qm)
					{
						// ignore
					}
					
				}
				s += "]";
			}

			info.setText(s);
		}
		else
		{
			info.setText("Sel: (void)");
		}
	}
	
	
	/**
	 * The three paint methods differ in scope: header only, the sequence parts, or the whole
	 * multi-split row.
	 */
	public void paintheader()
	{
		getMultiSplitRow().repaintHeader();
	}

	public void paintboth()
	{
		getMultiSplitRow().repaintSequences();
	}

	public void paintallthree()
	{
		getMultiSplitRow().repaint();
	}

	/**
	 * False when there is no table yet.
	 */
	private boolean isNucleotideWindow() { return ((getSeqTable() != null) && (getSeqTable().type() == SQ_TYPE.NUCLEOTIDE));}


	/** Inserts an empty sequence and opens its header dialog. */

	public void insertemptysequence()
	{
			// Inserts a sequence named "New Sequence" with empty content, scrolls to it and opens
			// its header dialog, passing one more than the selected row index. An edit refused by
			// the table is reported through the logo.
			try
			{
				table.save_dimensions();
				table.insertsinglesequence("New Sequence", "");
				int currentseq = table.get_auswahl().y;
				update_after_matrixdimensionchange();
				getMultiSplitRow().scrolltoRow(table.get_auswahl().y);
				new SequenceHeaderDialog2(this, currentseq + 1);
				
				viewdirtystatus();
			} catch (SequenceTable.CannotEdit ce)
			{
				logo.vermaul(ce.get_message());
			}
	}

	public void newSequenceFromPherogram()
	{
		// Trace paths are stored relative to the alignment file, so an unsaved alignment cannot
		// take pherograms.
		if (getFile() == null)
		{
			Error.displayError("You must save this alignment first,\nso that pathnames can be described\nrelative to this file.");
			return;
		}

		JFileChooser chooser = new JFileChooser(BrireTo.pref.get_lastopenfolder());
		chooser.addChoosableFileFilter(new QAFileFilter.SCFFileFilter());
		chooser.setMultiSelectionEnabled(true);
		
		int state = chooser.showOpenDialog(null);
		File[] datei = chooser.getSelectedFiles();
		Pherogram pher = null;
		
		// A cancelled dialog returns before any change; dimensions are saved once, before the
		// whole batch is appended.
		if (state != JFileChooser.APPROVE_OPTION) return;
		if (datei == null) return;
	
		table.save_dimensions();
		
		for (int i = 0; i < datei.length; i++)
		{
			if (datei[i] != null)
			{
			BrireTo.pref.set_lastopenfolder(datei[i].getAbsolutePath());
			try
			{
				pher = new Pherogram(datei[i]);
			}
			catch (Pherogram.PherogramError e)
			{
				pher = null;
			}
			}
		
			if (pher != null)
			{
				try
				{
				int lb = pher.getLastBase();
				int fb = pher.getFirstBase();
				// Only the called bases from the first to the last base are kept; for example
				// firstBase 10 and lastBase 509 give 500 bytes.
				byte[] buff = new byte[1+(lb - fb)];
				
				System.arraycopy(pher.bases, fb, buff, 0, 1+(lb - fb));
				String s1 = datei[i].getName();
		
				// The sequence name is the file name without ".scf" or ".scf.gz", for example
				// "sample.scf.gz" becomes "sample".
				if (s1.endsWith(".scf"))
					s1 = s1.substring(0, s1.length() - 4);
				else if (s1.endsWith(".scf.gz"))
					s1 = s1.substring(0, s1.length() - 7);

				table.appendsinglesequence(s1, new String(buff));
				// The new last row's header is copied, given a source entry with the relative
				// trace path and written back. A trace outside the alignment's folder tree is
				// still appended, but without a source entry.
				SequenceHeader h = new SequenceHeader(table.getHead(table.numrows() - 1));
				String pfad = getPathNameRelativeToProject(datei[i], false);
				if (pfad == null)
				{
					Error.displayError("Trace file is not contained in\n"+
									"a subdirectory of the parent directory\n"+
									"of the alignment file.");
				}
				else
				{
					h.addentry(new SeqEntry(SeqEntry.ENTRY_SOURCE, pfad));
					table.set_head(table.numrows() - 1, h);
				}
				}
				catch (SequenceTable.CannotEdit ne)
				{
					logo.verwarnung();
				}
			}
		}
		// The size refresh and scroll to the last row run once after the whole batch.
		update_after_matrixdimensionchange();
		viewdirtystatus();
		getMultiSplitRow().scrolltoRow(table.numrows()-1);
	
	}

	/** re-read pherogram data for selected seq. - looks for pherogram path */
	public void reloadSequenceFromPherogram()
	{
		// Replaces the selected sequence with the bases of its linked pherogram. This is allowed
		// only in Edit mode (8) and with a selection in one row.
		if (table.getEditMode() != 8)
		{
            Error.displayError("Must be in EDIT mode.");
            return;
		}
		
		Bereich b = table.get_auswahl();
		if (b == null) return;
		if (b.height != 0) { Error.displayError("Selection must be in a single row."); return; }

		SequenceHeader h = table.getHead(b.y);
		String pfad = h.getEntryValuebyIdentifier(SeqEntry.ENTRY_SOURCE);
		if (pfad == null) { Error.displayError("Selected taxon has no source pherogram."); return; }
		// The stored source path is resolved against the project or file folder, also trying the
		// other .scf/.scf.gz form.
		File fp = resolveLinkedPath(h.getEntryValuebyIdentifier(SeqEntry.ENTRY_SOURCE));
		
		Pherogram pher = null;
		if (fp == null)
		{
			Error.displayError("Selected taxon has no source pherogram (File not found).");
			return;
		}
		try
		{
			pher = new Pherogram(fp);
		}
		catch (Pherogram.PherogramError e)
		{
			Error.displayError("Could not read source pherogram.");
			return;
		}
		
		try
		{
		int lb = pher.getLastBase();
		int fb = pher.getFirstBase();

		byte[] buff = new byte[1+(lb - fb)];
		System.arraycopy(pher.bases, fb, buff, 0, 1+(lb - fb));
				
		// The whole row from column 0 is selected and deleted, then the trimmed bases are inserted
		// as a block, which leaves the new bases selected for the scroll at the end.
		table.set_auswahl(new Bereich(0, b.y, table.numcols(), 0));
		table.delete_selection(1);
		table.insertblock(buff, 1, buff.length);
		}
		catch (SequenceTable.CannotEdit ne)
		{
			logo.verwarnung();
		}
		getMultiSplitRow().updateAfterMatrixDimChange();
		viewdirtystatus();
		getMultiSplitRow().scrolltoBereich(getSeqTable().get_auswahl());
	}

	/** Tries to resolve a local path that may either be given absolute, or relative
	 * to this window's data file, to an absolute file object. If all fails, returns null.
	 */
	public File resolveLinkedPath(String pfad)
	{
		// Lookup order: the path as given, then relative to the project folder or, without one, to
		// the folder of this window's file, then the same relative path with ".gz" removed or
		// added.
		if (pfad == null) return null;
	
		File fp = new File(pfad);
		if (fp.exists()) return fp;
		
		File drunter = null;
		if (get_projectfolder() != null) 
		{
			drunter = get_projectfolder();
		}
		else
		{
			// Without a project folder, an unsaved window has no base folder, so this reports an
			// error and returns null.
			if (getFile() == null)
			{
				Error.displayError("Current alignment has never been saved.");
				return null;
			}
			drunter = getFile().getParentFile();
		}
		
		fp = new File(drunter, pfad);
		if (fp.exists()) return fp;
	
		// Tries the other compression form, for example "a.scf.gz" becomes "a.scf" and "a.scf"
		// becomes "a.scf.gz".
		if (pfad.endsWith(".scf.gz")) 
			fp = new File(drunter, pfad.substring(0, pfad.length()-3));
		else if (pfad.endsWith(".scf"))
			fp = new File(drunter, pfad+".gz");
		if (fp.exists()) return fp;
		
		return null;
	}

	/** attempt a pair aligment after checking the seqence selection */
	void doPairAlign()
	{
		// Overlapping needs exactly two rows selected: height counts the rows after the first, so
		// height 1 means rows y and y+1.
		Bereich b1 = table.get_auswahl();
		if ((b1 == null) || (b1.height != 1))
		{
			logo.verwarnung();
			return;
		}
		try
		{
			table.doOverlap();
		}
		catch (SequenceTable.CannotEdit ce) { logo.verwarnung(); Error.error("overlap-error: " + ce.get_message()); }

		// The refresh steps run even when the overlap was refused.
		update_after_matrixdimensionchange();
		viewdirtystatus();
		paintallthree();
	}

	/**
	 * Font size chooser in the header. It lists every FontStil description by index and applies a
	 * new style only when the chosen index differs from the current one, then resizes the sequence
	 * blocks.
	 */
	public class GroessenAuswahl2 extends JPanel implements ActionListener
	{
		private static final long serialVersionUID = 1L;
		private JComboBox groessenListe;

		public GroessenAuswahl2() 
		{
			setLayout(new BorderLayout());
			String[] groessen = new String[FontStil.numofstile];
			for(int i = 0; i < FontStil.numofstile; i++)
			{
				groessen[i] = FontStil.getFontDescr(i);
			}
			groessenListe = new JComboBox(groessen);
			// Starts on the style that is already active, so building the chooser does not change
			// the style.
			groessenListe.setSelectedIndex(stil.get_stilindex());
			groessenListe.setToolTipText("Font size");
			groessenListe.addActionListener(this); 
		
			add(groessenListe, BorderLayout.EAST);
			groessenListe.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			groessenListe.setMaximumRowCount(20);
			this.setMaximumSize(groessenListe.getPreferredSize());
			setFocusable(false);
			groessenListe.setFocusable(false);
			}

		public void actionPerformed(ActionEvent e)
		{
			JComboBox cb = (JComboBox) e.getSource();
			int s = cb.getSelectedIndex();
			if (s != stil.get_stilindex())
			{
				stil.setzeStil(s);
				getMultiSplitRow().updateBlockSize();
			}
		}

		/**
		 * Indexes outside 0 .. numofstile-1, such as a corrupt saved preference, are ignored.
		 * Selecting a valid index fires actionPerformed, which applies the style.
		 */
		public void setIndex(int i){
		
		if (i < 0) return;
		if (i >= FontStil.numofstile) return;
		
		groessenListe.setSelectedIndex(i);
		}
	}


	// ab hier: Datenein/ausgabe

	private void save()
	{
		// A window without a native file (new, or opened from a foreign format) always goes
		// through Save As.
		if (theFile == null) 	saveas();																							// theFile ist aus QuickAlignFenster;
		else
		{
			// reallysave always returns true, so the dirty flag is cleared whenever it is called.
			if (reallysave(theFile, QAFileSaver.NATIVE_FORMAT, false,false)) 
				set_dirty(false);
		}
	}

	/**
	 * Offers the native title with a .pde suffix and adds ".pde" to any chosen name that lacks it.
	 * On success the window adopts the file and gets a new identifier.
	 */
	private void saveas()
	{
		JFileChooser chooser = new JFileChooser(BrireTo.pref.get_lastsavefolder());
		chooser.setSelectedFile(new File(BriretoUtil.setStringSuffix(titlesuggestion_native, ".pde")));
		int state = chooser.showSaveDialog(null);
		File file = chooser.getSelectedFile();
		if ((file == null) || (state != JFileChooser.APPROVE_OPTION))
		{
			Error.error("Cancelled \"Save as\".");
			return;
		}

		String s = file.getPath();
		if (!s.endsWith(".pde"))
		{
			s += ".pde";
			file = new File(s);
		}

		// check if reference exists...

		boolean good = true;
		if (file.exists())
		{
			int res = JOptionPane.showConfirmDialog(null, "File " + file.getName() + " already exists.\nOverwrite?", "Existing file", JOptionPane.OK_CANCEL_OPTION);
			// YES_OPTION and OK_OPTION share the same value in JOptionPane, so confirming OK
			// counts as yes here.
			good = (res == JOptionPane.YES_OPTION);
		}
		if (good)
		{
			theFile = file;
			generate_identifier();
			titlesuggestion_export = file.getName();
			titlesuggestion_native = file.getName();
			Error.info("This windows's identifier: " + ident);
			if (reallysave(file, QAFileSaver.NATIVE_FORMAT, true, false)) set_dirty(false);
		}
		// The last save folder is remembered even when overwriting was declined.
		BrireTo.pref.set_lastsavefolder(file.getAbsolutePath());
		return;
	}

	private void export(int format)
	{
		boolean selonly = false;
		Bereich b = getSeqTable().get_auswahl();
		// Selection-only export is offered only when a selection exists and is not a cut (width >=
		// 0).
		if ((b != null) && (b.width >= 0))
		{
			Object[] opts =
			{ "Whole file", "Only selection", "Cancel" };
			int res = JOptionPane.showOptionDialog(null, "Do you want to export the whole file\nor only the selected area?", "Export option", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, opts, opts[0]);
			// Option 2 is Cancel; closing the dialog returns -1, which exports the whole file.
			if (res == 2)
			{
				return;
			}
			if (res == 1)
			{
				selonly = true;
			}
		}
			
		JFileChooser chooser = new JFileChooser(BrireTo.pref.get_lastsavefolder());
		// The suggested name gets ".nex" for NEXUS and ".fas" for any other format.
		String neus = BriretoUtil.setStringSuffix(titlesuggestion_export, ((format == QAFileSaver.NEXUS_FORMAT) ? ".nex" : ".fas"));
		File neu = new File(neus);
		chooser.setSelectedFile(neu);
		int state = chooser.showDialog(null, "Export");
		File file = chooser.getSelectedFile();

		if ((file == null) || (state != JFileChooser.APPROVE_OPTION))
		{
			Error.info("Cancelled export.");
			return;
		}

		// check if reference exists...

		boolean good = true;
		if (file.exists())
		{
			int res = JOptionPane.showConfirmDialog(null, "File " + file.getName() + " already exists.\nOverwrite?", "Existing file", JOptionPane.OK_CANCEL_OPTION);
			good = (res == JOptionPane.YES_OPTION);
		}
		// Export writes to another file and does not touch the dirty flag or the window's own
		// file.
		if (good) reallysave(file, format, true, selonly);
		BrireTo.pref.set_lastsavefolder(file.getAbsolutePath());
	}

	/** This is the privileged method for saving. */
	public boolean reallysave(File fp, int format, boolean overwrite, boolean selectiononly)
	{
		// Every save and export runs QAFileSaver synchronously on the calling thread and always
		// reports true.
		new QAFileSaver(fp, this, format, overwrite, selectiononly).run();
		return true;
	}

	private void viewSourceFile()
	{
		// Opens the source file of each selected row, from row y to y+height. Relative paths need
		// a saved window.
		if (getFile() == null)
		{
			logo.vermaul("You must give a name to this file first.");
			return;
		}
		Bereich b = table.get_auswahl();
		if (b == null)
		{
			logo.vermaul("Selection must not be empty");
			return;
		}

		for (int yy = b.y; yy < b.y + b.height + 1; yy++)
		{


			SequenceHeader h = table.getHead(yy);
			// Stops at the first selected row without a source entry; rows before it have already
			// been opened.
			if (h.getEntryValuebyIdentifier(SeqEntry.ENTRY_SOURCE) == null)
			{
				logo.vermaul("Selected sequence has no source file.");
				return;
			}
			String s = h.getEntryValuebyIdentifier(SeqEntry.ENTRY_SOURCE);
			
			File ziel = resolveLinkedPath(s);

			if (ziel == null)
			{
				Error.displayError("Error: File\n" + s + "\ndoes not exist!");
			}
			else
			{
				// Trace files (.scf or .scf.gz) open in a pherogram window, and any other source
				// opens as an alignment window.
				if (s.endsWith(".scf") || s.endsWith(".scf.gz"))
				{

					BrireTo.createPherogramWindow(ziel, this);
				} else
				{
					BrireTo.createSingleBrireToWindow(ziel);
				}
			}
		}
	}

	/**
	 * Clicking the selection label clears the selection and repaints.
	 */
	private class BereichsInfoMouseListener extends MouseInputAdapter
	{
		public void mousePressed(MouseEvent e)
		{
			if (table.get_auswahl() != null)
			{
				table.set_auswahl(null);
				paintallthree();
				displaySelection();
			}
		}
	}

	/**
	 * Runs a search from the find dialog. A cancelled dialog or an empty search string changes
	 * nothing. A non-empty result replaces the shared settings, and the match count is reported
	 * afterwards.
	 */
	public void dofind()
	{
		FindDialog f = new FindDialog(fnds);
		find_settings tmp = f.display(this);
		if (tmp == null)
			return;
		if ((tmp.thefindstring == null) || (tmp.thefindstring.length() == 0)) return;
		fnds = tmp;

		// new search instance:

		Bereich b = null;
		// searchArea 2 covers the whole matrix, 0 searches all columns of one selected row, and 1
		// searches only inside the selected block.
		if (fnds.searchArea == 2)
		{
			b = new Bereich(0, 0, table.numcols() - 1, table.numrows() - 1);
		}
		else
		{
			// Is something selected?

			boolean richtig = false;
			if (table.get_auswahl() != null)
			{
				b = new Bereich(table.get_auswahl());


				// A whole-row selection or mode 0 is widened to all columns, for example to x=0
				// and width=numcols-1.
				if (b.isrow() || (fnds.searchArea == 0))
				{
					b.x = 0;
					b.width = table.numcols() - 1;
				}
				// Mode 1 needs a block more than one column wide; modes other than 1 need the
				// selection in a single row.
				if (fnds.searchArea == 1)
				{
					richtig = (b.width > 0);
				}
				else // selection must be in a single row
				{

					richtig = (b.height == 0);
				}
			}
			if (!richtig)
			{
				Error.displayError("Invalid selection for this search mode.");
				return;
			}
		}
		int total;
		if (!fnds.bestmatch)
		{
			total = table.doExactSearch(b, fnds);

		} else
		{

			total = table.doBestMatchSearch(b, fnds);
		}
		displaySelection();
		getMultiSplitRow().scrolltoNextLabel(2); // uses current selection

		// A negative total is how the table signals a failed search.
		if (total >= 0)
		{
			JOptionPane.showMessageDialog(this, "" + total + " matc" + (total == 1? "h" : "hes"), "Search result", JOptionPane.INFORMATION_MESSAGE);
		}
		else { JOptionPane.showMessageDialog(this, "Error while searching", "Search failed", JOptionPane.WARNING_MESSAGE);}
	}

	/**
	 * Returns the characters of a single-row block selection, or null for no selection, a whole
	 * row, several rows, a cut, or a read error.
	 */
	String selectedString()
	{
		if (table.get_auswahl() == null)
			return null;
		Bereich b = table.get_auswahl();
		if (b.isrow() || (b.height > 0) || (b.width < 0)) return null;
		try
		{
			byte[] target = new byte[b.width + 1];
			table.read(b.x, b.y, target, 0, b.width + 1);
			return new String(target);
		} 
		catch (QMatrix.QMatrixError qe){}
		return null;
	}

	public void dofindtaxon()
	{
		// With no rows there is nothing to search, so no dialog opens.
		if (table.numrows() <= 0)
			return;
		new FindTaxonDialog(this);
	}

	/**
	 * Searches sequence names for the text, ignoring case, starting after the row that is selected
	 * as a whole (or at row 0). It selects and scrolls to the first hit. At the end of the list
	 * the user is asked to wrap; any answer but yes stops.
	 */
	public void dofindnexttaxon(String fstring)
	{
		String fkl = fstring.toLowerCase();
		int firstseq = 0;
		Bereich b = table.get_auswahl();
		if (b != null && ((b.isrow())))
		{
			firstseq = b.y + 1;
		}
		int erg = JOptionPane.YES_OPTION;

		while (erg == JOptionPane.YES_OPTION)
		{
			for (int i = firstseq; i < table.numrows(); i++)
			{
				String skl = table.get_name(i).toLowerCase();
				// lastIndexOf(...) >= 0 is true exactly when the name contains the text anywhere.
				if (skl.lastIndexOf(fkl) >= 0)
				{
					b = new Bereich(0, 0, 0, 0);
					b.setrow(i);
					table.set_auswahl(b);
					displaySelection();
					getMultiSplitRow().scrolltoBereich(b);
					getMultiSplitRow().repaint();
					return;
				}

			}
			// not found?
			erg = JOptionPane.showConfirmDialog(this, "No further occurences of \"" + fstring + "\".\nStart from the beginning?", " ", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
			// und dann nochmal...
			firstseq = 0;
		}
	}

	/**
	 * Unsaved windows show the suggestion in angle brackets, for example "<Untitled>"; a window
	 * with a project folder gets " [P]" after its file name.
	 */
	public void setWindowTitleToFilename()
	{
		if (getFile() == null)
		{
			setTitle("<"+titlesuggestion_native+">");
		}
		else if (get_projectfolder() == null)
		{
			setTitle(getFile().getName());
		}
		else
		{
			setTitle(getFile().getName() + " [P]");
		}
	}

	private void createMenus()
	{
		JMenuBar mb = new JMenuBar();
		mb.setFocusable(false);

		mb.add(createFileMenu());
		mb.add(createEditMenu());
		mb.add(createTaxaMenu());
		mb.add(createSearchMenu());
		mb.add(createViewMenu());
		mb.add(new HelpMenu());

		try
		{
			// A missing plugin setup only leaves out the plugin menu.
			PluginMenu pl = new PluginMenu(this, 1); 	// windowtyp
			pl.setFocusable(false);
			mb.add(pl);
		}
		catch (PluginMenu.PluginErr e) 
		{
			Error.info("No plugins.");
		}
		setJMenuBar(mb);
	}

	private JMenu createFileMenu()
	{
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		fileMenu.setFocusable(false);

		JMenuItem newItem = new JMenuItem("New...");
		newItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				BrireTo.createSingleBrireToWindow(null);
			}
		});
		newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		fileMenu.add(newItem);

		JMenuItem item = new JMenuItem("Open...");
		fileMenu.add(item);
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{

				JFileChooser chooser = new JFileChooser(BrireTo.pref.get_lastopenfolder());
				chooser.addChoosableFileFilter(new QAFileFilter.SCFFileFilter());
				chooser.addChoosableFileFilter(new QAFileFilter.QuickAlignJFileFilter());
				chooser.addChoosableFileFilter(new QAFileFilter.AnyReadableFileFilter());
				chooser.setMultiSelectionEnabled(true);
				
				int state = chooser.showOpenDialog(null);
				File f[] = chooser.getSelectedFiles();
				// The last open folder is taken from the first selected file.
				if ((f != null) && (state == JFileChooser.APPROVE_OPTION))
				{
					BrireTo.pref.set_lastopenfolder(f[0].getAbsolutePath());
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try
					{
					BrireTo.createBrireToWindows(f);
					}
					finally
					{
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
			}
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		LastClosedWindowsMenu closedm = new LastClosedWindowsMenu();
		fileMenu.add(closedm);

		fileMenu.addSeparator();

		item = new JMenuItem("Append...");
		fileMenu.add(item);
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{

				JFileChooser chooser = new JFileChooser(BrireTo.pref.get_lastopenfolder());
				chooser.addChoosableFileFilter(new QAFileFilter.QuickAlignJFileFilter());
				chooser.addChoosableFileFilter(new QAFileFilter.AnyReadableFileFilter());
				chooser.setMultiSelectionEnabled(true);
				
				int state = chooser.showOpenDialog(null);
				File f[] = chooser.getSelectedFiles();
				if ((f != null) && (state == JFileChooser.APPROVE_OPTION))
				{
					append(f);
				}
			}
		});

		item = new JMenuItem("Close");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				BrireTo.schliesseFenster(get_identifier());
			}
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		fileMenu.add(item);
		
		fileMenu.addSeparator();
		// theSaveAction is kept as a field because viewdirtystatus enables it only while the table
		// is dirty.
		theSaveAction = new SaveAction(this, SaveAction.SAVE);
		item = new JMenuItem(theSaveAction);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		fileMenu.add(item);

		theSaveAsAction = new SaveAction(this, SaveAction.SAVEAS);
		item = new JMenuItem(theSaveAsAction);
		fileMenu.add(item);

		JMenu exportSubmenu = new JMenu("Export as ...");

		item = new JMenuItem("NEXUS");
		item.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { export(QAFileSaver.NEXUS_FORMAT); } } );
		exportSubmenu.add(item);

		item = new JMenuItem("FASTA");
		item.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { export(QAFileSaver.FASTA_FORMAT); } } );
		exportSubmenu.add(item);

		fileMenu.add(exportSubmenu);

		fileMenu.addSeparator();

		item = new JMenuItem("File settings...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new FileSettingsDialog(QuickAlignFensterMitInhalt.this);
			} 
				});
				fileMenu.add(item);

				JMenuItem convitem = new JMenuItem("Convert to aminos...");

				convitem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// After a successful conversion the item is disabled, since the table no
						// longer holds nucleotides.
						if (convert()) ((JMenuItem) e.getSource()).setEnabled(false); 
					}
				});
				// Conversion is offered only for nucleotide tables.
				if (!isNucleotideWindow()) convitem.setEnabled(false);
				fileMenu.add(convitem);

				fileMenu.addSeparator();

			JMenuItem quitItem = new JMenuItem("Quit");
			quitItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					BrireTo.terminate();
				}
			});
				fileMenu.add(quitItem);

			KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
			quitItem.setAccelerator(ks);

			return fileMenu;
	}

	private JMenu createEditMenu()
	{
		JMenu editMenu = new JMenu("Edit");
		editMenu.setMnemonic(KeyEvent.VK_E);
		editMenu.setFocusable(false);

		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		JMenuItem item = new JMenuItem(undoAction);
		item.setAccelerator(ks);
		editMenu.add(item);

		editMenu.addSeparator();

		// One shared listener forwards Cut, Copy and Paste; each item carries the TransferHandler
		// action name as its command.
		TransferActionListener actionListener = new TransferActionListener();
	 
		item = new JMenuItem("Cut");
		item.setActionCommand((String) (TransferHandler.getCutAction()).getValue(Action.NAME));
		item.addActionListener(actionListener);
 		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		item.setMnemonic(KeyEvent.VK_T);
		editMenu.add(item);

		item = new JMenuItem("Copy");
		item.setActionCommand((String) (TransferHandler.getCopyAction()).getValue(Action.NAME));
		item.addActionListener(actionListener);
 		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		item.setMnemonic(KeyEvent.VK_C);
		editMenu.add(item);

		item = new JMenuItem("Paste");
		item.setActionCommand((String) (TransferHandler.getPasteAction()).getValue(Action.NAME));
		item.addActionListener(actionListener);
 		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		item.setMnemonic(KeyEvent.VK_P);
		editMenu.add(item);

		
		editMenu.addSeparator();

		// Deletion is done from the keyboard, so this item only shows a hint.
		item = new JMenuItem("Delete selection");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				javax.swing.JOptionPane.showMessageDialog(QuickAlignFensterMitInhalt.this, "Please use [backspace] or [delete].");
			}
		});
		editMenu.add(item);

		item = new JMenuItem(new ReverseComplementOperation(this));
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		if (!isNucleotideWindow()) item.setEnabled(false);
		editMenu.add(item);

		editMenu.addSeparator();
		movetoAction = new MoveToOperation(this);
		item = new JMenuItem(movetoAction);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		editMenu.add(item);

		// The same action class serves both expand items, built with 1 for F3 and 2 for F4.
		theExpandAction1D = new MyExpandSelectionAction(this, 1);
		item = new JMenuItem(theExpandAction1D);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
		editMenu.add(item);

		theExpandAction2D = new MyExpandSelectionAction(this, 2);
		item = new JMenuItem(theExpandAction2D);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
		editMenu.add(item);

		editMenu.addSeparator();

		item = new JMenuItem("Insert gaps");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// Inserts one gap character (a space) at the selection; an edit refused by the
					// table is silently ignored.
					getSeqTable().insertmulti((byte) (' '), 1);
					getMultiSplitRow().repaint();
				} catch (SequenceTable.CannotEdit edit)
				{}
			}
		});
		editMenu.add(item);
		item.setToolTipText("Equivalent to [space]");

		item = new JMenuItem("Insert gaps in others");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					getSeqTable().freistellen((byte) (' '), 1);
					getMultiSplitRow().repaint();
				} catch (SequenceTable.CannotEdit edit)
				{}
			}
		});
		editMenu.add(item);
		item.setToolTipText("Equivalent to shift-[space]");
		
		editMenu.addSeparator();

				item = new JMenuItem("Degap selection");
				item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						try
						{
							// Dimensions are saved before degapping because removing gap columns
							// can shrink the matrix.
							table.save_dimensions();
							table.degap();
							update_after_matrixdimensionchange();
							set_dirty(true);
						} catch (SequenceTable.CannotEdit edit)
						{}
						viewdirtystatus();
						paintboth();
					}
				});
				editMenu.add(item);

				item = new JMenuItem("Align with Muscle...");
				item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						new MuscleAlignDialog(QuickAlignFensterMitInhalt.this);
					}
				});
				editMenu.add(item);

				item = new JMenuItem("Read back data");
				item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e) { }
				});

				editMenu.addSeparator();


		item = new JMenuItem("Network Preferences...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new NetworkPreferences();
			}
		});
		editMenu.add(item);
		return editMenu;
	}

	private JMenu createTaxaMenu()
	{
		JMenu taxaMenu = new JMenu("Taxa");
		taxaMenu.setMnemonic(KeyEvent.VK_T);
		taxaMenu.setFocusable(false);
		JMenuItem item;

		item = new JMenuItem(new NameEditAction(this));
		item.setToolTipText("equivalent to [return]");
		taxaMenu.add(item);

		taxaMenu.addSeparator();

		item = new JMenuItem(new InsertEmptySequenceOperation(this));
		taxaMenu.add(item);

		item = new JMenuItem("New sequence(s) from pherogram(s)...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				newSequenceFromPherogram();
			}
		});
		taxaMenu.add(item);

		item = new JMenuItem("Overlap selected pair");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doPairAlign();
			}
		});
		taxaMenu.add(item);
		
		
		item = new JMenuItem("PheroMerger");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				PheroMerger phm = new PheroMerger(QuickAlignFensterMitInhalt.this);
				phm.start();
			}
		});
		// PheroMerger is disabled for every table type.
		item.setEnabled(false);
		if (!isNucleotideWindow()) item.setEnabled(false);
		taxaMenu.add(item);

		taxaMenu.addSeparator();

		item = new JMenuItem("Consensus sequence...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				makeConsensus();
			}
		});
		if (!isNucleotideWindow()) item.setEnabled(false);
		taxaMenu.add(item);

		taxaMenu.addSeparator();
		
		item = new JMenuItem("View source file");
		taxaMenu.add(item);
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewSourceFile();
			}
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		item = new JMenuItem("Reload pherogram");
		taxaMenu.add(item);
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				reloadSequenceFromPherogram();
			}
		});
		taxaMenu.addSeparator();
		item = new JMenuItem(new SelectAllAction(this));
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		taxaMenu.add(item);

		JMenu sortsubMenu = new JMenu("Sort by");
		SeqEntryTemplateList stl = getSeqTable().getSeqEntryTemplateList();

		// "Sort by" gets one entry per sequence header template, using its title and identifier.
		if (stl != null)
		{
			for (SeqEntryTemplate se : stl)
			{
				sortsubMenu.add(new JMenuItem(new SortSequenceNameAction(this, se.title, se.ident)));
 			}
		taxaMenu.add(sortsubMenu);
		}


		taxaMenu.add(new JMenuItem(new ReverseSequenceOrderAction(this)));
		taxaMenu.addSeparator();

		item = new JMenuItem("Taxon sets...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new TaxSetEditor(QuickAlignFensterMitInhalt.this);
			}
		});
		item.setToolTipText("Edit taxon sets");
		taxaMenu.add(item);

		item = new JMenuItem("Sequence header...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new SeqEntryTemplateDialog();
			}
		});
		taxaMenu.add(item);

		return taxaMenu;
	}

	private JMenu createSearchMenu()
	{
		JMenu searchMenu = new JMenu("Search");
		searchMenu.setMnemonic(KeyEvent.VK_S);
		searchMenu.setFocusable(false);
		JMenuItem item;

		item = new JMenuItem("Find...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dofind();
			}
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		searchMenu.add(item);

		item = new JMenuItem("Enter Find String");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only a single-row block selection sets the search string; any other selection
				// leaves it unchanged.
				String s = selectedString();
				if (s != null) fnds.thefindstring = s;
			}
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		searchMenu.add(item);

		item = new JMenuItem("Go to next match");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Steps to the next search match label, starting from the current selection.
				getMultiSplitRow().scrolltoNextLabel(2); // uses current selection
			}
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		searchMenu.add(item);

		item = new JMenuItem("Clear match list");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Removes only the temporary labels that searches add; user labels stay.
				table.getAlignmentLabelList().clearTemporaryLabels();
				paintboth();
			}
		});
		searchMenu.add(item);

		searchMenu.addSeparator();

		item = new JMenuItem("Find taxon...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dofindtaxon();
			}
		});
		searchMenu.add(item);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		searchMenu.addSeparator();

		item = new JMenuItem("Go to position...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String cnum = JOptionPane.showInputDialog(QuickAlignFensterMitInhalt.this, "Column #");
				if (cnum == null)
					return;
				try
				{
					// The typed number plus the table offset gives the column; with offset -1,
					// entering 10 scrolls to column 9.
					int col = Integer.parseInt(cnum)+getSeqTable().get_offset();
					getMultiSplitRow().scrolltoCol(col);
				}
				catch (NumberFormatException nux)
				{
					Error.displayError("'" + cnum + "' is not a valid column");
				}

			}
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_NUMBER_SIGN, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		searchMenu.add(item);

		return searchMenu;
	}

	private JMenu createViewMenu()
	{
		JMenuItem item;
		JMenu viewMenu = new JMenu("View");
		viewMenu.setMnemonic(KeyEvent.VK_I);
		viewMenu.setFocusable(false);
		
		JMenu switchesSubmenu = new JMenu("Switches");
		item = new javax.swing.JMenuItem("Set global frame...");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setglobalframe();
			}
		});
		switchesSubmenu.add(item);

		item = new javax.swing.JMenuItem("Set Nucleotide switch");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Switch codes as the menu names them: 0 nucleotide, 1 and 2 amino switch, -1
				// removes a switch.
				set_switch(0);
			}
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		switchesSubmenu.add(item);

		item = new javax.swing.JMenuItem("Set Amino switch [1]");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				set_switch(1);
			}
		});
		switchesSubmenu.add(item);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		item = new javax.swing.JMenuItem("Set Amino switch [2]");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				set_switch(2);
			}
		});
		switchesSubmenu.add(item);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		
		item = new javax.swing.JMenuItem("Remove switch");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				set_switch(-1);
			}
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		switchesSubmenu.add(item);

		item = new javax.swing.JMenuItem("Clear switches");
		item.setToolTipText("Clear switches in selected sequences");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				clearswitches();
			}
		});

		switchesSubmenu.add(item);
		viewMenu.add(switchesSubmenu);

		viewMenu.addSeparator();

		// Each check item starts from the current field value and flips it on every click.
		JCheckBoxMenuItem citem = new JCheckBoxMenuItem("Smooth text", AntialiasBases);
		citem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				AntialiasBases = !AntialiasBases;
				repaint();
			}
		});
		viewMenu.add(citem);

		citem = new JCheckBoxMenuItem("Show Labels", showLabels);
		citem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showLabels = !showLabels;
				repaint();
			}
		});
		viewMenu.add(citem);

		citem = new JCheckBoxMenuItem("Show switches", showAminoSwitches);
		citem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showAminoSwitches = !showAminoSwitches;
				repaint();
			}
		});
		viewMenu.add(citem);

		citem = new JCheckBoxMenuItem("Show character sets", showCharsets);
		citem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The sequence area is updated first, then the charset graphics are recomputed if
				// the table reports changed sets.
				showCharsets = !showCharsets;
				getMultiSplitRow().updateAfterCharsetListChange();
				refreshCharsetGraphics();
			}
		});
		viewMenu.add(citem);

		viewMenu.addSeparator();
		item = new JMenuItem("Arrange windows");
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				BrireTo.tilewindows();
			}
		});
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		viewMenu.add(item);

				viewMenu.addSeparator();

				JMenuItem farbItem = new JMenuItem("Color schemes...");
				farbItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						new ColorSchemeDialog();
					}
				});
				viewMenu.add(farbItem);

				farbItem = new JMenuItem("Label transparency...");
				farbItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// The stored value is the label alpha, while the dialog shows transparency
						// as 255 minus alpha.
						Preferences apref = Preferences.userNodeForPackage(BrireTo.class);
						int transp = apref.getInt("label.transparency", BriretoPrefs.labelColor.getAlpha());
						String cnum = JOptionPane.showInputDialog(QuickAlignFensterMitInhalt.this, "Transparency", new Integer(255 - transp));
						if (cnum == null)
							return;
						try
						{
							transp = Integer.parseInt(cnum);
						}
						catch (NumberFormatException nux)
						{
							Error.displayError("'" + cnum + "' is not a valid transparency");
							return;
						}
						// Input is clamped to 0..255 and turned back into alpha; entering 100
						// gives alpha 155.
						if (transp < 0)
							transp = 0;
						else if (transp > 255)
							transp = 255;
						transp = 255 - transp;
						Color c = BriretoPrefs.labelColor;
						Color cneu = new Color(c.getRed(), c.getGreen(), c.getBlue(), transp);
						// The same alpha goes to both label and search-result colours, then is
						// stored in the user preferences.
						BriretoPrefs.labelColor = cneu;
						c = BriretoPrefs.searchResultLabelColor;
						cneu = new Color(c.getRed(), c.getGreen(), c.getBlue(), transp);
						BriretoPrefs.searchResultLabelColor = cneu;
						apref.putInt("label.transparency", BriretoPrefs.labelColor.getAlpha());

						QuickAlignFensterMitInhalt.this.repaint();
					}
				});
				viewMenu.add(farbItem);

				return viewMenu;
	}

	/**
	 * Returns whether the window may close: unsaved data prompts to save, and each plugin that is
	 * still running is either destroyed or keeps the window open.
	 */
	public boolean kann_schliessen()
	{

		// called before the window is closed; returning true allows closing.

		// first check if save is necessary

		if (this.is_dirty())
		{
			// Yes saves first and keeps the window open if nothing was saved, No closes without
			// saving, and Cancel or closing the dialog keeps the window open.
			int res = JOptionPane.showConfirmDialog(this, "Window \"" + this.getTitle() + "\" is not saved.\nSave now?", "Unsaved data", JOptionPane.YES_NO_CANCEL_OPTION);
			// Yes saves first and keeps the window open if it is still dirty, for example after a
			// cancelled Save As.
			if (res == JOptionPane.YES_OPTION) { perform_save(); if (is_dirty()) return false; }
			else if ((res == JOptionPane.CANCEL_OPTION) || (res == JOptionPane.CLOSED_OPTION)) return false;
		}
		// check if sub processes are still running.

		for (int i = 0; i < subprocesses.size(); i++)
		{
			PluginProcess t = subprocesses.elementAt(i);
			try
			{
				// Process.exitValue() throws IllegalThreadStateException while the process is
				// still running, which triggers the terminate prompt. The plugin's file is deleted
				// for each entry that does not keep the window open.
				t.getProcess().exitValue();
			}
			catch(IllegalThreadStateException es)
			{
				int res = JOptionPane.showConfirmDialog(this, "The plugin " +
								t.getName() + " is still running.\n" +
								"Do you want to terminate it?");
				if (res ==  JOptionPane.YES_OPTION)
				{
					t.getProcess().destroy();
				}
				else
				{
					return false;
				}
			}
		// remove the plugin's file
			
			t.getFile().delete();	
		}

		return true;
	}

	/**
	 * After saving, the undo history is shrunk and the title and dirty display refreshed; this
	 * also runs when Save As was cancelled.
	 */
	public void perform_save()
	{
		save();
		if (undoAction != null) undoAction.shrink();
		setWindowTitleToFilename();
		viewdirtystatus();
	}

	public void perform_save_as()
	{
		saveas();
		if (undoAction != null) undoAction.shrink();
		setWindowTitleToFilename();
		viewdirtystatus();
	}
	
	/**
	 * Converts the nucleotide table to amino acids, which requires one global frame. Every row
	 * must carry exactly one switch, of mode 1, all at the same position, which becomes the frame.
	 * After confirmation the undo history is cleared.
	 */
	public boolean convert()
	{
		if (getSeqTable() == null) return false;
		if (getSeqTable().type() != SQ_TYPE.NUCLEOTIDE)
		{
			Error.displayError("File does not contain nucleotide data.");
			return false;
		}

		// error check: defined frame?

			boolean good = true;
			int fr = -1;
			// The first row's switch position sets fr, and each later row must match it; for
			// example switches at 2, 2 and 1 fail the check.
			for (int i = 0; i < getSeqTable().numrows(); i++)
			{
				AminoSwitchList s = getSeqTable().getHead(i).switches;
				if (s == null) { good = false; break; }
				if (s.length() != 1 ) { good = false; break; }
				if (s.getSwitchMode(0) != 1) { good = false; break; }
				int pp = s.getSwitchPos(0);
				if (fr < 0) 
				{
					fr = pp; 
				}
				else if (fr != pp)
				{
					good = false;
					break;
				}
			}
			if (!good)
			{
				Error.displayWarning("No global frame defined.\nPlease use \"View > Switches > Set global frame\" first");
				return false;
			}

		String cot = null;	
		try
		{
			 // A code index without a description leaves cot null, and the dialog then shows
			 // "null".
			 cot = GeneticCode.get_description(getSeqTable().getGeneticCode().get_code_index());
		}
		catch (GeneticCode.GeneticCodeError e)
		{
			// ignore
		}
		int res = JOptionPane.showConfirmDialog(this, 
							"Convert using frame "+fr+" of code\n"+
							"\""+cot+"\"\n"+
							"This operation will clear the\n"+
							"undo stack and is irreversible.\n"+
							"Proceed?","Irreversible operation",JOptionPane.YES_NO_CANCEL_OPTION);
		if (res != JOptionPane.YES_OPTION) return false;
		getSeqTable().convertToAminos(fr);
		viewdirtystatus();
		// Undo entries refer to the nucleotide matrix, so they are dropped after conversion.
		if (undoAction != null) undoAction.clear();
		getMultiSplitRow().update();
		getMultiSplitRow().repaint();
		viewnumrowscols();
		return true;
	}

	/**
	 * Builds a consensus with one of three rules. The chosen text maps to index 0, 1 or 2, and the
	 * table's makeConsensus does the work.
	 */
	private void makeConsensus()
	{
		try
		{
			String[] rules =
			{ "Strict Consensus", "Majority rule", "50% Majority" };
			String wert = (String) JOptionPane.showInputDialog(null, "Choose method", "---", JOptionPane.PLAIN_MESSAGE, null, rules, rules[1]);
			if (wert == null)
				return;
			// Rule index 1 (majority rule) is used if no option matches.
			int therule = 1; // default
			if (wert.equals(rules[0]))
				therule = 0;
			if (wert.equals(rules[1]))
				therule = 1;
			if (wert.equals(rules[2]))
				therule = 2;
			table.makeConsensus(therule);
			getMultiSplitRow().updateAfterMatrixDimChange();
			getMultiSplitRow().repaint();
			viewdirtystatus();
			displaySelection();
		}
		catch (SequenceTable.CannotEdit ce)
		{
			logo.vermaul(ce.get_message());
			return;
		}
	}

	/**
	 * Asks before clearing switches; the question names the selected sequences when a selection
	 * exists. The table's clearswitches does the clearing.
	 */
	private void clearswitches()
	{
		if (getSeqTable() != null)
		{
			String s = "";
			if (getSeqTable().get_auswahl() == null)
			{
				s = "Do you really want to delete all switches?";
			} else
			{
				s = "Do you really want to delete all switches\nin the selected sequences?";
			}
			int erg = JOptionPane.showConfirmDialog(null, s);
			if (erg == JOptionPane.YES_OPTION)
			{
				getSeqTable().clearswitches();
				viewdirtystatus();
				getMultiSplitRow().update();
			}
		}
	}

	/**
	 * Sets one amino switch of mode 1 at the chosen frame column in every row, after clearing all
	 * switches. This is exactly the layout convert() checks for.
	 */
	private void setglobalframe()
	{
		if (getSeqTable() == null)
			return;
			
		String[] Werte = { "0", "1", "2" };
		String wert = (String) JOptionPane.showInputDialog(null, "", "Choose frame", JOptionPane.PLAIN_MESSAGE, null, Werte, Werte[0]);
		if (wert == null)
			return;
		int fr = 0;
		// fr becomes the index of the chosen entry, so "2" gives frame 2.
		for (fr = 0; fr < Werte.length; fr++)
			if (wert.equals(Werte[fr]))
				break;

		// ++ clear all switches ++ ..

		getSeqTable().clearallswitches();

		Bereich b = getSeqTable().get_auswahl();
		// A temporary selection with width -1 (a cut before column fr) over all rows lets
		// set_switch act on every sequence at once.
		Bereich bn = new Bereich(fr, 0, -1, getSeqTable().numrows() - 1);
		getSeqTable().set_auswahl(bn);
		getSeqTable().set_switch(1); // set aminoswitch
		// The user's previous selection is restored afterwards.
		getSeqTable().set_auswahl(b);

		viewdirtystatus();
		getMultiSplitRow().update();
	}

	/**
	 * Applies switch code s through the table's set_switch and refreshes the display; nothing
	 * happens while there is no table.
	 */
	public void set_switch(int s)
	{

		if (getSeqTable() != null)
		{
			getSeqTable().set_switch(s);
			viewdirtystatus();
			getMultiSplitRow().update();
		}
	}

	public void do_info() { new AlignmentInfo(this, this); }

	/**
	 * Registered processes are checked, and their files deleted, in kann_schliessen.
	 */
	public void addSubProcess(PluginProcess p)
	{
		subprocesses.addElement(p); 
	}

	}
