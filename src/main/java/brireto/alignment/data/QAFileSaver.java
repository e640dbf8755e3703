/*
 * Writes the alignment held by a SequenceTable to a file in one of three formats: a
 * gzip-compressed XML native format, NEXUS, or FASTA. The constructor takes the table, project
 * folder and identifier from the alignment window, and run() does the whole save. run() locks the
 * table's edit mode, checks the selection when only the selection is to be saved, and for the
 * native format first moves an existing file aside as a "~" backup. It then calls the writer for
 * the chosen format. Writers report details through Error and throw QAFileError, which run() turns
 * into a "Save failed" message before restoring the edit mode.
 */
package brireto.alignment.data;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import brireto.Error;
import brireto.BrireTo;
import brireto.BriretoConstants;
import brireto.BriretoUtil;
import brireto.alignment.Bereich;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.sets.AlignmentLabel;
import brireto.sets.AlignmentLabelList;
import brireto.sets.CharacterSet;
import brireto.sets.CharacterSetList;
import brireto.sets.CharacterSetWithColor;
import brireto.sets.SetOfIntegers;
import brireto.sets.TaxonSetList;

/**
 * QAFileSaver
 *
 * Schreiben von SequenceTable-Daten in verschiedene Dateiformate
 */
public class QAFileSaver implements Runnable {
    /**
     * Source of all written data; run() changes its edit mode during the save and sets it back
     * afterwards.
     */
    private SequenceTable table;
    private File theFile;
    /**
     * Compared against the constants below; only NATIVE_FORMAT, NEXUS_FORMAT and FASTA_FORMAT lead
     * to a write in run(), and any other value writes nothing.
     */
    private int format;
    /**
     * Only consulted for the native format: when false and the target exists, the old file is kept
     * as a "~" backup before writing.
     */
    private boolean overwrite;
    /**
     * Honoured by the NEXUS and FASTA writers; for the native format it only triggers the
     * empty-selection check in run().
     */
    private boolean selectiononly;
    /**
     * Written as the id attribute of the root element of the native format.
     */
    private String identifier = null;

    /**
     * Its name goes into the project attribute of the native root element; when null the attribute
     * is omitted.
     */
    private File project_folder = null;

    /**
     * Public static but not final, so these format codes are plain mutable ints compared with ==.
     */
    public static int NATIVE_FORMAT = 0;
    public static int NEXUS_FORMAT = 1;
    public static int FASTA_FORMAT = 2;
    public static int NATIVECOMPRESSED_FORMAT = 3;

    public static int EXPERIMENTAL = 4;

    /**
     * The project folder and identifier are read once here, when the saver is built, not when
     * run() executes.
     */
    public QAFileSaver(File fp, QuickAlignFensterMitInhalt fin, int format,
            boolean overwrite, boolean selectiononly) {
        theFile = fp; this.format = format;
        this.overwrite = overwrite;
        this.selectiononly = selectiononly;
        table = fin.getSeqTable();
        project_folder = fin.get_projectfolder();
        identifier = fin.get_identifier();
    }

    public void run() {
        // The current edit mode is saved so the two restoring lines at the end of run() can put it
        // back; mode 0 is forced and mode changes are locked for the whole write.
        int oldmodus = table.getEditMode();
        table.setEditMode(0);
        table.setModeMutable(false);

        try {
            if (selectiononly) {
                boolean ok = true;
                // A selection counts as empty when it is null or its width is negative; the
                // QAFileError thrown here is caught below, so nothing is written.
                if (table.get_auswahl() == null) ok=false;
                else if (table.get_auswahl().width<0) ok=false;
                    if (!ok) {
                        Error.error("Error: Empty selection");
                        throw new QAFileError();
                    }
             }


            if (format == NATIVE_FORMAT) {
              // Backup rotation: "name" becomes "name~". If "name~" already exists, it is first
              // moved to a random 8-letter name such as KQZMBTRA in the same folder, and that copy
              // is deleted only after the new backup rename has worked. This way an older copy is
              // still on disk if the second rename fails.
              if (theFile.exists() && !overwrite) {
                String tempstr = new String();
                // The eight letters are drawn from the program-wide random generator
                // BrireTo.zufall, 26 choices each.
                String buchstaben = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                for (int i = 0; i < 8; i++) {
                    int k = BrireTo.zufall.nextInt(26);
                    tempstr += buchstaben.charAt(k);
                }

                File sicher2 = null;
                String pf = theFile.getPath();
                pf += "~";
                File sicher = new File(pf);
                if (sicher.exists()) {
                    // Gab's das Backup schon?
                    String par = sicher.getParent();
                    sicher2 = new File(par, tempstr);
                    Error.info("Rename " + pf + " to " + tempstr);
                    if (sicher.renameTo(sicher2) == false) {
                        Error.displayError("Save failed: Can't create second backup copy.");
                        throw new QAFileError();
                    }
                }

                // If this rename fails after the old "~" file was moved aside, the old copy stays
                // under its random name and the save stops without writing.
                if (theFile.renameTo(sicher) == false) {
                    Error.error("Failed: Rename "+theFile.getPath()+" to "+sicher.getPath());
                    Error.displayError("Save failed: Can't create backup copy.");
                    throw new QAFileError();
                }
                if (sicher2 != null) {
                    if (sicher2.delete() == false) {
                       Error.displayError("Can't delete "+sicher2.getName());
                       throw new QAFileError();
                    }
                }
              }
              // Schreibe neues Original

              write_Native();


            } else if (format == NEXUS_FORMAT) {
                // NEXUS and FASTA output replaces the target directly; no backup is made and the
                // overwrite flag is not checked.
                write_NEXUS(selectiononly);
            } else if (format == FASTA_FORMAT) {
                write_FASTA(selectiononly);
            }
        } catch (QAFileError qef) {
            Error.displayError("Save failed");
        } catch (Exception e) {
            Error.displayError("Save failed: " + e);
        }
        // Runs after both the success path and the caught failures, undoing the lock and mode
        // change made at the start of run().
        table.setModeMutable(true);
        table.setEditMode(oldmodus);
    }

    /**
     * Inner, non-static exception used only as a signal that a save step failed after reporting
     * its own message.
     */
    public class QAFileError extends java.lang.Exception {
        private static final long serialVersionUID = 1L;// for Serializable
    }

    // WRITE NATIVE Format a PDE
    private void write_Native() throws QAFileError {

        // The writer sits on a GZIP stream without a charset argument, so text is encoded with the
        // platform default charset. The layout is the XML declaration, a dated comment, the
        // brireto root, the description, and then the alignment element. The alignment holds the
        // header, CharSets, TaxonSets, Labels and the matrix block.
        try (GZIPOutputStream zip = new GZIPOutputStream(
                    new FileOutputStream(theFile));
                OutputStreamWriter aus = new OutputStreamWriter(zip)) {
            aus.write("<?xml version=\"1.0\" standalone=\"no\"?>\n");

            aus.write("<!-- Generated by BrireTo 0.9971\n");
            Date datum = new Date();
            aus.write(datum + "  -->\n");
            aus.write("<brireto id=\"" + identifier + "\" version=\""
                    + BriretoConstants.fileversion + "\"");
            if (project_folder != null) {
                String pname = project_folder.getName();
                aus.write(" project=\"" + BriretoUtil.make_quotable(pname)
                        + "\">");
            } else {
                aus.write(">");
            }
            aus.write("<description>");
            aus.write(BriretoUtil.make_quotable(table.descriptionbyuser));
            aus.write("</description>");
            // Called before numcols() and numrows() are written as the width and height attributes
            // and used to size the header loop and matrix block.
            table.getMatrix().update_dimensions();

            aus.write("\n<alignment datatype=\"");
            // Any type other than NUCLEOTIDE is written as "amino".
            if (table.type()==SequenceTable.SQ_TYPE.NUCLEOTIDE) aus.write("dna");
            else aus.write("amino");


            aus.write("\" width=\"" + table.numcols() + "\" height=\""
                      + table.numrows() + "\"");

            aus.write(" gencode=\""+table.getGeneticCode().get_code_index()+"\"");

           aus.write(" offset=\""+table.get_offset()+"\">\n");

            // zeit1 marks the start of the header; together with zeith and zeit2 it gives the
            // timing line logged at the end.
            long zeit1 = System.currentTimeMillis();
            aus.write("<header>");

            writeTemplates(aus);

            // Write the Header
            // Columns are like: <e id="2">Sequence name</e>
            for (int i = 0; i < table.numrows(); i++) {

                try {
                    // Each row gets a checksum written as cs1; if computing it fails, the whole
                    // save aborts with QAFileError.
                    int checksum = table.getMatrix().checksimple(i);
                    aus.write("<seq idx=\"" + i + "\" cs1=\"" + checksum
                            + "\" >");
                } catch (QMatrix.QMatrixError er1) {
                    Error.error("Calculation of checksum failed in sequence "
                            + i);
                    throw new QAFileError();
                }
                SequenceHeader h = table.getHead(i);
                for (int vi = 0; vi < h.numEntries(); vi++) {
                    SeqEntry se = h.getEntry(vi);
                    // Entries with a null value are left out, so only filled fields of each
                    // sequence header are stored.
                    if (se.value != null) {
                        aus.write("<e id=\"" + se.ident + "\">"
                                + BriretoUtil.make_quotable(se.value) + "</e>\n");
                    }
                }
                // Taxon-set membership is written via the toString() of inSets and omitted when
                // inSets is null or empty.
                if ((h.inSets != null) && (!h.inSets.empty())) {
                    aus.write("<txsets>" + h.inSets.toString() + "</txsets>\n");
                }
                if (h.switches.length() > 0) {
                    aus.write("<switches>" + h.switches.toString()
                            + "</switches>\n");
                }
                aus.write("</seq>\n");

            } // End writing headers

            aus.write("</header>\n");

            CharacterSetList chsl = table.getCharacterSetList();
            // The four generic charset visibility flags are written only when at least one user
            // charset exists, inside the same CharSets element.
            if (chsl.size() > 0) {
                aus.write("<CharSets>\n");

                for (int i = 0; i < 4; i++) {
                    aus.write("<gencharset name=\""
                            + CharacterSetList.genericNames[i] + "\"");
                    aus.write(" vis=\"" + chsl.genericSetVisible[i] + "\"");
                    aus.write("/>\n");
                }

                for (int i = 0; i < chsl.size(); i++) {
                    CharacterSetWithColor cs = chsl.get(i);
                    // The name is quoted through make_quotable, while the set content from
                    // cs.toString() and the colour string are written as they are.
                    aus.write("<charset name=\"" + BriretoUtil.make_quotable(cs.getName())+"\" vis=\""+cs.visible+"\"");
                    aus.write(" col=\""+BriretoUtil.ColorToString(cs.col)+"\"");
                    aus.write('>'+cs.toString()+"</charset>\n");
                }
                aus.write("</CharSets>\n");
            }

            TaxonSetList txl = table.getTaxonSetList();
            if (txl.size() > 0) {
                aus.write("<TaxonSets>\n");
                for (int i=0;i<txl.size();i++) {
                    // Each taxon set name is written on its own line between double quotes, in
                    // list order.
                    aus.write("\""+txl.get(i)+"\"\n");
                }
                aus.write("</TaxonSets>\n");
            }

            /**
            * write labels here
            */
            AlignmentLabelList lbl = table.getAlignmentLabelList();
            if (!lbl.isEmpty()) {
                aus.write("<Labels>\n");
                AlignmentLabelList.LabelIterator it = lbl.labelIterator(null);
                while(it.hasNext()) {
                    AlignmentLabel lb = it.next();
                    // Only labels whose type is 1 are stored, with their area as x, y, w, h; other
                    // label types are skipped.
                    if (lb.getType()==1) {
                        Bereich b = lb.getArea();
                        aus.write("<label x=\""+b.x+"\" y=\""+b.y+"\" w=\""+b.width+"\" h=\""+b.height+"\" >");
                        aus.write(BriretoUtil.make_quotable(lb.getLabelText()));
                        aus.write("</label>\n");
                    }
                }
                aus.write("</Labels>\n");
            }
            long zeith = System.currentTimeMillis();

            // the Matrix
            aus.write("<matrix>");
            aus.write("<block x=\"0\" y=\"0\" width=\"" + table.numcols()
                    + "\" height=\"" + table.numrows() + "\">\n");

            // readNextSplice fills buf with up to 512 characters from the position held in bp, and
            // the same Point is passed on every call. A positive return is the count to write, 0
            // ends the loop and a negative value signals an error. Each chunk is followed by a
            // newline.
            int bufsize = 512;
            char[] buf = new char[bufsize];
            Point bp = new Point(0, 0);
            int r;
            while ((r = table.readNextSplice(bp, buf)) > 0) {
                aus.write(buf, 0, r);
                aus.write('\n');
            }
            // Raised as IOException so the catch below turns it into QAFileError with the
            // "PDE-write failed" message.
            if (r < 0) {
                Error.error("Fatal error while writing matrix.");
                throw new IOException();
            }

            aus.write("</block>\n");
            aus.write("</matrix></alignment>");
            aus.write("\n</brireto>\n");
            aus.close();

            long zeit2 = System.currentTimeMillis();
            Error.info("Time for Write: " + (zeit2 - zeit1) + "ms ("
                    + (zeith - zeit1) + "ms for Header)");
            // The table is marked clean only after the whole file was written and closed without
            // error.
            table.set_dirty(false);

        } catch (IOException e) {
            Error.error("PDE-write failed.");
            throw new QAFileError();
        }

    }

    // Only templates used by some sequence are written
    private void writeTemplates(OutputStreamWriter aus)
            throws QAFileError, IOException {
        // Writes the entries element listing sequence-entry templates from the first public one
        // onward. A template is written only if at least one row has a non-null value for it,
        // checked by scanning all rows per template. Each line is ident, quoted title and type
        // name.
        SeqEntryTemplateList sl = table.getSeqEntryTemplateList();

        int vi = sl.indexOfFirstPublicTemplate();
        // With no public templates, not even the empty entries element is written.
        if (vi >= sl.size()) return;

        aus.write("<entries>\n");

        for (int i = vi; i < sl.size(); i++) {
            SeqEntryTemplate tmpl = sl.elementAt(i);
            // Schaue, ob es den Eintrag in einem Namen gibt
            boolean present = false;

            for (int k = 0; k < table.numrows(); k++) {
                if (table.getHead(k).getEntryValuebyIdentifier(tmpl.ident) != null) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                Error.info("Entry '" + tmpl.title + "' is never used.");
            } else {
                // Write entry
                try {
                    String typs = SeqEntryTemplate
                            .typeConstantToTypeName(tmpl.type);
                    aus.write(tmpl.ident + " \"" + tmpl.title + "\" " + typs
                            + "\n");
                } catch (SeqEntryTemplate.UnknownType qw) {
                }
            }
        }

        aus.write("</entries>\n");

    }

    /**
     * Writes each row as a ">name" line followed by its residues wrapped at 80 per line. Spaces in
     * names are replaced by underscores.
     */
    private void write_FASTA(boolean onlysel) throws QAFileError {

        int startcol = 0;
        int startrow = 0;

        int ncol = table.numcols();
        int nrow = table.numrows();

        // Selection extents are inclusive, so one is added: a block with y=2 and height=3 writes
        // rows 2 to 5, four rows. A row selection keeps the full width, and a null selection
        // writes the whole table.
        if (onlysel) {
            Bereich b = table.get_auswahl();
            if (b != null) {
                if (b.isrow()) {
                    startrow = b.y;
                    nrow = b.height + 1;
                } else {
                    startrow = b.y;
                    nrow = b.height + 1;
                    startcol = b.x;
                    ncol = b.width + 1;
                }
            }
        }
        try (FileWriter aus = new FileWriter(theFile)) {

            for (int i = startrow; i < startrow + nrow; i++) {
                String nm = table.get_name(i).replace(' ', '_');
                aus.write(">" + nm + "\n");
                int col = 0;
                for (int k = startcol; k < startcol + ncol; k++) {
                    try {
                        // Any matrix read error aborts the save with QAFileError.
                        aus.write(table.getMatrix().get(i, k));
                    } catch (QMatrix.QMatrixError e) {
                        throw new QAFileError();
                    }
                    col++;
                    if (col == 80) {
                        col = 0;
                        aus.write("\n");
                    }
                }
                aus.write("\n");

            }

            aus.close();
        } catch (IOException e) {
            Error.error("FASTA-write failed.");
            throw new QAFileError();
        }
    }

    /**
     * Writes a DATA block with DIMENSIONS, FORMAT and MATRIX, followed by an optional SETS block
     * with CharSets and TaxSets.
     */
    private void write_NEXUS(boolean selectiononly) throws QAFileError {
        try (FileWriter aus = new FileWriter(theFile)) {
            // NEXUS-Format

            aus.write("#NEXUS\n\n");
            aus.write("[! Generated by BrireTo 0.9971 ]\n");

            aus.write("[" + new Date() + "]\n\n\n");

            aus.write("BEGIN DATA;\n");
            // Which part is written as a block?
            // we need the coordinates of it.
            Bereich b;
            boolean writecharsets = true;
            if (selectiononly) {
                // The selection is copied so the widening below does not change the table's own
                // selection. A row selection is stretched to all columns. A block selection's
                // inclusive width gets one added, and CharSets are written only if that width
                // equals the full column count.
                b = new Bereich(table.get_auswahl());
                if (b.isrow()) {
                    b.x = 0;
                    b.width = table.numcols();
                } else {
                    b.width++;
                    writecharsets = b.width == table.numcols();
                }
                // Inclusive height made into a row count, as in the width case.
                b.height++;
            } else
                b = new Bereich(0, 0, table.numcols(), table.numrows());

            aus.write("DIMENSIONS NTAX=" + b.height + " NCHAR=" + b.width
                    + ";\n");
            if (table.type()==SequenceTable.SQ_TYPE.NUCLEOTIDE)
                aus.write("FORMAT DATATYPE=DNA GAP=- MISSING=? ;\n\nMATRIX\n");
            else aus.write("FORMAT DATATYPE=PROTEIN GAP=- MISSING=? ;\n\nMATRIX\n");
            long zeit1 = System.currentTimeMillis();


            // Padding width comes from the longest name over all rows, not only the written ones,
            // plus 2. toNEXUSPlain never lengthens a name, so at least two spaces follow each
            // name: with a longest name of 10, "Homo" is followed by 8 spaces.
            int maxl = 0;
            for (int i = 0; i < table.numrows(); i++) {
                maxl = Math.max(table.getHead(i).getEntryValuebyIdentifier(
                        SeqEntry.ENTRY_NAME).length(), maxl);
            }
            char[] fueller = new char[maxl + 2];

            int blocksize = 2048;
            byte[] rowbuf = new byte[blocksize];
            char[] rowbuf_ch = new char[blocksize];

            Arrays.fill(fueller, ' ');

            for (int i = b.y; i < b.y + b.height; i++) {
                String nm = toNEXUSPlain(table.getHead(i).getEntryValuebyIdentifier(SeqEntry.ENTRY_NAME));

                aus.write(nm);
                aus.write(fueller, 0, fueller.length - nm.length());
                int uebrig = b.width;
                int rp = b.x;
                // Rows are copied in chunks of at most 2048 bytes, each cast to a char: a width of
                // 5000 is read as 2048, 2048 and 904.
                while (uebrig > 0) {
                    int l = Math.min(blocksize, uebrig);
                    try {
                        table.read(rp, i, rowbuf, 0, l);
                        rp += l;
                    } catch (QMatrix.QMatrixError e) {
                    }
                    uebrig -= l;
                    for (int k = 0; k < l; k++)
                        rowbuf_ch[k] = (char) rowbuf[k];
                    aus.write(rowbuf_ch, 0, l);
                }

                aus.write("\n");

            }
            aus.write(";\nEND;\n");

            // And now for some charsets
            if ((table.getCharacterSetList().size() > 0 && writecharsets)
                    || (table.getTaxonSetList().size() > 0)) {
                aus.write("\nBEGIN SETS;\n");
                if (writecharsets)
                    for (int i = 0; i < table.getCharacterSetList().size(); i++) {
                        CharacterSet cs = table.getCharacterSetList().get(i);
                        // Empty charsets are skipped, and names are reduced to letters, digits and
                        // underscores.
                        if (cs.empty()==false) aus.write("CharSet " + toNEXUSPlain(cs.getName())
                                + " = " + cs.toString() + ";\n");
                    }
                for (int k = 0; k < table.getTaxonSetList().size(); k++) {
                    SetOfIntegers diesesSet = new SetOfIntegers();
                    for (int i = b.y; i < b.y + b.height; i++) {
                        SequenceHeader hd = table.getHead(i);
                        if (hd.inSets!=null) {
                            // Taxon set numbers in inSets start at 1, so set k is looked up as
                            // k+1. Members are written as 1-based row numbers of the written
                            // matrix (i-b.y+1).
                            if (hd.inSets.contains(k+1))
                                diesesSet.add(i - b.y + 1);
                        }
                    }
                    // Taxon sets with no member among the written rows are left out; with b.y=3,
                    // row 5 would be listed as taxon 3.
                    if (diesesSet.empty()==false) {
                        aus.write("TaxSet "+toNEXUSPlain(table.getTaxonSetList().get(k))+" = "
                                  + diesesSet.toString() + ";\n");
                    }
                }
                aus.write("END;\n");
            }
            aus.write("\n\n[End of File]\n");

            aus.close();
            long zeit2 = System.currentTimeMillis();
            Error.info("Time for Write: " + (zeit2 - zeit1) + "ms");
        } catch (IOException e) {
            Error.error("NEXUS-write failed.");
            throw new QAFileError();
        }
    }

    /**
     * Trims the string, then replaces every character that is not an ASCII letter or digit with an
     * underscore, keeping the trimmed length: " Homo sapiens-1 " becomes "Homo_sapiens_1".
     */
    private static String toNEXUSPlain(String s) {
        String trimmed = s.trim();
        String plain = new String();
        for (int i = 0; i < trimmed.length(); i++) {
           char c = trimmed.charAt(i);
           if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z')
                  || (c >= 'a' && c <= 'z')) plain += c;
           else plain += '_';
        }
        return plain;
    }

}
