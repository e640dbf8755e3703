/*
 * Loads an alignment file into a SequenceTable, trying a compressed or plain XML native format and
 * NEXUS and FASTA parsers in an order chosen from the file extension. The constructor does all the
 * work; callers then read the table, format, identifier, project folder and file version through
 * getters. The native path drives one StreamTokenizer through a recursive descent: read_tag
 * dispatches on each tag name to a handler that consumes attributes and text. Shared fields carry
 * state between handlers, above all stable and inited set by <alignment>, currentseq set by <seq>,
 * and checksums checked once the whole document is read. Every native parse error goes through
 * fehler, which throws IOException so the constructor moves on to the next format.
 */
package brireto.alignment.data;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import brireto.BrireTo;
import brireto.BriretoConstants;
import brireto.BriretoUtil;
import brireto.alignment.Bereich;
import brireto.prefs.GeneticCode;
import brireto.sets.AlignmentLabel;
import brireto.sets.AminoSwitchList;
import brireto.sets.CharacterSetList;
import brireto.sets.CharacterSetWithColor;
import brireto.sets.SetOfIntegers;

public class QAFileReader {
	/**
	 * Source file; also the base for resolving the relative project folder in read_tag_brireto.
	 */
	private File file;
	/**
	 * Reader of the native file, closed by the constructor once read_native_table returns or
	 * throws.
	 */
	private BufferedReader bufr;
	/**
	 * Tokenizer shared by all native handlers; its syntax is switched between set_xml_syntax and
	 * one-character-per-token mode, and each handler that switches restores XML syntax before
	 * returning. It is null until the native path creates it, which fehler uses to choose its
	 * message prefix.
	 */
	private StreamTokenizer st = null;
	/**
	 * One of the QAFileSaver format constants, set only by the attempt that produced the table.
	 */
	private int format;
	private String identifier = null;
	private File project_folder = null;
	/**
	 * Overwritten by read_tag_alignment, which resets it to UNKNOWN before reading attributes.
	 */
	private SequenceTable.SQ_TYPE datentyp = SequenceTable.SQ_TYPE.NUCLEOTIDE;
	/**
	 * Set only after <alignment> built the table; handlers that write into the table check it
	 * first.
	 */
	private boolean inited = false;
	/**
	 * Expected checksum per row from the cs1 attribute of <seq>; -1 marks a row without one.
	 */
	private int[] checksums = null;
	/**
	 * Row index that following per-sequence tags (<e>, <txsets>, <switches> and the older name
	 * tags) write into; set by each <seq>.
	 */
	private int currentseq;
	/**
	 * Value of the old frame attribute of <alignment>; when non-negative, read_native_table turns
	 * it into a switch on every row.
	 */
	private int outDatedFrameValue = -1;
	private String userdescription = "";
	/**
	 * Version from the <brireto> tag; selects the block data encoding and must be non-zero after
	 * that tag.
	 */
	private float fileversion = .0f;
	private SequenceTable stable = null;
	 
    /**
     * Thrown by the constructor when the path is null, when the header read of the native attempt
     * fails, or when no format yields a table.
     */
    public class QAFileReadError extends Exception {
            
		private static final long serialVersionUID = 1L;

		QAFileReadError(){}
    }
    
    public float getfileversion(){return fileversion;}
    
	/**
	 * Tries up to three parsers and stops at the first one that returns without IOException; any
	 * IOException, including those thrown by fehler, clears stable and moves to the next parser.
	 * After success it merges template defaults from the preferences and corrects labels against
	 * the alignment size.
	 */
	public QAFileReader(File fp) throws QAFileReadError {
		if (fp == null) throw new QAFileReadError();
		file = fp;

		String s = fp.getPath().toLowerCase();
		// Reihenfolge der Versuche: 0 = nativ, 1 = NEXUS, 2 = FASTA
		int[] order = new int[3];
		// Default order is native, NEXUS, FASTA; for example "x.nex" tries NEXUS, FASTA, native
		// and "x.txt" tries FASTA, NEXUS, native. The test runs on the lowercased path, so "X.NEX"
		// matches too.
		for (int i = 0; i < 3; i++)
			order[i] = i;
		if (s.endsWith("nex")) {
			order[0] = 1;
			order[1] = 2;
			order[2] = 0;
		} else if (s.endsWith("fas") || s.endsWith("txt")) {
			order[0] = 2;
			order[1] = 1;
			order[2] = 0;
		}

		boolean failed = true;
		// The loop ends as soon as one attempt leaves failed false, so a later parser never
		// overwrites a successful table.
		for (int versuch = 0; versuch < 3 && failed; versuch++) {
			failed = false;
			try {
				switch (order[versuch]) {
				case 0:
					// The first five characters decide between plain XML and gzip; an open or read
					// error here becomes QAFileReadError, which the IOException catch below does
					// not handle, so it ends the constructor instead of trying another format.
					char[] cbuf = new char[5];
					try {
						FileReader tmp = new FileReader(fp);
						tmp.read(cbuf);
						tmp.close();
					} catch (IOException io) {
						brireto.Error.error("Error while analysing native file format.");
						throw new QAFileReadError();
					}
					String header = new String(cbuf);
					brireto.Error.info("Assuming native file format.");
					// Anything not starting with "<?xml" is opened as gzip; if the gzip header is
					// rejected, the stream is closed and the IOException falls through to the next
					// format.
					if (!header.equals("<?xml")) {
						FileInputStream fin = new FileInputStream(fp);
						GZIPInputStream zip;
						try { zip = new GZIPInputStream(fin); }
						catch (IOException io) { fin.close(); throw io; }
						InputStreamReader ir = new InputStreamReader(zip);
						bufr = new BufferedReader(ir);
					} else {
						brireto.Error
								.info("PDE file contains plain XML (not compressed)");
						bufr = new BufferedReader(new FileReader(fp));
					}

					// read_native_table fills stable; the finally closes the reader whether it
					// succeeds or throws.
					st = new StreamTokenizer(bufr);
					try { stable = read_native_table(); }
					finally { bufr.close(); }
					format = QAFileSaver.NATIVE_FORMAT;
					break;
				case 2:
					brireto.Error.info("Assuming FASTA file format.");
					FASTAParser fstp = new FASTAParser(fp);
					stable = fstp.readTable();
					format = QAFileSaver.FASTA_FORMAT;
					break;
				case 1:
					brireto.Error.info("Assuming NEXUS file format.");
					NEXUSParser nxtp = new NEXUSParser(fp);
					stable = nxtp.readTable();
					format = QAFileSaver.NEXUS_FORMAT;
					break;
				}
			} catch (IOException iox) {
				// Clearing stable discards a table partly built by a failed attempt, so the check
				// after the loop only sees a completed result.
				failed = true;
				stable = null;
			}
		}
		// Only a parsed table gets past here; its label positions are then corrected against the
		// last valid column and row index, numcols()-1 and numrows()-1.
		if (stable == null)
			throw new QAFileReadError();

		// Goodies interpretieren -- globale Vorgaben.

		// importiere Vorgaben fuer SeqEntry Template zu gebrauchen
		stable.getSeqEntryTemplateList().importiere(BrireTo.pref.getSeqEntryTemplateList());
		
		// korrigiere diem alignmentlabels bezueglich der dimensionen des alignments.
		stable.getAlignmentLabelList().correctpositions(stable.getMatrix().numcols()-1, stable.getMatrix().numrows()-1);
		
	}


	public int get_format() {
		return format;
	}

	public String get_identifier() {
		return identifier;
	}

	public File get_project_folder() {
		return project_folder;
	}
	
	public SequenceTable getTable(){
		return stable;
	}
	
	/**
	 * Reports a parse error and aborts the current parse by throwing IOException, which the
	 * constructor treats as "try the next format". The message is cut to its first 80 characters
	 * and prefixed with the tokenizer's current line number when a tokenizer exists.
	 */
	private void fehler(String s) throws IOException {
		String message;
		if (s.length() > 80)
			message = s.substring(0, 80);
		else
			message = new String(s);
		if (st == null)
			message = "Read Error: " + message;
		else
			message = "Line " + st.lineno() + ": " + message;
		brireto.Error.displayError(message);
		throw new IOException();
	}

	/**
	 * Every character from '!' to 0x7f is a word character, so names, numbers, "?xml" and "!--"
	 * come back as words, while '<', '>', '=' and '/' are single-character tokens and
	 * double-quoted values arrive as '"' tokens with the text in sval. Control characters and
	 * space are whitespace.
	 */
	private void set_xml_syntax() {
		st.resetSyntax();
		st.wordChars('!', 0x7f);
		st.ordinaryChar('<');
		st.ordinaryChar('>');
		st.ordinaryChar('=');
		st.ordinaryChar('/');
		st.whitespaceChars(0, ' ');
		st.eolIsSignificant(false);
		st.quoteChar('"');
	}

	/**
	 * Checks for the "<?xml ... >" prolog, then reads top-level tags until EOF or a stray end tag.
	 * An <alignment> tag must have created the table; afterwards each row's checksum is compared
	 * with the matrix (missing ones only warn) and the user description and old frame value are
	 * applied.
	 */
	private SequenceTable read_native_table() throws IOException {
		boolean good;
		int tc;

		set_xml_syntax();

		// Beginn XML-Quellen-Tag suchen.
		good = false;
		if (st.nextToken() == '<' && st.nextToken() == StreamTokenizer.TT_WORD
				&& st.sval.equals("?xml")) {
			do {
				tc = st.nextToken();
			} while ((tc != StreamTokenizer.TT_EOF) && (tc != '>'));
			good = (tc == '>');
		}

		if (!good)
			fehler("Missing xml-identifier");

		while (read_tag())
			;

		if (stable == null)
			fehler("Missing <alignment>");

		// Ueberpruefe, ob alle Checksums exakt sind
		try {
		// A QMatrixError from checksimple stops this loop; rows after it are not compared.
		for (int i = 0; i < stable.numrows(); i++)
			if (checksums[i] < 0)
				brireto.Error.warn("Missing checksum for sequence "
						+ (i + 1));
			else if (checksums[i] != stable.getMatrix().checksimple(i))
				fehler("Wrong checksum in sequence " + (i + 1));
		} catch (QMatrix.QMatrixError e) {}
		
		stable.descriptionbyuser = userdescription;

		// The old frame value becomes a switch at that position with mode 1 on every row, the same
		// mode code that 'A' gives in read_tag_seq_switches.
		if (outDatedFrameValue >= 0) {
			brireto.Error.warn("\"frame\" is not supported anymore. Use "+
					"switches instead.\n");
			for (int i = 0; i < stable.numrows(); i++) {
				stable.getHead(i).switches.add(
						outDatedFrameValue, 1);
			}
		}

		return stable;
	}

	

	// Processes the next tag from the XML input. A tag is delimited by < and >.
	// returns true, if Tag was <foo> or <bar bla='abc'...>
	//        false, if Tag was </foo> or EOF was reached.
	private boolean read_tag() throws IOException {
		// On a start tag it calls the handler for that name, which reads the attributes and
		// usually the text; the loop below then reads child tags until one returns false after
		// consuming "</", and this call checks that the name and '>' follow. For "<seq
		// idx="0">...</seq>", read_tag_seq consumes up to '>', child tags are read, the nested
		// call consumes "</", and this one checks "seq" and '>'. Comments "<!-- ... -->" are
		// skipped to the next '>'.
		String tagname = null;
		if (st.nextToken() != StreamTokenizer.TT_EOF)
			if (st.ttype == '<') {
				if (st.nextToken() == '/')
					return false;
				if (st.ttype != StreamTokenizer.TT_WORD)
					throw new IOException();
				if (st.sval.equals("!--")) // Kommentar uebergehen
				{
					int ch;
					do {
						ch = st.nextToken();
					} while (ch != '>'
							&& ch != StreamTokenizer.TT_EOF);
					return true;
				}
				tagname = st.sval;
			} else
				fehler("Missing Tag. Found " + st.ttype + " (= char '"
						+ (char) st.ttype + "' instead.");
		// EOF ends the caller's loop; at top level that is the normal end of the document, while a
		// nested caller then fails its end-tag check because the next token is EOF again.
		if (st.ttype == StreamTokenizer.TT_EOF)
			return false;

		// --- ab hier: tagname enthaelt den TAG-Namen ---
		if ("e".equals(tagname))
			read_tag_seq_entry();
		else if ("seq".equals(tagname))
			read_tag_seq();
		else if ("label".equals(tagname))
			read_tag_Labels_label();
		else if ("charset".equals(tagname))
			read_tag_CharSets_charset();
		else if ("txsets".equals(tagname))
			read_tag_seq_taxonsets();
		else if ("switches".equals(tagname))
			read_tag_seq_switches();
		else if ("entries".equals(tagname))
			read_tag_entries();
		else if ("gencharset".equals(tagname)) {
			// <gencharset .../> is self-closing, so its handler consumes the "/>" and no child
			// tags or end tag are read.
			read_tag_CharSets_gencharset();
			return true; // wg <gencharset "xx"/> XXX: hacky.
		} else if ("brireto".equals(tagname))
			read_tag_brireto();
		else if ("block".equals(tagname))
			read_tag_block();
		else if ("alignment".equals(tagname))
			read_tag_alignment();
		else if ("header".equals(tagname))
			read_tag_header();
		else if ("CharSets".equals(tagname))
			read_tag_CharSets();
		else if ("TaxonSets".equals(tagname))
			read_tag_TaxonSets();
		else if ("Labels".equals(tagname))
			read_tag_Labels();
		else if ("matrix".equals(tagname)) {
			// <matrix> has no attributes; it only needs its '>' before its children are read by
			// the loop below.
			if (st.nextToken() != '>')
				fehler("Missing <matrix>");
		} else if ("description".equals(tagname)) {
			read_tag_userdescription();
		} else if ("name".equals(tagname)) {
			read_tag_seq_GENERIC_OUTDATET(SeqEntry.ENTRY_NAME);
		} else if ("pher".equals(tagname)) {
			read_tag_seq_GENERIC_OUTDATET(SeqEntry.ENTRY_SOURCE);
		} else if ("cmt".equals(tagname)) {
			read_tag_seq_GENERIC_OUTDATET(SeqEntry.ENTRY_COMMENT);
		} else if ("acc".equals(tagname)) {
			read_tag_seq_GENERIC_OUTDATET(SeqEntry.ENTRY_ACCESS);
		} else {
			// Unknown tags are skipped whole, end tag included, so no end-tag check follows.
			ignore_tag(tagname);
			return true;
		}

		/*
		 * Lies Subtags bis auf EOF oder bis das passende </tagname> kommt.
		 */
		while (read_tag())
			;

		/*
		 * Erwarte passenden </tagname> Endtag
		 */
		boolean good = false;
		// The nested read_tag already consumed "</", so only the name and '>' remain.
		if (st.nextToken() == StreamTokenizer.TT_WORD
				&& st.sval.equals(tagname) && st.nextToken() == '>')
			good = true;

		if (!good)
			fehler("Missing </" + tagname + ">");

		return true;
	}

	/* Ignoriere alle Daten bis <foo> durch </foo> mit foo=tag */
	private void ignore_tag(String tag) throws IOException {
		// Scans raw characters with a sliding window the length of "</tag>" and stops when the
		// window equals it; for tag "x" the window holds 4 characters and shifts left by one per
		// new character. Nested tags of the same name are not counted, so the first matching end
		// tag ends the skip. resetSyntax makes every character its own token, and XML syntax is
		// restored before returning.
		st.resetSyntax();
		String tg = "</" + tag + ">";
		char[] gel = new char[tg.length()];
		char[] endtg = tg.toCharArray();

		int i;

		for (i = 0; i < gel.length; i++) {
			gel[i] = (char) st.nextToken();
			if (st.ttype == StreamTokenizer.TT_EOF)
				fehler("Missing " + tg);
		}
		do {	
			for (i = 0; i < gel.length && gel[i] == endtg[i]; i++) ;
			if (i == gel.length) // </foo> gefunden. Fertig.
				break;
			int ch = st.nextToken();
			System.arraycopy(gel, 1, gel, 0, gel.length - 1);
			gel[gel.length - 1] = (char) ch;
		} while (st.ttype != StreamTokenizer.TT_EOF);
		set_xml_syntax();
		if (st.ttype == StreamTokenizer.TT_EOF)
			fehler("Missing " + tg);
	}

	/**
	 * Reads the id, version and project attributes of <brireto>. A version above
	 * BriretoConstants.fileversion, or none at all so it stays 0, aborts the parse; the project
	 * path is resolved against the file's parent folder and dropped with an error message if it is
	 * not a directory.
	 */
	private void read_tag_brireto() throws IOException {
		int ch, mode = -1;
		
		// Reset so an earlier value cannot pass the zero check below.
		fileversion = 0;

		do {
			ch = st.nextToken();
			if (ch == StreamTokenizer.TT_WORD) {
				if (st.sval.equals("id"))
					mode = 0;
				else if (st.sval.equals("version"))
					mode = 1;
				else if (st.sval.equals("project"))
					mode = 2;
			} else if (ch == '"') {
				if (mode == 0) {
					identifier = new String(st.sval);
					mode = -1;
				} else if (mode == 1) {
					Float x = Float.valueOf(st.sval);
					fileversion = x.floatValue(); // --- Version in float
					if (fileversion > BriretoConstants.fileversion)
						fehler("File has been created by BrireTo " + x
								+ ".\n" + "Please update to the "
								+ "latest version.");
					mode = -1;
				} else if (mode == 2) {
					project_folder = new File(file.getParentFile(), st.sval);
					if (!project_folder.isDirectory()) {
						brireto.Error.error(project_folder.getAbsolutePath()
								+ " is not a valid directory.");
						project_folder = null;
					}
				}
			}
		} while (ch != StreamTokenizer.TT_EOF && ch != '>');
		if (ch == StreamTokenizer.TT_EOF)
			fehler("Unexpected EOF");
			
		if (fileversion == 0)
			fehler("File seems to be corrupt (unknown version number)");
	}

	/**
	 * <header> carries no attributes; only its '>' is consumed and its children are read by
	 * read_tag.
	 */
	private void read_tag_header() throws IOException {
		if (st.nextToken() != '>')
			fehler("Missing >");
	}



	/**
	 * Parses the body as repeated triples: an integer id word, a quoted title and a type-name
	 * word, each triple becoming one SeqEntryTemplate. For example 5 "Title" T gives a template
	 * with id 5, title "Title" and the constant for T, if T is a known type name. col tracks the
	 * position in the triple; a word seen while col is 1 is ignored, and an unknown type name or a
	 * type without id and title aborts.
	 */
	private void read_tag_entries() throws IOException {
		if (!inited)
			fehler("Matrix not initialized");
		if (st.nextToken() != '>')
			fehler("Missing >");
		// Loop bis </entries> wenn leer oder bis </e> gefunden.
		int col = 0;
		int ident = -1;
		int type = -1;
		String titel = null;
		while (st.nextToken() != '<') {
			if (st.ttype == StreamTokenizer.TT_EOF)
				fehler("read_tag_entries: Unexpected EOF");
			if (st.ttype == StreamTokenizer.TT_WORD)
				if (col == 0) { // bekomme Identifier
					ident = Integer.parseInt(st.sval);
					col = 1; // bekomme nun: Ignoriere bis Stringbeginn
					continue;
				} else if (col == 2) { // bekomme Art des Eintrags
					try {
						type = SeqEntryTemplate.typeNameToTypeConstant(st.sval);
						// Erzeuge SeqEntryTemplate fuer die Liste vor diesem Projekt.
						if ((ident >= 0) && (titel != null))
							stable.getSeqEntryTemplateList().add(new SeqEntryTemplate(ident,type, titel));
						else 
							fehler("Incomplete SeqEntryTemplate in <entries>");
					} catch (SeqEntryTemplate.UnknownType su) {
						fehler("Unknown entry in <entries>");
					} finally {
						// The finally resets the state after both success and failure, so each
						// triple starts clean.
						col = 0;
						type = -1;
						ident = -1;
						titel = null;
					}
				}
			if (st.ttype == '"') {
				titel = st.sval;
				col = 2;
			}
		}
		// The '<' that ended the text belongs to the following tag, so it is returned to the
		// tokenizer for read_tag.
		st.pushBack(); // das letzte '<'
	}

	/**
	 * Reads idx and cs1 of <seq>; idx is required and must be a valid row index, and cs1 defaults
	 * to -1, which read_native_table reports as a missing checksum. The row becomes currentseq for
	 * the tags that follow.
	 */
	private void read_tag_seq() throws IOException {
		if (!inited)
			fehler("Matrix not initialized");
		int mode = -1;
		int idx = -1, chk = -1, ch;
		do {
			ch = st.nextToken();
			if (ch == StreamTokenizer.TT_WORD) {
				if (st.sval.equals("idx"))
					mode = 0;
				else if (st.sval.equals("cs1"))
					mode = 1;
			} else if (ch == '"') {
				Integer an = Integer.valueOf(st.sval);
				if (mode == 0)
					idx = an.intValue();
				else if (mode == 1)
					chk = an.intValue();
				mode = -1;
			}
		} while (ch != StreamTokenizer.TT_EOF && ch != '>');
		if (ch == StreamTokenizer.TT_EOF)
			fehler("read_tag_seq: Unexpected EOF");
		if (idx == -1)
			fehler("Missing idx");
		if ((idx < 0) || (idx >= stable.numrows()))
			fehler("Index idx=" + idx + " out of range.");
		checksums[idx] = chk;
		currentseq = idx;
	}

	// Liest Text bis zum naechsten '<' und loest dabei Escape-Sequenzen auf.
	private String read_internal_xml_string() throws IOException {
		// Collects every character up to the next '<' verbatim, spaces and newlines included,
		// because resetSyntax makes each character its own token. A backslash takes the next
		// character literally, except that backslash-n gives a newline; for example a\"b\\c gives
		// a"b\c. The '<' is pushed back and XML syntax restored before returning.
		String s = new String();
		st.resetSyntax();
		while (st.nextToken() != '<') {
			if (st.ttype == StreamTokenizer.TT_EOF)
				fehler("Unexpected EOF");
			if (st.ttype == '\\') { // Escape-Zeichen
				int ch = st.nextToken();
				if (ch == '\"')
					s += '\"';
				else if (ch == '\\')
					s += '\\';
				else if (ch == 'n')
					s += '\n';
				else if (ch == '\t')
					s += '\t';
				else
					s += (char) ch;
			} // end escape
			else {
				s += (char) st.ttype;
			}
		}
		st.pushBack(); // das letzte '<'
		set_xml_syntax();
		return s;
	}

	/**
	 * Skips any attributes of <description>, then stores its text as the user description copied
	 * onto the table at the end of read_native_table.
	 */
	private void read_tag_userdescription() throws IOException {
		int ch;
		do {
			ch = st.nextToken();
		} while (ch != StreamTokenizer.TT_EOF && ch != '>');
		if (ch == StreamTokenizer.TT_EOF)
			fehler("Unexpected EOF, missing >");
		userdescription = read_internal_xml_string();
	}

	/**
	 * Reads the id attribute of <e> and its text; the entry is added to the current sequence only
	 * when a template with that id is already in the table's list when <e> is read, otherwise it
	 * is reported and dropped.
	 */
	private void read_tag_seq_entry() throws IOException {
		String s;
		int mode = -1, ch;
		int theID = -1;

		if (!inited)
			fehler("Matrix not initialized");

		do { // suche id=NN
			ch = st.nextToken();
			if (ch == StreamTokenizer.TT_WORD) {
				if (st.sval.equals("id")) {
					mode = 0;
				}
			} else if (ch == '"') {
				if (mode == 0)
					theID = Integer.parseInt(st.sval);
				mode = -1;
			}
		} while (ch != StreamTokenizer.TT_EOF && ch != '>');
		if (ch == StreamTokenizer.TT_EOF)
			fehler("Unexpected EOF, missing >");

		if (theID < 0)
			fehler("Missing id in SeqEntry");

		s = read_internal_xml_string();

		if (currentseq < 0)
			fehler("In Which sequence?");

		if (stable.getSeqEntryTemplateList().getByID(theID) != null)
			stable.getHead(currentseq).addentry(new SeqEntry(theID, s));
		else
			brireto.Error.error("Invalid entry ID = " + theID);
	}

	/**
	 * The text of <txsets> is a NEXUS-style integer set that replaces the current sequence's set
	 * membership; a syntax error is reported but does not abort the parse.
	 */
	private void read_tag_seq_taxonsets() throws IOException {
		if (st.nextToken() != '>')
			fehler("Missing >");

		if (currentseq < 0)
			fehler("In Which sequence?");
		 	
		String s = read_internal_xml_string();
		SequenceHeader h = stable.getHead(currentseq);		
		try {
			SetOfIntegers si = new SetOfIntegers();
			si.setToNEXUS(s);
			h.inSets = si;
		} catch (SetOfIntegers.SyntaxError sy) {
			brireto.Error.error("Syntax error in taxon set description.");
		}
	}
	
	/**
	 * Parses pairs "position:mode" from raw characters, where mode N, A and B map to 0, 1 and 2;
	 * for example "12:A 30:N" adds (12,1) and (30,0). Characters up to space are skipped between
	 * pairs. After the first malformed pair the rest up to '<' is ignored, and the new list still
	 * replaces the sequence's switches.
	 */
	private void read_tag_seq_switches() throws IOException {
		if (st.nextToken() != '>')
			fehler("Missing >");

		if (currentseq < 0)
			fehler("read_tag_seq_switches: In Which sequence?");
		SequenceHeader h = stable.getHead(currentseq);
		AminoSwitchList al = new AminoSwitchList();
		
		int ch, num = 0;
		boolean gut = true;

		st.resetSyntax();
		while (true) {
			ch = st.nextToken();
			if (ch == '<')
				break;
			if (ch == StreamTokenizer.TT_EOF)
				fehler("Unexpected EOF while reading switches");
			if ((!gut) || (ch <= ' '))
				continue;
		
			// Decimal digits accumulate left to right; a pair with no digits gets position 0.
			for (num = 0; ch >= '0' && ch <= '9'; ch = st.nextToken()) {
				num = 10 * num + (ch - '0');
			}
			if (ch != ':') {
				brireto.Error.error("Missing ':'");
				gut = false; // ignoriere alle weiteren Zeichen
								// bis '<'
				continue;
			} 
		 
			ch = st.nextToken();
			switch (ch) {
			case 'N':	al.add(num, 0); break; 
			case 'A':	al.add(num, 1); break;
			case 'B':	al.add(num, 2); break;
			default:
				brireto.Error.error("Line " + st.lineno() + ": Missing mode"+
					" identifer (N,A,B)");
				gut = false;
			}
		}
		st.pushBack(); // das letzte '<'
		set_xml_syntax();
		
		h.switches = al;
	}

	/**
	 * <CharSets> only opens a container; its <charset> and <gencharset> children are read by
	 * read_tag.
	 */
	private void read_tag_CharSets() throws IOException {
		if (!inited)
			fehler("SequenceTable not initialized");
		if (st.nextToken() != '>')
			fehler("Missing >");
	}
	
	/**
	 * The body is a list of quoted names, each added as a taxon set; any unquoted token other than
	 * the '<' that ends the list aborts.
	 */
	private void read_tag_TaxonSets() throws IOException {
		if (!inited)
			fehler("SequenceTable not initialized");
		if (st.nextToken() != '>')
			fehler("Missing >");

		int ch;
		
		for (;;) {
			ch = st.nextToken();
			if (ch == '"') {
				stable.getTaxonSetList().add(st.sval);
			
			} else if (ch == '<') {
				st.pushBack();
				break;
			} else if (ch == StreamTokenizer.TT_EOF)
				fehler("Unexpected EOF while reading taxon sets");
			else 
				fehler("Unexpected token in taxon set");
		}
	}

	/**
	 * Container for <label> children, which read_tag handles one by one.
	 */
	private void read_tag_Labels() throws IOException {
		if (!inited)
			fehler("SequenceTable not initialized");
		if (st.nextToken() != '>')
			fehler("Missing >");
	}

	/**
	 * Reads name, vis and col attributes, then the text as a NEXUS-style column set. Defaults are
	 * "Untitled", visible, and the colour chosen by the one-argument constructor when col is
	 * absent; vis counts as true only for the exact string "true".
	 */
	private void read_tag_CharSets_charset() throws IOException {
		int mode = -1;
		int ch;
		Color frb = null;	// Default-Farbe
		boolean visible = true; // standmaeszig sichtbar.
		String name = "Untitled";
		do {
			ch = st.nextToken();
			if (ch == StreamTokenizer.TT_WORD) {
				if (st.sval.equals("name"))
					mode = 0;
				else if (st.sval.equals("vis"))
					mode = 1;
				else if (st.sval.equals("col"))
					mode = 2;
			} else if (ch == '"') {
				if (mode == 0)
					name = new String(st.sval);
				else if (mode == 1)
					visible = st.sval.equals("true");
				else if (mode == 2)
					frb = BriretoUtil.StringToColor(st.sval);
				mode = -1;
			}
		} while (ch != StreamTokenizer.TT_EOF && ch != '>');
		if (ch == StreamTokenizer.TT_EOF)
			fehler("Unexpected EOF, missing >");
		String descr = read_internal_xml_string();
		CharacterSetWithColor chs;

		if (frb != null)
			chs = new CharacterSetWithColor(name, frb);
		else
			chs = new CharacterSetWithColor(name);
			
		try {
			chs.setToNEXUS(descr);
			chs.visible = visible;
			stable.getCharacterSetList().add(chs);
		} catch (SetOfIntegers.SyntaxError se) {
			fehler("Syntax error in CharacterSet");
		}
	}

	/**
	 * Reads attributes up to '/' and then requires '>'. The name is compared with the first four
	 * generic set names and only the visibility flag of the match changes; an unmatched name has
	 * no effect.
	 */
	private void read_tag_CharSets_gencharset() throws IOException {
		int mode = -1;
		int ch;
		boolean visible = true;
		String name = "Untitled";
		do {
			ch = st.nextToken();
			if (ch == StreamTokenizer.TT_WORD) {
				if (st.sval.equals("name"))	mode = 0;
				else if (st.sval.equals("vis"))	mode = 1;
			} else if (ch == '"') {
				if (mode == 0)
					name = new String(st.sval);
				else if (mode == 1)
					visible = st.sval.equals("true");
				mode = -1;
			}
		} while (ch != StreamTokenizer.TT_EOF && ch != '/');
		if (ch == StreamTokenizer.TT_EOF)
			fehler("Unexpected EOF, missing />");
		if (st.nextToken() != '>')
			fehler("Missing /> in <gencharset .. />");
		
		for (int i=0; i<4; i++)
			if (CharacterSetList.genericNames[i].equals(name)) {
				CharacterSetList sl = stable.getCharacterSetList();
				sl.genericSetVisible[i] = visible;
				break;
			}		 
	}
	
	/**
	 * Reads x, y, w and h into a Bereich starting at zero and adds a label with the tag's text. A
	 * value may be quoted or a bare word after the attribute name, since a word arriving while an
	 * attribute is pending is parsed as its number; x=12 and x="12" both set x to 12.
	 */
	private void read_tag_Labels_label() throws IOException {
			// <label x="12" y="3" w="5" h="8">xyz.</label>
		int mode = -1, ch;
		Bereich ber = new Bereich(0, 0, 0, 0);
		do {
			ch = st.nextToken();
			if (ch == StreamTokenizer.TT_WORD && mode == -1) {
				if (st.sval.equals("x"))
					mode = 0;
				else if (st.sval.equals("y"))
					mode = 1;
				else if (st.sval.equals("w"))
					mode = 2;
				else if (st.sval.equals("h"))
					mode = 3;
			} else if (ch == StreamTokenizer.TT_WORD && (mode >= 0)
					|| ch == '"') {
				// A quoted value without a preceding known attribute is still parsed as an integer
				// but assigned nowhere.
				int val = (Integer.valueOf(st.sval)).intValue();
				if (mode == 0)
					ber.x = val;
				else if (mode == 1)
					ber.y = val;
				else if (mode == 2)
					ber.width = val;
				else if (mode == 3)
					ber.height = val;
				mode = -1;
			}
		} while (ch != StreamTokenizer.TT_EOF && ch != '>');
		if (ch == StreamTokenizer.TT_EOF)
			fehler("Unexpected EOF, missing >");
		String descr = read_internal_xml_string();
		AlignmentLabel lb = new AlignmentLabel(ber,descr);
		stable.getAlignmentLabelList().add(lb);
	}

	/**
	 * Creates the SequenceTable from the height (rows) and width (columns) attributes, both
	 * required, plus offset, genetic code index and datatype. Datatype "dna" means nucleotides,
	 * any other value amino acids, and a missing one falls back to nucleotides with a warning.
	 * Out-of-range dimensions abort the parse; a bad genetic code index is only reported.
	 */
	private void read_tag_alignment() throws IOException {
		int mode = -1, ch;
		int weite = -1, hoehe = -1, offset = 0, gencode = 0;
		datentyp = SequenceTable.SQ_TYPE.UNKNOWN;
		do {
			ch = st.nextToken();
			if (ch == StreamTokenizer.TT_WORD) {
				if (st.sval.equals("width"))
					mode = 0;
				else if (st.sval.equals("height"))
					mode = 1;
				else if (st.sval.equals("offset"))
					mode = 2;
				else if (st.sval.equals("gencode"))
					mode = 3;
				else if (st.sval.equals("datatype"))
					mode = 4;
				else if (st.sval.equals("frame"))
					mode = 5;
			} else if (ch == '"') {
				if (mode == 4) {
					if (st.sval.equals("dna"))
						datentyp = SequenceTable.SQ_TYPE.NUCLEOTIDE;
					else
						datentyp = SequenceTable.SQ_TYPE.AMINO;
				} else {
					Integer an = Integer.valueOf(st.sval);
					int n = an.intValue();
					switch (mode) {
					case 0:
						weite = n;
						break;
					case 1:
						hoehe = n;
						break;
					case 2:
						offset = n;
						break;
					case 3:
						gencode = n;
						break;
					case 5:
						outDatedFrameValue = n;
						break;
					}
				}
				mode = -1;
			}
		} while (ch != StreamTokenizer.TT_EOF && ch != '>');
		if (ch == StreamTokenizer.TT_EOF)
			fehler("Unexpected EOF");
		if (weite < 0 || hoehe < 0)
			fehler("Missing Dimension parameter");

		if (datentyp == SequenceTable.SQ_TYPE.UNKNOWN) {
			brireto.Error.warn("Missing datatype. Assuming Nucleotide.");
			datentyp = SequenceTable.SQ_TYPE.NUCLEOTIDE;	
		}
		// Sized to the row count and filled with -1 so rows whose <seq> lacks cs1 are recognised
		// as unchecked.
		checksums = new int[hoehe];
		Arrays.fill(checksums, -1);
		try {
			stable = new SequenceTable(hoehe, weite, datentyp, true);
			stable.set_offset(offset);
			stable.getGeneticCode().set_code(gencode);
			inited = true;
		} catch (QMatrix.QMatrixError me) {
			stable = null;
			inited = false;
			brireto.Error.error("Matrix dimensions out of range.");
			throw new IOException();
		} catch (GeneticCode.GeneticCodeError ce) {
			brireto.Error.error("Genetic code index out of range");
		}
	}

	/**
	 * Checks that the block covers the whole matrix (same width and height, x and y zero), then
	 * reads its character data in the encoding chosen by file version: 0.99 or later uses
	 * read_tag_block_data, older files read_tag_block_data_old. Afterwards it shrinks the matrix,
	 * runs the garbage collector and logs memory figures.
	 */
	private void read_tag_block() throws IOException {
		if (!inited)
			fehler("Matrix not initialized");
		int mode = -1, ch;
		int weite = 0, hoehe = 0;
		do {
			ch = st.nextToken();
			if (ch == StreamTokenizer.TT_WORD) {
				if (st.sval.equals("width"))
					mode = 0;
				else if (st.sval.equals("height"))
					mode = 1;
				else if (st.sval.equals("x"))
					mode = 2;
				else if (st.sval.equals("y"))
					mode = 3;
			} else if (ch == '"') {
				Integer an = Integer.valueOf(st.sval);
				int n = an.intValue();
				switch (mode) {
				case 0:
					weite = n;
					if (weite != stable.numcols())
						fehler("width must be " + stable.numcols());
					break;
				case 1:
					hoehe = n;
					if (hoehe != stable.numrows())
						fehler("height must be " + stable.numrows());
					break;
				case 2:
					if (n != 0)
						fehler("x must be 0!");
					break;
				case 3:
					if (n != 0)
						fehler("y must be 0!");
					break;
				}
				mode = -1;
			}
		} while (ch != StreamTokenizer.TT_EOF && ch != '>');
		if (ch == StreamTokenizer.TT_EOF)
			fehler("Unexpected EOF");

		// Data tokens are single characters with whitespace skipped, so line breaks in the block
		// carry no meaning; rows are delimited by counting columns.
		st.resetSyntax();
		st.whitespaceChars(0, ' ');
		st.eolIsSignificant(false);

		if (fileversion >= .99)
			read_tag_block_data(weite, hoehe);
		else
			read_tag_block_data_old(weite, hoehe);

		// frei1 is taken before gc and frei2 after it, so "Freed" is the difference measured
		// across the gc call.
		brireto.Error.info("Trying to reduce memory usage...");
		stable.getMatrix().reduce_size_in_memory();
		Runtime r = Runtime.getRuntime();
		long frei1, frei2, total;
		frei1 = r.freeMemory() / 1024;
		r.gc();

		total = r.totalMemory() / 1024;
		frei2 = r.freeMemory() / 1024;
		brireto.Error.info("Total memory: " + total + "K, " + "Free memory: "
				+ frei2 + "K, " +
				 "Freed: "+(frei2-frei1)+"K.");
				
		set_xml_syntax();
	}

	/**
	 * Decodes rows into linebuf and stores a row each time its column count reaches the matrix
	 * width. Printable characters 33..127 are stored as is; '.' advances without writing, so it
	 * repeats the byte left at that column by the previous row (zero in the first row); "\XX" with
	 * two hex digits is a raw byte, "\FA" a literal '.', "\FF" an end-of-row marker allowed only
	 * at column 0, and "\FE" digits ':' a run of '?'. The block ends at '<'.
	 */
	private void read_tag_block_data(int weite, int hoehe) throws IOException 
    // Buffer benutzen wg. Speed
    {
        int zeile = 0,  spalte = 0;
        int c1, c2, nz, tnc = stable.numcols();
        int neol = 0, unbekannte, dez;
        byte cneu = 0;
        byte[] linebuf = new byte[tnc];

        while (st.nextToken() != StreamTokenizer.TT_EOF) {
            if (st.ttype == '.') // Wildcard '.' 
            {
                ++spalte;
            } else if (st.ttype == '\\') // Escape-Zeichen
            {
                c1 = brireto.BriretoUtil.hexDigit(st.nextToken());
                c2 = brireto.BriretoUtil.hexDigit(st.nextToken());
                if (c1 < 0 || c2 < 0)
                	fehler("Illegal special character of type \\XX");
                nz = c1 * 16 + c2;

                if (nz == 0xff) { // EOL
                     if (spalte != 0)
                         fehler("EOL-Symbol \\FF at wrong position");
                     ++neol;
                }
                else if (nz ==  0xfe)  { // n Unbekannte
                    unbekannte = 0;
                    dez = 1;
                    // Digits are weighted from the first one upward, the first being the units;
                    // "\FE21:" gives 2*1 + 1*10 = 12 question marks. The run must be positive and
                    // fit in the rest of the row.
                    while (st.nextToken() != ':') {
                        if (st.ttype == StreamTokenizer.TT_EOF)
                        	fehler("Unexpected EOF in \\FE-special symbol.");
                        unbekannte += dez * (st.ttype - '0');
                        dez *= 10;
                    }
                    if (unbekannte <= 0 || unbekannte+spalte > tnc)
                    	fehler("Wrong number of ? in \\EF-special symbol.");

                    Arrays.fill(linebuf, spalte, spalte+unbekannte, (byte)'?');
                    spalte += unbekannte;
                } 
                else if (nz == 0xfa) 
                {
                	linebuf[spalte++] = (byte)'.'; 
                }
                else { cneu = (byte) nz;
                	 linebuf[spalte++] = cneu; }
            } else if (st.ttype == '<') {
                st.pushBack();
                break;
            } else if ((st.ttype > 32) && (st.ttype <= 127)) {
                cneu = (byte)st.ttype;
                linebuf[spalte++] = cneu;
            } else
            	 fehler("Illegal character (ASCII code " + st.ttype +
                        ")");
                        
             // After a full row the column resets to 0, which is where the following \FF marker
             // must appear.
             if (spalte >= tnc) {
             	try {
             		stable.getMatrix().setrowto(zeile, linebuf);
             	} catch (QMatrix.QMatrixError e) {
             		fehler("Matrix access error");
             	}
                 spalte = 0;
                 ++zeile;
             }
        }
        // Both checks need the block to end exactly after the last row; a 3x10 matrix needs 30
        // characters and 3 end-of-row markers.
        if (zeile != hoehe || spalte != 0)
        	fehler("Expected " + (hoehe * weite) + " instead of " +
                   (zeile * weite + spalte) +
                   " characters in Matrix-Block [1].");
        if (neol != hoehe && (fileversion >= .9f))
            fehler("Expected " + hoehe + " instead of " + neol +
                   " sequences in Matrix-Block [2].");
    }
    
	/**
	 * Reads the pre-0.99 block encoding, which follows read_tag_block_data except that '.' is
	 * stored as an ordinary character and \FA has no special meaning, so it becomes byte 0xFA.
	 * End-of-row markers are counted against the height only for versions 0.9 and later.
	 */
	private void read_tag_block_data_old(int weite, int hoehe)
			throws IOException {
		brireto.Error.warn("Entering compatibility mode for version " +
				 fileversion + "<0.99");
		int zeile = 0,  spalte = 0;
		int c1, c2, nz, tnc = stable.numcols();
		int neol = 0, unbekannte, dez;
		byte cneu = 0;			// Byte, das in die Matrix geschrieben werden soll
		byte[] linebuf = new byte[tnc]; // Puffer fuer eine zeile

        /*
         * Wir lesen ein wildes Histgemisch je nach Version.
         */

		while (st.nextToken() != StreamTokenizer.TT_EOF) {
			if (st.ttype == '\\') // Escape-Zeichen
			{
				c1 = brireto.BriretoUtil.hexDigit(st.nextToken());
				c2 = brireto.BriretoUtil.hexDigit(st.nextToken());
				if (c1 < 0 || c2 < 0)
					fehler("Illegal special character of type \\XX");
				nz = c1 * 16 + c2;

				if (nz == 0xff) { // XXX: EOL
					if (spalte != 0)
						fehler("EOL-Symbol \\FF at wrong position");
					++neol;
					// continue skips the row-full check, which cannot trigger here because the
					// column is 0.
					continue;
				}
				if (nz ==  0xfe)  { // n Unbekannte
					unbekannte = 0;
					dez = 1;
					while (st.nextToken() != ':') {
						if (st.ttype == StreamTokenizer.TT_EOF)
							fehler("Unexpected EOF in \\FE-special symbol.");
						unbekannte += dez * (st.ttype - '0');
						dez *= 10;
					}
					if (unbekannte <= 0 || unbekannte+spalte > tnc)
						fehler("Wrong number of ? in \\EF-special symbol.");
					Arrays.fill(linebuf, spalte, spalte+unbekannte, (byte)'?');
					spalte += unbekannte;
				}
				else { cneu = (byte) nz; linebuf[spalte++] = cneu;
				} 
			} else if (st.ttype == '<') {
				st.pushBack();
				break;
			} else if ((st.ttype > 32) && (st.ttype <= 127)) {
				cneu = (byte)st.ttype;
				linebuf[spalte++] = cneu;
			} else
				fehler("Illegal character (ASCII code " + st.ttype +
						")");
						
			if (spalte >= tnc) {
				try {
					stable.getMatrix().setrowto(zeile, linebuf);
				} catch (QMatrix.QMatrixError e) {
					fehler("Matrix access error");
				}
				spalte = 0;
				++zeile;
			}
		}
		if (zeile != hoehe || spalte != 0)
			fehler("Expected " + (hoehe * weite) + " instead of " +
					(zeile * weite + spalte) +
					" characters in Matrix-Block.");
		if (neol != hoehe && (fileversion >= .9f))
			fehler("Expected " + hoehe + " instead of " + neol +
					" sequences in Matrix-Block.");
	}	

	/**
	 * Handles the older per-sequence tags name, pher, cmt and acc: attributes are skipped to '>',
	 * and the text becomes an entry with the entry constant passed in, added to the current
	 * sequence without consulting the template list.
	 */
	private void read_tag_seq_GENERIC_OUTDATET(int entryidentifier)
			throws IOException {
		int ch, line1 = st.lineno();
		while ((ch = st.nextToken()) != '>') {
			if (ch == StreamTokenizer.TT_EOF)
				fehler("Missing > from line " + line1);
		}

		String s = read_internal_xml_string();

		if (currentseq < 0)
			fehler("In Which sequence?");

		SequenceHeader h = stable.getHead(currentseq);
		
		h.addentry(new SeqEntry(entryidentifier, s));
	}
}
