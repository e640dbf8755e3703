package brireto.alignment.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a FASTA file in two passes: the first sizes the table and guesses the sequence type, the
 * second fills it.
 */
public class FASTAParser {

	private File file = null;
	private SequenceTable stable = null;

	public FASTAParser(File fp) { file = fp; }

 	class fileinfo {
		int ntax, ncolsmax;       // number of taxa, maximum columns
		SequenceTable.SQ_TYPE typ;
	} 

	public SequenceTable readTable () throws IOException {
		fileinfo finf = new fileinfo();

		brireto.Error.info("Analysing FASTA file...");
		analyseFASTA(finf);

		brireto.Error.info(finf.ntax + " sequences of at most "+finf.ncolsmax);
	
		brireto.Error.info("Reading FASTA file...");
		try {
			return really_read_table(finf);
		} catch (OutOfMemoryError oom) {
			brireto.Error.displayError("Out of memory");
			throw new IOException();
		}
	}

	private void analyseFASTA(fileinfo finf) throws IOException {
		BufferedReader bufr = new BufferedReader(new FileReader(this.file));
		int ch;

		/* find first '>': */
		do {
		  ch=bufr.read();
		  if (ch=='>') break;
		  if (ch<=' ' && ch!=-1) continue;
		  brireto.Error.error("First non-space character in FASTA file must be '>' ...");
		  bufr.close();
		  throw new IOException();
		} while (true);

		// zeill counts the non-whitespace characters of the current sequence, across line breaks,
		// so wrapped sequences count as one row.
		int mode=0, zeill=0; // mode: 0 means in header; 1 means in sequence
		long nnucl=0, ntotal=0, nrelevant=0;
		// Starts at 1 because the first '>' was already consumed by the loop above.
		finf.ntax = 1;
		finf.ncolsmax = 0;

		do {
		  ch=bufr.read(); if (ch==-1) break;

		  if (mode==0) {
		    if (ch=='\r' || ch=='\n') {
			// sequence starts now:
			mode=1; zeill=0; continue;
		    }
		  } else {
		    if (ch=='>') {
			// next header begins
			finf.ntax++;
			mode=0;
			if (zeill>finf.ncolsmax) finf.ncolsmax=zeill;
			continue;
		    }
		    if (!Character.isWhitespace((char)ch)) {
			ch=Character.toUpperCase(ch); // lowercase bases count like uppercase ones
			zeill++;
			ntotal++;
			if (ch=='A' || ch=='C' || ch=='G' || ch=='T') {
			  nnucl++;
			  nrelevant++;
			  continue;
			}
			if (ch!='?' && ch!='-' && ch!='N') nrelevant++;
			continue;
		    }
		  }
		} while (true);
		if (zeill>finf.ncolsmax) finf.ncolsmax=zeill;

		bufr.close();

		// Nucleotide share among characters that are not '?', '-' or 'N', in either case; e.g. 90
		// ACGT out of 100 relevant gives 0.9, so NUCLEOTIDE. With no relevant characters this is
		// 0/0 = NaN, which fails the comparison and yields AMINO.
		double ratio = ((double)nnucl)/nrelevant;
		if (ratio > 0.85) {
		  finf.typ = SequenceTable.SQ_TYPE.NUCLEOTIDE;
		} else { 
		  finf.typ = SequenceTable.SQ_TYPE.AMINO;
		}	

		brireto.Error.info("Nucleotide ratio: "+ratio);
	}

	private SequenceTable really_read_table(fileinfo finf) throws IOException {

		/* allocate the table */
		try {
			this.stable = new SequenceTable(finf.ntax, finf.ncolsmax, finf.typ, true);
			this.stable.set_offset(-1);
		} catch (QMatrix.QMatrixError me) {
			this.stable = null;
			brireto.Error.error("Matrix dimensions out of range.");	
			throw new IOException();
		}
		BufferedReader bufr=new BufferedReader(new FileReader(this.file));
		int ch;

		do {
		  ch = bufr.read();
		  if (ch == 62) break; // '>'
		  if (ch == -1) { bufr.close(); throw new IOException(); }
		} while (true);

		/* read everything... */
		int zeile=0, zpos=0;    // rows and columns
		// Sized to the longest sequence from the first pass, so no row can overflow it as long as
		// the file is unchanged between passes.
		byte linebuf[] = new byte[finf.ncolsmax];
		SequenceHeader hd;
		String name = new String(), comment = new String(), access = new String();

		do {
		  if (ch == '>') {
			// readLine consumes the rest of the header line, so header text never reaches the data
			// branch.
			String hh = bufr.readLine();
			String[] fld;
			String tmp;

			access=null;
			comment=null;
			// GenBank-style headers are split on '|'; field 3 becomes the access id, and a leading
			// word containing a digit is moved from the name to the access id.
			if (hh.startsWith("gi|")) {
			  /* looks like a genbank header: */
			  fld = hh.split("[|]");
			  if (fld.length < 5) {
			    brireto.Error.error("Invalid GenBank-header.");
			    int j;
			    tmp=fld[0];
			    for (j=1;j<fld.length;j++) tmp=tmp+fld[j];
			    name=tmp;
			    access=null;
			    comment=null;
			  } else {
			    access=fld[3];
			    name=fld[4].trim();
			    String[]words=name.split(" ");
			    if (words.length>0) {
				int jj,kk;
				for (jj=0;jj<words[0].length();jj++) {
				  if (words[0].charAt(jj)>='0' &&
					  words[0].charAt(jj)<='9') {
					access=access+" "+words[0];
					for(kk=1;kk<words.length;kk++) words[kk-1]=words[kk];
					// the moved word leaves the list, a lone word stays as the name
					words=Arrays.copyOf(words, Math.max(1, words.length-1));
					break;
				  }
				}
				name=words[0];
				if (words.length>=2) name+=" "+words[1];
				if (words.length>=3) {
					comment=words[2];
					for (jj=3;jj<words.length;jj++) comment+=" "+words[jj];
				}
			    } else {
				name = new String("Untitled");
			    }
			  }
			} else {
			  name=hh;
			  comment=null;
			  access=null;
			}

			// Now insert header into table (entry ids: 1 name, 3 database id, 4 comment):
			hd=this.stable.getHead(zeile);
			hd.addentry(new SeqEntry(SeqEntry.ENTRY_NAME, name));
			hd.addentry(new SeqEntry(SeqEntry.ENTRY_ACCESS, access));
			hd.addentry(new SeqEntry(SeqEntry.ENTRY_COMMENT, comment));
			this.stable.set_head_internal(zeile, hd);

			// A new header closes the previous row: its unfilled tail is padded with '?' and
			// stored at index zeile-1.
			if (zeile>0) {
				java.util.Arrays.fill(linebuf,zpos,linebuf.length,(byte)'?');
				try {
					this.stable.getMatrix().setrowto(zeile-1, linebuf);
				} catch (QMatrix.QMatrixError eq) {
					bufr.close();
					throw new IOException();
				}
				zpos=0;
			}
			zeile++;
		  } else if (Character.isWhitespace((char)ch)) {
		  } else { // data character
			linebuf[zpos]=(byte)ch; zpos++;
		  }
		  ch=bufr.read(); if (ch == -1) break;
		} while (true);

		// Fill last line if column count does not agree:
		if (zeile>0) {
		  java.util.Arrays.fill(linebuf,zpos,linebuf.length,(byte)'?');
		  try {
		    this.stable.getMatrix().setrowto(zeile-1, linebuf);
		  } catch (QMatrix.QMatrixError eq) { 
		    bufr.close();
		    throw new IOException();
		  }
		}

		bufr.close();
		return this.stable;
	}
}
