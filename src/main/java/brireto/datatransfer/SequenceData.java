/*
 * Carries a rectangular block of sequence bytes, with headers and entry templates, between a drag
 * source and a drop target. The table constructor copies the selection row by row into a flat
 * row-major array and also copies each header and the template list. The string constructor builds
 * a one-row block, keeping only printable non-space ASCII characters. The text form returned by
 * toString is set only for single-row blocks taken from a table; otherwise it is null.
 */
package brireto.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.util.Vector;

import brireto.alignment.Bereich;
import brireto.alignment.data.QMatrix;
import brireto.alignment.data.SeqEntryTemplateList;
import brireto.alignment.data.SequenceHeader;
import brireto.alignment.data.SequenceTable;

/**
 * Data transmitted at drag and drop of sequences and spanned blocks
 */
public class SequenceData
{
/**
 * Row-major storage: row i starts at index i*spalten.
 */
public byte[] ar;
public Bereich b;
public int zeilen;
public int spalten;
private SeqEntryTemplateList templates;
public Vector<SequenceHeader> header;
private String textrep;
/**
 * Local object-reference flavor for this class; it is null if the class lookup fails.
 */
public static DataFlavor SequenceDataFlavor=SequenceData.makeSequenceDataFlavor();

public SequenceData(SequenceTable table) throws IOException
{
textrep=null;
ar=null;
b=null;
spalten=0;
zeilen=0;
if((table.get_auswahl())==null) throw new IOException();
b = new Bereich(table.get_auswahl());
// A width of -1 marks the special rectangle case, which cannot be exported.
if (b.width == -1) // special case rectangle
{
b = null;
throw new IOException();
}

// A row selection is widened to span every column, from 0 to numcols()-1.
if (b.isrow())   // need extra treatment
{
b.x = 0;
b.width = table.numcols()-1;
}
// Bereich width and height are inclusive spans, hence +1; e.g. width 4 means 5 columns.
spalten=b.width+1;
zeilen=b.height+1;
try {
ar=new byte[zeilen*spalten];
}
catch(OutOfMemoryError oom)
{
// Suggested heap size in megabytes plus 10%; e.g. 2000 rows by 1,000,000 columns gives 1907*11/10
// = 2097.
long l=(zeilen*spalten)/(1024*1024)*11/10;
brireto.Error.displayError("Out of memory.\nTry java -Xmx"+l+"m -jar BrireTo???.jar");
throw new IOException();
}
try
{
// Reads each row starting at column b.x into its own slot of ar.
for(int i=0;i<zeilen;i++)
table.read(b.x,b.y+i,ar,i*spalten,spalten);
}
catch(QMatrix.QMatrixError e) { throw new IOException(); }
templates = new SeqEntryTemplateList(table.getSeqEntryTemplateList()); // a copy

header = new Vector<SequenceHeader>(zeilen);
for(int i=0; i < zeilen; i++)
{
SequenceHeader h = new SequenceHeader(table.getHead(i+b.y));
// Switch positions are shifted by -b.x so they become relative to the block start.
if(h.switches!=null) h.switches.updateAfterInsert(0,-b.x); // shift switches relative to the block start
header.add(h);
}
// Only a single-row block keeps a text form, so the string flavor carries the plain sequence.
if(zeilen==1) textrep=new String(ar);
}

public SequenceData(String name,String daten)
{
textrep=null;
ar=null;
b=null;
spalten=0;
zeilen=1;
int i,k,nignore=0;
for(i=0;i<daten.length();i++)
{
char c=daten.charAt(i);
// Keeps codes 33 to 126. Warnings are logged for the first four ignored characters, then one
// suppression notice is logged.
if(c>' ' && c<127) spalten++;
else if(nignore<4)
{
brireto.Error.error("SequenceData: Ignoring character with code "+(int)c);
nignore++;
}
else if(nignore==4)
{
brireto.Error.error("SequenceData: Suppressing further output of warnings");
nignore++;
}
}

b = new Bereich(0,-1,spalten,zeilen);
ar=new byte[spalten];
k=0;
for(i=0;i<daten.length();i++)
{
char c=daten.charAt(i);
if(c>' ' && c<127) ar[k++]=(byte)c;
}

header = new Vector<SequenceHeader>(zeilen);
header.add(new SequenceHeader(name));
// A block built from text has an empty template list.
templates=new SeqEntryTemplateList();
}

public String toString()
{
return textrep;
}

public final SeqEntryTemplateList getSeqEntryTemplateList()
{
return templates;
}

private static DataFlavor makeSequenceDataFlavor()
{
String mt = "application/x-java-jvm-local-objectref;class=brireto.datatransfer.SequenceData";
try
{
return new DataFlavor(mt);
}
catch(ClassNotFoundException e)
{
return null;
}
}
}
