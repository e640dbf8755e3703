/*
 * Builds a header panel: a 36×36 symbol that accepts dropped files, next to a column holding a
 * picture or caption chosen by the constructor's type and a status line. The symbol draws one
 * 36-pixel-wide frame of a horizontal image strip. verwarnung plays the frames listed in states on
 * a 25 ms repeating timer, and vermaul shows a message for three seconds before restoring the
 * program name, then also starts that animation.
 */
package brireto;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import brireto.datatransfer.fileImportHandler;

public class BrireToLogo extends JPanel { 
	private static final long serialVersionUID = 1L;
	private boolean schmolle = false;
	private JLabel info = null;
    private theLogo BriretoSymbol = null;
	private Timer verwarnTimer = null;
	private Timer infoTimer = null;
	private static ImageIcon logopherogram = BriretoUtil.getIcon("logopherogram.png");
	private static ImageIcon logoalignment = BriretoUtil.getIcon("logoalignment.png");
	private static ImageIcon phydeline = BriretoUtil.getIcon("symbolline.png");
	/**
	 * One entry per 25 ms tick, so the 24 entries take about 600 ms and end back on frame 0.
	 */
	private int[] states = {0,1,2,2,2,2,2,2,2,2,2,3,3,3,3,3,4,4,4,4,5,5,5,0};
	private int vstate = 0;
	
	public static final int TYPEALIGNMENT = 0;
	public static final int TYPEPHEROGRAM = 1;
	public static final int TYPEHELP = 2;
	
    public BrireToLogo(int type) { 
   	setLayout(new FlowLayout(FlowLayout.LEADING));
   	BriretoSymbol = new theLogo();
	BriretoSymbol.setBorder(BorderFactory.createEmptyBorder(5,3,3,3));
	BriretoSymbol.setTransferHandler(new fileImportHandler());
	BriretoSymbol.setToolTipText("Drop files here or anywhere in the window");
   	add(BriretoSymbol);
	
	add(Box.createRigidArea(new Dimension(10,0)));
	JPanel feld = new JPanel();
	feld.setLayout(new BoxLayout(feld,BoxLayout.Y_AXIS));
	if (type==TYPEALIGNMENT) {
		feld.add(new JLabel(logoalignment));
	}
	else if (type==TYPEPHEROGRAM) {
		feld.add(new JLabel(logopherogram));
	}
	else if (type==TYPEHELP) {
		// A type matching none of the three constants adds no picture or caption, only the status
		// line.
		feld.add(new JLabel("<HTML><i>Help Browser<i></HTML>"));
	}

	info = new JLabel(BriretoConstants.DiesesProgramm);
	info.setFont(new Font("Serif", Font.PLAIN, 12));
	feld.add(info);

   	add(feld);

    }    

   class theLogo extends JPanel {
		private static final long serialVersionUID = 1L;
		int state;

		
		theLogo() {
			super(new BorderLayout());
			setPreferredSize(new Dimension(36,36));	
			setOpaque(false);
			setBorder(BorderFactory.createLineBorder(Color.BLUE));
			state = 0;
		}

		@Override
		 protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g.create();
			Rectangle clp = new Rectangle(0,0,0,0);
			g.getClipBounds(clp);

			try
			{
				g2.setClip(0,0,36,36);
				// Shifting the strip left by 36 pixels per frame puts that frame in the clip:
				// state 3 draws from x = -108, so strip pixels 108 to 143 fill the visible 0 to
				// 35.
				g2.drawImage(phydeline.getImage(), -36*state,0,this);
			}
			finally
			{
				g2.dispose();
			}
		}

		public void male(int i) {
			state = i;
			repaint();
		}
	}


	public void verwarnung()  {
		// While a run is in progress, further calls are ignored rather than restarting or stacking
		// timers.
		if (schmolle) return;
		verwarnTimer = new Timer(25, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Repaints only when the frame differs from the previous tick's, so runs of
				// repeated entries cost no redraws.
				if ((vstate<=0)||(states[vstate]!=states[vstate-1])) {
					BriretoSymbol.male(states[vstate]);
				}
				vstate++;
				if (vstate>=states.length) {
					vstate = 0;
					verwarnTimer.stop();
					schmolle = false;
				}
			}
		});
		verwarnTimer.setRepeats(true);
		schmolle = true;
		vstate = 0;
		verwarnTimer.start();
	}


	public void vermaul(String s)	{
		if (s!=null)  {
			info.setText(s);
			// Stopping the previous timer keeps it from resetting the text while the newer message
			// is still within its three seconds.
			if (infoTimer!=null) infoTimer.stop();
			infoTimer = new Timer(3000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					info.setText(BriretoConstants.DiesesProgramm);
				}
			});
			infoTimer.setRepeats(false);
			infoTimer.start();
		}
		verwarnung();
	}
    
    
}
