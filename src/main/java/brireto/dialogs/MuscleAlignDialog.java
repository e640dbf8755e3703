/*
 * Builds and shows a window that passes the alignment window's content to an alignmentwrapper run,
 * with a scrolling console for progress lines. The constructor reads the executable path and the
 * translate flag from the BrireTo package preferences and builds the widgets around those keys. It
 * then wires Run and Abort and shows the frame. The reference to the run started by Run is shared
 * by Abort and the close handler, and closing is ignored while that run reports isRunning. addline
 * and fertig refresh the console, and schliesse writes both settings back on close.
 */
package brireto.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import brireto.BrireTo;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.plugins.alignmentwrapper;

/**
 * Window that runs the MUSCLE aligner on the content of the given alignment window and shows its
 * output in a console. The executable path and the translate option are kept in the user
 * preferences of the BrireTo package.
 */
public class MuscleAlignDialog extends JFrame {
	
	private static final long serialVersionUID = 1L;
	private SimpleConsole sico;
	/**
	 * Shared refresh task reused by every addline call; queuing it with invokeLater puts the
	 * revalidate and repaint on the event dispatch thread, whatever thread called addline.
	 */
	private Runnable updater;
    private JScrollPane jsp;
    private QuickAlignFensterMitInhalt fin;
    private JButton runbut;
    private JButton runbut2;
    private savecheckBox scb;
    private FileDataZeile fd;
    /**
     * Holds the run started by Run. It is null before the first run and after Abort, and both the
     * Abort handler and the close handler test it.
     */
    private alignmentwrapper themusclerun=null;
    
	public MuscleAlignDialog(QuickAlignFensterMitInhalt alignWindow){
		super("Align with muscle");
		fin=alignWindow;
		sico=new SimpleConsole();
		jsp=new JScrollPane(sico);
		jsp.setPreferredSize(new Dimension(450,150));
		getContentPane().add(jsp,BorderLayout.CENTER);	

		updater=new Runnable() {
			public void run() {
				sico.revalidate();
				jsp.repaint();
			}
		};
		JPanel kopf=new JPanel();
	    kopf.setLayout(new BoxLayout(kopf,BoxLayout.Y_AXIS));
	    Preferences apref=Preferences.userNodeForPackage(BrireTo.class);
	    // Falls back to "muscle" when no path is stored; the same key is handed to fd so schliesse
	    // can write the edited path back under it.
	    String applic=apref.get("AUTOALIGN.APP","muscle");
	    fd=new FileDataZeile("MUSCLE executable:", applic,"AUTOALIGN.APP");
	    kopf.add(fd);
	    JPanel unten=new JPanel();
	    // The stored AUTOALIGN.TRANSLATE value sets the initial state; true applies only when
	    // nothing is stored yet.
	    scb=new savecheckBox("Translate DNA to Aminos ","AUTOALIGN.TRANSLATE",true);
	    unten.add(scb);
	    runbut=new JButton("Run");
	    runbut2=new JButton("Run 2");
	    runbut.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		// Both run buttons are disabled before the wrapper is built, so another click
	    		// cannot start a second run from this window.
	    		runbut.setEnabled(false);
	    		runbut2.setEnabled(false);
	    		// The path is read from the text field at click time, so an edit applies even
	    		// before it is saved. The wrapper is kept for Abort and the close check.
	    		themusclerun=new alignmentwrapper( fin,MuscleAlignDialog.this, fd.getText(),scb.isSelected());
	    	}
	    });
	    runbut.setMnemonic(KeyEvent.VK_R);
	    runbut.setToolTipText("Run alignment immediately");
	    runbut.setFocusable(false);
	    runbut2.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		runbut.setEnabled(false);
	    		runbut2.setEnabled(false);
	    		// This variant hands fixed input and output files to the six-argument wrapper
	    		// constructor.
	    		File ausg=new File( "/home/user/temp/ausgabe.fas");
	    		File eing=new File("/tmp/muscleinput");
	    		new alignmentwrapper(fin,MuscleAlignDialog.this, fd.getText(),scb.isSelected(),eing,ausg);
	    	}
	    });
	    runbut2.setToolTipText("Run large alignment");
	    runbut2.setFocusable(false);
	    unten.add(runbut);
	    // buttons
	    JButton abortbut=new JButton("Abort");
	    abortbut.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		// Abort goes to the current run, and then the reference is cleared. A second click
	    		// does nothing, and the window can be closed afterwards.
	    		if(themusclerun!=null){ 
	    			themusclerun.doAbort();
	    			themusclerun=null;
	    		}
	    	}
	    });

	    unten.add(abortbut);
	    
		kopf.add(unten);
		getContentPane().add(kopf,BorderLayout.NORTH);
		this.addline("Press 'Run' to start the alignment\r");
		pack();
		// With DO_NOTHING_ON_CLOSE, Swing leaves the window open and the listener below decides
		// whether to close.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// A close request is ignored while the current run reports itself running;
				// otherwise settings are saved before the frame is disposed.
				if(themusclerun != null && themusclerun.isRunning()) return;
				schliesse();
				dispose();
			}
		});
		setLocationRelativeTo(null);
		setVisible(true);
	}
	
	/**
	 * Stores the current path and checkbox state under the keys the two widgets were built with,
	 * so the next dialog opens with these values.
	 */
	public void schliesse(){
		Preferences apref=Preferences.userNodeForPackage(BrireTo.class);
		apref.put(fd.getLabel(),fd.getText());
		apref.putBoolean(scb.getLabel(), scb.isSelected());
	}
	
    
			
	/**
	 * Appends s to the console at once; the relayout and repaint are left to the event thread
	 * through the shared updater.
	 */
	public void addline(String s){
		sico.addline(s);
		SwingUtilities.invokeLater(updater);
	}
	
	/**
	 * Relayouts and repaints the console, the scroll pane and the frame directly on the calling
	 * thread, unlike addline, which queues the work.
	 */
	public void fertig(){
		sico.revalidate();
		sico.repaint();
		jsp.revalidate();
		repaint();
	}
	
	/**
	 * Checkbox whose initial state comes from the preference named by lbl, with defval as the
	 * fallback. Changes are not stored here; schliesse saves them under getLabel.
	 */
	private class savecheckBox extends JCheckBox implements ItemListener{

		private static final long serialVersionUID = 1L;
		private String label;
		public savecheckBox(String msg,String lbl, boolean defval){
			super(msg,defval);
			Preferences apref=Preferences.userNodeForPackage(BrireTo.class);
			label=lbl;
			this.setSelected(apref.getBoolean(label, defval));
			this.addItemListener(this);
		}
		public String getLabel(){
			return label;
		}
		public void itemStateChanged(ItemEvent e) {
		}
	}
	
	/**
	 * Row made of a fixed-width label and a text field. The maximum size caps the row so a Y-axis
	 * BoxLayout does not stretch it vertically.
	 */
	private class DatenZeile extends JPanel {
		
		private static final long serialVersionUID = 1L;
		protected JTextField tf;
		
		DatenZeile(String titel, String content) {
			super.setLayout(new BorderLayout());
			JLabel tt = new JLabel(titel);
			tt.setPreferredSize(new Dimension(160, 24));
			tt.setFont(new Font("Serif", Font.PLAIN, 12));
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			add(tt, java.awt.BorderLayout.WEST);
			tf = new JTextField(content, 20);
			tf.setHorizontalAlignment(JTextField.LEFT);
			tf.setSelectionStart(0);
			tf.setSelectionEnd(0);
			setMaximumSize(new Dimension(500, 32));
			add(tf, java.awt.BorderLayout.CENTER);
		}
		public String getText() {
			return tf.getText();
		}
		public void setSelectionStart(int i) {
			tf.setSelectionStart(i);
		}
		public void setSelectionEnd(int i) {
			tf.setSelectionEnd(i);
		}
		
	}
	/**
	 * Adds a Choose button to the row and carries the preference key that schliesse uses to store
	 * the field's text.
	 */
	private class FileDataZeile extends DatenZeile {
		private static final long serialVersionUID = 1L;
		private JButton chooseBut;
		private String label;

		FileDataZeile(String title, String path,String key) {
			super(title, path);
			label=key;
			chooseBut = new JButton("Choose...");
			chooseBut.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					JFileChooser chooser = new JFileChooser(BrireTo.pref.get_lastopenfolder());
					chooser.setMultiSelectionEnabled(false);
					// The field changes only when the chooser returns APPROVE_OPTION with a file;
					// Cancel or closing the chooser leaves the current path in place.
					int state = chooser.showOpenDialog(null);
					File file = chooser.getSelectedFile();
					if(file!=null  && state==JFileChooser.APPROVE_OPTION ){
						tf.setText(file.getAbsolutePath());
						return;
					}
				}
			});
			add(chooseBut, java.awt.BorderLayout.EAST);
		}
		public String getLabel(){
			return label;
		}
	}
}
