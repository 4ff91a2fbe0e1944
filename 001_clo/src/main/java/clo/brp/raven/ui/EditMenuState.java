/*
 * Keeps the Edit menu items in step with control-state notifications. It reaches each item through
 * static accessors on MainFrame._EditMenu and sets its label or its enabled flag.
 */
package clo.brp.raven.ui;

import clo.brp.raven.event.ControlStateAdapter;

class EditMenuState extends ControlStateAdapter
{
  private MainFrame._EditMenu editMenu;

  EditMenuState(MainFrame._EditMenu editMenu)
  {
    this.editMenu = editMenu;
  }

  /**
   * The name, when present, is appended to the label, so a name of "Delete" shows "Undo Delete". A
   * null name gives a plain "Undo". The enabled flag is applied whether or not a name was given.
   */
  public void undoStateChanged(boolean state, String name)
  {
    if (name != null)
      MainFrame._EditMenu.getUndoItem(editMenu).setText("Undo " + name);
    else {
      MainFrame._EditMenu.getUndoItem(editMenu).setText("Undo");
    }
    MainFrame._EditMenu.getUndoItem(editMenu).setEnabled(state);
  }

  /**
   * Mirrors undoStateChanged: "Redo " plus the name, or plain "Redo" when the name is null,
   * followed by the enabled flag.
   */
  public void redoStateChanged(boolean state, String name)
  {
    if (name != null)
      MainFrame._EditMenu.getRedoItem(editMenu).setText("Redo " + name);
    else {
      MainFrame._EditMenu.getRedoItem(editMenu).setText("Redo");
    }
    MainFrame._EditMenu.getRedoItem(editMenu).setEnabled(state);
  }

  public void cutStateChanged(boolean state)
  {
    MainFrame._EditMenu.getCutItem(editMenu).setEnabled(state);
  }

  public void copyStateChanged(boolean state)
  {
    MainFrame._EditMenu.getCopyItem(editMenu).setEnabled(state);
  }

  public void pasteStateChanged(boolean state)
  {
    MainFrame._EditMenu.getPasteItem(editMenu).setEnabled(state);
  }

  public void deleteStateChanged(boolean state)
  {
    MainFrame._EditMenu.getDeleteItem(editMenu).setEnabled(state);
  }

  public void selectAllStateChanged(boolean state)
  {
    MainFrame._EditMenu.getSelectAllItem(editMenu).setEnabled(state);
  }
}
