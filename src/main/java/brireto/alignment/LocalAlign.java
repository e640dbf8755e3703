package brireto.alignment;

/**
 * 
 * Alignment of assembly ends with affine gap costs, computing the
 * minimum cost over all end positions.
 */
public class LocalAlign {

	private byte[] seqA;
	private byte[] seqB;
	private int[] val;
	
	private int mcst=-1;
	
	int ocounter;
	
	// directions for dynamic programming matrix
	private final int insDir=4;
	private final int delDir=2;
	private final int transDir=1;
	private final int insExtDir=16;
	private final int delExtDir=8;
	private final int anyInsDir=20;
	private final int anyDelDir=10;	
	
	private final int mismatchPenalty=10;
	private final int matchPenalty=0;
	
	private final int insOpenPenalty=10;
	private final int delOpenPenalty=10;
	private final int insExtPenalty=3;
	private final int delExtPenalty=3;
	
	/**
	 * Keeps '-' as an ordinary symbol, unlike the byte-array constructor, which strips it.
	 */
	public LocalAlign(String s, String t) {
		seqA = s.getBytes();
		seqB = t.getBytes();
	}
	
	public LocalAlign(byte[] b1, byte[] b2) {
		seqA = gapless(b1);
		seqB = gapless(b2);
	}
	
	public int[] getMatchVals() { return val; }
	
	private byte[] gapless(byte[] bt) {
		byte[] tmp = new byte[bt.length];
		int k=0;
		for (int i=0;i<bt.length;i++)
			if (bt[i]!='-') tmp[k++]=bt[i];
		byte[] ar = new byte[k];
		System.arraycopy(tmp, 0, ar, 0, k);
		tmp=null;
		return ar;
	}
	
	private final int imin(int[] ar) {
		int mm=ar[0];
		for (int i=1;i<ar.length;i++)
			if (ar[i]<mm) mm=ar[i];
		return mm;
	}
	
	public int mincost() { return mcst; }
	
	/**
	 * A must be non-empty, since row[1] and dirs[0] are written. Column 0 stays 0 and the minimum
	 * is taken over all end rows, so A is aligned in full against any stretch of B. mincost() is
	 * -1 and getMatchVals() null until this runs.
	 */
	public void calculate() {
		int m,n,i,j,mm,extra;
		boolean[] xt;
		int[] wert;
		byte dir;
		m = seqA.length;  // horizontal length
		n = seqB.length;  // vertical length
		val = new int[n+1];
		int[] row = new int[m+1]; // store only ONE row of values in full size
		byte[] dirs=new byte[m];  // store directions of current row values
		
		// first row
		row[0]=0; row[1]=insOpenPenalty; dirs[0]=insDir;
		for (i=2;i<=m;i++) {
			row[i]=row[i-1]+insExtPenalty;
			dirs[i-1]=insExtDir;
		}
		val[0]=row[m];
		
		// leftcol values are zero, never change!
		wert = new int[3];
		xt = new boolean[2];
		for (j=1;j<=n;j++) {
			extra = 0;
			row[0]=0;
			for (i=1;i<=m;i++) {
				// del is vertical (b)
				// ins is horizontal (a)
				xt[0] = (i>=2)&&((dirs[i-2] & (byte)anyInsDir)!=0); // item left was insert
				wert[0] = row[i-1]+ (xt[0]?insExtPenalty:insOpenPenalty);
				xt[1] = (j>=2)&&((dirs[i-1] & (byte)anyDelDir)!=0); // item above was del
				wert[1] = row[i]+ (xt[1]?delExtPenalty:delOpenPenalty);
				wert[2] = extra+cost(seqA[i-1],seqB[j-1]);
				
				// extra carries the old row[i], the diagonal for the next column.
				extra = row[i]; // remember this value for next row!!
				mm = imin(wert);
				row[i]=mm;
				dir=0;
				// set bits into dir - if there is an equiv min distance
				if (mm==wert[0]) 
					if (xt[0]) dir+=insExtDir;  // extend
					else dir+=insDir;           // at all
				if (mm==wert[1]) 
					if (xt[1]) dir+=delExtDir;
					else dir+=delDir;
				if (mm==wert[2]) dir+=transDir;
				dirs[i-1]=dir;				
			} // for i
			val[j]=row[m];
		} // for j
		mcst = val[0];
     	for (j=1;j<=n;j++) {
    		if (val[j]<mcst) mcst=val[j];
		}
	}
	
	// substitution cost, case-insensitive
	private int cost(byte x, byte y) {
	    if (Character.toUpperCase((char)x) ==
	    	Character.toUpperCase((char)y)) return matchPenalty;
	    return mismatchPenalty;
	}
	
}
