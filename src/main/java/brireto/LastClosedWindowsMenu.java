/*
 * Provides a menu that lists recently closed files and reopens one in a new window when it is
 * clicked. The items are rebuilt from BrireTo.pref.getRecentlyClosed() each time the menu is
 * selected.
 */
package brireto;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;


public class LastClosedWindowsMenu extends JMenu {
	private static final long serialVersionUID = 1L;
	int i = 1;
	JMenu dashier = this;
	
	public LastClosedWindowsMenu() {
		super("Recently closed");
		addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				// Removes the items from the previous opening before adding the current ones; an
				// empty list gets a disabled "none" item instead.
				dashier.removeAll();
				LinkedList<File> flst = BrireTo.pref.getRecentlyClosed();
				if(!flst.isEmpty()) {
					for(File f: flst) {
						dashier.add(new ClickAction(f));
					}
				} else {
					JMenuItem jm1 = new JMenuItem("none");
					jm1.setEnabled(false);
					dashier.add(jm1);
				}
			}
			public void menuDeselected(MenuEvent e) {}
			public void menuCanceled(MenuEvent e) {}
		});
		
	}	
	
	private class ClickAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		File dat;
		ClickAction(File f) {
			// The file name, without its path, becomes the menu label.
			super(f.getName());
			dat = f;
		}
		public void actionPerformed(ActionEvent e) {
			BrireTo.createSingleBrireToWindow(dat);
		}
		
	}
}
