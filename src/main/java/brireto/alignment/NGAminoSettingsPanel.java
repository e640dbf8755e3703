/*
 * Supplies a row of four clickable icons and a Mixed toggle that forward the user's choices to the
 * owning QuickAlignFensterMitInhalt. Each icon carries a mode number from -1 to 2 and passes it to
 * set_switch on mouse release; the toggle reports its new state to setViewMixed.
 */
package brireto.alignment;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import brireto.BriretoUtil;

/**
 * contains: buttons for switching
 */
public class NGAminoSettingsPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JRadioButton mixedbut;
	private QuickAlignFensterMitInhalt finhalt;

	public NGAminoSettingsPanel(QuickAlignFensterMitInhalt fin) {
		super.setLayout(new FlowLayout());
		super.setAlignmentY(0.5f);
		finhalt=fin;
		super.add(new KlickBild("clear1.png","clear2.png","Clear switch",-1));
		super.add(new KlickBild("dna1.png","dna2.png","Set DNA switch",0));
		super.add(new KlickBild("proteinA1.png","proteinA2.png","Set Protein switch (A)",1));
		super.add(new KlickBild("proteinB1.png","proteinB2.png","Set Protein switch (B)",2));
		// Starts in the state the window reports, so the button matches the view when the panel is
		// built.
		mixedbut = new JRadioButton("Mixed", finhalt.viewMixed());
		mixedbut.setToolTipText("Mixed data view on/off");
		mixedbut.setFocusable(false);
		mixedbut.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				// This also fires when setMixedMode changes the selection, so the window hears of
				// that change too; setting the state the button already has fires nothing.
				finhalt.setViewMixed(ev.getStateChange()==ItemEvent.SELECTED);
			}
		});
		super.add(mixedbut);
		super.setMaximumSize(new Dimension(150,40));
	}
	
	public void setMixedMode(boolean v) {
		mixedbut.setSelected(v);
	}

	private class KlickBild extends JLabel implements MouseListener {
		private static final long serialVersionUID = 1L;
		private ImageIcon bildnormal;
		private ImageIcon bildactive;
		private int mode;
		public KlickBild(String normal,String active, String tip , int md) {
			bildnormal = BriretoUtil.getIcon(normal);
			bildactive = BriretoUtil.getIcon(active);
			mode = md;
			this.setIcon(bildnormal);
			super.addMouseListener(this);
			this.setToolTipText(tip);
		}
		public void mouseClicked(MouseEvent e) {}
		public void mousePressed(MouseEvent e) {}
		/**
		 * Swing delivers the release to the label the press began on, so a press here that is
		 * released elsewhere still applies the mode.
		 */
		public void mouseReleased(MouseEvent e) {
			finhalt.set_switch(mode);
		}
		public void mouseEntered(MouseEvent e) {
			this.setIcon(bildactive);
		}
		public void mouseExited(MouseEvent e) {
			this.setIcon(bildnormal);
		}
	}

}
