/*
 * Lays out the label to the west and the field filling the rest of a BorderLayout; getText reads
 * the field.
 */
package brireto.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Row with a label and a text field. setEnabled also switches the label and the field.
 */
public class TextZeile extends JPanel {

	private static final long serialVersionUID = 1L;
	protected JLabel tt;
	protected JTextField tf;

	public TextZeile(String titel, String content) {
		super.setLayout(new BorderLayout());
		tt = new JLabel(titel);
		// A fixed label width of 70 pixels keeps the fields of stacked rows aligned.
		tt.setPreferredSize(new Dimension(70, 24));
		tt.setFont(new Font("Serif", Font.PLAIN, 12));
		setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		add(tt, BorderLayout.WEST);
		tf = new JTextField(content, 20);
		tf.setHorizontalAlignment(JTextField.LEFT);
		// Caret at 0 with an empty selection, so the given content starts unselected.
		tf.setSelectionStart(0);
		tf.setSelectionEnd(0);
		// Caps the row at 30 pixels high so a vertical BoxLayout does not stretch it.
		setMaximumSize(new Dimension(500, 30));
		add(tf, BorderLayout.CENTER);
	}

	public String getText() {
		return tf.getText();
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		tt.setEnabled(b);
		tf.setEnabled(b);
	}
}
