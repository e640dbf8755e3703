/*
 * Translates DNA bases into one-letter amino-acid codes using one of 17 selectable codon tables.
 * set_code copies the chosen 64-letter table into a byte array, and bases2acid looks up a single
 * codon in it. The two multi methods run bases2acid over a window of a sequence array in place.
 * They take bases outside the window from lead and trail arguments, so a window can start or end
 * mid-codon. Gaps give '-', and anything that is not a complete codon of T, C, A or G gives '?'.
 */
package brireto.prefs;

public class GeneticCode {

	private int index;
    private byte[] acid;
    private final byte unknownAA = (byte)'?';
    private final byte gapAA     = (byte)'-';
    /**
     * Each string holds 64 letters indexed by first base times 16 plus second times 4 plus third,
     * with bases ordered T, C, A, G as in the header; '*' marks a stop codon.
     */
    private static final String[] AAs = {
    	//	  TTT TTC TTA TTG TCT TCC TCA TCG TAT TAC TAA TAG TGT TGC TGA TGG
    		"FFLLSSSSYY**CC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
    		"FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIMMTTTTNNKKSS**VVVVAAAADDEEGGGG",
    		"FFLLSSSSYY**CCWWTTTTPPPPHHQQRRRRIIMMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
    		"FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
    		"FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIMMTTTTNNKKSSSSVVVVAAAADDEEGGGG",
    		"FFLLSSSSYYQQCC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
    		"FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIIMTTTTNNNKSSSSVVVVAAAADDEEGGGG",
    		"FFLLSSSSYY**CCCWLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
    		"FFLLSSSSYY**CC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
    		"FFLLSSSSYY**CC*WLLLSPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
    		"FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIMMTTTTNNKKSSGGVVVVAAAADDEEGGGG",
    		"FFLLSSSSYYY*CCWWLLLLPPPPHHQQRRRRIIIMTTTTNNNKSSSSVVVVAAAADDEEGGGG",
    		"FFLLSSSSYY*QCC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
    		"FFLLSSSSYY*LCC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
    		"FFLLSSSSYY**CCWWLLLLPPPPHHQQRRRRIIMMTTTTNNNKSSSSVVVVAAAADDEEGGGG",
    		"FFLLSS*SYY*LCC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG",
    		"FF*LSSSSYY**CC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG"
    };

	public static class GeneticCodeError extends Exception {
		private static final long serialVersionUID = 1L;
	}

    public GeneticCode() {
		// Index 0 is always in range, so this call cannot throw and the empty handler is never
		// entered.
		try {
			set_code(0);
		} catch (GeneticCodeError e) {
		}
	}
	
	public int get_code_index() {
		return index;
	}
	
	public void set_code(int cd) throws GeneticCodeError {
		// The range check comes before any field changes, so a rejected index leaves the previous
		// table and index in place.
		if(cd < 0 || cd >= AAs.length) throw new GeneticCodeError();
    	acid = new byte[64];
    	for(int i = 0; i < 64; i++) {
    		acid[i] = (byte)AAs[cd].charAt(i);
    	}
    	index = cd;
	}
	
	public static String get_description(int cd) throws GeneticCodeError {
		if(cd < 0 || cd >= AAs.length) throw new GeneticCodeError();
		String s;
		// The switch uses the one-based position; the bracketed number in each text is a separate
		// label that differs from this position from the seventh entry on.
		switch(cd+1) {
		 	case 1: 
		 		s = "Standard Code [1]";
		 		break;
		 	case 2: 
		 		s = "Vertebrate Mitochondrial Code [2]";
		 		break;
		 	case 3: 
		 		s = "Yeast Mitochondrial Code [3]";
		 		break;
		 	case 4: 
		 		s = "Mold, Protozoan, and Coelenterate Mitochondrial Code and Mycoplasma/Spiroplasma Code [4]";
		 		break;
		 	case 5: 
		 		s = "Invertebrate Mitochondrial Code [5]";
		 		break;
		 	case 6: 
		 		s = "Ciliate, Dasycladacean and Hexamita Nuclear Code[6]";
		 		break;
		 	case 7: 
		 		s = "Echinoderm and Flatworm Mitochondrial Code [9]";
		 		break;
		 	case 8: 
		 		s = "Euplotid Nuclear Code [10]";
		 		break;
		 	case 9: 
		 		s = "Bacterial and Plant Plastid Code [11]";
		 		break;
		 	case 10: 
		 		s = "Alternative Yeast Nuclear Code [12]";
		 		break;
		 	case 11: 
		 		s = "Ascidian Mitochondrial Code [13]";
		 		break;
		 	case 12: 
		 		s = "Alternative Flatworm Mitochondrial Code [14]";
		 		break;
		 	case 13: 
		 		s = "Blepharisma Nuclear Code [15]";
		 		break;
		 	case 14: 
		 		s = "Chlorophycean Mitochondrial Code [16]";
		 		break;
		 	case 15: 
		 		s = "Trematode Mitochondrial Code [21]";
		 		break;
		 	case 16: 
		 		s = "Scenedesmus obliquus mitochondrial Code [22]";
		 		break;
		 	case 17: 
		 		s = "Thraustochytrium Mitochondrial Code [23]";
		 		break;
		 	default: 
		 		s = "Unknown";
		 }
		 return s;
	}
	
	public static String get_shortdescription(int cd) throws GeneticCodeError {
		if(cd < 0 || cd >= AAs.length) throw new GeneticCodeError();
		String s;
		switch(cd+1) {
		 	case 1: 
		 		s = "Standard";
		 		break;
		 	case 2: 
		 		s = "Vertebrate Mitochondrial";
		 		break;
		 	case 3: 
		 		s = "Yeast Mitochondrial";
		 		break;
		 	case 4: 
		 		s = "Mold, Protozoan, ...";
		 		break;
		 	case 5: 
		 		s = "Invertebrate Mitochondrial";
		 		break;
		 	case 6: 
		 		s = "Ciliate, Dasycladacean...";
		 		break;
		 	case 7: 
		 		s = "Echinoderm Mitochondrial";
		 		break;
		 	case 8: 
		 		s = "Euplotid Nuclear";
		 		break;
		 	case 9: 
		 		s = "Bacterial & Plant Plastid";
		 		break;
		 	case 10: 
		 		s = "Alternative Yeast Nuclear";
		 		break;
		 	case 11: 
		 		s = "Ascidian Mitochondrial";
		 		break;
		 	case 12: 
		 		s = "Alt. Flatworm Mitochondrial";
		 		break;
		 	case 13: 
		 		s = "Blepharisma Nuclear";
		 		break;
		 	case 14: 
		 		s = "Chlorophycean Mitochondrial";
		 		break;
		 	case 15: 
		 		s = "Trematode Mitochondrial";
		 		break;
		 	case 16: 
		 		s = "Scenedesmus obliquus mitoch.";
		 		break;
		 	case 17: 
		 		s = "Thraustochytrium Mitoch.";
		 		break;
		 	default: 
		 		s = "Unknown";
		 }
		 return s;
	}
	
	/**
	 * Maps a base, upper or lower case, to its table digit; any other byte, including '-', gives
	 * -1.
	 */
	private int bix(byte base) {
		switch(base) {
		case 'T': case 't':
			return 0;
		case 'C': case 'c':
			return 1;
		case 'A': case 'a':
			return 2;
		case 'G': case 'g':
			return 3;
		default:
			return -1;
		}
	}

	public byte bases2acid(byte[] bs, int pos, int n) {
		// With n of 0 the loop does not run, so an empty range also counts as all gaps and yields
		// '-'.
		boolean nurgaps = true;
		for(int i = 0; i < n; i++) {
			if(bs[pos+i] != gapAA) { nurgaps = false; break; }
		}
		if(nurgaps) return gapAA;
		if(n < 3) return unknownAA;
		// Only the first three bytes are used when n is larger. Example with code index 0: A, T, G
		// give 2, 0, 3, so the index is 3+4*(0+4*2)=35 and the letter there is 'M'; a codon
		// containing a gap or N yields '?'.
		final int x1 = bix(bs[pos]);
		if(x1 < 0) return unknownAA;
		final int x2 = bix(bs[pos+1]);
		if(x2 < 0) return unknownAA;
		final int x3 = bix(bs[pos+2]);
		if(x3 < 0) return unknownAA;
		return acid[x3+4*(x2+4*x1)];
	}
	
	/**
	 * Overwrites bs[pos..pos+n) with the translation. Each codon's acid goes into all three of its
	 * positions, or, with brackets, only into the middle one, with spaces in the outer two. frame
	 * tells how many window bases finish a codon begun before pos: 1 uses lead1, lead2 and
	 * bs[pos]; 2 uses lead2, bs[pos] and bs[pos+1].
	 */
	public void bases2acidmulti(byte[] bs, int pos, int n, int frame, byte lead1, byte lead2, byte trail1, byte trail2, boolean withbrackets) {
		byte acid;
		byte[] buf = new byte[3];
		if(frame == 1) {
			if(!withbrackets) {
				buf[0] = lead1;
				buf[1] = lead2;
				buf[2] = bs[pos];
				acid = bases2acid(buf,0,3);
				bs[pos] = acid;
			} else {
				bs[pos] = ' ';
			}
		} else if(frame == 2) {
			buf[0] = lead2;
			buf[1] = bs[pos];
			buf[2] = bs[pos+1];
			acid = bases2acid(buf,0,3);
			bs[pos] =  acid;
			if(withbrackets) { 
				bs[pos+1] = ' ';
			} else {
				bs[pos+1] = acid;
			}
		}
		// Each codon is read before its three bytes are overwritten and the loop only moves
		// forward, so later codons still see the original bases. Example: pos 0, n 7, frame 1
		// gives full codons at 1..3 and 4..6 and no remainder.
		int k = pos + frame;
		int end = pos+n-2;
		// Runs while a whole codon still fits, i.e. while k+2 < pos+n.
		while(k < end) {
			acid = bases2acid(bs,k,3);
			bs[k+1] = acid;
			if(withbrackets)  {
				bs[k] = ' ';
				bs[k+2] = ' '; 
			} else {
				bs[k]   = acid;
				bs[k+2] = acid;
			}
			k += 3;
		}
		end = pos + n;
		// One or two leftover bases are completed with the trailing bases; with brackets, a single
		// leftover base is an outer position and becomes a space.
		if(end - k == 1) {
			if(!withbrackets) {
				buf[0] = bs[k];
				buf[1] = trail1;
				buf[2] = trail2;
				bs[k] = bases2acid(buf,0,3);
			} else {
				bs[k] = ' ';
			}
		} else if(end - k == 2) {
			buf[0] = bs[k];
			buf[1] = bs[k+1];
			buf[2] = trail1;
			acid = bases2acid(buf,0,3);
			if(withbrackets) {
				bs[k] = ' ';
			} else {
				bs[k] = acid;
			}
			bs[k+1] = acid;
		}
	}
	
	/**
	 * Like bases2acidmulti, but gaps are skipped when grouping bases into codons and stay '-' in
	 * the output; with brackets the outer positions get '.' instead of spaces. Here frame 1
	 * prefills lead1 and lead2, and frame 2 prefills only lead1.
	 */
	public void bases2acidmultigapless(byte[] bs, int pos, int n, int frame, byte lead1, byte lead2, byte trail1, byte trail2, boolean withbrackets) {
		int apos = 0;
		byte[] amino = new byte[3];
		// Marks bases already taken into the current codon; input bytes must not be 127
		// themselves, or they would be overwritten as if taken.
		final byte invalidcode = 127;
		int k = pos;
		if(frame == 1) {
			amino[0] = lead1;
			amino[1] = lead2;
			apos = 2;
		} else if(frame == 2) {
			amino[0] = lead1;
			apos = 1;
		}
		final int end = pos + n;
		while(k < end) {
			if(bs[k] == gapAA) {
				bs[k] = gapAA;
				k++;
				continue;
			}
			amino[apos] = bs[k];
			bs[k] = invalidcode;
			apos++;
			k++;
			if(apos == 3) {
				// codon complete: overwrite its marked bases (gaps skipped) with the acid
				byte ac = bases2acid(amino,0,3);
				int tt = 0;
				// Walks back from the last taken base and rewrites exactly the marked bytes, so
				// gaps between them keep their place. Example with frame 0 and code index 0: A, T,
				// -, G form ATG, and with brackets the bytes become '.', 'M', '-', '.'.
				for(int j = k-1; tt < 3 && j >= pos; j--) {
					if(bs[j] == invalidcode) {
						if(withbrackets && (tt == 0 || tt == 2))
							bs[j] = '.'; 
						else
							bs[j] = ac;
						tt++;
					}
				}
				apos = 0;
			}
		}
		// A partial codon at the end is completed with trail1 and, if needed, trail2; if only lead
		// bases were prefilled and the window held no bases, the codon is still formed but no
		// marked byte exists to receive it.
		if(apos == 1) {
			amino[1] = trail1;
			amino[2] = trail2;
			apos = 3;
		} else if(apos == 2) {
			amino[2] = trail1;
			apos = 3;
		}
		if(apos == 3) {
			byte ac = bases2acid(amino,0,3);
			int tt = 0;
			for(int j = k - 1; tt < 3 && j >= pos; j--) {
				if(bs[j] == invalidcode) {
					if(withbrackets && (tt == 0 || tt == 2))
						bs[j] = '.'; 
					else
						bs[j] = ac;
					tt++;
				}
			}				
		}
	}
		
}
