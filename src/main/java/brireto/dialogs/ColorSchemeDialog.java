/*
 * Lets the user edit the nucleotide, amino acid or pherogram color table in one working ColorTable
 * and store copies of it in BrireTo.pref. A combo box picks the scheme. The Default color and Text
 * color swatches and a palette of the characters 33 to 126 pick the target, stored in mode. Each
 * change in the color chooser is then written through mainPanel.set into that target. The shared
 * changed flag records unsaved edits: switching schemes asks whether to save, and closing asks too
 * and then calls BrireTo.updatecolors.
 */
package brireto.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

import brireto.BrireTo;
import brireto.prefs.ColorTable;

public class ColorSchemeDialog extends JDialog
{
  private static final long serialVersionUID = 1L;

  private ColorTable thetable=null;
  /**
   * The same value indexes schemes[] for the prompt text and picks which pref setter is used.
   */
  private int scheme; //0 Nucleotide, 1 Amino, 2 Pherogram
  private editierbereich mainPanel;
  private UserArea cPane;
  private boolean changed=false;
  private int mode=-1; //-1 nothing selected, 1 default color, 2 text color, otherwise the selected character

  private String[] schemes = { "Nucleotide/Standard","Amino acid","Pherograms"};

  public ColorSchemeDialog()
  {
    // The dialog has no owner and is not modal, so setVisible returns at once and the close
    // handling below is still installed.
    super((Frame)null,false);

    thetable=new ColorTable();
    thetable.set_nucleotide();
    scheme=0;

    cPane=new UserArea();

    cPane.setOpaque(true);
    cPane.setDoubleBuffered(true);
    setTitle("Color Schemes");
    setContentPane(cPane);
    pack();
    setVisible(true);
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // The window's close button goes through kannschliessen, which can keep the dialog open.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        if (kannschliessen())
          dispose();
      }
    }
    );
  }
  
  /**
   * Returns false only when there are unsaved edits and the user picks Cancel or dismisses the
   * prompt. Yes stores a new ColorTable built from the working table, not the working table
   * itself, and No drops the edits. In every other case BrireTo.updatecolors runs and the result
   * is true.
   */
  boolean kannschliessen()
  {
    if (changed)
    {
      int res=JOptionPane.showConfirmDialog(mainPanel,"Save changes in "+schemes[scheme]+"?");
      if (res==JOptionPane.YES_OPTION)
      {
        if (scheme==0)
          BrireTo.pref.set_nucleotide_table(new ColorTable(thetable));
        else if (scheme==1)
          BrireTo.pref.set_amino_table(new ColorTable(thetable));
        else if (scheme==2)
          BrireTo.pref.set_pherogram_table(new ColorTable(thetable));
      }
      else if ( (res==JOptionPane.CANCEL_OPTION) || (res==JOptionPane.CLOSED_OPTION) )
        return false;
    }
    
    BrireTo.updatecolors();
    
    return true;
  }

  /**
   * Unlike closing, this prompt cannot stop the switch: No, Cancel or dismissing the prompt all
   * drop the unsaved edits, because changed is cleared anyway.
   */
  protected void choosetable(int i)
  {
    if (i!=scheme)
    {
      if (changed)
      {
        int res=JOptionPane.showConfirmDialog(mainPanel,"Save changes in "+schemes[scheme]+"?");
        if (res==JOptionPane.YES_OPTION)
        {
          if (scheme==0)
            BrireTo.pref.set_nucleotide_table(new ColorTable(thetable));
          else if (scheme==1)
            BrireTo.pref.set_amino_table(new ColorTable(thetable));
          else if (scheme==2)
            BrireTo.pref.set_pherogram_table(new ColorTable(thetable));
        }
      }
      changed=false;

      scheme=i;
      // The table is reloaded only for another scheme, so reselecting the current one keeps its
      // unsaved edits.
      if (i==1)
        thetable.set_amino();
      else if (i==0)
        thetable.set_nucleotide();
      else if (i==2)
        thetable.set_pherogram();
    }
  }

  public class TabellenAuswahl extends JPanel implements ActionListener
  {
    private static final long serialVersionUID = 1L;

    public TabellenAuswahl()
    {
      setLayout(new BorderLayout());

      // Index 0 matches the scheme=0 and set_nucleotide set up in the constructor.
      JComboBox AnsichtenListe = new JComboBox(schemes);
      AnsichtenListe.setSelectedIndex(0);
      AnsichtenListe.addActionListener(this);
      add(AnsichtenListe,BorderLayout.CENTER);

      AnsichtenListe.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
      setMaximumSize(AnsichtenListe.getPreferredSize());

      setFocusable(false);
      AnsichtenListe.setFocusable(false);
    }

    public void actionPerformed(ActionEvent e)
    {
      JComboBox cb = (JComboBox) e.getSource();
      int s=cb.getSelectedIndex();

      // A negative index means nothing is selected, so the current scheme is kept.
      if (s<0)
        return;

      ColorSchemeDialog.this.choosetable(s);
      // The selection is cleared so that a target picked in the old scheme does not receive colors
      // in the new one. update_everything then refreshes the swatches and the palette.
      ColorSchemeDialog.this.mode=-1;
      mainPanel.update_everything();
    }


  }

  public class Palette extends JPanel
  {
    private static final long serialVersionUID = 1L;
    /**
     * Cell size in pixels. The palette is 16 columns by 6 rows, 320 by 120 pixels.
     */
    final int bb=20;
    Palette()
    {
      setLayout(new BorderLayout());
      setOpaque(true);
      setBackground(Color.WHITE);
      setPreferredSize(new Dimension(16*bb,6*bb));

      addMouseListener(new MouseInputAdapter()
      {
        public void mousePressed(MouseEvent e)
        {
          // Maps the click to a character code. For example x=45, y=25 gives row 1, column 2, so
          // 1*16+2+33 = 51, the character '3'.
          ColorSchemeDialog.this.mode=(e.getY()/bb)*16+(e.getX()/bb)+33;
          ColorSchemeDialog.this.cPane.titel("Choose a color for \""+((char)ColorSchemeDialog.this.mode)+"\"");
          ColorSchemeDialog.this.mainPanel.repaint();
        }
      });
    }

    protected void paintComponent(Graphics g)
    {
      super.paintComponent(g);

      char[] ch = new char[1];

      Graphics2D g2d=(Graphics2D)g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setFont(new Font("Helvetica",Font.BOLD,12));

      for (int y=0;y<6;y++)
        for (int x=0;x<16;x++)
        {
          int p=16*y+x;

          // Codes run from 33 upward. On the last row p=94 gives 127, so the break leaves the last
          // two cells empty, and since that row is the final one, drawing ends there.
          ch[0] = (char)(p+33);
          if (ch[0]>=127)
            break;

          // With inverted colors the cell is filled with the text color and the character is drawn
          // in its own color, which is what the Colored Text option shows.
          if (!thetable.getinvertcolors())
          {
            g2d.setColor(thetable.getcolor((byte)ch[0]));
            // A size of bb-1 leaves a one-pixel gap between cells.
            g2d.fillRect(x*bb,y*bb,bb-1,bb-1);
            g2d.setColor(thetable.gettextcolor());
            g2d.drawChars(ch,0,1,3+x*bb,12+y*bb);
          }
          else
          {
            g2d.setColor(thetable.gettextcolor());
            g2d.fillRect(x*bb,y*bb,bb-1,bb-1);
            g2d.setColor(thetable.getcolor((byte)ch[0]));
            g2d.drawChars(ch,0,1,3+x*bb,12+y*bb);
          }

          // Only palette characters can match, since modes 1 and 2 are below 33, so the red
          // outline disappears when a swatch is picked.
          if (ch[0]==mode)
          {
            g2d.setColor(Color.RED);
            g2d.drawRect(x*bb,y*bb,bb-2,bb-2);
          }
        }
    }
  }

  public class editierbereich extends JPanel
  {
    private static final long serialVersionUID = 1L;
    JPanel frb1;
    JPanel frb2;
    JRadioButton jb;
    Palette rest;

    public editierbereich()
    {
      super(new BorderLayout());

      JPanel eing=new JPanel(new BorderLayout());

      eing.setBackground(Color.WHITE);
      JPanel sp1=new JPanel();
      sp1.setLayout(new BoxLayout(sp1,BoxLayout.PAGE_AXIS));

      JPanel de=new JPanel(new BorderLayout());
      frb1=new JPanel();
      frb1.setPreferredSize(new Dimension(40,32));
      frb1.setBackground(thetable.getdefaultcolor());
      de.add(frb1,BorderLayout.CENTER);
      de.setPreferredSize(new Dimension(120,40));
      de.setBorder(BorderFactory.createTitledBorder("Default color"));
      // Clicking the titled panel, not just the swatch inside it, selects the default color as
      // target (mode 1).
      de.addMouseListener(new AMouseListener(1));
      sp1.add(de);

      JPanel txt=new JPanel(new BorderLayout());
      frb2=new JPanel();
      frb2.setPreferredSize(new Dimension(40,32));
      frb2.setBackground(thetable.gettextcolor());
      txt.add(frb2,BorderLayout.CENTER);
      txt.setPreferredSize(new Dimension(120,40));
      txt.setBorder(BorderFactory.createTitledBorder("Text color"));
      txt.addMouseListener(new AMouseListener(2));
      sp1.add(txt);

      jb = new JRadioButton("Colored Text",thetable.getinvertcolors());
      jb.setFocusable(false);
      jb.addItemListener(new ItemListener()
      {
        public void itemStateChanged(ItemEvent e)
        {
          // Acts only when the button differs from the table, so the jb.setSelected call in
          // update_everything, which copies the table's value, does not mark the scheme as
          // changed.
          if (((JRadioButton)e.getSource()).isSelected()!=thetable.getinvertcolors())
          {
            thetable.setinvertcolors(!thetable.getinvertcolors());
            changed=true;
            rest.repaint();
          }
        }
      });
      sp1.add(jb);
      
      eing.add(sp1,BorderLayout.LINE_START);

      rest=new Palette();
      eing.add(rest,BorderLayout.CENTER);

      add(eing,BorderLayout.CENTER);

      JPanel knopfzeile=new JPanel();

      JButton resetknopf=new JButton("Reset");
      resetknopf.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          int res=JOptionPane.showConfirmDialog(mainPanel,"Reset to standard settings?");
          if (res==JOptionPane.YES_OPTION)
          {
            if (scheme==1)
            {
              BrireTo.pref.set_amino_table(null);
              thetable.set_amino();
            }
            else if (scheme==0)
            {
              BrireTo.pref.set_nucleotide_table(null);
              thetable.set_nucleotide();
            }
            else if (scheme==2)
            {
              BrireTo.pref.set_pherogram_table(null);
              thetable.set_pherogram();
            }
            // After a reset the working table equals the reloaded scheme, so closing does not
            // prompt.
            changed=false;
            mainPanel.update_everything();
          }
        }
      });
      knopfzeile.add(resetknopf);


      JButton saveknopf=new JButton("Save");
      saveknopf.setToolTipText("Save the color scheme");
      saveknopf.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {

          // Saving stores a new ColorTable built from the working table. The scheme, the selection
          // and later edits are not affected.
          if (scheme==1)
          {
            BrireTo.pref.set_amino_table(new ColorTable(thetable));
            changed=false;
          }
          else if (scheme==0)
          {
            BrireTo.pref.set_nucleotide_table(new ColorTable(thetable));
            changed=false;
          }
          else if (scheme==2)
          {
            BrireTo.pref.set_pherogram_table(new ColorTable(thetable));
            changed=false;
          }
        }
      });
      knopfzeile.add(saveknopf);


      JButton clearknopf=new JButton("Clear");
      clearknopf.setToolTipText("Set color of the selected character to default color");
      clearknopf.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Only palette characters (mode above 2) are cleared, by passing null as their color.
          // The default and text colors are left alone.
          if (mode>2)
            mainPanel.set(null);
        }
      });
      knopfzeile.add(clearknopf);
      
      
      JButton curknopf=new JButton("Set again");
      curknopf.setToolTipText("Set color of the selected character to current color");
      curknopf.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Reapplies the chooser's current color to the selected target. The chooser's listener
          // fires only when its color changes, so picking a new target in the same color would not
          // write it otherwise.
          Color c=cPane.getColor();
          if (c!=null)
            mainPanel.set(c);

        }
      });
      knopfzeile.add(curknopf); 
      
      
      add(knopfzeile,BorderLayout.PAGE_END);

      setBorder(BorderFactory.createTitledBorder("Edit scheme"));
    }

    /**
     * Writes ch to the target chosen by mode: 2 sets the text color, 1 the default color, and any
     * other value is cast to a byte index. For example mode 65 sets the color of 'A'. The swatches
     * and palette are then refreshed.
     */
    public void set(Color ch)
    {
      changed=true;
      if (mode==2)
        thetable.settextcolor(ch);
      else if (mode==1)
        thetable.setdefaultcolor(ch);
      else
        thetable.setcolor((byte)mode,ch);

      update_everything();
    }

    /**
     * Copies the working table's default color, text color and invert flag into the controls, so
     * they match the table after a reload, reset or edit.
     */
    public void update_everything()
    {
      frb1.setBackground(thetable.getdefaultcolor());
      frb2.setBackground(thetable.gettextcolor());
      jb.setSelected(thetable.getinvertcolors());
      repaint();
    }
  }

  private class AMouseListener extends MouseInputAdapter
  {
    int which;
    /**
     * i is 1 for the default color panel and 2 for the text color panel. It becomes mode on a
     * click.
     */
    AMouseListener(int i)
    {
      which=i;
    }

    public void mousePressed(MouseEvent ev)
    {
      mode=which;
      if (which==1)
        cPane.titel("Choose a default color");
      else if (which==2)
        cPane.titel("Choose a text color");

      // The repaint removes the palette's red outline, because mode is now 1 or 2.
      mainPanel.repaint();
    }

  }

  private class UserArea extends JPanel implements ChangeListener
  {
    private static final long serialVersionUID = 1L;
    JColorChooser tcc;
   
    public UserArea()
    {
      setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));

      JPanel pnl1=new JPanel();
      pnl1.setBorder(BorderFactory.createTitledBorder("Select scheme"));
      pnl1.add(new TabellenAuswahl());
      add(pnl1);

      // mainPanel must exist before the chooser is created and gets its listener, since
      // stateChanged and the TabellenAuswahl handler both use it.
      mainPanel=new editierbereich();
      add(mainPanel);

      tcc = new JColorChooser(mainPanel.getBackground());
      tcc.getSelectionModel().addChangeListener(this);
      titel("Colors");
      // An empty panel replaces the chooser's default preview area.
      tcc.setPreviewPanel(new JPanel());
      tcc.setToolTipText("Choose current color");
      add(tcc);

      JPanel unten=new JPanel();
      JButton doneknopf=new JButton("Close");
      doneknopf.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (kannschliessen())
            dispose();
        }
      }
      );
      unten.add(doneknopf);

      add(unten);
    }

    /**
     * Shows the current target as the chooser's border title.
     */
    public void titel(String s)
    {
      tcc.setBorder(BorderFactory.createTitledBorder(s));
    }

    public Color getColor()
    {
      return tcc.getColor();
    }

    /**
     * Every color change in the chooser is written at once to the current target through
     * mainPanel.set.
     */
    public void stateChanged(ChangeEvent e)
    {
      mainPanel.set(tcc.getColor());
    }
  }

}
