/*
 * Shows a non-modal dialog for choosing between no connection, a direct connection and a proxy,
 * with fields for the proxy address and port. The connection type is written to the preferences as
 * soon as a radio button is selected. Address and port are checked and stored only when OK is
 * pressed, which also disposes the dialog. The proxy fields are enabled only while the proxy
 * option is selected.
 */
package brireto.dialogs;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import brireto.BrireTo;

/**
 * Non-modal dialog for the connection type and the proxy address and port, all stored in the user
 * preferences of the BrireTo package.
 */
public class NetworkPreferences {
	JDialog dialog;
	
	public NetworkPreferences(){
		dialog=new JDialog((Frame)null,"Network Preferences",false);
		NetworkPanel ein=new NetworkPanel();
		dialog.setContentPane(ein);
		
		dialog.pack();
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}
	
	private class NetworkPanel extends JPanel{
		private static final long serialVersionUID = 1L;
		private String proxyaddress;
		private int connecttype ;
		private int proxyport;
		private Preferences apref=Preferences.userNodeForPackage(BrireTo.class);
		private TextZeile taddr;
		private TextZeile tport;
		
		NetworkPanel(){
			// The stored type is used directly as the index of the radio button to select, so it
			// must be 0, 1 or 2; 1, the direct connection, is the default.
			connecttype=apref.getInt("net.connectype", 1);
			proxyaddress=apref.get("net.proxyaddress", "proxy.mycompany.com");
			// -1 is the default port and is also what gets stored when the port text does not
			// parse.
			proxyport=apref.getInt("net.proxyport", -1);
			
			setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
			
			JRadioButton[] but=new JRadioButton[3];
			but[0]=new JRadioButton("No internet connection");
			but[0].addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						connecttype=0;
						apref.putInt("net.connectype", 0);
						setEnabledProxy(false);
					}
				}});
			but[1]=new JRadioButton("Direct connection with internet");
			but[1].addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						connecttype=1;
						apref.putInt("net.connectype", 1);
						setEnabledProxy(false);
					}
				}});
			but[2]=new JRadioButton("Use proxy server:");
			but[2].addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						connecttype=2;
						apref.putInt("net.connectype", 2);
						setEnabledProxy(true);
					}
				}});
			ButtonGroup bg=new ButtonGroup();
			for(int i=0;i<3;i++){
				JPanel ptmp=new JPanel(new FlowLayout(FlowLayout.LEADING));
				ptmp.add(but[i]);
				add(ptmp);
				bg.add(but[i]);
			}
			// Selecting the button fires its item listener, which writes the same type back and
			// calls setEnabledProxy while taddr and tport are still null.
			but[connecttype].setSelected(true);
			
			
			JPanel beide=new JPanel();
			beide.setLayout(new BoxLayout(beide,BoxLayout.Y_AXIS));
			beide.add(taddr=new TextZeile("Address:",proxyaddress));
			beide.add(tport=new TextZeile("Port:",Integer.toString(proxyport)));
			beide.setPreferredSize(new Dimension(300,60));
			beide.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
			add(beide);
			
			// Sets the fields' initial enabled state now that they exist.
			setEnabledProxy(connecttype==2);
			
			JPanel knoeppe=new JPanel();
			JButton schliess=new JButton("OK");
			schliess.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					proxyaddress=taddr.getText();
					// A blank address is reported and replaced with the built-in default address
					// before saving.
					if(proxyaddress==null || proxyaddress.trim().isEmpty()){
						brireto.Error.error("Invalid proxy address '"+proxyaddress+"'");
						proxyaddress="proxy.mycompany.com";
					}
					// For example "8080" is stored as 8080, while "80a" or an empty field is
					// reported and stored as -1.
					try{
						proxyport=Integer.parseInt(tport.getText());
					}catch(NumberFormatException nux){
						brireto.Error.error("Invalid proxy port '"+tport.getText()+"'");
						proxyport=-1;
					}
					apref.put("net.proxyaddress",proxyaddress);
					apref.putInt("net.proxyport",proxyport);
					dialog.dispose();
				}
			});
			knoeppe.add(schliess);
			add(knoeppe);
			// Making OK the default button lets Enter in the dialog run the same save-and-dispose
			// handler.
			dialog.getRootPane().setDefaultButton(schliess);
		}
		
		/**
		 * The null checks cover the call made during construction, when the initial radio button
		 * is selected before the fields are built.
		 */
		void setEnabledProxy(boolean b){
			if(taddr!=null) taddr.setEnabled(b);
			if(tport!=null) tport.setEnabled(b);
		}
	}
	
}
