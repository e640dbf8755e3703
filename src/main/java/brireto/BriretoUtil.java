/*
 * Static helpers shared by the application: file suffixes and paths, hex conversion of colors and
 * characters, in-place complementing and reversing of sequence byte arrays, IUPAC-aware pattern
 * search, string escaping, and a small reader for a preferences format built on StreamTokenizer.
 * The pp_ readers expect a tokenizer already set up by set_prefs_syntax. Each pp_ reader consumes
 * its tokens and throws PrefParseError on a mismatch. nextOccurence does every character
 * comparison through matches. stoppuhrStart and stoppuhrStop share one static timestamp.
 */
package brireto;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Arrays;

import javax.swing.ImageIcon;

public class BriretoUtil
{
	/**
	 * Returns the lowercased text after the last dot of the path, e.g. "/a/B.PDE" gives "pde". It
	 * returns null when there is no dot, when the dot is the first character, or when the dot is
	 * the last character.
	 */
	public static String
	getSuffix(File f)
	{
		String s = f.getPath ();
		String suffix = null;

		int dotIndex = s.lastIndexOf('.');
		if (dotIndex>0  &&  dotIndex<s.length()-1)
		{
			suffix = s.substring(dotIndex+1).toLowerCase();
		}		
		return suffix;
	}

	/**
	 * Replaces everything from the last dot onward with suf, so suf must bring its own dot:
	 * ("seq.scf", ".pde") gives "seq.pde". Without a usable dot, suf is appended: ("seq.", ".pde")
	 * gives "seq..pde".
	 */
	public static String
	setStringSuffix(String name, String suf)
	{
		int dotIndex = name.lastIndexOf('.');
		String result = new String ();

		if (dotIndex>0  &&  dotIndex<name.length()-1)
		{
			result = name.substring(0,dotIndex)+suf;
		}
		else
		{
			result = name+suf;
		}		
		return result;
	}
	
	/**
	 * Clamps x into [min, max], e.g. mapto(300, 0, 255) gives 255.
	 */
	public static int
	mapto(int x, int min, int max)
	{
		if(x<min) return min;
		if(x>max) return max;
		return x;
	}

	/**
	 * Looks the image up relative to the BrireTo class's package. A missing image is reported and
	 * null is returned, so callers must check for null.
	 */
	public static ImageIcon
	getIcon(String name)
	{
		final URL imageURL = BrireTo.class.getResource("images/"+name);
		ImageIcon icon = null;
 
		if (imageURL != null)
		{
			icon = new ImageIcon(imageURL);
		}
		if(icon == null)
		{
			Error.error("Couldn't open images/"+name);
		}
		return icon;
	}

	
	/**
	 * Encodes the color as six uppercase hex digits RRGGBB with no prefix and no alpha, e.g. (255,
	 * 0, 16) gives "FF0010". StringToColor reads this form back.
	 */
	public static String
	ColorToString(Color c)
	{
		int rgb[] = new int[3];
		char chX[] = "0123456789ABCDEF".toCharArray();
		
		/* Erzeuge einen String in RGB-Hex-Syntax */
		rgb[0] = c.getRed();
		rgb[1] = c.getGreen();
		rgb[2] = c.getBlue();
		
		String s = new String();
		for(int i=0; i<3; i++)
		{
			// j is the high hex digit, and rgb[i]-16*j is the low one: 16 gives j=1, remainder 0,
			// so "10".
			int j = rgb[i]/16; s += chX[j]; /* 2 Hex-Ziffern graben */
			s += chX[rgb[i] - 16*j];
		}
		return s;
	}

	/**
	 * Parses the first six characters as RRGGBB in uppercase hex, so "FF0010" gives (255, 0, 16).
	 * Characters other than 0-9 and A-F are skipped without shifting, so "ff" yields 0. A string
	 * shorter than six characters throws StringIndexOutOfBoundsException.
	 */
	public static Color
	StringToColor(String s)
	{
		int rgb[] = new int[3];
		
		Arrays.fill(rgb, 0);
		
		for(int i=0; i<3; i++)
		{
			for(int j=0; j<2; j++)
			{
				char c = s.charAt(2*i+j);
				if(c>='0' && c<='9')
				{
					rgb[i] = 16*rgb[i] + (c-'0');
				}
				else if(c>='A' && c<='F')
				{
					rgb[i] = 16*rgb[i] + (c-'A'+10);
				}
			}
		}
		return new Color(rgb[0], rgb[1], rgb[2]);
	}

	
	/**
	 * The index of each entry equals its digit value. CharToString and hexDigit both use this
	 * table.
	 */
	private static final char chX[] = "0123456789ABCDEF".toCharArray();

	/**
	 * Builds a backslash followed by two uppercase hex digits of c, e.g. '<' (60) gives \3C
	 * because 60/16 is 3 with remainder 12. Only values below 256 fit into two digits.
	 */
	public static char[] CharToString(char c)
	{
		char chs[] = new char[3];
		
		/* Erzeuge eine Escape-Sequenz: Backslash und 2 Hex-Ziffern */
		chs[0] = '\\';

			int j = c/16; chs[1] = chX[j]; /* 2 Hex-Ziffern graben */
			chs[2] = chX[c - 16*j];
		return chs;
	}

	/**
	 * Reverses the table lookup: an uppercase hex digit gives its value, and anything else,
	 * including lowercase letters, gives -1.
	 */
	public static int 
	hexDigit(int c)
	{
		for (int i=0; i<chX.length; i++)
		{
			if (c == chX[i])
			{
				return i;
			}
		}
		return -1;
	}

	/* komplementiert einen Bereich von Basen in einem Byte-Array */

	public static boolean 
	complement(byte[] seq, int length, int pos, int num)
	{
		// Each character in bases turns into the character at the same index in complemented, e.g.
		// 'A' becomes 'T', 'g' becomes 'c' and 'K' becomes 'M'. Bytes found in neither table stay
		// as they are.
		char bases[] = "ACTG-?actgKYSBWRDMHVN".toCharArray();
		char complemented[] = "TGAC-?tgacMRSVWYHKDBN".toCharArray();

		// The bounds check uses length, not seq.length, and leaves seq untouched on failure; e.g.
		// length 10, pos 8, num 3 fails because 11 > 10.
		if(pos+num>length || pos<0)	return false;
		for(int i=pos; i<pos+num; i++)
		{
			char c = (char) seq[i];
			for(int k=0; k<bases.length; k++) 
			{
				if(c == bases[k])
				{
					seq[i] = (byte) complemented[k];
					break;
				}
			}
		}
		return true;
	}
	
	public static Dimension
	getScreenSize()
	{
		// getMaximumWindowBounds gives the area usable by windows, which can be smaller than the
		// full screen.
		GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Rectangle mwb = graphicsEnvironment.getMaximumWindowBounds();
		return new Dimension(mwb.width, mwb.height);
	}
	
	/**
	 * Swaps bytes pairwise from both ends toward the middle, in place. With an odd length the
	 * middle byte stays put, and an empty array is left as it is.
	 */
	public static void reverse(byte[] arr)
	{
		for (int i=0; i<arr.length/2; i++)
		{
			byte tmp = arr[i];
			arr[i] = arr[arr.length-1-i];
			arr[arr.length-1-i] = tmp;
		}
	}

	
	/**
	 * makes a filepath independent from the system.
	 * Replaces the system's file separator by '/' and escapes '<'.
	 */ 
	public static String
	getSystemIndependentPath(String s)
	{
	    String separator = System.getProperty("file.separator");
	    char sep = separator.charAt(0);
	    
	    // When the separator is already '/', s comes back unchanged and '<' is not escaped. With
	    // '\' as the separator, "C:\a<b" becomes "C:/a\<b".
	    if (sep != '/')
		{
			String result = new String();
			for (int i=0; i<s.length(); i++)
			{
				char c = s.charAt(i);
				
				if (c == '<')
				{
					result += "\\<";
					continue;
				}
				if (c == sep)
				{
					result += '/';
				}
				else
				{
					result += c;
				}
			}
			return result;
		}
		return s;
	}

	/**
	 * Backslash-escapes double quote, backslash, newline and '<' so the text can sit inside a
	 * double-quoted string, e.g. a"b becomes a\"b. null returns null.
	 */
	public static String
	make_quotable(String input)
	{
		if (input == null)
		{
			return null;
		}
		String s=new String();
		for (int i = 0; i<input.length(); i++)
		{
			char ch = input.charAt(i);
			if(ch == '"')
			{
				s += "\\\"";
			}
			else if(ch == '\\')
			{
				s += "\\\\";
			}
			else if(ch == '\n')
			{
				s += "\\n";
			}
			else if(ch == '<')
			{
				s += "\\<";
			}
			else
			{
				s += ch;
			}
		}
		return s;
	}

	
	/**
	 * Reporting happens in the constructors: Error.error runs with the tokenizer's current line as
	 * soon as the exception is built, even if a caller later catches it.
	 */
	public static class
	PrefParseError extends Exception
	{
		private static final long serialVersionUID = 1L;

		public PrefParseError(StreamTokenizer st)
		{
			Error.error("PrefParseError in line "+st.lineno());
		}
		
		public PrefParseError(String txt, StreamTokenizer st)
		{
			Error.error("Line "+st.lineno()+": "+txt);
		}
	}
	
	/**
	 * Word characters span '!' through DEL. The calls after wordChars reclassify ; = { } as
	 * single-character tokens, " as a string delimiter, digits, '.' and '-' as number starts, and
	 * '#' as a comment to end of line. Because each call overrides earlier classes, the order
	 * matters.
	 */
	public static void
	set_prefs_syntax(StreamTokenizer st)
	{
	    st.resetSyntax();
	    st.wordChars('!', '\u007f');
		st.ordinaryChar(';');
		st.ordinaryChar('=');
		st.ordinaryChar('{');
		st.ordinaryChar('}');
	    st.quoteChar('"');
	    st.parseNumbers();
	    st.commentChar('#');
	    st.whitespaceChars(0,' ');
	    st.eolIsSignificant(false);
	}

	
	/**
	 * Consumes the next token and throws unless it is the single-character token ch, such as ';'
	 * or '{'.
	 */
	public static void
	pp_skipChar(int ch, StreamTokenizer st) throws PrefParseError, IOException
	{
		if(st.nextToken() != ch)
		{
			throw new PrefParseError("Missing '"+(char)ch+"'. Found: "+(char)st.ttype, st);
		}
	}

	/**
	 * Discards tokens up to a ';' or end of input, then pushes that token back so the caller reads
	 * the ';' or EOF next.
	 */
	public static void
	pp_skipLine(StreamTokenizer st) throws IOException
	{
		while(st.nextToken() != ';' && st.ttype != StreamTokenizer.TT_EOF); st.pushBack();
	}

	
	/**
	 * Returns the content without the quotes. The tokenizer decodes backslash escapes such as \"
	 * and \\, which are the kind make_quotable writes.
	 */
	public static String
	pp_readQuotedString(StreamTokenizer st) throws PrefParseError, IOException
	{
		if(st.nextToken() != '"')
		{
			throw new PrefParseError("Missing \"", st);
		}
		return st.sval;
	}
	
	/**
	 * Under set_prefs_syntax, a token that starts with a digit, '.' or '-' arrives as a number,
	 * which makes this method throw.
	 */
	public static String
	pp_readPlainString(StreamTokenizer st) throws PrefParseError, IOException
	{
		if(st.nextToken() != StreamTokenizer.TT_WORD)
		{
			throw new PrefParseError("Missing string", st);
		}
		return st.sval;
	}
	
	/**
	 * StreamTokenizer number parsing has no exponent syntax, so 1e3 reads as the number 1 followed
	 * by the word e3.
	 */
	public static double
	pp_readNumber(StreamTokenizer st)  throws PrefParseError, IOException
	{
		if(st.nextToken() != StreamTokenizer.TT_NUMBER)
		{
			throw new PrefParseError("Missing number", st);
		}
		return st.nval;
	}
	
	/**
	 * Reads x and then y, truncating each toward zero, e.g. tokens 10.7 -3.2 give Point(10, -3).
	 */
	public static Point
	pp_readPoint(StreamTokenizer st) throws PrefParseError, IOException
	{
		int n[] = new int[2];
		
		for(int i=0; i<2; i++)
		{
			if(st.nextToken() != StreamTokenizer.TT_NUMBER)
			{
				throw new PrefParseError("Missing number", st);
			}
			n[i] = (int)st.nval;
		}
		return new Point(n[0],n[1]);
	}

	/**
	 * Reads x, y, width and height in that order, each truncated to int.
	 */
	public static Rectangle
	pp_readRectangle(StreamTokenizer st) throws PrefParseError, IOException
	{
		int n[] = new int[4];
		
		for(int i=0; i<4; i++)
		{
			if(st.nextToken() != StreamTokenizer.TT_NUMBER)
			{
				throw new PrefParseError("Missing number", st);
			}
			n[i] = (int)st.nval;
		}
		return new Rectangle(n[0],n[1],n[2],n[3]);
	}



	/**
	 * Walks up the parents of filepath until one equals dir, prefixing each parent name with '/',
	 * e.g. dir /p and file /p/sub/a.scf give "sub/a.scf". File.equals compares path strings, so
	 * both paths must be written alike. If dir is not a directory, the file is not a regular file,
	 * or no parent matches, it returns the absolute path when allowed and null otherwise.
	 */
	public static String
	makeRelativeTo(File dir, File filepath, boolean allowabsolutepaths)
	{
		if (!dir.isDirectory())
		{
			Error.error("makeRelativeTo: "+dir.getName()+" ist kein Ordner");
			return allowabsolutepaths? filepath.getAbsolutePath():null;
		}
		if (!filepath.isFile())
		{
			Error.error("makeRelativeTo: "+filepath.getName()+" ist keine normale Datei");
			return allowabsolutepaths? filepath.getAbsolutePath():null;
		}

		File file = filepath;
		File parent;
		String path = file.getName();
		
		while((parent = file.getParentFile()) != null)
		{
			if(parent.equals(dir)) { return path; }
			path = parent.getName()+"/"+path;
			file = parent;
		}
		// kein Parent der Datei ist die gegebene Dir. -> absoluter Pfad.
		return allowabsolutepaths? filepath.getAbsolutePath():null;
	}

	/* Sucht das naechste Vorkommen eines IUPAC-Strings ab pos in dest.
	   Gibt -1 zurueck, wenn nicht gefunden.
	   ambiguous: Erlaubt zweideutige IUPAC-Symbole. (!Erlaubt immer N.)
	   ignoregaps: Ignoriert Gaps '-' */
	
	public static int
	nextOccurence(String findstring, byte[] dest, int pos, boolean ambig, boolean ignoregaps)
	{
		// Tries each start i from pos as long as the pattern still fits without gaps. With
		// ignoregaps, '-' bytes are skipped by raising off, so "AC" is found at 0 in "A--C". The
		// returned index can itself be a gap byte.
		String fstr = findstring;
		for(int i=pos; i <= dest.length - fstr.length(); i++)
		{
			int off;
			int k=0;
			for(k=0,off=0; k<fstr.length(); k++)
			{
				if (ignoregaps)
				{
					while (	(i+k+off < dest.length) &&
					   		dest[i+k+off] == '-')
					{
						off++;
					}
				}
				if (k+i+off >= dest.length || !matches(fstr.charAt(k),(char)dest[k+i+off],ambig))
				{
					break;
				}
			}
				
		// k equals the pattern length only if the inner loop never hit break, i.e. every character
		// matched.
		if (k == fstr.length())
		{
			return i;
		}
		}

		return -1;
	}


	/**
	 * Without ambiguity, a match needs exact, case-sensitive equality. With it, case is ignored, a
	 * '?' in the pattern matches anything, and N on either side matches anything. Other codes
	 * match only themselves, so R does not match A.
	 */
	public static boolean
	matches(char first, char second, boolean ambigious)
	{
		if (!ambigious)
		{
			if (first == second)
			{
				return true;
			}
			return false;
		}
		
		char a = Character.toUpperCase(first);
		char b = Character.toUpperCase(second);
		
		if (a == b)
		{
			return true;
		}
		if ((a == '?')||(a == 'N')||(b == 'N'))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Start time in milliseconds. stoppuhrStart writes it and stoppuhrStop reads it, so only the
	 * latest start is measured.
	 */
	static long zeit;
	
	static void stoppuhrStart(String s)
	{
		System.out.println("Stoppe: "+s);
		zeit = System.currentTimeMillis();
	}
	
	static void stoppuhrStop()
	{
		long zeit2 = System.currentTimeMillis();
		System.out.println("   Gemessen: "+(zeit2-zeit)+"ms");
	}
}
