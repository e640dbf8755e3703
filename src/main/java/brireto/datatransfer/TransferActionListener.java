package brireto.datatransfer;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Forwards the Edit menu's cut/copy/paste commands to the action of the same name of the
 * permanent focus owner; the menus themselves never take the focus. Does nothing if the focus
 * owner has no such action.
 */
public class TransferActionListener implements ActionListener {

	public void actionPerformed(ActionEvent e) {
		// The permanent focus owner is not changed by temporary focus changes such as an open
		// menu.
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (!(c instanceof JComponent)) return;
		JComponent focusOwner = (JComponent) c;
		Action a = focusOwner.getActionMap().get(e.getActionCommand());
		// The forwarded event has the focus owner as its source, so the action works on that
		// component rather than on the menu item.
		if (a != null) a.actionPerformed(new ActionEvent(focusOwner, ActionEvent.ACTION_PERFORMED, null));
	}
}
