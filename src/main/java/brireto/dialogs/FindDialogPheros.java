/*
 * Reduced find dialog with only a find string and a Literal option, working on a private copy of
 * find_settings. The Literal listener flips the copy's flag directly. display returns a new copy
 * holding the entered text on OK, and null when the dialog is cancelled or closed.
 */
package brireto.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FindDialogPheros  {

    private JTextField suchstringfeld;
   private find_settings orgset = null;   //aktuelle Einstellungen
   private JRadioButton literalbut;

   public FindDialogPheros(find_settings fset){
      orgset= new find_settings(fset);   //Wichtig, sonst keine copy!
   }

   /**
    * Blocks while the modal dialog is shown. Each call starts from the values left in orgset by
    * earlier calls.
    */
   public find_settings display (JFrame in) {

       //create the dialog Pane:
         FindPanel ein = new FindPanel();
         JOptionPane pane = new JOptionPane(ein,JOptionPane.PLAIN_MESSAGE,JOptionPane.OK_CANCEL_OPTION);
         JDialog dialog = pane.createDialog(in, "Find");
         dialog.setVisible(true); //BLOCKIERT!
         Integer value = (Integer)pane.getValue();
         dialog.dispose();   //kill dialog before executing
         if( value!=null && value.intValue()==JOptionPane.OK_OPTION) {
         	if( suchstringfeld.getText()!=null ) {
         		//Daten anfordern und speichern
         		orgset.thefindstring=suchstringfeld.getText();
         		// A fresh copy keeps later dialog use from changing the returned object.
         		return new find_settings(orgset);
         	}
         }
         return null;  //Canceled
   }

   private class FindPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	FindPanel() {
	  super();
	  setLayout(new BorderLayout());
	  // The panel is fixed at 400×80, holding the text row in the north and the option in the
	  // south.
	  setPreferredSize(new Dimension(400,80));

	  JPanel sz= new JPanel(new BorderLayout());
	  sz.setPreferredSize(new Dimension(220,24));
	  JLabel bschr=new JLabel("Find string");
	  bschr.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 10));
	  sz.add( bschr,BorderLayout.BEFORE_LINE_BEGINS);
	  sz.add(Box.createHorizontalStrut(10));
	  suchstringfeld= new JTextField(orgset.thefindstring);
	  sz.add(suchstringfeld,BorderLayout.CENTER);
	  add(sz,BorderLayout.NORTH);

	  JPanel ausw= new JPanel();
	  literalbut= new JRadioButton("Literal", orgset.literal);
	  literalbut.addItemListener(new ItemListener() {
		  public void itemStateChanged(ItemEvent ev) {
			  // The flag is flipped per event rather than read from the button, so each event must
			  // be a real toggle.
			  orgset.literal=!orgset.literal ;
		  }
	  });
	  ausw.add(literalbut);
	  add(ausw,BorderLayout.SOUTH);

	}  //eof FindPanel Constructor
   }  //eof Inner Class
}
