/*
 * Shows a dialog listing the entries held in Error.list, filtered by three toggle buttons for
 * errors, warnings and messages. The boolean array selected mirrors the buttons by index: 0 for
 * errors, 1 for warnings, 2 for messages. itemStateChanged updates it and rebuilds the list model,
 * and Refresh rebuilds the model to pick up entries logged since the window opened. Only entries
 * that Error.dump has not yet written out can appear.
 */
package brireto;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

public class ErrorWindow implements ItemListener {
	
	private JDialog dialog;
	private DefaultListModel listModel;
	private JToggleButton[] but;
	private boolean[] selected;
	
	public ErrorWindow() {
		dialog = new JDialog((Frame)null, "Errors & Warnings");		
		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());		

		listModel = new DefaultListModel();
		
		// Starts with errors and warnings shown and plain messages hidden.
		selected = new boolean[3];
		selected[0] = true;
		selected[1] = true;
		selected[2] = false;
		
		
		generiereliste();
		
		JList list = new JList(listModel);
		JScrollPane sp = new JScrollPane(list);
		sp.setPreferredSize(new Dimension(350, 300));
		contentPane.add(sp, BorderLayout.CENTER);
		
		JPanel knoeppe = new JPanel();
		JButton refr = new JButton("Refresh");
		refr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generiereliste();
				dialog.repaint();
			}
		});
		knoeppe.add(refr);
		knoeppe.add(Box.createHorizontalGlue());
		knoeppe.add(new JLabel("View:"));
		
		but = new JToggleButton[3];
		but[0] = new JToggleButton("Errors");
		but[1] = new JToggleButton("Warnings");
		but[2] = new JToggleButton("Messages");
		for(int i = 0; i < 3; i++) {
			but[i].addItemListener(this);
			// The listener is already registered, so selecting a button here fires
			// itemStateChanged, which stores the same value and rebuilds the list.
			but[i].setSelected(selected[i]);
			knoeppe.add(but[i]);
		}
		
		contentPane.add(knoeppe, BorderLayout.NORTH);
		dialog.pack();		
		dialog.setVisible(true);
	}
	
	private void generiereliste() {
		listModel.clear();
		boolean zeige;
		DateFormat df = DateFormat.getTimeInstance();
		String pref;
		
		for(Error.eintrag e : Error.list) {
			zeige = false;
			// Notes keep this placeholder prefix; an entry whose type is hidden is skipped
			// entirely.
			pref = "- - ";
			if(e.type == Error.ERROR && selected[0]) {
				pref = "E - ";
				zeige = true;
			} else if(e.type == Error.WARNING && selected[1]) {
				pref = "W - ";
				zeige = true;
			} else if(e.type == Error.NOTE && selected[2]) {
				zeige = true;
			}
			if(zeige)
				listModel.addElement("[" + df.format(e.zeit) + "] - " + pref + e.s);
		}		
	}
	
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getItemSelectable();
		for(int i = 0; i < 3; i++) {
			if(source == but[i]) {
				// The index of the matching button decides which filter flag changes.
				selected[i] = e.getStateChange() == ItemEvent.SELECTED;
				generiereliste();
				dialog.repaint();
				return;
			}
		}
	}
}
