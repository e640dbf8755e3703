package brireto.pherograms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import brireto.BriretoUtil;

/** This class implements an SCF file reader/writer supporting uncompressed
 *  (".scf")
 *  and compressed (".scf.gz")
 *  files. Versions 2 and 3 of the format are read; files are always
 *  written as version 3.
 *  Samples are 16 bit values, stored delta encoded in version 3 files.
 *  Peak probabilities are stored as one byte per base and channel.
 * */
public class Pherogram {
	public File dat;
	private boolean oldVersion= false;

	public int nsamples;        /* number of samples */
	private int firstSample;
    private int lastSample;
	public int[] dataA;         /* 16 bit sample values of trace A */
	public int[] dataC;
	public int[] dataG;
	public int[] dataT;
	public int maxval= 0;
	
	public int nbases;          /* number of bases in file */
	/** list of peak indexes */
	public int[] peaks;
	/** list of called base error probabilities */
	public byte[] probs;	// 0,1...nbases-1: for A; nbases,nbases+1...2*nbases-1 for C ....
	 /** list of basecalls */
	public byte[] bases;	
	/** three spare bytes per base */
	public byte[] sid;
	

	// ------------------ private definitions
	/** code set from the header */
    public int code_set;
    /** Version string */
    public String vers= null;
    /* comments */
    public String comment= new String();
    private boolean origEncoding=true;
    private byte[] origBases;
	private byte[] privatedata= null;
	

   /** This is just a placeholder exception */
    public class PherogramError extends Exception {
    	private static final long serialVersionUID = 1L;
    }
    
    /** this creates an empty Pherogram */
    public Pherogram() {};
    
    /** this reads values from the given file  */
    public Pherogram( File fp ) throws PherogramError {
    	dat= fp;
    	read( fp );
    }

    /**
     * This allocates fresh zero-filled arrays with 4 probabilities and 3 sid bytes per base.
     */
    void init( int numsamples, int numbases ) {
 	   nsamples= numsamples;
 	    nbases   = numbases;
 	    dataA = new int[nsamples];
 	    dataC = new int[nsamples];
 	    dataG = new int[nsamples];
 	    dataT = new int[nsamples];
 	    
 	    peaks = new int[nbases];
 	    probs = new byte[4*nbases];
 	    bases = new byte[nbases];
 	    sid   = new byte[3*nbases];
     }
    
    /**
     * probs holds four blocks of nbases bytes, one block per channel. For example, with
     * nbases=500, n=7 and which=2, the index is 1007. The result is 0..255, or -1 for an invalid
     * channel. n is not checked.
     */
    public int getProb( int n, int which ) {
    // which=0 : A, 1:C 2:G 3:T
    	if (which< 0 || which >3) return -1;
    	int c=probs[n+which*nbases];
    	if (c< 0)
    		c= c+256;
    	return c;
    }

     /** true while the data are reverse complemented */
    public boolean reverseComplemented() {
    	return !origEncoding;
    }
    
    public int getFirstSample() {
        return firstSample;
    }
    public int getLastSample() {
        return lastSample;
    }
    /**
     * Returns nbases when no peak is at or after firstSample.
     */
    public int getFirstBase() {
        int i;
        for (i= 0; i < nbases ; i++) {
            if (peaks[i] >= firstSample) {
                return i;
            }
        }
        return i;
    }
    /**
     * Returns -1 when no peak is at or before lastSample.
     */
    public int getLastBase() {
        int i;
        for (i= nbases-1; i >=0 ; i--) {
            if (peaks[i] <= lastSample) {
                return i;
            }
        }
        return i;
    }
    
    /**
     * Values that would break 0 <= firstSample < lastSample are ignored.
     */
    public void setFirstSample( int i ) {
    	if (i <0 || i >=lastSample) return;
    	firstSample= i;
    }
    /**
     * Values that would break firstSample < lastSample < nsamples are ignored.
     */
    public void setLastSample( int i ) {
    	if (i <=firstSample || i >=nsamples) return;
    	lastSample= i;
    }


    public void read( File fp ) throws PherogramError {
        if (!fp.exists()) {
            throw new PherogramError(); // comment: file does not exist
        }
        BufferedInputStream r= null;
        try {
            String s= fp.getName().toLowerCase();
            // The format is chosen by the name suffix, ignoring case.
            if (s.endsWith( ".scf" ))
                r= new BufferedInputStream( new FileInputStream( fp ) );
            else if (s.endsWith( ".scf.gz" )) {
                GZIPInputStream zip= new GZIPInputStream( new FileInputStream( fp ) );
                r= new BufferedInputStream( zip );
            }
            else {
            	brireto.Error.error("Unknown Pherogram type: "+s);
            	throw new PherogramError();
            }

            // header lesen
            byte[] head= new byte[128];
            // The header is 128 bytes, and gelesen counts the bytes consumed so far.
            int gelesen= r.read( head );
            String magic_number= alstext( head, 0 );
            if (!magic_number.equals( ".scf" )) {
                // comment: no valid SCF
            	brireto.Error.displayError("File: "+fp.getName()+"\nSCF files must start with .scf. Here: "+magic_number);
                throw new PherogramError();
            }
            int numsamples= alszahl( head, 4 );
            int samples_offset= alszahl( head, 8 );
            int numbases= alszahl( head, 12 );
            int bases_offset= alszahl( head, 24 );
            int commentsize= alszahl( head, 28 );
            int commentoff= alszahl( head, 32 );
            
            // 36 to 39 ist die versionsnummer
            vers= alstext( head, 36 );
            oldVersion= false;
            if (vers.charAt( 0 ) == '2') {
                oldVersion= true;
                brireto.Error.info( "Old scf file format version " + vers ) ;
            } else if (vers.charAt( 0 ) != '3') {
                // comment: only 2,3 files are supported
            	brireto.Error.displayError("Only version 2 or 3 files are supported");
                throw new PherogramError();
            }
            
            int samplesize= alszahl( head, 40 );
            if (samplesize != 2) {
            	brireto.Error.displayError("Only 16bit samples are supported");
                // comment: wrong sample size
                throw new PherogramError();
            }

            code_set= alszahl( head, 44 );
            int privatesize= alszahl( head, 48 );
            int privateoffset= alszahl( head, 52 );

            // An uncompressed file cannot hold sections larger than itself. For gzip files the
            // expanded length is unknown, so only the int range is used as the limit. The long
            // multiplications avoid int overflow in the size checks.
            long sizeLimit= s.endsWith( ".scf" ) ? fp.length() : Integer.MAX_VALUE;
            // This check runs before init, so array sizes never come from negative header counts.
            // A sample takes 8 bytes (4 channels, 2 bytes each) and a base takes 12 bytes.
            if (numsamples < 0 || numbases < 0 || commentsize < 0 || privatesize < 0
            		|| 8L * numsamples > sizeLimit || 12L * numbases > sizeLimit
            		|| commentsize > sizeLimit || privatesize > sizeLimit) {
            	brireto.Error.displayError("File: "+fp.getName()+"\nInvalid section sizes in SCF header");
            	throw new PherogramError();
            }
            init( numsamples, numbases );

            // ein Array von Datei-Abschnitten in der Reihenfolge aufsteigender
            // fileoffset definieren:
            int pos[]= new int[4];
            boolean done[]= new boolean[4];  // flags, welcher eintrag schon gemacht wurde
            Arrays.fill( done, false ); // == true once the section has been read
            pos[0]= samples_offset; 
            pos[1]= bases_offset;
            pos[2]= commentoff;
            pos[3]= privateoffset;
            Arrays.sort( pos );
            // alle Abschnitte lesen:
            for (int i= 0; i < 4; i++) {
                // The stream only moves forward, so sections are read in ascending offset order.
                // The done flags stop a section from being read twice when two header offsets are
                // equal. Sections with a count of zero are never read.
                if (pos[i] == samples_offset && nsamples != 0 && !done[0]) {
                    // die offsets musseen bis zur Position lesen
                    for (int j= 0; j < pos[i] - gelesen; j++)
                        r.read(); // 1 Byte lesen wegwerfen, bis wir auf dem offset sind
                    // gelesen tracks the stream position so that the skip for the next section can
                    // be computed. When the position is already at or past pos[i], the skip loop
                    // does nothing.
                    gelesen= pos[i];
                    gelesen+= (oldVersion ? read_samples2( r ) : read_samples3( r ));
                    done[0]= true;
                } else if (pos[i] == bases_offset && nbases != 0 && !done[1]) {
                    // die offsets musseen bis zur Position lesen
                    for (int j= 0; j < pos[i] - gelesen; j++)
                        r.read(); // 1 Byte lesen wegwerfen, bis wir auf dem offset sind
                    gelesen= pos[i];
                    gelesen+= (oldVersion ? read_bases2( r ) : read_bases3( r ));
                    done[1]= true;
                } else if (pos[i] == commentoff && commentsize != 0 && !done[2]) {
                    // die offsets musseen bis zur Position lesen
                    for (int j= 0; j < pos[i] - gelesen; j++)
                        r.read(); // 1 Byte lesen wegwerfen, bis wir auf dem offset sind
                    gelesen= pos[i];
                    gelesen+= read_comment( r, commentsize );
                    done[2]= true;
                } else if (pos[i] == privateoffset && privatesize != 0 && !done[3]) {
                    // die offsets musseen bis zur Position lesen
                    for (int j= 0; j < pos[i] - gelesen; j++)
                        r.read(); // 1 Byte lesen wegwerfen, bis wir auf dem offset sind
                    gelesen= pos[i];
                    gelesen+= read_private( r, privatesize );
                    done[3]= true;
                }
            }
            r.close();

        } catch (IOException ex) {
        	brireto.Error.error("Pherogram: IOEXception");
            throw new  PherogramError();
        } finally {
            if (r != null) try { r.close(); } catch (IOException ex) {}
        }
        
        //fixup (undelta, e.g.)
        int i= 0;
        
        // Only version 3 samples are stored as differences. Version 2 samples are read as absolute
        // values.
        if (!oldVersion) {
	       un_delta_samples2( dataA, nsamples );
	       un_delta_samples2( dataC, nsamples );
	       un_delta_samples2( dataG, nsamples );
	       un_delta_samples2( dataT, nsamples );
        }

		// maxval is the largest value over all four channels, or 0 when there are no samples.
		maxval= 0;
        for( i=0; i<nsamples; i++ ) {
        	if (dataA[i] >maxval)
        		maxval= dataA[i];
        	if (dataC[i] >maxval)
        		maxval= dataC[i];
        	if (dataG[i] >maxval)
        		maxval= dataG[i];
        	if (dataT[i] >maxval)
        		maxval= dataT[i];
        }
        
        origEncoding= true;

        // reverse_complement restores the bases from this copy when it switches back, instead of
        // complementing a second time.
        origBases = new byte[bases.length];
        System.arraycopy(bases,0,origBases,0,bases.length);
        // unpack private
        firstSample= 0;
        lastSample= nsamples-1;
        // The range and orientation are taken only from a 16-byte private block starting with
        // ".pde", as written by write(). Any other private data leaves the full sample range and
        // the original orientation.
        if (privatedata==null || privatedata.length != 16
        		|| privatedata[0] != '.' || privatedata[1] != 'p'
        		|| privatedata[2] != 'd' || privatedata[3] != 'e')
            return;
        firstSample= alszahl(privatedata, 8);
        lastSample= alszahl(privatedata, 12);
        // write() always stores the original orientation and sets this flag when the view was
        // reversed. Reversing here restores that view, including the first and last sample.
        if (privatedata[4]==1)
        	reverse_complement();
    }

 
    /**
     * An existing file is never overwritten.
     */
    public void write( File theFile, boolean compress ) throws PherogramError {
       if (theFile.exists())
           throw new PherogramError(); // comment: file  exists (no overwrite)
       BufferedOutputStream aus= null;
        try {
           // Data are always written in the original orientation. The reversed view is restored
           // after the stream is closed.
           boolean wasReversed= !origEncoding;
            if (wasReversed)
                reverse_complement();

            // verschaffe einen Ausgabe-strom
            if (compress)
                aus= new BufferedOutputStream( new GZIPOutputStream( new FileOutputStream( theFile ) ) );
            else
                aus= new BufferedOutputStream( new FileOutputStream( theFile ) ) ;

            // header schreiben
            int headersize= 128;
            byte[] head= new byte[128];
            head[0]= (byte) '.';
            head[1]= (byte) 's';
            head[2]= (byte) 'c';
            head[3]= (byte) 'f';

            int samples_offset;
            int bases_offset;
            int privateoff;
            int commentoff;
            // getBytes uses the platform default charset, and the header records the byte length,
            // not the character count.
            byte[] commentBytes= comment.getBytes();

            intAls4Bytes( nsamples, head, 4 );
            samples_offset= headersize; // Offset anfuegen
            intAls4Bytes( samples_offset, head, 8 );
            intAls4Bytes( nbases, head, 12 );
            intAls4Bytes( 0, head, 16 );  // keine ranges!
            intAls4Bytes( 0, head, 20 );  // keine ranges!
            // Sections are laid out back to back. For example, nsamples=1000 gives bases_offset
            // 128+8000=8128, and nbases=500 gives commentoff 8128+12*500=14128. The 12 bytes per
            // base are 4 for the peak, 4 for the probabilities, 1 for the base and 3 for sid.
            bases_offset= samples_offset + 8 * nsamples; // Offsets anfuegen
            intAls4Bytes( bases_offset, head, 24 );

            intAls4Bytes( commentBytes.length, head, 28 );
            commentoff= bases_offset + 12 * nbases;
            intAls4Bytes( commentoff, head, 32 );
            // add version text, version 2 is written as 3.00
            String nvers;
            // Samples are always written delta encoded in the version 3 layout, so a version 2
            // label would not match the data.
            if (vers.charAt( 0 ) <= '2')
            	nvers= new String("3.00"); // no more 2.00 files
            else
            	nvers= vers;
            // nvers must have at least four characters.
            for (int i= 0; i < 4; i++)
                head[i+36]= (byte) nvers.charAt( i );
            intAls4Bytes( 2, head, 40 );

            intAls4Bytes( code_set, head, 44 );
            privateoff= commentoff + commentBytes.length;
            // The size 16 matches the length that read() requires before it unpacks the private
            // block.
            intAls4Bytes( 16, head, 48 );
            intAls4Bytes( privateoff, head, 52 );
           for (int i= 56; i < headersize; i++)  // rest of the header is zero
                head[i]= (byte) 0;

            aus.write( head );

            // beschreibe die Samples:
            int[] tmp= new int[nsamples];
            byte[] sampleBytes= new byte[2*nsamples];
            System.arraycopy( dataA, 0, tmp, 0, nsamples );
            delta_samples2( tmp, nsamples );
            for (int i= 0; i < nsamples; i++)
                intAls2Bytes( tmp[i], sampleBytes, 2 * i );
            aus.write( sampleBytes );

            System.arraycopy( dataC, 0, tmp, 0, nsamples );
            delta_samples2( tmp, nsamples );
            for (int i= 0; i < nsamples; i++)
                intAls2Bytes( tmp[i], sampleBytes, 2 * i );
            aus.write( sampleBytes );

            System.arraycopy( dataG, 0, tmp, 0, nsamples );
            delta_samples2( tmp, nsamples );
            for (int i= 0; i < nsamples; i++)
                intAls2Bytes( tmp[i], sampleBytes, 2 * i );
            aus.write( sampleBytes);

            System.arraycopy( dataT, 0, tmp, 0, nsamples );
            delta_samples2( tmp, nsamples );
            for (int i= 0; i < nsamples; i++)
                intAls2Bytes( tmp[i], sampleBytes, 2 * i );
            aus.write( sampleBytes);

            // beschreibe die Basen (ohne offsets!)
            byte[] peakBytes= new byte[4 * nbases];
            for (int i= 0; i < nbases; i++)
                intAls4Bytes( peaks[i], peakBytes, 4 * i );
            aus.write( peakBytes);
            aus.write( probs );

            aus.write( bases );
            aus.write( sid );
            aus.write(commentBytes); 
            // private block: ".pde" marker, reversed flag, padding, first and last sample
            byte[] priv= new byte[16];
            priv[0]= (byte) '.';
            priv[1]= (byte) 'p';
            priv[2]= (byte) 'd';
            priv[3]= (byte) 'e';
            priv[4]= wasReversed ? (byte) 1 : (byte) 0;	// was reverse reversed (if was reversed)?
           priv[5]= 0;
           priv[6]= 0;
           priv[7]= 0;
           intAls4Bytes(firstSample, priv,8);
           intAls4Bytes(lastSample, priv,12);
            aus.write(priv); 
           
            aus.close();
            if (wasReversed) {
                reverse_complement();
            }
        } catch (IOException ex) {
        	brireto.Error.error("Pherogram: IOException");
        	throw new PherogramError();
        } finally {
            if (aus != null) try { aus.close(); } catch (IOException ex) {}
        }
    }

    // Basteleien
    private int read_bases3( InputStream r ) throws IOException {
        byte[] buff= new byte[4 * nbases];
        int gel= r.read( buff ); // bis nbases4 Byte lesen
        for (int i= 0; i < nbases; i++) {
            peaks[i]= alszahl( buff, 4 * i ); // peaks-int32
        }
        gel+= r.read( buff ); // nbase4*4 Byte
        System.arraycopy( buff, 0, probs, 0, 4 * nbases ); // copy: a c g t - 1 byte * nbases
        gel+= r.read( buff , 0, nbases );
        System.arraycopy( buff, 0, bases, 0, nbases ); // copy: bases - 1 byte * nbases
        gel+= r.read( buff , 0, 3 * nbases );
        System.arraycopy( buff, 0, sid, 0, 3*nbases );
        return gel;
    }
    /**
     * Version 2 stores one 12-byte record per base. Bytes 9 to 11 are not copied, so sid keeps the
     * zeros from init.
     */
    private int read_bases2( InputStream r ) throws IOException {
        byte[] buff= new byte[12 * nbases];
        int gel= r.read( buff ); // bis nbases*12 Byte lesen
        for (int i= 0; i < nbases; i++) {
            peaks[i]= alszahl( buff, 12 * i ); // peaks - int32
            probs[i]= buff[12 * i + 4];
            probs[i + nbases]= buff[12 * i + 5];
            probs[i + 2 * nbases]= buff[12 * i + 6];
            probs[i + 3 * nbases]= buff[12 * i + 7];
            bases[i]= buff[12 * i + 8];
            // the remaining bytes of the 12 are skipped
        }
        return gel;
    }

    /**
     * Version 3 stores the four channels one after another, each taking 2*nsamples bytes.
     */
    private int read_samples3( InputStream r ) throws IOException {
        byte[] buff= new byte[2 * nsamples];
        int gel= r.read( buff ); // bis nsamples*2 Byte lesen
        for (int i= 0; i < nsamples; i++) {
            dataA[i]= alszahl2( buff, 2 * i );  // not int32 here...
        }
        gel+= r.read( buff );
        for (int i= 0; i < nsamples; i++) {
            dataC[i]= alszahl2( buff, 2 * i );
        }
        gel+= r.read( buff );
        for (int i= 0; i < nsamples; i++) {
            dataG[i]= alszahl2( buff, 2 * i );
        }
        gel+= r.read( buff );
        for (int i= 0; i < nsamples; i++) {
            dataT[i]= alszahl2( buff, 2 * i );
        }
        buff= null;
        return gel;
    }

    /**
     * Version 2 interleaves the channels, using 8 bytes per sample in A, C, G, T order.
     */
    private int read_samples2( InputStream r ) throws IOException {
        byte[] buff= new byte[8 * nsamples];
        int gel= r.read( buff ); // bis nsamples*8 Byte lesen
        for (int i= 0; i < nsamples; i++) {
            dataA[i]= alszahl2( buff, 8 * i );  // not int32 here...
            dataC[i]= alszahl2( buff, 8 * i + 2 );
            dataG[i]= alszahl2( buff, 8 * i + 4 );
            dataT[i]= alszahl2( buff, 8 * i + 6 );
        }
        return gel;
    }

    /**
     * The comment ends at the first zero byte. The return value counts every byte read, including
     * the terminator and anything after it.
     */
    private int read_comment( InputStream r, int commentsize ) throws IOException {
        byte[] buff= new byte[commentsize];
        int gel= r.read( buff);
        int i=0;
        while( i<buff.length && buff[i] != 0)
        		i++;
        comment= new String(buff, 0, i);
        return gel;
    }

    private int read_private( InputStream r, int privatesize ) throws IOException {
        privatedata= new byte[privatesize];
        return r.read(privatedata); // read the private block into the array
    }

    /**
     * This reads an unsigned big-endian 16-bit value in 0..65535.
     */
    private int alszahl2( byte[] c, int p ) {
        // liest eine 8*2 bit- Zahl aus Bytepuffer, offset
        return unzeichen( c[p] ) * 256 + unzeichen( c[p + 1] );
    }

    /**
     * This reads a big-endian 32-bit value. For example, 00 00 01 02 gives 258. A first byte of
     * 0x80 or more gives a negative int.
     */
    private int alszahl( byte[] c, int p ) {
        // liest eine 8*4 bit- Zahl aus Bytepuffer, offset
        int t= unzeichen( c[p] );
        t= (t << 8) + unzeichen( c[p + 1] );
        t= (t << 8) + unzeichen( c[p + 2] );
        t= (t << 8) + unzeichen( c[p + 3] );
        return t;
    }

    private void intAls4Bytes( int ii, byte[] c, int pos ) {
        // packe int als 4 byte: Big-Endian
        int t= ii;
        c[pos + 3]= (byte) (t & 0xff);
        t>>= 8;
        c[pos + 2]= (byte) (t & 0xff);
        t>>= 8;
        c[pos + 1]= (byte) (t & 0xff);
        t>>= 8;
        c[pos]= (byte) (t & 0xff);
    }

  /**
   * Only the low 16 bits are kept.
   */
  private void intAls2Bytes( int ii, byte[] c, int pos ) {
        // packe int als 2 byte: Big-Endian
        int t= ii;
        c[pos + 1]= (byte) (t & 0xff);
        t>>= 8;
        c[pos]= (byte) (t & 0xff);
    }

    /**
     * For example, -1 becomes 255.
     */
    private int unzeichen( byte c ) {
        // make the byte an unsigned byte
        if (c < 0)
            return 256 + c;
        else
            return c;
    }

    /**
     * The four bytes are decoded with the platform default charset.
     */
    private String alstext( byte[] c, int p ) {
        // liest 4 Zeichen ASCII-Text aus einem byte[] ab p

        return new String( c, p, 4 );
    }

    /**
     * Two prefix-sum passes undo the second-order differences written by delta_samples2. For
     * example, stored 10, 65528, 1 becomes 10, 2, 3 after the first pass and 10, 12, 15 after the
     * second.
     */
    private void un_delta_samples2( int[] samples, int num_samples ) {
        for (int j= 0; j < 2; j++) {
            /* two passes undo the second order differences */
            int p_sample= 0;
            for (int i= 0; i < num_samples; i++) {
                samples[i]+= p_sample;
                // Both addends are at most 65535, so the sum is below 131072, and masking gives
                // the sum modulo 65536. Results stay within 0..65535.
                if (samples[i] > 65535) {
                    samples[i]&= 0xffff; /* truncate to 16 bits */
                }
                p_sample= samples[i];
            }
        }
    }

    /**
     * This turns each trace into second-order differences in place. p_delta holds the previous
     * value from before this pass, not the already-differenced one. For example, 10, 12, 15
     * becomes 10, 2, 3 and then 10, 65528, 1.
     */
    private void delta_samples2( int[] samples, int num_samples ) {
        for (int j= 0; j < 2; j++) {
            /* two passes give second order differences */
            int p_delta= 0;
            for (int i= 0; i < num_samples; i++) {
                int p_sample= samples[i];
                // The mask wraps negative differences into 0..65535, so intAls2Bytes stores
                // exactly the 16 bits that un_delta_samples2 expects.
                samples[i]= (samples[i] - p_delta) & 0xffff; /* truncate the 16 bits */
                p_delta= p_sample;
            }
        }
    }

    /**
     * Calling this twice restores the original state. Peaks, the sample range and the sample
     * indexes are mirrored as nsamples-1-x. For example, with nsamples=1000, first=50 and last=800
     * become first=199 and last=949.
     */
    void reverse_complement() {
    	if(origEncoding) {
            BriretoUtil.complement(bases, bases.length,0,bases.length);
            for(int i=0; i<bases.length/2; i++) {
               byte swp= bases[i];
               bases[i]= bases[bases.length-1-i];
               bases[bases.length-1-i]= swp;
           }
            origEncoding= false;
    	}
       else {
           System.arraycopy(origBases,0,bases,0,bases.length);
           origEncoding= true;
       }
  
       int tmp= firstSample;
       firstSample= nsamples -1 -lastSample;
       lastSample= nsamples -1 -tmp;

        // peak locations positions
       for(int i=0; i<peaks.length/2; i++) {
             int v= nsamples -1 - peaks[i];
             peaks[i]= nsamples -1 - peaks[peaks.length-1-i];
             peaks[peaks.length-1-i]= v;
        }
        // For an odd count, the middle peak has no partner in the swap loop and is mirrored on its
        // own.
        if (peaks.length%2 == 1){
            int mid= (peaks.length-1)/2;
            peaks[mid]= nsamples-1-peaks[mid];
        }
       // permute
       for(int i=0; i<nsamples/2; i++) {
              int v= dataA[i];
              dataA[i]= dataA[nsamples-1-i];
              dataA[nsamples-1-i]= v;
              v= dataT[i];
              dataT[i]= dataT[nsamples-1-i];
              dataT[nsamples-1-i]= v;
             v= dataC[i];
              dataC[i]= dataC[nsamples-1-i];
              dataC[nsamples-1-i]= v;
              v= dataG[i];
              dataG[i]= dataG[nsamples-1-i];
              dataG[nsamples-1-i]= v;
       }
  
       //complement
       for(int i=0; i<nsamples; i++) {
            int v= dataA[i];
            dataA[i]= dataT[i];
            dataT[i]= v;
            v= dataC[i];
            dataC[i]= dataG[i];
            dataG[i]= v;
        }
  
        // prob permutation
        byte[] tausch= new byte[nbases];
        System.arraycopy(probs, 0, tausch, 0, nbases);
        System.arraycopy(probs, 3*nbases, probs, 0, nbases);
        System.arraycopy(tausch, 0, probs, 3*nbases, nbases);
        System.arraycopy(probs, nbases, tausch, 0, nbases);
        System.arraycopy(probs, 2*nbases, probs, nbases, nbases);
        System.arraycopy(tausch, 0, probs, 2*nbases, nbases);
 
        for(int k=0; k<4; k++) {
            int off= k*nbases;
            for(int i=0; i< nbases/2; i++) {
                byte swp= probs[i+off];
                probs[i+off]= probs[nbases-1+off-i];
                probs[nbases-1+off-i]= swp;
           }
        }

       // not sure what to do here: complement/ take over...
        for(int k=0; k<3; k++) {
              int off= k*nbases;
              for(int i=0; i< nbases/2; i++) {
                  byte swp= sid[i+off];
                  sid[i+off]= sid[nbases-1+off-i];
                  sid[nbases-1+off-i]= swp;
             }
        }
    }    
 }
