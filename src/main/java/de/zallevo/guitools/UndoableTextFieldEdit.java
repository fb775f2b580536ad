/*
 * Records one change to a Swing text component as an undoable edit, swapping its text and name
 * between the stored old and new values and refocusing it.
 */
package de.zallevo.guitools;

import javax.swing.text.JTextComponent;
import javax.swing.undo.AbstractUndoableEdit;

public class UndoableTextFieldEdit
           extends AbstractUndoableEdit
{
   String oldVal,newVal;
   JTextComponent comp;

   public UndoableTextFieldEdit(JTextComponent c,String oldval,String newval)
    { comp=c;
      oldVal=oldval;
      newVal=newval;
    }
   /**
    * Always true, even when no undo has come first.
    */
   public boolean canRedo()
    { return true;
    }
   public void redo()
    { comp.setText(newVal);
      comp.setName(newVal);
      comp.requestFocus();
    }
   public void undo()
    { comp.setText(oldVal);
      comp.setName(oldVal);
      comp.requestFocus();
    }
}
