/*
 * Globally aligns two byte sequences by dynamic programming, with a 10-point gap opening and a
 * 1-point extension, then backtracks to at most two optimal alignments. calculate fills a cost
 * matrix and per-cell direction bitmasks in dirs; optimalAlignments turns the bitmasks into move
 * lists; the apply and print methods render the first one. calculate must run before quality,
 * applyFirstBestAlignment or the print methods.
 */
package brireto.alignment;

import java.util.LinkedList;

import brireto.BriretoUtil;

// hiermit soll vor allem auch Speicher gespart werden
// daher wird ein eigenes Matrixformat verwendet


public class PairAlignRight {

  private byte[] seqA;
  private byte[] seqB;
  /**
   * Move bitmask per cell, with dirs[i-1][j-1] belonging to cost cell (i,j); ties set several
   * bits, which lets the traceback branch.
   */
  private byte[][] dirs;  
  private float mcst = -1;

  /**
   * Filled by optimalAlignments in the order paths complete; null before it runs.
   */
  private LinkedList<Alignment> alignments = null;

  public String sa = null;
  public String sb = null;

  /**
   * Moves of the current path, stored end first; m+n entries suffice because every move consumes
   * at least one character.
   */
  private byte [] albuf;
  int ocounter;

  /**
   * insDir consumes one A character, delDir one B character, and transDir one of each; the Ext
   * bits mark a gap step that continues a gap.
   */
  public static final int insDir    =  4;
  public static final int delDir    =  2;
  public static final int transDir  =  1;
  public static final int insExtDir = 16;
  public static final int delExtDir =  8;
  private static final int anyInsDir = 20; // Kombination aus insDir und insExtDir
  private static final int anyDelDir = 10; // Kombination aus delDir und delExtDir

  /**
   * Restrictions passed down the traceback: after an extension step, the next step must be the
   * same kind of gap.
   */
  private static final int FORCE_INS = 1;
  private static final int FORCE_DEL = 2;
  private static final int ANY       = 3;
  
  // reasonable penalties for DNA/RNA
  private static final int mismatchPenalty = 10;
  private static final int matchPenalty    = 0;
  private static final int insOpenPenalty  = 10;    // vor einem Block von Einfuegungen in A
  private static final int delOpenPenalty  = 10;   
  private static final int insExtPenalty   = 1;     // Erweiterung der Einfuegung
  private static final int delExtPenalty   = 1;

  public PairAlignRight(String a, String b) {
    seqA = a.getBytes();
    seqB = b.getBytes();
  }
  
  public PairAlignRight(byte [] a, byte[] b) {
    seqA = gapless(a,0,a.length);
    seqB = gapless(b,0,b.length);
  }
  
  /**
   * Packs the bytes that are not '-' into a new array, so A-C- becomes AC.
   */
  private byte [] gapless(byte [] bt, int from, int num) {
    byte [] tmp = new byte [num];
    int k = 0;
    for(int i=0; i<num;++i) 
      if(bt[i+from] != '-')
	tmp[k++] = bt[i+from];
    byte [] ar = new byte[k];
    System.arraycopy(tmp,0,ar,0,k);
    tmp = null;
    return ar;
  }
  
  public class tooMany extends Exception {
    private static final long serialVersionUID = 1L;
  }

  private final float fmin(float [] ar) {
    float mm = ar[0];
    for(int i=1;i<ar.length;++i)
      if(ar[i] < mm)
	mm = ar[i];
    return mm;
  }
  
  public float mincost() {
    return mcst;
  }
  
  public float quality() {
    Alignment alx = alignments.getFirst();
    return alx.quality();
  }

  public class Alignment {
    public byte [] d;
    
    Alignment(int n) {
      d = new byte[n];
    }
    
    /**
     * Counts runs of non-transDir moves, with adjacent ins and del steps forming one run. For d =
     * [1,4,4,1,2], the runs at indices 1–2 and 4 give 2.
     */
    float quality() {
      int ngap = 0;
      int lasti;
      for(int i=0;i<d.length;++i) {
	lasti = i;
	while(d[i] != transDir) {
	  ++i;
	  if(i >= d.length)
	    break;
	}
	if(i > lasti)
	  ++ngap;
      }
      return ngap;
    }
  }
    
  public Alignment calculate() {
      
    int m = seqA.length, n = seqB.length;

    // dirs has no border, while C has row 0 and column 0 for prefixes aligned against nothing.
    dirs = new byte[m][];
    
    int [][] C = new int[m+1][];
    for(int i=0;i<m;++i) {
      dirs[i] = new byte[n];
      C[i] = new int[n+1];
    }
    C[m] = new int[n+1];

    // Column 0 costs 1 per A character, with no opening charge.
    C[0][0] = 0;
    C[1][0] = 1;
    for(int i=2;i<=m;++i)
      C[i][0] = C[i-1][0]+1; // Alles von rechts nach links! (0,0) oben links (m,n) unten rechts
    
    float [] wert = new float[3]; // genug!

    boolean [] xt = new boolean [2]; // right-shifted opening penalty
    float mm;

    for(int j=1;j<=n;++j) {

      // Row 0 costs 10 for the first B character and then 1 each, so C[0][2]=11.
      C[0][j] = C[0][j-1]+ ((j == 1)? insOpenPenalty: insExtPenalty);

      for(int i=1;i<=m;++i) {

	// This is an extension when the cell above, (i-1,j), whose bitmask is dirs[i-2][j-1], was
	// reached by an insertion.
	xt[0] = (i >= 2) && ((dirs[i-2][j-1] & anyInsDir) != 0);
	wert[0] = C[i-1][j] + (xt[0] ? insExtPenalty : insOpenPenalty);

	xt[1] = (j >= 2) && ((dirs[i-1][j-2] & anyDelDir) != 0); 
	// Example: with m=1, C[1][0]=1 makes wert[1] at (1,1) equal 2, which is below the 10 of a
	// mismatch.
	if(i == m) // treat rightmost deletions as extensions as insertions
	           // if they do not traditionally begin
	  wert[1] = C[i][j-1] + delExtPenalty;
	else
	  wert[1] = C[i][j-1] + (xt[1] ? delExtPenalty : delOpenPenalty);

	float subcost = cost(seqA[i-1],seqB[j-1]);
	wert[2] = C[i-1][j-1] + subcost;
	// Ties keep every minimal move; for example, substitution tying with an insertion opening
	// gives dir 5.
	mm = fmin(wert);
	C[i][j] = (int) mm;

	byte dir = 0;
	if(mm == wert[0]) {
	  if(xt[0])
	    dir += insExtDir; // extension
	  else
	    dir += insDir; // open a new insertion
	}

	if(mm == wert[1]) {
	  if(xt[1])
	    dir += delExtDir; // extension
	  else 
	    dir += delDir;    // open a new deletion
	}

	if(mm == wert[2]) 
	  dir += transDir;
	  

	dirs[i-1][j-1] = dir;
      }
    }
    
    mcst = C[m][n];
    
    // tooMany only ends the search once two alignments are stored, and both are kept.
    try      
      {
	optimalAlignments();
      } 
    catch(tooMany tm) {}

    return (alignments.getFirst());
  }

  /**
   * Returns 0 when BriretoUtil.matches accepts the pair, and 10 otherwise.
   */
  private int cost(byte x, byte y) {
    if(BriretoUtil.matches((char) x,(char) y,true))
      return matchPenalty;
    else
      return mismatchPenalty;      
  }

  public void optimalAlignments() throws tooMany {    
    ocounter = 0;
    alignments = new LinkedList <Alignment> ();
    albuf = new byte[seqA.length + seqB.length];  
    optimalAlignments(seqA.length - 1,seqB.length - 1,0, ANY);
  }

  /**
   * Depth-first search: v and h index the current A and B characters, and l counts the moves
   * stored so far. Branches reuse albuf[l], because deeper calls write only beyond l.
   */
  private void optimalAlignments(int v, int h,int l, int direction) throws tooMany {  
    //====================================
    // pick up path
    //====================================
    byte dd;

    // Path complete: albuf is reversed into an Alignment. A third completed path throws tooMany,
    // which unwinds the whole recursion.
    if(h < 0 && v < 0) {
      if(alignments.size() > 1) // first, second is ok
	throw (new tooMany());
      
      Alignment alx = new Alignment(l);
      for(int i=0;i<l;++i)
	alx.d[i] = albuf[(l-1)-i];
      
      alignments.add(alx);
      
      return;
    }

    // B is used up, so A characters v down to 0 become insertions; the v<0 case below mirrors this
    // with deletions.
    if(h < 0) { 

      for(int k=v;k >= 0;--k) {
	albuf[l] = insDir;
	++l;
      }

      optimalAlignments(-1,-1,l,ANY);
      return;
    }
    if(v < 0) {
      for(int k=h;k >= 0;--k) {
	albuf[l] = delDir;
	++l;
      }
      
      optimalAlignments(-1,-1,l,ANY);
      return;
    }
    
    dd = dirs[v][h];
      
    // Substitution is allowed only when no extension is pending.
    if( ((dd & transDir) == transDir) && (direction == ANY)){
      albuf[l] = transDir;
      optimalAlignments(v-1,h-1,l+1,ANY);
    }    
    
    // An extension forces the next step to be an insertion too, so the path matches the cost
    // charged here.
    if( (dd & anyInsDir) != 0 && direction != FORCE_DEL) {	      
      albuf[l] = insDir;
      if((dd & insExtDir) != 0)
	optimalAlignments(v-1,h,l+1,FORCE_INS);
      else
	optimalAlignments(v-1,h,l+1,ANY);
    }
    if( (dd & anyDelDir) != 0 && direction != FORCE_INS) {
      albuf[l] = delDir;
      if((dd & delExtDir) != 0)
	optimalAlignments(v,h-1,l+1,FORCE_DEL);
      else
	optimalAlignments(v,h-1,l+1,ANY);
    }			    
  }

  public void printAlignments() {
    for(Alignment alx: alignments)
	printOneAlignment(alx);
  }

  /**
   * Renders the first alignment as two equal-length gapped strings; albuf only ever receives
   * transDir, insDir or delDir.
   */
  public void applyFirstBestAlignment() {
    sa = new String();
    sb = new String();
    Alignment alx = alignments.getFirst();
    int ia = 0;
    int ib = 0;
    byte dir;
    for(int i=0;i<alx.d.length;++i) {
      dir = alx.d[i];      
      if(dir == transDir) { // transdir
	sa += (char) seqA[ia];
	sb += (char) seqB[ib];
	++ia; ++ib;
      }
      else if(dir == insDir) { // insertion in B
	sa += (char) seqA[ia];
	sb += '-';
	++ia;
      }
      else if (dir == delDir) {
	sa += '-';
	sb += (char) seqB[ib];
	++ib;
      }
    }
  }

  public void printOneAlignment(Alignment alx) {
    String sa = new String();
    String sb = new String();
    int ia = 0;
    int ib = 0;
    byte dir;
    for(int i=0;i<alx.d.length;++i) {
      dir = alx.d[i];
      if(dir == transDir) { // transdir
	sa += (char) seqA[ia];
	sb += (char) seqB[ib];
	++ia; ++ib;
      }
      else if(dir == insDir) { // insertion in B
	sa += (char) seqA[ia];
	sb += '-';
	++ia;
      }
      else if (dir == delDir) {
	sa += '-';
	sb += (char) seqB[ib];
	++ib;
      }
    }
    System.out.println("\n*******\n");
    System.out.println("b = " + sb);
    System.out.println("a = " + sa);
  }

  /**
   * The fixed 2 and 4 border entries equal delDir and insDir.
   */
  public void printmatrizen() {
    System.out.println("d-Matrix:\n");
    System.out.print("    ");
    int j;
    for(j=0;j<seqB.length;++j) 
      System.out.print(((char) seqB[j]) + " ");
    System.out.print("\n");

    System.out.print("    ");
    for(j=0;j<seqB.length;++j) 
      System.out.print("2 ");
    System.out.print("\n");

    for(int i=0;i<seqA.length;++i) {
      System.out.print(((char) seqA[i]) + " 4 ");
      for(j=0;j<seqB.length;++j) 
	System.out.print(dirs[i][j]+" ");
      System.out.print("\n");
    }
  }
}
