package brireto.sets;

import java.awt.Color;

/**
 * A character set as shown in the ruler: with its bar colour and whether it is shown.
 */
public class CharacterSetWithColor extends CharacterSet {

	/**
	 * Default colours, given in turn to sets made without a colour.
	 */
	private static final Color[] palette = { new Color(0xCC0000), new Color(0x0044CC), new Color(0x009900),
			new Color(0xFF9900), new Color(0x9900CC), new Color(0x00AAAA), new Color(0x996633), new Color(0xFF66CC) };

	private static int naechsteFarbe = 0;

	public boolean visible = true;

	public Color col;

	public CharacterSetWithColor(String n) {
		super(n);
		// The shared counter is stepped under one lock, so sets made on different threads never
		// skip or repeat a colour.
		synchronized (palette) {
			col = palette[naechsteFarbe];
			// After the eighth colour it wraps, so the ninth set gets the first colour again.
			naechsteFarbe = (naechsteFarbe + 1) % palette.length;
		}
	}

	public CharacterSetWithColor(String n, Color c) {
		super(n);
		// A given colour does not advance the palette.
		col = c;
	}
}
