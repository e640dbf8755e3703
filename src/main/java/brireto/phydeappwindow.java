/*
 * Main application frame: a splash image that accepts dropped files, plus File, Edit and Help
 * menus. The constructor loads the icon, adds the label, builds the menus and packs, then installs
 * the drop handler and centers the window. Both closing the window and Quit call
 * BrireTo.terminate. Open stores the chosen location in BrireTo.pref and hands all selected files
 * to BrireTo.createBrireToWindows.
 */
package brireto;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import brireto.alignment.HelpMenu;
import brireto.datatransfer.fileImportHandler;
import brireto.dialogs.NetworkPreferences;

public class phydeappwindow extends JFrame
{
	private static final long serialVersionUID = 1L;

	public
	phydeappwindow()
	{
		super("Drop Opener");
		Error.info("Creating BrireTo-Application window");

		try
		{
			ImageIcon phydeicon = BriretoUtil.getIcon("windowheader.png");
			if (phydeicon != null)
			{
				setIconImage(phydeicon.getImage());
			}
		}
		catch(Exception e)
		{
			Error.error("could not set window icon: "+e);
		}
		
		// getIcon may return null; the label then shows no image but still serves as the drop
		// target.
		JLabel inter = new JLabel(BriretoUtil.getIcon("splash099.png"));
				
		getContentPane().add(inter, BorderLayout.CENTER);
		getContentPane().setBackground(Color.WHITE);
		inter.setToolTipText("Drop files here.");

		createMenus();
		
		// pack sizes the frame to the splash label and menu bar, so it must follow their creation
		// and precede setLocationRelativeTo, which centers the packed size.
		this.pack();		
		inter.setTransferHandler(new fileImportHandler());

		this.setLocationRelativeTo(null);
		// Closing does nothing by itself; the listener below routes it to BrireTo.terminate so the
		// application shuts down the same way as Quit.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		addWindowListener(
			new WindowAdapter()
			{
				public void
				windowClosing(WindowEvent e)
				{
					BrireTo.terminate();
				}
			}
		);
		

	}

	private void
	createMenus()
	{
		JMenuBar mb = new JMenuBar ();
		JMenu fileMenu = new JMenu ("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		JMenuItem item1;

		// New...
		item1 = new JMenuItem ("New...");
		item1.addActionListener
		(
			new ActionListener()
			{
				public void
				actionPerformed(final ActionEvent e)
				{
						BrireTo.createSingleBrireToWindow(null);
				}
			}
		);
		// getMenuShortcutKeyMask picks the platform's menu modifier, Ctrl on most systems and
		// Command on macOS.
		item1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		fileMenu.add (item1);
		
		
		// Open...
		item1 = new JMenuItem ("Open...");
		fileMenu.add (item1);
		item1.addActionListener
		(
			new ActionListener()
			{
				public void
				actionPerformed(final ActionEvent e)
				{
					// The chooser starts in the last folder used. Because addChoosableFileFilter
					// also selects the filter it adds, AnyReadableFileFilter, added last, is
					// active when the dialog opens.
					JFileChooser chooser = new JFileChooser (BrireTo.pref.get_lastopenfolder());
					chooser.addChoosableFileFilter(new QAFileFilter.SCFFileFilter());
					chooser.addChoosableFileFilter(new QAFileFilter.QuickAlignJFileFilter());
					chooser.addChoosableFileFilter(new QAFileFilter.AnyReadableFileFilter());

					chooser.setMultiSelectionEnabled(true);
					int state = chooser.showOpenDialog(null);
					
					File[] files = chooser.getSelectedFiles();
					// Cancelling yields a state other than APPROVE_OPTION, so nothing opens.
					// set_lastopenfolder receives the full path of the first selected file.
					if (files != null &&  state == JFileChooser.APPROVE_OPTION)
					{
						BrireTo.pref.set_lastopenfolder(files[0].getAbsolutePath());
						// Wait cursor while windows are created; it is reset only after
						// createBrireToWindows returns.
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						BrireTo.createBrireToWindows(files);
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
			}
		);
		item1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		// the available files-submenu

		fileMenu.addSeparator();

		fileMenu.add (new LastClosedWindowsMenu());

		fileMenu.addSeparator();
		JMenuItem quitItem = new JMenuItem ("Quit");
		quitItem.addActionListener
		(
			new ActionListener()
			{
				public void
				actionPerformed(final ActionEvent e)
				{
					BrireTo.terminate();
				}
			}
		);
		fileMenu.add (quitItem);
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		quitItem.setAccelerator(ks);

		mb.add (fileMenu);
			
		JMenu editMenu = new JMenu ("Edit");
		// Preferences
		item1 = new JMenuItem ("Network Preferences...");
		item1.addActionListener
		(
			new ActionListener()
			{
				public void
				actionPerformed(final ActionEvent e)
				{
					new NetworkPreferences();
				}
			}
		);
		editMenu.add (item1);
		mb.add (editMenu);

		JMenu helpMenu = new HelpMenu();
		helpMenu.addSeparator();

		// Memory usage
		item1 = new JMenuItem ("Memory usage...");
		item1.addActionListener
		(
			new ActionListener()
			{
				public void
				actionPerformed(final ActionEvent e)
				{
					// Free memory is sampled before and after a garbage-collection request, so
					// Freed shows what the request reclaimed in KB; e.g. 1000K before and 3000K
					// after shows Freed: 2000K. Because gc is only a request, the value can be
					// zero or negative.
					Runtime r = Runtime.getRuntime();

					long frei1 = r.freeMemory()/1024;
					r.gc();
					long total = r.totalMemory()/1024;
					long frei2 = r.freeMemory()/1024;

					JOptionPane.showMessageDialog
					(
						null,
						"Total memory: " + total + "K\n" +
						"Free memory: " + frei2 + "K\n" +
						"Freed: " + (frei2-frei1) + "K",
						"Memory",
						JOptionPane.INFORMATION_MESSAGE
					);
				}
			}
		);
		helpMenu.add (item1);
		
		mb.add(helpMenu);

		this.setJMenuBar(mb);
	}
}
