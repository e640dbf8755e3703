/*
 * Runs the external muscle aligner on part of a sequence window and writes the aligned result back
 * into the table as gap edits. A constructor first fixes the region: the whole table, the selected
 * rows, or a selected block. submitData then sends each row as a FASTA record '>seq<row>' with its
 * gaps stripped, recording each stripped run as a deletion in GapL. ResultOutputThread parses the
 * aligned FASTA, adds insertions for the new gaps to the same GapL and applies it, while
 * ErrorOutputThread relays stderr to the dialog and calls fertig at its end. Nucleotide tables can
 * be sent translated, so each aligned residue stands for three table columns; the file variant
 * needs readbackData later, which replays the stripping silently to rebuild GapL before parsing
 * the output.
 */
package brireto.plugins;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.SwingUtilities;

import brireto.alignment.Bereich;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.QMatrix;
import brireto.alignment.data.SequenceTable;
import brireto.dialogs.MuscleAlignDialog;
import brireto.sets.AminoSwitchList;
import brireto.sets.GapChangeList;

/**
 * 
 * DO NOT TRY TO MODIFY A QUICKALIGN WINDOW SELECTION FROM OUTSIDE
 * WITHOUT FIRST ENTERING EDIT MODE!!
 * SEE DOCS OF QUICKALIGNFENSTERMITINHALT!!
 * 
 */
public class alignmentwrapper {

    private QuickAlignFensterMitInhalt fin;
    private MuscleAlignDialog muscd;
    /**
     * startrow, startcol, nrow and ncol bound the region that is sent and later re-gapped; every
     * writer and the reader loop over exactly this range.
     */
    private int startcol;
    private int startrow;
    private int ncol;
    private int nrow;
    private java.lang.Process theProcess;
    private boolean toAminos = true;
    /**
     * True only when translation was asked for and the table holds nucleotides; it selects the
     * translating writers, codon-sized gaps and the frame padding.
     */
    private boolean mustConvert = true;

    private boolean aborted = false;
    /**
     * Largest number of leading selected bases skipped before the first whole codon, over all
     * rows; set by handlerow and used afterwards for padding and the selection width.
     */
    private int uglyglobalframe = 0;

    private GapChangeList GapL;

    /**
     * Pipes the data over stdin and reads the alignment from stdout; both readers start before any
     * input is written, so both pipes are drained while data is still being sent.
     */
    public alignmentwrapper(QuickAlignFensterMitInhalt f, MuscleAlignDialog msc,
			    String application, boolean translateAminos) {
	muscd = msc;
	fin = f;
	toAminos = translateAminos;
	// Amino tables are sent as they are even when translateAminos is set; only nucleotide tables
	// are translated.
	mustConvert = toAminos &&
	    fin.getSeqTable().type() == SequenceTable.SQ_TYPE.NUCLEOTIDE;
	// TODO: this has to be the option for dnas later
	String [] args = new String[3];
	args[0] = application;
	args[1] = "-SeqType";
	// The type given to muscle follows what is actually sent: protein for amino tables and
	// translated nucleotides, DNA otherwise.
	if (fin.getSeqTable().type() == SequenceTable.SQ_TYPE.AMINO || mustConvert)
	    args[2] = "protein";
	else
	    args[2] = "DNA";

	try {
	    theProcess = java.lang.Runtime.getRuntime().exec(args);
	    OutputStream aus = theProcess.getOutputStream();
	  
	    new ResultOutputThread(theProcess.getInputStream(), "stdout of muscle").start();
	    new ErrorOutputThread(theProcess.getErrorStream(), "stderr of muscle").start();
	    
	    SequenceTable table = fin.getSeqTable();
	    // The default region is the whole table; a selection narrows it below.
	    startcol = 0;
	    startrow = 0;
	    ncol = table.numcols();
	    nrow = table.numrows();
	    Bereich b = table.get_auswahl();

	    // A null selection or a negative width means nothing is selected, so the whole table is
	    // kept. Bereich sizes are inclusive, so width 4 covers five columns.
	    if (b==null || b.width < 0)
		;
	    else
		if (b.isrow()) {
		    startrow = b.y;
		    nrow = b.height+1;
		} else {
		    startrow = b.y;
		    nrow = b.height+1;
		    startcol = b.x;
		    ncol = b.width+1;
		}
	    GapL = new GapChangeList();
	    // The writers close the stream when done, which ends muscle's input.
	    submitData(aus);
	} catch (java.io.IOException ex) {
	    // Without a process no output thread ends the run, so the failure is shown and the dialog
	    // told here.
	    if (theProcess == null) {
		brireto.Error.displayError("Failed to start muscle");
		muscd.fertig();
	    }
	    // If the process did start, stopping it ends its stderr, and that reader then calls
	    // fertig.
	    killatend();
	}
    }

    /**
     * exitValue throws IllegalThreadStateException while the process still runs, so the throw
     * means running.
     */
    public boolean isRunning()
    {
	if (theProcess == null)
	    return false;
	else {
	    try {
		theProcess.exitValue();
		return false;
	    } catch (IllegalThreadStateException ile) {
	    }
	    return true;
	}
    }
	    
    /**
     * A finished process is only reported; a running one is destroyed and the reference cleared,
     * so isRunning then returns false. The Aborted line is added in every case, even with no
     * process.
     */
    public void doAbort()
    {
	if (theProcess != null) {
	    aborted = true;
	    try {
		int exv = theProcess.exitValue();
		brireto.Error.error("muscle terminated with value " + exv);
		// if it reached here, exitValue didn't throw ile
	    } catch (IllegalThreadStateException ile) {
		theProcess.destroy();
		theProcess = null;
	    }
	}
	muscd.addline("\nAborted.\n\n\n");
    }
 

    /**
     * Same as doAbort but with a warning and no dialog line; called when submitting or reading
     * back fails.
     */
    public void killatend()
    {
	if (theProcess != null) {
	    try {
		int exv = theProcess.exitValue();
		brireto.Error.warn("muscle terminated with value " + exv);
		// if it reached here, exitValue didn't throw ile
	    } catch (IllegalThreadStateException ile) {
		theProcess.destroy();
		theProcess = null;
	    }
	}
    }

    /**
     * File variant: writes the FASTA input to ausg, then starts muscle with -in and -out. Only
     * stderr is watched, so the result must later be loaded with readbackData on the output file.
     */
    public alignmentwrapper(QuickAlignFensterMitInhalt f, MuscleAlignDialog msc,
			    String application,
			    boolean translateAminos, File ausg, File output) {
	muscd = msc;
	fin = f;
	toAminos = translateAminos;
	mustConvert = toAminos &&
	    fin.getSeqTable().type() == SequenceTable.SQ_TYPE.NUCLEOTIDE;
	// TODO: this has to be the option for dnas later
	String [] args = new String[7];
	args[0] = application;
	args[1] = "-SeqType";
	if (fin.getSeqTable().type() == SequenceTable.SQ_TYPE.AMINO || mustConvert)
	    args[2] = "protein";
	else
	    args[2] = "DNA";
	    
	args[3] = "-in";
	args[4] = ausg.getPath();
	args[5] = "-out";
	args[6] = output.getPath();

	try {
	    SequenceTable table = fin.getSeqTable();
	    startcol = 0;
	    startrow = 0;
	    ncol = table.numcols();
	    nrow = table.numrows();
	    Bereich b = table.get_auswahl();

	    if (b==null || b.width < 0)
		;
	    else
		if (b.isrow()) {
		    startrow = b.y;
		    nrow = b.height+1;
		} else {
		    startrow = b.y;
		    nrow = b.height+1;
		    startcol = b.x;
		    ncol = b.width+1;
		}
	    GapL = new GapChangeList();
	    FileOutputStream aus = new java.io.FileOutputStream(ausg);
	    try { submitData(aus); }
	    finally { aus.close(); }
	    // muscle is started only once its input file has been written.
	    java.lang.Process p= java.lang.Runtime.getRuntime().exec(args);
	  
	    new ErrorOutputThread(p.getErrorStream(), "stderr of muscle").start();
	    brireto.Error.displayInformation("You should now execute muscle " + String.join(" ", args));
	} catch (java.io.IOException ex) {
	    brireto.Error.error("Failed to start muscle");
	}
    }

    /**
     * Relies on the region and mustConvert set by the constructor. submitData(null) reruns the gap
     * stripping without writing, so GapL again holds the deletions that the aligned output is laid
     * over.
     */
    public void readbackData(File fein)
    {
	GapL = new GapChangeList();
	try {
	    submitData(null);
	    FileInputStream eingabe = new FileInputStream(fein);
	    new ResultOutputThread(eingabe, "stdout of muscle").start();
	} catch (java.io.IOException ex) {
	    brireto.Error.displayError("Failed to read back " + fein.getPath());
	}
    }
    
    /**
     * Picks translated or direct writing; a null stream selects the silent twin, which only fills
     * GapL.
     */
    private void submitData(OutputStream aus)
	throws IOException
    {
	muscd.addline("Submitting data ...\r");

	if (mustConvert)
	    if (aus == null)
		submitDataTranslate_silent();
	    else
		submitDataTranslate(aus);
	else
	    if (aus == null)
		submitDataDirect_silent();
	    else
		submitDataDirect(aus);
    }
    
    /**
     * The header carries the absolute table row, which handlerow parses back. Each gap run is left
     * out of the output and recorded as a deletion at k - off, its column once earlier runs of the
     * row are removed. For example, row A--C-G from column 0 gives del(i,3,2), then del(i,3,1).
     */
    private void submitDataDirect(OutputStream aus) throws IOException
    {
	try
	    {
		boolean isamin = fin.getSeqTable().type() == SequenceTable.SQ_TYPE.AMINO;
		// muscle cannot handle Dna stuffs...
		SequenceTable table = fin.getSeqTable();
		String nm; 
		for (int i=startrow;i<startrow+nrow;i++) {
		    nm = ">seq" + i + "\n";
		    aus.write(nm.getBytes()); // FA-writer doesn't need beautified format
		    int col = 0;
		    int gapext = 0;
		    int off = 0;
		    for (int k=startcol;k < startcol+ncol;k++) {
			try {
			    int ch = table.getMatrix().get(i,k);
			    
			    if (ch == '-')
				++gapext;
			    else {
				if (isamin) ch = convertAminoForMuscle(ch);
				else ch = convertNucleoForMuscle(ch);
				aus.write(ch);
				if (gapext > 0) {
				    GapL.del(i,k - off,gapext);
				    off += gapext;
				    gapext = 0;
				}
			    }
			} catch (QMatrix.QMatrixError e) {
			    brireto.Error.error("FASTA-write failed, QMatrix error");
			    throw new IOException();
			}

			// Breaks count table columns, gaps included, so written lines may hold fewer than 80
			// residues.
			if (++col == 80) {
			    col = 0; // ignore buffered gaps
			    aus.write('\n');
			}
		    }
		    // Gaps at the row end have no following residue to flush them, so they are recorded
		    // here.
		    if (gapext > 0)
			GapL.del(i,startcol + ncol - off,gapext);
		    gapext = 0;
		    aus.write('\n');
		}
		aus.close();
	    } catch (IOException e) {
		brireto.Error.error("FASTA-write failed.");
		throw e;
	    }
    }

    /**
     * Same walk and deletions as submitDataDirect but writes nothing; it must stay in step with it
     * so GapL matches what was sent.
     */
    private void submitDataDirect_silent() throws IOException
    {
	boolean isamin = fin.getSeqTable().type() == SequenceTable.SQ_TYPE.AMINO;
	// muscle cannot handle Dna stuffs...
	SequenceTable table = fin.getSeqTable();
	for (int i=startrow;i<startrow+nrow;i++) {
	    int col = 0;
	    int gapext = 0;
	    int off = 0;
	    for (int k=startcol;k < startcol+ncol;k++) {
		try {
		    int ch = table.getMatrix().get(i,k);

		    if (ch == '-')
			++gapext;
		    else {
			if (isamin) ch = convertAminoForMuscle(ch);
			else ch = convertNucleoForMuscle(ch);
			if (gapext > 0) {
			    GapL.del(i,k - off,gapext);
			    off += gapext;
			    gapext = 0;
			}
		    }
		} catch (QMatrix.QMatrixError e) {
		    brireto.Error.error("FASTA-write failed, QMatrix error");
		    throw new IOException();
		}

		if (++col == 80) {
		    col = 0; // ignore buffered gaps
		}
	    }
	    if (gapext > 0)
		GapL.del(i,startcol + ncol - off,gapext);
	    gapext = 0;
	}
    }


    // returns the position within the codon (0..2) at column col, counted
    // from the preceding amino switch; fails if there is no amino frame
    private int interAminoPosAtBounds(int row, int col) throws IOException
    {
	// The preceding frame switch must exist and be an amino one (mode not 0); otherwise the error
	// names the 1-based row and the write stops.
	SequenceTable table = fin.getSeqTable();
	AminoSwitchList as = table.getHead(row).switches; 
	AminoSwitchList.ViewMode vm = as.getPrevSwitch(col);
	if (vm == null) {
	    brireto.Error.displayError("Missing frame in sequence " +
			(row+1));
	    throw new IOException();
	}
	if (vm.mode == 0) {
	    brireto.Error.displayError("Nucleotide switch in front of selected area in sequence "
			+(row+1));
	    throw new IOException();
	}
	// Counts non-gap bases from the switch start up to col, wrapping at 3. For example, a switch
	// at 10, col 15 and one gap in 10..14 give four bases, so r = 1.
	int r = 0;
	for (int k=vm.start;k < col;k++)
	    try {
		int ch = table.getMatrix().get(row,k);
		if (ch != '-')
		    if (++r>2) r = 0;
	    } catch (QMatrix.QMatrixError e) {
		brireto.Error.error("FASTA-write failed, QMatrix error [1]");
		throw new IOException();
	    }
	return r;
    }
    
    /**
     * r starts at the codon position of startcol, and bases fill oneAmin[r]. inited turns true at
     * the first r == 0, so a codon cut by the selection start is skipped and a residue is written
     * only for a whole codon inside the region; a partial codon at the end is dropped too.
     */
    private void submitDataTranslate(OutputStream aus)
	throws IOException
    {
	try
	    {
		SequenceTable table = fin.getSeqTable();
		String nm; 
		byte [] oneAmin = new byte[3];
		for (int i=startrow;i<startrow+nrow;i++) {
		    nm = ">seq" + i + "\n";
		    aus.write(nm.getBytes()); // FA-writer doesn't need beautified format
		    int col = 0;
		    int gapext = 0;
		    int off = 0;
		    int r = interAminoPosAtBounds(i, startcol);
		    //clip r to window start
		    boolean inited=false;

		    for (int k=startcol;k < startcol+ncol;k++) {
			try {
			    int ch = table.getMatrix().get(i,k);
			    if (ch == '-')
				++gapext;
			    else {
				oneAmin[r] = (byte) ch;
				if (r==0) inited = true;
				if (r==2 && inited) {
				    int a = table.getGeneticCode().bases2acid(oneAmin,0,3);
				    a = convertAminoForMuscle(a);
				    aus.write(a);
				}
				if (++r>2) r=0;
				// Deletions stay in nucleotide columns, as in the direct writer, whether or not a
				// residue was written at this base.
				if (gapext > 0) {
				    GapL.del(i,k - off,gapext);
				    off += gapext;
				    gapext = 0;
				}
			    }
			} catch (QMatrix.QMatrixError e) {
			    brireto.Error.error("FASTA-write failed, QMatrix error");
			    throw new IOException();
			}
			
			if (++col == 80) {
			    col = 0; // ignore buffered gaps
			    aus.write('\n');
			}
		    }
		    if (gapext > 0)
			GapL.del(i,startcol + ncol - off,gapext);
		    gapext = 0;
		    aus.write('\n');
		}
		aus.close();
	    } catch (IOException e) {
		brireto.Error.error("FASTA-write failed.");
		throw e;
	    }
    }
    /**
     * Keeps the same codon bookkeeping as submitDataTranslate without writing; only its GapL
     * deletions are used.
     */
    private void submitDataTranslate_silent()
	throws IOException
    {
	SequenceTable table = fin.getSeqTable();
	byte [] oneAmin = new byte[3];
	for (int i=startrow;i<startrow+nrow;i++) {
	    int col = 0;
	    int gapext = 0;
	    int off = 0;
	    int r = interAminoPosAtBounds(i, startcol);
	    //clip r to window start
	    boolean inited=false;
	    
	    for (int k=startcol;k < startcol+ncol;k++) {
		try {
		    int ch = table.getMatrix().get(i,k);
		    if (ch == '-')
			++gapext;
		    else {
			oneAmin[r] = (byte) ch;
			if (r==0) inited = true;
			if (r==2 && inited) {
			    int a = table.getGeneticCode().bases2acid(oneAmin,0,3);
			    a = convertAminoForMuscle(a);
			}
			if (++r>2) r=0;
			if (gapext > 0) {
			    GapL.del(i,k - off,gapext);
			    off += gapext;
			    gapext = 0;
			}
		    }
		} catch (QMatrix.QMatrixError e) {
		    brireto.Error.error("FASTA-write failed, QMatrix error");
		    throw new IOException();
		}
		
		if (++col == 80) {
		    col = 0; // ignore buffered gaps
		}
	    }
	    if (gapext > 0)
		GapL.del(i,startcol + ncol - off,gapext);
	    gapext = 0;
	}
    }

    
   
    /**
     * A, C, G, T, R and Y pass; any other code, lowercase included, becomes N.
     */
    private int convertNucleoForMuscle(int ch)
    {
	if (ch == 'A' || ch=='C' || ch =='G' || ch=='T' ||ch =='R' ||ch=='Y')
	    return ch;
	else
	    return 'N';
    }

    /**
     * '?' and '*' become X; all other codes pass unchanged.
     */
    private int convertAminoForMuscle(int ch)
    {
	if (ch=='?') return 'X';
	if (ch=='*') return 'X';
	return ch;
    }

    /**
     * Queued with invokeLater so the window is refreshed on the event thread after the reader
     * thread changed the table size.
     */
    private class finPainter implements Runnable
    {
	public void run() {
	    fin.update_after_matrixdimensionchange();
	    fin.displaySelection();
	    fin.getMultiSplitRow().repaint();
	}
    }
    
    /**
     * Reads muscle's aligned FASTA from a pipe or a file and turns it into gap insertions. A read
     * or format failure stops the process through killatend, and the stream is closed either way.
     */
    private class ResultOutputThread extends Thread
    {
	private String tn;
	private InputStream ips;
	private long total = 0;
	private String name;
	private String linebuf;

	ResultOutputThread(InputStream in, String name)
	{
	    this.tn = name;
	    this.ips = in;
	}
	
	public void run() 
	{
	    try {
		readData();
		brireto.Error.info("Closed stream "+tn+" ["+total+" bytes]");
	    } catch (IOException io) {
		killatend();
	    }
	    try { ips.close(); } catch (IOException io) {}
	}

	
	/**
	 * readGT skips to the first '>'. Each pass then reads one record, adds its insertions and
	 * checks that every aligned line has the length of the first. The loop ends after the record
	 * not followed by '>'.
	 */
	private void readData() throws IOException
	{
	    //throws away new names always
	    readGT();
	    SequenceTable table = fin.getSeqTable();
	    int newlinel = 0;
	    boolean cont = true;
	    while (cont) {
		cont = readLine();
		int rw = handlerow();
		if (rw < 0) {
		    brireto.Error.error("alignmentwrapper::readData: sth wrong");
		    throw new IOException();
		}
		if (newlinel == 0)
		    newlinel = linebuf.length();
		else if (linebuf.length() != newlinel) {
		    brireto.Error.error("alignmentwrapper::readData: no aligned ");
		    throw new IOException();
		}
	    }

	    try {
		if (mustConvert) {
		    int k, rboundsoff;
		    // Each row gets uglyglobalframe minus its own skipped leading bases as gaps, so that
		    // the first whole codons line up. r == 0 skips none, r == 2 skips one and r == 1 skips
		    // two; when a row has r == 1, uglyglobalframe is 2, so that row gets none.
		    for (k=startrow;k<startrow+nrow;k++)
			{
			    rboundsoff = interAminoPosAtBounds(k, startcol);
			    if (rboundsoff == 0)
				GapL.ins(k,startcol+1,uglyglobalframe);
			    else if (rboundsoff == 2)
				GapL.ins(k,startcol+2,uglyglobalframe-1);
			    // offset 1 leaves display unchanged
			}
		}
		table.save_dimensions(); // TODO: not ok that performance
		// when big
		table.applyGapChangeList(GapL);
		// When translated, each residue spans three columns plus the padding: 10 residues with
		// uglyglobalframe 2 give width 31, so 32 columns.
		if (mustConvert)
		    table.set_auswahl(new Bereich(startcol, startrow,
					      3*newlinel-1+uglyglobalframe, nrow-1));
		else
		    table.set_auswahl(new Bereich(startcol, startrow,
						  newlinel-1, nrow-1));
		    
	    } catch (SequenceTable.CannotEdit ce) {
		brireto.Error.error("alignmentwrapper::readData: overwrite wrong: "
			  +ce.get_message());
		throw new IOException();
	    }
	    
	    SwingUtilities.invokeLater(new finPainter());
	}
	
	/**
	 * Whitespace and control bytes before the first '>' are skipped, and a printable byte there is
	 * a format error. At end of input it returns false, and the following readLine then fails.
	 */
	private boolean readGT() throws IOException
	{
	    int ch;
	    while ((ch = ips.read()) != '>') {
		if (ch==-1) return false;
		if (ch > 32)
		    throw new IOException();
	    }
	    return true;
	}

	/**
	 * The '>' is already consumed, so the header runs to the first CR or LF; end of input there is
	 * an error. Printable sequence bytes are then gathered across lines up to the next '>' or the
	 * end, and true means another record follows.
	 */
	private boolean readLine() throws IOException
	{
	    int ch;
	    this.name = "";
	    while (true)
		{
		    ch = ips.read();
		    if (ch=='\n' || ch == '\r') break;
		    if (ch==-1) throw new IOException();
		    this.name += (char) ch;
		}
	    this.linebuf = "";
	    while (true)
		{
		    ch = ips.read();
		    if (ch==-1 || ch == '>') break;
		    if (ch > 32) this.linebuf += (char) ch;
		}
	    return (ch=='>');
	}
	/**
	 * Removes 'seq' to get the row written by the submit, and each gap run becomes an insertion.
	 * bstep is 3 when translated, since one aligned character covers a codon, and ngpos counts
	 * residues in table columns. offset adds gaps already inserted plus the skipped leading bases.
	 * For example, untranslated with startcol 5, the line AC--G gives ins(rw,8,2).
	 */
	private int handlerow()
	{
	    name = name.substring(3); // remove >seq
	    int rw = Integer.parseInt(name);

	    int offset = 0;
	    int gapext = 0, gappos = 0, ngpos=0;
	    int ch;

	    final int bstep = mustConvert ? 3 : 1;

	    int rboundsoff = 0;

	    if (mustConvert) try {
		// The start offset is the skipped leading base count, 3 - r; uglyglobalframe keeps the
		// largest over the rows. A failing lookup has already been reported and leaves the offset
		// 0.
		rboundsoff = interAminoPosAtBounds(rw, startcol);
		if (rboundsoff != 0) rboundsoff = 3-rboundsoff;
		offset = rboundsoff;
		if (rboundsoff > uglyglobalframe) uglyglobalframe = rboundsoff;
	    } catch (IOException e) {} // errors have been already done

	    for (int i=0;i<linebuf.length();i++)
		{
		    ch = linebuf.charAt(i);
		    if (ch == '-')
			{
			    if (gapext==0)
				gappos = ngpos+1;
			    gapext += bstep;
			}
		    else
			{
			    if (gapext > 0)
				{
				    GapL.ins(rw,gappos + startcol + offset, gapext);
				    offset += gapext;
				    gapext = 0;
				}
			    ngpos+=bstep;
			}
		}
	    // A gap run at the line end has no residue after it, so it is inserted here.
	    if (gapext > 0)
		{
		    GapL.ins(rw,gappos + startcol + offset, gapext);
		    offset += gapext;
		    gapext = 0;
		}

	    // ngpos should now be same as source-size ...
	    // ok, if not, it will not break things...

	    return rw;
	}
    }



    /**
     * Relays muscle's stderr to the dialog, ending a line at CR or LF so that progress rewritten
     * with CR arrives piece by piece. Once the stream ends, normally or through a read error, the
     * termination line is added and fertig is called on the dialog.
     */
    private class ErrorOutputThread extends Thread
    {
	private String tn;
	private InputStream ips;
	private long total = 0;
	ErrorOutputThread(InputStream in, String name)
	{
	    this.tn = name;
	    this.ips = in;
	}
	
	public void run() 
	{
	    try {
		brireto.Error.info("Opened stream "+tn);
		String line = new String();
		int c;
		while ((c =ips.read())!=-1)
		    {
			line += (char) c;
			++total;
			if ((c == '\n') || (c == '\r')) {
			    muscd.addline(line);
			    line = "";
			}
		    }
		if (line.length()>0)
		    muscd.addline(line);
		
		brireto.Error.info("Closed stream "+tn+" ["+total+" bytes]");
	    } catch (IOException io) {
		brireto.Error.error("IO-Error in stream "+tn);
	    }
	    muscd.addline("\nmuscle terminated.\n\n\n");

	    muscd.fertig();
	}
    }

};
