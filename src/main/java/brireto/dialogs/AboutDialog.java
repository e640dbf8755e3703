/*
 * Shows a modal About window with an image, HTML credits text and the running JRE and OS, read
 * from system properties, plus a Close button that disposes it. The constructor builds the whole
 * layout, centers the window on the owner and then blocks in setVisible until the dialog is
 * closed.
 */
package brireto.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import brireto.BriretoUtil;

public class AboutDialog extends JDialog
{
  private static final long serialVersionUID = 1L;

  ImageIcon bild = null;

  String infotext="<HTML><font face=\"Helvetica,Arial,Courier\">"+
  		"BrireTo&reg; is a registered trademark of<br>"+
    "Anna Berger, Tom Becker,"+
  		"Lena Hart and Paul Weber.<br><br>"+
    "<b>Concept:</b> Tom Becker, Anna Berger, Paul Weber<br>"+
    "<b>Programming:</b>  Anna Berger<br>"+
    "<b>Key Plugins:</b> Tom Becker</font></HTML>";
  
  public AboutDialog(JFrame su)
  {
    // Passing true makes the dialog modal, so the setVisible call at the end blocks the caller
    // until the dialog is disposed.
    super(su,true);
    JPanel cPane=new JPanel(new BorderLayout());

    JPanel inner=new JPanel();
    inner.setLayout(new BoxLayout(inner,BoxLayout.PAGE_AXIS));
    bild=BriretoUtil.getIcon("aboutphyde.png");
    inner.add(new JLabel(bild));
    inner.setBorder(BorderFactory.createEmptyBorder(10,15,10,15));
    inner.add(new JLabel(infotext));
    inner.add(Box.createVerticalStrut(20));
    inner.add(new JLabel("System information:"));
    // The system properties are read once here, so the text shows the values at the time the
    // dialog opens.
    inner.add(new JLabel("JRE "+System.getProperty("java.version")+" from "+System.getProperty("java.vendor")));
    inner.add(new JLabel("OS: "+System.getProperty("os.name")+" "+
    		System.getProperty("os.version")));

    JPanel schliessknopf=new JPanel();
    JButton knopf=new JButton("Close");
    knopf.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The field's reference to the icon is dropped before the window is released.
        bild=null;
        dispose();
      }
    }
    );
    schliessknopf.add(knopf);

    cPane.add(inner,BorderLayout.CENTER);
    cPane.add(schliessknopf,BorderLayout.SOUTH);

    cPane.setOpaque(true);
    cPane.setDoubleBuffered(true);
    setTitle("About BrireTo 0.9971");
    setContentPane(cPane);
    // pack must come before setLocationRelativeTo, so the final size is known when the dialog is
    // centered on su.
    pack();
    setLocationRelativeTo(su);
    // Set before the modal, blocking setVisible, so the window's close button disposes the dialog.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setVisible(true);
  }
}
