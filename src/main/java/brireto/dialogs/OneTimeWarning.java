/*
 * Shows a modal note with a "Don't show again" checkbox and remembers a ticked box under the given
 * identifier in the package preferences. A later call with that identifier returns at once once
 * "done" is stored. The panel's checkbox listener writes a field of the enclosing object, which
 * displayWarning reads after the dialog has closed.
 */
package brireto.dialogs;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import brireto.BrireTo;

/**
 * Shows a message until the user ticks "Don't show again" for its identifier.
 */
public class OneTimeWarning {
	
	private JCheckBox jb;
	private boolean dontshow = false;
	
	public void displayWarning(String message, String identifier){
		Preferences apref=Preferences.userNodeForPackage(BrireTo.class);
		// Any stored value other than "done", including the default for a missing key, lets the
		// message show.
		String sollanzeigen = apref.get(identifier, "UNDEFINED");
		if("done".equals(sollanzeigen)){
			return;
		}
		wPanel ein = new wPanel(message);
		JOptionPane pane = new JOptionPane(ein,JOptionPane.PLAIN_MESSAGE);
		JDialog dialog = pane.createDialog(null, "Note");
		dialog.pack();
		// setVisible blocks here until the modal dialog closes, so dontshow holds the checkbox's
		// final state when it is tested below.
		dialog.setVisible(true);
		pane.getValue();
		dialog.dispose();
		if(dontshow) apref.put(identifier,"done");
	}
	
	//Panel Class
	private class wPanel extends JPanel implements ItemListener{

		private static final long serialVersionUID = 1L;

		public wPanel(String msg) {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			JPanel a = new JPanel();
			a.setLayout(new FlowLayout(FlowLayout.LEFT));

			a.add(new JLabel(msg));
			add(a);
			add(Box.createVerticalStrut(8));
			a = new JPanel();
			a.setLayout(new FlowLayout(FlowLayout.LEFT));
			jb = new JCheckBox("<HTML><font color=\"#FF0000\"><small>Don't show again</font></small></HTML>",false);
			jb.addItemListener(this);
			a.add(jb);
			add(a);
			add(Box.createVerticalStrut(15));
			add(new JSeparator());

		}
		
		/**
		 * Tracks both directions, so ticking and then unticking the box leaves the message
		 * enabled.
		 */
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				dontshow = true;
			} else {
				dontshow = false;
			}
		}
	}
}
