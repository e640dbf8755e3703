/*
 * Lets the user edit the sequence entry templates taken from BrireTo.pref. Leading templates are
 * shown as disabled rows above a separator, and every template from the first public one onward is
 * shown as an editable title and type row. Both New and OK first read the editable rows back into
 * theList. New then appends a public template and rebuilds the table, while OK stores the list in
 * BrireTo.pref and calls its dump.
 */
package brireto.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import brireto.BrireTo;
import brireto.alignment.data.SeqEntryTemplate;
import brireto.alignment.data.SeqEntryTemplateList;

/**
 * Non-modal editor for sequence header entry templates. Changes are saved to BrireTo.pref only on
 * OK; Cancel and the close button dispose without saving.
 */
public class SeqEntryTemplateDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	
	private SeqEntryTemplateList theList;
	private EntryTable ePane;
	
	/**
	 * Rows from the first public template onward, rebuilt by every fill. readEntries builds the
	 * new list only from these rows.
	 */
	private Vector <EntryTemplateZeile> publicEntryLines = null;
	
	public SeqEntryTemplateDialog(){
		super((Frame)null,false);
		setTitle("Header entries");
		setLocationRelativeTo(null);
	
		JPanel cPane=new JPanel();
		cPane.setLayout(new BorderLayout());
		theList = new SeqEntryTemplateList(BrireTo.pref.getSeqEntryTemplateList());
		ePane=new EntryTable();
		ePane.fill();
		JScrollPane jsp=new JScrollPane(ePane);
		cPane.add(jsp,BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		JButton newbutton =new JButton("New");
		newbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				readEntries();
				// Rows are read back first, so text typed into existing rows survives the table
				// rebuild. The new entry gets the first free public id from the list.
				int neuid=theList.firstFreePublicID();
				// New entries start with type STRING and the placeholder title <new>.
				SeqEntryTemplate tn=new SeqEntryTemplate(neuid,SeqEntryTemplate.TYPE_STRING,"<new>");
				theList.add(tn);
				updateEntryTable();
				repaint();
			}
		});
		buttons.add(newbutton);
		
		buttons.add(Box.createHorizontalStrut(30));
		JButton okbutton =new JButton("OK");
		okbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(kannschliessen()){
					BrireTo.pref.setSeqEntryTemplateList(theList);
					BrireTo.pref.dump();
					dispose();
				}
			}
		});
		buttons.add(okbutton);
		JButton cancelbutton=new JButton("Cancel");
		cancelbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(cancelbutton);
		cPane.add(buttons,BorderLayout.SOUTH);
		cPane.setPreferredSize(new Dimension(400, 350));
		setContentPane(cPane);
		pack();
		setVisible(true);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				dispose();
			}
		});
	}
	
	/**
	 * Reads the rows back into theList and always allows closing.
	 */
	private boolean kannschliessen(){
		readEntries();
		return true;
	}
    
    private void readEntries(){
    	// The resulting list holds, in row order, the templates of publicEntryLines whose title is
    	// not empty; a row whose title was cleared is left out.
    	SeqEntryTemplateList newlist=new SeqEntryTemplateList();
    	for(int i=0;i<publicEntryLines.size();i++){
    		EntryTemplateZeile zz=publicEntryLines.elementAt(i);
    		SeqEntryTemplate t1=zz.tmpl;
    		String newtit=zz.getText();
    		if(newtit.length()>0){
    			// The template object is updated in place with the new title and the combo box
    			// index as its type.
    			t1.title=newtit;
    			t1.type=zz.getType();
    			newlist.add(t1);
    		}
    	}
    	theList=newlist;
    }
    
    private void updateEntryTable(){
    	// removeAll comes first because fill only appends components.
    	ePane.removeAll();
    	ePane.fill();
    	ePane.revalidate();
    }
	
	private class EntryTable extends JPanel{
		private static final long serialVersionUID = 1L;

		EntryTable(){
			setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
			setBorder(BorderFactory.createTitledBorder("Sequence entries"));
		}
		 
		public void fill(){
			int i;
			// Stops at the first public template and leaves i there. For example, with two leading
			// entries and three public ones, i stops at 2 and the vector below gets capacity 3.
			for(i=0;i<theList.size();i++){
				SeqEntryTemplate sm=theList.elementAt(i);
				if(sm.isPublicTemplate()) break;
				add(new EntryTemplateZeile(sm));
			}
			add(new JSeparator(JSeparator.HORIZONTAL));
			publicEntryLines=new Vector <EntryTemplateZeile>(theList.size()-i);
			// Continues from i, so every template from the first public one onward becomes a
			// tracked row.
			for(;i<theList.size();i++){
				SeqEntryTemplate sm=theList.elementAt(i);
				EntryTemplateZeile z=new EntryTemplateZeile(sm);
				publicEntryLines.add(z);
				add(z);
			}
			add(Box.createVerticalGlue());
		}
	}

	private class EntryTemplateZeile extends JPanel{
		private static final long serialVersionUID = 1L;
		protected JTextField tf;
		private JComboBox jb;
		public SeqEntryTemplate tmpl;
		
		EntryTemplateZeile(SeqEntryTemplate sm){
			super.setLayout(new BorderLayout());
			tmpl=sm;
			JPanel tfp=new JPanel();
			tf = new JTextField(tmpl.title);
			tf.setPreferredSize(new Dimension(220, 24));
			tf.setHorizontalAlignment(JTextField.LEFT);
			tf.setSelectionStart(0);
			tf.setSelectionEnd(0);
			// Only public templates can be edited; other rows show their title and type disabled.
			tf.setEnabled(tmpl.isPublicTemplate());
			tfp.add(tf);
			add(tfp,BorderLayout.CENTER);
			JPanel cbp=new JPanel();
			String[] werte={"STRING", "FILE", "NUMBER"};
			jb=new JComboBox(werte);
			// The combo index is the template type, so a type must be 0, 1 or 2, matching STRING,
			// FILE and NUMBER in that order.
			jb.setSelectedIndex(tmpl.type);
			jb.setEnabled(tmpl.isPublicTemplate());
			cbp.add(jb);
			add(cbp,BorderLayout.EAST);
		}
		public String getText(){
			return tf.getText();
		}
		public int getType(){
			return jb.getSelectedIndex();
		}
		public void setSelectionStart(int i){
			tf.setSelectionStart(i);
		}
		public void setSelectionEnd(int i){
			tf.setSelectionEnd(i);
		}
	}	
	
}
