/*
 * Panel that holds a 0–100 progress bar aligned to the trailing edge, with its updates pushed to
 * the Swing event thread.
 */
package brireto.alignment;

import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class SaveProgressBar extends JPanel{

  private static final long serialVersionUID = 1L;

  private int value = 0;
  private Runnable setValueRunnable;
  private JProgressBar pg;
  
  public SaveProgressBar() {

    super(new FlowLayout(FlowLayout.TRAILING));
    pg = new JProgressBar(0,100);

    add(pg);
        
    setValueRunnable = new Runnable() {
      public void run() {
	pg.setValue(value);
	pg.repaint();
      }
    };

  }
  
  /**
   * Hides or shows only the bar, not the panel, then revalidates the layout.
   */
  @Override
  public void setVisible(boolean b) {
    pg.setVisible(b);
    this.revalidate();
  }

  /**
   * A repeated value schedules nothing, and the runnable reads value at the time it runs.
   */
  public void setValue(int v) {
    if(v != value) {
      value = v;
      SwingUtilities.invokeLater(setValueRunnable);
    }
  }
}
