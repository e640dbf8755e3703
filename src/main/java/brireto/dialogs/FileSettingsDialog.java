/*
 * Shows a modal OK/Cancel dialog for the window's sequence table and applies the edited data type,
 * genetic code index, user description and project folder. The constructor copies the table's
 * current type and code into the fields currenttype and currentcode, then builds SettingsPanel.
 * The panel's combo listeners write the user's picks back into those same fields, and the panel
 * creates descriptionfield. After the dialog closes with OK, the constructor compares each value
 * with the table and writes the changed ones back. Each change marks the window dirty and
 * refreshes its dirty display.
 */
package brireto.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SequenceTable;
import brireto.prefs.GeneticCode;

public class FileSettingsDialog {
	private static final long serialVersionUID = 1L;
    private QuickAlignFensterMitInhalt finhalt;
    /**
     * Genetic code index chosen in the dialog. It starts as the table's index and is overwritten
     * by myCombo's listener.
     */
    private int currentcode;
    /**
     * Data type chosen in the dialog. It starts as the table's type and is overwritten by the
     * data-type combo's listener.
     */
    private SequenceTable.SQ_TYPE currenttype;
    /**
     * Created by SettingsPanel and read by the constructor once OK is pressed.
     */
    private JTextArea descriptionfield;

	/**
	 * All work happens in the constructor, which returns only after the dialog has been closed.
	 */
	public FileSettingsDialog(QuickAlignFensterMitInhalt f) {
		
        
		finhalt= f;
       // Without a sequence table there is nothing to edit, so only a message is shown and no
       // fields are set.
       if( finhalt.getSeqTable()==null) {
              //No TBL open!
      	     JOptionPane.showMessageDialog (finhalt,
      	    		 "Window contains no data");
      	     return;
        }
    	// These values must be taken before SettingsPanel is built, because the panel and myCombo
    	// preselect their combos from them.
    	currenttype = finhalt.getSeqTable().type();
    	currentcode = finhalt.getSeqTable().getGeneticCode().get_code_index();

         //create the dialog:
         SettingsPanel ein = new SettingsPanel();
         JOptionPane pane = new JOptionPane(ein,JOptionPane.PLAIN_MESSAGE,JOptionPane.OK_CANCEL_OPTION);
         JDialog dialog = pane.createDialog(finhalt,"File Settings");
      
         dialog.setVisible(true); //BLOCKIERT!
         // Closing the dialog with the window frame makes JOptionPane set the value to null, so
         // this is handled like Cancel.
         Integer value = (Integer)pane.getValue();
         dialog.dispose();   //kill dialog before executing
         // Only OK writes to the table. Cancel leaves type, code and description as they were.
         if( value!=null && value.intValue()==JOptionPane.OK_OPTION) {
        	 
            	 // A changed type is stored, but the user is told that it takes effect only after
            	 // saving and reopening the window.
            	 if( currenttype!=finhalt.getSeqTable().type()) {
            		 finhalt.getSeqTable().set_type(currenttype);
            		 finhalt.set_dirty(true);
            		 finhalt.viewdirtystatus();
            		 JOptionPane.showMessageDialog (finhalt,
            		 "You must save, close and reopen this window\nfor the changes to take effect.");
            	 }
            	 if( currentcode!=finhalt.getSeqTable().getGeneticCode().get_code_index()) {
      			    try {
    				    // set_code can throw GeneticCodeError. The error is swallowed, so when it
    				    // fails the window is not marked dirty.
    				    finhalt.getSeqTable().getGeneticCode().set_code(currentcode);
    				    finhalt.set_dirty(true);
    					finhalt.viewdirtystatus();
    				} catch (GeneticCode.GeneticCodeError e) {
    					//sollte nicht geschehen
    				}
            	 }
            	 String s= descriptionfield.getText();
            	 // Any text difference counts as a change, including whitespace. A null stored
            	 // description also compares as changed.
            	 if( !s.equals(finhalt.getSeqTable().descriptionbyuser)) {
            		 finhalt.set_dirty(true);
					finhalt.viewdirtystatus();
            		 finhalt.getSeqTable().descriptionbyuser=s;
            	 }
            	 // The project folder is copied back on every OK, even when unchanged. A null
            	 // value means the file is not a project.
            	 finhalt.project_folder= ein.theproject;
            	 finhalt.setWindowTitleToFilename();
         }
    	
	}
	
	/**
	 * Panel around a combo of genetic codes. Combo index i is the code index passed to
	 * GeneticCode, and picking an entry writes it into currentcode.
	 */
	private class myCombo extends JPanel implements ActionListener {
		private static final long serialVersionUID = 1L;
		
		myCombo(int code)  {
			super(new BorderLayout());
			  // Holds 17 entries, for code indices 0 to 16.
			  String[] mds= new String[17];
			  // If any lookup throws, the rest of the set-up is skipped and the panel stays empty.
			  try {
				for( int i=0; i<17; i++) {
					  mds[i]= GeneticCode.get_shortdescription(i);
				  }

				JComboBox cb=new JComboBox(mds);
				cb.setFont(new Font("SansSerif", Font.PLAIN, 10));  
            	cb.setVisible(false);
            	cb.setFocusable(false);
            	cb.setAlignmentX(JPanel.RIGHT_ALIGNMENT );
            	cb.setMaximumRowCount(18);
            	cb.addActionListener(this);
            	add(cb,BorderLayout.CENTER);
        		// The panel's maximum size is capped at 100 pixels wide and at the combo's
        		// preferred height.
        		Dimension d=cb.getPreferredSize();
        		setMaximumSize(new Dimension(100,d.height));
      	        cb.setVisible(true);
           	    cb.setSelectedIndex(code);
            	// The tooltip carries the long description of the currently selected code.
            	cb.setToolTipText(GeneticCode.get_description(code));
			} catch (GeneticCode.GeneticCodeError e) {}

		}
		
		/**
		 * currentcode is set only after get_description accepts the index. An index it rejects,
		 * such as -1 for no selection, reports an error and keeps the previous code.
		 */
		public void actionPerformed(ActionEvent e) {
			  JComboBox cb1 = (JComboBox) e.getSource(); 
			    //returns -1 for empty text
			  int s=cb1.getSelectedIndex();
			  try {
				cb1.setToolTipText(GeneticCode.get_description(s));
				currentcode=s;
			} catch (GeneticCode.GeneticCodeError ge) {
				brireto.Error.error("FileSettingsDialog: Error");
			}
		}
	}

	/**
	 * Form panel that reads finhalt, currenttype and currentcode from the enclosing dialog.
	 */
	private class SettingsPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private JLabel folderlabel;
		/**
		 * Working copy of the project folder, starting from the window's value. The constructor
		 * copies it back on OK.
		 */
		public File theproject;
		
		  public  SettingsPanel () {
			  super();
			  this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			  String[] typen= {"Nucleotide","Amino acid"};
			  
			  theproject= finhalt.project_folder;
			  
			  JPanel z1= new JPanel(new FlowLayout(FlowLayout.LEFT));
	          z1.add( new JLabel("Data type: "));            
			  JComboBox dab=new JComboBox(typen);
			  // Index 0 means nucleotide. Any other type is shown as amino acid.
			  dab.setSelectedIndex((currenttype==SequenceTable.SQ_TYPE.NUCLEOTIDE)?0:1);
			  
		      dab.addActionListener(new ActionListener() {  // Update view when user changes the selection
		         public void actionPerformed(ActionEvent e) {
		            JComboBox cb1 = (JComboBox) e.getSource(); 
		    		   //returns -1 for empty text
		            int s=cb1.getSelectedIndex();
		            // Any other index, such as -1, leaves currenttype unchanged.
		            if( s==0) {
		              currenttype=SequenceTable.SQ_TYPE.NUCLEOTIDE;
		            } else if(s==1) {
		               currenttype=SequenceTable.SQ_TYPE.AMINO;
		            }
		         }
		      });
			  
			  z1.add(dab);
			  this.add(z1);

			  JPanel z2= new JPanel(new FlowLayout(FlowLayout.LEFT));
			  z2.add(new JLabel("Genetic Code"));
			  z2.add(new myCombo(currentcode));
			  this.add(z2);

			  this.add(new JSeparator());			  

			  JPanel z3= new JPanel(new FlowLayout(FlowLayout.LEFT));
			  z3.add( new JLabel("Description:"));
			  this.add(z3);
			  // The text area is 5 rows by 20 columns and is prefilled with the stored
			  // description.
			  descriptionfield=new JTextArea(finhalt.getSeqTable().descriptionbyuser,5,20);
			  this.add(descriptionfield);
			  
			  JPanel projectline= new JPanel(new FlowLayout(FlowLayout.LEFT));
			  projectline.add( new JLabel("Project folder:"));

			  folderlabel= new JLabel();
			  // The fixed 250×24 size keeps the dialog's width independent of the path length.
			  folderlabel.setPreferredSize( new Dimension(250,24));
			  showprojectfolder();
			  
			  JButton choosebut = new JButton("Choose");
			  choosebut.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
						
						// The folder chooser is offered only when the window has a file on disk.
						// The chooser opens at that file.
						if( finhalt.getFile()!=null ) {
							JFileChooser chooser= new JFileChooser (finhalt.getFile());
							chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
							chooser.setMultiSelectionEnabled(false);
							chooser.setApproveButtonText("Select");
							chooser.setApproveButtonToolTipText("Choose selected directory as project folder");
							int state = chooser.showOpenDialog( null );
					        File file = chooser.getSelectedFile();
					        if( !(file==null || state!= JFileChooser.APPROVE_OPTION)) {
					        	// The folder must be a directory beside the master file. For
					        	// example, master /d/a.aln with folder /d/p is accepted, while
					        	// /d/x/p is rejected.
					        	if( !file.isDirectory() || !finhalt.getFile().getParent().equals(file.getParent())) {
					        		brireto.Error.displayError("Project folder must be an existing folder in the directory\nof the project's master file.");
					        		return;
					        	}
					        	else theproject=file;  //sonst: im Directory der Master-File
					        	// The window is marked dirty right away, before the dialog's OK or
					        	// Cancel.
					        	finhalt.set_dirty(true);
					        }
					        else {  //no directory chosen
					        	// Cancelling the chooser while a project folder is set offers to
					        	// drop it. YES_OPTION has the same value as OK_OPTION, so
					        	// answering Yes clears it.
					        	if( theproject!=null ) {
									int res=JOptionPane.showConfirmDialog(null, "Do you really want to convert this project file into an ordinary alignment file?");
									if(res==JOptionPane.OK_OPTION ) {
										theproject=null;
										finhalt.set_dirty(true);
									}
								} 
					        }
				            // The window's title and dirty display are refreshed at once to
				            // reflect the button's effect.
				            finhalt.viewdirtystatus();
				            finhalt.setWindowTitleToFilename();
							showprojectfolder();
						} //file!=null
						else {
							brireto.Error.displayError("You must save this file before you can set the project folder.");
						}
						
					}}); //eof project folder button
			  projectline.add(choosebut);
			  this.add(projectline);
			  
			  JPanel labelline= new JPanel(new FlowLayout(FlowLayout.LEFT));
			  labelline.add(folderlabel);
			  this.add(labelline);
			  
			  this.add(new JSeparator());
		  }
		  
		  /**
		   * Shows the canonical path, or "-" when there is no project. If canonicalising fails,
		   * the label keeps its previous text.
		   */
		  private void showprojectfolder() {
			  if( theproject!=null ) {
				  try {
					folderlabel.setText(theproject.getCanonicalPath());
				} catch (IOException e) {}
			  }
			  else {
				  folderlabel.setText("-");
			  }
		  }
		}


}
