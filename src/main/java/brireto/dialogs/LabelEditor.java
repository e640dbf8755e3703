/*
 * Modal editor for an AlignmentLabel's text with OK, Cancel and Delete buttons, returning one of
 * the three option constants. Only OK with non-empty text that differs from the current text
 * changes the label. OK with empty text is reported as Delete, and OK with unchanged text as
 * Cancel. The caller acts on DELETE_OPTION. A property listener closes the dialog as soon as a
 * button is pressed.
 */
package brireto.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import brireto.sets.AlignmentLabel;

public class LabelEditor {
    private static final long serialVersionUID = 1L;
    private JTextArea labelnamefield;
    private AlignmentLabel al;
    public final static int OK_OPTION=0;
    public final static int CANCEL_OPTION=1;
    public final static int DELETE_OPTION=2;

	public LabelEditor(AlignmentLabel al1) {
		al= al1;
	}

	public int edit() {
	   lPanel ein = new lPanel();
	   Object [] opts= {"OK","Cancel","Delete"};
	   // With custom options, getValue returns the chosen button's string.
	   JOptionPane pane = new JOptionPane(ein,JOptionPane.PLAIN_MESSAGE,JOptionPane.OK_CANCEL_OPTION,null,opts,opts[0]);
	   JDialog dialog = new JDialog();
	   // The pane sits in a plain JDialog rather than one from createDialog, so this listener is
	   // needed to close the dialog when a button sets the value.
	   pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY,new MyChngLsnr(dialog));
	   dialog.setTitle("Label Editor");
	   dialog.getContentPane().add(pane,BorderLayout.CENTER);
	   dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	   // The dialog is modal, so setVisible below blocks until it is disposed.
	   dialog.setModal(true);
	   dialog.pack();
	   dialog.setLocationRelativeTo(null);
	   dialog.setVisible(true);
	   Object value = pane.getValue();
	   dialog.dispose();   //danach
	   // Closing via the window frame leaves the pane's initial uninitialized value. That value
	   // matches no option, so it ends in the final Cancel branch.
	   if( value==null) {
		   return CANCEL_OPTION;
	   }
	   if( opts[0].equals(value)) {
		   //ok
		   String s= labelnamefield.getText();
		   // Empty text on OK is reported as Delete.
		   if( !(s==null||s.length()<=0)) {
		       // Unchanged text returns Cancel, so the caller sees no edit.
		       if( al.getLabelText().equals(s)) return CANCEL_OPTION; 
		      al.setLabelText(s);
		      return OK_OPTION;
		   } else
			   //Delete!
			  return DELETE_OPTION;
	   }
	   else
	   if( opts[2].equals(value)) {
		   //delete
		   return DELETE_OPTION;
	   }
	   else {
		   return CANCEL_OPTION;
	   }
	}
	
	/**
	 * Disposes the given dialog on any value change while it is visible. A null dialog is refused
	 * at construction.
	 */
	static public class MyChngLsnr implements PropertyChangeListener {
		private JDialog jd;
		
		public MyChngLsnr(JDialog jd ) {
			if( jd==null) 
				throw(new NullPointerException("dialog is null"));
			else
			  this.jd=jd;
		}

		public void propertyChange(PropertyChangeEvent evt) {
		    if( jd.isVisible())
		    	jd.dispose();  	   	
		}
		
	}

	   private class lPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		
		public lPanel() {
			  super();
			  setLayout(new BorderLayout());
			  
			  JPanel oben= new JPanel();
			  oben.setLayout(new FlowLayout(FlowLayout.LEADING));
			  oben.add(new JLabel("Label name "));
			  add(oben,BorderLayout.NORTH);

			  // All text is selected, so typing replaces the current name.
			  labelnamefield= new JTextArea(new String(al.getLabelText()));
			  labelnamefield.select(0,labelnamefield.getText().length());
			  labelnamefield.requestFocus();
			  JScrollPane js= new JScrollPane(labelnamefield);
			  Dimension w= labelnamefield.getPreferredSize();

			  // The scroll area's height is clamped to between 40 and 150, plus 20 for the scroll
			  // bars. For example, a one-line preferred height of 16 becomes 40, giving 60.
			  if( w.height>150)w.height=150;
			  else if( w.height<40) w.height=40;
			  js.setPreferredSize(new Dimension(w.width+20,w.height+20));
			  js.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			  js.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			  add(js,BorderLayout.CENTER);
			  
			  JPanel unten= new JPanel();
			  oben.setLayout(new FlowLayout(FlowLayout.LEADING));
			  unten.add(new JSeparator());
			  add(unten,BorderLayout.SOUTH);
		  }
		}    	


}
