/*
 * Draws the column ruler above the alignment. It puts a tick every five columns and a number on
 * every few ticks, spaced so that the widest number still fits. When character sets are shown, it
 * also draws stacked coloured bars taken from the window's charsetgraphics. Column numbers are
 * shifted by the table's offset. A left click selects a column, with Shift using the same mode as
 * dragging. A right click asks for a new index and re-bases the offset. Tooltips and the preferred
 * height both depend on whether character sets are shown.
 */
package brireto.alignment.multisplitpane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.MouseInputAdapter;

import brireto.BriretoConstants;
import brireto.BriretoUtil;
import brireto.alignment.Bereich;
import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SequenceTable;
import brireto.sets.CharacterSetList;
import brireto.sets.CharacterSetWithColor;
import brireto.sets.ColoredRange;

public class SmartRule extends AbstractNGScrollClient {
private static final long serialVersionUID=1L;
private final Color back=new Color(235,235,245);
private final Color textcolor=Color.black;
private SequenceTable table;
private QuickAlignFensterMitInhalt finhalt;

/**
 * Constructor gets Fenster to access
 * corresponding table
*/
public SmartRule(QuickAlignFensterMitInhalt fenster) {
super();
table=fenster.getSeqTable();
finhalt=fenster;
setToolTipText("rule");
RuleMouseListener rml=new RuleMouseListener();
addMouseListener(rml);
addMouseMotionListener(rml);
}

/**
 * Paints entire ruler. The ruler is segmented into numbered intervals
 * starting at the origin and moving right.
 */
protected void neumalen(Rectangle drawHere, Graphics2D g2d) {
Rectangle rahmen=getBounds();
final int tickstep = 5;
// We make sure that the widest label is shown
// round up details in computation!!
int stell=0; int vv=getXmax();
// Counts the decimal digits of the largest column index; e.g. getXmax() 1234 gives stell 4.
while(vv>0) {vv/=10;stell++;}
int bw=getBlockWidth(); if(bw<=0) bw=1;
// Ticks per label, allowing about 11 pixels per digit plus 4 spare; e.g. stell 4 and bw 3 give
// (44+4)/15+1 = 4, so numberstep is 20 columns.
int nfreq = (((stell*11)+4)/(tickstep*bw))+1;

// ensures that a tick is labelled only every nfreq ticks
int numberstep = nfreq*tickstep;
// Pixel distance between ticks; this uses the raw block width, not the clamped bw above.
int increment = tickstep*getBlockWidth();

g2d.setColor(back);
g2d.fillRect(drawHere.x, drawHere.y, drawHere.width, drawHere.height);
Font theFont = new Font("Helvetica", wehavefocus?Font.BOLD:Font.PLAIN, 11);
g2d.setFont(theFont);
g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
g2d.setColor(textcolor);

// Converts the clip's left edge into a tick count measured from the offset-corrected left column.
int val = (((getLeft() - table.get_offset()) * getBlockWidth()) + drawHere.x)/increment;
// Integer division truncates toward zero, so for negative positions one tick is subtracted to
// start at or left of the edge.
if(val<0) val--;
val*=tickstep;
// Pixel x of that first tick, centred in its column by adding half a block width.
int p=((val -getLeft()+ table.get_offset()) * getBlockWidth()) + (getBlockWidth()/2);
// p is now the x position of the starting tick
String text = null;
// The loop runs one increment past the clip's right edge so that a partly visible label there is
// still drawn.
int p1 = drawHere.x+drawHere.width+increment;
g2d.setColor(Color.BLACK);
for (int i=p; i<=p1; i+=increment) {
// The absolute value makes negative indices get labels on the same multiples as positive ones.
int plus = Math.abs(val) % numberstep;
if (plus == 0) {
text = Integer.toString(val);
int tw = g2d.getFontMetrics().stringWidth(text);
if (wehavefocus)  g2d.setColor(BriretoConstants.FocusColor);
g2d.drawString(text, i-tw/2, rahmen.y+rahmen.height-7);
if (wehavefocus)  g2d.setColor(Color.BLACK);
// Labelled ticks are drawn 2 pixels taller than plain ones.
plus=2;
} else plus=0;
val+=tickstep;
g2d.setColor(Color.BLACK);
g2d.drawLine(i, rahmen.y+rahmen.height-3-plus, i, rahmen.y+rahmen.height);
p+=increment;
}

// Character-set bars are skipped when they are switched off or their graphics are still
// incomplete.
if(!finhalt.showCharsets) return;
if(finhalt.charsetgraphics.isIncomplete()) return;
int links=getLeft();
// Last visible column plus two spare, so ranges clipped at the right edge are still fetched.
int rechts = getLeft()+(rahmen.width/getBlockWidth())+2;
int nlev=finhalt.charsetgraphics.numOfLevel();
for(int i=0;i<nlev;i++) {
Vector<ColoredRange> v=finhalt.charsetgraphics.getRangesIn(i,links,rechts);
for(ColoredRange clr:v) {
// Range positions are one greater than the ruler's column index, hence the extra minus one.
int x=(clr.x-1-getLeft())*getBlockWidth();
int w=clr.n*getBlockWidth();
// Level 0 is the bottom bar; each level takes 5 pixels, with a 4-pixel bar and a 1-pixel gap.
int y=rahmen.y+(nlev-1-i)*5;
g2d.setColor(clr.col);
g2d.fillRect(x,y,w,4);
g2d.setColor(Color.BLACK);
g2d.drawLine(x,y,x,y+4);
}
}
}

private class RuleMouseListener extends MouseInputAdapter {
public void mousePressed(MouseEvent e) {
int x = e.getX();
int h = BriretoUtil.mapto(getLeft()+(x/getBlockWidth()),0,table.numcols()-1);
if (e.getButton()==MouseEvent.BUTTON1) {
// Remembers whether a row selection was active, since replacing one needs the wider paintallthree
// repaint.
boolean wasrow = table.get_auswahl()==null?false:table.get_auswahl().isrow();
if (h >= table.numcols()) {
h = table.numcols()-1;
table.set_auswahl(new Bereich(h+1,0,h,table.numrows()-1));
} else {
// Shift uses mode 2, the same mode as dragging; a plain click uses mode 1.
if (e.isShiftDown())
table.set_sel_col(2,h);
else table.set_sel_col(1, h);
}
if (wasrow) finhalt.paintallthree();
else finhalt.paintboth();
finhalt.displaySelection();
} else if (e.getButton()==MouseEvent.BUTTON3) {
int p = table.GlobalToLocal(h);
String s = javax.swing.JOptionPane.showInputDialog(null, "Change index for column "+p+" into", "Index shift", javax.swing.JOptionPane.QUESTION_MESSAGE);
if (s != null) {
Integer value;
try {
value = Integer.valueOf(s);
} catch (NumberFormatException nux) {
brireto.Error.displayError("'" + s + "' is not a valid index");
return;
}
// Re-bases the offset so column p shows as the typed value; e.g. offset 0, p 10 and value 1 give
// offset 9.
table.set_offset(-value.intValue()+p+table.get_offset());
finhalt.paintboth();
}
}
}

public void mouseDragged(MouseEvent e) {
int x=e.getX();
// Unlike a press, the column is not passed through mapto and is clamped only at the upper end.
int h=getLeft()+x/getBlockWidth();
if (h>=table.numcols()) h=table.numcols()-1;
table.set_sel_col(2,h);
finhalt.paintboth();
finhalt.displaySelection();
}
}

public String getToolTipText(MouseEvent e) {
Rectangle rahmen=getBounds();
int nh=getLeft()+e.getX()/getBlockWidth();
// The bottom strip of coordinatebarheight pixels reports the column number; above it the tooltip
// lists character-set names.
if(e.getY()>rahmen.y+rahmen.height-BriretoConstants.coordinatebarheight)return "col "+table.GlobalToLocal(nh);
if(!finhalt.showCharsets) return null;
int nlev=finhalt.charsetgraphics.numOfLevel();
String s="<HTML>";
// Levels are walked top-down to match the vertical order in which they are drawn.
for(int y=nlev-1;y>=0;y--) {
// Uses nh+1 because range positions are one greater than column indices, as in the painting code.
Vector<ColoredRange> v=finhalt.charsetgraphics.getRangesIn(y,nh+1,nh+2);
for(ColoredRange clr:v) {
// A negative p selects a generic name: p -1 maps to genericNames[0].
if(clr.p<0) s=s+"<i>"+CharacterSetList.genericNames[-clr.p-1]+"</i>"+"<br>";
else {
CharacterSetWithColor c1=table.getCharacterSetList().get(clr.p);
s=s+c1.getName()+"<br>";
}
}
}
return s+"</HTML>";
}

public Dimension getPreferredSize() {
Dimension dd=super.getPreferredSize();
// Height is the coordinate bar plus 5 pixels per character-set level, matching the bar spacing in
// neumalen.
if(finhalt.showCharsets) dd.height=BriretoConstants.coordinatebarheight+finhalt.charsetgraphics.numOfLevel()*5;
else dd.height=BriretoConstants.coordinatebarheight;
return dd;
}
} // smartrule
