/*
 * Undo action backed by its own stack of undoable edits. It listens for edits, pushes those that
 * can be undone, and on each trigger undoes the newest one, with the table's dimension save before
 * it and the window's update after it. Its label follows the edit on top of the stack, and it
 * disables itself when the stack is empty.
 */
package brireto.alignment.actions;

import java.awt.event.ActionEvent;
import java.util.EmptyStackException;
import java.util.Stack;

import javax.swing.AbstractAction;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import brireto.alignment.QuickAlignFensterMitInhalt;
import brireto.alignment.data.SequenceTable;

public class MyUndoAction extends AbstractAction implements UndoableEditListener {

  private static final long serialVersionUID = 1L;

  private Stack<UndoableEdit> lastEditStack;
  private QuickAlignFensterMitInhalt fin;

  public MyUndoAction(QuickAlignFensterMitInhalt f) {
    super();
    putValue("Name", "Undo");
    setEnabled(false);
    fin = f;
    lastEditStack = new Stack<UndoableEdit> ();
  }

  public void actionPerformed(ActionEvent e) {
    UndoableEdit ue;
    boolean neumalen = false;
    try {
      ue = lastEditStack.pop();
      SequenceTable st = fin.getSeqTable();
      st.save_dimensions();
      ue.undo();
      fin.update_after_matrixdimensionchange();
      neumalen = true;
    }
    catch(EmptyStackException es) {
      putValue("Name", "Undo");
      setEnabled(false);
      return;
    }
    catch(CannotUndoException cu) {
      brireto.Error.warn("Undo failed! Clearing Undo-Stack");
      lastEditStack.clear();
    }
    // Relabels the action from the edit now on top.
    try {
      UndoableEdit lastEdit = lastEditStack.peek();
      putValue("Name",lastEdit.getUndoPresentationName());

    }
    catch(EmptyStackException es) {
      putValue("Name", "Undo");
      setEnabled(false);
    }

    if(neumalen) {
      fin.paintallthree();
      fin.displaySelection();
      fin.viewdirtystatus();
    }
  }

  public void undoableEditHappened(UndoableEditEvent e) {
    UndoableEdit lastEdit = e.getEdit();
    // The label changes even for edits that are then not stored.
    putValue("Name",lastEdit.getUndoPresentationName());
    if(lastEdit.canUndo()) {
      setEnabled(true);
      lastEditStack.push(lastEdit);
    }
  }
  /**
   * Keeps the ten newest edits; the bottom of the Stack is index 0, so 15 entries lose indices
   * 0–4.
   */
  public void shrink() {
    int sts = lastEditStack.size();
    if(sts > 10)
      lastEditStack.subList(0, sts - 10).clear();

  }
  public void clear() {
    lastEditStack.clear();
    putValue("Name", "Undo");
    setEnabled(false);
  }
}
