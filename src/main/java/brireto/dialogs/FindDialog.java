/*
 * Modal find dialog that edits a private copy of find_settings and returns a fresh copy on OK, or
 * null otherwise. The panel's radio-button listeners write straight into that copy, orgset. Every
 * call to display builds the panel anew from orgset, so choices from an earlier call, even a
 * cancelled one, are preselected. A CardLayout shows the Literal and Ignore-gaps options for exact
 * search and a "no options" card for best match.
 */
package brireto.dialogs;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FindDialog  {
    private JTextField suchstringfeld;
   /**
    * Working copy of the settings. Listeners change it while the dialog is open.
    */
   private find_settings orgset = null;   //aktuelle Einstellungen
   private JRadioButton literalbut;
   private JRadioButton ignoregapsbut;

   public FindDialog(find_settings fset){
      orgset= new find_settings(fset);   //Wichtig, sonst keine copy!
   }  //eof constructor  parameters

   /**
    * Blocks until the modal dialog closes. Only OK returns settings.
    */
   public find_settings display (JFrame in) {
       //create the dialog:
         FindPanel ein = new FindPanel();
         JOptionPane pane = new JOptionPane(ein,JOptionPane.PLAIN_MESSAGE,JOptionPane.OK_CANCEL_OPTION);
         JDialog dialog = pane.createDialog(in, "Find");
         dialog.setVisible(true); //BLOCKIERT!
         Integer value = (Integer)pane.getValue();
         dialog.dispose();   //kill dialog before executing
         if( value!=null && value.intValue()==JOptionPane.OK_OPTION) {
         	// An empty find string is accepted and returned as well.
         	if( suchstringfeld.getText()!=null ) {
         		//Daten anfordern und speichern
         		orgset.thefindstring=suchstringfeld.getText();
         		// A new copy is returned, so later use of this dialog does not alter what the
         		// caller holds.
         		return new find_settings(orgset);
         	}
         }
         return null;  //Canceled
   }
   
   private class FindPanel extends JPanel {
	private static final long serialVersionUID = 8116258636081681173L;
	/**
	 * Assigned only near the end of the constructor. The mode listeners that use it run only on
	 * user clicks, after it is set.
	 */
	JPanel optionsPanel=null;
	   FindPanel() {
	  super();
	  setLayout(new BorderLayout());
	               
	  JPanel sz= new JPanel(new BorderLayout());
	  sz.setPreferredSize(new Dimension(220,24));
	  JLabel bschr=new JLabel("Find string");
	  bschr.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 10));
	  sz.add( bschr,BorderLayout.BEFORE_LINE_BEGINS);
	  sz.add(Box.createHorizontalStrut(10));
	  suchstringfeld= new JTextField(orgset.thefindstring);
	  
	  sz.add(suchstringfeld,BorderLayout.CENTER);
	  add(sz,BorderLayout.NORTH);
	               
	  JPanel inner= new JPanel();
	  inner.setLayout(new BoxLayout(inner, BoxLayout.Y_AXIS));
	  JPanel ausw= new JPanel();
	  ausw.setBorder(BorderFactory.createTitledBorder("Search in..."));
	  JRadioButton [] but= new JRadioButton[3];

	  // search areas: 2 = whole file, 1 = selection, 0 = sequence
	  but[0]=new JRadioButton("whole file", orgset.searchArea==2);
	  // Only SELECTED events are acted on, so the deselection of the other buttons in the group
	  // does not overwrite searchArea.
	  but[0].addItemListener( new ItemListener() {

		  public void itemStateChanged(ItemEvent ev) {
			  if( ev.getStateChange()==ItemEvent.SELECTED) orgset.searchArea=2;
		  }
	  });

	  but[1]=new JRadioButton("selection", orgset.searchArea==1);

	  but[1].addItemListener( new ItemListener() {
		  public void itemStateChanged(ItemEvent ev) {
			  if( ev.getStateChange()==ItemEvent.SELECTED) orgset.searchArea=1;
		  }
	  });

	  but[2]=new JRadioButton("sequence", orgset.searchArea==0);

	  but[2].addItemListener( new ItemListener() {
		  public void itemStateChanged(ItemEvent ev) {
			  if( ev.getStateChange()==ItemEvent.SELECTED) orgset.searchArea=0;
		  }
	  });
	  
	  ButtonGroup bg= new ButtonGroup();
	  for(int i=0; i<3; i++ ) {
		  bg.add(but[i]);
		  ausw.add(but[i]);
	  }
	  inner.add(ausw);

	  JPanel modus= new JPanel();
	  modus.setBorder(BorderFactory.createTitledBorder("Mode"));
	  
	JRadioButton stdmode=new JRadioButton("Exact search", !orgset.bestmatch);
	stdmode.addItemListener( new ItemListener() {
		  public void itemStateChanged(ItemEvent ev) {
			  // Switching mode fires both buttons' listeners, and each derives the same value. For
			  // example, picking Best match deselects Exact (true) and selects Best match (true).
			  orgset.bestmatch= (ev.getStateChange()==ItemEvent.DESELECTED) ;
			  ((CardLayout)optionsPanel.getLayout()).show(optionsPanel, orgset.bestmatch?"bestmatch":"standard");
		  }
	  });

	JRadioButton bestmatchmode=new JRadioButton("Best match", orgset.bestmatch);
	bestmatchmode.addItemListener( new ItemListener() {
		  public void itemStateChanged(ItemEvent ev) {
			  orgset.bestmatch= ev.getStateChange()==ItemEvent.SELECTED ;
			  ((CardLayout)optionsPanel.getLayout()).show(optionsPanel, orgset.bestmatch?"bestmatch":"standard");
		  }
	  });

	ButtonGroup bg2= new ButtonGroup();
	bg2.add(stdmode);
	bg2.add(bestmatchmode);
	modus.add(stdmode);
	modus.add(bestmatchmode);
	
	inner.add(modus);

	  // Cards are named "standard" and "bestmatch". The two mode listeners switch between them.
	  optionsPanel=new JPanel(new CardLayout());  //different options for std/best
	  optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));
	  
	  JPanel stdcard= new JPanel();
	  literalbut= new JRadioButton("Literal", orgset.literal);
	  literalbut.addItemListener(new ItemListener() {
		  public void itemStateChanged(ItemEvent ev) {
			  // The listener flips the flag rather than reading the button's state. This matches
			  // only while every event is a real toggle. The button is in no group, so it can be
			  // turned on and off on its own.
			  orgset.literal=!orgset.literal ;
		  }
	  });
	  stdcard.add(literalbut);
	  ignoregapsbut= new JRadioButton("Ignore gaps", orgset.ignoregaps);
	  ignoregapsbut.addItemListener(new ItemListener() {
		  public void itemStateChanged(ItemEvent ev) {
			  // Flipped on each event, just like literal.
			  orgset.ignoregaps=!orgset.ignoregaps ;
		  }
	  });
	  stdcard.add(ignoregapsbut);
	  optionsPanel.add(stdcard,"standard");
	  
	  JPanel bmcard= new JPanel();
	  JLabel lab=new JLabel("(no options)");
	  lab.setFont(new Font("Helvetica",Font.PLAIN,10));
	  bmcard.setAlignmentX(.5f);
	  bmcard.add(lab);
	  optionsPanel.add(bmcard,"bestmatch");
	  
	  ((CardLayout)optionsPanel.getLayout()).show(optionsPanel, (orgset.bestmatch?"bestmatch":"standard"));  //set
	  
	  inner.add(optionsPanel);
	      
	  add(inner,BorderLayout.CENTER);          
	}  //eof FindPanel Constructor
		   }  //eof Inner Class
}
