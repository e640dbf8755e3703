package brireto;

import java.awt.Dimension;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.dialogs.OneTimeWarning;
import brireto.pherograms.PherogramFenster;
import brireto.prefs.FilePrefList;
import brireto.prefs.BriretoPrefs;

public class BrireTo	{
	public static Random zufall = null;
	public static BriretoPrefs pref = null;
	private static phydeappwindow dropopenwind = null;
	private static ArrayList<QuickAlignFenster> offeneFenster = new ArrayList<QuickAlignFenster>(4);



	private static int numOffeneFenster() {
		return offeneFenster.size();
	}


/* removes the window with identifier id from the list of open windows.
Returns false if id is null or the window refuses to close, true else.
*/
	public static boolean schliesseFenster(String id)  {
		if (id == null) return false;
		// Only the first window with a matching identifier is handled; an unknown id still returns
		// true.
		for (QuickAlignFenster ftokill : offeneFenster) {
			if (!id.equals(ftokill.get_identifier())) continue;
			if (ftokill.kann_schliessen()) {
				pref.update_windowprefs(ftokill);
				if (ftokill.getFile()!=null) {
					Error.info(("Closing window for " + ftokill.getFile().getName()));
					pref.addRecentlyClosed(ftokill.getFile()); // this is for dumping
				}
				else {
					Error.info("Closing window");
				}
				// The loop breaks right after the remove, so the for-each iterator is never
				// advanced over the changed list.
				offeneFenster.remove(ftokill);
				ftokill.dispose();
				ftokill = null;
			} else {
				return false;
			}
			break;

		}
		// Shows the drop window again once no windows are left.
		dropOpenWindAdjust();
		return true;
	}

	/* search through all windows and every time they have a file,
	returns true if one of them has this file open.
	*/
	public static boolean already_open(File fl) {
		if (fl == null) return false;
		for (QuickAlignFenster f : offeneFenster)  {
			if (f.getFile()!=null) {
				if (fl.equals(f.getFile())) return true;
			}
		}
		return false;
	}

	public static QuickAlignFensterMitInhalt findAlignmentWindow(String id) {
		for (QuickAlignFenster qf : offeneFenster) {
			if (qf.getwindowtype()==QuickAlignFenster.TYPE_ALIGNMENT) {
				if (qf.get_identifier().equals(id)) return (QuickAlignFensterMitInhalt)qf;
			}
		}
		return null;
	}

	public static void updatecolors() {
		for (QuickAlignFenster qf : offeneFenster) {
			if (qf.getwindowtype()==QuickAlignFenster.TYPE_ALIGNMENT) {
				((QuickAlignFensterMitInhalt)qf).getMultiSplitRow().update();
			}
		}
	}

	public static void terminate() {

		FilePrefList wreopen = new FilePrefList("REOPEN");
		PherogramFenster ph = null;


		// Preferences are written for each window before it is asked whether it may close; if one
		// refuses, the method returns before anything is dumped or the program exits.
		for (QuickAlignFenster ftokill : offeneFenster) {    // inside this for loop, all writing dumping-/ resizing info happens,
												// but the close is NOT done. So offeneFenster list should only shrink.
			pref.update_windowprefs(ftokill);
			// A pherogram linked to an alignment is left out of the reopen list and only unlinked
			// ones are stored, presumably because the alignment window brings it back.
			if (ftokill.getwindowtype()==QuickAlignFenster.TYPE_PHEROGRAM) {  // for pherograms, the linking has to be kept in mind
				ph = (PherogramFenster) ftokill;
				if (!ph.linkedPhero()) {
					wreopen.add(ftokill.getFile());
				}
			}
			else  {
				wreopen.add(ftokill.getFile());
			}
			if (!ftokill.kann_schliessen()) {
				return;
			}

		}

	wreopen.dump();
	pref.dump();

	Error.dump();
	Error.info("Good bye!");
	System.exit(0);

	}

	/** creates one or several BrireTo windows. If one of the windows is successfully constructed,
	returns a reference to it. Otherwise returns null.
	@param flist files to open in windows or null if windows are empty
	@returns a reference to one successfully created window, or null

	the details are handled for an individual window by createBrireToWindow.
	*/

	public static QuickAlignFenster createBrireToWindows(File[] flist)  {

		QuickAlignFenster f1 = null;

		try {

			if (flist==null || flist.length<=0)  {
				f1 = createBrireToWindow(null,true);

			} else {
				f1 = createBrireToWindow(flist[0],true);
				for (int i= 1; i<flist.length; i++) {
					createBrireToWindow(flist[i],true);
				}
			}
		} catch (OutOfMemoryError om) {
			Error.displayError("Out of memory.\nTry to start java with the -Xmx[size] option.");
		} catch (Exception e) {
			Error.displayError(("Uncaught exception:\n"+e));
			return null;
		}
		return f1;
	}

	public static QuickAlignFenster createSingleBrireToWindow(File fp) {
		File[] far = new File[1];
		far[0]=fp;
		return createBrireToWindows(far);

	}

	/** this method does the work of associating files with Windows that, in case of success, are returned.
	In case of error returns null and issues an error message.
	@param fp is the file to create the window, or null to create an empty window.
	@param  showimmediately: if true, then if creation of the window is successful, it will immediately be
	set to visible. This is not used by createpherogramwindow, which takes over this job there
	by setvisible(true) at the end of its operation.

	@returns a reference to the created window, if the window could be successfully created, or null

	 adds the created window to the list of open windows.
	 */
	private static QuickAlignFenster createBrireToWindow(File fp, boolean showimmediately)  {
		QuickAlignFensterMitInhalt qf;
		int typ = QuickAlignFenster.TYPE_ALIGNMENT;
		if (fp!= null) {
			Error.info("Opening window for "+fp.getName());
			String s = fp.getPath().toLowerCase();
			// Files ending in .scf or .scf.gz open as pherogram windows; everything else, and a
			// null file, opens as an alignment window.
			if (s.endsWith(".scf")||s.endsWith(".scf.gz"))  {
				typ = QuickAlignFenster.TYPE_PHEROGRAM;
			}
		} else {
			Error.info("Creating empty window");
		}
		
		try {
			if (typ==QuickAlignFenster.TYPE_PHEROGRAM) {
				return createPherogramWindow(fp,null);  // this window is added to the list of open windows and made visible by createPherogramWindow
			}
			else {
				qf = new QuickAlignFensterMitInhalt(fp);
				offeneFenster.add(qf);
				if (showimmediately) qf.setVisible(true);
				dropOpenWindAdjust();
				return qf;
			}
		} catch (QuickAlignFenster.QAFensterError fe) {
				Error.error("Couldn't create BrireTo window");
		} catch (QuickAlignFenster.AlreadyOpenErr e) {
			// An info message is logged for every open window checked before the match is found.
			for (QuickAlignFenster f1: offeneFenster) {
				if (f1.getFile()!=null) {  //can't be, but anyway
					if (f1.getFile().equals(fp)) {
						f1.toFront();
						return null;
					}
				}
				Error.info("File has already an open window");
			}
		}
		return null;

	}

	/* Here we get when a scf file has to be displayed.
	Returns the phero window. It is also added to the list of open windows.
	*/
	public static QuickAlignFenster createPherogramWindow(File fp, QuickAlignFensterMitInhalt caller)  {
		PherogramFenster phg;
		try {
			if (fp==null) return null;
			phg =  new PherogramFenster(fp,caller);
			offeneFenster.add(phg);
			phg.setVisible(true);
			dropOpenWindAdjust();
			return phg;
		} catch (QuickAlignFenster.QAFensterError fe) {
				Error.error("Couldn't create BrireTo window");
		} catch (QuickAlignFenster.AlreadyOpenErr e) {
			for (QuickAlignFenster f1: offeneFenster) {
				if (f1.getFile()!=null) {  //can't be, but anyway
					if (fp.equals(f1.getFile())) {
						f1.toFront();
						break;
					}
				}
			}
			Error.info(("File "+fp.getName()+" has already an open window"));
		}
		return null;
	}


	/**
	 * The drop window is shown only while no other window is open, and does nothing until startup
	 * has created it.
	 */
	public static void dropOpenWindAdjust() {
		if (dropopenwind == null) return;
		if (numOffeneFenster()>0) {
			dropopenwind.setVisible(false);
		}
		else {
			dropopenwind.setVisible(true);
			dropopenwind.toFront();
		}
	}


	public static void tilewindows() {
		int nalign = 0;
		int nphero = 0;
		int i = 0;
		for (QuickAlignFenster win: offeneFenster) {
			if (win.getwindowtype()==QuickAlignFenster.TYPE_ALIGNMENT) {
				nalign++;
			}
			else if (win.getwindowtype()==QuickAlignFenster.TYPE_PHEROGRAM) {
				nphero++;
			}
		}
		Dimension screenSize = BriretoUtil.getScreenSize();
		int hp = 0;
		int hmp = 0;
		int ha[] = new int[nalign];
		int hma[] = new int[nalign];
		int min_al = 0;
		int pref_al = 0;
		int ca = 0;
		for (QuickAlignFenster win: offeneFenster) {
			if (win.getwindowtype()==QuickAlignFenster.TYPE_ALIGNMENT) {
				hma[ca]=win.getMinimumSize().height;
				ha[ca]=win.getPreferredSize().height;
				min_al +=hma[ca];
				// The preferred height is raised above the minimum so every alignment window is
				// counted as able to grow when space is shared out.
				if (ha[ca]<=hma[ca]) ha[ca]=hma[ca]+1;
				pref_al += ha[ca];
				ca++;

			}
			else if (hp==0 && win.getwindowtype()==QuickAlignFenster.TYPE_PHEROGRAM) {
				hp = win.getPreferredSize().height;
				hmp = hp;
			}
		}

		int ya[] = new int[nalign];                        // concatenate the align panels
		int yp[] = new int[nphero];
		int h = 0;
		for (i = 0; i<ha.length; i++) {
			ya[i] = h;
			h += ha[i];
		}

		int pherolines = (nphero+1)/2;                    // number of phero lines if displayed completely

		// Only when the minimum pherogram rows fit above the alignments is the row count grown,
		// one row at a time, until the next row would no longer fit; the final decrement undoes
		// the row that overshot.
		if (pherolines*hmp<screenSize.height-h) {         // let's see if space wise we can even get them all up.
			while (pherolines<=nphero) {
				pherolines++;
				if (pherolines*hmp>=screenSize.height-h) break;
			}
			pherolines--;
		}

		// Two half-width windows share a row, so with P rows for N pherograms, 2P-N get full
		// width. Example: N=5, P=3 gives 1 full-width window and 4 half-width ones in two rows.
		int nganz = 2*pherolines-nphero;  // twice the number of phero lines in fullscrsize windows + 1 line below
									   // in half scr size windows is number of windows on full scr size.

		if (nphero<=2) {			// display has top priority. nphero == 2 will cause pherolines = 1, but at least it will become 2, nganz = 2.
			pherolines = nphero;	// therefore in the for loops below, in the case nphero == 2, this will not be executed
			nganz = nphero;
		}
		for (i=0; i<nganz; i++)	{
			yp[i] = i*hmp;	// the windows running with full screen width
		}
		for (; i<nphero; i++) {
			// Half-width windows fill rows two at a time after the full-width rows; for nganz=1,
			// windows 1 and 2 sit at row 1 and windows 3 and 4 at row 2.
			yp[i] = (nganz + (i-nganz)/2)*hmp;	// the windows running with half screen width
								      // new row of pherowindows is started as soon as full width pherowindows are exhausted
		}

		h = pherolines*hmp;					  // then set the position for the align windows relative to that.

		for (i = 0; i<ha.length; i++) {
			ya[i] = h;
			h += hma[i];
		}

		int htot = h;


		// When even minimum heights overflow the screen, all top edges are scaled so the last
		// alignment window ends at the bottom, or, with no alignment window, the last row of
		// pherogram windows.
		if (htot>=screenSize.height)  { 	// this is rather unlikely.
			float fak = ha.length>0 ? ((float)(screenSize.height-hma[ha.length-1]))/(float)ya[ha.length-1]
					: ((float)(screenSize.height-hmp))/(float)(htot-hmp);
			for (i=0; i<yp.length; i++) {
				yp[i] = (int)(yp[i]*fak);
			}
			for (i=0; i<ya.length; i++) {
				ya[i] = (int)(ya[i]*fak);
				ha[i] = hma[i];
			}
		}
		else { // now we come to the aligmnent windows: are they extended? How?
			int r = screenSize.height-htot; // screen space available for alignment windows.
			int ralt;
			int dh;
			int hneu[] = new int[nalign];
			for (i=0;i<nalign;i++) {
				hneu[i] = hma[i];
			}
		fillwindows:
		while (true) {
			ralt = r;
			for (i = 0; i<nalign; i++) {
				dh = java.lang.Math.min(r/(nalign-i),ha[i]-hneu[i]);
				hneu[i] += dh;
				r -= dh;
			}
			if (ralt<=r) break fillwindows;  //ralt<=r means that nothing more has been added
			// the formula sums from truly available space r to r - nalign*dh if everything is extended, which happens
			// iff ha[i] -hneu[i] >= nalign, subtracted from original r, such that r decreases but is never entirely lost.
			// ralt will be larger than r before this happens and equal r afterwards
		} // end fillwindows
			for (i=0;i<nalign;i++) {
				ha[i] = hneu[i];
			}
			h  = pherolines*hmp;
			for (i = 0; i<nalign; i++) {
				ya[i] = h;
				h += ha[i];

			}
		}
		int c = 0;
		for (QuickAlignFenster win: offeneFenster) {
			if (win.getwindowtype()==QuickAlignFenster.TYPE_PHEROGRAM) {
				if (c<nganz) {
					win.setBounds(0,yp[c],screenSize.width,hp);
				}
				else {
					int row = (c-nganz)/2;
					int col = c-nganz-2*row;
					win.setBounds(col*screenSize.width/2,yp[c],screenSize.width/2,hp);
				}
				win.validate();
				win.toFront();
				c++;
			}
		}
		c=0;
		for (QuickAlignFenster win: offeneFenster) {
			if (win.getwindowtype()==QuickAlignFenster.TYPE_ALIGNMENT) {
				win.setBounds(0,ya[c],screenSize.width,ha[c]);
				win.validate();
				win.toFront();
				c++;
			}

		}
	}



	/**
	 * Create the GUI and show it.  For thread safety,
	 * this method should be invoked from the
	 * event dispatch thread.
	 */
	private static void createAndShowGUI() {
		 try {
			Error.info("Welcome to "+ BriretoConstants.DiesesProgramm + '!');
			UIManager.setLookAndFeel(
            UIManager.getSystemLookAndFeelClassName());

				System.setProperty("apple.laf.useScreenMenuBar", "true");
   				System.setProperty("apple.awt.brushMetalLook", "true");
				System.setProperty("apple.awt.graphics.OptimizeShapes", "true");
			   	System.setProperty("apple.awt.graphics.EnableLazyDrawing", "true");
				UIManager.put("JFileChooser.packageIsTraversable", "never");
				UIManager.put("JFileChooser.appBundleIsTraversable", "never");


			startup();

		}
		catch (BriretoPrefs.BriretoLock lockErr) {
			Error.displayWarning("Another thread of brireto seems to be already running.\nIf this is not the case, remove the file\n"+
				pref.getlockfilename()+ "\n"+
				"and restart.");
			pause(10000);
			System.err.println("Program aborted.");
			System.exit(1);
		}
		catch (BriretoPrefs.PrefError prefErr) {
			Error.displayError("Fatal preferences error. Aborted.");
			pause(3000);
			System.exit(2);
		}
		catch (Exception e)	{
			Error.displayError(("Exception: "+e.toString()));
			e.printStackTrace();
			pause(3000);
			System.err.println("Program aborted.");
			System.exit(1);
		}


	}

	/** does all the startup things and might throw if there is some unrecoverable error. */
	private static void startup() throws BriretoPrefs.PrefError, QuickAlignFenster.QAFensterError, BriretoPrefs.BriretoLock {
		new OneTimeWarning().displayWarning("<HTML>BrireTo will check if a never version is available.<br>If you do not have internet connection, or<br>do not want that, please change the<br>Network Preferences (Edit menu)</HTML>","checkforupdates");
		 zufall = new Random(System.currentTimeMillis());
		 Error.info("Reading preferences.");
		 pref = new BriretoPrefs();
		 // The lock file is checked right after the preferences are created, so a second running
		 // instance stops before any window opens.
		 pref.handle_lockfile();


		FilePrefList wreopen = new FilePrefList("REOPEN");
		wreopen.read();


		LinkedList<File> lastopenfiles = wreopen.getList();

		QuickAlignFenster fenster = null;
		if (!lastopenfiles.isEmpty()) {
			LinkedList<QuickAlignFenster> fensterliste = new LinkedList<QuickAlignFenster>();
			// All windows are created hidden first and then shown together; files that fail to
			// open are skipped.
			for (File f: lastopenfiles) {
				fenster = createBrireToWindow(f,false);
				if (fenster!=null) {
					fensterliste.add(fenster);
				}
			}
			for (QuickAlignFenster f: fensterliste) {
				f.setVisible(true);
			}
		}

		dropopenwind = new phydeappwindow();
		dropOpenWindAdjust();
	}

    public static void main(String[] args) {
        //Schedule a job for the event dispatch thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
        // The version check is queued after the GUI job, so it runs on the event thread once
        // startup has finished.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new versionchecker();
            }
        });

    }
	/** Waits while the event thread goes on, so that a message queued before is shown. */
	private static void pause(long millis)  {
		SecondaryLoop warte = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		Timer wecker = new Timer((int) millis, e -> warte.exit());
		wecker.setRepeats(false);
		wecker.start();
		warte.enter();
	}

}
