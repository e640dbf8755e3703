/*
 * Shows an undecorated, centered splash window that fakes transparency. Before it appears, Robot
 * captures the screen area the window will cover, and the panel paints that capture first and the
 * splash picture over it. setText adds a status line in a translucent strip along the bottom edge.
 */
package brireto;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class splashscreen extends JFrame {
	
	private static final long serialVersionUID = 1L;
	
	private Robot robot;
	private int Breite=300;
	private int Hoehe=295;
	private transPanel content;
	
	public splashscreen()  {
		super("splash screen");
		super.setUndecorated(true);
		try {
			if (robot==null) robot = new Robot();
		}
		catch(AWTException ex) {
			Error.error("Robot failed");
		}
		Dimension schirm = Toolkit.getDefaultToolkit().getScreenSize();
		Point loc = new Point();
		// Centered: on a 1920x1080 screen the corner is at ((1920-300)/2, (1080-295)/2) = (810,
		// 392), with integer division dropping the half.
		loc.x = (schirm.width - Breite)/2;
		loc.y = (schirm.height - Hoehe)/2;
		// capture the screen behind the splash to fake transparency
		BufferedImage screenImg;
		// Captured before setVisible, so the image holds what lies behind the window, not the
		// splash itself.
		screenImg= robot.createScreenCapture(new Rectangle(loc.x, loc.y,Breite,Hoehe));
		if (screenImg == null) {
			System.err.println("null-error");
		}
		content = new transPanel();
		content.backImg = screenImg;
		content.x = loc.x; content.y = loc.y;
		content.setPreferredSize(new Dimension(Breite,Hoehe));
		setContentPane(content);
		pack();
		setLocation(loc.x, loc.y);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
	}
	
	public void setText(String wastun) {
		content.setText(wastun);
	}
	
	protected class transPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		public BufferedImage backImg;
		public Image bild;
		public int x,y;
		private String text=null;
		public transPanel() {
			 super.setOpaque(true);
			 super.setDoubleBuffered(true);
			 URL tmpurl = BrireTo.class.getResource("images/splash099.png");
			 if (tmpurl!=null) {
				 ImageIcon ico = new ImageIcon(tmpurl);
				 bild = ico.getImage();
			 }			 
		}
		public void setText(String wastun) {
			text = wastun;
			this.repaint();
		}
		public void paint(Graphics gg) {
			super.paint(gg);			
		}
		/**
		 * Order matters: the capture is drawn first so that any see-through parts of the splash
		 * picture show it.
		 */
		protected void paintComponent(Graphics g) {
			 super.paintComponent(g);
			 g.drawImage(backImg,0,0,null);
			 g.drawImage(bild, 0, 0, null);
			 if (text!=null) {
				 Dimension d = this.getSize();
				 // Gray at alpha 200 of 255 lets some of the image show through the 18-pixel
				 // strip.
				 g.setColor(new Color(200,200,200,200));
				 ((Graphics2D)g).fillRect(0,d.height-18,d.width,18);
				 g.setColor(Color.BLACK);
				 // A baseline 5 pixels above the bottom keeps the text inside the strip.
				 g.drawString(text, 10,d.height - 5);
			   }			   
		}	
	}		
}
