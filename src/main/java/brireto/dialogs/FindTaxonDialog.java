/*
 * Modeless dialog that searches taxon names in a window. Find next hands the typed text to the
 * window's dofindnexttaxon, and the dialog stays open for repeated searches. The last text typed
 * is kept in a static field, so a new dialog starts with it.
 */
package brireto.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import brireto.alignment.QuickAlignFensterMitInhalt;

public class FindTaxonDialog  {
    private JTextField suchstringfeld;
    private QuickAlignFensterMitInhalt fin;
	/**
	 * Shared by all instances. It is updated by both buttons and used to prefill the next dialog.
	 */
	private static String taxname = null;
	JDialog dialog = null;

    public FindTaxonDialog(QuickAlignFensterMitInhalt finhalt) {
		fin= finhalt;
	    // Modeless, so the constructor returns while the dialog stays open. The dialog must exist
	    // before FindPanel is built, because FindPanel sets its default button.
	    dialog = new JDialog( finhalt, "Find taxon name",false );
        FindPanel ein = new FindPanel();
    	dialog.setContentPane(ein);
    	dialog.pack();
        // The window's close box does nothing, so the dialog closes only through the Close button.
        dialog.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
       dialog.setLocationRelativeTo(finhalt);
         dialog.setVisible(true);
   }
   

   private class FindPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	JPanel optionsPanel=null;
	   FindPanel() {
	  super();
	  setLayout(new BorderLayout());
	  setBorder( BorderFactory.createEmptyBorder(10,10,10,10));
	               
	  JPanel sz= new JPanel(new BorderLayout());
	  JLabel bschr=new JLabel("Find taxon name");
	  bschr.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 10));
	  sz.add( bschr,BorderLayout.BEFORE_LINE_BEGINS);
	  sz.add(Box.createHorizontalStrut(10));
	  suchstringfeld= new JTextField(taxname==null?"":taxname,15);
	  sz.add(suchstringfeld,BorderLayout.CENTER);
	  add(sz,BorderLayout.NORTH);
	  sz.requestFocusInWindow();
	  
	  JPanel knoeppe = new JPanel();
	  
	  JButton fbut= new JButton("Find next");
	  fbut.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){
			 taxname=suchstringfeld.getText();
			 // Each press starts the search from whatever the window treats as the next match.
			 fin.dofindnexttaxon(taxname);
			}}
			);

	  knoeppe.add(fbut);
	  JButton schliess= new JButton("Close");
	  schliess.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){
		 taxname=suchstringfeld.getText();
		 dialog.dispose();
		}}
		);
	  knoeppe.add(schliess);
	  add(knoeppe,BorderLayout.CENTER);       
	  // Pressing Enter in the dialog triggers Find next.
	  dialog.getRootPane().setDefaultButton(fbut);
              
	}  //eof FindPanel Constructor
		   }  //eof Inner Class
}
