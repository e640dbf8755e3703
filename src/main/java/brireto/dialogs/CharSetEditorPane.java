/*
 * Shows the window's character set list in a four-column table and writes cell edits, colour
 * choices, new sets and deletions back into it. Rows below NGEN stand for the generic sets, and
 * each later row r stands for list entry r - NGEN. Every change ends in geaendert, which marks the
 * table and window dirty and refreshes the charset graphics. kannschliessen commits a pending cell
 * edit and reports whether it parsed. reload swaps in a new list and keeps the selected row while
 * it still exists.
 */
package brireto.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import brireto.alignment.Bereich;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SequenceTable;
import brireto.prefs.ColorTable;
import brireto.sets.CharacterSetList;
import brireto.sets.CharacterSetWithColor;
import brireto.sets.SetOfIntegers;

/**
 * Panel shown above the sequences (header button "CSE") to edit the character sets of the window.
 * The first four lines are the generic sets, of which only the visibility can be changed; the
 * user sets follow, with visibility, colour, name and the characters as NEXUS text (columns
 * counted from 1).
 */
public class CharSetEditorPane extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Count of generic rows before the user sets, so row 5 shows list entry 1.
	 */
	private static final int NGEN = 4;
	private QuickAlignFensterMitInhalt fin;
	private CharacterSetList liste;
	private CSModel model = new CSModel();
	private JTable tab;
	/**
	 * Set by setValueAt when the characters text does not parse, and read back by kannschliessen.
	 */
	private boolean fehler = false;
	/**
	 * True while setValueAt runs geaendert, so that reload does not cancel the editor in the
	 * middle of that edit.
	 */
	private boolean inSetValue = false;

	public CharSetEditorPane(QuickAlignFensterMitInhalt f) {
		super(new BorderLayout());
		fin = f;
		liste = fin.getSeqTable().getCharacterSetList();
		setBorder(BorderFactory.createTitledBorder("Character sets"));

		tab = new JTable(model);
		tab.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tab.getColumnModel().getColumn(0).setMaxWidth(50);
		tab.getColumnModel().getColumn(1).setMaxWidth(60);
		tab.getColumnModel().getColumn(2).setPreferredWidth(150);
		tab.getColumnModel().getColumn(3).setPreferredWidth(400);
		tab.setDefaultRenderer(Color.class, new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;
			public Component getTableCellRendererComponent(JTable t, Object v, boolean sel, boolean foc, int r, int c) {
				// setBackground also keeps the colour for later cells, so it is reset first.
				setBackground(null);
				// Passing null keeps the Color object from being shown as text, and the cell is
				// then filled with the colour as its background.
				super.getTableCellRendererComponent(t, null, sel, foc, r, c);
				if (v != null) setBackground((Color) v);
				return this;
			}
		});
		tab.getColumnModel().getColumn(2).setCellRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;
			public Component getTableCellRendererComponent(JTable t, Object v, boolean sel, boolean foc, int r, int c) {
				super.getTableCellRendererComponent(t, v, sel, foc, r, c);
				// The generic rows are set in italics so they stand apart from the user sets.
				setFont(getFont().deriveFont(r < NGEN ? Font.ITALIC : Font.PLAIN));
				return this;
			}
		});
		tab.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int r = tab.rowAtPoint(e.getPoint());
				// Only the colour column of user rows opens the chooser, and rowAtPoint's -1
				// outside the rows fails r >= NGEN.
				if (tab.columnAtPoint(e.getPoint()) == 1 && r >= NGEN) waehleFarbe(r);
			}
		});
		JScrollPane jsp = new JScrollPane(tab);
		jsp.setPreferredSize(new Dimension(500, 130));
		add(jsp, BorderLayout.CENTER);

		JPanel knoeppe = new JPanel();
		knoeppe.setLayout(new BoxLayout(knoeppe, BoxLayout.Y_AXIS));
		knopf(knoeppe, "New", "New character set of the selected columns", new ActionListener() {
			public void actionPerformed(ActionEvent e) { neu(); }
		});
		knopf(knoeppe, "Colour...", null, new ActionListener() {
			public void actionPerformed(ActionEvent e) { waehleFarbe(tab.getSelectedRow()); }
		});
		knoeppe.add(Box.createVerticalStrut(10));
		knopf(knoeppe, "Delete", null, new ActionListener() {
			public void actionPerformed(ActionEvent e) { loeschen(); }
		});
		add(knoeppe, BorderLayout.EAST);
	}

	/** Buttons of the pane never take the focus from the sequences. */
	private void knopf(JPanel p, String text, String tip, ActionListener al) {
		TaxSetEditor.knopf(p, text, tip, al).setFocusable(false);
	}

	/** Ends a pending cell edit. Returns false if its text was not a valid set. */
	public boolean kannschliessen() {
		// Reset first, because stopCellEditing hands the text to setValueAt, which sets the flag
		// again if parsing fails.
		fehler = false;
		if (tab.isEditing()) tab.getCellEditor().stopCellEditing();
		return !fehler;
	}

	public void reload(CharacterSetList l) {
		liste = l;
		int r = tab.getSelectedRow();
		// The editor's row may no longer match the new list, so a pending edit is dropped unless
		// the reload comes from setValueAt itself.
		if (!inSetValue && tab.isEditing()) tab.getCellEditor().cancelCellEditing();
		model.fireTableDataChanged();
		// The old selection comes back only if the row still exists, so row 6 survives only while
		// the list holds at least 3 sets.
		if (r >= 0 && r < model.getRowCount()) tab.setRowSelectionInterval(r, r);
	}

	private void geaendert() {
		SequenceTable table = fin.getSeqTable();
		table.set_charsetDirty(true);
		fin.set_dirty(true);
		fin.viewdirtystatus();
		fin.refreshCharsetGraphics();
	}

	/** New set of the selected columns; a row selection gives all columns. */
	private void neu() {
		SequenceTable table = fin.getSeqTable();
		Bereich b = table.get_auswahl();
		// A cursor selection (negative width) or a table with no columns leaves no columns to
		// take.
		if (b == null || b.width < 0 || table.numcols() == 0) {
			brireto.Error.displayError("Select the columns of the new character set first.");
			return;
		}
		// Selections are 0-based and sets count from 1, so b.x = 4 with width 2 gives columns 5 to
		// 7, and bis is clamped to numcols.
		int von = b.isrow() ? 1 : b.x + 1;
		int bis = b.isrow() ? table.numcols() : Math.min(b.x + b.width + 1, table.numcols());
		String name = JOptionPane.showInputDialog(this, "Name of the character set:", "Charset " + (liste.size() + 1));
		if (name == null || name.trim().length() == 0) return;
		CharacterSetWithColor cs = new CharacterSetWithColor(name.trim(), ColorTable.findOptimalColor());
		for (int c = von; c <= bis; c++) cs.add(c);
		liste.add(cs);
		geaendert();
		// The new set is the last list entry, so with one set in the list its row is 4.
		int r = NGEN + liste.size() - 1;
		tab.setRowSelectionInterval(r, r);
	}

	private void waehleFarbe(int r) {
		// This rejects the generic rows and also the -1 that getSelectedRow returns when nothing
		// is selected.
		if (r < NGEN) return;
		CharacterSetWithColor cs = liste.get(r - NGEN);
		Color c = JColorChooser.showDialog(this, "Colour of " + cs.getName(), cs.col);
		if (c == null) return;
		cs.col = c;
		geaendert();
	}

	private void loeschen() {
		int r = tab.getSelectedRow();
		if (r < NGEN) return;
		// A pending edit is dropped first, because its row index would point at a different set
		// once this one is removed.
		if (tab.isEditing()) tab.getCellEditor().cancelCellEditing();
		liste.remove(r - NGEN);
		geaendert();
	}

	private class CSModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final String[] titel = { "Show", "Colour", "Name", "Characters" };
		private final Class<?>[] klassen = { Boolean.class, Color.class, String.class, String.class };

		public int getRowCount() { return NGEN + liste.size(); }

		public int getColumnCount() { return titel.length; }

		public String getColumnName(int c) { return titel[c]; }

		public Class<?> getColumnClass(int c) { return klassen[c]; }

		public boolean isCellEditable(int r, int c) {
			// Visibility can be edited on every row, while name and characters can be edited only
			// on user rows, and the colour only through the chooser.
			return c == 0 || (r >= NGEN && c >= 2);
		}

		public Object getValueAt(int r, int c) {
			if (r < NGEN) {
				switch (c) {
				case 0: return Boolean.valueOf(liste.genericSetVisible[r]);
				case 2: return CharacterSetList.genericNames[r];
				case 3: return "(from the data)";
				default: return null;
				}
			}
			CharacterSetWithColor cs = liste.get(r - NGEN);
			switch (c) {
			case 0: return Boolean.valueOf(cs.visible);
			case 1: return cs.col;
			case 2: return cs.getName();
			// The characters column shows the set's NEXUS text, which setValueAt compares against
			// to skip unchanged input.
			default: return cs.toString();
			}
		}

		public void setValueAt(Object v, int r, int c) {
			if (c == 0) {
				boolean b = ((Boolean) v).booleanValue();
				if (r < NGEN) liste.genericSetVisible[r] = b;
				else liste.get(r - NGEN).visible = b;
			} else if (r < NGEN) {
				// Only visibility can change on generic rows, and this return also skips
				// geaendert.
				return;
			} else if (c == 2) {
				String s = ((String) v).trim();
				CharacterSetWithColor cs = liste.get(r - NGEN);
				// An empty or unchanged name returns before geaendert, so the window is not marked
				// dirty.
				if (s.length() == 0 || s.equals(cs.getName())) return;
				cs.setName(s);
			} else if (c == 3) {
				CharacterSetWithColor alt = liste.get(r - NGEN);
				if (alt.toString().equals(((String) v).trim())) return;
				// The new members go into a new set, so the graphics thread never sees a half
				// parsed one.
				CharacterSetWithColor cs = new CharacterSetWithColor(alt.getName(), alt.col);
				cs.visible = alt.visible;
				try {
					cs.setToNEXUS((String) v);
				} catch (SetOfIntegers.SyntaxError e) {
					// The old set stays in the list, and kannschliessen sees the flag and reports
					// the failure.
					fehler = true;
					brireto.Error.displayError("\"" + v + "\" is not a set of characters.\nUse column numbers and ranges, e.g. 1-20 25 31-40.");
					return;
				}
				// The whole entry is replaced in one step by the fully parsed set.
				liste.set(r - NGEN, cs);
			}
			// The finally block clears the flag even if geaendert throws, so later reloads can
			// still cancel edits.
			inSetValue = true;
			try {
				geaendert();
			} finally {
				inSetValue = false;
			}
		}
	}
}
