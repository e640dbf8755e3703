package brireto.alignment.data;

import java.awt.Dimension;
import java.awt.Rectangle;

import brireto.sets.AminoSwitchList;

/**
 * <tt>NGCache</tt> optimizes access to alignment data
 *
 * <tt>NGCache</tt> implements a new type of cache, which
 * uses a visible map in two versions (mode = MODE_ONE_TO_ONE, and
 * mode = MODE_MIXED).
 *
 */
public class NGCache {

    /**
     * The whole cache covers columns ch.x to ch.x+ch.width-1 and rows ch.y to ch.y+ch.height-1 of
     * the alignment. Its size is fixed by the constructor and load only moves it.
     */
    private SequenceTable st;
    private Dimension preferredSize;
    /**
     * Holds the matrix state seen by the last fill; load refills whenever the matrix state differs
     * from it.
     */
    private int status = 0;
    private Rectangle ch;

    /** stores what is shown in the window */
    private byte[][] residues;
    /** stores the cxindex representation, the color */
    private byte[][] colorIndices;
    /** the operating mode of the cache */
    private int mode;

    /** the standard operating mode, residues are cached as stored */
    public static final int MODE_ONE_TO_ONE = 0;
    /**
     * the mixed mode, regions marked in the switch list of a sequence
     * are translated to amino acids
     * */
    public static final int MODE_MIXED = 1;

    /**
     * Attempts to construct an <tt>NGCache</tt>
     * @param st SequenceTable
     * @param w width of window
     * @param h height of window
     * @param mixed <code>true</code> if in <tt>MODE_MIXED</tt>
     * @throws EmptyMatrix is thrown if the window is not big enough
     */
    public NGCache(SequenceTable st, int w, int h, boolean mixed)
            throws EmptyMatrix {
        this.st = st;
        this.mode = mixed ? MODE_MIXED : MODE_ONE_TO_ONE;

        this.preferredSize = new Dimension(w, h);
        // A zero or negative size is rejected with EmptyMatrix before any memory is allocated.
        if (w > 0 && h > 0) { // window size valid?
            ch = new Rectangle();
            setch(0, 0, preferredSize.width, preferredSize.height);
            
            // allocate cache memory
            residues = new byte[ch.height][];
            colorIndices = new byte[ch.height][];
            for (int i = 0; i < ch.height; i += 1) {
                residues[i] = new byte[ch.width];
                colorIndices[i] = new byte[ch.width];
            }

            // fill cache memory
            if (!fill())
            {
            	// if fill fails, we call System.exit
            	brireto.Error.error("Fatal cache error (NGCache()). Exiting.");
                // A failed first fill ends the whole process with exit status 2 instead of
                // throwing.
                System.exit(2);
            }
        } else {
            throw new EmptyMatrix();
        }
    }

    /**
     * a more compacter way to set position and dimensions of cache
     * @param x x-offset
     * @param y y-offset
     * @param w width
     * @param h height
     */
    private void setch(int x, int y, int w, int h) {
        ch.x = x;
        ch.y = y;
        ch.width = w;
        ch.height = h;
    }

    /**
     * fill the cache based on the version
     * @return <code>false</code> if errors
     */
    private boolean fill() {
        // The state is recorded before filling, so a fill that returns false still counts as
        // current for load.
        status = st.getMatrix().state();
        switch (mode) {
        case MODE_ONE_TO_ONE:
            return fillStandard();
        case MODE_MIXED:
            return fillMixed();
        default:
            return false;
        }
    }

    /** fill the cache, standard version */
    private boolean fillStandard() {
    	// we can only load what is stored in the alignment
        int xmax = Math.min(ch.width, st.numcols() - ch.x);
        // Cells past the end of the alignment are not written and keep whatever they held before:
        // zeros after construction, old values after a reload.
        int ymax = Math.min(ch.height, st.numrows() - ch.y);
        for (int i = 0; i < ymax; i += 1) {
            for (int k = 0; k < xmax; k += 1) {
                try {
                    byte cc = st.getMatrix().get(ch.y + i, ch.x + k);
                    colorIndices[i][k] = cc;
                    residues[i][k] = cc;
                } catch (QMatrix.QMatrixError e) {
                    brireto.Error.error("QMatrixError @ access v=" + (ch.y + i)
                           + " h=" + (ch.x + k));
                    return false;
                }
            }
        }
        return true;
    }

    /** fill the cache, aminoacid mode version */
    private boolean fillMixed() {
        // Residues and colours are first copied as stored; translated regions then overwrite their
        // part of each row.
        fillStandard();
        // we can only load what is actually stored in the alignment
        int xmax = Math.min(ch.width, st.numcols() - ch.x);
        int ymax = Math.min(ch.height, st.numrows() - ch.y);
        for (int i = 0; i < ymax; i += 1) {
            // obtain a snapshot of the switchlist for the current
            // sequence.
            AminoSwitchList as = st.getHead(i + ch.y).switches;
            if (as.length() != 0) {
                // fill the arrays
                for (int ki = 0; ki < as.length(); ki += 1) {
                    // determine the portion of the row affected by this
                    // switch.
                    int p1 = as.getSwitchPos(ki);
                    // The last switch of a row runs to the end of the loaded part of the row.
                    int p2 = ch.x + xmax;
                    if (ki < as.length() - 1) {
                        p2 = as.getSwitchPos(ki + 1);
                    }
                    // Only the part of the switch region inside the loaded columns is translated.
                    // For example, p1 = 10, p2 = 50 and ch.x = 30 give start 30.
                    int start = Math.max(ch.x, p1);
                    int end = Math.min(ch.x + xmax, p2);
                    if (start < end) {
                        // determine what to do based on the switchmode
                        int amode = as.getSwitchMode(ki);
                        if (amode == 1) {
                            // two bases before and two after the affected
                            // region give the context for the translation
                            int frame = (start - p1) % 3;
                            if (frame != 0) {
                                frame = 3 - frame;
                            }
                            // If any flanking base cannot be read, for instance start below 2, the
                            // region keeps its untranslated values.
                            try {
                                byte l1 = st.getMatrix().get(i + ch.y,
                                        start - 2);
                                byte l2 = st.getMatrix().get(i + ch.y,
                                        start - 1);

                                byte t1 = st.getMatrix().get(i + ch.y, end);
                                byte t2 = st.getMatrix().get(i + ch.y, end + 1);
                                st
                                        .getGeneticCode()
                                        .bases2acidmulti(residues[i],
                                                start - ch.x, end - start,
                                                 frame, l1, l2, t1, t2, true);
                                st
                                        .getGeneticCode()
                                        .bases2acidmulti(colorIndices[i],
                                                start - ch.x, end - start,
                                                frame, l1, l2, t1, t2, false);
                                // invert the color index of the translated
                                // region
                                for (int j = start; j < end; j += 1) {
                                    // The negated index marks translated cells and must follow the
                                    // colour call, which writes plain indices.
                                    colorIndices[i][j - ch.x] = (byte) -(colorIndices[i][j
                                            - ch.x]);
                                }
                            } catch (QMatrix.QMatrixError e) {
                            }
                        } else if (amode == 2) {
                        	// gapless translation: gaps ('-') are skipped when
                        	// determining the frame and the adjacent bases
                        	try {
                                // first process to determine frame..
                                byte l1 = 63;
                                // l1 and l2 keep their start value when fewer than two non-gap
                                // bases lie between p1 and start.
                                byte l2 = 63;
                                int frame = 0;
                                for (int l = p1; l < start; l += 1) {
                                    byte nb = st.getMatrix().get(i + ch.y,
                                            l);
                                    if (nb != 45)
                                    {
                                        l1 = l2;
                                        l2 = nb;
                                        // Only non-gap bases advance the frame. For example, 5
                                        // bases with 2 gaps give frame 5 % 3 = 2, then 1.
                                        frame += 1;
                                    }
                                }
                                frame = frame % 3;
                        		if (frame != 0) {
                                    frame = 3 - frame;
                                }
                                // skip gaps to find the two bases following
                        		// the region
                        		int ep1 = end;
                                byte t1 = st.getMatrix().get(i + ch.y, ep1);
                                // The limit numcols - 2 leaves room for ep1 + 1, so the t2 search
                                // begins inside the matrix.
                                while (t1 == 45 && ep1 < st.getMatrix().numcols() - 2) {
                                    ep1 += 1;
                                    t1 = st.getMatrix().get(i + ch.y, ep1);
                                }
                                // t2 is searched from the column after t1, so t1 and t2 are always
                                // distinct columns.
                                ep1 += 1;
                                byte t2 = st.getMatrix().get(i + ch.y, ep1);
                                while (t2 == 45 && ep1 < st.getMatrix().numcols() - 1) {
                                    ep1 += 1;
                                    t2 = st.getMatrix().get(i + ch.y, ep1);
                                }
                                st
                                        .getGeneticCode().bases2acidmultigapless(
                                                residues[i], start - ch.x,
                                                end - start, frame, l1, l2, t1, t2, true);
                                st
                                        .getGeneticCode().bases2acidmultigapless(
                                                colorIndices[i], start - ch.x,
                                                end - start, frame, l1, l2, t1, t2, false);
                                // invert the color index of the translated
                                // region
                                for (int j = start; j < end; j += 1) {
                                	colorIndices[i][j - ch.x] = (byte) -(colorIndices[i][j
                                            - ch.x]);
                                }                            	                            	
                            } catch (QMatrix.QMatrixError e) {
                            }                            
                        }
                    }
                }
            }

        }
        return true;
    }

    /**
     * @return Returns the width.
     */
    public int numcols() {
        return st.numcols();
    }

    /**
     * @return Returns the height.
     */
    public int numrows() {
        return st.numrows();
    }

    public class EmptyMatrix extends Exception {
		private static final long serialVersionUID = 1L;
    }

    public class CacheAccessError extends Exception {
		private static final long serialVersionUID = 1L;
    }

    private byte get(int row, int col) throws CacheAccessError {
        if (row >= ch.y && row < ch.y + ch.height && col >= ch.x
                && col < ch.x + ch.width) {
            return residues[row - ch.y][col - ch.x];
        } else {
            throw new CacheAccessError();
        }
    }

    private byte getcolorindex(int row, int col) throws CacheAccessError {
        if (row >= ch.y && row < ch.y + ch.height && col >= ch.x
                && col < ch.x + ch.width) {
            return colorIndices[row - ch.y][col - ch.x];
        } else {
            throw new CacheAccessError();
        }
    }

    /**
     * Slow access to byte and colorindex for all given coordinates
     */
    public void read_combined_byte_and_cx_orig(byte[] buffer, int row, int col,
            int rows, int cols) throws CacheAccessError {
        for (int x = 0; x < rows; x += 1) {
            for (int y = 0; y < cols; y += 1) {
                // The buffer must hold 2*rows*cols bytes, with residues row by row and then the
                // colour indices. For example, rows 2 and cols 3 put residues in 0..5 and colours
                // in 6..11.
                buffer[x * cols + y] = get(row + x, col + y); // gets the letter
                buffer[rows * cols + x * cols + y] = getcolorindex(row + x, col
                        + y); // get the cxindex for the letter
            }
        }
    }
    /**
     * Better access to the array
     * @param buffer array to write in
     * @param row start row
     * @param col start col
     * @param rows number of rows
     * @param cols number of colums
     */

    public void read_combined_byte_and_cx(byte[] buffer, int row, int col,
            int rows, int cols) throws CacheAccessError {
        // The whole block is checked once, so nothing is written on failure. The per-cell version
        // can throw after partly filling the buffer.
        if (row < ch.y || row + rows > ch.y + ch.height || col < ch.x
                || col + cols > ch.x + ch.width) {
            throw new CacheAccessError();
        }
        for (int x = 0; x < rows; x += 1) {
            System.arraycopy(residues[row + x - ch.y], col - ch.x, buffer, x
                    * cols, cols); // gets the characters
            System.arraycopy(colorIndices[row + x - ch.y], col - ch.x, buffer,
                    ((x + rows) * cols), cols); // gets the cxindexes
        }
        return;
    }

    /**
     * load portion of selected region
     * */
    public boolean load(int Lx, int Ly, int Lwidth, int Lheight) {
        // A request larger than the fixed cache can never fit, so it is refused rather than
        // refilled.
        if (Lwidth > ch.width || Lheight > ch.height) {
            brireto.Error.error("NGCache.load out of range: access w="
                            + Lwidth + " h=" + Lheight + "; have w="
                            + ch.width + "h=" + ch.height);
            return false;
        }
        // The cached data is reused only if the matrix is unchanged and the request lies fully
        // inside the cache.
        if (st.getMatrix().state() == status) {
            boolean ausserhalb = Lx < ch.x || Ly < ch.y
                    || Lx + Lwidth > ch.x + ch.width
                    || Ly + Lheight > ch.y + ch.height;
            if (ausserhalb == false) {
                return true;
            }
        }
        // The cache is centred on the request. For example, ch.width 100, Lwidth 40 and Lx 200
        // give ch.x 170. The result is clamped at 0 but not at the far end, and fill loads only
        // what exists there.
        ch.x = Lx - (ch.width - Lwidth) / 2;
        if (ch.x < 0) {
            ch.x = 0;
        }
        ch.y = Ly - (ch.height - Lheight) / 2;
        if (ch.y < 0) {
            ch.y = 0;
        }
        setch(ch.x, ch.y, ch.width, ch.height);
        return fill();
       
	
    }
}
