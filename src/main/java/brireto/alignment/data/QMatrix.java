package brireto.alignment.data;

import java.awt.Point;
import java.util.Arrays;

import brireto.BrireTo;
import brireto.BriretoConstants;
import brireto.BriretoUtil;
import brireto.prefs.GeneticCode;

/** 
 * Input, output and manipulation datatype, stores a matrix containing sequences.
 */
public class QMatrix {
	
	/**
	 * Number of cols.
	 */
	private int ncols;

	/**
	 * Number of rows.
	 */
	private int nrows;

	/**
	 * Backing data store, note that this array can be dense or spare.
	 */
	private byte[][] b;
	
	/**
	 * Used lengths of the rows in b, trailing unknowns ('?') are usually not counted.
	 */
	private int[] len;
	
	/** Modification counter. */
	private int status = 0;

	/**
	 * Object to represent behaviour when QMatrix fails due to out-of-bounds exception.
	 */
	public class QMatrixError extends Exception {
		/**
		 * This may never be serialized. Sorry. 
		 */
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Returns the modification counter.
	 */
	public int state() {
		return status;
	}

	/**
	 * Increments the modification counter.
	 */
	private void changed() {
		status++;
	}

	/**
	 * Create a new QMatrix object.
	 *
	 * @param nr	No of rows
	 * @param nc	No of columns
	 * @param spaceefficient	If set, rows start empty instead of being allocated with nc bytes.
	 * @throws QMatrixError		If the number of columns is too large
	 * */
	public QMatrix(int nr, int nc, boolean spaceefficient) throws QMatrixError {
		ncols = nc;
		nrows = nr;

		// Rows longer than 100000000 columns are refused; erweitereAuf and insert_rows apply the
		// same cap before allocating.
		if (nc > BriretoConstants.maxSequenceLength) throw new QMatrixError();

		b = new byte[nrows][];
		len = new int[nrows];
		for (int i = 0; i < b.length; i++) {
			// A space-efficient row starts with len 0, so get returns '?' for every column until
			// the row is grown.
			if (spaceefficient) b[i] = new byte[0];
			else b[i] = new byte[nc];
			// len starts at the allocated length, so a dense row counts its zero bytes as used
			// until compact or a write changes them.
			len[i] = b[i].length;
		}
	}

	/**
	 * Fills qmatrix with random bases.
	 */
	public void randomize() {
		char[] q = {'A', 'C', 'G', 'T', '-', '?'};
		int p;
		changed();
		for (int i = 0; i < b.length; i++)
			for (int j = 0; j < len[i]; j++) {
				p = BrireTo.zufall.nextInt(4);
				b[i][j] = (byte) q[p];
			}
	}

	/**
	 * Returns length. (This will not work as expected, if you inserted unknowns right out of the scope)
	 */
	public int numcols() {
		return ncols;
	}

	/**
	 * Returns number of rows.
	 */
	public int numrows() {
		return nrows;
	}

	/**
	 * Returns the sequence length of row i.
	 *
	 * @throws QMatrixError if index is out of bounds*/
	public int seqlen(int i) throws QMatrixError {
		if ((i < 0) || (i >= numrows())) throw new QMatrixError();
		return len[i];
	}

	/**
	 * Needs to be called after insertion and deletion operations.
	 */
	public void update_dimensions() {
		ncols = 0;
		for (int i = 0; i < nrows; i++) {
			try {
				// compact throws only for a row index out of range, and i stays within 0..nrows-1
				// here.
				compact(i);
			}
			catch (QMatrixError e) {
			}
			;
			// ncols becomes the longest compacted row. For example, used lengths 5, 8 and 3 give
			// ncols 8.
			if (len[i] > ncols) ncols = len[i];
		}
	}

	/**
	 * Deletes assigned memory out of scope.
	 */
	public void reduce_size_in_memory() {
		changed();
		// update_dimensions compacts every row first, so the trimmed copies below also drop
		// trailing '?'.
		update_dimensions();
		for (int i = 0; i < nrows; i++)
			if (len[i] < b[i].length) {
				byte[] trimmed = new byte[len[i]];
				System.arraycopy(b[i], 0, trimmed, 0, len[i]);
				b[i] = null;
				b[i] = trimmed;
			}
	}

	/**
	 * Deletes trailing unknown characters.
	 * @param i row
	 * @throws QMatrixError
	 */
	private void compact(int i) throws QMatrixError {
		if ((i < 0) || (i >= numrows())) throw new QMatrixError();
		changed();
		int l;
		// Trailing '?' are dropped only from len; the bytes stay in b[i]. For example "AC??" with
		// len 4 becomes len 2, and an all-'?' row gets len 0.
		for (l = len[i]; (l > 0) && (b[i][l - 1] == '?'); l--);
		len[i] = l;
	}

	/**
	 * Returns a single cell.
	 * Values larger than the maximum column return
	 * the byte code for undefined ('?').
	 *
	 * @throws QMatrixError if index is out of bounds
	 * */
	public byte get(int rw, int cl) throws QMatrixError {

		if (rw < 0 || rw >= numrows()) throw new QMatrixError();
		// Cells past the used length read as '?', which matches what compact removed, even where
		// capacity remains.
		if (cl < 0 || cl >= len[rw]) return (byte) '?';

		return b[rw][cl];
	}

	/**
	 * Sets a cell to a value.
	 *
	 * @throws QMatrixError if index is out of bounds
	 */
	public void set(int rw, int cl, byte ch) throws QMatrixError {

		// set never grows a row; a column at or beyond the used length throws, so callers insert
		// first.
		if (cl < 0 || cl >= len[rw]) throw new QMatrixError();
		if (rw < 0 || rw >= numrows()) throw new QMatrixError();
		b[rw][cl] = ch;

		changed();
	}

	/**
	 * Sets an entire row to a value.
	 *
	 * @throws QMatrixError if index is out of bounds
	 */
	public void setrowto(int zeile, byte[] bases) throws QMatrixError {
		if ((zeile < 0) || (zeile >= numrows())) throw new QMatrixError();
		//mache bases kompakt
		int i;
		// Trailing '?' of bases are not stored; for example "AC-??" stores 3 bytes with len 3.
		for (i = (bases.length - 1); (i >= 0) && (bases[i] == '?'); i--);
		if (i >= 0) {
			// The row gets its own copy, so later changes to bases do not reach the matrix.
			b[zeile] = new byte[i + 1];
			System.arraycopy(bases, 0, b[zeile], 0, i + 1);
			len[zeile] = i + 1;
		}
		else {
			// Empty or all-'?' input keeps the old array but sets len 0, so the row reads as all
			// unknown.
			len[zeile] = 0;
		}
		changed();
	}

	/**
	 * Sets an range of cells to a value.
	 *
	 * @param ch		Value to set
	 * @param n 		Length
	 * @throws QMatrixError 	if index is out of bounds
	 */
	public void set(int rw, int cl, byte[] ch, int n) throws QMatrixError {
		// The range must lie inside the used length; this overload never grows the row.
		if ((cl < 0) || ((cl + n - 1) >= len[rw])) throw new QMatrixError();
		System.arraycopy(ch, 0, b[rw], cl, n);
		changed();
	}

	/**
	 * Copies data from a specified area into a byte array
	 * Values larger than the maximum column return
	 * the byte code for undefined ('?').
	 *
	 * @param h 		Column address
	 * @param v 		Row address
	 * @param target 	Target array
	 * @param off		Offset
	 * @param n 		Length
	 */
	public void read(int h, int v, byte[] target, int off, int n) throws QMatrixError {
		// n == 0 returns before any bounds check, so any h or v is accepted then.
		if (n == 0) return;
		if ((n < 0) || (h < 0)) throw new QMatrixError();

		// How far to the end
		int dis = len[v] - (h);

		// Entirely within data
		if (dis >= n) System.arraycopy(b[v], h, target, off, n);
			// Reaching beyond the end of data
		else if (dis > 0) {
			// Copies the dis stored bytes and pads the rest with '?'; for example len 10, h 8, n 5
			// copies 2 bytes and pads 3.
			System.arraycopy(b[v], h, target, off, dis);
			Arrays.fill(target, off + dis, off + n, (byte) '?');
		}
		// Behind the end of data
		else Arrays.fill(target, off, off + n, (byte) '?');
	}

	/**
	 * Helpfunction for the save into file.
	 * An array buffer is updated by successive calls
	 * until nothing else could be read and insert.
	 */
	public int readNextSplice(Point p, char[] buf) {
		// 20 chars hold one "\FE" count ":" escape plus "\FF". Returns -1 for bad arguments, 0
		// once all rows are written, otherwise the number of chars written, with p advanced.
		if ((buf.length < 20) || (p.y < 0) || (p.x < 0)) return -1;
		if (p.y >= numrows()) return 0;

		int bp = 0;
		// already behind sequence?
		if (p.x >= len[p.y]) {
			// write remaining columns, then go to next line
			int rest = numcols() - p.x;
			// Columns between the row's end and the matrix width are written as one "\FE" escape.
			// "\FF" then ends the row and p moves to column 0 of the next row.
			if (rest > 0) {
				buf[bp++] = '\\';
				buf[bp++] = 'F';
				buf[bp++] = 'E';
				char ch;
				// Digits come out least significant first; for example 120 is written as "021".
				for (; rest > 0; rest = (rest - ch) / 10) {
					ch = (char) (rest % 10);
					buf[bp++] = (char) (ch + '0');
				}
				buf[bp++] = ':';
			}
			buf[bp++] = '\\';
			buf[bp++] = 'F';
			buf[bp++] = 'F';
			p.x = 0;
			p.y++;
			return bp;
		}

		// are we at start of entry? -> mark leading unknowns
		if (p.x == 0) {
			int lead = 0;

			try {
				// Counts leading '?' among the stored cells; the empty catch covers only the row-index
				// check in get.
				for (; lead < len[p.y] && get(p.y, lead) == (byte) '?'; lead++);
			}
			catch (QMatrixError e) {
			}
			;

			// Only runs of more than 20 leading '?' are escaped. Shorter runs are written as plain
			// '?' by the loop below. After the escape, p.x skips the whole run.
			if (lead > 20) {
				int olead = lead;

				buf[bp++] = '\\';
				buf[bp++] = 'F';
				buf[bp++] = 'E';
				char ch;
				for (; lead > 0; lead = (lead - ch) / 10) {
					ch = (char) (lead % 10);
					buf[bp++] = (char) (ch + '0');
				}
				buf[bp++] = ':';
				p.x += olead;
				return bp;
			}
		}

		// Stops 3 chars short of the end because one cell can expand to a 3-char escape.
		while (bp < buf.length - 3) {
			char ch = (char) b[p.y][p.x];
			// do special char transformation
			if ((ch > ' ') && (ch < 127) && (ch != '<') && (ch != '\\')) {	// '<' => wegen HTML in der Title-Zeile, '\\' => Spezialzeichen
				// A literal '.' needs an escape because a plain '.' in the output means "same as
				// the row above".
				if (ch == '.') { // periods are written special to not interfere matrix marks
					buf[bp] = '\\';
					buf[bp + 1] = 'F';
					buf[bp + 2] = 'A';
					bp += 3;
				}
				else {
					// if same character occurs above, write '.' instead
					if ((p.y > 0) && (p.x < len[p.y - 1]) && (b[p.y - 1][p.x] == ch)) ch = '.';
					buf[bp] = ch;
					bp++;
				}
			}
			else {
				char[] sonder = BriretoUtil.CharToString(ch);
				buf[bp] = sonder[0];
				buf[bp + 1] = sonder[1];
				buf[bp + 2] = sonder[2];
				bp += 3;
			}
			p.x++;
			// The loop ends at the used length; the next call then emits the "\FE"/"\FF" tail for
			// this row.
			if (p.x >= len[p.y]) break;
		}
		return bp;
	}

	/**
	 * Tests whether all characters in the specified region are only gaps or unknowns.
	 */
	private boolean only_gapsandunknown(int v, int h, int m, int n) throws QMatrixError {
		// Only the row range is checked. Columns go through get, so cells past a row's end count
		// as unknown and pass.
		if ((v < 0) || (v + m > numrows())) throw new QMatrixError();
		for (int i = v; i < v + m; i++)
			for (int k = h; k < h + n; k++) {
				byte ch = get(i, k);
				if ((ch != '-') && (ch != '?')) return false;
			}
		return true;
	}

	/**
	 * Tests whether all characters in the specified region are only gaps
	 */
	private boolean only_gaps(int v, int h, int m, int n) throws QMatrixError {
		if ((v < 0) || (v + m > numrows())) throw new QMatrixError();
		for (int i = v; i < v + m; i++)
			for (int k = h; k < h + n; k++) {
				byte ch = get(i, k);
				// Both '?' and cells past the used length fail this test; only '-' passes.
				if (ch != '-') return false;
			}
		return true;
	}

	/**
	 * Enlarges the internal data structure of a row to new length INCLUDING TRAILING GAPS.
	 * @param v row
	 * @param n length
	 * @throws QMatrixError
	 */
	private void erweitereAuf(int v, int n) throws QMatrixError {
		if ((v < 0) || (v >= numrows())) throw new QMatrixError();
		// Grows capacity only. compact runs first, so len is the trimmed length, and bytes beyond
		// it are zero until filled.
		if (n <= b[v].length) return;
		else {
			if (n > BriretoConstants.maxSequenceLength) throw new QMatrixError();
			compact(v);
			byte[] bn = new byte[n];
			System.arraycopy(b[v], 0, bn, 0, len[v]);
			b[v] = bn;

			changed();
		}
	}

	/**
	 * Enlarges a row, filling it with unknowns ('?').
	 * @param v row
	 * @param n length
	 * @throws QMatrixError
	 */
	private void auffuellen(int v, int n) throws QMatrixError {
		if ((v < 0) || (v >= numrows())) throw new QMatrixError();

		if (n <= len[v]) return;
		else {
			erweitereAuf(v, n);
			// Pads from the current len; for example len 3 and n 6 make cells 3..5 '?' and len 6.
			Arrays.fill(b[v], len[v], n, (byte) '?');
			len[v] = n;
			if (n > ncols) ncols = n;
			changed();
		}
	}

	/**
	 * Reverts sub-array of a given array.
	 *
	 * @param a		Array to be changed
	 * @param n 		Used length of the array
	 * @param pos		Start of subarray
	 * @param num 	Length of subarray
	 */
	private static void array_reverse_order(byte[] a, int n, int pos, int num) {
		// A range outside 0..n is ignored without error.
		if (pos + num > n || pos < 0) return;

		for (int i = 0; i < num / 2; i++) {
			byte swp;
			swp = a[pos + i];
			a[pos + i] = a[pos + num - 1 - i];
			a[pos + num - 1 - i] = swp;
		}
	}

	/**
	 * Takes a region from an array and moves it by sh positions within the same array.
	 * @param a		Array to be changed
	 * @param n 		Used length of the array
	 * @param pos		Start shift
	 * @param num 	Length of subarray
	 * @param sh 		Shift value
	 */
	private static void array_shift(byte[] a, int n, int pos, int num, int sh) {
		if (num < 0) return;
		// Rotation by three in-place reversals. For example block "AB" followed by "xyz" with sh
		// 3: "BA", "zyx", then the whole "BAzyx" reversed gives "xyzAB".
		if (sh > 0) {
			array_reverse_order(a, n, pos, num);
			array_reverse_order(a, n, pos + num, sh);
			array_reverse_order(a, n, pos, num + sh);
		}
		else if (sh < 0) {
			// For negative sh, the -sh cells before pos end up behind the block.
			array_reverse_order(a, n, pos + sh, -sh);
			array_reverse_order(a, n, pos, num);
			array_reverse_order(a, n, pos + sh, num - sh);
		}
	}

	/**
	 * Checksum, a position-weighted sum of the row's bytes reduced modulo 26643263.
	 * This function removes trailing '?' as a side-effect.
	 * @param i	index of row
	 * @return  checksum
	 */
	public int checksimple(int i) throws QMatrixError {
		// If this row defined the width, the dimensions need to be recomputed
		int l = len[i];
		compact(i);
		// compact may shrink the widest row, so ncols is recomputed when this row set it.
		if (l == ncols) update_dimensions();

		int cs = 0;
		int md = 26643263;

		for (int k = 0; k < len[i]; k++) {
			// For example "AC" gives 0*65 + 1*67 = 67. Byte 0 never contributes.
			cs += k * get(i, k);
			while (cs > md) cs -= md;
		}
		return cs;
	}

	
	/**
	 * Deletes a row.
	 *
	 * @param k			row addr
	 * @throws QMatrixError 	if index is out of bounds
	 */
	public void delete_row(int k) throws QMatrixError {
		if ((k < 0) || (k >= numrows())) throw new QMatrixError();

		// When the last row goes, the one-slot arrays stay with a null row; loops bounded by nrows
		// do not reach it.
		if (nrows != 1) {
			// new array
			byte[][] bneu = new byte[nrows - 1][];
			int[] lenneu = new int[nrows - 1];
			// copy before the deleted one over
			int i = 0;
			for (i = 0; i < k; i++) {
				bneu[i] = b[i];
				lenneu[i] = len[i];
			}
			// copy after the deleted one over
			b[k] = null;
			for (i = k + 1; i < nrows; i++) {
				bneu[i - 1] = b[i];
				lenneu[i - 1] = len[i];
			}
			// adjust new array
			b = bneu;
			len = lenneu;
			nrows--;
		}
		else {
			b[0] = null;
			len[0] = 0;
			nrows = 0;
		}

		update_dimensions();
		changed();
	}

	/**
	 * Deletes a range of cells from the data matrix.
	 *
	 * @param v 		Row offset
	 * @param x 		Column offset
	 * @param m 		Number of rows
	 * @param n  		Number of columns
	 * @throws QMatrixError 	if index is out of bounds
	 */
	public void delete(int v, int x, int m, int n) throws QMatrixError {
		if ((v < 0) || (v + m > numrows())) throw new QMatrixError();
		for (int i = v; i < v + m; i++) {
			// d counts the stored cells right of the range. For example len 10, x 2, n 3 gives d
			// 5: cells 5..9 move to 2..6 and len becomes 7. A range reaching past the end
			// truncates at x.
			int d = len[i] - (x + n);
			if (d > 0) {
				System.arraycopy(b[i], x + n, b[i], x, d);
				len[i] -= n;
			}
			else if (x < len[i]) len[i] = x;
		}
		update_dimensions();
		changed();
	}
	
	/**
	 * Removes a range of cells from the data matrix if it contains only gaps or unknowns.
	 *
	 * @param v 		Row offset
	 * @param x 		Column offset
	 * @param m 		Number of rows
	 * @param n  		Number of columns
	 * @return true if something has been deleted, else no
	 * @throws QMatrixError 	if index is out of bounds
	 */
	public boolean delete_onlygapsandunknown(int v, int x, int m, int n) throws QMatrixError {
		// Cells past a row's end count as unknown, so a rectangle overhanging short rows can still
		// be deleted.
		if (only_gapsandunknown(v, x, m, n)) {
			delete(v, x, m, n);
			changed();
			return true;
		}
			return false;
	}

	/**
	 * Inserts a token into the matrix.
	 *
	 * @param v 		Row offset
	 * @param x 		Column offset
	 * @param ch 		Value to be inserted
	 * @param m 		Number of rows
	 * @param n  		Number of cols
	 * @throws QMatrixError 	if index is out of bounds
	 */
	public void insert(int v, int x, byte ch, int m, int n) throws QMatrixError {
		if ((v < 0) || (v + m > numrows())) throw new QMatrixError();
		for (int i = v; i < v + m; i++) {
			// Compacting first makes an insert into a trailing '?' tail append rather than shift.
			compact(i);
			// append?
			if (x >= len[i]) {
				// Pads with '?' up to x + n, and the fill below then overwrites x..x+n-1. For
				// example len 3, x 5, n 2 gives '?' at 3 and 4, ch at 5 and 6, and len 7.
				auffuellen(i, x + n);
			}
			else {
				erweitereAuf(i, len[i] + n);
				// Capacity is grown to len + n first, so the tail can move right by n in place.
				System.arraycopy(b[i], x, b[i], x + n, len[i] - x);
				len[i] += n;
			}

			Arrays.fill(b[i], x, x + n, ch);

			if (len[i] > ncols) ncols = len[i];
		}
		changed();
	}

	/**
	 * Inserts gaps into a rectangle given.
	 *
	 * @param v 		Line address
	 * @param x 		Column address
	 * @param m 		Number of lines
	 * @param n			Number of cols
	 */
	public void insertgaps(int v, int x, int m, int n) throws QMatrixError {
		if ((v < 0) || (v + m > numrows())) throw new QMatrixError();

		for (int i = v; i < v + m; i++) {
			compact(i);
			// append?
			if (len[i] <= x) {
				auffuellen(i, x + n);
			}
			else {
				erweitereAuf(i, len[i] + n);
				System.arraycopy(b[i], x, b[i], x + n, len[i] - x);
				len[i] += n;
			}

			byte ch = '-';

			// note: this is wrong with gappable multicharacters! you'd need to look right and left of the rectangle, not just at the borders.
			if ((get(i, x - 1) == '?') || (get(i, x) == '?')) ch = '?';

			// get(i, x - 1) returns '?' for x = 0, so gaps inserted at column 0 become '?'.
			Arrays.fill(b[i], x, x + n, ch);

			if (len[i] > ncols) ncols = len[i];
		}
		changed();
	}

	/**
	 * Instered a rectangle.
	 *
	 * @param v			Line address
	 * @param x			Column address
	 * @param ar 		Rectangle
	 * @param m 		Number of lines
	 * @param n 		Number of columns
	 * @throws QMatrixError 	if index is out of bounds
	 */
	public void insert(int v, int x, byte[] ar, int m, int n) throws QMatrixError {
		if ((v < 0) || (v + m > numrows())) throw new QMatrixError();
		for (int i = v; i < v + m; i++) {
			compact(i);
			// append?
			if (x >= len[i]) {
				auffuellen(i, x + n);
			}
			else {
				erweitereAuf(i, len[i] + n);
				System.arraycopy(b[i], x, b[i], x + n, len[i] - x);
				len[i] += n;
			}

			// ar is row-major with n bytes per row. compact afterwards trims the row if its piece
			// ends in '?'.
			System.arraycopy(ar, (i - v) * n, b[i], x, n);
			compact(i);

			if (len[i] > ncols) ncols = len[i];
		}
		changed();
	}


	/**
	 * Inserts m new rows at row v. Each new row is filled with unknowns up to
	 * x_offset, followed by n bytes taken from ar.
	 *
	 * @param v			Row offset
	 * @param x_offset	Position in row
	 * @param ar 		Text array to be inserted
	 * @param m 		Number of rows
	 * @param n 		Number of cols
	 * @throws QMatrixError 	if index is out of bounds
	 */
	public void insert_rows(int v, int x_offset, byte[] ar, int m, int n) throws QMatrixError {
		// v may equal numrows, which appends the new rows at the end.
		if ((v < 0) || (v > numrows())) throw new QMatrixError();

		byte[][] bneu = new byte[nrows + m][];
		int[] lenneu = new int[nrows + m];

		int i = 0;
		for (i = 0; i < v; i++) {
			bneu[i] = b[i];
			lenneu[i] = len[i];
		}

		int l1 = x_offset + n;
		if (l1 > ncols) {
			if (l1 > BriretoConstants.maxSequenceLength) throw new QMatrixError();
			ncols = l1;
		}

		for (i = v; i < v + m; i++) {
			lenneu[i] = l1;

			bneu[i] = new byte[l1];
			// Each new row is x_offset '?' followed by n bytes of ar, row-major. update_dimensions
			// below trims any trailing '?'.
			Arrays.fill(bneu[i], 0, x_offset, (byte) '?');
			System.arraycopy(ar, n * (i - v), bneu[i], x_offset, n);
		}

		for (i = v + m; i < (nrows + m); i++) {
			bneu[i] = b[i - m];
			lenneu[i] = len[i - m];
		}

		b = bneu;
		len = lenneu;
		nrows += m;

		update_dimensions();

		changed();
	}


	/**
	 * Revert order, i.e. read the rows backwards.
	 * @param pos	start row index
	 * @param num
	 * @throws QMatrixError 	if index is out of bounds
	 */
	public void rows_reverse_order(int pos, int num) throws QMatrixError {
		// num / 2 swaps, so num 0 or 1 leaves the rows unchanged.
		if ((pos + num > numrows()) || (pos < 0)) throw new QMatrixError();

		for (int i = 0; i < num / 2; i++) {
			byte[] swp = b[pos + i];
			b[pos + i] = b[pos + num - 1 - i];
			b[pos + num - 1 - i] = swp;

			int isw = len[pos + i];
			len[pos + i] = len[pos + num - 1 - i];
			len[pos + num - 1 - i] = isw;
		}

		changed();
	}

	/**
	 * Ordnet die Zeilen ab pos gemäß der Permutation perm um.
	 *
	 * @param pos		erste Zeile
	 * @param perm		die anzuwendende Permutation
	 * @param reverse	true, falls die Permutation umgekehrt angewendet werden soll
	 */
	public void rows_apply_permutation(int pos, int[] perm, boolean reverse) throws QMatrixError {
		// perm is indexed by 0..perm.length-1. Forward, row pos+i takes old row pos+perm[i];
		// reverse applies the inverse. For example perm {2,0,1} turns A,B,C into C,A,B forward and
		// into B,C,A in reverse.
		if ((pos + perm.length > numrows()) || (pos < 0)) throw new QMatrixError();
		byte[][] bneu;
		int[] lenneu;

		bneu = new byte[perm.length][];
		lenneu = new int[perm.length];

		for (int i = 0; i < perm.length; i++) {
			bneu[i] = b[pos + i];
			lenneu[i] = len[pos + i];
		}

		if (reverse) {
			for (int i = 0; i < perm.length; i++) {
				b[pos + perm[i]] = bneu[i];
				len[pos + perm[i]] = lenneu[i];
			}
		}
		else
			{
			for (int i = 0; i < perm.length; i++) {
				b[i + pos] = bneu[perm[i]];
				len[i + pos] = lenneu[perm[i]];
			}
		}

		changed();
	}


	/**
	 * Moves a block of num rows starting at pos by sh rows.
	 * @param pos			Ausgangsadresse
	 * @param num 	Anzahl
	 * @param sh 		Zeilenverschiebung
	 */
	public void rows_shift(int pos, int num, int sh) throws QMatrixError {
		//Anzahl darf nicht negativ sein
		if (num < 0) throw new QMatrixError();
		// Same three-reversal rotation as array_shift; rows_reverse_order does the bounds checks.
		if (sh > 0) {
			rows_reverse_order(pos, num);
			rows_reverse_order(pos + num, sh);
			rows_reverse_order(pos, num + sh);
		}
		else if (sh < 0) {
			rows_reverse_order(pos + sh, -sh);
			rows_reverse_order(pos, num);
			rows_reverse_order(pos + sh, num - sh);
		}

		changed();
	}

	/**
	 * Shifts a block of columns within its rows.
	 * @param v 		Startreihe des Blocks
	 * @param x 		Startspalte des Blocks
	 * @param sh 		Spaltenverschiebung (darf negativ sein)
	 * @param m 		Anzahl Zeilen im Block
	 * @param n			Spaltenanzahl
	 */
	public void shift(int v, int x, int sh, int m, int n) throws QMatrixError {
		if ((v < 0) || (v + m > numrows()) || (n <= 0) || (m <= 0)) throw new QMatrixError();
		int mxp = x + n;

		// A right shift pads rows to x + n + sh so the rotation stays inside the used length.
		if (sh > 0) mxp += sh;

		for (int i = v; i < v + m; i++) {
			// ausweiten
			auffuellen(i, mxp);
			// schieben
			array_shift(b[i], len[i], x, n, sh);
		}
		// Recomputes ncols and trims trailing '?' left by the padding or the shift.
		update_dimensions();
		changed();
	}
	
	
	/**
	 * Verschiebe einen rechteckigen Block um sh Spalten, sofern der Block oder der
	 * überstrichene Bereich nur aus Gaps besteht.
	 *
	 * @param v		Zeilenadresse des Blocks
	 * @param x 		Spaltenadresse des Blocks
	 * @param sh  	Anzahl Spalten, um die der Block bewegt werden soll. positiv => nach rechts
	 * @param m 	Anzahl Zeilen im Block
	 * @param n		Anzahl Spalten im Block
	 * @return true wenn was verschoben wurde
	 */
	public boolean shift_nointerchange(int v, int x, int sh, int m, int n) throws QMatrixError {
		if ((v < 0) || (v + m > numrows()) || (n <= 0) || (m <= 0)) throw new QMatrixError();

		boolean b1 = false, b2 = false;

// -- nur schieben, wenn man auf einer Seite einen gap dazustraucheln kann
		if (sh > 0) {
			// A right shift is allowed if the block, or the sh cells it moves over, are all '-'. A
			// left shift checks the -sh cells before x instead; '?' never qualifies.
			b1 = only_gaps(v, x, m, n);
			b2 = only_gaps(v, x + n, m, sh);
		}
		else if (sh < 0) {
			b1 = only_gaps(v, x + sh, m, -sh);
			b2 = only_gaps(v, x, m, n);
		}
		if (!(b1 || b2)) return false;

		shift(v, x, sh, m, n);
		changed();

		return true;
	}

	/**
	 * Reverse-complements a rectangular block of the data matrix.
	 *
	 * @param v 		Row offset
	 * @param h 		Column offset
	 * @param m 		Number of rows
	 * @param n 		Number of columns
	 */
	public void reversecomplement(int v, int h, int m, int n) throws QMatrixError {
		if ((v < 0) || (v + m > numrows())) throw new QMatrixError();
		int y;

		for (y = v; y < v + m; y++) {
			// Padding keeps the block inside the used length; array_reverse_order would otherwise
			// ignore it.
			auffuellen(y, h + n);
			array_reverse_order(b[y], len[y], h, n);
			BriretoUtil.complement(b[y], len[y], h, n);
		}
		update_dimensions();
		changed();
	}

	/**
	 * Interprets this Matrix as DNA-Sequence and writes it as
	 * Amino-Acids/Proteins back to the matrix with set parameters.
	 *
	 * @param gcd		The Genetic code dialect which should be used.
	 * @param frame		Specifies the translation frame: 0 to start at the first base, 1 to start at the second base,
	 * 					or 2 to start at the third base.
	 */
	public void convertToAminos(GeneticCode gcd, int frame) {
		// For example 10 columns with frame 1 give 3 codons. Short rows read '?' past their end
		// through read.
		int newcols = (numcols() - frame) / 3;
		byte[] am = new byte[3];
		byte[] nr;

		for (int y = 0; y < numrows(); y++) {
			nr = new byte[newcols];

			for (int x = 0; x < newcols; x++) {
				try {
					read(frame + x * 3, y, am, 0, 3);
				}
				catch (QMatrixError e) {
				}
				nr[x] = gcd.bases2acid(am, 0, 3);
			}
			// Every row is replaced by exactly newcols bytes, without compacting.
			b[y] = nr;
			len[y] = newcols;
		}
		ncols = newcols;
		changed();
	}
}
