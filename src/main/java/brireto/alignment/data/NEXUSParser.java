/*
 * Reads a NEXUS text file into a SequenceTable. readTable checks the #NEXUS header, then hands
 * each BEGIN block to read_nexus_block, which passes each command word to read_nexus_line; that
 * routes it to the dimensions, format, label, matrix or set readers, or skips the command up to
 * its ';'. Every reader shares one StreamTokenizer, and helpers that change its syntax restore it
 * with set_nexus_syntax before returning. DIMENSIONS must come before TAXLABELS and MATRIX, and
 * MATRIX must come before CHARSET or TAXSET, because those need the table. Once the file is read,
 * the collected taxon sets become per-row set memberships.
 */
package brireto.alignment.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StreamTokenizer;
import java.util.Vector;

import brireto.Error;
import brireto.sets.CharacterSetWithColor;
import brireto.sets.SetOfIntegers;

public class NEXUSParser {

    private StreamTokenizer st = null;
    private BufferedReader bufr = null;
    private SequenceTable.SQ_TYPE datentyp = SequenceTable.SQ_TYPE.NUCLEOTIDE;
    /**
     * Both stay -1 until DIMENSIONS supplies NCHAR (width) and NTAX (height); the label and matrix
     * readers refuse to run while they are negative.
     */
    private int matrixwidth = -1, matrixheight = -1;
    private boolean nexus_interleave;
    /**
     * Set only after TAXLABELS has read exactly ntax names; the matrix reader then names rows from
     * list_of_taxlabels and ignores the names written in the matrix.
     */
    private boolean nexus_already_know_names = false;
    private Vector<String> list_of_taxlabels = null;
    /**
     * Taxon sets in the order their TAXSET commands appear; position j becomes set number j+1 in
     * generateTaxonSetList.
     */
    private Vector<SetOfIntegers> localtaxonsetlist = new Vector<>();
    private SequenceTable stable = null;
    public NEXUSParser(File fp) throws java.io.IOException {
        bufr = new BufferedReader(new FileReader(fp));
        st = new StreamTokenizer(bufr);
    }
    /**
     * Characters from '!' to 0x7f form words, the six characters listed next are single-character
     * tokens, and control characters and space separate tokens. For example, "ntax=5;" yields the
     * word "ntax", '=', the word "5" and ';'.
     */
    private void set_nexus_syntax() {
        st.resetSyntax();
        st.wordChars('!','\u007f');
        st.ordinaryChar(';');
        st.ordinaryChar('=');
        st.ordinaryChar('\'');
        st.ordinaryChar('"');
        st.ordinaryChar('[');
        st.ordinaryChar('{');
        st.whitespaceChars('\0', ' ');
        st.eolIsSignificant(false);
    }
    /**
     * Cuts the message to 80 characters and adds the current line number. It always ends by
     * throwing IOException, so a caller's code after a failed check never runs.
     */
    private void fehler(String s) throws java.io.IOException {
        String message;
        if (s.length() > 80) message = s.substring(0,80);
        else message = new String(s);
        if (st == null) message = "Read Error: " + message;
        else message = "Line " + st.lineno() + ": " + message;
        Error.error(message);
        throw(new java.io.IOException());
    }
    public SequenceTable readTable() throws java.io.IOException {
        boolean good = false;
        set_nexus_syntax();
        // '#' is a word character, so "#NEXUS" arrives as one word; the case of the letters does
        // not matter.
        if (st.nextToken() == StreamTokenizer.TT_WORD
                && st.sval.equalsIgnoreCase("#NEXUS")) good = true;
        if (!good) fehler("Missing #NEXUS-identifier");
        nexus_interleave = false;
        // At top level a word other than BEGIN is passed over without error. A bracket starts a
        // comment, and any other single-character token is an error.
        while (st.nextToken() != StreamTokenizer.TT_EOF) {
            if (st.ttype == StreamTokenizer.TT_WORD) {
                if (st.sval.equalsIgnoreCase("begin")) {
                    st.nextToken();
                    if (st.ttype != StreamTokenizer.TT_WORD) fehler("BEGIN must be followed by identifier.");
                    read_nexus_block(st.sval);
                }
            }
            else if (st.ttype == '[') skip_nexus_comment();
            else fehler("Missing BEGIN statement.");
        }
        bufr.close();
        if (stable == null) {
            fehler("Could not read data block");
            throw(new java.io.IOException());
        }
        // Row memberships are built only when at least one TAXSET was read.
        if (localtaxonsetlist.size() > 0) generateTaxonSetList();
        return(stable);
    }
    
    /**
     * Row k matches taxon number k+1, because NEXUS taxon numbers start at 1. If the second TAXSET
     * is "1-3", rows 0, 1 and 2 each get set number 2 in their header's inSets.
     */
    private void generateTaxonSetList() {
        for (int k=0; k < stable.numrows(); k++) {
            SequenceHeader hd = stable.getHead(k);
            hd.inSets = new SetOfIntegers();
            for (int j=0; j < localtaxonsetlist.size(); j++) {
                SetOfIntegers taxonSet = localtaxonsetlist.elementAt(j);
                if (taxonSet.contains(k+1)) hd.inSets.add((j+1));
            }
        }
    }
    private void skip_nexus_comment() throws java.io.IOException {
        // Here only control characters are whitespace, so every other character, space included,
        // arrives as its own token, and the text can be copied character by character.
        st.resetSyntax();
        st.whitespaceChars('\0','\u001f');
        String s = new String();
        int b, ch;
        boolean ausgabe;
        // comments starting with '!' are shown to the user
        ausgabe = (st.nextToken() == '!');
        // b is the bracket depth, and it starts at 1 for the '[' the caller already read. For "[!
        // hi]" the '!' turns output on, ' ', 'h' and 'i' are collected, and the final ']' drops b
        // to 0 without being added.
        b = 1;
        // The character read for the '!' test counts as well, so "[]" and "[[a] b]" end where they close.
        if (st.ttype == '[') b++;
        else if (st.ttype == ']') b--;
        while (b > 0) {
            ch = st.nextToken();
            if (ch == '[') b++;
            else if (ch == ']') b--;
            if (ch == StreamTokenizer.TT_EOF)
                fehler("skip_nexus_comment: Unexpected EOF.");
            if (b > 0 && ausgabe) s = s + (char)(st.ttype);
        }
        if (ausgabe)
            Error.info(">> NEXUS-Message:\n" + s + "\n<<\n");
        // Puts back the standard syntax, which also turns end-of-line tokens off; the matrix
        // reader turns them back on after each comment.
        set_nexus_syntax();
    }
    /**
     * Skips a whole unknown block. Words here run up to 0xff and only ';' stands alone, so
     * brackets and quotes do not count as separate tokens. The block ends at the first END or
     * ENDBLOCK word followed by ';'.
     */
    private void skip_nexus_block() throws java.io.IOException {
        st.resetSyntax();
        st.wordChars('!','\u00ff');
        st.ordinaryChar(';');
        st.whitespaceChars('\0',' ');
        st.eolIsSignificant(false);
        while (st.nextToken() != StreamTokenizer.TT_EOF) {
            if( st.ttype == StreamTokenizer.TT_WORD && (st.sval.equalsIgnoreCase("end")
                    || st.sval.equalsIgnoreCase("endblock")) ){
                if ( st.nextToken() != ';' ) fehler( "skip_nexus_block: Missing ';'" );
                set_nexus_syntax();
                return;
            }
        }
        fehler("Missing \"END;\".");
    }
    private void skip_nexus_line()  throws java.io.IOException {
        // Every non-whitespace character is its own token, so the loop stops at the first ';',
        // even one inside quotes.
        st.resetSyntax();
        st.whitespaceChars('\0',' ');
        while (st.nextToken() != ';') {
            if( st.ttype == StreamTokenizer.TT_EOF )
                fehler( "skip_nexus_line: Missing ';'" );
        }
        set_nexus_syntax();
    }
    /**
     * theLine is the command word the block loop has already read. A block and command pair with
     * no handler is reported and skipped up to its ';'.
     */
    private void read_nexus_line(String theBlock, String theLine) throws java.io.IOException {
        if (theBlock.equalsIgnoreCase("data")) {
            if (theLine.equalsIgnoreCase("dimensions")) {
                read_nexus_dimensions();
                return;
            } else if (theLine.equalsIgnoreCase("format")) {
                read_nexus_format();
                return;
            } else if (theLine.equalsIgnoreCase("taxlabels")) {
                read_nexus_taxlabels();
                return;
            } else if (theLine.equalsIgnoreCase("matrix")) {
                try
                { read_nexus_matrix();
                    return;
                }
                catch (OutOfMemoryError oom)
                {
                    Error.displayError("Out of memory");
                    throw new java.io.IOException();
                }
            }
        }
        else if (theBlock.equalsIgnoreCase("TAXA")) {
            // Any command in a TAXA block clears the flag first; a TAXLABELS command sets it again
            // once its labels are complete.
            nexus_already_know_names = false;
            if (theLine.equalsIgnoreCase("taxlabels")) {
                read_nexus_taxlabels();
                return;
            } else if (theLine.equalsIgnoreCase("dimensions")) {
                read_nexus_dimensions();
                return;
            }
        } else if (theBlock.equalsIgnoreCase("CHARACTERS")) {
            if (theLine.equalsIgnoreCase("dimensions")) {
                read_nexus_dimensions();
                return;
            } else if (theLine.equalsIgnoreCase("format")) {
                read_nexus_format();
                return;
            } else if (theLine.equalsIgnoreCase("matrix")) {
                read_nexus_matrix();
                return;
            }
        }
        else if (theBlock.equalsIgnoreCase("SETS") || theBlock.equalsIgnoreCase("PAUP")) {
            if (theLine.equalsIgnoreCase("charset")) {
                read_nexus_charset();
                return;
            } else if (theLine.equalsIgnoreCase("taxset")) {
                read_nexus_taxset();
                return;
            }
        }
        Error.info("Ignoring line '" + theLine + "' in block " + theBlock);
        skip_nexus_line();
    }
    /**
     * Consumes the ';' after the block name. Blocks other than the five listed are skipped whole;
     * the others are read command by command until END; or ENDBLOCK;.
     */
    private void read_nexus_block(String theBlock) throws java.io.IOException {
        boolean foundend=false;
        if ( st.nextToken() != ';' )
            fehler( "BEGIN " + theBlock + ": Missing ';'" );
        String[] known = {"DATA", "TAXA", "CHARACTERS","SETS","PAUP"};
        int i=0;
        while (i < known.length && !theBlock.equalsIgnoreCase(known[i]))
            i++;
        if (i == known.length)
        {
            Error.error("Ignoring NEXUS-Block '" + theBlock + "'");
            skip_nexus_block();
            return;
        }
        // Any token that is neither a comment, END nor a command word leaves the loop with
        // foundend still false, which causes the missing END error.
        while (st.nextToken() != StreamTokenizer.TT_EOF) {
            if ( st.ttype == '[' ) skip_nexus_comment();
            else if ( st.ttype == StreamTokenizer.TT_WORD &&
                    ( st.sval.equalsIgnoreCase("end") ||
                    st.sval.equalsIgnoreCase("endblock") )) {
                if ( st.nextToken() != ';' )
                    fehler( "read_nexus_block: Missing ';'" );
                foundend=true;
                break;
            }
            else if( st.ttype == StreamTokenizer.TT_WORD ) {
                read_nexus_line(theBlock, st.sval);
            }
            else break;
        }
        if (!foundend)
            fehler(theBlock + ": Missing \"END;\"");
    }

    /**
     * Needs ntax because the label count is checked against it. Quoted names go through
     * read_nexus_taxonname; in plain words underscores become spaces.
     */
    private void read_nexus_taxlabels() throws java.io.IOException {
        if (matrixheight < 0) fehler("read_nexus_taxlabels: Unknown ntax.");
        nexus_already_know_names = false;
        list_of_taxlabels = new Vector<>(matrixheight);
        while (st.nextToken() != StreamTokenizer.TT_EOF &&
                st.ttype != ';') {
            if( st.ttype == '[' ) skip_nexus_comment();
            else if (st.ttype == '\'' || st.ttype == '\"') {
                list_of_taxlabels.addElement(read_nexus_taxonname());
            }
            else if (st.ttype == StreamTokenizer.TT_WORD) {
                list_of_taxlabels.addElement(st.sval.replace('_',' ').trim());
            }
            else {
                fehler("Taxon name expected.");
            }
        }
        if (list_of_taxlabels.size() != matrixheight) fehler("Wrong number (" + list_of_taxlabels.size() + " of labels in CHARLABELS.");
        nexus_already_know_names = true;
    }


    /**
     * Reads "CHARSET name = description;". The description is copied one character at a time up to
     * ';', with spaces kept and control characters dropped, then parsed by setToNEXUS. For
     * "CHARSET gene1 = 1-100;" the description is " 1-100".
     */
    private void read_nexus_charset() throws java.io.IOException {
        st.nextToken();
        if (st.ttype != StreamTokenizer.TT_WORD) fehler("Missing name of CharSet");
        String sname = new String(st.sval);
        st.nextToken();
        if (st.ttype != '=') fehler("Missing '='");
        st.resetSyntax();
        st.whitespaceChars('\0','\u001f');
        String setDescription = new String();
        while (st.nextToken() != ';') {
            if (st.ttype == StreamTokenizer.TT_EOF) fehler("Missing ';' while reading CharSet");
            setDescription = setDescription + (char)(st.ttype);
        }
        set_nexus_syntax();
        CharacterSetWithColor newset = new CharacterSetWithColor(sname);
        try {newset.setToNEXUS(setDescription); }
        catch (SetOfIntegers.SyntaxError sy) {
            fehler("Syntax error in description of CharSet " + sname + ":\n '" + setDescription + "'");
        }
        // This check runs after parsing, so a CHARSET placed before MATRIX fails here even when
        // its description is valid.
        if (stable == null) {
            fehler("Sequence table must be initialised before CharSets can be defined.");
        }
        stable.getCharacterSetList().add(newset);
    }
    /**
     * Works like read_nexus_charset, except that the name goes to the table's taxon set list and
     * the parsed set to localtaxonsetlist, both added in the same call.
     */
    private void read_nexus_taxset() throws java.io.IOException {
        st.nextToken();
        if (st.ttype != StreamTokenizer.TT_WORD) fehler("Missing name of TaxSet");
        String sname = new String(st.sval);
        st.nextToken();
        if (st.ttype != '=') fehler("Missing '='");
        st.resetSyntax();
        st.whitespaceChars('\0','\u001f');
        String setDescription = new String();
        while (st.nextToken() != ';') {
            if (st.ttype == StreamTokenizer.TT_EOF) fehler("Missing ';' while reading TaxSet");
            setDescription = setDescription + (char)(st.ttype);
        }
        set_nexus_syntax();
        SetOfIntegers newset = new SetOfIntegers();
        try {
            newset.setToNEXUS(setDescription);
        }
        catch (SetOfIntegers.SyntaxError sy) {
            fehler("Syntax error in description of TaxSet " + sname);
        }
        if (stable == null) fehler("Sequence table must be initialised before TaxSets can be defined.");
        stable.getTaxonSetList().add(sname);
        localtaxonsetlist.add(newset);
    }
    /**
     * mode records which keyword is waiting for its value: 0 for ntax, 1 for nchar. '=' is not a
     * word, so it is ignored. For "DIMENSIONS NTAX=4 NCHAR=120;" matrixheight becomes 4 and
     * matrixwidth 120. Words that are not known keywords leave mode at -1 and are ignored.
     */
    private void read_nexus_dimensions() throws java.io.IOException {
        int mode = -1;
        Integer parsed;
        int n;
        while (st.nextToken() != ';' && st.ttype != StreamTokenizer.TT_EOF) {
            if (st.ttype == StreamTokenizer.TT_WORD) {
                if (mode < 0) {
                    if (st.sval.equalsIgnoreCase("ntax")) mode = 0;
                    else if (st.sval.equalsIgnoreCase("nchar")) mode = 1;
                }
                else {
                    // A value that is not an integer makes Integer.valueOf throw
                    // NumberFormatException, which is not caught in this method.
                    parsed = Integer.valueOf(st.sval);
                    n = parsed.intValue();
                    if (mode == 0) {
                        matrixheight = n;
                    }
                    else if (mode == 1) matrixwidth = n;
                    mode = -1;
                }
            }
        }
        if (st.ttype == StreamTokenizer.TT_EOF) fehler("read_nexus_dimensions: Missing ';'");
    }
    /**
     * Uses the same keyword and value pairing as read_nexus_dimensions. INTERLEAVE takes no value
     * and sets the flag straight away; other keywords only give a warning.
     */
    private void read_nexus_format() throws java.io.IOException {
        int mode = -1;
        while (st.nextToken() != ';' && st.ttype != StreamTokenizer.TT_EOF) {
            if (st.ttype == StreamTokenizer.TT_WORD) {
                if (mode < 0) {
                    if (st.sval.equalsIgnoreCase("datatype")) mode = 0;
                    else if (st.sval.equalsIgnoreCase("interleave")) {
                        nexus_interleave = true;
                        Error.info("INTERLEAVE");
                    } else Error.warn("Ignoring " + st.sval);
                }
                else {
                    if (st.sval.equalsIgnoreCase("dna") ||
                            st.sval.equalsIgnoreCase("rna") ||
                            st.sval.equalsIgnoreCase("nucleotide")) {
                        datentyp = SequenceTable.SQ_TYPE.NUCLEOTIDE;
                        Error.info("DATATYPE: DNA");
                    } else if (st.sval.equalsIgnoreCase("protein")) {
                        datentyp = SequenceTable.SQ_TYPE.AMINO;
                        Error.info("DATATYPE: Protein");
                    } else {
                        Error.warn("Unknown DATATYPE: " + st.sval + ". Assuming DNA");
                        datentyp = SequenceTable.SQ_TYPE.NUCLEOTIDE;
                    }
                    mode = -1;
                }
            }
        }
        if (st.ttype == StreamTokenizer.TT_EOF) fehler("read_nexus_format: Missing ';'");
    }

    /**
     * Builds the table from ntax and nchar, then reads rows with end-of-line tokens turned on, so
     * each source line holds a name (mode 0) followed by data (mode 1). firstcolofblock is the
     * first column of the current interleaved block, currentrowlength is the width filled so far
     * in this row, firstrowlen is the block width taken from row 0, and run counts finished
     * blocks.
     */
    private void read_nexus_matrix() throws java.io.IOException {
        int row, mode, firstcolofblock, currentrowlength, firstrowlen, run;
        String name, daten;
        boolean emptyrow;
        if (matrixheight < 0) fehler("read_nexus_matrix: Unknown ntax.");
        else if (matrixwidth < 0) fehler("read_nexus_matrix: Unknown ncols.");
        try {
            stable = new SequenceTable(matrixheight, matrixwidth, datentyp, false);
            stable.set_offset(-1);
        }
        catch (QMatrix.QMatrixError me) {
            stable = null;
            Error.error("Matrix dimensions out of range.");
            throw(new java.io.IOException());
        }
        row = 0; mode = 0; firstcolofblock = 0; firstrowlen = 0;
        currentrowlength = 0;
        run = 0;
        emptyrow = true;
        st.eolIsSignificant(true);
        Error.info("NEXUSParser: Reading " + stable.numrows() + "x" + stable.numcols() + " matrix.");
        while (st.nextToken() != StreamTokenizer.TT_EOF) {
            if ( st.ttype == '[' ) { skip_nexus_comment(); st.eolIsSignificant(true); }
            else if ( st.ttype == ';' ) {
                // The matrix may end once all rows are read, or between rows when the next token
                // would have been a name.
                if (row == stable.numrows()) break;
                if (mode == 0) break;
                fehler("Unexpected end of matrix.");

            } else if (st.ttype == StreamTokenizer.TT_EOL) {
                // The end of a line that held data closes the row. Row 0 must be exactly nchar
                // wide unless the matrix is interleaved, and every later row must match row 0's
                // width. Empty lines are ignored.
                if (!emptyrow) {
                    mode = 0;
                    if (row == 0) {
                        firstrowlen = currentrowlength;
                        if (nexus_interleave) ;
                        else if (firstrowlen != stable.numcols()) fehler("Expected " + stable.numcols() + " characters, found " + firstrowlen);
                    }
                    else if (firstrowlen != currentrowlength) fehler("Expected " + firstrowlen + " characters, found " + currentrowlength);
                    row++;
                    // interleaved: after the last taxon the next block of columns starts
                    if (nexus_interleave && row >= stable.numrows()) { row = 0; firstcolofblock += firstrowlen; run++; }
                    currentrowlength = 0;
                    emptyrow = true;
                }
                continue;
            }
            else if (mode == 0) {
                name = null;
                if (st.ttype == '\'' || st.ttype == '\"') {
                    name = read_nexus_taxonname();
                    st.eolIsSignificant(true);
                }
                else if (st.ttype == StreamTokenizer.TT_WORD)
                    name = st.sval.replace('_',' ').trim();
                else {
                    fehler("Taxon name expected.");
                }
                // Only the first block stores names; names repeated in later interleaved blocks
                // are read but not kept.
                if (run == 0) {
                    if (row < stable.numrows()) {
                        if (!nexus_already_know_names)
                            stable.set_name_internal(row, name);
                        else
                            stable.set_name_internal(row, list_of_taxlabels.elementAt(row));
                    }
                    else fehler("Too many sequence names.");
                }
                emptyrow = false;
                mode = 1;
            }
            else {
                daten = st.sval;
                // A brace group is replaced by a single '?', so it fills exactly one column.
                if (st.ttype == '{') {
                    Error.error("WARNING! {,..} in line " + st.lineno() + " will be replaced by '?'");
                    daten = read_nexus_bracescharacters();
                    st.eolIsSignificant(true);
                }
                else if (st.ttype != StreamTokenizer.TT_WORD) {
                    fehler("Expected sequence data, found (char) "+(char)(st.ttype)+" = (int) "+st.ttype);
                }
                int dl;
                // dl is the column just past this word's last character. For example, block start
                // 6, filled 2 and the word "ACG" give 11, which is too many when nchar is 10.
                dl = firstcolofblock + currentrowlength + daten.length();
                if (dl > stable.numcols())
                    fehler("too many ("+ dl +") characters in sequence " + row);
                try {
                    // Each character is stored as a byte in its column.
                    for (int i=0; i<daten.length(); i++)
                        stable.getMatrix().set(row,
                                firstcolofblock + currentrowlength + i,
                                (byte)(daten.charAt(i)));
                    currentrowlength += daten.length();
                }
                catch (QMatrix.QMatrixError e) {
                    fehler("Matrix access error");
                }
                emptyrow = false;
            }
        }
        // Goes back to the standard syntax, where line ends are whitespace again.
        st.eolIsSignificant(false);
    }


    /**
     * Returns null unless the current token is a quote. Otherwise it copies characters up to the
     * next quote of the same kind, turns underscores into spaces and trims the result.
     */
    private String read_nexus_taxonname() throws java.io.IOException
    {
        int ch = st.ttype;
        if (ch != '\'' && ch != '\"') return(null);
        st.resetSyntax();
        st.whitespaceChars('\0','\u001f');
        String s = new String();
        while (st.nextToken() != ch) {
            if (st.ttype == StreamTokenizer.TT_EOF) fehler("Missing string delimiter.");
            else s = s + (char)(st.ttype);
        }
        set_nexus_syntax();
        s = s.replace('_',' ');
        return(s.trim());
    }

    /**
     * Throws away everything up to the closing '}' and returns "?", the single character the
     * matrix stores in its place.
     */
    private String read_nexus_bracescharacters() throws java.io.IOException
    {
        st.resetSyntax();
        st.whitespaceChars('\0',' ');
        while (st.nextToken() != '}') {
            if (st.ttype == StreamTokenizer.TT_EOF) fehler("Missing '}'");
        }
        set_nexus_syntax();
        return("?");
    }

}
