/*
 * Lets the user create, rename and delete the taxon sets of one alignment window and change which
 * rows belong to them. Set names live in the table's TaxonSetList, while membership is stored per
 * row as 1-based set numbers in each SequenceHeader's inSets, so list index k stands for number
 * k+1. Every change ends in geaendert, which marks the table dirty, updates the window's dirty
 * display and rebuilds the name list, whose selection listener then refreshes the member summary.
 * Row selection is shared with the alignment window through the table's get_auswahl and
 * set_auswahl.
 */
package brireto.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import brireto.alignment.Bereich;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SequenceHeader;
import brireto.alignment.data.SequenceTable;
import brireto.sets.SetOfIntegers;
import brireto.sets.TaxonSetList;

/**
 * Non-modal window that edits the taxon sets of an alignment window. The set names are kept in
 * the table's TaxonSetList; set k of the list is number k+1 in the inSets of each member's
 * SequenceHeader. The window closes with its alignment window.
 */
public class TaxSetEditor {

	/**
	 * Alignment window being edited; its table is fetched anew on each use through table().
	 */
	private QuickAlignFensterMitInhalt fin;
	private JFrame frame;
	/**
	 * Mirror of the TaxonSetList names, rebuilt whole by neuLaden after every change so its
	 * indices match the list's.
	 */
	private DefaultListModel<String> namen = new DefaultListModel<String>();
	private JList<String> liste;
	private JLabel info;

	public TaxSetEditor(QuickAlignFensterMitInhalt f) {
		fin = f;
		frame = new JFrame("Taxon sets - " + fin.getTitle());

		JPanel cPane = new JPanel(new BorderLayout());
		cPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		liste = new JList<String>(namen);
		liste.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Any selection change, including the ones neuLaden makes, updates the member summary
		// below the list.
		liste.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				zeigeInfo();
			}
		});
		JScrollPane jsp = new JScrollPane(liste);
		jsp.setPreferredSize(new Dimension(220, 200));
		cPane.add(jsp, BorderLayout.CENTER);
		info = new JLabel(" ");
		info.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		cPane.add(info, BorderLayout.SOUTH);

		JPanel knoeppe = new JPanel();
		knoeppe.setLayout(new BoxLayout(knoeppe, BoxLayout.Y_AXIS));
		knoeppe.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		knopf(knoeppe, "New...", "New set of the selected taxa", new ActionListener() {
			public void actionPerformed(ActionEvent e) { neu(); }
		});
		// Rename, Delete, Select taxa, Add and Remove all act on the set selected in the list and
		// do nothing when none is selected.
		knopf(knoeppe, "Rename...", null, new ActionListener() {
			public void actionPerformed(ActionEvent e) { umbenennen(); }
		});
		knopf(knoeppe, "Delete", null, new ActionListener() {
			public void actionPerformed(ActionEvent e) { loeschen(); }
		});
		knoeppe.add(Box.createVerticalStrut(15));
		knopf(knoeppe, "Select taxa", "Select the next run of adjacent members", new ActionListener() {
			public void actionPerformed(ActionEvent e) { waehleTaxa(); }
		});
		knopf(knoeppe, "Add selected", "Add the selected taxa to the set", new ActionListener() {
			public void actionPerformed(ActionEvent e) { aendere(true); }
		});
		knopf(knoeppe, "Remove selected", "Remove the selected taxa from the set", new ActionListener() {
			public void actionPerformed(ActionEvent e) { aendere(false); }
		});
		knoeppe.add(Box.createVerticalGlue());
		knopf(knoeppe, "Close", null, new ActionListener() {
			public void actionPerformed(ActionEvent e) { frame.dispose(); }
		});
		cPane.add(knoeppe, BorderLayout.EAST);
		frame.setContentPane(cPane);
		// Fills the list and selects the first set, if there is one, before the window is packed.
		neuLaden(0);

		// Disposing the editor when the alignment window is closed ties its lifetime to that
		// window.
		final WindowAdapter mitschliessen = new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				frame.dispose();
			}
		};
		fin.addWindowListener(mitschliessen);
		// Once the editor itself is closed, the listener is taken off the alignment window so that
		// window no longer refers to this editor.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				fin.removeWindowListener(mitschliessen);
			}
		});
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setLocationRelativeTo(fin);
		frame.setVisible(true);
	}

	/** Adds a button of full column width to p. */
	static JButton knopf(JPanel p, String text, String tip, ActionListener al) {
		JButton b = new JButton(text);
		b.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Unbounded maximum width lets the vertical BoxLayout stretch every button to the column
		// width while the height stays preferred; a null tip leaves the button without a tooltip.
		b.setMaximumSize(new Dimension(Short.MAX_VALUE, b.getPreferredSize().height));
		b.setToolTipText(tip);
		b.addActionListener(al);
		p.add(b);
		return b;
	}

	private SequenceTable table() {
		return fin.getSeqTable();
	}

	private void neuLaden(int auswahl) {
		TaxonSetList txl = table().getTaxonSetList();
		namen.clear();
		for (int i = 0; i < txl.size(); i++) namen.addElement(txl.get(i));
		// An index out of range, such as -1 after the last set was deleted, leaves nothing
		// selected and zeigeInfo clears the summary.
		if (auswahl >= 0 && auswahl < namen.size()) liste.setSelectedIndex(auswahl);
		zeigeInfo();
	}

	/** Shows the rows of the chosen set, counted from 1. */
	private void zeigeInfo() {
		int k = liste.getSelectedIndex();
		if (k < 0) {
			info.setText(" ");
			return;
		}
		// Rows are collected as 1-based numbers; members in table rows 0 and 2 appear as 1 and 3.
		SetOfIntegers rows = new SetOfIntegers();
		int n = 0;
		for (int r = 0; r < table().numrows(); r++) {
			if (istDrin(r, k + 1)) {
				rows.add(r + 1);
				n++;
			}
		}
		info.setText(n == 0 ? "No taxa" : n + " taxa: " + rows.toString());
	}

	private boolean istDrin(int row, int nr) {
		SetOfIntegers s = table().getHead(row).inSets;
		// A header without inSets belongs to no set.
		return s != null && s.contains(nr);
	}

	/**
	 * Asks for a set name; returns null on cancel, for an empty or unchanged name, or for a name
	 * already used.
	 */
	private String frageName(String vorgabe, String alt) {
		String s = JOptionPane.showInputDialog(frame, "Name of the taxon set:", vorgabe);
		if (s == null) return null;
		s = s.trim();
		// An unchanged name on rename counts as cancel; for a new set alt is null, so equals is
		// always false.
		if (s.length() == 0 || s.equals(alt)) return null;
		// The duplicate check runs after trimming, so " A " clashes with "A".
		if (table().getTaxonSetList().contains(s)) {
			brireto.Error.displayError("A taxon set named \"" + s + "\" exists already.");
			return null;
		}
		return s;
	}

	private void neu() {
		TaxonSetList txl = table().getTaxonSetList();
		// The default uses the next number, e.g. "Taxon set 3" when two sets exist; it can still
		// clash and be refused.
		String name = frageName("Taxon set " + (txl.size() + 1), null);
		if (name == null) return;
		txl.add(name);
		// After add the new set is last, so its number equals the new size.
		int nr = txl.size();
		Bereich b = table().get_auswahl();
		if (b != null) {
			// Bereich height counts the rows after the first (waehleTaxa sets it to last minus
			// first), so the loop is inclusive; the numrows bound keeps it inside the table.
			for (int r = b.y; r <= b.y + b.height && r < table().numrows(); r++) {
				SequenceHeader h = table().getHead(r);
				if (h.inSets == null) h.inSets = new SetOfIntegers();
				h.inSets.add(nr);
			}
		}
		geaendert(nr - 1);
	}

	private void umbenennen() {
		int k = liste.getSelectedIndex();
		if (k < 0) return;
		String alt = table().getTaxonSetList().get(k);
		String name = frageName(alt, alt);
		if (name == null) return;
		table().getTaxonSetList().set(k, name);
		geaendert(k);
	}

	/** Removes set k+1 and renumbers the sets after it in every header. */
	private void loeschen() {
		int k = liste.getSelectedIndex();
		if (k < 0) return;
		TaxonSetList txl = table().getTaxonSetList();
		int res = JOptionPane.showConfirmDialog(frame, "Delete the taxon set \"" + txl.get(k) + "\"?",
				"Taxon sets", JOptionPane.YES_NO_OPTION);
		if (res != JOptionPane.YES_OPTION) return;
		// Size is taken before removal so the loop below still reaches the old highest number.
		int anzahl = txl.size();
		int nr = k + 1;
		txl.remove(k);
		for (int r = 0; r < table().numrows(); r++) {
			SequenceHeader h = table().getHead(r);
			if (h.inSets == null) continue;
			// Each header gets a fresh set with the deleted number dropped and higher numbers
			// shifted down; deleting set 2 of three turns {1, 3} into {1, 2}.
			SetOfIntegers neu = new SetOfIntegers();
			for (int m = 1; m <= anzahl; m++) {
				if (m != nr && h.inSets.contains(m)) neu.add(m > nr ? m - 1 : m);
			}
			h.inSets = neu;
		}
		// Selects the set that moved into the deleted slot, or the new last one; with no set left
		// this is -1 and nothing is selected.
		geaendert(Math.min(k, txl.size() - 1));
	}

	/**
	 * Selects the next run of adjacent member rows after the current selection, starting again at
	 * the top after the last run.
	 */
	private void waehleTaxa() {
		int k = liste.getSelectedIndex();
		if (k < 0) return;
		int nr = k + 1;
		int n = table().numrows();
		Bereich b = table().get_auswahl();
		int von = 0;
		// If the current row selection starts on a member, the search begins just past its end, so
		// repeated clicks walk through the runs.
		if (b != null && b.isrow() && istDrin(b.y, nr)) von = b.y + b.height + 1;
		int r = von;
		while (r < n && !istDrin(r, nr)) r++;
		// With no member after the start the search wraps to the top; no member at all leaves the
		// selection unchanged.
		if (r >= n) {
			r = 0;
			while (r < n && !istDrin(r, nr)) r++;
			if (r >= n) return;
		}
		int bis = r;
		while (bis + 1 < n && istDrin(bis + 1, nr)) bis++;
		Bereich sel = new Bereich(r);
		sel.height = bis - r;
		table().set_auswahl(sel);
		// The alignment window scrolls to the run's first row, shows the selection and repaints.
		fin.getMultiSplitRow().scrolltoRow(r);
		fin.displaySelection();
		fin.paintallthree();
	}

	private void aendere(boolean hinzu) {
		int k = liste.getSelectedIndex();
		if (k < 0) return;
		Bereich b = table().get_auswahl();
		if (b == null) {
			brireto.Error.displayError("Select the taxa first.");
			return;
		}
		// Sets number k+1 for each selected row; a header without inSets gets one only when
		// adding, and removal skips it.
		for (int r = b.y; r <= b.y + b.height && r < table().numrows(); r++) {
			SequenceHeader h = table().getHead(r);
			if (hinzu) {
				if (h.inSets == null) h.inSets = new SetOfIntegers();
				h.inSets.add(k + 1);
			} else if (h.inSets != null) {
				h.inSets.remove(k + 1);
			}
		}
		geaendert(k);
	}

	private void geaendert(int auswahl) {
		// Marks the table dirty, refreshes the window's indicator, then rebuilds the list with the
		// given selection.
		table().set_dirty(true);
		fin.viewdirtystatus();
		neuLaden(auswahl);
	}
}
