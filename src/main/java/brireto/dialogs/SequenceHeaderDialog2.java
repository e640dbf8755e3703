package brireto.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import brireto.QAFileFilter;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SeqEntry;
import brireto.alignment.data.SeqEntryTemplate;
import brireto.alignment.data.SequenceHeader;
import brireto.alignment.data.SequenceTable;

/**
 * Modal dialog that edits the name and the header entries of one sequence, one line per entry
 * template of the table. The constructor shows the dialog; on OK the changed entries are written
 * to a copy of the header, which replaces the old one through SequenceTable.set_head.
 */
public class SequenceHeaderDialog2 {

	private QuickAlignFensterMitInhalt fin;
	private Vector<EntryZeile> zeilen = new Vector<EntryZeile>();

	/**
	 * @param seqNo number of the sequence, counted from 1
	 */
	public SequenceHeaderDialog2(QuickAlignFensterMitInhalt f, int seqNo) {
		fin = f;
		SequenceTable table = fin.getSeqTable();
		int row = seqNo - 1;
		// For a number outside 1..numrows nothing is shown.
		if (row < 0 || row >= table.numrows()) return;
		SequenceHeader alt = table.getHead(row);

		JPanel ein = new JPanel();
		ein.setLayout(new BoxLayout(ein, BoxLayout.Y_AXIS));
		ein.setBorder(BorderFactory.createTitledBorder("Sequence " + seqNo));
		for (SeqEntryTemplate t : table.getSeqEntryTemplateList()) {
			EntryZeile z = new EntryZeile(t, alt.getEntryValuebyIdentifier(t.ident));
			zeilen.add(z);
			ein.add(z);
		}

		// The dialog is shown again until every entry is valid or the user cancels.
		while (true) {
			// A new pane is built each round around the same panel, so the entered text survives a
			// failed check.
			JOptionPane pane = new JOptionPane(ein, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
				private static final long serialVersionUID = 1L;
				// The first line (the name) gets the focus with its text selected.
				public void selectInitialValue() {
					if (zeilen.isEmpty()) return;
					zeilen.firstElement().tf.selectAll();
					zeilen.firstElement().tf.requestFocusInWindow();
				}
			};
			JDialog dialog = pane.createDialog(fin, "Sequence header");
			dialog.setVisible(true); // blocks
			Object value = pane.getValue();
			dialog.dispose();
			// Anything but OK, including closing the window, ends the dialog without changes.
			if (!(value instanceof Integer) || ((Integer) value).intValue() != JOptionPane.OK_OPTION) return;
			String fehler = pruefe();
			if (fehler == null) break;
			brireto.Error.displayError(fehler);
		}

		// Changes go into a copy, so the old header is untouched if set_head refuses it.
		SequenceHeader h = new SequenceHeader(alt);
		boolean geaendert = false;
		for (EntryZeile z : zeilen) {
			String a = alt.getEntryValuebyIdentifier(z.tmpl.ident);
			String s = z.getText();
			// A missing entry counts as empty, so a blank field for it adds no entry.
			if (!s.equals(a == null ? "" : a)) {
				h.addentry(new SeqEntry(z.tmpl.ident, s));
				geaendert = true;
			}
		}
		// Without changes the table is left alone and the window is not marked dirty.
		if (!geaendert) return;
		try {
			table.set_head(row, h);
		} catch (SequenceTable.CannotEdit ce) {
			brireto.Error.displayError(ce.get_message());
			return;
		}
		fin.viewdirtystatus();
		fin.updateTextArea();
		fin.paintheader();
	}

	/** Returns a message for the first NUMBER entry that is not a number, or null. */
	private String pruefe() {
		for (EntryZeile z : zeilen) {
			String s = z.getText().trim();
			// Empty NUMBER entries are accepted.
			if (z.tmpl.type == SeqEntryTemplate.TYPE_NUMBER && s.length() > 0) {
				try {
					Double.parseDouble(s);
				} catch (NumberFormatException e) {
					return z.tmpl.title + " must be a number.";
				}
			}
		}
		return null;
	}

	/**
	 * Label and text field for one entry. FILE entries get a Choose... button that enters the path
	 * relative to the project.
	 */
	private class EntryZeile extends TextZeile {
		private static final long serialVersionUID = 1L;
		SeqEntryTemplate tmpl;

		EntryZeile(SeqEntryTemplate t, String wert) {
			super(t.title, wert == null ? "" : wert);
			tmpl = t;
			tt.setPreferredSize(new Dimension(110, 24));
			if (t.type == SeqEntryTemplate.TYPE_FILE) {
				JButton chooseBut = new JButton("Choose...");
				chooseBut.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						waehleDatei();
					}
				});
				add(chooseBut, BorderLayout.EAST);
			}
		}

		private void waehleDatei() {
			// Relative paths need the alignment to have been saved to a file.
			if (fin.getFile() == null) {
				brireto.Error.displayError("You must save this alignment first,\nso that pathnames can be described\nrelative to this file.");
				return;
			}
			// The chooser starts in the project folder, otherwise in the folder of the alignment
			// file.
			File start = fin.get_projectfolder() != null ? fin.get_projectfolder() : fin.getFile().getAbsoluteFile().getParentFile();
			JFileChooser chooser = new JFileChooser(start);
			chooser.setFileFilter(new QAFileFilter.ProjectSubFileFilter());
			chooser.setMultiSelectionEnabled(false);
			int state = chooser.showOpenDialog(this);
			File file = chooser.getSelectedFile();
			if (file == null || state != JFileChooser.APPROVE_OPTION) return;
			String pfad = fin.getPathNameRelativeToProject(file, false);
			// A null result means the file lies outside the project, and the field is left
			// unchanged.
			if (pfad == null) {
				brireto.Error.displayError("File is not contained in\na subdirectory of the parent directory\nof the alignment file.");
				return;
			}
			tf.setText(pfad);
		}
	}
}
