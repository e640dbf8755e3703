/*
 * Supplies a Help menu of three items whose listeners each construct a new AboutDialog,
 * HelpBrowser or ErrorWindow on every selection, without keeping a reference; a separator sets the
 * error item apart.
 */
package brireto.alignment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import brireto.ErrorWindow;
import brireto.HelpBrowser;
import brireto.dialogs.AboutDialog;

public class HelpMenu extends JMenu {
	private static final long serialVersionUID = 1L;
	public HelpMenu() {
		super("Help");
		JMenuItem item = new JMenuItem("About");
		item.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		       // The created object is discarded here; anything it displays depends on its own
		       // constructor.
		       new AboutDialog(null);
		    }
		});
        add(item);
		item = new JMenuItem("BrireTo help");
		item.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		       new HelpBrowser();
		    }
		});
        add(item);
        addSeparator();
		item = new JMenuItem("Errors & Warnings...");
		item.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		       new ErrorWindow();
		    }
		});
        add(item);
	}
}
