/*
 * Small progress window with a bar from 0 to maxval and a Stop button, shown as soon as it is
 * constructed. Stop sets stopp and disposes the window. Polling code checks stopped(). stopp is
 * volatile so a write on the event thread is seen by readers on other threads. restart clears the
 * flag.
 */
package brireto;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class progressDialog extends JFrame
{
	private static final long serialVersionUID = 1L;
	public JProgressBar bar;
	public volatile boolean stopp = false;
	
	public
	progressDialog( int maxval)
	{
		bar = new JProgressBar(0,maxval);
		JPanel pane = new JPanel();
		pane.add(bar);
		JButton but = new JButton("Stop");
		but.addActionListener(new ActionListener()
				{
					public void actionPerformed( ActionEvent e )
					{
						stopp = true;
						kill();
					}
				});
	  pane.add(but);
	  this.setTitle("Progress");
	  this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	  this.setContentPane(pane);
	  this.pack();
	  this.setLocationRelativeTo(null);
	  
	  this.setVisible(true);
	}

	public boolean
	stopped()
	{
		return stopp;
	}
	
	public void
	restart()
	{
		stopp = false;
	}
	public void
	kill()
	{
	  dispose();
	}
	
}
